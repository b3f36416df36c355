/*
 * Runs a purchase-request screen. The user builds product rows (ViewItemProductoCompra), picks
 * cash or credit, and may add a supplier, payment form, date and notes; the whole is saved as a
 * CompraPedido. onCreateView builds the formatters and modals, onViewCreated binds the views and
 * calls limpiarFormulario, and onViewStateRestored rebuilds saved rows before starting RequestBD.
 * RequestBD loads products and suppliers off the UI thread into both autocomplete adapters and the
 * category modal. Products arrive by typed search, barcode, category pick or a stored order and
 * mostly pass through agregarItem. Row edits return through onChange to actualizarTotales, which
 * maintains the shared total; saving chains the compra_btn_guardar checks, confirmarSinProveedor
 * and confirmarGuardar.
 */
package com.solsavel.minegocio.fragment.inventario;

import com.solsavel.minegocio.fragment.cotizacion.ProductoNameComparator;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.solsavel.minegocio.CapturarCodigoBarra;
import com.solsavel.minegocio.Details;
import com.solsavel.minegocio.Main;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.adapter.AdapterAutoComplete;
import com.solsavel.minegocio.adapter.AdapterAutoCompleteProveedor;
import com.solsavel.minegocio.modal.AgendarPagosModal;
import com.solsavel.minegocio.modal.FormaPagoListModal;
import com.solsavel.minegocio.modal.ProductoByCategoriaModal;
import com.solsavel.minegocio.modal.ProductoCaducidadModal;
import com.solsavel.minegocio.modal.SuccesModal;
import com.solsavel.minegocio.modelo.BD_MiNegocio;
import com.solsavel.minegocio.modelo.Categoria;
import com.solsavel.minegocio.modelo.CompraPedido;
import com.solsavel.minegocio.modelo.CompraProducto;
import com.solsavel.minegocio.modelo.Evento;
import com.solsavel.minegocio.modelo.FormaPago;
import com.solsavel.minegocio.modelo.ItemProductoCompra;
import com.solsavel.minegocio.modelo.OrdenCompra;
import com.solsavel.minegocio.modelo.Producto;
import com.solsavel.minegocio.modelo.ProductoByCategoria;
import com.solsavel.minegocio.modelo.Proveedor;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.BarcodeGoManager;
import com.solsavel.minegocio.util.FechaHoraFormato;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ReglasDeValidacion;
import com.solsavel.minegocio.util.ReportePDF;
import com.solsavel.minegocio.util.ValidarInput;
import com.solsavel.minegocio.view.ViewItemProductoCompra;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.CalendarFactory;
import unnamed.DialogClickListener;
import unnamed.FragmentDialogClickListener;
import unnamed.ViewHelper;

/**
 * The fragment is its own listener for many things. It handles item clicks for both autocompletes,
 * clicks for every button and field, row callbacks from ViewItemProductoCompra, the cash/credit
 * radio group, and text changes in the amount-paid field.
 */
