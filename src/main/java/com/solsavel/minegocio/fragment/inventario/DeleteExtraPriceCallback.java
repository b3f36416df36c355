/*
 * Removes one extra price level from the product when the message callback fires, then redraws the
 * price rows. The progress dialog stays shown for the whole step.
 */
package com.solsavel.minegocio.fragment.inventario;

import android.view.View;
import android.widget.Toast;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.util.Mensaje;

class DeleteExtraPriceCallback implements Mensaje.TaskPostMsj {
	public final DetalleProducto fragment;
	public final View view;

	public DeleteExtraPriceCallback(final DetalleProducto fragment, final View view) {
		this.fragment = fragment;
		this.view = view;
	}

	@Override
	public final void postMsj() {
		fragment.progressDialog.show();
		// The tapped view's tag holds the row view, and that row's own tag holds the level index.
		final View elementView = (View) view.getTag();
		// level is the row index from loadPriceLevels. The rows are rebuilt afterwards, so later
		// indexes shift down by one.
		final Integer level = (Integer) elementView.getTag();

		if (fragment.producto.removeExtraPrice(fragment.getActivity(), level)) {
			fragment.loadPriceLevels();
			Toast.makeText(fragment.getActivity(), R.string.cambios_guardados, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(fragment.getActivity(), R.string.error_guardar, Toast.LENGTH_SHORT).show();
		}
		// The dialog is dismissed after both the success and the failure toast.
		fragment.progressDialog.dismiss();
	}
}
