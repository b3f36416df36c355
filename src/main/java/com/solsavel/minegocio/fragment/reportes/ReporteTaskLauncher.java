/*
 * Runs after a message dialog closes and starts Reporte$2 on the Reporte. Action 0 first sets up
 * the billing client and passes true; any other action passes false.
 */
package com.solsavel.minegocio.fragment.reportes;

import com.solsavel.minegocio.util.Mensaje;

public final class ReporteTaskLauncher implements Mensaje.TaskPostMsj {

    public final Reporte reporte;

    public final int action;

    public ReporteTaskLauncher(Reporte reporte, int action){
        this.action = action;
        this.reporte = reporte;
    }

    @Override
    public final void postMsj() {
        switch (this.action){
            case 0:
                this.reporte.initBillingClient();
                new Reporte$2(this.reporte, true).execute(new Void[0]);
                break;
            default:
                new Reporte$2(this.reporte, false).execute(new Void[0]);
                break;
        }
    }
}
