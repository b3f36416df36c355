/*
 * Adapts the catalogue selection modal's callback to Inventario.generateReport for one bound
 * Inventario. Its two methods have the same bodies as those of CatalogoReportGrantedListener.
 */
package com.solsavel.minegocio.fragment.inventario;

import android.content.ContentValues;

import com.solsavel.minegocio.modal.CatalogoSelectModal;

class CatalogoReportListener implements CatalogoSelectModal.CatalogoSelectOption {
   public final Inventario inventario;

   public CatalogoReportListener(Inventario inventario) {
      this.inventario = inventario;
   }

   @Override
   public final void customCatalogoSelect(boolean nombre, boolean clave, boolean venta, boolean compra, boolean cantidad, boolean foto, boolean info, boolean existencia, boolean precioMayoreo, boolean isGrid) {
      // The flags travel together as one ContentValues keyed by the parameter names rather than as
      // ten separate arguments.
      ContentValues values = new ContentValues();
      values.put("nombre", nombre);
      values.put("clave", clave);
      values.put("venta", venta);
      values.put("compra", compra);
      values.put("cantidad", cantidad);
      values.put("foto", foto);
      values.put("info", info);
      values.put("existencia", existencia);
      values.put("precioMayoreo", precioMayoreo);
      values.put("isGrid", isGrid);
      Inventario.generateReport(this.inventario, values);
   }

   @Override
   public final void simpleCatalogoSelect() {
      // The simple option hands generateReport null in place of the flag set.
      Inventario.generateReport(this.inventario, null);
   }
}