public class Compras extends Fragment implements AdapterView.OnItemClickListener,
        View.OnClickListener, ViewItemProductoCompra.OnChangeItemListener,
        RadioGroup.OnCheckedChangeListener, TextWatcher {


    public ViewGroup itemsContainer;
    public ViewGroup resumenContainer;
    public ViewGroup creditoContainer;
    public TextView totalTextView;
    public TextView cambioTextView;
    public RadioGroup tipoPagoRadioGroup;
    public EditText montoPagoEditText;
    public AutoCompleteTextView proveedorAutoComplete;
    /**
     * Supplier picked from the list, the contact picker, a dialog or a loaded order. Whenever it
     * is set, proveedorAutoComplete is disabled. When it is null, the supplier text is free text:
     * it is saved with folio 0 and may be offered for registration in confirmarSinProveedor.
     */
    public Proveedor proveedorSeleccionado;
    public ViewGroup sugerenciasContainer;
    public EditText observacionesEditText;
    public AutoCompleteTextView buscarProductoAutoComplete;
    public ScrollView scrollView;
    /**
     * Shown while RequestBD runs. RequestOrdenCompraBD also checks isShowing() to tell whether the
     * catalog is still loading.
     */
    public ProgressDialog progresoDialog;
    /**
     * The running RequestBD, cancelled with the view.
     */
    private RequestBD task;
    public FormatoDecimal formatoMoneda;
    /**
     * Built with 1 and used for quantities and prices written into row inputs, while formatoMoneda
     * formats totals.
     */
    public FormatoDecimal formatoCantidad;
    public String simboloMoneda;
    public SuccesModal succesModal;
    public ProductoCaducidadModal productoCaducidadModal;
    /**
     * The tags of fechaTextView and horaTextView hold the chosen Calendar objects; the text is
     * only for display. confirmarGuardar, onSaveInstanceState and the pickers all read the tag.
     */
    public TextView fechaTextView;
    public TextView horaTextView;
    public ViewGroup fechaHoraContainer;
    public AgendarPagosModal agendarPagosModal;
    public View formaPagoContainerView;
    public FormaPagoListModal formaPagoListModal;
    public TextView formaPagoTextView;
    /**
     * Product waiting for the POST_NOTIFICATIONS answer. onRequestPermissionsResult uses it for
     * request code 1040.
     */
    public Producto productoPendiente;
    /**
     * Folio of the stored order loaded by RequestOrdenCompraBD, or 0 when none is loaded. When it
     * is nonzero, a successful save deletes that folio from the "pedido" table.
     */
    public long idOrdenCompra;
    public ProductoByCategoriaModal productoCategoriaModal;
    /**
     * Sum of row subtotals, or null while any row has no subtotal. calcularCambio and
     * onTextChanged depend on whether it is null.
     */
    public Float total;
    /**
     * Evento objects returned by agendarPagosModal. They are written to the database only for a
     * credit purchase, after the order insert succeeds.
     */
    public List eventosPago;
    /**
     * Locale.US keeps the stored date and time strings in ASCII digits whatever the device locale.
     */
    public final SimpleDateFormat formatoFecha = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    public final SimpleDateFormat formatoHora = new SimpleDateFormat("HH:mm", Locale.US);

    /**
     * Runs after onViewCreated has already called limpiarFormulario, so it only overlays saved
     * state on a blank form. In every path it ends by starting RequestBD.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        SimpleDateFormat formatoHora = this.formatoHora;
        SimpleDateFormat formatoFecha = this.formatoFecha;
        if (savedInstanceState != null) {
            ArrayList<ItemProductoCompra> items = savedInstanceState.getParcelableArrayList("items_compra");
            // onSaveInstanceState writes nothing when there were no rows, so a bundle without
            // "items_compra" means an empty form. The fresh defaults from limpiarFormulario remain
            // and only the catalog is loaded.
            if (items == null) {
                new RequestBD().execute();
                return;
            }
            this.sugerenciasContainer.setVisibility(View.GONE);
            Proveedor proveedor = savedInstanceState.getParcelable("proveedor");
            this.proveedorSeleccionado = proveedor;
            if (proveedor != null) {
                this.proveedorAutoComplete.setEnabled(false);
            }
            // Each saved item becomes a new row tagged with the product name, the same key
            // agregarItem uses to find rows. Zero quantity or prices leave the input empty instead
            // of showing 0.
            for (ItemProductoCompra item : items) {
                ViewItemProductoCompra view = new ViewItemProductoCompra(getActivity(), item.getProducto());
                FormatoDecimal formatoCantidad = view.formatoCantidad;
                if (item.getCantidad() != 0) {
                    view.cantidadInput.setText(formatoCantidad.format.format(item.getCantidad().floatValue()));
                }
                if (item.getPCompra().floatValue() != 0) {
                    view.precioCompraInput.setText(formatoCantidad.format.format(item.getPCompra().floatValue()));
                }
                if (item.getPVenta().floatValue() != 0) {
                    view.precioVentaInput.setText(formatoCantidad.format.format(item.getPVenta().floatValue()));
                }
                view.setOnChangeItemListener(this);
                view.setTag(item.getProducto().getNombre());
                this.itemsContainer.addView(view);
            }
            // Recomputes total from the rebuilt rows. If any row still lacks a subtotal, total
            // stays null and the labels show "...".
            actualizarTotales();
            this.resumenContainer.setVisibility(View.VISIBLE);

            // Missing date or time values fall back to the current moment, so the tags are never
            // left null after a restore.
            Calendar c = (Calendar) savedInstanceState.getSerializable("fecha");
            Calendar h = (Calendar) savedInstanceState.getSerializable("hora");

            if (c == null) {
                c = Calendar.getInstance();
            }
            if (h == null) {
                h = Calendar.getInstance();
            }
            fechaTextView.setTag(c);
            ViewHelper.formatDate(c, formatoFecha, fechaTextView);
            horaTextView.setTag(h);
            horaTextView.setText(formatoHora.format(h.getTime()));

            eventosPago = savedInstanceState.getParcelableArrayList("eventos_pago");
            FormaPago formaPago = savedInstanceState.getParcelable("forma_pago");
            if (formaPago != null) {
                formaPagoTextView.setText(formaPago.getNombre());
                formaPagoTextView.setTag(formaPago);
            }
            // Restores the link to a loaded stored order, so saving still deletes that order row.
            idOrdenCompra = savedInstanceState.getLong("id_orden_compra", 0);
        } else {
            // No saved state: today's date and the current time are set, repeating what
            // limpiarFormulario already wrote.
            Calendar c = Calendar.getInstance();
            Calendar h = Calendar.getInstance();
            fechaTextView.setTag(c);
            ViewHelper.formatDate(c, formatoFecha, fechaTextView);
            horaTextView.setTag(h);
            ViewHelper.formatDate(h, formatoHora, horaTextView);
        }
        new RequestBD().execute();
    }

    @SuppressLint("SetTextI18n")
    public final void limpiarFormulario() {
        itemsContainer.removeAllViews();
        resumenContainer.setVisibility(View.GONE);
        // Checking the cash button fires onCheckedChanged, which hides the credit section and sets
        // the optional-supplier hint.
        tipoPagoRadioGroup.check(R.id.radio_contado);
        montoPagoEditText.getText().clear();
        proveedorAutoComplete.getText().clear();
        proveedorAutoComplete.setEnabled(true);
        proveedorAutoComplete.setHint(R.string.label_prov_opcional);
        proveedorSeleccionado = null;
        cambioTextView.setText("...");
        totalTextView.setText("...");
        total = null;
        sugerenciasContainer.setVisibility(View.VISIBLE);
        Calendar c = Calendar.getInstance();
        Calendar h = Calendar.getInstance();
        fechaTextView.setTag(c);
        ViewHelper.formatDate(c, formatoFecha, fechaTextView);
        horaTextView.setTag(h);
        ViewHelper.formatDate(h, formatoHora, horaTextView);
        eventosPago = null;
        formaPagoTextView.setText("");
        formaPagoTextView.setTag(null);
        // Preselects the configured default payment form only when its id is positive; otherwise
        // the field stays empty with a null tag.
        long id = AppConfig.getFormaPagoDefault(getActivity());
        if (id > 0) {
            FormaPago fp = new FormaPago(getActivity(), id);
            formaPagoTextView.setText(fp.getNombre());
            formaPagoTextView.setTag(fp);
        }
        observacionesEditText.getText().clear();
        idOrdenCompra = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
             ViewGroup container, Bundle savedInstanceState) {
        ActionBar actionBar = ((Main) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.title_solicitud_compra);
        }
        formatoMoneda = new FormatoDecimal(AppConfig.getTipoFormato(getActivity()));
        formatoCantidad = new FormatoDecimal(1);
        simboloMoneda = AppConfig.getSimboloMoneda(getActivity());
        progresoDialog = new ProgressDialog(getActivity());
        progresoDialog.setCancelable(false);
        progresoDialog.setCanceledOnTouchOutside(false);

        productoCategoriaModal = new ProductoByCategoriaModal(getActivity(), false);
        productoCaducidadModal = new ProductoCaducidadModal(getActivity(), new FechaHoraFormato());
        agendarPagosModal = new AgendarPagosModal(getActivity(), formatoMoneda, simboloMoneda, new FechaHoraFormato());
        formaPagoListModal = new FormaPagoListModal(getActivity());

        idOrdenCompra = 0;
        succesModal = new SuccesModal(getActivity());
        return inflater.inflate(R.layout.fragment_compra, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle recoveredSavedInstance) {
        buscarProductoAutoComplete = view.findViewById(R.id.input_buscar_producto_autocomplete_compra);
        AdapterAutoComplete adapterAutoComplete = new AdapterAutoComplete();
        buscarProductoAutoComplete.setAdapter(adapterAutoComplete);
        buscarProductoAutoComplete.setOnItemClickListener(this);
        // When the line-break reader option is on, the search field is made multi-line so a
        // trailing newline typed into it stays in the text.
        if (AppConfig.getLectorSalto(getActivity())) {
            buscarProductoAutoComplete.setInputType(buscarProductoAutoComplete.getInputType() | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            adapterAutoComplete.detectSaltoLinea = new AdapterAutoComplete.DetectSaltoLinea() {
                @Override
                public void onDetectSaltoLinea(String cadena) {
                    // A string ending in a newline means a code was completed, so
                    // RequestProductBD(null) looks up the typed text. Otherwise stray newlines are
                    // stripped from the field.
                    boolean b = cadena.endsWith("\n");
                    if (b) {
                        new RequestProductBD(null).execute();
                        return;
                    }
                    buscarProductoAutoComplete.setText(buscarProductoAutoComplete.getText().toString().replaceAll("\n", ""));
                }
            };
        }
        itemsContainer = view.findViewById(R.id.compra_items);
        resumenContainer = view.findViewById(R.id.compra_resumen);
        creditoContainer = view.findViewById(R.id.compra_credito);
        totalTextView = view.findViewById(R.id.label_total);

        tipoPagoRadioGroup = view.findViewById(R.id.compra_radio_group);
        tipoPagoRadioGroup.setOnCheckedChangeListener(this);

        montoPagoEditText = view.findViewById(R.id.input_monto_compra);
        montoPagoEditText.addTextChangedListener(this);

        proveedorAutoComplete = view.findViewById(R.id.input_proveedor_autocomplete_compra);
        proveedorAutoComplete.setAdapter(new AdapterAutoCompleteProveedor());
        proveedorAutoComplete.setOnItemClickListener(this);

        cambioTextView = view.findViewById(R.id.label_cambio_compra);
        formaPagoTextView = view.findViewById(R.id.label_input_forma_pago);
        formaPagoTextView.setOnClickListener(this);
        formaPagoContainerView = view.findViewById(R.id.compra_fp_container);

        observacionesEditText = view.findViewById(R.id.input_info_compra);

        TextView labelVentaProveedor = view.findViewById(R.id.label_venta_proveedor);
        ViewHelper.setConcat3(getString(R.string.label_round_por), " ", simboloMoneda, labelVentaProveedor);

        TextView labelPagado = view.findViewById(R.id.label_pagado);
        ViewHelper.setConcat3(getString(R.string.label_pagado_efectivo), " ", simboloMoneda, labelPagado);
        TextView labelCambio = view.findViewById(R.id.label_cambio);
        ViewHelper.setConcat3(getString(R.string.label_cambio), " ", simboloMoneda, labelCambio);

        montoPagoEditText.setHint(simboloMoneda);

        sugerenciasContainer = view.findViewById(R.id.compra_sugerencias_container);
        scrollView = view.findViewById(R.id.scroll_solicitud_compra);

        fechaTextView = view.findViewById(R.id.input_fecha_compra);
        horaTextView = view.findViewById(R.id.input_hora_compra);
        fechaHoraContainer = view.findViewById(R.id.container_fecha_hora_compra);
        SharedPreferences pref = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
        // The "venta_fecha_manual" preference shows the date/time pickers. confirmarGuardar reads
        // this container's visibility to choose between the picked values and the current moment.
        if (pref.getBoolean("venta_fecha_manual", false)) {
            fechaHoraContainer.setVisibility(View.VISIBLE);
        } else {
            fechaHoraContainer.setVisibility(View.GONE);
        }

        View limpiarBusqueda = view.findViewById(R.id.limpiar_busqueda);
        limpiarBusqueda.setOnClickListener(this);

        View btnBuscarCodigoBarra = view.findViewById(R.id.btn_buscar_codigo);
        btnBuscarCodigoBarra.setOnClickListener(this);

        View btnLimpiarForm = view.findViewById(R.id.compra_btn_btn_cancelar);
        btnLimpiarForm.setOnClickListener(this);

        View btnGuardar = view.findViewById(R.id.compra_btn_guardar);
        btnGuardar.setOnClickListener(this);

        view.findViewById(R.id.compra_contenedor).setOnClickListener(this);

        View btnReseteaFormaPago = view.findViewById(R.id.limpiar_forma_pago);
        btnReseteaFormaPago.setOnClickListener(this);

        View btnLimpiarProveedor = view.findViewById(R.id.limpiar_proveedor);
        btnLimpiarProveedor.setOnClickListener(this);

        View btnFormasPago = view.findViewById(R.id.btn_historial_compras);
        btnFormasPago.setOnClickListener(this);

        View btnBuscarCategoria = view.findViewById(R.id.btn_buscar_categoria);
        btnBuscarCategoria.setOnClickListener(this);

        view.findViewById(R.id.compra_resumen_totales).setOnClickListener(this);

        View btnDev = view.findViewById(R.id.input_dev_compra);
        btnDev.setOnClickListener(this);

        View btnCatalogoProductos = view.findViewById(R.id.btn_nuevo_producto_compra);
        btnCatalogoProductos.setOnClickListener(this);

        View btnBuscarOrdenV = view.findViewById(R.id.btn_buscar_orden_compra);
        btnBuscarOrdenV.setOnClickListener(this);

        View btnAgendarPago = view.findViewById(R.id.compra_btn_agendar_pago);
        btnAgendarPago.setOnClickListener(this);

        View btnProveedorPicker = view.findViewById(R.id.compra_proveedor_btn);
        btnProveedorPicker.setOnClickListener(this);

        horaTextView.setOnClickListener(this);
        fechaTextView.setOnClickListener(this);
        sugerenciasContainer.setOnClickListener(this);
        limpiarFormulario();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (task != null) task.cancel(false);
        progresoDialog.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Any returning screen can ask to jump to reports with the "ir_reportes" extra; that
            // wins over the request code.
            if (data != null && data.getBooleanExtra("ir_reportes", false) && getActivity() != null) {
                ((Main) getActivity()).showReporteFragment();
                return;
            }
            if (requestCode == 3) {
                // Only the first recognition candidate is used, upper-cased into the search field,
                // which sets off the autocomplete filter.
                ArrayList<String> texto = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                if (texto != null && texto.size() > 0) {
                    buscarProductoAutoComplete.requestFocus();
                    buscarProductoAutoComplete.setText(texto.get(0).toUpperCase());
                }
            } else if (requestCode == 333) {
                // Reloads payment forms, since screen 9 may have edited them. The catalog is
                // reloaded only when the "aux_detail_update" flag is set; RequestBD then clears
                // that flag in onPreExecute.
                formaPagoListModal.setItems(FormaPago.findAll(getActivity()));
                SharedPreferences pref = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
                boolean b = pref.getBoolean("aux_detail_update", false);
                if (b) {
                    new RequestBD().execute();
                }
            } else if (requestCode == 4) {
                // After the new-product screen, the catalog is always reloaded so the new product
                // becomes searchable.
                buscarProductoAutoComplete.getText().clear();
                new RequestBD().execute();
            } else if (requestCode == IntentIntegrator.REQUEST_CODE) {
                IntentResult intentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                if (intentResult != null && intentResult.getContents() != null) {
                    // The scanned code is upper-cased and trimmed before the key lookup, so it
                    // matches the same way typed text does.
                    new RequestProductBD(intentResult.getContents().toUpperCase().trim()).execute();
                }
            } else if (requestCode == 555) {
                if (data != null) {
                    try {
                        // A missing extra gives 0, which is ignored; a nonzero folio loads that
                        // stored order into the form.
                        long folio = data.getLongExtra("orden_compra", 0);
                        if (folio != 0) {
                            new RequestOrdenCompraBD(folio).execute();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestCode == 7) {
                if (data == null) {
                    Toast.makeText(getActivity(), R.string.error_db, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Reads the picked contact's id, display name and HAS_PHONE_NUMBER flag. empresa
                // holds the value of that flag, and only "1" makes the code query phone numbers.
                Cursor cursor = getActivity().getContentResolver().query(data.getData(), null, null, null, null);
                Proveedor proveedor = null;

                String id = null;
                String empresa = null;
                String nombre = null;

                if (cursor != null && cursor.moveToFirst()) {
                    id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                    int colHN = cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
                    int colDN = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                    if (colHN > -1) {
                        empresa = cursor.getString(colHN);
                    }
                    if (colDN > -1) {
                        nombre = cursor.getString(colDN);
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }

                // A contact with no display name yields no supplier and ends in the error toast
                // below. Phone, e-mail and company each take the first row of their own query, or
                // stay empty.
                if (nombre != null && !nombre.isEmpty()) {
                    String numero = "";
                    if (empresa != null && empresa.equalsIgnoreCase("1")) {
                        Cursor pCur = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
                        if (pCur != null) {
                            if (pCur.moveToFirst()) {
                                numero = pCur.getString(0);
                            }
                            pCur.close();
                        }
                    }
                    String correo = "";
                    Cursor eCursor = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Email.ADDRESS}, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + id, null, null);
                    if (eCursor != null) {
                        if (eCursor.moveToFirst()) {
                            correo = eCursor.getString(0);
                        }
                        eCursor.close();
                    }
                    String organizacion = "";
                    Cursor orgCur = getActivity().getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Organization.COMPANY}, ContactsContract.Data.CONTACT_ID + " = " + id + " AND " +
                            ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE + "'", null, null);
                    if (orgCur != null) {
                        if (orgCur.moveToFirst()) {
                            organizacion = orgCur.getString(0);
                        }
                        orgCur.close();
                    }
                    nombre = ReglasDeValidacion.normalizarTexto(nombre);
                    // Values are cut to fit column sizes, keeping one character less than the
                    // limit. A 40-character name keeps its first 37 characters, and a 26-character
                    // number keeps 24.
                    if (nombre.length() > 38) {
                        nombre = nombre.substring(0, 37);
                    }
                    if (numero != null) {
                        if (numero.length() > 25) {
                            numero = numero.substring(0, 24);
                        }
                    }

                    if (correo != null) {
                        if (correo.length() > 40) {
                            correo = correo.substring(0, 39);
                        }
                    }

                    organizacion = ReglasDeValidacion.normalizarTexto(organizacion != null ? organizacion : "");

                    if (organizacion != null) {
                        if (organizacion.length() > 30) {
                            organizacion = organizacion.substring(0, 29);
                        }
                    }
                    // Folio -1 marks a supplier not yet stored; seleccionarProveedor inserts it.
                    proveedor = new Proveedor(-1, organizacion, nombre.toUpperCase(), numero, "", correo, "");
                }

                if (proveedor == null) {
                    Toast.makeText(getActivity(), R.string.error_db, Toast.LENGTH_SHORT).show();
                    return;
                }

                AdapterAutoCompleteProveedor adapterCompleteProveedor = (AdapterAutoCompleteProveedor) proveedorAutoComplete.getAdapter();
                // Duplicate checks run only when the new supplier has a phone or e-mail and the
                // adapter already holds the full list. Otherwise it is inserted directly.
                if (!ValidarInput.isBlank(proveedor.getTelefono1()) || !ValidarInput.isBlank(proveedor.getTelefono2()) || !ValidarInput.isBlank(proveedor.getCorreo())) {
                    if (adapterCompleteProveedor != null && adapterCompleteProveedor.proveedorAll != null) {
                        List<Proveedor> suppliers = adapterCompleteProveedor.proveedorAll;
                        // Phones are compared after dropping every character except digits and
                        // dots, so "(555) 010-0100" and "555 0100100" both become "5550100100" and
                        // match. E-mail is compared case-insensitively.
                        String straemp1 = proveedor.getTelefono1().replaceAll("[^\\d.]", "");
                        String straemp2 = proveedor.getTelefono2().replaceAll("[^\\d.]", "");
                        String email = proveedor.getCorreo().toLowerCase();
                        boolean addEmp = true;
                        // Each existing supplier is checked for both new phones against both
                        // stored phones, then for e-mail. The first match opens the duplicate
                        // dialog and stops the loop without inserting.
                        for (Proveedor emp : suppliers) {
                            if (!ValidarInput.isBlank(straemp1) && !ValidarInput.isBlank(emp.getTelefono1()) && straemp1.equals(emp.getTelefono1().replaceAll("[^\\d.]", ""))) {
                                mostrarProveedorDuplicado(getString(R.string.text_aviso_telefono_existe), proveedor, emp, adapterCompleteProveedor);
                                addEmp = false;
                                break;
                            }

                            if (!ValidarInput.isBlank(straemp1) && !ValidarInput.isBlank(emp.getTelefono2()) && straemp1.equals(emp.getTelefono2().replaceAll("[^\\d.]", ""))) {
                                mostrarProveedorDuplicado(getString(R.string.text_aviso_telefono_existe), proveedor, emp, adapterCompleteProveedor);
                                addEmp = false;
                                break;
                            }

                            if (!ValidarInput.isBlank(straemp2) && !ValidarInput.isBlank(emp.getTelefono1()) && straemp2.equals(emp.getTelefono1().replaceAll("[^\\d.]", ""))) {
                                mostrarProveedorDuplicado(getString(R.string.text_aviso_telefono_existe), proveedor, emp, adapterCompleteProveedor);
                                addEmp = false;
                                break;
                            }

                            if (!ValidarInput.isBlank(straemp2) && !ValidarInput.isBlank(emp.getTelefono2()) && straemp2.equals(emp.getTelefono2().replaceAll("[^\\d.]", ""))) {
                                mostrarProveedorDuplicado(getString(R.string.text_aviso_telefono_existe), proveedor, emp, adapterCompleteProveedor);
                                addEmp = false;
                                break;
                            }

                            if (!ValidarInput.isBlank(email) && !ValidarInput.isBlank(emp.getCorreo()) && email.equals(emp.getCorreo().toLowerCase())) {
                                mostrarProveedorDuplicado(getString(R.string.text_aviso_correo_existe), proveedor, emp, adapterCompleteProveedor);
                                addEmp = false;
                                break;
                            }
                        }
                        if (!addEmp) {
                            return;
                        }
                    }
                }
                // Reached when there is no contact data to compare or no match was found; the
                // supplier is stored and becomes the selected one.
                seleccionarProveedor(proveedor, adapterCompleteProveedor);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        sugerenciasContainer.setVisibility(View.GONE);
        if (parent.getAdapter() instanceof AdapterAutoComplete) {
            Producto producto = (Producto) parent.getAdapter().getItem(position);
            // Looks up an existing row by its product-name tag, so picking a listed product
            // focuses that row instead of adding a second one.
            ViewItemProductoCompra item = itemsContainer.findViewWithTag(producto.getNombre());
            buscarProductoAutoComplete.getText().clear();
            agregarItem(item, producto, null);
        }
        // The supplier field is filled from the row's tv_cliente_auto text and locked until
        // limpiar_proveedor or a form reset re-enables it.
        if (parent.getAdapter() instanceof AdapterAutoCompleteProveedor) {
            proveedorSeleccionado = (Proveedor) parent.getAdapter().getItem(position);
            TextView nombre = view.findViewById(R.id.tv_cliente_auto);
            proveedorAutoComplete.setText(nombre.getText());
            proveedorAutoComplete.setEnabled(false);
        }
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(buscarProductoAutoComplete.getWindowToken(), 0);
    }

    /**
     * Adds a row for producto, or, when item is that product's existing row, only moves focus to
     * its quantity. listener runs after the focus change, inside the posted Runnable, once the
     * layout pass has happened.
     */
    public final void agregarItem(@Nullable ViewItemProductoCompra item, Producto producto, final @Nullable OnPostAddItem listener) {
        if (item != null) {
            final ViewItemProductoCompra itemExistente = item;
            // Clearing focus first makes the later requestFocus take effect even when the field
            // already had focus.
            item.cantidadInput.clearFocus();
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    itemExistente.cantidadInput.requestFocus();
                    // Scrolls up by the margin_double dimension, clamped at 0. With scrollY 10 and
                    // a 32-pixel margin, it scrolls to 0 instead of -22.
                    float margen = getResources().getDimension(R.dimen.margin_double);
                    int destinoScroll = scrollView.getScrollY() - (int) margen;
                    if (destinoScroll < 0) {
                        destinoScroll = 0;
                    }
                    scrollView.scrollTo(scrollView.getScrollX(), destinoScroll);
                    if (listener != null) {
                        listener.setOnPostAddItem();
                    }
                }
            });
            return;
        }
        item = new ViewItemProductoCompra(getActivity(), producto);
        item.setOnChangeItemListener(this);
        // The tag is the product name, which every lookup with findViewWithTag depends on.
        item.setTag(producto.getNombre());
        itemsContainer.addView(item);
        resumenContainer.setVisibility(View.VISIBLE);
        // A new row has no subtotal yet, so the total is reset to unknown until its quantity and
        // price are entered.
        totalTextView.setText("...");
        total = null;
        cambioTextView.setText("...");

        final ViewItemProductoCompra viewItemCopy = item;
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                viewItemCopy.cantidadInput.requestFocus();
                if (listener != null) {
                    listener.setOnPostAddItem();
                }
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (total != null) {
            cambioTextView.setText(formatoMoneda.format.format(calcularCambio(s.toString()).floatValue()));
        }
    }

    /**
     * Returns total minus the entered amount, floored at 0. With total 100: "30" gives 70, "150"
     * gives 0, and unparsable text gives 100. While total is null, parsing or unboxing throws and
     * the catch returns null, which agendarPagos checks for.
     */
    public final Float calcularCambio(String en) {
        try {
            float cambio = Float.parseFloat(en);
            return total - cambio > 0 ? total - cambio : 0;
        } catch (Exception e) {
            return total;
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @SuppressLint("SetTextI18n")
    public final boolean actualizarTotales() {
        float total = 0;
        for (int i = 0; i < itemsContainer.getChildCount(); i++) {
            ViewItemProductoCompra item = (ViewItemProductoCompra) itemsContainer.getChildAt(i);
            Float subTotal = item.getSubtotal();
            if (subTotal == null) {
                this.totalTextView.setText("...");
                cambioTextView.setText("...");
                this.total = null;
                return false;
            }
            total += subTotal;
        }
        this.total = total;
        totalTextView.setText(formatoMoneda.format.format(total));
        cambioTextView.setText(formatoMoneda.format.format(calcularCambio(montoPagoEditText.getText().toString()).floatValue()));
        return true;
    }

    @Override
    public void onChange() {
        actualizarTotales();
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        if (checkedId == R.id.radio_contado) {
            creditoContainer.setVisibility(View.GONE);
            proveedorAutoComplete.setHint(R.string.label_prov_opcional);
        } else if (checkedId == R.id.radio_credito) {
            creditoContainer.setVisibility(View.VISIBLE);
            proveedorAutoComplete.setHint(R.string.text_proveedor_obligatorio);
        }
    }

    @Override
    public void onUpdatePreciosVenta(Producto producto) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.modal_detalle_extra, null, false);
        final ViewGroup container = dialogView.findViewById(R.id.container_linear);
        final View.OnClickListener onClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                // The button's tag is the row view, and the row's tag is its index in the price
                // array, which saveExtraPriceAt receives.
                View v2 = (View) v.getTag();
                EditText input = v2.findViewById(R.id.input_mod);
                FloatingActionButton btn = (FloatingActionButton) v;
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
                if (input.isEnabled()) {
                    try {
                        if (producto.saveExtraPriceAt(getActivity(), (Integer) v2.getTag(), Float.parseFloat(input.getText().toString()))) {
                            Toast.makeText(getActivity(), R.string.exito, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), R.string.error_db, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), R.string.error_guardar, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    btn.setImageResource(R.drawable.ic_lock_open_white);
                    btn.setBackgroundTintList(ColorStateList.valueOf(getActivity().getColor(R.color.colorPrimary)));
                } else {
                    btn.setImageResource(R.drawable.ic_lock);
                    btn.setBackgroundTintList(ColorStateList.valueOf(getActivity().getColor(R.color.colorAccent)));
                }
                input.setEnabled(!input.isEnabled());
            }
        };
        try {
            JSONArray array = new JSONArray(producto.getPreciosVentaJson());
            for (int idx = 0; idx < array.length(); idx++) {
                View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.modal_detalle_extra_item, container, false);
                inflate.setTag(idx);
                EditText input = inflate.findViewById(R.id.input_mod);
                ((TextView) inflate.findViewById(R.id.titulo)).setText(getString(R.string.label_precioventa) + " " + String.valueOf(idx + 2));
                input.setText(formatoCantidad.format.format(array.getDouble(idx)));
                input.setEnabled(false);
                FloatingActionButton fab = inflate.findViewById(R.id.modal_btn_lock);
                fab.setTag(inflate);
                fab.setOnClickListener(onClickListener);
                container.addView(inflate);
            }
            AlertDialog dialog = builder.create();
            dialog.setView(dialogView);
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("traza", "catch");
        }
    }

    @Override
    public void onDelete(final ViewItemProductoCompra itemProductoVenta) {
        Animation animation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                itemsContainer.removeView(itemProductoVenta);
                actualizarTotales();
                if (itemsContainer.getChildCount() == 0) {
                    limpiarFormulario();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        itemProductoVenta.startAnimation(animation);
    }

    /**
     * Finds a product by exact key and adds it as a row. A null codigo means the key is the text
     * typed in the search field (line-break reader path); a non-null codigo comes from a scan.
     */
    public class RequestProductBD extends AsyncTask<Void, Void, Producto> {

        public String textoBusqueda;
        public final String codigo;

        public RequestProductBD(String codigo) {
            this.codigo = codigo;
        }

        @Override
        public final void onPreExecute() {
            if (codigo == null) {
                // The text is captured on the UI thread before doInBackground; newlines are
                // removed and it is upper-cased and trimmed.
                this.textoBusqueda = buscarProductoAutoComplete.getText().toString().toUpperCase().trim().replaceAll("\n", "");
            }
        }

        @Override
        public final Producto doInBackground(Void... voids) {
            if (this.codigo == null) {
                try {
                    // Waits 300 ms, then writes the cleaned text back into the field from the UI
                    // thread before looking it up.
                    Thread.sleep(300);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        buscarProductoAutoComplete.setText(textoBusqueda);
                    }
                });
                return Producto.findByKey(getActivity(), textoBusqueda);
            }
            return Producto.findByKey(getActivity(), codigo);
        }

        @Override
        public final void onPostExecute(Producto producto) {
            if (producto != null) {
                sugerenciasContainer.setVisibility(View.GONE);
                buscarProductoAutoComplete.getText().clear();
                ViewItemProductoCompra item = itemsContainer.findViewWithTag(producto.getNombre());
                // For typed keys, focus returns to the search field after the row is focused, so
                // the next code can be entered right away.
                if (this.codigo == null) {
                    agregarItem(item, producto, new OnPostAddItem() {
                        public void setOnPostAddItem() {
                            buscarProductoAutoComplete.requestFocus();
                        }
                    });
                } else {
                    agregarItem(item, producto, null);
                }
                return;
            }
            // An unknown key leaves the search text in place and shows a not-found message.
            Mensaje.showMessage(getActivity(), null, R.string.error_producto_no_encontrado, null);
        }
    }

    /**
     * Carries the product and supplier lists from RequestBD's background work to onPostExecute in
     * a single result.
     */
    public class ListasAutoCompletar {

        public final List proveedores;
        public final List productos;

        public ListasAutoCompletar(ArrayList productos, List proveedores) {
            this.proveedores = proveedores;
            this.productos = productos;
        }
    }

    /**
     * Reloads the catalog for the screen. It fills the category modal, refreshes quantities on
     * existing rows when flagged, loads payment forms once, and hands product and supplier lists
     * to the two autocomplete adapters.
     */
    public class RequestBD extends AsyncTask<Void, Void, ListasAutoCompletar> {

        public static final int CERO = 0;

        public boolean actualizarDetalle;
        /**
         * Captured when the task is built, so background code keeps a Context even if
         * getActivity() changes later.
         */
        private final Activity activity = getActivity();

        @Override
        public final void onPreExecute() {
            task = this;
            SharedPreferences pref = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
            // Reads "aux_detail_update" and clears it at once, so one update request causes one
            // row refresh.
            actualizarDetalle = pref.getBoolean("aux_detail_update", false);
            AppConfig.setAuxDetailUpdate(getActivity(), false);
            progresoDialog.show();
        }

        @Override
        public final ListasAutoCompletar doInBackground(Void... voids) {
            List listasProductosPorCategoria = ProductoByCategoria.listarPorCategoria(activity);
            ArrayList<Producto> productos = null;
            if (listasProductosPorCategoria != null) {
                productos = new ArrayList<>();
                // Each category's products are sorted by name and then appended, so the search
                // list follows category order and then name order.
                for (Iterator it = listasProductosPorCategoria.iterator(); it.hasNext(); ) {
                    ProductoByCategoria pc = (ProductoByCategoria) it.next();
                    Collections.sort(pc.productos, new ProductoNameComparator(CERO));
                    productos.addAll(pc.productos);
                }
            }
            // Products whose quantity is at or below their reserve form an extra category with id
            // -1 at the top. Quantity 2 with reserve 5 qualifies, and 5 with 5 also does. It is
            // added after the flat list is built, so those products are not listed twice in
            // search.
            if (productos != null) {
                ArrayList<Producto> escasos = new ArrayList<>();
                for (Producto producto : productos) {
                    if (producto.getCantidad() <= producto.getReserva()) {
                        escasos.add(producto);
                    }
                }
                if (escasos.size() > 0) {
                    ProductoByCategoria c = new ProductoByCategoria(new Categoria(-1, activity.getString(R.string.label_minimos)), escasos);
                    listasProductosPorCategoria.add(CERO, c);
                }
            }
            productoCategoriaModal.setCategorias(listasProductosPorCategoria);

            // When flagged, each row's product is matched by name against fresh data. A changed
            // quantity is pushed to the row on the UI thread; the first name match ends the inner
            // search.
            if (actualizarDetalle && productos != null && itemsContainer.getChildCount() > 0) {
                for (int k = 0; k < itemsContainer.getChildCount(); k++) {
                    final ViewItemProductoCompra itemProducto = (ViewItemProductoCompra) itemsContainer.getChildAt(k);
                    for (final Producto producto : productos) {
                        if (itemProducto.getProducto().getNombre().equals(producto.getNombre())) {
                            if (itemProducto.getProducto().getCantidad() != producto.getCantidad()) {
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        itemProducto.setCantidad(producto.getCantidad());
                                    }
                                });
                            }
                            break;
                        }
                    }
                }
            }
            // Payment forms load only the first time. After that, they are reloaded only when
            // returning from request 333.
            if (formaPagoListModal.getItems() == null) {
                formaPagoListModal.setItems(FormaPago.findAll(activity));
            }
            return new ListasAutoCompletar(productos, Proveedor.listar(activity));
        }

        @Override
        public final void onPostExecute(ListasAutoCompletar listasAutoCompletar) {
            progresoDialog.dismiss();
            AdapterAutoComplete compras = (AdapterAutoComplete) buscarProductoAutoComplete.getAdapter();
            // Both the full and the visible list point to the same new list, which resets any
            // filter in effect.
            compras.listaVisibleItems = compras.listaItems = listasAutoCompletar.productos;
            compras.notifyDataSetChanged();
            AdapterAutoCompleteProveedor proveedores = (AdapterAutoCompleteProveedor) proveedorAutoComplete.getAdapter();
            proveedores.proveedorVisibles = proveedores.proveedorAll = listasAutoCompletar.proveedores;
            proveedores.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        InputMethodManager inputMethodManager = null;
        if (getActivity() != null) {
            inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        switch (view.getId()) {
            case R.id.input_dev_compra:
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                String title = ViewHelper.concat3(getString(R.string.devolucion_a), " ", getString(R.string.obj_prov));
                builder.setTitle(title);
                String[] options = {getString(R.string.text_registrar_nuevo), getString(R.string.text_catalogo)};
                // Offers registering a new supplier or choosing from the catalog; the choice is
                // handled by CompraDialogListener with code 0.
                builder.setItems(options, new CompraDialogListener(this, 0));
                AlertDialog modal = builder.create();
                modal.show();
                break;
            case R.id.limpiar_busqueda:
                buscarProductoAutoComplete.getText().clear();
                break;
            case R.id.limpiar_forma_pago:
                formaPagoTextView.setText("");
                formaPagoTextView.setTag(null);
                break;
            case R.id.limpiar_proveedor:
                proveedorAutoComplete.getText().clear();
                proveedorAutoComplete.setEnabled(true);
                proveedorSeleccionado = null;
                break;
            case R.id.compra_proveedor_btn:
                // Lists suppliers by their getContacto() text in the same order as proveedorAll,
                // so the clicked index maps back to that list in DialogClickListener with code 4.
                List<Proveedor> proveedores = ((AdapterAutoCompleteProveedor) proveedorAutoComplete.getAdapter()).proveedorAll;
                if ((proveedores != null) && proveedores.size() >= 1) {
                    String[] proveedoresArray = new String[proveedores.size()];
                    int idx = 0;
                    for (Proveedor p : proveedores) {
                        proveedoresArray[idx] = p.getContacto();
                        idx++;
                    }
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    alertDialogBuilder.setTitle(R.string.obj_prov);
                    alertDialogBuilder.setItems(proveedoresArray, new DialogClickListener(4, this, proveedores));
                    alertDialogBuilder.create().show();
                } else {
                    Mensaje.showMessage(getActivity(), null, R.string.error_catalogo_proveedor, null);
                }
                break;
            case R.id.compra_btn_guardar:
                // A row without a subtotal blocks saving. A credit purchase also needs a remaining
                // balance above 0 and a supplier text: with total 100 and 100 paid, the balance is
                // 0 and saving is refused.
                if (actualizarTotales()) {
                    if(tipoPagoRadioGroup.getCheckedRadioButtonId() == R.id.radio_credito && calcularCambio(montoPagoEditText.getText().toString()) <= 0) {
                        montoPagoEditText.requestFocus();
                        Toast.makeText(getActivity(), getString(R.string.mnsj_no_monto_sp), Toast.LENGTH_LONG).show();
                    } else if(tipoPagoRadioGroup.getCheckedRadioButtonId() == R.id.radio_credito && ValidarInput.isBlank(proveedorAutoComplete.getText().toString())) {
                        proveedorAutoComplete.requestFocus();
                        Toast.makeText(getActivity(), getString(R.string.mnsj_proveedor_requerido), Toast.LENGTH_SHORT).show();
                    } else if (tipoPagoRadioGroup.getCheckedRadioButtonId() == R.id.radio_credito && eventosPago != null && eventosPago.size() > 0) {
                        float totalEventos = 0;
                        for(Evento evento : (List<Evento>) eventosPago) {
                            totalEventos+=evento.getPago();
                        }
                        final Float cambio = calcularCambio(montoPagoEditText.getText().toString());
                        if (totalEventos > cambio) {
                            Mensaje.confirmOrCancel(getContext(), R.string.mnsj_pagos_mal_calendarizados, new Mensaje.BiTaskPostMsj() {
                                @Override
                                public void postMsjOK() {
                                    confirmarSinProveedor();
                                }

                                @Override
                                public void postMsjCancel() {
                                    agendarPagosModal.showWithEvents(cambio, eventosPago, new AgendarPagosModal.OnEventsModal() {
                                        @Override
                                        public void done(List eventos, List pagos, boolean calendarizar) {
                                            eventosPago = eventos;
                                        }
                                    });
                                }
                            });
                            return;
                        } else {
                            confirmarSinProveedor();
                        }
                    } else {
                        confirmarSinProveedor();
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.mnsj_solicitud_compra_vacia), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.compra_btn_btn_cancelar:
                // Clearing asks for confirmation first, because it drops every row.
                Mensaje.showConfirm(getActivity(), null, R.string.mnsj_confirmar_limpiar, new Mensaje.TaskPostMsj() {
                    @Override
                    public void postMsj() {
                        limpiarFormulario();
                    }
                });
                break;
            case R.id.btn_buscar_codigo:
                try {
                    if (inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    // Scrolls and focuses the search field after the keyboard is hidden. Scanner
                    // type 2000 hands the scan to BarcodeGoManager with a BarcodeResultListener.
                    // Otherwise ZXing opens CapturarCodigoBarra and its result returns to
                    // onActivityResult.
                    scrollView.post(new Runnable() {
                        public void run() {
                            scrollView.fullScroll(130);
                            buscarProductoAutoComplete.requestFocus();
                            if (AppConfig.getTipoScanner(getActivity()) == 2000) {
                                BarcodeGoManager.startBarcodeScan(getActivity(), new BarcodeResultListener(0, Compras.this));
                                return;
                            }
                            IntentIntegrator intentIntegrator = IntentIntegrator.forSupportFragment(Compras.this);
                            intentIntegrator.setCaptureActivity(CapturarCodigoBarra.class);
                            intentIntegrator.setOrientationLocked(false);
                            intentIntegrator.setCameraId(AppConfig.getCamaraScanner(getActivity()));
                            intentIntegrator.initiateScan();
                        }
                    });
                    break;
                } catch (Exception e3) {
                    Toast.makeText(getActivity(), R.string.error_codigo_reconocer, Toast.LENGTH_LONG).show();
                    return;
                }
            case R.id.btn_buscar_categoria:
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // A product picked from the category modal goes through the same name lookup and
                // agregarItem path as a search pick.
                productoCategoriaModal.showForSelection(new ProductoByCategoriaModal.OnSelectProducto() {
                    @Override
                    public void SetOnSelectProducto(Producto producto) {
                        sugerenciasContainer.setVisibility(View.GONE);
                        ViewItemProductoCompra item = itemsContainer.findViewWithTag(producto.getNombre());
                        buscarProductoAutoComplete.getText().clear();
                        agregarItem(item, producto, null);
                    }
                });
                break;
            case R.id.input_hora_compra:
                final Calendar hora;
                // The tagged Calendar itself is modified on confirmation, so the tag keeps the
                // same object with the new hour and minute and seconds set to 0.
                if (horaTextView.getTag() != null) {
                    hora = (Calendar) horaTextView.getTag();
                } else {
                    hora = Calendar.getInstance();
                }
                TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        if (view.isShown()) {
                            hora.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            hora.set(Calendar.MINUTE, minute);
                            hora.set(Calendar.SECOND, 0);
                            horaTextView.setTag(hora);
                            ViewHelper.formatDate(hora, formatoHora, horaTextView);
                        }
                    }
                },
                        hora.get(Calendar.HOUR_OF_DAY), hora.get(Calendar.MINUTE),
                        true);
                timePickerDialog.show();
                break;
            case R.id.input_fecha_compra:
                // The picked date becomes a new Calendar at midnight and replaces the tag; the
                // time of day is held separately in horaTextView.
                final Calendar fecha;
                if (fechaTextView.getTag() != null) {
                    fecha = (Calendar) fechaTextView.getTag();
                } else {
                    fecha = Calendar.getInstance();
                }
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        if (view.isShown()) {
                            GregorianCalendar fecha = new GregorianCalendar(year, monthOfYear, dayOfMonth);
                            // maxDia has 23:59:59 set by these calls. A picked day after it is
                            // refused. After moving it back 31 days, a day before it is refused,
                            // so a day 30 days earlier at 00:00 passes and one 31 days earlier
                            // fails.
                            Calendar maxDia = CalendarFactory.createWithFields(Calendar.HOUR_OF_DAY, 23, Calendar.MINUTE, 59);
                            maxDia.set(Calendar.SECOND, 59);
                            if (fecha.after(maxDia)) {
                                Toast.makeText(getActivity(), R.string.mnsj_fecha_futura, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            maxDia.add(Calendar.DATE, -31);
                            if (fecha.before(maxDia)) {
                                Toast.makeText(getActivity(), R.string.mnsj_fecha_antigua, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            fechaTextView.setTag(fecha);
                            ViewHelper.formatDate(fecha, formatoFecha, fechaTextView);
                        }
                    }
                }, fecha.get(Calendar.YEAR), fecha.get(Calendar.MONTH), fecha.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setTitle(getString(R.string.label_fecha_compra));
                datePickerDialog.show();
                break;
            case R.id.btn_nuevo_producto_compra: {
                // Opens Details on screen 1. Request code 4 makes onActivityResult clear the
                // search field and reload the catalog.
                Intent intent = new Intent(getActivity(), Details.class);
                intent.putExtra("fragment", 1);
                startActivityForResult(intent, 4, null);
                getActivity().overridePendingTransition(R.anim.abrir_detalle_entrada, R.anim.abrir_detalle_salida);
                break;
            }
            case R.id.btn_historial_compras: {
                Intent intent = new Intent(getActivity(), Details.class);
                intent.putExtra("fragment", 9);
                startActivityForResult(intent, 333);
                getActivity().overridePendingTransition(R.anim.abrir_detalle_entrada, R.anim.abrir_detalle_salida);
                break;
            }
            case R.id.btn_buscar_orden_compra: {
                // Opens Details on screen 26; a chosen folio returns with request code 555 and is
                // loaded by RequestOrdenCompraBD.
                Intent intent = new Intent(getActivity(), Details.class);
                intent.putExtra("fragment", 26);
                startActivityForResult(intent, 555);
                getActivity().overridePendingTransition(R.anim.abrir_detalle_entrada, R.anim.abrir_detalle_salida);
                break;
            }
            case R.id.label_input_forma_pago:
                formaPagoContainerView.requestFocus();
                // Selecting sets text and tag. An edit touches the field only when it is the
                // selected form, and a null name from the edit clears the selection.
                formaPagoListModal.showForListener(new FormaPagoListModal.OnFormaPagoListener() {
                    @Override
                    public void selectFormaPago(FormaPago formaPago) {
                        formaPagoTextView.setText(formaPago.getNombre());
                        formaPagoTextView.setTag(formaPago);
                    }

                    @Override
                    public void editFormaPago(FormaPago formaPago) {
                        FormaPago tmp = (FormaPago) formaPagoTextView.getTag();
                        if (tmp != null && tmp.getId() == formaPago.getId()) {
                            if (formaPago.getNombre() == null) {
                                formaPagoTextView.setText("");
                                formaPagoTextView.setTag(null);
                            } else {
                                formaPagoTextView.setText(formaPago.getNombre());
                                formaPagoTextView.setTag(formaPago);
                            }
                        }
                    }
                });

                break;
            case R.id.compra_btn_agendar_pago:

                // On API 33 and up, the notification permission is requested first. The answer
                // arrives with code 1041, whose handler calls agendarPagos.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1041);
                        return;
                    }
                }
                agendarPagos();
                break;
            default:
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                break;
        }
    }

    /**
     * Opens the payment scheduler for the remaining balance (total minus amount paid). A null
     * result means no total exists yet, so the scheduler is not shown. Events from the modal
     * replace eventosPago.
     */
    public final void agendarPagos() {
        final Float cambio = calcularCambio(montoPagoEditText.getText().toString());
        if (cambio == null) {
            Toast.makeText(getActivity(), getString(R.string.text_monto_sp), Toast.LENGTH_SHORT).show();
            return;
        }
        agendarPagosModal.showWithEvents(cambio, eventosPago, new AgendarPagosModal.OnEventsModal() {
            @Override
            public void done(List eventos, List pagos, boolean calendarizar) {
                eventosPago = eventos;
            }
        });
    }

    @Override
    public void onAddFechaCaducidad(Producto producto) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                productoPendiente = producto;
                requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1040);
                return;
            }
        }
        mostrarCaducidad(producto);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 7) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                seleccionarContacto();
            }
        } else if(requestCode == 1040) {
                mostrarCaducidad(productoPendiente);
        } else if(requestCode == 1041) {
                agendarPagos();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        final int count = itemsContainer.getChildCount();
        if (count > 0) {
            ArrayList<ItemProductoCompra> itemsCompra = new ArrayList(count);
            for (int i = 0; i < count; i++) {
                ViewItemProductoCompra item = (ViewItemProductoCompra) itemsContainer.getChildAt(i);
                itemsCompra.add(new ItemProductoCompra(item.getProducto(), item.getAddCantidad(), item.getPCompra(), item.getPVenta()));
            }
            outState.putParcelableArrayList("items_compra", itemsCompra);
            if (proveedorSeleccionado != null) {
                outState.putParcelable("proveedor", proveedorSeleccionado);
            }
            outState.putSerializable("fecha", (Calendar) fechaTextView.getTag());
            outState.putSerializable("hora", (Calendar) horaTextView.getTag());
            if (eventosPago != null && eventosPago.size() > 0) {
                outState.putParcelableArrayList("eventos_pago", (ArrayList) eventosPago);
            }
            outState.putParcelable("forma_pago", (FormaPago) formaPagoTextView.getTag());
            outState.putLong("id_orden_compra", idOrdenCompra);
        }
    }

    public final void mostrarCaducidad(Producto producto) {
        // Looks up type-3 events whose clave is the product key, on the calling thread between
        // showing and dismissing the progress dialog, and shows them in the expiry modal.
        ContentValues caducidadWhere = new ContentValues();
        caducidadWhere.put("clave", producto.getKey());
        caducidadWhere.put("tipo", Integer.valueOf(3));
        progresoDialog.show();
        List eventos = Evento.findEventos(getActivity(), 3, caducidadWhere);
        progresoDialog.dismiss();
        productoCaducidadModal.showEvents(producto, eventos);
    }

    public final void seleccionarContacto() {
        // Without READ_CONTACTS it only requests it with code 7. The granted answer calls back
        // here, and the picked contact returns to onActivityResult under the same code 7.
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            this.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 7);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            try {
                startActivityForResult(intent, 7);
            } catch (Exception e) {
                Toast.makeText(getActivity(), R.string.error_al_cargar_contacto, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

        } else {
            Toast.makeText(getActivity(), R.string.error_al_cargar_contacto, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks for final confirmation, passing whether the purchase is cash. The answer decides
     * between building a PDF report and showing the success modal; either way the request is first
     * stored in the database.
     */
    public final void confirmarGuardar() {
        boolean tuple = tipoPagoRadioGroup.getCheckedRadioButtonId() == R.id.radio_contado;
        Mensaje.confirmarGuardado(getActivity(), tuple, new Mensaje.TaskPostMsjResultBoolean() {
            @Override
            public void postMsjResult(boolean resp) {
                final DateFormat formatoFecha = Compras.this.formatoFecha;
                progresoDialog.show();
                ArrayList<CompraProducto> productos = new ArrayList<>();
                // Rows are copied in on-screen order with key, name, both prices and the quantity
                // from getAddCantidad.
                for (int i = 0; i < itemsContainer.getChildCount(); i++) {
                    ViewItemProductoCompra item = (ViewItemProductoCompra) itemsContainer.getChildAt(i);
                    Producto producto = item.getProducto();
                    productos.add(new CompraProducto(producto.getKey(),
                            producto.getNombre(), item.getPCompra(), item.getPVenta(), item.getAddCantidad()));
                }

                String fecha;
                String hora;
                DateFormat formatoHora = new SimpleDateFormat("HH:mm:ss", Locale.US);
                // With manual date/time shown, the tagged values are used and the time includes
                // seconds (HH:mm:ss). Otherwise the current moment is stored as HH:mm.
                if (fechaHoraContainer.getVisibility() == View.VISIBLE) {
                    Calendar c;
                    if (fechaTextView.getTag() != null) {
                        c = (Calendar) fechaTextView.getTag();
                    } else {
                        c = Calendar.getInstance();
                    }
                    fecha = formatoFecha.format(c.getTime());
                    Calendar h;
                    if (horaTextView.getTag() != null) {
                        h = (Calendar) horaTextView.getTag();
                    } else {
                        h = Calendar.getInstance();
                    }
                    hora = formatoHora.format(h.getTime());
                } else {
                    Calendar ahora = Calendar.getInstance();
                    fecha = formatoFecha.format(ahora.getTime());
                    hora = Compras.this.formatoHora.format(ahora.getTime());
                }

                int tipoCompra; // 1 == contado | 2 == credito
                if (tipoPagoRadioGroup.getCheckedRadioButtonId() == R.id.radio_contado) {
                    tipoCompra = 1;
                } else {
                    tipoCompra = 2;
                }

                JSONArray pagos = new JSONArray();
                // A credit purchase stores the amount already paid as the first payment entry,
                // {"f": date and time, "p": amount}. A zero or unparsable amount leaves the array
                // empty.
                if (tipoCompra == 2) {
                    try {
                        JSONObject abono1 = new JSONObject();
                        float montoAbono1 = Float.parseFloat(montoPagoEditText.getText().toString());
                        if (montoAbono1 > 0) {
                            abono1.put("f", fecha + " " + hora);
                            abono1.put("p", Float.valueOf(montoAbono1));
                            pagos.put(abono1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                String nombreProveedor;
                long folioProveedor = 0;
                // A selected supplier contributes its contact name and folio; free text is stored
                // with folio 0.
                if (proveedorSeleccionado != null) {
                    nombreProveedor = proveedorSeleccionado.getContacto();
                    folioProveedor = proveedorSeleccionado.getFolio();
                } else {
                    nombreProveedor = proveedorAutoComplete.getText().toString().trim();
                }

                if (total == null) {
                    actualizarTotales();
                    Log.d("traza", "verificacion total null");
                }


                CompraPedido compraPedido = new CompraPedido(0, fecha, total, hora, tipoCompra, nombreProveedor, folioProveedor, pagos.toString(), productos);
                compraPedido.setFormaPago((FormaPago) formaPagoTextView.getTag());
                compraPedido.setInfo(observacionesEditText.getText().toString().trim());
                // insert returns the new folio, and only a positive one counts as stored. Events,
                // order deletion, report and reset happen only after that.
                long folioPedido = compraPedido.insert(getActivity());
                compraPedido._setFolio(folioPedido);

                if (folioPedido > 0) {
                    // Each scheduled event is tied to the new folio as its clave with payment type
                    // 2 before saving, but only when getStatus() returns 2.
                    if (compraPedido.getStatus() == 2 && eventosPago != null && eventosPago.size() > 0) {
                        for (Evento evento : (List<Evento>) eventosPago) {
                            evento.setClave(String.valueOf(compraPedido.getFolio()));
                            evento.setTipoPago(2);
                            evento.save(getActivity(), true);
                        }
                    }
                    // A purchase made from a loaded stored order removes that order row, so it is
                    // not offered again.
                    if (idOrdenCompra != 0) {
                        try {
                            new BD_MiNegocio(getActivity()).deleteRows("pedido", "folio=" + String.valueOf(idOrdenCompra));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (resp) {
                        try {
                            new ReportePDF(getActivity()).buildOrderReport(compraPedido);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Mensaje.showTextMessage(getActivity(), getString(R.string.error_pdf), null);
                        }
                    } else {
                        succesModal.showSuccess(getActivity(), getString(R.string.suceso_compra));
                    }
                    // Resets the form and reloads the catalog so stock quantities reflect the
                    // stored purchase.
                    limpiarFormulario();
                    new RequestBD().execute();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.error_db), Toast.LENGTH_SHORT).show();
                }
                progresoDialog.dismiss();
            }
        });
    }

    /**
     * Runs before confirmarGuardar. When a supplier name was typed but none was selected, and
     * "confirmar_cliente_sin_registro" is on (the default), it asks whether to register it.
     * Register stores a supplier with only the normalized name and then saves; Continue saves with
     * the free text.
     */
    public final void confirmarSinProveedor() {
        if (proveedorSeleccionado == null
                && !ValidarInput.isBlank(proveedorAutoComplete.getText().toString())
                && getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("confirmar_cliente_sin_registro", true)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_confirmacion_registro_proveedor, null, false);
            AppCompatCheckBox checkBox = dialogView.findViewById(R.id.no_volver_a_mostrar);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Ticking the box stores false, so this dialog is skipped from then on.
                    AppConfig.setConfirmarClienteSinRegistro(getActivity(), !isChecked);
                }
            });
            builder.setView(dialogView);
            builder.setPositiveButton(R.string.text_registrar, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    proveedorSeleccionado = new Proveedor(-1, "", ReglasDeValidacion.normalizarTexto(proveedorAutoComplete.getText().toString().trim()), "", "", "", "");
                    if (proveedorSeleccionado.insertar(getActivity())) {
                        ((AdapterAutoCompleteProveedor) proveedorAutoComplete.getAdapter()).addSupplier(proveedorSeleccionado);
                        proveedorAutoComplete.setEnabled(false);
                        confirmarGuardar();
                    } else {
                        Toast.makeText(getActivity(), R.string.error_registrar_proveedor, Toast.LENGTH_LONG).show();
                        // A failed insert leaves no supplier selected and does not save; the user
                        // can press save again.
                        proveedorSeleccionado = null;
                    }
                }
            });
            builder.setNegativeButton(R.string.text_continuar, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    confirmarGuardar();
                }
            });
            AlertDialog visualizador = builder.create();
            visualizador.show();
        } else {
            confirmarGuardar();
        }
    }

    /**
     * Inserts the supplier, adds it to the autocomplete list and makes it the locked selection. On
     * a failed insert, the form is left unchanged apart from the error toast.
     */
    public final void seleccionarProveedor(Proveedor proveedor, AdapterAutoCompleteProveedor proveedorAdapter) {
        if (proveedor.insertar(getActivity())) {
            proveedorAdapter.addSupplier(proveedor);
            proveedorAutoComplete.setText(proveedor.getContacto());
            proveedorAutoComplete.setEnabled(false);
            proveedorSeleccionado = proveedor;
        } else {
            Toast.makeText(getActivity(), R.string.error_db, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Warns that a phone or e-mail already exists. The positive button passes the existing
     * supplier to DialogClickListener with code 5; the negative one passes the new supplier and
     * the adapter to FragmentDialogClickListener with code 2.
     */
    public final void mostrarProveedorDuplicado(String value, Proveedor proveedor, Proveedor proveedorDuplicado, AdapterAutoCompleteProveedor proveedoresAdapter) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage(value);
        alertDialogBuilder.setPositiveButton(R.string.text_usar_existente, new DialogClickListener(5, this, proveedorDuplicado));
        alertDialogBuilder.setNegativeButton(R.string.text_registrar_duplicado, new FragmentDialogClickListener(this, proveedor, proveedoresAdapter, 2));
        alertDialogBuilder.create().show();
    }

    /**
     * Loads a stored purchase order by folio into the form, replacing all rows. Products are
     * matched by key in the category modal, which RequestBD must have filled first.
     */
    class RequestOrdenCompraBD extends AsyncTask<Void, Void, Void> {

        public final long idOrdenCompra;
        public OrdenCompra ordenCompra;
        public Proveedor proveedor;
        public ProgressDialog progreso;

        public RequestOrdenCompraBD(long idOrdenCompra) {
            this.idOrdenCompra = idOrdenCompra;
        }

        @Override
        public final void onPreExecute() {
            progreso = new ProgressDialog(getActivity());
            progreso.setCanceledOnTouchOutside(false);
            progreso.show();
        }

        @Override
        public final Void doInBackground(Void... voids) {
            // espera, con un máximo de tres intentos, a que termine la carga del catálogo de productos
            int intentos = 1;
            // Sleeps 1.5 s and then counts a try. It keeps waiting while the main progress dialog
            // is showing or no categories exist yet, up to three sleeps (4.5 s in all), then goes
            // on regardless.
            while (true) {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                Log.d("traza", "slep");
                ++intentos;
                if (intentos < 4 && (progresoDialog.isShowing() || productoCategoriaModal.categorias == null)) continue;
                break;
            }
            List<ProductoByCategoria> pbc = productoCategoriaModal.categorias;
            // With no catalog loaded, no order is read, so onPostExecute sees a null order and
            // leaves the form untouched.
            if(pbc == null || pbc.size() == 0) {
                Log.d("traza", "sin productos");
                return null;
            }
            ordenCompra = (OrdenCompra) OrdenCompra.findByFolio(getActivity(), this.idOrdenCompra).get(0);
            Log.d("traza", "idPro:" + ordenCompra.idProveedor);
            // An order with supplier id 0 has only the free-text name, which onPostExecute puts
            // back into the editable field.
            proveedor = ordenCompra.idProveedor == 0 ? null : Proveedor.buscarPorFolio(getActivity(), ordenCompra.idProveedor);
            return null;
        }

        @Override
        public final void onPostExecute(Void result) {
            progreso.dismiss();
            if (ordenCompra != null && ordenCompra.getProductos() != null && ordenCompra.getProductos().size() != 0) {
                sugerenciasContainer.setVisibility(View.GONE);
                resumenContainer.setVisibility(View.VISIBLE);
                itemsContainer.removeAllViews();
                if (proveedor == null) {
                    proveedorSeleccionado = null;
                    proveedorAutoComplete.setText(ordenCompra.nombreProveedor);
                    proveedorAutoComplete.setEnabled(true);
                } else {
                    proveedorSeleccionado = proveedor;
                    proveedorAutoComplete.setText(proveedor.getContacto());
                    proveedorAutoComplete.setEnabled(false);
                }
                ArrayList<CompraProducto> productos = (ArrayList<CompraProducto>) ordenCompra.getProductos();
                for (CompraProducto compraProducto : productos) {
                    // Products no longer in the catalog are skipped silently. Only quantity and
                    // purchase price are filled; the sale price stays empty.
                    Producto producto = productoCategoriaModal.findByKey(compraProducto.getKey());
                    if (producto == null) {
                        continue;
                    }
                    ViewItemProductoCompra item = new ViewItemProductoCompra(getActivity(), producto);
                    item.cantidadInput.setText(formatoCantidad.format.format(compraProducto.getAddCantidad()));
                    item.precioCompraInput.setText(formatoCantidad.format.format(compraProducto.getPCompra()));
                    item.setOnChangeItemListener(Compras.this);
                    item.setTag(producto.getNombre());
                    itemsContainer.addView(item);
                }
                actualizarTotales();
                // Recording the folio makes a later successful save delete this stored order.
                Compras.this.idOrdenCompra = this.idOrdenCompra;
            }
        }
    }

    /**
     * Callback that agregarItem runs after the row's quantity field has been focused.
     */
    public interface OnPostAddItem {
        void setOnPostAddItem();
    }
}
