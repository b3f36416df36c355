/*
 * Shows the purchase dialog, waits five seconds off the main thread (ten when longWait is true),
 * then dismisses the dialog and calls Reporte.startPurchase again.
 */
package com.solsavel.minegocio.fragment.reportes;

import android.os.AsyncTask;

class Reporte$2 extends AsyncTask<Void, Void, Void> {

    public final Reporte reporte;
    public final boolean longWait;

    public Reporte$2(Reporte reporte, boolean z) {
        this.reporte = reporte;
        this.longWait = z;
    }

    @Override
    protected void onPreExecute() {
        this.reporte.purchaseDialog.show();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // Sleeping here in doInBackground keeps the UI thread free while the dialog stays on
            // screen.
            Thread.sleep(this.longWait ? 10000L : 5000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        this.reporte.purchaseDialog.dismiss();
        Reporte.startPurchase(this.reporte);
    }
}
