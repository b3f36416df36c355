/*
 * Orders categories by sales from highest to lowest by negating Double.compareTo; with sales 3 and
 * 8, compare returns 1, so 8 comes before 3.
 */
package com.solsavel.minegocio.fragment.reportes;

import com.solsavel.minegocio.modelo.CategoriaController.CategoriaInfo;

import java.util.Comparator;

class CategoriaSalesComparator implements Comparator<CategoriaInfo> {

    @Override
    public final int compare(CategoriaInfo p1, CategoriaInfo p2) {
        Double u = p1.ventas;
        Double v = p2.ventas;
        int neg = -1;
        return neg * u.compareTo(v);
    }
}
