/*
 * Builds a PDF of QR labels for the products ticked in the category lists, with the progress
 * dialog shown around the work. doInBackground collects the selected products, sorts them and
 * calls ReportePDF.buildQrLabelsPdf. onPostExecute either opens the PDF options or shows the save
 * error.
 */
package com.solsavel.minegocio.fragment.inventario;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.fragment.cotizacion.ProductoNameComparator;
import android.os.AsyncTask;

import com.solsavel.minegocio.modelo.Producto;
import com.solsavel.minegocio.modelo.ProductoByCategoria;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ReportePDF;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

class QrLabelsPdfTask extends AsyncTask<Void, Void, File> {
   public static final int TIPO = 0;
   public final Inventario inventario;
   public final List categorias;

   public QrLabelsPdfTask(Inventario inventario, List categorias) {
      this.inventario = inventario;
      this.categorias = categorias;
   }

   @Override
   public final File doInBackground(Void... params) {
      ArrayList seleccionados = new ArrayList();
      Iterator itCategorias = this.categorias.iterator();

      while(itCategorias.hasNext()) {
         Iterator itProductos = ((ProductoByCategoria)itCategorias.next()).productos.iterator();

         while(itProductos.hasNext()) {
            Producto producto = (Producto)itProductos.next();
            // Selected means tag is non-null and true; products with a null tag are left out.
            if (producto.tag != null && (Boolean)producto.tag) {
               seleccionados.add(producto);
            }
         }
      }

      // This uses comparator mode 4, while the delete tasks use 1 and 2; the order each mode gives
      // is set in ProductoNameComparator.
      Collections.sort(seleccionados, new ProductoNameComparator(4));

      try {
         return (new ReportePDF(this.inventario.getActivity())).buildQrLabelsPdf(seleccionados);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   @Override
   public final void onPostExecute(File pdf) {
      Inventario inventario = this.inventario;
      inventario.progressDialog.dismiss();
      if (pdf == null) {
         Mensaje.showMessage(inventario.getActivity(), null, R.string.error_guardar, null);
      } else {
         inventario.showPdfOptions(pdf);
      }
   }

   @Override
   public final void onPreExecute() {
      this.inventario.progressDialog.show();
   }
}
