/*
 * Opens each report and detail screen as a Details activity over the seeded day and compares its
 * figures with sums worked by hand. The shown helper flattens every visible text into one
 * pipe-joined string, and has looks for substrings in it. AsyncTasks run inline, so a looper idle
 * after each action completes loads and saves. Dates are computed when the tests run as today and
 * yesterday, so the seeded rows always fall in the current day and month. Other helpers tap the
 * first list row to get a detail intent, pick the first search suggestion, pay through dialogs,
 * and read payments and events back from SQLite.
 */
package com.solsavel.minegocio.fragment.reportes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solsavel.minegocio.Details;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.fragment.cliente.ClientesTest;
import com.solsavel.minegocio.modelo.BD_MiNegocio;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The report screens (Details 50-75 and the detail screens they open) over one day of business:
 * sales paid and on credit, purchases, extra income and expenses, payroll, shrinkage, a quote and
 * a purchase order. Each test checks figures worked out by hand from that data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPdfDocument.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ReportesTest {
    /**
     * Today and yesterday as yyyy-MM-dd, the form the seeded rows and the reports' date fields
     * use; both are fixed when the class loads.
     */
    private static final String T = day(0), Y = day(-1);

    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        // Locale.US keeps the digits ASCII whatever the default locale is.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    /**
     * Builds a one-entry payments list as JSON, with date plus 11:05:00 and amount p. For example,
     * pago(T, 20) records 20 paid today.
     */
    private static String pago(String date, int amount) {
        return "[{\"f\":\"" + date + " 11:05:00\",\"p\":" + amount + "}]";
    }

    @Before
    public void seed() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Every test starts from the same seeded day.
        insertDay();
    }

    /** The day of business every report test starts from; ReporteRotacionTest uses it too. */
    static void insertDay() {
        // Uses the application's database; values go in by position, so each INSERT must follow
        // its table's column order.
        SQLiteDatabase db = new BD_MiNegocio(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // The row comments give the amounts that every hand-worked figure below is built from.
        for (String sql : new String[] {
                "INSERT INTO forma_pago VALUES (1,'EFECTIVO')",
                "INSERT INTO categorias VALUES (1,'ABARROTES')",
                "INSERT INTO producto VALUES ('P1','ARROZ',10,10,15,2,'','[]',1)",
                "INSERT INTO producto VALUES ('P2','FRIJOL',20,5,8,2,'','[]',1)",
                "INSERT INTO cliente VALUES (1,'ANA','ANITA','555','a@b.c','CALLE 1','')",
                "INSERT INTO proveedor VALUES (1,'EMPRESA','PEDRO','777','','p@e.c','')",
                // sales: 38 and 50 (a service) paid today, 45 on credit with 20 paid, 16 paid yesterday
                "INSERT INTO venta VALUES (1,'" + T + "',38,'10:00',1,'',0,'','',1,'VIP')",
                "INSERT INTO venta_producto VALUES (1,'ARROZ',10,15,2,30,1),(1,'FRIJOL',5,8,1,8,1)",
                "INSERT INTO venta VALUES (2,'" + T + "',45,'11:00',2,'ANA',1,'" + pago(T, 20) + "','',1,'')",
                "INSERT INTO venta_producto VALUES (2,'ARROZ',10,15,3,45,1)",
                "INSERT INTO venta VALUES (3,'" + Y + "',16,'09:00',1,'ANA',1,'','',1,'VIP')",
                "INSERT INTO venta_producto VALUES (3,'FRIJOL',5,8,2,16,1)",
                "INSERT INTO venta VALUES (4,'" + T + "',50,'18:00',1,'',0,'','',1,'')",
                "INSERT INTO venta_producto VALUES (4,'CORTE',30,50,1,50,2)",
                "INSERT INTO servicios VALUES ('CORTE',50,30,'','[]')",
                // purchases: 50 paid, 25 owed with 10 paid; one stock entry
                "INSERT INTO compra_pedido VALUES (1,'" + T + "',50,'12:00',1,'EMPRESA',1,'',1,'')",
                "INSERT INTO compra_producto VALUES (1,'ARROZ',10,15,5)",
                "INSERT INTO compra_pedido VALUES (2,'" + T + "',25,'13:00',2,'EMPRESA',1,'" + pago(T, 10) + "',1,'')",
                "INSERT INTO compra_producto VALUES (2,'FRIJOL',5,8,5)",
                "INSERT INTO compra VALUES ('" + T.replace('-', '/') + "/12/00',1,'P1','ARROZ',5,10,15,2,5,10,15,2)",
                // extras: income 100 paid and 60 owed (15 paid); expenses 30 paid and 40 owed (5 paid)
                "INSERT INTO cuenta_nominal VALUES (1,'" + T + "','14:00',1,'RENTA',100,'LOCAL',1,'[]',1)",
                "INSERT INTO cuenta_nominal VALUES (2,'" + T + "','15:00',2,'LUZ',30,'RECIBO',1,'[]',1)",
                "INSERT INTO cuenta_nominal VALUES (3,'" + T + "','16:00',1,'RENTA',60,'BODEGA',2,'" + pago(T, 15) + "',1)",
                "INSERT INTO cuenta_nominal VALUES (4,'" + T + "','17:00',2,'AGUA',40,'PIPA',2,'" + pago(T, 5) + "',1)",
                "INSERT INTO empleado VALUES (1,'LUIS','CAJA',100,'','','')",
                "INSERT INTO empleado_nomina VALUES (1,1,'" + T + "  09:30',100,1,'PAGO')",
                "INSERT INTO empleado_asistencia VALUES (1,1,'" + T + "',1,'')",
                "INSERT INTO merma VALUES (1,'P1','ARROZ',2,10,'" + T + " 10:00','')",
                "INSERT INTO cotizacion VALUES (1,'" + T + "','" + T + "',30,'ANA',1,'')",
                "INSERT INTO cotizacion_producto VALUES (1,'P1','ARROZ',10,15,2,30,1)",
                "INSERT INTO pedido VALUES (1,'" + T + "','" + day(1) + "',20,1,'EMPRESA','','[{\"k\":\"P2\",\"n\":\"FRIJOL\",\"c\":5,\"v\":8,\"a\":4}]')",
        }) db.execSQL(sql);
    }

    private static Details open(Intent intent) {
        // setup creates, starts and resumes; the idle finishes work the screen posted while
        // starting.
        Details details = Robolectric.buildActivity(Details.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return details;
    }

    /**
     * Opens a screen by its fragment number, the value the report menu puts in the "fragment"
     * extra.
     */
    private static Details open(int fragment) {
        return open(new Intent(RuntimeEnvironment.getApplication(), Details.class).putExtra("fragment", fragment));
    }

    /** Every text the screen shows, lists included row by row, joined by "|". */
    static String shown(Activity activity) {
        // Starts with a pipe so every text, the first one included, sits between pipes, and a
        // search for "|X|" matches whole texts only.
        StringBuilder sb = new StringBuilder("|");
        texts(activity.findViewById(android.R.id.content), sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        // Hidden and gone views are skipped together with all their children.
        if (v.getVisibility() != View.VISIBLE) return;
        // EditTexts are left out so typed input does not count as shown data; other TextViews,
        // buttons included, are appended.
        if (v instanceof TextView && !(v instanceof EditText)) sb.append(((TextView) v).getText()).append('|');
        // Adapter views are walked through their adapter, building each row fresh. Rows not yet
        // laid out are included, and the view's own children are not visited again.
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) texts(list.getAdapter().getView(i, null, list), sb);
        } else if (v instanceof RecyclerView) {
            RecyclerView.Adapter a = ((RecyclerView) v).getAdapter();
            for (int i = 0; a != null && i < a.getItemCount(); i++) {
                // Each RecyclerView row is created for its view type and bound outside layout, so
                // every item counts even before the list is measured.
                RecyclerView.ViewHolder h = a.createViewHolder((RecyclerView) v, a.getItemViewType(i));
                a.bindViewHolder(h, i);
                texts(h.itemView, sb);
            }
        } else if (v instanceof ViewGroup) {
            // Plain groups are walked in child order, which is the order the texts appear in the
            // result.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    static void has(String screen, String... parts) {
        // The message prints the whole flattened screen, so a failure shows what was there.
        for (String part : parts) assertTrue(part + " not in " + screen, screen.contains(part));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Picks the first entry of the screen's search box, as a tap on the dropdown does. */
    static void pickFirst(Activity activity, int id) {
        AutoCompleteTextView search = activity.findViewById(id);
        // AutoCompleteTextView applies setListSelection only while its drop-down is showing, so
        // the box is focused and the list opened first.
        search.requestFocus();
        search.showDropDown();
        ShadowLooper.idleMainLooper();
        search.setListSelection(0);
        // performCompletion fires the item-click handling of the selected suggestion, as a tap
        // would.
        search.performCompletion();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Taps row 0 with a real row view and returns the intent the screen started, or null if none.
     */
    static Intent tapFirstRow(Details details, int listId) {
        AdapterView<?> list = details.findViewById(listId);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ShadowLooper.idleMainLooper();
        // Callers pass this intent to open to reach the detail screen.
        return shadowOf(details).getNextStartedActivity();
    }

    /** Taps the screen's PDF item and returns the file named in the dialog that follows. */
    private static File pdf(Details details, int itemId) {
        assertTrue(shadowOf(details).clickMenuItem(itemId));
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's text holds the file path on its second line.
        String path = ((TextView) dialog.findViewById(R.id.newt_archivo)).getText().toString().split("\n")[1];
        dialog.findViewById(R.id.newt_but_accept).performClick();
        assertFalse(dialog.isShowing());
        File file = new File(path);
        // The file must sit directly in the app's external Documents directory and not be empty.
        assertEquals(details.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), file.getParentFile());
        assertTrue(file.length() > 0);
        return file;
    }

    @Test
    public void todaysReportAddsUpTheDayAndWritesItsPdf() {
        Details details = open(50);
        assertEquals("$223", text(details, R.id.text_ingresos_total)); // 38+50 sold, 20 collected, 100+15 extra
        assertEquals("$195", text(details, R.id.text_egresos_total)); // 50+10 purchases, 30+5 extra, 100 payroll
        // Balance 223 - 195 = 28.
        assertTrue(text(details, R.id.text_balance).endsWith("28"));
        // Three of the sales are dated today: folios 1, 2 and 4.
        assertEquals(3, ((RecyclerView) details.findViewById(R.id.recycler_ventas)).getAdapter().getItemCount());
        assertEquals(5, ((RecyclerView) details.findViewById(R.id.recycler_in_eg_extra)).getAdapter().getItemCount());
        // Item 200 is this screen's PDF item.
        pdf(details, 200);
    }

    @Test
    public void generalReportSumsTheMonthAndOpensItsChart() {
        Details details = open(51);
        assertEquals("3", text(details, R.id.textview_total)); // paid sales
        // 38 + 50 + 16 = 104, the three paid sales of the month.
        assertEquals("$104", text(details, R.id.textview_cash));
        assertEquals("$54", text(details, R.id.textview_total_credit)); // profit: 13+15+6+20
        assertEquals("$25", text(details, R.id.textview_returns)); // still owed on credit
        assertEquals("$100", text(details, R.id.textview_total_nomina));
        // purchases: 50 paid; 25 on credit with 10 paid today, the period's last day
        assertEquals("$60", text(details, R.id.textview_cash_compras));
        // Cash 60 is the paid purchase of 50 plus the 10 paid on the owed one.
        assertEquals("1", text(details, R.id.textview_count_compras));
        assertEquals("$15", text(details, R.id.textview_taxes_compras));
        // The owed purchase's full total.
        assertEquals("$25", text(details, R.id.textview_total_credit_compras));
        // The export icon starts chart screen 30 with the period's end date, which is today.
        details.findViewById(R.id.imageview_export_detalles).performClick();
        Intent chart = shadowOf(details).getNextStartedActivity();
        assertEquals(30, chart.getIntExtra("fragment", 0));
        assertEquals(T, chart.getStringExtra("fecha_final"));
        assertNotNull(open(chart).findViewById(R.id.reporte_general_ventas_grafico_linechart_id));
    }

    @Test
    public void pendingAccountsShowWhatIsOwedAndOpenTheirDetail() {
        // Each case gives: list screen, its grid, texts expected in the list, the detail fragment
        // the first row opens, and the balance field with its value. The balances are 45 - 20 =
        // 25, 25 - 10 = 15, 60 - 15 = 45 and 40 - 5 = 35.
        Object[][] cases = {
                {52, R.id.grid_events, "|$45|$20|$25|", 5, R.id.tv_saldo, "25"},
                {53, R.id.grid_view, "|$25|$10|$15|", 6, R.id.text_resta, "15"},
                {54, R.id.rept_ingresoextra_por_pagar_grid_id, "|RENTA|", 11, R.id.saldo_text, "45"},
                {55, R.id.grid_pagos, "|AGUA|", 12, R.id.saldo_text, "35"},
        };
        for (Object[] c : cases) {
            Details list = open((Integer) c[0]);
            has(shown(list), (String) c[2]);
            Intent detail = tapFirstRow(list, (Integer) c[1]);
            assertEquals(c[3], detail.getIntExtra("fragment", 0));
            // Opens the detail from the captured intent and reads its balance field.
            assertEquals(c[5], text(open(detail), (Integer) c[4]));
        }
    }

    @Test
    public void aPaymentOnAReceivableIsSavedAndItsTicketWritten() {
        // The first receivable row opens sale folio 2.
        Details detail = open(tapFirstRow(open(52), R.id.grid_events));
        detail.findViewById(R.id.btnRegistrarPago).performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etPago)).setText("10");
        dialog.findViewById(R.id.btnOk).performClick();
        ShadowLooper.idleMainLooper();
        // The payment is appended to the sale's JSON payments column.
        assertTrue(pagos("venta", "2").contains("\"p\":10"));
        has(shown(detail), "|$10|");
        // Item 30 writes the ticket and shows the share dialog, whose text holds the file's path.
        assertTrue(shadowOf(detail).clickMenuItem(30));
        ShadowLooper.idleMainLooper();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        assertTrue(new File(((TextView) share.findViewById(R.id.cashboxdetailexport_descripid)).getText().toString()).length() > 0);
    }

    @Test
    public void generatingNoPaymentsFromEmptyFieldsKeepsTheScheduledOnes() {
        // Schedules a payment of 25 a week ahead for sale folio 2.
        new BD_MiNegocio(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
                "INSERT INTO eventos VALUES (1,'2','" + day(7) + " 10:00','{\"i\":\"Abono\",\"p\":25,\"t\":1}',2)");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        Details detail = open(tapFirstRow(open(52), R.id.grid_events));
        detail.findViewById(R.id.btnAgregarEvento).performClick();
        Dialog agenda = ShadowDialog.getLatestDialog();
        // Generating with every field left empty, then saving, must leave the one scheduled event
        // in place.
        agenda.findViewById(R.id.btnGenerarPagos).performClick();
        agenda.findViewById(R.id.btnRegistrarCambios).performClick();
        Cursor c = new BD_MiNegocio(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT COUNT(*) FROM eventos WHERE key='2'", null);
        c.moveToFirst();
        assertEquals(1, c.getInt(0));
        c.close();
    }

    @Test
    public void cancellingAnEditedScheduledPaymentKeepsItsAmount() {
        new BD_MiNegocio(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
                "INSERT INTO eventos VALUES (1,'2','" + day(7) + " 10:00','{\"i\":\"Abono\",\"p\":25,\"t\":1}',2)");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        Details detail = open(tapFirstRow(open(52), R.id.grid_events));
        detail.findViewById(R.id.btnAgregarEvento).performClick();
        Dialog agenda = ShadowDialog.getLatestDialog();
        ((AdapterView<?>) agenda.findViewById(R.id.gridPagos)).performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Two picker dialogs follow in turn, each accepted with its preset value.
        for (int picker = 0; picker < 2; picker++) {
            ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.txtMonto)).setText("10");
        // The amount is changed to 10 and accepted in the edit dialog only.
        edit.findViewById(R.id.pagoEventoAddModal_buttonAceptar).performClick();
        // Cancelling the schedule dialog must discard the edit, so on reopening the entry still
        // holds 25.
        agenda.findViewById(R.id.btnCancelar).performClick();
        detail.findViewById(R.id.btnAgregarEvento).performClick();
        AdapterView<?> grid = ShadowDialog.getLatestDialog().findViewById(R.id.gridPagos);
        assertEquals(25f, ((com.solsavel.minegocio.modelo.Evento) grid.getAdapter().getItem(0)).getPago(), 0.001f);
    }

    private static String pagos(String table, String folio) {
        Cursor c = new BD_MiNegocio(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT pagos FROM " + table + " WHERE folio=?", new String[] {folio});
        // The row must exist, since the value is read after moveToFirst without checking its
        // result.
        c.moveToFirst();
        String pagos = c.getString(0);
        c.close();
        return pagos;
    }

    /**
     * The button, field and ok ids differ per screen, so callers pass the ones of the screen in
     * use.
     */
    private static void pay(Details detail, int button, int field, int ok, String amount) {
        detail.findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(field)).setText(amount);
        dialog.findViewById(ok).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void paymentsOnAPayablePurchaseAndAnExtraExpenseAreSaved() {
        // Stores a payment of 5 on purchase folio 2 through its edit button.
        pay(open(tapFirstRow(open(53), R.id.grid_view)), R.id.btn_editar, R.id.edit_pago, R.id.btn_guardar, "5");
        assertTrue(pagos("compra_pedido", "2").contains("\"p\":5"));
        Details expense = open(tapFirstRow(open(55), R.id.grid_pagos));
        pay(expense, R.id.registrar, R.id.valor, R.id.accept, "7");
        assertTrue(pagos("cuenta_nominal", "4").contains("\"p\":7"));
        assertEquals("28", text(expense, R.id.saldo_text)); // 40 - 5 - 7
    }

    /**
     * Joins the descriptions of all events with the key, each followed by a pipe, and returns an
     * empty string when none exists.
     */
    private static String eventos(String key) {
        Cursor c = new BD_MiNegocio(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT descripcion FROM eventos WHERE key=?", new String[] {key});
        StringBuilder sb = new StringBuilder();
        while (c.moveToNext()) sb.append(c.getString(0)).append('|');
        c.close();
        return sb.toString();
    }

    @Test
    public void purchasePaymentsRescheduledAfterAProductEditAreSaved() {
        new BD_MiNegocio(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
                "INSERT INTO eventos VALUES (1,'2','" + day(5) + " 00:00','{\"i\":\"\",\"p\":15,\"t\":2}',2)");
        Details detail = open(tapFirstRow(open(53), R.id.grid_view));
        detail.findViewById(R.id.btn_editar_productos).performClick();
        ShadowLooper.idleMainLooper();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.compraProductoSimpleCantidadInput)).setText("4"); // 25 -> 20
        edit.findViewById(R.id.btn_guardar).performClick();
        ShadowLooper.idleMainLooper();
        ClientesTest.press(DialogInterface.BUTTON_POSITIVE); // save the edit
        ClientesTest.press(DialogInterface.BUTTON_POSITIVE); // the 15 scheduled pass the balance of 10: reschedule
        // The reschedule dialog regenerates payments from its value and count fields.
        Dialog modal = ShadowDialog.getLatestDialog();
        ((EditText) modal.findViewById(R.id.txtValorGenerar)).setText("1");
        ((EditText) modal.findViewById(R.id.txtCantidad)).setText("7");
        modal.findViewById(R.id.btnGenerarPagos).performClick();
        modal.findViewById(R.id.btnRegistrarCambios).performClick();
        ShadowLooper.idleMainLooper();
        String saved = eventos("2");
        // The old 15 is gone and a payment of 10 is stored, the new balance of 20 - 10.
        assertFalse(saved, saved.contains("\"p\":15"));
        assertTrue(saved, saved.contains("\"p\":10"));
    }

    @Test
    public void anExtraExpenseMarkedPaidByItsTotalLosesItsScheduledPayments() {
        new BD_MiNegocio(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
                "INSERT INTO eventos VALUES (1,'4','" + day(5) + " 00:00','{\"i\":\"\",\"p\":35,\"t\":4}',2)");
        Details detail = open(tapFirstRow(open(55), R.id.grid_pagos));
        pay(detail, R.id.editar, R.id.valor_total, R.id.accept, "5"); // the 5 already paid
        // Confirms the total; with the total equal to what was paid, nothing is owed.
        ClientesTest.press(DialogInterface.BUTTON_POSITIVE);
        // No event remains for the expense.
        assertEquals("", eventos("4"));
    }

    @Test
    public void aClientSearchWithNoMatchEmptiesThePicker() {
        Details list = open(52);
        list.findViewById(R.id.fab_add_selling).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.filter_label_client).performClick();
        ShadowLooper.idleMainLooper();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView clients = picker.findViewById(R.id.search_client_list);
        // The picker lists the one seeded client.
        assertEquals(1, clients.getAdapter().getCount());
        ((TextView) picker.findViewById(R.id.search_text)).setText("ZETA");
        ShadowLooper.idleMainLooper();
        // A text matching no client leaves the picker with zero entries.
        assertEquals(0, clients.getAdapter().getCount());
    }

    @Test
    public void aSupplierFilterWithNoOrdersLeftGoesBackToTheFullReport() {
        SQLiteDatabase db = new BD_MiNegocio(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // A second supplier with an owed purchase of 30, so owed orders remain once folio 2 is
        // settled.
        db.execSQL("INSERT INTO proveedor VALUES (2,'OTRO','JUAN','888','','j@o.c','')");
        db.execSQL("INSERT INTO compra_pedido VALUES (3,'" + T + "',30,'14:00',2,'OTRO',2,'[]',1,'')");
        db.execSQL("INSERT INTO compra_producto VALUES (3,'ARROZ',10,15,3)");
        Details list = open(53);
        list.findViewById(R.id.fab).performClick();
        // Filters by name and picks the first supplier listed; the $25 confirms only EMPRESA's
        // owed folio 2 is left.
        ShadowDialog.getLatestDialog().findViewById(R.id.rdbFiltrarPorNombre).performClick();
        ShadowLooper.idleMainLooper();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView)).performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("$25", text(list, R.id.txtTotal));
        // Marks folio 2 paid directly in the table.
        db.execSQL("UPDATE compra_pedido SET status=1 WHERE folio=2");
        // Gives the list the result that a detail screen would return, under request code 11, so
        // it reloads.
        list.getSupportFragmentManager().getFragments().get(0).onActivityResult(11, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        // The filter now matches no owed order. The list shows every owed purchase, only OTRO's
        // 30, shows the filter button again and sets the full-report subtitle.
        assertEquals("$30", text(list, R.id.txtTotal));
        assertEquals(View.VISIBLE, list.findViewById(R.id.fab).getVisibility());
        assertEquals(list.getString(R.string.full_report), list.getSupportActionBar().getSubtitle());
    }

    @Test
    public void deletingAReceivableSaysItWasDeleted() {
        Details detail = open(tapFirstRow(open(52), R.id.grid_events));
        // Item 40 asks to delete the receivable, and confirming removes sale folio 2 and shows the
        // deletion toast.
        assertTrue(shadowOf(detail).clickMenuItem(40));
        ClientesTest.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(detail.getString(R.string.txt_item_delete), ShadowToast.getTextOfLatestToast());
        assertEquals("0", String.valueOf(DatabaseUtils.longForQuery(new BD_MiNegocio(detail).getReadableDatabase(), "SELECT COUNT(*) FROM venta WHERE folio=2", null)));
    }

    @Test
    public void theTopProductsFirstSortOptionNamesTheOrderItGives() {
        Details top = open(58);
        // Item 100 opens the sort choices.
        assertTrue(shadowOf(top).clickMenuItem(100));
        androidx.appcompat.app.AlertDialog sort = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(top.getString(R.string.nombre), sort.getListView().getAdapter().getItem(0));
        // The first choice, by name, puts ARROZ before FRIJOL.
        sort.getListView().performItemClick(null, 0, 0);
        has(shown(top), "|ARROZ|", "|FRIJOL|");
        assertTrue(shown(top).indexOf("|ARROZ|") < shown(top).indexOf("|FRIJOL|"));
    }

    @Test
    public void settlingTheLastReceivableClearsTheTotals() {
        Details list = open(52);
        Intent detailIntent = tapFirstRow(list, R.id.grid_events);
        Details detail = open(detailIntent);
        // Finishing the sale settles folio 2, the only receivable.
        detail.findViewById(R.id.btnFinalizarVenta).performClick();
        ShadowLooper.idleMainLooper();
        ClientesTest.press(DialogInterface.BUTTON_POSITIVE);
        // Robolectric does not deliver results between activities built separately, so the
        // detail's result is handed to the list here.
        shadowOf(list).receiveResult(detailIntent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals("$0", text(list, R.id.total_filter_text));
        // With no receivable left, both totals read $0.
        assertEquals("$0", text(list, R.id.balance_filter_text));
    }

    @Test
    public void aOneDayRangeOnTheDefaultStartDayIsAccepted() {
        Details details = open(67);
        String start = text(details, R.id.fecha_inicial);
        // Item 300 opens the date range dialog.
        assertTrue(shadowOf(details).clickMenuItem(300));
        ShadowLooper.idleMainLooper();
        Dialog range = ShadowDialog.getLatestDialog();
        range.findViewById(R.id.fecha_final).performClick();
        ShadowLooper.idleMainLooper();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        String[] ymd = start.split("-");
        // DatePicker months count from zero, hence the minus one.
        picker.getDatePicker().updateDate(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        range.findViewById(R.id.btn_aceptar_dlg_periodo).performClick();
        ShadowLooper.idleMainLooper();
        // A range that starts and ends on the same day raises no toast and becomes the shown end
        // date.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(start, text(details, R.id.fecha_final));
    }

    @Test
    public void salesByProductDayServiceAndQuote() {
        // Sold: ARROZ 2 + 3 = 5 units for 30 + 45 = 75, FRIJOL 1 + 2 = 3 for 8 + 16 = 24. Bought:
        // ARROZ 5 for 50, FRIJOL 5 for 25.
        has(shown(open(56)), "|ARROZ|5|$75|FRIJOL|3|$24|", "|ARROZ|5|$50|FRIJOL|5|$25|");
        // 133 = 38 + 45 + 50 sold today; 75 = 50 + 25 purchases; 160 = 100 + 60 extra income; 70 =
        // 30 + 40 expenses.
        has(shown(open(57)), "|# 3|$133|%89|# 2|$75|%100|# 2|$160|%100|# 2|$70|%100|");
        // Profit per product: ARROZ (15 - 10) × 5 = 25, FRIJOL (8 - 5) × 3 = 9.
        has(shown(open(58)), "|P1|ARROZ|$25|$75|P2|FRIJOL|$9|$24|"); // by profit
        // Shares of the 149 sold: 75/149 = 50.34 %, 50/149 = 33.56 %, 24/149 = 16.11 %.
        has(shown(open(60)), "|ARROZ|75|50.34|CORTE|50|33.56|FRIJOL|24|16.11|");
        has(shown(open(67)), "|CORTE|1|$50|$50|");
        has(shown(open(74)), "|#1|$10|$30|P1|ARROZ|#2|$30|");
    }

    @Test
    public void oneProductsSalesPurchasesAndShrinkage() {
        Details details = open(59);
        pickFirst(details, R.id.menu_buscador);
        // ARROZ sold 5 for 75 with 25 profit and bought 5 for 50; the 2 units lost to shrinkage
        // are worth 2 × 10 = 20.
        has(shown(details), "|ARROZ|P1|5|$75|$25|5|$50|", "|2|$20|", "|ANA|ANITA|3|45|15|", "|PEDRO|EMPRESA|5|50|");
        details.findViewById(R.id.fab).performClick();
        Intent chart = shadowOf(details).getNextStartedActivity();
        // The fab starts chart screen 33.
        assertEquals(33, chart.getIntExtra("fragment", 0));
        assertNotNull(open(chart).findViewById(R.id.chart));
    }

    @Test
    public void stockPurchasesShrinkageAndOrders() {
        // Stock cost 10 × 10 + 20 × 5 = 200, stock at sale price 10 × 15 + 20 × 8 = 310, gain 310
        // - 200 = 110.
        has(shown(open(61)), "|Inversión total\n$200|", "|Ventas totales\n$310|", "|Ganancia total\n$110|");
        Details purchases = open(62);
        has(shown(purchases), "|P1|ARROZ|"); // the day's stock entries
        // Switches the list from stock entries to orders.
        purchases.findViewById(R.id.rbPedidos).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, ((RecyclerView) purchases.findViewById(R.id.rvLista)).getAdapter().getItemCount()); // the day's orders
        has(shown(open(69)), "|$20|");
        has(shown(open(75)), "|#1|$20|P2|FRIJOL|#4|$20|");
    }

    @Test
    public void byClientSupplierAndEmployee() {
        Details client = open(63);
        pickFirst(client, R.id.reporteClienteBuscador);
        // ANA bought ARROZ 3 for 45 and FRIJOL 2 for 16, in all 61.
        has(shown(client), "|ANA(ANITA)|", "|ARROZ|#3|$45|FRIJOL|#2|$16|", "|#1|#1|#2|$16|$45|$61|");
        Details supplier = open(64);
        pickFirst(supplier, R.id.proveedorSearch);
        // EMPRESA's purchases were 50 + 25 = 75, with 10 paid on the owed 25, leaving 15.
        has(shown(supplier), "|PEDRO(EMPRESA)|", "|#1|#1|#2|$50|$25|$75|$10|$25|$15|", "|ARROZ|#5|$50|FRIJOL|#5|$25|");
        has(shown(open(65)), "|ANA|ANITA|$61|$21|");
        has(shown(open(71)), "|LUIS|CAJA|#1|#0|#0|$100|");
        has(shown(open(73)), "|EMPRESA|EMPRESA|$75|");
    }

    @Test
    public void byCategoryTagAndPaymentMethod() {
        // RENTA income is 100 + 60 = 160. The expenses split 40/70 = 57.14 % and 30/70 = 42.86 %.
        has(shown(open(66)), "|RENTA|# 2|$160|%100|", "|AGUA|# 1|$40|%57.14|LUZ|# 1|$30|%42.86|");
        has(shown(open(68)), "|EFECTIVO|");
        has(shown(open(70)), "|VIP|");
        has(shown(open(72)), "|ABARROTES|");
    }

    @Test
    public void everyReportWithAPdfItemWritesItsFile() {
        int[] screens = {51, 52, 53, 56, 58, 60, 61, 65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75};
        // Screens 52 and 53 carry their PDF under item 120, the others under 200.
        for (int screen : screens) pdf(open(screen), screen == 52 || screen == 53 ? 120 : 200);
        // The search-driven screens get their first entry picked before the PDF, as in their
        // display tests.
        Details client = open(63);
        pickFirst(client, R.id.reporteClienteBuscador);
        pdf(client, 200);
        Details supplier = open(64);
        pickFirst(supplier, R.id.proveedorSearch);
        pdf(supplier, 200);
        Details product = open(59);
        pickFirst(product, R.id.menu_buscador);
        pdf(product, 200);
    }
}
