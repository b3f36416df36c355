package com.solsavel.minegocio.modelo;

/**
 * One row of Venta.getTopClientes: client name, alias, profit and sales total.
 */
public class ItemTopCliente {
    public final String nombre;
    public final String code;
    public final double profit;
    public final double total;

    public ItemTopCliente(String nombre, String code, double profit, double total) {
        this.nombre = nombre;
        this.code = code;
        this.profit = profit;
        this.total = total;
    }
}
