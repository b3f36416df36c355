/*
 * Shows the sales that are still owed in a grid, with their summed total, paid amount and balance,
 * and lets the user reorder or filter them by client, settle a client's sales, open a sale's
 * detail and export a PDF. onViewCreated builds the adapter and starts RequestBD, which queries in
 * the background and, in onPostExecute, fills the adapter, sums the amounts and sets the filter
 * views and subtitle. orderOption and optionId are shared state that choose the query; the client
 * picker, the filter dialog and the detail result all change them and then run RequestBD again.
 * The progress dialog and the task field are shared across the background tasks. isLaunch is saved
 * with the instance state so that a restore while the detail screen is open skips the reload that
 * onActivityResult will do.
 */
package com.solsavel.minegocio.fragment.reportes;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.solsavel.minegocio.Details;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.adapter.AdapterVentasPorCobrar;
import com.solsavel.minegocio.adapter.ClienteSimpleAdapter;
import com.solsavel.minegocio.modal.ResumenEntidadModal;
import com.solsavel.minegocio.modelo.Cliente;
import com.solsavel.minegocio.modelo.ClienteVentaPorCobrar;
import com.solsavel.minegocio.modelo.Venta;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ReportePDF;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ReportePorCobrar extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    private Activity activity;
    private TextView emptyText, totalText, paidText, balanceText;
    private GridView gridView;
    private FloatingActionButton fab;
    private TextView clientFilterView, allFilterView;
    private ProgressDialog progressDialog;
    /**
     * Set in onPreExecute by RequestBD and ClienteListTask only, so onDestroyView can cancel
     * whichever of them started last.
     */
    private AsyncTask<?, ?, ?> task;
    private ActionBar actionBar;
    private ResumenEntidadModal resumenModal;
    /**
     * True from starting the detail activity until its result arrives; onViewCreated reads it to
     * decide whether to reload after a restore.
     */
    private Boolean isLaunch;

    /**
     * 1 means newest first, 2 sorted by client name, 3 filtered to one idCliente; 4 is set for a
     * picked client whose idCliente is 0.
     */
    private int orderOption;
    /**
     * Client id used by options 3 and 4, reset to 0 by options 1 and 2.
     */
    private long optionId;

    /**
     * Currency symbol put in front of each of the three formatted totals.
     */
    private String currency;
    private FormatoDecimal formatter;

    /**
     * Loads the sales for the current orderOption and refreshes the grid, totals, filter views and
     * subtitle.
     */
    class RequestBD extends AsyncTask<Void, Void, List> {
        /**
         * Taken when the task is built on the UI thread, so doInBackground never calls
         * getActivity() itself.
         */
        private final FragmentActivity activity = getActivity();

        @Override
        protected void onPreExecute() {
            task = this;
            progressDialog.show();
        }

        @Override
        protected List doInBackground(Void... params) {
            // Option 1 shares a branch with default, so any value without its own case loads every
            // sale by date.
            switch (orderOption) {
                case 1: //Ordenar de manera reciente
                default:
                    return Venta.getVentasFecha(activity, null, true, "fecha", null);
                case 2: //Ordenar por cliente
                    return Venta.getVentasFecha(activity, null, true, "nombre_cliente", null);
                case 3: //Filtrar por cliente
                    // The client filter is passed as an SQL fragment built from the numeric
                    // optionId.
                    String sqlAddWithId = "AND id_cliente=" + String.valueOf(optionId);
                    List<Venta> listClientVenta = Venta.getVentasFecha(activity, null, true, "fecha", sqlAddWithId);
                    if (listClientVenta != null && listClientVenta.size() > 0) {
                        return listClientVenta;
                    } else {
                        orderOption = 1;
                        optionId = 0;
                        return Venta.getVentasFecha(activity, null, true, "fecha", null);
                    }
            }
        }

        @Override
        protected void onPostExecute(List result) {
            List<Venta> items = result;

            // The adapter's list is replaced even when the result is null or empty, so the grid
            // clears.
            AdapterVentasPorCobrar adapter = ((AdapterVentasPorCobrar) gridView.getAdapter());
            adapter.items = items;
            adapter.notifyDataSetChanged();

            if (items != null && items.size() > 0) {
                emptyText.setVisibility(View.GONE);
                fab.show();

                // Total adds each sale's total; paid adds every "p" value in each sale's pagos
                // JSON array. Example: sales of 100 and 50 with pagos [{"p":30},{"p":20}] and []
                // give total 150, paid 50, balance 100.
                double totalMount = 0d;
                double paidMount = 0d;
                for (Venta venta : items) {
                    totalMount += venta.total;
                    try {
                        JSONArray paidJsonArray = new JSONArray(venta.pagos);
                        for (int i = 0; i < paidJsonArray.length(); i++) {
                            paidMount += paidJsonArray.getJSONObject(i).getDouble("p");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                totalText.setText(currency + formatter.format.format(totalMount));
                paidText.setText(currency + formatter.format.format(paidMount));
                balanceText.setText(currency + formatter.format.format(totalMount - paidMount));

                // clientFilterView, which settles the balance, shows only for client filters;
                // allFilterView, which opens the summary, shows only for unfiltered lists.
                if (orderOption == 1) {
                    clientFilterView.setVisibility(View.GONE);
                    allFilterView.setVisibility(View.VISIBLE);
                    if (actionBar != null) actionBar.setSubtitle("" + getString(R.string.label_last_updated));
                } else if (orderOption == 2) {
                    clientFilterView.setVisibility(View.GONE);
                    allFilterView.setVisibility(View.VISIBLE);
                    if (actionBar != null) actionBar.setSubtitle("" + getString(R.string.opc_group_by_client));
                } else if (orderOption == 3 || orderOption == 4) {
                    clientFilterView.setVisibility(View.VISIBLE);
                    allFilterView.setVisibility(View.GONE);
                    if (actionBar != null) {
                        // The subtitle takes the client name from the first listed sale.
                        String clientName = items.get(0).nombreCliente;
                        actionBar.setSubtitle(getString(R.string.labe_client) + ": " + clientName);
                    }
                }
            } else {
                // With no sales, all three totals show zero and the add button and both filter
                // views are hidden.
                emptyText.setVisibility(View.VISIBLE);
                fab.hide();
                totalText.setText(currency + formatter.format.format(0d));
                paidText.setText(currency + formatter.format.format(0d));
                balanceText.setText(currency + formatter.format.format(0d));
                clientFilterView.setVisibility(View.GONE);
                allFilterView.setVisibility(View.GONE);
                if (actionBar != null) actionBar.setSubtitle("" + getString(R.string.label_last_updated));
            }

            progressDialog.dismiss();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            this.activity = (Activity) context;
        } catch (ClassCastException e) {
            // A failed cast is rethrown as a new ClassCastException without the original message.
            throw new ClassCastException();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // cancel(false) lets a running query finish, but a cancelled AsyncTask skips
        // onPostExecute, so the dialog is dismissed here instead.
        if (task != null) task.cancel(false);
        progressDialog.dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);

        // Assumes the hosting activity is Details.
        actionBar = ((Details) activity).getSupportActionBar();

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.msj_loading));
        // The dialog cannot be dismissed by the user; each task closes it when it finishes.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // Formats the three totals; the grid adapter gets its own FormatoDecimal built from the
        // same setting.
        formatter = new FormatoDecimal(AppConfig.getTipoFormato(activity));
        resumenModal = new ResumenEntidadModal(activity);

        return inflater.inflate(R.layout.fragment_vp_ventas_por_cobrar, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        emptyText = view.findViewById(R.id.empty_view);
        totalText = view.findViewById(R.id.total_filter_text);
        paidText = view.findViewById(R.id.paid_filter_text);
        balanceText = view.findViewById(R.id.balance_filter_text);
        gridView = view.findViewById(R.id.grid_events);
        //Estableciendo el adapter
        String simboloMoneda = AppConfig.getSimboloMoneda(activity);
        int tipoFormato = AppConfig.getTipoFormato(activity);
        AdapterVentasPorCobrar ventasAdapter = new AdapterVentasPorCobrar();
        ventasAdapter.simboloMoneda = simboloMoneda;
        ventasAdapter.formato = new FormatoDecimal(tipoFormato);
        gridView.setAdapter(ventasAdapter);
        gridView.setOnItemClickListener(this);

        fab = view.findViewById(R.id.fab_add_selling);
        clientFilterView = view.findViewById(R.id.filter_client);
        allFilterView = view.findViewById(R.id.filter_all);

        fab.setOnClickListener(this);
        clientFilterView.setOnClickListener(this);
        allFilterView.setOnClickListener(this);
        currency = AppConfig.getSimboloMoneda(activity);

        // A fresh start loads the default list. A restore brings back the filter and reloads only
        // when no detail screen was open.
        if (savedInstanceState == null) {
            orderOption = 1;
            optionId = 0;
            isLaunch = false;
            new RequestBD().execute();
        } else {
            orderOption = savedInstanceState.getInt("order_opcion");
            optionId = savedInstanceState.getLong("opc_id");
            isLaunch = savedInstanceState.getBoolean("is_launch", false);
            if (!isLaunch) new RequestBD().execute();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read in onViewCreated.
        outState.putInt("order_opcion", orderOption);
        outState.putLong("opc_id", optionId);
        outState.putBoolean("is_launch", isLaunch);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked sale is passed to Details as JSON.
        Venta venta = (Venta) parent.getAdapter().getItem(position);

        Intent detailIntent = new Intent(getActivity(), Details.class);
        detailIntent.putExtra("fragment", 5);
        detailIntent.putExtra("venta", venta.toJson());

        // Set before launching so a state save while the detail is open records it.
        isLaunch = true;
        // onActivityResult does not check the request code 10.
        startActivityForResult(detailIntent, 10);
        activity.overridePendingTransition(R.anim.slide_up, R.anim.anim_nothing);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.filter_client:
                String tittle = actionBar != null && actionBar.getSubtitle() != null ? actionBar.getSubtitle().toString() : "";
                // The confirmation text repeats the current subtitle and the balance shown on
                // screen.
                String msj = String.format("%s\n%s %s", getString(R.string.notice_export_pay_mount),
                        tittle, balanceText.getText());
                Mensaje.showConfirmText(getActivity(), null, msj, new Mensaje.TaskPostMsj() {
                    @Override
                    public void postMsj() {
                        new PendingTask().execute();
                    }
                });
                break;
            case R.id.fab_add_selling:
                // The add button opens a dialog with three choices: all sales, sorted by client,
                // or pick a client.
                AlertDialog listDialog = new AlertDialog.Builder(activity).create();
                final View clientView = LayoutInflater.from(getActivity())
                        .inflate(R.layout.dp_report_filtro, null, false);
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog closes before any choice is handled.
                        listDialog.dismiss();
                        switch (v.getId()) {
                            case R.id.filter_label_client:
                                // Picking a client waits for ClienteListTask and its selection
                                // before reloading.
                                new ClienteListTask().execute();
                                return;
                            case R.id.filter_label_all:
                                // Choosing the option already active returns without a reload.
                                if (orderOption == 1) return;
                                orderOption = 1;
                                optionId = 0;
                                break;
                            case R.id.filter_label_order_client:
                                if (orderOption == 2) return;
                                orderOption = 2;
                                optionId = 0;
                                break;
                            default:
                                break;
                        }
                        new RequestBD().execute();
                    }
                };
                clientView.findViewById(R.id.filter_label_all).setOnClickListener(listener);
                clientView.findViewById(R.id.filter_label_order_client).setOnClickListener(listener);
                clientView.findViewById(R.id.filter_label_client).setOnClickListener(listener);
                listDialog.setView(clientView);
                listDialog.show();
                break;
            case R.id.filter_all:
                // The summary covers exactly the sales currently in the adapter.
                resumenModal.loadSummary(((AdapterVentasPorCobrar) gridView.getAdapter()).items);
                break;
            default:
                break;
        }
    }

    /**
     * Loads the clients that have unpaid sales and shows a searchable list; picking one sets the
     * client filter and reloads.
     */
    class ClienteListTask extends AsyncTask<Void, Void, List> {
        private final FragmentActivity activity = getActivity();

        @Override
        protected void onPreExecute() {
            task = this;
            progressDialog.show();
        }

        @Override
        protected List doInBackground(Void... voids) {
            return Cliente.listWithUnpaidSales(activity);
        }

        @Override
        protected void onPostExecute(List result) {
            List<ClienteVentaPorCobrar> clientes = result;

            // Dismissed before the empty check so the dialog closes on both paths.
            progressDialog.dismiss();
            if (clientes == null || clientes.size() == 0) {
                // No clients with owed sales means a toast and no dialog.
                Toast.makeText(getActivity(), R.string.msj_not_custom_cotructor, Toast.LENGTH_LONG).show();
                return;
            }
            final AlertDialog searchDialog = new AlertDialog.Builder(activity).create();
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.dp_report_client_search, null, false);
            view.findViewById(R.id.search_add_client).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Mensaje.showMessage(getActivity(), null, R.string.msj_in_development, null);
                }
            });
            final ListView clientList = (ListView) view.findViewById(R.id.search_client_list);
            final ClienteSimpleAdapter clientAdapter = new ClienteSimpleAdapter(clientes);
            clientList.setAdapter(clientAdapter);
            clientList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    searchDialog.dismiss();
                    ClienteVentaPorCobrar cliente = (ClienteVentaPorCobrar) parent.getAdapter().getItem(position);
                    // A client with idCliente 0 is identified by referenceId under option 4; any
                    // other uses idCliente under option 3.
                    if (cliente.idCliente == 0) {
                        orderOption = 4;
                        optionId = cliente.referenceId;
                    } else {
                        orderOption = 3;
                        optionId = cliente.idCliente;
                    }
                    new RequestBD().execute();
                }
            });
            TextView searchText = (TextView) view.findViewById(R.id.search_text);
            searchText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    ClienteSimpleAdapter filterList = (ClienteSimpleAdapter) clientList.getAdapter();
                    // Each keystroke filters the adapter by the typed text.
                    filterList.getFilter().filter(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            searchDialog.setView(view);
            searchDialog.show();

            // Without a window the dialog stays at its default size.
            if (searchDialog.getWindow() == null) return;
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(searchDialog.getWindow().getAttributes());
            // A screen_type of 1 sizes the dialog to 70% by 60% of the screen, otherwise 90% by
            // 80%; a 1080 px wide screen of the second kind gives 972 px.
            int isTablet = getResources().getInteger(R.integer.screen_type);
            if (isTablet == 1) {
                params.width = (int) (getResources().getDisplayMetrics().widthPixels * .7);
                params.height = (int) (getResources().getDisplayMetrics().heightPixels * .6);
            } else {
                params.width = (int) (getResources().getDisplayMetrics().widthPixels * .9);
                params.height = (int) (getResources().getDisplayMetrics().heightPixels * .8);
            }
            searchDialog.getWindow().setAttributes(params);
        }
    }

    /*
     * Salda las ventas listadas solo si todas tienen el mismo idCliente.*/
    class PendingTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Snapshot of the grid's list taken on the UI thread in onPreExecute.
         */
        private List<Venta> list;
        private final FragmentActivity activity = getActivity();

        @Override
        protected void onPreExecute() {
            progressDialog.show();

            AdapterVentasPorCobrar adapter = ((AdapterVentasPorCobrar) gridView.getAdapter());
            list = adapter.items;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // An empty list fails, which shows the error message and reloads.
            if (list == null || list.size() <= 0) return false;
            Venta fistVenta = list.get(0);
            // Any sale with a different idCliente from the first stops the whole batch before
            // insertAll runs.
            for (Venta v : list) {
                if (v.idCliente != fistVenta.idCliente) return false;
            }
            // Its result decides which message onPostExecute shows.
            return Venta.insertAll(activity, list);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // The settling is not cancelled with the view, but there is no screen left to update
            // once the view is gone.
            if (getView() == null) return;
            // Both outcomes reload the grid, so settled sales drop out of the list.
            progressDialog.dismiss();
            if (aBoolean) {
                new RequestBD().execute();
                Toast.makeText(getActivity(), R.string.msj_payment_settled, Toast.LENGTH_SHORT).show();
            } else {
                Mensaje.showMessage(getActivity(), null, R.string.err_cant_be_completed, null);
                new RequestBD().execute();
            }
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Item ids 110 (search) and 120 (PDF) are the ones matched in onOptionsItemSelected.
        menu.add(0, 110, 110, "").setIcon(R.drawable.ic_search_white).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        try {
            // The PDF icon is decoded and tinted white; mutate() keeps the tint from spreading to
            // other drawables that share its state.
            Drawable drawable = new BitmapDrawable(getResources(),
                    BitmapFactory.decodeResource(getResources(), R.drawable.ic_pdf_24dp));
            drawable.mutate().setTint(Color.WHITE);
            menu.add(0, 120, 120, "").setIcon(drawable).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } catch (Exception e) {
            e.printStackTrace();
            // If tinting fails, the menu is cleared and only the untinted PDF item is added back.
            menu.clear();
            menu.add(0, 120, 0, "").setIcon(R.drawable.ic_pdf_24dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 120 exports the PDF; 110 opens the client search.
        if (item.getItemId() == 120) {
            exportPdf();
            return true;
        } else if (item.getItemId() == 110) {
            new ClienteListTask().execute();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant is checked: code 8976 retries the PDF export, 8977 opens the
        // summary, and any denial shows a message.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 8976) {
                exportPdf();
            } else if (requestCode == 8977) {
                resumenModal.loadSummary(((AdapterVentasPorCobrar) gridView.getAdapter()).items);
            }
        } else {
            Mensaje.showMessage(getActivity(), null, R.string.msj_alert_denied_permission_file, null);
        }
    }

    /**
     * The PDF reuses the title and the totals as shown on screen, so it matches the current
     * filter; failures are logged and reported to the user.
     */
    private void exportPdf() {
        // The subtitle becomes the PDF title, or an empty string when there is none.
        String tittle = actionBar != null && actionBar.getSubtitle() != null ? actionBar.getSubtitle().toString() : "";

        try {
            ReportePDF reportePDF = new ReportePDF(getActivity());
            String total = totalText.getText().toString();
            String paid = paidText.getText().toString();
            String balance = balanceText.getText().toString();

            reportePDF.drawSalesReport(tittle, total, paid, balance, ((AdapterVentasPorCobrar) gridView.getAdapter()).items);
        } catch (Exception e) {
            e.printStackTrace();
            Mensaje.showTextMessage(getActivity(), getString(R.string.err_pdf_cant_be_created), null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared for every result, so a later restore reloads again.
        isLaunch = false;
        // Only an OK result reloads; if it also carries a "venta" extra, that sale is printed as a
        // ticket when the PDF format setting is 2 and as a report otherwise.
        if (resultCode == Activity.RESULT_OK) {
            //refrescar memoria
            new RequestBD().execute();
            if (data == null || data.getStringExtra("venta") == null) return;

            Venta venta = new Venta(data.getStringExtra("venta"));
            try {
                ReportePDF reportePDF = new ReportePDF(activity);
                if (AppConfig.getFormatoPdfVentas(activity) == 2) {
                    reportePDF.drawSaleTicket(venta, null);
                } else {
                    reportePDF.drawSaleReport(venta, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Mensaje.showTextMessage(getActivity(), getString(R.string.err_pdf_cant_be_created), null);
            }
        }
    }
}
