/*
 * Holds one named value together with its share expressed as a percentage, plus a running
 * percentage and a class label that are filled in after construction through setters. The whole
 * record can be passed between Android components through a Parcel.
 */
package com.solsavel.minegocio.modelo;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemGraficoABC implements Parcelable {
    private final String nombre;
    private final float valor;
    private final float porValor;
    /**
     * Not set by the value constructor, so it stays 0 and clase stays null until setPorAcum and
     * setClase are called.
     */
    private float porAcum;
    private String clase;

    @SuppressWarnings("WeakerAccess")
    public ItemGraficoABC(String nombre, float valor, float porValor) {
        this.nombre = nombre;
        this.valor = valor;
        // The share is stored scaled by 100, so a fraction of 0.25 is kept and returned as 25.
        this.porValor = porValor * 100;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one order without
     * the other would shift values into the wrong fields.
     */
    public ItemGraficoABC(Parcel in) {
        nombre = in.readString();
        valor = in.readFloat();
        porValor = in.readFloat();
        porAcum = in.readFloat();
        clase=in.readString();
    }

    public static final Creator<ItemGraficoABC> CREATOR = new Creator<ItemGraficoABC>() {
        @Override
        public ItemGraficoABC createFromParcel(Parcel in) {
            return new ItemGraficoABC(in);
        }

        @Override
        public ItemGraficoABC[] newArray(int size) {
            return new ItemGraficoABC[size];
        }
    };

    public String getNombre() {
        return nombre;
    }

    public float getPorValor() {
        return porValor;
    }

    public float getValor() {
        return valor;
    }

    public void setPorAcum(float porAcum) {
        this.porAcum = porAcum;
    }

    public float getPorAcum() {
        return porAcum;
    }

    public void setClase(String clase) {
        this.clase = clase;
    }

    public String getClase() {
        return clase;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nombre);
        dest.writeFloat(valor);
        dest.writeFloat(porValor);
        dest.writeFloat(porAcum);
        dest.writeString(clase);
    }
}
