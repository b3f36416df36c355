/*
 * Collects a new supplier's name, phones, email and address in a dialog and, on save, passes it to
 * the ListProveedor fragment found by tag. Saving requires the telefono field to pass
 * ReglasDeValidacion. The record is then checked for duplicates against the list adapter's
 * suppliers, with phones compared after stripping everything except digits and dots and emails
 * compared in lower case. A match opens ListProveedor's duplicate dialog; otherwise saveContact
 * receives the record.
 */
package com.solsavel.minegocio.fragment.proveedor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.adapter.AdapterListProveedor;
import com.solsavel.minegocio.modelo.Proveedor;
import com.solsavel.minegocio.util.ReglasDeValidacion;
import com.solsavel.minegocio.util.ValidarInput;

import java.util.List;

public class AddProveedor extends DialogFragment implements View.OnClickListener {
    public EditText nombre;
    public EditText correo;
    public EditText direccion;
    public EditText celular;
    public EditText telefono;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // The layout is inflated without a parent and used as the AlertDialog's view; the field
        // references stay set for onClick to read.
        View v = ((LayoutInflater)getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE )).inflate(R.layout.dialog_agregar_proveedor, null, false);
        nombre = v.findViewById(R.id.nombre_contacto);
        telefono = v.findViewById(R.id.telefono);
        correo = v.findViewById(R.id.correo);
        direccion = v.findViewById(R.id.direccion);
        celular = v.findViewById(R.id.celular);
        v.findViewById(R.id.guardar).setOnClickListener(this);
        return new AlertDialog.Builder(getActivity()).setView(v).create();
    }
    @Override
    public final void onPause() {
        super.onPause();
        // Closes the dialog on every pause, so typed values are not kept once the host pauses.
        this.dismiss();
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.guardar:
                // Only the telefono field is validated; an invalid value shows its error message
                // in a toast and the dialog stays open.
                if (ReglasDeValidacion.esValido(telefono)) {
                    ReglasDeValidacion.limpiarInput(nombre);
                    ReglasDeValidacion.limpiarInput(telefono);
                    Proveedor proveedor = new Proveedor(-1L,
                            direccion.getText().toString(), nombre.getText().toString(), telefono.getText().toString(),
                            celular.getText().toString(), correo.getText().toString(), "");
                    // The list fragment is looked up before dismissing; if it is absent, nothing
                    // is saved and an error_guardar toast is shown.
                    ListProveedor listProveedor = (ListProveedor) getFragmentManager().findFragmentByTag("ListProveedor");
                    dismiss();
                    if (listProveedor != null) {
                        // The duplicate check runs only when at least one phone or the email is
                        // non-blank and both the adapter and its allProveedores list exist;
                        // otherwise the record goes straight to saveContact.
                        if (!ValidarInput.isBlank(proveedor.getTelefono1()) || !ValidarInput.isBlank(proveedor.getTelefono2()) || !ValidarInput.isBlank(proveedor.getCorreo())) {
                            AdapterListProveedor adapter = listProveedor.adapter;
                            if (adapter != null) {
                                List allProveedor = adapter.allProveedores;
                                if (allProveedor != null) {
                                    // Normalization keeps only digits and dots, so "(55)
                                    // 1234-5678" becomes "5512345678" and formatting differences
                                    // do not hide a match.
                                    String telefono1 = proveedor.getTelefono1().replaceAll("[^\\d.]", "");
                                    String telefono2 = proveedor.getTelefono2().replaceAll("[^\\d.]", "");
                                    String correo = proveedor.getCorreo().toLowerCase();
                                    // The first supplier in list order that matches ends the
                                    // check; the branches test the new first phone against both
                                    // stored phones, then the new second phone, then the email.
                                    for (Object obj : allProveedor) {
                                        Proveedor p = (Proveedor) obj;
                                        // validar que el número telefónico no sea duplicado
                                        if ((!ValidarInput.isBlank(telefono1) && !ValidarInput.isBlank(p.getTelefono1()) && telefono1.equals(p.getTelefono1().replaceAll("[^\\d.]", "")))
                                                ||
                                                (!ValidarInput.isBlank(telefono1) && !ValidarInput.isBlank(p.getTelefono2()) && telefono1.equals(p.getTelefono2().replaceAll("[^\\d.]", "")))
                                        ) {
                                            // The dialog text is the contacto string, a newline,
                                            // the existing contact name and, in parentheses, its
                                            // company or the sin_empresa string; returning here
                                            // skips saveContact.
                                            listProveedor.showDuplicateDialog(
                                                    proveedor,
                                                    listProveedor.getString(R.string.contacto) + ":\n" + p.getContacto() + "("
                                                            + (ValidarInput.isBlank(p.getEmpresa()) ? listProveedor.getString(R.string.sin_empresa) : p.getEmpresa()) + ")"
                                            );
                                            return;
                                        } else if ((!ValidarInput.isBlank(telefono2) && !ValidarInput.isBlank(p.getTelefono1()) && telefono2.equals(p.getTelefono1().replaceAll("[^\\d.]", "")))
                                                ||
                                                (!ValidarInput.isBlank(telefono2) && !ValidarInput.isBlank(p.getTelefono2()) && telefono2.equals(p.getTelefono2().replaceAll("[^\\d.]", "")))
                                        ) {
                                            listProveedor.showDuplicateDialog(
                                                    proveedor,
                                                    listProveedor.getString(R.string.contacto) + ":\n" + p.getContacto() + "("
                                                            + (ValidarInput.isBlank(p.getEmpresa()) ? listProveedor.getString(R.string.sin_empresa) : p.getEmpresa()) + ")"
                                            );
                                            return;
                                        } else if (!ValidarInput.isBlank(correo) && !ValidarInput.isBlank(p.getCorreo()) && correo.equals(p.getCorreo().toLowerCase())) {
                                            listProveedor.showDuplicateDialog(
                                                    proveedor,
                                                    listProveedor.getString(R.string.contacto) + ":\n" + p.getContacto() + "("
                                                            + (ValidarInput.isBlank(p.getEmpresa()) ? listProveedor.getString(R.string.sin_empresa) : p.getEmpresa()) + ")"
                                            );
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                        // Reached when no supplier matched or the duplicate check was skipped.
                        listProveedor.saveContact(proveedor);
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.error_guardar), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), ReglasDeValidacion.getMensajeError(telefono), Toast.LENGTH_SHORT).show();
                }
        }
    }
}
