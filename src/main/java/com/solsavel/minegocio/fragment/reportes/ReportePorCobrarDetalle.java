/*
 * Shows one sale that is still being collected, with its products, its payment history, its
 * balance and its scheduled payment events, and lets the user add or remove payments, finish the
 * sale, edit its products and edit its details. The sale arrives as a JSON string in the arguments
 * or the saved state. Its payments live in `venta.pagos` as a JSON array of objects, each with an
 * `f` timestamp and a `p` amount. `registrarPago` appends to that array, the payment-delete
 * handler filters it, and `mostrarPagos` rebuilds the list from it and recomputes `totalPagado`
 * and the balance. Event loading, payment saves and product edits read that balance from
 * `totalPagado` or from the tag on `saldoText`. Scheduled events are loaded in a background task
 * when the view is created, and are replaced through `done`, which `AgendarPagosModal` calls back.
 */
package com.solsavel.minegocio.fragment.reportes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modal.AgendarPagosModal;
import com.solsavel.minegocio.modal.EtiquetaModal;
import com.solsavel.minegocio.modal.FormaPagoListModal;
import com.solsavel.minegocio.modal.RecordatorioPagoModal;
import com.solsavel.minegocio.modelo.BD_MiNegocio;
import com.solsavel.minegocio.modelo.Cliente;
import com.solsavel.minegocio.modelo.Evento;
import com.solsavel.minegocio.modelo.FormaPago;
import com.solsavel.minegocio.modelo.Venta;
import com.solsavel.minegocio.modelo.VentaProducto;
import com.solsavel.minegocio.modelo.VentaProductoEdit;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FechaHoraFormato;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ReportePDF;
import com.solsavel.minegocio.view.ViewItemProductoVentaSimple;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ViewHelper;

/**
 * Implements `AgendarPagosModal.OnEventsModal` so the scheduling modal can hand back the edited
 * events through `done`. One click listener serves every button, including the per-row buttons
 * built for payments and events.
 */
public class ReportePorCobrarDetalle extends Fragment implements View.OnClickListener, AgendarPagosModal.OnEventsModal {
    /**
     * Shared by the PDF export, event loading, payment saves and deletes, and the product edit. It
     * is created in `onCreateView`, so every one of those paths must run after that.
     */
    private ProgressDialog progressDialog;
    /**
     * Holds the event-loading task once it starts, so `onDestroyView` can cancel it.
     */
    private AsyncTask<Void, Void, List> task;
    private FormatoDecimal formatoDecimal;
    /**
     * The sale on screen. Handlers change this in-memory copy only after a database update
     * succeeds, and it is serialized back for saved state and for the result intent.
     */
    private Venta venta;
    /**
     * Looked up only when the sale has a non-zero client id. It stays null otherwise, or when no
     * client matches, and the event reminder then receives empty contact strings.
     */
    private Cliente cliente;
    private String moneda;
    private TextView pagadoText;
    private TextView saldoText;
    private ViewGroup pagosContainer;
    private TextView totalText;
    private TextView etiquetaText;
    private TextView formaPagoText;
    private TextView notaText;
    private ViewGroup productosContainer;
    private TextView sinPagosText;
    /**
     * Sum of every `p` amount, rebuilt from zero in `mostrarPagos`. For example, payments of 100
     * and 50.5 give 150.5. `confirmarVenta`, payment registration and the product-edit dialog read
     * it to work out what is still owed.
     */
    private float totalPagado;

    private RecordatorioPagoModal recordatorioModal;
    private AgendarPagosModal agendarModal;
    private HorizontalScrollView pagosScroll;
    private ViewGroup eventosContainer;

    private HorizontalScrollView eventosScroll;

    private TextView sinEventosText;
    /**
     * Raw list of `Evento` objects for this sale. It is null until the background load finishes,
     * and `done` replaces it afterwards with whatever list the scheduling modal returns.
     */
    private List eventos;
    private FormaPagoListModal formaPagoModal;
    private EtiquetaModal etiquetaModal;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them. All data
     * comes from arguments or saved state instead.
     */
    public ReportePorCobrarDetalle() {
    }

