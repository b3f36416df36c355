package com.solsavel.minegocio.fragment.reportes;

import static org.robolectric.Shadows.shadowOf;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;
import com.solsavel.minegocio.Main;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.util.SystemConfig;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MenuTmp {
    @Test
    public void menu() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ShadowLooper.idleMainLooper();
        com.google.android.material.navigation.NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_reporte));
        ShadowLooper.idleMainLooper();
        Reporte rep = (Reporte) main.getSupportFragmentManager().findFragmentByTag("Reporte");
        System.out.println("REP " + rep + " billingUnavailable=" + (rep == null ? null : rep.billingUnavailable));
        GridView grid = rep.requireView().findViewById(R.id.grid_reportes);
        System.out.println("COUNT " + grid.getAdapter().getCount() + " credits " + rep.creditsText.getText());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        System.out.println("NEXT " + next + " " + next.getIntExtra("fragment", -1) + " credits " + rep.creditsText.getText() + " " + SystemConfig.getReportCount(main));
        SystemConfig.saveReportCount(main, 0);
        grid.performItemClick(null, 1, 1);
        System.out.println("NEXT2 " + shadowOf(main).getNextStartedActivity());
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("DLG " + shadowOf(d).getMessage());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog d2 = (AlertDialog) ShadowDialog.getLatestDialog();
        d2.findViewById(R.id.btn_comprar_ilimitado).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog d3 = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("DLG3 " + d3 + " " + shadowOf(d3).getMessage() + " unavailable=" + rep.billingUnavailable + " pd=" + rep.productDetails);
    }
}
