/*
 * Batch step that deletes one loss row by folio and returns its quantity to the product's stock.
 */
package com.solsavel.minegocio.modelo;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

class MermaDelete implements BD_MiNegocio.InsertMultiple {
    public final Merma merma;

    public MermaDelete(Merma merma) {
        this.merma = merma;
    }

    @Override
    public void insert(SQLiteDatabase db) {
        String tabla = Merma.TAG;
        // When no row was deleted the stock is left as it is, so deleting the same loss twice
        // restores its quantity only once.
        if (db.delete(tabla, "folio=" + merma.getId(),
                null) == 0) return;
        db.execSQL("UPDATE producto SET cantidad=" +
                "cantidad+" + merma.getCantidad() +
                " WHERE key=" + DatabaseUtils.sqlEscapeString(String.valueOf(merma.getClave())));
    }
}
