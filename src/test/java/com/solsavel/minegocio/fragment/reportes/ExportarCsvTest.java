/*
 * Checks that list and report screens each write a CSV of their rows and then show the share
 * dialog. The setUp method runs AsyncTasks inline and marks external storage mounted. It also
 * inserts a client, a supplier, a sale with two products, a quote and a purchase order straight
 * into the database. Each test opens a screen, either from Main's drawer or as Details with a
 * fragment number, and triggers the export, picking the first option where a chooser appears. The
 * csv helper then reads the file back from the Documents directory.
 */
package com.solsavel.minegocio.fragment.reportes;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.ListView;

import com.google.android.material.navigation.NavigationView;
import com.solsavel.minegocio.Details;
import com.solsavel.minegocio.Main;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.BD_MiNegocio;

import java.io.File;
import java.nio.file.Files;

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

/** CSV exports through ManagerCSV: each list writes its file and offers the save/share dialog. */
@RunWith(RobolectricTestRunner.class)
public class ExportarCsvTest {

    @Before
    public void seed() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The INSERTs give values by position, so each statement must follow the column order of
        // BD_MiNegocio's tables.
        SQLiteDatabase db = new BD_MiNegocio(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // date('now','localtime') dates the sale, quote and order on the day the test runs. The
        // quote and order end one month later.
        for (String sql : new String[] {
                "INSERT INTO cliente VALUES (1,'ANA','ANITA','555','a@b.c','CALLE 1','')",
                "INSERT INTO proveedor VALUES (1,'EMPRESA','PEDRO','777','','p@e.c','')",
                "INSERT INTO venta VALUES (1,date('now','localtime'),38,'10:00',1,'ANA',1,'','',0,'')",
                "INSERT INTO venta_producto VALUES (1,'ARROZ',10,15,2,30,1),(1,'FRIJOL',5,8,1,8,1)",
                "INSERT INTO cotizacion VALUES (1,date('now','localtime'),date('now','localtime','+1 month'),30,'ANA',1,'')",
                "INSERT INTO cotizacion_producto VALUES (1,'P1','ARROZ',10,15,2,30,1)",
                "INSERT INTO pedido VALUES (1,date('now','localtime'),date('now','localtime','+1 month'),20,1,'EMPRESA','','[{\"k\":\"P2\",\"n\":\"FRIJOL\",\"c\":5,\"v\":8,\"a\":4}]')",
        }) db.execSQL(sql);
    }

    /**
     * Idles so the export finishes and asserts the share dialog is up. It then returns the file's
     * text decoded as UTF-8. The name passed must be the one the screen builds from its title
     * string.
     */
    private static String csv(Activity activity, String name) throws Exception {
        ShadowLooper.idleMainLooper();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        assertTrue(share.findViewById(R.id.ib_qr) != null); // share; ib_account saves a copy
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), name);
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    /**
     * Taps the first entry of the latest list dialog, which is the option the tests use to export.
     */
    private static void chooseFirst() {
        Dialog options = ShadowDialog.getLatestDialog();
        // Screens build their choosers from either the AndroidX or the platform AlertDialog, so
        // both are unwrapped to reach the ListView.
        ListView list = options instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) options).getListView() : ((android.app.AlertDialog) options).getListView();
        list.performItemClick(null, 0, 0);
    }

    /**
     * Builds a fresh Main and selects the drawer item. The idle attaches the fragment before the
     * caller looks up its views.
     */
    private static Main drawer(int item) {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(item));
        ShadowLooper.idleMainLooper();
        return main;
    }

    /**
     * Starts Details with the fragment number in the "fragment" extra, the way the menus do, and
     * idles so its first load ends.
     */
    private static Details details(int fragment) {
        Details details = Robolectric.buildActivity(Details.class,
                new Intent(RuntimeEnvironment.getApplication(), Details.class).putExtra("fragment", fragment)).setup().get();
        ShadowLooper.idleMainLooper();
        return details;
    }

    @Test
    public void suppliersAndClientsExportTheirContacts() throws Exception {
        Main main = drawer(R.id.nav_proveedor);
        // The supplier list exports in one tap.
        main.findViewById(R.id.export_csv).performClick();
        assertTrue(csv(main, main.getString(R.string.lnkproveedor) + ".csv").contains("EMPRESA"));

        main = drawer(R.id.nav_cliente);
        // The client list asks which export to make first.
        main.findViewById(R.id.iv_btn_exp_cliente).performClick();
        chooseFirst();
        assertTrue(csv(main, main.getString(R.string.cliente) + ".csv").contains("ANITA"));
    }

    @Test
    public void salesQuotesAndPurchaseOrdersExportTheirRows() throws Exception {
        // Screen 3 is the sales list; its menu button opens a chooser whose first option leads to
        // the CSV.
        Details sales = details(3);
        sales.findViewById(R.id.btn_menu_venta).performClick();
        ShadowLooper.idleMainLooper();
        chooseFirst();
        assertTrue(csv(sales, sales.getString(R.string.ventas) + ".csv").contains("FRIJOL"));

        Details quotes = details(13);
        // clickMenuItem returns whether the activity handled the item, so this also asserts that
        // the export item exists.
        assertTrue(shadowOf(quotes).clickMenuItem(50));
        assertTrue(csv(quotes, quotes.getString(R.string.cotizaciones) + ".csv").contains("ARROZ"));

        Details orders = details(26);
        assertTrue(shadowOf(orders).clickMenuItem(100));
        // FRIJOL is stored only inside the order's JSON product list, so finding it shows that the
        // export reads that list.
        assertTrue(csv(orders, orders.getString(R.string.txt_lista_ordenes_compra) + ".csv").contains("FRIJOL"));
    }
}
