/*
 * First step of the delete-selection flow. It loads products grouped by category off the UI thread
 * and sorts each group by ProductoNameComparator mode 1. It then fills the product-by-category
 * modal and shows it with an InventarioSelectionCallback that receives this task, the same list
 * and the value 0.
 */
package com.solsavel.minegocio.fragment.inventario;

import com.solsavel.minegocio.fragment.cotizacion.ProductoNameComparator;
import android.os.AsyncTask;

import com.solsavel.minegocio.modelo.ProductoByCategoria;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

class DeleteSelectionLoadTask extends AsyncTask<Void, Void, List<ProductoByCategoria>> {
   public static final int TIPO = 0;
   public final Inventario inventario;

   public DeleteSelectionLoadTask(Inventario inventario) {
      this.inventario = inventario;
   }

   @Override
   public final List<ProductoByCategoria> doInBackground(Void... params) {
      List categorias = ProductoByCategoria.listarPorCategoria(this.inventario.getActivity());
      // listarPorCategoria may return null. In that case sorting is skipped, and null goes on to
      // onPostExecute, which hands it to the modal unchanged.
      if (categorias != null) {
         Iterator iterator = categorias.iterator();

         while(iterator.hasNext()) {
            ProductoByCategoria categoria = (ProductoByCategoria)iterator.next();
            Collections.sort(categoria.productos, new ProductoNameComparator(1));
         }
      }

      return categorias;
   }

   @Override
   public final void onPostExecute(List<ProductoByCategoria> categorias) {
      Inventario inventario = this.inventario;
      inventario.progressDialog.dismiss();
      inventario.productoByCategoriaModal.setProductos(categorias);
      // The callback gets this task so it can reach inventario later, as DeleteSelectedCallback
      // does.
      inventario.productoByCategoriaModal.showWithListener(new InventarioSelectionCallback(this, categorias, 0));
   }

   @Override
   public final void onPreExecute() {
      this.inventario.progressDialog.show();
   }
}
