/*
 * Orders categories by profit from highest to lowest: Double.compareTo gives 1 for 10 against 5,
 * and negating it puts 10 first.
 */
package com.solsavel.minegocio.fragment.reportes;

import com.solsavel.minegocio.modelo.CategoriaController.CategoriaInfo;

import java.util.Comparator;

class CategoriaProfitComparator implements Comparator<CategoriaInfo> {

    @Override
    public final int compare(CategoriaInfo p1, CategoriaInfo p2) {
        Double u = p1.ganancia;
        Double v = p2.ganancia;
        int neg = -1;
        return neg * u.compareTo(v);
    }
}
