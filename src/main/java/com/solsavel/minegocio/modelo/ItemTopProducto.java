/*
 * Immutable record of a product's key, name, profit and sales amount that can be sent through a
 * Parcel. The fields are public and final, so they are read directly with no getters.
 */
package com.solsavel.minegocio.modelo;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemTopProducto implements Parcelable {
    public final String key;
    public final String nombre;
    public final double ganancia;
    @SuppressWarnings("WeakerAccess")
    public final double venta;

    public ItemTopProducto(String key, String nombre, double ganancia, double venta) {
        this.key = key;
        this.nombre = nombre;
        this.ganancia = ganancia;
        this.venta = venta;
    }

    /**
     * Field order must match writeToParcel: key, nombre, ganancia, venta.
     */
    public ItemTopProducto(Parcel in) {
        key = in.readString();
        nombre = in.readString();
        ganancia = in.readDouble();
        venta = in.readDouble();
    }

    public static final Creator<ItemTopProducto> CREATOR = new Creator<ItemTopProducto>() {
        @Override
        public ItemTopProducto createFromParcel(Parcel in) {
            return new ItemTopProducto(in);
        }

        @Override
        public ItemTopProducto[] newArray(int size) {
            return new ItemTopProducto[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(nombre);
        dest.writeDouble(ganancia);
        dest.writeDouble(venta);
    }
}
