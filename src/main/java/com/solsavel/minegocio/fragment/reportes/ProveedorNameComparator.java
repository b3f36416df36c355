/*
 * Sorts supplier rows alphabetically by supplier name for the first option of
 * ProveedorSortListener.
 */
package com.solsavel.minegocio.fragment.reportes;

import com.solsavel.minegocio.modelo.ProveedorController;

import java.util.Comparator;

class ProveedorNameComparator implements Comparator<ProveedorController.ProveedorInfo> {
    public ProveedorNameComparator(){}

    @Override
    public final int compare(ProveedorController.ProveedorInfo lhs, ProveedorController.ProveedorInfo rhs) {
        // A null name counts as "", so it sorts before every other name. compareTo is
        // case-sensitive, so "Zeta" comes before "alfa".
        String nameLhs = lhs.nombreProveedor == null? "":lhs.nombreProveedor;
        String nameRhs = rhs.nombreProveedor == null? "":rhs.nombreProveedor;
        return nameLhs.compareTo(nameRhs);
    }
}
