/*
 * Applies the price level picked in a dialog to every sale row of the quotation. The click index
 * drives a pass over itemsContainer that skips children other than ViewItemProductoVenta and reads
 * each row's prices from its product's JSON array. Any exception is only printed, so rows handled
 * before a failure keep their new values.
 */
package com.solsavel.minegocio.fragment.cotizacion;

class PriceLevelListener implements android.content.DialogInterface.OnClickListener {
    
    public final com.solsavel.minegocio.fragment.cotizacion.AddCotizacion cotizacion;
    
    public PriceLevelListener(com.solsavel.minegocio.fragment.cotizacion.AddCotizacion cotizacion)     {
        this.cotizacion = cotizacion;
    }
    
    @java.lang.Override
    public final void onClick(android.content.DialogInterface dialog, int which) {
        try {
            for (int i = 0; i < cotizacion.itemsContainer.getChildCount(); ++i) {
                if (cotizacion.itemsContainer.getChildAt(i) instanceof com.solsavel.minegocio.view.ViewItemProductoVenta) {
                    com.solsavel.minegocio.view.ViewItemProductoVenta itemProducto = (com.solsavel.minegocio.view.ViewItemProductoVenta) cotizacion.itemsContainer.getChildAt(i);
                    org.json.JSONArray preciosVenta;
                    preciosVenta = new org.json.JSONArray(itemProducto.getProducto().getPreciosVentaJson());
                    // Rows whose product has fewer than which prices are left unchanged. A JSON
                    // error in any row stops the remaining rows.
                    if (which <= preciosVenta.length()) {
                        // Index 0 means no level, so the row's discount is reset instead of a
                        // price being written.
                        if (which == 0) {
                            itemProducto.resetDescuento();
                        } else {
                            // The list is offset by one: which 2 with prices [10.0, 12.5] writes
                            // 12.5, formatted with formatoCantidad.
                            itemProducto.precioInput.setText(cotizacion.formatoCantidad.format.format(preciosVenta.getDouble(which - 1)));
                        }
                    }
                }
            }
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
    }
}
