package com.solsavel.minegocio.fragment.ventas;

import android.content.DialogInterface;
import android.widget.Toast;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.adapter.AdapterAutoCompleteCliente;
import com.solsavel.minegocio.modelo.Cliente;
import com.solsavel.minegocio.util.ReglasDeValidacion;

/**
 * Registers the typed name as a new client that has only a name, then goes on to payment.
 */
class RegistrarClienteListener implements DialogInterface.OnClickListener {

    public final AgregarVenta this$0;
    public final float val$saldo;

    public RegistrarClienteListener(AgregarVenta this$0, float val$saldo) {
        this.this$0 = this$0;
        this.val$saldo = val$saldo;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.this$0.clienteSeleccionado = new Cliente(0L, ReglasDeValidacion.normalizarTexto(this.this$0.autoCompleteCliente.getText().toString().trim()), "", "", "", "", "");
        // On success, the client is added to the suggestions and the field is locked, so the
        // chosen client can't be changed mid-payment.
        if (this.this$0.clienteSeleccionado.save(this.this$0.getActivity())) {
            ((AdapterAutoCompleteCliente) this.this$0.autoCompleteCliente.getAdapter()).addClient(this.this$0.clienteSeleccionado);
            this.this$0.autoCompleteCliente.setEnabled(false);
            this.this$0.confirmarPago(this.val$saldo);
            return;
        }
        // On failure, the selection is reset to null so an unsaved client is never used for the
        // sale.
        Toast.makeText(this.this$0.getActivity(), R.string.msj_cliente_save_error, Toast.LENGTH_LONG).show();
        this.this$0.clienteSeleccionado = null;
    }
}
