/*
 * Turns a merma query result into a list of Merma objects, one per row.
 */
package com.solsavel.minegocio.modelo;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

class MermaListMapper implements BD_MiNegocio.RequestSearchObject {
    @Override
    public Object requestBDObject(Cursor cursor) {
        List mermas = new ArrayList<Merma>();
        // Reads the current row first, so the cursor must already be on its first row; columns map
        // folio to id, key to clave, p_compra to compra and descripcion to info.
        do {
            mermas.add(new Merma(
                    cursor.getLong(cursor.getColumnIndexOrThrow("folio")),
                    cursor.getString(cursor.getColumnIndexOrThrow("key")),
                    cursor.getString(cursor.getColumnIndexOrThrow("nombre")),
                    cursor.getFloat(cursor.getColumnIndexOrThrow("cantidad")),
                    cursor.getFloat(cursor.getColumnIndexOrThrow("p_compra")),
                    cursor.getString(cursor.getColumnIndexOrThrow("fecha")),
                    cursor.getString(cursor.getColumnIndexOrThrow("descripcion"))
            ));
        } while (cursor.moveToNext());
        return mermas;
    }
}
