/*
 * Shows per-product quantity, investment, sales and profit in item_productos rows, plus a photo
 * and a stock-status icon. The caller sets items, formato and simboloMoneda; the labels that carry
 * the currency symbol are rebuilt on every bind. Profit is worked out here from the two amounts
 * rather than read from the model.
 */
package com.solsavel.minegocio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.ProductoInfo;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.ToolsImage;

import java.util.List;

import unnamed.ViewHelper;

public class AdapterProductosInfo extends BaseAdapter {
    public List<ProductoInfo> items;
    public FormatoDecimal formato;
    public String simboloMoneda;

   @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View v, ViewGroup parent) {
        // The fields are read into locals once per call and used for the rest of the bind.
        String simbolo = simboloMoneda;
        FormatoDecimal formato = this.formato;
        Context context = parent.getContext();

        if (v == null) {
            v = LayoutInflater.from(context).inflate(R.layout.item_productos, parent, false);
        }

        ProductoInfo p = items.get(pos);

        TextView tvNombre = v.findViewById(R.id.tv_nombre_item);
        tvNombre.setText(p.getNombre());
        // The font steps down with name length: above 45 characters 12dp, 36 to 45 characters
        // 13dp, otherwise 15dp. For example, a 40-character name gets 13dp; the last branch resets
        // recycled rows.
        if(p.getNombre().length() > 45)
            tvNombre.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
        else if(p.getNombre().length() > 35)
            tvNombre.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13);
        else tvNombre.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);

        ((TextView)v.findViewById(R.id.tv_key)).setText(p.getKey());

        TextView tvVentas = v.findViewById(R.id.tv_label_ventas);
        ViewHelper.setConcat3(context.getString(R.string.label_ventas), " ", simbolo, tvVentas);

        TextView tvInversion = v.findViewById(R.id.tv_inversion);
        ViewHelper.setConcat3(context.getString(R.string.label_inversion), " ", simbolo, tvInversion);

        TextView tvCantidad = v.findViewById(R.id.tv_unidades);
        tvCantidad.setText(context.getString(R.string.label_unid));

        TextView tvCant = v.findViewById(R.id.tv_cantidad);
        tvCant.setText(formato.format.format(p.getCantidad()));

        // Negative investment or sales amounts are shown as zero, and profit uses the clamped
        // values. For example, inversion -5 and ventas 20 show 0, 20 and a profit of 20, not 25.
        double inversion = Math.max(p.getInversion().doubleValue(), 0.0);
        double ventas = Math.max(p.getVentas().doubleValue(), 0.0);

        ((TextView)v.findViewById(R.id.tv_costo)).setText(formato.format.format(inversion));
        ((TextView)v.findViewById(R.id.tv_ventas)).setText(formato.format.format(ventas));
        ((TextView)v.findViewById(R.id.tv_ganancias)).setText(formato.format.format(ventas - inversion));

        ImageView imageView = v.findViewById(R.id.iv_product_image);

        // Same image lookup as the stock list: the "items" store keyed by the encoded product key,
        // with the default product picture when nothing is found.
        Bitmap image = ToolsImage.loadImage(context,"items",p.getUrlEncodedKey());

        if(image != null)
            imageView.setImageBitmap(image);
        else imageView.setImageResource(R.mipmap.image_product);

        ImageView estado = v.findViewById(R.id.iv_status_stock);
        // The available check comes first, so the sold-out icons apply only when cantidad is at
        // most reserva. A quantity of 0 or less uses the accent colour; any other case, e.g.
        // cantidad 3 with reserva 3, falls to dark orange.
        if(p.getCantidad() > p.getReserva()){
            estado.setImageResource(R.mipmap.ic_available);
            estado.setColorFilter(context.getColor(R.color.colorPrimary));
        } else if(p.getCantidad() <= 0){
            estado.setImageResource(R.drawable.ic_sold_out);
            estado.setColorFilter(context.getColor(R.color.colorAccent));
        } else {
            // Hay existencias, pero todas están reservadas
            estado.setImageResource(R.drawable.ic_sold_out);
            estado.setColorFilter(context.getColor(R.color.DarkOrange));
        }

        return v;
    }
}
