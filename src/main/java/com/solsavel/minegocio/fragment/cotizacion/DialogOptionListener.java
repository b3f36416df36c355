/*
 * Reacts to the choice in an "add client or supplier" option list. The dialog field picks the
 * fragment type: 0 means the fragment is an AddCotizacion and the form is a new-client dialog, and
 * every other value means an OrdenCompraAdd and a new-supplier dialog. Choice 0 inflates the form,
 * collects its fields and hands them, with the dialog, to NewClientDialogListener or
 * NewSupplierDialogListener; choice 1 calls the fragment's pickContact.
 */
package com.solsavel.minegocio.fragment.cotizacion;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.solsavel.minegocio.R;

/**
 * Opción elegida para agregar un cliente (AddCotizacion, dialog 0)
 * o un proveedor (OrdenCompraAdd): 0 abre el formulario de captura,
 * 1 lo toma de los contactos.
 */
public final class DialogOptionListener implements DialogInterface.OnClickListener {

    public final int dialog;
    public final Fragment fragment;

    public DialogOptionListener(Fragment fragment, int dialog) {
        this.dialog = dialog;
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The fragment cast must match the dialog value or a ClassCastException is thrown; for
        // example, dialog 0 with an OrdenCompraAdd fails here.
        switch(this.dialog) {
            case 0:
                AddCotizacion cotizacion = (AddCotizacion) this.fragment;
                // Only which values 0 and 1 do anything; any other index returns without a form or
                // a contact picker.
                if (which == 0) {
                    // The dialog is created empty and gets its view just before show, after the
                    // buttons are wired.
                    AlertDialog dialog = new AlertDialog.Builder(cotizacion.getActivity()).create();
                    View convertView = LayoutInflater.from(cotizacion.getActivity())
                            .inflate(R.layout.dialog_nuevo_cliente, null, false);
                    TextView nombre, apellidos, rfc, telefono, correo, direccion;
                    nombre = convertView.findViewById(R.id.nombre);
                    apellidos = convertView.findViewById(R.id.apellidos);
                    rfc = convertView.findViewById(R.id.rfc);
                    telefono = convertView.findViewById(R.id.telefono);
                    correo = convertView.findViewById(R.id.correo);
                    direccion = convertView.findViewById(R.id.direccion);

                    // One listener serves both btn_aceptar and btn_cacncel and receives the dialog
                    // along with the six fields.
                    NewClientDialogListener listener = new NewClientDialogListener(
                            cotizacion, nombre, apellidos, rfc, telefono, correo, direccion, dialog);
                    convertView.findViewById(R.id.btn_aceptar).setOnClickListener(listener);
                    convertView.findViewById(R.id.btn_cacncel).setOnClickListener(listener);
                    dialog.setView(convertView);
                    dialog.show();
                } else if (which == 1)
                    cotizacion.pickContact();
                break;

            default:
                // Any dialog value other than 0 lands here, so the fragment must be an
                // OrdenCompraAdd.
                OrdenCompraAdd add = (OrdenCompraAdd) this.fragment;
                if (which == 0) {
                    AlertDialog dialog = new AlertDialog.Builder(add.getActivity()).create();
                    View convertView = LayoutInflater.from(add.getActivity())
                            .inflate(R.layout.dialog_nuevo_proveedor, null, false);
                    EditText empresa, contacto, telefono, telefono2, correo;
                    // input_nombre holds the company. The constructor takes contacto, empresa,
                    // telefono1, telefono2, correo in that order.
                    empresa = convertView.findViewById(R.id.input_nombre);
                    contacto = convertView.findViewById(R.id.input_contacto);
                    telefono = convertView.findViewById(R.id.input_telefono);
                    correo = convertView.findViewById(R.id.input_correo);
                    telefono2 = convertView.findViewById(R.id.input_telefono2);

                    // In the supplier form only btn_aceptar gets the listener.
                    NewSupplierDialogListener listener = new NewSupplierDialogListener(
                            add, contacto, empresa, telefono, telefono2, correo, dialog);
                    convertView.findViewById(R.id.btn_aceptar).setOnClickListener(listener);
                    dialog.setView(convertView);
                    dialog.show();
                } else if (which == 1)
                    add.pickContact();
                break;
        }
    }
}
