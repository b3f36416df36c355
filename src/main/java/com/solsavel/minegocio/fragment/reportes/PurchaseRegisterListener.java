/*
 * Handles the server's answer to a purchase verification. On success it runs the same grant steps
 * as the local signature path in PurchaseConsumeListener: save the unlock value, run Reporte$3 on
 * the UI thread and register the purchase. On failure it shows the purchase-not-registered
 * message.
 */
package com.solsavel.minegocio.fragment.reportes;

import com.android.billingclient.api.Purchase;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.util.ManagerNetwork;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.SystemConfig;
import com.solsavel.minegocio.util.ValidarInput;

public final class PurchaseRegisterListener implements ManagerNetwork.ListenerResult {

    public final Purchase purchase;

    /**
     * Receives the business name from PurchaseConsumeListener; a blank value is sent as "SN".
     */
    public final String paymentType;

    /**
     * Receives the token from PurchaseConsumeListener; null is sent as the text "null".
     */
    public final String userId;

    public final Reporte reporte;

    public PurchaseRegisterListener(Reporte reporte, Purchase purchase, String paymentType, String userId) {
        this.reporte = reporte;
        this.purchase = purchase;
        this.paymentType = paymentType;
        this.userId = userId;
    }

    @Override
    public final void result(boolean response) {
        // Dismissed before the branch, so the dialog shown before verifyPurchase closes on both
        // outcomes.
        this.reporte.loadingDialog.dismiss();
        if(response){
            SystemConfig.saveSystemValues(this.reporte.getActivity(), "8f3e2d1cOb9a8f7e6d5c4b1adb7f90e1c2a34b589d0e1a2f");
            this.reporte.getActivity().runOnUiThread(new Reporte$3(this.reporte));
            ManagerNetwork.registerPurchase(this.reporte.getActivity(), this.purchase.getOrderId(),
                    ValidarInput.isBlank(this.paymentType)?"SN":this.paymentType,
                    this.purchase.getPurchaseToken(), userId==null?"null":userId);
            return;
        }
        Mensaje.showMessage(this.reporte.getActivity(), null, R.string.msj_error_compra_no_registrada, null);
    }
}
