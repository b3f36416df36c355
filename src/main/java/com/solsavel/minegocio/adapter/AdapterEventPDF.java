/*
 * Supplies a fixed two-row menu built from row_data_print: position 0 offers opening the PDF and
 * position 1 offers printing it, each with its own icon and caption. getItem returns null, so
 * callers must act on the clicked position.
 */
package com.solsavel.minegocio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsavel.minegocio.R;

public class AdapterEventPDF extends BaseAdapter {

    @Override
    public int getCount() {
        // The count is fixed; any position other than 0 is drawn as the print entry.
        return 2;
    }

    @Override
    public Object getItem(int position) {return null;}

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row is reused, and both of its views are overwritten below.
        if(convertView == null)
            convertView = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.row_data_print, parent, false);

        if(position == 0) {
            ((ImageView)convertView.findViewById(R.id.row_data_print_img)).setImageResource(R.drawable.ic_open_pdf);
            ((TextView)convertView.findViewById(R.id.row_data_print_txt)).setText(R.string.open_pdf);
        }
        else {
            ((ImageView)convertView.findViewById(R.id.row_data_print_img)).setImageResource(R.drawable.ic_pdf_print);
            ((TextView)convertView.findViewById(R.id.row_data_print_txt)).setText(R.string.print_pdf);
        }
        return convertView;
    }
}
