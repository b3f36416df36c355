/*
 * Settings tests that reach each screen either through Main's drawer with open or by building
 * Details with a "fragment" extra. After driving the dialogs, they check AppConfig, the "config"
 * preferences, the product table and the files written. AsyncTasks run inline for every test. The
 * PDF test is the exception: it switches them to a real thread and polls for the result. latest
 * idles the looper before it returns the last dialog, so dialogs shown by posted work are counted,
 * and ok relies on that dialog being a framework AlertDialog.
 */
package com.solsavel.minegocio.fragment.configuracion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.solsavel.minegocio.Details;
import com.solsavel.minegocio.Main;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.Producto;
import com.solsavel.minegocio.util.AppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.ShadowToast;

/** Settings, access lock, business info, backup, web catalogue and tutorial, each from Main's drawer. */
@RunWith(RobolectricTestRunner.class)
public class ConfiguracionTest {

    @Before
    public void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Each call builds a new Main, so two opens in one test give separate activities that share
     * only the stored preferences and database.
     */
    private static Main open(int navId) {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(navId));
        ShadowLooper.idleMainLooper();
        return main;
    }

    private static Dialog latest() {
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The result is null for dialogs with no android.R.id.message view. The PDF polling loop can
     * then compare with equals safely, since any string compared with null gives false.
     */
    private static String message(Dialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /**
     * The cast throws ClassCastException if the latest dialog is an androidx AlertDialog.
     */
    private static void ok() {
        ((android.app.AlertDialog) latest()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    @Test
    public void currencyAndNumberFormatChangeTheInventoryReport() {
        Main main = open(R.id.nav_configuracion);
        main.findViewById(R.id.btn_simbolo_moneda).performClick();
        Dialog dialog = latest();
        // The padded lower-case input is expected to be saved trimmed and upper-cased as "EUR".
        type(dialog, R.id.edt_simbolo_moneda, " eur ");
        dialog.findViewById(R.id.btn_aceptar).performClick();
        main.findViewById(R.id.btn_formato_decimal).performClick();
        ListView options = ((androidx.appcompat.app.AlertDialog) latest()).getListView();
        // Option 2 is the number format that the report is checked against.
        options.performItemClick(null, 2, 2);
        new Producto("A1", "CLAVO", 1000, 1.5f, 2, 0, "", "[]", null).insert(main);

        // The report is built directly from a Details Intent carrying fragment 61.
        Details report = Robolectric.buildActivity(Details.class,
                new Intent(main, Details.class).putExtra("fragment", 61)).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("EUR", AppConfig.getSimboloMoneda(main));
        // The symbol has to sit directly in front of the amount, with no space, for the text to
        // end in EUR1.500.
        assertTrue(((TextView) report.findViewById(R.id.txt_inversion)).getText().toString().endsWith("EUR1.500"));
    }

    @Test
    public void passwordLocksTheSettingsPageUntilTheRightOneIsGiven() {
        Details access = Robolectric.buildActivity(Details.class,
                new Intent(RuntimeEnvironment.getApplication(), Details.class).putExtra("fragment", 8)).setup().get();
        ShadowLooper.idleMainLooper();
        ((EditText) access.findViewById(R.id.password)).setText("abc");
        ((EditText) access.findViewById(R.id.confirm)).setText("abc");
        access.findViewById(R.id.save).performClick();
        ok();
        // Ticking cConfig after saving the password locks the settings page. Main's drawer item
        // then shows a password form instead of adding the Configuracion fragment.
        access.findViewById(R.id.cConfig).performClick();

        Main main = open(R.id.nav_configuracion);
        // This second Main comes from open, and the lock set through Details has to hold for it.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("Configuracion"));
        ((EditText) main.findViewById(R.id.txtPassword)).setText("abd");
        main.findViewById(R.id.btnAceptar).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(main.getString(R.string.acceso_denegado), ShadowToast.getTextOfLatestToast());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("Configuracion"));
        ((EditText) main.findViewById(R.id.txtPassword)).setText("abc");
        main.findViewById(R.id.btnAceptar).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("Configuracion"));
    }

    @Test
    public void aNewPasswordShowsEveryAreaUnlocked() {
        Details access = Robolectric.buildActivity(Details.class,
                new Intent(RuntimeEnvironment.getApplication(), Details.class).putExtra("fragment", 8)).setup().get();
        ShadowLooper.idleMainLooper();
        ((EditText) access.findViewById(R.id.password)).setText("abc");
        ((EditText) access.findViewById(R.id.confirm)).setText("abc");
        access.findViewById(R.id.save).performClick();
        ok();
        access.findViewById(R.id.cConfig).performClick();
        // A new password is set through establecer, and saving it has to clear the cConfig tick
        // set a moment earlier.
        access.findViewById(R.id.establecer).performClick();
        ((EditText) access.findViewById(R.id.password)).setText("xyz");
        ((EditText) access.findViewById(R.id.confirm)).setText("xyz");
        access.findViewById(R.id.save).performClick();
        ok();
        assertFalse(((CheckBox) access.findViewById(R.id.cConfig)).isChecked());
    }

    @Test
    public void businessNameIsSavedAndShownInTheHeader() {
        Main main = open(R.id.nav_info_negocio);
        main.findViewById(R.id.edit_nombre).performClick();
        Dialog dialog = latest();
        // Surrounding spaces must be trimmed. The same value has to reach AppConfig, the
        // action-bar title and the nombre view.
        type(dialog, R.id.input, " TIENDA SOL ");
        dialog.findViewById(R.id.edit).performClick();
        assertEquals("TIENDA SOL", AppConfig.getNegocio(main));
        assertEquals("TIENDA SOL", main.getSupportActionBar().getTitle());
        assertEquals("TIENDA SOL", ((TextView) main.findViewById(R.id.nombre)).getText().toString());
    }

    @Test
    public void restoringTheBackupBringsBackADeletedProduct() {
        Main main = open(R.id.nav_backup);
        Producto producto = new Producto("A1", "PZA CLAVO", 3, 1, 2, 0, "", "[]", null);
        producto.insert(main);
        // compartir stays hidden until backup.mn exists and is shown once the backup is written.
        assertEquals(View.GONE, main.findViewById(R.id.compartir).getVisibility());
        main.findViewById(R.id.backup).performClick();
        // The dialog shown after the backup is dismissed so that the next latest call does not
        // find it.
        latest().dismiss();
        assertTrue(new File(main.getExternalFilesDir("Documents"), "backup.mn").exists());
        assertEquals(View.VISIBLE, main.findViewById(R.id.compartir).getVisibility());
        producto.delete(main);
        assertNull(Producto.findByKey(main, "A1"));

        // Clicking compartir and confirming with the positive button is expected to restore the
        // deleted product from backup.mn.
        main.findViewById(R.id.compartir).performClick();
        ok();
        assertEquals("PZA CLAVO", Producto.findByKey(main, "A1").getNombre());
    }

    @Test
    public void exportedInventoryFileImportedBringsBackADeletedProduct() {
        Main main = open(R.id.nav_configuracion);
        new Producto("A1", "PZA CLAVO", 3, 1, 2, 0, "", "[]", null).insert(main);
        main.findViewById(R.id.btn_exportar_inventario).performClick();
        latest().findViewById(R.id.btn_exportar_json).performClick();
        File inv = new File(main.getExternalFilesDir("Documents"), "inv.mn");
        assertTrue(inv.exists());
        Producto.findByKey(main, "A1").delete(main);

        // This Intent has to equal the one the import button sends, or the resolve info will not
        // match and no picker Intent will be recorded.
        Intent pick = new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(pick, ShadowResolveInfo.newResolveInfo("docs", "docs", "docs.Picker"));
        main.findViewById(R.id.btn_importar_inventario).performClick();
        // The file URI is fed back as the picker's result, which is expected to import inv.mn.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(inv)));
        ShadowLooper.idleMainLooper();
        assertEquals("PZA CLAVO", Producto.findByKey(main, "A1").getNombre());
    }

    @Test
    public void aProductPdfThatCannotBeWrittenShowsTheError() throws Exception {
        Main main = open(R.id.nav_configuracion);
        new Producto("A1", "PZA CLAVO", 3, 1, 2, 0, "", "[]", null).insert(main);
        // From here AsyncTasks run on a real thread, so the error dialog arrives later and is
        // polled for.
        ShadowPausedAsyncTask.overrideExecutor(task -> new java.lang.Thread(task).start());
        main.findViewById(R.id.btn_exportar_inventario).performClick();
        latest().findViewById(R.id.btn_open).performClick();
        String error = main.getString(R.string.error_generar_pdf);
        // The loop polls at most 100 times, 20 ms apart, which gives the dialog about two seconds.
        // Each latest call idles the main looper so that posted UI work can run.
        for (int i = 0; i < 100 && !error.equals(message(latest())); i++) java.lang.Thread.sleep(20);
        assertEquals(error, message(latest()));
    }

    @Test
    public void deletingAllDataAsksForTheAccessKey() {
        Main main = open(R.id.nav_configuracion);
        // Writing the access key and the delete flag straight into "config" makes the delete
        // button ask for the key.
        main.getSharedPreferences("config", 0).edit().putString("password_access", "abc")
                .putBoolean("access_delete_historial_ventas", true).apply();
        new Producto("A1", "PZA CLAVO", 3, 1, 2, 0, "", "[]", null).insert(main);
        main.findViewById(R.id.btn_borrar_datos).performClick();
        Dialog gate = latest();
        type(gate, R.id.txtPassword, "abd");
        gate.findViewById(R.id.btnAceptar).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(main.getString(R.string.acceso_denegado), ShadowToast.getTextOfLatestToast());
        assertNotNull(Producto.findByKey(main, "A1"));

        // The same gate object is typed into again, so the second click has to show the same
        // dialog instance.
        main.findViewById(R.id.btn_borrar_datos).performClick();
        type(gate, R.id.txtPassword, "abc");
        gate.findViewById(R.id.btnAceptar).performClick();
        // Confirming the deletion is expected to clear the products and finish Main.
        ok();
        assertNull(Producto.findByKey(main, "A1"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void tutorialVideoOpensFromTheDrawer() {
        Main main = open(R.id.nav_tutorial);
        Intent details = shadowOf(main).getNextStartedActivity();
        // The tutorial opens as Details with fragment 7 instead of as a fragment inside Main.
        assertEquals(7, details.getIntExtra("fragment", 0));
        Details tutorial = Robolectric.buildActivity(Details.class, details).setup().get();
        tutorial.findViewById(R.id.bt_videoNovo).performClick();
        Intent video = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        // The video button is expected to fire ACTION_VIEW with an http player URL.
        assertTrue(video.getDataString().startsWith("http://player.vimeo.com/video/"));
    }

    @Test
    public void webZipHoldsOnlyTheChosenProducts() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Main main = open(R.id.nav_vincular);
        new Producto("A1", "PZA CLAVO", 3, 1, 2, 0, "", "[]", null).insert(main);
        new Producto("A2", "PZA TORNILLO", 3, 1, 2, 0, "", "[]", null).insert(main);
        main.findViewById(R.id.fcwExport).performClick();
        latest().findViewById(R.id.exportar).performClick();
        Dialog picker = latest();
        ExpandableListView list = picker.findViewById(R.id.list_view);
        // getChildView is given a null convertView, so it builds a fresh row, and clicking that
        // row's check ticks child 0 of group 0. Only the nail product is then expected in the
        // export.
        list.getExpandableListAdapter().getChildView(0, 0, false, null, list).findViewById(R.id.check).performClick();
        picker.findViewById(R.id.accept).performClick();
        ShadowLooper.idleMainLooper();

        String shown = ((TextView) latest().findViewById(R.id.medTvSubtitle)).getText().toString();
        // The zip path is taken from the subtitle's last line. If the subtitle has no newline,
        // lastIndexOf gives -1 and the whole text is used.
        File zip = new File(shown.substring(shown.lastIndexOf('\n') + 1));
        String index = null;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // The \A delimiter reads the whole current entry in one token. index stays null if
                // no entry name ends in index.html, which makes the later contains call throw.
                if (e.getName().endsWith("index.html")) index = new Scanner(in).useDelimiter("\\A").next();
            }
        }
        assertTrue(index.contains("PZA CLAVO"));
        assertFalse(index.contains("PZA TORNILLO"));
    }
}
