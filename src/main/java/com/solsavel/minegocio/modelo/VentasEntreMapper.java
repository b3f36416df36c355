/*
 * Walks a joined cursor in which each row is one product line carrying its sale's columns. It
 * starts a new Venta whenever the folio changes and appends each line to the current sale.
 */
package com.solsavel.minegocio.modelo;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups the product-line rows of getVentasEntre into one Venta per folio (rows of a folio are
 * contiguous). These rows carry no id_cliente and no tipo.
 */
class VentasEntreMapper implements BD_MiNegocio.RequestSearchObject {

    @Override
    public Object requestBDObject(Cursor c) {
        List<Venta> ventas = new ArrayList<>();
        Venta venta = null;
        do {
            long folio = c.getLong(c.getColumnIndexOrThrow("folio"));
            // Only the previous folio is compared: folios 5,5,7 give two sales, but 5,7,5 would
            // give three.
            if (venta == null || venta.folio != folio) {
                venta = new Venta(folio, c.getString(c.getColumnIndexOrThrow("fecha")),
                        c.getFloat(c.getColumnIndexOrThrow("total")), new ArrayList(),
                        c.getString(c.getColumnIndexOrThrow("hora")), c.getInt(c.getColumnIndexOrThrow("status")),
                        c.getString(c.getColumnIndexOrThrow("nombre_cliente")), 0,
                        c.getString(c.getColumnIndexOrThrow("pagos")), c.getString(c.getColumnIndexOrThrow("direccion")));
                // The payment form is set only when the joined fp name is present.
                String fp = c.getString(c.getColumnIndexOrThrow("fp"));
                if (fp != null)
                    venta.formaPago = new FormaPago(c.getLong(c.getColumnIndexOrThrow("id_forma_pago")), fp);
                venta.etiqueta = c.getString(c.getColumnIndexOrThrow("etiqueta"));
                ventas.add(venta);
            }
            // Lines are created without a key, so tipo keeps VentaProducto's default of 1.
            venta.productos.add(new VentaProducto(c.getString(c.getColumnIndexOrThrow("nombre")),
                    c.getFloat(c.getColumnIndexOrThrow("cantidad")), c.getFloat(c.getColumnIndexOrThrow("p_compra")),
                    c.getFloat(c.getColumnIndexOrThrow("p_venta")), c.getFloat(c.getColumnIndexOrThrow("subtotal"))));
        } while (c.moveToNext());
        return ventas;
    }
}
