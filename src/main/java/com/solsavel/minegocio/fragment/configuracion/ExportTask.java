/*
 * Loads the inventory grouped by category off the main thread, keeps only products in stock when
 * asked, sorts each group and adds the services as an extra group at the front. The result is
 * handed to the fragment's product modal for selection. The task is started by WebInfoHandler with
 * the user's export options. It keeps those options and later passes them, through
 * ExportResultCallback, to GenerateWebZipTask. The fragment's shared progress dialog is shown
 * before loading and dismissed once the modal is filled.
 */
package com.solsavel.minegocio.fragment.configuracion;

import android.os.AsyncTask;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.Categoria;
import com.solsavel.minegocio.modelo.Producto;
import com.solsavel.minegocio.modelo.ProductoByCategoria;
import com.solsavel.minegocio.modelo.Servicio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class ExportTask extends AsyncTask<Void, Void, List<ProductoByCategoria>> {

    /**
     * Serves both as the zero threshold for quantities and list sizes and as the insertion index
     * of the services group.
     */
    public static final int COUNTER = 0;

    public final WebInfoHandler handler;

    public final boolean stockOnly;
    public final boolean classic;
    public final boolean images;
    public final boolean business;
    public final boolean whatsapp;
    public final boolean crt;
    public final String phone;
    public final String clientName;

    public ExportTask(
            WebInfoHandler handler,
            boolean stockOnly,
            boolean classic,
            boolean images,
            boolean business,
            boolean whatsapp,
            boolean crt,
            String phone,
            String clientName) {
        this.handler = handler;
        this.stockOnly = stockOnly;
        this.classic = classic;
        this.images = images;
        this.business = business;
        this.whatsapp = whatsapp;
        this.crt = crt;
        this.phone = phone;
        this.clientName = clientName;
    }

    @Override
    protected void onPreExecute() {
        handler.fragment.progressDialog.show();
    }

    @Override
    protected List<ProductoByCategoria> doInBackground(Void... voids) {
        VincularWeb fragment = handler.fragment;
        List<ProductoByCategoria> porCategoria = ProductoByCategoria.listarPorCategoria(fragment.getActivity());
        if (porCategoria != null) {
            // Builds a new list instead of editing the loaded one. Each category keeps only items
            // whose quantity is above zero, and a category left empty is dropped. For example,
            // quantities 0, 3 and 0 leave a group with one product.
            if (stockOnly) {
                List<ProductoByCategoria> nuevo = new ArrayList<>();

                for (ProductoByCategoria producto : porCategoria) {
                    ArrayList<Producto> piv = new ArrayList<>();
                    for (Producto item : (List<Producto>) producto.productos) {
                        if (item.getCantidad() > COUNTER) {
                            piv.add(item);
                        }
                    }

                    if (piv.size() > COUNTER) {
                        nuevo.add(new ProductoByCategoria(producto.categoria, piv));
                    }
                }
                porCategoria = nuevo;
            }

            // Each remaining group is sorted in place with ItemComparator mode 0 before the
            // services are added.
            for (ProductoByCategoria producto : porCategoria) {
                Collections.sort(producto.productos, new ItemComparator(0));
            }
        }

        // Services are added even when the inventory query returned null; in that case a new list
        // is created to hold only the services group.
        List<Servicio> servicios = Servicio.listar(fragment.activity);
        if (servicios != null && servicios.size() > COUNTER) {
            if (porCategoria == null) {
                porCategoria = new ArrayList<>();
            }

            // The services go under a category built here with folio -10. Inserting it at index 0
            // places it ahead of every product category.
            ProductoByCategoria serv = new ProductoByCategoria(
                    new Categoria(-10L, fragment.getString(R.string.l_my_service)),
                    new ArrayList<>(servicios)
            );
            porCategoria.add(COUNTER, serv);
        }

        // Returns null when the inventory query gives null and there are no services; the modal
        // receives that null.
        return porCategoria;
    }

    @Override
    protected void onPostExecute(List<ProductoByCategoria> inventario) {
        VincularWeb fragment = handler.fragment;
        fragment.progressDialog.dismiss();
        fragment.productoModal.setProductos(inventario);
        // The callback keeps a reference to this task so it can read the options stored in its
        // fields.
        fragment.productoModal.showWithListener(new ExportResultCallback(this));
    }
}
