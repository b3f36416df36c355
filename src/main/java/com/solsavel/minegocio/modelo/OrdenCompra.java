/*
 * Models a purchase order stored as a row of the pedido table, and moves it between that table, a
 * lazily parsed product list and a text summary. findByFolio builds instances from cursor rows and
 * attaches the raw json column. getProductos turns that json into CompraProducto objects and
 * caches them in productos, which buildResumen reads, so getProductos must run before buildResumen
 * yields any lines. save rewrites the row by deleting and re-inserting it, and deleteExpired
 * purges rows by fecha_caducidad.
 */
package com.solsavel.minegocio.modelo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import androidx.fragment.app.FragmentActivity;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.ValidarInput;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.ViewHelper;

public class OrdenCompra {
    /**
     * Not final, because save replaces it with the row id of the re-inserted row.
     */
    public long folio;
    public final long idProveedor;
    public final String nombreProveedor;
    public final String fecha;
    public final String fechaCaducidad;
    public final String infoAdicional;
    public final float total;
    /**
     * Raw product array from the json column, parsed on demand into productos.
     */
    public String json;
    public ArrayList productos;

    public OrdenCompra(long folio, long idProveedor, String nombreProveedor, String fecha, String fechaCaducidad, String infoAdicional, float total) {
        this.folio = folio;
        this.idProveedor = idProveedor;
        this.nombreProveedor = nombreProveedor;
        this.fecha = fecha;
        this.fechaCaducidad = fechaCaducidad;
        this.infoAdicional = infoAdicional;
        this.total = total;
    }

    public static void deleteExpired(Context contexto, final String fechaHoy){
        BD_MiNegocio bd = new BD_MiNegocio(contexto);
        bd.new Query<>().insertMultiple(new BD_MiNegocio.InsertMultiple() {
            @Override
            public void insert(SQLiteDatabase db) {
                // Removes every pedido row whose fecha_caducidad compares less than fechaHoy under
                // SQLite's comparison of the stored values; the date is bound as an argument, not
                // concatenated.
                db.delete("pedido", "fecha_caducidad<?", new String[]{String.valueOf(fechaHoy)});
            }
        });
    }

    public static List findByFolio(Context contexto, Long folioBD){
        final String where;
        // A null folio leaves the where clause null, so every pedido row is read; otherwise only
        // the row with that folio is read.
        if (folioBD==null)
            where = null;
        else
            where = "folio=" + folioBD;
        BD_MiNegocio bd = new BD_MiNegocio(contexto);
        BD_MiNegocio.Query query = bd.new Query<List>();
        List retorno = (List) query.querySingleObject("pedido", null, where,
                "fecha_caducidad", null, new BD_MiNegocio.RequestSearchObject() {
                    @Override
                    public Object requestBDObject(Cursor cursor) {
                        ArrayList ordenCompras = new ArrayList<OrdenCompra>();
                        // Reads the current row before advancing, so this relies on the cursor
                        // already standing on its first row when the callback runs.
                        do{
                            long folio = cursor.getLong(cursor.getColumnIndexOrThrow("folio"));
                            long idProveedor = cursor.getLong(cursor.getColumnIndexOrThrow("id_proveedor"));
                            String nombreProveedor = cursor.getString(cursor.getColumnIndexOrThrow("nombre_proveedor"));
                            String fecha = cursor.getString(cursor.getColumnIndexOrThrow("fecha"));
                            String fechaCaducidad = cursor.getString(cursor.getColumnIndexOrThrow("fecha_caducidad"));
                            String infoAdicional = cursor.getString(cursor.getColumnIndexOrThrow("info_adicional"));
                            float total = cursor.getFloat(cursor.getColumnIndexOrThrow("total"));
                            String json = cursor.getString(cursor.getColumnIndexOrThrow("json"));
                            OrdenCompra ordenCompra = new OrdenCompra(folio, idProveedor, nombreProveedor, fecha, fechaCaducidad, infoAdicional, total);
                            // json is not a constructor parameter, so it is attached after
                            // construction.
                            ordenCompra.json = json;
                            ordenCompras.add(ordenCompra);
                        }while (cursor.moveToNext());
                        return ordenCompras;
                    }
                });
        return retorno;
    }

