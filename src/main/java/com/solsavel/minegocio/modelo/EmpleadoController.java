/*
 * Runs the queries that cover all employees: the full employee list, attendance and payroll
 * summaries over a date range, payments matching a date prefix, and a purge of old records. Each
 * method opens a BD_MiNegocio from the stored context. It maps cursor rows in a callback that
 * reads the current row before moveToNext, so it relies on the cursor starting on the first row.
 * Text arguments pass through escapeSql and are then placed inside quoted SQL literals. Dates are
 * compared as strings, so range and prefix tests follow string order of the stored fecha text.
 */
package com.solsavel.minegocio.modelo;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import unnamed.DatePickerHelper;
import unnamed.ViewHelper;

public class EmpleadoController {

    /**
     * Kept for the life of the controller and handed to every BD_MiNegocio it creates.
     */
    public final Context context;

    public EmpleadoController(Context context) {
        this.context = context;
    }

    /**
     * Duplica las comillas simples para usar el texto dentro de un literal SQL
     */
    private static String escapeSql(String text) {
        // Doubles each single quote, so a'b becomes a''b and stays inside one literal; null passes
        // through as null.
        return text == null ? null : text.replace("'", "''");
    }

    /**
     * Recupera los datos de todos los empleados
     *
     * @return Lista con todos los empleados registrados
     */
    public List getEmpleados() {
        BD_MiNegocio bdMN = new BD_MiNegocio(context);
        BD_MiNegocio.Query<List<Empleado>> query = bdMN.new Query<>();
        // Reads every employee ordered by nombre, with no where clause. The folio column becomes
        // the Empleado id, so each result can be updated or deleted directly.
        return query.querySingleObject("empleado", null, null, "nombre", null, new BD_MiNegocio.RequestSearchObject<List<Empleado>>() {
            @Override
            public List<Empleado> requestBDObject(Cursor c) {
                List<Empleado> empleados = new ArrayList<>();
                do {
                    long id = c.getLong(c.getColumnIndexOrThrow("folio"));
                    String nombre = c.getString(c.getColumnIndexOrThrow("nombre"));
                    String cargo = c.getString(c.getColumnIndexOrThrow("etiqueta"));
                    // pago is checked with isNull first, so a missing salary stays null instead of
                    // becoming a number.
                    Float salario = (c.isNull(c.getColumnIndexOrThrow("pago"))) ? null : c.getFloat(c.getColumnIndexOrThrow("pago"));
                    String telefono = c.getString(c.getColumnIndexOrThrow("telefono1"));
                    String correo = c.getString(c.getColumnIndexOrThrow("correo"));
                    String info = c.getString(c.getColumnIndexOrThrow("info_adicional"));
                    Empleado empleado = new Empleado(id, nombre, cargo, salario, telefono, correo, info);
                    empleados.add(empleado);
                } while (c.moveToNext());
                return empleados;
            }
        });
    }

    /**
     * Builds one row per employee, ordered by nombre, using correlated subqueries. It counts
     * attendance rows of type 1, 2 and 3 whose fecha lies between ini and fin inclusive, and sums
     * payroll pago over the same range.
     */
    public List getResumenAsistencias(String ini, String fin) {
        ini = escapeSql(ini);
        fin = escapeSql(fin);
        // These three codes feed the asistencias, faltas and retardos columns respectively.
        String tipoAsistencia = String.valueOf(1);
        String tipoFalta = String.valueOf(2);
        String tipoRetardo = String.valueOf(3);
        StringBuilder sb = ViewHelper.buildConcat5("SELECT folio,nombre,etiqueta,(SELECT COUNT(*) FROM empleado_asistencia WHERE empleado_asistencia.folio=empleado.folio AND tipo=", tipoAsistencia, " AND '", ini, "'<=fecha AND fecha<='");
        ViewHelper.appendFour(sb, fin, "') asistencias,(SELECT COUNT(*) FROM empleado_asistencia WHERE empleado_asistencia.folio=empleado.folio AND tipo=", tipoFalta, " AND '");
        ViewHelper.appendFour(sb, ini, "'<=fecha AND fecha<='", fin, "') faltas,(SELECT COUNT(*) FROM empleado_asistencia WHERE empleado_asistencia.folio=empleado.folio AND tipo=");
        ViewHelper.appendFour(sb, tipoRetardo, " AND '", ini, "'<=fecha AND fecha<='");
        // Payment dates are cut to their first 10 characters before comparing, while attendance
        // compares the whole fecha. When fecha holds a time after the day, the cut keeps payments
        // made on the final day inside the range.
        ViewHelper.appendFour(sb, fin, "') retardos,(SELECT SUM(pago) FROM empleado_nomina WHERE empleado_nomina.folio=empleado.folio AND '", ini, "'<=SUBSTR(fecha,1,10) AND SUBSTR(fecha,1,10)<='");
        String sql = ViewHelper.appendAll(sb, fin, "') pagos FROM empleado ORDER BY nombre");
        BD_MiNegocio bdMN = new BD_MiNegocio(context);
        BD_MiNegocio.Query<List<EmpleadoInfo>> query = bdMN.new Query<>();
        return query.rawQueryObject(sql, new BD_MiNegocio.RequestSearchObject<List<EmpleadoInfo>>() {
            @Override
            public List<EmpleadoInfo> requestBDObject(Cursor c) {
                List<EmpleadoInfo> list = new ArrayList<>();
                do {
                    String nombre = c.getString(c.getColumnIndexOrThrow("nombre"));
                    String etiqueta = c.getString(c.getColumnIndexOrThrow("etiqueta"));
                    int asistencias = c.getInt(c.getColumnIndexOrThrow("asistencias"));
                    int faltas = c.getInt(c.getColumnIndexOrThrow("faltas"));
                    int retardos = c.getInt(c.getColumnIndexOrThrow("retardos"));
                    // pagos comes from SUM, which SQL gives as NULL for an employee with no
                    // payments in the range.
                    double pagos = c.getDouble(c.getColumnIndexOrThrow("pagos"));
                    EmpleadoInfo info = new EmpleadoInfo();
                    info.nombre = nombre;
                    info.etiqueta = etiqueta;
                    info.asistencias = asistencias;
                    info.faltas = faltas;
                    info.retardos = retardos;
                    info.pagos = pagos;
                    list.add(info);
                } while (c.moveToNext());
                return list;
            }
        });
    }

