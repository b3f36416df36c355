package com.solsavel.minegocio.modelo;

import android.database.Cursor;

import com.solsavel.minegocio.fragment.reportes.grafico.ValueChart;

import java.util.ArrayList;
import java.util.List;

/**
 * One chart point per row of (fecha, sales, profit); used for the per-date and per-product
 * histories.
 */
class ValueChartMapper implements BD_MiNegocio.RequestSearchObject {

    @Override
    public Object requestBDObject(Cursor c) {
        List<ValueChart> list = new ArrayList<>();
        do {
            list.add(new ValueChart(c.getString(0), c.getString(0), c.getDouble(1), c.getDouble(2)));
        } while (c.moveToNext());
        return list;
    }
}
