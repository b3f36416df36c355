/*
 * Drives the inventory start page of Main under Robolectric against a seeded database. open()
 * stores two categories, three products, two purchase orders, a shrinkage row and a backup URL
 * before Main is built, then keeps the Inventario fragment and its product grid in fields. Each
 * test clicks views or dialogs, then checks the grid through expect(), the database through
 * ComprasTest.scalar, or the file path shown in the export dialog through shownFile(). Background
 * work usually runs inline. Where a test switches the AsyncTask executor to real threads, until()
 * waits for the result by polling while pumping the main looper.
 */
package com.solsavel.minegocio.fragment.inventario;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.solsavel.minegocio.Main;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.BD_MiNegocio;
import com.solsavel.minegocio.modelo.Categoria;
import com.solsavel.minegocio.modelo.Producto;

import com.solsavel.minegocio.fragment.reportes.ShadowPdfDocument;
import com.solsavel.minegocio.modal.PrecioMasivoAuxiliarModal;
import com.solsavel.minegocio.modal.ProductoByCategoriaMultipleModal;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Inventory (issue 8): Main's start page, its search, filters, options, import and export. */
@RunWith(RobolectricTestRunner.class)
public class InventarioTest {
    /**
     * Main activity built in open(); the tests read preferences, strings and the database through
     * it.
     */
    Main main;
    Inventario inventario;
    /**
     * Product grid of the fragment; expect() reads product keys from its adapter, so the tests
     * check what the grid actually shows.
     */
    GridView grid;

    @Before
    public void open() {
        // Runs every AsyncTask inline on the calling thread, so loads finish before the next line;
        // the catalogue error test swaps this for real threads.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Marks external storage as mounted so the app-specific documents directory used by
        // exports and the backup can be created.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A bare activity used only as a Context to write the seed data, so Main's first start
        // already finds it.
        FragmentActivity seed = Robolectric.buildActivity(FragmentActivity.class).get();
        Categoria ferreteria = new Categoria(-1, "FERRETERIA");
        ferreteria.save(seed);
        Categoria pintura = new Categoria(-1, "PINTURA");
        pintura.save(seed);
        // Stocks 40, 3 and 8 give the order C1, P1, T1 that the stock sort test expects, highest
        // first.
        new Producto("C1", "PZA CLAVO", 40, 1, 2, 5, "acero", "[]", ferreteria).insert(seed);
        new Producto("T1", "PZA TORNILLO", 3, 2, 4, 5, "acero inoxidable", "[]", ferreteria).insert(seed);
        new Producto("P1", "LT PINTURA ROJA", 8, 50, 80, 2, "vinilica", "[]", pintura).insert(seed);
        android.database.sqlite.SQLiteDatabase db = new BD_MiNegocio(seed).getWritableDatabase();
        // Two purchase orders differing in total and status; the start-up purge is expected to
        // keep only the status-2 row.
        db.execSQL("INSERT INTO compra_pedido(fecha,total,status) VALUES ('2001-01-01',5,1),('2001-01-02',7,2)");
        // A shrinkage row for C1 that the start-up purge is expected to remove.
        db.execSQL("INSERT INTO merma(key,nombre,cantidad,p_compra,fecha) VALUES ('C1','PZA CLAVO',1,1,'2001-01-01 10:00')");
        // Setting a backup destination makes Main attempt its automatic backup on start.
        seed.getSharedPreferences("config", 0).edit().putString("url_backup", "content://com.android.externalstorage.documents/tree/primary%3ARespaldo").apply();
        main = Robolectric.buildActivity(Main.class).setup().get();
        // Flushes work posted during setup before the fragment is looked up by tag.
        idle();
        inventario = (Inventario) main.getSupportFragmentManager().findFragmentByTag("Inventario");
        grid = inventario.gridProductos;
    }

