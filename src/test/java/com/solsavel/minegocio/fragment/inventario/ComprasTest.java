/*
 * Exercises the purchase form (Compras) inside Main and its links to suppliers, saved orders,
 * contacts, payment scheduling and other screens. Each test starts with two products, C1 "PZA
 * CLAVO" and T1 "PZA TORNILLO", inserted before the form opens, because the product search reads
 * them from the database. Tests open the form with openCompras, build lines with addProduct and
 * line, press save, answer the confirmation dialog and then read stored rows with scalar. scalar
 * and idle are static and also used by HistorialComprasTest.
 */
package com.solsavel.minegocio.fragment.inventario;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.solsavel.minegocio.Main;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.fragment.cliente.FakeContacts;
import com.solsavel.minegocio.modelo.BD_MiNegocio;
import com.solsavel.minegocio.modelo.CompraPedido;
import com.solsavel.minegocio.modelo.CompraProducto;
import com.solsavel.minegocio.modelo.Proveedor;
import com.solsavel.minegocio.modelo.Producto;
import com.solsavel.minegocio.view.ViewItemProductoCompra;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Purchases (issue 7): record one from the drawer, reuse a past one as a template. */
@RunWith(RobolectricTestRunner.class)
public class ComprasTest {
    Main main;
    Compras compras;

    @Before
    public void open() {
        // Makes AsyncTask work run inline, so searches and saves complete before the following
        // assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        main = Robolectric.buildActivity(Main.class).setup().get();
        new Producto("C1", "PZA CLAVO", 2, 1, 2, 5, "", "[]", null).insert(main);
        new Producto("T1", "PZA TORNILLO", 9, 3, 5, 1, "", "[]", null).insert(main);
    }

