/*
 * Runs when the consent form flow finishes. It logs any form error, then starts the Mobile Ads SDK
 * through Main when the consent state allows ad requests. After that it shows the drawer's privacy
 * options entry only when the consent information reports those options as required. Both kinds
 * run the same steps.
 */
package unnamed;

import android.util.Log;
import android.view.MenuItem;

import com.google.android.material.navigation.NavigationView;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import com.solsavel.minegocio.Main;
import com.solsavel.minegocio.R;

public final class ConsentFormListener implements ConsentForm.OnConsentFormDismissedListener {

    /**
     * Selects a switch branch, but both branches do the same work; ConsentCallback builds this
     * listener with kind 1.
     */
    public final int kind;

    public final Main main;

    public ConsentFormListener(Main main, int i) {
        this.kind = i;
        this.main = main;
    }

    @Override // com.google.android.ump.ConsentForm.OnConsentFormDismissedListener
    public final void onConsentFormDismissed(FormError formError) {
        boolean privacyOptionsRequired;
        switch (this.kind) {
            case 0:
                // An error is only logged and does not stop the flow, so ads still start whenever
                // the stored consent already permits them.
                if (formError != null) {
                    int i = Main.ZERO_VALUE;
                    Log.d("traza", "onConsentFormDismissed " + formError.getErrorCode() + ": " + formError.getMessage());
                }
                // Needs Main's content view with nav_view already set; otherwise findViewById
                // returns null and the getMenu call fails.
                Main main = this.main;
                if (main.consentInformation.canRequestAds()) {
                    main.initMobileAds();
                }
                // nav_form is the drawer item that opens the privacy options form.
                MenuItem findItem = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_form);
                // NOT_REQUIRED and UNKNOWN both hide the item, so it appears only when the options
                // are confirmed as required.
                if (main.consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
                    privacyOptionsRequired = true;
                } else {
                    privacyOptionsRequired = false;
                }
                findItem.setVisible(privacyOptionsRequired);
                return;
            default:
                if (formError != null) {
                    int i2 = Main.ZERO_VALUE;
                    Log.d("traza", "onConsentFormDismissed " + formError.getErrorCode() + ": " + formError.getMessage());
                }
                Main main2 = this.main;
                if (main2.consentInformation.canRequestAds()) {
                    main2.initMobileAds();
                }
                MenuItem findItem2 = ((NavigationView) main2.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_form);
                if (main2.consentInformation.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
                    privacyOptionsRequired = true;
                } else {
                    privacyOptionsRequired = false;
                }
                findItem2.setVisible(privacyOptionsRequired);
                return;
        }
    }
}
