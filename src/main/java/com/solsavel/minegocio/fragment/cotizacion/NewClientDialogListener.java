/*
 * Handles the new-client dialog. Accept checks that a name was entered, builds a Cliente from the
 * fields and closes the dialog. It then looks in the autocomplete adapter's full list for an
 * existing client with the same phone or email. A match is passed to the fragment's
 * showDuplicateDialog and ends the handler; otherwise the new client goes to setCliente along with
 * the adapter. The other button only shows a help toast.
 */
package com.solsavel.minegocio.fragment.cotizacion;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.util.ValidarInput;

class NewClientDialogListener implements android.view.View.OnClickListener {
    
    public final com.solsavel.minegocio.fragment.cotizacion.AddCotizacion cotizacion;
    
    public final android.widget.TextView campoNombre;
    
    public final android.widget.TextView campoApellidos;
    
    public final android.widget.TextView campoRfc;
    
    public final android.widget.TextView campoTelefono;
    
    public final android.widget.TextView campoCorreo;
    
    public final android.widget.TextView campoNotas;
    
    public final androidx.appcompat.app.AlertDialog dialogo;
    
    public NewClientDialogListener(com.solsavel.minegocio.fragment.cotizacion.AddCotizacion cotizacion, android.widget.TextView campoNombre, android.widget.TextView campoApellidos, android.widget.TextView campoRfc, android.widget.TextView campoTelefono, android.widget.TextView campoCorreo, android.widget.TextView campoNotas, androidx.appcompat.app.AlertDialog dialogo)     {
        this.cotizacion = cotizacion;
        this.campoNombre = campoNombre;
        this.campoApellidos = campoApellidos;
        this.campoRfc = campoRfc;
        this.campoTelefono = campoTelefono;
        this.campoCorreo = campoCorreo;
        this.campoNotas = campoNotas;
        this.dialogo = dialogo;
    }
    
    @java.lang.Override
    public final void onClick(android.view.View v) {
        switch (v.getId()) {
            case R.id.btn_aceptar :
                // A blank name shows a toast and leaves the dialog open so the user can correct
                // it.
                if (com.solsavel.minegocio.util.ValidarInput.isBlank(campoNombre.getText().toString().trim())) {
                    android.widget.Toast.makeText(cotizacion.getActivity(), R.string.msgNuevoCliente, android.widget.Toast.LENGTH_SHORT).show();
                } else {
                    // Only the name and surname go through normalizarTexto; the other fields are
                    // just trimmed. The constructor takes phone, email, notes and RFC in a
                    // different order from the dialog fields, and takes 0 as its first argument.
                    com.solsavel.minegocio.modelo.Cliente cliente = new com.solsavel.minegocio.modelo.Cliente(0, com.solsavel.minegocio.util.ReglasDeValidacion.normalizarTexto(campoNombre.getText().toString().trim()), com.solsavel.minegocio.util.ReglasDeValidacion.normalizarTexto(campoApellidos.getText().toString().trim()), campoTelefono.getText().toString().trim(), campoCorreo.getText().toString().trim(), campoNotas.getText().toString().trim(), campoRfc.getText().toString().trim());
                    // The dialog is closed before the duplicate check, so the duplicate dialog or
                    // setCliente runs with this dialog already gone.
                    dialogo.dismiss();
                    android.widget.ListAdapter adaptador = cotizacion.clienteSearch.getAdapter();
                    // With neither a phone nor an email there is nothing to match on, so the
                    // client goes straight to setCliente.
                    if (!ValidarInput.isBlank(cliente.getTelefono()) || !ValidarInput.isBlank(cliente.getCorreo())) {
                        if (adaptador != null) {
                            com.solsavel.minegocio.adapter.AdapterAutoCompleteCliente adapter = (com.solsavel.minegocio.adapter.AdapterAutoCompleteCliente) adaptador;
                            java.util.List<com.solsavel.minegocio.modelo.Cliente> clientes = adapter.clientesAll;
                            if (clientes != null) {
                                // Phones are compared with everything except digits and dots
                                // removed on both sides, so (12) 3-45 and 12345 match.
                                java.lang.String nuevoTelefono = cliente.getTelefono().replaceAll("[^\\d.]", "");
                                // Emails are compared in lower case on both sides, so the match
                                // ignores case.
                                java.lang.String nuevoCorreo = cliente.getCorreo().toLowerCase();
                                // The first existing client that matches wins, and for each client
                                // the phone is checked before the email.
                                for (com.solsavel.minegocio.modelo.Cliente existente : clientes) {
                                    // A phone made only of removed characters becomes blank and is
                                    // skipped rather than matched.
                                    if (!ValidarInput.isBlank(nuevoTelefono) && !ValidarInput.isBlank(existente.getTelefono())) {
                                        java.lang.String telefonoExistente = existente.getTelefono().replaceAll("[^\\d.]", "");
                                        if (nuevoTelefono.equals(telefonoExistente)) {
                                            cotizacion.showDuplicateDialog(cotizacion.getString(R.string.existeRegistroTelefono), cliente, existente, adapter);
                                            return;
                                        }
                                    }
                                    if (!ValidarInput.isBlank(nuevoCorreo) && !ValidarInput.isBlank(existente.getCorreo())) {
                                        java.lang.String correoExistente = existente.getCorreo().toLowerCase();
                                        if (nuevoCorreo.equals(correoExistente)) {
                                            cotizacion.showDuplicateDialog(cotizacion.getString(R.string.existeRegistroCorreo), cliente, existente, adapter);
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Reached when no duplicate was found, or when the adapter or its list is
                    // null. A null adapter is passed on as null.
                    cotizacion.setCliente(cliente, (com.solsavel.minegocio.adapter.AdapterAutoCompleteCliente) adaptador);
                }
                break;
            case R.id.btn_cacncel :
                // Help only shows a toast. This listener does not dismiss the dialog.
                android.widget.Toast.makeText(cotizacion.getActivity(), R.string.guardarCliente, android.widget.Toast.LENGTH_LONG).show();
                break;
        }
    }
}
