/*
 * Handles the discount dialog's buttons. Every click hides the keyboard and closes the dialog, and
 * the apply button first copies the previewed amount into the row's amount field and restyles the
 * row's percent button.
 */
package com.solsavel.minegocio.fragment.cotizacion;

import com.solsavel.minegocio.R;

class DiscountDialogListener implements android.view.View.OnClickListener {
    
    public final com.solsavel.minegocio.fragment.cotizacion.AddCotizacion cotizacion;
    
    public final android.widget.EditText campoMotivo;
    
    public final android.widget.TextView etiquetaDescuento;
    
    public final android.widget.Button botonPorcentaje;
    
    public final android.widget.EditText campoMonto;
    
    public final androidx.appcompat.app.AlertDialog dialogo;
    
    public DiscountDialogListener(com.solsavel.minegocio.fragment.cotizacion.AddCotizacion cotizacion, android.widget.EditText campoMotivo, android.widget.TextView etiquetaDescuento, android.widget.Button botonPorcentaje, android.widget.EditText campoMonto, androidx.appcompat.app.AlertDialog dialogo)     {
        this.cotizacion = cotizacion;
        this.campoMotivo = campoMotivo;
        this.etiquetaDescuento = etiquetaDescuento;
        this.botonPorcentaje = botonPorcentaje;
        this.campoMonto = campoMonto;
        this.dialogo = dialogo;
    }
    
    @java.lang.Override
    public final void onClick(android.view.View v) {
        // The keyboard is hidden on every click, using campoMotivo's window token, so it does not
        // stay open after the dialog closes.
        android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) cotizacion.getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(campoMotivo.getWindowToken(), 0);
        if (v.getId() == R.id.btnAplicar) {
            // The discount is applied only from btnAplicar with a valid preview. The cast
            // relies on the tag being the Float set by DiscountPercentWatcher.
            if (etiquetaDescuento.getTag() != null) {
                // Tag 1 marks the row as percent-discounted, which QuotationLoadTask checks when loading.
                botonPorcentaje.setTag(1);
                botonPorcentaje.setText("-%");
                botonPorcentaje.setBackgroundResource(R.drawable.bg_tag_porcentaje);
                // The previewed Float is written with formatoCantidad, not with the formatoPrecio
                // used for the preview text.
                campoMonto.setText(cotizacion.formatoCantidad.format.format((float) etiquetaDescuento.getTag()));
            }
        }
        // Any other button, or apply with no valid preview, closes the dialog without changing the
        // row.
        dialogo.dismiss();
    }
}
