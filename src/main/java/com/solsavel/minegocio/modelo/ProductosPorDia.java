package com.solsavel.minegocio.modelo;

/**
 * One product's quantity and total over a date range (sales or purchases).
 */
public class ProductosPorDia {
    public final String nombre;
    public final double cantidad;
    public final double total;

    public ProductosPorDia(String nombre, double cantidad, double total) {
        this.nombre = nombre;
        this.cantidad = cantidad;
        this.total = total;
    }
}
