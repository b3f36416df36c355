/*
 * Models a supplier row of the "proveedor" table and moves it between Android components as a
 * Parcelable. Static methods read suppliers from the database, and some of them count the purchase
 * orders in "compra_pedido" for each supplier. Instance methods insert, blank or update one column
 * at a time, keyed by folio. Each setter changes the in-memory field only after the database
 * reports an updated row, so the object matches the stored row. setContacto also copies the name
 * onto the supplier's purchase orders.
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
import unnamed.ViewHelper;
import unnamed.ContentValuesHelper;

public class Proveedor implements Parcelable {

    /**
     * Row id of the supplier; it is set by insertar from the id the insert returns, and every
     * update and blanking method uses it in its WHERE clause.
     */
    private long folio;

    private String empresa,
            contacto,
            telefono1,
            telefono2,
            correo,
            comentario;

    public final static String TAG="proveedor";


    public Proveedor(long folio, String empresa, String contacto, String telefono1, String telefono2, String correo, String comentario) {
        this.folio=folio;
        this.empresa = empresa;
        this.contacto = contacto;
        this.telefono1 = telefono1;
        this.telefono2 = telefono2;
        this.correo = correo;
        this.comentario = comentario;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them (folio, then the six strings);
     * changing either order alone corrupts the object after unparceling.
     */
    public Proveedor(Parcel parcel){
        folio=parcel.readLong();
        empresa=parcel.readString();
        contacto=parcel.readString();
        telefono1=parcel.readString();
        telefono2=parcel.readString();
        correo=parcel.readString();
        comentario=parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(folio);
        parcel.writeString(empresa);
        parcel.writeString(contacto);
        parcel.writeString(telefono1);
        parcel.writeString(telefono2);
        parcel.writeString(correo);
        parcel.writeString(comentario);
    }
    /**
     * Lets Android rebuild Proveedor objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Proveedor> CREATOR = new Parcelable.Creator<Proveedor>() {
        @Override
        public Proveedor createFromParcel(Parcel parcel) {
            return new Proveedor(parcel);
        }

        @Override
        public Proveedor[] newArray(int i) {
            return new Proveedor[i];
        }
    };

    /**
     * Returns a raw List of Proveedor ordered by contact name. The "contacto<>''" filter skips
     * suppliers blanked by vaciarDatos, so blanking a supplier hides it here without deleting its
     * row.
     */
    public static List listar(Context context) {


        BD_MiNegocio bd=new BD_MiNegocio(context);

        return bd.new Query<>().queryList("proveedor", "contacto<>''",
                "contacto", new BD_MiNegocio.RequestSearchList<Proveedor>() {
                    @Override
                    public List requestBDList(Cursor cursor) {
                        List proveedores=new ArrayList<>();
                        do{
                            proveedores.add(new Proveedor(cursor.getLong(cursor.getColumnIndexOrThrow("folio")),
                                    cursor.getString(cursor.getColumnIndexOrThrow("empresa")),
                                    cursor.getString(cursor.getColumnIndexOrThrow("contacto")),
                                    cursor.getString(cursor.getColumnIndexOrThrow("telefono1")),
                                    cursor.getString(cursor.getColumnIndexOrThrow("telefono2")),
                                    cursor.getString(cursor.getColumnIndexOrThrow("correo")),
                                    cursor.getString(cursor.getColumnIndexOrThrow("comentario"))));

                        }while (cursor.moveToNext());
                        return proveedores;
                    }

                });
    }

    /**
     * Builds one ProveedorCompraPagar per supplier, with the number of its purchase orders. Orders
     * with id_proveedor 0 are excluded, and the inner join drops orders whose supplier row no
     * longer exists. Columns are read by position: 0 is nombre_proveedor, 1 is id_proveedor, 2 is
     * empresa and 3 is the count.
     */
    public static List listarConCompras(FragmentActivity activity) {


        BD_MiNegocio bd=new BD_MiNegocio(activity);

        return (List) bd.new Query<>().rawQueryObject("SELECT c.nombre_proveedor,c.id_proveedor,p.empresa,count(*) FROM " +
                        "compra_pedido c JOIN proveedor" +
                        " p ON c.id_proveedor=p.folio WHERE c.id_proveedor<>0 GROUP BY c.id_proveedor ORDER BY c.nombre_proveedor",
                new BD_MiNegocio.RequestSearchObject() {
                    @Override
                    public Object requestBDObject(Cursor cursor) {
                        List proveedorCompras=new ArrayList<>();
                        do{
                            proveedorCompras.add(new ProveedorCompraPagar(cursor.getLong(1),cursor.getString(0),
                                    cursor.getString(2),
                                    cursor.getInt(3)));

                        }while (cursor.moveToNext());
                        return proveedorCompras;
                    }
                });
    }

    /**
     * Looks up one supplier by primary key; the filter text is built by ViewHelper.concatLong from
     * the folio.
     */
    public static Proveedor buscarPorFolio(Context context, long folio){
        return (Proveedor) new BD_MiNegocio(context).new Query<>().querySingleObject("proveedor",null,
                ViewHelper.concatLong(folio,"folio="),
                null,null, new BD_MiNegocio.RequestSearchObject() {
                    @Override
                    public Object requestBDObject(Cursor cursor) {
                        return new Proveedor(cursor.getLong(cursor.getColumnIndexOrThrow("folio")),
                                cursor.getString(cursor.getColumnIndexOrThrow("empresa")),
                                cursor.getString(cursor.getColumnIndexOrThrow("contacto")),
                                cursor.getString(cursor.getColumnIndexOrThrow("telefono1")),
                                cursor.getString(cursor.getColumnIndexOrThrow("telefono2")),
                                cursor.getString(cursor.getColumnIndexOrThrow("correo")),
                                cursor.getString(cursor.getColumnIndexOrThrow("comentario")));
                    }
                });
    }

    /**
     * Blanks every text column instead of deleting the row, so purchase orders that point to this
     * folio still join to a supplier. Returns true only when at least one row was updated.
     */
    public final boolean vaciarDatos(FragmentActivity activity){
        BD_MiNegocio bd=new BD_MiNegocio(activity);
        ContentValues cv=new ContentValues();
        cv.put("contacto","");
        cv.put("empresa","");
        cv.put("telefono1","");
        cv.put("telefono2","");
        cv.put("correo","");
        cv.put("comentario","");
        if(bd.updateRows("proveedor",cv,"folio="+folio)>0)
            return true;
        return false;
    }

    /**
     * Stores the id from insertRow in folio and treats any id that is not positive as a failed
     * insert; the folio field is overwritten even then.
     */
    public final boolean insertar(FragmentActivity activity){
        BD_MiNegocio bd=new BD_MiNegocio(activity);
        ContentValues cv=new ContentValues();
        cv.put("empresa",empresa);
        cv.put("contacto",contacto);
        cv.put("telefono1",telefono1);
        cv.put("telefono2",telefono2);
        cv.put("correo",correo);
        cv.put("comentario",comentario);

        folio=bd.insertRow("proveedor",cv);

        return folio>0;
    }

    /**
     * Sets contacto only when the database step succeeds, so a failed update leaves the object
     * unchanged.
     */
    public final boolean setContacto(final FragmentActivity activity, final String contacto){
        BD_MiNegocio bd=new BD_MiNegocio(activity);

        // The supplier name is also stored on its purchase orders
        boolean b=bd.new Query<>().insertMultiple(new BD_MiNegocio.InsertMultiple() {
            @Override
            public void insert(SQLiteDatabase db) {
                ContentValues values=new ContentValues();
                values.put("contacto",contacto);
                // Reaches the folio through the static folioOf accessor from inside the anonymous
                // callback.
                db.update("proveedor",values,"folio="+folioOf(Proveedor.this),
                        null);

                // Clears the values before reuse, so the second update writes only
                // nombre_proveedor and does not carry the contacto column into compra_pedido.
                values.clear();
                values.put("nombre_proveedor",contacto);
                db.update("compra_pedido",values,"id_proveedor="
                        +folioOf(Proveedor.this),
                        null);
            }
        });

        if(b)
            this.contacto = contacto;

        return b;
    }

    /**
     * This and the setters below share one pattern: update one column for this folio and copy the
     * value into the field only when more than zero rows changed.
     */
    public final boolean setCorreo(FragmentActivity activity, String correo){
        BD_MiNegocio bd=new BD_MiNegocio(activity);
        boolean b=bd.updateRows("proveedor",
                ContentValuesHelper.contentValuesOf("correo",correo),"folio="+folio)>0;

        if(b)
            this.correo=correo;

        return b;
    }
    public final boolean setEmpresa(FragmentActivity activity, String empresa){
        BD_MiNegocio bd=new BD_MiNegocio(activity);
        boolean b=bd.updateRows("proveedor",
                ContentValuesHelper.contentValuesOf("empresa",empresa),"folio="+folio)>0;

        if(b)
            this.empresa=empresa;

        return b;
    }

    public final boolean setComentario(FragmentActivity activity, String comentario){
        BD_MiNegocio bd=new BD_MiNegocio(activity);
        boolean b=bd.updateRows("proveedor",
                ContentValuesHelper.contentValuesOf("comentario",comentario),"folio="+folio)>0;

        if(b)
            this.comentario=comentario;

        return b;
    }
    public final boolean setTelefono1(FragmentActivity activity, String telefono1){
        BD_MiNegocio bd=new BD_MiNegocio(activity);
        boolean b=bd.updateRows("proveedor",
                ContentValuesHelper.contentValuesOf("telefono1",telefono1),"folio="+folio)>0;

        if(b)
            this.telefono1=telefono1;

        return b;
    }
    public final boolean setTelefono2(FragmentActivity activity, String telefono2){
        BD_MiNegocio bd=new BD_MiNegocio(activity);
        boolean b=bd.updateRows("proveedor",
                ContentValuesHelper.contentValuesOf("telefono2",telefono2),"folio="+folio)>0;

        if(b)
            this.telefono2=telefono2;

        return b;
    }
    /**
     * Static accessor for the folio, used by callbacks that hold a Proveedor reference.
     */
    public static long folioOf(Proveedor proveedor) {
        return proveedor.folio;
    }

    public final String getContacto() {
        return contacto;
    }

    public String getCorreo() {
        return correo;
    }

    public final String getEmpresa() {
        return empresa;
    }
    public final long getFolio() {
        return folio;
    }
    public String getComentario() {
        return comentario;
    }

    public String getTelefono1() {
        return telefono1;
    }

    public String getTelefono2() {
        return telefono2;
    }
}
