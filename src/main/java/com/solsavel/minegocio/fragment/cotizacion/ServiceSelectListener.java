/*
 * Receives a service chosen from the service list, hides the empty placeholder, clears the search
 * text and passes the service to owner.addItem. Rows are looked up by name plus "#s2", so a
 * service and a product with the same name map to different rows.
 */
package com.solsavel.minegocio.fragment.cotizacion;

import android.text.Editable;
import android.view.View;

import com.solsavel.minegocio.modal.ServicioListModal;
import com.solsavel.minegocio.modelo.Servicio;
import com.solsavel.minegocio.view.ViewItemProductoVenta;

class ServiceSelectListener implements ServicioListModal.OnSelectServicio {
    public final AddCotizacion owner;

    public ServiceSelectListener(AddCotizacion owner) {
        this.owner = owner;
    }

    @Override
    public final void SetOnSelectServicio(Servicio servicio) {
        owner.emptyPlaceholder.setVisibility(View.GONE);
        Editable texto = owner.productoSearch.getText();
        texto.clear();
        owner.addItem((ViewItemProductoVenta) owner.itemsContainer.findViewWithTag(servicio.getNombre() + "#s2"), servicio, null);
    }
}