    /**
     * Adds two always-visible icon items: id 40, whose handler deletes the sale, and id 30, which
     * exports a PDF. The PDF icon is decoded into a bitmap drawable so that a mutated copy can be
     * tinted white without changing the shared resource.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            Drawable drawable = new BitmapDrawable(getResources(),
                    BitmapFactory.decodeResource(
                            getResources(),
                            R.drawable.vector_pdf
                    )
            );
            drawable.mutate().setTint(0xffffffff);

            menu.add(0, 40, 0, "")
                    .setIcon(R.drawable.vector_guardar_evento)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            menu.add(0, 30, 0, "")
                    .setIcon(drawable)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } catch (Exception ex) {
            ex.printStackTrace();

            // Whatever the try block added before the exception is removed first, so the fallback
            // does not leave duplicate items. The fallback uses the untinted vector icon.
            menu.clear();

            menu.add(0, 40, 0, "")
                    .setIcon(R.drawable.vector_guardar_evento)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            menu.add(0, 30, 0, "")
                    .setIcon(R.drawable.vector_pdf)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The PDF is drawn on the main thread between `show` and `dismiss`. The dismiss sits after
        // the catch, so the dialog closes whether or not drawing throws.
        if (item.getItemId() == 30) {
            progressDialog.show();

            try {
                ReportePDF pdf = new ReportePDF(getActivity());
                int tipoDocumento = AppConfig.getFormatoPdfVentas(getActivity());

                // The PDF-format setting chooses the layout: value 2 draws the ticket layout, and
                // any other value draws the full sale report. The loaded events are passed either
                // way, and may still be null if the background load has not finished.
                if (tipoDocumento == 2)
                    pdf.drawSaleTicket(venta, eventos);
                else
                    pdf.drawSaleReport(venta, eventos);
            } catch (Exception e) {
                e.printStackTrace();

                Mensaje.showTextMessage(getActivity(), getString(R.string.error_al_generar_documento), null);
            }

            progressDialog.dismiss();

            return true;
        }

        // Asks for confirmation and then deletes the whole sale through `venta.delete`.
        if (item.getItemId() == 40) {
            Mensaje.showConfirm(
                    getActivity(),
                    R.string.guardar_venta,
                    R.string.guardar_la_venta,
                    new Mensaje.TaskPostMsj() {
                        @Override
                        public void postMsj() {
                            // Once the sale is deleted its scheduled events are removed and the
                            // activity closes with RESULT_OK. On failure the screen stays open.
                            if (venta.delete(getActivity())) {
                                // Passing `updated` as true with no saved list deletes every
                                // loaded event and leaves `eventos` null.
                                done(null, null, true);

                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().finish();
                                getActivity().overridePendingTransition(0, R.anim.exit_to_left);

                                Toast.makeText(getActivity(), R.string.txt_item_delete, Toast.LENGTH_SHORT).show();
                            }
                            else {
                                Toast.makeText(getActivity(), R.string.txt_item_no_delete, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
            );

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Everything that `onViewCreated` and the click handlers rely on is built here before the
        // layout is returned: the progress dialog, the currency symbol, the number formatter and
        // the modals.
        setHasOptionsMenu(true);

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.por_favor_espere));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        moneda = AppConfig.getSimboloMoneda(getActivity());
        // The format setting is handed to `FormatoDecimal`, which then formats every amount on
        // screen and parses the total typed in the product-edit dialog.
        int decimales = AppConfig.getTipoFormato(getActivity());
        formatoDecimal = new FormatoDecimal(decimales);

        agendarModal = new AgendarPagosModal(
                getActivity(),
                formatoDecimal,
                moneda,
                new FechaHoraFormato()
        );

        formaPagoModal = new FormaPagoListModal(getActivity());
        etiquetaModal = new EtiquetaModal(getActivity());
        // `editMode` is switched on before the label modal is first shown from the label button.
        etiquetaModal.editMode = true;

        return inflater.inflate(
                R.layout.fragment_reporte_por_cobrar_detalle,
                container,
                false
        );
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d("traza", "saveInstance");
        outState.putString("venta", venta.toJson());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Saved state takes priority over arguments, and both use the key `venta`, so on first
        // creation the arguments must hold that key.
        String string = savedInstanceState == null
                ? getArguments().getString("venta")
                : savedInstanceState.getString("venta");
        venta = new Venta(string);

        TextView caption = (TextView) view.findViewById(R.id.tvCaptionFolio);
        ViewHelper.setConcat3(getString(R.string.folio), " ", String.valueOf(venta.folio), caption);

        TextView nombre = (TextView) view.findViewById(R.id.tvVentaNombre);
        nombre.setText(venta.nombreCliente);

        TextView fecha = (TextView) view.findViewById(R.id.tvFecha);
        ViewHelper.setConcat3(venta.fecha, "  ", venta.hora, fecha);

        TextView captionTotal = (TextView) view.findViewById(R.id.tvCaptionTotal);
        ViewHelper.setConcat3(getString(R.string.importe), " ", moneda, captionTotal);

        TextView captionPagado = (TextView) view.findViewById(R.id.tvCaptionPagado);
        ViewHelper.setConcat3(getString(R.string.pagado), " ", moneda, captionPagado);

        TextView captionSaldo = (TextView) view.findViewById(R.id.tvCaptionSaldo);
        ViewHelper.setConcat3(getString(R.string.saldo), " ", moneda, captionSaldo);

        totalText = (TextView) view.findViewById(R.id.tvVentaTotal);

        TextView entradaImporte = view.findViewById(R.id.tvCaptionEntradaImporte);
        TextView entradaPagado = view.findViewById(R.id.tvCaptionEntradaPagado);

        entradaImporte.setText(String.format(getString(R.string.importe_m_inicial), moneda));
        entradaPagado.setText(String.format(getString(R.string.importe_m_a_cobrar), moneda));

        notaText = view.findViewById(R.id.tvVentaNota);
        // The sale's `direccion` field fills the note line, and an empty value shows the
        // placeholder text. The note editor under `btnEditUltimaNota` writes back to this same
        // field.
        notaText.setText(venta.direccion.equals("") ? getString(R.string.sin_especificar) : venta.direccion);

        formaPagoText = view.findViewById(R.id.tvVentaFormaPago);
        formaPagoText.setText(venta.formaPago == null ? getString(R.string.sin_especificar) : venta.formaPago.getNombre());

        etiquetaText = view.findViewById(R.id.tvVentaEtiqueta);
        etiquetaText.setText(venta.etiqueta == null || venta.etiqueta.equals("") ? getString(R.string.sin_especificar) : venta.etiqueta);

        pagadoText = (TextView) view.findViewById(R.id.tv_pagado);
        saldoText = (TextView) view.findViewById(R.id.tv_saldo);
        pagosContainer = (ViewGroup) view.findViewById(R.id.llVentaPagosContainer);
        pagosScroll = view.findViewById(R.id.hsvPagos);
        productosContainer = (ViewGroup) view.findViewById(R.id.llVentaProductosContainer);
        sinPagosText = (TextView) view.findViewById(R.id.tvSinPagos);

        eventosContainer = (ViewGroup) view.findViewById(R.id.llEventosContainer);
        eventosScroll = view.findViewById(R.id.hsvEventos);
        sinEventosText = (TextView) view.findViewById(R.id.tvSinEventos);

        view.findViewById(R.id.btnRegistrarPago).setOnClickListener(this);
        view.findViewById(R.id.btnFinalizarVenta).setOnClickListener(this);
        view.findViewById(R.id.btnAgregarEvento).setOnClickListener(this);
        view.findViewById(R.id.btnEditUltimaNota).setOnClickListener(this);
        view.findViewById(R.id.btnEditFormaPago).setOnClickListener(this);
        view.findViewById(R.id.btnEliminarFormaPago).setOnClickListener(this);
        view.findViewById(R.id.btnEditVenta).setOnClickListener(this);
        view.findViewById(R.id.btnEditEtiqueta).setOnClickListener(this);
        view.findViewById(R.id.btnEliminarEtiqueta).setOnClickListener(this);

        // A client id of 0 means no client is linked. Then no client lookup happens, the call and
        // email buttons never get listeners, and the address shows the placeholder.
        if (venta.idCliente != 0) {
            cliente = Cliente.findByFolio(getActivity(), venta.idCliente);

            // The call button is wired and made visible only when a client was found and has a
            // non-empty phone. That guarantees `cliente` is non-null when the dial handler runs.
            if (cliente != null && !cliente.getTelefono().equals("")) {
                ImageButton btn = (ImageButton) view.findViewById(R.id.btnLlamarCliente);
                btn.setOnClickListener(this);
                btn.setVisibility(View.VISIBLE);
            }

            // The email button follows the same rule for a non-empty email address.
            if (cliente != null && !cliente.getCorreo().equals("")) {
                ImageButton btn = (ImageButton) view.findViewById(R.id.btnCorreoCliente);
                btn.setOnClickListener(this);
                btn.setVisibility(View.VISIBLE);
            }

            TextView domicilio = (TextView) view.findViewById(R.id.tvClienteDomicilio);
            domicilio.setText(
                    cliente == null || cliente.getDireccion() == null || cliente.getDireccion().equals("")
                            ? getString(R.string.sin_especificar)
                            : cliente.getDireccion()
            );
        } else {
            TextView textView = (TextView) view.findViewById(R.id.tvClienteDomicilio);
            textView.setText(getString(R.string.sin_especificar));
        }

        recordatorioModal = new RecordatorioPagoModal(getContext());
        // Must run after the amount and container views above are bound, because it ends in
        // `mostrarPagos`. That call fills `totalPagado` and the balance tag, which the event
        // scheduling reads.
        mostrarProductos();

        // Loads the payment-method list into its modal only when the modal has no items yet, then
        // queries this sale's events. The filter uses the folio as `clave`, type 2 and `tipoPago`
        // 1. `done` stamps the same `clave` and `tipoPago` on the events it saves, so later loads
        // find them again.
        new AsyncTask<Void, Void, List>() {
            // The activity is captured when the task object is built on the main thread, so the
            // background work never calls `getActivity` from the worker thread.
            private final FragmentActivity activity = getActivity();

            @Override
            protected void onPreExecute() {
                // `onPreExecute` runs on the main thread as `execute` is called, so `task` is set
                // before any cancel in `onDestroyView` could look at it.
                task = this;
                progressDialog.show();
            }

            @Override
            protected List doInBackground(Void... voids) {

                if (formaPagoModal.getItems() == null)
                    formaPagoModal.setItems(FormaPago.findAll(activity));

                ContentValues values = new ContentValues();
                values.put("clave", String.valueOf(venta.folio));
                values.put("tipo", 2);
                values.put("tipoPago", 1);

                return Evento.findEventos(
                        activity,
                        3,
                        values
                );
            }

            @Override
            protected void onPostExecute(List o) {
                progressDialog.dismiss();
                eventos = o;
                mostrarEventos();
            }
        }.execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (task != null) task.cancel(false);
        progressDialog.dismiss();
    }

    /**
     * Rebuilds the event cards from scratch on every call. A null or empty list shows the "no
     * events" label instead.
     */
    public final void mostrarEventos() {
        eventosContainer.removeAllViews();

        if (eventos == null || eventos.isEmpty()) {
            sinEventosText.setVisibility(View.VISIBLE);
        } else {
            sinEventosText.setVisibility(View.GONE);

            // Elements are cast to `Evento`, so the list must hold only that type. Each card's
            // navigate button carries its `Evento` as the tag, and the `btnPagoNavigate` case in
            // `onClick` reads it back.
            for (Object e : eventos) {
                Evento evento = (Evento) e;

                View view = LayoutInflater.from(getActivity())
                        .inflate(
                                R.layout.item_recyclerview_pago_simple,
                                eventosContainer,
                                false
                        );

                TextView textFecha = (TextView) view.findViewById(R.id.tvFecha);
                textFecha.setText(evento.getFecha());

                TextView textImporte = (TextView) view.findViewById(R.id.tvPagoImporte);
                // The helper gets the currency symbol and the formatted amount together with the
                // amount view and the card. Its result is used as the card's navigate button.
                ImageButton btnNavigate = (ImageButton) ViewHelper.setTextAndFindView(
                        moneda,
                        formatoDecimal.format.format(evento.getPago().floatValue()),
                        textImporte,
                        view,
                        R.id.btnPagoNavigate
                );
                btnNavigate.setOnClickListener(this);
                btnNavigate.setTag(evento);

                eventosContainer.addView(view);
            }

            // After the rebuild the scroller returns to the first card.
            eventosScroll.scrollTo(0, 0);
        }
    }

