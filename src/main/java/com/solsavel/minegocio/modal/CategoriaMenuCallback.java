/*
 * Handles the edit and delete choices of a category's popup menu inside the category dialog, and
 * also receives the name typed into the text dialog. Delete hides the dialog, asks for
 * confirmation, removes the category from the database and the adapter's list, and tells the
 * dialog's listener. Edit hides the dialog and opens the text dialog with a fresh callback for the
 * same category, whose setOnDone then validates, saves and re-sorts. Each path ends by showing the
 * category dialog again.
 */
package com.solsavel.minegocio.modal;

import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.Categoria;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ReglasDeValidacion;
import com.solsavel.minegocio.util.ValidarInput;

import java.util.Collections;

public final class CategoriaMenuCallback implements PopupMenu.OnMenuItemClickListener, SimpleTextoModal.OnDone {
    /**
     * adapter gives access to the owning dialog through adapter.modal and to its item list; view
     * supplies the Context for the database calls.
     */
    public final CategoriaModal.Adapter adapter;
    public final Categoria categoria;
    public final View view;

    public CategoriaMenuCallback(CategoriaModal.Adapter adapter, Categoria categoria, View view) {
        this.adapter = adapter;
        this.categoria = categoria;
        this.view = view;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        final CategoriaModal modal = adapter.modal;
        switch (item.getItemId())
        {
            case R.id.categoria_menu_eliminar:
                // The dialog is dismissed before the confirmation appears and comes back after
                // it. Deletion happens only if the user confirms.
                modal.dismiss();
                Mensaje.confirmOrCancel(view.getContext(), R.string.mensaje_deseas_eliminar, new Mensaje.BiTaskPostMsj() {
                    @Override
                    public void postMsjOK() {
                        // The list and adapter change only when delete reports success; the dialog
                        // is reopened whether it succeeded or not.
                        if(categoria.delete(view.getContext()))
                        {
                            adapter.items.remove(categoria);
                            modal.listener.editCategoria(categoria);
                            adapter.notifyDataSetChanged();
                        }
                        else
                            Toast.makeText(modal.getContext(), R.string.error_eliminar_categoria, Toast.LENGTH_LONG).show();
                        modal.show(modal.listener);
                    }

                    @Override
                    public void postMsjCancel() {
                        modal.show(modal.listener);
                    }
                });
                break;
            case R.id.categoria_menu_editar:
                modal.dismiss();
                // The current name prefills the text box, and the new callback's setOnDone
                // receives whatever text is entered.
                modal.textoModal.showForResult(categoria.getNombre(), new CategoriaMenuCallback(adapter, categoria, view));
                break;
        }
        // Returning true marks every menu click as handled, including ids that match no case.
        return true;
    }

    @Override
    public void setOnDone(String text) {
        final CategoriaModal modal = adapter.modal;
        // Blank or whitespace-only input reopens the dialog with an error toast and changes
        // nothing.
        if(ValidarInput.isBlank(text.trim()))
        {
            modal.show();
            Toast.makeText(modal.getContext(), R.string.err_nombre, Toast.LENGTH_LONG).show();
        }
        else
        {
            final String nombre = ReglasDeValidacion.normalizarTexto(text.toUpperCase().trim());
            // A name equal to the stored one skips the update and just reopens the dialog.
            if(nombre.equals(categoria.getNombre()))
                modal.show();
            else
            {
                if (categoria.updateNombre(view.getContext(), nombre))
                {
                    // Re-sorting by name keeps the list alphabetical after a rename.
                    Collections.sort(adapter.items, new ItemComparator(ItemComparator.EDIT_CATEGORIA));
                    ((CategoriaModal.Adapter)modal.listView.getAdapter()).notifyDataSetChanged();
                    modal.listener.editCategoria(categoria);
                    modal.show(modal.listener);
                }
                else
                {
                    modal.show();
                    Toast.makeText(modal.getContext(), R.string.error_al_guardar, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
