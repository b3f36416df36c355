/*
 * Immutable line of a sale: a product with a quantity and a sale price, Parcelable so it can be
 * passed between Android components. The Parcel constructor and writeToParcel use the same field
 * order.
 */
package com.solsavel.minegocio.modelo;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemProductoVenta implements Parcelable {
    private final Producto producto;
    private final Float cantidad;
    private final Float pVenta;

    public ItemProductoVenta(Parcel in) {
        producto = in.readParcelable(Producto.class.getClassLoader());
        // readValue returns an Object tagged with its type, so the result is cast back to Float;
        // the tag also lets a null Float round-trip as null.
        cantidad = (Float) in.readValue(Producto.class.getClassLoader());
        pVenta = (Float) in.readValue(Producto.class.getClassLoader());
    }

    public ItemProductoVenta(Producto producto,
                             Float cantidad,
                             Float pVenta) {
        this.producto = producto;
        this.cantidad = cantidad;
        this.pVenta = pVenta;
    }

    public static final Creator<ItemProductoVenta> CREATOR = new Creator<ItemProductoVenta>() {
        @Override
        public ItemProductoVenta createFromParcel(Parcel in) {
            return new ItemProductoVenta(in);
        }

        @Override
        public ItemProductoVenta[] newArray(int size) {
            return new ItemProductoVenta[size];
        }
    };

    public Float getCantidad() {
        return cantidad;
    }

    public Producto getProducto() {
        return producto;
    }

    public Float getPVenta() {return pVenta;}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(producto, flags);
        // writeValue is used instead of writeFloat so null quantities or prices can be written
        // without unboxing.
        dest.writeValue(cantidad);
        dest.writeValue(pVenta);

    }
}
