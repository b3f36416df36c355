/*
 * Sorts the grid's category list in place when an option of the sort dialog is chosen, then tells
 * the adapter to redraw. The which index follows the option order built in
 * ReporteCategoria.onOptionsItemSelected.
 */
package com.solsavel.minegocio.fragment.reportes;

import android.content.DialogInterface;

import com.solsavel.minegocio.modelo.CategoriaController.CategoriaInfo;

import java.util.Collections;
import java.util.List;

class CategoriaSortListener implements DialogInterface.OnClickListener {

    public final ReporteCategoria fragment;

    public CategoriaSortListener(ReporteCategoria fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        List<CategoriaInfo> values;
        values = fragment.adapter.items;
        // With no data loaded there is nothing to order, so it returns before notifying the
        // adapter.
        if(values == null || values.size() == 0) {
            return;
        }
        switch (which) {
            case 0: // nombre
                Collections.sort(
                        values,
                        new CategoriaNameComparator()
                );
                break;
            case 1: // ventas
                Collections.sort(
                        values,
                        new CategoriaSalesComparator()
                );
                break;
            case 2: // ganancias
                Collections.sort(
                        values,
                        new CategoriaProfitComparator()
                );
                break;
        }
        // Collections.sort reorders the same list the adapter holds, so this refresh is all the
        // grid needs; an index outside 0 to 2 leaves the order unchanged.
        fragment.adapter.notifyDataSetChanged();
    }
}