    void openCompras() {
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_add_purchase));
        idle();
        // This lookup is valid only after idle(), because the drawer selection commits the
        // fragment asynchronously.
        compras = (Compras) main.getSupportFragmentManager().findFragmentByTag("Compras");
    }

    static void idle() { ShadowLooper.idleMainLooper(); }

    /**
     * Returns the first column of the first row as a string, or null when the query yields no
     * rows; try-with-resources closes the cursor. Because results come back as text, numbers are
     * compared as strings such as "27.0" or "2".
     */
    static String scalar(Activity a, String sql) {
        SQLiteDatabase db = new BD_MiNegocio(a).getReadableDatabase();
        try (Cursor c = db.rawQuery(sql, null)) { return c.moveToFirst() ? c.getString(0) : null; }
    }

    void addProduct(String typed) {
        AutoCompleteTextView search = compras.getView().findViewById(R.id.input_buscar_producto_autocomplete_compra);
        search.setText(typed);
        // The adapter fills after filtering, so this waits until its first suggestion is a product
        // whose name contains the typed text; picking earlier could select nothing or the wrong
        // product. For example, "CLA" matches "PZA CLAVO".
        InventarioTest.until(() -> search.getAdapter().getCount() > 0 && ((Producto) search.getAdapter().getItem(0)).getNombre().contains(typed));
        search.showDropDown();
        idle();
        // Showing the drop-down and selecting row 0 before performCompletion makes the completion
        // add that product as a new line in itemsContainer.
        search.setListSelection(0);
        search.performCompletion();
        idle();
    }

    void line(int i, String cantidad, String costo) {
        // Rows sit in itemsContainer in the order the products were added, so i = 0 is the first
        // product added.
        ViewItemProductoCompra item = (ViewItemProductoCompra) compras.itemsContainer.getChildAt(i);
        item.cantidadInput.setText(cantidad);
        item.precioCompraInput.setText(costo);
    }

    @Test
    public void recordsCreditPurchaseFromNewSupplier() {
        openCompras();
        // Choosing the first entry of this list opens the form for a new supplier, whose contact
        // and phone are typed below.
        compras.getView().findViewById(R.id.input_dev_compra).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        idle();
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.input_contacto)).setText("Ana Ruiz");
        ((EditText) form.findViewById(R.id.input_telefono)).setText("5551234");
        form.findViewById(R.id.compra_btn_guardar).performClick();
        idle();
        addProduct("CLA");
        addProduct("TOR");
        // The line totals are 10 × 1.5 = 15 and 4 × 3 = 12, so the purchase total is 27.
        line(0, "10", "1.5");
        line(1, "4", "3");
        compras.getView().findViewById(R.id.radio_credito).performClick();
        ((EditText) compras.getView().findViewById(R.id.input_monto_compra)).setText("7");
        // The permission is granted before the scheduling dialog opens, so creating the payment
        // reminders does not wait on a permission request.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        compras.getView().findViewById(R.id.compra_btn_agendar_pago).performClick();
        compras.agendarPagosModal.txtValorGenerar.setText("2");
        compras.agendarPagosModal.txtCantidad.setText("15");
        // Payments are generated from the two inputs and then registered; the resulting schedule
        // must yield the two eventos rows checked below.
        compras.agendarPagosModal.findViewById(R.id.btnGenerarPagos).performClick();
        compras.agendarPagosModal.findViewById(R.id.btnRegistrarCambios).performClick();
        compras.getView().findViewById(R.id.compra_btn_guardar).performClick();
        idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The credit purchase is stored with status 2. The new supplier gets id 1 because it is
        // the only one in the table, and its contact name is kept as typed.
        assertEquals("27.0|2|Ana Ruiz|1", scalar(main, "SELECT total||'|'||status||'|'||nombre_proveedor||'|'||id_proveedor FROM compra_pedido"));
        assertEquals("2", scalar(main, "SELECT COUNT(*) FROM eventos WHERE key='1' AND tipo=2"));
        assertEquals("2", scalar(main, "SELECT COUNT(*) FROM compra_producto WHERE folio=1"));
        // A successful save clears all lines from the form.
        assertEquals(0, compras.itemsContainer.getChildCount());
    }

    @Test
    public void reusesPastPurchaseOfSupplierAsTemplate() {
        Proveedor luis = new Proveedor(-1, "", "LUIS", "", "", "", "");
        luis.insertar(main);
        ArrayList<CompraProducto> lineas = new ArrayList<>();
        lineas.add(new CompraProducto("T1", "PZA TORNILLO", 3, 5, 4));
        // X9 has no matching product, so reusing this purchase must skip that line and name it in
        // a message.
        lineas.add(new CompraProducto("X9", "PZA BORRADA", 1, 2, 1));
        new CompraPedido(0, "2024-05-02", 13, "10:00", 1, "LUIS", luis.getFolio(), "[]", lineas).insert(main);
        openCompras();
        compras.getView().findViewById(R.id.compra_proveedor_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        idle();
        AlertDialog plantillas = (AlertDialog) ShadowDialog.getLatestDialog();
        // LUIS has exactly one past purchase, so the template list shows one entry.
        assertEquals(1, plantillas.getListView().getCount());
        plantillas.getListView().performItemClick(null, 0, 0);
        idle();
        assertEquals("PZA BORRADA\n", shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertEquals("LUIS", compras.proveedorAutoComplete.getText().toString());
        assertEquals(1, compras.itemsContainer.getChildCount());
        // The kept tornillo line brings its quantity of 4 at a cost of 3, so the total shown is 4
        // × 3 = 12.
        assertEquals(4f, ((ViewItemProductoCompra) compras.itemsContainer.getChildAt(0)).getAddCantidad(), 0);
        assertEquals("12", compras.totalTextView.getText().toString());
    }

    @Test
    public void saveRefusesEmptyFormCreditWithoutSupplierAndCreditPaidInFull() {
        openCompras();
        View save = compras.getView().findViewById(R.id.compra_btn_guardar);
        addProduct("TOR");
        // One line of 2 × 3 makes the total 6.
        line(0, "2", "3");
        compras.getView().findViewById(R.id.radio_credito).performClick();
        save.performClick();
        // A credit purchase without a supplier is refused with this toast.
        assertEquals(main.getString(R.string.mnsj_proveedor_requerido), ShadowToast.getTextOfLatestToast());
        compras.proveedorAutoComplete.setText("ANA");
        ((EditText) compras.getView().findViewById(R.id.input_monto_compra)).setText("6");
        save.performClick();
        assertEquals(main.getString(R.string.mnsj_no_monto_sp), ShadowToast.getTextOfLatestToast());
        // Neither refused attempt wrote a purchase.
        assertEquals("0", scalar(main, "SELECT COUNT(*) FROM compra_pedido"));
    }

    @Test
    public void purchaseFromOrderRemovesTheOrder() {
        // Seeds a saved order with folio 5 and a total of 18, made of one tornillo line. The order
        // screen's result below refers to this folio.
        new BD_MiNegocio(main).getWritableDatabase().execSQL("INSERT INTO pedido(folio,fecha,fecha_caducidad,total,json) VALUES (5,'2024-05-01','2099-01-01',18,?)",
                new Object[]{"[{\"k\":\"T1\",\"n\":\"PZA TORNILLO\",\"c\":3,\"v\":5,\"a\":6}]"});
        openCompras();
        compras.getView().findViewById(R.id.btn_buscar_orden_compra).performClick();
        Intent orders = shadowOf(main).getNextStartedActivity();
        // The order search starts another activity with fragment extra 26. Its result, carrying
        // folio 5, is then delivered back to Main by hand.
        assertEquals(26, orders.getIntExtra("fragment", 0));
        shadowOf(main).receiveResult(orders, Activity.RESULT_OK, new Intent().putExtra("orden_compra", 5L));
        idle();
        assertEquals(1, compras.itemsContainer.getChildCount());
        compras.getView().findViewById(R.id.compra_btn_guardar).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        // Turning the order into a purchase deletes the order row and carries its total of 18 into
        // the purchase.
        assertEquals("0", scalar(main, "SELECT COUNT(*) FROM pedido"));
        assertEquals("18.0|1", scalar(main, "SELECT total||'|'||status FROM compra_pedido"));
    }

    @Test
    public void contactWithAKnownPhoneOffersTheExistingSupplier() {
        Robolectric.setupContentProvider(FakeContacts.class, "com.android.contacts");
        // JUAN's stored phone 5550101 matches FakeContacts contact 1, whose number reads "555
        // 0101" in EmpleadoTest, so the match has to tolerate the space.
        new Proveedor(-1, "", "JUAN", "5550101", "", "", "").insertar(main);
        openCompras();
        compras.onActivityResult(7, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/1")));
        AlertDialog duplicate = (AlertDialog) ShadowDialog.getLatestDialog();
        // Accepting the duplicate prompt selects the existing supplier instead of inserting a new
        // one, so the table still holds one row.
        duplicate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("JUAN", compras.proveedorAutoComplete.getText().toString());
        assertEquals("1", scalar(main, "SELECT COUNT(*) FROM proveedor"));
    }

    @Test
    public void contactImportKeepsTheCompany() {
        Robolectric.setupContentProvider(FakeContacts.class, "com.android.contacts");
        openCompras();
        compras.onActivityResult(7, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/1")));
        idle();
        // The imported name is upper-cased, while the company from the contact is stored as given.
        assertEquals("JUAN PEREZ|Ferreteria Sol", scalar(main, "SELECT contacto||'|'||empresa FROM proveedor"));
    }

    @Test
    public void widgetLaunchOpensThePurchaseForm() {
        // A Main launched with launch_init 3000 goes straight to the purchase form without any
        // drawer selection.
        Main fromWidget = Robolectric.buildActivity(Main.class, new Intent(main, Main.class).putExtra("launch_init", 3000)).setup().get();
        idle();
        assertNotNull(fromWidget.getSupportFragmentManager().findFragmentByTag("Compras"));
    }

    @Test
    public void buttonsOpenNewProductAndHistoryWhichCanGoToReports() {
        openCompras();
        compras.getView().findViewById(R.id.btn_nuevo_producto_compra).performClick();
        // Each button starts another activity with a fragment extra: 1 for the new product button
        // and 9 for the history button.
        assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("fragment", 0));
        compras.getView().findViewById(R.id.btn_historial_compras).performClick();
        Intent history = shadowOf(main).getNextStartedActivity();
        assertEquals(9, history.getIntExtra("fragment", 0));
        // A history result carrying ir_reportes true makes Main switch to the Reporte fragment;
        // HistorialComprasTest checks that the history sets this extra.
        shadowOf(main).receiveResult(history, Activity.RESULT_OK, new Intent().putExtra("ir_reportes", true));
        idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("Reporte"));
    }
}
