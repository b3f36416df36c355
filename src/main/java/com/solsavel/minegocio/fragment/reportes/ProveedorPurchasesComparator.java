/*
 * Sorts supplier rows by purchases, largest first, for the second option of ProveedorSortListener.
 * Multiplying Double.compare by -1 reverses the ascending order, so 500 comes before 120.
 */
package com.solsavel.minegocio.fragment.reportes;

import com.solsavel.minegocio.modelo.ProveedorController;

import java.util.Comparator;

class ProveedorPurchasesComparator implements Comparator<ProveedorController.ProveedorInfo> {
    public ProveedorPurchasesComparator(){}

    @Override
    public final int compare(ProveedorController.ProveedorInfo lhs, ProveedorController.ProveedorInfo rhs) {
        return Double.compare(lhs.compras, rhs.compras)*-1;
    }
}
