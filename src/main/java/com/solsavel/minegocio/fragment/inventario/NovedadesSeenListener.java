/*
 * When its dialog button is clicked, marks the news notice as seen by writing false under
 * "update_novedades_41" in the "novedades" preferences. It writes only while the fragment still
 * has both an activity and a context, and apply stores the value asynchronously.
 */
package com.solsavel.minegocio.fragment.inventario;

import android.content.DialogInterface;

class NovedadesSeenListener implements DialogInterface.OnClickListener {
    public final Inventario inventario;

    public NovedadesSeenListener(Inventario inventario) {
        this.inventario = inventario;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Inventario inventario = this.inventario;
        if (!(inventario.getActivity() == null || inventario.getContext() == null)) {
            inventario.getActivity().getSharedPreferences("novedades", 0).edit().putBoolean("update_novedades_41", false).apply();
        }
    }
}
