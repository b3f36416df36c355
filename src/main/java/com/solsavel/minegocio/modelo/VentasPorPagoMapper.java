/*
 * Builds one Venta per row from columns 0 to 8 by position, with null productos, starting on the
 * row the cursor already holds.
 */
package com.solsavel.minegocio.modelo;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * The sales whose pagos match, without product lines.
 */
class VentasPorPagoMapper implements BD_MiNegocio.RequestSearchObject {

    @Override
    public Object requestBDObject(Cursor c) {
        List<Venta> ventas = new ArrayList<>();
        do {
            ventas.add(new Venta(c.getLong(0), c.getString(1), c.getFloat(2), null, c.getString(3), c.getInt(4),
                    c.getString(5), c.getInt(6), c.getString(7), c.getString(8)));
        } while (c.moveToNext());
        return ventas;
    }
}
