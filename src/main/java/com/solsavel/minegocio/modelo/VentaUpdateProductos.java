/*
 * Runs as a BD_MiNegocio.InsertMultiple callback. All old lines of the folio are deleted, the
 * VentaProductoEdit rows are written back through VentasPagadasUpdate.insertLinea, and the venta
 * row gets the given total.
 */
package com.solsavel.minegocio.modelo;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * Replaces the sale's product lines by the selected edit rows and stores the new total.
 */
class VentaUpdateProductos implements BD_MiNegocio.InsertMultiple {
    final Venta venta;
    final float total;
    final List listaProductoEdit;

    VentaUpdateProductos(Venta venta, float total, List listaProductoEdit) {
        this.venta = venta;
        this.total = total;
        this.listaProductoEdit = listaProductoEdit;
    }

    @Override
    public void insert(SQLiteDatabase db) {
        String[] args = {String.valueOf(venta.folio)};
        // Deleting first means unselected rows simply disappear, and the kept rows are not
        // duplicated.
        db.delete("venta_producto", "folio=?", args);
        for (VentaProductoEdit p : (List<VentaProductoEdit>) listaProductoEdit) {
            if (p.seleccionada)
                VentasPagadasUpdate.insertLinea(db, venta.folio, p);
        }
        ContentValues cv = new ContentValues();
        cv.put("total", total);
        // If no venta row has this folio, the callback throws instead of ending normally.
        if (db.update("venta", cv, "folio=?", args) <= 0)
            throw new android.database.SQLException();
    }
}
