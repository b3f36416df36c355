/*
 * Handles the choice made in the report options dialog. One option id shows a rewarded ad and
 * falls back to a rewarded interstitial, or to the Reporte$5$1 wait when neither ad is ready.
 * Another option id starts the in-app purchase, and any other id does nothing.
 */
package com.solsavel.minegocio.fragment.reportes;

import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.solsavel.minegocio.Main;
import com.solsavel.minegocio.util.Mensaje;

import unnamed.ConsentCallback;

class Reporte$5 implements Mensaje.TaskResult {

    public final Reporte reporte;

    public Reporte$5(Reporte screenReporte1) {
        this.reporte = screenReporte1;
    }

    @Override
    public void result(int pos) {

        // The ad option needs the host activity to be Main, because the ads are held there;
        // otherwise the message in the else branch is shown.
        if (pos == 2131296493) {

             if (this.reporte.getActivity() instanceof Main) {
                 if (((Main) this.reporte.getActivity()).rewardedAd != null) {
                     Main act = (Main) this.reporte.getActivity();
                     act.rewardedAd.show(act, new ConsentCallback(act, 2));
                     return;
                 }
                 ((Main) this.reporte.getActivity()).loadRewardedAd();
             }

            if (this.reporte.getActivity() instanceof Main) {
                Main act2 = (Main) this.reporte.getActivity();
                RewardedInterstitialAd interstitialAd = act2.rewardedInterstitialAd;
                if (interstitialAd != null) {
                    interstitialAd.show(act2, new ConsentCallback(act2, 1));
                } else {
                    act2.loadRewardedInterstitialAd();
                    ((Main) this.reporte.getActivity()).loadRewardedInterstitialAd();

                    // No ad ready yet: wait with a progress dialog, then try again
                    new Reporte$5$1(this).execute(new Void[0]);
                }
            }else{
                Mensaje.showMessage(this.reporte.getActivity(), 2131886471, 2131886472, null);
            }
            return;
        }
        // Purchase option; the static startPurchase decides whether to launch a flow or show a
        // message.
        if (pos == 2131296483) {
            Reporte.startPurchase(this.reporte);
        }
    }
}
