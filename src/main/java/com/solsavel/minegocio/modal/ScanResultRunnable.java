/*
 * Runs the scan-result listener on the task's scanned text and stores its return value in the
 * task's longDelay. It then shows the status text and icon, and because it changes views it
 * belongs on the main thread.
 */
package com.solsavel.minegocio.modal;

import android.view.View;

public final class ScanResultRunnable implements Runnable {

    public final LectorModal.TaskSearchItem task;

    public ScanResultRunnable(LectorModal.TaskSearchItem task) {
        this.task = task;
    }

    @Override
    public void run() {
        this.task.longDelay = task.outer.resultScanner.resultScanListener(task.scannedText);
        task.outer.statusText.setVisibility(View.VISIBLE);
        task.outer.statusIcon.setVisibility(View.VISIBLE);
    }
}
