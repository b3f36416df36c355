/*
 * Shows the unpaid purchase orders in a grid, with their total, paid and balance figures, loaded
 * in the background by RequestBD according to orderType and optionId. onViewCreated restores those
 * two fields, or starts in mode 1, and runs the first load. The floating button's dialog changes
 * the mode and reloads. Its provider filter first loads providers with purchases in a separate
 * task and reloads only once one is picked. RequestBD sums each order's total and the "p" amounts
 * in its payments JSON, then writes the figures, sets the subtitle and hands the list to the
 * adapter, which the print and summary actions read.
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
import android.util.Log;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.solsavel.minegocio.Details;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.adapter.AdapterCompraPorPagar;
import com.solsavel.minegocio.adapter.ClienteSimpleAdapter;
import com.solsavel.minegocio.modal.ResumenEntidadModal;
import com.solsavel.minegocio.modelo.CompraPedido;
import com.solsavel.minegocio.modelo.ProveedorCompraPagar;
import com.solsavel.minegocio.modelo.ProveedorController;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ReportePDF;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ViewHelper;

/**
 * Handles clicks on grid rows, which open an order, and clicks on its own floating and action
 * buttons, which it tells apart by view id.
 */
public class ReporteCompraPorPagar extends Fragment implements
        AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Set in onAttach and cleared in onDetach, so it is only usable while the fragment is
     * attached.
     */
    private Activity activity;
    private ProgressDialog progressDialog;
    /**
     * Holds the most recently started task, either RequestBD or the provider-list task;
     * onDestroyView cancels only the task held here.
     */
    private AsyncTask<?, ?, ?> task;
    private ProveedorController providerController;
    private String currencySymbol;
    private FormatoDecimal decimalFormat;
    private ResumenEntidadModal summaryModal;
    private ActionBar actionBar;

    //Controles de la UI
    private GridView gridView;
    private TextView totalText, paidText, balanceText, actionText, emptyText;
    private FloatingActionButton fab;

    //Opciones de búsqueda
    private int orderType;//1=reporte completo, 2=orden por nombre del proveedor, 3=filtro por proveedor
    /**
     * Only used in mode 3; choosing mode 1 or 2 resets it to 0.
     */
    private long optionId;//ID del proveedor

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);//Habilitar el menu en este fragmento
        // onAttach has already stored the host here, and the cast requires that host to be a
        // Details activity.
        actionBar = ((Details)activity).getSupportActionBar();//Referencia a la barra de acción
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.processing));
        // Cannot be dismissed by the user; each task dismisses it in its onPostExecute.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        providerController = new ProveedorController(activity);
        decimalFormat = new FormatoDecimal(AppConfig.getTipoFormato(activity));
        currencySymbol = AppConfig.getSimboloMoneda(activity);
        summaryModal = new ResumenEntidadModal<>(activity);
        return inflater.inflate(R.layout.fragmet_reporte_compras_por_pagar, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        //Adaptador del grid para el reporte
        gridView = view.findViewById(R.id.grid_view);
        emptyText = view.findViewById(R.id.txtVacio);
        AdapterCompraPorPagar adapter = new AdapterCompraPorPagar();
        // The adapter gets its own currency symbol and decimal format from AppConfig, separate
        // from the copies this fragment uses for the totals.
        adapter.currencyFormat = AppConfig.getSimboloMoneda(activity);
        adapter.formatoDecimal = new FormatoDecimal(AppConfig.getTipoFormato(activity));
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        totalText = view.findViewById(R.id.txtTotal);
        paidText = view.findViewById(R.id.txtPagado);
        balanceText = view.findViewById(R.id.txtSaldo);
        fab = view.findViewById(R.id.fab);
        actionText = view.findViewById(R.id.btnAction);
        fab.setOnClickListener(this);
        actionText.setOnClickListener(this);
        // On first creation the full report is shown. After recreation the saved mode and provider
        // id are reused, with 1 and 0 as defaults when a key is missing.
        if (savedInstanceState == null) {
            orderType = 1;
            optionId = 0;
        } else {
            orderType = savedInstanceState.getInt("order_opcion", 1);
            optionId = savedInstanceState.getLong("opc_id", 0);
        }
        // Runs each time the view is created, including after recreation, so the grid is always
        // reloaded from storage.
        new RequestBD().execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // cancel(false) lets doInBackground finish. AsyncTask then calls onCancelled instead of
        // onPostExecute, so the destroyed views are not touched.
        if(task != null) task.cancel(false);
        progressDialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // 120 is the id given to the print item in onCreateOptionsMenu.
        if (item.getItemId() == 120) {//Si se ha seleccionado el botón de impresión del reporte
            printReport();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull final Menu menu, MenuInflater inflater) {
        try {
            // Decodes the print icon into a new bitmap drawable and tints a mutated copy white, so
            // the tint stays on this drawable's own state.
            BitmapDrawable drawable = new BitmapDrawable(getResources(),
                    BitmapFactory.decodeResource(getResources(), R.drawable.ic_print));
            Drawable wrapDrawable = drawable.mutate();
            wrapDrawable.setTint(Color.WHITE);
            //Agregar botón de imprimir reporte
            menu.add(Menu.NONE, 120, Menu.NONE, "")
                    .setIcon(wrapDrawable).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }catch (Exception e){
            e.printStackTrace();
            // If decoding or tinting throws, the menu is cleared so no partly added item stays,
            // and the item is added again with the untinted resource icon.
            menu.clear();
            //Agregar botón de imprimir reporte con el icono sin teñir
            menu.add(Menu.NONE, 120, Menu.NONE, "")
                    .setIcon(R.drawable.ic_print)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    /**
     * Imprimir el reporte de las compras por pagar
     */
    private void printReport(){
        // Uses the totals exactly as displayed, already formatted with the currency symbol, plus
        // the adapter's current list. Failures are logged and reported to the user.
        try {
            ReportePDF reportePDF = new ReportePDF(getActivity());
            reportePDF.createReport(getString(R.string.rep_cuentas_por_pagar),
                    totalText.getText().toString(),
                    paidText.getText().toString(), balanceText.getText().toString(),
                    ((AdapterCompraPorPagar) gridView.getAdapter()).compras);
        } catch (Exception e) {
            e.printStackTrace();
            Mensaje.showMessage(getActivity(), null, R.string.error_pdf, null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is checked. An empty or denied result shows the storage
        // message, whatever the request code was.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Code 8976 runs printReport again and code 8977 loads the summary from the adapter's
            // current list; other granted codes do nothing.
            if(requestCode == 8976){//Si se aceptó el permiso para imprimir el reporte
                printReport();
            }else if(requestCode == 8977)//Mostrar el resumen
                summaryModal.loadSummary(((AdapterCompraPorPagar)gridView.getAdapter()).compras);
        } else {//Permiso denegado
            Mensaje.showMessage(getActivity(), null, R.string.request_storage_message, null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read back in onViewCreated.
        outState.putInt("order_opcion", orderType);
        outState.putLong("opc_id", optionId);
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.fab){//Cambiar el orden de los resultados
            // The dialog is created before the listener below so the listener can dismiss it.
            final AlertDialog dialog = new AlertDialog.Builder(activity).create();
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View content = inflater.inflate(R.layout.content_opciones_orden_reporte, null, false);
            // One listener serves all three options. Picking the mode that is already active (1 or
            // 2) only closes the dialog. Switching mode resets optionId to 0 and falls through to
            // the reload after the switch.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    switch (view.getId()) {
                        case R.id.rdbOrdenarPorNombreCliente:
                            if (orderType == 2)
                                return;
                            orderType = 2;
                            optionId = 0;
                            break;
                        case R.id.rdbOrdenarPorFecha:
                            if (orderType == 1)
                                return;
                            orderType = 1;
                            optionId = 0;
                            break;
                        case R.id.rdbFiltrarPorNombre://Filtro por nombre para seleccionar un proveedor específico
                            // The provider filter returns early, so the shared reload after the
                            // switch does not run. A reload happens only when a provider is tapped
                            // in the selector.
                            new AsyncTask<Void, Void, List<ProveedorCompraPagar>>() {
                                // Captured when the task is built on the main thread, so
                                // doInBackground passes this reference instead of calling
                                // getActivity.
                                private final FragmentActivity activity = getActivity();

                                @Override
                                protected void onPreExecute() {
                                    // Stored in task so onDestroyView can cancel it.
                                    task = this;
                                    progressDialog.show();
                                }

                                @Override
                                protected List<ProveedorCompraPagar> doInBackground(Void... voids) {
                                    return providerController.listarConCompras(activity);
                                }

                                @Override
                                protected void onPostExecute(List<ProveedorCompraPagar> providers) {
                                    progressDialog.dismiss();
                                    final AlertDialog dialog;
                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                    dialog = builder.create();

                                    LayoutInflater inflater = LayoutInflater.from(getActivity());
                                    View clientSelector = inflater.inflate(R.layout.dialog_content_cliente_selector, null, false);
                                    //Ocultar el botón para registrar un nuevo proveedor
                                    clientSelector.findViewById(R.id.btnNewClient).setVisibility(View.GONE);
                                    final ListView lista = clientSelector.findViewById(R.id.listView);
                                    lista.setAdapter(new ClienteSimpleAdapter(providers));
                                    lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                            dialog.dismiss();
                                            // The item comes from the list's adapter by position,
                                            // so after a search it is the filtered row the user
                                            // tapped.
                                            ProveedorCompraPagar provider = (ProveedorCompraPagar) adapterView.getAdapter().getItem(position);
                                            // Mode 3 with the picked provider's id makes RequestBD
                                            // return only that provider's orders, by date.
                                            orderType = 3;
                                            optionId = provider.id;
                                            new RequestBD().execute();
                                        }
                                    });
                                    TextView txtBuscarCliente = clientSelector.findViewById(R.id.txtBuscarCliente);
                                    txtBuscarCliente.addTextChangedListener(new TextWatcher() {
                                        @Override
                                        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                                        }

                                        @Override
                                        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                                            Log.d("traza", charSequence.toString());
                                            ((ClienteSimpleAdapter) lista.getAdapter()).getFilter().filter(charSequence.toString());
                                        }

                                        @Override
                                        public void afterTextChanged(Editable editable) {

                                        }
                                    });
                                    dialog.setView(clientSelector);
                                    dialog.show();
                                    // Sizing needs the window, which exists once the dialog is
                                    // shown. Without one the dialog keeps its default size.
                                    if (dialog.getWindow() == null)
                                        return;
                                    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                                    layoutParams.copyFrom(dialog.getWindow().getAttributes());
                                    // For a 1080×1920 pixel display, mode 1 gives 756×1152 (70%
                                    // and 60%) and any other value gives 972×1536 (90% and 80%).
                                    if (getResources().getInteger(R.integer.mode) == 1) {
                                        layoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.7);
                                        layoutParams.height = (int) (getResources().getDisplayMetrics().heightPixels * 0.6);
                                    } else {
                                        layoutParams.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
                                        layoutParams.height = (int) (getResources().getDisplayMetrics().heightPixels * 0.8);
                                    }
                                    dialog.getWindow().setAttributes(layoutParams);
                                }
                            }.execute();
                            // Skips the reload below; the tap handler in the provider list starts
                            // it instead.
                            return;
                    }
                    // Reached only when mode 1 or 2 was chosen and differs from the current one.
                    new RequestBD().execute();
                }
            };
            // The shared options layout is reused with its first and third entries relabelled for
            // this report.
            TextView textView = content.findViewById(R.id.rdbOrdenarPorNombreCliente);
            textView.setText(R.string.order_by_name);
            textView = content.findViewById(R.id.rdbFiltrarPorNombre);
            textView.setText(R.string.filter_by_name);
            content.findViewById(R.id.rdbOrdenarPorNombreCliente).setOnClickListener(onClickListener);
            content.findViewById(R.id.rdbOrdenarPorFecha).setOnClickListener(onClickListener);
            content.findViewById(R.id.rdbFiltrarPorNombre).setOnClickListener(onClickListener);
            dialog.setView(content);
            dialog.show();
        }else if(view.getId() == R.id.btnAction){//Mostrar el resumen de las compras por pagar
            // The summary covers whatever list the last completed load put in the adapter.
            summaryModal.loadSummary(((AdapterCompraPorPagar)gridView.getAdapter()).compras);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            activity = (Activity) context;
        } catch (ClassCastException e) {
            // A context that is not an Activity makes attaching fail.
            throw new ClassCastException();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result other than RESULT_OK changes nothing. The request code is not checked, so any
        // OK result triggers the steps below.
        if(resultCode == Activity.RESULT_OK) {
            // Starts a reload only if the progress dialog is not already showing, so a second load
            // is not stacked on a running one.
            if (!progressDialog.isShowing())
                new RequestBD().execute();
            // Without a "compra" extra the reload is all that happens; otherwise a PDF for that
            // order is built.
            if(data == null || data.getParcelableExtra("compra") == null)
                return;
            CompraPedido compraPedido = data.getParcelableExtra("compra");
            try {
                //Generar el reporte de la orden
                ReportePDF reportePDF = new ReportePDF(getActivity());
                reportePDF.buildOrderReport(compraPedido);
            } catch (Exception e) {
                e.printStackTrace();
                Mensaje.showTextMessage(getActivity(), getString(R.string.invoice_number_error), null);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Opens Details with fragment 6 and the tapped order. Request code 11 brings the result
        // back to onActivityResult.
        CompraPedido compra = (CompraPedido) adapterView.getAdapter().getItem(i);
        Intent intent = new Intent(getActivity(), Details.class);
        intent.putExtra("fragment", 6);
        intent.putExtra("compra", compra);
        startActivityForResult(intent, 11);
        activity.overridePendingTransition(R.anim.slide_up, R.anim.stay);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    /**
     * Reads orderType and optionId on the background thread and may reset them there. Its results
     * are applied to the views on the main thread.
     */
    private class RequestBD extends AsyncTask<Void, Void, List<CompraPedido>> {
        /**
         * Taken when the task is built, before it runs, so the background query uses this activity
         * reference.
         */
        private final FragmentActivity activity = getActivity();

        @Override
        protected void onPreExecute() {
            // Stored so onDestroyView can cancel this load.
            task = this;
            progressDialog.show();
        }

        @Override
        protected List<CompraPedido> doInBackground(Void... voids) {
            // Mode 2 orders by provider name and mode 3 keeps only optionId's orders by date. Any
            // other value falls through to ordering by date, and so does a provider with no
            // orders left, which goes back to mode 1.
            if(orderType == 2)//Cambiar el orden por el nombre del proveedor
                return CompraPedido.findFiltrado(activity,
                        null, true, "nombre_proveedor", null);
            else if(orderType == 3) {//Filtrar por el id del proveedor
                List<CompraPedido> providerOrders = CompraPedido.findFiltrado(activity,
                        null, true, "fecha", optionId);
                // A null or empty result for the provider falls back to the full report.
                if (providerOrders != null && providerOrders.size() > 0)
                    return providerOrders;
                // Resetting here makes onPostExecute show the full-report subtitle and the action
                // button.
                orderType = 1;
                optionId = 0;
            }
            return CompraPedido.findFiltrado(activity,//Orden por fecha
                    null, true, "fecha", null);
        }

        @Override
        protected void onPostExecute(List<CompraPedido> orders) {
            if (orders != null && orders.size() > 0) {
                emptyText.setVisibility(View.GONE);
                fab.show();
                // Example: totals 100 and 50 with payments [{"p":30},{"p":20}] and [] give total
                // 150, paid 50 and balance 100.
                double total = 0, pendiente, pagado = 0;
                JSONArray jsonArray;
                JSONObject jsonObject;
                for (CompraPedido order : orders) {
                    total += order.getTotal();
                    try {
                        // If an order's payments text fails to parse, its total still counts, and
                        // any payments added before the failure stay in pagado.
                        jsonArray = new JSONArray(order.getPagos());//Obtener los pagos
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = jsonArray.getJSONObject(i);
                            pagado += jsonObject.getDouble("p");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                pendiente = total - pagado;
                // Each figure is the currency symbol joined to the number formatted with the
                // configured decimal format.
                ViewHelper.setTextConcat(currencySymbol, decimalFormat.format.format(total), totalText);
                ViewHelper.setTextConcat(currencySymbol, decimalFormat.format.format(pagado), paidText);
                ViewHelper.setTextConcat(currencySymbol, decimalFormat.format.format(pendiente), balanceText);
                //Configurar el título y el botón de acción
                if(orderType == 1) {
                    actionText.setVisibility(View.VISIBLE);
                    if(actionBar != null)
                        actionBar.setSubtitle(String.valueOf("" + getString(R.string.full_report)));
                }else if(orderType == 2){
                    actionText.setVisibility(View.VISIBLE);
                    if(actionBar != null)
                        actionBar.setSubtitle(String.valueOf("" + getString(R.string.order_by_name)));
                }else if(orderType == 3){
                    actionText.setVisibility(View.GONE);
                    if(actionBar != null)
                        actionBar.setSubtitle(String.valueOf("" + getString(R.string.provider) + ": " + orders.get(0).getNombreProveedor()));
                }
            }else{
                // The totals go back to zero and the title names the mode.
                emptyText.setVisibility(View.VISIBLE);
                fab.hide();
                actionText.setVisibility(View.GONE);
                ViewHelper.setTextConcat(currencySymbol, decimalFormat.format.format(0d), totalText);
                ViewHelper.setTextConcat(currencySymbol, decimalFormat.format.format(0d), paidText);
                ViewHelper.setTextConcat(currencySymbol, decimalFormat.format.format(0d), balanceText);
                // orderType cannot be 3 here, because doInBackground resets an empty provider
                // result to mode 1.
                if(actionBar != null)
                    actionBar.setSubtitle(getString(orderType == 2 ? R.string.order_by_name : R.string.full_report));
            }
            AdapterCompraPorPagar adapter = (AdapterCompraPorPagar) gridView.getAdapter();
            // The adapter receives the list even when it is null or empty, and printing and the
            // summary then use that same list.
            adapter.compras = orders;
            adapter.notifyDataSetChanged();
            progressDialog.dismiss();
        }
    }
}
