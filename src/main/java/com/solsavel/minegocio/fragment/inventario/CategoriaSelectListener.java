/*
 * Receives callbacks from the category modal and keeps the product's category and the fragment's
 * category label in step. Selecting a category saves it on the product at once. An edit matters
 * only when the edited category is the product's current one: its new data is saved and its name
 * shown. Failed saves show an error toast.
 */
package com.solsavel.minegocio.fragment.inventario;

import android.widget.Toast;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modal.CategoriaModal;
import com.solsavel.minegocio.modelo.Categoria;

class CategoriaSelectListener implements CategoriaModal.OnCategoriaListener {
	public final DetalleProducto fragment;

	public CategoriaSelectListener(DetalleProducto fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void editCategoria(final Categoria categoria) {
		// Edits to a category other than the product's own, or any edit while the product has
		// none, are ignored. The folio comparison decides whether it is the same category.
		if (fragment.producto.getCategoria() == null || fragment.producto.getCategoria().getFolio() != categoria.getFolio()) {
			return;
		}
		if (categoria.getNombre() != null) {
			if (fragment.producto.saveCategoria(fragment.getActivity(), categoria)) {
				// The label is read back from the product after saving, so a null category shows
				// the no-category text.
				fragment.categoryView.setText(fragment.producto.getCategoria() == null ? fragment.getString(R.string.sin_categoria) : fragment.producto.getCategoria().getNombre());
			} else {
				Toast.makeText(fragment.getActivity(), R.string.error_guardar, Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public final void selectCategoria(final Categoria categoria) {
		if (fragment.producto.saveCategoria(fragment.getActivity(), categoria)) {
			fragment.categoryView.setText(fragment.producto.getCategoria() == null ? fragment.getString(R.string.sin_categoria) : fragment.producto.getCategoria().getNombre());
		} else {
			Toast.makeText(fragment.getActivity(), R.string.error_guardar, Toast.LENGTH_LONG).show();
		}
	}
}
