/*
 * Holds one payment's values and orders payments by fecha, from the greatest string to the least.
 */
package com.solsavel.minegocio.modelo;

public class Pago implements Comparable {

    public final long id;
    public final String concepto;
    public final String fecha;
    public final Float monto;
    public final int plazo;

    public Pago(long id, String concepto, String fecha, Float monto, int plazo) {
        this.id = id;
        this.concepto = concepto;
        this.fecha = fecha;
        this.monto = monto;
        this.plazo = plazo;
    }

    /**
     * The comparison is reversed (other against this), so sorting puts later fecha strings first,
     * for example "2" before "1".
     */
    @Override
    public final int compareTo(Object o) {
        return ((Pago)o).fecha.compareTo(fecha);
    }
}
