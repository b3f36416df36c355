/*
 * Handles a pick in the decimal-format list by saving the chosen position in the "config"
 * preferences and showing a short toast.
 */
package com.solsavel.minegocio.fragment.configuracion;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.solsavel.minegocio.R;

class DecimalFormatListener implements DialogInterface.OnClickListener {
    /**
     * The fragment supplies the Activity used for preferences and the toast, so it must still be
     * attached when an item is picked.
     */
    public final Configuracion fragment;

    public DecimalFormatListener(Configuracion fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is zero-based, so "tipo_formato" stores 1 to 3, matching the FormatoDecimal
        // argument of each preview.
        fragment.getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putInt("tipo_formato", ++which).apply();
        Toast.makeText(fragment.getActivity(), R.string.cambios_guardados, Toast.LENGTH_SHORT).show();
    }
}
