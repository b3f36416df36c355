/*
 * Bridges the category filter modal to the inventory screen. The Categoria picked in the modal
 * goes unchanged to Inventario.filterByCategoria for the instance given at construction.
 */
package com.solsavel.minegocio.fragment.inventario;

import com.solsavel.minegocio.modal.CategoriaFiltroModal;
import com.solsavel.minegocio.modelo.Categoria;

class CategoriaFilterListener implements CategoriaFiltroModal.OnSelectCategoria {
   public final Inventario inventario;

   public CategoriaFilterListener(Inventario inventario) {
      this.inventario = inventario;
   }

   @Override
   public final void setOnSelectCategoria(Categoria categoria) {
      Inventario.filterByCategoria(this.inventario, categoria);
   }
}
