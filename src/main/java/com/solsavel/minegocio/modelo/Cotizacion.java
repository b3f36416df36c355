/*
 * Stores quotes (a header row in table cotizacion plus one cotizacion_producto row per item) and
 * reads, shares, replaces and deletes them through BD_MiNegocio. Loading joins the two tables, so
 * each result row repeats the header beside one item, and the reading callbacks fold those rows
 * back into one Cotizacion holding a list of VentaProducto. Writes go through insertWithId or
 * insertMultiple callbacks that receive the writable database. Every write touches
 * cotizacion_producto together with the cotizacion header, so the two tables stay paired by folio.
 */
package com.solsavel.minegocio.modelo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.ValidarInput;

import java.util.ArrayList;
import java.util.List;
import unnamed.ViewHelper;


public class Cotizacion {

    /**
     * Not final: the constructor without a folio leaves it at 0, and insert returns the generated
     * folio without storing it here.
     */
    public long folio;
    public final String fecha;
    public final String fechaCaducidad;
    public final float total;
    public final String infoAdicional;
    public final String nombreCliente;
    public final int idCliente;
    /**
     * Raw list whose elements are cast to VentaProducto in toShareText, insert and replace, so any
     * other element type throws ClassCastException there.
     */
    public final List items;

    public Cotizacion(long folio, String fecha, String fechaCaducidad, float total, String nombreCliente, int idCliente, String infoAdicional, ArrayList items){
        this.folio=folio;
        this.fecha=fecha;
        this.fechaCaducidad=fechaCaducidad;
        this.total=total;
        this.nombreCliente=nombreCliente;
        this.idCliente=idCliente;
        this.infoAdicional=infoAdicional;
        this.items=items;
    }

    /**
     * For a quote not yet stored; pass it to insert to get its folio.
     */
    public Cotizacion(String fecha, String fechaCaducidad, float total, String nombreCliente, int idCliente, String infoAdicional, ArrayList items){
        this.fecha=fecha;
        this.fechaCaducidad=fechaCaducidad;
        this.total=total;
        this.nombreCliente=nombreCliente;
        this.idCliente=idCliente;
        this.infoAdicional=infoAdicional;
        this.items=items;
    }

    /**
     * Loads one stored quote and its items, throwing a plain Exception when the query gives back
     * null.
     */
    public Cotizacion(FragmentActivity activity, long folio) throws Exception {
        Cotizacion cotizacion;
        String query=ViewHelper.concat2("SELECT v.folio,v.fecha,v.fecha_caducidad,v.total,v.nombre_cliente,v.id_cliente," +
                "v.info_adicional,vp.key,vp.nombre,vp.p_compra,vp.p_venta,vp.cantidad,vp.subtotal,vp.tipo " +
                "FROM cotizacion_producto vp " +
                "JOIN cotizacion v ON vp.folio=v.folio " +
                "WHERE v.folio=", String.valueOf(folio));

        // The callback reads the header and first item from the current row before any moveToNext,
        // so it expects the cursor already placed on the first result row.
        cotizacion = new BD_MiNegocio(activity).new Query<Cotizacion>()
                .rawQueryObject(query, new BD_MiNegocio.RequestSearchObject<Cotizacion>() {
                    @Override
                    public Cotizacion requestBDObject(Cursor cursor) {
                        // Every row here has the same folio, so the header is read once and each
                        // loop pass only adds one item.
                        ArrayList items = new ArrayList();

                        long folio = cursor.getLong(cursor.getColumnIndexOrThrow("folio"));
                        String fecha = cursor.getString(cursor.getColumnIndexOrThrow("fecha"));
                        String fechaCaducidad = cursor.getString(cursor.getColumnIndexOrThrow("fecha_caducidad"));
                        float total = cursor.getFloat(cursor.getColumnIndexOrThrow("total"));
                        String nombreCliente = cursor.getString(cursor.getColumnIndexOrThrow("nombre_cliente"));
                        int idCliente = cursor.getInt(cursor.getColumnIndexOrThrow("id_cliente"));
                        String infoAdicional = cursor.getString(cursor.getColumnIndexOrThrow("info_adicional"));

                        do {
                            String nombre = cursor.getString(cursor.getColumnIndexOrThrow("nombre"));
                            String key = cursor.getString(cursor.getColumnIndexOrThrow("key"));
                            float pVenta = cursor.getFloat(cursor.getColumnIndexOrThrow("p_venta"));
                            float pCompra = cursor.getFloat(cursor.getColumnIndexOrThrow("p_compra"));
                            float cantidad = cursor.getFloat(cursor.getColumnIndexOrThrow("cantidad"));
                            float subtotal = cursor.getFloat(cursor.getColumnIndexOrThrow("subtotal"));
                            Integer tipo = cursor.getInt(cursor.getColumnIndexOrThrow("tipo"));

                            VentaProducto item = new VentaProducto(key, nombre, cantidad, pCompra, pVenta, subtotal);
                            item.tipo = tipo;
                            items.add(item);
                        } while (cursor.moveToNext());

                        return new Cotizacion(folio, fecha, fechaCaducidad, total, nombreCliente, idCliente, infoAdicional, items);
                    }
                });

        // The JOIN gives no rows for a folio without product rows, so such a quote cannot be
        // loaded here.
        if (cotizacion == null) throw new Exception();

        // Fields are final and can only be set in this constructor, so they are copied from the
        // object the callback built.
        this.folio = cotizacion.folio;
        this.fecha = cotizacion.fecha;
        this.fechaCaducidad = cotizacion.fechaCaducidad;
        this.total = cotizacion.total;
        this.nombreCliente = cotizacion.nombreCliente;
        this.idCliente = cotizacion.idCliente;
        this.infoAdicional = cotizacion.infoAdicional;
        this.items = cotizacion.items;
    }

