/*
 * Shows a menu of inventory configuration choices: each listed button id maps to a fixed integer
 * option sent to the InventarioOptionListener that showFor stores, and every click then closes the
 * dialog.
 */
package com.solsavel.minegocio.modal;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.fragment.inventario.InventarioOptionListener;

public class InventarioConfiguracionModal extends AlertDialog implements View.OnClickListener {

    public interface OnSelectOption {
        void selectOption(int option);
    }

    public InventarioOptionListener listener;

    public InventarioConfiguracionModal(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void showFor(InventarioOptionListener listener) {
        this.listener = listener;
        super.show();
    }

    @Override
    public void onClick(View view) {
        // Ids not listed here send no option but still close the dialog; showFor must have set the
        // listener before a listed button is clicked.
        switch (view.getId()) {
            case R.id.clientesImagenes:
                listener.selectOption(20);
                break;
            case R.id.clientesTexto:
                listener.selectOption(51);
                break;
            case R.id.formapagoImagenes:
                listener.selectOption(50);
                break;
            case R.id.formapagoTexto:
                listener.selectOption(10);
                break;
            case R.id.listasImagenes:
                listener.selectOption(42);
                break;
            case R.id.listasTexto:
                listener.selectOption(40);
                break;
            case R.id.preciosVenta:
                listener.selectOption(30);
                break;
            case R.id.tiposExistencia:
                listener.selectOption(44);
                break;
        }

        this.dismiss();
    }
}
