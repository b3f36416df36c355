/*
 * Describes a bulk price change over a list of products and applies it through a PriceUpdateBatch
 * run by BD_MiNegocio. The codes in tipo, unidad and sentido are fixed integers that choose the
 * price kind, unit and direction.
 */
package com.solsavel.minegocio.modelo;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;

import unnamed.PriceUpdateBatch;

public class ModificacionMasiva {
    public ArrayList productos;
    public Integer tipo;//10=Venta
    public Integer unidad;//100=Porcentaje(%)
    public Integer sentido; // 500=aumento
    public Float valor;

    /**
     * Uses the signo argument, not the sentido field. With unidad 100 and valor 10, signo 500
     * gives 10/100*1+1 = 1.1, and any other signo gives 0.9; any other unit returns 1, meaning no
     * change.
     */
    public float factor(int signo) {
        float multiplicador;
        if (signo == 500) {
            multiplicador = 1;
        } else {
            multiplicador = -1f;
        }
        switch (unidad.intValue()) {
            case 100:
                return (valor / 100 * multiplicador) + 1;
        }
        return 1f;
    }

    /**
     * Turns the integer codes into flags and a sign of +1 or -1 and passes them, the empty values
     * and this object to PriceUpdateBatch; tipo, unidad and sentido must be non-null, since
     * intValue is called on each.
     */
    public boolean update(Context context) {
        boolean update;
        boolean venta = tipo.intValue() == 10;
        boolean porcentaje = unidad.intValue() == 100;
        float multiplicador;
        if (sentido.intValue() == 500) {
            multiplicador = 1f;
        } else {
            multiplicador = -1f;
        }

        ContentValues values = new ContentValues();

        BD_MiNegocio openHelper = new BD_MiNegocio(context);
        BD_MiNegocio.Query<Boolean> query = openHelper.new Query<Boolean>();
        update = query.insertMultiple(new PriceUpdateBatch(this, values, venta, porcentaje, multiplicador));

        return update;
    }
}
