/*
 * Orders Producto objects by name with String.compareTo, so the order is case-sensitive, and an
 * argument that is not a Producto throws ClassCastException.
 */
package com.solsavel.minegocio.fragment.ventas;

import com.solsavel.minegocio.modelo.Producto;

import java.util.Comparator;

public final class ProductNameComparator implements Comparator {
    @Override
    public int compare(Object p1, Object p2) {
        Producto producto1 = (Producto) p1;
        Producto producto2 = (Producto) p2;
        int VALOR_INICIAL = AgregarVenta.RequestBD.VALOR_INICIAL;
        return producto1.getNombre().compareTo(producto2.getNombre());
    }
}
