/*
 * Copies id and nombre from the current cursor row into the FormaPago given at construction, then
 * returns null. The result therefore arrives through that object, not through the return value.
 */
package com.solsavel.minegocio.modelo;

import android.annotation.SuppressLint;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

class FormaPagoFillMapper implements BD_MiNegocio.RequestSearchObject {
    final FormaPago fp;

    FormaPagoFillMapper(@NonNull final FormaPago parent){
        this.fp = parent;
    }

    @SuppressLint("Range")
    @Nullable
    @Override
    public Object requestBDObject(@NonNull Cursor c) {
        FormaPago.setIdOf(fp, c.getLong(c.getColumnIndexOrThrow("id_forma_pago")));
        FormaPago.setNombreOf(fp, c.getString(c.getColumnIndexOrThrow("nombre")));
        return null;
    }
}
