/*
 * Handles the buttons of an item's discount dialog. Every click first moves focus to the discount
 * field and hides the keyboard opened for campoEntrada, then closes the dialog. Only the apply
 * button changes anything: it marks botonDescuento as discounted and copies the Float stored in
 * etiquetaPrecio's tag into the discount field.
 */
package com.solsavel.minegocio.fragment.ventas;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.solsavel.minegocio.R;

class DescuentoDialogListener implements View.OnClickListener {
    public final AgregarVenta venta;
    public final EditText campoDescuento;
    public final EditText campoEntrada;
    public final TextView etiquetaPrecio;
    public final Button botonDescuento;
    public final AlertDialog dialogo;

    public DescuentoDialogListener(AgregarVenta venta, EditText campoDescuento, EditText campoEntrada, TextView etiquetaPrecio, Button botonDescuento, AlertDialog dialogo) {
        this.venta = venta;
        this.campoDescuento = campoDescuento;
        this.campoEntrada = campoEntrada;
        this.etiquetaPrecio = etiquetaPrecio;
        this.botonDescuento = botonDescuento;
        this.dialogo = dialogo;
    }

    @Override
    public final void onClick(View view) {
        // Focus moves to the discount field before the keyboard is hidden from campoEntrada's
        // window, so the entry field is no longer focused once the dialog closes.
        campoDescuento.requestFocus();
        InputMethodManager imm = (InputMethodManager) venta.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(campoEntrada.getWindowToken(), 0);

        int id = view.getId();
        if( id == R.id.btnAplicar ){
            int tipoDescuento = 1;
            // Without a tag on etiquetaPrecio nothing is applied, but the dialog is still
            // dismissed.
            if (etiquetaPrecio.getTag() != null) {
                // Tag 1 is the value the load tasks test to decide whether every item already has
                // a discount.
                botonDescuento.setTag(tipoDescuento);
                botonDescuento.setText("-%");
                botonDescuento.setBackgroundResource(R.drawable.boton_redondeado_xdesc);
                // The tag must hold a Float; it is written with formatoCantidad, the quantity
                // format, not the currency format.
                campoDescuento.setText(venta.formatoCantidad.format.format(((Float) etiquetaPrecio.getTag()).floatValue()));
            }
        }
        dialogo.dismiss();
    }
}
