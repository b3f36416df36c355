/*
 * Batch step that inserts one loss row and lowers the matching product's stock by its quantity,
 * returning the new folio.
 */
package com.solsavel.minegocio.modelo;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

class MermaInsert implements BD_MiNegocio.InsertMultipleID {
    public final Merma merma;

    public MermaInsert(Merma merma) {
        this.merma = merma;
    }

    @Override
    public long insertID(SQLiteDatabase db) {
        String tableName;
        ContentValues values;
        tableName = Merma.TAG;
        values = new ContentValues();
        values.put("nombre", merma.getNombre());
        values.put("key", merma.getClave());
        values.put("cantidad", merma.getCantidad());
        values.put("p_compra", merma.getCompra());
        values.put("fecha", merma.getFecha());
        values.put("descripcion", merma.getInfo());
        // insertOrThrow throws instead of returning -1, so a failed insert stops here and the
        // stock update never runs.
        long folio = db.insertOrThrow(tableName, null, values);

        // For a quantity of 2.5 this runs cantidad=cantidad-2.5 on the product whose key equals
        // the loss's clave.
        db.execSQL(" UPDATE producto SET cantidad=cantidad-" + String.valueOf(merma.getCantidad()) + " WHERE key=" + DatabaseUtils.sqlEscapeString(String.valueOf(merma.getClave())));
        return folio;
    }
}
