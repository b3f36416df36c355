/*
 * Orders list items by their getNombre() value with String.compareTo, which compares UTF-16 code
 * units, so uppercase letters sort before lowercase ones.
 */
package com.solsavel.minegocio.modal;

import com.solsavel.minegocio.modelo.Categoria;
import com.solsavel.minegocio.modelo.Producto;

import java.util.Comparator;

public final class ItemComparator implements Comparator {

    /**
     * sortType chooses the cast: CATEGORIA and EDIT_CATEGORIA both compare Categoria objects by
     * name, and any other value compares Producto objects, so passing the wrong object type throws
     * ClassCastException.
     */
    public final int sortType;

    final static int CATEGORIA = 0;
    final static int EDIT_CATEGORIA = 1;


    public ItemComparator(int sortType) {
        this.sortType = sortType;
    }

    @Override
    public int compare(Object o1, Object o2) {
        switch (sortType)
        {
            case CATEGORIA:
            {
                final Categoria categoria1 = (Categoria) o1;
                final Categoria categoria2 = (Categoria) o2;
                // For names "AGUAS" and "BEBIDAS" this returns a negative number, so AGUAS comes
                // first.
                return categoria1.getNombre().compareTo(categoria2.getNombre());
            }
            case EDIT_CATEGORIA:
                final Categoria categoria1 = (Categoria) o1;
                final Categoria categoria2 = (Categoria) o2;
                return categoria1.getNombre().compareTo(categoria2.getNombre());
            default:
                final Producto producto1 = (Producto) o1;
                final Producto producto2 = (Producto) o2;
                return producto1.getNombre().compareTo(producto2.getNombre());
        }
    }
}
