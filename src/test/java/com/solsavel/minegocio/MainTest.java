/*
 * Robolectric tests of Main that find the shown page by the tag of the fragment in
 * R.id.lay_mobiliario. They cover the start page, launch extras, the drawer items, a locked page,
 * the exit dialog, the backup reminders and the options menu. State is set through the "config"
 * and "info" shared preferences before the activity starts. Most tests first store a last backup
 * reminder time far in the future, so the reminder dialog does not appear in front of what they
 * check.
 */
package com.solsavel.minegocio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /** Each page's loading task finishes before the test goes on, as it does for a user who waits. */
    @Before
    public void tasksRunInTurn() {
        // Background tasks run on the calling thread, so their results are already applied when
        // setup returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static Main start(Intent intent) {
        Main main = Robolectric.buildActivity(Main.class, intent).setup().get();
        // Drains the main looper so fragment transactions posted during setup are done when the
        // page is read.
        ShadowLooper.idleMainLooper();
        return main;
    }

    private static Fragment page(Main main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.lay_mobiliario);
    }

    /** The shown dialog whose message is the given string. */
    private static AlertDialog dialogSaying(Main main, int message) {
        // Several dialogs may be up at once, so the one wanted is matched by the text in its
        // message view; null means none is showing it.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView text = d.findViewById(android.R.id.message);
            if (d.isShowing() && text != null && main.getString(message).contentEquals(text.getText())) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    private static void noBackupReminder() {
        // A last-reminder time far ahead, so the weekly reminder is not due.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putString("last_recordatorio_backup", "2999-01-01 00:00").apply();
    }

    @Test
    public void startsOnTheInventory() {
        noBackupReminder();
        Main main = start(new Intent());
        assertEquals("Inventario", page(main).getTag());
        assertTrue(page(main).isVisible());
    }

    @Test
    public void launchExtrasOpenAgendaAndNewSale() {
        noBackupReminder();
        // The "launch" and "launch_init" int extras choose the first page, as the asserted tags
        // show.
        Intent agenda = new Intent().putExtra("launch", 13);
        assertEquals("Agenda", page(start(agenda)).getTag());
        Intent sale = new Intent().putExtra("launch_init", 2000);
        assertEquals("AgregarVenta", page(start(sale)).getTag());
    }

    @Test
    public void everyDrawerItemOpensItsPage() {
        noBackupReminder();
        Main main = start(new Intent());
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // items and tags are paired by index, so the two arrays must keep the same length and
        // order.
        int[] items = {R.id.nav_ventas, R.id.nav_add_purchase, R.id.nav_cliente, R.id.nav_proveedor,
                R.id.nav_empleado, R.id.nav_service, R.id.nav_cuenta_nominal, R.id.nav_agenda, R.id.nav_reporte,
                R.id.nav_configuracion, R.id.nav_info_negocio, R.id.nav_vincular, R.id.nav_backup, R.id.nav_inventario};
        String[] tags = {"AgregarVenta", "Compras", "Clientes", "ListProveedor", "EmpleadoList", "ListServicio",
                "CuentaNominal", "Agenda", "Reporte", "Configuracion", "InfoNegocioEdit", "VincularWeb", "Backup",
                "Inventario"};
        for (int i = 0; i < items.length; i++) {
            // Called directly, as a tap in the drawer would, followed by a looper drain for the
            // transaction.
            main.onNavigationItemSelected(menu.findItem(items[i]));
            ShadowLooper.idleMainLooper();
            assertEquals(tags[i], page(main).getTag());
        }
    }

    @Test
    public void aLockedPageShowsTheAccessGate() {
        noBackupReminder();
        // Locking the clients page and storing a password makes its drawer item open the access
        // gate instead.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putBoolean("access_clientes", true).putString("password_access", "1234").apply();
        Main main = start(new Intent());
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        main.onNavigationItemSelected(menu.findItem(R.id.nav_cliente));
        ShadowLooper.idleMainLooper();
        assertEquals("AccesoRestringido", page(main).getTag());
    }

    @Test
    public void backAsksBeforeLeaving() {
        noBackupReminder();
        Main main = start(new Intent());
        // Back goes through the dispatcher so the activity's own back handling runs; the test then
        // confirms the exit dialog and expects the activity to finish.
        main.getOnBackPressedDispatcher().onBackPressed();
        AlertDialog dialog = dialogSaying(main, R.string.app_exit);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
    }

    @Test
    public void weeklyBackupReminderOpensBackup() {
        // An old last-reminder time makes the reminder due, so the backup dialog shows on start.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putString("last_recordatorio_backup", "2000-01-01 00:00").apply();
        Main main = start(new Intent());
        AlertDialog dialog = dialogSaying(main, R.string.backup_obligatorio);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Backup", page(main).getTag());
    }

    @Test
    public void aDayOldBackupPostsTheBackupNotification() {
        noBackupReminder();
        // With the reminder switch on and an old backup date in "info", starting Main posts
        // notification 131333.
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putBoolean("recordatorio_backup", true).apply();
        RuntimeEnvironment.getApplication().getSharedPreferences("info", Context.MODE_PRIVATE).edit()
                .putString("fecha_backup", "2000-01-01 00:00").apply();
        start(new Intent());
        android.app.NotificationManager nm = (android.app.NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(org.robolectric.Shadows.shadowOf(nm).getNotification(131333));
    }

    @Test
    public void theOptionsMenuOpensTheEventListAndTheAboutDialogWhichCloses() {
        noBackupReminder();
        Main main = start(new Intent());
        org.robolectric.shadows.ShadowActivity activity = org.robolectric.Shadows.shadowOf(main);
        activity.clickMenuItem(R.id.action_tabla_html);
        // The event list opens in Details with the page number in its "fragment" extra.
        assertEquals(22, activity.getNextStartedActivity().getIntExtra("fragment", -1));
        activity.clickMenuItem(R.id.action_version);
        assertTrue(main.acercaAppModal.isShowing());
        main.acercaAppModal.findViewById(R.id.btn_cerrar).performClick();
        // The close button in the about dialog must dismiss it.
        assertTrue(!main.acercaAppModal.isShowing());
    }
}
