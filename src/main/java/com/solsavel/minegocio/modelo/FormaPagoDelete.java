/*
 * Deletes one payment method and moves every sale, purchase and nominal account that used it to
 * id_forma_pago 0. It runs through BD_MiNegocio's insertMultiple on the database that call passes
 * in.
 */
package com.solsavel.minegocio.modelo;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

class FormaPagoDelete implements BD_MiNegocio.InsertMultiple {
    final FormaPago fp;

    FormaPagoDelete(@NonNull final FormaPago parent){
        this.fp = parent;
    }

    @Override
    public void insert(@NonNull SQLiteDatabase db) {
        final String filter = "id_forma_pago" + '=' + FormaPago.getIdOf(fp);
        int deleted = db.delete("forma_pago", filter,null);
        if (deleted > 0) {
            ContentValues cv1 = new ContentValues();
            // 0 is the id that FormaPagoTotalesMapper shows with the establecida_en_compra label.
            cv1.put("id_forma_pago", 0);
            db.update("venta", cv1, filter, null);
            db.update("compra_pedido", cv1, filter, null);
            db.update("cuenta_nominal", cv1, filter, null);
            FormaPago.setNombreOf(fp, null);
        } else {
            // When no row was deleted, the references are left untouched and an SQLException
            // carries the failure out of insert().
            throw new SQLException();
        }
    }
}
