/*
 * Controls access to the program, either by biometrics or by a password typed into this dialog.
 * requestAccess first tries the biometric prompt. Otherwise it stores the listener and shows the
 * dialog. Pressing accept dismisses the dialog and tells that listener whether the typed text
 * matches the configured access password. onClick uses the listener without a null check, so the
 * dialog should only be opened through requestAccess.
 */
package com.solsavel.minegocio.modal;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.util.AccessRestrictedManager;
import com.solsavel.minegocio.util.AppConfig;

import unnamed.ViewHelper;

/**
 * Modal para validar el acceso al programa, deberá llenarse luego de
 * indicar la contraseña.
 */
public class AccesoModal extends AlertDialog implements View.OnClickListener {
    public final EditText txtPassword;
    /**
     * Set only when requestAccess takes the password path, and replaced on each such request.
     */
    public SetValidarAcceso accessListener;

    public AccesoModal(FragmentActivity act) {
        super(act);
        View vModal = LayoutInflater.from(act).inflate(R.layout.modal_validar_acceso, null, false);
        txtPassword = vModal.findViewById(R.id.txtPassword);
        vModal.findViewById(R.id.btnAceptar).setOnClickListener(this);

        setView(vModal);
    }

    public final void requestAccess(final FragmentActivity actForBiometric, final SetValidarAcceso listener) {
        if (AccessRestrictedManager.isBiometricAccessAvailable(getContext())){
            AccessRestrictedManager.showBiometricPrompt(
                actForBiometric,
                getContext(),
                () -> listener.onValidarAcceso(true)
            );
            // The listener is not stored on this path, and the dialog is not shown; the callback
            // shown here reports only true.
            return;
        }

        accessListener = listener;
        // Clears the previous attempt so that old text is never resubmitted.
        txtPassword.getText().clear();
        super.show();
    }

    @Override
    public final void onClick(View view) {
        if(view.getId() == R.id.btnAceptar) {
            super.dismiss();
            // String.equals is an exact, case-sensitive match; if the stored password is null, the
            // result is false.
            boolean ok = ViewHelper.getTrimmedText(txtPassword).equals(AppConfig.getPasswordAccess(getContext()));
            accessListener.onValidarAcceso(ok);
        }
    }

    public interface SetValidarAcceso {
        void onValidarAcceso(boolean acceso);
    }
}
