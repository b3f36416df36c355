/*
 * Handles the save button of the description dialog. It compares the trimmed input with the
 * product's current description, saves through producto only when they differ, and on success
 * refreshes the description view. A toast reports the outcome, and the dialog then closes.
 */
package com.solsavel.minegocio.fragment.inventario;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.solsavel.minegocio.R;

class SaveDescripcionClickListener implements View.OnClickListener {
	public final DetalleProducto fragment;
	public final EditText txtDescripcion;
	public final AlertDialog alertDialog;

	public SaveDescripcionClickListener(final EditText txtDescripcion, final AlertDialog alertDialog, final DetalleProducto fragment) {
		this.fragment = fragment;
		this.txtDescripcion = txtDescripcion;
		this.alertDialog = alertDialog;
	}

	@Override
	public final void onClick(final View v) {
		// Only the save button is handled; clicks from any other view id fall through and do
		// nothing.
		switch (v.getId()) {
			case R.id.btn_dialogo_guardar: {
				// Saves only when the trimmed text differs. Unchanged text just closes the dialog.
				// An empty description is saved and shown as empty until the view is rebuilt.
				if (!fragment.producto.getDescripcion()
					.equals(txtDescripcion.getText().toString().trim())
				) {
					if (fragment.producto.saveDescripcion(fragment.getActivity(), txtDescripcion.getText().toString().trim())) {
						// The view is filled from producto after the save, so it shows what
						// saveDescripcion stored rather than the raw input.
						fragment.descriptionView.setText(fragment.producto.getDescripcion());
						Toast.makeText(fragment.getActivity(), R.string.cambios_guardados, Toast.LENGTH_LONG).show();
					}
					else
						Toast.makeText(fragment.getActivity(), fragment.getString(R.string.error_guardar), Toast.LENGTH_LONG).show();
				}
				// Dismissal follows unchanged, saved and failed cases alike, so a failed save also
				// closes the dialog.
				alertDialog.dismiss();

				break;
			}
		}
	}
}
