/*
 * Handles the five buttons of the purchase-order detail dialog that OrdenCompraList.onItemClick
 * builds, telling them apart by view id. It holds the order, the dialog and the owning list
 * fragment. The delete and select buttons only ask for confirmation here and pass this object to
 * DeleteCompraCallback or SelectCompraCallback, which read those three fields. Export builds and
 * shares a PDF, edit opens Details for the order, and close just dismisses.
 */
package com.solsavel.minegocio.fragment.cotizacion;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.solsavel.minegocio.Details;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.OrdenCompra;
import com.solsavel.minegocio.modelo.Proveedor;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ReportePDF;

/**
 * Maneja los botones del diálogo de detalle de una orden de compra.
 */
class CompraDialogListener implements View.OnClickListener {

    public final OrdenCompra compra;
    public final AlertDialog dialog;
    public final OrdenCompraList owner;

    public CompraDialogListener(OrdenCompraList owner, OrdenCompra compra, AlertDialog dialog) {
        this.owner = owner;
        this.compra = compra;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_eliminar_compra:
                // Nothing is deleted until the user confirms; DeleteCompraCallback then removes
                // the row and dismisses this dialog.
                Mensaje.showConfirm(owner.getActivity(), null, R.string.msj_delete,
                        new DeleteCompraCallback(this));
                break;

            case R.id.btn_exportar_compra:
                try {
                    ReportePDF reportePDF = new ReportePDF(owner.activity);
                    // The supplier may not be found, and then the share dialog gets empty strings
                    // for mail and phone.
                    Proveedor prov = Proveedor.buscarPorFolio(owner.activity, compra.idProveedor);

                    // The PDF is built on the UI thread. Any exception is logged and shown to the
                    // user, and the detail dialog stays open.
                    reportePDF.showShareDialog(
                            reportePDF.buildPurchaseOrderReport(compra),
                            owner.getString(R.string.txt_orden_compra),
                            (prov == null) ? "" : prov.getCorreo(),
                            (prov != null) ? prov.getTelefono1() : "",
                            compra.buildResumen(owner.getActivity()));
                } catch (Exception e) {
                    Log.d("traza", "error pdf");
                    e.printStackTrace();
                    Mensaje.showTextMessage(owner.getActivity(), owner.getString(R.string.msj_error_createpdf), null);
                }
                break;

            case R.id.btn_importar_compra:
                Mensaje.showConfirm(owner.getActivity(), null, R.string.msj_select_purchase,
                        new SelectCompraCallback(this));
                break;

            case R.id.btn_editar_compra:
                dialog.dismiss();
                Intent intent = new Intent(owner.activity, Details.class);
                intent.putExtra("fragment", 27);
                intent.putExtra("orden_compra", compra.folio);
                // needsReload stays false while Details is open, so a state restore in between
                // skips the reload; onActivityResult then sets it to true and reloads.
                owner.needsReload = false;
                // Request code 10 is the one OrdenCompraList.onActivityResult checks for the file,
                // correo, telefono and resumen extras.
                owner.startActivityForResult(intent, 10);
                owner.activity.overridePendingTransition(
                        R.anim.enter_from_right, R.anim.exit_to_left);
                break;

            case R.id.btn_cerrar:
                dialog.dismiss();
                break;
        }
    }


}
