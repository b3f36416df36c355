/*
 * Receives the comment and date chosen in the add-date modal and saves them as an Evento of type 3
 * linked to the key of the fragment's product. On success the new event gets the product name and
 * is added to the fragment's expiry RecyclerView adapter. A failed save only shows an error toast.
 */
package com.solsavel.minegocio.fragment.inventario;

import android.widget.Toast;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.adapter.AdapterCaducidadProducto;
import com.solsavel.minegocio.modal.CaducidadAddModal;
import com.solsavel.minegocio.modelo.Evento;
import com.solsavel.minegocio.util.ValidarInput;

class AddCaducidadListener implements CaducidadAddModal.OnDone {
	public final DetalleProducto fragment;

	public AddCaducidadListener(DetalleProducto fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void setOnDone(String comentario, String date) {
		// A null or blank comment becomes an empty string, so the saved Evento never carries null
		// text.
		if (comentario == null || ValidarInput.isBlank(comentario)) {
			comentario = "";
		}
		final Evento evento = new Evento(-1L, date, comentario, 3, fragment.producto.getKey());
		if (evento.save(fragment.getActivity(), true)) {
			evento.setNombre(fragment.producto.getNombre());
			final AdapterCaducidadProducto adapter = (AdapterCaducidadProducto) fragment.expiryRecycler.getAdapter();
			adapter.addEvento(evento);
		} else {
			Toast.makeText(fragment.getActivity(), R.string.error_guardar, Toast.LENGTH_LONG).show();
		}
	}
}
