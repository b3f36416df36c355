/*
 * Shows a grid of quotation items with header totals, after first purging expired quotations. When
 * the view is created, a background task deletes quotations expired as of today and fetches
 * per-product totals. It then fills the adapter and writes the item count, the sale total and the
 * sale-minus-purchase difference into the header views. Two menu actions work on the adapter's
 * list afterwards: one re-sorts it in place by name, quantity or purchase total, and the other
 * passes it with today's date to a PDF report. The task stores itself in a field so that
 * destroying the view can cancel it and dismiss the shared progress dialog.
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
import com.solsavel.minegocio.modelo.Cotizacion;
import com.solsavel.minegocio.modelo.CotizacionController;
import com.solsavel.minegocio.modelo.CotizacionController.InfoItemCotizacion;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ReportePDF;
import com.solsavel.minegocio.util.ToolsImage;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import unnamed.ViewHelper;
import unnamed.CollectionFactory;

public class ReporteCotizacion extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach; onCreateView and the menu handlers read it, so they
     * depend on the fragment being attached at that moment.
     */
    public Activity activity;
    public TextView emptyView, countView, differenceView, totalView;
    public ProgressDialog progressDialog;
    /**
     * The most recent load task, registered in its own onPreExecute; it stays null until the first
     * load starts.
     */
    private LoadInfoTask task;
    public FormatoDecimal formatter;
    public String currencySymbol;
    public Adaptador adapter;
    /**
     * Formats today's date as year-month-day for both the expiry cutoff and the PDF title date;
     * Locale.US keeps the digits ASCII whatever the device locale is.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // A context that is not an Activity is not stored; it is handed to
        // CollectionFactory.throwClassCastException instead.
        try {
            activity = (Activity) context;
        } catch (ClassCastException e) {
            CollectionFactory.throwClassCastException();
        }
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Ids 100 and 200 are the values onOptionsItemSelected tests, so changing an id here
        // requires the same change there.
        MenuItem itemMenu1 = menu.add(Menu.NONE, 100, 100, R.string.sort);
        itemMenu1.setIcon(R.drawable.ic_sort_white_24dp);
        itemMenu1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        MenuItem itemMenu2 = menu.add(Menu.NONE, 200, 200, "pdf");
        itemMenu2.setIcon(R.drawable.ic_picture_as_pdf_white_24dp);
        itemMenu2.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // Reads activity, which onAttach has already set by the time onCreateView runs; the
        // formatter and the symbol are reused by the task's totals and by every grid row.
        formatter = new FormatoDecimal(AppConfig.getTipoFormato(activity));
        currencySymbol = AppConfig.getSimboloMoneda(activity);

        return inflater.inflate(R.layout.fragment_reporte_cotizacion, container, false);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // cancel(false) does not interrupt a running query, but AsyncTask then skips
        // onPostExecute, so the task will not write into views that were just destroyed.
        if(task != null) task.cancel(false);
        progressDialog.dismiss();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 100) {
            // ORDER BY
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            String[] list = {
                    getString(R.string.name),
                    getString(R.string.quantity),
                    getString(R.string.total)
            };
            builder.setTitle(R.string.order_by);
            builder.setItems(list, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Sorts the adapter's own list in place, so notifyDataSetChanged shows the new
                    // order without a copy; a null or empty list means nothing has loaded yet, and
                    // the dialog does nothing.
                    List<InfoItemCotizacion> lista = adapter.items;

                    if ((lista == null) || (lista.size() == 0)) {
                        return;
                    }

                    switch (which) {
                        case 0: // nombre
                            Collections.sort(lista, new Comparator<InfoItemCotizacion>() {
                                @Override
                                public int compare(InfoItemCotizacion o1, InfoItemCotizacion o2) {
                                    // Ascending by name.
                                    return o1.nombre.compareTo(o2.nombre);
                                }
                            });
                            break;

                        case 1: // cantidad
                            Collections.sort(lista, new Comparator<InfoItemCotizacion>() {
                                @Override
                                public int compare(InfoItemCotizacion o1, InfoItemCotizacion o2) {
                                    // Negating Double.compare reverses the order, so the largest
                                    // quantity comes first, e.g. 5 before 2.
                                    return (Double.compare(o1.quantity, o2.quantity) * -1);
                                }
                            });
                            break;

                        case 2: // total
                            Collections.sort(lista, new Comparator<InfoItemCotizacion>() {
                                @Override
                                public int compare(InfoItemCotizacion o1, InfoItemCotizacion o2) {
                                    // Descending by purchaseTotal, with the same negation as the
                                    // quantity case.
                                    return (Double.compare(o1.purchaseTotal, o2.purchaseTotal) * -1);
                                }
                            });
                            break;
                    }

                    adapter.notifyDataSetChanged();
                }
            });
            builder.show();

            return true;
        }

        if (item.getItemId() == 200) {
            ReportePDF report = new ReportePDF(getActivity());

            // Any exception while building the PDF shows a generic error message instead of
            // propagating out of the menu handler.
            try {
                report.createListPdf(dateFormat.format(Calendar.getInstance().getTime()), adapter.items);
            } catch (Exception e) {
                Mensaje.showMessage(activity, null, R.string.error, null);
                e.printStackTrace();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        emptyView = view.findViewById(R.id.no_items);
        countView = view.findViewById(R.id.tv_items_count);
        differenceView = view.findViewById(R.id.tv_difference);
        totalView = view.findViewById(R.id.tv_total);

        GridView gridView = view.findViewById(R.id.grid_view);
        // The adapter is installed empty before the task starts, so getCount returns 0 until the
        // results arrive.
        gridView.setAdapter(adapter = new Adaptador());

        new LoadInfoTask().execute();
    }

    public class LoadInfoTask extends AsyncTask<Void, Void, List> {
        /**
         * Taken when the task is constructed on the main thread; the background query uses this
         * reference rather than calling getActivity later.
         */
        private final FragmentActivity activity = getActivity();

        @Override
        public void onPreExecute() {
            task = this;
            progressDialog.show();
        }

        @Override
        public List doInBackground(Void... params) {
            // Expired quotations are deleted first, with today's date as the cutoff, so the totals
            // are read only after that deletion.
            Cotizacion.deleteExpired(activity, dateFormat.format(Calendar.getInstance().getTime()));

            CotizacionController controller = new CotizacionController();
            controller.context = activity;
            return controller.getProductTotals();
        }

        @Override
        public void onPostExecute(List result) {
            emptyView.setVisibility(((result != null) && (result.size() != 0)) ? View.GONE : View.VISIBLE);

            progressDialog.dismiss();

            // Example: two items with purchase totals 10 and 20 and sale totals 15 and 30 give a
            // count of 2, a total of 45 and a difference of 15.
            double totalPurchase = 0;
            double totalSale = 0;
            int count = 0;

            if (result != null) {
                for (InfoItemCotizacion item : (List<InfoItemCotizacion>) result) {
                    count++;
                    totalPurchase += item.purchaseTotal;
                    totalSale += item.saleTotal;
                }
            }

            // The count goes through the same decimal formatter as the money values, with "#" in
            // front instead of the currency symbol.
            ViewHelper.setTextConcat("#", formatter.format.format((double) count), countView);
            ViewHelper.setTextConcat(currencySymbol, formatter.format.format(totalSale), totalView);
            ViewHelper.setTextConcat(currencySymbol, formatter.format.format(totalSale - totalPurchase), differenceView);

            // The result list itself becomes the adapter's list, which the sort dialog and the PDF
            // action later read and modify.
            adapter.items = result;
            adapter.notifyDataSetChanged();
        }
    }

    public class Adaptador extends BaseAdapter {

        public List<InfoItemCotizacion> items;

        @Override
        public int getCount() {
            // A null list counts as empty, so the grid asks for no rows before loading finishes.
            return (items == null) ? 0 : (items.size());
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
            Holder holder;
            if (convertView == null) {
                // A row is inflated only when no recycled view is offered; the Holder is rebuilt
                // on every call and looks its views up again.
                convertView = ViewHelper.inflateView(parent, R.layout.fragment_reporte_cotizacion_list_item, parent, false);
            }

            holder = new Holder(convertView);

            InfoItemCotizacion item = items.get(position);

            String key = item.key;
            String nombre = item.nombre;
            holder.key.setText(key);
            holder.nombre.setText(nombre);
            holder.quantity.setText("#" + formatter.format.format(item.quantity));
            holder.saleTotal.setText(currencySymbol + formatter.format.format(item.saleTotal));

            // Longer names get smaller text: more than 45 characters uses 12dp, 36 to 45 uses
            // 13dp, and anything shorter uses 15dp, so a 40-character name gets 13dp.
            if (item.nombre.length() > 45) {
                holder.nombre.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            } else if (item.nombre.length() > 35) {
                holder.nombre.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            } else {
                holder.nombre.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            }

            // Only rows with tipo 1 look for a stored image; every other row shows the fixed
            // services drawable.
            if (item.tipo == 1) {
                Bitmap image = null;
                String keyEncode = key;

                // image files are stored under the URL-encoded key when it contains a slash
                if (key.contains("/")) {
                    try {
                        // UTF-8 URL encoding turns a key such as A/1 into A%2F1.
                        keyEncode = URLEncoder.encode(key, "utf-8");
                    } catch (Exception e) {
                        keyEncode = "";
                    }
                }

                Context context = parent.getContext();
                image = ToolsImage.loadImage(context, "items", keyEncode);

                // The box icon is the fallback when ToolsImage finds no image under that name.
                if (image != null) {
                    holder.imagen.setImageBitmap(image);
                } else {
                    holder.imagen.setImageResource(R.mipmap.box_icon);
                }
            } else {
                holder.imagen.setImageResource(R.drawable.mis_servicios);
            }

            return convertView;
        }

        /**
         * Caches the row's five child views for one getView call.
         */
        private class Holder {

            public TextView key, nombre, quantity, saleTotal;
            public ImageView imagen;

            public Holder(View view) {
                key = view.findViewById(R.id.key);
                nombre = view.findViewById(R.id.name);
                quantity = view.findViewById(R.id.quantity);
                saleTotal = view.findViewById(R.id.total);
                imagen = view.findViewById(R.id.image);
            }
        }
    }
}
