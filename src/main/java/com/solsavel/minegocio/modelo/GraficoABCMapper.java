package com.solsavel.minegocio.modelo;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * The first row holds the sum over all lines; every following row becomes an ItemGraficoABC with
 * its share of that sum.
 */
class GraficoABCMapper implements BD_MiNegocio.RequestSearchObject {

    @Override
    public Object requestBDObject(Cursor c) {
        List<ItemGraficoABC> list = new ArrayList<>();
        float total = c.getFloat(1);
        while (c.moveToNext()) {
            list.add(new ItemGraficoABC(c.getString(0), c.getFloat(1), c.getFloat(1) / total));
        }
        return list;
    }
}
