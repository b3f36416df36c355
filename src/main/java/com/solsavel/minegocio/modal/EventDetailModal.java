/*
 * Shows one Evento in a reusable dialog, choosing which views appear and what they say from the
 * event's tipo and, for tipo 2, its tipoPago. The views are looked up once in the constructor.
 * showEvent fills them, stores the two callbacks in fields and shows the dialog. onClick later
 * reads those fields, so showEvent has to run before a button can be pressed. formatter and
 * amountLabel are assigned from outside and only feed the amount line of tipo 2.
 */
package com.solsavel.minegocio.modal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.Evento;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.ValidarInput;

import unnamed.ViewHelper;

public class EventDetailModal extends AlertDialog implements View.OnClickListener {
    public final TextView timeView;
    public final TextView detailView;
    public final TextView nameView;
    public final TextView subtitleView;
    public final TextView amountView;
    public final TextView typeView;
    public final TextView statusView;
    public final FloatingActionButton fab;
    /**
     * Replaced on every showEvent call; onClick invokes it directly when the delete view is
     * tapped, so callers pass a non-null listener.
     */
    public OnDelete onDeleteListener;
    /**
     * May be null; showEvent then hides the reminder button, so onClick cannot be reached from it.
     */
    public OnRecordatorio onReminderListener;
    /**
     * Stays null unless the owner sets it; while null, tipo 2 events never get their amount text
     * written.
     */
    public FormatoDecimal formatter;
    /**
     * Placed before the formatted amount; with the empty default the number appears alone.
     */
    public String amountLabel = "";

    public interface OnDelete {
        void setOnDelete();
    }
    public interface OnRecordatorio {
        void setOnRecordatorio();
    }

    public EventDetailModal(Context context) {
        super(context);
        // Inflated without a parent; setView at the end of the constructor attaches it as the
        // dialog's content.
        final View view = LayoutInflater.from(context).inflate(R.layout.modal_evento_detail, null, false);
        nameView = view.findViewById(R.id.modal_evento_nombre);
        timeView = view.findViewById(R.id.com_fecha);
        detailView = view.findViewById(R.id.modal_evento_detalle);
        subtitleView = view.findViewById(R.id.modal_evento_subtitulo);
        amountView = view.findViewById(R.id.modal_evento_monto);
        typeView = view.findViewById(R.id.modal_evento_tipo);
        statusView = view.findViewById(R.id.modal_evento_estatus);
        fab = view.findViewById(R.id.modal_evento_recordatorio);

        view.findViewById(R.id.modal_evento_eliminar).setOnClickListener(this);
        view.findViewById(R.id.modal_evento_recordatorio).setOnClickListener(this);

        super.setView(view);
    }