    /**
     * Sums pago over all employees with the same first-10-character date test used for the pagos
     * column of getResumenAsistencias, and reads the single aggregate row as total.
     */
    public Double getTotalPagos(String ini, String fin) {
        ini = escapeSql(ini);
        fin = escapeSql(fin);
        String sql = ViewHelper.concat5("SELECT SUM(pago) as total FROM empleado_nomina WHERE '", ini, "'<=SUBSTR(fecha,1,10) AND SUBSTR(fecha,1,10)<='", fin, "'");
        BD_MiNegocio bdMN = new BD_MiNegocio(context);
        BD_MiNegocio.Query<Double> query = bdMN.new Query<>();
        return query.rawQueryObject(sql, new BD_MiNegocio.RequestSearchObject<Double>() {
            @Override
            public Double requestBDObject(Cursor c) {
                return c.getDouble(c.getColumnIndexOrThrow("total"));
            }
        });
    }

    /**
     * Matches fecha with LIKE on the given text followed by %, so it is a prefix match: passing
     * only the leading part of a date returns every payment whose fecha starts with it. The inner
     * join drops payments with no employee row, while the left join keeps those without a payment
     * method.
     */
    public List getPagosByFecha(String fecha) {
        fecha = escapeSql(fecha);
        String sql = ViewHelper.concat3("SELECT e.nombre as emp,p.id,p.fecha,p.pago,p.descripcion,p.id_forma_pago,f.nombre as fp FROM empleado e JOIN empleado_nomina p ON e.folio = p.folio LEFT JOIN forma_pago f ON p.id_forma_pago = f.id_forma_pago WHERE p.fecha LIKE'", ViewHelper.concat2(fecha, "%"), "' ORDER BY fecha DESC");
        BD_MiNegocio bdMN = new BD_MiNegocio(context);
        BD_MiNegocio.Query<List<PagoNomina>> query = bdMN.new Query<>();
        return query.rawQueryObject(sql, new BD_MiNegocio.RequestSearchObject<List<PagoNomina>>() {
            @Override
            public List<PagoNomina> requestBDObject(Cursor c) {
                List<PagoNomina> pagosNomina = new ArrayList<>();
                do {
                    long id2 = c.getLong(c.getColumnIndexOrThrow("id"));
                    String fecha2 = c.getString(c.getColumnIndexOrThrow("fecha"));
                    Float pago = c.getFloat(c.getColumnIndexOrThrow("pago"));
                    String fpStr = c.getString(c.getColumnIndexOrThrow("fp"));
                    FormaPago fp = null;
                    if (fpStr != null) {
                        long fpId = c.getLong(c.getColumnIndexOrThrow("id_forma_pago"));
                        fp = new FormaPago(fpId, fpStr);
                    }
                    String descripcion = c.getString(c.getColumnIndexOrThrow("descripcion"));
                    PagoNomina pagoNomina = new PagoNomina(id2, pago, fecha2, fp, descripcion);
                    String nombre = c.getString(c.getColumnIndexOrThrow("emp"));
                    // The employee name is read through the emp alias because empleado and
                    // forma_pago both have a nombre column.
                    pagoNomina.nombreEmpleado = nombre;
                    pagosNomina.add(pagoNomina);
                } while (c.moveToNext());
                return pagosNomina;
            }
        });
    }

    /**
     * Deletes payroll and attendance rows whose whole fecha string is less than or equal to the
     * argument, using one clause for both tables inside a single insertMultiple callback. Employee
     * rows are kept.
     */
    public void deleteBeforeDate(String fecha) {
        fecha = escapeSql(fecha);
        final String clause = ViewHelper.concat3("fecha<='", fecha, "'");
        new BD_MiNegocio(context).new Query<Object>().insertMultiple(new BD_MiNegocio.InsertMultiple() {
            @Override
            public void insert(SQLiteDatabase db) {
                db.delete("empleado_nomina", clause, null);
                db.delete("empleado_asistencia", clause, null);
            }
        });
    }

    /**
     * One row of getResumenAsistencias. As an inner class it needs an EmpleadoController instance
     * to be created, which the callback has through its enclosing method.
     */
    public class EmpleadoInfo {

        public String nombre;
        public String etiqueta;
        public int asistencias;
        public int faltas;
        public int retardos;
        public double pagos;

    }
}
