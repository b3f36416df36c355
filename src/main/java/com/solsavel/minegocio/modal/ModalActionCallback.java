/*
 * Plays two roles depending on what is passed as listener. As a confirmation callback it deletes
 * the Unidad stored in the view's tag from a unit list dialog. As a text-dialog callback it
 * creates a category from the typed name and adds it to a category dialog. Each role casts
 * listener to the type it needs, so it must be built with the matching object.
 */
package com.solsavel.minegocio.modal;

import android.view.View;
import android.widget.Toast;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.Categoria;
import com.solsavel.minegocio.modelo.Unidad;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ReglasDeValidacion;
import com.solsavel.minegocio.util.ValidarInput;

import java.util.ArrayList;
import java.util.Collections;

public final class ModalActionCallback implements SimpleTextoModal.OnDone, Mensaje.TaskPostMsj {

    public final View.OnClickListener listener;
    public final View view;

    public ModalActionCallback(View.OnClickListener listener, View view) {
        this.listener = listener;
        this.view = view;
    }

    @Override
    public void postMsj() {
        UnidadListModal.Adaptador adaptador = (UnidadListModal.Adaptador) listener;
        Unidad unidad = (Unidad) view.getTag();
        // On success the outer listener is told before the unit leaves the list; on failure the
        // dialog is closed and a message is shown instead.
        if (unidad.eliminar(adaptador.outer.getContext())) {
            adaptador.outer.listener.deleteUnidad(unidad);
            adaptador.outer.unidades.remove(unidad);
            adaptador.notifyDataSetChanged();
        }
        else
        {
            adaptador.outer.dismiss();
            Mensaje.showMessage(adaptador.outer.getContext(), null, R.string.mensaje_no_deleteable_elemento, null);
        }
    }

    @Override
    public void setOnDone(String text) {
        final CategoriaModal modal = (CategoriaModal) listener;
        if(ValidarInput.isBlank(text.trim()))
            Toast.makeText(modal.getContext(), R.string.err_nombre, Toast.LENGTH_LONG).show();
        else {
            final String nombre = ReglasDeValidacion.normalizarTexto(text.toUpperCase().trim());
            // The new category gets id -1 before saving; a failed save shows nothing and leaves
            // the list untouched.
            final Categoria categoria = new Categoria(-1, nombre);
            if (categoria.save(view.getContext())) {
                final CategoriaModal.Adapter adaptador = (CategoriaModal.Adapter) modal.listView.getAdapter();
                //Como sabemos que va a estar ordenado alfabeticamente, primero lo agregamos a la lista y despues la ordenamos
                if(adaptador.items == null) adaptador.items = new ArrayList<>();
                adaptador.items.add(categoria);
                Collections.sort(adaptador.items, new ItemComparator(ItemComparator.CATEGORIA));
                adaptador.notifyDataSetChanged();
                // The saved category is handed to the dialog's listener as the selection.
                modal.listener.selectCategoria(categoria);
            }
        }
    }
}
