/*
 * Handles the save button of the extra-price dialog. It parses the typed number, closes the
 * dialog, then either appends a new extra price or replaces the one at position. After a
 * successful save it reloads the price levels and shows a toast. The progress dialog is shown and
 * dismissed around the save on the main thread.
 */
package com.solsavel.minegocio.fragment.inventario;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.solsavel.minegocio.R;

/**
 * previewValue null adds a price. Otherwise the price at position is replaced.
 */
class SaveExtraPriceClickListener implements View.OnClickListener {
	public final DetalleProducto fragment;
	public final EditText input;
	public final Dialog dialog;
	public final String previewValue;
	/**
	 * Used only when previewValue is non-null; it is the index of the price to overwrite.
	 */
	public final Integer position;

	public SaveExtraPriceClickListener(final DetalleProducto fragment, final EditText input, final AlertDialog dialog, final String previewValue, final Integer position) {
		this.fragment = fragment;
		this.input = input;
		this.dialog = dialog;
		this.previewValue = previewValue;
		this.position = position;
	}

	@Override
	public final void onClick(final View view) {
		switch (view.getId()) {
			case R.id.btn_dialogo_guardar: {
				float value;
				try {
					// The input is parsed before dismissing, so an invalid number keeps the dialog
					// open.
					value = Float.parseFloat(input.getText().toString());
					dialog.dismiss();
					fragment.progressDialog.show();
					// success starts false, so a case where neither branch runs still ends in the
					// error toast.
					boolean success = false;
					// The two branches exclude each other, because one needs previewValue to be
					// null and the other needs it non-null.
					if (previewValue == null) {
						success = fragment.producto.addExtraPrice(fragment.getActivity(), value);
						if (success) {
							// The price levels are reloaded only after a successful save, so the
							// list matches the stored prices.
							fragment.loadPriceLevels();
							Toast.makeText(fragment.getActivity(), R.string.cambios_guardados, Toast.LENGTH_SHORT).show();
						}
					}
					// A non-null previewValue with a null position saves nothing and shows the
					// failure toast.
					if (previewValue != null && position != null) {
						success = fragment.producto.saveExtraPriceAt(fragment.getActivity(), position, value);
						if (success) {
							fragment.loadPriceLevels();
							Toast.makeText(fragment.getActivity(), R.string.cambios_guardados, Toast.LENGTH_SHORT).show();
						}
					}

					if (!success) {
						Toast.makeText(fragment.getActivity(), R.string.error_guardar, Toast.LENGTH_SHORT).show();
					}
					// Reached after either outcome of the save, so the progress dialog closes
					// whether or not the price was stored.
					fragment.progressDialog.dismiss();
				}
				catch (NumberFormatException e) {
					Toast.makeText(fragment.getActivity(), R.string.valor_no_valido, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
