/*
 * When the event detail modal reports a delete, this removes that Evento from storage and drops
 * the same object from the fragment's adapter list, then refreshes the list. A failed delete
 * leaves the list as it is and shows an error toast.
 */
package com.solsavel.minegocio.fragment.inventario;

import android.content.Context;
import android.widget.Toast;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.adapter.AdapterCaducidadProducto;
import com.solsavel.minegocio.modal.EventDetailModal;
import com.solsavel.minegocio.modelo.Evento;

import java.util.List;

class DeleteEventoListener implements EventDetailModal.OnDelete {
	public final DetalleProducto fragment;
	public final Evento evento;

	public DeleteEventoListener(DetalleProducto fragment, Evento evento) {
		this.fragment = fragment;
		this.evento = evento;
	}

	@Override
	public final void setOnDelete() {
		Context context = fragment.getContext();
		if (this.evento.delete(context)) {
			AdapterCaducidadProducto adapter = (AdapterCaducidadProducto) fragment.expiryRecycler.getAdapter();
			List<Evento> listaEventos = adapter.eventos;
			// The adapter list stays null until ThreadBackground's onPostExecute assigns it; in
			// that case only the stored event is removed.
			if (listaEventos == null) {
				return;
			}
			listaEventos.remove(this.evento);
			adapter.notifyDataSetChanged();
		} else {
			Toast.makeText(fragment.getContext(), R.string.error_al_eliminar, Toast.LENGTH_LONG).show();
		}
	}
}
