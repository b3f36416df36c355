/*
 * Exercises the report menu fragment hosted by Main: its grid of report entries, the credit
 * counter stored through SystemConfig, the gate shown when credits run out, and the access lock.
 * Each test builds a fresh Main. openMenu selects the drawer item and returns the fragment by tag,
 * which is null when another fragment was shown in its place. Tapping a grid entry starts Details
 * for that report and spends one credit; at zero credits it shows the gate dialog and starts
 * nothing.
 */
package com.solsavel.minegocio.fragment.reportes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.GridView;

import com.google.android.material.navigation.NavigationView;
import com.solsavel.minegocio.Details;
import com.solsavel.minegocio.Main;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.SystemConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The report menu (drawer nav_reporte): credits, the no-credit gate and the chart option. */
@RunWith(RobolectricTestRunner.class)
public class ReporteMenuTest {
    private Main main;

    @Before
    public void setUp() {
        main = Robolectric.buildActivity(Main.class).setup().get();
    }

    /**
     * Idles after the drawer selection so the fragment is attached before the tag lookup.
     */
    private Reporte openMenu() {
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_reporte));
        ShadowLooper.idleMainLooper();
        return (Reporte) main.getSupportFragmentManager().findFragmentByTag("Reporte");
    }

    private void click(Reporte menu, int position) {
        GridView grid = menu.requireView().findViewById(R.id.grid_reportes);
        // Passes a real cell view from the adapter, with the position also used as the row id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void openingAReportSpendsOneCredit() {
        Reporte menu = openMenu();
        GridView grid = menu.requireView().findViewById(R.id.grid_reportes);
        // The menu lists 26 reports, and the counter starts at 15 credits, shown as the last line
        // of creditsText.
        assertEquals(26, grid.getAdapter().getCount());
        assertTrue(menu.creditsText.getText().toString().endsWith("\n15"));
        // Position 1 opens the general sales report: Details with fragment 51 and its title
        // resource.
        click(menu, 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Details.class.getName(), intent.getComponent().getClassName());
        assertEquals(51, intent.getIntExtra("fragment", 0));
        assertEquals(R.string.reporte_general_ventas, intent.getIntExtra("titulo", 0));
        // One credit is spent, 15 to 14, both in storage and on screen.
        assertEquals(14, SystemConfig.getReportCount(main));
        assertTrue(menu.creditsText.getText().toString().endsWith("\n14"));

        CheckBox charts = menu.requireView().findViewById(R.id.chk_mostrar_grafica);
        // The chart preference starts enabled, so one click leaves it false.
        charts.performClick();
        assertFalse(AppConfig.getGraficaReporte(main));
    }

    @Test
    public void withoutCreditsTheGateOffersAnAdAndThePurchaseButNeitherPays() {
        ShadowPausedAsyncTask.overrideExecutor(task -> { }); // the waits for an ad or the store never end here
        // With zero credits stored, any entry opens the gate instead of a report.
        SystemConfig.saveReportCount(main, 0);
        Reporte menu = openMenu();
        click(menu, 0);
        // No activity was started, so the report did not open.
        assertNull(shadowOf(main).getNextStartedActivity());
        AlertDialog gate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.titulo_plan_limitado), shadowOf(gate).getMessage().toString());

        // The gate's positive button opens the offers dialog with the watch-ad button.
        gate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ver_anuncio).performClick();
        ShadowLooper.idleMainLooper();
        // The ads stand-in loads no ad: the code waits for one behind its progress dialog.
        assertNull(main.rewardedAd);
        assertTrue(menu.loadingDialog.isShowing());
        // No reward arrived, so the count stays at zero.
        assertEquals(0, SystemConfig.getReportCount(main));

        // Closes the waiting dialog so the offers can be reopened through the menu's own button.
        menu.loadingDialog.dismiss();
        options(menu).findViewById(R.id.btn_comprar_ilimitado).performClick();
        ShadowLooper.idleMainLooper();
        // Billing answers unpaid here: the store is reported unavailable and access stays limited.
        AlertDialog store = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.tienda_no_disponible), shadowOf(store).getMessage().toString());
        // Access stays limited after the failed purchase.
        assertFalse(SystemConfig.isUnlimitedAccess(main));
    }

    /**
     * Reopens the offers dialog from the menu's button and returns it, for the purchase path.
     */
    private Dialog options(Reporte menu) {
        menu.requireView().findViewById(R.id.btn_obtener_reportes).performClick();
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aLockedMenuShowsTheAccessScreenInstead() {
        // A stored password with reports protection makes the drawer show AccesoRestringido, so no
        // fragment exists under the Reporte tag.
        main.getSharedPreferences("config", 0).edit().putBoolean("access_reportes", true).putString("password_access", "1234").commit();
        assertNull(openMenu());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("AccesoRestringido") != null);
    }
}
