/*
 * Shows a dialog that lists Categoria objects, with a button to add one and a menu on each row.
 * The caller fills the list with setItems and opens the dialog with show(listener), which
 * refreshes the rows, toggles the empty notice and sizes the window. Tapping a row dismisses the
 * dialog and passes the chosen category to the listener. The add button dismisses the dialog and
 * opens a text modal. The row menu is built on each tap, and its callbacks hold the adapter so
 * they can reach this dialog.
 */
package com.solsavel.minegocio.modal;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.Categoria;

import java.util.List;

import unnamed.ViewHelper;

public class CategoriaModal extends AlertDialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    public static final int DEFAULT = 0;

    /**
     * Set only by show(listener), and row taps call it, so show(listener) must run before anyone
     * uses the dialog.
     */
    public OnCategoriaListener listener;

    public final ListView listView;

    public final TextView emptyView;

    public final FloatingActionButton addButton;

    public final SimpleTextoModal textoModal;

    public CategoriaModal(FragmentActivity activity) {
        super(activity, 0);
        View view = LayoutInflater.from(activity).inflate(R.layout.modal_categorias, null, false);
        this.listView = (ListView) view.findViewById(R.id.lista_categorias);
        this.listView.setAdapter(new Adapter());
        this.listView.setOnItemClickListener(this);
        this.emptyView = (TextView) view.findViewById(R.id.txt_categorias_vacio);
        this.addButton = (FloatingActionButton) view.findViewById(R.id.fab_agregar_categoria);
        this.addButton.setOnClickListener(this);
        this.textoModal = new SimpleTextoModal(activity);
        // The text modal is set up once here: names are capped through setMaxLength(40), with the
        // category string as hint.
        this.textoModal.setMaxLength(40);
        this.textoModal.applyLineMode(1);
        // InputType: text with all characters capitalized
        this.textoModal.setInputMode(4097);
        this.textoModal.setHintText(getContext().getString(R.string.categoria));
        setView(view);
    }

    public interface OnCategoriaListener {
        void editCategoria(Categoria categoria);

        void selectCategoria(Categoria categoria);
    }

    public class Adapter extends BaseAdapter implements View.OnClickListener {
        public static final int DEFAULT = 0;
        /**
         * Null until setItems is called. getCount treats null as empty, but getItem and getView
         * index it directly.
         */
        public List items;
        // Owning dialog, used by the delete callback
        final CategoriaModal modal = CategoriaModal.this;

        @Override // android.widget.Adapter
        public int getCount() {
            List items = this.items;
            if (items == null) {
                return 0;
            }
            return items.size();
        }

        @Override // android.widget.Adapter
        public Object getItem(int position) {
            return this.items.get(position);
        }

        @Override // android.widget.Adapter
        public long getItemId(int position) {
            // Positions double as ids, so ids shift when an item is removed.
            return (long) position;
        }

        @Override // android.widget.Adapter
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null) {
                // Rows are recycled, so a new row is inflated only when the list has none to
                // reuse.
                view = ViewHelper.inflateView(parent, R.layout.item_categoria_modal, parent, false);
            } else {
                view = convertView;
            }
            Categoria categoria = (Categoria) this.items.get(position);
            ((TextView) view.findViewById(R.id.select_categoria)).setText(categoria.getNombre());
            ImageView imageView = (ImageView) view.findViewById(R.id.img_menu_categoria);
            int defaultValue = CategoriaModal.DEFAULT;
            imageView.setVisibility(View.VISIBLE);
            imageView.setOnClickListener(this);
            // The row position is stored on the menu icon so onClick can find the category. The
            // tag stays current because getView sets it again every time a row is bound.
            imageView.setTag(Integer.valueOf(position));
            return view;
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View v) {
            // Any failure while reading the tag or opening the menu is logged and not rethrown.
            try {
                Integer num = (Integer) v.getTag();
                Categoria categoria = (Categoria) this.items.get(num.intValue());
                PopupMenu popupMenu = new PopupMenu(v.getContext(), v);
                new SupportMenuInflater(v.getContext()).inflate(R.menu.menu_categoria, popupMenu.getMenu());
                popupMenu.show();
                // The callback receives the adapter, the category and the anchor view.
                popupMenu.setOnMenuItemClickListener(new CategoriaMenuCallback(this, categoria, v));
            } catch (Exception e) {
                Log.d("traza", "excepcion");
                e.printStackTrace();
            }
        }
    }

    public List getItems() {
        // Returns the list itself, so changes made through it show after the next
        // notifyDataSetChanged.
        return ((Adapter) this.listView.getAdapter()).items;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        if (v.getId() == R.id.fab_agregar_categoria) {
            // The dialog is closed before the text modal opens. The callback receives this dialog
            // and the tapped button.
            dismiss();
            final ModalActionCallback callback = new ModalActionCallback(this, v);
            this.textoModal.showForResult("", callback);
        }
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public void onItemClick(AdapterView<?> ad, View v, int position, long id) {
        dismiss();
        this.listener.selectCategoria((Categoria) ad.getItemAtPosition(position));
    }

    public void show(OnCategoriaListener onCategoriaListener) {
        this.listener = onCategoriaListener;
        Adapter adapter = (Adapter) this.listView.getAdapter();
        adapter.notifyDataSetChanged();
        // The empty notice is visible when items is null or has no elements, and hidden otherwise.
        this.emptyView.setVisibility(adapter.items == null || adapter.items.size() == 0 ? View.VISIBLE : View.GONE);
        this.addButton.show();
        // Sizing happens after super.show() and is skipped if there is no window.
        super.show();
        if (getWindow() == null) {
            return;
        }
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(getWindow().getAttributes());
        // The size is a fraction of the screen. On a 1080x1920 display, a large layout gets
        // 756x1152 and any other gets 972x1536, with fractions truncated by the int cast.
        if (getContext().getResources().getInteger(R.integer.isLarge) == 1) {
            layoutParams.width = (int) (((double) getContext().getResources().getDisplayMetrics().widthPixels) * 0.7d);
            layoutParams.height = (int) (((double) getContext().getResources().getDisplayMetrics().heightPixels) * 0.6d);
        } else {
            layoutParams.width = (int) (((double) getContext().getResources().getDisplayMetrics().widthPixels) * 0.9d);
            layoutParams.height = (int) (((double) getContext().getResources().getDisplayMetrics().heightPixels) * 0.8d);
        }
        getWindow().setAttributes(layoutParams);
    }

    public void setItems(List list) {
        ((Adapter) this.listView.getAdapter()).items = list;
    }
}
