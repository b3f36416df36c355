/*
 * Hides the fragment's overlay layout, the same step Reporte takes when unlimited access is
 * already set.
 */
package com.solsavel.minegocio.fragment.reportes;

import android.view.View;

class Reporte$3 implements Runnable {

    public final Reporte reporte;

    public Reporte$3(Reporte screenReporte1) {
        this.reporte = screenReporte1;
    }

    @Override
    public void run() {
        this.reporte.overlayLayout.setVisibility(View.GONE);
    }
}
