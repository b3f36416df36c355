package com.solsavel.minegocio.modal;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.Categoria;
import com.solsavel.minegocio.modelo.Producto;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the category to filter by. The first entry stands for every category and is passed on as
 * null; a product without category is found under id 0.
 */
public class CategoriaFiltroModal {

    public interface OnSelectCategoria {
        void setOnSelectCategoria(Categoria categoria);
    }

    public final Context context;
    public List<Categoria> categorias;

    public CategoriaFiltroModal(Context context) {
        this.context = context;
    }

    /**
     * Loads the stored categories, plus the "no category" entry when a product has none. Runs off
     * the main thread.
     */
    public final void loadCategorias(List<Producto> productos) {
        List<Categoria> lista = Categoria.listAll(context);
        if (lista == null) lista = new ArrayList<>();
        if (productos != null) {
            for (Producto producto : productos) {
                if (producto.getCategoria() == null) {
                    lista.add(new Categoria(0, context.getString(R.string.mn_producto_sin_categoria)));
                    break;
                }
            }
        }
        categorias = lista;
    }

    public final void openFilter(final OnSelectCategoria listener) {
        final int size = categorias == null ? 0 : categorias.size();
        String[] nombres = new String[size + 1];
        nombres[0] = context.getString(R.string.todas_las_categorias);
        for (int i = 0; i < size; i++) {
            nombres[i + 1] = categorias.get(i).getNombre();
        }
        new AlertDialog.Builder(context).setItems(nombres, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.setOnSelectCategoria(which == 0 ? null : categorias.get(which - 1));
            }
        }).show();
    }
}
