/*
 * Product subtype that also carries invested and sold totals, with purchase and sale prices fixed
 * at 0.
 */
package com.solsavel.minegocio.modelo;

public class ProductoInfo extends Producto {

    private final Double inversion, ventas;

    public ProductoInfo(String key,String nombre,float cantidad,float reserva, Double inversion, Double ventas){
        // The description, extra prices and category are passed as null, so only key, name,
        // quantity and reserve come from the caller.
        super(key, nombre, cantidad, 0, 0,reserva, null, null, null);
        this.inversion=inversion;
        this.ventas=ventas;
    }

    public final Double getInversion() {
        return inversion;
    }
    public final Double getVentas() {
        return ventas;
    }
}
