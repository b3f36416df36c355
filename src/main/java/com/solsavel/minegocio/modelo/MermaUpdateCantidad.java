/*
 * Batch step that sets a new quantity on one loss row and moves the product's stock by the change.
 */
package com.solsavel.minegocio.modelo;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

class MermaUpdateCantidad implements BD_MiNegocio.InsertMultiple {
    public final Merma merma;
    public final float cantidad;

    public MermaUpdateCantidad(Merma merma, float cantidad) {
        this.merma = merma;
        this.cantidad = cantidad;
    }

    @Override
    public void insert(SQLiteDatabase db) {
        String tableName = Merma.TAG;
        ContentValues values = new ContentValues();
        float cantidad = this.cantidad;
        values.put("cantidad", cantidad);
        // The stock is adjusted only when the row was found. For an old quantity of 3 and a new
        // one of 5 the added amount is (5-3)*-1 = -2, so the stock drops by 2 more.
        int rowsAffected = db.update(tableName,
                values,
                "folio=" + merma.getId(),
                null);
        if(rowsAffected>0) {
            // Adjust product stock by the difference between the old and new loss quantity
            db.execSQL("UPDATE producto SET cantidad=" +
                    "cantidad+" + ((cantidad - merma.getCantidad()) * -1f) +
                    " WHERE key=" + DatabaseUtils.sqlEscapeString(String.valueOf(merma.getClave())));
        }
    }
}
