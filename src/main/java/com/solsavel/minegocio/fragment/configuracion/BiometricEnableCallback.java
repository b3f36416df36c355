/*
 * After a successful biometric prompt started from the access-option dialog, turns on biometric
 * access through AppConfig for the host activity and then opens the details screen on the fragment
 * held by InventarioAccessOptionListener.
 */
package com.solsavel.minegocio.fragment.configuracion;

import com.solsavel.minegocio.util.AccessRestrictedManager;
import com.solsavel.minegocio.util.AppConfig;

class BiometricEnableCallback implements AccessRestrictedManager.SuccesAccessBiometric {
    public final InventarioAccessOptionListener parent;

    public BiometricEnableCallback(InventarioAccessOptionListener accessOptionListener) {
        super();
        parent = accessOptionListener;
    }

    @Override
    public void succesAccesBiometricListener() {
        AppConfig.setAccesoBiometric(parent.fragment.getActivity(), true);
        parent.fragment.openDetailsScreen();
    }
}
