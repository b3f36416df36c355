/*
 * Works on the owning AgregarVenta once a sale has been saved, using the returned item list and
 * the saved Venta. Both choices run one shared sequence: a stock notice, a report, a form reset
 * and a data reload. The OK choice then opens a second screen.
 */
package com.solsavel.minegocio.fragment.ventas;

import android.content.Intent;

import com.solsavel.minegocio.Details;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.Venta;
import com.solsavel.minegocio.util.Mensaje;

import java.util.ArrayList;

/**
 * Choices offered after a sale is registered. Both reset the form for a new sale, and OK then opens
 * the sales register.
 */
class PostMsjVentaListener implements Mensaje.BiTaskPostMsj {
    public final AgregarVenta venta;
    public final ArrayList items;
    public final Venta ventaRegistrada;

    public PostMsjVentaListener(AgregarVenta venta, ArrayList items, Venta ventaRegistrada) {
        this.venta = venta;
        this.items = items;
        this.ventaRegistrada = ventaRegistrada;
    }

    @Override
    public final void postMsjCancel() {
        // The stock notice is skipped when the item list is empty.
        if (!items.isEmpty()) venta.mostrarAvisoStock(items);
        // The report is built from the registered sale before the form is cleared, and the loading
        // dialog is dismissed only after both steps.
        venta.generarReporte(ventaRegistrada);
        venta.limpiarVenta();
        venta.dialogoCarga.dismiss();
        // A new RequestBD is started on each call, since an AsyncTask instance runs only once.
        venta.new RequestBD().execute();
    }

    @Override
    public final void postMsjOK() {
        // Runs the whole cancel sequence first, so the form is already reset when the Details
        // screen opens.
        postMsjCancel();
        final int FRAGMENT_REGISTRO_VENTAS = 3;
        Intent intent = new Intent(venta.getActivity(), Details.class);
        intent.putExtra("fragment", FRAGMENT_REGISTRO_VENTAS);
        // Details receives fragment index 3 in the "fragment" extra and is started with request
        // code 6, which comes back to the fragment's activity result handling.
        venta.startActivityForResult(intent, 6);
        venta.getActivity().overridePendingTransition(R.anim.activity_open_translate, R.anim.stay_in_place);
    }
}
