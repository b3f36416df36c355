/*
 * Receives the outcome of a coupon redemption for CouponDialogListener. While the dialog is still
 * showing, the result is written into its status text, and a failure also brings the buttons back
 * for a retry. Once the dialog is gone, only a success is reported, as a long toast. In both cases
 * a success stores a value through SystemConfig.saveSystemValues and clears the runtime flag.
 */
package com.solsavel.minegocio.fragment.configuracion;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.util.ManagerNetwork;
import com.solsavel.minegocio.util.SystemConfig;

class CouponResultListener implements ManagerNetwork.ListenerResult {
    public final CouponDialogListener owner;

    public CouponResultListener(CouponDialogListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void result(boolean success) {
        TextView statusText = owner.statusText;
        Configuracion fragment = owner.fragment;

        if (owner.dialog.isShowing()) {
            if (success) {
                statusText.setText(fragment.getString(R.string.cupon_canjeado));
                statusText.setTextColor(Color.GREEN);
                SystemConfig.saveSystemValues(fragment.getActivity(), "UNLOCK_VALUE_PLACEHOLDER");
                SystemConfig.setRuntimeFlag(fragment.getActivity(), false);
            } else {
                statusText.setText(fragment.getString(R.string.cupon_no_canjeado));
                statusText.setTextColor(Color.RED);
                owner.retryLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (success) {
                Toast.makeText(fragment.getActivity(), R.string.cupon_canjeado, Toast.LENGTH_LONG).show();
                SystemConfig.saveSystemValues(fragment.getActivity(), "UNLOCK_VALUE_PLACEHOLDER");
                SystemConfig.setRuntimeFlag(fragment.getActivity(), false);
            }
        }
    }
}
