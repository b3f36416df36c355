/*
 * Sums, for each product that appears in stored quotes, its quantity, purchase total and sale
 * total, using the context field, which must be set before the call.
 */
package com.solsavel.minegocio.modelo;

import android.content.Context;

import java.util.List;

import unnamed.CollectionFactory;

public class CotizacionController {

    public Context context;

    /**
     * Fields hold the aggregate columns produced by getProductTotals.
     */
    public static class InfoItemCotizacion {
        public final double saleTotal;
        public final double quantity;
        public final double purchaseTotal;
        public final String key;
        public final String nombre;
        public final int tipo;

        public InfoItemCotizacion(String key,
                                  String nombre,
                                  int tipo,
                                  double quantity,
                                  double purchaseTotal,
                                  double saleTotal) {
            this.key = key;
            this.nombre = nombre;
            this.tipo = tipo;
            this.quantity = quantity;
            this.purchaseTotal = purchaseTotal;
            this.saleTotal = saleTotal;
        }
    }

    /**
     * Rows are grouped by nombre joined to tipo, so Pan with tipo 1 forms group "Pan1". Two such
     * rows, 2 at price 10 and 3 at 12, give cantidad 5 and p_venta 56. Groups are ordered by sale
     * total, largest first.
     */
    public final List getProductTotals() {
        return (List) new BD_MiNegocio(context).new Query<List<InfoItemCotizacion>>()
                .rawQueryObject("SELECT key,nombre,tipo,SUM(cantidad) as cantidad," +
                                "SUM(cantidad*p_compra) as p_compra,SUM(cantidad*p_venta) as p_venta," +
                                "nombre||tipo as id " +//id es para concatenar tipo y nombre
                                "FROM cotizacion_producto " +
                                "GROUP BY id " +
                                "ORDER BY p_venta DESC",
                        new CollectionFactory(24));
    }

}
