/*
 * Waits for an ad to load while the loading dialog is shown. It posts five progress steps to the
 * UI thread, separated by sleeps of 6, 10, 18 and 25 seconds, which is 59 seconds in all. It then
 * shows the rewarded ad, or else the rewarded interstitial, or a message if neither has loaded.
 */
package com.solsavel.minegocio.fragment.reportes;

import android.os.AsyncTask;

import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.solsavel.minegocio.Main;
import com.solsavel.minegocio.util.Mensaje;

import unnamed.ConsentCallback;

    class Reporte$5$1 extends AsyncTask<Void, Void, Void> {

        public final Reporte$5 resultTask;

        public Reporte$5$1(Reporte$5 resultTask) {
            this.resultTask = resultTask;
        }

        @Override
        protected void onPreExecute() {
            this.resultTask.reporte.loadingDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // UI work has to run on the main thread, so each step is posted through
                // runOnUiThread with its index, from 0 to 4.
                this.resultTask.reporte.getActivity().runOnUiThread(new ProgressRunnable(this, 0));
                Thread.sleep(6000);
                this.resultTask.reporte.getActivity().runOnUiThread(new ProgressRunnable(this, 1));
                Thread.sleep(10000);
                this.resultTask.reporte.getActivity().runOnUiThread(new ProgressRunnable(this, 2));
                Thread.sleep(18000);
                this.resultTask.reporte.getActivity().runOnUiThread(new ProgressRunnable(this, 3));
                Thread.sleep(25000);
                this.resultTask.reporte.getActivity().runOnUiThread(new ProgressRunnable(this, 4));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The fragment may be detached after the long wait; returning here avoids showing
            // dialogs or ads on a null activity.
            if (this.resultTask.reporte.getActivity() == null || this.resultTask.reporte.getContext() == null) {
                return;
            }
            if (this.resultTask.reporte.loadingDialog != null && this.resultTask.reporte.loadingDialog.isShowing()) {
                this.resultTask.reporte.loadingDialog.dismiss();
            }
            // The rewarded ad is tried first; the interstitial is checked only after a new
            // rewarded ad load has been requested.
            if (((Main) this.resultTask.reporte.getActivity()).rewardedAd != null) {
                Main act = (Main) this.resultTask.reporte.getActivity();
                act.rewardedAd.show(act, new ConsentCallback(act, 2));
                return;
            }
            ((Main) this.resultTask.reporte.getActivity()).loadRewardedAd();
            Main act2 = (Main) this.resultTask.reporte.getActivity();
            RewardedInterstitialAd interstitialAd = act2.rewardedInterstitialAd;
            if (interstitialAd == null) {
                act2.loadRewardedInterstitialAd();
                ((Main) this.resultTask.reporte.getActivity()).loadRewardedInterstitialAd();
                // Nothing loaded during the wait, so the loads are requested again and the user
                // sees a message instead of an ad.
                Mensaje.showMessage(this.resultTask.reporte.getActivity(), 2131886471, 2131886472, null);
                return;
            }
            interstitialAd.show(act2, new ConsentCallback(act2, 1));
        }
    }
