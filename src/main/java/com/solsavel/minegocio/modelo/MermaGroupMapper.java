/*
 * Turns a grouped loss result into a list of MermaController.MermaGroup, one per row.
 */
package com.solsavel.minegocio.modelo;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

class MermaGroupMapper implements BD_MiNegocio.RequestSearchObject {
    @Override
    public Object requestBDObject(Cursor cursor) {
        List mermas = new ArrayList<MermaController.MermaGroup>();
        // A do-while reads the current row before moving, so the cursor must already be on its
        // first row and must not be empty.
        do {
            String clave = cursor.getString(cursor.getColumnIndexOrThrow("key"));
            mermas.add(new MermaController.MermaGroup(
                    cursor.getString(cursor.getColumnIndexOrThrow("nombre")),
                    cursor.getDouble(cursor.getColumnIndexOrThrow("cantidad")),
                    cursor.getDouble(cursor.getColumnIndexOrThrow("total"))
            ));
        }while (cursor.moveToNext());
        return mermas;
    }
}
