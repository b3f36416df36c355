/*
 * Builds one Venta per cursor row, reading columns by position, and attaches its label and, when
 * present, its payment method. It then stores the list in the caller's map and returns that map.
 */
package com.solsavel.minegocio.modelo;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Puts the client's sales (without product lines) under "list_ventas".
 */
class ClienteVentasMapper implements BD_MiNegocio.RequestSearchObject {
    final HashMap hashMap;

    ClienteVentasMapper(HashMap hashMap) {
        this.hashMap = hashMap;
    }

    @Override
    public Object requestBDObject(Cursor c) {
        List<Venta> ventas = new ArrayList<>();
        do {
            // Product lines are passed as null. Columns 0 to 8 feed the constructor by position,
            // so the query's column order must match it.
            Venta v = new Venta(c.getLong(0), c.getString(1), c.getFloat(2), null, c.getString(3), c.getInt(4),
                    c.getString(5), c.getInt(6), c.getString(7), c.getString(8));
            v.etiqueta = c.getString(9);
            // A NULL in column 11 means no payment method was found for this sale, and formaPago
            // is not assigned here.
            if (!c.isNull(11))
                v.formaPago = new FormaPago(c.getLong(10), c.getString(11));
            ventas.add(v);
        } while (c.moveToNext());
        hashMap.put("list_ventas", ventas);
        return hashMap;
    }
}
