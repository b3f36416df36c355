/*
 * Loads all products grouped by category on a background thread and sorts each group with
 * ProductoNameComparator(5). It then shows the groups in the fragment's productoByCategoriaModal,
 * with a CatalogoProductosCallback that receives the user's choice. The progress dialog stays up
 * through both the load and the sort.
 */
package com.solsavel.minegocio.fragment.inventario;

import com.solsavel.minegocio.fragment.cotizacion.ProductoNameComparator;
import android.content.ContentValues;
import android.os.AsyncTask;

import com.solsavel.minegocio.modelo.ProductoByCategoria;

import java.util.Collections;
import java.util.List;

class CatalogoProductosTask extends AsyncTask<Void, Void, List<ProductoByCategoria>> {
    public static final int SORT_DEFAULT = 0;
    public final Inventario inventario;
    /**
     * Filter values from the caller; they are not read here but passed through the callback to
     * HiloAlterno.
     */
    public final ContentValues values;

    public CatalogoProductosTask(Inventario inventario, ContentValues contentValues) {
        this.inventario = inventario;
        this.values = contentValues;
    }

    @Override
    public final void onPreExecute() {
        this.inventario.progressDialog.show();
    }

    @Override
    public final List<ProductoByCategoria> doInBackground(Void... params) {
        List<ProductoByCategoria> data = ProductoByCategoria.listarPorCategoria(this.inventario.getActivity());
        // A null result skips sorting and is still handed to setProductos.
        if (data != null) {
            for (ProductoByCategoria productoByCategoria : data) {
                Collections.sort(productoByCategoria.productos, new ProductoNameComparator(5));
            }
        }
        return data;
    }

    @Override
    public final void onPostExecute(List<ProductoByCategoria> lista) {
        List<ProductoByCategoria> lista2 = lista;
        Inventario inventario = this.inventario;
        inventario.progressDialog.dismiss();
        inventario.productoByCategoriaModal.setProductos(lista2);
        inventario.productoByCategoriaModal.showWithListener(new CatalogoProductosCallback(this));
    }
}
