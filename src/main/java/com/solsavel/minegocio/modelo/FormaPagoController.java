/*
 * Builds per-method totals for a date range. Sales, purchases, extra income (cuenta_nominal tipo
 * 1) and extra expenses (tipo 2) are each summed per forma_pago and tagged 1 to 4, then merged
 * into one row per method. FormaPagoTotalesMapper splits those rows back into FormaPago objects.
 * context must be set before calling, because the query runs through it.
 */
package com.solsavel.minegocio.modelo;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;

import java.util.List;

import unnamed.ViewHelper;

public class FormaPagoController {

    public Context context;

    @NonNull
    @SuppressLint("Range")
    public final List findPaymentTotals(final String fechaInicio, final String fechaFinal) {
        // Both dates are inclusive and compared as text. The inner union is ordered by ind, and
        // the outer group_concat joins each method's sums and tags with "#". Position i of totales
        // therefore belongs to tag i of indices. For example, a method with sales and extra
        // expenses gets two totals and indices "1#4".
        StringBuilder builder = ViewHelper.buildConcat5("SELECT id,nombre,group_concat(total,'#') as totales,group_concat(ind,'#') as indices FROM" +
                        " (SELECT SUM(v.total) as total,v.id_forma_pago as id,f.nombre as nombre,1 as ind FROM venta v LEFT JOIN forma_pago f ON v.id_forma_pago=f.id_forma_pago WHERE '", fechaInicio,
                "'<=v.fecha and v.fecha<='", fechaFinal,
                "' GROUP BY v.id_forma_pago UNION SELECT SUM(c.total) as total,c.id_forma_pago as id,f.nombre as nombre,2 as ind FROM compra_pedido c LEFT JOIN forma_pago f ON c.id_forma_pago=f.id_forma_pago WHERE '");
        ViewHelper.appendFour(builder, fechaInicio,
                "'<=c.fecha and c.fecha<='", fechaFinal,
                "' GROUP BY c.id_forma_pago UNION SELECT SUM(c.total) as total,c.id_forma_pago as id,f.nombre as nombre,3 as ind FROM cuenta_nominal c LEFT JOIN forma_pago f ON c.id_forma_pago=f.id_forma_pago WHERE c.tipo = 1 and '");
        ViewHelper.appendFour(builder, fechaInicio,
                "'<=c.fecha and c.fecha<='", fechaFinal,
                "' GROUP BY c.id_forma_pago UNION SELECT SUM(c.total) as total,c.id_forma_pago as id,f.nombre as nombre,4 as ind FROM cuenta_nominal c LEFT JOIN forma_pago f ON c.id_forma_pago=f.id_forma_pago WHERE c.tipo = 2 and '");
        String query = ViewHelper.appendAll(builder, fechaInicio,
                "'<=c.fecha and c.fecha<='", fechaFinal,
                "' GROUP BY c.id_forma_pago ORDER BY ind asc) GROUP BY id;");
        return (List) new BD_MiNegocio(this.context).new Query<>().rawQueryObject(query, new FormaPagoTotalesMapper(this));
    }
}
