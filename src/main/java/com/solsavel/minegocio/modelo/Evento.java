/*
 * Models an agenda event stored in the eventos table, along with the alarm tied to it. Events are
 * built from JSON, from cursor rows by the mappers in this package, or from a Parcel. save()
 * inserts a new event (id -1) and may schedule its alarm, and delete() removes the row and then
 * cancels that alarm. Payment events keep their amount and payment kind inside descripcion as
 * JSON, which EventoListMapper unpacks when reading. The static finders build raw SQL and hand the
 * cursor to a mapper that returns a List.
 */
package com.solsavel.minegocio.modelo;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

import com.solsavel.minegocio.fragment.agenda.ReceptorAlarma;
import com.solsavel.minegocio.util.FechaHoraFormato;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DatePickerHelper;
import unnamed.ViewHelper;

public class Evento implements Parcelable, Cloneable {
    /**
     * Filter codes that choose which query findEventos builds.
     */
    public static final int FECHA_FILTRO = 1;
    public static final int ACTIVOS_FILTRO = 2;
    public static final int KEY_FILTRO = 3;

    /**
     * Event kinds. Quote and order use 4 and 5, the same numbers findCotizacionesYPedidos writes
     * as literal tipo columns.
     */
    public static final int COTIZACION_TIPO = 4;
    @SuppressWarnings("WeakerAccess")
    public static final int ORDEN_TIPO = 5;
    public static final int NORMAL_TIPO = 1;
    public static final int PAGO_TIPO = 2;
    public static final String FECHA = "fecha";
    public static final String TITULO = "titulo";
    public static final int PRODUCTO_TIPO = 3;
    public static final int STATUS_NEW = 1;
    public static final int STATUS_UPDATE = 2;
    public static final int STATUS_DELETE = 3;
    /**
     * Payment kinds, stored under key t in a payment event's JSON and compared against the
     * tipoPago filter when reading.
     */
    public static final int VENTA_TIPO_PAGO = 1;
    @SuppressWarnings("WeakerAccess")
    public static final int COMPRA_TIPO_PAGO = 2;
    @SuppressWarnings("WeakerAccess")
    public static final int INGRESO_TIPO_PAGO = 3;
    @SuppressWarnings("WeakerAccess")
    public static final int GASTO_TIPO_PAGO = 4;
    /**
     * -1 marks an event that save() has not inserted yet. Its int cast is also the request code of
     * the event's alarm.
     */
    protected long id;
    protected String fecha;
    protected String descripcion;
    protected int tipo;
    //Puede ser null
    protected String clave;

    private String nombre;
    private Float pago;
    private String telefono, correo;
    /**
     * status and tipoPago are not written to the Parcel, so a parceled copy comes back with both
     * null.
     */
    private Integer status;
    private Integer tipoPago;

    public Evento(JSONObject jsonObject, FechaHoraFormato fhf) throws JSONException {
        // id -1 makes save() treat this event as new.
        this.id = -1;
        // GregorianCalendar counts months from zero, so mes must too. For example, mes 0, dia 15
        // and hora 9 give 15 January at 09:00.
        Calendar calendar = new GregorianCalendar(jsonObject.getInt("anio"),jsonObject.getInt("mes"),
                jsonObject.getInt("dia"), jsonObject.getInt("hora"), 0);
        this.fecha = fhf.dateTimeFormat.format(calendar.getTime());
        // The title and message, joined by a line break, form the description.
        this.descripcion = ViewHelper.concat3(jsonObject.getString("titulo"), "\n",
                jsonObject.getString("mensaje"));
        this.tipo = NORMAL_TIPO;
        this.clave = null;
    }

