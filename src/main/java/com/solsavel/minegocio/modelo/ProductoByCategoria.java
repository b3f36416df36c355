/*
 * Groups every product under its category for display lists, with products whose category is
 * missing or has no name collected under a localized "no category" label. listarPorCategoria runs
 * one LEFT JOIN query ordered by category name and walks the cursor once. It closes a group each
 * time the category id changes, so each ProductoByCategoria holds one Categoria and the products
 * that followed it in the cursor.
 */
package com.solsavel.minegocio.modelo;

import android.content.Context;
import android.database.Cursor;

import com.solsavel.minegocio.R;

import java.util.ArrayList;
import java.util.List;

public class ProductoByCategoria {

    /**
     * Category shared by every product in this group; the same instance is also passed to each
     * Producto built for the group.
     */
    public final Categoria categoria;
    /**
     * Raw list of Producto objects, filled in cursor order while the group is open.
     */
    public final ArrayList productos;

    public ProductoByCategoria(Categoria categoria, ArrayList productos) {
        this.categoria = categoria;
        this.productos = productos;
    }

    /**
     * Returns a raw List of ProductoByCategoria. The LEFT JOIN keeps products whose category id
     * matches no row, and these get id 0 and the "no category" name. Grouping compares ids, not
     * names, so rows of one category must arrive next to each other for them to land in a single
     * group.
     */
    public static List listarPorCategoria(final Context context){
        return (List) new BD_MiNegocio(context).new Query<>().
                rawQueryObject("SELECT p.key,p.nombre as nombreProducto,p.cantidad,p.p_compra,p.p_venta,p.reserva,p.descripcion,p.precios_extra_venta," +
                                "c.folio as idCategoria,c.nombre as nombreCategoria FROM producto p " +
                                "LEFT JOIN categorias c ON p.categoria = c.folio ORDER BY nombreCategoria",
                        new BD_MiNegocio.RequestSearchObject() {
                        @Override
                        public Object requestBDObject(Cursor cursor) {
                            // Accumulates finished groups; the last group is added after the loop.
                            List productosPorCategoria=new ArrayList<>();
                            Categoria categoria;
                            ArrayList productosEquivalentes;

                            // Seeds the first group from the current row, so the callback expects
                            // the cursor to already sit on a row, as the do-while also does.
                            categoria=new Categoria(cursor.isNull(cursor.getColumnIndexOrThrow("idCategoria")) ? 0 : cursor.getLong(cursor.getColumnIndexOrThrow("idCategoria")),
                                    cursor.isNull(cursor.getColumnIndexOrThrow("nombreCategoria")) ? context.getString(R.string.mn_producto_sin_categoria) :
                                            cursor.getString(cursor.getColumnIndexOrThrow("nombreCategoria")));

                            productosEquivalentes=new ArrayList();

                            // Rows are sorted by category; a new group starts whenever the category changes
                            do {

                                // A null category id counts as 0, which matches the 0 used when
                                // building a Categoria for a product without a category.
                                long categoriaLong=cursor.isNull(cursor.getColumnIndexOrThrow("idCategoria")) ? 0 : cursor.getLong(cursor.getColumnIndexOrThrow("idCategoria"));

                                // Example: rows with category ids 3, 3, 5 close group 3 with two
                                // products when the third row arrives, then open group 5.
                                if(categoriaLong!=categoria.getFolio()){
                                    productosPorCategoria.add(new ProductoByCategoria(categoria,productosEquivalentes));

                                    categoria=new Categoria(cursor.isNull(cursor.getColumnIndexOrThrow("idCategoria")) ? 0 : cursor.getLong(cursor.getColumnIndexOrThrow("idCategoria")),
                                            cursor.isNull(cursor.getColumnIndexOrThrow("nombreCategoria")) ? context.getString(R.string.mn_producto_sin_categoria) :
                                                    cursor.getString(cursor.getColumnIndexOrThrow("nombreCategoria")));

                                    productosEquivalentes=new ArrayList();
                                }

                                productosEquivalentes.add(new Producto(cursor.getString(cursor.getColumnIndexOrThrow("key")),
                                        cursor.getString(cursor.getColumnIndexOrThrow("nombreProducto")),cursor.getFloat(cursor.getColumnIndexOrThrow("cantidad")),cursor.getFloat(cursor.getColumnIndexOrThrow("p_compra")),
                                        cursor.getFloat(cursor.getColumnIndexOrThrow("p_venta")),cursor.getFloat(cursor.getColumnIndexOrThrow("reserva")),
                                        cursor.getString(cursor.getColumnIndexOrThrow("descripcion")),cursor.getString(cursor.getColumnIndexOrThrow("precios_extra_venta")),categoria));

                            }while(cursor.moveToNext());

                            // Flushes the group still open when the cursor runs out; without this
                            // the last category would be dropped.
                            productosPorCategoria.add(new ProductoByCategoria(categoria,productosEquivalentes));


                            return productosPorCategoria;
                        }
                    });
    }
}