    /**
     * One instance serves every event, so each branch sets visibility and text for the views it
     * relies on. Anything a branch leaves alone keeps what the previous event put there.
     */
    public final void showEvent(Evento evento, OnDelete onDeleteListener, OnRecordatorio onReminderListener) {
        this.onDeleteListener = onDeleteListener;
        this.onReminderListener = onReminderListener;

        // The button is shown only when a reminder callback exists, so a click on it always has
        // something to call.
        if(onReminderListener == null)
            fab.hide();
        else
            fab.show();

        // Tipo values other than 1, 2 and 3 match no case, so only the date text below changes.
        switch (evento.getTipo()) {
            case 1:
                typeView.setText(getContext().getString(R.string.modal_evento_personalizado));
                statusView.setVisibility(View.GONE);
                subtitleView.setVisibility(View.GONE);
                detailView.setVisibility(View.GONE);
                amountView.setVisibility(View.GONE);
                // A blank description is replaced by the list_vacia_sin_informacion string instead
                // of leaving the title blank.
                nameView.setText(ValidarInput.isBlank(evento.getDescripcion()) ?
                        getContext().getString(R.string.list_vacia_sin_informacion) : evento.getDescripcion());
                timeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.evento_calendar_note, 0, 0, 0);
                break;
            case 2:
                typeView.setText(getContext().getString(R.string.modal_evento_pago));
                // The key line is visible only when clave is non-null; tipoPago 3 and 4 hide it
                // again below.
                subtitleView.setVisibility(evento.getClave() == null ? View.GONE : View.VISIBLE);
                // When tipoPago is null or not 1 to 4, typeView keeps the plain pago label set
                // above and statusView keeps the text it already had.
                if(evento.getTipoPago() != null)
                    if(evento.getTipoPago() == 1) {
                        // tipoPago 1 and 2 differ only in labels. 1 pairs parametro_compra with
                        // the empresa prefix and the por_pagar status; 2 pairs parametro_venta
                        // with the cliente prefix and the por_recibir status.
                        ViewHelper.setConcat3(getContext().getString(R.string.modal_evento_pago),
                                ": ", getContext().getString(R.string.parametro_compra), typeView);
                        detailView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_apps, 0, 0, 0);
                        ViewHelper.setConcat3(getContext().getString(R.string.empresa),
                                ": ", evento.getNombre(), detailView);
                        statusView.setText(R.string.modal_evento_por_pagar);
                    }else if (evento.getTipoPago() == 2){
                        ViewHelper.setConcat3(getContext().getString(R.string.modal_evento_pago),
                                ": ", getContext().getString(R.string.parametro_venta), typeView);
                        detailView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_apps, 0, 0, 0);
                        ViewHelper.setConcat3(getContext().getString(R.string.cliente),
                                ": ", evento.getNombre(), detailView);
                        statusView.setText(R.string.modal_evento_por_recibir);
                    }else if (evento.getTipoPago() == 3){
                        // tipoPago 3 and 4 hide the key line and show nombre after the
                        // modal_evento_compra label, using the edit icon instead of the apps icon.
                        subtitleView.setVisibility(View.GONE);
                        ViewHelper.setConcat3(getContext().getString(R.string.modal_evento_pago),
                                ": ", getContext().getString(R.string.parametro_vencimiento), typeView);
                        detailView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_edit, 0, 0, 0);
                        detailView.setText(getContext().getString(R.string.modal_evento_compra) + ": "
                                + evento.getNombre() );
                        // String.format inserts the parametro_compras text into the
                        // modal_evento_por_pagado_en pattern; tipoPago 4 inserts
                        // parametro_comprobante instead.
                        statusView.setText(String.format(getContext().getString(R.string.modal_evento_por_pagado_en),
                                getContext().getString(R.string.parametro_compras)));
                    } else if (evento.getTipoPago() == 4){
                        subtitleView.setVisibility(View.GONE);
                        ViewHelper.setConcat3(getContext().getString(R.string.modal_evento_pago),
                                ": ", getContext().getString(R.string.parametro_cobro), typeView);
                        detailView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_edit, 0, 0, 0);
                        detailView.setText(getContext().getString(R.string.modal_evento_compra) + ": "
                                + evento.getNombre() );
                        statusView.setText(String.format(getContext().getString(R.string.modal_evento_por_pagado_en),
                                getContext().getString(R.string.parametro_comprobante)));
                    }

                statusView.setVisibility(View.VISIBLE);
                detailView.setVisibility(evento.getNombre() == null ? View.GONE : View.VISIBLE);
                amountView.setVisibility(View.VISIBLE);
                ViewHelper.setConcat3(getContext().getString(R.string.venta_info_clave),
                        ": ", evento.getClave(), subtitleView);
                // Clears the barcode icon that an earlier tipo 3 event may have left on this
                // shared view.
                subtitleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                // The amount is rewritten only when both pago and formatter exist; otherwise
                // amountView is made visible with its earlier text. pago is narrowed to float
                // before formatting.
                if(evento.getPago() != null && formatter != null)
                    ViewHelper.setTextConcat(this.amountLabel,
                            formatter.format.format(evento.getPago().floatValue()), amountView);
                nameView.setText(ValidarInput.isBlank(evento.getDescripcion()) ?
                        getContext().getString(R.string.list_vacia_sin_informacion) : evento.getDescripcion());
                timeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.evento_calendar_time, 0, 0, 0);
                break;
            case 3:
                typeView.setText(getContext().getString(R.string.parametro_recordatorio_pago));
                statusView.setVisibility(View.GONE);
                subtitleView.setVisibility(evento.getClave() == null ? View.GONE : View.VISIBLE);
                detailView.setVisibility(evento.getNombre() == null ? View.GONE : View.VISIBLE);
                amountView.setVisibility(View.GONE);
                // Tipo 3 writes clave and nombre directly with barcode and category icons, and
                // hides amount and status.
                subtitleView.setText(evento.getClave());
                subtitleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_barcode, 0, 0, 0);
                detailView.setText(evento.getNombre());
                detailView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.category, 0, 0, 0);
                nameView.setText(ValidarInput.isBlank(evento.getDescripcion()) ?
                        getContext().getString(R.string.list_vacia_sin_informacion) : evento.getDescripcion());
                timeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_alarm, 0, 0, 0);
                break;
        }
        timeView.setText(evento.getFecha());
        super.show();
    }

    @Override
    public final void onClick(View view) {
        // Each path needs the listener stored by showEvent. The delete listener runs before the
        // dialog is dismissed, and the reminder listener runs after.
        if(view.getId() == R.id.modal_evento_eliminar) {
            onDeleteListener.setOnDelete();
            super.dismiss();
        }else if(view.getId() == R.id.modal_evento_recordatorio) {
            super.dismiss();
            onReminderListener.setOnRecordatorio();
        }
    }

}
