/*
 * Picker dialog for the Unidad entries in the unidades list, which callers assign before showList.
 * Tapping a row hands that entry to the listener and closes the dialog. The add button closes the
 * list and opens a SimpleTextoModal whose text becomes a new Unidad, passed to the same
 * selectUnidad callback. Each row also has a delete button routed through a confirmation and a
 * default toggle stored under the unidad_default key of the config SharedPreferences.
 */
package com.solsavel.minegocio.modal;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.Unidad;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ReglasDeValidacion;
import com.solsavel.minegocio.util.ValidarInput;

import java.util.List;

import unnamed.ViewHelper;

public class UnidadListModal extends AlertDialog implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Raw list of Unidad items filled by the caller. The adapter reads it live, and a null list
     * shows as empty.
     */
    public List unidades;
    public final ListView listView;
    public OnUnidadListener listener;
    public final SimpleTextoModal textModal;
    public interface OnUnidadListener{
        void selectUnidad(Unidad unidad);
        void deleteUnidad(Unidad unidad);
    }
    public UnidadListModal(FragmentActivity activity) {
        super(activity, R.style.ActivityDialogTheme);
        View v = LayoutInflater.from(activity).inflate(R.layout.modal_unidad_list,null,false);
        listView = v.findViewById(R.id.listView);
        listView.setAdapter(new Adaptador());
        listView.setOnItemClickListener(this);
        v.findViewById(R.id.btn_add).setOnClickListener(this);
        textModal = new SimpleTextoModal(activity);
        setView(v);
    }
    public final void showList(OnUnidadListener listener){
        this.listener = listener;
        // With exactly one entry a new adapter is attached; in every other case the existing
        // adapter is told its data changed.
        if(unidades!=null && unidades.size() == 1){
            listView.setAdapter(new Adaptador());
        }else{
            ((Adaptador)listView.getAdapter()).notifyDataSetChanged();
        }
        super.show();
        Window window = getWindow();
        if(window==null) return;
        // Window size is set after show() from a copy of the current attributes, so only width and
        // height change. When R.integer.orientacion is 1 the dialog takes 70% by 60% of the
        // screen, otherwise 90% by 80%; a 1080-pixel-wide screen gives 756 or 972 pixels.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(window.getAttributes());
        if(getContext().getResources().getInteger(R.integer.orientacion)==1){
            lp.width = (int)(getContext().getResources().getDisplayMetrics().widthPixels * 0.7);
            lp.height = (int)(getContext().getResources().getDisplayMetrics().heightPixels * 0.6);
        }else{
            lp.width = (int)(getContext().getResources().getDisplayMetrics().widthPixels * 0.9);
            lp.height = (int)(getContext().getResources().getDisplayMetrics().heightPixels * 0.8);
        }
        window.setAttributes(lp);
    }
    @Override
    public final void onClick(View v) {
        // The list closes before the text dialog opens, so the two never show together.
        super.dismiss();
        if (v.getId() == R.id.btn_add) {
            textModal.setMaxLength(20);
            textModal.applyLineMode(1);
            textModal.setInputMode(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            textModal.setHintText(getContext().getString(R.string.s169));
            textModal.showForResult("", new SimpleTextoModal.OnDone() {
                @Override
                public void setOnDone(String textResult) {
                    // Blank input shows the e001 toast and creates nothing. Otherwise the text is
                    // uppercased, trimmed and normalized (typing kg yields KG before
                    // normalization). The result is wrapped in a Unidad built with -1L and passed
                    // to selectUnidad.
                    if (ValidarInput.isBlank(textResult.trim())) {
                        Toast.makeText(getContext(), R.string.e001, Toast.LENGTH_LONG).show();
                        return;
                    }
                    String textCat = ReglasDeValidacion.normalizarTexto(textResult.toUpperCase().trim());
                    Unidad nuevo = new Unidad(-1L, textCat);
                    listener.selectUnidad(nuevo);
                }
            });
        }
    }
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        listener.selectUnidad((Unidad) parent.getAdapter().getItem(position));
        super.dismiss();
    }

    public class Adaptador extends BaseAdapter implements View.OnClickListener{
        public final UnidadListModal outer = UnidadListModal.this;
        @Override
        public final int getCount() {
            return unidades==null?0:unidades.size();
        }

        @Override
        public final Object getItem(int position) {
            return unidades.get(position);
        }

        @Override
        public final long getItemId(int position) {
            // Positions double as ids, so an id follows the row position rather than the Unidad.
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused when possible. The text, tint, tags and listeners are all reset
            // below so a recycled row shows only the current Unidad.
            if (convertView == null) {
                convertView = ViewHelper.inflateView(parent, R.layout.item_unidad, parent, false);
            }
            Unidad u = (Unidad) unidades.get(position);
            TextView descripcion = convertView.findViewById(R.id.item_unidad_descripcion);
            descripcion.setText(u.getNombre());
            ImageView btn_delete = convertView.findViewById(R.id.btn_delete);
            ImageView userDefault = convertView.findViewById(R.id.btn_default);
            int imgtint = R.color.light_indicador;
            // The default icon uses the indicadores color only when the stored default folio
            // equals this row's folio; an unset preference reads as 0.
            if(parent.getContext().getSharedPreferences("config",Context.MODE_PRIVATE).getLong("unidad_default",0L)==u.getFolio()){
                imgtint = R.color.indicadores;
            }
            userDefault.setImageTintList(ColorStateList.valueOf(parent.getContext().getColor(imgtint)));
            btn_delete.setOnClickListener(this);
            // Tags carry the row's Unidad so the shared onClick knows which entry was tapped.
            btn_delete.setTag(u);
            userDefault.setOnClickListener(this);
            userDefault.setTag(u);
            return convertView;
        }

        public static final int DEFAULT_CODE = 0;
        @Override
        public final void onClick(View v) {
            if (v.getId()==R.id.btn_delete){
                Mensaje.showConfirm(getContext(),null,R.string.s158, new ModalActionCallback(Adaptador.this, v));
            }else if(v.getId()==R.id.btn_default){
                Unidad unidad = (Unidad) v.getTag();
                // Tapping the current default clears the preference to 0 and repaints the rows
                // while the dialog stays open. Tapping any other row makes it the default, selects
                // it and closes the dialog.
                if(getContext().getSharedPreferences("config",Context.MODE_PRIVATE).getLong("unidad_default",0L)==unidad.getFolio()){
                    getContext().getSharedPreferences("config",Context.MODE_PRIVATE).edit().putLong("unidad_default",0L).apply();
                    Adaptador.this.notifyDataSetChanged();
                }else{
                    getContext().getSharedPreferences("config",Context.MODE_PRIVATE).edit().putLong("unidad_default",unidad.getFolio()).apply();
                    listener.selectUnidad(unidad);
                    dismiss();
                }
            }
        }
    }
}
