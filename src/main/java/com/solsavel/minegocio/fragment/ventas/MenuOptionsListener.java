/*
 * Handles item taps for two option menus, chosen by the type given at construction. Type 0 casts
 * the listener to AgregarVenta and offers a new-client dialog or a contact pick. Any other type
 * casts it to BuscarVenta and offers a CSV export of the listed sales or a date-range dialog.
 * Passing a listener of the wrong class makes the cast throw ClassCastException.
 */
package com.solsavel.minegocio.fragment.ventas;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.util.ManagerCSV;

import java.io.File;
import java.util.List;

public final class MenuOptionsListener implements DialogInterface.OnClickListener {

    /**
     * A value of 0 selects the sale-entry menu, and every other value selects the sale-search
     * menu.
     */
    private final int type;
    private final View.OnClickListener listener;

    public MenuOptionsListener(View.OnClickListener listener, int type) {
        this.type = type;
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (type){
            case 0:{
                AgregarVenta venta = (AgregarVenta)listener;
                // which is the index of the tapped item; indexes other than 0 and 1 do nothing.
                if (which == 0) {
                    final AlertDialog dlg = new AlertDialog.Builder(venta.getActivity()).create();
                    // The layout is inflated with no root because AlertDialog.setView attaches it
                    // afterwards.
                    final View cust = LayoutInflater.from(venta.getActivity()).inflate(R.layout.dialog_nuevo_cliente, null, false);
                    TextView txtNombre = cust.findViewById(R.id.nombre);
                    TextView txtApellidos = cust.findViewById(R.id.apellidos);
                    TextView txtTelefono = cust.findViewById(R.id.telefono);
                    TextView txtCorreo = cust.findViewById(R.id.correo);
                    TextView txtDireccion = cust.findViewById(R.id.direccion);
                    TextView txtReferencia = cust.findViewById(R.id.rfc);
                    // One NuevoClienteClickListener serves both the accept and cancel buttons and
                    // receives all six fields and the dialog; this local hides the field of the
                    // same name.
                    View.OnClickListener listener = new NuevoClienteClickListener(venta,
                            txtNombre, txtApellidos, txtTelefono, txtCorreo, txtDireccion,
                            txtReferencia, dlg);
                    cust.findViewById(R.id.btn_aceptar).setOnClickListener(listener);
                    cust.findViewById(R.id.btn_cacncel).setOnClickListener(listener);
                    dlg.setView(cust);
                    dlg.show();
                } else if (which == 1) {
                    venta.seleccionarContacto();
                }
                break;
            }
            default:{
                BuscarVenta buscarVenta = (BuscarVenta) listener;
                if (which == 0) {
                    // Exports exactly the items currently held by the search adapter.
                    List ventas = buscarVenta.adapter.items;
                    ManagerCSV manager = new ManagerCSV(buscarVenta.activity);
                    File ff = manager.exportVentasCsv(ventas);
                    // A null file from exportVentasCsv counts as a failure and is reported with a
                    // long toast instead of opening the share dialog.
                    if (ff == null) {
                        Toast.makeText(buscarVenta.activity, R.string.error_archivo, Toast.LENGTH_LONG).show();
                    } else {
                        manager.showShareDialog(ff);
                    }
                } else if (which == 1) {
                    buscarVenta.showDateRangeDialog();
                }
                break;
            }
        }
    }
}
