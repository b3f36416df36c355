/*
 * Represents one row of the empleado table, keyed by folio, and keeps that row, its attendance
 * records and its payroll payments in step with the database. save inserts a new employee and
 * stores the generated key. The update, load, add and whole-employee delete methods then use that
 * key as folio, so they need an id assigned either by save or by the constructor. The attendance
 * and payment lists stay null until loadAsistencias or loadPagos runs, or until the first
 * successful add creates them. Each change goes through BD_MiNegocio first and is copied into
 * memory only when the database reports success, and parceling carries the scalar fields but not
 * the two lists.
 */
package com.solsavel.minegocio.modelo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import unnamed.DatePickerHelper;
import unnamed.ViewHelper;
import unnamed.ContentValuesHelper;

/**
 * Implements Parcelable so an employee can travel in a Parcel; an id of -1 marks an employee that
 * has not been inserted yet, since save refuses any other id.
 */
public class Empleado implements Parcelable {

    public static final String TAG = "empleado";

    /**
     * Numero identificador del empleado
     */
    private long id;
    /**
     * Nombre del empleado
     */
    private String nombre;
    /**
     * Cargo del empleado
     */
    private String cargo;
    /**
     * Salario base del empleado
     */
    private Float salario;
    /**
     * Telefono principal del empleado
     */
    private String telefono;
    /**
     * Correo electronico del empleado
     */
    private String correo;
    /**
     * Informacion adicional sobre el empleado
     */
    private String info;
    /**
     * Listado de asistencias laborales del empleado
     */
    private List<AsistenciaEmpleado> asistencias;
    /**
     * Listado de pagos de nomina del empleado
     */
    private List<PagoNomina> pagos;

    /**
     * Stores the values as given without touching the database: pass -1 as id for an employee that
     * save should insert, or the stored folio for one read from the table. Both lists start null.
     */
    public Empleado(long id, String nombre, String cargo,
                    Float salario, String telefono, String correo, String info) {
        this.id = id;
        this.nombre = nombre;
        this.cargo = cargo;
        this.salario = salario;
        this.telefono = telefono;
        this.correo = correo;
        this.info = info;
    }

    /**
     * Inserts only when id is -1 and returns false otherwise, so calling save twice on the same
     * object never creates a second row. On a positive key the field takes that key; a result of 0
     * or less leaves id at -1 and returns false.
     */
    public boolean save(Context context) {
        if (id != -1) return false;
        ContentValues values = new ContentValues();
        values.put("nombre", nombre);
        // The cargo is stored in the etiqueta column, which getEmpleados reads back into cargo.
        values.put("etiqueta", cargo);
        // A null salary is left out of the values, so the insert leaves pago to the table's
        // default instead of writing a number.
        if (salario != null)
            values.put("pago", salario);
        values.put("telefono1", telefono);
        values.put("correo", correo);
        values.put("info_adicional", info);
        // This local id shadows the field until the key is checked below.
        long id = new BD_MiNegocio(context).insertRow("empleado", values);
        if (id > 0) {
            this.id = id;
            return true;
        }
        return false;
    }

    /**
     * Replaces the asistencias list with this employee's records, newest first by fecha, matching
     * rows by folio; for id 7 the where clause is folio=7.
     */
    public void loadAsistencias(Context context) {
        BD_MiNegocio bdMN = new BD_MiNegocio(context);
        BD_MiNegocio.Query<List<AsistenciaEmpleado>> query = bdMN.new Query<>();
        String where = ViewHelper.concat2("folio=", String.valueOf(id));
        asistencias = query.querySingleObject("empleado_asistencia", null, where, "fecha DESC", null, new BD_MiNegocio.RequestSearchObject<List<AsistenciaEmpleado>>() {
            @Override
            public List<AsistenciaEmpleado> requestBDObject(Cursor c) {
                List<AsistenciaEmpleado> asistencias = new ArrayList<>();
                // The callback reads the current row before moving, so it relies on the cursor
                // already being on the first row when it is called.
                do {
                    long id = c.getLong(c.getColumnIndexOrThrow("id"));
                    String fecha = c.getString(c.getColumnIndexOrThrow("fecha"));
                    int tipo = c.getInt(c.getColumnIndexOrThrow("tipo"));
                    String descripcion = c.getString(c.getColumnIndexOrThrow("descripcion"));
                    asistencias.add(new AsistenciaEmpleado(id, fecha, descripcion, tipo));
                } while (c.moveToNext());
                return asistencias;
            }
        });
    }

    /**
     * Writes the new name to the row whose folio equals id and changes the field only when at
     * least one row was updated, so a zero-row update leaves the object unchanged and returns
     * false.
     */
    public boolean updateNombre(Context context, String nombre) {
        ContentValues values = ContentValuesHelper.contentValuesOf("nombre", nombre);
        String where = ViewHelper.concat2("folio=", String.valueOf(id));
        int affect = new BD_MiNegocio(context).updateRows("empleado", values, where);
        if (affect > 0) {
            this.nombre = nombre;
            return true;
        }
        return false;
    }

