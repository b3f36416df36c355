package com.solsavel.minegocio.modelo;

import android.database.Cursor;

import java.util.HashMap;

/**
 * Puts the product's sold quantity, sales and profit under venta_cantidad, venta_total and
 * venta_ganancia.
 */
class ResumenProductoMapper implements BD_MiNegocio.RequestSearchObject {
    final HashMap hashMap;

    ResumenProductoMapper(HashMap hashMap) {
        this.hashMap = hashMap;
    }

    @Override
    public Object requestBDObject(Cursor c) {
        hashMap.put("venta_cantidad", c.getDouble(0));
        hashMap.put("venta_total", c.getDouble(1));
        hashMap.put("venta_ganancia", c.getDouble(2));
        return hashMap;
    }
}
