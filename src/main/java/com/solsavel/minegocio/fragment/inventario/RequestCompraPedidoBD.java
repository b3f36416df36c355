/*
 * Loads one stored CompraPedido and its supplier off the UI thread, then replaces the Compras rows
 * with its items. Products are matched by name in the fragment's category modal, and names not
 * found are listed afterwards. It works directly on Compras's public fields, so the fragment's
 * views and catalog must be ready when onPostExecute runs.
 */
package com.solsavel.minegocio.fragment.inventario;

import android.os.AsyncTask;
import android.view.View;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.CompraPedido;
import com.solsavel.minegocio.modelo.CompraProducto;
import com.solsavel.minegocio.modelo.Producto;
import com.solsavel.minegocio.modelo.Proveedor;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ValidarInput;
import com.solsavel.minegocio.view.ViewItemProductoCompra;

import java.util.ArrayList;

class RequestCompraPedidoBD extends AsyncTask<Void, Void, CompraPedido>{

    public final long idOrdenCompra;
    public Proveedor proveedor;
    public final Compras compras;

    public RequestCompraPedidoBD(Compras compras, long id) {
        super();
        this.compras = compras;
        this.idOrdenCompra = id;
    }

    @Override
    public final void onPreExecute() {
        compras.progresoDialog.show();
    }

    /**
     * An empty or failed result keeps the current form and shows an error. Otherwise the supplier
     * is restored: a looked-up supplier is locked in, while a missing one leaves its name as
     * editable text.
     */
    @Override
    public final void onPostExecute(CompraPedido result) {
        Compras compras = this.compras;
        this.compras.progresoDialog.dismiss();
        StringBuilder faltantes = new StringBuilder();
        if (result == null || result.getItems() == null || result.getItems().size() == 0) {
            Mensaje.showMessage(compras.getActivity(), null, R.string.error_carga_compra_pendiente, null);
            return;
        }
        compras.sugerenciasContainer.setVisibility(View.GONE);
        compras.resumenContainer.setVisibility(View.VISIBLE);
        compras.itemsContainer.removeAllViews();
        if (this.proveedor == null) {
            compras.proveedorSeleccionado = null;
            compras.proveedorAutoComplete.setText(result.getNombreProveedor());
            compras.proveedorAutoComplete.setEnabled(true);
        } else {
            compras.proveedorSeleccionado = this.proveedor;
            compras.proveedorAutoComplete.setText(this.proveedor.getContacto());
            compras.proveedorAutoComplete.setEnabled(false);
        }
        for (CompraProducto compraProducto : (ArrayList<CompraProducto>) result.getItems()) {
            // Matching is by product name, not key. Each unmatched name is added to faltantes
            // followed by a newline, and the list is shown in a single message after all rows are
            // built.
            Producto producto = compras.productoCategoriaModal.findByNombre(compraProducto.getNombre());
            if (producto == null) {
                faltantes.append(compraProducto.getNombre());
                faltantes.append("\n");
                continue;
            }
            ViewItemProductoCompra item = new ViewItemProductoCompra(compras.getActivity(), producto);
            FormatoDecimal formatoCantidad = compras.formatoCantidad;
            // Only quantity and purchase price are filled from the stored item; the sale price
            // stays empty.
            item.cantidadInput.setText(formatoCantidad.format.format(compraProducto.getAddCantidad()));
            item.precioCompraInput.setText(formatoCantidad.format.format(compraProducto.getPCompra()));
            item.setOnChangeItemListener(compras);
            item.setTag(producto.getNombre());
            compras.itemsContainer.addView(item);
        }
        if (!ValidarInput.isBlank(faltantes.toString())) {
            Mensaje.showTextMessage(compras.getActivity(), faltantes.toString(), null);
        }
        // Totals are recomputed last, so they cover every row that was added.
        compras.actualizarTotales();
    }

    @Override
    public final CompraPedido doInBackground(Void... voids) {
        CompraPedido result;
        try {
            // Any failure of the lookup, including an empty result list, returns null, which
            // onPostExecute reports as a load error.
            result = (CompraPedido) CompraPedido.findByFiltro(compras.getActivity(), 30, idOrdenCompra).get(0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        Proveedor proveedor = null;
        // Supplier id 0 means the purchase has only a free-text name, so no lookup is made.
        if (result.getIdProveedor() != 0) {
            proveedor = Proveedor.buscarPorFolio(compras.getActivity(), result.getIdProveedor());
        }
        this.proveedor = proveedor;
        return result;
    }
}
