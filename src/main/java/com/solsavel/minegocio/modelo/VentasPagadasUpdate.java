/*
 * Marks sales as paid inside one BD_MiNegocio.InsertMultiple callback. It also provides
 * insertLinea, the venta_producto row writer shared with VentaInsert and VentaUpdateProductos.
 */
package com.solsavel.minegocio.modelo;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Settles every given sale: appends a payment {"f": fechaRegistro, "p": what is still owed} to its
 * pagos and marks it paid (status 1). A pagos text that does not parse aborts the whole batch.
 */
class VentasPagadasUpdate implements BD_MiNegocio.InsertMultiple {
    final List ventas;
    final String fechaRegistro;
    final ContentValues values;

    VentasPagadasUpdate(List ventas, String fechaRegistro, ContentValues values) {
        this.ventas = ventas;
        this.fechaRegistro = fechaRegistro;
        this.values = values;
    }

    /**
     * Writes one line for the given folio; insertOrThrow makes a failed insert throw, so the
     * surrounding callback fails instead of leaving a partial sale.
     */
    static void insertLinea(SQLiteDatabase db, long folio, VentaProducto p) {
        ContentValues cv = new ContentValues();
        cv.put("folio", folio);
        cv.put("nombre", p.nombre);
        cv.put("p_compra", p.pCompra);
        cv.put("p_venta", p.pVenta);
        cv.put("cantidad", p.cantidad);
        cv.put("subtotal", p.subtotal);
        cv.put("tipo", p.tipo);
        db.insertOrThrow("venta_producto", null, cv);
    }

    @Override
    public void insert(SQLiteDatabase db) {
        for (Venta v : (List<Venta>) ventas) {
            try {
                JSONArray pagos = new JSONArray(v.pagos);
                // Sums what was already paid, as float. For example, total 100 with pagos
                // [{p:30},{p:20}] appends p 50, so the payments then add up to the total.
                float pagado = 0;
                for (int i = 0; i < pagos.length(); i++)
                    pagado += (float) pagos.getJSONObject(i).getDouble("p");
                JSONObject pago = new JSONObject();
                pago.put("f", fechaRegistro);
                pago.put("p", v.total - pagado);
                pagos.put(pago);
                // The shared ContentValues is cleared on each pass, so no fields from one sale
                // carry into the next update.
                values.clear();
                values.put("pagos", pagos.toString());
                values.put("status", 1);
                if (db.update("venta", values, "folio=?", new String[]{String.valueOf(v.folio)}) <= 0)
                    throw new android.database.SQLException();
            } catch (JSONException e) {
                // Wrapping the JSONException as unchecked lets it leave insert, which declares no
                // checked exception.
                throw new RuntimeException(e);
            }
        }
    }
}
