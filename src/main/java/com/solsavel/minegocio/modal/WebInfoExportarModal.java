/*
 * Shows an export dialog. The user ticks what to export (products, categories, stock, clients,
 * product images) and how to send it (WhatsApp or mail), enters a phone number and picks a colour
 * from a horizontal strip of swatches. The phone field is prefilled from the "info" shared
 * preferences under "telefono_whatsapp" and written back there. The dialog is opened with
 * showWithListener. The export button then checks the phone, closes the dialog, saves the phone
 * and passes every choice, plus the chosen swatch's CSS class name, to the WebInfoListener.
 */
package com.solsavel.minegocio.modal;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ValidarInput;

import java.util.ArrayList;

import unnamed.ViewHelper;

public class WebInfoExportarModal extends AlertDialog implements View.OnClickListener
{
    public final CheckBox exportProductos, exportCategorias, exportStock, exportClientes, sendByWhatsapp, sendByMail, exportImageProduct;
    public final Adapter adaptador;
    public final EditText txtPhone;
    public WebInfoListener webInfoListener;

    public WebInfoExportarModal(@NonNull Context context)
    {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.modal_web_info, null, false);
        RecyclerView recyclerView = view.findViewById(R.id.grid);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        adaptador = new Adapter();

        // Each swatch pairs the hex value used to paint it with the class name returned on export.
        // A swatch's position in this list is the value stored in its tag.
        ArrayList<Adapter.ItemColor> colors = new ArrayList<>();
        colors.add(adaptador.new ItemColor("#000000", "w3-black"));
        colors.add(adaptador.new ItemColor("#F44336", "w3-red"));
        colors.add(adaptador.new ItemColor("#E91E63", "w3-pink"));
        colors.add(adaptador.new ItemColor("#9C27B0", "w3-purple"));
        colors.add(adaptador.new ItemColor("#673AB7", "w3-deep-purple"));
        colors.add(adaptador.new ItemColor("#3F51B5", "w3-indigo"));
        colors.add(adaptador.new ItemColor("#2196F3", "w3-blue"));
        colors.add(adaptador.new ItemColor("#CDDC39", "w3-lime"));
        colors.add(adaptador.new ItemColor("#FDEA3B", "w3-yellow"));
        colors.add(adaptador.new ItemColor("#FF9801", "w3-orange"));
        colors.add(adaptador.new ItemColor("#FF5722", "w3-deep-orange"));
        colors.add(adaptador.new ItemColor("#795548", "w3-brown"));
        // Colours are set before setAdapter because getItemCount reads the list as soon as the
        // RecyclerView asks for items.
        adaptador.setColors(colors);
        recyclerView.setAdapter(adaptador);

        exportProductos = view.findViewById(R.id.export_productos);
        exportCategorias = view.findViewById(R.id.export_categorias);
        exportStock = view.findViewById(R.id.export_stock);
        exportClientes = view.findViewById(R.id.export_clientes);
        sendByWhatsapp = view.findViewById(R.id.send);
        sendByMail = view.findViewById(R.id.send_by_mail);
        exportImageProduct = view.findViewById(R.id.export_imagen_productos);
        txtPhone = view.findViewById(R.id.phone);
        // An empty string is the default when no phone has been saved yet.
        txtPhone.setText(getContext().getSharedPreferences("info", Context.MODE_PRIVATE).getString("telefono_whatsapp", ""));

        view.findViewById(R.id.exportar).setOnClickListener(this);
        setView(view);
    }

    /**
     * The listener must be set here before showing, because the export click calls it without
     * checking for null.
     */
    public void showWithListener(WebInfoListener listener)
    {
        this.webInfoListener = listener;
        super.show();
    }

    @Override
    public void onClick(View v)
    {
        if(v.getId() == R.id.exportar)
        {
            // Either send option requires a non-blank phone, mail included. When the check fails,
            // an error is shown and the dialog stays open with its choices.
            if((sendByMail.isChecked() || sendByWhatsapp.isChecked()) && ValidarInput.isBlank(txtPhone.getText().toString()))
                Mensaje.showTextMessage(getContext(), getContext().getString(R.string.err_telefono), null);
            else {
                super.dismiss();
                // The phone is stored even when it is empty or nothing is sent, so the next dialog
                // opens with the last value typed.
                getContext().getSharedPreferences("info", Context.MODE_PRIVATE).edit().putString("telefono_whatsapp", txtPhone.getText().toString()).apply();
                // Argument order follows WebInfoListener: the WhatsApp box goes into the parameter
                // named send.
                webInfoListener.webInfoResult(exportProductos.isChecked(), exportCategorias.isChecked(), exportStock.isChecked(), exportClientes.isChecked(), adaptador.getSelectedCssClass(), sendByWhatsapp.isChecked(), sendByMail.isChecked(), txtPhone.getText().toString(),exportImageProduct.isChecked());
            }
        }
    }

    /**
     * Adapter for the swatch strip. It keeps a single selected position and redraws every swatch
     * when that changes, so only one check icon is visible.
     */
    public static class Adapter extends RecyclerView.Adapter<Adapter.ItemViewHolder>
    {
        public class ItemColor
        {
            public final String hexColor, cssClass;

            public ItemColor(String hexColor, String cssClass)
            {
                this.hexColor = hexColor;
                this.cssClass = cssClass;
            }
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder
        {
            public View rootView;
            public ImageView checkIcon;

            public ItemViewHolder(View view) {super(view);}
        }

        public View.OnClickListener clickListener;
        public ArrayList<ItemColor> colors;
        /**
         * Defaults to 0, so the first colour (#000000, w3-black) is selected until the user taps
         * another.
         */
        public int selectedPosition;

        Adapter()
        {
            // Al tocar un color, la posicion guardada en el tag pasa a ser la seleccionada
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPosition = (Integer) v.getTag();
                    notifyDataSetChanged();
                }
            };
        }

        void setColors(ArrayList<ItemColor> c) {colors = c;}

        /**
         * Example: after tapping the third swatch, selectedPosition is 2 and this returns
         * "w3-pink".
         */
        String getSelectedCssClass() {return colors.get(selectedPosition).cssClass;}

        @NonNull @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            View v = ViewHelper.inflateView(parent, R.layout.palette_item, parent, false);
            ItemViewHolder holder = new ItemViewHolder(v);
            holder.rootView = v;
            holder.checkIcon = v.findViewById(R.id.check);
            // One shared listener serves every swatch and learns which one was tapped from the tag
            // set in onBindViewHolder.
            v.setOnClickListener(clickListener);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position)
        {
            ItemColor itemColor = colors.get(position);
            holder.rootView.setBackgroundColor(Color.parseColor(itemColor.hexColor));
            // A swatch shows its check only when its position equals selectedPosition; INVISIBLE
            // keeps the icon's layout space.
            holder.checkIcon.setVisibility(selectedPosition==position?View.VISIBLE:View.INVISIBLE);
            // The tag is refreshed on every bind because a recycled view may now hold a different
            // position.
            holder.rootView.setTag(position);
        }

        @Override
        public int getItemCount() {return colors.size();}
    }

    /**
     * Receives the export choices once the phone check passes.
     */
    public interface WebInfoListener
    {
        void webInfoResult(boolean exportProductos, boolean exportCategorias, boolean exportStock, boolean exportClientes, String styleClassName, boolean send, boolean sendByMail, String txtPhone, boolean exportImageProducto);
    }
}
