/*
 * Summarises sales by label over a date range and returns one EtiquetaInfo per etiqueta, ordered
 * by label. The query joins each sale with its product lines, so COUNT(DISTINCT) counts each sale
 * once in cantidad while the totals add every line. The context field has to be set before the
 * query runs.
 */
package com.solsavel.minegocio.modelo;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import unnamed.DatePickerHelper;
import unnamed.ViewHelper;

public class EtiquetaController {

    /**
     * There is no constructor, so callers assign this before getResumenEtiquetas, which passes it
     * to BD_MiNegocio.
     */
    public Context context;

    /**
     * Duplica las comillas simples para usar el texto dentro de un literal SQL
     */
    private static String escapeSql(String text) {
        // Same quote doubling as in EmpleadoController: a'b becomes a''b, and null stays null.
        return text == null ? null : text.replace("'", "''");
    }

    /**
     * Genera segun criterios el resumen
     *
     * @param ini Cadena con la fecha de inicio
     * @param fin Cadena con la fecha final
     * @return Lista con las etiquetas y resumen de las mismas
     */
    public List getResumenEtiquetas(String ini, String fin) {
        ini = escapeSql(ini);
        fin = escapeSql(fin);
        // ventas sums cantidad times p_venta, and ganancia sums cantidad times (p_venta minus
        // p_compra). For example, a line of 2 units sold at 10 and bought at 6 adds 20 to ventas
        // and 8 to ganancia. fecha is compared whole, with both ends inclusive.
        String sql = ViewHelper.concat5("SELECT v.etiqueta,COUNT(DISTINCT v.folio) as cantidad,SUM(vp.cantidad*vp.p_venta) as ventas,SUM( vp.cantidad*(vp.p_venta-vp.p_compra) ) as ganancia FROM venta v JOIN venta_producto vp on v.folio=vp.folio WHERE '", ini, "'<=fecha AND fecha<='", fin, "' GROUP BY v.etiqueta ORDER BY v.etiqueta");
        BD_MiNegocio bdMN = new BD_MiNegocio(context);
        BD_MiNegocio.Query<List<EtiquetaInfo>> query = bdMN.new Query<>();
        return query.rawQueryObject(sql, new BD_MiNegocio.RequestSearchObject<List<EtiquetaInfo>>() {
            @Override
            public List<EtiquetaInfo> requestBDObject(Cursor c) {
                List<EtiquetaInfo> list = new ArrayList<>();
                do {
                    String etiqueta = c.getString(c.getColumnIndexOrThrow("etiqueta"));
                    int cantidad = c.getInt(c.getColumnIndexOrThrow("cantidad"));
                    double ventas = c.getDouble(c.getColumnIndexOrThrow("ventas"));
                    double ganancia = c.getDouble(c.getColumnIndexOrThrow("ganancia"));
                    EtiquetaInfo info = new EtiquetaInfo();
                    info.etiqueta = etiqueta;
                    info.cantidad = cantidad;
                    info.ventas = ventas;
                    info.ganancia = ganancia;
                    list.add(info);
                } while (c.moveToNext());
                return list;
            }
        });
    }

    /**
     * One grouped row of the summary; as an inner class it is created from within a controller
     * instance.
     */
    public class EtiquetaInfo {

        public String etiqueta;
        public int cantidad;
        public double ventas;
        public double ganancia;

    }
}
