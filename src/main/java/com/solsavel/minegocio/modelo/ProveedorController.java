/*
 * Runs supplier reports that need a Context kept from construction, or passed in for the static
 * listing. One query lists suppliers with the count of their purchase orders in status 2. Another
 * totals purchase cost per supplier over a date range. Both walk the cursor in a do-while and
 * return raw lists.
 */
package com.solsavel.minegocio.modelo;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class ProveedorController {

    public final Context context;

    public ProveedorController(final Context context){
        this.context=context;
    }
    /**
     * Like Proveedor.listarConCompras, but only counts orders with status 2. It reads columns by
     * position (0 name, 1 id, 2 empresa, 3 count), and the id goes through getInt rather than
     * getLong.
     */
    public static List listarConCompras(Context context) {
        return (List) new BD_MiNegocio(context).new Query<>().rawQueryObject("SELECT c.nombre_proveedor," +
                        "c.id_proveedor,p.empresa,count(*) " +
                        "FROM compra_pedido c JOIN proveedor" +
                        " p ON c.id_proveedor=p.folio WHERE c.status=2 AND c.id_proveedor<>0 GROUP BY c" +
                        ".id_proveedor ORDER BY c.nombre_proveedor",
                new BD_MiNegocio.RequestSearchObject() {
                    @Override
                    public Object requestBDObject(Cursor cursor) {
                        List proveedorCompras=new ArrayList<>();
                        do{
                            proveedorCompras.add(new ProveedorCompraPagar(cursor.getInt(1),cursor.getString(0),
                                    cursor.getString(2),
                                    cursor.getInt(3)));

                        }while (cursor.moveToNext());
                        return proveedorCompras;
                    }
                });
    }

    /**
     * Result row for listarComprasPorPeriodo. It is a non-static inner class, so each instance
     * keeps a reference to the controller that created it.
     */
    public class ProveedorInfo{
        public String nombreProveedor,empresa;
        public double compras;
    }

    /**
     * Compares fecha with both bounds as text, inclusive at each end, so the arguments must use
     * the same sortable format as the stored dates. Quotes are doubled to keep the literals
     * intact. The LEFT JOIN keeps purchases whose supplier row is gone, with a null empresa.
     * compras sums quantity times purchase price per supplier, for example 3×10 + 1×5 = 35, and
     * the list is sorted largest first.
     */
    public final List listarComprasPorPeriodo(String fechaInicio,String fechaFin) {
        StringBuilder sb=new StringBuilder("SELECT c.nombre_proveedor,p.empresa,SUM(cp.cantidad*cp.p_compra) as " +
                "compras FROM ");
        sb.append("compra_producto").append(" cp JOIN ").
                append("compra_pedido").append(" c ON cp.folio=c.folio LEFT JOIN ")
                .append("proveedor").append(" p ON c.id_proveedor=p.folio WHERE '").
                append(String.valueOf(fechaInicio).replace("'", "''")).append("'<=c.fecha AND c.fecha<='")
                .append(String.valueOf(fechaFin).replace("'", "''")).append("' GROUP BY c" +
                ".id_proveedor ORDER BY compras DESC");

        return (List) new BD_MiNegocio(context).new Query<>().rawQueryObject(sb.toString(),
                new BD_MiNegocio.RequestSearchObject() {
                    @Override
                    public Object requestBDObject(Cursor cursor) {
                        List list=new ArrayList<>();
                        do{
                            String nombreProveedor=cursor.getString(cursor.getColumnIndexOrThrow("nombre_proveedor"));
                            String empresa=cursor.getString(cursor.getColumnIndexOrThrow("empresa"));
                            double compras=cursor.getDouble(cursor.getColumnIndexOrThrow("compras"));

                            ProveedorInfo proveedorInfo=new ProveedorInfo();
                            proveedorInfo.nombreProveedor=nombreProveedor;
                            proveedorInfo.empresa=empresa;
                            proveedorInfo.compras=compras;
                            list.add(proveedorInfo);
                        }while (cursor.moveToNext());
                        return list;
                    }
                });
    }
}
