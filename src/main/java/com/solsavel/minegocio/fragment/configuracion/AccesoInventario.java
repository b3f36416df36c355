/*
 * Settings screen for an access password and twenty per-feature access flags, each written as a
 * boolean in the "config" shared preferences. onViewCreated loads every checkbox from its flag and
 * only then attaches onCheckedChanged. That listener writes each toggle back only while a password
 * is stored or biometric access is available. onClick handles three buttons: save stores a new
 * password, establecer switches the screen to the password form, and restaurar removes the
 * password. Both save and restaurar wipe all twenty flags through resetAccessPreferences and then
 * clear every checkbox, so the screen matches storage.
 */
package com.solsavel.minegocio.fragment.configuracion;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.util.AccessRestrictedManager;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.Mensaje;

import unnamed.ViewHelper;

public class AccesoInventario extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
    /**
     * password and confirm are the two entries of the form inside layoutPassword; status shows the
     * message that establecer and restaurar set before showing that form.
     */
    public EditText password, confirm;
    public ViewGroup layoutPassword, layoutAcceso;
    public TextView status;
    /**
     * Each checkbox maps to one preference key in three places: onViewCreated, onCheckedChanged
     * and resetAccessPreferences. The two clear-all blocks in onClick also list every checkbox, so
     * adding a flag means editing all five.
     */
    public CheckBox cAddProd, cAddCompra, cChangeProd,
            cVenta, cServicios, cNomina,
            cReportes, cProveedor, cClientes,
            cMermas, cHistVenta, cHistCompra,
            cTransacciones, cDelHistVenta,
            cUsuarios, cBackup, cConfig, cConfInv,
            cPrecioVenta, cDescuento;

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_acceso, container, false);
    }

    /**
     * Sets the same twenty access_ keys that the checkboxes write to false in "config". Half go
     * through SharedPreferences directly and half through ViewHelper.savePrefBoolean with the
     * "config" name. Every write uses getActivity(), so the fragment must be attached. The stored
     * password and the biometric setting are left alone; callers change those themselves before
     * calling this.
     */
    public static void resetAccessPreferences(final AccesoInventario fragment)
    {
        fragment.getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("access_add_product", false).apply();
        ViewHelper.savePrefBoolean(0, fragment.getActivity(), "config", "access_add_purchase", false);
        fragment.getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("access_change_product", false).apply();
        ViewHelper.savePrefBoolean(0, fragment.getActivity(), "config", "access_ventas", false);
        fragment.getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("access_servicios", false).apply();
        ViewHelper.savePrefBoolean(0, fragment.getActivity(), "config", "access_nominal", false);
        fragment.getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("access_reportes", false).apply();
        ViewHelper.savePrefBoolean(0, fragment.getActivity(), "config", "access_proveedor", false);
        fragment.getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("access_clientes", false).apply();
        ViewHelper.savePrefBoolean(0, fragment.getActivity(), "config", "access_merma", false);
        fragment.getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("access_historial_ventas", false).apply();
        ViewHelper.savePrefBoolean(0, fragment.getActivity(), "config", "access_historial_compras", false);
        fragment.getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("access_info_transacciones", false).apply();
        ViewHelper.savePrefBoolean(0, fragment.getActivity(), "config", "access_delete_historial_ventas", false);
        fragment.getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("access_empleado", false).apply();
        ViewHelper.savePrefBoolean(0, fragment.getActivity(), "config", "access_backup", false);
        fragment.getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("access_config", false).apply();
        ViewHelper.savePrefBoolean(0, fragment.getActivity(), "config", "access_configuracion_inventario", false);
        fragment.getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("access_venta_precio", false).apply();
        ViewHelper.savePrefBoolean(0, fragment.getActivity(), "config", "access_descuento", false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // These views are kept in fields because onClick and its confirm callbacks use them long
        // after this method returns.
        password = (EditText) view.findViewById(R.id.password);
        confirm = (EditText) view.findViewById(R.id.confirm);
        layoutPassword = (ViewGroup) view.findViewById(R.id.layoutpassword);
        layoutAcceso = (ViewGroup) view.findViewById(R.id.layoutAcceso);
        status = (TextView) view.findViewById(R.id.status);

        // All three buttons share onClick, which dispatches on the view id.
        view.findViewById(R.id.save).setOnClickListener(this);
        view.findViewById(R.id.restaurar).setOnClickListener(this);
        view.findViewById(R.id.establecer).setOnClickListener(this);

        cAddProd = (CheckBox) view.findViewById(R.id.cAddProd);
        cAddCompra = (CheckBox) view.findViewById(R.id.cAddCompra);
        cChangeProd = (CheckBox) view.findViewById(R.id.cChangeProd);
        cVenta = (CheckBox) view.findViewById(R.id.cVenta);
        cServicios = (CheckBox) view.findViewById(R.id.cServicios);
        cNomina = (CheckBox) view.findViewById(R.id.cNomina);
        cReportes = (CheckBox) view.findViewById(R.id.cReportes);
        cProveedor = (CheckBox) view.findViewById(R.id.cProveedor);
        cClientes = (CheckBox) view.findViewById(R.id.cClientes);
        cMermas = (CheckBox) view.findViewById(R.id.cMermas);
        cHistVenta = (CheckBox) view.findViewById(R.id.cHistVenta);
        cHistCompra = (CheckBox) view.findViewById(R.id.cHistCompra);
        cTransacciones = (CheckBox) view.findViewById(R.id.cTransacciones);
        cDelHistVenta = (CheckBox) view.findViewById(R.id.cDelHistVenta);
        cUsuarios = (CheckBox) view.findViewById(R.id.cUsuarios);
        cBackup = (CheckBox) view.findViewById(R.id.cBackup);
        cConfig = (CheckBox) view.findViewById(R.id.cConfig);
        cConfInv = (CheckBox) view.findViewById(R.id.cConfInv);
        cPrecioVenta = (CheckBox) view.findViewById(R.id.cPrecioVenta);
        cDescuento = (CheckBox) view.findViewById(R.id.cDescuento);

        // Each box is set from its stored flag before its listener is attached, so restoring the
        // saved state does not fire onCheckedChanged and write the same value back.
        cAddProd.setChecked(ViewHelper.readPrefBoolean(this, "config", 0, "access_add_product", false));
        cAddProd.setOnCheckedChangeListener(this);

        cAddCompra.setChecked(ViewHelper.readPrefBoolean(this, "config", 0, "access_add_purchase", false));
        cAddCompra.setOnCheckedChangeListener(this);

        cChangeProd.setChecked(ViewHelper.readPrefBoolean(this, "config", 0, "access_change_product", false));
        cChangeProd.setOnCheckedChangeListener(this);

        cVenta.setChecked(ViewHelper.readPrefBoolean(this, "config", 0, "access_ventas", false));
        cVenta.setOnCheckedChangeListener(this);

        cServicios.setChecked(ViewHelper.readPrefBoolean(this, "config", 0, "access_servicios", false));
        cServicios.setOnCheckedChangeListener(this);

        cNomina.setChecked(ViewHelper.readPrefBoolean(this, "config", 0, "access_nominal", false));
        cNomina.setOnCheckedChangeListener(this);

        cReportes.setChecked(ViewHelper.readPrefBoolean(this, "config", 0, "access_reportes", false));
        cReportes.setOnCheckedChangeListener(this);

        cProveedor.setChecked(ViewHelper.readPrefBoolean(this, "config", 0, "access_proveedor", false));
        cProveedor.setOnCheckedChangeListener(this);

        cClientes.setChecked(ViewHelper.readPrefBoolean(this, "config", 0, "access_clientes", false));
        cClientes.setOnCheckedChangeListener(this);

        cMermas.setChecked(ViewHelper.readPrefBoolean(this, "config", 0, "access_merma", false));
        cMermas.setOnCheckedChangeListener(this);

        cHistVenta.setChecked(ViewHelper.readPrefBoolean(this, "config", 0, "access_historial_ventas", false));
        cHistVenta.setOnCheckedChangeListener(this);

        cHistCompra.setChecked(ViewHelper.readPrefBoolean(this, "config", 0, "access_historial_compras", false));
        cHistCompra.setOnCheckedChangeListener(this);

        cTransacciones.setChecked(ViewHelper.readPrefBoolean(this, "config", 0, "access_info_transacciones", false));
        cTransacciones.setOnCheckedChangeListener(this);

        cDelHistVenta.setChecked(ViewHelper.readPrefBoolean(this, "config", 0, "access_delete_historial_ventas", false));
        cDelHistVenta.setOnCheckedChangeListener(this);

        cUsuarios.setChecked(ViewHelper.readPrefBoolean(this, "config", 0, "access_empleado", false));
        cUsuarios.setOnCheckedChangeListener(this);

        cBackup.setChecked(ViewHelper.readPrefBoolean(this, "config", 0, "access_backup", false));
        cBackup.setOnCheckedChangeListener(this);

        cConfig.setChecked(ViewHelper.readPrefBoolean(this, "config", 0, "access_config", false));
        cConfig.setOnCheckedChangeListener(this);

        cConfInv.setChecked(ViewHelper.readPrefBoolean(this, "config", 0, "access_configuracion_inventario", false));
        cConfInv.setOnCheckedChangeListener(this);

        cPrecioVenta.setChecked(ViewHelper.readPrefBoolean(this, "config", 0, "access_venta_precio", false));
        cPrecioVenta.setOnCheckedChangeListener(this);

        // The discount box is the only one read through AppConfig.getAccessDescuento instead of
        // readPrefBoolean, while onCheckedChanged saves it under access_descuento.
        cDescuento.setChecked(AppConfig.getAccessDescuento(getActivity()));
        cDescuento.setOnCheckedChangeListener(this);

        // With no stored password and no biometric access, only the password form is shown;
        // otherwise the access panel is shown and the form is hidden. onCheckedChanged uses the
        // inverse of this condition to decide whether to save.
        if (
                AppConfig.getPasswordAccess(getActivity()) == null &&
                !AccessRestrictedManager.isBiometricAccessAvailable(getActivity()))
        {

            layoutAcceso.setVisibility(View.GONE);
            layoutPassword.setVisibility(View.VISIBLE);
        } else {
            layoutAcceso.setVisibility(View.VISIBLE);
            layoutPassword.setVisibility(View.GONE);
        }

        // When the accesoBiometric flag is set, the establecer button is hidden, so this screen
        // offers no way to open the password form.
        if (ViewHelper.readPrefBoolean(this, "config", 0, "accesoBiometric", false)) {
            view.findViewById(R.id.establecer).setVisibility(View.GONE);
        }
    }

    /**
     * Saves one toggle under the key that matches the checkbox id. While there is no password and
     * no biometric access, nothing is saved, so a toggle changes only the screen and is gone on
     * the next load. Ids not listed in the switch have no effect.
     */
    @Override
    public void onCheckedChanged(
            final CompoundButton compoundButton,
            final boolean b)
    {
        if (
                AppConfig.getPasswordAccess(getActivity()) != null ||
                AccessRestrictedManager.isBiometricAccessAvailable(getActivity()))
        {
            switch (compoundButton.getId()) {
                case R.id.cAddProd:
                    ViewHelper.savePrefBoolean(0, getActivity(), "config", "access_add_product", b);
                    break;

                case R.id.cAddCompra:
                    ViewHelper.savePrefBoolean(0, getActivity(), "config", "access_add_purchase", b);
                    break;

                case R.id.cChangeProd:
                    ViewHelper.savePrefBoolean(0, getActivity(), "config", "access_change_product", b);
                    break;

                case R.id.cVenta:
                    ViewHelper.savePrefBoolean(0, getActivity(), "config", "access_ventas", b);
                    break;

                case R.id.cServicios:
                    ViewHelper.savePrefBoolean(0, getActivity(), "config", "access_servicios", b);
                    break;

                case R.id.cNomina:
                    ViewHelper.savePrefBoolean(0, getActivity(), "config", "access_nominal", b);
                    break;

                case R.id.cReportes:
                    ViewHelper.savePrefBoolean(0, getActivity(), "config", "access_reportes", b);
                    break;

                case R.id.cProveedor:
                    ViewHelper.savePrefBoolean(0, getActivity(), "config", "access_proveedor", b);
                    break;

                case R.id.cClientes:
                    ViewHelper.savePrefBoolean(0, getActivity(), "config", "access_clientes", b);
                    break;

                case R.id.cMermas:
                    ViewHelper.savePrefBoolean(0, getActivity(), "config", "access_merma", b);
                    break;

                case R.id.cHistVenta:
                    ViewHelper.savePrefBoolean(0, getActivity(), "config", "access_historial_ventas", b);
                    break;

                case R.id.cHistCompra:
                    ViewHelper.savePrefBoolean(0, getActivity(), "config", "access_historial_compras", b);
                    break;

                case R.id.cTransacciones:
                    ViewHelper.savePrefBoolean(0, getActivity(), "config", "access_info_transacciones", b);
                    break;

                case R.id.cDelHistVenta:
                    ViewHelper.savePrefBoolean(0, getActivity(), "config", "access_delete_historial_ventas", b);
                    break;

                case R.id.cUsuarios:
                    ViewHelper.savePrefBoolean(0, getActivity(), "config", "access_empleado", b);
                    break;

                case R.id.cBackup:
                    ViewHelper.savePrefBoolean(0, getActivity(), "config", "access_backup", b);
                    break;

                case R.id.cConfig:
                    ViewHelper.savePrefBoolean(0, getActivity(), "config", "access_config", b);
                    break;

                case R.id.cConfInv:
                    ViewHelper.savePrefBoolean(0, getActivity(), "config", "access_configuracion_inventario", b);
                    break;

                case R.id.cPrecioVenta:
                    ViewHelper.savePrefBoolean(0, getActivity(), "config", "access_venta_precio", b);
                    break;

                case R.id.cDescuento:
                    ViewHelper.savePrefBoolean(0, getActivity(), "config", "access_descuento", b);
                    break;
            }
        }
    }

    /**
     * save and restaurar act only after the user confirms through Mensaje.showConfirm; establecer
     * acts at once.
     */
    @Override
    public void onClick(View view)
    {
        switch (view.getId()) {
            case R.id.save:
            {
                String
                        mPassword = password.getText().toString(),
                        mConfirm = confirm.getText().toString();

                // The password needs at least three characters: "ab" gets the minimum-length
                // toast, while "abc" goes on to be compared with the confirm field.
                if (mPassword.length() < 3) {
                    Toast.makeText(getActivity(), R.string.longitud_minima_clave, Toast.LENGTH_SHORT).show();
                } else {
                    // The comparison is exact and case-sensitive: "abc" against "Abc" shows the
                    // mismatch toast and stores nothing.
                    if (mPassword.equals(mConfirm)) {
                        Mensaje.showConfirm(AccesoInventario.this.getActivity(), null,
                                R.string.activar_clave_acceso,
                                new Mensaje.TaskPostMsj() {
                                    public void postMsj() {
                                        // Runs only after confirmation. It stores the new
                                        // password, turns biometric access off and resets every
                                        // access flag, so a new password always starts with all
                                        // flags off.
                                        AccesoInventario.this.getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                                                .putString("password_access", mPassword)
                                                .apply();
                                        AppConfig.setAccesoBiometric(AccesoInventario.this.getActivity(), false);
                                        AccesoInventario.resetAccessPreferences(AccesoInventario.this);
                                        // Clearing the boxes after the reset keeps the screen in
                                        // line with storage. With a password now stored, each box
                                        // that actually changes also fires onCheckedChanged, which
                                        // saves false again.
                                        cAddProd.setChecked(false);
                                        cAddCompra.setChecked(false);
                                        cChangeProd.setChecked(false);
                                        cVenta.setChecked(false);
                                        cServicios.setChecked(false);
                                        cNomina.setChecked(false);
                                        cReportes.setChecked(false);
                                        cProveedor.setChecked(false);
                                        cClientes.setChecked(false);
                                        cMermas.setChecked(false);
                                        cHistVenta.setChecked(false);
                                        cHistCompra.setChecked(false);
                                        cTransacciones.setChecked(false);
                                        cDelHistVenta.setChecked(false);
                                        cUsuarios.setChecked(false);
                                        cBackup.setChecked(false);
                                        cConfig.setChecked(false);
                                        cConfInv.setChecked(false);
                                        cPrecioVenta.setChecked(false);
                                        cDescuento.setChecked(false);
                                        // A password now exists, so the form gives way to the
                                        // access panel, as the check in onViewCreated would
                                        // choose.
                                        layoutPassword.setVisibility(View.GONE);
                                        layoutAcceso.setVisibility(View.VISIBLE);
                                    }
                                });
                    } else {
                        Toast.makeText(getActivity(), R.string.password_no_coincide, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            }
            case R.id.establecer:
            {
                // This only switches the screen to the password form and empties both fields; the
                // stored password stays in place until save is confirmed.
                status.setText(R.string.password_sin_proteccion);
                layoutAcceso.setVisibility(View.GONE);
                layoutPassword.setVisibility(View.VISIBLE);

                password.getText().clear();
                confirm.getText().clear();
                break;
            }
            case R.id.restaurar:
            {
                Mensaje.showConfirm(AccesoInventario.this.getActivity(), null,
                        R.string.restaurar_acceso,
                        new Mensaje.TaskPostMsj() {
                            @Override
                            public void postMsj() {
                                // Passing null to putString removes the password_access key from
                                // the preferences.
                                AccesoInventario.this.getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                                        .putString("password_access", null)
                                        .apply();
                                AppConfig.setAccesoBiometric(AccesoInventario.this.getActivity(), false);
                                // The flags are reset in storage before the boxes are cleared.
                                // With the password gone, onCheckedChanged may no longer save, so
                                // the cleared boxes alone could leave old flags stored.
                                AccesoInventario.resetAccessPreferences(AccesoInventario.this);

                                cAddProd.setChecked(false);
                                cAddCompra.setChecked(false);
                                cChangeProd.setChecked(false);
                                cVenta.setChecked(false);
                                cServicios.setChecked(false);
                                cNomina.setChecked(false);
                                cReportes.setChecked(false);
                                cProveedor.setChecked(false);
                                cClientes.setChecked(false);
                                cMermas.setChecked(false);
                                cHistVenta.setChecked(false);
                                cHistCompra.setChecked(false);
                                cTransacciones.setChecked(false);
                                cDelHistVenta.setChecked(false);
                                cUsuarios.setChecked(false);
                                cBackup.setChecked(false);
                                cConfig.setChecked(false);
                                cConfInv.setChecked(false);
                                cPrecioVenta.setChecked(false);
                                cDescuento.setChecked(false);

                                status.setText(R.string.acceso_caja_sin_proteccion);
                                layoutPassword.setVisibility(View.VISIBLE);
                                layoutAcceso.setVisibility(View.GONE);

                                password.getText().clear();
                                confirm.getText().clear();
                                // Closes the hosting activity, so the next visit rebuilds this
                                // screen from the just-cleared preferences.
                                AccesoInventario.this.getActivity().finish();
                            }
                        });
                break;
            }
        }
    }
}
