package com.solsavel.minegocio.fragment.ventas;

import android.view.View;

import com.solsavel.minegocio.modal.ServicioListModal;
import com.solsavel.minegocio.modelo.Servicio;
import com.solsavel.minegocio.view.ViewItemProductoVenta;

/**
 * Adds the picked service as a new sale row, the same way a picked product is added.
 */
class ServicioSelectListener implements ServicioListModal.OnSelectServicio {

    public final AgregarVenta this$0;

    public ServicioSelectListener(AgregarVenta this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void SetOnSelectServicio(Servicio servicio) {
        this.this$0.autoCompleteProducto.getText().clear();
        this.this$0.panelVacio.setVisibility(View.GONE);
        this.this$0.addProductoItem(new ViewItemProductoVenta(this.this$0.getActivity(), servicio), null);
    }
}
