/*
 * A dialog for deleting nominal categories. Tapping a list item opens a confirmation whose title
 * joins the delete label, a space and the item's text. Accepting deletes a CategoriaNominal built
 * from that text with type 0, and a failed deletion shows a long toast. Cancelling does nothing.
 */
package com.solsavel.minegocio.modal;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.CategoriaNominal;

import unnamed.ViewHelper;

public class CategoriaNominalDeleteModal extends AlertDialog implements AdapterView.OnItemClickListener, View.OnClickListener {
    public static final int DEFAULT = 0;

    public interface OnChangeItem {
        void setOnChangeItem(String str);
    }

    public class Adaptador extends BaseAdapter {

        @Override // android.widget.Adapter
        public int getCount() {
            return 0;
        }

        @Override // android.widget.Adapter
        public Object getItem(int position) {
            throw new NullPointerException();
        }

        @Override // android.widget.Adapter
        public long getItemId(int position) {
            return (long) position;
        }

        @Override // android.widget.Adapter
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // A row is inflated only when no recycled view is passed in.
                view = ViewHelper.inflateView(parent, R.layout.item_categoria_nominal_eliminar, parent, false);
            }
            TextView textView = (TextView) view.findViewById(R.id.select_categoria);
            throw new NullPointerException();
        }
    }

    protected CategoriaNominalDeleteModal() {
        super(null, 0);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // Every click routed here closes the dialog, whichever view was clicked.
        super.dismiss();
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The name comes from the adapter item's toString, so items must render as their category
        // name.
        final String categoria = parent.getAdapter().getItem(position).toString();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // For an item FOOD, the title reads the delete label, then a space, then FOOD.
        builder.setTitle(ViewHelper.concat3(getContext().getString(R.string.eliminar), " ", categoria));
        builder.setMessage(R.string.confirmar_eliminar_categoria);
        builder.setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {

            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialog, int which) {
                int defaultValue = CategoriaNominalDeleteModal.DEFAULT;
                // Type 0 is used for every deletion here, while the list dialog passes its own
                // mode type.
                if (new CategoriaNominal(categoria, 0).delete(CategoriaNominalDeleteModal.this.getContext())) {
                    throw new NullPointerException();
                }
                Toast.makeText(CategoriaNominalDeleteModal.this.getContext(), R.string.error_eliminar_categoria, Toast.LENGTH_LONG).show();
            }
        });
        // The negative button has an empty handler. The builder's dialog still closes on its own
        // when the button is pressed.
        builder.setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {

            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }
}
