/*
 * Lists one day's events in a full-screen dialog and lets the user add a plain event, open an
 * event's details, delete it or start a reminder. It reports through OnClose whether anything
 * changed. The add, detail, reminder and progress dialogs are built once in the constructor and
 * reused. showEvents hands the caller's list to EventosAdapter, and add and delete change that
 * same list before refreshing it. The modified flag is cleared in showEvents, raised by those
 * changes, and passed to OnClose when the close button is tapped or the dialog is cancelled.
 */
package com.solsavel.minegocio.modal;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.Cliente;
import com.solsavel.minegocio.modelo.CompraPedido;
import com.solsavel.minegocio.modelo.Evento;
import com.solsavel.minegocio.modelo.Producto;
import com.solsavel.minegocio.modelo.Venta;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FechaHoraFormato;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ValidarInput;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import unnamed.ViewHelper;

public class EventsDetailModal extends AlertDialog implements View.OnClickListener, DialogInterface.OnCancelListener, AdapterView.OnItemClickListener {
    public final ListView listView;
    public final TextView emptyView;
    public Calendar date;
    public OnClose onCloseListener;
    public final FechaHoraFormato dateFormat;
    /**
     * False until an add is accepted or a delete succeeds during the current showing.
     */
    public boolean modified;
    public final EventsAddModal addModal;
    public final EventDetailModal detailModal;
    public final RecordatorioPagoModal recordatorioModal;
    public final ProgressDialog progressDialog;

    public interface OnClose {
        void setOnClose(boolean modified);
    }

