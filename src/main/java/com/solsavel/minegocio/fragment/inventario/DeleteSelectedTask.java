/*
 * Deletes the products ticked in the product-by-category modal. onPreExecute shows the
 * Inventario's progress dialog, and doInBackground gathers the ticked products from every
 * category, sorts them and deletes them through Producto.deleteList. onPostExecute then dismisses
 * the dialog and reports the outcome, and on success it reloads the list with a RequestBD.
 */
package com.solsavel.minegocio.fragment.inventario;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.fragment.cotizacion.ProductoNameComparator;
import android.os.AsyncTask;

import com.solsavel.minegocio.modelo.Producto;
import com.solsavel.minegocio.modelo.ProductoByCategoria;
import com.solsavel.minegocio.util.Mensaje;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

class DeleteSelectedTask extends AsyncTask<Void, Void, Boolean> {
   public static final int TIPO = 0;
   public final Inventario inventario;
   public final List categorias;

   public DeleteSelectedTask(Inventario inventario, List categorias) {
      this.inventario = inventario;
      this.categorias = categorias;
   }

   @Override
   public final Boolean doInBackground(Void... params) {
      ArrayList seleccionados = new ArrayList();
      Iterator itCategorias = this.categorias.iterator();

      while(itCategorias.hasNext()) {
         Iterator itProductos = ((ProductoByCategoria)itCategorias.next()).productos.iterator();

         while(itProductos.hasNext()) {
            Producto producto = (Producto)itProductos.next();
            // A product counts as selected only when its tag is non-null and true. Untagged
            // products are skipped, so with nothing ticked an empty list reaches deleteList.
            if (producto.tag != null && (Boolean)producto.tag) {
               seleccionados.add(producto);
            }
         }
      }

      // The comparator is built with mode 2; how that mode orders products is defined in
      // ProductoNameComparator.
      Collections.sort(seleccionados, new ProductoNameComparator(2));
      return Producto.deleteList(this.inventario.getActivity(), seleccionados);
   }

   @Override
   public final void onPostExecute(Boolean exito) {
      Inventario inventario = this.inventario;
      inventario.progressDialog.dismiss();
      // The reload starts only after a successful delete, so the list is rebuilt without the
      // removed items; a failure keeps the current list and shows the save error.
      if (exito) {
         Mensaje.showMessage(inventario.getActivity(), null, R.string.cambios_guardados, null);
         (inventario.new RequestBD()).execute(new Void[0]);
      } else {
         Mensaje.showMessage(inventario.getActivity(), null, R.string.error_guardar, null);
      }
   }

   @Override
   public final void onPreExecute() {
      this.inventario.progressDialog.show();
   }
}
