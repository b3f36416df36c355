/*
 * Value object for a named expense category tied to a numeric tipo, stored in the
 * "categoria_nominal" table. listByTipo merges fixed names from string resources with the stored
 * ones for a tipo and sorts the result, while delete removes the row matching both name and tipo.
 * Ordering uses only the name, and equality uses the name and tipo together.
 */
package com.solsavel.minegocio.modelo;

import android.content.Context;
import android.database.DatabaseUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.solsavel.minegocio.R;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.DatePickerHelper;
import unnamed.ViewHelper;

public class CategoriaNominal implements Comparable {
    public final String nombre;
    public final int tipo;

    public CategoriaNominal(String nombre, int tipo) {
        this.nombre = nombre;
        this.tipo = tipo;
    }


    /**
     * Tipo 1 adds three built-in names and tipo 2 adds four; any other tipo gets only the stored
     * names. Because the whole list is sorted at the end, the query's DESC order is overridden and
     * built-ins are interleaved alphabetically. Duplicates are kept, so a stored name equal to a
     * built-in appears twice.
     */
    public static ArrayList<String> listByTipo(@NonNull FragmentActivity activity, int tipo) {
        String selection = ViewHelper.concatLong(tipo, "tipo=");
        final ArrayList<String> res = new ArrayList<>();
        if (1 == tipo) {
            res.add(activity.getString(R.string.servicios));
            res.add(activity.getString(R.string.salarios));
            res.add(activity.getString(R.string.varios));
        } else if (2 == tipo) {
            res.add(activity.getString(R.string.nomina_salario));
            res.add(activity.getString(R.string.nomina_comida));
            res.add(activity.getString(R.string.nomina_transporte));
            res.add(activity.getString(R.string.varios));
        }
        BD_MiNegocio db = new BD_MiNegocio(activity);
        db.new Query<String>().queryList(
                "categoria_nominal",
                selection,
                "categoria DESC",
                cursor -> {
                    do {
                        String categoria = cursor.getString(cursor.getColumnIndexOrThrow("categoria"));
                        res.add(categoria);
                    } while (cursor.moveToNext());
                    return null;
                });
        Collections.sort(res);
        return res;
    }


    public boolean delete(Context context) {
        // The name is escaped as an SQL literal and tipo is numeric, so the row matched needs both
        // to agree.
        String selection = ViewHelper.concat4("categoria=",DatabaseUtils.sqlEscapeString(nombre),
                " AND tipo=", String.valueOf(tipo));
        BD_MiNegocio bd_minegocio = new BD_MiNegocio(context);
        return bd_minegocio.deleteRows("categoria_nominal", selection) > 0;
    }

    @Override
    public int compareTo(@NonNull Object o) {
        final CategoriaNominal gasto = (CategoriaNominal) o;
        return this.nombre.compareTo(gasto.nombre);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj instanceof CategoriaNominal) {
            CategoriaNominal cat = (CategoriaNominal) obj;
            return this.nombre.equals(cat.nombre) && this.tipo == cat.tipo;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Uses tipo alone, which stays consistent with equals because equal objects share a tipo,
        // but every category of one tipo collides.
        return this.tipo;
    }

}
