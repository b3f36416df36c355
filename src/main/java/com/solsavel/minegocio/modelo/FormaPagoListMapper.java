/*
 * Builds one FormaPago per cursor row from id_forma_pago and nombre, keeping the query's order.
 * The cursor must already be on a row, because the loop reads before it moves.
 */
package com.solsavel.minegocio.modelo;

import android.annotation.SuppressLint;
import android.database.Cursor;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

class FormaPagoListMapper implements BD_MiNegocio.RequestSearchObject {
    @SuppressWarnings("NullableProblems")
    @SuppressLint("Range")
    @NonNull
    @Override
    public Object requestBDObject(@NonNull Cursor c) {
        final List formaPagoList = new ArrayList();
        do {
            formaPagoList.add(new FormaPago(c.getLong(c.getColumnIndexOrThrow("id_forma_pago")),
                    c.getString(c.getColumnIndexOrThrow("nombre"))));
        } while (c.moveToNext());
        return formaPagoList;
    }
}
