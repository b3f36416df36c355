/*
 * Shows a report of one supplier's purchase records over a date range. When the view is created, a
 * background request loads every supplier into the search box. Picking a supplier stores it as the
 * tag of proveedorNameView and runs a second request with its folio and the current
 * startDate/endDate. That result fills the count and amount views and both horizontal lists, and
 * only then shows the date-filter and PDF menu items. The date filter and the PDF export both read
 * the stored supplier and the values on screen, and RequestBD shares progressDialog, task and the
 * date fields with the fragment.
 */
package com.solsavel.minegocio.fragment.reportes;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.adapter.AdapterAutoCompleteProveedor;
import com.solsavel.minegocio.adapter.AdapterInfoClienteProveedor;
import com.solsavel.minegocio.modelo.CompraPedido;
import com.solsavel.minegocio.modelo.ItemProductoTotal;
import com.solsavel.minegocio.modelo.Proveedor;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ReportePDF;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

import unnamed.DatePickerHelper;
import unnamed.ViewHelper;

/**
 * Reporte por Proveedor (compras / pedidos de un proveedor en un rango de fechas)
 */
public class ReporteProveedor extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * The search box's adapter starts empty and gets its supplier list when request type 1
     * finishes.
     */
    public AutoCompleteTextView proveedorSearch;
    public TextView proveedorNameView, dateRangeView;
    public TextView type1CountView, type2CountView, totalCountView;
    public TextView type1AmountView, type2AmountView, totalAmountView;
    /**
     * productTotalView shows the sum of recorded payments of status 2 records, type2SubtotalView
     * repeats the status 2 total, and differenceView shows that total minus the payments.
     */
    public TextView productTotalView, type2SubtotalView, differenceView;
    public RecyclerView comprasList, productosList;
    public TextView emptyLabel;

    public FormatoDecimal decimalFormat;
    /**
     * Both dates are read by the background request when it runs, so the dates set in the filter
     * dialog apply to the next request.
     */
    public Calendar startDate, endDate;
    /**
     * One pattern is used for display, for the query arguments and for the range check;
     * zero-padded year-month-day text sorts in the same order as the dates.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    public String currency;
    public ProgressDialog progressDialog;
    /**
     * The most recently started request, set in onPreExecute, so onDestroyView can cancel it.
     */
    private RequestBD task;
    /**
     * Both items stay hidden until a supplier summary has loaded, because both read the supplier
     * kept in proveedorNameView's tag.
     */
    public MenuItem dateFilterItem, pdfItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call onCreateOptionsMenu is not invoked for this fragment.
        setHasOptionsMenu(true);

        // The dialog must exist before onViewCreated starts the first request, whose onPreExecute
        // shows it; it cannot be cancelled, so input waits for the result.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(getString(R.string.str_cargando));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        decimalFormat = new FormatoDecimal(AppConfig.getTipoFormato(getActivity()));
        currency = AppConfig.getSimboloMoneda(getActivity());
        startDate = Calendar.getInstance();
        // Default range is the last three months; Calendar clamps the day, so the 31st minus three
        // months lands on the last day of that shorter month.
        startDate.add(Calendar.MONTH, -3);
        endDate = Calendar.getInstance();

        return inflater.inflate(R.layout.layout_reporte_proveedor, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        proveedorSearch = (AutoCompleteTextView) view.findViewById(R.id.proveedorSearch);
        proveedorSearch.setAdapter(new AdapterAutoCompleteProveedor());
        proveedorSearch.setOnItemClickListener(this);
        proveedorNameView = (TextView) view.findViewById(R.id.proveedorNameView);
        dateRangeView = (TextView) view.findViewById(R.id.dateRangeView);
        type1CountView = (TextView) view.findViewById(R.id.type1CountView);
        type2CountView = (TextView) view.findViewById(R.id.type2CountView);
        totalCountView = (TextView) view.findViewById(R.id.totalCountView);
        type1AmountView = (TextView) view.findViewById(R.id.type1AmountView);
        type2AmountView = (TextView) view.findViewById(R.id.type2AmountView);
        totalAmountView = (TextView) view.findViewById(R.id.totalAmountView);
        productTotalView = (TextView) view.findViewById(R.id.productTotalView);
        type2SubtotalView = (TextView) view.findViewById(R.id.type2SubtotalView);
        differenceView = (TextView) view.findViewById(R.id.differenceView);
        comprasList = (RecyclerView) view.findViewById(R.id.comprasList);
        productosList = (RecyclerView) view.findViewById(R.id.productosList);
        comprasList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        // The purchase records from the summary go here, and the per-product totals go in
        // productosList.
        comprasList.setAdapter(new AdapterInfoClienteProveedor(currency, 3, AppConfig.getTipoFormato(getActivity())));
        productosList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        productosList.setAdapter(new AdapterInfoClienteProveedor(currency, 2, AppConfig.getTipoFormato(getActivity())));
        emptyLabel = (TextView) view.findViewById(R.id.emptyLabel);
        // Request type 1 ignores parameters and loads the full supplier list.
        new RequestBD(1).execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // cancel(false) lets a running query finish but AsyncTask then skips onPostExecute, so no
        // views are touched after they are gone; the dialog is dismissed so it doesn't outlive the
        // view.
        if (task != null) task.cancel(false);
        progressDialog.dismiss();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        (pdfItem = menu.add(Menu.NONE, 200, 200, "pdf")).setIcon(R.drawable.ic_pdf).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        (dateFilterItem = menu.add(Menu.NONE, 300, 300, R.string.str_filtro_fecha)).setIcon(R.drawable.ic_date_filter).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        dateFilterItem.setVisible(false);
        pdfItem.setVisible(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the adapter, so the position matches the filtered suggestions shown.
        Proveedor proveedor = (Proveedor) parent.getAdapter().getItem(position);
        proveedorSearch.getText().clear();
        // The tag keeps the chosen supplier for the date filter's re-query and for the PDF.
        proveedorNameView.setTag(proveedor);
        // With an empty company only the contact is shown; otherwise the company follows in
        // parentheses with no space, such as "Contact(Company)".
        if (proveedor.getEmpresa().equals("")) proveedorNameView.setText(proveedor.getContacto());
        else proveedorNameView.setText(proveedor.getContacto() + "(" + proveedor.getEmpresa() + ")");
        // Uses the current range, so choosing another supplier keeps any filter already applied.
        new RequestBD(2).execute(proveedor.getFolio());
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(proveedorNameView.getWindowToken(), 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 300) {
            final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
            View dialogContenido = LayoutInflater.from(getActivity()).inflate(R.layout.layout_filtro_fecha, null, false);
            final TextView startView = (TextView) dialogContenido.findViewById(R.id.startView);
            final TextView endView = (TextView) dialogContenido.findViewById(R.id.endView);
            ViewHelper.formatDate(startDate, dateFormat, startView);
            endView.setText(dateFormat.format(endDate.getTime()));
            // mesActual is today: it is the picker's initial date and, after the two helper calls
            // below, its time in millis becomes the picker's upper limit.
            final Calendar mesActual = Calendar.getInstance();
            // Picks change only this array until save, so closing the dialog without saving leaves
            // startDate and endDate unchanged; an array is used because the anonymous listeners
            // can only capture effectively final locals.
            final Calendar[] calendars = new Calendar[]{startDate, endDate};
            final DatePickerDialog datePicker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // Only a pick from a picker that is on screen is applied.
                    if (view.isShown()) {
                        GregorianCalendar cal = new GregorianCalendar(year, monthOfYear, dayOfMonth);
                        // tag 1: fecha inicial, tag 2: fecha final
                        if ((int) view.getTag() == 1) {
                            ViewHelper.formatDate(cal, dateFormat, startView);
                            calendars[0] = cal;
                        } else if ((int) view.getTag() == 2) {
                            ViewHelper.formatDate(cal, dateFormat, endView);
                            calendars[1] = cal;
                        }
                    }
                }
            }, mesActual.get(Calendar.YEAR), mesActual.get(Calendar.MONTH), mesActual.get(Calendar.DAY_OF_MONTH));
            DatePickerHelper.setFieldsToMaximum(mesActual, Calendar.HOUR_OF_DAY, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.MINUTE);
            DatePickerHelper.setFieldsToMaximum(mesActual, Calendar.SECOND, Calendar.SECOND, Calendar.MILLISECOND, Calendar.MILLISECOND);
            datePicker.getDatePicker().setMaxDate(mesActual.getTimeInMillis());

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.startView:
                            // The shared picker is moved to the working start date so it opens
                            // there rather than on the last date chosen.
                            if (startDate != null) datePicker.getDatePicker().updateDate(calendars[0].get(Calendar.YEAR), calendars[0].get(Calendar.MONTH), calendars[0].get(Calendar.DAY_OF_MONTH));
                            // Tag 1 routes the chosen date to the start branch of onDateSet; tag 2
                            // below routes to the end branch.
                            DatePickerHelper.showWithTag(1, datePicker.getDatePicker(), datePicker);
                            break;
                        case R.id.endView:
                            if (endDate != null) datePicker.getDatePicker().updateDate(calendars[1].get(Calendar.YEAR), calendars[1].get(Calendar.MONTH), calendars[1].get(Calendar.DAY_OF_MONTH));
                            DatePickerHelper.showWithTag(2, datePicker.getDatePicker(), datePicker);
                            break;
                        case R.id.rb_save:
                            // The days are compared, so a range of a single day is accepted. On
                            // error the dialog stays open with the picks kept.
                            if (dateFormat.format(calendars[0].getTime()).compareTo(dateFormat.format(calendars[1].getTime())) > 0) {
                                Toast.makeText(getActivity(), R.string.error_fecha, Toast.LENGTH_LONG).show();
                                break;
                            }
                            // The range is committed only after the check passes.
                            startDate = calendars[0];
                            endDate = calendars[1];
                            dialog.dismiss();
                            // The tag is set here because this menu item appears only after a
                            // summary for a chosen supplier.
                            new RequestBD(2).execute(((Proveedor) proveedorNameView.getTag()).getFolio());
                            break;
                    }
                }
            };
            startView.setOnClickListener(listener);
            endView.setOnClickListener(listener);
            dialogContenido.findViewById(R.id.rb_save).setOnClickListener(listener);
            dialog.setView(dialogContenido);
            dialog.show();
            return true;
        } else if (item.getItemId() == 200) {
            try {
                // The PDF takes the already formatted text from the views, so it matches the
                // currency and number format on screen, plus the items held by both list adapters.
                new ReportePDF(getActivity()).buildSupplierOrderPdf(
                        (Proveedor) proveedorNameView.getTag(),
                        dateRangeView.getText().toString(),
                        type1CountView.getText().toString(),
                        type2CountView.getText().toString(),
                        totalCountView.getText().toString(),
                        type1AmountView.getText().toString(),
                        type2AmountView.getText().toString(),
                        totalAmountView.getText().toString(),
                        type2SubtotalView.getText().toString(),
                        productTotalView.getText().toString(),
                        differenceView.getText().toString(),
                        ((AdapterInfoClienteProveedor) comprasList.getAdapter()).items,
                        ((AdapterInfoClienteProveedor) productosList.getAdapter()).items);
            } catch (Exception e) {
                // Any failure while building the PDF only shows an error message; the item is
                // still reported as handled.
                Mensaje.showMessage(getActivity(), null, R.string.error_pdf, null);
                e.printStackTrace();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Type 1 loads all suppliers; any other type loads the summary for the folio passed as the
     * first parameter.
     */
    public class RequestBD extends AsyncTask<Long, Void, Object> {
        public final int requestType;
        /**
         * The activity is captured at construction so the background query does not depend on
         * getActivity() later.
         */
        private final FragmentActivity activity = getActivity();

        public RequestBD(int requestType) {
            this.requestType = requestType;
        }

        public void onPreExecute() {
            // Only the latest request is remembered, so only it is cancelled when the view is
            // destroyed.
            task = this;
            progressDialog.show();
        }

        public Object doInBackground(Long... params) {
            // Types other than 1 need a folio in params[0]; the dates are formatted when the
            // background work runs.
            return requestType == 1 ? Proveedor.listar(activity)
                    : CompraPedido.getResumenProveedor(activity, params[0],
                    dateFormat.format(startDate.getTime()), dateFormat.format(endDate.getTime()));
        }

        @SuppressWarnings("unchecked")
        public void onPostExecute(Object result) {
            progressDialog.dismiss();
            if (requestType == 1) {
                AdapterAutoCompleteProveedor adapter = (AdapterAutoCompleteProveedor) proveedorSearch.getAdapter();
                // The full list and the visible list start as the same list object.
                adapter.proveedorVisibles = adapter.proveedorAll = (List<Proveedor>) result;
                adapter.notifyDataSetChanged();
            } else {
                // A type 2 result is a map with "listaCompras" and the per-product lists
                // "listaNombres", "listaCantidad" and "listaTotales", joined here row by row.
                HashMap<String, Object> map = (HashMap<String, Object>) result;
                // The empty label is hidden after the first summary, even when it has no records.
                emptyLabel.setVisibility(View.GONE);
                List<CompraPedido> compras = (List<CompraPedido>) map.get("listaCompras");
                List<ItemProductoTotal> pedidosProductos = new ArrayList<>();
                List<String> nombres = (List<String>) map.get("listaNombres");
                // The three lists are index-aligned: name, quantity and total at i make one
                // product row, and the names list sets the row count.
                for (int i = 0; i < nombres.size(); i++)
                    pedidosProductos.add(new ItemProductoTotal(nombres.get(i), ((List<Float>) map.get("listaCantidad")).get(i), ((List<Double>) map.get("listaTotales")).get(i)));

                double type1Total = 0, type2Total = 0, productTotal = 0, difference = 0;
                int type1Count = 0, type2Count = 0;
                // With no record list every count and amount shows zero, and the purchase adapter
                // is still given the null list.
                if (compras == null) {
                    ViewHelper.setTextConcat("#", String.valueOf(0), type1CountView);
                    ViewHelper.setTextConcat("#", String.valueOf(0), type2CountView);
                    ViewHelper.setTextConcat("#", String.valueOf(0), totalCountView);
                    ViewHelper.setTextConcat(currency, decimalFormat.format.format(0.0), type1AmountView);
                    ViewHelper.setTextConcat(currency, decimalFormat.format.format(0.0), type2AmountView);
                    ViewHelper.setTextConcat(currency, decimalFormat.format.format(0.0), totalAmountView);
                    ViewHelper.setTextConcat(currency, decimalFormat.format.format(0.0), productTotalView);
                    ViewHelper.setTextConcat(currency, decimalFormat.format.format(0.0), type2SubtotalView);
                    ViewHelper.setTextConcat(currency, decimalFormat.format.format(0.0), differenceView);
                    ((AdapterInfoClienteProveedor) comprasList.getAdapter()).setItems(compras);
                    ((AdapterInfoClienteProveedor) productosList.getAdapter()).setItems(pedidosProductos);
                } else {
                    for (CompraPedido compra : compras) {
                        // Only status 1 and 2 are counted by type; records with any other status
                        // are still counted by compras.size() in the total count.
                        if (compra.getStatus() == 1) {
                            type1Count++;
                            type1Total += compra.getTotal();
                        } else if (compra.getStatus() == 2) {
                            type2Count++;
                            type2Total += compra.getTotal();
                            try {
                                // Payments are a JSON array of objects whose "p" field holds an
                                // amount: for a total of 100 with payments 30 and 50, 80 is added
                                // to productTotal and 20 to difference.
                                JSONArray pagos = new JSONArray(compra.getPagos());
                                double totalPaid = 0;
                                for (int i = 0; i < pagos.length(); i++)
                                    totalPaid += pagos.getJSONObject(i).getDouble("p");
                                // totalPaid is added only after the loop, so if parsing fails none
                                // of that record's payments count, although its count and total
                                // above remain.
                                productTotal += totalPaid;
                                difference += compra.getTotal() - totalPaid;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    ViewHelper.setTextConcat("#", String.valueOf(type1Count), type1CountView);
                    ViewHelper.setTextConcat("#", String.valueOf(type2Count), type2CountView);
                    // For statuses 1, 2 and 3 this shows 3 while the two type counts show 1 each.
                    ViewHelper.setTextConcat("#", String.valueOf(compras.size()), totalCountView);
                    ViewHelper.setTextConcat(currency, decimalFormat.format.format(type1Total), type1AmountView);
                    ViewHelper.setTextConcat(currency, decimalFormat.format.format(type2Total), type2AmountView);
                    // The total amount adds only statuses 1 and 2, unlike the total count.
                    ViewHelper.setTextConcat(currency, decimalFormat.format.format(type1Total + type2Total), totalAmountView);
                    ViewHelper.setTextConcat(currency, decimalFormat.format.format(productTotal), productTotalView);
                    ViewHelper.setTextConcat(currency, decimalFormat.format.format(type2Total), type2SubtotalView);
                    ViewHelper.setTextConcat(currency, decimalFormat.format.format(difference), differenceView);
                    ((AdapterInfoClienteProveedor) comprasList.getAdapter()).setItems(compras);
                    ((AdapterInfoClienteProveedor) productosList.getAdapter()).setItems(pedidosProductos);
                }
                // The range shown is the one the query used, unless the filter changed it while
                // the request ran.
                ViewHelper.setConcat3(dateFormat.format(startDate.getTime()), "  -  ", dateFormat.format(endDate.getTime()), dateRangeView);
                // From here on the date filter and the PDF have a supplier to use.
                dateFilterItem.setVisible(true);
                pdfItem.setVisible(true);
            }
        }
    }
}
