/*
 * Orders categories by name with case-sensitive String.compareTo, treating a null name as empty so
 * unnamed categories sort first.
 */
package com.solsavel.minegocio.fragment.reportes;

import com.solsavel.minegocio.modelo.CategoriaController.CategoriaInfo;

import java.util.Comparator;

class CategoriaNameComparator implements Comparator<CategoriaInfo> {

    @Override
    public final int compare(CategoriaInfo p1, CategoriaInfo p2) {
        String u = p1.nombre == null ? "" : p1.nombre;
        String v = p2.nombre == null ? "" : p2.nombre;
        return u.compareTo(v);
    }
}
