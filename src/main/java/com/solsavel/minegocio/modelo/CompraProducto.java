/*
 * Immutable value holding a product's key, name, buy and sale prices and a quantity to add, made
 * Parcelable so Android components can pass it along and rebuild it field by field.
 */
package com.solsavel.minegocio.modelo;

import android.os.Parcel;
import android.os.Parcelable;

public class CompraProducto implements Parcelable{
    private final String key;
    private final String nombre;
    private final float pCompra;
    private final float pVenta;
    private final float addCantidad;

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering one side without the
     * other scrambles the values.
     */
    public CompraProducto(Parcel parcel){
        this.key = parcel.readString();
        this.nombre = parcel.readString();
        this.pCompra = parcel.readFloat();
        this.pVenta = parcel.readFloat();
        this.addCantidad = parcel.readFloat();
    }

    public CompraProducto(String key, String nombre, float pCompra, float pVenta, float cantidad) {
        this.key = key;
        this.nombre = nombre;
        this.pCompra = pCompra;
        this.pVenta = pVenta;
        this.addCantidad = cantidad;
    }

    public String getKey() {
        return key;
    }

    public String getNombre() {
        return nombre;
    }

    public float getPCompra() {
        return pCompra;
    }

    public float getPVenta() {
        return pVenta;
    }

    public float getAddCantidad() {
        return addCantidad;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(key);
        out.writeString(nombre);
        out.writeFloat(pCompra);
        out.writeFloat(pVenta);
        out.writeFloat(addCantidad);
    }

    /**
     * Android looks up this static field to rebuild instances, and it always creates the base
     * class.
     */
    public static final Parcelable.Creator<CompraProducto> CREATOR
            = new Parcelable.Creator<CompraProducto>() {
        @Override
        public CompraProducto createFromParcel(Parcel in) {
            return new CompraProducto(in);
        }

        @Override
        public CompraProducto[] newArray(int size) {
            return new CompraProducto[size];
        }
    };
}
