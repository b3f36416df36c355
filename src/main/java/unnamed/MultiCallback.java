package unnamed;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Predicate;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.volley.VolleyError;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkInitializer;
import com.google.android.datatransport.runtime.scheduling.persistence.ClientHealthMetricsStore;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.material.bottomsheet.BottomSheetDragHandleView;
import com.google.android.material.button.MaterialButton;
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
 * Where one interface has several uses, the 'kind' field selects the behaviour.
 */
public final class MultiCallback implements
    AgendarPagosModal.OnEventsModal,
    com.google.android.gms.tasks.OnSuccessListener,
    androidx.core.view.accessibility.AccessibilityViewCommand,
    com.google.gson.internal.ObjectConstructor,
    com.solsavel.minegocio.modal.ProductoByCategoriaMultipleModal.SetOnSelectProductos,
    BarcodeGoManager.BarcodeResult,
    com.solsavel.minegocio.modal.SimpleTextoModal.OnDone,
    com.android.volley.Response.ErrorListener,
    com.google.android.material.shape.MaterialShapeDrawable.OnCornerSizeChangeListener,
    Predicate,
    BD_MiNegocio.InsertMultiple,
    com.android.billingclient.api.PurchasesResponseListener,
    com.google.android.material.internal.StaticLayoutBuilderConfigurer,
    com.google.android.datatransport.runtime.synchronization.SynchronizationGuard.CriticalSection {

    /**
     * kind picks the branch in construct, execute and onBarcodeResult; the other methods ignore
     * it. Each method casts target to its own expected type, so a target of another type throws
     * ClassCastException.
     */
    public final int kind;
    public final Object target;

    public MultiCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void configure(android.text.StaticLayout.Builder builder) {
        // Target must be a TextInputLayout; the builder takes the break strategy of its I.
        builder.setBreakStrategy(((com.google.android.material.textfield.TextInputLayout) target).I.getBreakStrategy());
    }

    @Override
    public Object construct() {
        // Kind 3 expects target to be a Constructor; every other kind expects a Class.
        switch (kind) {
            case 3:
                return com.google.gson.internal.ConstructorConstructor.e((java.lang.reflect.Constructor) target);
            default:
                return com.google.gson.internal.ConstructorConstructor.a((Class) target);
        }
    }

    @Override
    public void OnSelectProductos(List listByCategoria) {
        CotizacionWeb cotizacionWeb = (CotizacionWeb) target;
        ArrayList<Producto> selectedProducts = new ArrayList<>();
        // Only products whose tag is Boolean true are collected. A null tag counts as not
        // selected, and a non-Boolean tag throws.
        for (ProductoByCategoria element1 : (List<ProductoByCategoria>) listByCategoria) {
            ArrayList item = element1.productos;
            for (Producto producto : (ArrayList<Producto>)item) {
                Object tag = producto.tag;
                if (tag != null && (boolean) tag) {
                    selectedProducts.add(producto);
                }
            }
        }
        int size = selectedProducts.size();
        Activity activity = cotizacionWeb.activity;
        // Exactly 300 products still go ahead. Above that an alert shows and the method returns
        // before any dialog is built. An empty selection is not rejected; the dialog then asks
        // about 0 products.
        if (size > 300){
            Mensaje.showTextMessage(activity, "Maximo sólo se pueden subir 300 productos", null);
            return;
        }
        AlertDialog alertDialog = (new AlertDialog.Builder(activity)).a();
        View inflate1 = LayoutInflater.from(cotizacionWeb.activity).inflate(R.layout.dialog_upload_list, null, false);
        CheckBox stockCheckbox = inflate1.findViewById(R.id.mantenerStock);
        CheckBox weightCheckbox = inflate1.findViewById(R.id.medidaPeso);
        inflate1.findViewById(R.id.btn_cancel).setOnClickListener(new ConfirmSendClickListener(cotizacionWeb, alertDialog, selectedProducts, stockCheckbox, weightCheckbox));
        alertDialog.g(inflate1);
        ((TextView)inflate1.findViewById(R.id.valor)).setText("¿Subir " + String.valueOf(selectedProducts.size()) + " productos?");
        alertDialog.show();
    }

    @Override
    public void done(List text, List eventoMaps, boolean repeat) {
        ((AddIngresoEgreso) target).eventos = text;
    }

    @Override
    public Object execute() {
        // Kinds 15, 16 and 17 each make one store call. Every other kind schedules work for the
        // active contexts.
        switch (kind) {
            case 15:
                return ((ClientHealthMetricsStore) target).loadClientMetrics();
            case 16:
                return ((EventStore) target).cleanUp();
            case 17:
                Uploader uploader = (Uploader) target;
                uploader.i.resetClientMetrics();
                return null;
            default:
                WorkInitializer workInitializer = (WorkInitializer) target;
                // One schedule call per active context; with no active contexts nothing is
                // scheduled.
                for (TransportContext transportContext : workInitializer.b.loadActiveContexts()) {
                    workInitializer.c.schedule(transportContext, 1);
                }
                return null;
        }
    }

    @Override
    public void insert(SQLiteDatabase db) {
        // The rows of the target product list are removed through the database passed in.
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

    @Override
    public void onCornerSizeChange(float cornerSize) {
        MaterialButton materialButton = (MaterialButton) target;
        // For example, a cornerSize of 100f gives 11. The cast truncates, so 9f gives 0.
        int i = (int) (cornerSize * 0.11f);
        // The button is only updated and invalidated when the value actually changes, which avoids
        // redraws for the same size.
        if (materialButton.S != i) {
            materialButton.S = i;
            materialButton.v();
            materialButton.invalidate();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Every Volley error is reported as result(true), and the error itself is not logged.
        AdsDownloadListener listener = (AdsDownloadListener) target;
        Log.d("traza", "Error buffer ");
        listener.result(true);
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List list) {
        Reporte reporte = (Reporte) target;
        Log.d("traza", "code:" + billingResult.getResponseCode());
        // In Play Billing, code 0 is OK, purchase state 1 is PURCHASED and 2 is PENDING. Only
        // purchased items are consumed; pending ones are only logged.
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

    @Override
    public void onSuccess(Object barcode) {
        com.solsavel.minegocio.util.BarcodeGoManager.BarcodeResult result =
            (com.solsavel.minegocio.util.BarcodeGoManager.BarcodeResult) target;
        // Target must be a BarcodeResult; it receives the raw value of the barcode.
        result.onBarcodeResult(((com.google.mlkit.vision.barcode.common.Barcode) barcode).getRawValue());
    }

    @Override
    public boolean perform(View view, CommandArguments arguments) {
        BottomSheetDragHandleView bottomSheetDragHandleView = (BottomSheetDragHandleView) target;
        int boot = BottomSheetDragHandleView.B;
        // The result of the target's a() is returned as the outcome of the accessibility action.
        return bottomSheetDragHandleView.a();
    }

    @Override
    public void setOnDone(String text) {
        InfoNegocioEdit infoNegocioEdit = (InfoNegocioEdit) target;
        // Writes to the "info" preferences in mode 0 (MODE_PRIVATE); apply saves asynchronously.
        // If the fragment is detached, getActivity returns null and this throws.
        infoNegocioEdit.getActivity()
            .getSharedPreferences("info", 0)
            .edit()
            .putString("texto_final", text)
            .apply();
    }

    @Override
    public boolean test(Object obj) {
        // Target must itself be a Predicate.
        return Predicate.a(((Predicate) target), obj);
    }
}
