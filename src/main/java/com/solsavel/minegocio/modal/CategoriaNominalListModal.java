/*
 * Shows a sorted list of nominal category names of one type, chosen by the int given to the
 * constructor, with an add button and a delete menu on each row. The caller sets items before
 * show(listener), which sorts them, refreshes the rows and sizes the window. Picking a row, or
 * adding a name, reports the name through selectCategoria. Deleting asks for confirmation first,
 * removes the database row for that name and type, updates the list and reports through
 * deleteCategoria. The dialog is dismissed before each nested prompt, and the delete prompt shows
 * it again afterwards.
 */
package com.solsavel.minegocio.modal;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.BD_MiNegocio;
import com.solsavel.minegocio.modelo.CategoriaNominal;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ReglasDeValidacion;
import com.solsavel.minegocio.util.ValidarInput;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.DatePickerHelper;
import unnamed.ViewHelper;
import unnamed.ContentValuesHelper;

public class CategoriaNominalListModal extends AlertDialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Holds names as strings. The adapter, the sort and the add and delete paths all read or
     * change this same list, and getCount treats null as empty.
     */
    public ArrayList items;

    /**
     * Stored as the tipo column for new rows and passed to CategoriaNominal on delete, so adds and
     * deletes both use this dialog's type.
     */
    public final int modeType;

    public final ListView listView;

    public OnCategoriaListener listener;

    public final SimpleTextoModal textoModal;

    public final FloatingActionButton addButton;

    /**
     * When true, rows hide their menu icon, so names can only be picked.
     */
    public Boolean readOnly = false;

    public class Adaptador extends BaseAdapter implements View.OnClickListener {
        public static final int DEFAULT = 0;

        @Override // android.widget.Adapter
        public int getCount() {
            ArrayList arrayList = CategoriaNominalListModal.this.items;
            if (arrayList == null) {
                return 0;
            }
            return arrayList.size();
        }

        @Override // android.widget.Adapter
        public Object getItem(int position) {
            return CategoriaNominalListModal.this.items.get(position);
        }

        @Override // android.widget.Adapter
        public long getItemId(int position) {
            return (long) position;
        }

        @Override // android.widget.Adapter
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = ViewHelper.inflateView(parent, R.layout.item_categoria_nominal, parent, false);
            }
            ((TextView) view.findViewById(R.id.select_categoria)).setText((CharSequence) CategoriaNominalListModal.this.items.get(position));
            ImageView imageView = (ImageView) view.findViewById(R.id.img_menu_categoria);
            imageView.setVisibility(CategoriaNominalListModal.this.readOnly.booleanValue() ? View.GONE : View.VISIBLE);
            imageView.setOnClickListener(this);
            // The position tag lets onClick find the name that belongs to the tapped icon.
            imageView.setTag(Integer.valueOf(position));
            return view;
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View v) {
            try {
                final Integer num = (Integer) v.getTag();
                // The name and the adapter are captured as finals for the nested callbacks, which
                // run after the dialog has been dismissed.
                final String str = (String) CategoriaNominalListModal.this.items.get(num.intValue());
                final Adaptador adapter = this;
                PopupMenu popupMenu = new PopupMenu(v.getContext(), v);
                new SupportMenuInflater(v.getContext()).inflate(R.menu.menu_categoria_nominal, popupMenu.getMenu());
                popupMenu.show();
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override // androidx.appcompat.widget.PopupMenu.OnMenuItemClickListener
                    public boolean onMenuItemClick(MenuItem m) {
                        // Only the delete entry acts. Other menu items are consumed with true and
                        // do nothing.
                        if (m.getItemId() == R.id.menu_eliminar_categoria_nominal) {
                            CategoriaNominalListModal.this.dismiss();
                            Mensaje.confirmOrCancel(v.getContext(), R.string.confirmar_eliminar_categoria_nominal, new Mensaje.BiTaskPostMsj() {

                                @Override // com.solsavel.minegocio.util.Mensaje.BiTaskPostMsj
                                public void postMsjOK() {
                                    // Deletes by name and this dialog's type. The list changes
                                    // only if storage reports success.
                                    if (new CategoriaNominal(str, CategoriaNominalListModal.this.modeType).delete(CategoriaNominalListModal.this.getContext())) {
                                        // remove(Object) drops the first equal string, and the
                                        // listener hears of the deletion only after the list is
                                        // updated.
                                        CategoriaNominalListModal.this.items.remove(str);
                                        adapter.notifyDataSetChanged();
                                        CategoriaNominalListModal.this.listener.deleteCategoria(str);
                                    } else {
                                        Toast.makeText(CategoriaNominalListModal.this.getContext(), R.string.error_eliminar_categoria, Toast.LENGTH_LONG).show();
                                    }
                                    // The dialog is shown again whether the deletion worked or
                                    // failed. It uses the no-argument show, which skips the
                                    // sorting and resizing done in show(listener).
                                    CategoriaNominalListModal.this.show();
                                }

                                @Override // com.solsavel.minegocio.util.Mensaje.BiTaskPostMsj
                                public void postMsjCancel() {
                                    CategoriaNominalListModal.this.show();
                                }
                            });
                        }
                        return true;
                    }
                });
            } catch (Exception e) {
                Log.d("traza", "excepcion");
                e.printStackTrace();
            }
        }
    }

    public interface OnCategoriaListener {
        void deleteCategoria(String str);

        void selectCategoria(String str);
    }

    public CategoriaNominalListModal(FragmentActivity fragmentActivity, int i) {
        super(fragmentActivity, R.style.ActivityDialogTheme);
        View inflate = LayoutInflater.from(fragmentActivity).inflate(R.layout.modal_categorias_nominales, null, false);
        this.listView = (ListView) inflate.findViewById(R.id.lista_categorias_nominales);
        this.listView.setAdapter(new Adaptador());
        this.listView.setOnItemClickListener(this);
        this.addButton = (FloatingActionButton) inflate.findViewById(R.id.fab_agregar_categoria);
        this.addButton.setOnClickListener(this);
        this.textoModal = new SimpleTextoModal(fragmentActivity);
        this.modeType = i;
        setView(inflate);
    }

    public void show(OnCategoriaListener onCategoriaListener) {
        this.listener = onCategoriaListener;
        ArrayList arrayList = this.items;
        if (arrayList != null && arrayList.size() > 0) {
            // Sorting uses natural string order and reorders the caller's list in place. Empty and
            // null lists are left alone.
            Collections.sort(this.items);
        }
        BaseAdapter adapter = (Adaptador) this.listView.getAdapter();
        int defaultValue = Adaptador.DEFAULT;
        adapter.notifyDataSetChanged();
        super.show();
        if (getWindow() == null) {
            return;
        }
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(getWindow().getAttributes());
        // Uses the same sizing as the category dialog. A 1000x2000 screen gets 700x1200 on large
        // layouts and 900x1600 otherwise.
        if (getContext().getResources().getInteger(R.integer.isLarge) == 1) {
            layoutParams.width = (int) (((double) getContext().getResources().getDisplayMetrics().widthPixels) * 0.7d);
            layoutParams.height = (int) (((double) getContext().getResources().getDisplayMetrics().heightPixels) * 0.6d);
        } else {
            layoutParams.width = (int) (((double) getContext().getResources().getDisplayMetrics().widthPixels) * 0.9d);
            layoutParams.height = (int) (((double) getContext().getResources().getDisplayMetrics().heightPixels) * 0.8d);
        }
        getWindow().setAttributes(layoutParams);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        if (v.getId() != R.id.fab_agregar_categoria) {
            return;
        }
        // The text-modal settings are applied on every add, including the 30-character cap through
        // setMaxLength.
        dismiss();
        SimpleTextoModal simpleTextoModal = this.textoModal;
        simpleTextoModal.setMaxLength(30);
        simpleTextoModal.applyLineMode(1);
        // InputType: text with all characters capitalized
        simpleTextoModal.setInputMode(4097);
        simpleTextoModal.setHintText(getContext().getString(R.string.categoria));
        simpleTextoModal.showForResult("", new SimpleTextoModal.OnDone() {

            @Override // com.solsavel.minegocio.modal.SimpleTextoModal.OnDone
            public void setOnDone(String str) {
                // Blank input shows a toast and stops, so the listener is not called.
                if (ValidarInput.isBlank(str.trim())) {
                    Toast.makeText(CategoriaNominalListModal.this.getContext(), R.string.nombre_vacio, Toast.LENGTH_LONG).show();
                    return;
                }
                // Input is upper-cased and trimmed, then passed through normalizarTexto. The
                // result is what gets compared, stored and reported.
                String categoria = ReglasDeValidacion.normalizarTexto(str.toUpperCase().trim());
                // A name already in the list is not inserted again, but it is still reported as
                // selected.
                if (!CategoriaNominalListModal.this.items.contains(categoria)) {
                    Context context = CategoriaNominalListModal.this.getContext();
                    ContentValues values = ContentValuesHelper.contentValuesOf("categoria", categoria);
                    values.put("tipo", Integer.valueOf(CategoriaNominalListModal.this.modeType));
                    // insertRow must return a positive row id for the name to join the list.
                    // Otherwise a save-error toast shows, yet the listener below still receives
                    // the name.
                    if (new BD_MiNegocio(context).insertRow("categoria_nominal", values) > 0L) {
                        CategoriaNominalListModal.this.items.add(categoria);
                    } else {
                        Toast.makeText(CategoriaNominalListModal.this.getContext(), R.string.error_guardar, Toast.LENGTH_LONG).show();
                    }
                }
                // The dialog is not shown again after adding. The listener gets the name either
                // way once it has passed the blank check.
                CategoriaNominalListModal.this.listener.selectCategoria(categoria);
            }
        });
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Unlike the add-button path, a row tap reports the name first and dismisses afterwards.
        this.listener.selectCategoria(adapterView.getAdapter().getItem(position).toString());
        super.dismiss();
    }
}
