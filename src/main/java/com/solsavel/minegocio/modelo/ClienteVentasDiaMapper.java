/*
 * Converts each daily row into a JSON object and adds the array to the caller's map, returning
 * that map. Every column is read with getString, so sums keep the text form the query gave them.
 */
package com.solsavel.minegocio.modelo;

import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Puts the rows (fecha, venta, ganancia) under "list_ventas_dia" as a JSONArray of objects whose
 * values are stored as text.
 */
class ClienteVentasDiaMapper implements BD_MiNegocio.RequestSearchObject {
    final HashMap hashMap;

    ClienteVentasDiaMapper(HashMap hashMap) {
        this.hashMap = hashMap;
    }

    @Override
    public Object requestBDObject(Cursor c) {
        JSONArray dias = new JSONArray();
        // A JSONException ends the loop. Rows already added are kept, and the partial array is
        // still stored below.
        try {
            // The loop reads before it moves, so the cursor must start on the first row.
            do {
                JSONObject o = new JSONObject();
                o.put("fecha", c.getString(0));
                o.put("venta", c.getString(1));
                o.put("ganancia", c.getString(2));
                dias.put(o);
            } while (c.moveToNext());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        hashMap.put("list_ventas_dia", dias);
        return hashMap;
    }
}
