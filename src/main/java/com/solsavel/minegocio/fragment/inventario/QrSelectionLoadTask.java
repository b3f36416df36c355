/*
 * Loads every category with its products on a background thread and sorts each category's product
 * list by name with comparator mode 3. It then gives the same list to the category selection modal
 * and opens it with an InventarioSelectionCallback in mode 1. The progress dialog is shown in
 * onPreExecute and dismissed in onPostExecute, before the modal appears.
 */
package com.solsavel.minegocio.fragment.inventario;

import com.solsavel.minegocio.fragment.cotizacion.ProductoNameComparator;
import android.os.AsyncTask;

import com.solsavel.minegocio.modelo.ProductoByCategoria;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Same load as the mode-0 selector task, but it sorts with comparator mode 3 and installs callback
 * mode 1.
 */
class QrSelectionLoadTask extends AsyncTask<Void, Void, List<ProductoByCategoria>> {
   public static final int TIPO = 0;
   public final Inventario inventario;

   public QrSelectionLoadTask(Inventario inventario) {
      this.inventario = inventario;
   }

   @Override
   public final List<ProductoByCategoria> doInBackground(Void... params) {
      // The activity is read from the fragment on the worker thread, and the whole database read
      // happens here, off the main thread.
      List categorias = ProductoByCategoria.listarPorCategoria(this.inventario.getActivity());
      // A null result skips sorting and still reaches the selector unchanged.
      if (categorias != null) {
         Iterator iterator = categorias.iterator();

         while(iterator.hasNext()) {
            ProductoByCategoria categoria = (ProductoByCategoria)iterator.next();
            // Each list is sorted in place, so the objects the modal displays are the ones already
            // ordered.
            Collections.sort(categoria.productos, new ProductoNameComparator(3));
         }
      }

      return categorias;
   }

   @Override
   public final void onPostExecute(List<ProductoByCategoria> categorias) {
      Inventario inventario = this.inventario;
      inventario.progressDialog.dismiss();
      // The data is set before showWithListener, so the modal has its products when it opens; the
      // callback receives this task and the very same list object.
      inventario.productoByCategoriaModal.setProductos(categorias);
      inventario.productoByCategoriaModal.showWithListener(new InventarioSelectionCallback(this, categorias, 1));
   }

   @Override
   public final void onPreExecute() {
      this.inventario.progressDialog.show();
   }
}
