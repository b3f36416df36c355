package com.solsavel.minegocio.modelo;

/**
 * A client or supplier with its total and the amount paid.
 */
public class EntidadResumen {
    public final long id;
    public final String nombre;
    public double total;
    public double pagado;

    public EntidadResumen(long id, String nombre, double total, double pagado) {
        this.id = id;
        this.nombre = nombre;
        this.total = total;
        this.pagado = pagado;
    }
}
