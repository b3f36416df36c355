/*
 * Reacts to the end of Mobile Ads SDK initialization. It logs a debug line, ignores the reported
 * status and asks Main to start loading its rewarded, rewarded interstitial and native ads, in
 * that order.
 */
package unnamed;

import android.util.Log;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.solsavel.minegocio.Main;

public final class AdInitListener implements OnInitializationCompleteListener {

    public final Main main;

    public AdInitListener(Main main) {
        this.main = main;
    }

    @Override // com.google.android.gms.ads.initialization.OnInitializationCompleteListener
    public final void onInitializationComplete(InitializationStatus initializationStatus) {
        int i = Main.ZERO_VALUE;
        Log.d("traza", "anuncios admob");
        Main main = this.main;
        main.loadRewardedAd();
        main.loadRewardedInterstitialAd();
        main.loadNativeAd();
    }
}
