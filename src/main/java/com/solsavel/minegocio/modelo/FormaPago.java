/*
 * Models a payment method row in forma_pago together with its totals for a period. Instances come
 * from findAll through FormaPagoListMapper, from the loading constructor through
 * FormaPagoFillMapper, or from FormaPagoTotalesMapper, which also fills the four totals. Only id
 * and nombre are stored or parceled. delete() hands the row removal and the reassignment of
 * references to FormaPagoDelete.
 */
package com.solsavel.minegocio.modelo;

import android.content.ContentValues;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

import unnamed.DatePickerHelper;
import unnamed.ViewHelper;

public class FormaPago implements Parcelable {

    /**
     * -1 marks a method not yet saved, and save() inserts only in that case.
     */
    private long id;
    private String nombre;
    /**
     * The four totals are filled by FormaPagoTotalesMapper. Null means there were no rows of that
     * kind, and none of them is stored in the table.
     */
    private Double ventas;
    private Double compras;
    private Double ingresosExtras;
    private Double gastosExtras;

    public FormaPago(long id,String nombre){
        this.id=id;
        this.nombre=nombre;
    }

    /**
     * Fills id and nombre from the single matching row through FormaPagoFillMapper.
     */
    public FormaPago(@NonNull final FragmentActivity c, final long id) {
        new BD_MiNegocio(c).new Query<>()
                .querySingleObject("forma_pago", null, ViewHelper.concatLong(id, "id_forma_pago="),
                        null, "1", new FormaPagoFillMapper(this));
    }

    public FormaPago(@NonNull final Parcel in){
        id=in.readLong();
        nombre=in.readString();
    }

    /**
     * These static accessors let the mappers and FormaPagoDelete in this package reach the private
     * fields.
     */
    public static void setIdOf(final FormaPago fp, final long id) {
        fp.id = id;
    }

    public static long getIdOf(final FormaPago fp) {
        return fp.id;
    }

    public static void setNombreOf(final FormaPago fp, final String nombre) {
        fp.nombre = nombre;
    }

    public static List findAll(@NonNull final Context context) {
        // Reads every forma_pago row ordered by nombre, one FormaPago per row.
        return (List) new BD_MiNegocio(context).new Query<>().querySingleObject("forma_pago", null, null, "nombre", null, new FormaPagoListMapper());
    }

    public static final Parcelable.Creator<FormaPago> CREATOR
            = new Parcelable.Creator<FormaPago>() {
        public FormaPago createFromParcel(Parcel in) {
            return new FormaPago(in);
        }

        public FormaPago[] newArray(int size) {
            return new FormaPago[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean delete(final Context c) {
        // The deletion and the reassignment of records that used this method both run inside
        // FormaPagoDelete.
        return new BD_MiNegocio(c).new Query<>().insertMultiple(new FormaPagoDelete(this));
    }

    public double getBalance(){
        double ventas, compras, ingresosExtras, gastosExtras;

        // Missing totals count as zero. For example, ventas 100, ingresosExtras 20, compras 30 and
        // no gastosExtras give 100 + 20 - 30 - 0 = 90.
        ventas = this.ventas == null?0.00:this.ventas;
        compras = this.compras==null?0.00:this.compras;
        ingresosExtras = this.ingresosExtras==null?0.00:this.ingresosExtras;
        gastosExtras = this.gastosExtras==null?0.00:this.gastosExtras;

        return ventas+ingresosExtras-compras-gastosExtras;
    }

    public Double getCompras() {
        return this.compras;
    }

    public Double getGastosExtras() {
        return this.gastosExtras;
    }

    public long getId(){
        return this.id;
    }

    public Double getIngresosExtras() {
        return this.ingresosExtras;
    }

    public String getNombre(){
        return this.nombre;
    }

    public Double getVentas() {
        return this.ventas;
    }

    public boolean save(Context c) {
        // A method with any other id, including one already saved, returns false. On success, id
        // becomes the new row id.
        if(id == -1) {
            BD_MiNegocio db = new BD_MiNegocio(c);
            ContentValues values = new ContentValues();
            values.put("nombre", nombre);
            id = db.insertRow("forma_pago", values);
            return id > 0;
        }
        return false;
    }

    public void setCompras(Double compras) {
        this.compras = compras;
    }

    public void setGastosExtras(Double gastosExtras) {
        this.gastosExtras = gastosExtras;
    }

    public void setIngresosExtras(Double ingresosExtras) {
        this.ingresosExtras = ingresosExtras;
    }

    public void setVentas(Double ventas) {
        this.ventas = ventas;
    }

    public boolean updateNombre(Context context, String nombre) {
        BD_MiNegocio db = new BD_MiNegocio(context);
        String where = "id_forma_pago" +
                '=' + id;
        ContentValues values = new ContentValues();
        values.put("nombre", nombre);
        boolean updated = db.updateRows("forma_pago", values, where) > 0;
        // nombre changes in memory only when a row was actually updated.
        if(updated)
            this.nombre = nombre;
        return updated;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only id and nombre travel, so totals come back null. The order must match
        // FormaPago(Parcel).
        dest.writeLong(id);
        dest.writeString(nombre);
    }

}
