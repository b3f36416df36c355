package com.solsavel.minegocio.modelo;

/**
 * One saved template (a sale or purchase order) offered for reuse: its folio, date, time, total
 * and number of product lines.
 */
public class InfoPlantilla {
    public final long folio;
    public final String fecha;
    public final String hora;
    public final float total;
    public final int items;

    public InfoPlantilla(long folio, String fecha, String hora, float total, int items) {
        this.folio = folio;
        this.fecha = fecha;
        this.hora = hora;
        this.total = total;
        this.items = items;
    }
}
