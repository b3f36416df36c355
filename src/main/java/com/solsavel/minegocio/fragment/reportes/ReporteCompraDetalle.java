/*
 * Shows one stored purchase, read from the fragment arguments under "compra": its header data,
 * product lines with subtotals, the recorded payments parsed from a JSON string, and the scheduled
 * payment reminders (Evento records) loaded in the background. Buttons let the user add a payment,
 * finish the purchase by paying the remainder, edit products and total in a full-screen dialog,
 * change the payment method and note, schedule payments and delete a recorded payment, while the
 * menu builds a PDF or deletes the purchase. The flows share state: compra, totalAbonado and the
 * textResta tag are recomputed by refreshPayments, and eventos is replaced by done().
 * refreshProducts ends by calling refreshPayments, and that must run before any handler reads
 * totalAbonado or the remaining amount stored in the textResta tag. done() persists schedule
 * changes and then calls refreshEvents to redraw the scheduled-payments row.
 */
package com.solsavel.minegocio.fragment.reportes;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modal.AgendarPagosModal;
import com.solsavel.minegocio.modal.FormaPagoListModal;
import com.solsavel.minegocio.modal.RecordatorioPagoModal;
import com.solsavel.minegocio.modal.SimpleTextoModal;
import com.solsavel.minegocio.modelo.CompraPedido;
import com.solsavel.minegocio.modelo.CompraProducto;
import com.solsavel.minegocio.modelo.CompraProductoEdit;
import com.solsavel.minegocio.modelo.Evento;
import com.solsavel.minegocio.modelo.FormaPago;
import com.solsavel.minegocio.modelo.Proveedor;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FechaHoraFormato;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ReportePDF;
import com.solsavel.minegocio.util.ValidarInput;
import com.solsavel.minegocio.view.ViewItemProductoCompraSimple;

import unnamed.ViewHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the AgendarPagosModal.OnEventsModal listener, so the scheduling modal reports its
 * result back through done(), which saves the events and redraws the scheduled-payments row.
 */
public class ReporteCompraDetalle extends Fragment implements View.OnClickListener, AgendarPagosModal.OnEventsModal{
    /**
     * The purchase parceled in the arguments, assigned in onViewCreated. Every handler reads it
     * and updates it in place, so the screen and the persisted record are kept in step through its
     * methods.
     */
    public CompraPedido compra;
    public String simboloMoneda;
    public FormatoDecimal formatoDecimal;
    /**
     * llAbonos holds one row per recorded payment, built by refreshPayments; llPagos holds one row
     * per scheduled Evento, built by refreshEvents.
     */
    public ViewGroup  llAbonos, llPagos;
    public TextView textSinAbonos, textSinPagos;
    public TextView textAbonado, textResta, textNota, textFormaPago;
    /**
     * Sum of the "p" amounts in the payments JSON, reset and recomputed on every refreshPayments.
     * The add-payment, edit and finish flows subtract it from the total to get the remaining
     * amount.
     */
    public float totalAbonado;
    public HorizontalScrollView scrollAbonos, scrollPagos ;
    public ProgressDialog progressDialog;
    /**
     * Set in the load task's onPreExecute so that onDestroyView can cancel the load.
     */
    private AsyncTask<Void, Void, List> loadTask;

    public TextView textTotalCompra;
    public ViewGroup llProductos;
    public AgendarPagosModal agendarPagosModal;
    /**
     * Untyped list of Evento objects scheduled for this purchase. It is null until the background
     * load finishes and is replaced by done(), so readers check for null before using it.
     */
    public List eventos;
    public FormaPagoListModal formaPagoListModal;
    public SimpleTextoModal notaModal;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed so that onCreateOptionsMenu is called and adds the PDF and delete icons.
        setHasOptionsMenu(true);
        simboloMoneda = AppConfig.getSimboloMoneda(getActivity());
        formatoDecimal = new FormatoDecimal(AppConfig.getTipoFormato(getActivity()));

        // A single non-cancellable dialog shared by the event load and the product-edit save.
        // onDestroyView dismisses it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.mensaje_leyendo_datos));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // Each modal is built once per view and reused by the click handlers, so its state (such
        // as the loaded payment methods) lasts for the life of the view.
        agendarPagosModal = new AgendarPagosModal(getActivity(), formatoDecimal, simboloMoneda, new FechaHoraFormato());
        formaPagoListModal = new FormaPagoListModal(getActivity());

