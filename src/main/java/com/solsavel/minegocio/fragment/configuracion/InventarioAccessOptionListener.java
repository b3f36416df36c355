/*
 * Handles the two-item choice that the access button shows when biometrics can be used but are not
 * enabled yet. Item 0 opens the details screen directly. Any other item starts a biometric prompt,
 * and BiometricEnableCallback handles its success.
 */
package com.solsavel.minegocio.fragment.configuracion;

import android.content.DialogInterface;

import com.solsavel.minegocio.util.AccessRestrictedManager;

class InventarioAccessOptionListener implements DialogInterface.OnClickListener {
    public final Configuracion fragment;

    public InventarioAccessOptionListener(Configuracion fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            fragment.openDetailsScreen();
        } else {
            AccessRestrictedManager.showBiometricPrompt(fragment.getActivity(), fragment.getActivity(), new BiometricEnableCallback(this));
        }
    }
}
