/*
 * Queries sales for a customer or for a product, using a Context given at construction. Both
 * methods build SQL text and pass a ThrowingFactory to rawQueryObject to turn the cursor into a
 * list.
 */
package com.solsavel.minegocio.modelo;

import android.content.Context;

import java.util.List;

import unnamed.ThrowingFactory;

public class VentaController {

    public final Context context;

    public VentaController(final Context context){
        this.context=context;
    }

    /**
     * Takes the customer's 10 most recent sales by folio, with items counting their venta_producto
     * rows. The inner join leaves out sales that have no product rows.
     */
    public final List listarPorCliente(long folioCliente) {

        StringBuilder str=new StringBuilder();
        str.append("SELECT v.folio,v.fecha,v.hora,v.total,COUNT(* ) as items FROM " +
                "venta v JOIN venta_producto vp ON v.folio=vp" +
                ".folio WHERE v.id_cliente="+folioCliente+" GROUP BY " +
                "v.folio ORDER BY v.folio DESC LIMIT 10");

        BD_MiNegocio bd=new BD_MiNegocio(context);
        return (List) bd.new Query<>().rawQueryObject(str.toString(), new ThrowingFactory(19));
    }

    public final List buscarPorProducto(String productoKey){
        // The part after "&v&" is a sale folio that is always included
        String[] keySkus=productoKey.split("&v&");
        String keySkuJoin= keySkus.length==2 ? keySkus[1]:"0";

        StringBuilder sb=new StringBuilder();
        // Returns one row per product line of each matching sale, with the payment method name
        // when one exists. The full productoKey, including any "&v&" suffix, is matched against
        // producto.key. The subquery keeps at most the 300 newest sale folios that sold that
        // product, and the OR adds the sale from the suffix.
        sb.append("SELECT v.folio,v.fecha,v.total,v.hora,v.status,v.nombre_cliente,v.id_cliente,v.pagos,v.direccion,v.etiqueta,")
                .append("vp.nombre,vp.p_compra,vp.p_venta,vp.cantidad,vp.subtotal,vp.tipo,")
                .append("v.id_forma_pago,f.nombre as fp ")
                .append("FROM ")
                .append("venta_producto")
                .append(" vp JOIN ")
                .append("venta")
                .append(" v ON vp.folio=v.folio LEFT JOIN ")
                .append("forma_pago")
                .append(" f ON v.id_forma_pago=f.id_forma_pago LEFT JOIN ")
                .append("producto")
                .append(" p ON vp.nombre=p.nombre WHERE v.folio IN (SELECT DISTINCT kvp.folio FROM ")
                .append("venta_producto")
                .append(" kvp JOIN ")
                .append("producto")
                .append(" kp ON kvp.nombre=kp.nombre WHERE kp.")
                .append("key")
                .append("='")
                .append(productoKey.replace("'", "''"))
                .append("' ORDER BY kvp.folio DESC LIMIT 300) OR v.folio='")
                .append(keySkuJoin.replace("'", "''"))
                .append("' ORDER BY v.folio DESC");


        BD_MiNegocio bd=new BD_MiNegocio(context);
        return (List) bd.new Query<>().rawQueryObject(sb.toString(),new ThrowingFactory(18));
    }
}
