/*
 * Runs one COUNT/SUM query for each weekday from 0 to 6 with the same date bounds, builds the JSON
 * summary from the seven results, and adds each day's sum into the grand total.
 */
package com.solsavel.minegocio.modelo;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sales per weekday between fechaInicio and fechaFin: {"total": sum, "dias": [7 entries of
 * {"subtotal", "cantidad"}]}, index j being weekday j of strftime('%w'). Null if a put fails.
 */
class VentasWeekdaySearch implements BD_MiNegocio.RequestCustomSearchObject<JSONObject> {
    final String fechaFin;
    final String fechaInicio;

    VentasWeekdaySearch(String fechaFin, String fechaInicio) {
        this.fechaFin = fechaFin;
        this.fechaInicio = fechaInicio;
    }

    @Override
    public JSONObject getObjectSQLite(SQLiteDatabase db) {
        // fechaFin binds the first placeholder and fechaInicio the second, so both bounds are
        // included; the constructor takes them in that same order.
        String sql = "SELECT COUNT(*),SUM(total) FROM venta WHERE ? >= fecha AND fecha >= ? AND CAST( strftime('%w',fecha) as integer)= ?";
        JSONObject obj = new JSONObject();
        JSONArray array = new JSONArray();
        double total = 0;
        try {
            for (int j = 0; j < 7; j++) {
                Cursor c = db.rawQuery(sql, new String[]{fechaFin, fechaInicio, Integer.toString(j)});
                JSONObject o = new JSONObject();
                // An aggregate query without GROUP BY returns one row, so moveToFirst lands on it
                // even when no sale matches.
                c.moveToFirst();
                total += c.getDouble(1);
                o.put("subtotal", c.getDouble(1));
                o.put("cantidad", c.getDouble(0));
                array.put(o);
                c.close();
            }
            obj.put("total", total);
            obj.put("dias", array);
            return obj;
        } catch (JSONException e) {
            return null;
        }
    }
}
