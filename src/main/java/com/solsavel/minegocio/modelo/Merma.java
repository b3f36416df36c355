/*
 * Represents one recorded loss of stock for a product and offers static querying plus insert,
 * update and delete on the merma table. Queries pick a WHERE clause, sort and limit from a filter
 * code and map rows through MermaListMapper. Inserts, quantity changes and deletes go through
 * batch objects that also adjust the producto table's stock, while price and description updates
 * touch only the merma row. Local fields change only after the database reports success, and
 * Parcel support keeps the same field order in both directions.
 */
package com.solsavel.minegocio.modelo;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Merma implements Parcelable {

    /**
     * Filter codes accepted by query; any other value leaves selection, sort and limit null.
     */
    public static final int LAST_FILTRO = 10;
    public static final int FECHA_FILTRO = 20;
    public static final int PRODUCTO_FILTRO = 30;
    /**
     * Also used as the table name for every query, update and delete on losses.
     */
    public static final String TAG = "merma";
    /**
     * A value of -1 marks a loss not yet stored; insert only writes when it sees -1.
     */
    private long id;
    private String clave;
    private String nombre;
    private float cantidad;
    private float compra;
    private String fecha;
    private String info;

    public Merma(long id, String clave, String nombre, float cantidad, float compra, String fecha, String info) {
        this.id = id;
        this.clave = clave;
        this.nombre = nombre;
        this.cantidad = cantidad;
        this.compra = compra;
        this.fecha = fecha;
        this.info = info;
    }

    public Merma(Parcel in) {
        id =in.readLong();
        clave =in.readString();
        nombre =in.readString();
        cantidad = in.readFloat();
        compra = in.readFloat();
        fecha =in.readString();
        info =in.readString();
    }

    public static final Creator<Merma> CREATOR = new Creator<Merma>() {
        @Override
        public Merma createFromParcel(Parcel in) {
            return new Merma(in);
        }

        @Override
        public Merma[] newArray(int size) {
            return new Merma[size];
        }
    };

    /**
     * Builds the selection for the chosen filter and delegates the read to BD_MiNegocio, mapping
     * each row into a Merma; an unrecognised filtro reads every row with no order or limit.
     */
    public static List<Merma> query(Context context, int filtro, ContentValues filtroArgs){
        String selection = null;
        String sortOrder = null;
        String limit = null;
        switch (filtro){
            case LAST_FILTRO:
                // Returns the 100 highest folios, which are the most recently inserted rows when
                // folios grow with each insert.
                sortOrder = "folio DESC";
                limit = "100";
                selection = null;
                break;
            case FECHA_FILTRO:
                sortOrder = "fecha DESC";
                // The day strings are widened with " 00:00" and " 23:59:59" so the final day is
                // included; the comparison is on text, so it only works if fecha is stored in a
                // format that sorts like the date.
                selection = DatabaseUtils.sqlEscapeString(
                        filtroArgs.getAsString("fechaInicial") + " 00:00") +
                        "<=fecha AND fecha<=" +
                        DatabaseUtils.sqlEscapeString(
                                filtroArgs.getAsString("fechaFinal") + " 23:59:59");
                break;
            case PRODUCTO_FILTRO:
                sortOrder = "fecha DESC";
                // String.valueOf turns a missing clave into the text "null" rather than failing,
                // so that case simply matches no product key.
                selection = "key = " + DatabaseUtils.sqlEscapeString(String.valueOf(filtroArgs.getAsString("clave")));
                break;
        }
        BD_MiNegocio openHelper = new BD_MiNegocio(context);
        BD_MiNegocio.Query<List> query = openHelper.new Query<List>();
        return query.querySingleObject(Merma.TAG, null, selection, sortOrder, limit,  new MermaListMapper());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getId() {
        return id;
    }

    public String getClave() {
        return clave;
    }

    public String getNombre() {
        return nombre;
    }

    public float getCantidad() {
        return cantidad;
    }

    public float getCompra() {
        return compra;
    }

    public String getFecha() {
        return fecha;
    }

    public String getInfo() {
        return info;
    }

    /**
     * Returns false without touching the database when the loss already has an id; otherwise
     * stores the returned folio as the id and succeeds only when that folio is positive.
     */
    public boolean insert(Context context) {
        boolean fs_insertado=false;
        if(this.id==-1){
            BD_MiNegocio openHelper = new BD_MiNegocio(context);
            BD_MiNegocio.Query<Long> query = openHelper.new Query<Long>();
            // MermaInsert also subtracts the quantity from the product's stock in the same batch.
            long folio = query.insertWithId(new MermaInsert(this));
            this.id = folio;
            fs_insertado=(folio>0);
        }
        return fs_insertado;
    }

    /**
     * The stored quantity is replaced and the product stock is shifted by the difference between
     * old and new quantities.
     */
    public boolean updateCantidad(Context context, float cantidad) {
        BD_MiNegocio openHelper = new BD_MiNegocio(context);
        BD_MiNegocio.Query<Boolean> query = openHelper.new Query<Boolean>();
        // MermaUpdateCantidad reads the current this.cantidad as the old value, so the field must
        // be changed only after this call returns, never before.
        boolean update = query.insertMultiple(new MermaUpdateCantidad(this, cantidad));
        if (update)
            this.cantidad = cantidad;
        return update;
    }

    /**
     * Changes only the purchase price of this row by folio; product stock is not affected.
     */
    public boolean updateCompra(Context context, float compra) {
        BD_MiNegocio openHelper = new BD_MiNegocio(context);
        ContentValues values = new ContentValues();
        values.put("p_compra", compra);
        int rowsAffected = openHelper.updateRows(Merma.TAG, values, "folio="+this.id);
        boolean update = rowsAffected>0;
        if (update)
            this.compra = compra;
        return update;
    }

    /**
     * Same pattern as updateCompra: one direct row update by folio, with the field copied locally
     * only when at least one row changed.
     */
    public boolean updateInfo(Context context, String info) {
        BD_MiNegocio openHelper = new BD_MiNegocio(context);
        ContentValues values = new ContentValues();
        values.put("descripcion", info);
        int rows_affected = openHelper.updateRows(
                Merma.TAG,
                values,
                "folio="+this.id);
        boolean update = rows_affected > 0;
        if (update)
            this.info = info;
        return update;
    }

    /**
     * Removes the row and gives its quantity back to the product's stock; the in-memory object
     * keeps its id and values.
     */
    public boolean delete(Context context) {
        BD_MiNegocio openHelper = new BD_MiNegocio(context);
        BD_MiNegocio.Query<Boolean> query = openHelper.new Query<Boolean>();
        return query.insertMultiple(new MermaDelete(this));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(clave);
        dest.writeString(nombre);
        dest.writeFloat(cantidad);
        dest.writeFloat(compra);
        dest.writeString(fecha);
        dest.writeString(info);
    }
}
