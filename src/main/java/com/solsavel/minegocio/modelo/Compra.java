/*
 * Stores stock changes as rows of the compra table, each with a minute-precision timestamp, a type
 * code, and one product's numbers after and before the change. save flattens both product
 * snapshots into one row, getByDay rebuilds them from one calendar day's rows, and deleteOld
 * prunes old rows. All three use the zero-padded yyyy/MM/dd/HH/mm text form of the timestamp, so
 * date ranges are chosen by plain string comparison in SQL, which sorts the padded fields in time
 * order.
 */
package com.solsavel.minegocio.modelo;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.fragment.app.FragmentActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class Compra {
    public final Calendar fecha;
    public final int tipo;
    /**
     * Product state after the change; save takes the key and name from this snapshot.
     */
    public final Producto productoNuevo;
    /**
     * Product state before the change; save stores only its quantity and prices.
     */
    public final Producto productoAnterior;

    public Compra(Calendar fecha, int tipo, Producto productoNuevo, Producto productoAnterior){
        this.fecha = fecha;
        this.tipo = tipo;
        this.productoNuevo = productoNuevo;
        this.productoAnterior = productoAnterior;
    }

    // Deletes the purchases recorded up to 30 days ago
    public static void deleteOld(FragmentActivity activity){
        // Only the day part is formatted, so the cutoff is shorter than stored timestamps: a row
        // from the cutoff day itself (cutoff plus /HH/mm) sorts after it and is kept, while rows
        // from earlier days sort before it and are deleted.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -30);
        final Calendar finalCalendar = calendar;
        (new BD_MiNegocio(activity)).new Query().insertMultiple(new BD_MiNegocio.InsertMultiple() {
            @Override
            public void insert(SQLiteDatabase db) {
                Date date = finalCalendar.getTime();
                String fecha = format.format(date);
                db.delete("compra","fecha <='"+ fecha+"'", null);
            }
        });
    }

    // Returns the purchases of the given day, newest first
    public static List<Compra> getByDay(FragmentActivity activity, Calendar calendar){
        // Clones leave the caller's calendar unchanged while the bounds are moved.
        Calendar desde = (Calendar) calendar.clone();
        Calendar hasta = (Calendar) calendar.clone();
        // The lower bound is 23:59 of the previous day and the upper bound 00:00 of the next day;
        // because both comparisons are strict, the day's rows from 00:00 to 23:59 match and
        // neither edge minute does.
        desde.add(Calendar.DAY_OF_MONTH,-1);
        desde.set(Calendar.HOUR_OF_DAY,23);
        desde.set(Calendar.MINUTE,59);
        hasta.add(Calendar.DAY_OF_MONTH,1);
        hasta.set(Calendar.HOUR_OF_DAY,0);
        hasta.set(Calendar.MINUTE,0);
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd/HH/mm", Locale.US);
        String strDesde = format.format(desde.getTime());
        String strHasta = format.format(hasta.getTime());
        String where = "'"+strHasta+"' > fecha AND fecha > '"+strDesde+"'";
        return (new BD_MiNegocio(activity)).new Query().queryList("compra", where, "fecha DESC", new BD_MiNegocio.RequestSearchList<Compra>() {
            @Override
            public List<Compra> requestBDList(Cursor cursor) {
                List<Compra> list = new ArrayList<>();
                // The do-while reads the current row before advancing, so the cursor must already
                // sit on a row when this runs.
                do{
                    String fecha = cursor.getString(cursor.getColumnIndexOrThrow("fecha"));
                    String[] fechaArray = fecha.split("/");
                    // The stored text splits into year, month, day, hour and minute; the month is
                    // lowered by one because Calendar months start at zero, so 03 becomes 2.
                    GregorianCalendar calendar = new GregorianCalendar(Integer.parseInt(fechaArray[0]),Integer.parseInt(fechaArray[1])-1,Integer.parseInt(fechaArray[2]),Integer.parseInt(fechaArray[3]),Integer.parseInt(fechaArray[4]));
                    // Both snapshots share the row's key and name; the plain numeric columns give
                    // the new state and the _old columns the previous one.
                    Producto productoNuevo = new Producto(
                            cursor.getString(cursor.getColumnIndexOrThrow("key")),
                            cursor.getString(cursor.getColumnIndexOrThrow("nombre")),
                            cursor.getFloat(cursor.getColumnIndexOrThrow("cantidad")),
                            cursor.getFloat(cursor.getColumnIndex("p_compra")),
                            cursor.getFloat(cursor.getColumnIndex("p_venta")),
                            cursor.getFloat(cursor.getColumnIndex("reserva")),
                            "",
                            "[]",
                            null
                    );
                    Producto productoAnterior = new Producto(
                            cursor.getString(cursor.getColumnIndexOrThrow("key")),
                            cursor.getString(cursor.getColumnIndexOrThrow("nombre")),
                            cursor.getFloat(cursor.getColumnIndexOrThrow("cantidad_old")),
                            cursor.getFloat(cursor.getColumnIndex("p_compra_old")),
                            cursor.getFloat(cursor.getColumnIndex("p_venta_old")),
                            cursor.getFloat(cursor.getColumnIndex("reserva_old")),
                            "",
                            "[]",
                            null
                    );
                    Compra compra = new Compra(calendar,
                            cursor.getInt(cursor.getColumnIndexOrThrow("tipo")),
                            productoNuevo,
                            productoAnterior
                    );
                    list.add(compra);
                }while(cursor.moveToNext());
                return list;
            }
        });
    }

    /**
     * Seconds in fecha are dropped by the format; the result is true only when insertRow returns a
     * value above zero.
     */
    public final boolean save(FragmentActivity activity){
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd/HH/mm", Locale.US);
        ContentValues cValues = new ContentValues();
        cValues.put("fecha", format.format(fecha.getTime()));
        cValues.put("tipo", tipo);
        cValues.put("key", productoNuevo.getKey());
        cValues.put("nombre", productoNuevo.getNombre());
        cValues.put("cantidad", productoNuevo.getCantidad());
        cValues.put("p_compra", productoNuevo.getPCompra());
        cValues.put("p_venta", productoNuevo.getPVenta());
        cValues.put("reserva", productoNuevo.getReserva());
        // Only these four numbers are kept from productoAnterior, which is why getByDay rebuilds
        // it with the new key and name.
        cValues.put("cantidad_old", productoAnterior.getCantidad());
        cValues.put("p_compra_old", productoAnterior.getPCompra());
        cValues.put("p_venta_old", productoAnterior.getPVenta());
        cValues.put("reserva_old", productoAnterior.getReserva());
        BD_MiNegocio database = new BD_MiNegocio(activity);
        return database.insertRow("compra", cValues) > 0L;
    }
}
