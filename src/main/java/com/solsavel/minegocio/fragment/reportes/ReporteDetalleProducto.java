/*
 * Shows a per-product report over a date range: the user picks a product from an autocomplete list
 * or by scanning a barcode, and background tasks load its sales, purchase and shrinkage summaries,
 * plus an optional sales chart, into the views. Loading starts with RequestProductsBD filling the
 * search adapter, and a scan runs RequestProductBD to look up the product by key. Either path,
 * like the date filter dialog, ends in RequestInfoProductoBD, which reads fechaInicial, fechaFinal
 * and producto and fills the screen. Every task adds itself to tareas in onPreExecute and removes
 * itself in onPostExecute, so onDestroyView can cancel whatever is still running, and all of them
 * share one progress dialog. The PDF and filter menu items stay hidden until a product's data has
 * been shown.
 */
package com.solsavel.minegocio.fragment.reportes;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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

import com.github.mikephil.charting.charts.LineChart;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.solsavel.minegocio.CapturarCodigoBarra;
import com.solsavel.minegocio.Details;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.adapter.AdapterAutoComplete;
import com.solsavel.minegocio.fragment.reportes.grafico.ValueChart;
import com.solsavel.minegocio.fragment.reportes.grafico.LineChartController;
import com.solsavel.minegocio.modelo.CompraPedido;
import com.solsavel.minegocio.modelo.MermaController;
import com.solsavel.minegocio.modelo.Producto;
import com.solsavel.minegocio.modelo.Venta;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.BarcodeGoManager;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ReportePDF;
import com.solsavel.minegocio.util.ToolsImage;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CalendarFactory;
import unnamed.DatePickerHelper;
import unnamed.ViewHelper;

/**
 * Reporte de ventas, compras y mermas de un producto.
 */
