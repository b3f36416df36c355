/*
 * Adds a service picked from the service list as a new sale item, in the same way a product is
 * added.
 */
package com.solsavel.minegocio.fragment.ventas;

import android.view.View;

import com.solsavel.minegocio.modal.ServicioListModal;
import com.solsavel.minegocio.modelo.Servicio;
import com.solsavel.minegocio.view.ViewItemProductoVenta;

class ServicioSelectListener implements ServicioListModal.OnSelectServicio {

    public final AgregarVenta venta;

    public ServicioSelectListener(AgregarVenta venta) {
        this.venta = venta;
    }

    @Override
    public void SetOnSelectServicio(Servicio servicio) {
        // Clears the search text and hides the empty-sale placeholder before adding the item view.
        this.venta.autoCompleteProducto.getText().clear();
        this.venta.panelVacio.setVisibility(View.GONE);
        this.venta.addProductoItem(new ViewItemProductoVenta(this.venta.getActivity(), servicio), null);
    }
}
