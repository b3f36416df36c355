package com.solsavel.minegocio.modelo;

/**
 * A product name with the quantity sold or bought and its total amount.
 */
public class ItemProductoTotal {
    public final String nombreProducto;
    public final double cantidad;
    public final double total;

    public ItemProductoTotal(String nombreProducto, double cantidad, double total) {
        this.nombreProducto = nombreProducto;
        this.cantidad = cantidad;
        this.total = total;
    }
}