    public EventsDetailModal(Context context) {
        super(context, R.style.ModalThemeDialog);
        final View view = LayoutInflater.from(context).inflate(R.layout.modal_events_detail, null, false);
        listView = view.findViewById(R.id.modal_evento_lista);
        emptyView = view.findViewById(R.id.modal_evento_vacio);

        listView.setAdapter(new EventosAdapter());
        listView.setOnItemClickListener(this);

        view.findViewById(R.id.modal_evento_agregar).setOnClickListener(this);
        view.findViewById(R.id.modal_evento_close).setOnClickListener(this);
        // Cancelling by back press or outside tap also reports modified, not just the close
        // button.
        super.setOnCancelListener(this);

        dateFormat = new FechaHoraFormato();
        addModal = new EventsAddModal(context);
        detailModal = new EventDetailModal(context);
        // The detail dialog gets the configured number format and currency symbol once, so its
        // amount line uses them for every event.
        detailModal.formatter = new FormatoDecimal(AppConfig.getTipoFormato(context));
        detailModal.amountLabel = AppConfig.getSimboloMoneda(context);
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.progress_load_data));
        // Cannot be cancelled, so it stays until the lookup that showed it dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        recordatorioModal = new RecordatorioPagoModal(getContext());
        super.setView(view);
    }

    public final void showEvents(Calendar date, List<Evento> events, OnClose onCloseListener) {
        this.onCloseListener = onCloseListener;
        this.date = date;
        modified = false;
        // The list is kept by reference, not copied, so later adds and deletes change the caller's
        // list; a null list counts as empty.
        final EventosAdapter adapter = (EventosAdapter) listView.getAdapter();
        adapter.events = events;
        emptyView.setVisibility(events != null && events.size() > 0 ? View.GONE : View.VISIBLE);
        adapter.notifyDataSetChanged();
        super.show();
        // Once shown, the window is stretched to fill the screen with a translucent background;
        // with no window the dialog keeps its default size.
        if(getWindow() == null)
            return;
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        getWindow().setBackgroundDrawable(new ColorDrawable(getContext().getColor(R.color.cb_window_background_translucent)));
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        onCloseListener.setOnClose(modified);
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.modal_evento_agregar:
                // The clone keeps the add dialog's minute changes off this.date.
                final Calendar addCalendar = (Calendar) date.clone();
                addModal.showForDate(addCalendar, new EventsAddModal.OnDone() {
                    @Override
                    public void setOnDelete() {
                        /*
                         * Not implemented
                         */
                    }

                    @Override
                    public void setOnDone(String description, Calendar calendar) {
                        // Set before the blank check, so accepting an empty description still
                        // reports a change on close even though nothing is saved.
                        modified = true;
                        if(ValidarInput.isBlank(description))
                            return;
                        // New events are always tipo 1, carrying the picked date and time
                        // formatted by dateFormat, so the adapter shows them as notes.
                        Evento evento = new Evento(-1L,
                                dateFormat.formatDateTime(calendar), description, 1, null);
                        if(evento.save(getContext(), true)) {
                            final EventosAdapter adapter = (EventosAdapter) listView.getAdapter();
                            adapter.events.add(evento);
                            EventsDetailModal.this.emptyView.setVisibility(adapter.events != null && adapter.events.size() > 0
                                    ? View.GONE : View.VISIBLE);
                            // Newest date first
                            Collections.sort(adapter.events, new Comparator<Evento>() {
                                @Override
                                public int compare(Evento evento, Evento t1) {
                                    // Descending comparison of the fecha strings; this gives
                                    // newest-first only as far as the stored text sorts in date
                                    // order.
                                    return evento.getFecha().compareTo(t1.getFecha()) * -1;
                                }
                            });
                            adapter.notifyDataSetChanged();
                        }else
                            Toast.makeText(getContext(), R.string.evento_error_guardar, Toast.LENGTH_LONG).show();
                    }
                });
                break;
            case R.id.modal_evento_close:
                super.dismiss();
                onCloseListener.setOnClose(modified);
                break;
        }
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final Evento item = (Evento) parent.getAdapter().getItem(position);
        Date referenceDate = dateFormat.parseDateTime(item.getFecha());
        Calendar.getInstance().setTime(referenceDate);

        // A missing name is looked up on the first open and stored on the item, so later clicks
        // skip the lookup. The progress dialog surrounds each synchronous lookup.
        if(item.getTipo() == 3 && item.getNombre() == null) {
            progressDialog.show();
            item.setNombre(Producto.findByKey(getContext(), item.getClave()).getNombre());
            progressDialog.dismiss();
        }else if(item.getTipo() == 2 && item.getNombre() == null){
            progressDialog.show();
            // tipoPago 1 searches sales with filtro 30 and the clave as folio, taking the client
            // name and that client's email and phone from the first match. Any other or null
            // tipoPago searches purchase orders with 30 and the clave and takes the supplier name.
            // clave must parse as a long here.
            if(item.getTipoPago() != null && item.getTipoPago() == 1){
                final ContentValues values = new ContentValues();
                values.put("filtro", 30);
                values.put("folio", Long.valueOf(item.getClave()));
                List<Venta> venta = Venta.getVentasFiltro(getContext(), values);
                if(venta != null && !venta.isEmpty()){
                    item.setNombre(venta.get(0).nombreCliente);
                    Cliente cliente = Cliente.findByFolio(getContext(), venta.get(0).idCliente);
                    item.setCorreo(cliente.getCorreo());
                    item.setTelefono(cliente.getTelefono());
                }
            }else{
                List<CompraPedido> compraPedido = CompraPedido.findByFiltro(getContext(), 30, Long.valueOf(item.getClave()));
                if(compraPedido != null && !compraPedido.isEmpty()){
                    item.setNombre(compraPedido.get(0).getNombreProveedor());
                }
            }
            progressDialog.dismiss();
        }
        // Only tipoPago 1 gets a reminder callback, so the detail dialog hides its reminder button
        // for every other event.
        final boolean canSms = item.getTipoPago() != null && item.getTipoPago() == 1;
        detailModal.showEvent(item, new EventDetailModal.OnDelete() {
            @Override
            public void setOnDelete() {
                // Deletion waits for confirmation, and the list and modified change only after
                // delete reports success.
                Mensaje.showConfirm(getContext(), null, R.string.evento_confirm_eliminar, new Mensaje.TaskPostMsj() {
                    @Override
                    public void postMsj() {
                        if(item.delete(getContext())) {
                            modified = true;
                            final EventosAdapter adapter = (EventosAdapter) listView.getAdapter();
                            adapter.events.remove(item);
                            EventsDetailModal.this.emptyView.setVisibility(adapter.events != null && adapter.events.size() > 0
                                    ? View.GONE : View.VISIBLE);
                            adapter.notifyDataSetChanged();
                        }else
                            Toast.makeText(getContext(), R.string.evento_error_eliminar, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }, canSms ? ((EventDetailModal.OnRecordatorio) () ->
                recordatorioModal.showReminder(getOwnerActivity(), item.getNombre(), item,
                        item.getCorreo() == null ? "" : item.getCorreo(),
                        item.getTelefono() == null ? "" : item.getTelefono())) : null);
    }

    /**
     * Reads the list handed in by showEvents; a null list yields zero rows, and item ids are just
     * positions.
     */
    public class EventosAdapter extends BaseAdapter {
        public List<Evento> events;

        @Override
        public final int getCount() {
            if(events != null)
                return events.size();
            return 0;
        }

        @Override
        public final Object getItem(int i) {
            return events.get(i);
        }

        @Override
        public final long getItemId(int i) {
            return i;
        }

        @Override
        public final View getView(int i, View view, ViewGroup viewGroup) {
            // Rows are recycled, so each branch sets both text and icon to overwrite what the
            // previous row held.
            if(view == null) {
                view = ViewHelper.inflateView(viewGroup, R.layout.content_common_item, viewGroup, false);
            }
            final Evento evento = events.get(i);

            final TextView time = view.findViewById(R.id.com_fecha);
            final TextView name = view.findViewById(R.id.com_nombre);
            // Tipo 1 shows the description as it is, and tipo 3 substitutes the placeholder for a
            // blank one. Any other tipo prefixes the description with cliente for tipoPago 2, or
            // with empresa otherwise, including when tipoPago is null.
            if(evento.getTipo() == 1) {
                name.setText(evento.getDescripcion());
                time.setCompoundDrawablesWithIntrinsicBounds(R.drawable.evento_calendar_note,
                        0, 0, 0);
            }else if(evento.getTipo() == 3) {
                name.setText(ValidarInput.isBlank(evento.getDescripcion()) ?
                        viewGroup.getContext().getString(R.string.list_vacia_sin_informacion) : evento.getDescripcion());

                time.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_alarm,
                        0, 0, 0);
            }else {
                if(evento.getTipoPago() != null && evento.getTipoPago() == 2){
                    ViewHelper.setConcat3(viewGroup.getContext().getString(R.string.cliente),
                            ": ", evento.getDescripcion(), name);
                }else {
                    ViewHelper.setConcat3(viewGroup.getContext().getString(R.string.empresa),
                            ": ", evento.getDescripcion(), name);
                }
                time.setCompoundDrawablesWithIntrinsicBounds(R.drawable.evento_calendar_time, 0, 0, 0);
            }
            time.setText(evento.getFecha());

            return view;
        }
    }

}
