/*
 * Validates the new-client dialog, builds a Cliente from its fields, then checks the clients
 * already loaded in the client autocomplete adapter for the same phone or email. A match hands
 * both clients to showDuplicateClienteDialog on the sale fragment. Otherwise the new client goes
 * to selectCliente together with the adapter. The dialog is dismissed as soon as the name is
 * valid, before the duplicate check runs.
 */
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

    public final TextView apellido;
    public final TextView direccion;
    public final TextView email;
    public final TextView nombre;
    public final AlertDialog nuevoCliente;
    public final TextView referencia;
    public final TextView telefono;
    public final AgregarVenta venta;

    public NuevoClienteClickListener(final AgregarVenta venta, final TextView nombre, final TextView apellido, final TextView telefono, final TextView email, final TextView direccion, final TextView referencia, final AlertDialog nuevoCliente) {
        this.venta = venta;
        this.nombre = nombre;
        this.apellido = apellido;
        this.telefono = telefono;
        this.email = email;
        this.direccion = direccion;
        this.referencia = referencia;
        this.nuevoCliente = nuevoCliente;
    }

    @Override
    public void onClick(final View view) {
        final int id = view.getId();
        // The help button only shows a hint message; any other id except save is ignored.
        if (id != R.id.btn_cacncel) {
            if (id != R.id.btn_aceptar) {
                return;
            }
            // A blank name keeps the dialog open and shows a toast; every other field may be
            // empty.
            if (!ValidarInput.isBlank(this.nombre.getText().toString().trim())) {
                // The id is 0 and only first and last name are normalized; phone, email, address
                // and reference are kept trimmed as typed.
                final Cliente cliente = new Cliente(0L, ReglasDeValidacion.normalizarTexto(this.nombre.getText().toString().trim()), ReglasDeValidacion.normalizarTexto(this.apellido.getText().toString().trim()), this.telefono.getText().toString().trim(), this.email.getText().toString().trim(), this.direccion.getText().toString().trim(), this.referencia.getText().toString().trim());
                this.nuevoCliente.dismiss();
                final ListAdapter adapter = this.venta.autoCompleteCliente.getAdapter();
                // The duplicate scan runs only when phone or email is present and the autocomplete
                // has an adapter; otherwise the client is selected directly.
                if ((!ValidarInput.isBlank(cliente.getTelefono()) || !ValidarInput.isBlank(cliente.getCorreo())) && adapter != null) {
                    final AdapterAutoCompleteCliente clienteAdapter = (AdapterAutoCompleteCliente) adapter;
                    if (clienteAdapter.clientesAll != null) {
                        // Phone numbers are compared after removing every character except digits
                        // and dots, so 555-123 and (555) 123 both reduce to 555123 and match.
                        final String replaceAll = cliente.getTelefono().replaceAll("[^\\d.]", "");
                        // Emails are compared case-insensitively by lowercasing both sides; the
                        // stored email is not trimmed before comparing.
                        final String lowerCase = cliente.getCorreo().toLowerCase();
                        for (final Cliente cliente2 : (List<Cliente>) clienteAdapter.clientesAll) {
                            // Clients are checked in adapter order and the first match wins. For
                            // each client, phone is tested before email, and returning here means
                            // selectCliente is not called.
                            if (!ValidarInput.isBlank(replaceAll) && !ValidarInput.isBlank(cliente2.getTelefono()) && replaceAll.equals(cliente2.getTelefono().replaceAll("[^\\d.]", ""))) {
                                this.venta.showDuplicateClienteDialog(this.venta.getString(R.string.txt_telefono), cliente, cliente2, clienteAdapter);
                                return;
                            }
                            if (!ValidarInput.isBlank(lowerCase) && !ValidarInput.isBlank(cliente2.getCorreo()) && lowerCase.equals(cliente2.getCorreo().toLowerCase())) {
                                this.venta.showDuplicateClienteDialog(this.venta.getString(R.string.correo_electronico), cliente, cliente2, clienteAdapter);
                                return;
                            }
                        }
                    }
                }
                // Reached when no duplicate was found; the adapter may be null here if the scan
                // was skipped.
                this.venta.selectCliente(cliente, (AdapterAutoCompleteCliente) adapter);
                return;
            }
            Toast.makeText(this.venta.getActivity(), R.string.msj_nombre_invalid, Toast.LENGTH_SHORT).show();
        } else {
            // The dialog is not dismissed on this path, so the user can keep filling it in.
            Toast.makeText(this.venta.getActivity(), R.string.msj_dialog_ventas_agregar_cliente, Toast.LENGTH_LONG).show();
        }
    }
}
