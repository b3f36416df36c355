/*
 * Handles the answer to a delete confirmation for one category shown in a CategoriaModal. On
 * confirm it deletes the category from storage and, if that succeeds, drops it from the list,
 * reports it to the listener and shows the dialog again. On cancel it only shows the dialog again.
 */
package com.solsavel.minegocio.modal;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.Categoria;
import com.solsavel.minegocio.util.Mensaje;

import java.util.List;

class CategoriaDeleteCallback implements Mensaje.BiTaskPostMsj {
    public final CategoriaModal.Adapter adapter;
    public final Categoria categoria;

    public CategoriaDeleteCallback(CategoriaModal.Adapter adapter, Categoria categoria) {
        this.adapter = adapter;
        this.categoria = categoria;
    }

    @Override // com.solsavel.minegocio.util.Mensaje.BiTaskPostMsj
    public void postMsjOK() {
        CategoriaModal categoriaModal = this.adapter.modal;
        // On a failed delete the dialog stays hidden and only a message is shown.
        if (this.categoria.delete(categoriaModal.getContext())) {
            CategoriaModal.Adapter adapter = (CategoriaModal.Adapter) categoriaModal.listView.getAdapter();
            List list = adapter.items;
            if (list != null) {
                list.remove(this.categoria);
                adapter.notifyDataSetChanged();
            }
            categoriaModal.listener.editCategoria(this.categoria);
            categoriaModal.show();
        } else {
            Mensaje.showMessage(categoriaModal.getContext(), null, R.string.categoria_no_eliminada, null);
        }
    }

    @Override // com.solsavel.minegocio.util.Mensaje.BiTaskPostMsj
    public void postMsjCancel() {
        this.adapter.modal.show();
    }
}