    /**
     * On confirmation, records one last payment for whatever is still owed and marks the sale with
     * status 1. For example, a total of 500 with 350 already paid records a payment of 150.
     */
    public final void confirmarVenta() {
        String msj = ViewHelper.concat3(getString(R.string.desea_finalizar_la_venta), " ", venta.fecha);

        Mensaje.showConfirmText(getActivity(), null, msj, new Mensaje.TaskPostMsj() {
            @Override
            public void postMsj() {
                float pagoRequerido = venta.total - totalPagado;
                // The status must be set before `registrarPago` runs, because that method writes
                // `venta.status` to the row in the same update as the payment.
                venta.status = 1;

                boolean ret = registrarPago(ReportePorCobrarDetalle.this, pagoRequerido);

                // On success, the scheduled events are deleted and the activity finishes with
                // RESULT_OK and the updated sale JSON. On failure the in-memory status goes back
                // to 2 and an error message appears.
                if (ret) {
                    done(null, null, true);

                    Intent intent = new Intent();
                    intent.putExtra("venta", venta.toJson());

                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                    getActivity().overridePendingTransition(0, R.anim.exit_to_left);
                } else {
                    venta.status = 2;
                    Mensaje.showMessage(
                            getActivity(),
                            null,
                            R.string.error_al_guardar,
                            null
                    );
                }
            }
        });
    }

