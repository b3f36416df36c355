package com.solsavel.minegocio.fragment.configuracion;

import com.solsavel.minegocio.util.AccessRestrictedManager;
import com.solsavel.minegocio.util.AppConfig;

/**
 * Biometric access is enabled in AppConfig only after the prompt succeeds. The screen opens
 * afterwards.
 */
class Configuracion$13$1 implements AccessRestrictedManager.SuccesAccessBiometric {
    public final Configuracion$13 parent;

    public Configuracion$13$1(Configuracion$13 ref1) {
        super();
        parent = ref1;
    }

    @Override
    public void succesAccesBiometricListener() {
        AppConfig.setAccesoBiometric(parent.fragment.getActivity(), true);
        parent.fragment.openDetailsScreen();
    }
}
