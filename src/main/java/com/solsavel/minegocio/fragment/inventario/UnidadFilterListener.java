/*
 * Turns a unit picked in UnidadListModal into a filter. The stored option and the unit's name go
 * into the ContentValues under "opcion" and "extra", and Inventario.applyFilter runs with them.
 * Requests to delete a unit are ignored.
 */
package com.solsavel.minegocio.fragment.inventario;

import android.content.ContentValues;

import com.solsavel.minegocio.modal.UnidadListModal;
import com.solsavel.minegocio.modelo.Unidad;

class UnidadFilterListener implements UnidadListModal.OnUnidadListener {
    public final Inventario inventario;
    public final ContentValues values;
    public final int opcion;

    public UnidadFilterListener(Inventario inventario, ContentValues contentValues, int opcion) {
        this.inventario = inventario;
        this.values = contentValues;
        this.opcion = opcion;
    }

    @Override
    public final void selectUnidad(Unidad unidad) {
        ContentValues contentValues = this.values;
        // The ContentValues object is changed in place, so each new pick overwrites the previous
        // opcion and extra.
        contentValues.put("opcion", Integer.valueOf(this.opcion));
        contentValues.put("extra", unidad.getNombre());
        this.inventario.applyFilter(contentValues);
    }

    @Override
    public final void deleteUnidad(Unidad unidad) {
    }
}