        // The note editor accepts up to 200 characters over 5 lines, with multi-line text that
        // capitalizes sentences.
        notaModal = new SimpleTextoModal(getActivity());
        notaModal.setMaxLength(200) ;
        notaModal.setHintText(getString(R.string.ruta_entrega));
        notaModal.applyLineMode(5) ;
        notaModal.setInputMode(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

        View slidingTabsView = inflater.inflate(R.layout.fragment_reporte_compra_detalle, container, false);
        return slidingTabsView;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The arguments must carry a parcelable under "compra". Without it, the calls on compra
        // below throw.
        compra = getArguments().getParcelable("compra");

        TextView total  = (TextView) view.findViewById(R.id.text_total);
        // The header pairs the total label with the purchase folio, formatted by the same decimal
        // formatter used for amounts.
        ViewHelper.setConcat3(getString(R.string.text_total), " " , formatoDecimal.format.format(compra.getFolio()), total);

        TextView proveedor  = (TextView) view.findViewById(R.id.text_dato);
        proveedor.setText(compra.getNombreProveedor());
        TextView fecha  = (TextView) view.findViewById(R.id.text_fecha);
        ViewHelper.setConcat3(compra.getFecha(), "  " , compra.getHora(), fecha);
        TextView utilidad = (TextView) view.findViewById(R.id.text_utilidad);
        ViewHelper.setConcat3(getString(R.string.label_utilidad), " ", simboloMoneda, utilidad);
        TextView iva = (TextView) view.findViewById(R.id.text_iva);
        ViewHelper.setConcat3(getString(R.string.label_iva), " ", simboloMoneda, iva);
        TextView costo = (TextView) view.findViewById(R.id.text_total_inversion);
        ViewHelper.setConcat3(getString(R.string.no_proveedor), " ", simboloMoneda, costo);
        // Filled with the purchase total by refreshProducts, which runs again after every product
        // edit.
        textTotalCompra  = (TextView) view.findViewById(R.id.text_total_compra);
        ((TextView) view.findViewById(R.id.text_titulo_total)).setText(String.format(getString(R.string.etiqueta), simboloMoneda));
        ((TextView) view.findViewById(R.id.text_titulo_existencia)).setText(String.format(getString(R.string.h_existencia), simboloMoneda));

        textAbonado  = (TextView) view.findViewById(R.id.text_abonado);
        textResta = (TextView) view.findViewById(R.id.text_resta);
        llAbonos = (ViewGroup) view.findViewById(R.id.ll_compras) ;
        scrollAbonos = (HorizontalScrollView) view.findViewById(R.id.scroll_compras);
        llProductos = (ViewGroup) view.findViewById(R.id.ll_productos) ;

        textSinAbonos = (TextView) view.findViewById(R.id.text_abonos);
        llPagos  = (ViewGroup) view.findViewById(R.id.ll_pagos) ;
        scrollPagos = (HorizontalScrollView) view.findViewById(R.id.scroll_pagos);
        textSinPagos  = (TextView) view.findViewById(R.id.text_pagos);

        textFormaPago = (TextView) view.findViewById(R.id.text_forma_pago) ;
        // When no payment method is set, the generic "otros" string is shown instead.
        textFormaPago.setText(compra.getFormaPago() == null? getString(R.string.mensaje_otros)  : compra.getFormaPago().getNombre());
        textNota = (TextView) view.findViewById(R.id.text_nota) ;
        // A null or blank note also falls back to the generic string.
        textNota.setText(compra.getInfo() != null && !ValidarInput.isBlank(compra.getInfo()) ? compra.getInfo() :getString(R.string.mensaje_otros) ) ;

        // The provider is looked up by id on the main thread. Its company name is shown only when
        // it exists and is not empty; otherwise a placeholder of dots is shown.
        Proveedor proveedora = Proveedor.buscarPorFolio(getActivity(), compra.getIdProveedor()) ;
        if(proveedora != null){
            if(!proveedora.getEmpresa().equals("")){
                ((TextView)view.findViewById(R.id.text_cliente)).setText(proveedora.getEmpresa());
            }else {
                ((TextView)view.findViewById(R.id.text_cliente)).setText(".....");
            }
        }else{
            ((TextView)view.findViewById(R.id.text_cliente)).setText(".....");
        }

        // All of these buttons, plus the delete buttons created in refreshPayments, go to the
        // single onClick switch.
        view.findViewById(R.id.btn_editar).setOnClickListener(this);
        view.findViewById(R.id.btn_finalizar).setOnClickListener(this);
        view.findViewById(R.id.btn_editar_productos).setOnClickListener(this);
        view.findViewById(R.id.btn_agendar_pago).setOnClickListener(this);
        view.findViewById(R.id.btn_forma_pago).setOnClickListener(this);
        view.findViewById(R.id.btn_forma_pago_default).setOnClickListener(this);
        view.findViewById(R.id.btn_nota).setOnClickListener(this);

        new RecordatorioPagoModal(this.getContext());
        // Draws products and recorded payments synchronously, so totalAbonado and the
        // remaining-amount tag are set before any button handler reads them.
        refreshProducts();
        // The background load captures the activity when the task is built, so doInBackground
        // never calls getActivity off the main thread.
        new AsyncTask<Void, Void, List>() {
            private final FragmentActivity activity = getActivity();
            @Override
            protected void onPreExecute() {
                // The task registers itself so that onDestroyView can cancel it.
                loadTask = this;
                progressDialog.show();
            }
            @Override
            protected List doInBackground(Void... params) {
                // Payment methods are loaded only when the modal has none yet. Since the modal is
                // rebuilt in each onCreateView, this happens once per view.
                if(formaPagoListModal.getItems() == null){
                    formaPagoListModal.setItems(FormaPago.findAll(activity));
                }

                // Filters events by this purchase: clave is the folio as text, and tipo and
                // tipoPago are both 2. The filter is passed with mode 3 to Evento.findEventos.
                ContentValues cv = new ContentValues();
                cv.put("clave",String.valueOf(compra.getFolio()));
                cv.put("tipo",(Integer) 2);
                cv.put("tipoPago",(Integer) 2);
                return Evento.findEventos(activity, 3, cv);
            }

            @Override
            protected void onPostExecute(List result) {
                // Runs on the main thread. After cancel() it is not called, so a destroyed view is
                // never touched here.
                progressDialog.dismiss();
                eventos = result;

                // Draws either the event rows or the "no payments" text when the result is null or
                // empty.
                refreshEvents();
            }
        }.execute();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // cancel(false) lets doInBackground finish but stops onPostExecute, so no views are
        // touched after the view is destroyed.
        if(loadTask != null) loadTask.cancel(false);
        // Dismissed here so the dialog window does not outlive the view that owns it.
        progressDialog.dismiss();
    }
    /**
     * Rebuilds the product list from compra.getItems() and shows the purchase total, then redraws
     * the payments that depend on that total.
     */
    public final void refreshProducts(){
        textTotalCompra.setText(formatoDecimal.format.format(compra.getTotal()));
        llProductos.removeAllViews();
        int i = 0;
        for(CompraProducto val : compra.getItems()){
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.view_item_producto_duo_columnas, llProductos, false);

            // Shades every odd-indexed row: i=0 is plain, i=1 is shaded, i=2 is plain, and so on.
            if((i++)% 2 != 0){
                v.setBackgroundColor(getActivity().getColor(R.color.colorTextHint));
            }
            TextView producto = (TextView) v.findViewById(R.id.text_producto);
            producto.setText(val.getNombre());
            producto.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_shopping_basket_35px_primary,0,0,0);

