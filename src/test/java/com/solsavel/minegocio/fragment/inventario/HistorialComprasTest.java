/*
 * Tests the purchase history screen hosted by Details, seeded with two purchases so that filters,
 * the detail dialog, line editing, payment data, deletion and CSV export can be checked against
 * stored rows. The data is written through a bare FragmentActivity before Details is built, so the
 * history's first load already sees it. Folio 1 (2024-05-02, LUIS, status 1) and folio 2
 * (2024-05-03, ANA with supplier id 0, status 2) are listed with folio 2 first, which detail(0)
 * and detail(1) rely on. filter and detail open a dialog and hand back the latest one shown.
 */
package com.solsavel.minegocio.fragment.inventario;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.solsavel.minegocio.Details;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.CompraPedido;
import com.solsavel.minegocio.modelo.CompraProducto;
import com.solsavel.minegocio.modelo.FormaPago;
import com.solsavel.minegocio.modelo.Proveedor;
import com.solsavel.minegocio.view.ViewItemProductoCompraSimple;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Purchase history (Details 9): filters, the detail dialog, editing lines and deleting. */
@RunWith(RobolectricTestRunner.class)
public class HistorialComprasTest {
    Details details;
    HistorialCompras historial;
    GridView grid;

    @Before
    public void open() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The inserts only need a context, so the activity is built but not set up.
        FragmentActivity seed = Robolectric.buildActivity(FragmentActivity.class).get();
        Proveedor luis = new Proveedor(-1, "", "LUIS", "555", "", "", "");
        luis.insertar(seed);
        new FormaPago(-1, "TRANSFERENCIA").save(seed);
        ArrayList<CompraProducto> a = new ArrayList<>();
        a.add(new CompraProducto("C1", "PZA CLAVO", 1.5f, 2, 10));
        a.add(new CompraProducto("T1", "PZA TORNILLO", 3, 5, 4));
        // Totals match the lines: 10 × 1.5 + 4 × 3 = 27 here, and 2 × 3 = 6 for folio 2.
        new CompraPedido(0, "2024-05-02", 27, "10:00", 1, "LUIS", luis.getFolio(), "[]", a).insert(seed);
        ArrayList<CompraProducto> b = new ArrayList<>();
        b.add(new CompraProducto("T1", "PZA TORNILLO", 3, 5, 2));
        new CompraPedido(0, "2024-05-03", 6, "11:00", 2, "ANA", 0, "[]", b).insert(seed);
        // Details picks its screen from the fragment extra; 9 is the same value the history button
        // sends in ComprasTest.
        details = Robolectric.buildActivity(Details.class, new Intent(seed, Details.class).putExtra("fragment", 9)).setup().get();
        idle();
        historial = (HistorialCompras) details.getSupportFragmentManager().findFragmentByTag("HistorialCompras");
        grid = historial.gridView;
    }

    /**
     * Opens the options dialog and clicks the view with the given id, then drains the looper so
     * the grid reloads.
     */
    void filter(int option) {
        historial.getView().findViewById(R.id.opciones).performClick();
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        idle();
    }

    AlertDialog detail(int row) {
        grid.performItemClick(null, row, 0);
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Confirms the latest framework AlertDialog with its positive button and lets the resulting
     * reload run.
     */
    static void ok() {
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void findsByFolioEditsLinesAndDeletesAnother() {
        assertEquals(2, grid.getAdapter().getCount());
        filter(R.id.buscar_folio);
        AlertDialog folio = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) folio.findViewById(R.id.txt_folio)).setText("1");
        folio.findViewById(R.id.opciones).performClick();
        idle();
        // Searching for folio "1" narrows the grid from two rows to one.
        assertEquals(1, grid.getAdapter().getCount());
        detail(0).findViewById(R.id.editar).performClick();
        ViewItemProductoCompraSimple line = (ViewItemProductoCompraSimple) historial.editModal.itemsContainer.getChildAt(0);
        line.cantidadInput.setText("20");
        historial.editModal.saveButton.performClick();
        ok();
        // Raising the clavo line to 20 recomputes the total as 20 × 1.5 + 4 × 3 = 42.
        assertEquals("42", ComprasTest.scalar(details, "SELECT total FROM compra_pedido WHERE folio=1"));
        assertEquals("20", ComprasTest.scalar(details, "SELECT cantidad FROM compra_producto WHERE folio=1 AND nombre='PZA CLAVO'"));
        filter(R.id.hoy);
        // After the hoy option the grid lists both purchases again, so row 0 is folio 2 once more.
        assertEquals(2, grid.getAdapter().getCount());
        detail(0).findViewById(R.id.btn_eliminar).performClick();
        ok();
        // Deleting row 0 removes folio 2 and leaves only folio 1, in both the table and the grid.
        assertEquals("1", ComprasTest.scalar(details, "SELECT group_concat(folio) FROM compra_pedido"));
        assertEquals(1, grid.getAdapter().getCount());
    }

    static void idle() { ShadowLooper.idleMainLooper(); }

    @Test
    public void filtersBySupplierAndByDate() {
        filter(R.id.item);
        ListView suppliers = ShadowDialog.getLatestDialog().findViewById(R.id.customer);
        // LUIS is the only registered supplier, and ANA's purchase has supplier id 0, so it adds
        // no entry.
        assertEquals(1, suppliers.getCount());
        suppliers.performItemClick(null, 0, 0);
        idle();
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(1, ((CompraPedido) grid.getAdapter().getItem(0)).getFolio());
        filter(R.id.dia);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 4 is May, and the day filter on May 3 keeps
        // only folio 2.
        picker.updateDate(2024, 4, 3);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(2, ((CompraPedido) grid.getAdapter().getItem(0)).getFolio());
    }

    @Test
    public void creditPurchaseIsNotEditable() {
        AlertDialog credit = detail(0);
        credit.findViewById(R.id.editar).performClick();
        // Row 0 is the status 2 purchase. Instead of opening the edit modal, the screen shows the
        // editar_facturada_mensaje notice.
        assertFalse(historial.editModal.isShowing());
        assertEquals(details.getString(R.string.editar_facturada_mensaje),
                shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void setsPaymentMethodAndNote() {
        // Row 1 is folio 1, which the query below reads.
        AlertDialog dialog = detail(1);
        dialog.findViewById(R.id.btn_forma_pago).performClick();
        historial.formaPagoModal.listView.performItemClick(null, 0, 0);
        dialog.findViewById(R.id.btn_nota).performClick();
        historial.textModal.input.setText("Entrega en bodega");
        historial.textModal.findViewById(R.id.btn_ok).performClick();
        assertEquals("TRANSFERENCIA", ((TextView) dialog.findViewById(R.id.forma_pago)).getText().toString());
        // The first payment method saved has id 1, and the note text is stored as info_adicional.
        assertEquals("1|Entrega en bodega", ComprasTest.scalar(details, "SELECT id_forma_pago||'|'||info_adicional FROM compra_pedido WHERE folio=1"));
    }

    @Test
    public void moreDetailsReturnsToReports() {
        detail(0).findViewById(R.id.mas_detalles).performClick();
        assertTrue(details.isFinishing());
        // Main uses the ir_reportes result extra to open the reports screen, as ComprasTest
        // checks.
        assertTrue(shadowOf(details).getResultIntent().getBooleanExtra("ir_reportes", false));
    }

    /**
     * Sets the clicked range field to the given day of May 2024 and confirms the picker.
     */
    void pick(AlertDialog range, int field, int day) {
        range.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2024, 4, day);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void exportsPurchasesOfADateRangeToCsv() throws Exception {
        // Marks external storage as mounted so the export can write into the app's external
        // documents directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        filter(R.id.reporte);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 0);
        idle();
        AlertDialog range = (AlertDialog) ShadowDialog.getLatestDialog();
        pick(range, R.id.btnHastaLess, 2);
        range.findViewById(R.id.ok).performClick();
        // With only the end date set, the range is refused with error_fecha1.
        assertEquals(details.getString(R.string.error_fecha1), ShadowToast.getTextOfLatestToast());
        pick(range, R.id.btnDesdeLess, 1);
        range.findViewById(R.id.ok).performClick();
        idle();
        // The file is named after the ordenescompra string. The range May 1 to May 2 includes
        // folio 1 with its clavo line and leaves out folio 2 from May 3.
        String csv = new String(Files.readAllBytes(new File(details.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS),
                details.getString(R.string.ordenescompra) + ".csv").toPath()));
        assertTrue(csv.contains("2024-05-02") && csv.contains("PZA CLAVO"));
        assertFalse(csv.contains("2024-05-03"));
    }
}
