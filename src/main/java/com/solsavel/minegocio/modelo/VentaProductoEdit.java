/*
 * Sale line with a public selection flag and edited quantity that callers set while editing; until
 * then they stay false and 0.
 */
package com.solsavel.minegocio.modelo;

public class VentaProductoEdit extends VentaProducto{

    public VentaProductoEdit(String nombre, float precio_compra, float precio_venta, float cantidad,
                             float subTotal) {
        super(nombre, precio_compra, precio_venta, cantidad, subTotal);
    }

    public boolean seleccionada;
    public float cantidadEditada;
}