    /**
     * Same pattern as updateNombre, writing the cargo into the etiqueta column.
     */
    public boolean updateCargo(Context context, String cargo) {
        ContentValues values = ContentValuesHelper.contentValuesOf("etiqueta", cargo);
        String where = ViewHelper.concat2("folio=", String.valueOf(id));
        int affect = new BD_MiNegocio(context).updateRows("empleado", values, where);
        if (affect > 0) {
            this.cargo = cargo;
            return true;
        }
        return false;
    }

    /**
     * Builds the values directly instead of through the helper; a null salario is put as a null
     * pago value.
     */
    public boolean updateSalario(Context context, Float salario) {
        ContentValues values = new ContentValues();
        values.put("pago", salario);
        String where = ViewHelper.concat2("folio=", String.valueOf(id));
        int affect = new BD_MiNegocio(context).updateRows("empleado", values, where);
        if (affect > 0) {
            this.salario = salario;
            return true;
        }
        return false;
    }

    /**
     * Stores the phone in the telefono1 column and changes the field only after the database
     * confirms a changed row.
     */
    public boolean updateTelefono(Context context, String telefono) {
        ContentValues values = ContentValuesHelper.contentValuesOf("telefono1", telefono);
        String where = ViewHelper.concat2("folio=", String.valueOf(id));
        int affect = new BD_MiNegocio(context).updateRows("empleado", values, where);
        if (affect > 0) {
            this.telefono = telefono;
            return true;
        }
        return false;
    }

    public boolean updateCorreo(Context context, String correo) {
        ContentValues values = ContentValuesHelper.contentValuesOf("correo", correo);
        String where = ViewHelper.concat2("folio=", String.valueOf(id));
        int affect = new BD_MiNegocio(context).updateRows("empleado", values, where);
        if (affect > 0) {
            this.correo = correo;
            return true;
        }
        return false;
    }

    /**
     * Stores the text in the info_adicional column, with the same rule of changing the field only
     * after a successful update.
     */
    public boolean updateInfo(Context context, String info) {
        ContentValues values = ContentValuesHelper.contentValuesOf("info_adicional", info);
        String where = ViewHelper.concat2("folio=", String.valueOf(id));
        int affect = new BD_MiNegocio(context).updateRows("empleado", values, where);
        if (affect > 0) {
            this.info = info;
            return true;
        }
        return false;
    }

    /**
     * Accepts only an unsaved record (id -1) and links it to this employee through folio. After a
     * positive insert key the record takes that id and is appended at the end of the list rather
     * than placed by fecha, so the order can differ from the newest-first order loadAsistencias
     * produces.
     */
    public boolean addAsistencia(Context context, AsistenciaEmpleado nueva) {
        if (nueva.id != -1) return false;
        ContentValues values = new ContentValues();
        values.put("folio", id);
        values.put("fecha", nueva.fecha);
        values.put("tipo", nueva.tipo);
        values.put("descripcion", nueva.descripcion);
        long id = new BD_MiNegocio(context).insertRow("empleado_asistencia", values);
        if (id > 0) {
            // Creates the list when none has been loaded, so adding works before loadAsistencias.
            if (asistencias == null) {
                asistencias = new ArrayList<>();
            }
            nueva.id = id;
            asistencias.add(nueva);
            return true;
        }
        return false;
    }

