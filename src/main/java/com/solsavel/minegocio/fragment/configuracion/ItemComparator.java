/*
 * Orders Producto objects by getNombre when kind is 0, and for any other kind orders
 * VincularWeb.Ctg objects by their n field, both with String.compareTo.
 */
package com.solsavel.minegocio.fragment.configuracion;

import com.solsavel.minegocio.modelo.Producto;

import java.util.Comparator;

public final class ItemComparator implements Comparator {

    public final int kind;

    public ItemComparator(final int kind) { this.kind = kind; }

    @Override
    public final int compare(Object objOne, Object objTwo) {
        // Both arguments must be of the type that kind selects, or the casts throw
        // ClassCastException.
        switch(kind) {
            case 0: {
                final Producto one = (Producto) objOne, two = (Producto) objTwo;

                return one.getNombre().compareTo(two.getNombre());
            }

            default: {
                final VincularWeb.Ctg one = (VincularWeb.Ctg) objOne, two = (VincularWeb.Ctg) objTwo;

                return one.n.compareTo(two.n);
            }
        }
    }
}
