/*
 * Builds a purchase-order report screen that merges the products of all stored purchase orders
 * into one row per product key and shows them in a grid, with a row count and a money total. Once
 * the view exists, LoadInfoTask reads the orders in the background and hands the merged list to
 * Adaptador. From then on the options menu sorts that same list or exports it to PDF. onCreateView
 * must run before the task finishes, because the task's callbacks use the progress dialog,
 * formatter and currency symbol that it prepares.
 */
package com.solsavel.minegocio.fragment.reportes;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.CompraProducto;
import com.solsavel.minegocio.modelo.OrdenCompra;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ReportePDF;
import com.solsavel.minegocio.util.ToolsImage;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ReporteOrdenCompra extends Fragment {

    public Activity activity;
    public TextView emptyView;
    public TextView countView;
    public TextView totalView;
    public ProgressDialog progressDialog;
    private LoadInfoTask task;
    public Adaptador adapter;
    public FormatoDecimal formatter;
    public String currencySymbol;
    /**
     * A fixed pattern in Locale.US keeps the date digits independent of the device locale. The
     * same formatter produces both the cutoff passed to deleteExpired and the date given to the
     * PDF export.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A context that is not an Activity makes onAttach throw, since the ClassCastException
            // is rethrown unchanged.
            activity = (Activity)context;
        }
        catch (ClassCastException e){
            throw e;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Ids 100 and 200 are matched literally in onOptionsItemSelected, so changing one here
        // means changing it there too.
        menu.add(Menu.NONE, 100, 100, R.string.action_sort)
                .setIcon(R.drawable.ic_action_sort_ascending)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        menu.add(Menu.NONE, 200, 200, "pdf")
                .setIcon(R.drawable.ic_menu_save)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call the fragment's onCreateOptionsMenu is not invoked, and the sort and
        // pdf actions never appear.
        setHasOptionsMenu(true);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // These read settings through the activity stored in onAttach, and both getView and
        // onPostExecute use them to format every number.
        formatter = new FormatoDecimal(AppConfig.getTipoFormato(activity));
        currencySymbol = AppConfig.getSimboloMoneda(activity);
        return inflater.inflate(R.layout.fragment_products_report, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // cancel(false) does not interrupt doInBackground, but AsyncTask then skips onPostExecute,
        // so the destroyed views are not touched.
        if(task != null) task.cancel(false);
        // Dismissing here keeps the dialog's window from outliving the fragment's view.
        progressDialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == 100) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            final String[] arrayItems = {
                    getString(R.string.action_sort_asc_name),
                    getString(R.string.action_sort_desc_quantity),
                    getString(R.string.action_sort_desc_value)
            };
            builder.setTitle(R.string.choose_option);
            builder.setItems(arrayItems, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The adapter's list is sorted in place, and the PDF export reads that same
                    // list, so an export follows the last chosen order.
                    final List<InfoItemCompra> appointments = adapter.items;
                    if(appointments == null || appointments.size() == 0)
                        return;

                    // The which index follows arrayItems: 0 sorts by name ascending, 1 by quantity
                    // descending and 2 by amount descending.
                    switch (which) {
                        case 0:
                            Collections.sort(appointments, new Comparator<InfoItemCompra>() {
                                public int compare(InfoItemCompra lhs, InfoItemCompra rhs) {
                                    return lhs.description.compareTo(rhs.description);
                                }
                            });
                            break;
                        case 1:
                            Collections.sort(appointments, new Comparator<InfoItemCompra>() {
                                public int compare(InfoItemCompra lhs, InfoItemCompra rhs) {
                                    Double lq = lhs.quantity, rq = rhs.quantity;
                                    // Negating the comparison reverses the order, so compare(2, 5)
                                    // gives -1, times -1 gives 1, and the row with 5 sorts first.
                                    return Double.compare(lq, rq) * -1;
                                }
                            });
                            break;
                        case 2:
                            Collections.sort(appointments, new Comparator<InfoItemCompra>() {
                                public int compare(InfoItemCompra lhs, InfoItemCompra rhs) {
                                    Double ln = lhs.amount, rn = rhs.amount;
                                    return Double.compare(ln, rn) * -1;
                                }
                            });
                            break;
                    }
                    adapter.notifyDataSetChanged();
                }
            });

            builder.show();
            return true;
        }else
        if(item.getItemId() == 200) {
            final ReportePDF reportePDF = new ReportePDF(getActivity());
            try{
                // The export gets today's date and the rows as currently shown. Any exception is
                // reported with a message dialog rather than crashing.
                reportePDF.buildItemsReport(
                        dateFormat.format(Calendar.getInstance().getTime())
                        , adapter.items);
            }
            catch(Exception e){
                Mensaje.showMessage(activity, null, R.string.appointment_add_error, null);
                e.printStackTrace();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        emptyView = (TextView)view.findViewById(R.id.empty_view);
        countView = (TextView)view.findViewById(R.id.items_count);
        totalView = (TextView)view.findViewById(R.id.profit_total);

        GridView gridView = (GridView)view.findViewById(R.id.gridview);
        // The adapter has to exist before the task starts, because onPostExecute assigns its
        // items.
        gridView.setAdapter((adapter = new Adaptador()));
        new LoadInfoTask().execute();
    }

    public class LoadInfoTask extends AsyncTask<Void, Void, List<InfoItemCompra>> {
        /**
         * The host activity is captured when the task is created on the UI thread. doInBackground
         * then uses it for the OrdenCompra calls.
         */
        private final FragmentActivity activity = getActivity();

        @Override
        public void onPreExecute() {
            // Storing the task here lets onDestroyView cancel it later.
            task = this;
            progressDialog.show();
        }

        @Override
        public List<InfoItemCompra> doInBackground(Void... params) {
            // deleteExpired is called with today's date before the orders are read, so the read
            // happens after it returns.
            OrdenCompra.deleteExpired(activity, dateFormat.format(Calendar.getInstance().getTime()));
            final List<OrdenCompra> findList = OrdenCompra.findByFolio(activity, null);
            final List<InfoItemCompra> appointments =
                    new ArrayList<InfoItemCompra>();
            // A null result from findByFolio leaves the list empty rather than failing. Orders
            // without products are skipped.
            if(findList != null) {
                for (final OrdenCompra orden : findList) {
                    final List<CompraProducto> productos = orden.getProductos();
                    if(productos == null)
                        continue;

                    int indexItem;
                    InfoItemCompra _item;
                    // Products with the same key are merged into one row
                    for (CompraProducto item : productos) {
                        final String code = item.getKey();
                        final String desc = item.getNombre();
                        final double qty = item.getAddCantidad();
                        // The row amount is the purchase price times the added quantity, so 3
                        // units at 4.50 give 13.50.
                        final double amount = item.getPCompra() * item.getAddCantidad();
                        _item = new InfoItemCompra();
                        _item.code = code;
                        _item.description = desc;
                        _item.quantity = qty;
                        _item.amount = amount;
                        // indexOf relies on InfoItemCompra.equals, which compares only code. For
                        // example, key A with qty 2 and amount 10, followed by key A with qty 1
                        // and amount 5, become one row with qty 3 and amount 15. That row keeps
                        // the first description.
                        indexItem = appointments.indexOf(_item);
                        if(indexItem < 0){
                            appointments.add(_item);
                        }else{
                            _item = appointments.get(indexItem);
                            _item.quantity += qty;
                            _item.amount += amount;
                        }
                    }
                }
            }
            return appointments;
        }

        @Override
        public void onPostExecute(List<InfoItemCompra> aVoid) {
            // The empty message shows when the result is null or has no rows.
            emptyView.setVisibility(aVoid != null && aVoid.size() != 0 ? View.GONE : View.VISIBLE);
            progressDialog.dismiss();
            double total = 0d;
            // The count is kept as a double so the same decimal formatter can print it next to the
            // total.
            double index = 0;
            if(aVoid != null)
                for (InfoItemCompra item : aVoid){
                    ++index;
                    total += item.amount;
                }

            countView.setText("#" + formatter.format.format(index));
            totalView.setText(currencySymbol + formatter.format.format(total));

            // The adapter takes the whole list, and the count and total above are computed from
            // that same list.
            adapter.items = aVoid;
            adapter.notifyDataSetChanged();
        }
    }

    public class Adaptador extends BaseAdapter {
        public List<InfoItemCompra> items;

        @Override
        public int getCount() {
            // Until the task delivers its rows, items is null and the grid shows nothing.
            return items == null ? 0 : items.size();
        }
        @Override
        public Object getItem(int position) {
            return items.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused when given, and every field is overwritten below so no
            // stale values remain.
            if (convertView == null)
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_row_product, parent, false);

            final InfoItemCompra item = items.get(position);

            final TextView codeView = (TextView)convertView.findViewById(R.id.item_code);
            final String code = item.code, desc = item.description;
            codeView.setText(code);
            final TextView descView = (TextView)convertView.findViewById(R.id.item_description);
            descView.setText(desc);
            final TextView qtyView = (TextView)convertView.findViewById(R.id.item_qty);
            qtyView.setText("#" + formatter.format.format(item.quantity));
            final TextView amountView = (TextView)convertView.findViewById(R.id.item_value);
            amountView.setText(currencySymbol + formatter.format.format(item.amount));

            // The text shrinks with the description length: more than 45 characters uses 12dip, 36
            // to 45 uses 13dip, and anything shorter uses 15dip.
            if(desc.length() > 45)
                descView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            else if(desc.length() > 35)
                descView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            else
                descView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

            final ImageView imageProduct = (ImageView) convertView.findViewById(R.id.item_image);
            final Context context = parent.getContext ();

            String uid = code;
            // A key containing a slash is URL-encoded before it is used as the image name, so A/1
            // becomes A%2F1. If encoding throws, the name becomes empty.
            if(uid.contains("/")) {
                try{
                    uid = URLEncoder.encode(uid, "utf-8");
                }
                catch(Exception ignore) {
                    uid = "";
                }
            }

            final Bitmap image = ToolsImage.loadImage(context, "items",
                    uid);
            // When ToolsImage finds no stored bitmap, the default product image is shown, so a
            // recycled row never keeps another product's picture.
            if(image != null)
                imageProduct.setImageBitmap(image);
            else
                imageProduct.setImageResource(R.mipmap.default_product);
            return convertView;
        }
    }

    /**
     * Holds one report row per distinct product code, whose quantity and amount grow as duplicates
     * are merged in doInBackground.
     */
    public static class InfoItemCompra {
        public String code;
        public String description;
        public double quantity;
        public double amount;

        @Override
        public boolean equals(Object o) {
            if(this == o)
                return true;
            if(o == null || o.getClass() != getClass())
                return false;

            final InfoItemCompra rcv = (InfoItemCompra) o;
            // Identity rests on code alone, and hashCode agrees with it, which is what lets
            // indexOf find the existing row for a repeated key.
            return code.equals(rcv.code);
        }

        @Override
        public int hashCode() {
            return code.hashCode();
        }
    }
}
