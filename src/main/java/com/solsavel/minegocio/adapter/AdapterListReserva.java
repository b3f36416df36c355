/*
 * Lists products with their stock and reserved amounts in item_stock_productos rows, plus a stored
 * photo when one exists. The caller sets items and formato before the list draws; formato formats
 * both the quantity and the reserve, and getView dereferences it without a check.
 */
package com.solsavel.minegocio.adapter;

import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.Producto;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.ToolsImage;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import unnamed.ViewHelper;

public class AdapterListReserva extends BaseAdapter {
    public List<Producto> items;
    public FormatoDecimal formato;

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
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
        if (v == null) {
            v = ViewHelper.inflateView(parent, R.layout.item_stock_productos,parent,false);
        }

        Producto p = (Producto) items.get(pos);

        // Both text views are kept because their font size is adjusted below after the text is
        // set.
        final TextView tvKey = v.findViewById(R.id.tv_stock_key), tvName = v.findViewById(R.id.tv_stock_nombre);
        tvKey.setText(p.getKey());
        tvName.setText(p.getNombre());

        // Long keys get a smaller font: a 16-character key is drawn at 13dp, a 15-character key at
        // 15dp. The else branch matters because a recycled row may still carry the small size.
        if(p.getKey().length() > 15)
            tvKey.setTextSize(TypedValue.COMPLEX_UNIT_DIP,13F);
        else tvKey.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15F);

        // Same rule for the name, switching to 12dp above 30 characters.
        if(p.getNombre().length() > 30)
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12F);
        else tvName.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15F);

        ((TextView)v.findViewById(R.id.tv_stock_cantidad)).setText(formato.format.format(p.getCantidad()));
        ((TextView)v.findViewById(R.id.tv_stock_reserva)).setText(formato.format.format(p.getReserva()));

        CircleImageView imageView = v.findViewById(R.id.iv_foto);

        // Looks up a saved image in the "items" store by the product's encoded key; a null result
        // falls back to the default product picture.
        Bitmap image = ToolsImage.loadImage(parent.getContext(),"items",p.getUrlEncodedKey());

        if(image != null)
            imageView.setImageBitmap(image);
        else imageView.setImageResource(R.mipmap.image_product);

        return v;
    }

}
