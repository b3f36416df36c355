/*
 * Drives the quote screens hosted in Details, picked by fragment number: creating, editing,
 * listing, sorting, importing shared text, discounts, new clients and PDF or CSV export. setUp
 * seeds two products and one service. The helpers open Details, pick autocomplete rows, set dates
 * through the picker and confirm the latest alert. Every helper reads the details and pantalla
 * fields that abrir sets, so abrir runs first in each test. AsyncTask work runs inline, and the
 * main looper is idled after UI actions so loads and dialogs settle before assertions.
 */
package com.solsavel.minegocio.fragment.cotizacion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.solsavel.minegocio.Details;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.fragment.reportes.ShadowPdfDocument;
import com.solsavel.minegocio.modelo.Cotizacion;
import com.solsavel.minegocio.modelo.Producto;
import com.solsavel.minegocio.modelo.Servicio;
import com.solsavel.minegocio.modelo.VentaProducto;
import com.solsavel.minegocio.view.ViewItemProductoVenta;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Quotes: create (Details 14), edit (19) and list (13). */
@RunWith(RobolectricTestRunner.class)
public class CotizacionTest {
    /**
     * Set by abrir; fila, v and the assertions on result intents read these.
     */
    private Details details;
    private Fragment pantalla;

    @Before
    public void setUp() {
        // Running AsyncTask bodies on the calling thread makes database loads finish inside
        // performClick or setup, not on a background thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        // Seeds ARROZ (A1), FRIJOL (F1) and the ENVIO service. The autocomplete, service picker
        // and import tests look these up by name or code.
        new Producto("A1", "ARROZ", 10, 10, 15, 1, "", "[]", null).insert(ctx);
        new Producto("F1", "FRIJOL", 5, 5, 8, 1, "", "[]", null).insert(ctx);
        new Servicio("ENVIO", 20, 10, "", "[]").guardar(ctx);
    }

