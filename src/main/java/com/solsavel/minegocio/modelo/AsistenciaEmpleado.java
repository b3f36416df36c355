/*
 * Plain mutable holder: the constructor copies its four arguments into public fields, which
 * callers may change afterwards.
 */
package com.solsavel.minegocio.modelo;

/**
 * One attendance row of an employee (table empleado_asistencia).
 */
public class AsistenciaEmpleado {
    public long id;
    public String fecha;
    public String descripcion;
    public int tipo;

    public AsistenciaEmpleado(long id, String fecha, String descripcion, int tipo) {
        this.id = id;
        this.fecha = fecha;
        this.descripcion = descripcion;
        this.tipo = tipo;
    }
}
