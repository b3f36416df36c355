/*
 * Serves two ad-related callbacks for Main. After the consent information updates, it hands off to
 * the consent form flow with a kind 1 ConsentFormListener. After a rewarded ad pays out, it grants
 * report credits. They go to the open Reporte fragment if there is one, and otherwise the stored
 * report count is raised by three.
 */
package unnamed;

import android.util.Log;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.solsavel.minegocio.Main;
import com.solsavel.minegocio.fragment.reportes.Reporte;
import com.solsavel.minegocio.util.SystemConfig;

public final class ConsentCallback implements ConsentInformation.OnConsentInfoUpdateSuccessListener, OnUserEarnedRewardListener {

    /**
     * Only onUserEarnedReward reads this. Kind 1 and every other value grant the same credits, and
     * only the default branch also logs.
     */
    public final int kind;

    public final Main main;

    public ConsentCallback(Main main, int i) {
        this.kind = i;
        this.main = main;
    }

    @Override // com.google.android.ump.ConsentInformation.OnConsentInfoUpdateSuccessListener
    public final void onConsentInfoUpdateSuccess() {
        int i = Main.ZERO_VALUE;
        ConsentFormListener consentFormListener = new ConsentFormListener(this.main, 1);
        // The form is loaded and shown only when consent is still needed; when ads may already be
        // requested, the kind 1 dismissal handler runs directly with no error.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(this.main, consentFormListener);
    }

    @Override // com.google.android.gms.ads.OnUserEarnedRewardListener
    public final void onUserEarnedReward(RewardItem rewardItem) {
        switch (this.kind) {
            case 1:
                int i = Main.ZERO_VALUE;
                // The fragment is found by its tag, so it receives the credits directly only if it
                // was added under the tag Reporte.
                Reporte reportes = (Reporte) this.main.getSupportFragmentManager().findFragmentByTag("Reporte");
                if (reportes != null) {
                    reportes.addReportCredits();
                    return;
                } else {
                    // With no such fragment the reward is persisted instead, so a stored count of
                    // 2 becomes 5.
                    SystemConfig.saveReportCount(this.main, SystemConfig.getReportCount(this.main) + 3);
                    return;
                }
            default:
                int i2 = Main.ZERO_VALUE;
                Log.d("traza", "onUserEarnedReward");
                Reporte reportes2 = (Reporte) this.main.getSupportFragmentManager().findFragmentByTag("Reporte");
                if (reportes2 != null) {
                    reportes2.addReportCredits();
                    return;
                } else {
                    SystemConfig.saveReportCount(this.main, SystemConfig.getReportCount(this.main) + 3);
                    return;
                }
        }
    }
}
