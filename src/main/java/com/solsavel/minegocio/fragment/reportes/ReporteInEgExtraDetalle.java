/*
 * Shows one extra income or expense record (InEgExtra) and lets the user add or delete partial
 * payments, edit its description, total and payment method, mark it fully paid, delete it, and
 * schedule future payment events. onCreateView builds the shared formatters, modals and progress
 * dialog, and onViewCreated then reads the record from the arguments, renders the payments and
 * loads the scheduled Evento rows on a background task. Payment changes go through pagar or
 * registro.removePago and are followed by cargarPagos, which recomputes pagadoTotal and the
 * balance. Scheduled events flow from AgendarPagosModal back into done, which persists them and
 * redraws them with cargarEventos.
 */
package com.solsavel.minegocio.fragment.reportes;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.pm.PackageManager;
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
import com.solsavel.minegocio.modal.FormaPagoListModal;
import com.solsavel.minegocio.modelo.Evento;
import com.solsavel.minegocio.modelo.FormaPago;
import com.solsavel.minegocio.modelo.InEgExtra;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FechaHoraFormato;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ValidarInput;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ViewHelper;

/**
 * One click listener serves every button, branching on the view id, and the fragment is also the
 * callback that AgendarPagosModal reports edited event lists to.
 */
public class ReporteInEgExtraDetalle extends Fragment implements View.OnClickListener, AgendarPagosModal.OnEventsModal {

    public ViewGroup contenedorPagos;
    public ViewGroup contenedorEventos;
    public TextView saldoText;
    public TextView pagadoText;
    public TextView totalText;
    public TextView sinPagosText;
    public HorizontalScrollView scrollPagos;
    public HorizontalScrollView scrollEventos;
    public String moneda;
    /**
     * Sum of the payment amounts from the last cargarPagos run; the pay, partial-payment and
     * total-edit handlers all use it to work out the outstanding balance.
     */
    public float pagadoTotal;
    public FormaPagoListModal formaPagoModal;
    public TextView nombreText;
    /**
     * Record taken from the fragment arguments in onViewCreated; every handler reads and updates
     * it, so no click may run before the view is created.
     */
    public InEgExtra registro;
    public FormatoDecimal formatoMoneda;
    public FormatoDecimal formatoCantidad;
    public ProgressDialog progressDialog;
    /**
     * Holds the running event-loading task so onDestroyView can cancel it; it stays null until
     * that task's onPreExecute runs.
     */
    private AsyncTask<Void, Void, List> task;
    public TextView formaPagoText;
    public TextView emptyPagosLabel;
    /**
     * Untyped list of Evento objects for this record; null until the background load or done sets
     * it, and cargarEventos treats null like an empty list.
     */
    public List eventos;
    public AgendarPagosModal agendarPagosModal;
    /**
     * Localized word for this record's type (collection when tipo is 1, payment otherwise), put
     * into the confirmation messages.
     */
    public String tipoTexto;

