/*
 * Builds one ItemTopProducto per row, passing the key in column 3 first and then columns 0 to 2;
 * the cursor must already be on the first row.
 */
package com.solsavel.minegocio.modelo;

import android.database.Cursor;

import java.util.ArrayList;

/**
 * Rows (nombre, ganancia, ventas, key) as ItemTopProducto.
 */
class TopProductoMapper implements BD_MiNegocio.RequestSearchObject {

    @Override
    public Object requestBDObject(Cursor c) {
        ArrayList<ItemTopProducto> list = new ArrayList<>();
        do {
            list.add(new ItemTopProducto(c.getString(3), c.getString(0), c.getDouble(1), c.getDouble(2)));
        } while (c.moveToNext());
        return list;
    }
}
