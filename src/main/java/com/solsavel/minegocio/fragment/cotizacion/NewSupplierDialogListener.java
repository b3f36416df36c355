/*
 * Handles clicks on the buttons of the new-supplier dialog that OrdenCompraAdd opens. On accept it
 * checks the contact field, builds an unsaved Proveedor from the five text fields and closes the
 * dialog. It then compares the new supplier's phones and email with the suppliers already loaded
 * in the fragment's supplier autocomplete adapter. A match hands both records to the fragment's
 * showDuplicateDialog; otherwise the fragment's selectProveedor stores and selects the new one.
 */
package com.solsavel.minegocio.fragment.cotizacion;

import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.adapter.AdapterAutoCompleteProveedor;
import com.solsavel.minegocio.modelo.Proveedor;
import com.solsavel.minegocio.util.ReglasDeValidacion;
import com.solsavel.minegocio.util.ValidarInput;

import java.util.List;

/**
 * The fragment, the five fields and the dialog come from the caller and are kept for the
 * listener's lifetime.
 */
class NewSupplierDialogListener implements View.OnClickListener {
    public final OrdenCompraAdd fragment;
    public final EditText campoContacto;
    public final EditText campoEmpresa;
    public final EditText campoTelefono1;
    public final EditText campoTelefono2;
    public final EditText campoCorreo;
    public final AlertDialog dialogo;

    public NewSupplierDialogListener(OrdenCompraAdd fragment, EditText campoContacto, EditText campoEmpresa, EditText campoTelefono1,
                            EditText campoTelefono2, EditText campoCorreo, AlertDialog dialogo) {
        this.fragment = fragment;
        this.campoContacto = campoContacto;
        this.campoEmpresa = campoEmpresa;
        this.campoTelefono1 = campoTelefono1;
        this.campoTelefono2 = campoTelefono2;
        this.campoCorreo = campoCorreo;
        this.dialogo = dialogo;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int id = view.getId();
        // Clicks on views other than btn_cacncel and btn_aceptar are ignored; btn_cacncel goes
        // straight to the long toast at the end.
        if (id != R.id.btn_cacncel) {
            if (id != R.id.btn_aceptar) {
                return;
            }
            // Only the contact field is validated. When it fails, the dialog stays open and a
            // toast shows that field's validation message.
            if (ReglasDeValidacion.esValido(this.campoContacto)) {
                ReglasDeValidacion.limpiarInput(this.campoEmpresa);
                ReglasDeValidacion.limpiarInput(this.campoContacto);
                // Folio -1L marks a supplier that is not stored yet; the last argument is passed
                // as an empty string.
                Proveedor proveedor = new Proveedor(-1L, this.campoEmpresa.getText().toString(), this.campoContacto.getText().toString(), this.campoTelefono1.getText().toString(), this.campoTelefono2.getText().toString(), this.campoCorreo.getText().toString(), "");
                this.dialogo.dismiss();
                ListAdapter adapter = this.fragment.autoCompleteProveedor.getAdapter();
                // The duplicate search runs only when at least one of the two phones or the email
                // has text, so a supplier with only a name and company is saved without
                // comparison.
                if ((!ValidarInput.isBlank(proveedor.getTelefono1()) || !ValidarInput.isBlank(proveedor.getTelefono2()) || !ValidarInput.isBlank(proveedor.getCorreo())) && adapter != null) {
                    AdapterAutoCompleteProveedor adapterAutoCompleteProveedor = (AdapterAutoCompleteProveedor) adapter;
                    List<Proveedor> list = adapterAutoCompleteProveedor.proveedorAll;
                    if (list != null) {
                        // Phones are compared after removing every character that is not a digit
                        // or a dot, so "(01) 23-45" and "0123-45" both become "012345" and match;
                        // emails compare in lower case.
                        String phone1 = proveedor.getTelefono1().replaceAll("[^\\d.]", "");
                        String phone2 = proveedor.getTelefono2().replaceAll("[^\\d.]", "");
                        String mail = proveedor.getCorreo().toLowerCase();
                        // Checks run per stored supplier in list order: first the new first phone
                        // against both stored phones, then the second phone, then the email. The
                        // first hit opens the duplicate dialog and returns without saving.
                        for (Proveedor item : list) {
                            if ((!ValidarInput.isBlank(phone1) && !ValidarInput.isBlank(item.getTelefono1()) && phone1.equals(item.getTelefono1().replaceAll("[^\\d.]", ""))) || (!ValidarInput.isBlank(phone1) && !ValidarInput.isBlank(item.getTelefono2()) && phone1.equals(item.getTelefono2().replaceAll("[^\\d.]", "")))) {
                                this.fragment.showDuplicateDialog(this.fragment.getString(R.string.error_phone), proveedor, item, adapterAutoCompleteProveedor);
                                return;
                            }
                            if ((!ValidarInput.isBlank(phone2) && !ValidarInput.isBlank(item.getTelefono1()) && phone2.equals(item.getTelefono1().replaceAll("[^\\d.]", ""))) || (!ValidarInput.isBlank(phone2) && !ValidarInput.isBlank(item.getTelefono2()) && phone2.equals(item.getTelefono2().replaceAll("[^\\d.]", "")))) {
                                this.fragment.showDuplicateDialog(this.fragment.getString(R.string.error_phone), proveedor, item, adapterAutoCompleteProveedor);
                                return;
                            }
                            if (!ValidarInput.isBlank(mail) && !ValidarInput.isBlank(item.getCorreo()) && mail.equals(item.getCorreo().toLowerCase())) {
                                this.fragment.showDuplicateDialog(this.fragment.getString(R.string.error_email), proveedor, item, adapterAutoCompleteProveedor);
                                return;
                            }
                        }
                    }
                }
                // Reached when no duplicate was found or the search was skipped.
                this.fragment.selectProveedor(proveedor, (AdapterAutoCompleteProveedor) adapter);
                return;
            }
            Toast.makeText(this.fragment.getActivity(), ReglasDeValidacion.getMensajeError(this.campoContacto), Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(this.fragment.getActivity(), R.string.exito_new_proveedor, Toast.LENGTH_LONG).show();
    }
}
