package com.solsavel.minegocio.modelo;

import android.database.Cursor;

import org.json.JSONArray;

/**
 * Sums the per-sale rows (status, pagos, total, profit). A paid sale (status 1) counts whole; for
 * any other status the "p" payments count as paid and the rest as owed. The result holds: paid
 * count, paid amount, profit, owed count, owed amount, payments received on owed sales, sales
 * total and, from rows marked 2 by getResumenConTipo, the payments made inside the range.
 */
class ResumenVentasMapper implements BD_MiNegocio.RequestSearchObject {

    boolean enRango(String fechaPago) {
        return true;
    }

    @Override
    public Object requestBDObject(Cursor c) {
        int numPagadas = 0, numPorCobrar = 0;
        double pagado = 0, porCobrar = 0, abonos = 0, ganancia = 0, total = 0;
        Double extra = null;
        do {
            boolean marcaPagos = c.getColumnCount() > 4 && c.getInt(4) == 2;
            try {
                if (!marcaPagos && c.getInt(0) == 1) {
                    pagado += c.getDouble(2);
                    numPagadas++;
                } else {
                    JSONArray pagos = new JSONArray(c.getString(1));
                    double suma = 0;
                    for (int i = 0; i < pagos.length(); i++) {
                        if (!marcaPagos || enRango(pagos.getJSONObject(i).getString("f")))
                            suma += pagos.getJSONObject(i).getDouble("p");
                    }
                    if (marcaPagos) {
                        extra = (extra == null ? 0 : extra) + suma;
                        continue;
                    }
                    abonos += suma;
                    porCobrar += c.getDouble(2) - suma;
                    numPorCobrar++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!marcaPagos) {
                ganancia += c.getDouble(3);
                total += c.getDouble(2);
            }
        } while (c.moveToNext());
        return new Venta.ResumenVentas(numPagadas, pagado, ganancia, numPorCobrar, porCobrar, abonos, total, extra);
    }
}
