/*
 * Rewrites product prices inside one BD_MiNegocio insert callback. insert walks
 * modification.productos, builds the new columns in a single shared ContentValues and updates the
 * producto row whose key matches. Percent mode multiplies by the modification's factor for its
 * sentido, and fixed mode adds valor times amount. An update that changes no row throws
 * SQLException, which leaves the remaining products unprocessed.
 */
package unnamed;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.solsavel.minegocio.modelo.BD_MiNegocio;
import com.solsavel.minegocio.modelo.ModificacionMasiva;
import com.solsavel.minegocio.modelo.Producto;

import java.util.Iterator;

import org.json.JSONArray;

/**
 * Applies one bulk price change to every product in modification.productos. In sale mode it updates
 * p_venta and the extra sale prices; otherwise it updates p_compra.
 */
public final class PriceUpdateBatch implements BD_MiNegocio.InsertMultiple {
    public final ModificacionMasiva modification;
    public final ContentValues contentValues;
    public final boolean isSale;
    public final boolean isPercent;
    public final float amount;

    public PriceUpdateBatch(ModificacionMasiva modification, ContentValues contentValues, boolean isSale, boolean isPercent, float amount) {
        this.modification = modification;
        this.contentValues = contentValues;
        this.isSale = isSale;
        this.isPercent = isPercent;
        this.amount = amount;
    }

    @Override // com.solsavel.minegocio.modelo.BD_MiNegocio.InsertMultiple
    public final void insert(SQLiteDatabase sQLiteDatabase) {
        ModificacionMasiva modificacionMasiva = this.modification;
        Iterator<Producto> it = modificacionMasiva.productos.iterator();
        while (it.hasNext()) {
            Producto next = it.next();
            ContentValues contentValues = this.contentValues;
            // The ContentValues is shared across products, so clearing it first keeps one
            // product's precios_extra_venta from being written into the next product's row.
            contentValues.clear();
            boolean esVenta = this.isSale;
            boolean esPorcentaje = this.isPercent;
            float f = this.amount;
            if (esVenta) {
                if (esPorcentaje) {
                    // Percent mode multiplies the price by factor(sentido), and the same
                    // factor is applied to each extra sale price.
                    contentValues.put("p_venta", Float.valueOf(modificacionMasiva.factor(modificacionMasiva.sentido.intValue()) * next.getPVenta()));
                    // Strings of three characters or fewer, such as "[]", are skipped, and the
                    // stored extra prices stay as they are.
                    if (next.getPreciosVentaJson() != null && next.getPreciosVentaJson().length() > 3) {
                        try {
                            JSONArray preciosExtra = new JSONArray(next.getPreciosVentaJson());
                            JSONArray preciosExtraNuevos = new JSONArray();
                            for (int i = 0; i < preciosExtra.length(); i++) {
                                double d = preciosExtra.getDouble(i);
                                // Each extra price is scaled by the same factor, so [10, 20] with
                                // a factor of 1.1 becomes [11.0, 22.0].
                                preciosExtraNuevos.put(modificacionMasiva.factor(modificacionMasiva.sentido.intValue()) * d);
                            }
                            contentValues.put("precios_extra_venta", preciosExtraNuevos.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The key is passed as a bound argument. Zero updated rows means no product
                    // has that key, and the SQLException ends the loop at that product.
                    if (sQLiteDatabase.update("producto", contentValues, "key=?", new String[]{String.valueOf(next.getKey())}) <= 0) {
                        throw new SQLException();
                    }
                } else {
                    // Fixed mode adds valor times amount. For example, valor 2, amount 5
                    // and a price of 10 give 20.
                    contentValues.put("p_venta", Float.valueOf((modificacionMasiva.valor.floatValue() * f) + next.getPVenta()));
                    if (next.getPreciosVentaJson() != null && next.getPreciosVentaJson().length() > 3) {
                        try {
                            JSONArray preciosExtra = new JSONArray(next.getPreciosVentaJson());
                            JSONArray preciosExtraNuevos = new JSONArray();
                            for (int i2 = 0; i2 < preciosExtra.length(); i2++) {
                                // The fixed delta is added to each extra price, so [10, 20] with
                                // valor 2 and amount 5 becomes [20.0, 30.0].
                                preciosExtraNuevos.put(preciosExtra.getDouble(i2) + (modificacionMasiva.valor.floatValue() * f));
                            }
                            contentValues.put("precios_extra_venta", preciosExtraNuevos.toString());
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                    if (sQLiteDatabase.update("producto", contentValues, "key=?", new String[]{String.valueOf(next.getKey())}) <= 0) {
                        throw new SQLException();
                    }
                }
            } else {
                // Purchase mode never touches the extra sale prices and writes only p_compra; with
                // a factor of 0.9, a cost of 50 becomes 45.
                if (esPorcentaje) {
                    contentValues.put("p_compra", Float.valueOf(modificacionMasiva.factor(modificacionMasiva.sentido.intValue()) * next.getPCompra()));
                } else {
                    contentValues.put("p_compra", Float.valueOf((modificacionMasiva.valor.floatValue() * f) + next.getPCompra()));
                }
                if (sQLiteDatabase.update("producto", contentValues, "key=?", new String[]{String.valueOf(next.getKey())}) <= 0) {
                    throw new SQLException();
                }
            }
        }
    }
}
