package com.solsavel.minegocio.modelo;

import android.database.sqlite.SQLiteDatabase;

/**
 * Deletes the product lines matched by whereProductos first, while their sales still exist, and
 * then the sales matched by whereVentas.
 */
class VentasBeforeDelete implements BD_MiNegocio.InsertMultiple {
    final String whereProductos;
    final String whereVentas;

    VentasBeforeDelete(String whereProductos, String whereVentas) {
        this.whereProductos = whereProductos;
        this.whereVentas = whereVentas;
    }

    @Override
    public void insert(SQLiteDatabase db) {
        db.delete("venta_producto", whereProductos, null);
        db.delete("venta", whereVentas, null);
    }
}
