/*
 * Loads a saved quotation by id on a background thread and rebuilds the fragment's sale screen
 * from it. doInBackground turns each stored line into an ItemProductoVenta by looking up the
 * current service or product, and records the names it cannot find. It also resolves the client as
 * a saved Cliente or a plain name. onPostExecute, on the UI thread, reports the missing names,
 * adds one item view per line, recalculates the total, and fills the client, notes and date
 * fields. It then dismisses the progress dialog shown in onPreExecute. Results reach the UI
 * through the fields set in the background.
 */
package com.solsavel.minegocio.fragment.cotizacion;

import android.os.AsyncTask;

import com.solsavel.minegocio.R;

class QuotationLoadTask extends AsyncTask<java.lang.Void, java.lang.Void, java.util.List<com.solsavel.minegocio.modelo.ItemProductoVenta>> {
    
    public final com.solsavel.minegocio.fragment.cotizacion.AddCotizacion cotizacion;
    
    public final long cotizacionId;
    
    /**
     * Names of lines with no matching product, one per line. It is reset in onPreExecute and shown
     * only if not empty.
     */
    public java.lang.String mensajeError;
    
    /**
     * Holds either the saved Cliente or the quotation's stored client name, and onPostExecute
     * branches on which one it is.
     */
    public java.lang.Object cliente;
    
    /**
     * Set from fechaCaducidad and shown in fechaView, while descripcion takes infoAdicional and
     * goes to notasInput.
     */
    public java.lang.String notas;
    
    public java.lang.String descripcion;
    
    public QuotationLoadTask(com.solsavel.minegocio.fragment.cotizacion.AddCotizacion cotizacion, long cotizacionId)     {
        this.cotizacion = cotizacion;
        this.cotizacionId = cotizacionId;
    }
    
    @java.lang.Override
    public final void onPreExecute() {
        cotizacion.progressDialog.show();
        this.mensajeError = "";
        this.descripcion = "";
    }
    
    @java.lang.Override
    public final java.util.List<com.solsavel.minegocio.modelo.ItemProductoVenta> doInBackground(java.lang.Void[] params) {
        // This local shadows the fragment field, so in this method the fragment is reached as
        // this.cotizacion.
        com.solsavel.minegocio.modelo.Cotizacion cotizacion;
        try {
            cotizacion = new com.solsavel.minegocio.modelo.Cotizacion(this.cotizacion.getActivity(), cotizacionId);
        } catch (java.lang.Exception e) {
            e.printStackTrace();
            // A failed load returns null, which onPostExecute turns into an error toast.
            return null;
        }
        java.util.List<com.solsavel.minegocio.modelo.ItemProductoVenta> items = new java.util.ArrayList<com.solsavel.minegocio.modelo.ItemProductoVenta>();
        for (com.solsavel.minegocio.modelo.VentaProducto item : (java.util.List<com.solsavel.minegocio.modelo.VentaProducto>) cotizacion.items) {
            com.solsavel.minegocio.modelo.Producto producto = null;
            // Type 2 lines are looked up as services by name, and a null or any other type as a
            // product by key. The null check comes first because comparing a null type with 2
            // would unbox it and throw.
            if (item.tipo != null && item.tipo == 2) {
                producto = com.solsavel.minegocio.modelo.Servicio.findByNombre(this.cotizacion.getActivity(), item.nombre);
            } else {
                producto = com.solsavel.minegocio.modelo.Producto.findByKey(this.cotizacion.getActivity(), item.key);
            }
            if (producto != null) {
                // Keeps the quantity and sale price stored in the quotation, not the product's
                // current values.
                items.add(new com.solsavel.minegocio.modelo.ItemProductoVenta(producto, item.cantidad, item.pVenta));
            } else {
                this.mensajeError += (item.nombre + "\n");
            }
        }
        // If no line could be matched the load counts as failed, so the error toast follows the
        // list of missing names.
        if (items.size() < 1) {
            return null;
        }
        com.solsavel.minegocio.modelo.Cliente clienteGuardado = com.solsavel.minegocio.modelo.Cliente.findByFolio(this.cotizacion.getActivity(), cotizacion.idCliente);
        cliente = clienteGuardado;
        // Falls back to the stored name when no saved client has this id or the saved client's
        // name is empty.
        if (clienteGuardado == null || clienteGuardado.getNombre().equals("")) {
            cliente = cotizacion.nombreCliente;
        }
        descripcion = cotizacion.infoAdicional;
        notas = cotizacion.fechaCaducidad;
        return items;
    }
    
