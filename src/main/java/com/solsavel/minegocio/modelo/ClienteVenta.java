/*
 * Immutable result row from Cliente.listWithSales: a customer's name, alias and id, plus how many
 * venta rows they have.
 */
package com.solsavel.minegocio.modelo;

public class ClienteVenta {

    public final String nombre;
    public final String alias;
    public final int idCliente;
    public final int numVentas;

    public ClienteVenta(String nombre, int idCliente, int numVentas, String alias) {
        this.idCliente = idCliente;
        this.nombre = nombre;
        this.alias = alias;
        this.numVentas = numVentas;
    }
}
