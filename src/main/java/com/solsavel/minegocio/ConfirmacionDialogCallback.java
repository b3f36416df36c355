package com.solsavel.minegocio;
import com.solsavel.minegocio.util.Mensaje;

/**
 * Answer of Mensaje.confirmacion: true when the user accepted, false when declined.
 */
public interface ConfirmacionDialogCallback {
    void ejecutar(boolean op);
}
