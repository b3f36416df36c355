/*
 * Handles the buttons of the purchase report range dialog. OK checks the range and, in the
 * background, exports the purchase orders in that range to a CSV file that is then offered for
 * sharing. The two date buttons reopen the shared date picker on a stored day and pass 1 or 2 to
 * DatePickerHelper.showWithTag; these values match the picker tags that RangoDateSetListener maps
 * to the start and end fields.
 */
package com.solsavel.minegocio.fragment.inventario;

import android.app.DatePickerDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.CompraPedido;
import com.solsavel.minegocio.util.ManagerCSV;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import unnamed.DatePickerHelper;

class RangoReporteClickListener implements View.OnClickListener {
    public final HistorialCompras fragment;
    public final DatePickerDialog datePickerDialog;
    public final TextView hastaView;
    public final TextView desdeView;
    public final AlertDialog dialogReporte;

    public RangoReporteClickListener(HistorialCompras historialCompras, DatePickerDialog datePickerDialog, TextView hastaView, TextView desdeView, AlertDialog dialogReporte) {
        this.fragment = historialCompras;
        this.datePickerDialog = datePickerDialog;
        this.hastaView = hastaView;
        this.desdeView = desdeView;
        this.dialogReporte = dialogReporte;
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.ok:
                // Both fields hold yyyy-MM-dd text, so string order equals date order. An end date
                // before the start date keeps the dialog open and shows a toast; equal dates pass.
                if (hastaView.getText().toString().compareTo(desdeView.getText().toString()) < 0) {
                    Toast.makeText(this.fragment.getActivity(), R.string.error_fecha1, Toast.LENGTH_LONG).show();
                    return;
                }
                // The range dialog closes before the export starts, and the dates are read into
                // final locals for the background task.
                this.dialogReporte.dismiss();
                final String myDate1 = desdeView.getText().toString();
                final String myDate2 = hastaView.getText().toString();
                final ManagerCSV manager = new ManagerCSV(this.fragment.getActivity());
                new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] params) {
                        List compras = CompraPedido.findByRango(fragment.getActivity(),
                                myDate1,
                                myDate2);
                        return manager.exportPurchaseOrdersCsv(compras);
                    }

                    @Override
                    protected void onPreExecute() {
                        fragment.progressDialog.show();
                    }

                    @Override
                    protected void onPostExecute(Object file) {
                        File file2 = (File) file;
                        fragment.progressDialog.dismiss();
                        // On success the file goes to the share dialog; otherwise a not_supported
                        // toast is shown.
                        if (file2 != null) {
                            manager.showShareDialog(file2);
                        } else {
                            Toast.makeText(fragment.getActivity(), R.string.not_supported, Toast.LENGTH_LONG).show();
                        }
                    }
                }.execute(new Object[0]);
                return;
            case R.id.btnHastaLess:
                // The button's own tag must hold a Calendar. It seeds the picker, which then opens
                // with tag 2 so the picked day goes to the end field.
                Calendar date3hasta = (Calendar) v.getTag();
                datePickerDialog.getDatePicker().updateDate(
                        date3hasta.get(Calendar.YEAR),
                        date3hasta.get(Calendar.MONTH),
                        date3hasta.get(Calendar.DAY_OF_MONTH));
                DatePickerHelper.showWithTag(2, datePickerDialog.getDatePicker(), datePickerDialog);
                return;
            case R.id.btnDesdeLess:
                // Same as the end button, but opens with tag 1 so the picked day goes to the start
                // field.
                Calendar date4Desde = (Calendar) v.getTag();
                datePickerDialog.getDatePicker().updateDate(
                            date4Desde.get(Calendar.YEAR),
                            date4Desde.get(Calendar.MONTH),
                            date4Desde.get(Calendar.DAY_OF_MONTH));

                DatePickerHelper.showWithTag(1, datePickerDialog.getDatePicker(), datePickerDialog);
                return;
            default:
        }
    }
}
