package com.solsavel.minegocio.modelo;

/**
 * One row of the supplier listings with purchase orders: the supplier id, its name, its company
 * (alias) and how many orders it has.
 */
public class ProveedorCompraPagar {

    public final long id;
    public final String nombre;
    public final String alias;
    public final int numVentas;

    public ProveedorCompraPagar(long id, String nombre, String alias, int numVentas) {
        this.id = id;
        this.nombre = nombre;
        this.alias = alias;
        this.numVentas = numVentas;
    }
}
