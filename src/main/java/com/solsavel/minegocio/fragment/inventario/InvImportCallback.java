/*
 * Confirmation callback that starts an import with operation 20 and a null uri, so InvFileTask
 * reads inv.mn from the external documents folder.
 */
package com.solsavel.minegocio.fragment.inventario;

import com.solsavel.minegocio.util.Mensaje;

class InvImportCallback implements Mensaje.TaskPostMsj {
   public final Inventario inventario;

   public InvImportCallback(Inventario inventario) {
      this.inventario = inventario;
   }

   @Override
   public final void postMsj() {
      (new InvFileTask(this.inventario, 20, null)).execute(new Void[0]);
   }
}
