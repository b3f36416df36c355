/*
 * Confirmation callback that closes the hosting activity and returns the quotation's folio under
 * "folio_cotizacion" with result code -1, which is Activity.RESULT_OK.
 */
package com.solsavel.minegocio.fragment.cotizacion;

import android.content.Intent;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.util.Mensaje;

class FinishWithFolioCallback implements Mensaje.TaskPostMsj {
    public final QuotationActionListener parent;

    public FinishWithFolioCallback(QuotationActionListener parent) {
        this.parent = parent;
    }

    @Override
    public void postMsj() {
        // Dismissed first so the detail dialog is closed before its activity finishes.
        parent.dialog.dismiss();
        Intent intent = new Intent();
        intent.putExtra("folio_cotizacion", parent.quotation.folio);
        parent.fragment.getActivity().setResult(-1, intent);
        parent.fragment.getActivity().finish();
        parent.fragment.getActivity().overridePendingTransition(0, R.anim.abc_slide_out_bottom);
    }
}
