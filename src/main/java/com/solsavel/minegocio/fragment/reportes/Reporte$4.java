/*
 * Callback for the no-credits message; it opens the report options dialog and sends the user's
 * choice to a Reporte$5 handler.
 */
package com.solsavel.minegocio.fragment.reportes;

import com.solsavel.minegocio.util.Mensaje;

class Reporte$4 implements Mensaje.TaskPostMsj {

    public final Reporte reporte;

    public Reporte$4(Reporte screenReporte1) {
        this.reporte = screenReporte1;
    }

    @Override
    public void postMsj() {
        Reporte reporte = this.reporte;
        Mensaje.showReportOptions(reporte.getActivity(), new Reporte$5(reporte));
    }
}