    public final List getProductos() {
        // Parses only once: after the first call productos is non-null and is returned as is; with
        // no json it stays null.
        if (productos==null && json!=null){
            try {
                JSONArray jsonArray = new JSONArray(json);
                // The list is created before the loop, so a JSONException midway leaves a partly
                // filled list that later calls return without retrying.
                productos = new ArrayList<CompraProducto>();
                for (int i=0 ; i<jsonArray.length() ; i++){
                    // The k, n, c, v and a values of each element go positionally to the
                    // CompraProducto constructor, with the numbers narrowed from double to float.
                    productos.add(new CompraProducto(
                            jsonArray.getJSONObject(i).getString("k"),
                            jsonArray.getJSONObject(i).getString("n"),
                            (float)jsonArray.getJSONObject(i).getDouble("c"),
                            (float)jsonArray.getJSONObject(i).getDouble("v"),
                            (float)jsonArray.getJSONObject(i).getDouble("a")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return productos;
    }

    public final String buildResumen(FragmentActivity contexto){
        // Reads the productos field directly instead of calling getProductos, so an order whose
        // json was never parsed gives an empty summary.
        if (productos==null)
            return "";
        StringBuilder resumen = new StringBuilder();
        FormatoDecimal formatoDecimal = new FormatoDecimal(AppConfig.getTipoFormato(contexto));
        NumberFormat nf = formatoDecimal.format;
        String simbolo = AppConfig.getSimboloMoneda(contexto);
        resumen.append(contexto.getString(R.string.menu_proveedor_pedido)).append("\n\n");
        resumen.append(contexto.getString(R.string.info_fecha) + ": " + fecha).append("\n");
        resumen.append(contexto.getString(R.string.bd_pedido_reserva_columna_fecha_caducidad) + ": " + fechaCaducidad).append("\n****************\n");
        if (infoAdicional!=null && !ValidarInput.isBlank(infoAdicional))
            resumen.append(infoAdicional).append("\n****************\n");
        for (Object o : productos){
            CompraProducto cp = (CompraProducto) o;
            resumen.append(cp.getNombre());
            resumen.append("("+cp.getKey()+")");
            String cantidad = nf.format(cp.getAddCantidad());
            String pUnidad = nf.format(cp.getPCompra());
            // The line amount is unit purchase price times quantity added; for example, 3 units at
            // 2.5 give 7.5, shown after the quantity and the symbol-prefixed unit price in the
            // configured number format.
            String importe = nf.format(cp.getPCompra()*cp.getAddCantidad());
            String subtotal = ViewHelper.buildConcat5("  #",cantidad,"  ",simbolo,pUnidad)
                    .append(" -> ").append(importe).toString();
            resumen.append(subtotal);
            resumen.append("\n");
        }
        resumen.append("****************\n\n")
                .append(contexto.getString(R.string.info_total) + ": " + simbolo + nf.format(total)).append("\n");
        return resumen.toString();
    }

    public final boolean save(Context contexto){
        final OrdenCompra orden = this;
        return new BD_MiNegocio(contexto).new Query<Boolean>().insertMultiple(new BD_MiNegocio.InsertMultiple() {
            @Override
            public void insert(SQLiteDatabase db) {
                // The existing row must be removed first; if no row has this folio, the thrown
                // SQLException stops the save before anything is inserted.
                long delete = db.delete("pedido", "folio="+orden.folio, null);
                if (delete<=0)
                    throw new SQLException();
                ContentValues contenidoValues = new ContentValues();
                contenidoValues.put("fecha", orden.fecha);
                contenidoValues.put("fecha_caducidad", orden.fechaCaducidad);
                contenidoValues.put("total", orden.total);
                contenidoValues.put("id_proveedor", orden.idProveedor);
                contenidoValues.put("nombre_proveedor", orden.nombreProveedor);
                contenidoValues.put("info_adicional", orden.infoAdicional);
                contenidoValues.put("json", orden.json);
                // folio is not among the values, so insert returns a new row id, which becomes the
                // order's folio; insert returns -1 on failure, which falls through to the throw.
                long folio = db.insert("pedido", null, contenidoValues);
                if (folio>0)
                    orden.folio = folio;
                else
                    throw new SQLException();
            }
        });
    }
}
