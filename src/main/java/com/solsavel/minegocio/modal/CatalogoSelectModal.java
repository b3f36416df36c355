/*
 * Offers two catalogue outputs. openSelect stores the listener and shows the dialog. A click on
 * any view that uses this class as its click listener closes the dialog and calls exactly one of
 * the two listener methods. The check boxes and format group must be assigned before the generate
 * button is pressed, since onClick reads them then.
 */
package com.solsavel.minegocio.modal;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import com.solsavel.minegocio.R;

/**
 * Chooses between the simple product catalogue and one with the checked fields (list or grid).
 * The caller fills the check boxes and the format group from its own layout.
 */
public class CatalogoSelectModal extends AlertDialog implements View.OnClickListener {

    public interface CatalogoSelectOption {
        void customCatalogoSelect(boolean nombre, boolean clave, boolean venta, boolean compra, boolean cantidad,
                                  boolean foto, boolean info, boolean existencia, boolean precioMayoreo, boolean isGrid);

        void simpleCatalogoSelect();
    }

    /**
     * These stay null until the caller assigns them from its layout; only the generate path reads
     * them.
     */
    public CheckBox cbNombre, cbClave, cbVenta, cbCompra, cbCantidad, cbFoto, cbInfo, cbExistencia, cbPrecioMayoreo;
    public RadioGroup rgFormato;
    public CatalogoSelectOption listener;

    public CatalogoSelectModal(Context context, int themeResId) {
        super(context, themeResId);
    }

    public final void openSelect(CatalogoSelectOption listener) {
        this.listener = listener;
        super.show();
    }

    @Override
    public void onClick(View view) {
        // Dismissing first closes the dialog before the listener starts its work. Any id other
        // than btn_catalogo_generar, not only a cancel button, picks the simple catalogue.
        dismiss();
        if (view.getId() == R.id.btn_catalogo_generar) {
            // isGrid is true only when the grid radio button is checked, so no selection and the
            // list option both give false.
            listener.customCatalogoSelect(cbNombre.isChecked(), cbClave.isChecked(), cbVenta.isChecked(),
                    cbCompra.isChecked(), cbCantidad.isChecked(), cbFoto.isChecked(), cbInfo.isChecked(),
                    cbExistencia.isChecked(), cbPrecioMayoreo.isChecked(),
                    rgFormato.getCheckedRadioButtonId() == R.id.rb_catalogo_cuadricula);
        } else {
            listener.simpleCatalogoSelect();
        }
    }
}