    /**
     * Returns false without touching the database when the list was never loaded or created. The
     * row is deleted by its own id, not by folio, and then the first in-memory record with that id
     * is removed.
     */
    public boolean deleteAsistencia(Context context, long id) {
        if (asistencias == null) return false;
        String where = ViewHelper.concat2("id=", String.valueOf(id));
        int affect = new BD_MiNegocio(context).deleteRows("empleado_asistencia", where);
        if (affect > 0) {
            for (AsistenciaEmpleado asistencia : asistencias) {
                if (asistencia.id == id) {
                    asistencias.remove(asistencia);
                    // Leaving the loop right after remove keeps the for-each iterator from
                    // advancing over the changed list.
                    break;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Reads this employee's payments newest first, each with its payment method name. The LEFT
     * JOIN keeps payments whose id_forma_pago has no matching method, and those rows come back
     * with fp null.
     */
    public void loadPagos(Context context) {
        BD_MiNegocio bdMN = new BD_MiNegocio(context);
        BD_MiNegocio.Query<List<PagoNomina>> query = bdMN.new Query<>();
        String sql = ViewHelper.concat3("SELECT p.id,p.fecha,p.pago,p.descripcion,p.id_forma_pago,f.nombre as fp FROM empleado_nomina p LEFT JOIN forma_pago f ON p.id_forma_pago = f.id_forma_pago WHERE p.folio = ", String.valueOf(id), " ORDER BY fecha DESC");
        pagos = query.rawQueryObject(sql, new BD_MiNegocio.RequestSearchObject<List<PagoNomina>>() {
            @Override
            public List<PagoNomina> requestBDObject(Cursor c) {
                List<PagoNomina> pagosNomina = new ArrayList<>();
                do {
                    long id2 = c.getLong(c.getColumnIndexOrThrow("id"));
                    String fecha = c.getString(c.getColumnIndexOrThrow("fecha"));
                    // getFloat returns a primitive that is then boxed, so pago is never null here,
                    // unlike salario in getEmpleados.
                    Float pago = c.getFloat(c.getColumnIndexOrThrow("pago"));
                    String fpStr = c.getString(c.getColumnIndexOrThrow("fp"));
                    FormaPago fp = null;
                    // fp is null when the join found no method, so a FormaPago is built only for
                    // payments with a named method.
                    if (fpStr != null) {
                        long fpId = c.getLong(c.getColumnIndexOrThrow("id_forma_pago"));
                        fp = new FormaPago(fpId, fpStr);
                    }
                    String descripcion = c.getString(c.getColumnIndexOrThrow("descripcion"));
                    PagoNomina pagoNomina = new PagoNomina(id2, pago, fecha, fp, descripcion);
                    pagosNomina.add(pagoNomina);
                } while (c.moveToNext());
                return pagosNomina;
            }
        });
    }

    /**
     * Same rules as addAsistencia: only an unsaved payment (id -1) is inserted, under this
     * employee's folio, and it is appended to pagos after a positive key comes back.
     */
    public boolean addPago(Context context, PagoNomina nuevo) {
        if (nuevo.id != -1) return false;
        ContentValues values = new ContentValues();
        values.put("folio", id);
        values.put("fecha", nuevo.fecha);
        values.put("pago", nuevo.pago);
        // A null method leaves id_forma_pago unset in the insert.
        if (nuevo.formaPago != null)
            values.put("id_forma_pago", nuevo.formaPago.getId());
        values.put("descripcion", nuevo.descripcion);
        long id = new BD_MiNegocio(context).insertRow("empleado_nomina", values);
        if (id > 0) {
            if (pagos == null) {
                pagos = new ArrayList<>();
            }
            nuevo.id = id;
            pagos.add(nuevo);
            return true;
        }
        return false;
    }

    /**
     * Mirrors deleteAsistencia for payments: returns false when pagos is null, deletes by payment
     * id, then removes the first matching entry.
     */
    public boolean deletePago(Context context, long idPago) {
        if (pagos == null) return false;
        String where = ViewHelper.concat2("id=", String.valueOf(idPago));
        int affect = new BD_MiNegocio(context).deleteRows("empleado_nomina", where);
        if (affect > 0) {
            for (PagoNomina pagoNomina : pagos) {
                if (pagoNomina.id == idPago) {
                    pagos.remove(pagoNomina);
                    break;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Removes the employee row and its attendance and payroll rows by folio inside one
     * insertMultiple callback, and the boolean result comes from insertMultiple. If no employee
     * row is deleted, the callback throws before touching the other tables. The object's fields
     * and lists are left as they were.
     */
    public boolean delete(final Context context) {
        final String where = ViewHelper.concat2("folio=", String.valueOf(id));
        return new BD_MiNegocio(context).new Query<Object>().insertMultiple(new BD_MiNegocio.InsertMultiple() {
            @Override
            public void insert(SQLiteDatabase db) {
                if (db.delete("empleado", where, null) <= 0) {
                    throw new SQLException();
                }
                // The child deletes ignore their counts, so an employee with no attendance or
                // payments is still deleted.
                db.delete("empleado_asistencia", where, null);
                db.delete("empleado_nomina", where, null);
            }
        });
    }

    /*
     * Getters
     */
    public String getNombre() {
        return nombre;
    }

    public String getCargo() {
        return cargo;
    }

    public Float getSalario() {
        return salario;
    }

    public String getTelefono() {
        return telefono;
    }

    public String getCorreo() {
        return correo;
    }

    public String getInfo() {
        return info;
    }

    /**
     * Returns the internal list itself, or null before any load or add, so changes made through it
     * change this employee's in-memory list.
     */
    public List getAsistencias() {
        return asistencias;
    }

    public List getPagos() {
        return pagos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the scalar fields in a fixed order that the Parcel constructor reads back in the same
     * order. writeValue is used for salario because it can carry null, which writeFloat cannot.
     * The two lists are not written.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(id);
        parcel.writeString(nombre);
        parcel.writeString(cargo);
        parcel.writeValue(salario);
        parcel.writeString(telefono);
        parcel.writeString(correo);
        parcel.writeString(info);
    }

    /**
     * Rebuilds employees from a Parcel through the Parcel constructor, as Parcelable requires.
     */
    public static final Parcelable.Creator<Empleado> CREATOR = new Parcelable.Creator<Empleado>() {

        public Empleado createFromParcel(Parcel in) {
            return new Empleado(in);
        }

        public Empleado[] newArray(int size) {
            return new Empleado[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; asistencias and pagos stay
     * null, so a received employee needs loadAsistencias or loadPagos to fill them.
     */
    public Empleado(Parcel parcel) {
        this.id = parcel.readLong();
        this.nombre = parcel.readString();
        this.cargo = parcel.readString();
        // readValue returns null or a boxed Float, matching the writeValue call for salario.
        this.salario = (Float) parcel.readValue(Float.class.getClassLoader());
        this.telefono = parcel.readString();
        this.correo = parcel.readString();
        this.info = parcel.readString();
    }
}
