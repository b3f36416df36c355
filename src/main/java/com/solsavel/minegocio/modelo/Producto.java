/*
 * Holds one inventory product and does its database work through BD_MiNegocio. leer turns a row of
 * the SELECT join into a Producto; listar runs a query and maps every row; and the listing methods
 * build their SQL from SELECT, an optional filter and ordenSql. Each save method writes one column
 * through guardar, which updates by the current key and throws when no row matched. The field
 * changes only after the write succeeds. The extra prices stay as JSON text, which is parsed,
 * changed and written back through savePrecios. Imports read export objects through leerJson and
 * replace rows that share a key.
 */
package com.solsavel.minegocio.modelo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * An inventory product (table producto, keyed by key). preciosVentaJson holds the extra sale prices
 * as a JSON array of numbers; categoria is null when the product has none (stored as 0).
 */
public class Producto implements Parcelable {
    /**
     * Primary key of the row; guardar matches on the value held here, and saveKey replaces it only
     * after the update succeeds.
     */
    private String key;
    private String nombre;
    /**
     * Stock on hand. listSorted can keep only rows where it is above 0, and listInfo multiplies it
     * by both prices.
     */
    private float cantidad;
    private float pCompra;
    private float pVenta;
    private float reserva;
    private String descripcion;
    private String preciosVentaJson;
    private Categoria categoria;
    /**
     * Not stored in the database and not written to the parcel.
     */
    public Object tag;

    /**
     * Ends in a space so WHERE or ORDER BY can be appended directly. The LEFT JOIN keeps products
     * with category 0 or with no matching category, giving a null nombreCategoria.
     */
    static final String SELECT = "SELECT p.*,c.nombre as nombreCategoria FROM producto p LEFT JOIN categorias c ON p.categoria=c.folio ";

