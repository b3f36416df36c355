/*
 * Handles the save button of the numeric-field dialog for a product. The input is parsed once, and
 * tipo, a button id, selects stock, purchase price, reserve or sale price. Each branch compares
 * the new value with the current one, saves through producto, refreshes one view, logs a Compra
 * built from producto and productoOriginal, and then realigns productoOriginal with producto.
 * After a save attempt the dialog closes and a single toast reports success or failure.
 */
package com.solsavel.minegocio.fragment.inventario;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.Compra;

import java.util.Calendar;

import unnamed.ViewHelper;

/**
 * Saves the field chosen by tipo and logs a type 2 Compra for every change saved.
 */
class SaveFieldClickListener implements View.OnClickListener {
	public final DetalleProducto fragment;
	public final EditText editText;
	/**
	 * tipo must be one of the four button ids in the switch. Any other value skips every branch,
	 * so saved stays false and the error toast appears after the dialog closes.
	 */
	public final int tipo;
	public final AlertDialog alertDialog;

	public SaveFieldClickListener(final DetalleProducto fragment, final EditText editText, final int tipo, final AlertDialog alertDialog) {
		this.fragment = fragment;
		this.editText = editText;
		this.tipo = tipo;
		this.alertDialog = alertDialog;
	}

	@Override
	public final void onClick(final View v) {
		float valor;
		// Parsing happens before the switch, so one invalid text rejects every field type the same
		// way.
		try {
			// Invalid input keeps the dialog open.
			valor = Float.parseFloat(this.editText.getText().toString());
		}
		catch (Exception e) {
			Toast.makeText(fragment.getActivity(), fragment.getString(R.string.numero_no_valido), Toast.LENGTH_LONG).show();
			e.printStackTrace();
			return;
		}
		boolean saved = false;
		// Captured before the save, because the save changes producto, and the log entry needs the
		// old value put back on productoOriginal.
		float previewValue;
		switch (tipo) {
			case R.id.btn_editar_cantidad: {
				previewValue = fragment.producto.getCantidad();
				// This is an exact float comparison. An equal value closes the dialog without
				// saving or logging.
				if (fragment.producto.getCantidad() == valor) {
					alertDialog.dismiss();
					return;
				}
				// On a failed save nothing is logged and productoOriginal keeps its previous
				// value.
				saved = fragment.producto.saveCantidad(fragment.getActivity(), valor);
				if (saved) {
					fragment.priceView.setText(fragment.formatoDecimal.format.format(fragment.producto.getCantidad()));
					// The snapshot is set back to the old value for the record and then to the new
					// one. Stock from 10 to 12 logs 12 against 10, and the snapshot becomes 12.
					fragment.productoOriginal.setCantidad(previewValue);
					(new Compra(Calendar.getInstance(), 2, fragment.producto, fragment.productoOriginal)).save(fragment.getActivity());
					fragment.productoOriginal.setCantidad(fragment.producto.getCantidad());
				}
				break;
			}
			case R.id.btn_editar_precio_compra: {
				previewValue = fragment.producto.getPCompra();
				// This check needs an exact match as well. With a purchase price of 10 and the
				// input "10.0", the parse gives 10.0f, so the dialog closes without saving.
				if (fragment.producto.getPCompra() == valor) {
					alertDialog.dismiss();
					return;
				}
				saved = fragment.producto.savePCompra(fragment.getActivity(), valor);
				if (saved) {
					// The formatted number is combined with the currency text through
					// ViewHelper.setTextConcat, as it is for the sale price.
					ViewHelper.setTextConcat(fragment.currency, fragment.formatoDecimal.format.format(fragment.producto.getPCompra()), fragment.stockView);
					// The same before-and-after steps as for stock.
					fragment.productoOriginal.setPCompra(previewValue);
					(new Compra(Calendar.getInstance(), 2, fragment.producto, fragment.productoOriginal)).save(fragment.getActivity());
					fragment.productoOriginal.setPCompra(fragment.producto.getPCompra());
				}
				break;
			}
			case R.id.btn_editar_reserva: {
				// The reserve branch follows the same steps: it skips when the value is unchanged,
				// then saves, refreshes discountView, logs the change and resyncs the snapshot.
				previewValue = fragment.producto.getReserva();
				if (fragment.producto.getReserva() == valor) {
					alertDialog.dismiss();
					return;
				}
				saved = fragment.producto.saveReserva(fragment.getActivity(), valor);
				if (saved) {
					fragment.discountView.setText(fragment.formatoDecimal.format.format(fragment.producto.getReserva()));
					fragment.productoOriginal.setReserva(previewValue);
					(new Compra(Calendar.getInstance(), 2, fragment.producto, fragment.productoOriginal)).save(fragment.getActivity());
					fragment.productoOriginal.setReserva(fragment.producto.getReserva());
				}
				break;
			}
			case R.id.btn_editar_precio_venta: {
				previewValue = fragment.producto.getPVenta();
				if (fragment.producto.getPVenta() == valor) {
					alertDialog.dismiss();
					return;
				}
				saved = fragment.producto.savePVenta(fragment.getActivity(), valor);
				if (saved) {
					ViewHelper.setTextConcat(fragment.currency, fragment.formatoDecimal.format.format(fragment.producto.getPVenta()), fragment.totalView);
					fragment.productoOriginal.setPVenta(previewValue);
					(new Compra(Calendar.getInstance(), 2, fragment.producto, fragment.productoOriginal)).save(fragment.getActivity());
					fragment.productoOriginal.setPVenta(fragment.producto.getPVenta());
				}
				break;
			}
		}
		// The early returns for unchanged values skip this point, so the toast appears only after
		// an actual save attempt or an unmatched tipo.
		alertDialog.dismiss();
		if (saved) {
			Toast.makeText(fragment.getActivity(), fragment.getString(R.string.cambios_guardados), Toast.LENGTH_SHORT).show();
		}
		else {
			Toast.makeText(fragment.getActivity(), fragment.getString(R.string.error_guardar), Toast.LENGTH_SHORT).show();
		}
	}
}