    /**
     * Removes every quote whose fecha_caducidad sorts before dateLimit as text, so dateLimit must
     * use the same text layout as the stored dates.
     */
    public static void deleteExpired(FragmentActivity activity, String dateLimit) {
        final String quotesFilter = ViewHelper.concat3("fecha_caducidad<'",dateLimit,"'");
        final String productsFilter = ViewHelper.concat3("folio in (select folio from cotizacion where fecha_caducidad<'",dateLimit,"')");
        new BD_MiNegocio(activity).new Query<BD_MiNegocio.InsertMultiple>().insertMultiple(new BD_MiNegocio.InsertMultiple() {
            @Override
            public void insert(SQLiteDatabase writableDatabase) {
                // Items go first because their filter is a subquery on cotizacion; deleting the
                // headers first would leave the subquery empty and the items would stay.
                writableDatabase.delete("cotizacion_producto", productsFilter,null);
                writableDatabase.delete("cotizacion", quotesFilter,null);
            }
        });
    }

    /**
     * Returns all quotes, or those matching filterKey, each with its items, sorted by the
     * cotizacion column named in filterTipo.
     */
    public static List searchQuotes(FragmentActivity activity, String filterKey, String filterTipo){
        String filterKeyQuery = "";
        // filtra por la llave del producto o por el folio que sigue a "&c&"
        if(filterKey!=null) {
            // With "ABC&c&15" the split gives ["ABC", "15"] and id becomes "15"; with no
            // separator, more than one, or a non-numeric tail, id stays "0".
            String[] f = filterKey.split("&c&");
            String id = "0";
            if (f.length == 2) {
                try {
                    id = String.valueOf(Long.parseLong(f[1].trim()));
                } catch (NumberFormatException e) {
                    id = "0";
                }
            }
            // The key comparison uses the whole filterKey, separator included, with single quotes
            // doubled so the text stays one SQL literal; the folio test uses only the parsed id.
            filterKeyQuery = ViewHelper.concat4(" WHERE v.folio IN (SELECT DISTINCT folio FROM cotizacion_producto WHERE key='", filterKey.replace("'", "''"),"') OR v.folio=",id);
        }

        // filterTipo is placed straight after "ORDER BY v.", so it must be a column name of
        // cotizacion.
        String query = ViewHelper.concat4("SELECT v.folio,v.fecha,v.fecha_caducidad,v.total,v.nombre_cliente,v.id_cliente," +
                "v.info_adicional,vp.key,vp.nombre,vp.p_compra,vp.p_venta,vp.cantidad,vp.subtotal,vp.tipo " +
                "FROM cotizacion_producto vp " +
                "JOIN cotizacion v ON vp.folio=v.folio "
                , filterKeyQuery, " ORDER BY v.", filterTipo);

        return  (List) new BD_MiNegocio(activity).new Query<List>()
                .rawQueryObject(query, new BD_MiNegocio.RequestSearchObject<List>() {
                    @Override
                    public List requestBDObject(Cursor cursor) {
                        List quotes = new ArrayList();
                        ArrayList items = new ArrayList();

                        long folio = cursor.getLong(cursor.getColumnIndexOrThrow("folio"));
                        String fecha = cursor.getString(cursor.getColumnIndexOrThrow("fecha"));
                        String fechaCaducidad = cursor.getString(cursor.getColumnIndexOrThrow("fecha_caducidad"));
                        float total = cursor.getFloat(cursor.getColumnIndexOrThrow("total"));
                        String nombreCliente = cursor.getString(cursor.getColumnIndexOrThrow("nombre_cliente"));
                        int idCliente = cursor.getInt(cursor.getColumnIndexOrThrow("id_cliente"));
                        String infoAdicional = cursor.getString(cursor.getColumnIndexOrThrow("info_adicional"));

                        // Rows are split into quotes wherever the folio changes, so each quote's
                        // rows must be consecutive. For folios 5, 5, 7, the first two rows fill
                        // quote 5; at the third, quote 5 is added with two items, the header of 7
                        // is read, and after the loop quote 7 is added with one item.
                        while (true) {
                            long lastFolio = cursor.getLong(cursor.getColumnIndexOrThrow("folio"));

                            // A new folio closes the quote gathered so far, then reloads the
                            // header fields and starts a fresh item list from the current row.
                            if (folio != lastFolio) {
                                quotes.add(new Cotizacion(folio, fecha, fechaCaducidad, total, nombreCliente, idCliente, infoAdicional, items));

                                fecha = cursor.getString(cursor.getColumnIndexOrThrow("fecha"));
                                fechaCaducidad = cursor.getString(cursor.getColumnIndexOrThrow("fecha_caducidad"));
                                total = cursor.getFloat(cursor.getColumnIndexOrThrow("total"));
                                nombreCliente = cursor.getString(cursor.getColumnIndexOrThrow("nombre_cliente"));
                                idCliente = cursor.getInt(cursor.getColumnIndexOrThrow("id_cliente"));
                                infoAdicional = cursor.getString(cursor.getColumnIndexOrThrow("info_adicional"));

                                items = new ArrayList();
                                folio = lastFolio;
                            }

                            String nombre = cursor.getString(cursor.getColumnIndexOrThrow("nombre"));
                            String key = cursor.getString(cursor.getColumnIndexOrThrow("key"));
                            float pVenta = cursor.getFloat(cursor.getColumnIndexOrThrow("p_venta"));
                            float pCompra = cursor.getFloat(cursor.getColumnIndexOrThrow("p_compra"));
                            float cantidad = cursor.getFloat(cursor.getColumnIndexOrThrow("cantidad"));
                            float subtotal = cursor.getFloat(cursor.getColumnIndexOrThrow("subtotal"));
                            Integer tipo = cursor.getInt(cursor.getColumnIndexOrThrow("tipo"));

                            VentaProducto item = new VentaProducto(key, nombre, cantidad, pCompra, pVenta, subtotal);
                            item.tipo = tipo;
                            items.add(item);

                            // Exits on the last row; the quote still open at that point is added
                            // after the loop.
                            if (!cursor.moveToNext())
                                break;
                        }

                        // Reached only once the last row is read, so the final quote is never
                        // lost.
                        quotes.add(new Cotizacion(folio, fecha, fechaCaducidad, total, nombreCliente, idCliente, infoAdicional, items));

                        return quotes;
                    }
                });
    }

