/*
 * Routes results from modals, barcode scans, Volley errors, billing queries and database batch
 * work to the screen or list held in target. Each callback casts target to the type it expects and
 * acts on it. Selected products open an upload confirmation dialog, a barcode fills a text field,
 * a billing query consumes completed purchases, and a chosen text is saved to shared preferences.
 * The object holds no state beyond kind and target, both fixed at construction.
 */
package unnamed;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.volley.VolleyError;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.fragment.configuracion.InfoNegocioEdit;
import com.solsavel.minegocio.fragment.cotizacion.CotizacionWeb;
import com.solsavel.minegocio.fragment.cuenta_nominal.AddIngresoEgreso;
import com.solsavel.minegocio.fragment.inventario.CrearProducto;
import com.solsavel.minegocio.fragment.inventario.Inventario;
import com.solsavel.minegocio.fragment.reportes.Reporte;
import com.solsavel.minegocio.modal.AgendarPagosModal;
import com.solsavel.minegocio.modelo.BD_MiNegocio;
import com.solsavel.minegocio.modelo.Producto;
import com.solsavel.minegocio.modelo.ProductoByCategoria;
import com.solsavel.minegocio.util.BarcodeGoManager;
import com.solsavel.minegocio.util.Mensaje;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared callback that implements several listener interfaces on one target object.
 * Where one interface has several uses, the 'kind' field selects the behaviour. The roles that
 * served library internals only (gson, material, transport runtime) are not kept.
 */
public final class MultiCallback implements
    AgendarPagosModal.OnEventsModal,
    com.google.android.gms.tasks.OnSuccessListener,
    com.solsavel.minegocio.modal.ProductoByCategoriaMultipleModal.SetOnSelectProductos,
    BarcodeGoManager.BarcodeResult,
    com.solsavel.minegocio.modal.SimpleTextoModal.OnDone,
    com.android.volley.Response.ErrorListener,
    BD_MiNegocio.InsertMultiple,
    com.android.billingclient.api.PurchasesResponseListener {

    /**
     * kind picks the branch in onBarcodeResult; the other methods ignore it. Each method casts target to its own expected type, so a target of another type throws
     * ClassCastException.
     */
    public final int kind;
    public final Object target;

    public MultiCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Collects every product in every category whose tag is Boolean true. A null tag counts as
     * unselected, and a tag that is not a Boolean throws ClassCastException.
     */
    @Override
    public void OnSelectProductos(List listByCategoria) {
        CotizacionWeb cotizacionWeb = (CotizacionWeb) target;
        ArrayList<Producto> selectedProducts = new ArrayList<>();
        for (ProductoByCategoria element1 : (List<ProductoByCategoria>) listByCategoria) {
            ArrayList item = element1.productos;
            for (Producto producto : (ArrayList<Producto>)item) {
                Object tag = producto.tag;
                if (tag != null && (boolean) tag) {
                    selectedProducts.add(producto);
                }
            }
        }
        // An empty selection is not refused: the dialog still opens and asks to upload 0 products.
        int size = selectedProducts.size();
        Activity activity = cotizacionWeb.activity;
        // The limit is inclusive, so 300 products pass and 301 are refused with a message.
        if (size > 300){
            Mensaje.showTextMessage(activity, "Maximo sólo se pueden subir 300 productos", null);
            return;
        }
        // The dialog is created before its view is set because the click listener below takes the
        // dialog reference.
        AlertDialog alertDialog = (new AlertDialog.Builder(activity)).create();
        View inflate1 = LayoutInflater.from(cotizacionWeb.activity).inflate(R.layout.dialog_upload_list, null, false);
        CheckBox stockCheckbox = inflate1.findViewById(R.id.mantenerStock);
        CheckBox weightCheckbox = inflate1.findViewById(R.id.medidaPeso);
        // The listener is attached to the view with id btn_cancel. It receives the dialog, the
        // selected list and both checkboxes.
        inflate1.findViewById(R.id.btn_cancel).setOnClickListener(new ConfirmSendClickListener(cotizacionWeb, alertDialog, selectedProducts, stockCheckbox, weightCheckbox));
        alertDialog.setView(inflate1);
        ((TextView)inflate1.findViewById(R.id.valor)).setText("¿Subir " + String.valueOf(selectedProducts.size()) + " productos?");
        alertDialog.show();
    }

    /**
     * Only the first list is kept, as the fragment's eventos; eventoMaps and repeat are ignored.
     */
    @Override
    public void done(List text, List eventoMaps, boolean repeat) {
        ((AddIngresoEgreso) target).eventos = text;
    }

    /**
     * The target must be the product list; its rows are deleted through the database handle the
     * caller passes in.
     */
    @Override
    public void insert(SQLiteDatabase db) {
        Producto.deleteRows((ArrayList<Producto>) target, db);
    }

    @Override
    public void onBarcodeResult(String barcode) {
        // Kind 6 fills the CrearProducto code field; any other kind fills the Inventario search
        // field. Both upper-case and then trim, and a null barcode throws.
        switch (kind) {
            case 6:
                CrearProducto crearProducto = (CrearProducto) target;
                crearProducto.codigoText.setText(barcode.toUpperCase().trim());
                return;
            default:
                Inventario inventario = (Inventario) target;
                inventario.edtBuscar.setText(barcode.toUpperCase().trim());
        }
    }

    /**
     * Every Volley error is reported to the target's result callback with true; the error object
     * itself is not logged.
     */
    @Override
    public void onErrorResponse(VolleyError error) {
        AdsDownloadListener listener = (AdsDownloadListener) target;
        Log.d("traza", "Error buffer ");
        listener.result(true);
    }

    /**
     * Purchases are examined only when the response code is 0, which the code logs as ok.
     * Purchases in state 1 are consumed through the Reporte. Those in state 2 are only logged as
     * pending, and any other state is skipped.
     */
    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List list) {
        Reporte reporte = (Reporte) target;
        Log.d("traza", "code:" + billingResult.getResponseCode());
        if (billingResult.getResponseCode() == 0) {
            Log.d("traza", "purchase ok");
            for (Purchase purchase : (List<Purchase>) list) {
                if (purchase.getPurchaseState() == 1) {
                    Log.d("traza", "succes");
                    reporte.consumePurchase(purchase);
                } else if (purchase.getPurchaseState() == 2) {
                    Log.d("traza", "pending");
                }
            }
        } else {
            Log.d("traza", "purchase null");
        }
    }

    /**
     * The task result is cast to an ML Kit Barcode, so a task that yields any other type throws
     * ClassCastException.
     */
    @Override
    public void onSuccess(Object barcode) {
        com.solsavel.minegocio.util.BarcodeGoManager.BarcodeResult result =
            (com.solsavel.minegocio.util.BarcodeGoManager.BarcodeResult) target;
        // Target must be a BarcodeResult; it receives the raw value of the barcode.
        result.onBarcodeResult(((com.google.mlkit.vision.barcode.common.Barcode) barcode).getRawValue());
    }

    /**
     * Stores the text under the key texto_final in the private preferences file named info.
     * Because apply() saves asynchronously, the call returns before the write reaches disk.
     */
    @Override
    public void setOnDone(String text) {
        InfoNegocioEdit infoNegocioEdit = (InfoNegocioEdit) target;
        infoNegocioEdit.getActivity()
            .getSharedPreferences("info", 0)
            .edit()
            .putString("texto_final", text)
            .apply();
    }

}
