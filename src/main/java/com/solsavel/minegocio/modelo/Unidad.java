/*
 * Models a unit of measure stored in the "unidad" table and parcels it as its name and id. The
 * class lists units by name in either direction, inserts one unit or a batch of names, and deletes
 * a unit. A unit is deleted only when no product name starts with the unit's name.
 */
package com.solsavel.minegocio.modelo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.DatePickerHelper;
import unnamed.ThrowingFactory;
import unnamed.ViewHelper;

public class Unidad implements Parcelable {

    private String nombre;
    /**
     * Row id from the id_unidad column; -1 marks a unit not yet stored, which is the only case
     * where insertar writes.
     */
    private long folio;

    public Unidad(long folio, String nombre){
        this.nombre=nombre;
        this.folio=folio;
    }

    /**
     * Reads nombre before folio, the same order writeToParcel uses.
     */
    public Unidad(Parcel in){
        nombre=in.readString();
        folio=in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator CREATOR= new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return new Unidad(source);
        }

        @Override
        public Object[] newArray(int size) {
            return new Object[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(nombre);
        dest.writeLong(folio);
    }

    /**
     * Returns a raw List of Unidad sorted by name, ascending when az is true and descending
     * otherwise.
     */
    public static List listar(Context context, boolean az){
        String orden;
        if(az)
            orden="nombre";
        else
            orden="nombre DESC";

        BD_MiNegocio bd=new BD_MiNegocio(context);
        return bd.new Query<>().queryList("unidad",null,
                orden, new BD_MiNegocio.RequestSearchList<Unidad>() {
                    @Override
                    public List requestBDList(Cursor cursor) {
                        List unidades=new ArrayList<>();
                        do{
                            unidades.add(new Unidad(cursor.getLong(cursor.getColumnIndexOrThrow("id_unidad")),
                                    cursor.getString(cursor.getColumnIndexOrThrow("nombre")))
                            );
                        }while(cursor.moveToNext());
                        return unidades;
                    }
                });
    }

    /**
     * Returns false without deleting when the count query yields null or any match. Because the
     * name is used as a LIKE prefix, % and _ inside it act as wildcards.
     */
    public final boolean eliminar(final Context context){
        final BD_MiNegocio bd=new BD_MiNegocio(context);

        // A unit can only be deleted while no product name starts with it
        Integer cantidad=(Integer) bd.new Query<>().
                rawQueryObject("SELECT COUNT(*) FROM producto WHERE nombre" +
                        " LIKE '"+ ViewHelper.appendAll(new StringBuilder(),String.valueOf(nombre).replace("'", "''"),"%")+"' LIMIT 1",
                        new ThrowingFactory(16));
        if(cantidad!=null && cantidad==0){

            // Deletes by id_unidad and reports success only when a row was removed.
            return bd.deleteRows("unidad","id_unidad="+folio)>0;
        }else
            return false;


    }

    /**
     * Inserts each name through the insertMultiple callback, reusing one ContentValues. With
     * CONFLICT_REPLACE, a row that violates a constraint is replaced rather than aborting the
     * batch. Every element must be a String, or the cast throws.
     */
    public static void insertarVarios(final Context context, final ArrayList nombres){
        BD_MiNegocio bd=new BD_MiNegocio(context);

        bd.new Query<>().insertMultiple(new BD_MiNegocio.InsertMultiple() {
            @Override
            public void insert(SQLiteDatabase db) {
                ContentValues contentValues=new ContentValues();
                for(Object o:nombres){
                    String nombre= (String) o;
                    contentValues.clear();
                    contentValues.put("nombre",nombre);
                    db.insertWithOnConflict("unidad",null,
                            contentValues,SQLiteDatabase.CONFLICT_REPLACE);
                }
            }
        });


    }

    /**
     * Inserts only when folio is -1 and returns whether insertRow gave a positive id. A unit
     * loaded from the database has a real id, so this returns false for it without touching the
     * table.
     */
    public final boolean insertar(FragmentActivity activity){
        ContentValues cv=new ContentValues();
        cv.put("nombre",nombre);

        if(folio==-1) {
            BD_MiNegocio bd=new BD_MiNegocio(activity);
            long r = bd.insertRow("unidad", cv);
            return r>0;

        }else
            return false;
    }

    public final long getFolio() {
        return folio;
    }

    public final String getNombre() {
        return nombre;
    }
}
