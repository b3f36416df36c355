/*
 * Turns the rows of a per-client query into a JSON array and stores it in the caller's map,
 * returning that same map so it can carry other results too.
 */
package com.solsavel.minegocio.modelo;

import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Puts one {"cantidad", "ventas", "ganancia", "cliente", "alias"} object per client under
 * "json_clientes".
 */
class ProductoClientesMapper implements BD_MiNegocio.RequestSearchObject {
    final HashMap hashMap;

    ProductoClientesMapper(HashMap hashMap) {
        this.hashMap = hashMap;
    }

    @Override
    public Object requestBDObject(Cursor c) {
        JSONArray clientes = new JSONArray();
        try {
            // The do-while reads the current row before moving, so the cursor must already sit on
            // the first row.
            do {
                JSONObject o = new JSONObject();
                o.put("cantidad", c.getDouble(0));
                o.put("ventas", c.getDouble(1));
                o.put("ganancia", c.getDouble(2));
                o.put("cliente", c.getString(3));
                o.put("alias", c.getString(4));
                clientes.put(o);
            } while (c.moveToNext());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JSONException ends the loop early, but the objects built so far are still stored.
        hashMap.put("json_clientes", clientes);
        return hashMap;
    }
}