            /**
             * Deletes the items and then the header of this quote's folio; the boolean is whatever
             * insertMultiple reports.
             */
            public final boolean delete(FragmentActivity activity) {
                final String where = "folio=" + folio;
                BD_MiNegocio db = new BD_MiNegocio(activity);
                return db.new Query<BD_MiNegocio.InsertMultiple>().insertMultiple(new BD_MiNegocio.InsertMultiple() {
                    @Override
                    public void insert(SQLiteDatabase writableDatabase) {
                        writableDatabase.delete("cotizacion_producto", where, null);
                        writableDatabase.delete("cotizacion", where, null);
                    }
                });
            }

            /**
             * Builds plain text listing dates, optional notes, one line per item and the total,
             * using the configured number format and currency symbol.
             */
            public final String toShareText(FragmentActivity activity){
        StringBuilder text= new StringBuilder();
        FormatoDecimal formatoDecimal=new FormatoDecimal(AppConfig.getTipoFormato(activity));
            String simbolo=AppConfig.getSimboloMoneda(activity);
            text.append(activity.getString(R.string.cotizacion)).append("\n\n")
            .append(activity.getString(R.string.fecha)).append(": ").append(fecha)
            .append("\n")
            .append(activity.getString(R.string.caducidad)).append(": ").append(fechaCaducidad)
            .append("\n****************\n");
            // Notes and their separator line are left out when infoAdicional is null or blank.
            if(infoAdicional!=null && !ValidarInput.isBlank(infoAdicional))
            text.append(infoAdicional).append("\n****************\n");
            for(Object o: items) {
                VentaProducto i = (VentaProducto) o;
                // Each item line reads name, "  #", quantity, two spaces, symbol, unit price, " ->
                // ", subtotal; with symbol "$", Pan, 2 units at 10 gives about "Pan  #2  $10 ->
                // 20", depending on the format.
                text.append(i.nombre).append(ViewHelper.buildConcat5("  #", formatoDecimal.format.format(i.cantidad), "  ", simbolo, formatoDecimal.format.format(i.pVenta))
                    .append(" -> ").append(formatoDecimal.format.format(i.subtotal)).toString()).append("\n");
        }
            return text.append("****************\n")
            .append("\n").append(activity.getString(R.string.total)).append(": ")
            .append(simbolo).append(formatoDecimal.format.format(total)).append("\n")
            .toString();
        }

