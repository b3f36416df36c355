/*
 * Turns each row of the quote and order union query into an Evento and returns them all as a list.
 * The cursor must already be on a row, because the loop reads before it moves.
 */
package com.solsavel.minegocio.modelo;

import android.database.Cursor;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

class CotizacionPedidoMapper implements BD_MiNegocio.RequestSearchObject {
    @NonNull
    @Override
    public Object requestBDObject(@NonNull Cursor c) {
        List list = new ArrayList();
        do {
            // The expiry date gets " 23:59" so the event falls at the end of that day. The party
            // name becomes the description, and the clave is an empty string.
            Evento evento = new Evento(c.getLong(c.getColumnIndexOrThrow("folio")),
                    c.getString(c.getColumnIndexOrThrow("fecha_caducidad"))+" 23:59",
                    c.getString(c.getColumnIndexOrThrow("nombre_cliente")),
                    c.getInt(c.getColumnIndexOrThrow("tipo")), "");
            Evento.setPagoOf(evento, c.getFloat(c.getColumnIndexOrThrow("total")));
            list.add(evento);
        } while (c.moveToNext());
        return list;
    }
}
