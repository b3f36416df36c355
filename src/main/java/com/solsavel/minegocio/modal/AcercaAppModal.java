package com.solsavel.minegocio.modal;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.util.IntentComun;

/**
 * Modal con datos de la aplicación.
 */
public class AcercaAppModal extends AlertDialog implements View.OnClickListener {

    public AcercaAppModal(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public final void onClick(View vBtn) {
        // The donate button opens a link and the close button closes the dialog.
        if(vBtn.getId() == R.id.btnDonar)
            IntentComun.openUri(
                getContext(),
                "https://www.paypal.com/donate/?hosted_button_id=YOUR_BUTTON_ID"
            );
        else if(vBtn.getId() == R.id.btn_cerrar)
            dismiss();
    }
}
