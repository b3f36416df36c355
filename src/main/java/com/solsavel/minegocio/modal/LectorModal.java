/*
 * Scans QR and Code 39 barcodes continuously and hands each decoded text to an OnResultScanner.
 * startScanning stores the receiver, hides the status row, resumes the scanner view and shows the
 * dialog. Each decode beeps and starts a TaskSearchItem, which pauses decoding, calls the receiver
 * on the UI thread, shows a status, waits, then hides the status and resumes decoding. dismiss
 * cancels the latest task and pauses the scanner before closing.
 */
package com.solsavel.minegocio.modal;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.solsavel.minegocio.R;

import java.util.Arrays;
import java.util.List;

public class LectorModal extends AlertDialog {

    public OnResultScanner resultScanner;
    public final DecoratedBarcodeView barcodeView;
    public BarcodeCallback callback;
    public final BeepManager beepManager;
    public final Activity hostActivity;
    public final TextView statusText;
    public final ImageView statusIcon;
    public TaskSearchItem searchTask;

    public LectorModal(FragmentActivity activity) {
        super(activity);

        BarcodeCallback barcodeCallback = new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                // Results with no text are ignored: no beep and no task.
                if(result.getText() == null) {
                    return;
                }

                beepManager.playBeepSoundAndVibrate();

                // Only the latest task is kept, so it is the only one dismiss can cancel.
                searchTask = new TaskSearchItem(result.getText());
                searchTask.execute();
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {

            }
        };

        View view = LayoutInflater.from(activity).inflate(R.layout.modal_lector, null, false);
        this.barcodeView = view.findViewById(R.id.zxing_barcode_scanner);
        // The decoder is limited to these two formats, and codes in other formats are not
        // reported.
        List<BarcodeFormat> formats = Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_39);
        this.barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(formats));
        this.barcodeView.initializeFromIntent(activity.getIntent());
        // Continuous decoding keeps delivering results until the view is paused, which is why each
        // task pauses it first.
        this.barcodeView.decodeContinuous(barcodeCallback);
        this.barcodeView.setStatusText("");

        this.hostActivity = activity;
        this.statusText = view.findViewById(R.id.itemStatus);
        this.statusIcon = view.findViewById(R.id.itemStatusIcon);
        this.statusText.setVisibility(View.GONE);

        this.beepManager = new BeepManager(activity);

        setView(view);
    }

    @Override
    public void dismiss() {
        // Cancelling with interruption wakes the task from its sleeps, and AsyncTask then skips
        // onPostExecute, so decoding is not resumed after the dialog closes.
        if(this.searchTask != null) {
            this.searchTask.cancel(true);
        }

        this.barcodeView.pause();
        super.dismiss();
        Log.d("traza", "dimiss");
    }

    public interface OnResultScanner {
        boolean resultScanListener(String result);
    }

    /*
        Codigo para funcion de mostrar estado
     */
    public void setStatus(String text, boolean errorFlag) {
        // errorFlag picks red with the error icon, otherwise white with the check icon; the
        // MULTIPLY tint makes the icon follow the text color.
        this.statusText.setText(text);
        this.statusText.setTextColor(errorFlag? Color.RED : Color.WHITE );
        this.statusIcon.setColorFilter(errorFlag? Color.RED : Color.WHITE, PorterDuff.Mode.MULTIPLY  );
        this.statusIcon.setImageResource(errorFlag? R.drawable.ic_error_outline_black_24dp : R.drawable.ic_check_black_24dp);
        this.statusText.setVisibility(View.VISIBLE);
        this.statusIcon.setVisibility(View.VISIBLE);
    }

    public void startScanning(OnResultScanner resultScanner) {
        this.resultScanner = resultScanner;

        // INVISIBLE rather than GONE keeps the status row's space reserved while scanning.
        this.statusText.setVisibility(View.INVISIBLE);
        this.statusIcon.setVisibility(View.INVISIBLE);
        this.barcodeView.resume();

        LectorModal.super.show();
    }

    public class TaskSearchItem extends AsyncTask<Void, Void, Void> {
        public final LectorModal outer = LectorModal.this;

        public final String scannedText;

        /**
         * Set on the UI thread from the receiver's answer and read on the background thread for
         * the second wait: 700 ms when true, 1500 ms otherwise.
         */
        public boolean longDelay;

        public TaskSearchItem(String scannedText) {
            this.scannedText = scannedText;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            /**
             * Callback de ZXing se reanuda
             */
            statusText.setVisibility(View.INVISIBLE);
            statusIcon.setVisibility(View.INVISIBLE);
            // Resumes the decoding that onPreExecute paused.
            barcodeView.resume();
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // The receiver and all view changes run on the UI thread, because doInBackground runs
            // on a worker thread.
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(LectorModal.this.resultScanner != null) {

                        // A true answer from the receiver means the scan was handled, so the
                        // status is cleared and the dialog closes.
                        if(LectorModal.this.resultScanner.resultScanListener(scannedText)) {
                            statusText.setVisibility(View.GONE);
                            statusText.setText("");

                            // Closes through this class's dismiss, which cancels the running
                            // task.
                            LectorModal.this.dismiss();
                            longDelay = true;
                        }
                    } else {
                        longDelay = false;
                    }

                    Drawable drawable = statusText.getContext().getResources().getDrawable(R.drawable.ic_error_outline_black_24dp);
                    statusText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null,null);
                    LectorModal.this.setStatus("No encontrado", true);
                }
            });

            /*
             * Agregar un pequeño retraso al lector
             */
            try {
                // The two waits add up to 600 + 700 = 1300 ms when longDelay is true and 600 +
                // 1500 = 2100 ms otherwise before decoding resumes.
                Thread.sleep(600);
            } catch (InterruptedException e) {
                // An interruption, such as cancel(true) from dismiss, only logs the stack trace
                // and moves on.
                e.printStackTrace();
            }

            try {
                Thread.sleep( longDelay ? 700 : 1500 );
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            /*
             * Pausar Callback de ZXing mientras se muestra el resultado
             */
            LectorModal.this.barcodeView.pause();
        }
    }
}
