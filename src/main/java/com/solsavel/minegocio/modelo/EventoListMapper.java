/*
 * Maps rows of the eventos table into Evento objects. It unpacks payment events whose descripcion
 * holds JSON and can keep only one payment kind. The cursor must already be on a row, because the
 * loop reads before it moves.
 */
package com.solsavel.minegocio.modelo;

import android.database.Cursor;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class EventoListMapper implements BD_MiNegocio.RequestSearchObject {
    /**
     * Null keeps every payment kind. Otherwise, payment events of a different kind are dropped,
     * while events of other types are never filtered.
     */
    final Integer filtroTipoPago;

    EventoListMapper(final Integer filtroTipoPago){
        this.filtroTipoPago = filtroTipoPago;
    }

    @NonNull
    @Override
    public Object requestBDObject(@NonNull Cursor cursor) {
        Evento evento;
        List list = new ArrayList();
        Float pago = null;
        Integer tipoPago = null;
        String descripcion;
        int tipo;
        do {
            tipo = cursor.getInt(cursor.getColumnIndexOrThrow("tipo"));
            descripcion = cursor.getString(cursor.getColumnIndexOrThrow("descripcion"));
            if (tipo == Evento.PAGO_TIPO) {
                try {
                    JSONObject pagoJO = new JSONObject(descripcion);
                    descripcion = pagoJO.getString("i");
                    pago = (float) pagoJO.getDouble("p");
                    tipoPago = pagoJO.getInt("t");
                    // continue inside a do-while jumps to moveToNext(), so the row is skipped
                    // without ending the loop.
                    if (filtroTipoPago != null && !tipoPago.equals(filtroTipoPago))
                        continue;
                } catch (JSONException ex) {
                    // A payment row whose JSON cannot be parsed is skipped rather than ending the
                    // list.
                    ex.printStackTrace();
                    continue;
                }
            } else {
                // Cleared so that values from an earlier payment row do not carry over into this
                // event.
                pago = null;
                tipoPago = null;
            }
            evento = new Evento(cursor.getLong(cursor.getColumnIndexOrThrow("id_evento")),
                    cursor.getString(cursor.getColumnIndexOrThrow("fecha")),
                    descripcion,
                    tipo,
                    cursor.getString(cursor.getColumnIndexOrThrow("key")));
            if (pago != null) {
                evento.setPago(pago);
                evento.setTipoPago(tipoPago);
            }
            list.add(evento);
        } while (cursor.moveToNext());
        return list;
    }
}
