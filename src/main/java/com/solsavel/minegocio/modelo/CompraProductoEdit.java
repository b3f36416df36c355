/*
 * Adds a previous quantity and an active flag to CompraProducto, always with an empty key.
 */
package com.solsavel.minegocio.modelo;

public class CompraProductoEdit extends CompraProducto {
    private float oldCantidad;
    private boolean activo;

    /**
     * The inherited writeToParcel does not write these two fields, so they do not survive
     * parceling.
     */
    public CompraProductoEdit(String nombre, boolean activo, float pCompra, float pVenta, float cantidad, float oldCantidad){
        super("",nombre,pCompra,pVenta,cantidad);
        this.oldCantidad = oldCantidad;
        this.activo = activo;
    }

    public float getOldCantidad() {
        return oldCantidad;
    }

    public boolean isActivo() {
        return activo;
    }
}
