/*
 * Handles a successful biometric check by opening the Details screen through the fragment. It
 * keeps no state beyond the fragment reference and has no failure branch.
 */
package com.solsavel.minegocio.fragment.configuracion;

import com.solsavel.minegocio.util.AccessRestrictedManager;

/**
 * A successful biometric check opens the Details screen with fragment 8.
 */
class InventarioBiometricCallback implements AccessRestrictedManager.SuccesAccessBiometric {
    public final Configuracion fragment;

    public InventarioBiometricCallback(Configuracion fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void succesAccesBiometricListener() {
        fragment.openDetailsScreen();
    }
}
