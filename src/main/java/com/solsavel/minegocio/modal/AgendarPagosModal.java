/*
 * Builds and edits the payment schedule of a debt in a full-screen dialog. showWithEvents copies
 * the caller's payments into the grid adapter and sets the current date-time as the cutoff.
 * Payments whose date string sorts before the cutoff count as paid and are shown greyed. The
 * buttons can generate an evenly split schedule, add one payment through PagoEventoAddModal, empty
 * the list, cancel, or register changes. Tapping a row offers modify or delete. Added, modified
 * and deleted payments are collected in changedEvents with status 1, 2 or 3. done() receives the
 * final list, those changes and the modified flag.
 */
package com.solsavel.minegocio.modal;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.Evento;
import com.solsavel.minegocio.util.FechaHoraFormato;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.Mensaje;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import unnamed.ViewHelper;

/**
 * Modal para manejar los pagos de un cliente/deudor. Generar y editar los pagos.
 */
public class AgendarPagosModal extends AlertDialog
    implements View.OnClickListener, AdapterView.OnItemClickListener {
    
    /** Lista de pagos donde se inyectan. */
    public final GridView gridPagos;
    /** Días entre cada pago a generar. */
    public final EditText txtCantidad;
    /** Cantidad de pagos a generar. */
    public final EditText txtValorGenerar;
    /** Total de la deuda a agregar. */
    public final TextView txtTotal;
    /** Monto ya pagado de la deuda. */
    public final TextView txtPagado;
    /** Monto por pagar. */
    public final TextView txtPorPagar;
    
    /** Modal para el pago individual. */
    public final PagoEventoAddModal modalAddPago;
    /**
     * Prefix for every amount shown: the totals, the grid rows and the single-payment modal.
     */
    public final String currencySymbol;

    public final FormatoDecimal decimalFormat;
    /** Formato de fechas. */
    public final FechaHoraFormato dateTimeFormat;
    /**
     * Replaced on each showWithEvents; called only when the register-changes button is pressed.
     */
    public OnEventsModal eventsListener;
    /** Fecha en formato string de donde se considera los pagos anteriores ya pagados. */
    public String cutoffDate;
    /**
     * Reused for every row tap; onItemClick replaces both buttons each time, so they act on the
     * row just tapped.
     */
    public final AlertDialog.Builder dialogBuilder;
    /**
     * Cleared on each showWithEvents; a payment is added only if it is not already present, as
     * judged by Evento's equals.
     */
    public final ArrayList<Evento> changedEvents;
    /**
     * Set true only by generating or emptying the list; single adds, edits and deletes are
     * reported through changedEvents instead.
     */
    public boolean modified;

    public AgendarPagosModal(FragmentActivity act,
                             FormatoDecimal decimalFormatter,
                             String currencySymbol,
                             FechaHoraFormato dateTimeFormat)
    {
        super(act);
        View vModal = LayoutInflater.from(act).inflate(R.layout.modal_agendar_pagos, null, false);
        this.decimalFormat = decimalFormatter;
        this.currencySymbol = currencySymbol;
        this.dateTimeFormat = dateTimeFormat;

        gridPagos = vModal.findViewById(R.id.gridPagos);
        txtCantidad = vModal.findViewById(R.id.txtCantidad);
        txtValorGenerar = vModal.findViewById(R.id.txtValorGenerar);
        txtTotal = vModal.findViewById(R.id.txtTotal);
        txtPagado = vModal.findViewById(R.id.txtPagado);
        txtPorPagar = vModal.findViewById(R.id.txtPorPagar);

        // The adapter's items stay null until showWithEvents; getCount returns 0 in that case.
        gridPagos.setAdapter(new Adaptador());
        gridPagos.setOnItemClickListener(this);

        vModal.findViewById(R.id.btnRegistrarCambios).setOnClickListener(this);
        vModal.findViewById(R.id.btnCancelar).setOnClickListener(this);
        vModal.findViewById(R.id.btnGenerarPagos).setOnClickListener(this);
        vModal.findViewById(R.id.btnAddPago).setOnClickListener(this);
        vModal.findViewById(R.id.btnVaciarPagos).setOnClickListener(this);
        vModal.findViewById(R.id.btnAyudaPagos).setOnClickListener(this);
        setView(vModal);

        // modal para agregar o editar un pago individual
        PagoEventoAddModal modalPago = new PagoEventoAddModal(act, 0);
        View vModalPago = LayoutInflater.from(act).inflate(R.layout.modal_pago_evento_add, null, false);
        Calendar hoy = Calendar.getInstance();
        // modalPago is the listener for both pickers, and the date picker opens on today's date.
        modalPago.dateDialog = new DatePickerDialog(
            act,
            modalPago,
            hoy.get(Calendar.YEAR),
            hoy.get(Calendar.MONTH),
            hoy.get(Calendar.DAY_OF_MONTH)
        );
        // Starts at 00:00 in 24-hour mode.
        modalPago.timeDialog = new TimePickerDialog(act, modalPago, 0, 0, true);
        modalPago.dateTimeFormat = new FechaHoraFormato();
        modalPago.decimalFormat = new FormatoDecimal(1);
        modalPago.dateTimeText = vModalPago.findViewById(R.id.lblCliente);
        modalPago.amountField = vModalPago.findViewById(R.id.txtMonto);
        vModalPago.findViewById(R.id.pagoEventoAddModal_buttonAceptar).setOnClickListener(modalPago);
        ((TextView) vModalPago.findViewById(R.id.lblMoneda)).setText(currencySymbol);
        modalPago.setView(vModalPago);
        modalAddPago = modalPago;

        dialogBuilder = new AlertDialog.Builder(act);
        // The message is fixed here; onItemClick sets the buttons later.
        String message = getContext().getString(R.string.opciones_evento);
        dialogBuilder.setMessage(message);
        changedEvents = new ArrayList<>();
    }

    /**
     * Mostrar el modal para agendar o gestionar los pagos. En caso de que
     * <tt>pagos</tt> sea diferente de nulo.
     *
     * @param totalDeuda El total de la deuda que se desea agregar.
     * @param pagos Lista de pagos existentes.
     */
    public final void showWithEvents(Float totalDeuda, List<Evento> pagos, OnEventsModal listener) {
        // The stored tag keeps the raw Float, so generation divides the exact total rather than
        // parsing the formatted text.
        String total = currencySymbol + decimalFormat.format.format(totalDeuda.floatValue());
        txtTotal.setText(total);
        txtTotal.setTag(totalDeuda);

        changedEvents.clear();
        modified = false;

        Calendar calendar = Calendar.getInstance();
        // Every payment dated before this string is treated as already paid, both in refreshTotals
        // and in the row colours.
        cutoffDate = dateTimeFormat.formatDateTime(calendar);
        // The grid works on copies of the list and of its payments, so edits do not touch the
        // caller's payments until done() hands them back.
        if(pagos == null) pagos = new ArrayList<>();
        else {
            List<Evento> copias = new ArrayList<>();
            for (Evento pago : pagos) copias.add(pago.copy());
            pagos = copias;
        }
        eventsListener = listener;

        // Replacing the items and then calling notifyDataSetChanged makes the grid redraw from the
        // new copies.
        Adaptador adaptGridPago = (Adaptador)gridPagos.getAdapter();
        adaptGridPago.items = pagos;
        adaptGridPago.notifyDataSetChanged();
        // Totals are computed before the dialog appears, so the figures from the previous debt are
        // never shown.
        refreshTotals();
        super.show();

        // Without a window the dialog stays at its default size.
        if(getWindow() == null) return;
        // Copies the current attributes and widens them to fill the screen in both directions.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
        getWindow().setBackgroundDrawable(
            new ColorDrawable(getContext().getColor(R.color.overlay_modal))
        );
    }

    /**
     * Calcular los montos de la lista actualizada de pagos para actualizar
     * los parámetros de totales.
     */
    public final void refreshTotals() {
        // Index 0 holds the paid sum and index 1 the sum still to pay; for example, 30 dated
        // before the cutoff plus 20 and 50 after it give 30 paid and 70 to pay.
        Float[] totales = { 0f, 0f };
        Adaptador adaptGridPago = (Adaptador)gridPagos.getAdapter();
        for (Evento pago : adaptGridPago.items) {
            //comparativa/ordenamiento por fechas en formato String
            if ( pago.getFecha().compareTo(cutoffDate) < 0) {
                // A date equal to the cutoff goes to the amount to pay, because only strictly
                // earlier dates count here.
                totales[0] = totales[0] + pago.getPago();
            }
            else {
                totales[1] = totales[1] + pago.getPago();
            }
        }

        // Both tags keep the raw sums next to the formatted text.
        txtPagado.setTag(totales[0]);
        //no modificar el orden, el segundo es el monto por pagar
        ViewHelper.setTextConcat(currencySymbol, decimalFormat.format.format(totales[0].floatValue()), txtPagado);

        txtPorPagar.setTag(totales[1]);
        ViewHelper.setTextConcat(currencySymbol, decimalFormat.format.format(totales[1].floatValue()), txtPorPagar);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public final void onClick(View vBtn) {
        GridView gridView = gridPagos;
        switch (vBtn.getId()) {
            // Example: a total of 100.5 split into 3 gives monto 33.5 and excedente 100.5 - 99 =
            // 1.5. The first payment gets 34, leaving 0.5, and the others get 33. After the loop,
            // the first becomes 34.5, and the sum is again 100.5.
            case R.id.btnGenerarPagos:
                EditText txtVal = txtValorGenerar;
                EditText txtCant = txtCantidad;
                try {
                    Float totalDeuda = (Float)txtTotal.getTag();
                    // Empty or non-numeric text makes parseInt throw, which the catch below turns
                    // into a toast.
                    Integer cantidadNewPagos = Integer.parseInt(txtVal.getText().toString().trim());
                    Integer cantidad = Integer.parseInt(txtCant.getText().toString().trim());
                    Float monto = totalDeuda / cantidadNewPagos;
                    // The amount left over after each share is rounded down to whole units.
                    Float excedente = totalDeuda - (monto.intValue() * cantidadNewPagos);

                    Calendar cal = Calendar.getInstance();
                    // Only the hour and minute are zeroed; the date then advances by whole days.
                    cal.set(Calendar.HOUR_OF_DAY,0);
                    cal.set(Calendar.MINUTE,0);
                    Float valorPago = monto.intValue() + 0f;
                    //inicializar los pagos
                    List<Evento> pagos = ((Adaptador)gridView.getAdapter()).items;
                    // Clears the grid's current list in place, discarding every existing payment.
                    pagos.clear();
                    for (int i = 0; i < cantidadNewPagos; i++) {
                        // The first payment falls cantidad days after today, and each later one
                        // cantidad days after the previous; a value of 0 puts them all on today.
                        cal.add(Calendar.DAY_OF_MONTH, cantidad);
                        valorPago = monto.intValue() + 0f;
                        // Whole units of the remainder go one each to the earliest payments.
                        if(excedente >= 1) {
                            valorPago = valorPago + 1;
                            excedente--;
                        }

                        // Built with the same constructor values as a single payment added through
                        // btnAddPago.
                        Evento nuevoPago = new Evento(
                            -1L,
                            dateTimeFormat.dateTimeFormat.format(cal.getTime()),
                            getContext().getString(R.string.sin_concepto),
                            2,
                            null
                        );
                        nuevoPago.setPago(valorPago);
                        pagos.add(nuevoPago);
                    }

                    //sobraron centavos, se le suman al primer pago
                    if(excedente > 0 && pagos.size() > 0) {
                        valorPago = pagos.get(0).getPago();
                        // Skipped if the first payment has no amount.
                        if(valorPago != null) {
                            valorPago += excedente;
                            pagos.get(0).setPago(valorPago);
                        }
                    }

                    Adaptador adaptGridPago = (Adaptador)gridView.getAdapter();
                    adaptGridPago.items = pagos;
                    adaptGridPago.notifyDataSetChanged();
                    refreshTotals();
                    // Marks that the whole list was replaced, not just individual payments.
                    modified = true;

                    // Clears the inputs so that a second press does not silently regenerate the
                    // same schedule.
                    txtVal.getText().clear();
                    txtCant.getText().clear();
                    InputMethodManager imm = (InputMethodManager)getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE
                    );

                    if(imm != null) {
                        imm.hideSoftInputFromWindow(txtCant.getWindowToken(), 0);
                        imm.hideSoftInputFromWindow(txtVal.getWindowToken(), 0);
                    }
                }
                catch (Exception ex) {
                    // Empty or non-numeric input leaves the list and modified as they were.
                    ex.printStackTrace();
                    Toast.makeText(getContext(), R.string.msj_valor_invalido, Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.btnRegistrarCambios: {
                Adaptador adaptGridPago = (Adaptador)gridView.getAdapter();
                // Hands back the working copies, not the caller's original payments.
                eventsListener.done(adaptGridPago.items, changedEvents, modified);
                dismiss();
                break;
            }

            case R.id.btnAddPago:
                // A null event opens the modal for a new payment; the callback receives the date,
                // amount and concept.
                modalAddPago.showForEvent(null, (fecha, monto, concepto) -> {
                    Evento nuevoPago = new Evento(-1L, fecha, concepto, 2, null);
                    nuevoPago.setPago(monto);
                    Adaptador adapt = (Adaptador)gridPagos.getAdapter();
                    adapt.items.add(nuevoPago);
                    // Status 1 marks the payment as newly created.
                    nuevoPago.setStatus(1);
                    changedEvents.add(nuevoPago);

                    // Keeps the grid ordered by date string after the insertion.
                    Collections.sort(adapt.items, (ev1, ev2) ->
                        ev1.getFecha().compareTo(ev2.getFecha())
                    );
                    adapt.notifyDataSetChanged();
                    refreshTotals();
                });
                break;

            case R.id.btnVaciarPagos:
                // Assigns a new empty list; the removed payments are not added to changedEvents,
                // and only modified reports the change.
                Mensaje.TaskPostMsj deleteList = () -> {
                    List<Evento> pagos = new ArrayList<>();
                    Adaptador adaptGridPago = (Adaptador)gridView.getAdapter();
                    adaptGridPago.items = pagos;
                    adaptGridPago.notifyDataSetChanged();
                    modified = true;
                    refreshTotals();
                };
                // deleteList is handed to Mensaje.showConfirm together with the question about
                // deleting the payments.
                Mensaje.showConfirm(
                    getContext(),
                    null,
                    R.string.deseas_eliminar_pagos,
                    deleteList
                );
                break;

            case R.id.btnCancelar:
                // Closes without calling eventsListener, so edits made to the copies are not
                // passed back.
                dismiss();
                break;
            case R.id.btnAyudaPagos:
                Mensaje.showMessage(
                    getContext(),
                    null,
                    R.string.help_manager_events,
                    null
                );
        }
    }

    @Override
    public final void onItemClick(final AdapterView<?> adapterView, View view, int i, long l) {
        // The item is one of the working copies, so the changes below modify it in place.
        final Evento item = (Evento)adapterView.getAdapter().getItem(i);

        //cargar la lista para modificar el pago
        String message = getContext().getString(R.string.modificar);
        dialogBuilder.setPositiveButton(message, (dialog, witch) -> {
            modalAddPago.showForEvent(item,  (fecha, monto, concepto) -> {
                // Copies the three values from the modal straight into the existing payment.
                item.setFecha(fecha);
                item.setPago(monto);
                item.setDescripcion(concepto);
                //para saber qué pagos fueron modificados, creados o eliminados
                item.setStatus(2);
                // A payment already listed, for example as added, keeps a single entry, and its
                // status is now 2.
                if(!changedEvents.contains(item)) changedEvents.add(item);

                Adaptador adapt = (Adaptador)adapterView.getAdapter();
                // The order is restored because the edit may have changed the date.
                Collections.sort(adapt.items, (ev1, ev2) ->
                    ev1.getFecha().compareTo(ev2.getFecha())
                );
                adapt.notifyDataSetChanged();
                refreshTotals();
            });
        });

        //eliminar el registro
        String messageDelete = getContext().getString(R.string.eliminar);
        // Removes the payment from the grid but keeps it in changedEvents with status 3, so done()
        // can report the deletion.
        dialogBuilder.setNegativeButton(messageDelete, (dialog, witch) -> {
            Adaptador adapt = (Adaptador)adapterView.getAdapter();
            adapt.items.remove(item);
            //para saber qué pagos fueron modificados, creados o eliminados
            item.setStatus(3);
            if(!changedEvents.contains(item)) changedEvents.add(item);

            adapt.notifyDataSetChanged();
            refreshTotals();
        });

        // Builds and shows a new dialog with the buttons set for this item.
        dialogBuilder.show();
    }

    /**
     * Adaptador para cargar los pagos en el GridView.
     */
    public class Adaptador extends BaseAdapter {
        /**
         * Replaced as a whole by showWithEvents, by generation and by emptying; add, edit and
         * delete change it in place.
         */
        public List<Evento> items;

        @Override
        public int getCount() {
            if(items == null) return 0;
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, so ids change whenever the list is reordered.
            return i;
        }

        @Override
        public View getView(int i, View vRecycled, ViewGroup vg) {
            // Inflates a row only when no recycled view is available.
            if(vRecycled == null) vRecycled = ViewHelper.inflateView(vg, R.layout.row_agenda_pago, vg, false);
            Evento pago = items.get(i);

            TextView lblFecha = vRecycled.findViewById(R.id.lblCliente);
            lblFecha.setText(pago.getFecha());
            Float valor = pago.getPago();
            // A payment with a null amount skips setting the total text.
            if(valor != null) {
                TextView lblTotal = vRecycled.findViewById(R.id.lblTotal);
                ViewHelper.setTextConcat(currencySymbol, decimalFormat.format.format(pago.getPago().floatValue()), lblTotal);
            }

            // Uses the same cutoff comparison as refreshTotals, so greyed rows are exactly the
            // ones counted as paid.
            if(pago.getFecha().compareTo(cutoffDate) < 0) {
                vRecycled.setBackgroundColor(vg.getContext().getColor(R.color.inactivo));
            }
            else {
                // Recycled rows may still carry the grey background, so the normal background must
                // be set back explicitly.
                vRecycled.setBackground(vg.getContext().getDrawable(R.drawable.row_listview));
            }

            return vRecycled;
        }
    }

    /**
     * Recibe los pagos resultantes al registrar los cambios.
     */
    public interface OnEventsModal {
        /**
         * resultEvents is the final grid list, changedEvents holds the payments marked with status
         * 1, 2 or 3, and gridChanged is the modified flag.
         */
        void done(List<Evento> resultEvents, List<Evento> changedEvents, boolean gridChanged);
    }
}
