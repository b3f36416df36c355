/*
 * Loads a registered sale, picked by folio, into the AgregarVenta form as an AsyncTask. The
 * background step queries the sale through Venta.getVentasFiltro, resolves each of its lines to a
 * Servicio or Producto, and resolves the client. The UI step then adds one item view per resolved
 * line, refreshes the totals and fills the client field. The fields cliente and mensajeError pass
 * data from doInBackground to onPostExecute. Unlike the quotation loader, it sets no note and no
 * idCotizacion.
 */
package com.solsavel.minegocio.fragment.ventas;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.Cliente;
import com.solsavel.minegocio.modelo.ItemProductoVenta;
import com.solsavel.minegocio.modelo.Producto;
import com.solsavel.minegocio.modelo.Servicio;
import com.solsavel.minegocio.modelo.Venta;
import com.solsavel.minegocio.modelo.VentaProducto;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.view.ViewItemProductoVenta;

import java.util.ArrayList;
import java.util.List;

class CargarVentaTask extends AsyncTask<Void, Void, Object> {
    /**
     * Either a Cliente or the sale's stored client name; onPostExecute checks the type to decide
     * how to fill the client field.
     */
    public Object cliente;
    /**
     * Collects the names of unmatched lines, one per line; it starts as "" in onPreExecute.
     */
    public String mensajeError;
    public final AgregarVenta venta;
    public final long folio;

    public CargarVentaTask(AgregarVenta venta, long folio) {
        this.venta = venta;
        this.folio = folio;
    }

    @Override
    public final Object doInBackground(Void... voids) {
        ContentValues condicion = new ContentValues();
        // The filter code 30 together with the folio is what getVentasFiltro receives; the first
        // row of the result is taken as the sale.
        condicion.put("filtro", 30);
        condicion.put("folio", folio);
        Venta ventaSeleccionada;

        try {
            // An empty result or any other failure here ends the task with null, and the user then
            // sees the err_import_venta toast.
            ventaSeleccionada = (Venta) Venta.getVentasFiltro(venta.getActivity(), condicion).get(0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        List<ItemProductoVenta> itemsCargados = new ArrayList<>();
        Producto prod;
        for (VentaProducto item : (List<VentaProducto>) ventaSeleccionada.productos) {
            // Tipo 2: servicio; cualquier otro valor: producto
            if (item.tipo != null && item.tipo == 2) {
                prod = null;
                if (venta.servicioListModal.servicios != null) {
                    for (Servicio servicio : (List<Servicio>) venta.servicioListModal.servicios) {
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
                        // In-memory products are matched by name, while the database fallback
                        // below searches by key.
                        if (producto.getNombre().equals(item.nombre)) {
                            prod = producto;
                            break;
                        }
                    }
                }

                if (prod == null) {
                    prod = Producto.findByKey(venta.getActivity(), item.key);
                }
            }

            // Unresolved lines are skipped and their names reported afterwards, so the sale loads
            // with only the lines that were found.
            if (prod != null) {
                itemsCargados.add(new ItemProductoVenta(prod, item.cantidad, item.pVenta));
            } else {
                mensajeError += item.nombre + "\n";
            }
        }

        // Returns null when no line resolved; the client is only looked up when there is at least
        // one item to show.
        return itemsCargados.size() < 1 ? null : CargarVentaTask.this.cargarDatosCliente(ventaSeleccionada, itemsCargados);
    }

    private List<ItemProductoVenta> cargarDatosCliente(Venta ventaSeleccionada, List<ItemProductoVenta> itemsCargados) {
        cliente = Cliente.findByFolio(venta.getActivity(), ventaSeleccionada.idCliente);

        // When the folio gives no Cliente or one with an empty name, the sale's stored client name
        // is used as text instead.
        if (cliente == null || ((Cliente) cliente).getNombre().equals("")) {
            cliente = ventaSeleccionada.nombreCliente;
        }

        return itemsCargados;
    }

    @Override
    public final void onPostExecute(Object itemsCargados) {
        venta.dialogoCarga.dismiss();

        // The not-found list is shown before the items are added, and also when the load fails as
        // a whole.
        if (!mensajeError.equals("")) {
            Mensaje.showTextMessage(venta.getActivity(),
                    venta.getString(R.string.error_prod_no_find) + "\n" + mensajeError, null);
        }

        // Becomes false as soon as one item's discount button tag is not 1, the tag
        // DescuentoDialogListener gives an applied discount.
        boolean descuentoTotal = true;
        if (itemsCargados != null) {
            venta.panelVacio.setVisibility(View.GONE);
            for (ItemProductoVenta itemCargado :
                    ((List<ItemProductoVenta>) itemsCargados)) {
                ViewItemProductoVenta item =
                        new ViewItemProductoVenta(venta.getActivity(),
                                itemCargado.getProducto(), itemCargado.getCantidad(), itemCargado.getPVenta());

                item.setChangeItem(venta);
                venta.contenedorItems.addView(item);
                // itemsVenta keeps the same order as contenedorItems, which the scroll runnables
                // rely on when they look up an item by position.
                venta.itemsVenta.add(item);

                if (descuentoTotal &&
                        (int) item.descuentoButton.getTag() != 1) {
                    descuentoTotal = false;
                }
            }

            venta.contenedorTotales.setVisibility(View.VISIBLE);
            venta.actualizarTotales();
            // A resolved Cliente is selected and the field disabled; a plain name is left
            // editable.
            if (cliente instanceof Cliente) {
                venta.clienteSeleccionado = (Cliente) cliente;
                venta.autoCompleteCliente.setText(((Cliente) cliente).getNombre());
                venta.autoCompleteCliente.setEnabled(false);
            } else
                venta.autoCompleteCliente.setText(cliente.toString());


            // Only when all loaded items carry a discount is the total-discount button switched to
            // "-%" with tag false.
            if (descuentoTotal) {
                venta.btnDescuentoTotal.setText("-%");
                venta.btnDescuentoTotal.setBackgroundResource(R.drawable.boton_redondeado_xdesc);
                venta.btnDescuentoTotal.setTag(false);
            }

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
