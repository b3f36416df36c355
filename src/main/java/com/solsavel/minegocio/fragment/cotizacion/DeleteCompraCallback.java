/*
 * Deletes a confirmed purchase order from the "pedido" table by folio. Only if a row was removed
 * does it drop the order from the list adapter, close the detail dialog and show a toast;
 * otherwise the dialog stays open and a failure toast is shown.
 */
package com.solsavel.minegocio.fragment.cotizacion;

import android.widget.Toast;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.BD_MiNegocio;
import com.solsavel.minegocio.modelo.OrdenCompra;
import com.solsavel.minegocio.util.Mensaje;

/**
 * Elimina la orden de compra tras confirmarlo el usuario.
 */
class DeleteCompraCallback implements Mensaje.TaskPostMsj {

    public final CompraDialogListener click;

    public DeleteCompraCallback(CompraDialogListener click) {
        this.click = click;
    }

    @Override
    public void postMsj() {
        OrdenCompra compra = click.compra;
        OrdenCompraList owner = click.owner;
        BD_MiNegocio bd = new BD_MiNegocio(owner.activity);
        // The folio is concatenated into the where clause; a count of 0 means nothing matched.
        int deleted = bd.deleteRows("pedido",
                "folio=" + compra.folio);
        if(deleted > 0){
            // The cast relies on onViewCreated having set an Adaptador on listContainer.
            OrdenCompraList.Adaptador adaptador =
                    (OrdenCompraList.Adaptador) owner.listContainer.getAdapter();
            adaptador.items.remove(compra);
            adaptador.notifyDataSetChanged();
            click.dialog.dismiss();
            Toast.makeText(owner.getActivity(), R.string.txt_item_delete, Toast.LENGTH_SHORT).show();
        }
        else
            Toast.makeText(owner.getActivity(), R.string.txt_item_no_delete, Toast.LENGTH_SHORT).show();
    }
}
