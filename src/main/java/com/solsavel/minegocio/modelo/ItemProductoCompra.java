/*
 * Immutable line of a purchase: a product with a quantity, a purchase price and a sale price. It
 * is Parcelable so a list of lines can travel between Android components; the constructor reading
 * a Parcel and writeToParcel must keep the same field order.
 */
package com.solsavel.minegocio.modelo;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemProductoCompra implements Parcelable {
    private final Producto producto;
    private final Float cantidad;
    private final Float pCompra;
    private final Float pVenta;

    public ItemProductoCompra(Parcel in) {
        // The product is a nested Parcelable, so it is read with Producto's class loader to let
        // the Parcel rebuild that type.
        producto = in.readParcelable(Producto.class.getClassLoader());
        // readFloat returns a primitive that is autoboxed into the Float fields, so a read line
        // never has null numbers.
        cantidad = in.readFloat();
        pCompra = in.readFloat();
        pVenta = in.readFloat();
    }

    @SuppressWarnings("WeakerAccess")
    public ItemProductoCompra(Producto producto,
                              Float cantidad,
                              Float pCompra,
                              Float pVenta) {
        this.producto = producto;
        this.cantidad = cantidad;
        this.pCompra = pCompra;
        this.pVenta = pVenta;
    }

    public static final Creator<ItemProductoCompra> CREATOR = new Creator<ItemProductoCompra>() {
        @Override
        public ItemProductoCompra createFromParcel(Parcel in) {
            return new ItemProductoCompra(in);
        }

        @Override
        public ItemProductoCompra[] newArray(int size) {
            return new ItemProductoCompra[size];
        }
    };

    public Float getCantidad() {
        return cantidad;
    }

    public Producto getProducto() {
        return producto;
    }

    public Float getPCompra() {
        return pCompra;
    }

    public Float getPVenta() {
        return pVenta;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The product is written first and with the same flags, matching the first read in the
        // Parcel constructor.
        dest.writeParcelable(producto, flags);
        // writeFloat unboxes each Float, so cantidad, pCompra and pVenta must be non-null when the
        // line is parcelled.
        dest.writeFloat(cantidad);
        dest.writeFloat(pCompra);
        dest.writeFloat(pVenta);

    }
}
