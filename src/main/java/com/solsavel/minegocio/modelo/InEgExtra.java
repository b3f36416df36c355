/*
 * Models one income, expense or payroll record stored in the cuenta_nominal table. Static queries
 * list records, build per-day chart series, category and weekday totals, and paid-versus-pending
 * summaries, while instance methods insert, update or delete the record by its folio. Each query
 * hands SQL or a selection clause to a BD_MiNegocio Query and maps the cursor rows in a callback.
 * Each update writes the database first and changes the in-memory field only when at least one row
 * was affected. Partial payments live in the pagos column as a JSON array of objects with an "f"
 * timestamp and a "p" amount; addPago and removePago edit it and the summaries total it. A status
 * change from markPaid reaches the database only through a later updateTotal or addPago, which
 * also write status.
 */
package com.solsavel.minegocio.modelo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.solsavel.minegocio.fragment.reportes.grafico.ValueChart;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parcelable so a record can be passed between Android components; the field order in the Parcel
 * constructor and in writeToParcel must stay identical.
 */
public class InEgExtra implements Parcelable {
    /**
     * Values of the status column: PAGADO for settled records and POR_COBRAR for ones still being
     * paid in installments.
     */
    public static final int PAGADO = 1;
    public static final int POR_COBRAR = 2;
    public static final String TAG = "InEgExtra";
    /**
     * Values of the tipo column. The summaries treat only TIPO_INGRESO as income, so any other
     * tipo, TIPO_NOMINA included, lands in the expense buckets.
     */
    public static final int TIPO_INGRESO = 1;
    public static final int TIPO_EGRESO = 2;
    public static final int TIPO_NOMINA = 3;
    /**
     * Row id; not final because save replaces it with the id returned by the insert.
     */
    private long folio;
    private final String fecha;
    private final String hora;
    private final int tipo;
    private final String categoria;
    /**
     * The mutable fields change only after a successful database update, or in memory through
     * markPaid and setFormaPago.
     */
    private float total;
    private String descripcion;
    private int status;
    /**
     * JSON array text of installments, each entry shaped {"f": "yyyy-MM-dd HH:mm:ss", "p":
     * amount}; save leaves the column out of the insert when this is null.
     */
    private String pagos;
    /**
     * Filled from the forma_pago join or from setFormaPago and not taken by the main constructor,
     * so records from searchByPagos keep it null.
     */
    private FormaPago formaPago;

