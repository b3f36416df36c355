package com.solsavel.minegocio.fragment.ventas;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.adapter.AdapterAutoCompleteCliente;
import com.solsavel.minegocio.modelo.Cliente;
import com.solsavel.minegocio.util.ReglasDeValidacion;
import com.solsavel.minegocio.util.ValidarInput;

import java.util.List;

/**
 * Handles the buttons of the new-client dialog: help (btn_cacncel), or saving the client after a
 * duplicate check.
 */
class NuevoClienteClickListener implements View.OnClickListener {

    public final TextView val$apellido;
    public final TextView val$direccion;
    public final TextView val$email;
    public final TextView val$nombre;
    public final AlertDialog val$nuevoCliente;
    public final TextView val$referencia;
    public final TextView val$telefono;
    public final AgregarVenta this$0;

    public NuevoClienteClickListener(final AgregarVenta this$0, final TextView val$nombre, final TextView val$apellido, final TextView val$telefono, final TextView val$email, final TextView val$direccion, final TextView val$referencia, final AlertDialog val$nuevoCliente) {
        this.this$0 = this$0;
        this.val$nombre = val$nombre;
        this.val$apellido = val$apellido;
        this.val$telefono = val$telefono;
        this.val$email = val$email;
        this.val$direccion = val$direccion;
        this.val$referencia = val$referencia;
        this.val$nuevoCliente = val$nuevoCliente;
    }

    @Override
    public void onClick(final View view) {
        final int id = view.getId();
        // The help button only shows a hint message; any other id except save is ignored.
        if (id != R.id.btn_cacncel) {
            if (id != R.id.btn_aceptar) {
                return;
            }
            // The name is required, while the other fields may be blank. First and last names go
            // through formatearNombre.
            if (!ValidarInput.isBlank(this.val$nombre.getText().toString().trim())) {
                final Cliente cliente = new Cliente(0L, ReglasDeValidacion.normalizarTexto(this.val$nombre.getText().toString().trim()), ReglasDeValidacion.normalizarTexto(this.val$apellido.getText().toString().trim()), this.val$telefono.getText().toString().trim(), this.val$email.getText().toString().trim(), this.val$direccion.getText().toString().trim(), this.val$referencia.getText().toString().trim());
                // The dialog closes before the duplicate check, so a duplicate is reported in a
                // separate dialog.
                this.val$nuevoCliente.dismiss();
                final ListAdapter adapter = this.this$0.autoCompleteCliente.getAdapter();
                // The duplicate check runs only when there is a phone or an email and the adapter
                // has loaded its clients. Otherwise the new client is selected directly.
                if ((!ValidarInput.isBlank(cliente.getTelefono()) || !ValidarInput.isBlank(cliente.getCorreo())) && adapter != null) {
                    final AdapterAutoCompleteCliente clienteAdapter = (AdapterAutoCompleteCliente) adapter;
                    if (clienteAdapter.clientesAll != null) {
                        // Phones are compared with only digits and dots kept, so "(55) 1234-5678"
                        // and "55 1234 5678" match. Emails are compared without regard to case.
                        final String replaceAll = cliente.getTelefono().replaceAll("[^\\d.]", "");
                        final String lowerCase = cliente.getCorreo().toLowerCase();
                        // Clients are checked in list order, with phone checked before email for
                        // each one. The first match opens the duplicate dialog and stops the
                        // selection.
                        for (final Cliente cliente2 : (List<Cliente>) clienteAdapter.clientesAll) {
                            if (!ValidarInput.isBlank(replaceAll) && !ValidarInput.isBlank(cliente2.getTelefono()) && replaceAll.equals(cliente2.getTelefono().replaceAll("[^\\d.]", ""))) {
                                this.this$0.showDuplicateClienteDialog(this.this$0.getString(R.string.txt_telefono), cliente, cliente2, clienteAdapter);
                                return;
                            }
                            if (!ValidarInput.isBlank(lowerCase) && !ValidarInput.isBlank(cliente2.getCorreo()) && lowerCase.equals(cliente2.getCorreo().toLowerCase())) {
                                this.this$0.showDuplicateClienteDialog(this.this$0.getString(R.string.correo_electronico), cliente, cliente2, clienteAdapter);
                                return;
                            }
                        }
                    }
                }
                this.this$0.selectCliente(cliente, (AdapterAutoCompleteCliente) adapter);
                return;
            }
            Toast.makeText(this.this$0.getActivity(), R.string.msj_nombre_invalid, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this.this$0.getActivity(), R.string.msj_dialog_ventas_agregar_cliente, Toast.LENGTH_LONG).show();
        }
    }
}