    /**
     * Passes the screen number as "fragment" and the quote folio as "cotizacion" (0 for a new
     * quote). After setup it idles so the fragment commits, then finds it by tag. A wrong tag
     * leaves pantalla null.
     */
    private void abrir(int fragment, String tag, long folio) {
        ActivityController<Details> c = Robolectric.buildActivity(Details.class, new Intent(RuntimeEnvironment.getApplication(), Details.class)
                .putExtra("fragment", fragment).putExtra("cotizacion", folio));
        details = c.setup().get();
        ShadowLooper.idleMainLooper();
        pantalla = details.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Inserts a quote directly with a fixed creation date and a total equal to the sum of line
     * subtotals. For example, one line of subtotal 30 gives total 30. Returns the folio from
     * insert.
     */
    private static long cotizacion(String caduca, String cliente, VentaProducto... lineas) {
        float total = 0;
        for (VentaProducto p : lineas) total += p.subtotal;
        return new Cotizacion("2024-05-02", caduca, total, cliente, 0, "", new ArrayList<>(Arrays.asList(lineas))).insert(RuntimeEnvironment.getApplication());
    }

    /**
     * Today shifted by n days in yyyy-MM-dd with a US locale: -1 is yesterday, 10 is ten days
     * ahead. This matches the format of fechaCaducidad and fechaView compared in the tests.
     */
    private static String dias(int n) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, n);
        return new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(c.getTime());
    }

    /**
     * Filtering runs after showDropDown, hence the idle before reading the popup. Clicking child 0
     * needs the typed text to match at least one catalogue entry.
     */
    private void elegir(AutoCompleteTextView campo, String texto) {
        campo.setText(texto);
        campo.showDropDown();
        ShadowLooper.idleMainLooper();
        ListView lista = (ListView) shadowOf(details.getApplication()).getLatestPopupWindow().getContentView();
        lista.performItemClick(lista.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
    }

    private View v(int id) {
        return pantalla.requireView().findViewById(id);
    }

    /**
     * DatePicker months are zero-based, so "2024-05-12" becomes updateDate(2024, 4, 12). The
     * positive button applies the screen's date checks.
     */
    private void fecha(String fecha) {
        v(R.id.txt_fecha).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        String[] f = fecha.split("-");
        picker.updateDate(Integer.parseInt(f[0]), Integer.parseInt(f[1]) - 1, Integer.parseInt(f[2]));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Casts the newest dialog to the framework AlertDialog, so it only works when that is the
     * dialog on top.
     */
    private void aceptar() {
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Rows sit in itemsContainer in the order they were added: products first here, then the
     * service picked afterwards.
     */
    private ViewItemProductoVenta fila(int i) {
        return (ViewItemProductoVenta) ((AddCotizacion) pantalla).itemsContainer.getChildAt(i);
    }

    @Test
    @Config(shadows = ShadowPdfDocument.class)
    public void createsAQuoteWithTwoProductsAndAServiceAndReturnsItsSummary() {
        abrir(14, "AddCotizacion", 0);
        AddCotizacion add = (AddCotizacion) pantalla;
        elegir(add.productoSearch, "ARR");
        elegir(add.productoSearch, "FRI");
        v(R.id.btn_servicio_venta).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_servicios)).performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        fila(0).cantidadInput.setText("2");
        fila(1).cantidadInput.setText("1");
        fila(2).cantidadInput.setText("1");
        // The edit test shows one ARROZ costs 15 (4 give 60) and the list test shows two FRIJOL
        // cost 16. So 2 ARROZ (30) plus 1 FRIJOL (8) is 38, and the ENVIO row supplies the
        // remaining 30 of the 68.
        assertEquals("$68", add.totalView.getText().toString());
        fecha(dias(10));
        add.notasInput.setText("Entrega el lunes");
        v(R.id.btn_guardar_venta).performClick();
        // Confirming the save finishes with RESULT_OK and puts the summary text and the PDF file
        // into the result intent.
        aceptar();
        Intent resultado = shadowOf(details).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        assertTrue(resultado.getStringExtra("resumen").contains("Entrega el lunes"));
        assertTrue(((java.io.File) resultado.getSerializableExtra("file")).length() > 0);
        // One stored quote holds all three rows, the 68 total and the chosen expiry date.
        List<Cotizacion> guardadas = Cotizacion.searchQuotes(details, null, "folio DESC");
        assertEquals(1, guardadas.size());
        assertEquals(68f, guardadas.get(0).total, 0.001f);
        assertEquals(3, guardadas.get(0).items.size());
        assertEquals(dias(10), guardadas.get(0).fechaCaducidad);
    }

    @Test
    public void editingAQuoteLoadsItsLinesAndReplacesIt() {
        // One ARROZ line, quantity 2 at 15, subtotal 30, expiring in five days for client LUIS.
        long folio = cotizacion(dias(5), "LUIS", new VentaProducto("A1", "ARROZ", 2, 10, 15, 30));
        abrir(19, "AddCotizacion", folio);
        AddCotizacion add = (AddCotizacion) pantalla;
        assertEquals(1, add.itemsContainer.getChildCount());
        assertEquals("LUIS", add.clienteSearch.getText().toString());
        assertEquals(dias(5), add.fechaView.getText().toString());
        fila(0).cantidadInput.setText("4");
        v(R.id.btn_guardar_venta).performClick();
        aceptar();
        List<Cotizacion> guardadas = Cotizacion.searchQuotes(details, null, "folio DESC");
        assertEquals(1, guardadas.size());
        // Quantity 4 at 15 gives 60, and the count stays at one, so saving an opened quote
        // replaces it rather than adding another.
        assertEquals(60f, guardadas.get(0).total, 0.001f);
    }

    @Test
    public void theListDropsExpiredQuotesSortsThemAndHandsOneToASale() {
        // The quote that expired yesterday must not be listed, so the grid shows only BETO and
        // ANA.
        cotizacion(dias(-1), "VIEJA", new VentaProducto("A1", "ARROZ", 1, 10, 15, 15));
        long beto = cotizacion(dias(3), "BETO", new VentaProducto("A1", "ARROZ", 1, 10, 15, 15));
        long ana = cotizacion(dias(9), "ANA", new VentaProducto("F1", "FRIJOL", 2, 5, 8, 16));
        abrir(13, "ListCotizacion", 0);
        ListCotizacion lista = (ListCotizacion) pantalla;
        GridView grid = (GridView) v(R.id.grid_view_cotizaciones);
        assertEquals(2, grid.getAdapter().getCount());
        // By default ANA, inserted last and expiring latest, comes first.
        assertEquals(ana, ((Cotizacion) grid.getAdapter().getItem(0)).folio);
        lista.sortDialog.show();
        // Sort option 2 keeps ANA on top; option 1 puts BETO first.
        lista.sortDialog.getListView().performItemClick(null, 2, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(ana, ((Cotizacion) grid.getAdapter().getItem(0)).folio);
        lista.sortDialog.show();
        lista.sortDialog.getListView().performItemClick(null, 1, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(beto, ((Cotizacion) grid.getAdapter().getItem(0)).folio);
        // Row 0 is BETO after the last sort. Share plus confirm returns its folio as
        // folio_cotizacion and finishes Details.
        grid.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cotizacion_btn_share).performClick();
        aceptar();
        assertEquals(beto, shadowOf(details).getResultIntent().getLongExtra("folio_cotizacion", 0));
        assertTrue(details.isFinishing());
    }

    @Test
    public void aQuoteNeedsAnExpiryDateWithinTheNext31Days() {
        abrir(14, "AddCotizacion", 0);
        AddCotizacion add = (AddCotizacion) pantalla;
        elegir(add.productoSearch, "ARR");
        fila(0).cantidadInput.setText("1");
        // Saving with no expiry date is refused with a toast before any date is set.
        v(R.id.btn_guardar_venta).performClick();
        assertEquals(details.getString(R.string.aviso_fecha_caducidad_empty), ShadowToast.getTextOfLatestToast());
        // Yesterday is replaced by today with a fecha_min_error toast. Forty days ahead is clamped
        // to 31 days with fecha_max_error.
        fecha(dias(-1));
        assertEquals(details.getString(R.string.fecha_min_error), ShadowToast.getTextOfLatestToast());
        assertEquals(dias(0), add.fechaView.getText().toString());
        fecha(dias(40));
        assertEquals(details.getString(R.string.fecha_max_error), ShadowToast.getTextOfLatestToast());
        assertEquals(dias(31), add.fechaView.getText().toString());
    }

    @Test
    public void sharedTextLinesBecomeRowsAndTheUnknownOnesAreNamed() {
        abrir(14, "AddCotizacion", 0);
        v(R.id.btn_importar_cotizacion).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edittext_desc)).setText("Pedido*2->ARROZ:A1*1->ENVIO:>*3->PAN:P9");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, ((AddCotizacion) pantalla).itemsContainer.getChildCount());
        assertEquals(2f, fila(0).getCantidad(), 0.001f);
        assertEquals(2, fila(1).getTipo());
        assertEquals(1f, fila(1).getCantidad(), 0.001f);
        assertTrue(((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString().endsWith("3->PAN:P9\n"));
    }

    @Test
    public void theListFindsQuotesByScannedCodeExportsThemAndDeletesOne() {
        cotizacion(dias(3), "BETO", new VentaProducto("A1", "ARROZ", 1, 10, 15, 15));
        long ana = cotizacion(dias(9), "ANA", new VentaProducto("F1", "FRIJOL", 2, 5, 8, 16));
        abrir(13, "ListCotizacion", 0);
        GridView grid = (GridView) v(R.id.grid_view_cotizaciones);
        // Menu item 200 starts a scanner activity. Its started intent then receives SCAN_RESULT
        // "F1", which leaves only ANA's quote, the one containing F1.
        shadowOf(details).clickMenuItem(200);
        shadowOf(details).receiveResult(shadowOf(details).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "F1"));
        ShadowLooper.idleMainLooper();
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(ana, ((Cotizacion) grid.getAdapter().getItem(0)).folio);
        // The storage state is set to mounted before menu item 50 writes the CSV into the
        // Documents folder.
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        shadowOf(details).clickMenuItem(50);
        assertTrue(new java.io.File(details.getExternalFilesDir(android.os.Environment.DIRECTORY_DOCUMENTS), details.getString(R.string.cotizaciones) + ".csv").length() > 0);
        grid.performItemClick(null, 0, 0);
        // In this dialog btn_cobrar leads to deletion. After confirming, one quote remains and the
        // grid lists it, so the scan filter no longer applies. A second delete empties the grid.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cotizacion_btn_cobrar).performClick();
        aceptar();
        assertEquals(details.getString(R.string.msj_success_delete), ShadowToast.getTextOfLatestToast());
        assertEquals(1, Cotizacion.searchQuotes(details, null, "folio DESC").size());
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cotizacion_btn_cobrar).performClick();
        aceptar();
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    @Config(shadows = ShadowPdfDocument.class)
    public void theDetailDialogDialsTheClientSharesThePdfAndOpensTheEditor() {
        // The client is saved through a plain FragmentActivity. The quote stores that client's
        // folio, which lets the call button find phone 5551234.
        com.solsavel.minegocio.modelo.Cliente ana = new com.solsavel.minegocio.modelo.Cliente(0, "ANA", "", "5551234", "", "", "");
        ana.save(Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).get());
        VentaProducto arroz = new VentaProducto("A1", "ARROZ", 1, 10, 15, 15);
        long folio = new Cotizacion(dias(0), dias(3), 15, "ANA", (int) ana.getFolio(), "", new ArrayList<>(Arrays.asList(arroz))).insert(RuntimeEnvironment.getApplication());
        abrir(13, "ListCotizacion", 0);
        ((GridView) v(R.id.grid_view_cotizaciones)).performItemClick(null, 0, 0);
        Dialog detalle = ShadowDialog.getLatestDialog();
        detalle.findViewById(R.id.dialog_cotizacion_btn_call_phone).performClick();
        assertEquals("tel:5551234", shadowOf(details).getNextStartedActivity().getDataString());
        detalle.findViewById(R.id.dialog_cotizacion_btn_pdf).performClick();
        // Creating the PDF opens a new dialog and leaves a .pdf file in the Documents folder.
        assertTrue(ShadowDialog.getLatestDialog() != detalle);
        assertTrue(Arrays.toString(details.getExternalFilesDir(android.os.Environment.DIRECTORY_DOCUMENTS).list()).contains(".pdf"));
        // Edit starts Details with screen 19 and the quote folio, the same extras abrir uses.
        detalle.findViewById(R.id.dialog_cotizacion_btn_edit).performClick();
        Intent editar = shadowOf(details).getNextStartedActivity();
        assertEquals(19, editar.getIntExtra("fragment", 0));
        assertEquals(folio, editar.getLongExtra("cotizacion", 0));
    }

    @Test
    public void discountsOnAQuoteAskForTheAccessKey() {
        // The "config" preferences turn on the discount key check with key "123". A wrong key
        // raises toast_validar_fail, and the right key opens the total-discount modal.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().putBoolean("access_descuento", true).putString("password_access", "123").commit();
        abrir(14, "AddCotizacion", 0);
        AddCotizacion add = (AddCotizacion) pantalla;
        elegir(add.productoSearch, "ARR");
        fila(0).cantidadInput.setText("2");
        fila(0).descuentoButton.performClick();
        ((EditText) add.accesoModal.findViewById(R.id.txtPassword)).setText("999");
        add.accesoModal.findViewById(R.id.btnAceptar).performClick();
        assertEquals(details.getString(R.string.toast_validar_fail), ShadowToast.getTextOfLatestToast());
        v(R.id.btn_descuento_total).performClick();
        ((EditText) add.accesoModal.findViewById(R.id.txtPassword)).setText("123");
        add.accesoModal.findViewById(R.id.btnAceptar).performClick();
        ((EditText) add.descuentoTotalModal.findViewById(R.id.txtDescuento)).setText("10");
        add.descuentoTotalModal.findViewById(R.id.btnConfirmar).performClick();
        // Two ARROZ at 15 make 30. A 10 that yields 27 instead of 20 means the total discount is
        // read as a percentage.
        assertEquals("$27", add.totalView.getText().toString());
    }

    @Test
    public void aClientRegisteredFromTheQuoteIsKeptAndSummarised() {
        abrir(14, "AddCotizacion", 0);
        AddCotizacion add = (AddCotizacion) pantalla;
        v(R.id.btn_cliente_venta).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        Dialog nuevo = ShadowDialog.getLatestDialog();
        ((android.widget.TextView) nuevo.findViewById(R.id.nombre)).setText("rosa");
        ((android.widget.TextView) nuevo.findViewById(R.id.direccion)).setText("Calle 5");
        nuevo.findViewById(R.id.btn_aceptar).performClick();
        // The saved client is kept as the tag of clienteSearch, and its stored address is read
        // back by folio.
        com.solsavel.minegocio.modelo.Cliente rosa = (com.solsavel.minegocio.modelo.Cliente) add.clienteSearch.getTag();
        assertEquals("Calle 5", com.solsavel.minegocio.modelo.Cliente.findByFolio(details, rosa.getFolio()).getDireccion());
        // The info button shows a summary that begins with the stored client name and includes the
        // address.
        v(R.id.btn_info_cliente).performClick();
        ShadowLooper.idleMainLooper();
        String resumen = ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(resumen.startsWith(rosa.getNombre()));
        assertTrue(resumen.contains("Calle 5"));
    }
}