    /**
     * Builds a record without a payment method; folio matters only for rows read from the table,
     * since save overwrites it.
     */
    public InEgExtra(long folio, String fecha, String hora, int tipo, String categoria, float total, String descripcion, int status, String pagos) {
        this.folio = folio;
        this.fecha = fecha;
        this.hora = hora;
        this.tipo = tipo;
        this.categoria = categoria;
        this.total = total;
        this.descripcion = descripcion;
        this.status = status;
        this.pagos = pagos;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one order without
     * the other misassigns every later field.
     */
    public InEgExtra(Parcel in) {
        folio = in.readLong();
        fecha = in.readString();
        hora = in.readString();
        tipo = in.readInt();
        categoria = in.readString();
        total = in.readFloat();
        descripcion = in.readString();
        status = in.readInt();
        pagos = in.readString();
        formaPago = in.readParcelable(getClass().getClassLoader());
    }

    /**
     * Lists records joined with their payment method name, newest folio first. SEARCH_TOP keeps
     * all rows but appends LIMIT 50, and SEARCH_FECHA, SEARCH_CATEGORIA and SEARCH_ID each match
     * one column against p. SEARCH_ALL, or any other value, reaches no case and returns every row
     * with no limit.
     */
    public static List<InEgExtra> search(final Context context, int tipoSearch, String p) {
        // params holds the WHERE clause, and where, despite its name, holds the LIMIT clause that
        // has to come after ORDER BY.
        String params = "";
        String where = "";

        switch (tipoSearch) {
            case SEARCH_TOP:
                where = "LIMIT 50";
                break;
            case SEARCH_FECHA:
                // sqlEscapeString wraps p in single quotes and doubles any quote inside it, so p
                // is compared as one literal text value.
                params = "WHERE c.fecha=" + DatabaseUtils.sqlEscapeString(p); // fecha : p
                break;
            case SEARCH_CATEGORIA:
                params = "WHERE c.categoria=" + DatabaseUtils.sqlEscapeString(p); // categoria : p
                break;
            case SEARCH_ID: //p : id
                params = "WHERE c.folio=" + DatabaseUtils.sqlEscapeString(p);
                break;
        }
        // The LEFT JOIN keeps records whose id_forma_pago has no matching forma_pago row, such as
        // the 0 written by updateFormaPago(null); for those rows nombre comes back null.
        String sql = "SELECT c.folio,c.fecha,c.hora,c.tipo,c.categoria,c.total,c.descripcion,c.status,c.pagos," +
                "c.id_forma_pago,f.nombre " +
                "FROM cuenta_nominal c LEFT JOIN forma_pago f ON c.id_forma_pago=f.id_forma_pago " + params + " ORDER BY c.folio DESC " + where;

        return new BD_MiNegocio(context).new Query<List<InEgExtra>>()
                .rawQueryObject(sql, new BD_MiNegocio.RequestSearchObject<List<InEgExtra>>() {
                    @Override
                    public List<InEgExtra> requestBDObject(Cursor c) {
                        List<InEgExtra> list = new ArrayList<>();

                        // The do-while reads the current row before moving on, so the callback
                        // relies on the cursor already sitting on the first row when it is called.
                        do {
                            InEgExtra o = new InEgExtra(
                                    c.getLong(c.getColumnIndexOrThrow("folio")),
                                    c.getString(c.getColumnIndexOrThrow("fecha")),
                                    c.getString(c.getColumnIndexOrThrow("hora")),
                                    c.getInt(c.getColumnIndexOrThrow("tipo")),
                                    c.getString(c.getColumnIndexOrThrow("categoria")),
                                    c.getFloat(c.getColumnIndexOrThrow("total")),
                                    c.getString(c.getColumnIndexOrThrow("descripcion")),
                                    c.getInt(c.getColumnIndexOrThrow("status")),
                                    c.getString(c.getColumnIndexOrThrow("pagos"))
                            );
                            String nombre = c.getString(c.getColumnIndexOrThrow("nombre"));
                            long id_forma_pago = c.getLong(c.getColumnIndexOrThrow("id_forma_pago"));
                            // A null name means the join found no method, so formaPago stays null
                            // rather than holding an id with no name.
                            if (nombre != null) {
                                o.setFormaPago(new FormaPago(id_forma_pago, nombre));
                            }
                            list.add(o);
                        } while (c.moveToNext());
                        return list;
                    }
                });

    }

    /**
     * Finds records whose raw pagos JSON text contains fecha anywhere. For example, a yyyy-MM-dd
     * day matches every record with an installment stamped on that day. The clause is built into
     * the fecha parameter itself and passed to queryList as the selection.
     */
    public static List<InEgExtra> searchByPagos(final FragmentActivity activity, String fecha) {
        // The surrounding % signs are added before escaping, so they stay LIKE wildcards; any % or
        // _ inside fecha also acts as a wildcard.
        fecha = "pagos LIKE " + DatabaseUtils.sqlEscapeString("%" + fecha + "%");

        return new BD_MiNegocio(activity).new Query<List<InEgExtra>>()
                .queryList("cuenta_nominal", fecha,null, new BD_MiNegocio.RequestSearchList<InEgExtra>() {
                    @Override
                    public List<InEgExtra> requestBDList(Cursor c) {
                        List<InEgExtra> list = new ArrayList<>();

                        // Only cuenta_nominal columns are read, with no forma_pago join, so
                        // formaPago is left null on these records.
                        do {
                            InEgExtra o = new InEgExtra(
                                    c.getLong(c.getColumnIndexOrThrow("folio")),
                                    c.getString(c.getColumnIndexOrThrow("fecha")),
                                    c.getString(c.getColumnIndexOrThrow("hora")),
                                    c.getInt(c.getColumnIndexOrThrow("tipo")),
                                    c.getString(c.getColumnIndexOrThrow("categoria")),
                                    c.getFloat(c.getColumnIndexOrThrow("total")),
                                    c.getString(c.getColumnIndexOrThrow("descripcion")),
                                    c.getInt(c.getColumnIndexOrThrow("status")),
                                    c.getString(c.getColumnIndexOrThrow("pagos"))
                            );
                            list.add(o);
                        } while (c.moveToNext());
                        return list;
                    }
                });

    }

    /**
     * Sums total per day for one tipo between fechaInicio and fechaFin inclusive, oldest day
     * first, giving one ValueChart for each day that has rows. With pagado true only rows with
     * status 1 (PAGADO) count.
     */
    public static List<ValueChart> getChartByDate(int tipo, final FragmentActivity activity, String fechaInicio, String fechaFin, boolean pagado) {
        String concat = "";
        if (pagado) {
            // The leading and trailing spaces matter, because the fragment sits between "WHERE"
            // and the tipo condition and yields "WHERE status = 1 AND tipo=...".
            concat = " status = 1 AND ";
        }
        // The eleven arguments fill the placeholders in order, giving "... tipo=<tipo> AND
        // '<fechaFin>' >= fecha AND fecha>='<fechaInicio>' GROUP BY fecha ORDER BY fecha ASC".
        // fecha is compared as text, so both bounds must use the stored column's format for the
        // range to hold.
        String sql = String.format("SELECT %s,SUM(%s) FROM %s  WHERE" + concat + " %s=%s AND %s >= %s AND %s>=%s GROUP BY %s ORDER BY %s ASC",
                "fecha", "total", "cuenta_nominal", "tipo", tipo, DatabaseUtils.sqlEscapeString(fechaFin), "fecha",
                "fecha", DatabaseUtils.sqlEscapeString(fechaInicio), "fecha", "fecha");
        Log.d("traza", sql);
        return new BD_MiNegocio(activity).new Query<List<ValueChart>>()
                .rawQueryObject(sql, new BD_MiNegocio.RequestSearchObject<List<ValueChart>>() {
                    @Override
                    public List<ValueChart> requestBDObject(Cursor c) {
                        List<ValueChart> list = new ArrayList<>();
                        do {
                            // Column 0, the day, goes in as both of the first two arguments, and
                            // column 1 is that day's sum.
                            ValueChart l = new ValueChart(
                                    c.getString(0),
                                    c.getString(0),
                                    c.getFloat(1),
                                    null
                            );
                            list.add(l);
                        } while (c.moveToNext());
                        return list;
                    }
                });
    }

    /**
     * Groups one tipo's records in the date range by categoria and returns each category's row
     * count, summed total and percentage share, largest sum first.
     */
    public static List<ItemInEgExtrasCategoria> getCategoryTotals(int tipo, final FragmentActivity activity, String fechaInicio, String fechaFin) {
        String sql = "SELECT categoria,COUNT(*),SUM(total) FROM cuenta_nominal WHERE tipo=" + tipo +
                " AND " + DatabaseUtils.sqlEscapeString(fechaFin) + ">=fecha AND fecha>=" + DatabaseUtils.sqlEscapeString(fechaInicio) + "  GROUP BY categoria ORDER BY SUM(total) DESC";

        return new BD_MiNegocio(activity).new Query<List<ItemInEgExtrasCategoria>>()
                .rawQueryObject(sql, new BD_MiNegocio.RequestSearchObject<List<ItemInEgExtrasCategoria>>() {
                    @Override
                    public List<ItemInEgExtrasCategoria> requestBDObject(Cursor c) {
                        List<ItemInEgExtrasCategoria> list = new ArrayList<>();
                        // Running grand total over all returned categories; it must be complete
                        // before any share can be computed, which is why a second loop follows.
                        double total = 0;
                        do {
                            ItemInEgExtrasCategoria i = new ItemInEgExtrasCategoria();
                            i.categoria = c.getString(0);
                            i.cantidad = c.getInt(1);
                            i.monto = c.getDouble(2);
                            total += i.monto;
                            list.add(i);
                        } while (c.moveToNext());
                        // share of each category in the overall total
                        for (ItemInEgExtrasCategoria i : list) {
                            // For example, sums of 30 and 70 give a total of 100 and shares of 30
                            // and 70. If every sum is 0 the division is 0/0, and each share
                            // becomes NaN in double arithmetic.
                            i.porcentaje = (i.monto * 100) / total;
                        }
                        return list;
                    }
                });
    }

    /**
     * Lists pending (POR_COBRAR) records of one tipo with their payment method. An order of 1
     * sorts newest folio first, and any other value sorts by categoria ascending.
     */
    public static List<InEgExtra> searchByStatusAndTipo(final FragmentActivity activity, int tipo, int order) {
        String params = "c.status=" + String.valueOf(POR_COBRAR) + " AND c.tipo=" + String.valueOf(tipo);
        String o;
        if (order == 1) {
            o = "c.folio DESC";
        } else {
            o = "c.categoria ASC";
        }
        String sql = "SELECT c.folio,c.fecha,c.hora,c.tipo,c.categoria,c.total,c.descripcion,c.status,c.pagos," +
                "c.id_forma_pago,f.nombre " +
                "FROM cuenta_nominal c LEFT JOIN forma_pago f ON c.id_forma_pago=f.id_forma_pago " + "WHERE " + params + " ORDER BY " + o;
        return new BD_MiNegocio(activity).new Query<List<InEgExtra>>()
                .rawQueryObject(sql, new BD_MiNegocio.RequestSearchObject<List<InEgExtra>>() {
                    @Override
                    public List<InEgExtra> requestBDObject(Cursor c) {
                        List<InEgExtra> list = new ArrayList<>();

                        do {
                            InEgExtra o = new InEgExtra(
                                    c.getLong(c.getColumnIndexOrThrow("folio")),
                                    c.getString(c.getColumnIndexOrThrow("fecha")),
                                    c.getString(c.getColumnIndexOrThrow("hora")),
                                    c.getInt(c.getColumnIndexOrThrow("tipo")),
                                    c.getString(c.getColumnIndexOrThrow("categoria")),
                                    c.getFloat(c.getColumnIndexOrThrow("total")),
                                    c.getString(c.getColumnIndexOrThrow("descripcion")),
                                    c.getInt(c.getColumnIndexOrThrow("status")),
                                    c.getString(c.getColumnIndexOrThrow("pagos"))
                            );
                            String nombre = c.getString(c.getColumnIndexOrThrow("nombre"));
                            long id_forma_pago = c.getLong(c.getColumnIndexOrThrow("id_forma_pago"));

                            if (nombre != null) {
                                o.setFormaPago(new FormaPago(id_forma_pago, nombre));
                            }
                            list.add(o);
                        } while (c.moveToNext());
                        return list;
                    }
                });

    }

    /**
     * Builds {"total": sum, "dias": [...]}, where dias always has seven entries, index 0 for
     * Sunday through 6 for Saturday. Each entry holds the count and summed total of one tipo's
     * records on that weekday within the date range.
     */
    public static JSONObject getWeeklyReport(int tipo, final FragmentActivity activity, String fechaInicio, String fechaFin) {
        return new BD_MiNegocio(activity).new Query<JSONObject>()
                .executeCustomSearch(new BD_MiNegocio.RequestCustomSearchObject<JSONObject>() {
                    @Override
                    public JSONObject getObjectSQLite(SQLiteDatabase db) {
                        JSONObject obj = new JSONObject();
                        JSONArray array = new JSONArray();
                        // The three ? placeholders are bound in order to fechaFin, fechaInicio and
                        // the weekday digit as text. strftime('%w') returns text, and the CAST
                        // gives the left side integer affinity, so the bound digit is compared as
                        // a number.
                        String sql = "SELECT COUNT(*),SUM(total) FROM cuenta_nominal WHERE tipo = " + tipo +
                                " AND ? >= fecha AND fecha >= ? AND CAST( strftime('%w',fecha) as integer)= ?";
                        Cursor c;
                        double total = 0;
                        try {
                            // one entry per weekday, 0 = Sunday
                            for (int j = 0; j < 7; j++) {
                                // Runs seven separate queries on the same database handle, one per
                                // weekday.
                                c = db.rawQuery(sql, new String[]{fechaFin, fechaInicio, Integer.toString(j)});
                                JSONObject o = new JSONObject();

                                // An aggregate query without GROUP BY returns one row even when
                                // nothing matches, so the else branch mainly covers a null cursor.
                                // Both branches append, which keeps the array at seven entries in
                                // weekday order.
                                if (c != null && c.moveToFirst()) {
                                    // total accumulates all seven subtotals, which together cover
                                    // every matching record in the range.
                                    total = total + c.getDouble(1);
                                    o.put("subtotal", c.getDouble(1));
                                    o.put("cantidad", c.getDouble(0));
                                    array.put(o);
                                } else {
                                    o.put("subtotal", 0);
                                    o.put("cantidad", 0);
                                    array.put(o);
                                }
                                // Each cursor is closed inside the loop because a new one is
                                // opened for every weekday.
                                if (c != null) {
                                    c.close();
                                }
                            }
                            obj.put("total", total);
                            obj.put("dias", array);
                            return obj;
                        } catch (JSONException e) {
                            // A JSONException from any put discards the whole report and returns
                            // null.
                            return null;
                        }
                    }
                });
    }


    /**
     * Counts and totals the records in the date range in four buckets, income or expense crossed
     * with paid or pending, and for pending records also sums the installments already received.
     * The where clause is built into the fechaFin parameter and passed as the selection with no
     * arguments.
     */
    public static ResumenInEgExtra getSummary(Context context, String fechaInicio, String fechaFin) {
        fechaFin = DatabaseUtils.sqlEscapeString(fechaFin) + " >= fecha AND fecha >= " + DatabaseUtils.sqlEscapeString(fechaInicio);
        return new BD_MiNegocio(context).new Query<ResumenInEgExtra>()
                .querySingleObject("cuenta_nominal",
                        new String[]{"status", "tipo", "total", "pagos"},
                        fechaFin, null, null,
                        new BD_MiNegocio.RequestSearchObject<ResumenInEgExtra>() {
                            @Override
                            public ResumenInEgExtra requestBDObject(Cursor c) {
                                int cantidadEgresosPagados = 0;
                                double totalEgresosPagados = 0;
                                int cantidadIngresosPagados = 0;
                                double totalIngresosPagados = 0;

                                int cantidadEgresosPorCobrar = 0;
                                double totalEgresosPorCobrar = 0;
                                int cantidadIngresosPorCobrar = 0;
                                double totalIngresosPorCobrar = 0;

                                // totales de pagos
                                double totalIngresosPagos = 0;
                                double totalEgresosPagos = 0;

                                do {
                                    if (c.getInt(c.getColumnIndexOrThrow("tipo")) == TIPO_INGRESO) {
                                        if (c.getInt(c.getColumnIndexOrThrow("status")) == PAGADO) {
                                            cantidadIngresosPagados++;
                                            double t = c.getDouble(c.getColumnIndexOrThrow("total"));
                                            totalIngresosPagados += t;
                                        } else {
                                            cantidadIngresosPorCobrar++;
                                            double t = c.getDouble(c.getColumnIndexOrThrow("total"));
                                            totalIngresosPorCobrar += t;
                                            //pagos realizados
                                            try {
                                                String pagos = c.getString(c.getColumnIndexOrThrow("pagos"));
                                                // Installment amounts under "p" go into
                                                // totalIngresosPagos, while the record's full total
                                                // still goes into the pending total. For example,
                                                // pagos [{"p":20},{"p":30}] adds 50 here.
                                                JSONArray array = new JSONArray(pagos);
                                                for (int i = 0; i < array.length(); i++) {
                                                    JSONObject o = array.getJSONObject(i);
                                                    totalIngresosPagos += o.getDouble("p");
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                // One unparseable pagos value aborts the whole
                                                // summary and returns null, not a partial result.
                                                return null;
                                            }
                                        }
                                    } else {
                                        if (c.getInt(c.getColumnIndexOrThrow("status")) == PAGADO) {
                                            cantidadEgresosPagados++;
                                            double t = c.getDouble(c.getColumnIndexOrThrow("total"));
                                            totalEgresosPagados += t;
                                        } else {
                                            cantidadEgresosPorCobrar++;
                                            double t = c.getDouble(c.getColumnIndexOrThrow("total"));
                                            totalEgresosPorCobrar += t;
                                            //pagos realizados
                                            try {
                                                String pagos = c.getString(c.getColumnIndexOrThrow("pagos"));
                                                JSONArray array = new JSONArray(pagos);
                                                for (int i = 0; i < array.length(); i++) {
                                                    JSONObject o = array.getJSONObject(i);
                                                    totalEgresosPagos += o.getDouble("p");
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                return null;
                                            }
                                        }
                                    }
                                } while (c.moveToNext());

                                // The arguments follow the constructor's order: the installment
                                // sums fill pagosIngresos and pagosEgresos, and both period fields
                                // are null.
                                return new ResumenInEgExtra(
                                        cantidadIngresosPagados,
                                        cantidadEgresosPagados,
                                        totalIngresosPagados,
                                        totalEgresosPagados,
                                        cantidadIngresosPorCobrar,
                                        cantidadEgresosPorCobrar,
                                        totalIngresosPorCobrar,
                                        totalEgresosPorCobrar,
                                        totalIngresosPagos,
                                        totalEgresosPagos,
                                        null,
                                        null
                                );
                            }
                        });
    }

    /**
     * Works like getSummary but also totals installments whose timestamp falls inside the range,
     * whatever the record's own date. UNION ALL tags each row in column 4. Tag 1 marks records
     * dated in the range. Tag 2 marks every record whose pagos text is longer than 10 characters,
     * on any date, with status and total forced to 0.
     */
    public static ResumenInEgExtra getSummaryWithPagos(Context context, final String fechaInicio, final String fechaFin) {
        String sql = "SELECT status,tipo,pagos,total,1 FROM cuenta_nominal WHERE " + DatabaseUtils.sqlEscapeString(fechaFin) + ">= fecha AND fecha >= " + DatabaseUtils.sqlEscapeString(fechaInicio) +
                " UNION ALL SELECT 0,tipo,pagos,0,2 FROM cuenta_nominal WHERE LENGTH(pagos)>10";

        return new BD_MiNegocio(context).new Query<ResumenInEgExtra>()
                .rawQueryObject(sql, new BD_MiNegocio.RequestSearchObject<ResumenInEgExtra>() {
                    @Override
                    public ResumenInEgExtra requestBDObject(Cursor c) {
                        int cantidadEgresosPagados = 0;
                        double totalEgresosPagados = 0;
                        int cantidadIngresosPagados = 0;
                        double totalIngresosPagados = 0;

                        int cantidadEgresosPorCobrar = 0;
                        double totalEgresosPorCobrar = 0;
                        int cantidadIngresosPorCobrar = 0;
                        double totalIngresosPorCobrar = 0;

                        // totales de pagos
                        double totalIngresosPagos = 0;
                        double totalEgresosPagos = 0;

                        // pagos inicio y fin de la fecha seleccionada
                        double pagosIngresos = 0;
                        double pagosEgresos = 0;

                        // addPago stamps payments as yyyy-MM-dd HH:mm:ss, so padding the day
                        // bounds to the first and last second lets plain string comparison test
                        // the range inclusively.
                        String inicio = fechaInicio + " 00:00:00";
                        String fin = fechaFin + " 23:59:59";
                        do {
                            // Columns are read by position: 0 status, 1 tipo, 2 pagos, 3 total, 4
                            // the source tag.
                            if (c.getInt(4) == 1) {
                                if (c.getInt(1) == TIPO_INGRESO) {
                                    // A PAGADO record counts as paid only if its pagos text is
                                    // shorter than 5 characters, such as "[]". A paid record that
                                    // has installment entries falls into the pending bucket, so
                                    // its installments are summed with the rest.
                                    if (c.getInt(0) == PAGADO && c.getString(2).length() < 5) {
                                        cantidadIngresosPagados++;
                                        totalIngresosPagados += c.getDouble(3);
                                    } else {
                                        cantidadIngresosPorCobrar++;
                                        double t = c.getDouble(3);
                                        totalIngresosPorCobrar += t;
                                        //pagos realizados
                                        try {
                                            String pagos = c.getString(2);
                                            JSONArray array = new JSONArray(pagos);
                                            for (int i = 0; i < array.length(); i++) {
                                                JSONObject o = array.getJSONObject(i);
                                                totalIngresosPagos += o.getDouble("p");
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            return null;
                                        }
                                    }
                                } else {
                                    if (c.getInt(0) == PAGADO && c.getString(2).length() < 5) {
                                        cantidadEgresosPagados++;
                                        totalEgresosPagados += c.getDouble(3);
                                    } else {
                                        cantidadEgresosPorCobrar++;
                                        double t = c.getDouble(3);
                                        //pagos realizados
                                        try {
                                            String pagos = c.getString(2);
                                            JSONArray array = new JSONArray(pagos);
                                            totalEgresosPorCobrar += t;
                                            for (int i = 0; i < array.length(); i++) {
                                                JSONObject o = array.getJSONObject(i);
                                                totalEgresosPagos += o.getDouble("p");
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            return null;
                                        }
                                    }
                                }
                            } else {
                                if (c.getInt(1) == TIPO_INGRESO) {
                                    try {
                                        String pagos = c.getString(2);
                                        JSONArray array = new JSONArray(pagos);
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject o = array.getJSONObject(i);
                                            String f = o.getString("f");
                                            // Both ends are inclusive: an installment stamped at
                                            // fechaFin 23:59:59 counts, and one at the next day's
                                            // 00:00:00 does not.
                                            if (inicio.compareTo(f) <= 0 && fin.compareTo(f) >= 0) {
                                                pagosIngresos += o.getDouble("p");
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        return null;
                                    }

                                } else {
                                    //pagos realizados
                                    try {
                                        String pagos = c.getString(2);
                                        JSONArray array = new JSONArray(pagos);
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject o = array.getJSONObject(i);
                                            String f = o.getString("f");
                                            if (inicio.compareTo(f) <= 0 && fin.compareTo(f) >= 0) {
                                                pagosEgresos += o.getDouble("p");
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        return null;
                                    }
                                }
                            }
                        } while (c.moveToNext());

                        // The local pagosIngresos and pagosEgresos are the in-range installment
                        // sums and fill the two period fields. totalIngresosPagos and
                        // totalEgresosPagos fill the fields named pagosIngresos and pagosEgresos.
                        return new ResumenInEgExtra(
                                cantidadIngresosPagados,
                                cantidadEgresosPagados,
                                totalIngresosPagados,
                                totalEgresosPagados,
                                cantidadIngresosPorCobrar,
                                cantidadEgresosPorCobrar,
                                totalIngresosPorCobrar,
                                totalEgresosPorCobrar,
                                totalIngresosPagos,
                                totalEgresosPagos,
                                pagosIngresos,
                                pagosEgresos
                        );
                    }
                });
    }

    /**
     * Writes the new text to this record's row and sets the field only if the update affected a
     * row, so a failed write leaves the object unchanged.
     */
    public boolean updateDescripcion(final FragmentActivity activity, String descripcion) {
        String where = "folio=" + this.folio;
        ContentValues values = new ContentValues();
        values.put("descripcion", descripcion);
        boolean done = new BD_MiNegocio(activity).updateRows("cuenta_nominal", values, where) > 0;
        if (done) {
            this.descripcion = descripcion;
        }
        return done;
    }

    /**
     * A null method is stored as id 0. The searches' LEFT JOIN then finds no name for it, so the
     * record reads back with formaPago null.
     */
    public boolean updateFormaPago(final FragmentActivity activity, FormaPago formaPago) {
        boolean done = false;
        ContentValues values = new ContentValues();
        if (formaPago == null) {
            values.put("id_forma_pago", 0);
        } else {
            values.put("id_forma_pago", formaPago.getId());
        }
        String where = "folio=" + this.folio;

        done = new BD_MiNegocio(activity).updateRows("cuenta_nominal", values, where) > 0;

        if (done) {
            this.formaPago = formaPago;
        }
        return done;
    }

    /**
     * Also writes the in-memory status, so calling markPaid first and then this method stores both
     * the new total and the paid status.
     */
    public boolean updateTotal(final FragmentActivity activity, float total) {
        String where = "folio=" + this.folio;
        ContentValues values = new ContentValues();
        values.put("total", total);
        values.put("status", this.status);
        boolean done = new BD_MiNegocio(activity).updateRows("cuenta_nominal", values, where) > 0;
        if (done) {
            this.total = total;
        }
        return done;
    }

    /**
     * Appends an installment stamped with the current local time to the pagos JSON and writes
     * pagos together with the current status. The field is replaced only after the row update
     * succeeds.
     */
    public boolean addPago(final FragmentActivity activity, float pago) {
        try {
            JSONArray array = new JSONArray(pagos);
            JSONObject o = new JSONObject();
            // Locale.US keeps the digits ASCII, so stamps compare as ordered strings in
            // getSummaryWithPagos and match exactly in removePago.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            // Stamps have one-second resolution, so two installments added within the same second
            // share the same "f" value.
            o.put("f", df.format(Calendar.getInstance().getTime()));
            o.put("p", pago);
            array.put(o);

            ContentValues values = new ContentValues();
            values.put("pagos", array.toString());
            values.put("status", this.status);

            String where = "folio=" + this.folio;
            boolean done = new BD_MiNegocio(activity).updateRows("cuenta_nominal", values, where) > 0;
            if (done) {
                pagos = array.toString();
            }
            return done;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes the row by folio; the object itself, its folio included, is left as it was.
     */
    public boolean delete(final FragmentActivity activity) {
        String where = "folio=" + this.folio;
        return new BD_MiNegocio(activity).deleteRows("cuenta_nominal", where) > 0;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Rebuilds pagos without every entry whose "f" equals fecha exactly, so all installments
     * sharing that timestamp are removed together. Unlike addPago, it does not write status. It
     * returns true whenever the row update affects a row, even if no entry matched fecha.
     */
    public boolean removePago(final FragmentActivity activity, String fecha) {
        try {
            JSONArray array = new JSONArray(pagos);
            JSONArray arrayNew = new JSONArray();
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                if (!o.getString("f").equals(fecha)) {
                    arrayNew.put(o);
                }
            }
            ContentValues values = new ContentValues();
            values.put("pagos", arrayNew.toString());

            String where = "folio=" + this.folio;
            boolean done = new BD_MiNegocio(activity).updateRows("cuenta_nominal", values, where) > 0;
            if (done) {
                pagos = arrayNew.toString();
            }
            return done;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    public String getCategoria() {
        return categoria;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getFecha() {
        return fecha;
    }

    public long getFolio() {
        return folio;
    }

    public FormaPago getFormaPago() {
        return formaPago;
    }

    public String getHora() {
        return hora;
    }

    public String getPagos() {
        return pagos;
    }

    public int getStatus() {
        return status;
    }

    public int getTipo() {
        return tipo;
    }

    public float getTotal() {
        return total;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(folio);
        dest.writeString(fecha);
        dest.writeString(hora);
        dest.writeInt(tipo);
        dest.writeString(categoria);
        dest.writeFloat(total);
        dest.writeString(descripcion);
        dest.writeInt(status);
        dest.writeString(pagos);
        // formaPago is written as a nested Parcelable; a null value round-trips as null.
        dest.writeParcelable(formaPago, flags);
    }

    /**
     * Immutable result of getSummary and getSummaryWithPagos. The two period fields are boxed so
     * that getSummary can leave them null.
     */
    public static class ResumenInEgExtra {
        public final int cantidadIngresosPagados;
        public final int cantidadEgresosPagados;
        public final double totalIngresosPagados;
        public final double totalEgresosPagados;
        public final int cantidadIngresosPorCobrar;
        public final int cantidadEgresosPorCobrar;
        public final double totalIngresosPorCobrar;
        public final double totalEgresosPorCobrar;
        /**
         * Installments already received on pending records, summed from their pagos arrays.
         */
        public final double pagosIngresos;
        public final double pagosEgresos;
        /**
         * Installments stamped inside the queried range; null when getSummary built the object.
         */
        public final Double pagosIngresosPeriodo;
        public final Double pagosEgresosPeriodo;

        public ResumenInEgExtra(int cantidadIngresosPagados,
                                int cantidadEgresosPagados,
                                double totalIngresosPagados,
                                double totalEgresosPagados,
                                int cantidadIngresosPorCobrar,
                                int cantidadEgresosPorCobrar,
                                double totalIngresosPorCobrar,
                                double totalEgresosPorCobrar,
                                double pagosIngresos,
                                double pagosEgresos,
                                Double pagosIngresosPeriodo,
                                Double pagosEgresosPeriodo) {

            this.cantidadIngresosPagados = cantidadIngresosPagados;
            this.cantidadEgresosPagados = cantidadEgresosPagados;
            this.totalIngresosPagados = totalIngresosPagados;
            this.totalEgresosPagados = totalEgresosPagados;

            this.cantidadIngresosPorCobrar = cantidadIngresosPorCobrar;
            this.cantidadEgresosPorCobrar = cantidadEgresosPorCobrar;
            this.totalIngresosPorCobrar = totalIngresosPorCobrar;
            this.totalEgresosPorCobrar = totalEgresosPorCobrar;

            this.pagosIngresos = pagosIngresos;
            this.pagosEgresos = pagosEgresos;

            this.pagosIngresosPeriodo = pagosIngresosPeriodo;
            this.pagosEgresosPeriodo = pagosEgresosPeriodo;
        }
    }

    /**
     * Sets the method in memory only; updateFormaPago is the method that stores it.
     */
    public void setFormaPago(FormaPago formaPago) {
        this.formaPago = formaPago;
    }

    /**
     * Parcelable creator; createFromParcel delegates to the Parcel constructor, so both depend on
     * the same field order.
     */
    public final static Parcelable.Creator<InEgExtra> CREATOR = new Parcelable.Creator<InEgExtra>() {

        @Override
        public InEgExtra createFromParcel(Parcel in) {
            return new InEgExtra(in);
        }

        @Override
        public InEgExtra[] newArray(int size) {
            return new InEgExtra[size];
        }
    };

    /**
     * Inserts a new row from the current fields and stores the returned id as folio, treating any
     * id above 0 as success. pagos and id_forma_pago are left out of the insert when null.
     */
    public boolean save(final FragmentActivity activity) {
        ContentValues values = new ContentValues();
        values.put("fecha", this.fecha);
        values.put("hora", this.hora);
        values.put("tipo", this.tipo);
        values.put("categoria", this.categoria);
        values.put("total", this.total);
        values.put("descripcion", this.descripcion);
        values.put("status", this.status);
        if (this.pagos != null) {
            values.put("pagos", pagos);
        }
        if (formaPago != null) {
            values.put("id_forma_pago", this.formaPago.getId());
        }

        this.folio = new BD_MiNegocio(activity).insertRow("cuenta_nominal", values);

        return this.folio > 0;
    }

    /**
     * Modes for search. SEARCH_ALL has no case there, so it returns every row with no limit.
     */
    public static final int SEARCH_TOP = 1;
    public static final int SEARCH_FECHA = 2;
    public static final int SEARCH_CATEGORIA = 3;
    public static final int SEARCH_ALL = 4;
    public static final int SEARCH_ID = 5;

    /**
     * Changes status only in memory; the change reaches the database with the next updateTotal or
     * addPago.
     */
    public void markPaid() {
        this.status = PAGADO;
    }

}
