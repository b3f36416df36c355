/*
 * Lists Merma records in a grid, loading them off the main thread under one of three filter modes:
 * all records, a date range, or one product. The user can also open a record, or start a new one,
 * in the Details activity. From the options menu, a filter dialog leads to either a date-range
 * dialog or the product picker, and each path ends in loadMermas with a mode code and a
 * ContentValues filter. The fields mode, startDate, endDate and the label's tag keep the last
 * query, which onActivityResult re-runs when Details returns OK. loadMermas needs onCreateView and
 * onViewCreated to have run first, since it uses the progress dialog, the product modal and the
 * bound views.
 */
package com.solsavel.minegocio.fragment.inventario;

import com.solsavel.minegocio.fragment.cotizacion.ProductoNameComparator;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.solsavel.minegocio.Details;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modal.ProductoByCategoriaModal;
import com.solsavel.minegocio.modelo.Merma;
import com.solsavel.minegocio.modelo.Producto;
import com.solsavel.minegocio.modelo.ProductoByCategoria;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FormatoDecimal;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import unnamed.DatePickerHelper;
import unnamed.ViewHelper;
import unnamed.CollectionFactory;

public class MermaList extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    public Activity activity;

    /**
     * Every date in this screen goes through this one format, both for display and for the filter
     * values sent to Merma.query. It gives a four-digit year, two-digit month and two-digit day
     * joined by hyphens, and Locale.US keeps the digits the same on any device locale.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    public ProgressDialog progressDialog;
    /**
     * filterView shows the active filter, and its tag holds the product filter while mode is 30.
     */
    public TextView emptyView, filterView;
    public GridView gridView;
    public AlertDialog optionsDialog;

    public FormatoDecimal formatoDecimal;
    public String currency;
    /**
     * The mode is 10 for all records, 20 for a date range and 30 for a product; loadMermas stores
     * it before its background work starts.
     */
    public int mode;

    public ProductoByCategoriaModal productoModal;

    /**
     * These stay null until the date-range dialog is first opened, then keep the last committed
     * range so a reload can rebuild the date filter.
     */
    public Calendar startDate, endDate;

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // A load that is still running leaves the progress dialog showing, so a result arriving
        // during it is ignored instead of starting a second query.
        if (resultCode != Activity.RESULT_OK || progressDialog.isShowing()) return;

        // Request code 4 comes from the add button, and after it the list falls back to all
        // records. Request code 5 comes from opening an item, and after it the current filter is
        // repeated.
        if (requestCode == 4) {
            mode = 10;
            loadMermas(mode, null);
        } else if (requestCode == 5) {
            if (mode == 10)
                loadMermas(mode, null);
            else if (mode == 20) {
                // The date filter is rebuilt from the committed fields because onPostExecute
                // clears the label's tag in mode 20.
                ContentValues filter = new ContentValues();
                filter.put("fechaInicial", dateFormat.format(startDate.getTime()));
                filter.put("fechaFinal", dateFormat.format(endDate.getTime()));
                loadMermas(mode, filter);
            } else if (mode == 30) {
                // Only mode 30 leaves its filter in the tag; if the tag is missing, the query runs
                // in mode 30 with a null filter.
                if (filterView.getTag() != null && filterView.getTag() instanceof ContentValues)
                    loadMermas(30, (ContentValues) filterView.getTag());
                else
                    loadMermas(mode, null);
            }
        }
    }

    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            activity = (Activity)context;
        } catch (ClassCastException e) {
            CollectionFactory.throwClassCastException();
        }
    }

    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.fabInput:
                Intent intent = new Intent(activity, Details.class);
                intent.putExtra("fragment", 24);
                // Request code 4 is matched in onActivityResult.
                startActivityForResult(intent, 4, null);
                activity.overridePendingTransition(R.anim.slide_up, R.anim.stay_up);
                break;

            case R.id.textView1:
                optionsDialog.dismiss();

                // The first time the dialog opens, the range defaults to one month ago through
                // today.
                if (startDate == null || endDate == null) {
                    startDate = Calendar.getInstance();
                    startDate.add(Calendar.MONTH, -1);
                    endDate = Calendar.getInstance();
                }

                AlertDialog dialog = new AlertDialog.Builder(activity).create();
                View dateRangeView = LayoutInflater.from(activity).inflate(R.layout.segb_date_range, null, false);
                final TextView startDateView = dateRangeView.findViewById(R.id.startDate);
                final TextView endDateView = dateRangeView.findViewById(R.id.endDate);

                ViewHelper.formatDate(startDate, dateFormat, startDateView);
                endDateView.setText(dateFormat.format(endDate.getTime()));

                // The picker's starting year, month and day are read from now in the constructor
                // call below, before the helper calls change now to compute the minimum date.
                final Calendar now = Calendar.getInstance();
                // The pending choices live in this array because the anonymous listeners can only
                // capture final locals. The fields are overwritten only when OK is pressed, so
                // cancelling the dialog leaves the last committed range as it was.
                final Calendar[] calendars = {startDate, endDate};

                final DatePickerDialog dateDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker picker, int year, int monthOfYear, int dayOfMonth) {

                        // A date is only applied while the picker is on screen.
                        if (picker.isShown()) {

                            GregorianCalendar calendar = new GregorianCalendar(year, monthOfYear, dayOfMonth);

                            // The tag, 1 or 2, was passed to showWithTag below and tells which end
                            // of the range is being edited.
                            switch ((int) picker.getTag()) {
                                case 1:
                                    ViewHelper.formatDate(calendar, dateFormat, startDateView);
                                    calendars[0] = calendar;
                                    break;
                                case 2:
                                    ViewHelper.formatDate(calendar, dateFormat, endDateView);
                                    calendars[1] = calendar;
                                    break;
                            } // switch
                        }
                    }
                }, now.get(Calendar.YEAR),  now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));

                // Restrict the earliest date the picker allows
                DatePickerHelper.setFieldsToMaximum(now, 11, 11, 12, 12);
                DatePickerHelper.setFieldsToMaximum(now, 13, 13, 14, 14);
                DatePickerHelper.setFieldAndMinimum(now, 11, DatePickerHelper.applyMaxDateAndShift(now, dateDialog.getDatePicker(), 1, -1, 11), 12, 12);
                DatePickerHelper.setFieldsToMinimum(now, 13, 13, 14, 14);
                dateDialog.getDatePicker().setMinDate(now.getTimeInMillis());

                View.OnClickListener fListener = new View.OnClickListener() {
                    public void onClick(View view) {

                        switch (view.getId()) {
                            case R.id.startDate:
                                // Before the picker opens, it is moved to the pending start date
                                // so the user edits from the current choice rather than from
                                // today.
                                if (startDate != null) {
                                    dateDialog.getDatePicker().updateDate(calendars[0].get(Calendar.YEAR),
                                            calendars[0].get(Calendar.MONTH), calendars[0].get(Calendar.DAY_OF_MONTH));
                                }
                                DatePickerHelper.showWithTag(1, dateDialog.getDatePicker(), dateDialog);
                                break;
                            case R.id.endDate:
                                if (endDate != null) {
                                    dateDialog.getDatePicker().updateDate(calendars[1].get(Calendar.YEAR),
                                            calendars[1].get(Calendar.MONTH), calendars[1].get(Calendar.DAY_OF_MONTH));
                                }
                                DatePickerHelper.showWithTag(2, dateDialog.getDatePicker(), dateDialog);
                                break;
                            case R.id.btnOk:
                                // A start date later than the end date is rejected and the dialog
                                // stays open; equal dates pass, giving a one-day range.
                                if (calendars[0].after(calendars[1])) {
                                    Toast.makeText(getActivity(), R.string.msg_fechas_invalidas, Toast.LENGTH_LONG).show();
                                } else {
                                    // Committing the range here lets onActivityResult rebuild the
                                    // same date filter later.
                                    startDate = calendars[0];
                                    endDate = calendars[1];
                                    String startDate_sql = dateFormat.format(startDate.getTime());
                                    String endDate_sql = dateFormat.format(endDate.getTime());

                                    ContentValues filter = new ContentValues();
                                    filter.put("fechaInicial", startDate_sql);
                                    filter.put("fechaFinal", endDate_sql);
                                    loadMermas(20, filter);
                                    dialog.dismiss();
                                }
                                break;
                        } //switch
                    }
                };

                startDateView.setOnClickListener(fListener);
                endDateView.setOnClickListener(fListener);
                dateRangeView.findViewById(R.id.btnOk).setOnClickListener(fListener);
                dialog.setView(dateRangeView);
                dialog.show();

                break;
            case R.id.textView2:
                optionsDialog.dismiss();
                // The chosen product's name becomes the label text in onPostExecute, and its key
                // goes into the filter with it.
                productoModal.showForSelection(new ProductoByCategoriaModal.OnSelectProducto() {
                    @Override
                    public void SetOnSelectProducto(Producto producto) {
                        ContentValues filter = new ContentValues();
                        filter.put("nombre", producto.getNombre());
                        filter.put("clave", producto.getKey());
                        loadMermas(30, filter);
                    }
                });
                break;
            case R.id.listAll:
                optionsDialog.dismiss();
                loadMermas(10, null);
                break;

        } // switch
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Item id 1 is matched in onOptionsItemSelected to open the filter dialog.
        menu.add(Menu.NONE, 1, Menu.NONE, "")
                .setIcon(R.drawable.ic_options_icon)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // This flag is what makes the fragment receive onCreateOptionsMenu at all.
        setHasOptionsMenu(true);

        formatoDecimal = new FormatoDecimal(AppConfig.getTipoFormato(activity));
        currency = AppConfig.getSimboloMoneda(activity);
        // The dialog blocks all input while a load runs, and onActivityResult also checks it as a
        // busy flag.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.msg_cargando_datos));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // The modal starts without categories; every loadMermas call refills them from the
        // background task.
        productoModal = new ProductoByCategoriaModal(activity, true);

        return inflater.inflate(R.layout.segb_list_and_fab_layout, container, false);
    }

    public void onDetach() {
        super.onDetach();
        // Dropping the activity reference avoids holding it after detach.
        activity = null;
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Intent intent = new Intent(activity, Details.class);
        intent.putExtra("fragment", 25);
        // Request code 5 is matched in onActivityResult, which re-runs the current filter when
        // Details returns OK.
        intent.putExtra("merma", (Merma) parent.getAdapter().getItem(position));
        startActivityForResult(intent, 5);
    }

    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == 1) {
            // The filter dialog is built on first use and then reused; each of its options
            // dismisses it in onClick.
            if (optionsDialog == null) {
                optionsDialog = new AlertDialog.Builder(activity).create();
                View view = LayoutInflater.from(activity).inflate(R.layout.segb_merma_filter_dialog, null, false);
                view.findViewById(R.id.listAll).setOnClickListener(this);
                view.findViewById(R.id.textView1).setOnClickListener(this);
                view.findViewById(R.id.textView2).setOnClickListener(this);
                optionsDialog.setView(view);
            }
            optionsDialog.show();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        emptyView = view.findViewById(R.id.emptyInfo);
        gridView = view.findViewById(R.id.list);
        filterView = view.findViewById(R.id.filterBy);
        // The adapter starts with null items and so shows no rows until the first load finishes.
        gridView.setAdapter(new Adaptador());
        gridView.setOnItemClickListener(this);
        view.findViewById(R.id.fabInput).setOnClickListener(this);
        loadMermas(10, null);
    }

    public void loadMermas(final int mode, final ContentValues filter) {

        // The field is set at request time, not on completion, so onActivityResult always sees the
        // most recently requested mode.
        this.mode = mode;

        new AsyncTask<Void, Void, List<Merma>>() {
            protected void onPreExecute() {progressDialog.show();}
            // Each load also re-reads the product catalog and sorts every category's products
            // before querying the records, so the product picker stays current.
            protected List<Merma> doInBackground(Void[] args) {

                //Load products
                List<ProductoByCategoria> list = ProductoByCategoria.listarPorCategoria(activity);
                if (list != null) {
                    for (ProductoByCategoria producto: list) {
                        Collections.sort(producto.productos, new ProductoNameComparator(8));
                    }
                }
                // A null catalog is passed on unchanged; the sort loop above is skipped in that
                // case.
                productoModal.setCategorias(list);

                return Merma.query(activity, mode, filter);
            }
            protected void onPostExecute(List<Merma> mermas) {
                progressDialog.dismiss();
                // The empty-state view is shown for both a null result and an empty one.
                emptyView.setVisibility(mermas == null || mermas.size() == 0 ? View.VISIBLE : View.GONE);
                ((Adaptador)gridView.getAdapter()).items = mermas;
                ((Adaptador)gridView.getAdapter()).notifyDataSetChanged();

                // The label is set per mode. For mode 20 it reads like "start - end" built from
                // the filter values; for mode 30 it shows the product name, and the filter is kept
                // in the tag for later reloads.
                switch (mode) {
                    case 10:
                        filterView.setText(R.string.lbl_all);
                        filterView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_list_active, 0, 0, 0);
                        filterView.setTag(null);
                        break;
                    case 20:
                        ViewHelper.setConcat3(filter.getAsString("fechaInicial"), " - ",
                                filter.getAsString("fechaFinal"), filterView);
                        filterView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_por_fecha, 0, 0, 0);
                        filterView.setTag(null);
                        break;
                    case 30:
                        filterView.setText(filter.getAsString("nombre"));
                        filterView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_por_producto, 0, 0, 0);
                        filterView.setTag(filter);
                        break;
                } // switch
            }
        }.execute();
    }

    public class Adaptador extends BaseAdapter {

        /**
         * The list is raw and is filled only by loadMermas with Merma objects, which getView casts
         * back.
         */
        public List items;

        public int getCount() {
            // A null list counts as zero rows, so the grid can exist before any data arrives.
            return items == null ? 0 : items.size();
        }

        public Object getItem(int position) {
            // Only positions below getCount are requested, so a null list never reaches this call.
            return items.get(position);
        }

        public long getItemId(int position) {
            // The row id is just its position.
            return position;
        }

        public View getView(int position, View view, ViewGroup parent) {

            // A recycled row view is reused and only its texts are reset.
            if (view == null) {
                view = ViewHelper.inflateView(parent, R.layout.segb_producto_merma_layout, parent, false);
            }

            Merma merma = (Merma)items.get(position);
            ((TextView)view.findViewById(R.id.textView1)).setText(merma.getNombre());
            ((TextView)view.findViewById(R.id.textView2)).setText(merma.getFecha());
            ((TextView)view.findViewById(R.id.descripcion))
                    .setText(merma.getInfo() == null || merma.getInfo().equals("") ? parent.getContext().getString(R.string.lbl_no_disponible) : merma.getInfo());
            ((TextView)view.findViewById(R.id.existencias)).setText("" + formatoDecimal.format.format(merma.getCantidad()));
            // The total cost is the quantity times the unit purchase price, prefixed with the
            // currency symbol; for example, 3 units at 12.5 gives an amount of 37.5 in the
            // configured format.
            ViewHelper.setTextConcat(currency, formatoDecimal.format.format(merma.getCantidad() * merma.getCompra()), view.findViewById(R.id.importe_total));

            return view;
        }
    }
}
