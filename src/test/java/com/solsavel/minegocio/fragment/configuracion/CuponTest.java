/*
 * Opens the coupon dialog from the configuration screen and submits two codes. A short code is
 * refused at once. A well-formed code waits for the reply on the main looper and must end on a
 * failure text, with unlimited access still off.
 */
package com.solsavel.minegocio.fragment.configuracion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.solsavel.minegocio.Main;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.util.SystemConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Coupon (a licence path): the vendor's server is not reachable here, so the code's error path runs
 * and nothing is unlocked. Volley needs org.apache.http on the JVM's class path to load.
 */
@RunWith(RobolectricTestRunner.class)
public class CuponTest {

    @Test
    public void couponIsRefusedWhenMalformedOrWhenTheServerCannotBeReached() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Idling after the drawer selection lets the fragment transaction commit, so btn_cupon
        // exists before the click.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_configuracion));
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.btn_cupon).performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText code = dialog.findViewById(R.id.edt_cupon);
        TextView result = dialog.findViewById(R.id.txt_cupon_resultado);
        code.setText("AB12");
        dialog.findViewById(R.id.btn_aceptar).performClick();
        // The assertion follows the click with no looper idle, so the refusal of the
        // four-character code must be written synchronously, before any request.
        assertEquals(main.getString(2131886379), result.getText().toString());

        code.setText("AB12-cd_3.");
        dialog.findViewById(R.id.btn_aceptar).performClick();
        // Polls at most 100 times, 100 ms apart (about ten seconds), while the text still equals
        // this resource. Each round idles the main looper so a queued response callback can run.
        for (int i = 0; i < 100 && result.getText().toString().equals(main.getString(2131886382)); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(main.getString(2131886380), result.getText().toString());
        // After the failed attempt the stored configuration must still report no unlimited access.
        assertFalse(SystemConfig.isUnlimitedAccess(main));
    }
}
