/*
 * When postMsj is called, it clears the category of the fragment's product. On success it
 * refreshes the category label, and on failure it shows a save-error toast.
 */
package com.solsavel.minegocio.fragment.inventario;

import android.widget.Toast;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.util.Mensaje;

class RemoveCategoriaCallback implements Mensaje.TaskPostMsj {
	public final DetalleProducto fragment;

	public RemoveCategoriaCallback(DetalleProducto fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void postMsj() {
		// Null removes the category, and the label falls back to the placeholder.
		if (fragment.producto.saveCategoria(fragment.getActivity(), null)) {
			// The category is read again after saving rather than assumed to be null.
			fragment.categoryView.setText(fragment.producto.getCategoria() == null ? fragment.getString(R.string.sin_categoria) : fragment.producto.getCategoria().getNombre());
		} else {
			Toast.makeText(fragment.getActivity(), R.string.error_guardar, Toast.LENGTH_LONG).show();
		}
	}
}
