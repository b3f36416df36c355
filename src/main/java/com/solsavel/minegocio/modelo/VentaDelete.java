package com.solsavel.minegocio.modelo;

import android.database.sqlite.SQLiteDatabase;

/**
 * Deletes the sale's product lines and then the sale; throws when no sale row was deleted.
 */
class VentaDelete implements BD_MiNegocio.InsertMultiple {
    final Venta venta;

    VentaDelete(Venta venta) {
        this.venta = venta;
    }

    @Override
    public void insert(SQLiteDatabase db) {
        String[] args = {String.valueOf(venta.folio)};
        db.delete("venta_producto", "folio=?", args);
        if (db.delete("venta", "folio=?", args) <= 0)
            throw new android.database.SQLException();
    }
}
