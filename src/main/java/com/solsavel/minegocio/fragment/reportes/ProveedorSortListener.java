/*
 * Applies the supplier report's sort choice: 0 orders by name and 1 by purchases, descending. The
 * adapter's own item list is sorted in place and the grid refreshed.
 */
package com.solsavel.minegocio.fragment.reportes;

import android.content.DialogInterface;

import com.solsavel.minegocio.modelo.ProveedorController;

import java.util.Collections;
import java.util.List;

class ProveedorSortListener implements DialogInterface.OnClickListener {

    public final ReporteTopProveedor fragment;

    public ProveedorSortListener(ReporteTopProveedor fragment){
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        List<ProveedorController.ProveedorInfo> proveedores;
        ReporteTopProveedor.Adapatador adaptador;
        // The adapter is read back from the grid, so this needs the grid to already hold an
        // Adapatador.
        adaptador = ((ReporteTopProveedor.Adapatador) this.fragment.gridView.getAdapter());
        proveedores = adaptador.items;
        if(proveedores == null || proveedores.size() == 0){
            return;
        }

        // Any other index leaves the order unchanged but still refreshes.
        switch(which){
            case 0:
                Collections.sort(proveedores, new ProveedorNameComparator());
                break;
            case 1:
                Collections.sort(proveedores, new ProveedorPurchasesComparator());
                break;
        }
        ((ReporteTopProveedor.Adapatador) this.fragment.gridView.getAdapter()).notifyDataSetChanged();
    }
}
