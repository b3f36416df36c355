/*
 * Feeds import options to a list. Every row is a String[] whose first two strings are bound to the
 * title and description TextViews of item_opcion_dos_lineas, and getItemId returns the position
 * itself.
 */
package com.solsavel.minegocio.fragment.inventario;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import com.solsavel.minegocio.R;

class ImportOptionsAdapter extends BaseAdapter {
   public final ArrayList rows;

   public ImportOptionsAdapter(ArrayList rows) {
      this.rows = rows;
   }

   @Override
   public final int getCount() {
      return this.rows.size();
   }

   @Override
   public final Object getItem(int position) {
      return this.rows.get(position);
   }

   @Override
   public final long getItemId(int position) {
      return position;
   }

   @Override
   public final View getView(int position, View convertView, ViewGroup parent) {
      View view = convertView;
      // A new view is inflated only when the list offers none to recycle; otherwise the given view
      // is rebound with this row's text.
      if (convertView == null) {
         view = ((LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_opcion_dos_lineas, parent, false);
      }

      ((TextView)view.findViewById(R.id.txt_opcion_titulo)).setText(((String[])this.rows.get(position))[0]);
      ((TextView)view.findViewById(R.id.txt_opcion_descripcion)).setText(((String[])this.rows.get(position))[1]);
      return view;
   }
}
