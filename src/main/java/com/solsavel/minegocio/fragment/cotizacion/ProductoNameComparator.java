/*
 * Orders Producto objects by name using String.compareTo, which is case-sensitive and compares
 * UTF-16 code units.
 */
package com.solsavel.minegocio.fragment.cotizacion;

import com.solsavel.minegocio.modelo.Producto;

import java.util.Comparator;

/**
 * Ordena productos por nombre.
 */
public final  class ProductoNameComparator implements Comparator {

    public final int dimensions;

    public ProductoNameComparator(int dimensions){
        this.dimensions = dimensions;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
       // Both branches compare the same way, so the dimensions value does not change the order;
       // non-Producto arguments throw ClassCastException.
       switch(this.dimensions){
            case 0:
                return ((Producto) lhs).getNombre().compareTo(((Producto) rhs).getNombre());
            default:
                return ((Producto) lhs).getNombre().compareTo(((Producto) rhs).getNombre());
        }
    }
}
