/*
 * Guards a restricted page with a password or a biometric check, then swaps itself for that page.
 * onViewCreated wires the accept button and, in biometric mode, hides the password field and
 * prompts at once. onClick either prompts again or compares the typed password with the stored
 * access password. Both success paths end in openPage, which builds the page from "opc_acceso" and
 * replaces this fragment. Arguments must be set before the view is created, because every step
 * reads getArguments() directly.
 */
package com.solsavel.minegocio.fragment.configuracion;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.fragment.cliente.Clientes;
import com.solsavel.minegocio.fragment.cuenta_nominal.CuentaNominal;
import com.solsavel.minegocio.fragment.empleado.EmpleadoList;
import com.solsavel.minegocio.fragment.inventario.Compras;
import com.solsavel.minegocio.fragment.inventario.CrearProducto;
import com.solsavel.minegocio.fragment.inventario.DetalleProducto;
import com.solsavel.minegocio.fragment.inventario.HistorialCompras;
import com.solsavel.minegocio.fragment.inventario.MermaList;
import com.solsavel.minegocio.fragment.proveedor.ListProveedor;
import com.solsavel.minegocio.fragment.reportes.Reporte;
import com.solsavel.minegocio.fragment.servicio.ListServicio;
import com.solsavel.minegocio.fragment.ventas.AgregarVenta;
import com.solsavel.minegocio.fragment.ventas.BuscarVenta;
import com.solsavel.minegocio.util.AccessRestrictedManager;
import com.solsavel.minegocio.util.AppConfig;

import unnamed.ViewHelper;

/**
 * Gate shown in place of a restricted page. Arguments: "opc_acceso" (1-16, the page), "tipo" (100
 * password, the default; 200 biometric) and "parcelable" (the Producto for page 4). Once the
 * password or the biometric prompt is accepted, the gate replaces itself, in the same container,
 * with the page under the tag its hosts use for it.
 */
public class AccesoRestringido extends Fragment implements View.OnClickListener {
    /**
     * Bound in onViewCreated and read only in password mode. In biometric mode it stays hidden.
     */
    public EditText txtPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.modal_validar_acceso, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        txtPassword = view.findViewById(R.id.txtPassword);
        view.findViewById(R.id.btnAceptar).setOnClickListener(this);
        // A missing "tipo" reads as 100, so any value other than 200 means password mode.
        if (getArguments().getInt("tipo", 100) == 200) {
            txtPassword.setVisibility(View.GONE);
            // openPage is passed as the success callback, so the page opens only through the
            // prompt's result.
            AccessRestrictedManager.showBiometricPrompt(getActivity(), getActivity(), this::openPage);
        }
    }

    @Override
    public void onClick(View view) {
        // In biometric mode the accept button shows the prompt again, so the user can retry after
        // closing it.
        if (getArguments().getInt("tipo", 100) == 200) {
            AccessRestrictedManager.showBiometricPrompt(getActivity(), getActivity(), this::openPage);
        } else if (ViewHelper.getTrimmedText(txtPassword).equals(AppConfig.getPasswordAccess(getActivity()))) {
            openPage();
        } else {
            // A wrong password clears the field, so the next attempt starts empty.
            txtPassword.getText().clear();
            Toast.makeText(getActivity(), R.string.acceso_denegado, Toast.LENGTH_SHORT).show();
        }
    }

    public void openPage() {
        Fragment page;
        String tag;
        // A missing "opc_acceso" reads as 0 and falls to default.
        switch (getArguments().getInt("opc_acceso")) {
            case 1: page = new AccesoInventario(); tag = "AccesoInventario"; break;
            case 2: page = new CrearProducto(); tag = "CrearProducto"; break;
            case 3: page = new Compras(); tag = "Compras"; break;
            case 4: {
                page = new DetalleProducto();
                Bundle args = new Bundle();
                // Only page 4 receives arguments. The Producto passed under "parcelable" is put in
                // the page's own Bundle under the key "producto".
                args.putParcelable("producto", getArguments().getParcelable("parcelable"));
                page.setArguments(args);
                tag = "DetalleProducto";
                break;
            }
            case 5: page = new AgregarVenta(); tag = "AgregarVenta"; break;
            case 6: page = new ListServicio(); tag = "ListServicio"; break;
            case 7: page = new CuentaNominal(); tag = "CuentaNominal"; break;
            case 8: page = new Reporte(); tag = "Reporte"; break;
            case 9: page = new ListProveedor(); tag = "ListProveedor"; break;
            case 10: page = new Clientes(); tag = "Clientes"; break;
            case 11: page = new MermaList(); tag = "MermaList"; break;
            case 12: page = new BuscarVenta(); tag = "BuscarVenta"; break;
            case 13: page = new HistorialCompras(); tag = "HistorialCompras"; break;
            case 14: page = new EmpleadoList(); tag = "EmpleadoList"; break;
            case 15: page = new Backup(); tag = "Backup"; break;
            case 16: page = new Configuracion(); tag = "Configuracion"; break;
            // For values outside 1-16 nothing happens, and the gate stays on screen.
            default: return;
        }
        // getId() is the id of the container holding this fragment, so the page takes the same
        // slot. The transaction is not added to the back stack, so Back does not return to the
        // gate.
        getParentFragmentManager().beginTransaction().replace(getId(), page, tag).commit();
    }
}
