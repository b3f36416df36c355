/*
 * Drives the income and expense accounts screen, opened from the drawer in Main. Forms open in
 * Details by replaying the intent Main started. Entries are saved with menu item 30 and the grid
 * is reloaded through onActivityResult(8, RESULT_OK). seed adds one expense and one income with
 * their categories and a payment form, so the filter, detail-edit and CSV export tests have fixed
 * data. AsyncTask work runs inline and dialogs are driven through ShadowDialog.
 */
package com.solsavel.minegocio.fragment.cuenta_nominal;

import static com.solsavel.minegocio.fragment.cliente.ClientesTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.solsavel.minegocio.Details;
import com.solsavel.minegocio.Main;
import com.solsavel.minegocio.fragment.cliente.ClientesTest;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.FormaPago;
import com.solsavel.minegocio.modelo.InEgExtra;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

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

/** Income and expense accounts (drawer nav_cuenta_nominal, Details 10). */
@RunWith(RobolectricTestRunner.class)
public class CuentaNominalTest {
    /**
     * Set in openFromDrawer before each test.
     */
    Main main;
    /**
     * The fragment found by tag "CuentaNominal"; grid, filter, open and seed all go through it.
     */
    CuentaNominal cuenta;

    @Before
    public void openFromDrawer() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        main = Robolectric.buildActivity(Main.class).setup().get();
        // Selecting the drawer item and idling commits the fragment so it can be found by tag.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_cuenta_nominal));
        ShadowLooper.idleMainLooper();
        cuenta = (CuentaNominal) main.getSupportFragmentManager().findFragmentByTag("CuentaNominal");
    }

    @Test
    public void addsAnIncomePaidNowWithANewCategory() {
        Details add = open(R.id.cuenta_nominal_theLeftBtnId);
        // Menu item 30 saves. Each empty field is reported first: the category here, then the
        // amount.
        shadowOf(add).clickMenuItem(30);
        assertEquals(add.getString(R.string.lbFormCategoria), ShadowToast.getTextOfLatestToast());
        newCategory(add, "ventas extra");
        // A new category is stored in upper case and becomes the selected one.
        assertEquals("VENTAS EXTRA", ((TextView) add.findViewById(R.id.catTextView)).getText().toString());
        shadowOf(add).clickMenuItem(30);
        assertEquals(add.getString(R.string.msgLbAddMontoVV), ShadowToast.getTextOfLatestToast());
        ((TextView) add.findViewById(R.id.montoInput)).setText("250");
        ((TextView) add.findViewById(R.id.desInput)).setText("Venta de cajas");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 1);
        // A date one day ahead is refused with fecha_no_menor_hoy. Stepping back two days then
        // gives yesterday, which is accepted.
        pickDate(add, day);
        assertEquals(add.getString(R.string.fecha_no_menor_hoy), ShadowToast.getTextOfLatestToast());
        day.add(Calendar.DATE, -2);
        pickDate(add, day);
        String fecha = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
        add.findViewById(R.id.tvTime).performClick();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(9, 30);
        press(DialogInterface.BUTTON_POSITIVE);
        add.findViewById(R.id.tvNomFormaPago).performClick();
        // addButton opens a form for a new payment form. "efectivo" is stored upper case and
        // selected for this entry.
        ShadowDialog.getLatestDialog().findViewById(R.id.addButton).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.edittext_desc)).setText("efectivo");
        d.findViewById(R.id.btn_ok).performClick();
        shadowOf(add).clickMenuItem(30);
        InEgExtra e = InEgExtra.search(main, InEgExtra.SEARCH_ALL, null).get(0);
        // The stored entry carries the picked date with time 09:30:00, tipo 1 and status 1. It
        // also keeps the payment form and the category.
        assertEquals(fecha + " 09:30:00", e.getFecha() + " " + e.getHora());
        assertEquals("EFECTIVO", e.getFormaPago().getNombre());
        assertEquals(1, e.getTipo());
        assertEquals(1, e.getStatus());
        assertEquals(250f, e.getTotal(), 0);
        assertEquals("VENTAS EXTRA", e.getCategoria());
        // Request code 8 with RESULT_OK reloads the grid, which then lists the saved entry.
        cuenta.onActivityResult(8, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertEquals(1, grid().getAdapter().getCount());
    }

    @Test
    public void addsAPendingExpenseWithTwoScheduledPayments() {
        // The later alarm count is checked with the notification permission granted.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Details add = open(R.id.cuenta_nominal_theRightBtnId);
        newCategory(add, "renta");
        ((TextView) add.findViewById(R.id.montoInput)).setText("300");
        // rb2 turns on a partial payment. An advance equal to the 300 total is refused with
        // msgErrorACuentaMayToTotalCtaNom.
        add.findViewById(R.id.rb2).performClick();
        ((TextView) add.findViewById(R.id.abInput)).setText("300");
        shadowOf(add).clickMenuItem(30);
        assertEquals(add.getString(R.string.msgErrorACuentaMayToTotalCtaNom), ShadowToast.getTextOfLatestToast());
        ((TextView) add.findViewById(R.id.abInput)).setText("100");
        // An advance of 100 leaves 200 pending. The trailing decimals are stripped so the check
        // holds whatever the number format.
        assertEquals("200", ((TextView) add.findViewById(R.id.tvAbSaldoTV)).getText().toString().replaceAll("[.,]0+$", ""));
        add.findViewById(R.id.tvLbSetPagosAgendados).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.txtValorGenerar)).setText("2");
        ((TextView) d.findViewById(R.id.txtCantidad)).setText("7");
        // With the values 2 and 7 entered, generating creates two scheduled payments, and
        // registering keeps them for the entry.
        d.findViewById(R.id.btnGenerarPagos).performClick();
        assertEquals(2, ((GridView) d.findViewById(R.id.gridPagos)).getAdapter().getCount());
        d.findViewById(R.id.btnRegistrarCambios).performClick();
        shadowOf(add).clickMenuItem(30);
        InEgExtra e = InEgExtra.search(main, InEgExtra.SEARCH_ALL, null).get(0);
        assertEquals(2, e.getTipo());
        assertEquals(2, e.getStatus());
        // The entry is saved with tipo 2 and status 2, and its JSON holds the paid 100. The two
        // scheduled payments give two alarms and two eventos rows that contain "t":4 and use the
        // entry folio as key.
        assertTrue(e.getPagos().contains("\"p\":100"));
        assertEquals(2, shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
        assertEquals("2", new com.solsavel.minegocio.modelo.BD_MiNegocio(main).new Query<String>().rawQueryObject(
                "SELECT count(*) FROM eventos WHERE descripcion LIKE '%\"t\":4%' AND key='" + e.getFolio() + "'", c -> c.getString(0)));
    }

    @Test
    public void listsFiltersOpensEditsAndDeletesEntries() {
        seed();
        assertEquals(2, grid().getAdapter().getCount());
        // Filter option 3 opens the category list. Choosing RENTA by its index in
        // categoryModalType2 leaves one row.
        filter(3);
        ListView categorias = ShadowDialog.getLatestDialog().findViewById(R.id.lista_categorias_nominales);
        categorias.performItemClick(null, cuenta.categoryModalType2.items.indexOf("RENTA"), 0);
        ShadowLooper.idleMainLooper();
        assertEquals(1, grid().getAdapter().getCount());
        assertEquals("RENTA", ((InEgExtra) grid().getAdapter().getItem(0)).getCategoria());
        filter(1);
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        // Option 1 filters by date. Month index 4 is May, so only the VENTAS entry of 2024-05-02
        // stays.
        picker.updateDate(2024, 4, 2);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("VENTAS", ((InEgExtra) grid().getAdapter().getItem(0)).getCategoria());
        assertEquals(1, grid().getAdapter().getCount());

        grid().performItemClick(null, 0, 0);
        Dialog detail = ShadowDialog.getLatestDialog();
        // The amount edit saves 400 and the description edit saves new text. Both are read back
        // from the database by date.
        detail.findViewById(R.id.cnominalDetailAmountEditBtnId).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.btnInpEnterAmountInpt)).setText("400");
        d.findViewById(R.id.btnInpEnterAmountBtn).performClick();
        detail.findViewById(R.id.cnominalDetailDescripcionEditBtnId).performClick();
        d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.edittext_desc)).setText("Cajas grandes");
        d.findViewById(R.id.btn_ok).performClick();
        InEgExtra e = InEgExtra.search(main, InEgExtra.SEARCH_FECHA, "2024-05-02").get(0);
        assertEquals(400f, e.getTotal(), 0);
        assertEquals("Cajas grandes", e.getDescripcion());
        detail.findViewById(R.id.cnominalDetailFormaPagoEditBtnId).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, 0, 0);
        assertEquals("TARJETA", InEgExtra.search(main, InEgExtra.SEARCH_FECHA, "2024-05-02").get(0).getFormaPago().getNombre());
        // Deleting VENTAS leaves only the RENTA entry.
        detail.findViewById(R.id.commonDeleteBtnId).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, InEgExtra.search(main, InEgExtra.SEARCH_ALL, null).size());

        // Option 0 resets the filter. RENTA shows 100 paid and 200 pending of 300.
        filter(0);
        grid().performItemClick(null, 0, 0);
        detail = ShadowDialog.getLatestDialog();
        assertEquals("100", ((TextView) detail.findViewById(R.id.cnominalDetailPaidTxtId)).getText().toString().replaceAll("[.,]0+$", ""));
        assertEquals("200", ((TextView) detail.findViewById(R.id.cnominalDetailPendingTxtId)).getText().toString().replaceAll("[.,]0+$", ""));
        detail.findViewById(R.id.cnominalDetailAmountEditBtnId).performClick();
        // Trying to edit the RENTA amount shows the superPendActualiz message instead of an amount
        // editor.
        assertEquals(main.getString(R.string.superPendActualiz), ClientesTest.text(android.R.id.message));
        // Opening the payment action places the fragment tagged "Reporte" in Main.
        detail.findViewById(R.id.cnominalDetailOpenPayBtnId).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("Reporte") != null);
    }

    @Test
    public void exportsTheAccountsToCsvSavesAndSharesIt() throws Exception {
        seed();
        // Export writes the CSV to the app Documents folder. Text fields are quoted and each
        // seeded entry appears as one line.
        cuenta.requireView().findViewById(R.id.cuenta_nominal_theExportBtnId).performClick();
        ShadowLooper.idleMainLooper();
        File csv = new File(main.getExternalFilesDir("Documents"), main.getString(R.string.csvCuentaNominalFileName1));
        String text = new String(Files.readAllBytes(csv.toPath()));
        assertTrue(text.contains(",2024-05-01,10:00:00,\"RENTA\",\"Local\",300,"));
        assertTrue(text.contains(",2024-05-02,11:00:00,\"VENTAS\",\"Cajas\",250,"));
        ShadowDialog.getLatestDialog().findViewById(R.id.cashboxdetailexport_storetodirid).performClick();
        ShadowLooper.idleMainLooper();
        // Saving to a folder copies the same bytes to the root of the app external files
        // directory.
        assertEquals(text, new String(Files.readAllBytes(new File(main.getExternalFilesDir(null), csv.getName()).toPath())));
        cuenta.requireView().findViewById(R.id.cuenta_nominal_theExportBtnId).performClick();
        ShadowLooper.idleMainLooper();
        // A second export's share button starts an ACTION_CHOOSER intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.cashboxdetailexport_sharefileid).performClick();
        assertEquals(android.content.Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void savingTheCsvToAFolderNoLongerReachableShowsTheError() {
        seed();
        // With this content tree URI saved as url_descarga, storing the CSV fails and shows
        // errorDuringExport.
        main.getSharedPreferences("config", 0).edit()
                .putString("url_descarga", "content://com.android.externalstorage.documents/tree/primary%3ADownload").apply();
        cuenta.requireView().findViewById(R.id.cuenta_nominal_theExportBtnId).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.cashboxdetailexport_storetodirid).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(main.getString(R.string.errorDuringExport), ClientesTest.text(android.R.id.message));
    }

    @Test
    @Config(qualifiers = "es-rES")
    public void exportKeepsAnAmountWithADecimalCommaInOneField() throws Exception {
        new InEgExtra(-1, "2024-05-03", "12:00:00", 1, "VENTAS", 12.5f, "Cajas", 1, "[]").save(main);
        cuenta.requireView().findViewById(R.id.cuenta_nominal_theExportBtnId).performClick();
        ShadowLooper.idleMainLooper();
        File csv = new File(main.getExternalFilesDir("Documents"), main.getString(R.string.csvCuentaNominalFileName1));
        assertTrue(new String(Files.readAllBytes(csv.toPath())).contains(",\"Cajas\",\"12,5\","));
    }

    @Test
    public void deletesACategoryFromItsList() {
        Details add = open(R.id.cuenta_nominal_theLeftBtnId);
        newCategory(add, "propinas");
        add.findViewById(R.id.catTextView).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lista_categorias_nominales);
        // Clicks the menu icon on row 0, the only category of type 1 at that point.
        list.getAdapter().getView(0, null, list).findViewById(R.id.img_menu_categoria).performClick();
        ShadowLooper.idleMainLooper();
        android.view.View menu = shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
        ((ListView) (menu instanceof ListView ? menu : ((android.view.ViewGroup) menu).getChildAt(0))).performItemClick(null, 0, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(com.solsavel.minegocio.modelo.CategoriaNominal.listByTipo(add, 1).contains("PROPINAS"));
        // After deletion the category is gone from type 1 and the form's category label is
        // cleared.
        assertEquals("", ((TextView) add.findViewById(R.id.catTextView)).getText().toString());
    }

    /**
     * Adds the TARJETA payment form and the categories RENTA (tipo 2) and VENTAS (tipo 1) as raw
     * rows. Then adds a 300 RENTA expense with one 100 payment and a 250 VENTAS income, and
     * reloads the grid.
     */
    private void seed() {
        new FormaPago(-1, "TARJETA").save(main);
        for (String[] c : new String[][]{{"RENTA", "2"}, {"VENTAS", "1"}}) {
            android.content.ContentValues cv = new android.content.ContentValues();
            cv.put("categoria", c[0]);
            cv.put("tipo", c[1]);
            new com.solsavel.minegocio.modelo.BD_MiNegocio(main).insertRow("categoria_nominal", cv);
        }
        new InEgExtra(-1, "2024-05-01", "10:00:00", 2, "RENTA", 300, "Local", 2, "[{\"f\":\"2024-05-01 10:00:00\",\"p\":100}]").save(main);
        new InEgExtra(-1, "2024-05-02", "11:00:00", 1, "VENTAS", 250, "Cajas", 1, "[]").save(main);
        cuenta.onActivityResult(8, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
    }

    /**
     * option is the row index in the filter dialog: 0 resets, 1 picks a date, 3 picks a category.
     */
    private void filter(int option) {
        cuenta.requireView().findViewById(R.id.cuenta_nominal_theFilterBtnId).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, option, 0);
        ShadowLooper.idleMainLooper();
    }

    /**
     * The button only starts an intent. Building Details from that recorded intent gives the form
     * a real activity to drive.
     */
    private Details open(int button) {
        cuenta.requireView().findViewById(button).performClick();
        Details d = Robolectric.buildActivity(Details.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        return d;
    }

    private static void pickDate(Details add, Calendar day) {
        add.findViewById(R.id.tvDate).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        press(DialogInterface.BUTTON_POSITIVE);
    }

    private static void newCategory(Details add, String name) {
        add.findViewById(R.id.catTextView).performClick();
        // The add button in the category list opens a text form; btn_ok stores the name.
        ShadowDialog.getLatestDialog().findViewById(R.id.fab_agregar_categoria).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.edittext_desc)).setText(name);
        d.findViewById(R.id.btn_ok).performClick();
    }

    private GridView grid() {
        return cuenta.requireView().findViewById(R.id.cuenta_nominal_theGridLayoutID);
    }
}
