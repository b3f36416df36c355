/*
 * Maps each cursor row to a ProductosPorDia, starting with the row the cursor is already on, so
 * the caller must have moved it to the first row.
 */
package com.solsavel.minegocio.modelo;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows (nombre, cantidad, total) as ProductosPorDia.
 */
class ProductosPorDiaMapper implements BD_MiNegocio.RequestSearchObject {

    @Override
    public Object requestBDObject(Cursor c) {
        List<ProductosPorDia> list = new ArrayList<>();
        do {
            list.add(new ProductosPorDia(c.getString(0), c.getDouble(1), c.getDouble(2)));
        } while (c.moveToNext());
        return list;
    }
}
