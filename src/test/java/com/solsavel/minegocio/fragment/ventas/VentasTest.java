/*
 * Drives the sale screen of Main end to end under Robolectric. Each test opens the fragment tagged
 * AgregarVenta through the drawer and fills it through its widgets and dialogs. It then checks the
 * stored Venta, Evento, Cliente or preference data, or the toasts and dialogs left behind.
 * AsyncTask work runs inline, and the main looper is idled after each step that posts work, so
 * assertions see finished state. The helpers act on the most recent dialog or popup, so call order
 * matters: a dialog must already be shown before enDialogo, boton, lista or mensaje reads it.
 */
package com.solsavel.minegocio.fragment.ventas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.solsavel.minegocio.Main;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.fragment.reportes.ShadowPdfDocument;
import com.solsavel.minegocio.modelo.Cliente;
import com.solsavel.minegocio.modelo.Cotizacion;
import com.solsavel.minegocio.modelo.Evento;
import com.solsavel.minegocio.modelo.FormaPago;
import com.solsavel.minegocio.modelo.VentaProducto;
import com.solsavel.minegocio.modelo.Producto;
import com.solsavel.minegocio.modelo.Servicio;
import com.solsavel.minegocio.modelo.Venta;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Recording a sale (drawer nav_ventas) and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class VentasTest {
    /**
     * Rebuilt for every test by setUp, so each test starts with a new activity and the catalog
     * rows below.
     */
    private Main main;
    /**
     * Set only by abrir and null before it, so v and every test that reads fields through venta
     * must call abrir first.
     */
    private AgregarVenta venta;

    @Before
    public void setUp() {
        // Runs each AsyncTask body on the calling thread, so database and file work started by the
        // screen is done before the next statement.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        main = Robolectric.buildActivity(Main.class).setup().get();
        // Catalog shared by the tests: the totals asserted below price ARROZ at 15 and FRIJOL at 8
        // per unit, and elegir finds each by a prefix of its name.
        new Producto("A1", "ARROZ", 10, 10, 15, 1, "", "[]", null).insert(main);
        new Producto("F1", "FRIJOL", 1, 5, 8, 1, "", "[]", null).insert(main);
        new Servicio("ENVIO", 20, 10, "", "[]").guardar(main);
        // The first test picks row 0 of the payment method list and reads TARJETA back from the
        // sale, so this record is what that row holds.
        FormaPago tarjeta = new FormaPago(-1, "TARJETA");
        tarjeta.save(main);
    }

    /**
     * Opens the sale screen the way the drawer does, by passing the nav_ventas menu item to the
     * activity's listener.
     */
    private void abrir() {
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_ventas));
        ShadowLooper.idleMainLooper();
        // The lookup by tag works only after the idle above has let the fragment transaction
        // commit.
        venta = (AgregarVenta) main.getSupportFragmentManager().findFragmentByTag("AgregarVenta");
    }

    /**
     * requireView throws if the fragment has no view yet, so this is only usable after abrir.
     */
    private View v(int id) {
        return venta.requireView().findViewById(id);
    }

    /**
     * Picks the first suggestion for a typed prefix, as a user tapping the dropdown would.
     */
    private void elegir(AutoCompleteTextView campo, String texto) {
        campo.setText(texto);
        campo.showDropDown();
        // Idling lets the adapter's filtering finish, so the popup holds the matches before a row
        // is clicked.
        ShadowLooper.idleMainLooper();
        // The suggestions sit in the app's latest popup window, whose content is a ListView; child
        // 0 is the first match.
        ListView lista = (ListView) shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        lista.performItemClick(lista.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
    }

    private View enDialogo(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /**
     * Clicks one of the latest dialog's buttons, whichever of the two AlertDialog classes built
     * it; cual is a DialogInterface BUTTON_ constant.
     */
    private void boton(int cual) {
        Dialog d = ShadowDialog.getLatestDialog();
        (d instanceof AlertDialog ? ((AlertDialog) d).getButton(cual) : ((android.app.AlertDialog) d).getButton(cual)).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Reads the message text of the latest dialog, for dialogs built with a plain message.
     */
    private static String mensaje() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    @Config(shadows = ShadowPdfDocument.class)
    public void recordsACreditSaleWithProductsAServiceADiscountAndAScheduledPayment() {
        abrir();
        elegir(venta.autoCompleteProducto, "ARR");
        elegir(venta.autoCompleteProducto, "FRI");
        v(R.id.btn_servicio_venta).performClick();
        ListView servicios = (ListView) enDialogo(R.id.lv_servicios);
        servicios.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        // Two product rows from the search box plus one service row from the service dialog.
        assertEquals(3, venta.itemsVenta.size());
        venta.itemsVenta.get(0).cantidadInput.setText("2");
        venta.itemsVenta.get(1).cantidadInput.setText("1");
        venta.itemsVenta.get(2).cantidadInput.setText("1");
        // The discount of 10 is applied as a percent: ARROZ at 15 becomes 13.50, which gives the 2
        // x 13.50 term of the total.
        venta.itemsVenta.get(0).descuentoButton.performClick();
        ((EditText) enDialogo(R.id.input_descuento)).setText("10");
        enDialogo(R.id.btnAplicar).performClick();
        assertEquals("65", venta.txtTotal.getText().toString()); // 2 x 13.50 + 8 + 30
        v(R.id.txt_forma_pago).performClick();
        venta.formaPagoListModal.listView.performItemClick(null, 0, 0);
        v(R.id.txt_etiqueta).performClick();
        // The label is typed in lower case; the sale later stores it as MOSTRADOR.
        venta.etiquetaModal.addButton.performClick();
        ((EditText) enDialogo(R.id.edittext_desc)).setText("mostrador");
        enDialogo(R.id.btn_ok).performClick();
        // A credit sale with 20 paid up front leaves 65 - 20 = 45 to schedule, which is the
        // payment the first Evento must carry below.
        v(R.id.radio_credito).performClick();
        venta.inputPago.setText("20");
        v(R.id.btn_agendar_pagos).performClick();
        ((EditText) enDialogo(R.id.txtValorGenerar)).setText("1");
        ((EditText) enDialogo(R.id.txtCantidad)).setText("7");
        // Generates the payment schedule in the dialog; btnRegistrarCambios then attaches it to
        // the sale before saving.
        enDialogo(R.id.btnGenerarPagos).performClick();
        enDialogo(R.id.btnRegistrarCambios).performClick();
        v(R.id.btn_guardar_venta).performClick();
        // Lets the save and the PDF writing finish before the follow-up dialogs are answered.
        ShadowLooper.idleMainLooper();
        // The dialog after saving is answered with its neutral button and the next one with
        // negative; the second test answers positive instead and sees the history screen start.
        boton(DialogInterface.BUTTON_NEUTRAL);
        boton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(Arrays.toString(main.getExternalFilesDir(android.os.Environment.DIRECTORY_DOCUMENTS).list()).contains(".pdf"));
        List<Venta> ventas = Venta.getVentasRecientes(main);
        assertEquals(1, ventas.size());
        Venta v = ventas.get(0);
        assertEquals(65f, v.total, 0.001f);
        // Status 2 marks a sale with an amount still owed, as the client summary and purge tests
        // also show.
        assertEquals(2, v.status);
        assertTrue(v.pagos.contains("\"p\":20"));
        assertEquals(3, v.productos.size());
        assertEquals("TARJETA", v.formaPago.getNombre());
        assertEquals("MOSTRADOR", v.etiqueta);
        // Scheduled payments are Evento rows of tipo 2 whose clave is the sale folio as text.
        ContentValues clave = new ContentValues();
        clave.put("tipo", 2);
        clave.put("clave", String.valueOf(v.folio));
        List<Evento> pagos = Evento.findEventos(main, Evento.KEY_FILTRO, clave);
        assertEquals(45f, pagos.get(0).getPago(), 0.001f);
        // A successful save clears the rows and shows the empty panel again.
        assertEquals(0, venta.itemsVenta.size());
        assertEquals(View.VISIBLE, venta.panelVacio.getVisibility());
    }

    @Test
    @Config(shadows = ShadowPdfDocument.class)
    public void acceptingTheSavedMessageLeavesAClearedTitledFormAndThePdfAndOpensTheHistory() {
        abrir();
        // The screen sets the action bar title when it opens.
        assertEquals(main.getString(R.string.ventas), main.getSupportActionBar().getTitle());
        elegir(venta.autoCompleteProducto, "ARR");
        venta.itemsVenta.get(0).cantidadInput.setText("2");
        v(R.id.btn_guardar_venta).performClick();
        ShadowLooper.idleMainLooper();
        boton(DialogInterface.BUTTON_NEUTRAL);
        // A positive answer starts Main again with fragment 3, the sale history, while the form,
        // the PDF and the stored sale are still checked below.
        boton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, shadowOf(main).getNextStartedActivity().getIntExtra("fragment", 0));
        assertTrue(Arrays.toString(main.getExternalFilesDir(android.os.Environment.DIRECTORY_DOCUMENTS).list()).contains(".pdf"));
        assertEquals(0, venta.itemsVenta.size());
        // The loading dialog shown during the save must be closed once it is done.
        assertTrue(!venta.dialogoCarga.isShowing());
        assertEquals(1, Venta.getVentasRecientes(main).size());
    }

    /**
     * Clicks the row at posicion in the latest dialog's list, for dialogs that offer a plain item
     * list.
     */
    private void lista(int posicion) {
        Dialog d = ShadowDialog.getLatestDialog();
        (d instanceof AlertDialog ? ((AlertDialog) d).getListView() : ((android.app.AlertDialog) d).getListView()).performItemClick(null, posicion, 0);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Saves client ANA with phone 55 1234, the number the new-client test matches against.
     */
    private Cliente ana() {
        Cliente ana = new Cliente(0, "ANA", "", "55 1234", "", "", "");
        ana.save(main);
        return ana;
    }

    @Test
    public void theWidgetsNewSaleButtonOpensTheSaleScreen() {
        // The extra launch_init 2000 on the launching intent makes Main open straight on the sale
        // screen.
        Main desdeWidget = Robolectric.buildActivity(Main.class, new Intent(main, Main.class).putExtra("launch_init", 2000)).setup().get();
        ShadowLooper.idleMainLooper();
        assertNotNull(desdeWidget.getSupportFragmentManager().findFragmentByTag("AgregarVenta"));
    }

    @Test
    public void aClientsPastSaleAndAQuoteLoadIntoTheSale() {
        Cliente ana = ana();
        // Past cash sale of 3 ARROZ for ANA, the template the plantilla button can load.
        new Venta(0, "2024-05-02", 45, new ArrayList<>(Arrays.asList(new VentaProducto("A1", "ARROZ", 3, 10, 15, 45))), "10:00", 1, "ANA", (int) ana.getFolio(), "[]", "").insert(main);
        VentaProducto envio = new VentaProducto("ENVIO", "ENVIO", 1, 20, 25, 25);
        envio.tipo = 2;
        // The quote holds one ENVIO line of tipo 2 at 25 and expires far in the future, so it is
        // still valid when loaded.
        long cotizacion = new Cotizacion("2024-05-02", "2099-01-01", 25, "", 0, "", new ArrayList<>(Arrays.asList(envio))).insert(main);
        abrir();
        // Two picks of the first list entry load ANA's past sale: its single row with quantity 3,
        // and ANA as the client.
        v(R.id.btn_plantilla_venta).performClick();
        lista(0);
        lista(0);
        assertEquals(1, venta.itemsVenta.size());
        assertEquals(3f, venta.itemsVenta.get(0).getCantidad(), 0.001f);
        assertEquals(ana.getFolio(), venta.clienteSeleccionado.getFolio());
        v(R.id.btn_cotizacion_venta).performClick();
        // The quote button starts Main for a result with fragment 13; the reply carries the folio
        // of the chosen quote.
        Intent pedido = shadowOf(main).getNextStartedActivity();
        assertEquals(13, pedido.getIntExtra("fragment", 0));
        shadowOf(main).receiveResult(pedido, Activity.RESULT_OK, new Intent().putExtra("folio_cotizacion", cotizacion));
        ShadowLooper.idleMainLooper();
        // The quote's line replaces the loaded row rather than adding to it, since the count stays
        // at 1 with the ENVIO tipo and price.
        assertEquals(1, venta.itemsVenta.size());
        assertEquals(2, venta.itemsVenta.get(0).getTipo());
        assertEquals(25f, venta.itemsVenta.get(0).getpVenta(), 0.001f);
    }

    @Test
    public void theClientSummaryCountsCashAndCreditSalesOfTheLastSixMonths() {
        Cliente ana = ana();
        // Today's date in the stored yyyy-MM-dd form, so both sales fall inside the six-month
        // window.
        String hoy = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new java.util.Date());
        new Venta(0, hoy, 45, new ArrayList<>(Arrays.asList(new VentaProducto("A1", "ARROZ", 3, 10, 15, 45))), "10:00", 1, "ANA", (int) ana.getFolio(), "[]", "").insert(main);
        // Credit sale of 30 with one recorded payment of 10, which leaves 20 pending.
        new Venta(0, hoy, 30, new ArrayList<>(Arrays.asList(new VentaProducto("A1", "ARROZ", 2, 10, 15, 30))), "10:00", 2, "ANA", (int) ana.getFolio(), "[{\"f\":\"x\",\"p\":10}]", "").insert(main);
        abrir();
        elegir(venta.autoCompleteCliente, "AN");
        v(R.id.btn_info_cliente).performClick();
        ShadowLooper.idleMainLooper();
        String resumen = mensaje();
        assertTrue(resumen.startsWith("ANA"));
        assertTrue(resumen.contains(main.getString(R.string.txt_pendiente) + ": $20"));
        // $45 equals the cash sale alone, and the message ends with a newline.
        assertTrue(resumen.endsWith(main.getString(R.string.txt_importe) + ": $45\n"));
    }

    @Test
    public void savingNeedsRowsWithQuantities() {
        abrir();
        // With no rows, saving only shows a toast.
        v(R.id.btn_guardar_venta).performClick();
        assertEquals(main.getString(R.string.empty_price_item_venta), ShadowToast.getTextOfLatestToast());
        elegir(venta.autoCompleteProducto, "ARR");
        // Clearing the toast record means the next assertion sees a new toast, not the first one
        // again.
        ShadowToast.reset();
        v(R.id.btn_guardar_venta).performClick();
        // A row still without a quantity is refused the same way.
        assertEquals(main.getString(R.string.empty_price_item_venta), ShadowToast.getTextOfLatestToast());
        // With no sale stored, getVentasRecientes gives null rather than an empty list.
        assertNull(Venta.getVentasRecientes(main));
    }

    @Test
    public void aScannedCodeOrACategoryPickAddsItsProductAndAnUnknownCodeIsReported() {
        abrir();
        v(R.id.btn_scan_venta).performClick();
        ShadowLooper.idleMainLooper();
        Intent escaner = shadowOf(main).getNextStartedActivity();
        // The code is sent in lower case, yet it finds key F1.
        shadowOf(main).receiveResult(escaner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "f1"));
        ShadowLooper.idleMainLooper();
        assertEquals("FRIJOL", venta.itemsVenta.get(0).getProducto().getNombre());
        v(R.id.btn_scan_venta).performClick();
        ShadowLooper.idleMainLooper();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "X9"));
        ShadowLooper.idleMainLooper();
        // An unknown code is reported in a message dialog, not as a toast.
        assertEquals(main.getString(R.string.error_producto_no_encontrado), mensaje());
        v(R.id.btn_categoria_venta).performClick();
        android.widget.ExpandableListView categorias = (android.widget.ExpandableListView) venta.productoCategoriaModal.listView;
        categorias.expandGroup(0);
        ShadowLooper.idleMainLooper();
        // With group 0 expanded, flat position 1 is its first child product, which is added as a
        // second row.
        categorias.performItemClick(null, 1, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(2, venta.itemsVenta.size());
    }

    @Test
    public void discountsAskForTheAccessKeyWhenItIsSet() {
        // With the access flag on and a key set, each discount first asks for the key.
        main.getSharedPreferences("config", 0).edit().putBoolean("access_descuento", true).putString("password_access", "123").commit();
        abrir();
        elegir(venta.autoCompleteProducto, "ARR");
        venta.itemsVenta.get(0).cantidadInput.setText("2");
        venta.itemsVenta.get(0).descuentoButton.performClick();
        ((EditText) venta.accesoModal.findViewById(R.id.txtPassword)).setText("999");
        venta.accesoModal.findViewById(R.id.btnAceptar).performClick();
        // A wrong key is refused with a toast, and no discount dialog follows.
        assertEquals(main.getString(R.string.toast_validar_fail), ShadowToast.getTextOfLatestToast());
        v(R.id.btn_descuento_total).performClick();
        ((EditText) venta.accesoModal.findViewById(R.id.txtPassword)).setText("123");
        venta.accesoModal.findViewById(R.id.btnAceptar).performClick();
        ((EditText) venta.descuentoTotalModal.findViewById(R.id.txtDescuento)).setText("20");
        venta.descuentoTotalModal.findViewById(R.id.btnConfirmar).performClick();
        // 2 x 15 = 30, less 20 percent, gives 24, so the whole-sale discount is also a percent.
        assertEquals("24", venta.txtTotal.getText().toString());
    }

    @Test
    public void renamingALabelToAnExistingOneLeavesItOnce() {
        // Two stored labels, the second differing from the first by one letter.
        main.getSharedPreferences("etiquetas", 0).edit().putString("items", "[\"MOSTRADOR\",\"MOSTRADR\"]").commit();
        abrir();
        v(R.id.txt_etiqueta).performClick();
        ListView etiquetas = venta.etiquetaModal.listView;
        // The edit icon is reached through the adapter's view for row 1, MOSTRADR, and its popup
        // offers the rename.
        etiquetas.getAdapter().getView(1, null, etiquetas).findViewById(R.id.imgEditar).performClick();
        ShadowLooper.idleMainLooper();
        ((ListView) shadowOf(main.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
        ((EditText) enDialogo(R.id.edittext_desc)).setText("mostrador");
        enDialogo(R.id.btn_ok).performClick();
        // Renaming MOSTRADR to mostrador yields MOSTRADOR, which already exists, so the list keeps
        // a single copy.
        assertEquals("[\"MOSTRADOR\"]", main.getSharedPreferences("etiquetas", 0).getString("items", null));
    }

    @Test
    public void aNewClientWithAKnownPhoneOffersTheExistingOne() {
        Cliente ana = ana();
        abrir();
        v(R.id.btn_cliente_venta).performClick();
        lista(0);
        // In this dialog the button with id btn_cacncel is labelled help and shows a hint toast
        // instead of cancelling.
        android.widget.Button ayuda = (android.widget.Button) enDialogo(R.id.btn_cacncel);
        assertEquals(main.getString(R.string.help), ayuda.getText().toString());
        ayuda.performClick();
        assertEquals(main.getString(R.string.msj_dialog_ventas_agregar_cliente), ShadowToast.getTextOfLatestToast());
        ((TextView) enDialogo(R.id.nombre)).setText("ana maria");
        ((TextView) enDialogo(R.id.telefono)).setText("(55) 1234");
        enDialogo(R.id.btn_aceptar).performClick();
        ShadowLooper.idleMainLooper();
        // Accepting the offer selects ANA and saves no second client.
        boton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(ana.getFolio(), venta.clienteSeleccionado.getFolio());
        assertEquals(1, Cliente.listAll(main).size());
        // With the contacts permission granted, the second option goes straight to the contact
        // picker.
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        v(R.id.btn_cliente_venta).performClick();
        lista(1);
        Intent contactos = shadowOf(main).getNextStartedActivity();
        android.net.Uri uri = android.net.Uri.parse("content://com.android.contacts/data/9");
        org.robolectric.fakes.RoboCursor fila = new org.robolectric.fakes.RoboCursor();
        fila.setColumnNames(Arrays.asList("display_name", "data1"));
        fila.setResults(new Object[][]{{"pedro paez", "555 999"}});
        // The picked contact URI resolves to one row holding a display name and a number.
        shadowOf(main.getContentResolver()).setCursor(uri, fila);
        shadowOf(main).receiveResult(contactos, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals("555 999", venta.clienteSeleccionado.getTelefono());
        // The picked contact is saved as a new client and selected.
        assertEquals(2, Cliente.listAll(main).size());
    }

    @Test
    public void thePlusButtonKeepsAFractionalQuantityInTheCommaFormat() {
        // Format type 3 writes decimals with a comma, while the quantity field still reads a dot.
        main.getSharedPreferences("config", 0).edit().putInt("tipo_formato", 3).commit();
        abrir();
        elegir(venta.autoCompleteProducto, "ARR");
        venta.itemsVenta.get(0).cantidadInput.setText("1.5");
        // The plus button adds 1 and keeps the fraction: 1.5 becomes 2.5.
        venta.itemsVenta.get(0).findViewById(R.id.plusButton).performClick();
        assertEquals("2.5", venta.itemsVenta.get(0).cantidadInput.getText().toString());
        assertEquals("37,5", venta.itemsVenta.get(0).subtotalView.getText().toString()); // 2.5 x 15
    }

    @Test
    public void aPriceLevelSetsEveryRowToItsExtraPrice() {
        // MAIZ has a base price of 9 and one extra price, 7.5.
        new Producto("M1", "MAIZ", 10, 5, 9, 1, "", "[7.5]", null).insert(main);
        abrir();
        elegir(venta.autoCompleteProducto, "MAI");
        elegir(venta.autoCompleteProducto, "ARR");
        v(R.id.btn_precios_venta).performClick();
        // Level 1 sets MAIZ to its extra price of 7.5; ARROZ has no extra price and keeps 15.
        lista(1);
        assertEquals(7.5f, venta.itemsVenta.get(0).getpVenta(), 0.001f);
        assertEquals(15f, venta.itemsVenta.get(1).getpVenta(), 0.001f);
        lista(0);
        v(R.id.btn_precios_venta).performClick();
        // Level 0 returns rows to their base price, so MAIZ goes back to 9.
        lista(0);
        assertEquals(9f, venta.itemsVenta.get(0).getpVenta(), 0.001f);
    }

    @Test
    public void theSaleDateCanBeNeitherInTheFutureNorOlderThan31Days() {
        // Manual dates must be enabled for the date field to open a picker.
        main.getSharedPreferences("config", 0).edit().putBoolean("venta_fecha_manual", true).commit();
        abrir();
        String hoy = venta.txtFecha.getText().toString();
        // One day ahead and 32 days back, each paired with the toast it must raise.
        int[][] casos = {{1, R.string.error_venta_fecha_futura}, {-32, R.string.fecha_demasiado_antigua}};
        for (int[] caso : casos) {
            Calendar fecha = Calendar.getInstance();
            fecha.add(Calendar.DATE, caso[0]);
            v(R.id.txt_fecha).performClick();
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(fecha.get(Calendar.YEAR), fecha.get(Calendar.MONTH), fecha.get(Calendar.DAY_OF_MONTH));
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(main.getString(caso[1]), ShadowToast.getTextOfLatestToast());
            // A rejected date leaves the field on today's date.
            assertEquals(hoy, venta.txtFecha.getText().toString());
        }
    }

    @Test
    @Config(shadows = ShadowPdfDocument.class)
    public void sharingTheReceiptAsImagesThatCannotBeRenderedShowsAMessage() {
        abrir();
        elegir(venta.autoCompleteProducto, "ARR");
        venta.itemsVenta.get(0).cantidadInput.setText("2");
        v(R.id.btn_guardar_venta).performClick();
        ShadowLooper.idleMainLooper();
        boton(DialogInterface.BUTTON_NEUTRAL);
        boton(DialogInterface.BUTTON_NEGATIVE);
        // Finds the share dialog among all shown dialogs by its file format radio group.
        Dialog compartir = null;
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.findViewById(R.id.rg_formato_archivo) != null) compartir = d;
        ((android.widget.RadioGroup) compartir.findViewById(R.id.rg_formato_archivo)).check(R.id.image);
        compartir.findViewById(R.id.btn_other).performClick();
        // Under ShadowPdfDocument the PDF cannot be turned into images, so choosing images ends in
        // the read-error toast.
        assertEquals(main.getString(R.string.error_leer_resultado), ShadowToast.getTextOfLatestToast());
    }
}
