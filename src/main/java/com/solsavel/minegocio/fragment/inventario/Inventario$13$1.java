package com.solsavel.minegocio.fragment.inventario;

import com.solsavel.minegocio.util.Mensaje;

import java.util.List;

class Inventario$13$1 implements Mensaje.TaskPostMsj {
   public final Inventario$13 task;
   public final List categorias;

   public Inventario$13$1(Inventario$13 task, List categorias) {
      this.task = task;
      this.categorias = categorias;
   }

   /**
    * Deletes the products tagged as selected within the category list the selector was loaded
    * with.
    */
   @Override
   public final void postMsj() {
      Inventario inventario = this.task.inventario;
      new Inventario$14(inventario, this.categorias).execute(new Void[0]);
   }
}
