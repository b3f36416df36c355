/*
 * Handles the two buttons of a supplier-capture dialog for Compras. Save validates the name and
 * builds a Proveedor from five inputs, then closes the dialog. If a phone or e-mail was entered,
 * it checks the adapter's full supplier list for a match before calling
 * Compras.seleccionarProveedor. Cancel shows a reminder toast. The listener works through
 * Compras's public fields and methods, so the fragment's views must exist when it runs.
 */
package com.solsavel.minegocio.fragment.inventario;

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
 * One instance is shared by both dialog buttons and tells them apart by view id. Clicks from any
 * other id are ignored.
 */
class FormProveedorClickListener implements View.OnClickListener {
    public final Compras compras;
    public final EditText nombreEditText;
    public final EditText empresaEditText;
    public final EditText telefonoEditText;
    public final EditText rfcEditText;
    public final EditText emailEditText;
    public final AlertDialog dialog;

    public FormProveedorClickListener(Compras compras, EditText nombreEditText, EditText empresaEditText, EditText telefonoEditText, EditText rfcEditText, EditText emailEditText, AlertDialog dialog) {
        this.compras = compras;
        this.nombreEditText = nombreEditText;
        this.empresaEditText = empresaEditText;
        this.telefonoEditText = telefonoEditText;
        this.rfcEditText = rfcEditText;
        this.emailEditText = emailEditText;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        Compras compras = this.compras;
        if (id != R.id.btn_cancel_compra_form_proveedor) {
            if (id != R.id.compra_btn_guardar) {
                return;
            }
            EditText nombre = nombreEditText;
            // An invalid name keeps the dialog open and shows the validator's own message for that
            // field.
            if (ReglasDeValidacion.esValido(nombre)) {
                EditText empresa = empresaEditText;
                // Both name and company are cleaned in place before reading, so the Proveedor gets
                // the cleaned text.
                ReglasDeValidacion.limpiarInput(empresa);
                ReglasDeValidacion.limpiarInput(nombre);
                Proveedor proveedor = new Proveedor(-1, empresa.getText().toString(), nombre.getText().toString(),
                        telefonoEditText.getText().toString(), rfcEditText.getText().toString(), emailEditText.getText().toString(), "");
                // The dialog closes before the duplicate check, so a duplicate warning opens over
                // the form screen instead of over this dialog.
                dialog.dismiss();
                ListAdapter adapter = compras.proveedorAutoComplete.getAdapter();
                if (!ValidarInput.isBlank(proveedor.getTelefono1()) || !ValidarInput.isBlank(proveedor.getTelefono2()) || !ValidarInput.isBlank(proveedor.getCorreo())) {
                    if (adapter != null) {
                        AdapterAutoCompleteProveedor proveedorAdapter = (AdapterAutoCompleteProveedor) adapter;
                        if (((AdapterAutoCompleteProveedor) adapter).proveedorAll != null) {
                            List<Proveedor> suppliers = proveedorAdapter.proveedorAll;
                            // Same matching as the contact path in Compras: phones keep only
                            // digits and dots, so "555-0100" and "555 0100" both become "5550100".
                            // E-mail is lower-cased. The first match of any phone pair or the
                            // e-mail shows the duplicate dialog and stops.
                            String straemp1 = proveedor.getTelefono1().replaceAll("[^\\d.]", "");
                            String straemp2 = proveedor.getTelefono2().replaceAll("[^\\d.]", "");
                            String email = proveedor.getCorreo().toLowerCase();
                            boolean addEmp = true;
                            for (Proveedor emp : suppliers) {
                                if (!ValidarInput.isBlank(straemp1) && !ValidarInput.isBlank(emp.getTelefono1()) && straemp1.equals(emp.getTelefono1().replaceAll("[^\\d.]", ""))) {
                                    compras.mostrarProveedorDuplicado(compras.getString(R.string.text_aviso_telefono_existe), proveedor, emp, proveedorAdapter);
                                    addEmp = false;
                                    break;
                                }

                                if (!ValidarInput.isBlank(straemp1) && !ValidarInput.isBlank(emp.getTelefono2()) && straemp1.equals(emp.getTelefono2().replaceAll("[^\\d.]", ""))) {
                                    compras.mostrarProveedorDuplicado(compras.getString(R.string.text_aviso_telefono_existe), proveedor, emp, proveedorAdapter);
                                    addEmp = false;
                                    break;
                                }

                                if (!ValidarInput.isBlank(straemp2) && !ValidarInput.isBlank(emp.getTelefono1()) && straemp2.equals(emp.getTelefono1().replaceAll("[^\\d.]", ""))) {
                                    compras.mostrarProveedorDuplicado(compras.getString(R.string.text_aviso_telefono_existe), proveedor, emp, proveedorAdapter);
                                    addEmp = false;
                                    break;
                                }

                                if (!ValidarInput.isBlank(straemp2) && !ValidarInput.isBlank(emp.getTelefono2()) && straemp2.equals(emp.getTelefono2().replaceAll("[^\\d.]", ""))) {
                                    compras.mostrarProveedorDuplicado(compras.getString(R.string.text_aviso_telefono_existe), proveedor, emp, proveedorAdapter);
                                    addEmp = false;
                                    break;
                                }

                                if (!ValidarInput.isBlank(email) && !ValidarInput.isBlank(emp.getCorreo()) && email.equals(emp.getCorreo().toLowerCase())) {
                                    compras.mostrarProveedorDuplicado(compras.getString(R.string.text_aviso_correo_existe), proveedor, emp, proveedorAdapter);
                                    addEmp = false;
                                    break;
                                }
                            }
                            if (!addEmp) {
                                return;
                            }
                        }
                    }
                }
                // Reached when there was no phone or e-mail, no loaded list, or no match; the new
                // supplier is stored and selected.
                compras.seleccionarProveedor(proveedor, (AdapterAutoCompleteProveedor) adapter);
                return;
            }
            Toast.makeText(compras.getActivity(), ReglasDeValidacion.getMensajeError(nombre), Toast.LENGTH_SHORT).show();
            return;
        }
        // The cancel button shows a long reminder about entering the supplier's name.
        Toast.makeText(compras.getActivity(), R.string.text_captura_cliente_nombre, Toast.LENGTH_LONG).show();
    }
}