    /**
     * Static helper that reaches the fragment's sale, dialog and activity through `detalle`. It
     * appends one payment stamped with the current time, then writes the payment list, status,
     * date and time to the `venta` row that matches the folio.
     */
    public static boolean registrarPago(ReportePorCobrarDetalle detalle, float pago) {
        detalle.progressDialog.show();

        // The timestamp uses `Locale.US` so its digits and layout are fixed. `mostrarPagos` cuts
        // off the last nine characters to show the date, and the delete handler matches payments
        // by this full string. Payments saved within the same second therefore share a key and are
        // removed together.
        DateFormat formato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Venta venta = detalle.venta;
        FragmentActivity activity = detalle.getActivity();
        Calendar calendar = Calendar.getInstance();
        String fecha = formato.format(calendar.getTime());
        boolean ret;

        try {
            // Append the new payment to the JSON list stored with the sale
            JSONArray pagos = new JSONArray(venta.pagos);
            JSONObject nuevoPago = new JSONObject();
            nuevoPago.put("f", fecha);
            nuevoPago.put("p", pago);
            pagos.put(nuevoPago);

            ContentValues values = new ContentValues();
            values.put("pagos", pagos.toString());
            values.put("status", venta.status);
            values.put("fecha", venta.fecha);
            values.put("hora", venta.hora);

            // The update counts as successful only when at least one row with this folio changed.
            // The in-memory payment list is replaced only then, so the screen never shows a
            // payment that was not stored.
            ret = new BD_MiNegocio(activity).updateRows("venta", values, "folio=" + venta.folio) > 0;

            if (ret)
                venta.pagos = pagos.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            ret = false;
        }

        // Redrawing the payments also recomputes `totalPagado` and the balance from the updated
        // list.
        if (ret) {
            detalle.mostrarPagos();
            Toast.makeText(detalle.getActivity(), R.string.el_pago_se_registro_correctamente, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(detalle.getActivity(), R.string.error_al_guardar, Toast.LENGTH_SHORT).show();
        }

        detalle.progressDialog.dismiss();

        return ret;
    }

    /**
     * Writes the sale total, then rebuilds one row per product. It ends by redrawing the payments,
     * so the balance always reflects the current total, for example after a product edit changes
     * `venta.total`.
     */
    public final void mostrarProductos() {
        totalText.setText(formatoDecimal.format.format(venta.total));
        productosContainer.removeAllViews();

        int i = 0;
        // `venta.productos` is cast without a check, so it must hold only `VentaProducto` objects.
        for (VentaProducto p : (List<VentaProducto>) venta.productos) {
            View view = LayoutInflater.from(getActivity())
                    .inflate(R.layout.item_recyclerview_ticket_venta, productosContainer, false);
            i++;

            // Rows are counted from 1, so the 2nd, 4th and later even rows get the shaded
            // background.
            if (i % 2 == 0)
                view.setBackgroundColor(getActivity().getColor(R.color.bkgTableRow));

            TextView nombre = (TextView) view.findViewById(R.id.tvProductoNombre);
            // A product whose `tipo` is 2 gets the services icon. Every other value, null
            // included, gets the products icon.
            nombre.setCompoundDrawablesWithIntrinsicBounds(
                    p.tipo != null && p.tipo == 2
                            ? R.drawable.vector_servicios_icon
                            : R.drawable.vector_productos_icon,
                    0,
                    0,
                    0
            );
            nombre.setText(p.nombre);

            TextView cantidad = (TextView) view.findViewById(R.id.tvProductoCantidad);
            cantidad.setText(formatoDecimal.format.format(p.cantidad));

            TextView precio = (TextView) view.findViewById(R.id.tvProductoPrecio);
            precio.setText(formatoDecimal.format.format(p.pVenta));

            TextView descuento = (TextView) view.findViewById(R.id.tvProductoDescuento);
            // The view with the `descuento` id shows the line's `subtotal` value.
            descuento.setText(formatoDecimal.format.format(p.subtotal));

            productosContainer.addView(view);
        }

        mostrarPagos();
    }

    @SuppressLint("SetTextI18n")
    public final void mostrarPagos() {
        try {
            pagosContainer.removeAllViews();
            // Payments are read in reverse with index len - i - 1, so the newest payment appears
            // first. With three payments, the indices read are 2, 1 and 0.
            JSONArray pagos = new JSONArray(venta.pagos);
            int len = pagos.length();
            sinPagosText.setVisibility(len < 1 ? View.VISIBLE : View.GONE);
            // Reset before the loop so that each redraw sums the payments from scratch rather than
            // adding to an earlier total.
            totalPagado = 0;

            for (int i = 0; i < len; i++) {
                JSONObject pago = pagos.getJSONObject(len - i - 1);

                View view = LayoutInflater.from(getActivity())
                        .inflate(R.layout.item_recyclerview_pago, pagosContainer, false);

                float valor = (float) pago.getDouble("p");
                totalPagado += valor;

                String fecha = pago.getString("f");
                TextView textFecha = (TextView) view.findViewById(R.id.tvFecha);
                // Cutting nine characters drops the space and the HH:mm:ss part. A stored
                // "2024-03-05 14:20:00" would show as "2024-03-05". This only works for timestamps
                // in the format that `registrarPago` writes.
                textFecha.setText("" + fecha.substring(0, fecha.length() - 9));

                TextView textImporte = (TextView) view.findViewById(R.id.tvPagoImporte);
                textImporte.setText(moneda + formatoDecimal.format.format(valor));

                ImageButton btnEliminar = (ImageButton) view.findViewById(R.id.btnPagoEliminar);
                btnEliminar.setOnClickListener(this);
                // The delete button carries the full timestamp, which the `btnPagoEliminar` case
                // uses as the key for the payment to remove.
                btnEliminar.setTag(fecha);

                pagosContainer.addView(view);
            }

            pagosScroll.scrollTo(0, 0);

            pagadoText.setText(formatoDecimal.format.format(totalPagado));

            // The balance is the sale total minus the payments. For example, 500 - 150.5 = 349.5.
            // It is stored as a `Float` tag on `saldoText`, where event scheduling and the
            // post-edit check read it.
            float saldo = venta.total - totalPagado;
            saldoText.setText(formatoDecimal.format.format(saldo));
            saldoText.setTag(saldo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void done(List saved, List deleted, boolean updated) {
        if (updated) {
            List temp = eventos;

            if (temp != null) {
                for (Object o : temp) {
                    Evento evento = (Evento) o;
                    evento.delete(getActivity());
                }
            }

            if (saved != null) {
                for (Object o : saved) {
                    Evento evento = (Evento) o;

                    evento.setClave(String.valueOf(venta.folio));
                    evento.setTipoPago(1);
                    evento.save(getActivity(), true);
                }
            }
        } else {
            // In this branch `deleted` must not be null. Events whose status is null are skipped.
            for (Object o : deleted) {
                Evento evento = (Evento) o;
                if (evento.getStatus() == null)
                    continue;

                switch (evento.getStatus()) {
                    // Status 1 saves the event again for this folio.
                    case 1:
                        evento.setClave(String.valueOf(venta.folio));
                        evento.setTipoPago(1);
                        evento.save(getActivity(), true);
                        break;
                    // Status 2 deletes the stored copy, clears its id, and saves it again for this
                    // folio.
                    case 2:
                        evento.delete(getActivity());
                        evento.clearId();
                        evento.setClave(String.valueOf(venta.folio));
                        evento.setTipoPago(1);
                        evento.save(getActivity(), true);
                        break;
                    // Status 3 only deletes the event. Any other status code is ignored.
                    case 3:
                        evento.delete(getActivity());
                        break;
                }
            }
        }

        // Whatever list the modal returned, even null, becomes the events shown on screen.
        eventos = saved;
        mostrarEventos();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The select callback stores the chosen payment method on the sale. The edit callback
            // acts only when the edited method is the one this sale uses: a null name clears it
            // from the sale, and any other name updates it.
            case R.id.btnEditFormaPago:
                formaPagoModal.showForListener(new FormaPagoListModal.OnFormaPagoListener() {
                    @Override
                    public void selectFormaPago(FormaPago formaPago) {
                        if (venta.updateFormaPago(getActivity(), formaPago)) {
                            formaPagoText.setText(venta.formaPago.getNombre());
                        }
                    }

                    @Override
                    public void editFormaPago(FormaPago formaPago) {
                        FormaPago temp = venta.formaPago;

                        if (temp != null && temp.getId() == formaPago.getId()) {
                            if (formaPago.getNombre() == null) {
                                if (venta.updateFormaPago(getActivity(), null))
                                    formaPagoText.setText(getString(R.string.sin_especificar));
                            } else {
                                if (venta.updateFormaPago(getActivity(), formaPago)) {
                                    formaPagoText.setText(venta.formaPago.getNombre());
                                }
                            }
                        }
                    }
                });
                break;
            case R.id.btnEliminarFormaPago:
                // The label changes only when the database update succeeds.
                if (venta.updateFormaPago(getActivity(), null))
                    formaPagoText.setText(getString(R.string.sin_especificar));
                break;
            case R.id.btnEditEtiqueta:
                etiquetaModal.showWithListener(new EtiquetaModal.OnEtiquetaListener() {
                    @Override
                    public void selectEtiqueta(String etiqueta) {
                        // No write happens when the chosen label already matches the text on
                        // screen.
                        if (!etiquetaText.getText().toString().equals(etiqueta)) {
                            if (venta.updateEtiqueta(getActivity(), etiqueta))
                                etiquetaText.setText(venta.etiqueta);
                        }
                    }

                    @Override
                    public void editEtiqueta(String etiqueta, String etiquetaEditar) {
                    }
                });
                break;
            case R.id.btnEliminarEtiqueta:
                if (venta.updateEtiqueta(getActivity(), null))
                    etiquetaText.setText(getString(R.string.sin_especificar));
                break;
            case R.id.btnEditVenta:
                // Opens a full-screen dialog that lists editable copies of the products, along
                // with its own total, paid and balance views.
                final AlertDialog dialogVenta = new AlertDialog.Builder(
                        getActivity(),
                        R.style.AlertDialogModal
                ).create();

                View modalView = LayoutInflater.from(getActivity())
                        .inflate(R.layout.modal_edit_venta, null, false);
                final ViewGroup productosContainer = modalView.findViewById(R.id.llVentaProductosContainer);
                final TextView totalText = modalView.findViewById(R.id.tvTotal);
                TextView pagadoText = modalView.findViewById(R.id.tvAbono);
                pagadoText.setText(formatoDecimal.format.format(totalPagado));
                final TextView saldoText = modalView.findViewById(R.id.tvSaldo2);
                totalText.setText(formatoDecimal.format.format(venta.total));
                saldoText.setText(formatoDecimal.format.format(venta.total - totalPagado));

                final ImageButton okBtn = modalView.findViewById(R.id.btnOk);
                // The OK button's tag stays false until any row changes or is removed. While it is
                // false, OK just closes the dialog without saving.
                okBtn.setTag(false);

                final ViewItemProductoVentaSimple.OnChangeItemListener listener = new ViewItemProductoVentaSimple.OnChangeItemListener() {
                    @Override
                    public void onChange() {
                        // Recomputes the total from visible rows only, so rows hidden by
                        // `onDelete` no longer count. If any visible row has no valid subtotal,
                        // total and balance show "..." and the method stops early. For example,
                        // rows of 200 and 150 with 400 already paid give a total of 350 and a red
                        // balance of -50.
                        okBtn.setTag(true);

                        float total = 0;

                        for (int i = 0; i < productosContainer.getChildCount(); i++) {
                            ViewItemProductoVentaSimple viewItem = (ViewItemProductoVentaSimple) productosContainer.getChildAt(i);

                            if (viewItem.getVisibility() == View.VISIBLE) {
                                Float subTotal = viewItem.getSubTotal();

                                if (subTotal == null) {
                                    totalText.setText("...");
                                    saldoText.setText("...");
                                    return;
                                }

                                total += subTotal;
                            }
                        }

                        float saldo = total - totalPagado;
                        totalText.setText(formatoDecimal.format.format(total));
                        saldoText.setText(formatoDecimal.format.format(saldo));

                        if (saldo < 0)
                            saldoText.setTextColor(0xffff0000);
                        else
                            saldoText.setTextColor(getActivity().getColor(R.color.primaryText));
                    }

                    @Override
                    public void onDelete(final ViewItemProductoVentaSimple viewItem) {
                        // Counts visible rows, stopping once it reaches two. If fewer than two are
                        // visible, removal is refused so the sale always keeps at least one
                        // product. Otherwise the row fades out, is set to GONE, and the totals are
                        // recomputed.
                        okBtn.setTag(true);

                        int count = 0;
                        for (int i = 0; i < productosContainer.getChildCount(); i++) {
                            if (productosContainer.getChildAt(i).getVisibility() == View.VISIBLE) {
                                count++;

                                if (count > 1)
                                    break;
                            }
                        }

                        if (count < 2) {
                            Toast.makeText(getActivity(), R.string.no_se_puede_eliminar_todos_los_productos, Toast.LENGTH_LONG).show();
                        } else {
                            Animation animation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
                            animation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    viewItem.setVisibility(View.GONE);
                                    onChange();
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });

                            viewItem.startAnimation(animation);
                        }
                    }
                };

                for (VentaProducto p : (List<VentaProducto>) venta.productos) {
                    productosContainer.addView(
                            new ViewItemProductoVentaSimple(getActivity(), p, listener)
                    );
                }

                modalView.findViewById(R.id.btnCancel)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialogVenta.dismiss();
                            }
                        });

                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getActivity() != null) {
                            InputMethodManager imm = (InputMethodManager)
                                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                            if (imm != null)
                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }

                        boolean flag = (boolean) view.getTag();

                        if (!flag) {
                            dialogVenta.dismiss();
                        } else {
                            Mensaje.showConfirm(getActivity(), null, R.string.guardar_cambios_q, new Mensaje.TaskPostMsj() {
                                @Override
                                public void postMsj() {
                                    final ArrayList<VentaProductoEdit> arrayList = new ArrayList<>();

                                    // Walks every child row, including rows hidden by `onDelete`.
                                    // If any row returns null for its edit, nothing is saved and a
                                    // warning appears.
                                    for (int i = 0; i < productosContainer.getChildCount(); i++) {
                                        ViewItemProductoVentaSimple item = (ViewItemProductoVentaSimple) productosContainer.getChildAt(i);
                                        VentaProductoEdit edited = item.getVentaProductoEdit();

                                        if (edited == null) {
                                            Toast.makeText(getActivity(), getString(R.string.verifique_los_campos), Toast.LENGTH_SHORT).show();
                                            return;
                                        }

                                        arrayList.add(edited);
                                    }

                                    // The new total is parsed back from the dialog's total view,
                                    // which `onChange` keeps in step with the visible rows.
                                    final float total = formatoDecimal.parse(totalText.getText().toString());

                                    // The total may not drop below what has already been paid. For
                                    // example, with 400 paid, a new total of 350 is rejected.
                                    if (total < totalPagado) {
                                        Mensaje.showMessage(
                                                getActivity(),
                                                null,
                                                R.string.no_puede_asignar_total_menor_a_los_pagos_realizados_,
                                                null
                                        );

                                        return;
                                    }

                                    // The update is built first and runs later, either straight
                                    // away or after the finish confirmation below. The activity is
                                    // captured on the main thread for the background update.
                                    final AsyncTask<Void, Void, Boolean> editTask = new AsyncTask<Void, Void, Boolean>() {
                                        private final FragmentActivity activity = getActivity();

                                        @Override
                                        protected void onPreExecute() {
                                            progressDialog.show();
                                        }

                                        @Override
                                        protected Boolean doInBackground(Void... voids) {
                                            return venta.updateProductos(activity, total, arrayList);
                                        }

                                        @Override
                                        protected void onPostExecute(Boolean aBoolean) {
                                            // The edit is not cancelled with the view, but there is
                                            // no screen left to update once the view is gone.
                                            if (getView() == null) return;
                                            progressDialog.dismiss();

                                            if (aBoolean) {
                                                // Status 1 is set only when the new total matches
                                                // the payments and the user chose to finish. In that
                                                // case the events are deleted and the activity
                                                // finishes with the updated sale, just like
                                                // `confirmarVenta`.
                                                if (venta.status == 1) {
                                                    done(null, null, true);

                                                    Intent intent = new Intent();
                                                    intent.putExtra("venta", venta.toJson());

                                                    getActivity().setResult(Activity.RESULT_OK, intent);
                                                    getActivity().finish();
                                                    getActivity().overridePendingTransition(0, R.anim.exit_to_left);

                                                } else {
                                                    // Redrawing the products also recomputes the balance
                                                    // and its tag, and the following check reads that
                                                    // fresh balance.
                                                    mostrarProductos();

                                                    // If the scheduled events add up to more than the
                                                    // new balance, the user is offered a reschedule. For
                                                    // example, a balance of 100 with events of 80 and 50
                                                    // (130 in total) triggers the prompt. The modal's
                                                    // result is routed back to the fragment's `done`.
                                                    if (eventos != null && eventos.size() > 0) {
                                                        Float saldo = (Float) ReportePorCobrarDetalle.this.saldoText.getTag();

                                                        float t = 0;

                                                        for (Object o : eventos) {
                                                            Evento e = (Evento) o;
                                                            t += e.getPago();
                                                        }

                                                        if (t > saldo) {
                                                            Mensaje.showConfirm(getContext(), null, R.string.msj_mod_pagos_al_modif, new Mensaje.TaskPostMsj() {
                                                                @Override
                                                                public void postMsj() {
                                                                    agendarModal.showWithEvents(saldo, eventos, new AgendarPagosModal.OnEventsModal() {
                                                                        @Override
                                                                        public void done(List saved, List deleted, boolean updated) {
                                                                            ReportePorCobrarDetalle.this.done(saved, deleted, updated);
                                                                        }
                                                                    });
                                                                }
                                                            });
                                                        }
                                                    }
                                                }

                                                dialogVenta.dismiss();
                                            } else {
                                                // Status 1 was set only just before the update ran,
                                                // so on failure it goes back to 2 and the sale
                                                // remains open.
                                                if (venta.status == 1)
                                                    venta.status = 2;
                                                Toast.makeText(getActivity(), R.string.error_al_guardar, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    };

                                    // Totals are compared as formatted strings, so amounts equal
                                    // at the displayed precision count as fully paid. At two
                                    // decimals, for example, 149.999 and 150 both read 150.00.
                                    if (formatoDecimal.format.format(total).equals(formatoDecimal.format.format(totalPagado))) {
                                        String msj = ViewHelper.concat3(getString(R.string.desea_finalizar_la_venta), " ", venta.fecha);

                                        Mensaje.showConfirmText(getActivity(), null, msj, new Mensaje.TaskPostMsj() {
                                            @Override
                                            public void postMsj() {
                                                venta.status = 1;
                                                editTask.execute();
                                            }
                                        });
                                    } else {
                                        editTask.execute();
                                    }
                                }
                            });
                        }
                    }
                });

                dialogVenta.setView(modalView);
                dialogVenta.show();

                // Window attributes are copied and widened after `show`, when the dialog window
                // exists, so the editor fills the screen.
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

                if (dialogVenta.getWindow() != null) {
                    layoutParams.copyFrom(dialogVenta.getWindow().getAttributes());
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    dialogVenta.getWindow().setAttributes(layoutParams);
                    dialogVenta.getWindow().setBackgroundDrawable(new ColorDrawable(getActivity().getColor(R.color.bkgAlertDialog)));
                }

                break;
            case R.id.btnEditUltimaNota:
                final AlertDialog dialogNota = new AlertDialog.Builder(getActivity()).create();

                View notaView = LayoutInflater.from(getActivity())
                        .inflate(R.layout.modal_edit_venta_nota, null, false);
                final EditText text = (EditText) notaView.findViewById(R.id.et_nota);
                text.setText(venta.direccion);

                notaView.findViewById(R.id.btnAceptar).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The sale's `direccion` field is written only when the text changed, and
                        // the note line shows the placeholder if it is now empty. The dialog
                        // closes whatever the outcome.
                        if (!venta.direccion.equals(text.getText().toString())) {
                            if (venta.updateDireccion(getActivity(), text.getText().toString())) {
                                notaText.setText(venta.direccion.equals("") ? getString(R.string.sin_especificar) : venta.direccion);
                            } else {
                                Toast.makeText(getActivity(), R.string.error_al_guardar, Toast.LENGTH_SHORT).show();
                            }
                        }

                        dialogNota.dismiss();
                    }
                });

                dialogNota.setView(notaView);
                dialogNota.show();

                break;
            case R.id.btnAgregarEvento:
                // On API 33 and above without notification permission, request code 1041 asks for
                // it, and `onRequestPermissionsResult` then opens the scheduler. Otherwise the
                // scheduler opens straight away with the current balance from the `saldoText` tag.
                if (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(getActivity(), "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 1041);
                } else {
                    agendarModal.showWithEvents((Float) this.saldoText.getTag(), eventos, this);
                }
                break;
            case R.id.btnRegistrarPago:
                View pagoView = LayoutInflater.from(getActivity())
                        .inflate(R.layout.modal_registrar_pago, null, false);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setView(pagoView);
                final AlertDialog dialogPago = builder.create();

                final EditText editPago = (EditText) pagoView.findViewById(R.id.etPago);

                pagoView.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (view.getId() == R.id.btnOk) {
                            try {
                                // Text that is not a valid float shows an "invalid amount" message
                                // and leaves the dialog open.
                                float monto = Float.parseFloat(editPago.getText().toString());
                                dialogPago.dismiss();
                                // If the payment would clear the balance, the entered amount is
                                // not recorded. After confirmation, `confirmarVenta` records
                                // exactly the remaining balance and finishes the sale. For
                                // example, a balance of 150 with 200 entered gives -50, and the
                                // sale closes with a payment of 150.
                                float saldo = venta.total - totalPagado - monto;

                                if (saldo <= 0) {
                                    Mensaje.showConfirm(
                                            getActivity(),
                                            null,
                                            R.string.msj_al_registrar_pago_se_finaliza_venta,
                                            new Mensaje.TaskPostMsj() {
                                                @Override
                                                public void postMsj() {
                                                    confirmarVenta();
                                                }
                                            }
                                    );
                                } else if (!registrarPago(ReportePorCobrarDetalle.this, monto)) {
                                    Mensaje.showMessage(getActivity(), null, R.string.error_al_guardar, null);
                                }
                            } catch (NumberFormatException ex) {
                                Toast.makeText(getActivity(), R.string.importe_no_valido, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
                dialogPago.show();

                break;
            case R.id.btnFinalizarVenta:
                confirmarVenta();
                break;
            case R.id.btnPagoEliminar:
                // After confirmation, removes every payment whose timestamp matches the row's tag
                // and stores the rest. Only the `pagos` column is written, so status, date and
                // time are left as they are.
                Mensaje.showConfirm(
                        getActivity(),
                        null,
                        R.string.desea_eliminar_el_pago_q,
                        new Mensaje.TaskPostMsj() {
                            @Override
                            public void postMsj() {
                                progressDialog.show();
                                FragmentActivity activity = getActivity();
                                // `view` is the clicked delete button, whose tag holds the full
                                // timestamp set in `mostrarPagos`.
                                String fecha = view.getTag().toString();
                                boolean ret = false;

                                try {
                                    // Keep every payment except the one registered at this date
                                    JSONArray pagos = new JSONArray(venta.pagos);
                                    JSONArray restantes = new JSONArray();

                                    for (int i = 0; i < pagos.length(); i++) {
                                        JSONObject pago = pagos.getJSONObject(i);

                                        if (!pago.getString("f").equals(fecha))
                                            restantes.put(pago);
                                    }

                                    ContentValues values = new ContentValues();
                                    values.put("pagos", restantes.toString());

                                    ret = new BD_MiNegocio(activity).updateRows("venta", values, "folio=" + venta.folio) > 0;

                                    if (ret)
                                        venta.pagos = restantes.toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // The list and totals are redrawn only when the row update
                                // succeeded.
                                if (ret)
                                    mostrarPagos();

                                progressDialog.dismiss();
                            }
                        }
                );
                break;
            case R.id.btnPagoNavigate:
                // The tag holds the `Evento` attached to the card in `mostrarEventos`. The
                // client's email and phone are passed along when a client exists, and empty
                // strings otherwise.
                final Evento ev = (Evento) view.getTag();

                if (cliente == null) {
                    recordatorioModal.showReminder(
                            getActivity(),
                            venta.nombreCliente,
                            ev,
                            "",
                            ""
                    );
                } else {
                    recordatorioModal.showReminder(
                            getActivity(),
                            venta.nombreCliente,
                            ev,
                            cliente.getCorreo(),
                            cliente.getTelefono()
                    );
                }

                break;
            case R.id.btnLlamarCliente:
                // This button gets a listener only when a client with a phone exists. Opening the
                // dialer is wrapped so that a device without one just logs the exception.
                try {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + cliente.getTelefono()));
                    startActivity(callIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case R.id.btnCorreoCliente:
                // Builds a mailto URI for the client with an empty subject and body, and lets the
                // user pick the mail app. This button is wired only when the client has an email
                // address.
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                sendIntent.setType("text/plain");
                sendIntent.setData(Uri.parse(
                        "mailto:"
                                + cliente.getCorreo()
                                + "?subject="
                                + Uri.encode("")
                                + "&body="
                                + Uri.encode("")
                        )
                );

                startActivity(Intent.createChooser(sendIntent, "Send Email"));

                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults
    ) {
        // Request code 1041 comes only from the add-event button. The scheduler opens whether or
        // not the permission was granted, using the current balance and events.
        if (requestCode == 1041) {
            agendarModal.showWithEvents((Float) saldoText.getTag(), eventos, this);
        }
    }

}
