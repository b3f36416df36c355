/*
 * Runnable that moves the loading dialog of the Reporte, reached through the Reporte$5$1 owner, to
 * one fixed progress step.
 */
package com.solsavel.minegocio.fragment.reportes;

public final class ProgressRunnable implements Runnable {

    public final int pg;

    public final Reporte$5$1 owner;

    public ProgressRunnable(Reporte$5$1 host, int pg){
        this.pg = pg;
        this.owner = host;
    }

    @Override
    public final void run() {

        // Stages 0, 1, 2 and 3 map to 10, 33, 70 and 90 percent; any other value, negatives
        // included, gives 100.
        switch (this.pg){
            case 0:
                this.owner.resultTask.reporte.loadingDialog.setProgress(10);
                break;
            case 1:
                this.owner.resultTask.reporte.loadingDialog.setProgress(33);
                break;
            case 2:
                this.owner.resultTask.reporte.loadingDialog.setProgress(70);
                break;
            case 3:
                this.owner.resultTask.reporte.loadingDialog.setProgress(90);
                break;
            default:
                this.owner.resultTask.reporte.loadingDialog.setProgress(100);
                break;
        }
    }
}
