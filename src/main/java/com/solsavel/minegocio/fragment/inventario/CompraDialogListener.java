/*
 * Handles option taps for two fragments, chosen by the mode fixed at construction: the supplier
 * flow of Compras or the purchase export flow of HistorialCompras. Each branch builds its
 * follow-up UI itself, either an inflated form or a range dialog. The buttons in that UI are wired
 * to separate listener classes that receive the views and the dialog they act on.
 */
package com.solsavel.minegocio.fragment.inventario;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.adapter.AdapterListVentasCompras;
import com.solsavel.minegocio.util.ManagerCSV;

import java.io.File;
import java.util.Calendar;

/**
 * Mode 0 (Compras): 0 opens the new-supplier form, 1 picks the supplier from the contacts.
 * Mode 1 (HistorialCompras): 0 exports the listed purchases to CSV, 1 asks for a date range to
 * export.
 */
class CompraDialogListener implements DialogInterface.OnClickListener {
    /**
     * Cast to Compras when mode is 0 and to HistorialCompras for any other mode, so the fragment
     * and the mode must match or the cast throws.
     */
    public final Fragment fragment;
    public final int mode;

    public CompraDialogListener(Fragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Mode 0 returns at the end of its branch, so it never reaches the HistorialCompras cast.
        // A which value other than 0 or 1 does nothing in either mode.
        if (mode == 0) {
            Compras compras = (Compras) fragment;
            if (which == 0) {
                AlertDialog dialog = new AlertDialog.Builder(compras.getActivity()).create();
                View view = LayoutInflater.from(compras.getActivity()).inflate(R.layout.form_compra_proveedor, null, false);
                // The same listener instance is set on both the save and the cancel button. It is
                // given the dialog and the five input fields it reads.
                FormProveedorClickListener listener = new FormProveedorClickListener(compras,
                        (EditText) view.findViewById(R.id.input_contacto), (EditText) view.findViewById(R.id.input_empresa),
                        (EditText) view.findViewById(R.id.input_telefono), (EditText) view.findViewById(R.id.input_telefono2),
                        (EditText) view.findViewById(R.id.input_correo), dialog);
                view.findViewById(R.id.compra_btn_guardar).setOnClickListener(listener);
                view.findViewById(R.id.btn_cancel_compra_form_proveedor).setOnClickListener(listener);
                dialog.setView(view);
                dialog.show();
            } else if (which == 1) {
                compras.seleccionarContacto();
            }
            return;
        }
        HistorialCompras historial = (HistorialCompras) fragment;
        if (which == 0) {
            ManagerCSV manager = new ManagerCSV(historial.getActivity());
            // Exports exactly the items the grid's adapter holds at this moment. A null file shows
            // the not_supported toast instead of the share dialog.
            File file = manager.exportPurchaseOrdersCsv(((AdapterListVentasCompras) historial.gridView.getAdapter()).items);
            if (file != null) {
                manager.showShareDialog(file);
            } else {
                Toast.makeText(historial.getActivity(), R.string.not_supported, Toast.LENGTH_LONG).show();
            }
        } else if (which == 1) {
            AlertDialog dialogReporte = new AlertDialog.Builder(historial.getActivity()).create();
            View view = LayoutInflater.from(historial.getActivity()).inflate(R.layout.dialog_compras_rango, null, false);
            TextView desde = view.findViewById(R.id.btnDesdeLess);
            TextView hasta = view.findViewById(R.id.btnHastaLess);
            Calendar hoy = Calendar.getInstance();
            desde.setText(historial.dateFormat.format(hoy.getTime()));
            // Both labels start at today. desde keeps hoy itself as its tag while hasta gets a
            // clone, so changing one end's Calendar leaves the other unchanged.
            desde.setTag(hoy);
            hasta.setText(historial.dateFormat.format(hoy.getTime()));
            hasta.setTag(hoy.clone());
            // A single picker is created, opening on today's date, and RangoDateSetListener
            // receives both labels. The same picker instance is handed to
            // RangoReporteClickListener, which is set on both labels and on the ok button.
            DatePickerDialog picker = new DatePickerDialog(historial.getActivity(), new RangoDateSetListener(historial, desde, hasta),
                    hoy.get(Calendar.YEAR), hoy.get(Calendar.MONTH), hoy.get(Calendar.DAY_OF_MONTH));
            View.OnClickListener listener = new RangoReporteClickListener(historial, picker, hasta, desde, dialogReporte);
            desde.setOnClickListener(listener);
            hasta.setOnClickListener(listener);
            view.findViewById(R.id.ok).setOnClickListener(listener);
            dialogReporte.setView(view);
            dialogReporte.show();
        }
    }
}
