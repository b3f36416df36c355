package com.solsavel.minegocio.fragment.inventario;

import com.solsavel.minegocio.util.Mensaje;

class Inventario$12 implements Mensaje.TaskPostMsj {
   public final Inventario inventario;

   public Inventario$12(Inventario inventario) {
      this.inventario = inventario;
   }

   /**
    * Starts an import (operation 20) with a null Uri, so it reads inv.mn from the external
    * Documents directory.
    */
   @Override
   public final void postMsj() {
      (new Inventario$18(this.inventario, 20, null)).execute(new Void[0]);
   }
}
