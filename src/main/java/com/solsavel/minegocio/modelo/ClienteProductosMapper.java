/*
 * Maps a cursor into a list of product totals and stores it in a map the caller supplies. It
 * returns that same map, so other entries the caller put there stay alongside this one.
 */
package com.solsavel.minegocio.modelo;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Puts the rows (nombre, cantidad, total) under "list_productos" as ItemProductoTotal.
 */
class ClienteProductosMapper implements BD_MiNegocio.RequestSearchObject {
    final HashMap hashMap;

    ClienteProductosMapper(HashMap hashMap) {
        this.hashMap = hashMap;
    }

    @Override
    public Object requestBDObject(Cursor c) {
        List<ItemProductoTotal> list = new ArrayList<>();
        // The loop reads before it moves, so the cursor must already be on the first row.
        do {
            list.add(new ItemProductoTotal(c.getString(0), c.getDouble(1), c.getDouble(2)));
        } while (c.moveToNext());
        // Replaces any earlier list_productos entry in the shared map.
        hashMap.put("list_productos", list);
        return hashMap;
    }
}
