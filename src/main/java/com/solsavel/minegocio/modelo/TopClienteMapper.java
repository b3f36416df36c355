/*
 * Collects one ItemTopCliente per row, passing columns 0 to 3 in order and starting from the row
 * the cursor is on, so the caller must position it first.
 */
package com.solsavel.minegocio.modelo;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows (nombre_cliente, alias, ganancia, total) as ItemTopCliente.
 */
class TopClienteMapper implements BD_MiNegocio.RequestSearchObject {

    @Override
    public Object requestBDObject(Cursor c) {
        List<ItemTopCliente> list = new ArrayList<>();
        do {
            list.add(new ItemTopCliente(c.getString(0), c.getString(1), c.getDouble(2), c.getDouble(3)));
        } while (c.moveToNext());
        return list;
    }
}
