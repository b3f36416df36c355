/*
 * Loads a saved quotation, identified by folio, into the AgregarVenta sale form through the usual
 * AsyncTask sequence. onPreExecute shows the loading dialog and resets mensajeError.
 * doInBackground reads the quotation, resolves each line to a Servicio or Producto, and fills
 * cliente and nota. onPostExecute runs back on the UI thread: it builds one ViewItemProductoVenta
 * per resolved line, then updates the totals, client field, note and total-discount button. The
 * fields cliente, nota and mensajeError carry results from the background step to the UI step.
 */
package com.solsavel.minegocio.fragment.ventas;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.Cliente;
import com.solsavel.minegocio.modelo.Cotizacion;
import com.solsavel.minegocio.modelo.ItemProductoVenta;
import com.solsavel.minegocio.modelo.Producto;
import com.solsavel.minegocio.modelo.Servicio;
import com.solsavel.minegocio.modelo.VentaProducto;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ValidarInput;
import com.solsavel.minegocio.view.ViewItemProductoVenta;

import java.util.ArrayList;
import java.util.List;

class CargarCotizacionTask extends AsyncTask<Void, Void, Object> {
    /**
     * Holds a Cliente when the stored client id resolves to one with a non-empty name, otherwise
     * the quotation's plain client name; onPostExecute branches on which of the two it holds.
     */
    public Object cliente;
    public String nota;
    /**
     * Newline-separated names of lines that matched nothing; onPreExecute resets it before
     * doInBackground appends to it.
     */
    public String mensajeError;
    public final AgregarVenta venta;
    public final long folio;

    public CargarCotizacionTask(AgregarVenta venta, long folio) {
        this.venta = venta;
        this.folio = folio;
    }

    @Override
    public final Object doInBackground(Void... voids) {
        Cotizacion cotizacion;
        String infoAdicional;

        try {
            // Any failure while building the quotation ends the task with null, which
            // onPostExecute reports with the err_import_venta toast.
            cotizacion = new Cotizacion(venta.getActivity(), folio);
            infoAdicional = cotizacion.infoAdicional;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        List<ItemProductoVenta> itemsCargados = new ArrayList<>();
        Producto prod;
        // Each line is looked for first in the lists the form already holds and only on a miss
        // through a database lookup, so a match reuses the form's own object.
        for (VentaProducto item : (List<VentaProducto>) cotizacion.items) {
            // Tipo 2: servicio; cualquier otro valor: producto
            if (item.tipo != null && item.tipo == 2) {
                prod = null;
                if (venta.servicioListModal.servicios != null) {
                    for (Servicio servicio : (List<Servicio>) venta.servicioListModal.servicios) {
                        // Services are matched by exact name, first in the services modal's list
                        // and then through Servicio.findByNombre.
                        if (servicio.getNombre().equals(item.nombre)) {
                            prod = servicio;
                            break;
                        }
                    }
                }

                if (prod == null)
                    prod = Servicio.findByNombre(venta.getActivity(), item.nombre);
            } else {
                prod = null;

                List<Producto> productos = venta.adapterProductos.listaItems;
                if (productos != null) {
                    for (Producto producto : productos) {
                        // Products are matched by key, both in the adapter's list and in
                        // Producto.findByKey.
                        if (producto.getKey().equals(item.key)) {
                            prod = producto;
                            break;
                        }
                    }
                }

                if (prod == null) {
                    prod = Producto.findByKey(venta.getActivity(), item.key);
                }
            }

            // Example: for lines A, B and C where C is found nowhere, two ItemProductoVenta are
            // built and mensajeError becomes "C\n".
            if (prod != null) {
                itemsCargados.add(new ItemProductoVenta(prod, item.cantidad, item.pVenta));
            } else {
                mensajeError += item.nombre + "\n";
            }
        }

        // With no resolved lines, because the quotation was empty or nothing matched, the result
        // is null; client and note are only loaded when at least one line came through.
        return itemsCargados.size() < 1 ? null : CargarCotizacionTask.this.cargarDatosCliente(cotizacion, infoAdicional, itemsCargados);
    }

    private List<ItemProductoVenta> cargarDatosCliente(Cotizacion cotizacion, String infoAdicional, List<ItemProductoVenta> itemsCargados) {
        cliente = Cliente.findByFolio(venta.getActivity(), cotizacion.idCliente);

        // Falls back to the quotation's stored client name when no Cliente exists for idCliente or
        // its name is empty.
        if (cliente == null || ((Cliente) cliente).getNombre().equals("")) {
            cliente = cotizacion.nombreCliente;
        }

        // A blank note is replaced by "" before it is written to campoNota.
        this.nota = ValidarInput.isBlank(infoAdicional) ? "" : infoAdicional;

        return itemsCargados;
    }

    @Override
    public final void onPostExecute(Object itemsCargados) {
        venta.dialogoCarga.dismiss();

        // The unmatched names are shown even when other lines loaded, so a partial load is visible
        // to the user.
        if (!mensajeError.equals("")) {
            Mensaje.showTextMessage(venta.getActivity(),
                    venta.getString(R.string.error_prod_no_find) + "\n" + mensajeError, null);
        }

        // Stays true only while every added item's discount button carries tag 1, the value
        // DescuentoDialogListener sets when it applies an item discount.
        boolean descuentoTotal = true;
        if (itemsCargados != null) {
            venta.panelVacio.setVisibility(View.GONE);
            for (ItemProductoVenta itemCargado :
                    ((List<ItemProductoVenta>) itemsCargados)) {
                ViewItemProductoVenta item =
                        new ViewItemProductoVenta(venta.getActivity(),
                                itemCargado.getProducto(), itemCargado.getCantidad(), itemCargado.getPVenta());

                // Each view reports its changes back to the form and is kept both in the layout
                // container and in itemsVenta, which the scroll runnables index by position.
                item.setChangeItem(venta);
                venta.contenedorItems.addView(item);
                venta.itemsVenta.add(item);

                if (descuentoTotal &&
                        (int) item.descuentoButton.getTag() != 1) {
                    descuentoTotal = false;
                }
            }

            venta.contenedorTotales.setVisibility(View.VISIBLE);
            venta.actualizarTotales();
            // A matched Cliente becomes the selected client and the field is locked; a plain name
            // is only typed in, so the field stays editable.
            if (cliente instanceof Cliente) {
                venta.clienteSeleccionado = (Cliente) cliente;
                venta.autoCompleteCliente.setText(((Cliente) cliente).getNombre());
                venta.autoCompleteCliente.setEnabled(false);
            } else
                venta.autoCompleteCliente.setText(cliente.toString());

            // Set only after lines have loaded, so a failed load leaves the previous idCotizacion
            // in place.
            venta.idCotizacion = folio;

            // When every item is discounted, the total-discount button is switched to the "-%"
            // look with tag false.
            if (descuentoTotal) {
                venta.btnDescuentoTotal.setText("-%");
                venta.btnDescuentoTotal.setBackgroundResource(R.drawable.boton_redondeado_xdesc);
                venta.btnDescuentoTotal.setTag(false);
            }
            venta.campoNota.setText(nota);
        } else {
            Toast.makeText(venta.getActivity(), R.string.err_import_venta, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void onPreExecute() {
        venta.dialogoCarga.show();
        mensajeError = "";
    }
}
