package com.solsavel.minegocio.modal;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.AsistenciaEmpleado;
import com.solsavel.minegocio.modelo.Empleado;

import unnamed.ViewHelper;

/**
 * Dialog for one day of an employee's attendance: tipo 1 asistencia, 2 falta, 3 retardo, with a
 * note. Saving a changed day replaces its row. The listener gets the stored record, or null once
 * the day's record was deleted.
 */
public class AsistenciaDetalleModal extends AlertDialog implements View.OnClickListener {
    public final TextView fechaText;
    public final RadioGroup tipoGroup;
    public final EditText descripcionEdit;
    public final View deleteButton;

    public Empleado empleado;
    public AsistenciaEmpleado asistencia;
    public String fecha;
    public SetAsistencia listener;

    public AsistenciaDetalleModal(Activity activity) {
        super(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.modal_asistencia_detalle, null, false);
        fechaText = view.findViewById(R.id.modal_asistencia_fecha);
        tipoGroup = view.findViewById(R.id.modal_asistencia_tipo);
        descripcionEdit = view.findViewById(R.id.modal_asistencia_descripcion);
        deleteButton = view.findViewById(R.id.modal_asistencia_eliminar);
        deleteButton.setOnClickListener(this);
        view.findViewById(R.id.modal_asistencia_guardar).setOnClickListener(this);
        setView(view);
    }

    /**
     * asistencia is the day's stored record, or null for a day without one. fecha is the day as
     * yyyy-MM-dd.
     */
    public void openWith(Empleado empleado, AsistenciaEmpleado asistencia, String fecha, SetAsistencia listener) {
        this.empleado = empleado;
        this.asistencia = asistencia;
        this.fecha = fecha;
        this.listener = listener;

        fechaText.setText(fecha);
        int tipo = asistencia == null ? 1 : asistencia.tipo;
        tipoGroup.check(tipo == 2 ? R.id.modal_asistencia_tipo_falta
                : tipo == 3 ? R.id.modal_asistencia_tipo_retardo : R.id.modal_asistencia_tipo_asistencia);
        descripcionEdit.setText(asistencia == null ? "" : asistencia.descripcion);
        // Only a stored record can be deleted.
        deleteButton.setVisibility(asistencia == null ? View.GONE : View.VISIBLE);
        show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.modal_asistencia_guardar) {
            int checked = tipoGroup.getCheckedRadioButtonId();
            int tipo = checked == R.id.modal_asistencia_tipo_falta ? 2
                    : checked == R.id.modal_asistencia_tipo_retardo ? 3 : 1;
            AsistenciaEmpleado nueva = new AsistenciaEmpleado(-1, fecha, ViewHelper.getTrimmedText(descripcionEdit), tipo);
            // The old row goes first, so a day keeps at most one record.
            if (asistencia != null && !empleado.deleteAsistencia(getContext(), asistencia.id)) {
                Toast.makeText(getContext(), R.string.error_recurrente, Toast.LENGTH_SHORT).show();
                return;
            }
            if (empleado.addAsistencia(getContext(), nueva)) {
                dismiss();
                listener.onPostAsistencia(nueva);
            } else {
                Toast.makeText(getContext(), R.string.error_recurrente, Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.modal_asistencia_eliminar) {
            if (empleado.deleteAsistencia(getContext(), asistencia.id)) {
                dismiss();
                listener.onPostAsistencia(null);
            } else {
                Toast.makeText(getContext(), R.string.error_recurrente, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Receives the saved record, or null when the day's record was removed.
     */
    public interface SetAsistencia {
        void onPostAsistencia(AsistenciaEmpleado asistenciaEmpleado);
    }
}
