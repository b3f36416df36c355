package com.solsavel.minegocio.modelo;

/**
 * One row of Cliente.listWithUnpaidSales: a client and how many unpaid ventas it has.
 */
public class ClienteVentaPorCobrar {

    public final int idCliente;
    public final String nombre;
    public final String alias;
    public final int numVentas;
    public final long referenceId;

    public ClienteVentaPorCobrar(int idCliente, String nombre, String alias, int numVentas, long referenceId) {
        this.idCliente = idCliente;
        this.nombre = nombre;
        this.alias = alias;
        this.numVentas = numVentas;
        this.referenceId = referenceId;
    }
}
