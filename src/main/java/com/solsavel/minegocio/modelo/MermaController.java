/*
 * Reports losses grouped by product over a date range, optionally limited to one product name. It
 * builds one SQL statement, runs it through BD_MiNegocio and turns each row into a MermaGroup with
 * MermaGroupMapper.
 */
package com.solsavel.minegocio.modelo;

import android.content.Context;
import android.database.DatabaseUtils;

import java.util.List;

public class MermaController {

    public final Context context;

    public MermaController(Context context) {
        this.context = context;
    }

    /**
     * A null nombre drops the name condition. For example, two rows of one key with quantities 2
     * at price 10 and 3 at price 12 give cantidad 5 and total 2*10+3*12=56.
     */
    public List<MermaGroup> listGroups(String nombre, String fechaInicial, String fechaFinal) {
        String strNombre = "";
        if (nombre != null) {
            // The trailing " AND" joins the name condition to the date condition that follows.
            strNombre = "nombre=" +
                    DatabaseUtils.sqlEscapeString(nombre) +
                    " AND";
        }
        String sql = "SELECT key,nombre,SUM(cantidad) as cantidad,SUM(cantidad*p_compra) as total FROM merma WHERE " +
                strNombre +
                " " +
                DatabaseUtils.sqlEscapeString(fechaInicial + " 00:00") + "<=fecha AND fecha<=" +
                DatabaseUtils.sqlEscapeString(fechaFinal + " 23:59:59") +
                " GROUP BY key ORDER BY nombre";

        BD_MiNegocio openHelper = new BD_MiNegocio(context);
        BD_MiNegocio.Query<List> query = openHelper.new Query<List>();
        return query.rawQueryObject(sql, new MermaGroupMapper());
    }

    /**
     * One grouped result row; the product key is used for grouping but is not kept here.
     */
    public static class MermaGroup {
        public final String nombre;
        public final double cantidad;
        public final double total;

        public MermaGroup(String nombre, double cantidad, double total) {
            this.nombre = nombre;
            this.cantidad = cantidad;
            this.total = total;
        }
    }
}
