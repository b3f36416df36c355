package com.solsavel.minegocio.fragment.inventario;

import com.solsavel.minegocio.fragment.cotizacion.ProductoNameComparator;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.solsavel.minegocio.CapturarCodigoBarra;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modal.ProductoByCategoriaModal;
import com.solsavel.minegocio.modal.SuccesModal;
import com.solsavel.minegocio.modelo.Merma;
import com.solsavel.minegocio.modelo.Producto;
import com.solsavel.minegocio.modelo.ProductoByCategoria;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.BarcodeGoManager;
import com.solsavel.minegocio.util.FechaHoraFormato;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.Mensaje;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import unnamed.DatePickerHelper;
import unnamed.ViewHelper;
import unnamed.CollectionFactory;

public class MermaAdd extends Fragment implements
    View.OnClickListener,
    DatePickerDialog.OnDateSetListener,
    TimePickerDialog.OnTimeSetListener,
    TextWatcher {
    public Activity activity;

    public TextView productNameView;
    public TextView dateView, timeView;
    public EditText quantityInput;
    public EditText priceInput;
    public EditText commentInput;

    public View focusView;
    public ProgressDialog progressDialog;
    private DataBaseBackground task;
    public SuccesModal successDialog;
    public ProductoByCategoriaModal productModal;

    public DatePickerDialog datePicker;
    public TimePickerDialog timePicker;
    public Calendar selectedCalendar;

    public final SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd",
            Locale.US);

    public final java.text.SimpleDateFormat timeFormat = new SimpleDateFormat(
            "HH:mm",
            Locale.US);
    public FechaHoraFormato dateTimeFormatter;

    public TextView totalView;
    public FormatoDecimal quantityFormat;
    public FormatoDecimal totalFormat;

    public boolean resultFromScanner;

    /**
     ********************************************************
     * Actualiza el total en el mismo formulario
     ********************************************************
     */

    public final void updateTotal() {
        try {
            // Total = quantity × price, formatted with totalFormat; for example "2.5" and "4" give
            // 10. An empty or unparsable field throws, and "..." is shown instead.
            totalView.setText(totalFormat.format.format(Float.parseFloat(quantityInput.getText().toString()) * Float.parseFloat(priceInput.getText().toString())));
        } catch (Exception ignore) {
            ignore.printStackTrace();
        totalView.setText("...");
        }
    }

    /**
     *********************************************************
     * Reset formulario
     *********************************************************
     */
    public final void resetForm(){
        //Purga el producto
        productNameView.setText("");
        // Save and DataBaseBackground read the selected product from the tag, not from the text,
        // so the tag must be cleared as well.
        productNameView.setTag(null);

        //Purga el precio y la cantidad
        priceInput.getText().clear();
        quantityInput.getText().clear();

        //Fecha actual por defecto
        selectedCalendar = Calendar.getInstance();
        // Keeps both pickers in step with selectedCalendar, so reopening them starts at the value
        // shown.
        datePicker.updateDate(selectedCalendar.get(Calendar.YEAR), selectedCalendar.get(Calendar.MONTH), selectedCalendar.get(Calendar.DATE));
        timePicker.updateTime(selectedCalendar.get(Calendar.HOUR_OF_DAY), selectedCalendar.get(Calendar.MINUTE));
        ViewHelper.formatDate(selectedCalendar, dateFormat, dateView);
        ViewHelper.formatDate(selectedCalendar, timeFormat, timeView);

        //Purga comentario
        commentInput.getText().clear();

        //Recalcula el total
        updateTotal();
    }


    /**
     ********************************************************
     * Action bar menu: botón de guardar con el ID 1
     ********************************************************
     */
    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Item ID 1 is the one onOptionsItemSelected checks to save; change both together.
        menu.add(0, 1, 0, "").setIcon(R.drawable.ic_save).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    /**
     * Esta clase AsyncTask carga el listado de productos, busca por
     * el codigo de barra si vino del escáner o recarga el producto
     * seleccionado.
     */
    public class DataBaseBackground extends AsyncTask<Void, Void, Void> {

        /**
         * Starts as the product restored from the tag. doInBackground replaces it with the
         * matching entry from the loaded list, or null if there is no match.
         */
        public Producto selectedProduct; //producto seleccionado
        public String barcode;           //Codigo de barras
        private final Activity activity = getActivity();

        public static final int DEFAULT_VALUE = 0;

        public DataBaseBackground(String barcode) { this.barcode = barcode; }

        public DataBaseBackground() { }

        @Override public final void onPreExecute() {
            task = this;
            // This runs on the UI thread, so the view tag is read here and not in doInBackground.
            progressDialog.show();
            selectedProduct = (Producto) productNameView.getTag();    //Restaura el producto
        }

        @Override public final Void doInBackground(Void... voids) {
            // The list is loaded only once per modal. Later runs reuse it and only do the lookup.
            if (productModal.categorias == null) {
                /**Sacamos el listado de productos */
                List<ProductoByCategoria> list = ProductoByCategoria.listarPorCategoria(activity);

                /**Ordenamos los productos de cada categoria */
                if (list != null)
                    for (ProductoByCategoria productoByCategoria : list)
                        Collections.sort(productoByCategoria.productos,
                                new ProductoNameComparator(7));

                /** Actualizamos la lista del modal */
                productModal.setCategorias(list);
            }

            /**Busca por codigo de barras o recarga el seleccionado */
            if (barcode != null) {
                // A barcode takes priority over the restored selection. A miss leaves
                // selectedProduct null, which onPostExecute reports as not found.
                selectedProduct = productModal.findByKey(barcode);
            } else if (selectedProduct != null)
                selectedProduct = productModal.findByKey(selectedProduct.getKey());

            /**Salimos */
            return null;
        }

        @Override public final void onPostExecute(Void aVoid) {
            // Dismissed before any branch, so an early return still closes the non-cancelable
            // dialog.
            progressDialog.dismiss();

            if (barcode != null) {
                // On a miss, the current selection and the fields are left as they were.
                if (selectedProduct == null) { //No encontrado
                    Mensaje.showMessage(getActivity(), null, R.string.prod_not_found, null);
                    return;
                }
                productNameView.setText(selectedProduct.getNombre());
                productNameView.setTag(selectedProduct);
                quantityInput.setText(quantityFormat.format.format(selectedProduct.getPCompra()));
                return;
            }

            // Without a barcode, a null result (nothing selected, or no match in the list) leaves
            // the form unchanged.
            if (selectedProduct != null) {
                productNameView.setText(selectedProduct.getNombre());
                productNameView.setTag(selectedProduct);
                quantityInput.setText(quantityFormat.format.format(selectedProduct.getPCompra()));
            }
        }
    }

    /**
     *******************************************************************
     *  Se invoca luego que se haya escogido un dia en el picker.
     *******************************************************************
     */
    @Override
    public final void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        if (view.isShown()) {

            // Guarda año, mes y día
            selectedCalendar.set(Calendar.YEAR, year);
            // MONTH arrives zero-based from DatePicker, the same as Calendar, so it is stored
            // without adjustment.
            selectedCalendar.set(Calendar.MONTH, month);
            selectedCalendar.set(Calendar.DATE, dayOfMonth);

            //Muestra la nueva fecha
            ViewHelper.formatDate(selectedCalendar, dateFormat, dateView);
        }
    }


    /**
     ******************************************************************
     *  Se invoca luego que se haya escogido un tiempo en el picker.
     ******************************************************************
     */
    @Override
    public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if (view.isShown()) {

            // Guarda hora y minuto
            selectedCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            selectedCalendar.set(Calendar.MINUTE, minute);

            //Muestra la nueva hora
            ViewHelper.formatDate(selectedCalendar, timeFormat, timeView);
        }
    }

    /**
     *******************************************************************
     * Se invoca cada vez que se realice una entrada de tecla
     *******************************************************************
     */

    @Override
    public final void afterTextChanged(Editable s) {
        // Price and quantity share this watcher, so editing either one refreshes the total.
        updateTotal();
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     *********************************************************************
     * Extrae los ID del xml, codifica los botones y extrae resources
     *********************************************************************
     */

    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        /* --Extrae los ID del xml-- */
        productNameView = view.findViewById(R.id.product_lay);
        dateView = view.findViewById(R.id.date_mov);
        timeView = view.findViewById(R.id.time_mov);
        totalView = view.findViewById(R.id.product_total);
        quantityInput = view.findViewById(R.id.product_quantity);
        priceInput = view.findViewById(R.id.product_price);
        commentInput = view.findViewById(R.id.comentario);

        //Vista para quitar el foco a los campos
        focusView = view.findViewById(R.id.txtFocus);

        //Etiqueta del total con el simbolo de la moneda local
        String localmoney = AppConfig.getSimboloMoneda(activity);
        TextView lbl = view.findViewById(R.id.product_lbl_total);
        ViewHelper.setConcat3(getString(R.string.IN_thVlTotal), " ", localmoney, lbl);
        quantityInput.setHint(localmoney);


        /* --Codifica botones-- */
        productNameView.setOnClickListener(this);
        dateView.setOnClickListener(this);
        timeView.setOnClickListener(this);
        view.findViewById(R.id.product_aditional).setOnClickListener(this);  //Boton de CapturarCodigoBarra

        priceInput.addTextChangedListener(this);
        quantityInput.addTextChangedListener(this);

        /* --Estatus-- */
        successDialog = new SuccesModal(activity);
    }


    /**
     ********************************************************
     * Guarda el estado del formulario
     ********************************************************
     */


    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putParcelable("producto", (Producto) productNameView.getTag());
        outState.putSerializable("calendar", selectedCalendar);
        // Saved so that a recreation while the scanner is open still knows a scan result is
        // pending. The keys must match those read in onViewStateRestored.
        outState.putBoolean("resultActivity", resultFromScanner);
    }

    /**
     ********************************************************
     *  Restaura los datos
     ********************************************************
     */


    @Override
    public final void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        /* Sin estado guardado limpia el formulario; si no, restaura
        // el producto, la fecha y si se esperaba el resultado del escáner */

        if (savedInstanceState == null) {
            resetForm();
            resultFromScanner = false;
        } else {
            Producto producto_ = savedInstanceState.getParcelable("producto");
            if (producto_ != null) {
                productNameView.setText(producto_.getNombre());
                productNameView.setTag(producto_);
            }

            selectedCalendar = (Calendar) savedInstanceState.getSerializable("calendar");
            // A missing calendar falls back to the current time, so the pickers and save never get
            // a null calendar.
            if (selectedCalendar == null)
                selectedCalendar = Calendar.getInstance();
            datePicker.updateDate(selectedCalendar.get(Calendar.YEAR), selectedCalendar.get(Calendar.MONTH), selectedCalendar.get(Calendar.DATE));
            timePicker.updateTime(selectedCalendar.get(Calendar.HOUR_OF_DAY), selectedCalendar.get(Calendar.MINUTE));
            ViewHelper.formatDate(selectedCalendar, dateFormat, dateView);
            ViewHelper.formatDate(selectedCalendar, timeFormat, timeView);

            resultFromScanner = savedInstanceState.getBoolean("resultActivity",false);
        }

        //Si no vino del result, carga la info base
        if (!resultFromScanner)
            new DataBaseBackground().execute();
    }


    /**
     *********************************************************************
     * Pasa el foco a la vista auxiliar para que no quede enfocado
     * un campo de texto
     *********************************************************************
     */

    @Override
    public final void onResume() {
        super.onResume();
        focusView.requestFocus();
    }

    /**
     *********************************************************************
     * Al pausar, pasa el foco a la vista auxiliar para que al volver
     * no aparezca enfocado el primer elemento EditText
     *********************************************************************
     */


    @Override
    public final void onPause() {
        super.onPause();
        focusView.requestFocus();
    }

    /**
     ********************************************************
     * Click de botones
     ********************************************************
     */
    @Override
    public final void onClick(View v) {
        /** Quita el teclado en pantalla para que no salga al cambiar el foco */
        InputMethodManager inputManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // getSystemService can return null, so the keyboard is hidden only when a manager exists.
        if (inputManager != null)
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);  //Oculta el teclado

        /** Click de botones*/
        switch (v.getId()) {
            /** Escanea un codigo de barras */
            case R.id.product_aditional:
                /** 2000: se usa el escáner de BarcodeGoManager; si no, ZXing */
                if (AppConfig.getTipoScanner(activity) != 2000) {
                    try {

                        IntentIntegrator integrator = IntentIntegrator.forSupportFragment(this);
                        integrator.setCaptureActivity(CapturarCodigoBarra.class);
                        integrator.setOrientationLocked(false);
                        integrator.setCameraId(AppConfig.getCamaraScanner(activity));            //FRONT o BACK
                        integrator.initiateScan();                                       //Muestra el activity
                        // Set only after initiateScan returned without throwing. If starting the
                        // scan fails, the flag stays false and a toast is shown.
                        resultFromScanner = true; //Para no recargar el producto al restaurar el estado
                    }catch (Exception ignore){
                        Toast.makeText(getActivity(), R.string.act_notfound, Toast.LENGTH_LONG).show();
                    }
                } else {
                    // This path does not set resultFromScanner, so a later view-state restore
                    // still reloads the product.
                    BarcodeGoManager.startBarcodeScan(getActivity(), new BarcodeResultListener(2, this));
                }
                return;


            case R.id.product_lay:
                // The callback replaces the selection directly on the UI thread, without running
                // DataBaseBackground.
                productModal.showForSelection(new ProductoByCategoriaModal.OnSelectProducto() {
                    @Override public void SetOnSelectProducto(Producto producto) {
                        productNameView.setText(producto.getNombre());
                        quantityInput.setText(quantityFormat.format.format(producto.getPCompra()));
                        productNameView.setTag(producto);
                    }
                });
                return;

            /* Click en picker de hora */
            case R.id.time_mov:
                timePicker.show();
                return;


            /* Click en picker de fecha */
            case R.id.date_mov:
                // This is the last case. Any other view id only hides the keyboard.
                datePicker.show();
        }
    }

    /**
     ********************************************************
     * Action bar menu: guarda la merma con el ID item 1
     ********************************************************
     */
    @Override
    public final boolean onOptionsItemSelected(@NonNull MenuItem item) {

        if (item.getItemId() == 1) {

            Producto _producto = (Producto) productNameView.getTag();
            if (_producto == null) {
                /* No se ha seleccionado ningún producto */
                Toast.makeText(activity,
                        R.string.product_noProd,
                        Toast.LENGTH_SHORT).show();
                return true;
            }

            float priceValue;
            float quantityValue;
            try {
                // Both fields must parse as floats, or the save stops with a toast. Zero and
                // negative values are not rejected here.
                priceValue = Float.parseFloat(priceInput.getText().toString());
                quantityValue = Float.parseFloat(quantityInput.getText().toString());
            } catch (Exception ignore) {
                ignore.printStackTrace();
                Toast.makeText(activity,
                        R.string.product_noquantityprice,
                        Toast.LENGTH_SHORT).show();
                return true;
            }

            // -1 is passed as the id of the new record. The date and time come from
            // selectedCalendar, and the comment is stored as typed, even when empty.
            Merma merma = new Merma(
                    -1,
                    _producto.getKey(),
                    _producto.getNombre(),
                    priceValue,
                    quantityValue,
                    dateTimeFormatter.formatDateTime(selectedCalendar),
                    commentInput.getText().toString()
            );

            // The form is cleared only on a successful insert; on failure the input is kept.
            if (merma.insert(activity)) {
                // Subtracts the merma on the Producto held in the tag (stock 10, merma 2.5 gives
                // 7.5) before resetForm clears that tag.
                _producto.setCantidad(_producto.getCantidad() - merma.getCantidad()); //Descuenta la merma de la cantidad del producto
                resetForm(); //Purga formulario luego del guardado
                successDialog.showSuccess(activity, getString(R.string.success_active));
            } else {
                //DataBase retornó un error
                Toast.makeText(activity, R.string.error_generic, Toast.LENGTH_SHORT).show();
            }

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     ********************************************************
     * Crea la vista del fragmento
     ********************************************************
     */


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Required for onCreateOptionsMenu to add the save item.
        setHasOptionsMenu(true);
        progressDialog = new ProgressDialog(getActivity());
        // Both flags are off, so the user cannot dismiss the dialog while DataBaseBackground runs;
        // only onPostExecute or onDestroyView closes it.
        progressDialog.setCancelable(false);                 //bloquea cancelación
        progressDialog.setCanceledOnTouchOutside(false);     //bloquea cancelación
        progressDialog.setMessage(getString(R.string.loading));
        //Lista deslizante de productos
        productModal = new ProductoByCategoriaModal(activity, true);

        //Construye el picker de fecha con la fecha actual
        Calendar calendar = Calendar.getInstance();
        // The pickers are built here, before onViewStateRestored calls updateDate and updateTime
        // on them.
        datePicker = new DatePickerDialog(
                activity,
                this,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE));

        // Construye el picker de tiempo con la fecha actual
        timePicker = new TimePickerDialog(
                activity,
                this,
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                true);

        // Calcula la fecha mínima del selector de fecha
        DatePickerHelper.setFieldsToMaximum(calendar, Calendar.HOUR_OF_DAY, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.MINUTE);
        DatePickerHelper.setFieldsToMaximum(calendar, Calendar.SECOND, Calendar.SECOND, Calendar.MILLISECOND, Calendar.MILLISECOND);
        DatePickerHelper.setFieldAndMinimum(calendar, Calendar.HOUR_OF_DAY, DatePickerHelper.applyMaxDateAndShift(calendar, datePicker.getDatePicker() ,Calendar.MONTH, -1, Calendar.HOUR_OF_DAY), Calendar.MINUTE, Calendar.MINUTE);
        DatePickerHelper.setFieldsToMinimum(calendar, Calendar.SECOND, Calendar.SECOND, Calendar.MILLISECOND, Calendar.MILLISECOND);

        /**Bloquea las fechas anteriores al límite*/
        datePicker.getDatePicker().setMinDate(calendar.getTimeInMillis());

        /**Formatos de fecha y decimales*/
        dateTimeFormatter = new FechaHoraFormato();
        quantityFormat = new FormatoDecimal(1);
        // Quantity is built with FormatoDecimal(1); the total follows the app's configured decimal
        // places.
        totalFormat = new FormatoDecimal(AppConfig.getTipoFormato(activity));

        /*  La vista del formulario */
        return inflater.inflate(R.layout.in_merma_add, container, false);
    }

    /**
     **************************************************
     * Constructor
     * Se tiene que hacer público, pues así lo solicita
     * la clase padre Fragment()
     **************************************************
     */
    public MermaAdd() {
    }
    /**
     ********************************************************
     * Vincula el Activity con la app. En otras palabras,
     * asigna un valor a "activity" tanto para la vista
     * del Fragment como cualquier etiqueta dentro
     ********************************************************
     */
    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the cast fails, CollectionFactory.throwClassCastException throws and activity stays null.
            activity = (Activity) context;
        } catch (ClassCastException e) {
            CollectionFactory.throwClassCastException();
        }
    }

    /**
     ********************************************************
     * Todas las referencias del sistema deben purgarse.
     ********************************************************
     */
    @Override
    public final void onDetach() {
        super.onDetach();
        // Dropped so the detached activity is not held; any callback after this point sees null.
        activity = null;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        if (task != null) task.cancel(false);
        progressDialog.dismiss();
    }

    /** Se invoca al volver del escáner de codigo de barras*/
    @Override public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        //Antes de saber si hay datos, reseteamos el resultado
        resultFromScanner = false;
        // A non-OK result still runs the load that onViewStateRestored skipped, so the list and
        // the previous selection come back.
        if (resultCode != Activity.RESULT_OK) {
            //Si el scaneo no se completó, cargamos el producto seleccionado
            new DataBaseBackground().execute();
        } else {

        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            //Escanea con ZXing
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            // An OK result with no contents does nothing more: no load runs and no progress dialog
            // is shown.
            if (result != null && result.getContents() != null) {
                // The code is uppercased and trimmed before the lookup.
                String barcode = result.getContents().toUpperCase().trim();
                new DataBaseBackground(barcode).execute();
            }
        }
        }
    }
}