    @Test
    public void startPurgesOldRecordsShowsNewsAndTriesTheAutomaticBackup() {
        // Of the seeded orders only total 7 with status 2 survives, so the status-1 order was
        // purged.
        assertEquals("7.0|2", ComprasTest.scalar(main, "SELECT group_concat(total||'|'||status) FROM compra_pedido"));
        assertEquals("0", ComprasTest.scalar(main, "SELECT COUNT(*) FROM merma"));
        // The stored next-clean date compares as a yyyy-MM-dd string, so being greater than
        // today's formatted date means the next purge is set for after today.
        assertTrue(main.getSharedPreferences("config", 0).getString("fechaClean", "").compareTo(new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date())) > 0);
        // The news dialog is the first androidx AlertDialog shown during start-up; accepting it
        // clears its preference flag.
        android.app.Dialog news = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).findFirst().get();
        ((AlertDialog) news).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(main.getSharedPreferences("novedades", 0).getBoolean("update_novedades_41", true));
        // The local backup file is written even though the copy to the configured URL ends in the
        // error dialog checked next.
        assertTrue(new File(documents(), "backup.mn").length() > 0);
        assertEquals(main.getString(R.string.respaldo_automatico_error),
                shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    /**
     * Runs every task already queued on the paused main looper.
     */
    static void idle() { ShadowLooper.idleMainLooper(); }

    /**
     * Polls up to 100 times, sleeping 20 ms and idling the looper each round, so it waits about
     * two seconds at most. It returns quietly on timeout, so callers must assert afterwards.
     */
    static void until(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
            idle();
        }
    }

    /**
     * Joins the keys of all adapter items with single spaces; an empty adapter yields an empty
     * string, which is what expect("") matches.
     */
    static String keys(ListAdapter adapter) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) s.append(((Producto) adapter.getItem(i)).getKey()).append(' ');
        return s.toString().trim();
    }

    /**
     * Waits for these keys in this order, then asserts so that a timeout fails with the actual
     * keys in the message.
     */
    void expect(String keys) {
        until(() -> keys(grid.getAdapter()).equals(keys));
        assertEquals(keys, keys(grid.getAdapter()));
    }

    @Test
    public void browsesSearchesScansAndFiltersByCategory() {
        // P1 comes first although it was inserted last, so the grid is not in insertion order.
        expect("P1 C1 T1");
        // Typing alone refilters the grid; TORN matches only PZA TORNILLO.
        inventario.edtBuscar.setText("TORN");
        expect("T1");
        inventario.edtBuscar.setText("ZETA");
        expect("");
        inventario.getView().findViewById(R.id.btn_scan).performClick();
        // The scan result "c1 " ends up as C1 in the search box, so the scanned text is
        // upper-cased and trimmed before searching.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "c1 "));
        expect("C1");
        assertEquals("C1", inventario.edtBuscar.getText().toString());
        // Position 1 of the category list selects the category holding C1 and T1.
        inventario.getView().findViewById(R.id.btn_filtro_categoria).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 0);
        expect("C1 T1");
    }

    /**
     * The export dialog text has a caption line and then the path, so everything after the first
     * newline is taken as the file.
     */
    File shownFile() {
        String text = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.cashboxdetailexport_descripid)).getText().toString();
        return new File(text.substring(text.indexOf('\n') + 1));
    }

    @Test
    public void aCataloguePdfThatCannotBeWrittenShowsTheError() {
        expect("P1 C1 T1");
        // With real threads the PDF result arrives after performClick returns, which is why the
        // test polls with until instead of idling once.
        ShadowPausedAsyncTask.overrideExecutor(task -> new Thread(task).start());
        inventario.getView().findViewById(R.id.btn_catalogo).performClick();
        // Cancel in the catalogue choice produces the simple catalogue; without the PDF shadow
        // that write ends in the error dialog.
        inventario.catalogoSelectModal.findViewById(R.id.btn_catalogo_cancelar).performClick();
        String error = main.getString(R.string.error_generar_pdf);
        // The latest dialog must be a platform AlertDialog and also carry the error text, since
        // another dialog may be latest while the task runs.
        until(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && error.equals(String.valueOf(shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
        assertEquals(error, shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    @Config(shadows = ShadowPdfDocument.class)
    public void writesSimpleAndCustomCataloguePdf() {
        expect("P1 C1 T1");
        inventario.getView().findViewById(R.id.btn_catalogo).performClick();
        inventario.catalogoSelectModal.findViewById(R.id.btn_catalogo_cancelar).performClick();
        idle();
        File simple = shownFile();
        assertTrue(simple.getName(), simple.length() > 0);
        // Deleting the first file means the second length check cannot pass on a leftover file at
        // the same path.
        simple.delete();
        inventario.getView().findViewById(R.id.btn_catalogo).performClick();
        inventario.catalogoSelectModal.findViewById(R.id.btn_catalogo_generar).performClick();
        idle();
        // Every product is selected before accepting, so the custom catalogue has content to lay
        // out.
        inventario.productoByCategoriaModal.checkAll.setChecked(true);
        inventario.productoByCategoriaModal.findViewById(R.id.accept).performClick();
        idle();
        assertTrue(shownFile().length() > 0);
    }

    /**
     * Opens the inventory options list, picks the top-level entry menu, then entry from the list
     * that follows; in these tests menu 0 holds the exports and menu 1 the imports.
     */
    void option(int menu, int entry) {
        inventario.getView().findViewById(R.id.btn_opciones_inventario).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, menu, 0);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, entry, 0);
        idle();
    }

    /**
     * Presses the positive button of the latest platform AlertDialog, as the import and delete
     * confirmations need.
     */
    static void ok() {
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * App-specific documents directory on external storage, where the import reads inv.csv and the
     * automatic backup writes backup.mn.
     */
    File documents() { return main.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS); }

    @Test
    public void importsOwnCsvAndExportsInventoryCsv() throws Exception {
        // The directory may not exist yet in a fresh sandbox, so it is created before the CSV is
        // written.
        documents().mkdirs();
        // The first line has ten columns with unit and name split and a new category HERRAMIENTA.
        // The second has an empty name and fewer columns, and the grid check shows it is not
        // imported.
        Files.write(new File(documents(), "inv.csv").toPath(),
                "M1,PZA,MARTILLO,6,40,65,2,,mango,HERRAMIENTA\nB2,KG,,1,1,1,1\n".getBytes());
        option(1, 0);
        ok();
        expect("P1 C1 M1 T1");
        // Unit and name are joined as PZA MARTILLO, the quantity is stored as 6.0, and the new
        // category HERRAMIENTA is linked through its folio.
        assertEquals("PZA MARTILLO|6.0|HERRAMIENTA", ComprasTest.scalar(main,
                "SELECT p.nombre||'|'||p.cantidad||'|'||c.nombre FROM producto p JOIN categorias c ON p.categoria=c.folio WHERE key='M1'"));
        option(0, 0);
        String csv = new String(Files.readAllBytes(shownFile().toPath()));
        assertTrue(csv.contains("MARTILLO") && csv.contains("PINTURA ROJA"));
    }

    @Test
    public void fullExportRestoresDeletedProductsAndZipsCsv() {
        // Export entry 1 writes inv.mn and entry 2 writes inv.zip; only the shown file names are
        // checked.
        option(0, 1);
        assertEquals("inv.mn", shownFile().getName());
        option(0, 2);
        assertEquals("inv.zip", shownFile().getName());
        // Deleting every listed product empties the table, so the restored count below comes only
        // from inv.mn.
        Producto.deleteList(main, new java.util.ArrayList<>(inventario.listaProductos));
        assertEquals("0", ComprasTest.scalar(main, "SELECT COUNT(*) FROM producto"));
        // Import entry 1 restores from inv.mn after confirmation.
        option(1, 1);
        ok();
        assertEquals("3", ComprasTest.scalar(main, "SELECT COUNT(*) FROM producto"));
        // Position 1 is C1, and its category still resolves to FERRETERIA, so the restore keeps
        // the category link.
        assertEquals("FERRETERIA", ((Producto) grid.getAdapter().getItem(1)).getCategoria().getNombre());
    }

    /**
     * Opens the inventory settings modal and clicks the view with the given id inside it.
     */
    void config(int option) {
        inventario.getView().findViewById(R.id.btn_config_inventario).performClick();
        inventario.configuracionModal.findViewById(option).performClick();
        idle();
    }

    @Test
    public void raisesSalePricesTenPercentAndSortsByStock() {
        expect("P1 C1 T1");
        // formapagoTexto opens the bulk price modal, whose product selector must be accepted
        // before the adjustment dialog is used.
        config(R.id.formapagoTexto);
        inventario.precioMasivoModal.productoSelector.checkAll.setChecked(true);
        inventario.precioMasivoModal.productoSelector.findViewById(R.id.accept).performClick();
        PrecioMasivoAuxiliarModal aux = inventario.precioMasivoModal.auxModal;
        aux.signGroup.check(R.id.modal_preciomasivo_mas);
        aux.unitGroup.check(R.id.modal_preciomasivo_porcentaje);
        aux.valueEdit.setText("10");
        aux.findViewById(R.id.btn_guardar).performClick();
        // The FAB applies the saved adjustment to the chosen products.
        inventario.precioMasivoModal.fab.performClick();
        idle();
        // Sale prices 2, 80 and 4, ordered by key C1, P1, T1, each rise ten percent to 2.2, 88 and
        // 4.4.
        assertEquals("2.2|88.0|4.4", ComprasTest.scalar(main, "SELECT group_concat(ROUND(p_venta, 2), '|') FROM (SELECT p_venta FROM producto ORDER BY key)"));
        config(R.id.tiposExistencia);
        // tiposExistencia sorts by stock: 40, 8 and 3 give C1 P1 T1, highest first.
        expect("C1 P1 T1");
    }

    @Test
    @Config(shadows = ShadowPdfDocument.class)
    public void deletesChosenCategoryAndPrintsQrLabels() {
        expect("P1 C1 T1");
        // clientesTexto opens the category selector used for deletion.
        config(R.id.clientesTexto);
        ProductoByCategoriaMultipleModal selector = inventario.productoByCategoriaModal;
        // Group 1 is the PINTURA group; its row view is built directly so its check box can be
        // clicked.
        selector.adapter.getGroupView(1, false, null, selector.listView).findViewById(R.id.check).performClick();
        selector.findViewById(R.id.accept).performClick();
        // Confirming deletes the category's only product, P1, leaving two rows.
        ok();
        expect("C1 T1");
        assertEquals("2", ComprasTest.scalar(main, "SELECT COUNT(*) FROM producto"));
        // formapagoImagenes reuses the same selector for the QR label PDF, which the PDF shadow
        // lets the code write.
        config(R.id.formapagoImagenes);
        selector.checkAll.setChecked(true);
        selector.findViewById(R.id.accept).performClick();
        idle();
        assertTrue(shownFile().length() > 0);
    }

    @Test
    public void filtersByDescriptionAndByUnit() {
        expect("P1 C1 T1");
        inventario.getView().findViewById(R.id.btn_filtro_inventario).performClick();
        // Position 1 filters by description; ACERO matches the lower-case descriptions acero and
        // acero inoxidable.
        inventario.filtroDialog.getListView().performItemClick(null, 1, 0);
        inventario.simpleTextoModal.input.setText("ACERO");
        inventario.simpleTextoModal.findViewById(R.id.btn_ok).performClick();
        expect("C1 T1");
        inventario.getView().findViewById(R.id.btn_filtro_inventario).performClick();
        // Position 2 filters by unit, and only P1 has LT.
        inventario.filtroDialog.getListView().performItemClick(null, 2, 0);
        ProductoTest.pick(inventario.unidadListModal.listView, "LT");
        expect("P1");
    }
}
