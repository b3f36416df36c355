/*
 * Routes the result of an access check from AccesoModal to one of two fragments that own a
 * discount dialog. The constructor captures the fragment, the price input, the button, the amount
 * and a kind selector, and onValidarAcceso later uses them unchanged. Kind 0 expects an
 * AddCotizacion and any other kind expects an AgregarVenta. The fragment must match the kind, or
 * the cast in onValidarAcceso throws ClassCastException.
 */
package unnamed;

import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.fragment.cotizacion.AddCotizacion;
import com.solsavel.minegocio.fragment.ventas.AgregarVenta;
import com.solsavel.minegocio.modal.AccesoModal;

public final class AccessValidationCallback implements AccesoModal.SetValidarAcceso {
    /**
     * Selects the fragment type: 0 means AddCotizacion and every other value means AgregarVenta.
     */
    public final int kind;
    public final Fragment fragment;
    public final EditText input;
    public final Button button;
    public final float amount;

    public AccessValidationCallback(Fragment fragment, EditText input, Button button, float amount, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.input = input;
        this.button = button;
        this.amount = amount;
    }

    @Override // com.solsavel.minegocio.modal.AccesoModal.SetValidarAcceso
    public final void onValidarAcceso(boolean acceso) {
        int i = this.kind;
        float f = this.amount;
        Button button = this.button;
        EditText editText = this.input;
        Fragment fragment = this.fragment;
        switch (i) {
            case 0:
                AddCotizacion addCotizacion = (AddCotizacion) fragment;
                // If access is granted, the discount dialog opens with the same input, button and
                // amount. If denied, a short toast appears.
                if (acceso) {
                    addCotizacion.showDescuentoDialog(editText, button, f);
                    return;
                } else {
                    Toast.makeText(addCotizacion.getActivity(), R.string.toast_validar_fail, Toast.LENGTH_SHORT).show();
                    return;
                }
            default:
                // Mirrors case 0 for sales: granted access opens mostrarDialogoDescuento with the
                // captured input, button and amount, and denial shows the same failure toast.
                AgregarVenta agregarVenta = (AgregarVenta) fragment;
                if (acceso) {
                    agregarVenta.mostrarDialogoDescuento(editText, button, f);
                    return;
                } else {
                    Toast.makeText(agregarVenta.getActivity(), R.string.toast_validar_fail, Toast.LENGTH_SHORT).show();
                    return;
                }
        }
    }
}
