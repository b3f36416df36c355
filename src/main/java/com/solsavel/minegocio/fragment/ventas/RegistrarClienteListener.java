/*
 * Registers the text typed in the client autocomplete as a minimal new client, then continues
 * payment confirmation with the balance fixed at construction.
 */
package com.solsavel.minegocio.fragment.ventas;

import android.content.DialogInterface;
import android.widget.Toast;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.adapter.AdapterAutoCompleteCliente;
import com.solsavel.minegocio.modelo.Cliente;
import com.solsavel.minegocio.util.ReglasDeValidacion;

class RegistrarClienteListener implements DialogInterface.OnClickListener {

    public final AgregarVenta venta;
    public final float saldo;

    public RegistrarClienteListener(AgregarVenta venta, float saldo) {
        this.venta = venta;
        this.saldo = saldo;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Only the name is set, normalized from the autocomplete text; the other fields are empty
        // strings and the id is 0.
        this.venta.clienteSeleccionado = new Cliente(0L, ReglasDeValidacion.normalizarTexto(this.venta.autoCompleteCliente.getText().toString().trim()), "", "", "", "", "");
        if (this.venta.clienteSeleccionado.save(this.venta.getActivity())) {
            ((AdapterAutoCompleteCliente) this.venta.autoCompleteCliente.getAdapter()).addClient(this.venta.clienteSeleccionado);
            // On success the client is added to the adapter and the field is disabled, so the
            // selection cannot change before confirmarPago runs.
            this.venta.autoCompleteCliente.setEnabled(false);
            this.venta.confirmarPago(this.saldo);
            return;
        }
        Toast.makeText(this.venta.getActivity(), R.string.msj_cliente_save_error, Toast.LENGTH_LONG).show();
        // On failure the selection is reset to null and payment confirmation does not continue.
        this.venta.clienteSeleccionado = null;
    }
}