            TextView costo = (TextView) v.findViewById(R.id.text_costo);
            costo.setText(formatoDecimal.format.format(val.getAddCantidad()));
            TextView precio = (TextView) v.findViewById(R.id.text_precio);
            precio.setText(formatoDecimal.format.format(val.getPCompra()));
            TextView total = (TextView) v.findViewById(R.id.text_subtotal);
            // The row subtotal is quantity times purchase price, for example 3 × 12.5 = 37.5. It
            // is for display only and is not summed here.
            total.setText(formatoDecimal.format.format(val.getAddCantidad() * val.getPCompra()));

            llProductos.addView(v);
        }

        // Payments are redrawn last because the remaining amount they show is taken from the total
        // just displayed.
        refreshPayments();
    }
    /**
     * Parses compra.getPagos() as a JSON array of objects with a numeric "p" amount and a string
     * "f". It rebuilds the payment rows newest first, recomputes totalAbonado, and stores the
     * remaining amount both as text and as the Float tag on textResta. A JSONException stops the
     * work partway: the rows are already cleared, and the totals may be unchanged or partial.
     */
    public final void refreshPayments(){
        try {
            llAbonos.removeAllViews();
            JSONArray jArray = new JSONArray(compra.getPagos());
            int tam = jArray.length();
            if(tam < 1){
                textSinAbonos.setVisibility(View.VISIBLE);
            }else{
                textSinAbonos.setVisibility(View.GONE);
            }
            totalAbonado = 0;
            for (int t = 0; t < tam; t++) {
                // Walks the array backwards: with 3 entries it reads indexes 2, 1, 0, so the last
                // stored payment appears first.
                JSONObject json = jArray.getJSONObject(tam - t -1) ;

                View v = LayoutInflater.from(getActivity()).inflate(R.layout.view_item_abonado, llAbonos, false);

                // Amounts are added as floats, so long payment lists can show small rounding drift
                // before formatting.
                float p = (float) json.getDouble("p");
                totalAbonado += p;

                String f = json.getString("f");

                TextView fecha = (TextView) v.findViewById(R.id.text_fecha);
                // Only the text without its last 9 characters is shown, which assumes "f" is at
                // least 9 characters long. For a 19-character value, the first 10 characters are
                // shown.
                fecha.setText(f.substring(0,f.length() - 9));

                TextView valor = (TextView) v.findViewById(R.id.text_valor);
                valor.setText(simboloMoneda + formatoDecimal.format.format(p));

                ImageButton btn = (ImageButton) v.findViewById(R.id.btn_descartar);
                // The delete button goes to the btn_descartar case of onClick.
                btn.setOnClickListener(this);
                // The tag keeps the full, untrimmed "f" string because the delete handler passes
                // it to removePago to pick out which payment to remove.
                btn.setTag(f);

                llAbonos.addView(v);
            }

            // Scrolls back to the start so the newest payment, drawn first, is visible.
            scrollAbonos.scrollTo(0,0);
            textAbonado.setText(formatoDecimal.format.format(totalAbonado));
            // Remaining = total − paid, for example 500 − (100 + 150) = 250. It goes negative if
            // the payments exceed the total.
            float v = compra.getTotal() - totalAbonado;
            textResta.setText(formatoDecimal.format.format(v));
            // Autoboxed as a Float, which the scheduling and edit flows cast back with (Float)
            // getTag().
            textResta.setTag(v);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Adds two icons shown always: id 40 deletes the purchase and id 30 builds the PDF.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            // Builds a white-tinted copy of the bitmap icon. mutate() before setTint keeps the
            // tint off any other drawable that shares this state.
            Drawable baseDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.account_heading_default));
            Drawable drawable =  baseDrawable.mutate() ;
            drawable.setTint(Color.WHITE);

            menu.add(Menu.NONE, 40, 0, "").setIcon(R.drawable.ic_delete_button_32px).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.add(Menu.NONE, 30, 0, "").setIcon(drawable).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }catch (Exception e){
            e.printStackTrace();
            // On any failure the menu is cleared first so the items are not added twice, then both
            // items are added again using the untinted resource icon.
            menu.clear();
            menu.add(Menu.NONE, 40, 0, "").setIcon(R.drawable.ic_delete_button_32px).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.add(Menu.NONE, 30, 0, "").setIcon(R.drawable.account_heading_default).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

    }
    /**
     * Id 30 builds a PDF of the purchase and shows an error message if that throws. Id 40 asks for
     * confirmation and then deletes the purchase.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if ((item.getItemId() == 30)) {
            try {
                ReportePDF pdf = new ReportePDF(getActivity());
                pdf.buildOrderReport(compra);
            } catch (Exception e) {
                e.printStackTrace();
                Mensaje.showTextMessage(getActivity(), getString(R.string.mensaje_error_generar_pdf), null);
            }
        }else if ((item.getItemId() == 40)) {
            Mensaje.showConfirm(getActivity(), null, R.string.mensaje_eliminar_compra_confirm, new Mensaje.TaskPostMsj() {
                @Override
                public void postMsj() {
                    if (compra.delete(getActivity())) {
                        // Before leaving, done(null, null, true) deletes every stored event of
                        // this purchase, so no reminders outlive it.
                        done(null, null, true);

                        // Returns RESULT_OK to the caller and closes with the slide-down
                        // animation.
                        getActivity().setResult(getActivity().RESULT_OK);
                        getActivity().finish();
                        getActivity().overridePendingTransition(0, R.anim.desaparecer_animacion_hacia_abajo);
                        Toast.makeText(getActivity(), R.string.mensaje_exito_eliminarr, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), R.string.mensaje_error_eliminar, Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 1041 is the code used by btn_agendar_pago. The scheduling modal opens whether or not the
        // permission was granted.
        if(requestCode == 1041){
            agendarPagosModal.showWithEvents((Float) textResta.getTag(), eventos, this) ;
        }
    }
    /**
     * Persists one payment through registrarPago. On success it redraws the payments, so
     * totalAbonado and the remaining tag include the new amount. confirmFinish uses the returned
     * result to decide whether to close the screen.
     */
    public static boolean savePayment(ReporteCompraDetalle detalle, float pago) {
        boolean savePay = detalle.compra.registrarPago(detalle.getActivity(), pago);
        if (savePay) {
            detalle.refreshPayments();
            Toast.makeText(detalle.getActivity(), R.string.mensaje_registrado, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(detalle.getActivity(), R.string.mensaje_error_registro, Toast.LENGTH_SHORT).show();
        }
        return savePay;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case  R.id.btn_nota:
                // The editor opens with the current note. The label is updated only if updateInfo
                // succeeds, and an empty result shows the generic string, while a note of only
                // spaces is shown as is.
                notaModal.showForResult(compra.getInfo(), new SimpleTextoModal.OnDone() {
                    @Override
                    public void setOnDone(String text) {
                        if (compra.updateInfo(getActivity(), text)) {
                            textNota.setText(compra.getInfo() != null && !compra.getInfo().equals("") ? compra.getInfo() : getString(R.string.mensaje_otros));
                        }
                    }
                });
                break;
            // Clears the payment method; the label changes only when the update succeeds.
            case R.id.btn_forma_pago_default:
                if(compra.updateFormaPago(getActivity(), null)){
                    textFormaPago.setText(getString(R.string.mensaje_otros)) ;
                }
                break;
            case R.id.btn_forma_pago:
                // The list modal reports two kinds of events: editing a method matters only when
                // it is the one set on this purchase, and picking a method assigns it.
                formaPagoListModal.showForListener(new FormaPagoListModal.OnFormaPagoListener() {
                    @Override
                    public void editFormaPago(FormaPago val) {
                        // Ids are compared so that only an edit to the current method updates it.
                        // A method whose name came back null is cleared from the purchase.
                        if(compra.getFormaPago() != null && compra.getFormaPago().getId() == val.getId()){
                            if(val.getNombre() == null){
                                if(compra.updateFormaPago(getActivity(), null)){
                                    textFormaPago.setText(getString(R.string.mensaje_otros)) ;
                                }
                            }else {
                                if(compra.updateFormaPago(getActivity(), val)){
                                    textFormaPago.setText(compra.getFormaPago().getNombre()) ;
                                }
                            }
                        }
                    }

                    @Override
                    public void selectFormaPago(FormaPago val) {
                        // After a successful update, the label reads the name back from compra
                        // rather than from val.
                        if(compra.updateFormaPago(getActivity(),val)){

                            textFormaPago.setText(compra.getFormaPago().getNombre()) ;
                        }
                    }
                });
                break;
            case R.id.btn_agendar_pago:
                // On Android 13 and later, notifications need a runtime permission. The modal then
                // opens from onRequestPermissionsResult under the same code 1041.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1041);
                }else{
                    // Passes the remaining amount from the textResta tag and the currently loaded
                    // events, which may still be null if the load has not finished.
                    agendarPagosModal.showWithEvents((Float) textResta.getTag(), eventos, ReporteCompraDetalle.this) ;
                }

                break;
            case R.id.btn_editar_productos: {
                // Builds a full-screen dialog with one editable row per product, live subtotal and
                // remaining totals, and a save button that writes the new items and total.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                final AlertDialog dialog = builder.create();

                View editView = LayoutInflater.from(getActivity()).inflate(R.layout.view_editar_venta, null, false);
                final ViewGroup productos = (ViewGroup) editView.findViewById(R.id.ll_productos);

                final TextView subTotal = (TextView) editView.findViewById(R.id.text_value3);
                TextView abonos = (TextView) editView.findViewById(R.id.text_value);
                // The dialog opens showing paid, subtotal and remaining, computed from the current
                // total and totalAbonado.
                abonos.setText(formatoDecimal.format.format(totalAbonado));
                final TextView restante = (TextView) editView.findViewById(R.id.text_value2);
                subTotal.setText(formatoDecimal.format.format(compra.getTotal()));
                restante.setText(formatoDecimal.format.format(compra.getTotal() - totalAbonado));

                final ImageButton btn = (ImageButton) editView.findViewById(R.id.btn_guardar) ;

                // The save button's tag is a change flag: it stays FALSE until a row is changed or
                // deleted, and if still FALSE the save button just closes the dialog.
                btn.setTag(Boolean.FALSE) ;

                // One listener is shared by all product rows and recomputes the totals from the
                // rows themselves.
                ViewItemProductoCompraSimple.OnChangeItemListener listener = new ViewItemProductoCompraSimple.OnChangeItemListener() {
                    // Sums the subtotals of the visible rows. If any visible row returns null,
                    // both totals show "..." and nothing more is computed. Example: rows of 20 and
                    // 30 with 60 already paid give subtotal 50 and remaining −10, shown in red.
                    @Override
                    public void onChange() {
                        btn.setTag(Boolean.TRUE);

                        Float sub = 0f;
                        for (int i = 0 ; i < productos.getChildCount() ; i++){
                            ViewItemProductoCompraSimple temp = (ViewItemProductoCompraSimple) productos.getChildAt(i);
                            if(temp.getVisibility() == View.VISIBLE){
                                Float total = temp.getSubTotal() ;
                                if(total != null) {
                                    sub += total;
                                }else{
                                    subTotal.setText("...");
                                    restante.setText("...");
                                    return;
                                }
                            }
                        }

                        float resta = sub - totalAbonado;
                        subTotal.setText(formatoDecimal.format.format(sub));
                        restante.setText(formatoDecimal.format.format(resta));

                        if(resta < 0){
                            restante.setTextColor(Color.RED);
                        }else{
                            restante.setTextColor(getActivity().getColor(R.color.colorPrimary));
                        }
                    }

                    // A row can be removed only while at least two rows are visible, so the
                    // purchase keeps at least one product.
                    @Override
                    public void onDelete(final ViewItemProductoCompraSimple itemProductoV) {
                        btn.setTag(Boolean.TRUE) ;

                        int cont = 0;
                        for (int i = 0 ; i < productos.getChildCount() ; i++){
                            View temp = productos.getChildAt(i);
                            if(temp.getVisibility() == View.VISIBLE ){
                                // Counting stops at the second visible row, so cont is at most 2.
                                if(++cont > 1){
                                    break;
                                }
                            }
                        }

                        if(cont < 2){
                            Toast.makeText(getActivity(), R.string.mensaje_min_venta, Toast.LENGTH_LONG).show();
                            return;
                        }

                        // The row fades out and then becomes GONE, and the totals are recomputed.
                        // It stays a child of the container.
                        Animation animSlideDown = AnimationUtils.loadAnimation(getActivity(),android.R.anim.fade_out);
                        animSlideDown.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                itemProductoV.setVisibility(View.GONE);
                                onChange();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        itemProductoV.startAnimation(animSlideDown);
                    }
                };

                // Each row wraps one CompraProducto and reports edits through the shared listener.
                for (CompraProducto val : compra.getItems()){
                    productos.addView(new ViewItemProductoCompraSimple(getActivity(), val, listener));
                }

                editView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }) ;
                // Hides the keyboard, closes without saving when nothing changed, and otherwise
                // asks for confirmation before saving.
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {

                        if(getActivity() != null) {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            }
                        }

                        if(!(Boolean) v.getTag()) {
                            dialog.dismiss();
                            return;
                        }

                        Mensaje.showConfirm(getActivity(), null, R.string.mensaje_editar_compra, new Mensaje.TaskPostMsj() {
                            @Override
                            public void postMsj() {
                                final ArrayList<CompraProductoEdit> list = new ArrayList<>() ;

                                // Reads every child row, including hidden ones. If any row returns
                                // null, a toast is shown and the save stops with the dialog left
                                // open.
                                for (int i = 0 ; i < productos.getChildCount() ; i++){
                                    ViewItemProductoCompraSimple temp = (ViewItemProductoCompraSimple) productos.getChildAt(i);

                                    CompraProductoEdit val = temp.getCompraProductoEdit() ;
                                    if(val == null){
                                        Toast.makeText(getActivity(), getString(R.string.mensaje_campos_vacios), Toast.LENGTH_SHORT).show();
                                        return;
                                    }

                                    list.add(val);
                                }

                                // The new total is parsed back from the displayed subtotal text,
                                // so it matches the last onChange result.
                                final float total = formatoDecimal.parse(subTotal.getText().toString()) ;
                                // The new total must cover what has already been paid. Otherwise a
                                // message explains it and nothing is saved.
                                if(total >= totalAbonado){
                                    // The save task is built here but runs only once any finishing
                                    // confirmation below is given.
                                    final AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
                                        private final FragmentActivity activity = getActivity();
                                        @Override
                                        protected void onPreExecute() {
                                            progressDialog.show();
                                        }
                                        @Override
                                        protected Boolean doInBackground(Void... params) {
                                            // Writes the items and new total in the background,
                                            // using the activity captured when the task was built.
                                            return compra.updateItemsAndTotal(activity, total, list);
                                        }

                                        @Override
                                        protected void onPostExecute(Boolean result) {
                                            // The save is not cancelled with the view, but there is
                                            // no screen left to update once the view is gone.
                                            if(getView() == null) return;
                                            progressDialog.dismiss();
                                            if(result){
                                                // Status 1 was set by the fully-paid branch before
                                                // the task ran. In that case the screen closes,
                                                // stored events are cleared and the updated purchase
                                                // is returned to the caller.
                                                if(compra.getStatus() == 1){
                                                    done(null, null, true);

                                                    Intent i = new Intent();
                                                    i.putExtra("compra", compra);
                                                    getActivity().setResult(getActivity().RESULT_OK, i);
                                                    getActivity().finish();
                                                    getActivity().overridePendingTransition(0, R.anim.desaparecer_animacion_hacia_abajo);
                                                }else {
                                                    // Otherwise products and payments are redrawn, which
                                                    // stores the new remaining amount in the textResta
                                                    // tag that is read next.
                                                    refreshProducts();

                                                    if (eventos != null && eventos.size() > 0) {
                                                        // The new remaining amount after the edit.
                                                        Float vvv = (Float) textResta.getTag();

                                                        Float sum = 0f;
                                                        for (Object obj : eventos) {
                                                            sum += ((Evento) obj).getPago();
                                                        }

                                                        // When scheduled payments add up to more than what
                                                        // is now owed, for example 100 + 100 against 150,
                                                        // the user is offered to edit the schedule.
                                                        if (sum > vvv) {
                                                            Mensaje.showConfirm(getContext(), null, R.string.mensaje_edicion_pagos, new Mensaje.TaskPostMsj() {
                                                                @Override
                                                                public void postMsj() {
                                                                    agendarPagosModal.showWithEvents(vvv, eventos, new AgendarPagosModal.OnEventsModal() {
                                                                        @Override
                                                                        public void done(List eventsNew, List eventsUpdate, boolean RemoveAll) {
                                                                            // Stores the events and redraws the payments row
                                                                            // through the fragment's own handler.
                                                                            ReporteCompraDetalle.this.done(eventsNew, eventsUpdate, RemoveAll);
                                                                        }
                                                                    });
                                                                }
                                                            });
                                                        }
                                                    }
                                                }
                                                // The edit dialog closes only after a successful
                                                // save.
                                                dialog.dismiss();
                                            }else{
                                                // A failed save replaces the status 1 set for
                                                // finishing with 2, so the purchase in memory is not
                                                // left finished.
                                                if(compra.getStatus() == 1){
                                                    compra.setStatus(2);
                                                }
                                                Toast.makeText(getActivity(), R.string.mensaje_error_registro, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    };

                                    //si se paga al 100% entonces se finaliza la compra.
                                    if (formatoDecimal.format.format(total).equals(formatoDecimal.format.format(totalAbonado))) {
                                        // Reached when the new total and the paid amount format to
                                        // the same text, so differences below the display
                                        // precision count as fully paid. The user confirms
                                        // finishing, and status 1 is set before the task runs.
                                        String mensaje = ViewHelper.concat3(getString(R.string.mensaje_confirm_finalizar), " ", compra.getFecha());
                                        Mensaje.showConfirmText(getActivity(), null, mensaje, new Mensaje.TaskPostMsj() {
                                            @Override
                                            public void postMsj() {
                                                compra.setStatus(1);
                                                task.execute();
                                            }
                                        });
                                    } else {
                                        // Not fully paid: the save runs right away without
                                        // changing the status.
                                        task.execute();
                                    }
                                }else{
                                    // The edited total is less than what has already been paid.
                                    Mensaje.showMessage(getActivity(), null, R.string.mensaje_monto_menor_abonado, null);
                                }
                            }
                        });
                    }
                });

                // The dialog is shown first, then its window is stretched to match its parent and
                // given the transparent color background.
                dialog.setView(editView);
                dialog.show();

                //OBTENER MAXIMO TAMAYO
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                // Without a window, the sizing is skipped and the dialog keeps its default size.
                if(dialog.getWindow() == null) return;

                layoutParams.copyFrom(dialog.getWindow().getAttributes());
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

                dialog.getWindow().setAttributes(layoutParams);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getActivity().getColor(R.color.invisible)));
                break;
            }
            // The button's tag is the full "f" string of the payment. After a successful removal
            // the payments, paid total and remaining amount are redrawn.
            case R.id.btn_descartar://eliminar PAGO
                Mensaje.showConfirm(getActivity(), null, R.string.mensaje_eliminar_pago_confirm, new Mensaje.TaskPostMsj() {
                    @Override
                    public void postMsj() {
                        if(compra.removePago(getActivity(), v.getTag().toString())){
                            refreshPayments();
                            Log.d("traza", "eliminar:"+v.getTag().toString());
                        }else{
                            Toast.makeText(getActivity(), R.string.mensaje_error_registro, Toast.LENGTH_SHORT).show();
                        }

                    }
                });

                break;
            case R.id.btn_finalizar:
                confirmFinish();
                break;
            // Opens a small dialog to record one payment of the amount typed.
            case R.id.btn_editar: {
                View abonarView = LayoutInflater.from(getActivity()).inflate(R.layout.view_abonar, null, false);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setView(abonarView);
                final AlertDialog dialog = builder.create();
                final EditText textPago = (EditText) abonarView.findViewById(R.id.edit_pago);
                abonarView.findViewById(R.id.btn_guardar).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (view.getId() == R.id.btn_guardar) {
                            try {
                                // Non-numeric input shows an invalid-value toast. The dialog is
                                // dismissed only once parsing succeeds.
                                float pago = Float.parseFloat(textPago.getText().toString());
                                dialog.dismiss();
                                //abonar
                                if (compra.getTotal() - totalAbonado - pago <= 0) {
                                    Mensaje.showConfirm(getActivity(), null, R.string.mensaje_abono_total, new Mensaje.TaskPostMsj() {
                                        @Override
                                        public void postMsj() {
                                            confirmFinish();
                                        }
                                    });
                                    return;
                                }
                                savePayment(ReporteCompraDetalle.this, pago);
                            } catch (NumberFormatException e) {
                                Toast.makeText(getActivity(), R.string.mensaje_valor_invalido, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
                dialog.show();
                break;
            }
        }
    }
    /**
     * After confirmation, sets status 1 and records the whole remainder as one payment. On success
     * it clears stored events and returns the purchase to the caller; on failure it sets status 2.
     */
    public final void confirmFinish(){
        String mensaje = ViewHelper.concat3(getString(R.string.mensaje_confirm_finalizar), " ", compra.getFecha()) ;
        Mensaje.showConfirmText(getActivity(), null, mensaje, new Mensaje.TaskPostMsj() {
            @Override
            public void postMsj() {
                // For example, total 500 with 320 paid records a payment of 180.
                float pagoSinIva = compra.getTotal() - totalAbonado ;

                compra.setStatus(1);
                if(savePayment(ReporteCompraDetalle.this, pagoSinIva)){
                    done(null, null, true);

                    Intent i = new Intent();
                    i.putExtra("compra", compra);
                    getActivity().setResult(getActivity().RESULT_OK, i);
                    getActivity().finish();
                    getActivity().overridePendingTransition(0, R.anim.desaparecer_animacion_hacia_abajo);
                }else{
                    compra.setStatus(2);
                }
            }
        });
    }

    @Override
    public void done(List eventsNew, List eventsUpdate, boolean updateAll) {
        if (updateAll) {
            Log.d("traza", "true new list");
            if(eventos != null) {
                for (Object obj : eventos) {
                    Evento eventoLocal = (Evento) obj;
                    eventoLocal.delete(getActivity());
                }
            }

            if(eventsNew != null){
                for (Object obj : eventsNew){
                    Evento eventoLocal = (Evento) obj;

                    eventoLocal.setClave(String.valueOf(compra.getFolio()));
                    eventoLocal.setTipoPago(2);
                    eventoLocal.save(getActivity(), true);
                }
            }
        }else {
            // status 3: borrar, 1: nuevo, 2: actualizar
            Evento eventoLocal ;
            for (Object obj : eventsUpdate){
                eventoLocal = (Evento) obj;
                // Events with no status are left as they are.
                if(eventoLocal.getStatus() == null) continue;

                switch (eventoLocal.getStatus()){
                    case 3:
                        Log.d("traza", "STATUS_DELETE");
                        eventoLocal.delete(getActivity());
                        break;
                    case 1:
                        Log.d("traza", "STATUS_NEW");
                        eventoLocal.setClave(String.valueOf(compra.getFolio()));
                        eventoLocal.setTipoPago(2);
                        eventoLocal.save(getActivity(), true);
                        break;
                    case 2:
                        Log.d("traza", "tSTATUS_UPDATE");
                        eventoLocal.delete(getActivity());

                        // An updated event is deleted, stripped of its id and saved again under
                        // this folio, so it is stored as a new record.
                        eventoLocal.clearId();
                        eventoLocal.setClave(String.valueOf(compra.getFolio()));
                        eventoLocal.setTipoPago(2);
                        eventoLocal.save(getActivity(), true);
                        break;
                }
            }
        }

        // After the delete-all calls with null, eventos becomes null and refreshEvents shows the
        // "no payments" text.
        eventos = eventsNew ;

        refreshEvents();
    }

    /**
     * Rebuilds one row per scheduled Evento, showing its date and amount. The view returned by
     * ViewHelper is hidden, so the rows have no delete control.
     */
    public final void refreshEvents(){
        llPagos.removeAllViews();
        if(eventos == null || eventos.isEmpty()){
            textSinPagos.setVisibility(View.VISIBLE);
            return;
        }
        textSinPagos.setVisibility(View.GONE);
        for (Object obj : eventos){
            Evento pago = (Evento) obj;

            View v = LayoutInflater.from(getActivity()).inflate(R.layout.view_item_pago, llPagos, false);

            TextView fecha = (TextView) v.findViewById(R.id.text_fecha);
            fecha.setText(pago.getFecha());

            TextView valor = (TextView) v.findViewById(R.id.text_valor);
            ViewHelper.setTextAndFindView(simboloMoneda, formatoDecimal.format.format(pago.getPago().floatValue()), valor, v, R.id.btn_eliminar).setVisibility(View.GONE);

            llPagos.addView(v);
        }
        // Scrolls back to the start so the first scheduled payment is visible.
        scrollPagos.scrollTo(0,0);
    }
}