    public Producto(String key, String nombre, float cantidad, float pCompra, float pVenta, float reserva,
                    String descripcion, String preciosVentaJson, Categoria categoria) {
        this.key = key;
        this.nombre = nombre;
        this.cantidad = cantidad;
        this.pCompra = pCompra;
        this.pVenta = pVenta;
        this.reserva = reserva;
        this.descripcion = descripcion;
        this.preciosVentaJson = preciosVentaJson;
        this.categoria = categoria;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; changing one order without the
     * other misaligns every following field.
     */
    public Producto(Parcel in) {
        key = in.readString();
        nombre = in.readString();
        cantidad = in.readFloat();
        pCompra = in.readFloat();
        pVenta = in.readFloat();
        reserva = in.readFloat();
        descripcion = in.readString();
        preciosVentaJson = in.readString();
        // Categoria's class loader is passed so the nested parcelable can be recreated.
        categoria = in.readParcelable(Categoria.class.getClassLoader());
    }

    public static final Creator<Producto> CREATOR = new Creator<Producto>() {
        @Override
        public Producto createFromParcel(Parcel in) {
            return new Producto(in);
        }

        @Override
        public Producto[] newArray(int size) {
            return new Producto[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(key);
        out.writeString(nombre);
        out.writeFloat(cantidad);
        out.writeFloat(pCompra);
        out.writeFloat(pVenta);
        out.writeFloat(reserva);
        out.writeString(descripcion);
        out.writeString(preciosVentaJson);
        // A null categoria is written as a null marker and read back as null.
        out.writeParcelable(categoria, flags);
    }

    public String getKey() {
        return key;
    }

    public String getNombre() {
        return nombre;
    }

    public float getCantidad() {
        return cantidad;
    }

    public float getPCompra() {
        return pCompra;
    }

    public float getPVenta() {
        return pVenta;
    }

    public float getReserva() {
        return reserva;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getPreciosVentaJson() {
        return preciosVentaJson;
    }

    public Categoria getCategoria() {
        return categoria;
    }

    /**
     * The key as a file name: the product's image in "items" is stored under it.
     */
    public String getUrlEncodedKey() {
        try {
            // UTF-8 is always available in Java, so the raw-key fallback only satisfies the
            // checked exception. Example: the key "A/1" becomes "A%2F1", so a slash cannot form a
            // path.
            return URLEncoder.encode(key, "UTF-8");
        } catch (Exception e) {
            return key;
        }
    }

    public void setCantidad(float cantidad) {
        this.cantidad = cantidad;
    }

    public void setPCompra(float pCompra) {
        this.pCompra = pCompra;
    }

    public void setPVenta(float pVenta) {
        this.pVenta = pVenta;
    }

    public void setReserva(float reserva) {
        this.reserva = reserva;
    }

    /**
     * Builds the full row for insert. A null descripcion becomes "", null extra prices become
     * "[]", and no category becomes 0, which leer maps back to null.
     */
    ContentValues toValues() {
        ContentValues cv = new ContentValues();
        cv.put("key", key);
        cv.put("nombre", nombre);
        cv.put("cantidad", cantidad);
        cv.put("p_compra", pCompra);
        cv.put("p_venta", pVenta);
        cv.put("reserva", reserva);
        cv.put("descripcion", descripcion == null ? "" : descripcion);
        cv.put("precios_extra_venta", preciosVentaJson == null ? "[]" : preciosVentaJson);
        cv.put("categoria", categoria == null ? 0 : categoria.getFolio());
        return cv;
    }

    /**
     * Reads the current row of a query made from SELECT.
     */
    static Producto leer(Cursor c) {
        // A category id of 0, or one whose joined row is missing (null name), gives a null
        // categoria.
        long idCategoria = c.getLong(c.getColumnIndexOrThrow("categoria"));
        String nombreCategoria = c.getString(c.getColumnIndexOrThrow("nombreCategoria"));
        return new Producto(c.getString(c.getColumnIndexOrThrow("key")), c.getString(c.getColumnIndexOrThrow("nombre")),
                c.getFloat(c.getColumnIndexOrThrow("cantidad")), c.getFloat(c.getColumnIndexOrThrow("p_compra")),
                c.getFloat(c.getColumnIndexOrThrow("p_venta")), c.getFloat(c.getColumnIndexOrThrow("reserva")),
                c.getString(c.getColumnIndexOrThrow("descripcion")), c.getString(c.getColumnIndexOrThrow("precios_extra_venta")),
                idCategoria == 0 || nombreCategoria == null ? null : new Categoria(idCategoria, nombreCategoria));
    }

    /**
     * The cursor starts before the first row and is advanced with moveToNext, so an empty result
     * gives an empty list.
     */
    static List<Producto> listar(Context context, String sql, String[] args) {
        return (List<Producto>) new BD_MiNegocio(context).new Query<List<Producto>>()
                .executeCustomSearch((BD_MiNegocio.RequestCustomSearchObject<List<Producto>>) db -> {
                    List<Producto> list = new ArrayList<>();
                    Cursor c = db.rawQuery(sql, args);
                    while (c.moveToNext())
                        list.add(leer(c));
                    c.close();
                    return list;
                });
    }

    /**
     * A result of -1 from insertRow is reported as false.
     */
    public boolean insert(Context context) {
        return new BD_MiNegocio(context).insertRow("producto", toValues()) != -1;
    }

    /**
     * Uses a one-element list so a single delete follows the same rule as deleteList.
     */
    public boolean delete(Context context) {
        ArrayList<Producto> productos = new ArrayList<>();
        productos.add(this);
        return deleteList(context, productos);
    }

    /**
     * Throws at the first key that matches no row; deleteList relies on this exception to report
     * failure.
     */
    public static void deleteRows(ArrayList<Producto> productos, SQLiteDatabase db) {
        for (Producto p : productos) {
            if (db.delete("producto", "key=?", new String[]{p.getKey()}) <= 0)
                throw new android.database.SQLException();
        }
    }

    /**
     * Deletes all the products in one transaction; false (and nothing deleted) if one is missing.
     */
    public static boolean deleteList(Context context, ArrayList productos) {
        return new BD_MiNegocio(context).new Query<>().insertMultiple(db -> deleteRows((ArrayList<Producto>) productos, db));
    }

    /**
     * Updates by the key held now, so saveKey matches the old key and sets the new one only
     * afterwards. Updating zero rows throws, and insertMultiple's boolean then reports the
     * failure.
     */
    boolean guardar(Context context, ContentValues cv) {
        return new BD_MiNegocio(context).new Query<>().insertMultiple(db -> {
            if (db.update("producto", cv, "key=?", new String[]{key}) <= 0)
                throw new android.database.SQLException();
        });
    }

    /**
     * Each save method follows this pattern: write one column, then copy the value into the field
     * only if the write succeeded. A failed save leaves the object as it was.
     */
    public boolean saveCantidad(Context context, float cantidad) {
        ContentValues cv = new ContentValues();
        cv.put("cantidad", cantidad);
        boolean ok = guardar(context, cv);
        if (ok) this.cantidad = cantidad;
        return ok;
    }

    public boolean savePCompra(Context context, float pCompra) {
        ContentValues cv = new ContentValues();
        cv.put("p_compra", pCompra);
        boolean ok = guardar(context, cv);
        if (ok) this.pCompra = pCompra;
        return ok;
    }

    public boolean savePVenta(Context context, float pVenta) {
        ContentValues cv = new ContentValues();
        cv.put("p_venta", pVenta);
        boolean ok = guardar(context, cv);
        if (ok) this.pVenta = pVenta;
        return ok;
    }

    public boolean saveReserva(Context context, float reserva) {
        ContentValues cv = new ContentValues();
        cv.put("reserva", reserva);
        boolean ok = guardar(context, cv);
        if (ok) this.reserva = reserva;
        return ok;
    }

    public boolean saveNombre(Context context, String nombre) {
        ContentValues cv = new ContentValues();
        cv.put("nombre", nombre);
        boolean ok = guardar(context, cv);
        if (ok) this.nombre = nombre;
        return ok;
    }

    /**
     * After success, later saves match the new key, and getUrlEncodedKey yields a different image
     * name.
     */
    public boolean saveKey(Context context, String key) {
        ContentValues cv = new ContentValues();
        cv.put("key", key);
        boolean ok = guardar(context, cv);
        if (ok) this.key = key;
        return ok;
    }

    public boolean saveDescripcion(Context context, String descripcion) {
        ContentValues cv = new ContentValues();
        cv.put("descripcion", descripcion);
        boolean ok = guardar(context, cv);
        if (ok) this.descripcion = descripcion;
        return ok;
    }

    /**
     * null is written as 0, the value leer maps back to null.
     */
    public boolean saveCategoria(Context context, Categoria categoria) {
        ContentValues cv = new ContentValues();
        cv.put("categoria", categoria == null ? 0 : categoria.getFolio());
        boolean ok = guardar(context, cv);
        if (ok) this.categoria = categoria;
        return ok;
    }

    /**
     * The array is serialised once for the update and again for the field, giving the same text
     * both times.
     */
    boolean savePrecios(Context context, JSONArray precios) {
        ContentValues cv = new ContentValues();
        cv.put("precios_extra_venta", precios.toString());
        boolean ok = guardar(context, cv);
        if (ok) this.preciosVentaJson = precios.toString();
        return ok;
    }

    /**
     * Example: with "[10.5]", adding 12 saves a two-element array. Unreadable JSON returns false
     * without touching the database.
     */
    public boolean addExtraPrice(Context context, float precio) {
        try {
            return savePrecios(context, new JSONArray(preciosVentaJson).put(precio));
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Android's JSONArray.remove returns null for an index out of range instead of throwing, so
     * the unchanged array is saved then.
     */
    public boolean removeExtraPrice(Context context, Integer index) {
        try {
            JSONArray precios = new JSONArray(preciosVentaJson);
            precios.remove(index);
            return savePrecios(context, precios);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Replaces the price at index. An index past the end pads with nulls; a negative index throws
     * JSONException and returns false.
     */
    public boolean saveExtraPriceAt(Context context, Integer index, float precio) {
        try {
            return savePrecios(context, new JSONArray(preciosVentaJson).put((int) index, (double) precio));
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * null when no product has that key.
     */
    public static Producto findByKey(Context context, String key) {
        List<Producto> list = listar(context, SELECT + "WHERE p.key=?", new String[]{key});
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    public static List<Producto> listAll(Context context) {
        return listar(context, SELECT + "ORDER BY p.nombre", null);
    }

    /**
     * Orders 1 to 4 (AppConfig.getOrderInventory): by name, by key, by stock ascending, by stock
     * descending. soloConExistencia keeps only products with stock above 0.
     */
    public static List<Producto> listSorted(Context context, int orden, boolean soloConExistencia) {
        return listar(context, SELECT + (soloConExistencia ? "WHERE p.cantidad>0 " : "") + "ORDER BY " + ordenSql(orden), null);
    }

    /**
     * Any value other than 2, 3 or 4, including 1 and 0, orders by name.
     */
    static String ordenSql(int orden) {
        switch (orden) {
            case 2:
                return "p.key";
            case 3:
                return "p.cantidad ASC";
            case 4:
                return "p.cantidad DESC";
            default:
                return "p.nombre";
        }
    }

    /**
     * Every product (of one category when categoria is not null) with its stock value at cost
     * (inversion) and at sale price (ventas).
     */
    public static List<ProductoInfo> listInfo(Context context, int orden, Long categoria) {
        // Columns are read by position. Columns 4 and 5 are stock times purchase price and stock
        // times sale price: 3 units at cost 10 and price 15 give 30 and 45.
        String sql = "SELECT p.key,p.nombre,p.cantidad,p.reserva,p.cantidad*p.p_compra,p.cantidad*p.p_venta FROM producto p "
                + (categoria == null ? "" : "WHERE p.categoria=? ") + "ORDER BY " + ordenSql(orden);
        return (List<ProductoInfo>) new BD_MiNegocio(context).new Query<List<ProductoInfo>>()
                .executeCustomSearch((BD_MiNegocio.RequestCustomSearchObject<List<ProductoInfo>>) db -> {
                    List<ProductoInfo> list = new ArrayList<>();
                    // The argument is bound only when the SQL above has the placeholder.
                    Cursor c = db.rawQuery(sql, categoria == null ? null : new String[]{String.valueOf(categoria)});
                    while (c.moveToNext())
                        list.add(new ProductoInfo(c.getString(0), c.getString(1), c.getFloat(2), c.getFloat(3), c.getDouble(4), c.getDouble(5)));
                    c.close();
                    return list;
                });
    }

    /**
     * Reads one product of an export ("k", "p", "c", "pc", "pv", "r", and the optional "pva", "i").
     */
    static ContentValues leerJson(JSONObject o) throws JSONException {
        // Missing required keys throw JSONException. pva and i default to "[]" and "", as in
        // toValues. categoria is not set here; importWithCategories adds it.
        ContentValues cv = new ContentValues();
        cv.put("key", o.getString("k"));
        cv.put("nombre", o.getString("p"));
        cv.put("cantidad", o.getDouble("c"));
        cv.put("p_compra", o.getDouble("pc"));
        cv.put("p_venta", o.getDouble("pv"));
        cv.put("reserva", o.getDouble("r"));
        cv.put("precios_extra_venta", o.optString("pva", "[]"));
        cv.put("descripcion", o.optString("i", ""));
        return cv;
    }

    /**
     * Imports the products of the old export format; a product with an existing key replaces it.
     */
    public static boolean importProducts(Context context, JSONArray productos) {
        // A bad entry is rethrown from inside insertMultiple, so the call returns false instead of
        // throwing to the caller.
        return new BD_MiNegocio(context).new Query<>().insertMultiple(db -> {
            try {
                for (int i = 0; i < productos.length(); i++)
                    db.insertWithOnConflict("producto", null, leerJson(productos.getJSONObject(i)), SQLiteDatabase.CONFLICT_REPLACE);
            } catch (JSONException e) {
                // Wrapped because InsertMultiple.insert declares no checked exception.
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * Adds the missing categories, then imports the products, linking each "ca" name to its
     * category.
     */
    public static boolean importWithCategories(Context context, JSONArray productos, HashSet<String> categorias) {
        return new BD_MiNegocio(context).new Query<>().insertMultiple(db -> {
            // With CONFLICT_IGNORE, a name rejected by a constraint is skipped instead of failing
            // the import. Categories are inserted first so the lookups below can find them.
            for (String nombre : categorias) {
                ContentValues cv = new ContentValues();
                cv.put("nombre", nombre);
                db.insertWithOnConflict("categorias", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
            }
            try {
                for (int i = 0; i < productos.length(); i++) {
                    JSONObject o = productos.getJSONObject(i);
                    ContentValues cv = leerJson(o);
                    if (o.has("ca")) {
                        // Runs on the same database handle, so categories inserted above are
                        // found. An unknown name leaves categoria unset.
                        Cursor c = db.rawQuery("SELECT folio FROM categorias WHERE nombre=?", new String[]{o.getString("ca")});
                        if (c.moveToFirst())
                            cv.put("categoria", c.getLong(0));
                        c.close();
                    }
                    db.insertWithOnConflict("producto", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        });
    }
}
