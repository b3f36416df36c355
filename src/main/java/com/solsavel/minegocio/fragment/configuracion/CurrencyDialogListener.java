/*
 * Saves the currency symbol typed in the dialog to the "config" preferences under "simbolo_moneda"
 * and confirms the change with a toast. The cancel button only closes the dialog.
 */
package com.solsavel.minegocio.fragment.configuracion;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.util.ValidarInput;

/**
 * Closes the currency dialog on any button.
 */
class CurrencyDialogListener implements View.OnClickListener {
    public final Configuracion fragment;
    public final Dialog dialog;
    public final EditText input;

    public CurrencyDialogListener(Configuracion fragment, AlertDialog alertDialog, EditText editText) {
        super();
        this.fragment = fragment;
        dialog = alertDialog;
        input = editText;
    }

    @Override
    public void onClick(View v) {
        // The local copy shadows the field. Both refer to the same dialog.
        Dialog dialog = this.dialog;
        dialog.dismiss();

        switch (v.getId()) {
            case R.id.btn_aceptar: {
                // The input is trimmed and upper-cased, so " usd " is saved as "USD". Blank input
                // saves nothing.
                String s = this.input.getText().toString().trim().toUpperCase();
                if (!ValidarInput.isBlank(s)) {
                    // apply() writes in the background without blocking the click, so the toast
                    // appears at once. A later read of "simbolo_moneda" from "config" sees the new
                    // value.
                    fragment.getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("simbolo_moneda", s).apply();
                    Toast.makeText(fragment.getActivity(), R.string.cambios_guardados, Toast.LENGTH_SHORT).show();
                } else {
                    dialog.dismiss();
                }
            }
            // Button ids other than these two only close the dialog.
            break;
            case R.id.btn_moneda_cancelar: {
                dialog.dismiss();
            }
            break;
        }
    }
}
