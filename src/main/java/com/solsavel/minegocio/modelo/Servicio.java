/*
 * Stores services in the servicios table, keyed by nombre, on top of Producto's fields. Price is
 * kept as p_venta and cost as p_compra, so profit is not stored but rebuilt as p_venta minus
 * p_compra on reading. Reads go through buscar, which builds each Servicio from a cursor row.
 * Writes go through guardar, delete and the Producto save hook, each in one BD_MiNegocio call. The
 * range query reports service sale lines grouped by name.
 */
package com.solsavel.minegocio.modelo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

/**
 * A service sold like a product (table servicios, keyed by nombre): p_compra is its cost,
 * p_venta its price (cost plus profit), and precios_extra_venta the associated expenses.
 */
public class Servicio extends Producto {

    public Servicio(String nombre, float costo, float ganancia, String descripcion, String gastos) {
        // nombre is passed as both the first and second argument, and the price is cost plus
        // profit: costo 40 and ganancia 10 give p_venta 50.
        super(nombre, nombre, 0, costo, costo + ganancia, 0, descripcion, gastos, null);
    }

    public Servicio(Parcel in) {
        super(in);
    }

    public static final Creator<Servicio> CREATOR = new Creator<Servicio>() {
        @Override
        public Servicio createFromParcel(Parcel in) {
            return new Servicio(in);
        }

        @Override
        public Servicio[] newArray(int size) {
            return new Servicio[size];
        }
    };

    public float getPrecio() {
        return getPVenta();
    }

    public float getCosto() {
        return getPCompra();
    }

    /**
     * Inserts a new row and returns true unless insertRow returns -1.
     */
    public boolean guardar(Context context) {
        ContentValues cv = new ContentValues();
        cv.put("nombre", getNombre());
        cv.put("p_venta", getPVenta());
        cv.put("p_compra", getPCompra());
        cv.put("info_adicional", getDescripcion());
        cv.put("precios_extra_venta", getPreciosVentaJson());
        return new BD_MiNegocio(context).insertRow("servicios", cv) != -1;
    }

    /**
     * Producto's save* methods land here: the row is found by the current nombre (saveNombre
     * changes it and leaves the key), and the description column is info_adicional.
     */
    @Override
    boolean guardar(Context context, ContentValues cv) {
        // The rename has to happen before the update, because this same cv is handed straight to
        // db.update.
        if (cv.containsKey("descripcion")) {
            cv.put("info_adicional", cv.getAsString("descripcion"));
            cv.remove("descripcion");
        }
        return new BD_MiNegocio(context).new Query<>().insertMultiple(db -> {
            // An update that touches no row, for example when no service has the current nombre,
            // throws inside the insertMultiple callback instead of passing silently.
            if (db.update("servicios", cv, "nombre=?", new String[]{getNombre()}) <= 0)
                throw new android.database.SQLException();
        });
    }

    @Override
    public boolean delete(Context context) {
        return new BD_MiNegocio(context).new Query<>().insertMultiple(db -> {
            // Same rule as the update: a delete that removes no row throws inside the callback.
            if (db.delete("servicios", "nombre=?", new String[]{getNombre()}) <= 0)
                throw new android.database.SQLException();
        });
    }

    static List<Servicio> buscar(Context context, String where, String[] args) {
        return (List<Servicio>) new BD_MiNegocio(context).new Query<List<Servicio>>()
                .executeCustomSearch((BD_MiNegocio.RequestCustomSearchObject<List<Servicio>>) db -> {
                    List<Servicio> list = new ArrayList<>();
                    // A null where, as from listar, selects all rows, and the results are sorted
                    // by nombre.
                    Cursor c = db.query("servicios", null, where, args, null, null, "nombre");
                    while (c.moveToNext()) {
                        float costo = c.getFloat(c.getColumnIndexOrThrow("p_compra"));
                        // Profit is derived as p_venta minus p_compra, so the constructor's costo
                        // + ganancia gives back the stored p_venta: p_venta 50 and p_compra 40
                        // give ganancia 10.
                        list.add(new Servicio(c.getString(c.getColumnIndexOrThrow("nombre")), costo,
                                c.getFloat(c.getColumnIndexOrThrow("p_venta")) - costo,
                                c.getString(c.getColumnIndexOrThrow("info_adicional")),
                                c.getString(c.getColumnIndexOrThrow("precios_extra_venta"))));
                    }
                    c.close();
                    return list;
                });
    }

    public static List<Servicio> listar(Context context) {
        return buscar(context, null, null);
    }

    public static Servicio findByNombre(Context context, String nombre) {
        List<Servicio> list = buscar(context, "nombre=?", new String[]{nombre});
        // Names are the key, so the first match is taken; a null or empty list gives null.
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /**
     * Quantity and amount sold per service (sale lines whose tipo is not 1) between the two dates,
     * both included.
     */
    public static List<ProductosPorDia> getServiciosPorRango(Context context, String inicio, String fin) {
        return (List<ProductosPorDia>) new BD_MiNegocio(context).new Query<List<ProductosPorDia>>()
                .executeCustomSearch((BD_MiNegocio.RequestCustomSearchObject<List<ProductosPorDia>>) db -> {
                    List<ProductosPorDia> list = new ArrayList<>();
                    // Dates are compared as text, so inicio and fin must use the same format as
                    // venta.fecha. Groups come ordered by summed subtotal, largest first.
                    Cursor c = db.rawQuery("SELECT vp.nombre,SUM(vp.cantidad),SUM(vp.subtotal) FROM venta_producto vp JOIN venta v ON vp.folio=v.folio "
                            + "WHERE vp.tipo<>1 AND ?<=v.fecha AND v.fecha<=? GROUP BY vp.nombre ORDER BY SUM(vp.subtotal) DESC", new String[]{inicio, fin});
                    while (c.moveToNext())
                        list.add(new ProductosPorDia(c.getString(0), c.getDouble(1), c.getDouble(2)));
                    c.close();
                    return list;
                });
    }
}
