/*
 * Holds every AsyncTask in a queue instead of running it. Each test can then recreate a screen
 * while its load or save is pending and only afterwards let that work run. turnedWhileLoading
 * builds the activity and notes which dialogs it opened. It then recreates the activity, checks
 * those dialogs closed, drains the queue and returns the new activity, whose visible text is
 * matched against each case. The table-driven tests record a failure per case and keep going.
 * After a failure they clear the queue, so leftover tasks cannot leak into the next case.
 */
package com.solsavel.minegocio.fragment.reportes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Adapter;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import com.solsavel.minegocio.Details;
import com.solsavel.minegocio.Main;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.fragment.agenda.Agenda;
import com.solsavel.minegocio.fragment.cliente.ClientesTest;
import com.solsavel.minegocio.fragment.inventario.Compras;
import com.solsavel.minegocio.modelo.BD_MiNegocio;
import com.solsavel.minegocio.modelo.Evento;
import com.solsavel.minegocio.modelo.EventsByHour;
import com.solsavel.minegocio.modelo.Producto;
import com.solsavel.minegocio.util.FechaHoraFormato;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Report, list and detail screens, in Details and in Main, turned (recreated) while their loads still run: the background work is held and
 * runs only after the turn, as on a slow device. The destroyed screen must not be reached by its
 * load nor keep its progress dialog open, and the new screen shows its data. Data from ReportesTest.insertDay.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ReporteRotacionTest {
    /**
     * Pending background work in submission order; the executor override fills it and
     * runBackground drains it.
     */
    private final List<Runnable> background = new ArrayList<>();

    @Before
    public void seed() {
        // Nothing loads until runBackground: the executor only queues.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        ReportesTest.insertDay();
    }

    /** Lets the held background work run, each result reaching the main thread, until none is left. */
    private void runBackground() {
        // A result reaching the main thread may queue more work, so the loop runs until the queue
        // stays empty rather than over a snapshot.
        while (!background.isEmpty()) {
            background.remove(0).run();
            // Idling after each task delivers its result before the next task starts, as on a real
            // device.
            ShadowLooper.idleMainLooper();
        }
    }

    private static Intent screen(int fragment) {
        return new Intent(RuntimeEnvironment.getApplication(), Details.class).putExtra("fragment", fragment);
    }

    private Details open(Intent intent) {
        // setup creates, starts and resumes, and the drain then lets the screen's load finish.
        Details details = Robolectric.buildActivity(Details.class, intent).setup().get();
        runBackground();
        return details;
    }

    /** Picks the first entry of the screen's search box, then lets the load it starts run. */
    private void pickFirst(Details details, int id) {
        // ReportesTest.pickFirst only idles the looper; the load the pick starts stays queued
        // until the drain here.
        ReportesTest.pickFirst(details, id);
        runBackground();
    }

    /**
     * Opens the screen (opening then goes on to it) and turns the device while its load still runs:
     * the load of the destroyed screen and the one of the new screen finish only after the turn.
     * Returns the new screen.
     */
    private <T extends Activity> T turnedWhileLoading(Class<T> type, Intent intent, Consumer<T> opening) {
        // Dialogs already shown before this screen are excluded, so only this screen's dialogs are
        // checked after the turn.
        List<Dialog> earlier = new ArrayList<>(ShadowDialog.getShownDialogs());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // opening runs while the queue is still held, so whatever it starts is pending at the
        // turn.
        opening.accept(controller.get());
        ShadowLooper.idleMainLooper();
        List<Dialog> open = new ArrayList<>();
        // Keeps only dialogs that are new since the snapshot and still showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) if (dialog.isShowing() && !earlier.contains(dialog)) open.add(dialog);
        // recreate destroys the activity and builds a new one from the same intent; the old
        // screen's tasks stay queued.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        boolean leftOpen = false;
        // Read before the drain, so a dialog that closes only when the old load finishes still
        // counts as left open.
        for (Dialog dialog : open) leftOpen |= dialog.isShowing();
        runBackground();
        // The assertion comes after the drain, so the queue is empty even when it fails.
        assertFalse("a dialog of the destroyed screen was left open", leftOpen);
        return controller.get();
    }

    @Test
    public void reportsTurnedWhileLoadingShowTheirDataAfterwards() {
        // Picks a product on screen 59 and taps its fab to record the activity it starts; the last
        // case reuses that started intent.
        Details product = open(screen(59));
        pickFirst(product, R.id.menu_buscador);
        product.findViewById(R.id.fab).performClick();
        // Gives product P1 an event with text LOTE, which the stock screen opened with the P1
        // extra is expected to show.
        new BD_MiNegocio(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL("INSERT INTO eventos VALUES (9,'P1','2099-01-01 10:00','LOTE',3)");
        // screen, search box to pick the first entry from after the turn (0: none), text shown
        Object[][] cases = {
                {screen(50), 0, "|$223|"},
                {screen(51), 0, "|$104|"},
                {screen(52), 0, "|$45|$20|$25|"},
                {screen(53), 0, "|$25|$10|$15|"},
                {screen(55), 0, "|AGUA|"},
                {screen(56), 0, "|ARROZ|5|$75|FRIJOL|3|$24|"},
                {screen(57), 0, "|# 3|$133|%89|"},
                {screen(58), 0, "|P1|ARROZ|$25|$75|"},
                {screen(59), R.id.menu_buscador, "|ARROZ|P1|5|$75|$25|5|$50|"},
                {screen(60), 0, "|ARROZ|75|50.34|"},
                {screen(61), 0, "|Ventas totales\n$310|"},
                {screen(62), 0, "|P1|ARROZ|"},
                {screen(63), R.id.reporteClienteBuscador, "|ARROZ|#3|$45|FRIJOL|#2|$16|"},
                {screen(64), R.id.proveedorSearch, "|ARROZ|#5|$50|FRIJOL|#5|$25|"},
                {screen(65), 0, "|ANA|ANITA|$61|$21|"},
                {screen(66), 0, "|RENTA|# 2|$160|%100|"},
                {screen(67), 0, "|CORTE|1|$50|$50|"},
                {screen(68), 0, "|EFECTIVO|"},
                {screen(69), 0, "|$20|"},
                {screen(70), 0, "|VIP|"},
                {screen(72), 0, "|ABARROTES|"},
                {screen(73), 0, "|EMPRESA|EMPRESA|$75|"},
                {screen(74), 0, "|#1|$10|$30|P1|ARROZ|#2|$30|"},
                {screen(75), 0, "|#1|$20|P2|FRIJOL|#4|$20|"},
                {screen(26), 0, "|EMPRESA|"},
                {screen(22), 0, "|Cierre de caja: ANA->$30|"},
                {screen(3), 0, "|Folio 1|Cobrada|"},
                {screen(9), 0, "|Folio 1|Cobrada|EMPRESA|"},
                {screen(2).putExtra("producto", Producto.findByKey(RuntimeEnvironment.getApplication(), "P1")), 0, "|LOTE|"},
                {screen(13), 0, "|ANA|"},
                {screen(24), 0, "|Valor total $|"},
                {ReportesTest.tapFirstRow(open(screen(52)), R.id.grid_events), 0, "|ANA|"},
                {ReportesTest.tapFirstRow(open(screen(53)), R.id.grid_view), 0, "|EMPRESA|"},
                {ReportesTest.tapFirstRow(open(screen(54)), R.id.rept_ingresoextra_por_pagar_grid_id), 0, "|BODEGA|"},
                {shadowOf(product).getNextStartedActivity(), 0, "|ARROZ|"},
        };
        // Each case turns the screen, picks the first search entry on the new screen when a search
        // box id is given, then looks for the expected texts.
        List<String> failed = new ArrayList<>();
        for (Object[] c : cases) {
            try {
                Details turned = turnedWhileLoading(Details.class, (Intent) c[0], d -> {});
                // The pick happens on the turned activity, the one the test reads afterwards.
                if ((Integer) c[1] != 0) pickFirst(turned, (Integer) c[1]);
                ReportesTest.has(ReportesTest.shown(turned), (String) c[2]);
            } catch (Throwable t) {
                failed.add(((Intent) c[0]).getIntExtra("fragment", 0) + ": " + t);
                // Drops work left from the failed case so it cannot run against the next screen.
                background.clear();
            }
        }
        // Comparing with an empty list prints every failed case in one message.
        assertEquals(new ArrayList<String>(), failed);
    }

    @Test
    public void mainScreensTurnedWhileLoadingShowTheirDataAfterwards() {
        RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit()
                .putString("last_recordatorio_backup", "2999-01-01 00:00").apply(); // no backup reminder
        RuntimeEnvironment.getApplication().getSharedPreferences("novedades", 0).edit()
                .putBoolean("update_novedades_41", false).apply(); // nor the inventory's news
        // An event dated now gives the agenda exactly one entry, expected as "Total: 1".
        new Evento(-1, new FechaHoraFormato().formatDateTime(Calendar.getInstance()), "CITA", 1, null)
                .save(RuntimeEnvironment.getApplication(), false);
        // drawer item, text shown (with the agenda's hours and the products the purchase offers)
        Object[][] cases = {
                {R.id.nav_proveedor, "|EMPRESA|"},
                {R.id.nav_cliente, "|ANA|"},
                {R.id.nav_agenda, "|  Total: 1|"},
                {R.id.nav_cuenta_nominal, "|BODEGA|"},
                {R.id.nav_empleado, "|LUIS|"},
                {R.id.nav_service, "|CORTE|"},
                {R.id.nav_add_purchase, "|ARROZ|FRIJOL|"},
        };
        List<String> failed = new ArrayList<>();
        for (Object[] c : cases) {
            try {
                // The start page's load is drained before the drawer selection, so only the
                // selected page's load is pending when Main turns.
                Main main = turnedWhileLoading(Main.class, new Intent(), m -> {
                    runBackground(); // the start page's load
                    m.onNavigationItemSelected(((NavigationView) m.findViewById(R.id.nav_view)).getMenu().findItem((Integer) c[0]));
                });
                StringBuilder seen = new StringBuilder(ReportesTest.shown(main));
                // The page is found in the container by id, because it belongs to the recreated
                // activity.
                Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.lay_mobiliario);
                // The agenda's hour labels and the purchase screen's product suggestions are added
                // to the text, since the expectations include them.
                if (page instanceof Agenda) for (EventsByHour h : ((Agenda) page).eventsByHour) seen.append(h.label).append('|');
                Adapter products = page instanceof Compras ? ((Compras) page).buscarProductoAutoComplete.getAdapter() : null;
                // The loop stops at once when the page is not Compras and products is null.
                for (int i = 0; products != null && i < products.getCount(); i++) seen.append(((Producto) products.getItem(i)).getNombre()).append('|');
                ReportesTest.has(seen.toString(), (String) c[1]);
            } catch (Throwable t) {
                failed.add(c[1] + ": " + t);
                background.clear();
            }
        }
        assertEquals(new ArrayList<String>(), failed);
    }

    @Test
    public void pagedReportsLoadedBeforeThePagerLaysOutItsPagesShowTheirData() {
        Object[][] cases = {
                {66, "|RENTA|# 2|$160|%100|"},
                {56, "|ARROZ|5|$75|FRIJOL|3|$24|"},
        };
        for (Object[] c : cases) {
            // Creates and starts but does not resume, so the pager has not laid out its pages when
            // the drained load delivers its data.
            ActivityController<Details> controller = Robolectric.buildActivity(Details.class, screen((Integer) c[0])).create().start();
            runBackground(); // the load ends while the pages are not laid out yet
            controller.resume().visible();
            ShadowLooper.idleMainLooper();
            // The data must appear once the pager lays out its pages.
            ReportesTest.has(ReportesTest.shown(controller.get()), (String) c[1]);
        }
    }

    @Test
    public void aPurchaseEditSavedWhileTheScreenTurnsIsKept() {
        // Tapping the first row of screen 53 opens the detail of purchase folio 2, the owed one.
        ActivityController<Details> controller = Robolectric.buildActivity(Details.class,
                ReportesTest.tapFirstRow(open(screen(53)), R.id.grid_view)).setup();
        runBackground();
        controller.get().findViewById(R.id.btn_editar_productos).performClick();
        ShadowLooper.idleMainLooper();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.compraProductoSimpleCantidadInput)).setText("4"); // 25 -> 20
        edit.findViewById(R.id.btn_guardar).performClick();
        ShadowLooper.idleMainLooper();
        ClientesTest.press(DialogInterface.BUTTON_POSITIVE); // save: the edit waits in the background
        // Turns while the save is still queued; the new screen's load queues behind it.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        runBackground();
        // The stored total is read from the database, since the screen that asked for the save was
        // destroyed.
        Cursor c = new BD_MiNegocio(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT total FROM compra_pedido WHERE folio=2", null);
        c.moveToFirst();
        assertEquals(20, c.getInt(0));
        c.close();
    }

    @Test
    public void aPurchaseDeletedWhileTheScreenTurnsTakesItsPaymentEventAlong() {
        SQLiteDatabase db = new BD_MiNegocio(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // An event keyed to folio 2, which deleting that purchase is expected to remove.
        db.execSQL("INSERT INTO eventos VALUES (8,'2','2099-01-01 10:00','{\"i\":\"\",\"p\":15,\"t\":2}',2)");
        ActivityController<Details> controller = Robolectric.buildActivity(Details.class, screen(9)).setup();
        runBackground();
        // The first row of screen 9 is folio 2.
        ReportesTest.tapFirstRow(controller.get(), R.id.list); // folio 2, owed
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_eliminar).performClick();
        ShadowLooper.idleMainLooper();
        ClientesTest.press(DialogInterface.BUTTON_POSITIVE); // the payment event is deleted in the background
        controller.recreate();
        ShadowLooper.idleMainLooper();
        runBackground();
        // The event row is gone once the queued deletion has run after the turn.
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "eventos", "id_evento=8"));
    }
}
