/*
 * Handles the two buttons of the coupon dialog built in Configuracion.onClick. Accept checks the
 * typed code locally. If the code passes, Accept shows a pending message, hides the button row and
 * sends the code with the app token to ManagerNetwork.redeemCoupon. CouponResultListener later
 * reads this object's fields to update the same dialog. Cancel only dismisses the dialog.
 */
package com.solsavel.minegocio.fragment.configuracion;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.ManagerNetwork;
import com.solsavel.minegocio.util.ValidarInput;

import java.util.regex.Pattern;

import unnamed.ViewHelper;

class CouponDialogListener implements View.OnClickListener {
    public final Configuracion fragment;
    public final AlertDialog dialog;
    public final EditText input;
    public final TextView statusText;
    /**
     * Hidden while a request is pending. CouponResultListener shows it again after a failure.
     */
    public final ViewGroup retryLayout;

    public CouponDialogListener(Configuracion fragment, AlertDialog ref1, EditText editText, TextView info, ViewGroup layout) {
        super();
        this.fragment = fragment;
        dialog = ref1;
        input = editText;
        statusText = info;
        retryLayout = layout;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_aceptar:
                String key = ViewHelper.getTrimmedText(input);
                // A valid code has exactly 10 characters, each a letter, a digit or one of - _ . +
                // space $ / %. After trimming, "AB12-CD34_" passes, while "AB12" fails on length.
                if (ValidarInput.isBlank(key) || !Pattern.compile("([a-zA-Z]|\\d|-|_|\\.|\\+| |\\$|/|%)+").matcher(key).matches() || key.length() != 10) {
                    statusText.setText(fragment.getString(R.string.cupon_codigo_no_valido));
                    statusText.setTextColor(Color.RED);
                } else {
                    statusText.setText(fragment.getString(R.string.cupon_verificando));
                    statusText.setTextColor(fragment.getActivity().getColor(R.color.cupon_pendiente));
                    retryLayout.setVisibility(View.INVISIBLE);

                    String id = AppConfig.getTokenGcm(fragment.getActivity());
                    // A missing token is sent as the text "null".
                    if (id == null) {
                        id = "null";
                    }

                    ManagerNetwork.redeemCoupon(fragment.getActivity(), key, id, new CouponResultListener(this));
                }
                break;
            case R.id.btn_cupon_cancelar:
                dialog.dismiss();
                break;
        }
    }
}
