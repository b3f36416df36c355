/*
 * Turns each merged row from FormaPagoController.findPaymentTotals into a FormaPago with its
 * sales, purchase and extra totals set. It uses the controller's context for the label of id 0.
 */
package com.solsavel.minegocio.modelo;

import android.annotation.SuppressLint;
import android.database.Cursor;

import androidx.annotation.NonNull;

import com.solsavel.minegocio.R;

import java.util.ArrayList;
import java.util.List;

class FormaPagoTotalesMapper implements BD_MiNegocio.RequestSearchObject {
    final FormaPagoController controller;

    FormaPagoTotalesMapper(@NonNull final FormaPagoController parent) {
        this.controller = parent;
    }

    @SuppressLint("Range")
    @NonNull
    @Override
    public Object requestBDObject(@NonNull Cursor cur) {
        final List formaPagoList = new ArrayList();
        do {
            long id = cur.getLong(cur.getColumnIndexOrThrow("id"));
            // Id 0 is what FormaPagoDelete assigns to records of a deleted method. It is shown
            // with the establecida_en_compra label instead of the joined name.
            String name = id == 0 ? controller.context.getString(R.string.establecida_en_compra) : cur.getString(cur.getColumnIndexOrThrow("nombre"));
            FormaPago fp = new FormaPago(id, name);
            // indices and totales are parallel "#" lists. For example, indices "1#4" with totales
            // "100#20" set ventas to 100 and gastosExtras to 20, giving a balance of 80. A tag
            // outside 1 to 4 is ignored.
            if (!cur.isNull(cur.getColumnIndexOrThrow("indices"))) {
                String[] tiposSplit = cur.getString(cur.getColumnIndexOrThrow("indices")).split("#");
                String[] totalesSplit = cur.getString(cur.getColumnIndexOrThrow("totales")).split("#");
                for (int i = 0; i < tiposSplit.length; i++) {
                    switch (tiposSplit[i]) {
                        case "1":
                            fp.setVentas(Double.parseDouble(totalesSplit[i]));
                            break;
                        case "2":
                            fp.setCompras(Double.parseDouble(totalesSplit[i]));
                            break;
                        case "3":
                            fp.setIngresosExtras(Double.parseDouble(totalesSplit[i]));
                            break;
                        case "4":
                            fp.setGastosExtras(Double.parseDouble(totalesSplit[i]));
                            break;
                    }
                }
            }
            formaPagoList.add(fp);
        } while (cur.moveToNext());
        return formaPagoList;
    }
}