        /**
         * Stores this quote as a new header row and its items, returning the folio generated for
         * the header.
         */
        public final long insert(Context context){
            return new BD_MiNegocio(context).new Query<BD_MiNegocio.InsertMultipleID>()
                    .insertWithId(new BD_MiNegocio.InsertMultipleID(){
                        @Override
                        public long insertID(SQLiteDatabase writableDatabase){
                            ContentValues values = new ContentValues();
                            // Cotizacion
                            values.put("fecha", fecha);
                            values.put("fecha_caducidad", fechaCaducidad);
                            values.put("total", total);
                            values.put("nombre_cliente", nombreCliente);
                            values.put("id_cliente", idCliente);
                            values.put("info_adicional", infoAdicional);
                            // The header is written first because its generated row id becomes the
                            // folio of every item row below; insertOrThrow throws instead of
                            // returning -1.
                            long idCotizacion = writableDatabase.insertOrThrow("cotizacion", null, values);

                            //CotizacionProducto
                            for (Object i : items) {
                                VentaProducto cp = (VentaProducto) i;
                                // The same ContentValues is reused, so it is cleared to keep
                                // header columns out of the item rows.
                                values.clear();
                                values.put("folio", idCotizacion);
                                Integer tipo = cp.tipo;
                                String nombre = cp.nombre;
                                // Items with tipo 2 store their nombre in the key column instead
                                // of their key.
                                if(tipo!=null && tipo==2){
                                    values.put("key", nombre);
                                }else {
                                    values.put("key", cp.key);
                                }
                                values.put("nombre", nombre);
                                values.put("p_venta", cp.pVenta);
                                values.put("p_compra", cp.pCompra);
                                values.put("cantidad", cp.cantidad);
                                values.put("subtotal", cp.subtotal);
                                // A null tipo leaves the column out of the insert, so the table's
                                // default for tipo applies.
                                if(tipo!=null){
                                    values.put("tipo", tipo);
                                }
                                writableDatabase.insertOrThrow("cotizacion_producto", null, values);
                            }
                            return idCotizacion;
                        }
                    });
        }

        /**
         * Writes this quote as a new one and then deletes the quote under the given folio,
         * returning the new folio; the quote therefore changes number.
         */
        public final long replace(FragmentActivity activity, final long folio) {
            return new BD_MiNegocio(activity).new Query<BD_MiNegocio.InsertMultipleID>()
                    .insertWithId(new BD_MiNegocio.InsertMultipleID(){
                        @Override
                        public long insertID(SQLiteDatabase writableDatabase){
                            ContentValues values = new ContentValues();
                            // Cotizacion
                            values.put("fecha", fecha);
                            values.put("fecha_caducidad", fechaCaducidad);
                            values.put("total", total);
                            values.put("nombre_cliente", nombreCliente);
                            values.put("id_cliente", idCliente);
                            values.put("info_adicional", infoAdicional);
                            long idCotizacion = writableDatabase.insertOrThrow("cotizacion", null, values);

                            //CotizacionProducto
                            for (Object i : items) {
                                VentaProducto cp = (VentaProducto) i;
                                values.clear();
                                values.put("folio", idCotizacion);
                                String key = cp.key;
                                String nombre = cp.nombre;
                                values.put("key", key);
                                Integer tipo = cp.tipo;
                                if(tipo!=null && tipo==2){
                                    values.put("key", nombre);
                                }else {
                                    values.put("key", cp.key);
                                }
                                values.put("nombre", nombre);
                                values.put("p_venta", cp.pVenta);
                                values.put("p_compra", cp.pCompra);
                                values.put("cantidad", cp.cantidad);
                                values.put("subtotal", cp.subtotal);
                                if(tipo!=null){
                                    values.put("tipo", tipo);
                                }else {
                                    Log.d("traza", "salio null");
                                }
                                writableDatabase.insertOrThrow("cotizacion_producto", null, values);
                            }

                            // borra la cotizacion anterior
                            final String where = "folio=" + folio;
                            writableDatabase.delete("cotizacion_producto", where, null);
                            writableDatabase.delete("cotizacion", where, null);
                            return idCotizacion;
                        }
                    });
        }
    }
