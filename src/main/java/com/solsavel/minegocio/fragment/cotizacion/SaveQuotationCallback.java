/*
 * After confirmation, deletes the quotation. On success the list is reloaded with the current
 * sort, the detail dialog closes and a success toast shows; otherwise an error toast shows and the
 * dialog stays open.
 */
package com.solsavel.minegocio.fragment.cotizacion;

import android.widget.Toast;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.util.Mensaje;

class SaveQuotationCallback implements Mensaje.TaskPostMsj {
    public final QuotationActionListener parent;

    public SaveQuotationCallback(QuotationActionListener parent) {
        this.parent = parent;
    }

    @Override
    public void postMsj() {
        if (parent.quotation.delete(parent.fragment.getActivity())) {
            // A fresh RequestBD also calls deleteExpired before listing, and it is stored as the
            // fragment's task when it starts.
            parent.fragment.new RequestBD(parent.fragment.sortOptions[parent.fragment.sortIndex]).execute(new Void[0]);
            parent.dialog.dismiss();
            Toast.makeText(parent.fragment.getActivity(), R.string.msj_success_delete, Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(parent.fragment.getActivity(), R.string.msj_server_error, Toast.LENGTH_SHORT).show();
    }
}
