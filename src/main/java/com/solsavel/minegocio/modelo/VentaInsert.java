package com.solsavel.minegocio.modelo;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * Inserts the sale and its product lines in one transaction and returns the new folio. A failed
 * insert throws, so nothing is kept.
 */
class VentaInsert implements BD_MiNegocio.InsertMultipleID {
    final Venta venta;

    VentaInsert(Venta venta) {
        this.venta = venta;
    }

    @Override
    public long insertID(SQLiteDatabase db) {
        ContentValues cv = new ContentValues();
        cv.put("fecha", venta.fecha);
        cv.put("total", venta.total);
        cv.put("hora", venta.hora);
        cv.put("status", venta.status);
        cv.put("nombre_cliente", venta.nombreCliente);
        cv.put("id_cliente", venta.idCliente);
        cv.put("pagos", venta.pagos);
        cv.put("direccion", venta.direccion);
        cv.put("id_forma_pago", venta.formaPago == null ? 0 : venta.formaPago.getId());
        cv.put("etiqueta", venta.etiqueta == null ? "" : venta.etiqueta);
        long folio = db.insertOrThrow("venta", null, cv);
        for (VentaProducto p : (java.util.List<VentaProducto>) venta.productos) {
            VentasPagadasUpdate.insertLinea(db, folio, p);
        }
        return folio;
    }
}
