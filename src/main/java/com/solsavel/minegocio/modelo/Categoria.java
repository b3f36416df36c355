/*
 * Represents a product category row in the "categorias" table, keyed by its folio, and handles its
 * insert, rename, delete and listing through BD_MiNegocio. Instances travel through a Parcel as
 * the id followed by the name, and are read back in that same order. The id also decides both
 * equality and the hash code, so two objects with the same folio count as the same category
 * whatever their names.
 */
package com.solsavel.minegocio.modelo;

import android.content.ContentValues;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import unnamed.DatePickerHelper;
import unnamed.ViewHelper;
import unnamed.ContentValuesHelper;

public class Categoria implements Parcelable {

    public static final String TAG = "categoria";
    /**
     * Row folio of the category, where -1 marks an object that save may still insert.
     */
    private long id;
    private String nombre;
    /**
     * Not written to the Parcel and not used by equals, so it is lost when the object is parceled.
     */
    private Object tag;

    public static final Creator<Categoria> CREATOR = new Creator<Categoria>() {
        @Override
        public Categoria createFromParcel(Parcel source) {
            return new Categoria(source);
        }

        @Override
        public Categoria[] newArray(int size) {
            return new Categoria[size];
        }
    };

    /**
     * Reads a long and then a string, mirroring writeToParcel; changing the order in one without
     * the other misaligns every field.
     */
    public Categoria(Parcel in) {
        this.id = in.readLong();
        this.nombre = in.readString();
    }

    public Categoria(long folio, String nombre){
        this.id = folio;
        this.nombre = nombre;
    }

    /**
     * Only an object whose id is -1 is inserted; otherwise it returns false with no database
     * access. The value insertRow returns is stored in id even when it is not positive, so unless
     * that value is -1, later save calls on the same object return false.
     */
    public boolean save(Context context){
        if(id != -1) return false;
        BD_MiNegocio bd_minegocio = new BD_MiNegocio(context);
        ContentValues values = new ContentValues();
        values.put("nombre", nombre);
        return (this.id = bd_minegocio.insertRow("categorias", values)) > 0;
    }

    /**
     * The local name changes only when at least one row with this folio was updated, keeping the
     * object in step with the table.
     */
    public boolean updateNombre(Context context, String newValue){
        BD_MiNegocio bd_minegocio = new BD_MiNegocio(context);
        boolean success = bd_minegocio.updateRows("categorias",
                ContentValuesHelper.contentValuesOf("nombre", newValue),
                "folio=" + id) > 0;
        if(success) this.nombre = newValue;
        return success;

    }

    public boolean delete(Context context){
        BD_MiNegocio bd_minegocio = new BD_MiNegocio(context);
        // For id 5 this builds "SELECT COUNT(*) FROM producto WHERE categoria=5 LIMIT 1".
        String query = ViewHelper.concat3("SELECT COUNT(*) FROM producto WHERE categoria=",
                String.valueOf(this.id),
                " LIMIT 1");
        //See if there are products with this category:
        Integer count = (Integer) bd_minegocio.new Query<>().rawQueryObject(query, cursor -> cursor.getInt(0));
        // A null count is not treated as a block, so deletion goes ahead; any non-zero count keeps
        // the row.
        if (count != null && count != 0) {
            return false;
        }
        //Delete the row.
        boolean success =  bd_minegocio.deleteRows("categorias", "folio=" + id) > 0;
        //If it was successful, the object is deleted too.
        if(success) this.nombre = null;
        return success;
    }

    public long getFolio() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    /**
     * Rows are ordered by nombre. The do-while reads the current row before moving, so the
     * callback relies on the cursor already sitting on a row when it is called.
     */
    public static List<Categoria> listAll(Context context){
        return (List<Categoria>) new BD_MiNegocio(context).new Query<>().querySingleObject(
                        "categorias",
                        null,
                        null,
                        "nombre",
                        null,
                        cursor -> {
                            List<Categoria> res = new ArrayList<>();
                            do{
                                res.add(new Categoria(
                                        cursor.getLong(cursor.getColumnIndexOrThrow("folio")),
                                        cursor.getString(cursor.getColumnIndexOrThrow("nombre"))
                                    ));
                            } while(cursor.moveToNext());
                            return res;
                        }
                );
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Boolean tag) {
        this.tag = tag;
    }

    /**
     * Only the folio is compared, so two unsaved categories (both -1) are equal even with
     * different names.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj == null) return false;
        if(obj == this) return true;
        if(!(obj instanceof Categoria)) return false;
        Categoria cat = (Categoria) obj;
        return cat.id == this.id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR of its halves, e.g. id 5 gives 5; it depends only
        // on id, matching equals.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.nombre);
    }
}
