/*
 * Orders Venta objects by comparing their fecha strings as text, so the order is chronological
 * only if the date format sorts that way.
 */
package com.solsavel.minegocio.fragment.reportes;

import com.solsavel.minegocio.modelo.Venta;

import java.util.Comparator;

class VentaComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        String date1 = ((Venta) o1).fecha;
        String date2 = ((Venta) o2).fecha;
        return date1.compareTo(date2);
    }
}
