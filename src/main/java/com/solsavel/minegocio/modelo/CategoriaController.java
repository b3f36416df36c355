/*
 * Builds per-category sales and profit totals for a date range with one raw SQL query through
 * BD_MiNegocio, turning each result row into a CategoriaInfo. The context field must be set before
 * calling ventasPorCategoria, because the database helper is built from it.
 */
package com.solsavel.minegocio.modelo;

import android.content.Context;
import android.database.DatabaseUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.DatePickerHelper;
import unnamed.ViewHelper;

public class CategoriaController {

    /**
     * Inner, non-static class, so every instance keeps a reference to its enclosing controller.
     */
    public class CategoriaInfo {
        public String nombre;
        public double ventas, ganancia;
    }

    public Context context;


    /**
     * Get the profits/sales per category in a range of dates.
     *
     * @param min The start of the date range.
     * @param max The end of the date range.
     * @return A list of the sell's info by category
     */
    public List<CategoriaInfo> ventasPorCategoria(String min, String max) {
        // Counts only detail rows whose vp.tipo is 1, with both date bounds inclusive and compared
        // as escaped strings, so they must use a format that orders like v.fecha. A null bound
        // becomes the text "null" through String.valueOf. The LEFT JOIN keeps products without a
        // matching category, whose nombre comes back null. Example: 2 units sold at 10 that cost 6
        // give ventas 20 and ganancia 8. Groups are sorted by ganancia in ascending order.
        String query = ViewHelper.appendAll(ViewHelper.buildConcat5("SELECT c.nombre," +
                "SUM(vp.cantidad*vp.p_venta) as ventas," +
                "SUM( vp.cantidad*(vp.p_venta-vp.p_compra) ) as ganancia " +
                "FROM venta_producto vp " +
                "JOIN venta v ON vp.folio=v.folio " +
                "JOIN producto p ON vp.nombre=p.nombre " +
                "LEFT JOIN categorias c ON p.categoria=c.folio " +
                "WHERE vp.tipo=", String.valueOf(1), " AND ",
                DatabaseUtils.sqlEscapeString(String.valueOf(min)), "<=v.fecha AND v.fecha<="),
                DatabaseUtils.sqlEscapeString(String.valueOf(max)), " GROUP BY p.categoria ORDER BY ganancia"
        );
        BD_MiNegocio db = new BD_MiNegocio(context);
        return (List<CategoriaInfo>) db.new Query<>().rawQueryObject(query, cursor -> {
            List<CategoriaInfo> res = new ArrayList<>();
            do{
                String nombre = cursor.getString(cursor.getColumnIndexOrThrow("nombre"));
                double ventas = cursor.getDouble(cursor.getColumnIndexOrThrow("ventas"));
                double ganancia = cursor.getDouble(cursor.getColumnIndexOrThrow("ganancia"));

                CategoriaInfo ci = new CategoriaInfo();
                ci.nombre = nombre;
                ci.ventas = ventas;
                ci.ganancia = ganancia;

                res.add(ci);
            }
            while(cursor.moveToNext());
            return res;
        });

    }

}
