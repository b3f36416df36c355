package com.solsavel.minegocio.modelo;

/**
 * One product line of a sale or quote (tables venta_producto and cotizacion_producto). tipo 1 is
 * a product, as the tables' default.
 */
public class VentaProducto {
    public String key;
    public String nombre;
    public float cantidad;
    public float pCompra;
    public float pVenta;
    public float subtotal;
    public Integer tipo = 1;

    public VentaProducto(String nombre, float cantidad, float pCompra, float pVenta, float subtotal) {
        this(null, nombre, cantidad, pCompra, pVenta, subtotal);
    }

    public VentaProducto(String key, String nombre, float cantidad, float pCompra, float pVenta, float subtotal) {
        this.key = key;
        this.nombre = nombre;
        this.cantidad = cantidad;
        this.pCompra = pCompra;
        this.pVenta = pVenta;
        this.subtotal = subtotal;
    }
}