    public Evento(long id, String fecha, String descripcion, int tipo, String clave) {
        this.id=id;
        this.fecha=fecha;
        this.descripcion=descripcion;
        this.tipo=tipo;
        this.clave=clave;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Changing one side alone shifts
     * every later field.
     */
    public Evento(final Parcel in) {
        id = in.readLong();
        fecha = in.readString();
        descripcion = in.readString();
        tipo = in.readInt();
        clave = in.readString();
        nombre = in.readString();
        pago = (Float) in.readValue(Float.class.getClassLoader());
        correo = in.readString();
        telefono = in.readString();
    }

    /** A copy with the same fields, to edit without touching this event. */
    public Evento copy() {
        // Evento implements Cloneable, so clone() does not throw here. The copy holds the same
        // field values, including id.
        try {
            return (Evento) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void setPagoOf(Evento ev, Float pago) {
        ev.setPago(pago);
    }

    public static void deleteOldEvents(final Context c) {
        // Removes events dated more than seven days back, but keeps payment events of any age.
        // fecha is compared as text, so this relies on the stored format sorting like time. For
        // example, run at 10:00 on day 10, the cutoff is day 3 at 10:00.
        int DIAS_FILTRO_POR_DEFECTO = 7;
        String query;
        Calendar now = Calendar.getInstance();
        FechaHoraFormato dateTime = new FechaHoraFormato();
        now.add(Calendar.DATE, -DIAS_FILTRO_POR_DEFECTO);

        query = ViewHelper.concat4("fecha<'", dateTime.dateTimeFormat.format(now.getTime()),
                "' AND tipo<>", String.valueOf(PAGO_TIPO));
        new BD_MiNegocio(c)
                .deleteRows("eventos", query);
    }

    public static List findEventos(final Context c, final int filtro, final ContentValues args) {
        // Any filtro other than the three cases leaves the query empty.
        String query="";
        switch (filtro) {
            case FECHA_FILTRO:
                // This is a prefix match, so passing just a day matches every event on that day,
                // newest first.
                query = ViewHelper.concat3("SELECT * FROM eventos WHERE fecha LIKE '", args.getAsString("fecha") + '%', "' ORDER BY fecha DESC");
                break;
            case ACTIVOS_FILTRO:
                // Events at or after the given fecha, soonest first.
                query = ViewHelper.concat3("SELECT * FROM eventos WHERE fecha >= '", args.getAsString("fecha"), "' ORDER BY fecha ASC");
                break;
            case KEY_FILTRO:
                // clave goes through sqlEscapeString, which adds the surrounding quotes itself.
                query = ViewHelper.concat5("SELECT * FROM eventos WHERE tipo = ", String.valueOf(args.getAsInteger("tipo")), " AND key = ", DatabaseUtils.sqlEscapeString(args.getAsString("clave")), " ORDER BY fecha ASC");
                break;
        }
        // limit is appended after ORDER BY and caps the number of rows returned.
        if (args.containsKey("limit")) {
            query = query + " LIMIT " + args.getAsInteger("limit");
        }

        // A missing tipoPago gives null, which the mapper reads as "no payment-kind filter".
        final Integer filtroTipoPago = args.getAsInteger("tipoPago");
        return (List) new BD_MiNegocio(c).new Query<>()
                .rawQueryObject(query, new EventoListMapper(filtroTipoPago));
    }

    public static List findCotizacionesYPedidos(final Context c, ContentValues args){
        // Unexpired quotes get tipo 4 (COTIZACION_TIPO) and unexpired orders get tipo 5
        // (ORDEN_TIPO). A union takes its column names from the first SELECT, so the supplier name
        // arrives as nombre_cliente. ORDER BY and LIMIT apply to the whole union.
        String query = ViewHelper.concat5("SELECT folio,fecha_caducidad,total,nombre_cliente,4 as tipo FROM cotizacion WHERE fecha_caducidad >= '",
                args.getAsString("fecha"),
                "' UNION SELECT folio,fecha_caducidad,total,nombre_proveedor,5 as tipo FROM pedido WHERE fecha_caducidad >= '",
                args.getAsString("fecha"), "' ORDER BY fecha_caducidad ASC");
        if (args.containsKey("limit")) {
            query = query + " LIMIT " + args.getAsInteger("limit");
        }

        return (List) new BD_MiNegocio(c).new Query<>()
                .rawQueryObject(query, new CotizacionPedidoMapper());
    }

    public void setPago(Float pago) {
        this.pago = pago;
    }

    public void setTipoPago(Integer tipoPago) {
        this.tipoPago = tipoPago;
    }

    public static final Parcelable.Creator<Evento> CREATOR
            = new Parcelable.Creator<Evento>() {
        @Override
        public Evento createFromParcel(Parcel in) {
            return new Evento(in);
        }

        @Override
        public Evento[] newArray(int size) {
            return new Evento[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * With a null calendar, the alarm time comes from parsing fecha. The PendingIntent uses the
     * int-cast id as its request code, so a later alarm for the same id replaces this one and
     * cancelAlarm can find it. If setting the alarm throws, it retries once with
     * FLAG_UPDATE_CURRENT. A second failure is only printed, and no alarm is set.
     */
    public void scheduleAlarm(final Context context, Calendar calendar) {
        final AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent;
        if (calendar == null) {
            calendar = Calendar.getInstance();
            calendar.setTime(new FechaHoraFormato().parseDateTime(this.fecha));
        }
        final long interval = calendar.getTimeInMillis();
        alarmIntent = new Intent(context, ReceptorAlarma.class);
        alarmIntent.putExtra("titulo",descripcion);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) id,
                alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if(am!=null) {
            try {
                am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, interval, pendingIntent);
            }
            catch (Exception ex){
                ex.printStackTrace();
                pendingIntent = PendingIntent.getBroadcast(context, (int) id,
                        alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                try {
                    am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, interval, pendingIntent);
                }
                catch (Exception ex2){
                    ex2.printStackTrace();
                }
            }
        }
    }

    /**
     * The alarm is cancelled only after a row was actually removed.
     */
    public boolean delete(final Context c) {
        final String filter = ViewHelper.concat2("id_evento=", String.valueOf(id));
        boolean deleted = new BD_MiNegocio(c).deleteRows("eventos", filter) > 0L;
        if (deleted)
            cancelAlarm(c);
        return deleted;
    }

    /**
     * Builds an Intent with the same target class and request code that scheduleAlarm used. Intent
     * matching ignores extras, so that pair alone is what finds the pending alarm.
     */
    public void cancelAlarm(Context c) {
        AlarmManager am = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(c, ReceptorAlarma.class);
        alarmIntent.putExtra("titulo", descripcion);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(c, (int) id, alarmIntent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (am != null) am.cancel(pendingIntent);
    }


    public String getClave() {
        return this.clave;
    }

    public String getCorreo() {
        return this.correo;
    }

    public String getDescripcion(){
        return this.descripcion;
    }

    public String getFecha() {
        return this.fecha;
    }

    public long getId() {
        return this.id;
    }

    public String getNombre() {
        return this.nombre;
    }

    public Float getPago() {
        return this.pago;
    }

    public Integer getStatus() {
        return status;
    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    public String getTelefono() {
        return telefono;
    }

    public int getTipo() {
        return tipo;
    }

    public Integer getTipoPago() {
        return tipoPago;
    }

    public boolean save(final Context c, final boolean getAlarm) {
        // Only unsaved events (id -1) are inserted. Any other id returns false without touching
        // the table.
        if (id == -1) {
            ContentValues cv = new ContentValues();
            cv.put("fecha", fecha);
            if (tipo != PAGO_TIPO)
                cv.put("descripcion", descripcion);
            else {
                // Payment events store descripcion as JSON with keys i (description), p (amount)
                // and t (payment kind), the keys EventoListMapper reads back. A JSON error aborts
                // the save and returns false.
                try {
                    JSONObject jo = new JSONObject();
                    jo.put("i", descripcion);
                    jo.put("p", pago);
                    jo.put("t", tipoPago);
                    cv.put("descripcion", jo.toString());
                } catch (JSONException ex) {
                    ex.printStackTrace();
                    return false;
                }
            }
            cv.put("tipo", tipo);
            if (clave != null)
                cv.put("key", clave);

            // id takes the new row id, so calling save() again on the same object returns false.
            id =new BD_MiNegocio(c).insertRow("eventos",cv);
            boolean saved = id > 0;
            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(new FechaHoraFormato().parseDateTime(fecha));
            // No alarm is set when the insert failed, when getAlarm is false, or when the time has
            // already passed.
            if (saved && getAlarm && calendar.getTimeInMillis() > System.currentTimeMillis())
                scheduleAlarm(c, calendar);
            return saved;
        }
        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match Evento(Parcel).
        dest.writeLong(id);
        dest.writeString(fecha);
        dest.writeString(descripcion);
        dest.writeInt(tipo);
        dest.writeString(clave);
        dest.writeString(nombre);
        dest.writeValue(pago);
        dest.writeString(correo);
        dest.writeString(telefono);
    }

    public void setClave(String clave) {
        this.clave = clave;
    }

    public void setCorreo(String correo) {
        this.correo = correo;
    }

    public void setDescripcion(String d) {
        this.descripcion = d;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    /**
     * Resets id to -1 so save() inserts this event again as a new row, for example after copy().
     */
    public void clearId() {
        id = -1;
    }
}
