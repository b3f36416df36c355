/*
 * Shows, in a full-screen dialog, the expiry events of one product, with today's past-dated
 * entries highlighted. showEvents must be used to open it: it sets the product and today's date,
 * which the add callback and row binding both read. Adding goes through CaducidadAddModal; the new
 * event is saved and then appended. Tapping a row opens EventDetailModal, and its delete action
 * asks for confirmation, deletes, then drops the row. The empty message is recomputed after every
 * change to the list.
 */
package com.solsavel.minegocio.modal;

import android.content.DialogInterface;
import android.graphics.Color;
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
import androidx.fragment.app.FragmentActivity;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.Evento;
import com.solsavel.minegocio.modelo.Producto;
import com.solsavel.minegocio.util.FechaHoraFormato;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ValidarInput;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import unnamed.ViewHelper;

public class ProductoCaducidadModal extends AlertDialog implements AdapterView.OnItemClickListener, View.OnClickListener, DialogInterface.OnCancelListener {

    public final ListView listView;
    public final TextView emptyText;

    /**
     * Both sub-dialogs are built once and reused for each add or detail action.
     */
    public final EventDetailModal detailModal;
    public final CaducidadAddModal addModal;

    /**
     * Set by showEvents; the add callback uses its key for new events and its name for the new
     * row.
     */
    public Producto producto;
    /**
     * Row dates are compared to this as strings, so highlighting is correct only when both use the
     * same format and that format sorts chronologically.
     */
    public String today;

    public final FechaHoraFormato dateFormat;

    public ProductoCaducidadModal(final FragmentActivity context, final FechaHoraFormato dateFormat) {
        super(context, R.style.FullTransparent);

        final View view = LayoutInflater.from(context).inflate(R.layout.modal_producto_caducidad, null, false);

        this.listView = view.findViewById(R.id.listView);
        this.emptyText = view.findViewById(R.id.emptyText);

        final EventosAdapter adapter = new EventosAdapter();
        this.listView.setAdapter(adapter);
        this.listView.setOnItemClickListener(this);

        view.findViewById(R.id.add).setOnClickListener(this);
        view.findViewById(R.id.close).setOnClickListener(this);

        this.detailModal = new EventDetailModal(context);
        this.addModal = new CaducidadAddModal(context);

        this.dateFormat = dateFormat;

        setView(view);
    }

    /**
     * The given list is assigned, not copied, so later adds and removes change the caller's list
     * too.
     */
    public final void showEvents(Producto producto, List<Evento> evento) {
        this.producto = producto;
        today = dateFormat.formatDateTime(Calendar.getInstance());

        EventosAdapter adapter = (EventosAdapter) this.listView.getAdapter();

        adapter.eventos = evento;
        adapter.notifyDataSetChanged();

        this.emptyText.setVisibility((adapter.eventos == null || adapter.eventos.size() == 0) ? View.VISIBLE : View.GONE);

        super.show();

        if (getWindow() == null) {
            return;
        }

        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        params.copyFrom(
                getWindow().getAttributes());

        // The window fills the screen, and the background drawable is replaced after the size is
        // applied.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        getWindow().setAttributes(params);

        getWindow().setBackgroundDrawable(new ColorDrawable(getContext().getColor(R.color.transparentBlack)));
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close:
                super.dismiss();
                break;

            case R.id.add:
                // The event is added to the list only when save succeeds; a failed save leaves the
                // list unchanged and shows an error toast.
                this.addModal.openPicker(new CaducidadAddModal.OnDone() {
                    @Override
                    public void setOnDone(String note, String fecha) {
                        // A null or blank note is stored as an empty description, which rows then
                        // show as the default event text.
                        String descripcion = note == null || ValidarInput.isBlank(note) ? "" : note;

                        Evento evento = new Evento(-1L, fecha, descripcion, 3, producto.getKey());

                        if (evento.save(getContext(), true)) {
                            evento.setNombre(producto.getNombre());

                            EventosAdapter adapter = (EventosAdapter) listView.getAdapter();

                            // A dialog opened with a null list gets a new list on its first add.
                            if (adapter.eventos == null) {
                                adapter.eventos = new ArrayList<>();
                            }

                            adapter.eventos.add(evento);

                            emptyText.setVisibility((adapter.eventos == null || adapter.eventos.size() == 0) ? View.VISIBLE : View.GONE);

                            adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(getContext(), R.string.error_app, Toast.LENGTH_LONG).show();
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int i, long l) {
        final Evento item = (Evento) adapterView.getAdapter().getItem(i);

        // Delete runs only after the confirmation dialog, and the row is dropped only if the
        // delete succeeds.
        this.detailModal.showEvent(item, new EventDetailModal.OnDelete() {
            @Override
            public void setOnDelete() {

                Mensaje.showConfirm(getContext(), null, R.string.eliminar_adv, new Mensaje.TaskPostMsj() {
                    @Override
                    public void postMsj() {
                        if (item.delete(getContext())) {
                            EventosAdapter adapter = (EventosAdapter) listView.getAdapter();
                            // Removes the clicked instance from the adapter's list by equality.
                            adapter.eventos.remove(item);

                            emptyText.setVisibility((adapter.eventos == null || adapter.eventos.size() == 0) ? View.VISIBLE : View.GONE);

                            adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(getContext(), R.string.error_app_eliminar, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }, null);
    }

    public class EventosAdapter extends BaseAdapter {

        public List<Evento> eventos;

        @Override
        public int getCount() {
            return eventos != null ? eventos.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            // Assumes a non-null list; getCount is 0 when it is null, so no positions are
            // requested.
            return eventos.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int pos, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = ViewHelper.inflateView(viewGroup, R.layout.list_item_evento, viewGroup, false);
            }

            Evento evento = eventos.get(pos);

            ((TextView) view.findViewById(R.id.fechaText)).setText(evento.getFecha());
            ((TextView) view.findViewById(R.id.descripcion)).setText(ValidarInput.isBlank(evento.getDescripcion()) ? viewGroup.getContext().getString(R.string.evento_default) : evento.getDescripcion());

            // Dates earlier than today turn the row red; the white branch is needed because
            // recycled rows keep their last background.
            if (evento.getFecha().compareTo(today) < 0) {
                view.setBackgroundColor(viewGroup.getContext().getColor(R.color.red1));
            } else {
                view.setBackgroundColor(Color.WHITE);
            }

            return view;
        }
    }
}
