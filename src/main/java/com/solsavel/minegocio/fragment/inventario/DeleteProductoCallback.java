/*
 * Runs once the user confirms deletion from the fragment's menu item. After the product is
 * deleted, it saves a Compra of type 3 built from the unedited productoOriginal snapshot and
 * removes the product image stored under the key. It also deletes the events held by the adapter.
 * It then closes the activity with result -1 (RESULT_OK) and the closing animation. If the product
 * delete fails, nothing else is touched and an error toast appears.
 */
package com.solsavel.minegocio.fragment.inventario;

import android.widget.Toast;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.adapter.AdapterCaducidadProducto;
import com.solsavel.minegocio.modelo.Compra;
import com.solsavel.minegocio.modelo.Evento;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ToolsImage;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

class DeleteProductoCallback implements Mensaje.TaskPostMsj {
	public final DetalleProducto fragment;

	public DeleteProductoCallback(DetalleProducto fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void postMsj() {
		if (fragment.producto.delete(fragment.getActivity())) {
			(new Compra(Calendar.getInstance(), 3, fragment.productoOriginal, fragment.productoOriginal)).save(fragment.getActivity());
			ToolsImage.deleteImage(fragment.getActivity(), "items", fragment.producto.getUrlEncodedKey());
			AdapterCaducidadProducto adapter = (AdapterCaducidadProducto) fragment.expiryRecycler.getAdapter();
			List<Evento> eventos = adapter.eventos;
			// If the background load has not yet filled the adapter list, it is null and this step
			// deletes no events.
			if (eventos != null) {
				Iterator<Evento> iterator = eventos.iterator();
				while (iterator.hasNext()) {
					iterator.next().delete(fragment.getActivity());
				}
			}
			Toast.makeText(fragment.getActivity(), fragment.getString(R.string.eliminado_correctamente), Toast.LENGTH_SHORT).show();
			fragment.getActivity().setResult(-1);
			fragment.getActivity().finish();
			fragment.getActivity().overridePendingTransition(0, R.anim.cerrar_detalle_salida);
		} else {
			Toast.makeText(fragment.getActivity(), fragment.getString(R.string.error_al_eliminar), Toast.LENGTH_SHORT).show();
		}
	}
}
