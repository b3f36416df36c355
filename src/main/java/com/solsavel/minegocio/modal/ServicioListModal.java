/*
 * Dialog for picking a service from a searchable list. setServicios stores the full list both as
 * the filter source (servicios) and as the adapter's displayed list. Typing in the search field
 * goes through ServicioSearchWatcher to the adapter's Filter, which replaces only the displayed
 * list with matches. showWithListener sets the callback, clears the search, shows the dialog and
 * sizes its window. Tapping a row passes that Servicio to the callback.
 */
package com.solsavel.minegocio.modal;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.Servicio;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FormatoDecimal;

import java.util.ArrayList;
import java.util.List;

import unnamed.ViewHelper;

public class ServicioListModal extends AlertDialog implements AdapterView.OnItemClickListener {

    public interface OnSelectServicio {
        void SetOnSelectServicio(Servicio servicio);
    }

    public final ListView listView;
    public final TextView emptyView;
    public final EditText searchEdit;
    /**
     * Called without a null check in onItemClick, so it must be set (through showWithListener)
     * before a row can be tapped.
     */
    public OnSelectServicio selectionListener;
    /**
     * Full list used as the filter source; the adapter's items may be a filtered subset of it.
     */
    public List<Servicio> servicios;
    public final FormatoDecimal formatter;
    public final String currencySymbol;

    public ServicioListModal(FragmentActivity context) {
        super(context, R.style.AppThemeDialog);

        View contentView = LayoutInflater.from(context).inflate(R.layout.modal_item_list, null, false);
        listView = contentView.findViewById(R.id.lv_servicios);
        emptyView = contentView.findViewById(R.id.tv_emptyView);
        searchEdit = contentView.findViewById(R.id.et_search);
        searchEdit.addTextChangedListener(new ServicioSearchWatcher(this));

        contentView.findViewById(R.id.iv_goBack).setOnClickListener(v -> dismiss());
        listView.setAdapter(new Adaptador());
        listView.setOnItemClickListener(this);
        formatter = new FormatoDecimal(AppConfig.getTipoFormato(context));
        currencySymbol = AppConfig.getSimboloMoneda(context);

        setView(contentView);
    }

    public final void showWithListener(OnSelectServicio listener) {
        this.selectionListener = listener;
        ((Adaptador) listView.getAdapter()).notifyDataSetChanged();
        // The empty message depends on the full list, not on the current filter result.
        emptyView.setVisibility(servicios == null || servicios.size() == 0 ? View.VISIBLE : View.GONE);
        // Clearing the text fires the search watcher, whose empty-text filter restores the full
        // list.
        searchEdit.getText().clear();

        // Window size is set after show: a tablet (app_screen_size 1) gets 70% by 50% and a phone
        // 90% by 70%, e.g. 1080 by 2340 px gives 972 by 1638.
        super.show();
        if (getWindow() == null) return;
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(getWindow().getAttributes());
        boolean isTablet = getContext().getResources().getInteger(R.integer.app_screen_size) == 1;
        if (isTablet) {
            layoutParams.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.7);
            layoutParams.height = (int) (getContext().getResources().getDisplayMetrics().heightPixels * 0.5);
        } else {
            layoutParams.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.9);
            layoutParams.height = (int) (getContext().getResources().getDisplayMetrics().heightPixels * 0.7);
        }
        getWindow().setAttributes(layoutParams);
    }

    /**
     * Both the source list and the displayed list are replaced, so any earlier filter result is
     * discarded until the next search change.
     */
    public final void setServicios(List<Servicio> items) {
        servicios = items;

        Adaptador adapter = (Adaptador) listView.getAdapter();
        adapter.items = items;
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read from the adapter, so the position refers to the filtered list being
        // shown.
        Servicio s = (Servicio) parent.getAdapter().getItem(position);
        selectionListener.SetOnSelectServicio(s);
    }

    public class Adaptador extends BaseAdapter implements Filterable {
        public List<Servicio> items;
        public Filtro filter;

        @Override
        public final int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public final Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View itemView, ViewGroup parent) {
            final FormatoDecimal format = formatter;
            if (itemView == null)
                itemView = ViewHelper.inflateView(parent, R.layout.adapter_item_list, null, false);

            Servicio item = items.get(position);
            ((TextView) itemView.findViewById(R.id.tv_nombre)).setText(item.getNombre());

            TextView priceView = itemView.findViewById(R.id.tv_price);
            // The price is shown as the currency symbol followed by the formatted price.
            ViewHelper.setTextConcat(currencySymbol,
                    format.format.format(item.getPrecio()), priceView);

            return itemView;
        }

        @Override
        public final Filter getFilter() {
            // The filter is created on first use and reused for later searches.
            if (filter == null) {
                filter = new Filtro();
            }
            return filter;
        }

        public class Filtro extends Filter {
            @Override
            public final FilterResults performFiltering(CharSequence constraint) {
                // The space-stripped text only decides emptiness, so "   " shows the full list.
                // Matching uses the original text uppercased with its spaces kept, and contains is
                // case-sensitive: typing "agua" matches only names containing "AGUA".
                String c = constraint != null ? constraint.toString().replaceAll(" ", "") : "";
                FilterResults results = new FilterResults();
                // A null source list gives null values and count 0, and publishResults then sets
                // items to null, so the list shows no rows.
                if (c.length() == 0 || servicios == null) {
                    results.values = servicios;
                    results.count = servicios != null ? servicios.size() : 0;
                } else {
                    List<Servicio> temp = new ArrayList<>();
                    for (Servicio item : servicios) {

                        if (item.getNombre().contains(constraint.toString().toUpperCase())) {
                            temp.add(item);
                        }
                    }
                    results.values = temp;
                    results.count = temp.size();
                }
                return results;
            }

            @Override
            public final void publishResults(CharSequence contraint, FilterResults results) {
                // Filter runs performFiltering on a worker thread and this on the UI thread; only
                // the displayed list changes, and servicios is left intact.
                items = (List) results.values;
                notifyDataSetChanged();
            }
        }

    }
}
