/*
 * Validates the name dialog opened from DetalleProducto and passes the combined unit and name to
 * SaveNombreTask. The spinner must be past its placeholder entry 0, and the normalized,
 * upper-cased name must be non-blank and longer than two characters. The saved value is the unit
 * name, a space, then the name: unit KG and name ARROZ give "KG ARROZ".
 */
package com.solsavel.minegocio.fragment.inventario;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.util.ReglasDeValidacion;
import com.solsavel.minegocio.util.ValidarInput;

class SaveNombreClickListener implements View.OnClickListener {
	public final DetalleProducto fragment;
	public final Spinner spinnerUnidad;
	public final EditText txtNombre;
	public final AlertDialog alertDialog;

	public SaveNombreClickListener(final DetalleProducto fragment, final Spinner spinnerUnidad, final EditText txtNombre, final AlertDialog alertDialog) {
		this.fragment = fragment;
		this.spinnerUnidad = spinnerUnidad;
		this.txtNombre = txtNombre;
		this.alertDialog = alertDialog;
	}

	@Override
	public final void onClick(final View v) {
		switch (v.getId()) {
			case R.id.btn_dialogo_guardar: {
				if (spinnerUnidad.getSelectedItemPosition() == 0) {
					Toast.makeText(fragment.getActivity(), R.string.seleccione_unidad, Toast.LENGTH_LONG).show();
				} else {
					final String nombre = ReglasDeValidacion.normalizarTexto(txtNombre.getText().toString().toUpperCase().trim());

					if (ValidarInput.isBlank(nombre) || nombre.length() <= 2) {
						Toast.makeText(fragment.getActivity(), R.string.nombre_no_valido, Toast.LENGTH_LONG).show();
					} else {
						final String[] params = new String[1];
						params[0] = spinnerUnidad.getSelectedItem() + " " + nombre;
						// The dialog closes only once input passes, so a rejected entry keeps it
						// open for correction; the task receives the combined text as its single
						// parameter.
						alertDialog.dismiss();
						new SaveNombreTask(this).execute(params);
					}
				}
				break;
			}
		}
	}
}
