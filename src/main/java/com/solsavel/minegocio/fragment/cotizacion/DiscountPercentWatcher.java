/*
 * Updates a live preview of the discounted price as a percentage is typed. The text is parsed,
 * capped at 100 and applied to precioBase, and the result is shown with prefijo in etiquetaMonto.
 * Only afterTextChanged does any work; the other two callbacks are empty.
 */
package com.solsavel.minegocio.fragment.cotizacion;

class DiscountPercentWatcher implements android.text.TextWatcher {
    
    public final com.solsavel.minegocio.fragment.cotizacion.AddCotizacion cotizacion;
    
    public final android.widget.EditText campoDescuento;
    
    /**
     * Price the percentage is taken off; it is fixed when the watcher is built.
     */
    public final float precioBase;
    
    public final android.widget.TextView etiquetaMonto;
    
    public final java.lang.String prefijo;
    
    public DiscountPercentWatcher(com.solsavel.minegocio.fragment.cotizacion.AddCotizacion cotizacion, android.widget.EditText campoDescuento, float precioBase, android.widget.TextView etiquetaMonto, java.lang.String prefijo)     {
        this.cotizacion = cotizacion;
        this.campoDescuento = campoDescuento;
        this.precioBase = precioBase;
        this.etiquetaMonto = etiquetaMonto;
        this.prefijo = prefijo;
    }
    
    @java.lang.Override
    public final void onTextChanged(java.lang.CharSequence s, int start, int before, int count) {
    }
    
    @java.lang.Override
    public final void afterTextChanged(android.text.Editable s) {
        try {
            java.lang.Float porcentajeDescuento = java.lang.Float.parseFloat(s.toString());
            // Input over 100 is rewritten to 100 in both the field and the calculation, so the
            // amount stops at zero. Negative input is not capped, so -10 gives 110% of the base.
            if (porcentajeDescuento > 100) {
                campoDescuento.setText("100");
                porcentajeDescuento = (float) 100;
            }
            // For example, 25 gives a factor of 0.75, so a base of 200 previews 150.
            java.lang.Float descuento = 1 - (porcentajeDescuento / 100);
            java.lang.Float monto = precioBase * descuento;
            etiquetaMonto.setText(prefijo + cotizacion.formatoPrecio.format.format(monto));
            // The tag holds the amount as a Float, or null when the text does not parse. DiscountDialogListener
            // applies the discount only when it is non-null.
            etiquetaMonto.setTag(monto);
        } catch (java.lang.Exception e) {
            // Text that does not parse as a float, such as a lone minus sign, shows prefijo
            // followed by an ellipsis.
            etiquetaMonto.setText(prefijo + "...");
            etiquetaMonto.setTag(null);
        }
    }
    
    @java.lang.Override
    public final void beforeTextChanged(java.lang.CharSequence s, int start, int count, int after) {
    }
}