    @java.lang.Override
    public final void onPostExecute(java.util.List<com.solsavel.minegocio.modelo.ItemProductoVenta> items) {
        if (!this.mensajeError.equals("")) {
            com.solsavel.minegocio.util.Mensaje.showTextMessage(this.cotizacion.getActivity(), this.cotizacion.getString(R.string.integrarProductos) + "\n" + this.mensajeError, null);
        }
        if (items != null) {
            cotizacion.emptyPlaceholder.setVisibility(android.view.View.GONE);
            // stays true only while every item's discount tag is 1
            boolean descuentoBetaAll = true;
            for (com.solsavel.minegocio.modelo.ItemProductoVenta itemVenta : items) {
                com.solsavel.minegocio.view.ViewItemProductoVenta itemVentaView = new com.solsavel.minegocio.view.ViewItemProductoVenta(cotizacion.getActivity(), itemVenta.getProducto(), itemVenta.getCantidad(), itemVenta.getPVenta());
                // Registers the fragment with each item view through setChangeItem.
                itemVentaView.setChangeItem(cotizacion);
                if (itemVentaView.getTipo() == 2) {
                    // Service views get a #s2 suffix on their name tag, so a service and a product
                    // with the same name get different tags.
                    itemVentaView.setTag(itemVenta.getProducto().getNombre() + "#s2");
                } else {
                    itemVentaView.setTag(itemVenta.getProducto().getNombre());
                }
                cotizacion.itemsContainer.addView(itemVentaView);
                if (descuentoBetaAll) {
                    // Unboxes the tag, so each item view must have set an Integer on its discount
                    // button.
                    if ((int) itemVentaView.descuentoButton.getTag() != 1) {
                        descuentoBetaAll = false;
                    }
                }
            }
            // Runs once, after all item views have been added.
            cotizacion.recalcularTotal();
            if (cliente instanceof com.solsavel.minegocio.modelo.Cliente) {
                cotizacion.clienteSearch.setTag(cliente);
                cotizacion.clienteSearch.setText(((com.solsavel.minegocio.modelo.Cliente) cliente).getNombre());
                // A saved client is stored as the field's tag, the field is locked and
                // clienteButton is shown. A plain name stays editable.
                cotizacion.clienteSearch.setEnabled(false);
                cotizacion.clienteButton.setVisibility(android.view.View.VISIBLE);
            } else {
                cotizacion.clienteSearch.setText(cliente.toString());
            }
            cotizacion.notasInput.setText(descripcion);
            cotizacion.fechaView.setText(notas);
            if (descuentoBetaAll) {
                cotizacion.descuentoButton.setText("-%");
                cotizacion.descuentoButton.setBackgroundResource(R.drawable.bg_tag_porcentaje);
                // The fragment's discount button takes the percent styling only when every item is
                // percent-discounted, and its tag is set to false at the same time.
                cotizacion.descuentoButton.setTag(false);
            }
        } else {
            // Shown when the quotation could not be loaded or none of its lines matched.
            android.widget.Toast.makeText(cotizacion.getActivity(), R.string.ERROR_EDIT_INGRESO, android.widget.Toast.LENGTH_LONG).show();
        }
        // Dismissed on both the success and the failure path.
        cotizacion.progressDialog.dismiss();
    }
}