    /**
     * Adds a payment of monto to the record and reloads the payment list on success, showing a
     * toast either way; the progress dialog is shown around the save and dismissed on both
     * outcomes.
     */
    public static void pagar(ReporteInEgExtraDetalle fragment, float monto) {
        fragment.progressDialog.show();

        if (fragment.registro.addPago(fragment.getActivity(), monto)) {
            fragment.cargarPagos();

            Toast.makeText(fragment.getActivity(), R.string.message_agregar_pago, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(fragment.getActivity(), R.string.message_error_save, Toast.LENGTH_SHORT).show();
        }
        fragment.progressDialog.dismiss();
    }

    /**
     * Persists the event list that the scheduling modal returns. With isNewList every previously
     * loaded event is deleted and each event in all is saved fresh. Otherwise only the entries of
     * the second list are applied according to their status.
     */
    @Override
    public void done(final List all, final List deleted, boolean isNewList) {
        if (isNewList) {
            Log.d("traza", "true new list");
            if(this.eventos != null) {
                for (Object object : eventos) {
                    Evento e = (Evento) object;
                    e.delete(getActivity());
                }
            }

            if (all != null) {
                for (Object object : all) {
                    Evento e = (Evento) object;
                    e.setClave(String.valueOf(registro.getFolio()));
                    // Events are tied to the record through clave (its folio) and tipoPago, which
                    // is 3 when the record's tipo is 1 and 4 otherwise; the background query in
                    // onViewCreated filters by the same pair, so both places must agree.
                    e.setTipoPago(registro.getTipo() == 1 ? 3 : 4);
                    e.save(getActivity(), true);
                }
            }
        } else {
            // In this branch the second list must not be null, because it is iterated directly.
            for (Object object : deleted) {
                Evento e = (Evento) object;
                // Entries without a status are left untouched in storage.
                if(e.getStatus() == null){
                    continue;
                }
                switch (e.getStatus()) {
                    case 3:
                        Log.d("traza", "STATUS_DELETE");
                        e.delete(getActivity());
                        break;
                    case 1: {
                        Log.d("traza", "STATUS_NEW");
                        e.setClave(String.valueOf(registro.getFolio()));
                        e.setTipoPago(registro.getTipo() == 1 ? 3 : 4);
                        e.save(getActivity(), true);
                        break;
                    }
                    // Status 2 updates an event by deleting the stored row, clearing its id so
                    // save inserts a new row, and then saving it with this record's clave and
                    // tipoPago.
                    case 2: {
                        Log.d("traza", "tSTATUS_UPDATE");
                        e.delete(getActivity());
                        e.clearId();
                        e.setClave(String.valueOf(registro.getFolio()));
                        e.setTipoPago(registro.getTipo() == 1 ? 3 : 4);
                        e.save(getActivity(), true);
                        break;
                    }
                }
            }
        }

        // With isNewList and a null all, as the pay and delete paths pass, every stored event is
        // removed and the list ends up null, so cargarEventos shows the empty label.
        this.eventos = all;

        cargarEventos();
    }

    /**
     * Opens the scheduling modal with the outstanding balance, parsed back from the text
     * cargarPagos wrote to saldoText. Any parse or modal failure is only printed, and the modal
     * stays closed.
     */
    public void agendarPago() {
        try {
            Float pendiente = formatoMoneda.parse(saldoText.getText().toString());
            agendarPagosModal.showWithEvents(pendiente, this.eventos, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 1041 is the code used when asking for the notification permission in onClick. Scheduling
        // proceeds whether or not the permission was granted.
        if (requestCode == 1041) {
            agendarPago();
        }
    }

    /**
     * Rebuilds the payment rows from the record's JSON array, where each object has an amount "p"
     * and a date string "f". It sums the amounts into pagadoTotal and then writes the paid amount
     * and the balance, total minus paid. Example: total 500 with payments 100 and 150 gives pagado
     * 250 and saldo 250.
     */
    public void cargarPagos() {
        contenedorPagos.removeAllViews();
        try {
            JSONArray pagosJSON = new JSONArray(registro.getPagos());
            int nPagos = pagosJSON.length();

            if (nPagos < 1) {
                sinPagosText.setVisibility(View.VISIBLE);
            } else {
                sinPagosText.setVisibility(View.GONE);
            }

            // Reset before summing so repeated reloads after each change do not double count.
            pagadoTotal = 0;

            JSONObject pagoJSON;
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View row;

            float monto;

            // Newest payment first
            for (int i = 0; i < nPagos; i++) {
                // Reads from the end of the array so the last stored payment appears first in the
                // row container.
                pagoJSON = pagosJSON.getJSONObject((nPagos - i - 1));
                row = inflater.inflate(R.layout.row_card_table_move, contenedorPagos, false);

                monto = (float) pagoJSON.getDouble("p");

                pagadoTotal += monto;

                String fecha = pagoJSON.getString("f");

                ((TextView) row.findViewById(R.id.fecha)).setText(fecha.substring(0, fecha.length() - 9) + "");
                ((TextView) row.findViewById(R.id.row1)).setText(moneda + formatoMoneda.format.format(monto));

                ImageButton deleteBtn = row.findViewById(R.id.delete);
                deleteBtn.setOnClickListener(this);
                // The full date string is the key that the delete branch of onClick passes to
                // registro.removePago, so it must stay unique per payment.
                deleteBtn.setTag(fecha);

                contenedorPagos.addView(row);
            }
            // Scrolls back to the start so the newest payment is visible after a reload.
            scrollPagos.scrollTo(0, 0);
        } catch (JSONException e) {
            e.printStackTrace();
            // On malformed JSON the paid and balance texts keep their previous values, although
            // pagadoTotal may already hold a partial sum.
            return;
        }

        pagadoText.setText(formatoMoneda.format.format(pagadoTotal));
        saldoText.setText(formatoMoneda.format.format((registro.getTotal() - pagadoTotal)));
    }

    /**
     * Redraws the scheduled events, one row per Evento with its date and amount, and hides each
     * row's delete button. The empty label is shown instead when there are no events.
     */
    public void cargarEventos() {
        contenedorEventos.removeAllViews();
        if (eventos == null || eventos.isEmpty()) {
             emptyPagosLabel.setVisibility(View.VISIBLE);

        } else {
            emptyPagosLabel.setVisibility(View.GONE);
            LayoutInflater inflater = LayoutInflater.from(getActivity());

            for (Object object : eventos) {
                Evento evento = (Evento) object;

                View row = inflater.inflate(R.layout.row_card_table_evento, contenedorEventos, false);

                ((TextView) row.findViewById(R.id.fecha)).setText(evento.getFecha());
                // ViewHelper fills the amount text with the currency symbol and formatted amount,
                // and returns the row's delete_evento view so it can be hidden, because events are
                // edited only through the scheduling modal.
                ViewHelper.setTextAndFindView(moneda, formatoMoneda.format.format(evento.getPago().floatValue()),
                        (TextView) row.findViewById(R.id.row1), row, R.id.delete_evento)
                        .setVisibility(View.GONE);
                contenedorEventos.addView(row);

            }
            scrollEventos.scrollTo(0, 0);
        }
    }

    @Override
    public void onClick(final View view) {
        // Mark as paid: after confirmation the remaining balance is added as one final payment and
        // the record is flagged paid. Its scheduled events are then cleared and the activity
        // closes with RESULT_OK.
        if (view.getId() == R.id.save) {
            Mensaje.showConfirmText(getActivity(), null,
                    String.format(getString(R.string.regPagadoAlert), tipoTexto), new Mensaje.TaskPostMsj() {
                        @Override
                        public void postMsj() {
                            // Worked example: total 500 with 320 already paid records a last
                            // payment of 180.
                            float pendiente = registro.getTotal() - pagadoTotal;

                            registro.markPaid();
                            pagar(ReporteInEgExtraDetalle.this, pendiente);

                            done(null, null, true);
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                            getActivity().overridePendingTransition(0, R.anim.slide_down);
                        }
                    });
        } else if (view.getId() == R.id.registrar) {
            // Partial payment dialog; the entered amount is compared with what is still owed
            // before it is saved.
            @SuppressLint("InflateParams")
            final View layout = LayoutInflater.from(getActivity()).inflate(R.layout.app_formato_input_dialog, null, false);
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(layout);
            final AlertDialog dialog = builder.create();

            final EditText text = layout.findViewById(R.id.valor);

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = v.getId();
                    if (id == R.id.accept) {
                        try {
                            // Float.parseFloat accepts only plain dot-decimal text; on a
                            // NumberFormatException the dialog stays open and a toast asks for an
                            // amount.
                            float abono = Float.parseFloat(text.getText().toString());
                            dialog.dismiss();

                            // Example: total 500, paid 300, entered 250 gives -50, so the
                            // overpaying branch runs; entering 150 gives 50 and the 150 is simply
                            // added.
                            float pendiente = registro.getTotal() - pagadoTotal - abono;

                            // When the entry covers or exceeds the balance, two confirmations
                            // follow, and the payment saved is the exact remaining balance rather
                            // than the entered amount, so the record never shows more paid than
                            // its total.
                            if (pendiente <= 0) {

                                Mensaje.showConfirm(getActivity(), null, R.string.regPagadoAlert2, new Mensaje.TaskPostMsj() {
                                    @Override
                                    public void postMsj() {
                                        Mensaje.showConfirmText(getActivity(), null,
                                                String.format(getString(R.string.regPagadoAlert), tipoTexto), new Mensaje.TaskPostMsj() {
                                                    @Override
                                                    public void postMsj() {
                                                        float pendiente = registro.getTotal() - pagadoTotal;

                                                        registro.markPaid();
                                                        pagar(ReporteInEgExtraDetalle.this, pendiente);

                                                        done(null, null, true);
                                                        getActivity().setResult(Activity.RESULT_OK);
                                                        getActivity().finish();
                                                        getActivity().overridePendingTransition(0, R.anim.slide_down);
                                                    }
                                                });
                                    }
                                });
                            } else {
                                pagar(ReporteInEgExtraDetalle.this, abono);
                            }
                        } catch (NumberFormatException e) {
                            Toast.makeText(getActivity(), R.string.toast_enter_abono, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            };

            layout.findViewById(R.id.accept).setOnClickListener(onClickListener);

            dialog.show();

        } else if (view.getId() == R.id.delete) {
            // Deletes the payment whose date string was stored as the button's tag by cargarPagos,
            // then reloads the list to refresh the totals.
            Mensaje.showConfirm(getActivity(), null, R.string.pregBorrarAbono, new Mensaje.TaskPostMsj() {
                @Override
                public void postMsj() {
                    if (registro.removePago(getActivity(), view.getTag().toString())) {
                        cargarPagos();
                    } else {
                        Toast.makeText(getActivity(), R.string.message_error_save, Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } else if (view.getId() == R.id.edit_nombre) {
            final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
            @SuppressLint("InflateParams")
            final View layout = LayoutInflater.from(getActivity()).inflate(R.layout.app_input_dialog, null, false);
            final EditText text = layout.findViewById(R.id.valor_texto);

            // The app_varios string stands for a record with no real description, so the field is
            // left empty for it instead of prefilled.
            if (!(registro.getDescripcion().equals(getString(R.string.app_varios)))) {
                text.setText(registro.getDescripcion());
            }

            layout.findViewById(R.id.accept).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String nombre;

                    // A blank entry falls back to the app_varios placeholder; an unchanged name
                    // closes the dialog without a save, and a failed save keeps it open.
                    if (ValidarInput.isBlank(text.getText().toString().trim())) {
                        nombre = getString(R.string.app_varios);
                    } else {
                        nombre = ViewHelper.getTrimmedText(text);
                    }

                    if ((registro.getDescripcion().equals(nombre))) {
                        dialog.dismiss();

                    } else if (registro.updateDescripcion(getActivity(), nombre)) {
                        nombreText.setText(registro.getDescripcion());
                        dialog.dismiss();
                    } else {
                        Toast.makeText(getActivity(), R.string.message_error_save, Toast.LENGTH_LONG).show();
                    }
                }
            });

            dialog.setView(layout);
            dialog.show();
        } else if (view.getId() == R.id.editar) {
            final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
            @SuppressLint("InflateParams")
            final View layout = LayoutInflater.from(getActivity()).inflate(R.layout.app_formato_input_dialog_total, null, false);
            ((TextView) layout.findViewById(R.id.moneda)).setText(moneda);

            final EditText text = layout.findViewById(R.id.valor_total);
            // The field is prefilled with formatoCantidad, built with format type 1, which is
            // separate from the display currency format.
            text.setText(formatoCantidad.format.format(registro.getTotal()));

            layout.findViewById(R.id.accept).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    float total, pagado;
                    try {
                        total = Float.parseFloat(text.getText().toString());
                        // Here pagado holds the record's current total, so the first check below
                        // only detects an unchanged total.
                        pagado = registro.getTotal();
                    } catch (NumberFormatException e) {
                        Toast.makeText(getActivity(), R.string.toast_enter_abono, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (total == pagado) {
                        dialog.dismiss();
                    } else if (total < pagadoTotal) {
                        Mensaje.showMessage(getActivity(), null, R.string.alertRegModifErr, null);
                    } else if (formatoMoneda.format.format(total).equals(formatoMoneda.format.format(pagadoTotal))) {
                        Mensaje.showConfirmText(getActivity(), null,
                                String.format(getString(R.string.regPagadoAlert), tipoTexto), new Mensaje.TaskPostMsj() {
                                    @Override
                                    public void postMsj() {
                                        registro.markPaid();

                                        if (registro.updateTotal(getActivity(), total)) {
                                            done(null, null, true);
                                            getActivity().setResult(Activity.RESULT_OK);
                                            getActivity().finish();
                                            getActivity().overridePendingTransition(0, R.anim.slide_down);
                                            dialog.dismiss();
                                        } else {
                                            Toast.makeText(getActivity(), R.string.message_error_save, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });

                    } else if (registro.updateTotal(getActivity(), total)) {
                        totalText.setText(formatoMoneda.format.format(registro.getTotal()));
                        cargarPagos();
                        Log.d("traza", "mod total");
                        dialog.dismiss();
                    } else {
                        Toast.makeText(getActivity(), R.string.message_error_save, Toast.LENGTH_LONG).show();
                    }
                }
            });
            dialog.setView(layout);
            dialog.show();
        } else if (view.getId() == R.id.set_forma_pago) {

            // Opens the payment-method picker. Selecting a method assigns it to the record, and an
            // edit only matters when it targets the record's current method.
            formaPagoModal.showForListener(
                    new FormaPagoListModal.OnFormaPagoListener() {
                        @Override
                        public void editFormaPago(FormaPago formaPago) {
                            if (registro.getFormaPago() != null && registro.getFormaPago().getId() == formaPago.getId()) {
                                String nombreFormaPago = formaPago.getNombre();

                                // A null name on the current method clears the record's method,
                                // and the label falls back to the app_varios text.
                                if (nombreFormaPago == null) {
                                    if (registro.updateFormaPago(getActivity(), null)) {
                                        formaPagoText.setText(getString(R.string.app_varios));
                                    }
                                } else {
                                    if (registro.updateFormaPago(getActivity(), formaPago)) {
                                        formaPagoText.setText(registro.getFormaPago().getNombre());
                                    }
                                }
                            }
                        }
                        @Override
                        public void selectFormaPago(FormaPago formaPago) {
                            if(registro.updateFormaPago(getActivity(), formaPago)){
                                formaPagoText.setText(registro.getFormaPago().getNombre());
                            }
                        }
                    }
               );
        } else if (view.getId() == R.id.reset_forma_pago) {
            // Clears the payment method and shows the app_varios text in its place.
            if(registro.updateFormaPago(getActivity(), null)){
                formaPagoText.setText(getString(R.string.app_varios));
            }
        }else if(view.getId() == R.id.agendar){

            // From Android 13 (TIRAMISU) posting notifications needs a runtime grant; without it
            // the permission is requested and scheduling resumes in onRequestPermissionsResult
            // under code 1041.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1041);
                return;
            } else {

                agendarPago();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Menu item 40 is the delete action handled in onOptionsItemSelected; the title is empty
        // because only the icon shows.
        menu.add(Menu.NONE, 40, Menu.NONE, "").setIcon(R.drawable.ic_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 40) {
            Mensaje.showConfirmText(getActivity(), null,
                    String.format(getString(R.string.app_borrarGlobal), tipoTexto), new Mensaje.TaskPostMsj() {
                        @Override
                        public void postMsj() {
                            // After a successful delete, done(null, null, true) also removes the
                            // record's scheduled events before the activity closes with RESULT_OK.
                            if (registro.delete(getActivity())) {
                                done(null, null, true);
                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().finish();
                                getActivity().overridePendingTransition(0, R.anim.slide_down);
                                Toast.makeText(getActivity(), R.string.toastBorrado, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), R.string.toastBorradoErr, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed so onCreateOptionsMenu is called and the delete icon appears.
        setHasOptionsMenu(true);

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.mensaje_espere));
        // The progress dialog cannot be dismissed by the user, so each caller must dismiss it
        // itself, as pagar, onPostExecute and onDestroyView do.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        FechaHoraFormato fechaHoraFormato = new FechaHoraFormato();
        moneda = AppConfig.getSimboloMoneda(getActivity());
        // The currency format type and symbol come from app settings; every amount shown or parsed
        // here (saldoText in agendarPago included) goes through formatoMoneda.
        formatoMoneda = new FormatoDecimal(AppConfig.getTipoFormato(getActivity()));
        formatoCantidad = new FormatoDecimal(1);
        formaPagoModal = new FormaPagoListModal(getActivity());
        agendarPagosModal = new AgendarPagosModal(getActivity(), formatoMoneda, moneda, fechaHoraFormato);

        View view = inflater.inflate(R.layout.fragment_reporte_in_eg_extra, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The record must be passed as a Parcelable under the "InEgExtra" key; every later step
        // dereferences it.
        registro = (InEgExtra) getArguments().getParcelable("InEgExtra");

        ((TextView) view.findViewById(R.id.fecha_text)).setText(registro.getFecha());
        ((TextView) view.findViewById(R.id.categoria_text)).setText(registro.getCategoria());

        ViewHelper.setConcat3(getString(R.string.app_cobrado), " ", moneda,
                (TextView) view.findViewById(R.id.cobrado));

        ViewHelper.setConcat3(getString(R.string.app_pagado), " ", moneda,
                (TextView) view.findViewById(R.id.pagado));

        ViewHelper.setConcat3(getString(R.string.app_total), " ", moneda,
                (TextView) view.findViewById(R.id.total));

        totalText = view.findViewById(R.id.total_text);
        totalText.setText(formatoMoneda.format.format(registro.getTotal()));
        scrollPagos = view.findViewById(R.id.scroll_pagos);
        contenedorPagos = view.findViewById(R.id.table_move);
        sinPagosText = view.findViewById(R.id.empty_pagos_label);

        pagadoText = view.findViewById(R.id.pagado_text);
        saldoText = view.findViewById(R.id.saldo_text);
        nombreText = view.findViewById(R.id.nombre_text);
        nombreText.setText(registro.getDescripcion());

        contenedorEventos = view.findViewById(R.id.table_down);
        scrollEventos = view.findViewById(R.id.scroll_down);
        emptyPagosLabel = view.findViewById(R.id.empty_eventos_label);

        formaPagoText = view.findViewById(R.id.forma_pago_text);
        formaPagoText.setText(registro.getFormaPago() == null ? getString(R.string.app_varios) : registro.getFormaPago().getNombre());

        view.findViewById(R.id.save).setOnClickListener(this);
        view.findViewById(R.id.registrar).setOnClickListener(this);
        view.findViewById(R.id.edit_nombre).setOnClickListener(this);
        view.findViewById(R.id.editar).setOnClickListener(this);

        formaPagoText.setOnClickListener(this);
        view.findViewById(R.id.set_forma_pago).setOnClickListener(this);
        view.findViewById(R.id.reset_forma_pago).setOnClickListener(this);
        view.findViewById(R.id.agendar).setOnClickListener(this);

        // tipo 1 selects the collection wording and any other value the payment wording, matching
        // the tipoPago split of 3 and 4.
        tipoTexto = getString(registro.getTipo()==1?R.string.app_cobro:R.string.app_pago);
        // Payments are read synchronously here, because pagadoTotal and saldoText must be filled
        // before agendarPago or any payment action uses them.
        cargarPagos();

        formaPagoModal.setItems(FormaPago.findAll(getActivity()));

        // Loads the record's scheduled events off the main thread behind the progress dialog. The
        // activity is captured when the task is created so the background thread never calls
        // getActivity.
        new AsyncTask<Void, Void, List>() {
            private final FragmentActivity activity = getActivity();

            @Override
            protected void onPreExecute() {
                // Stored so onDestroyView can cancel the load if the view goes away first.
                task = this;
                progressDialog.show();
            }

            @Override
            protected List doInBackground(Void... params) {
                // The methods are only fetched again if the main-thread load above left the list
                // null.
                if (formaPagoModal.getItems() == null) {
                    formaPagoModal.setItems(FormaPago.findAll(activity));
                }

                // The query matches events by this record's folio as clave, tipo 2, and the same
                // tipoPago rule used when saving in done.
                ContentValues c = new ContentValues();
                c.put("clave", String.valueOf(registro.getFolio()));
                c.put("tipo", 2);
                c.put("tipoPago",  registro.getTipo() == 1 ? 3 : 4);

                return Evento.findEventos(activity, 3, c);
            }

            @Override
            protected void onPostExecute(List result) {

                progressDialog.dismiss();
                // Replaces the event list wholesale; done later deletes these same objects when a
                // new list arrives.
                eventos = result;
                cargarEventos();
            }
        }.execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // cancel(false) does not interrupt the query, but a cancelled AsyncTask skips
        // onPostExecute, so no views of the destroyed layout are touched; the dialog is dismissed
        // here as well so it does not outlive the view.
        if (task != null) task.cancel(false);
        progressDialog.dismiss();
    }
}
