/*
 * Drives the purchase-order screens in Details: list (26) and create or edit (27). Orders are
 * seeded as raw rows in the pedido table with a JSON line list, then read back through
 * OrdenCompra.findByFolio. abrir sets the details and pantalla fields that every test reads.
 * AsyncTask bodies run inline and the main looper is idled after actions.
 */
package com.solsavel.minegocio.fragment.cotizacion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.solsavel.minegocio.Details;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.fragment.reportes.ShadowPdfDocument;
import com.solsavel.minegocio.modelo.OrdenCompra;
import com.solsavel.minegocio.modelo.Producto;
import com.solsavel.minegocio.view.ViewItemProductoCompraSimple;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

/** Purchase orders: list (Details 26) and create/edit (27). */
@RunWith(RobolectricTestRunner.class)
public class OrdenCompraTest {
    /**
     * Set by abrir and read by every test.
     */
    private Details details;
    private Fragment pantalla;

    @Before
    public void setUp() {
        // Runs background loads synchronously so the list and form are filled before assertions.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // ARROZ (A1) is the only product, and the autocomplete and order lines refer to it.
        new Producto("A1", "ARROZ", 10, 10, 15, 1, "", "[]", null).insert(RuntimeEnvironment.getApplication());
    }

    /**
     * The folio goes in the "orden_compra" extra; 0 opens an empty form.
     */
    private void abrir(int fragment, String tag, long folio) {
        details = Robolectric.buildActivity(Details.class, new Intent(RuntimeEnvironment.getApplication(), Details.class)
                .putExtra("fragment", fragment).putExtra("orden_compra", folio)).setup().get();
        ShadowLooper.idleMainLooper();
        pantalla = details.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static String dias(int n) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, n);
        return new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(c.getTime());
    }

    /**
     * Builds an OrdenCompra only to take its fecha and total, then writes the row straight into
     * pedido. The JSON holds one A1 line that the edit test reads back with quantity 2. The value
     * insertRow returns is used as the order folio.
     */
    private static long orden(String caduca, String proveedor) {
        OrdenCompra o = new OrdenCompra(-1, 0, proveedor, dias(0), caduca, "", 20);
        o.json = "[{\"k\":\"A1\",\"n\":\"ARROZ\",\"v\":15,\"c\":10,\"a\":2}]";
        android.content.ContentValues v = new android.content.ContentValues();
        v.put("fecha", o.fecha);
        v.put("fecha_caducidad", caduca);
        v.put("total", o.total);
        v.put("id_proveedor", 0);
        v.put("nombre_proveedor", proveedor);
        v.put("info_adicional", "");
        v.put("json", o.json);
        return new com.solsavel.minegocio.modelo.BD_MiNegocio(RuntimeEnvironment.getApplication()).insertRow("pedido", v);
    }

    private void aceptar() {
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    @Config(shadows = ShadowPdfDocument.class)
    public void createsAnOrderForASupplier() {
        abrir(27, "OrdenCompraAdd", 0);
        OrdenCompraAdd add = (OrdenCompraAdd) pantalla;
        AutoCompleteTextView campo = add.autoCompleteProducto;
        campo.setText("ARR");
        campo.showDropDown();
        ShadowLooper.idleMainLooper();
        ListView lista = (ListView) shadowOf(details.getApplication()).getLatestPopupWindow().getContentView();
        lista.performItemClick(lista.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
        ViewItemProductoCompraSimple fila = (ViewItemProductoCompraSimple) add.layoutItems.getChildAt(0);
        fila.cantidadInput.setText("3");
        pantalla.requireView().findViewById(R.id.save).performClick();
        // Saving with no supplier raises aviso_select_cliente, so the supplier check runs before
        // the date and confirm steps.
        assertEquals(details.getString(R.string.aviso_select_cliente), ShadowToast.getTextOfLatestToast());
        add.autoCompleteProveedor.setText("Distribuidora Sur");
        pantalla.requireView().findViewById(R.id.infoFechaHistory).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 7);
        // Calendar months are already zero-based, matching DatePicker, so no adjustment is needed
        // here.
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        pantalla.requireView().findViewById(R.id.save).performClick();
        // Confirming saves the order, sets RESULT_OK and returns the written PDF as the "file"
        // extra.
        aceptar();
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        assertTrue(((java.io.File) shadowOf(details).getResultIntent().getSerializableExtra("file")).length() > 0);
        List<OrdenCompra> ordenes = OrdenCompra.findByFolio(details, null);
        assertEquals(1, ordenes.size());
        // The supplier name is stored in upper case, the quantity 3 line gives total 30, and the
        // expiry is the date picked seven days ahead.
        assertEquals("DISTRIBUIDORA SUR", ordenes.get(0).nombreProveedor);
        assertEquals(dias(7), ordenes.get(0).fechaCaducidad);
        assertEquals(30f, ordenes.get(0).total, 0.001f);
        assertEquals(3f, ((com.solsavel.minegocio.modelo.CompraProducto) ordenes.get(0).getProductos().get(0)).getAddCantidad(), 0.001f);
    }

    @Test
    public void aNewSupplierFromTheOrderFormKeepsEachFieldInItsPlace() {
        abrir(27, "OrdenCompraAdd", 0);
        pantalla.requireView().findViewById(R.id.addCliente).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        android.app.Dialog form = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) form.findViewById(R.id.input_nombre)).setText("Distribuidora Sur");
        ((android.widget.EditText) form.findViewById(R.id.input_contacto)).setText("Pedro Gil");
        ((android.widget.EditText) form.findViewById(R.id.input_telefono)).setText("555 1");
        ((android.widget.EditText) form.findViewById(R.id.input_telefono2)).setText("555 2");
        ((android.widget.EditText) form.findViewById(R.id.input_correo)).setText("pedro@sur.mx");
        form.findViewById(R.id.btn_aceptar).performClick();
        com.solsavel.minegocio.modelo.Proveedor p = (com.solsavel.minegocio.modelo.Proveedor) com.solsavel.minegocio.modelo.Proveedor.listar(details).get(0);
        // Each form field must land in its own getter, in this order: company, contact, two
        // phones, email.
        assertEquals("[Distribuidora Sur, Pedro Gil, 555 1, 555 2, pedro@sur.mx]",
                java.util.Arrays.asList(p.getEmpresa(), p.getContacto(), p.getTelefono1(), p.getTelefono2(), p.getCorreo()).toString());
    }

    @Test
    public void editingAnOrderLoadsItsLinesAndSavesThem() {
        long folio = orden(dias(5), "SUR");
        abrir(27, "OrdenCompraAdd", folio);
        OrdenCompraAdd add = (OrdenCompraAdd) pantalla;
        assertEquals("SUR", add.autoCompleteProveedor.getText().toString());
        ViewItemProductoCompraSimple fila = (ViewItemProductoCompraSimple) add.layoutItems.getChildAt(0);
        // The JSON quantity 2 is loaded into the row. Changing it to 5 gives 50, the same 10 per
        // unit as in the create test.
        assertEquals(2f, fila.getCantidad(), 0.001f);
        fila.cantidadInput.setText("5");
        pantalla.requireView().findViewById(R.id.save).performClick();
        aceptar();
        List<OrdenCompra> ordenes = OrdenCompra.findByFolio(details, null);
        // The count stays at one, so saving an opened order updates it in place.
        assertEquals(1, ordenes.size());
        assertEquals(50f, ordenes.get(0).total, 0.001f);
    }

    @Test
    public void theListDropsExpiredOrdersExportsThemAndHandsOneToAPurchase() {
        // Yesterday's order is expired and left out of the list, so only SUR shows.
        orden(dias(-1), "VIEJO");
        long sur = orden(dias(4), "SUR");
        // Clears info_adicional on every row to NULL before the list loads, so the list, export
        // and dialog run with null notes.
        new com.solsavel.minegocio.modelo.BD_MiNegocio(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL("UPDATE pedido SET info_adicional=NULL");
        abrir(26, "OrdenCompraList", 0);
        android.widget.GridView lista = pantalla.requireView().findViewById(R.id.content_orden_compra);
        assertEquals(1, lista.getAdapter().getCount());
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // Menu item 100 writes the orders CSV into the Documents folder.
        shadowOf(details).clickMenuItem(100);
        assertTrue(new java.io.File(details.getExternalFilesDir(android.os.Environment.DIRECTORY_DOCUMENTS), details.getString(R.string.txt_lista_ordenes_compra) + ".csv").length() > 0);
        lista.performItemClick(null, 0, 0);
        // Importing the order into a purchase returns its folio as orden_compra and finishes
        // Details.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_importar_compra).performClick();
        aceptar();
        assertEquals(sur, shadowOf(details).getResultIntent().getLongExtra("orden_compra", 0));
        assertTrue(details.isFinishing());
    }

    @Test
    @Config(shadows = ShadowPdfDocument.class)
    public void anOrdersPdfIsSharedAndTheOrderCanBeDeleted() {
        orden(dias(4), "SUR");
        orden(dias(6), "NORTE");
        abrir(26, "OrdenCompraList", 0);
        android.widget.GridView lista = pantalla.requireView().findViewById(R.id.content_orden_compra);
        lista.performItemClick(null, 0, 0);
        android.app.Dialog detalle = ShadowDialog.getLatestDialog();
        // Exporting from the detail dialog writes a .pdf into Documents.
        detalle.findViewById(R.id.btn_exportar_compra).performClick();
        assertTrue(java.util.Arrays.toString(details.getExternalFilesDir(android.os.Environment.DIRECTORY_DOCUMENTS).list()).contains(".pdf"));
        detalle.findViewById(R.id.btn_eliminar_compra).performClick();
        // Confirming the delete leaves one stored order and one grid row.
        aceptar();
        assertEquals(1, OrdenCompra.findByFolio(details, null).size());
        assertEquals(1, lista.getAdapter().getCount());
        // Expires every remaining order. Calling onActivityResult with code 11 and RESULT_OK then
        // reloads the list, which drops the expired order.
        new com.solsavel.minegocio.modelo.BD_MiNegocio(details).getWritableDatabase().execSQL("UPDATE pedido SET fecha_caducidad='" + dias(-1) + "'");
        pantalla.onActivityResult(11, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertEquals(0, lista.getAdapter().getCount());
    }
}
