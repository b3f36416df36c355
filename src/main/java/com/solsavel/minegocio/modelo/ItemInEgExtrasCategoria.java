/*
 * Plain mutable record of a category's amount, percentage and count.
 */
package com.solsavel.minegocio.modelo;

public class ItemInEgExtrasCategoria {
    public String categoria;
    public double monto;
    public double porcentaje;
    public int cantidad;
}
