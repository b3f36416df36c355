package com.solsavel.minegocio.modelo;

/**
 * One payroll payment of an employee (table empleado_nomina); id -1 until it is stored.
 */
public class PagoNomina {
    public long id;
    public float pago;
    public String fecha;
    public FormaPago formaPago;
    public String descripcion;
    /** Set only by the listings that join empleado. */
    public String nombreEmpleado;

    public PagoNomina(long id, float pago, String fecha, FormaPago formaPago, String descripcion) {
        this.id = id;
        this.pago = pago;
        this.fecha = fecha;
        this.formaPago = formaPago;
        this.descripcion = descripcion;
    }
}