public class ReporteDetalleProducto extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Menu items created in onCreateOptionsMenu; they start hidden and become visible at the end
     * of RequestInfoProductoBD.onPostExecute.
     */
    public MenuItem pdfItem, filtroFechasItem;
    /**
     * One non-cancelable dialog shared by all tasks: each shows it in onPreExecute and dismisses
     * it in onPostExecute, so when tasks overlap the first to finish hides it for all.
     */
    public ProgressDialog progreso;
    /**
     * Tasks now running, kept so onDestroyView can cancel them. Each task adds itself in
     * onPreExecute and removes itself in onPostExecute, and both callbacks run on the main thread,
     * so the list is only touched there.
     */
    private final List<AsyncTask<?, ?, ?>> tareas = new ArrayList<>();
    public AutoCompleteTextView buscador;
    /**
     * Result views filled by RequestInfoProductoBD; clientesLayout and proveedoresLayout are
     * labels shown or hidden with the client and supplier lists.
     */
    public TextView nombreView,codigoView,ventasCantidadView,ventasTotalView,ventasGananciaView,comprasCantidadView,comprasTotalView,
            clientesLayout,proveedoresLayout, mermaCantidad, mermaTotal;
    public ViewGroup ventasLayout, comprasLayout;

    /**
     * Currency symbol put before money amounts, and the number formatter chosen in the app
     * settings; both are set in onCreateView before any task uses them.
     */
    public String moneda;
    public FormatoDecimal formato;
    /**
     * Report range, passed to the queries as yyyy-MM-dd strings; both carry a midnight time and
     * are saved across recreation by onSaveInstanceState.
     */
    public Calendar fechaInicial,fechaFinal;
    /**
     * Product being reported; null until one is chosen. RequestInfoProductoBD dereferences it, so
     * it must be set before that task runs.
     */
    public Producto producto;

    // Componentes Gráficos
    public CircleImageView imagenProducto;
    public TextView fechaInicialView, fechaFinalView;
    public TextView sinDatosView;
    public TextView categoriaView;
    /**
     * Null when the chart is turned off in settings; RequestInfoProductoBD checks it to decide
     * whether to load the sales history.
     */
    public LineChartController chartController;
    /**
     * RequestInfoProductoBD replaces the datos array of these adapters in place and then calls
     * notifyDataSetChanged.
     */
    public ClientesAdapatador clientesAdapter;
    public ProveedorAdapatador proveedoresAdapter;

    /**
     * Source of the grouped shrinkage data; listGroups is called from a background thread.
     */
    public MermaController mermaController;

    /**
     * Used only on the main thread. The background task builds its own formatter because
     * SimpleDateFormat instances are not thread-safe.
     */
    public final SimpleDateFormat formatoFecha = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * Prepares shared state before the layout exists: the progress dialog, currency, formatter,
     * shrinkage controller and date range. On first creation the start gets hour and minute zero,
     * is cleared of seconds and milliseconds, and is moved back one month, while the end is today
     * at midnight; created on 15 March, the range runs from 15 February to 15 March. On recreation
     * the dates and product come back from the bundle that onSaveInstanceState filled.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this, onCreateOptionsMenu is not called and the PDF and filter items are never
        // added.
        setHasOptionsMenu(true);

        progreso = new ProgressDialog(getActivity());
        progreso.setTitle(getString(R.string.espera));
        progreso.setCancelable(false);
        progreso.setCanceledOnTouchOutside(false);

        moneda = AppConfig.getSimboloMoneda(getActivity());
        formato = new FormatoDecimal(AppConfig.getTipoFormato(getActivity()));
        mermaController = new MermaController(getActivity());

        if(savedInstanceState == null){
            Calendar inicial = CalendarFactory.createWithFields(
                    Calendar.HOUR_OF_DAY, 0,
                    Calendar.MINUTE, 0);
            inicial.set(Calendar.SECOND, 0);
            inicial.set(Calendar.MILLISECOND, 0);
            // Calendar.add clamps the day of month, so going one month back from 31 March gives
            // the last day of February.
            inicial.add(Calendar.MONTH, -1);
            Calendar fin = Calendar.getInstance();
            fin.set(Calendar.HOUR_OF_DAY, 0);
            fin.set(Calendar.MINUTE, 0);
            fin.set(Calendar.SECOND, 0);
            fin.set(Calendar.MILLISECOND, 0);

            fechaInicial = inicial;
            fechaFinal = fin;
        }else{
            // These casts rely on onSaveInstanceState having stored Calendar values under these
            // keys.
            fechaInicial = (Calendar)savedInstanceState.getSerializable("fecha_inicial");
            fechaFinal = (Calendar)savedInstanceState.getSerializable("fecha_final");
            // Still null if no product had been chosen; RequestProductsBD checks this before
            // reloading a report.
            producto = savedInstanceState.getParcelable("producto");
        }
        return inflater.inflate(R.layout.fragment_productos_ventas, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("fecha_inicial", fechaInicial);
        outState.putSerializable("fecha_final", fechaFinal);
        outState.putParcelable("producto", producto);
    }

    /**
     * Binds the views, wires the listeners and adapters, shows the current range, and sets up or
     * hides the chart. It then starts RequestProductsBD to fill the search list; that task reloads
     * the report when a restored product exists.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        buscador = view.findViewById(R.id.menu_buscador);
        buscador.setOnItemClickListener(this);
        // The adapter starts empty; RequestProductsBD.onPostExecute casts it back to
        // AdapterAutoComplete and fills both of its lists.
        buscador.setAdapter(new AdapterAutoComplete());

        nombreView = view.findViewById(R.id.ventas_producto_nombre);
        codigoView = view.findViewById(R.id.ventas_producto_codigo);
        ventasCantidadView = view.findViewById(R.id.ventas_cantidad);
        ventasTotalView = view.findViewById(R.id.ventas_total);
        ventasGananciaView = view.findViewById(R.id.ventas_ganancia);
        comprasCantidadView = view.findViewById(R.id.compras_cantidad);
        comprasTotalView = view.findViewById(R.id.compras_total);
        categoriaView = view.findViewById(R.id.ventas_producto_categoria);
        clientesLayout = view.findViewById(R.id.ventas_label_clientes);
        proveedoresLayout = view.findViewById(R.id.compras_label_proveedor);
        mermaCantidad = view.findViewById(R.id.venta_merma_cantidad);
        mermaTotal = view.findViewById(R.id.venta_merma_total);
        ventasLayout = view.findViewById(R.id.block_ventas);
        comprasLayout = view.findViewById(R.id.block_compras);
        imagenProducto = view.findViewById(R.id.ventas_imagen_producto);

        fechaInicialView = view.findViewById(R.id.custom_dialog_fecha_inicial);
        fechaFinalView = view.findViewById(R.id.custom_dialog_fecha_final);

        sinDatosView = view.findViewById(R.id.ventas_producto_mensaje_sin_datos);

        RecyclerView clientesRecycler = view.findViewById(R.id.detalle_clientes);
        // Adapters start with null data, which getItemCount treats as zero rows.
        clientesAdapter = new ClientesAdapatador(formato, null);
        clientesRecycler.setAdapter(clientesAdapter);
        clientesRecycler.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false));

        RecyclerView proveedoresRecycler = view.findViewById(R.id.detalle_proveedores);
        proveedoresAdapter = new ProveedorAdapatador(formato, null);
        proveedoresRecycler.setAdapter(proveedoresAdapter);
        proveedoresRecycler.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.HORIZONTAL,false));

        view.findViewById(R.id.capturar_barcode_btn).setOnClickListener(this);
        view.findViewById(R.id.fab).setOnClickListener(this);

        // Shows the range that onCreateView set or restored.
        fechaInicialView.setText(formatoFecha.format(fechaInicial.getTime()));
        fechaFinalView.setText(formatoFecha.format(fechaFinal.getTime()));

        // The chart depends on a settings flag. When it is off, chartController stays null and the
        // chart view is removed from the layout.
        if(AppConfig.getGraficaReporte(getActivity())){
            chartController = new LineChartController(
                    AppConfig.getSimboloMoneda(getActivity()),
                    new FormatoDecimal(AppConfig.getTipoFormato(getActivity())));
            LineChart chart = view.findViewById(R.id.grafico_ventas_producto);
            chartController.setupChart(chart);
        }else{
            view.findViewById(R.id.grafico_ventas_producto).setVisibility(View.GONE);
        }

        // Cargar el buscador con los datos
        new RequestProductsBD().execute();
    }

    /**
     * cancel(false) does not interrupt a running doInBackground, but a cancelled AsyncTask gets
     * onCancelled instead of onPostExecute, so it never touches the destroyed views. The list is
     * cleared and the dialog dismissed here because those skipped onPostExecute calls would have
     * done both.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        for (AsyncTask<?, ?, ?> tarea : tareas) {
            tarea.cancel(false);
        }
        tareas.clear();
        progreso.dismiss();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Ids 200 and 300 are the values onOptionsItemSelected compares against.
        pdfItem = menu.add(0,200,200,"pdf");{
            pdfItem.setIcon(R.drawable.ic_pdf_white_24dp);
            pdfItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        filtroFechasItem = menu.add(0, 300, 300, R.string.filter);{
            filtroFechasItem.setIcon(R.drawable.ic_filter_list_white_24dp);
            filtroFechasItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        // Hidden until a report is on screen, so neither export nor filtering can run without a
        // product.
        pdfItem.setVisible(false);
        filtroFechasItem.setVisible(false);
    }

    /**
     * Id 300 opens a date dialog that edits copies of the range and commits them only when
     * accepted. Id 200 exports the values now shown in the views to a PDF.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == 300){
            // Working copies of the range. The picker replaces elements of this array, not the
            // fields, so fechaInicial and fechaFinal change only when the accept button passes
            // validation.
            final Calendar[] calendars = {fechaInicial, fechaFinal};

            final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            View layout = LayoutInflater.from(getActivity()).inflate(R.layout.layout_dialog_fecha, null, false);
            final TextView dialogFechaInicialView = layout.findViewById(R.id.custom_dialog_fecha_inicial);
            final TextView dialogFechaFinalView = layout.findViewById(R.id.custom_dialog_fecha_final);

            ViewHelper.formatDate(fechaInicial, formatoFecha, dialogFechaInicialView);
            dialogFechaFinalView.setText(formatoFecha.format(fechaFinal.getTime()));

            int year, month, day;
            // The picker opens on today's date; clicking a field first moves it to that field's
            // stored date.
            Calendar calendar = Calendar.getInstance();

            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);

            // One picker serves both fields. The tag read in onDateSet, 1 for the start and 2 for
            // the end, matches the number each field click passes to showWithTag.
            final DatePickerDialog datePickerDialog = new DatePickerDialog(
                    getActivity(),
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int anio, int mes, int dia) {
                            if(datePicker.isShown()){
                                // DatePicker months are zero-based and pass straight through, so
                                // picking 5 March gives month 2. This constructor also sets the
                                // time to midnight, matching the stored range.
                                GregorianCalendar calendar = new GregorianCalendar(anio,mes,dia);
                                if(Integer.valueOf((Integer)datePicker.getTag()) == 1){
                                    ViewHelper.formatDate(calendar, formatoFecha, dialogFechaInicialView);
                                    calendars[0] = calendar;
                                }else if(Integer.valueOf((Integer)datePicker.getTag()) == 2){
                                    ViewHelper.formatDate(calendar, formatoFecha, dialogFechaFinalView);
                                    calendars[1] = calendar;
                                }
                            }
                        }
                    },
                    year, month, day);

            // Configurar el rango de fecha disponible para elegir
            DatePickerHelper.setFieldsToMaximum(calendar, 11, 11, 12, 12);
            DatePickerHelper.setFieldsToMaximum(calendar, 13, 13, 14, 14);
            // The maxDay returned here feeds the next call, and the calendar left after these
            // steps becomes the picker's minimum date.
            int maxDay = DatePickerHelper.applyMaxDateAndShift(calendar, datePickerDialog.getDatePicker(), 1, -1, 11);
            DatePickerHelper.setFieldAndMinimum(calendar, 11, maxDay, 12, 12);
            DatePickerHelper.setFieldsToMinimum(calendar, 13, 13, 14, 14);

            // Dates before this instant cannot be picked.
            datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());

            // Handles both date fields and the accept button. The button with id
            // custom_dialog_negative_button acts as accept: a start after the end shows a toast
            // and leaves the dialog open. Otherwise it commits the copies, updates the visible
            // range and reruns RequestInfoProductoBD. Equal dates pass, since after is false for
            // equal times.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch(view.getId()){
                        case R.id.custom_dialog_fecha_inicial:
                            if(fechaInicial != null){
                                // Moves the picker to the working start date so it opens on the
                                // date being edited.
                                datePickerDialog.getDatePicker().updateDate(calendars[0].get(Calendar.YEAR),calendars[0].get(Calendar.MONTH),calendars[0].get(Calendar.DAY_OF_MONTH));
                            }
                            DatePickerHelper.showWithTag(1, datePickerDialog.getDatePicker(), datePickerDialog);
                            break;
                        case R.id.custom_dialog_fecha_final:
                            if(fechaFinal != null){
                                datePickerDialog.getDatePicker().updateDate(calendars[1].get(Calendar.YEAR),calendars[1].get(Calendar.MONTH),calendars[1].get(Calendar.DAY_OF_MONTH));
                            }
                            DatePickerHelper.showWithTag(2, datePickerDialog.getDatePicker(), datePickerDialog);
                            break;
                        case R.id.custom_dialog_negative_button:
                            if(calendars[0].after(calendars[1])){
                                Toast.makeText(getActivity(), R.string.fecha_inicial_menor, Toast.LENGTH_LONG).show();
                                break;
                            }
                            fechaInicial = calendars[0];
                            fechaFinal = calendars[1];

                            final String fechaInicialTexto = formatoFecha.format(fechaInicial.getTime());
                            final String fechaFinalTexto = formatoFecha.format(fechaFinal.getTime());
                            fechaInicialView.setText(fechaInicialTexto);
                            fechaFinalView.setText(fechaFinalTexto);

                            // The filter item is only visible after a report was shown, so
                            // producto is set when this query reruns.
                            new RequestInfoProductoBD().execute();

                            alertDialog.dismiss();
                            break;
                    }
                }
            };
            dialogFechaInicialView.setOnClickListener(listener);
            dialogFechaFinalView.setOnClickListener(listener);
            layout.findViewById(R.id.custom_dialog_negative_button).setOnClickListener(listener);

            alertDialog.setView(layout);
            alertDialog.show();
            return true;
        }else if(id == 200){
            // Builds the PDF from the texts already displayed, so it reflects the last loaded
            // report and range. Any exception shows a generic error message instead.
            ReportePDF reportePDF = new ReportePDF(getActivity());
            try{
                reportePDF.buildProductDetailReport(
                        producto,
                        ventasCantidadView.getText().toString(),
                        ventasTotalView.getText().toString(),
                        ventasGananciaView.getText().toString(),
                        comprasCantidadView.getText().toString(),
                        comprasTotalView.getText().toString(),
                        mermaCantidad.getText().toString(),
                        mermaTotal.getText().toString(),
                        fechaInicialView.getText().toString(),
                        fechaFinalView.getText().toString());
            }catch (Exception e){
                Mensaje.showMessage(getActivity(), null, R.string.ocurrio_problema, null);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Receives the ZXing scan started by the barcode button. Only a successful result with
        // content triggers a lookup, and the key is upper-cased and trimmed first, so " abc1 " is
        // searched as "ABC1".
        if(resultCode == Activity.RESULT_OK && requestCode == IntentIntegrator.REQUEST_CODE){
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if(result != null && result.getContents() != null){
                // Realizar la busqueda del producto
                new RequestProductBD().execute(result.getContents().toUpperCase().trim());
            }
        }
        Log.d("traza", "antivity result");
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Takes the product from the adapter at the clicked position, then hides the keyboard,
        // clears the search text and loads the report for it.
        producto = ((Producto)adapterView.getAdapter().getItem(i));

        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(buscador.getWindowToken(), 0);

        buscador.getText().clear();

        new RequestInfoProductoBD().execute();
    }

    /**
     * The fab opens Details with the product, the range as yyyy-MM-dd strings and a fragment
     * number of 33. The barcode button starts a scan through either BarcodeGoManager or ZXing.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()){
            case R.id.fab:
                final String finicial = formatoFecha.format(fechaInicial.getTime());
                final String ffinal = formatoFecha.format(fechaFinal.getTime());

                intent = new Intent(getActivity(), Details.class);
                intent.putExtra("producto", producto);
                intent.putExtra("fecha_inicial", finicial);
                intent.putExtra("fecha_final", ffinal);
                intent.putExtra("fragment", 33);
                startActivity(intent);
                break;
            case R.id.capturar_barcode_btn:
                int barcodeType = AppConfig.getTipoScanner(getActivity());
                // When the scanner type in settings is 2000, BarcodeGoManager's callback runs the
                // search directly. Any other value goes through ZXing, whose result returns in
                // onActivityResult.
                if(barcodeType == 2000){
                    BarcodeGoManager.startBarcodeScan(
                            getActivity(),
                            new BarcodeGoManager.BarcodeResult() {
                                @Override
                                public void onBarcodeResult(String answer) {
                                    if(answer != null){
                                        // Realizar la busqueda del producto
                                        new RequestProductBD().execute(answer.toUpperCase().trim());
                                    }
                                }
                            });
                }else{
                    try{
                        // forSupportFragment sends the result to this fragment's onActivityResult.
                        // Any exception while starting the scan is reported as a missing scanner
                        // app.
                        IntentIntegrator intentIntegrator = IntentIntegrator.forSupportFragment(this);
                        intentIntegrator.setCaptureActivity(CapturarCodigoBarra.class);
                        intentIntegrator.setOrientationLocked(false);
                        intentIntegrator.setCameraId(AppConfig.getCamaraScanner(getActivity()));
                        intentIntegrator.initiateScan();
                    }catch (Exception e){
                        Toast.makeText(getActivity(), R.string.app_scanner_not_found, Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    /**
     * Loads the sales summary, purchase summary and shrinkage groups for producto between
     * fechaInicial and fechaFinal on a background thread. It then fills every result view and,
     * when the chart is enabled, starts a second task for the sales history. mermas travels from
     * doInBackground to onPostExecute as a field rather than inside the returned map.
     */
    public class RequestInfoProductoBD extends AsyncTask<Void,Void,HashMap<String,Object>> {
        public List<MermaController.MermaGroup> mermas;
        /**
         * Captured when the task is built on the main thread, so doInBackground does not call
         * getActivity from the worker thread.
         */
        private final FragmentActivity activity = getActivity();

        @Override
        protected HashMap<String, Object> doInBackground(Void[] params) {
            // A local formatter, because the shared formatoFecha may be in use on the main thread
            // at the same time.
            final SimpleDateFormat formatoLocal = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            final String i = formatoLocal.format(fechaInicial.getTime());
            final String f = formatoLocal.format(fechaFinal.getTime());

            HashMap<String, Object> map = new HashMap<>();
            // onPostExecute reads the res_ventas and res_compras keys back and casts their values
            // to HashMap.
            map.put("res_ventas", Venta.getResumenProducto(activity, producto.getNombre(), i, f));
            map.put("res_compras", CompraPedido.getComprasPorProducto(activity, producto.getNombre(), i, f));
            mermas = mermaController.listGroups(producto.getNombre(), i, f);

            return map;
        }

        @Override
        protected void onPostExecute(HashMap<String, Object> map) {
            tareas.remove(this);
            progreso.dismiss();

            sinDatosView.setVisibility(View.GONE);
            nombreView.setText(producto.getNombre());
            codigoView.setText(producto.getKey());
            // Nombre de la categoria o texto por defecto
            String termino = producto.getCategoria() == null
                    ? getString(R.string.sin_categoria)
                    : producto.getCategoria().getNombre();
            categoriaView.setText(termino);
            // Cargar la imagen del producto
            Bitmap bitmap = ToolsImage.loadImage(getActivity(), "items", producto.getUrlEncodedKey());
            if(bitmap != null){
                imagenProducto.setImageBitmap(bitmap);
            }else{
                imagenProducto.setImageResource(R.drawable.ic_default_image);
            }

            HashMap<String, Object> resVentas = (HashMap)map.get("res_ventas");
            HashMap<String, Object> resCompras = (HashMap)map.get("res_compras");

            ventasLayout.setVisibility(View.VISIBLE);
            comprasLayout.setVisibility(View.VISIBLE);

            // These casts expect venta_cantidad, venta_total and venta_ganancia to be Double
            // values and json_clientes to be a JSONArray or null.
            ventasCantidadView.setText(formato.format.format((Double) resVentas.get("venta_cantidad")));
            ViewHelper.setTextConcat(moneda, formato.format.format((Double) resVentas.get("venta_total")), ventasTotalView);
            ventasGananciaView.setText(moneda + formato.format.format((Double) resVentas.get("venta_ganancia")));
            JSONArray clientes = ((JSONArray)resVentas.get("json_clientes"));
            // A null client array hides the label and leaves the adapter with zero rows.
            clientesLayout.setVisibility(clientes == null ? View.GONE : View.VISIBLE);
            clientesAdapter.datos = clientes;
            clientesAdapter.notifyDataSetChanged();

            // totalItems is read as an Integer and totalCompra as a Double.
            comprasCantidadView.setText(formato.format.format((Integer) resCompras.get("totalItems")));
            comprasTotalView.setText(moneda + formato.format.format((Double) resCompras.get("totalCompra")));
            // The purchase summary keeps one list per column; each row becomes one supplier object.
            List cantidades = (List) resCompras.get("listaCantidad");
            JSONArray proveedores = new JSONArray();
            // The row count comes from listaCantidad, so listaNombreProv, listaProveedores and
            // listaPrecios must be at least as long. With quantities [3, 5] this builds two
            // objects, the second from index 1 of every list. A row whose put throws is logged and
            // left out.
            for (int k = 0; k < cantidades.size(); k++) {
                try {
                    proveedores.put(new JSONObject().put("proveedor", ((List) resCompras.get("listaNombreProv")).get(k)).put("empresa", ((List) resCompras.get("listaProveedores")).get(k))
                            .put("cantidad", cantidades.get(k)).put("compras", ((List) resCompras.get("listaPrecios")).get(k)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The array is created just above, so the label is shown even when it holds no
            // suppliers.
            proveedoresLayout.setVisibility(proveedores == null ? View.GONE : View.VISIBLE);
            proveedoresAdapter.datos = proveedores;
            proveedoresAdapter.notifyDataSetChanged();

            // Only the first shrinkage group is shown; with no groups both fields show zero.
            if(mermas != null && mermas.size() != 0){
                mermaCantidad.setText(formato.format.format(mermas.get(0).cantidad));
                ViewHelper.setTextConcat(moneda, formato.format.format(mermas.get(0).total), mermaTotal);
            }else{
                mermaCantidad.setText("0");
                ViewHelper.setTextConcat(moneda, "0", mermaTotal);
            }

            // Formatted on the main thread before the chart task starts, so its worker thread
            // reads only these finished strings.
            final String fini = formatoFecha.format(fechaInicial.getTime());
            final String fend = formatoFecha.format(fechaFinal.getTime());
            // Cargar el grafico de ventas, si esta habilitado
            if(chartController != null){
                // Registers in tareas like the other tasks, so onDestroyView can cancel it before
                // its onPostExecute touches the chart.
                new AsyncTask<Void, Void, List<ValueChart>>(){
                    private final FragmentActivity activity = getActivity();

                    @Override
                    protected void onPreExecute() {
                        tareas.add(this);
                        progreso.show();
                    }

                    @Override
                    protected List<ValueChart> doInBackground(Void[] params) {
                        return Venta.getHistorialProducto(activity, producto.getNombre(), fini, fend);
                    }

                    @Override
                    protected void onPostExecute(List<ValueChart> ventas) {
                        tareas.remove(this);
                        progreso.dismiss();
                        chartController.updateData(
                                getActivity().getColor(R.color.app_grafico),
                                getActivity().getColor(R.color.app_grafico_texto),
                                ventas);
                    }
                }.execute();
            }

            // The menu items appear only after a report has been shown; the PDF export reads the
            // views this method just filled.
            pdfItem.setVisible(true);
            filtroFechasItem.setVisible(true);
        }

        @Override
        protected void onPreExecute() {
            tareas.add(this);
            progreso.show();
        }
    }

    /**
     * Loads the product list sorted by the configured inventory order and gives the same list to
     * both of the search adapter's lists. If a product was restored from saved state, it then
     * reloads that product's report.
     */
    public class RequestProductsBD extends AsyncTask<Void,Void,List<Producto>>{
        private final FragmentActivity activity = getActivity();

        @Override
        protected List<Producto> doInBackground(Void[] params) {
            int order = AppConfig.getOrderInventory(activity);
            return Producto.listSorted(activity, order, false);
        }

        @Override
        protected void onPostExecute(List<Producto> productos) {
            tareas.remove(this);
            AdapterAutoComplete adapter = (AdapterAutoComplete) buscador.getAdapter();
            adapter.listaVisibleItems = productos;
            adapter.listaItems = productos;
            adapter.notifyDataSetChanged();

            // Dismissed before the follow-up task shows it again.
            progreso.dismiss();
            // Si ya habia un producto seleccionado, cargar su informacion
            if(producto != null){
                new RequestInfoProductoBD().execute();
            }
        }

        @Override
        protected void onPreExecute() {
            tareas.add(this);
            progreso.show();
        }
    }

    /**
     * Looks up a product by the key passed as the first execute argument. A match replaces
     * producto and loads its report; no match shows a not-found toast and keeps the current
     * product.
     */
    public class RequestProductBD extends AsyncTask<String,Void,Producto>{
        private final FragmentActivity activity = getActivity();

        @Override
        protected Producto doInBackground(String[] strings) {
            return Producto.findByKey(activity, strings[0]);
        }

        @Override
        protected void onPostExecute(Producto product) {
            tareas.remove(this);
            progreso.dismiss();

            if(product != null){
                // Clears any partly typed search so the autocomplete does not stay open over the
                // new report.
                buscador.getText().clear();
                producto = product;

                new RequestInfoProductoBD().execute();
            }else{
                Toast.makeText(getActivity(), getString(R.string.item_no_encontrado), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            tareas.add(this);
            progreso.show();
        }
    }

    /**
     * Shows one horizontal card per client from a JSONArray of objects with cliente, alias,
     * cantidad, ventas and ganancia keys. The fragment swaps datos and then calls
     * notifyDataSetChanged.
     */
    public static class ClientesAdapatador extends RecyclerView.Adapter<ClientesAdapatador.ClienteViewHolder> {
        public FormatoDecimal formato;
        public JSONArray datos;

        public ClientesAdapatador(FormatoDecimal f, JSONArray array) {
            this.formato = f;
            this.datos = array;
        }

        @Override
        public ClienteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = ViewHelper.inflateView(parent, R.layout.layout_cliente_preview, parent, false);
            ClienteViewHolder holder = new ClienteViewHolder(itemView);
            holder.nombre = itemView.findViewById(R.id.preview_cliente_nombre);
            holder.alias = itemView.findViewById(R.id.preview_cliente_alias);
            holder.cantidad = itemView.findViewById(R.id.ventas_cantidad);
            holder.ventas = itemView.findViewById(R.id.ventas_total);
            holder.ganancia = itemView.findViewById(R.id.ventas_ganancia);

            return holder;
        }

        @Override
        public void onBindViewHolder(ClienteViewHolder holder, int position) {
            final ClienteViewHolder h = holder;
            final FormatoDecimal f = formato;
            try {
                // A missing key or wrong type throws JSONException, which is logged; the row's
                // later views keep the text they already had, since holders are reused.
                JSONObject jo = this.datos.getJSONObject(position);
                h.nombre.setText(jo.getString("cliente"));
                // An empty alias is replaced by a placeholder string.
                h.alias.setText(jo.getString("alias").equals("")
                        ? h.alias.getContext().getString(R.string.preview_sin_apodo)
                        : jo.getString("alias"));
                h.cantidad.setText(f.format.format(jo.getDouble("cantidad")));
                h.ventas.setText(f.format.format(jo.getDouble("ventas")));
                h.ganancia.setText(f.format.format(jo.getDouble("ganancia")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Null data counts as zero rows.
            return datos == null ? 0 : this.datos.length();
        }

        /**
         * Holds the row's views, which onCreateViewHolder assigns after construction.
         */
        public static class ClienteViewHolder extends RecyclerView.ViewHolder {
            public TextView nombre, alias, cantidad, ventas, ganancia;

            public ClienteViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Same pattern as the client adapter, for suppliers. It reads proveedor, empresa, cantidad and
     * compras, the keys RequestInfoProductoBD writes.
     */
    public static class ProveedorAdapatador extends RecyclerView.Adapter<ProveedorAdapatador.ProveedorViewHolder> {
        public FormatoDecimal formato;
        public JSONArray datos;

        public ProveedorAdapatador(FormatoDecimal f, JSONArray array) {
            this.formato = f;
            this.datos = array;
        }

        @Override
        public ProveedorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = ViewHelper.inflateView(parent, R.layout.layout_proveedor_preview, parent, false);
            ProveedorViewHolder holder = new ProveedorViewHolder(itemView);
            holder.nombre = itemView.findViewById(R.id.preview_proveedor_nombre);
            holder.empresa = itemView.findViewById(R.id.preview_empresa_nombre);
            holder.cantidad = itemView.findViewById(R.id.ventas_cantidad);
            holder.compras = itemView.findViewById(R.id.compras_total);

            return holder;
        }

        @Override
        public void onBindViewHolder(ProveedorViewHolder holder, int position) {
            final ProveedorViewHolder h = holder;
            final FormatoDecimal f = formato;
            try {
                JSONObject jo = this.datos.getJSONObject(position);
                h.nombre.setText(jo.getString("proveedor"));
                // An empty company name shows a placeholder string.
                h.empresa.setText(jo.getString("empresa").equals("")
                        ? h.empresa.getContext().getString(R.string.preview_empresa_sin_asignar)
                        : jo.getString("empresa"));
                // getDouble accepts any JSON number, so integer quantities from the purchase lists
                // format the same way as decimals.
                h.cantidad.setText(f.format.format(jo.getDouble("cantidad")));
                h.compras.setText(f.format.format(jo.getDouble("compras")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Null data counts as zero rows.
            return datos == null ? 0 : this.datos.length();
        }

        /**
         * Holds the supplier row's views, which onCreateViewHolder assigns after construction.
         */
        public static class ProveedorViewHolder extends RecyclerView.ViewHolder {
            public TextView nombre, empresa, cantidad, compras;

            public ProveedorViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
