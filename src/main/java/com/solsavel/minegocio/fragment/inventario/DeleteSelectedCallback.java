/*
 * Runs after a confirmation message and starts a DeleteSelectedTask. That task uses the Inventario
 * held by the load task and the category list this callback was built with.
 */
package com.solsavel.minegocio.fragment.inventario;

import com.solsavel.minegocio.util.Mensaje;

import java.util.List;

class DeleteSelectedCallback implements Mensaje.TaskPostMsj {
   public final DeleteSelectionLoadTask task;
   public final List categorias;

   public DeleteSelectedCallback(DeleteSelectionLoadTask task, List categorias) {
      this.task = task;
      this.categorias = categorias;
   }

   @Override
   public final void postMsj() {
      Inventario inventario = this.task.inventario;
      new DeleteSelectedTask(inventario, this.categorias).execute(new Void[0]);
   }
}
