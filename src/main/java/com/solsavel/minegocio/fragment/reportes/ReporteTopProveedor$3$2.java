package com.solsavel.minegocio.fragment.reportes;

import com.solsavel.minegocio.modelo.ProveedorController;

import java.util.Comparator;

class ReporteTopProveedor$3$2 implements Comparator<ProveedorController.ProveedorInfo> {
    public ReporteTopProveedor$3$2(){}

    @Override
    public final int compare(ProveedorController.ProveedorInfo lhs, ProveedorController.ProveedorInfo rhs) {
        return Double.compare(lhs.compras, rhs.compras)*-1;
    }
}
