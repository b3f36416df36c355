/*
 * Builds and saves one sale. onCreateView reads the settings and creates the modals, and
 * onViewCreated binds the views, sends the listed clicks to onClick, resets the form and starts
 * RequestBD to fill the product and client autocompletes. Rows arrive through addProductoItem from
 * the autocomplete, the category and service modals or a scanned or typed key (RequestProductBD),
 * and every row change calls onChange, so actualizarTotales keeps total and the balance label in
 * step. State is spread over fields and view tags: txtFormaPago holds the FormaPago, txtFecha and
 * txtHora hold Calendars, and btnDescuentoTotal holds a Boolean that is false while the whole-sale
 * discount is applied. Saving runs from the save button through validarVenta and confirmarPago,
 * and guardarVenta inserts the sale.
 */
package com.solsavel.minegocio.fragment.ventas;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.solsavel.minegocio.Details;
import com.solsavel.minegocio.Main;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.adapter.AdapterAutoComplete;
import com.solsavel.minegocio.adapter.AdapterAutoCompleteCliente;
import com.solsavel.minegocio.modal.AccesoModal;
import com.solsavel.minegocio.modal.AgendarPagosModal;
import com.solsavel.minegocio.modal.DescuentoTotalModal;
import com.solsavel.minegocio.modal.EtiquetaModal;
import com.solsavel.minegocio.modal.FormaPagoListModal;
import com.solsavel.minegocio.modal.LectorModal;
import com.solsavel.minegocio.modal.ProductoByCategoriaModal;
import com.solsavel.minegocio.modal.ServicioListModal;
import com.solsavel.minegocio.modelo.Cliente;
import com.solsavel.minegocio.modelo.Evento;
import com.solsavel.minegocio.modelo.FormaPago;
import com.solsavel.minegocio.modelo.Producto;
import com.solsavel.minegocio.modelo.ProductoByCategoria;
import com.solsavel.minegocio.modelo.Servicio;
import com.solsavel.minegocio.modelo.Venta;
import com.solsavel.minegocio.modelo.VentaProducto;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FechaHoraFormato;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ReglasDeValidacion;
import com.solsavel.minegocio.util.ReportePDF;
import com.solsavel.minegocio.util.ValidarInput;
import com.solsavel.minegocio.view.ViewItemProductoVenta;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AccessValidationCallback;
import unnamed.DialogClickListener;
import unnamed.FragmentDialogClickListener;
import unnamed.SalesCallback;
import unnamed.ViewHelper;

/**
 * The sale screen: product and service rows (ViewItemProductoVenta, kept in itemsVenta), client,
 * payment method, tag, date, cash or credit with a first payment and scheduled payments. total is
 * null while any row lacks a subtotal.
 */
public class AgregarVenta extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        ViewItemProductoVenta.OnChangeItemListener {

    public AutoCompleteTextView autoCompleteProducto, autoCompleteCliente;
    public AdapterAutoComplete adapterProductos;
    public ScrollView scrollVenta;
    public ViewGroup contenedorItems;
    public View panelVacio, contenedorTotales, contenedorCredito, contenedorFechaHora, focusAnchor, btnQuitarCliente;
    public TextView txtTotal, txtSaldo, txtFormaPago, txtEtiqueta, txtFecha, txtHora;
    public EditText inputPago, campoNota;
    public Button btnDescuentoTotal;
    public RadioGroup radioTipoVenta;
    /**
     * One loading dialog shared by RequestBD and guardarVenta. It is made non-cancellable in
     * onCreateView, so only code dismisses it.
     */
    public ProgressDialog dialogoCarga;
    /**
     * formatoMoneda follows the currency-format setting. formatoCantidad is built with 1 and is
     * used for quantities and for the prices written back into rows.
     */
    public FormatoDecimal formatoMoneda, formatoCantidad;
    public String simboloMoneda;
    public LectorModal lectorModal;
    public ServicioListModal servicioListModal;
    public ProductoByCategoriaModal productoCategoriaModal;
    public FormaPagoListModal formaPagoListModal;
    public EtiquetaModal etiquetaModal;
    public AgendarPagosModal agendarPagosModal;
    public DescuentoTotalModal descuentoTotalModal;
    public AccesoModal accesoModal;
    public Cliente clienteSeleccionado;
    /** Rows of the sale in screen order. */
    public final ArrayList<ViewItemProductoVenta> itemsVenta = new ArrayList<>();
    /**
     * Written only by actualizarTotales and limpiarVenta. calcularSaldo, the discount modal and
     * the saved Venta read it, so they see the last computed sum.
     */
    public Float total;
    /**
     * Scheduled payments handed back by AgendarPagosListener. It is null until scheduled, reset by
     * limpiarVenta, and stored only when a credit sale is saved.
     */
    public List eventosPago;
    /** Folio of the quote loaded into the sale; 0 when none. */
    public long idCotizacion;
    /** Continuous in-app scanning (LectorModal), restarted after each code. */
    public boolean usarPrecioVariable;
    /**
     * Read once in onCreateView, so a changed setting applies when the view is created again.
     */
    public boolean cantidadDefault;
    /** Answer of the save confirmation: whether a PDF of the sale is wanted. */
    public boolean generarPdf;
    /**
     * Locale.US keeps the digits of the stored date and time strings the same whatever the device
     * language.
     */
    public final SimpleDateFormat formatoFecha = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    public final SimpleDateFormat formatoHora = new SimpleDateFormat("HH:mm", Locale.US);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        formatoMoneda = new FormatoDecimal(AppConfig.getTipoFormato(getActivity()));
        formatoCantidad = new FormatoDecimal(1);
        simboloMoneda = AppConfig.getSimboloMoneda(getActivity());
        usarPrecioVariable = AppConfig.getCamaraScannerContinuo(getActivity());
        // Settings not covered by AppConfig are read straight from the "config" preferences.
        cantidadDefault = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("venta_cantidad_default", false);
        dialogoCarga = new ProgressDialog(getActivity());
        dialogoCarga.setCancelable(false);
        dialogoCarga.setCanceledOnTouchOutside(false);
        lectorModal = new LectorModal(getActivity());
        servicioListModal = new ServicioListModal(getActivity());
        productoCategoriaModal = new ProductoByCategoriaModal(getActivity(), true);
        formaPagoListModal = new FormaPagoListModal(getActivity());
        etiquetaModal = new EtiquetaModal(getActivity());
        agendarPagosModal = new AgendarPagosModal(getActivity(), formatoMoneda, simboloMoneda, new FechaHoraFormato());
        descuentoTotalModal = new DescuentoTotalModal(getActivity(), simboloMoneda, formatoMoneda, new DescuentoTotalListener(this));
        accesoModal = new AccesoModal(getActivity());
        return inflater.inflate(R.layout.fragment_agregar_venta, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        scrollVenta = view.findViewById(R.id.scroll_venta);
        autoCompleteProducto = view.findViewById(R.id.input_producto_venta);
        // The product adapter starts empty and is filled by RequestBD.onPostExecute.
        adapterProductos = new AdapterAutoComplete(true, simboloMoneda, formatoMoneda);
        autoCompleteProducto.setAdapter(adapterProductos);
        autoCompleteProducto.setOnItemClickListener(this);
        // A scanner that ends each code with a newline needs multi-line input to deliver it.
        if (AppConfig.getLectorSalto(getActivity())) {
            // The OR keeps the field's existing input flags and only adds multi-line.
            autoCompleteProducto.setInputType(autoCompleteProducto.getInputType() | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            adapterProductos.detectSaltoLinea = new SaltoLineaSearchListener(this);
        }
        autoCompleteCliente = view.findViewById(R.id.input_cliente_venta);
        autoCompleteCliente.setAdapter(new AdapterAutoCompleteCliente());
        autoCompleteCliente.setOnItemClickListener(this);
        contenedorItems = view.findViewById(R.id.contenedor_items);
        panelVacio = view.findViewById(R.id.panel_vacio);
        contenedorTotales = view.findViewById(R.id.contenedor_totales);
        contenedorCredito = view.findViewById(R.id.contenedor_credito);
        contenedorFechaHora = view.findViewById(R.id.contenedor_fecha_hora);
        focusAnchor = view.findViewById(R.id.focus_anchor);
        btnQuitarCliente = view.findViewById(R.id.btn_quitar_cliente);
        txtTotal = view.findViewById(R.id.txt_total_venta);
        txtSaldo = view.findViewById(R.id.txt_saldo);
        txtFormaPago = view.findViewById(R.id.txt_forma_pago);
        txtEtiqueta = view.findViewById(R.id.txt_etiqueta);
        txtFecha = view.findViewById(R.id.txt_fecha);
        txtHora = view.findViewById(R.id.txt_hora);
        inputPago = view.findViewById(R.id.input_pago_venta);
        inputPago.addTextChangedListener(new SaldoTextWatcher(this));
        inputPago.setHint(simboloMoneda);
        campoNota = view.findViewById(R.id.campo_nota);
        btnDescuentoTotal = view.findViewById(R.id.btn_descuento_total);
        radioTipoVenta = view.findViewById(R.id.radio_tipo_venta);
        // The credit section is shown only while the credit option is checked. The check of cash
        // in limpiarVenta hides it again.
        radioTipoVenta.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                contenedorCredito.setVisibility(checkedId == R.id.radio_credito ? View.VISIBLE : View.GONE);
            }
        });
        // Date and time are chosen by hand only with the venta_fecha_manual setting.
        contenedorFechaHora.setVisibility(getActivity().getSharedPreferences("config", Context.MODE_PRIVATE)
                .getBoolean("venta_fecha_manual", false) ? View.VISIBLE : View.GONE);
        // Each id here is routed by id in onClick. An id with no branch there only hides the
        // keyboard.
        int[] botones = {R.id.btn_limpiar_producto, R.id.btn_scan_venta, R.id.btn_categoria_venta, R.id.btn_servicio_venta,
                R.id.btn_quitar_cliente, R.id.btn_cliente_venta, R.id.btn_info_cliente, R.id.btn_plantilla_venta,
                R.id.btn_cotizacion_venta, R.id.btn_descuento_total, R.id.btn_precios_venta, R.id.btn_agendar_pagos,
                R.id.txt_forma_pago, R.id.btn_limpiar_forma_pago, R.id.txt_etiqueta, R.id.btn_limpiar_etiqueta,
                R.id.txt_fecha, R.id.txt_hora, R.id.btn_guardar_venta, R.id.btn_cancelar_venta};
        for (int id : botones) {
            view.findViewById(id).setOnClickListener(this);
        }
        // The host activity is cast to Main for its action bar.
        ActionBar actionBar = ((Main) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.ventas);
        }
        // Resetting here fills the default date, time and payment method before RequestBD loads
        // data. It must follow the view lookups above because it writes to those views.
        limpiarVenta();
        new RequestBD().execute();
    }

    /**
     * Empties the form for a new sale: no rows, no client, cash, today's date and time, the
     * default payment method.
     */
    public final void limpiarVenta() {
        // The views and the itemsVenta list are cleared together so that indices in itemsVenta
        // keep matching the screen.
        contenedorItems.removeAllViews();
        itemsVenta.clear();
        panelVacio.setVisibility(View.VISIBLE);
        contenedorTotales.setVisibility(View.GONE);
        total = null;
        txtTotal.setText("...");
        txtSaldo.setText("...");
        inputPago.getText().clear();
        // Checking cash also fires the radio listener, which hides the credit section.
        radioTipoVenta.check(R.id.radio_contado);
        autoCompleteCliente.getText().clear();
        autoCompleteCliente.setEnabled(true);
        btnQuitarCliente.setVisibility(View.GONE);
        clienteSeleccionado = null;
        eventosPago = null;
        idCotizacion = 0;
        campoNota.getText().clear();
        txtEtiqueta.setText("");
        btnDescuentoTotal.setText("+%");
        // A true tag means the whole-sale discount is not applied, so the next press of the button
        // applies it.
        btnDescuentoTotal.setTag(true);
        txtFormaPago.setText("");
        txtFormaPago.setTag(null);
        // A default id of 0 or less leaves the payment method empty with a null tag.
        long id = AppConfig.getFormaPagoDefault(getActivity());
        if (id > 0) {
            FormaPago fp = new FormaPago(getActivity(), id);
            txtFormaPago.setText(fp.getNombre());
            txtFormaPago.setTag(fp);
        }
        // The same Calendar object backs both tags. The time picker in onClick works on a clone.
        Calendar ahora = Calendar.getInstance();
        txtFecha.setTag(ahora);
        ViewHelper.formatDate(ahora, formatoFecha, txtFecha);
        txtHora.setTag(ahora);
        ViewHelper.formatDate(ahora, formatoHora, txtHora);
    }

    /**
     * Adds item as a new row, or, when a row for the same product or service exists, focuses that
     * row instead. With venta_cantidad_default or continuous scanning the quantity starts at 1 and
     * a repeated product adds 1.
     */
    public final void addProductoItem(ViewItemProductoVenta item, OnPostAddItem callback) {
        // The empty panel is hidden before the duplicate check, so it goes away even when an
        // existing row absorbs the item.
        panelVacio.setVisibility(View.GONE);
        for (int i = 0; i < itemsVenta.size(); i++) {
            ViewItemProductoVenta existente = itemsVenta.get(i);
            // Rows match on type and product name, not key, so two products of the same type with
            // the same name end up in one row.
            if (existente.getTipo() == item.getTipo() && existente.getProducto().getNombre().equals(item.getProducto().getNombre())) {
                if (cantidadDefault || usarPrecioVariable) {
                    Float cantidad = existente.getCantidad();
                    // A blank quantity counts as 0, so it becomes 1, and 2 becomes 3.
                    existente.cantidadInput.setText(formatoCantidad.format.format((cantidad == null ? 0f : cantidad) + 1f));
                }
                existente.cantidadInput.clearFocus();
                // Posting to the scroll view runs the scroll to row i after pending layout, and
                // passes the callback on.
                scrollVenta.post(new ScrollToItemRunnable(this, i, callback));
                return;
            }
        }
        // The default quantity is written before this fragment is attached as the row's listener,
        // and totals are then recomputed explicitly below.
        if (cantidadDefault || usarPrecioVariable) {
            item.cantidadInput.setText("1");
        }
        item.setChangeItem(this);
        contenedorItems.addView(item);
        itemsVenta.add(item);
        contenedorTotales.setVisibility(View.VISIBLE);
        // A new row without a price sets total back to null and shows "..." until a price is
        // typed.
        actualizarTotales();
        scrollVenta.post(new FocusItemRunnable(item, callback));
    }

    /**
     * Sums the row subtotals into total; false (and total null) while a row has none.
     */
    public final boolean actualizarTotales() {
        // Subtotals 10.5 and 4 give a total of 14.5, and with 5 typed as the first payment the
        // balance label shows 9.5.
        float suma = 0;
        for (ViewItemProductoVenta item : itemsVenta) {
            Float subTotal = item.getSubTotal();
            // The first row without a subtotal stops the sum. With no rows at all the sum is 0 and
            // the result is true, which is why saving also checks that the list is not empty.
            if (subTotal == null) {
                total = null;
                txtTotal.setText("...");
                txtSaldo.setText("...");
                return false;
            }
            suma += subTotal;
        }
        total = suma;
        txtTotal.setText(formatoMoneda.format.format(suma));
        // total was just set, so calcularSaldo cannot return null here.
        txtSaldo.setText(formatoMoneda.format.format(calcularSaldo().floatValue()));
        return true;
    }

    /**
     * What stays owed after the first payment typed in inputPago, never below 0. Null while total
     * is null.
     */
    public final Float calcularSaldo() {
        try {
            // A blank or non-numeric payment throws and falls to the catch, which returns the
            // whole total. With a null total, the subtraction also throws and null is returned.
            float pago = Float.parseFloat(inputPago.getText().toString());
            // With total 100, a payment of 30 gives 70 and a payment of 120 gives 0.
            return total - pago > 0 ? total - pago : 0f;
        } catch (Exception e) {
            return total;
        }
    }

    @Override
    public void onChange() {
        actualizarTotales();
    }

    @Override
    public void onDelete(ViewItemProductoVenta item) {
        // The row fades out first, and RemoveItemAnimationListener receives the fragment and the
        // row.
        Animation animation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
        animation.setAnimationListener(new RemoveItemAnimationListener(this, item));
        item.startAnimation(animation);
    }

    @Override
    public void onDescuento(EditText precioView, Button button, float pVenta) {
        // The discount is behind the access key when access_descuento is set.
        if (AppConfig.getAccessDescuento(getActivity())) {
            accesoModal.requestAccess(getActivity(), new AccessValidationCallback(this, precioView, button, pVenta, 1));
        } else {
            mostrarDialogoDescuento(precioView, button, pVenta);
        }
    }

    /**
     * Asks a percentage off pVenta; applying it writes the discounted price into precioView.
     */
    public final void mostrarDialogoDescuento(EditText precioView, Button button, float pVenta) {
        AlertDialog dialogo = new AlertDialog.Builder(getActivity()).create();
        View vista = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_descuento_venta, null, false);
        EditText porcentaje = vista.findViewById(R.id.input_descuento);
        TextView txtResultado = vista.findViewById(R.id.txt_precio_descuento);
        txtResultado.setText(simboloMoneda + "...");
        // The watcher gets the list price and the result label, so the preview follows the
        // percentage as it is typed.
        porcentaje.addTextChangedListener(new DescuentoPorcentajeWatcher(this, porcentaje, pVenta, txtResultado, simboloMoneda));
        DescuentoDialogListener listener = new DescuentoDialogListener(this, precioView, porcentaje, txtResultado, button, dialogo);
        vista.findViewById(R.id.btnAplicar).setOnClickListener(listener);
        vista.findViewById(R.id.btnCancelar).setOnClickListener(listener);
        dialogo.setView(vista);
        dialogo.show();
    }

    @Override
    public void onListPrecios(EditText precioView, Producto producto) {
        try {
            // The extra prices are a JSON array of numbers. Malformed JSON or a non-numeric entry
            // lands in the catch, and no dialog opens.
            JSONArray array = new JSONArray(producto.getPreciosVentaJson());
            Double[] precios = new Double[array.length()];
            for (int i = 0; i < precios.length; i++) {
                precios[i] = array.getDouble(i);
            }
            AlertDialog dialogo = new AlertDialog.Builder(getActivity()).create();
            ListView lista = new ListView(getActivity());
            lista.setAdapter(new PreciosAdapter(this, precios, simboloMoneda));
            lista.setOnItemClickListener(new PrecioItemClickListener(this, precioView, precios, dialogo));
            dialogo.setView(lista);
            dialogo.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onShowInfo(Producto producto) {
        // Product info always asks for the access key, whatever the discount setting.
        accesoModal.requestAccess(getActivity(), new InfoProductoAccessListener(this, producto));
    }

    /**
     * Shows the product's key, stock and prices.
     */
    public final void mostrarInfoProducto(Producto producto) {
        Mensaje.showTextMessage(getActivity(), producto.getNombre() + "\n\n" + getString(R.string.venta_info_clave) + ": "
                + (producto.getKey() == null ? "" : producto.getKey()) + "\n#" + formatoCantidad.format.format(producto.getCantidad())
                + "\n" + simboloMoneda + formatoMoneda.format.format(producto.getPVenta()), null);
    }

    /** Called once the access key allowed a discount on the whole sale. */
    public final void aplicarDescuento() {
        // The modal needs a complete total, so every row must have a subtotal first.
        if (actualizarTotales()) {
            descuentoTotalModal.showForTotal(total);
        } else {
            Toast.makeText(getActivity(), R.string.empty_price_item_venta, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Takes factor (0.25 = 25 %) off every row's list price and marks the button as applied.
     */
    public final void alternarDescuentoTotal(Float factor) {
        for (ViewItemProductoVenta item : itemsVenta) {
            // The discount is taken off each product's list price, not the price now in the row. A
            // list price of 80 with factor 0.25 becomes 60 even if the row was edited.
            item.precioInput.setText(formatoCantidad.format.format(item.getProducto().getPVenta() * (1f - factor)));
        }
        btnDescuentoTotal.setText("-%");
        btnDescuentoTotal.setBackgroundResource(R.drawable.boton_redondeado_xdesc);
        // A false tag makes the next press of the button undo the discount in onClick.
        btnDescuentoTotal.setTag(false);
    }

    /**
     * Binds cliente to the sale after saving it as a new client.
     */
    public final void selectCliente(Cliente cliente, AdapterAutoCompleteCliente adapter) {
        // The client is saved before being bound. If saving fails, only a toast is shown and the
        // sale keeps its current client.
        if (cliente.save(getActivity())) {
            // adapter may be null, and then only the sale's client fields change.
            if (adapter != null) adapter.addClient(cliente);
            autoCompleteCliente.setText(cliente.getNombre());
            autoCompleteCliente.setEnabled(false);
            btnQuitarCliente.setVisibility(View.VISIBLE);
            clienteSeleccionado = cliente;
        } else {
            Toast.makeText(getActivity(), R.string.msj_cliente_save_error, Toast.LENGTH_LONG).show();
        }
    }

    /** Use the existing client, or register the new one anyway. */
    public final void showDuplicateClienteDialog(String campo, Cliente nuevo, Cliente existente, AdapterAutoCompleteCliente adapter) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(campo + ": " + existente.getNombre());
        builder.setPositiveButton(R.string.text_usar_existente, new DialogClickListener(1, this, existente));
        builder.setNegativeButton(R.string.text_registrar_duplicado, new FragmentDialogClickListener(this, nuevo, adapter, 1));
        builder.create().show();
    }

    /** Opens the phone's contacts; the pick comes back with request code 7. */
    public final void seleccionarContacto() {
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            // Without permission, the request uses code 7, and a grant in
            // onRequestPermissionsResult calls this method again.
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 7);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        try {
            // The catch shows a toast when no activity can handle the pick.
            startActivityForResult(intent, 7);
        } catch (Exception e) {
            Toast.makeText(getActivity(), R.string.error_al_cargar_contacto, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * With a typed client that isn't registered, offers to register it first (unless turned off);
     * then goes on to confirmarPago.
     */
    public final void validarVenta() {
        // The unboxing needs a non-null total. The save path reaches here only after
        // actualizarTotales succeeded.
        float saldo = calcularSaldo();
        // The prompt appears only for a typed name with no client selected, and while
        // confirmar_cliente_sin_registro is on. That setting defaults to true.
        if (clienteSeleccionado == null && !ValidarInput.isBlank(autoCompleteCliente.getText().toString())
                && getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("confirmar_cliente_sin_registro", true)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            View vista = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_confirmacion_registro_cliente, null, false);
            ((AppCompatCheckBox) vista.findViewById(R.id.no_volver_a_mostrar)).setOnCheckedChangeListener(new ConfirmarClienteCheckListener(this));
            builder.setView(vista);
            // Both answers carry the balance already computed, so they go on with the same figure.
            builder.setPositiveButton(R.string.text_registrar, new RegistrarClienteListener(this, saldo));
            builder.setNegativeButton(R.string.text_continuar, new ContinuarPagoListener(this, saldo));
            builder.create().show();
        } else {
            confirmarPago(saldo);
        }
    }

    /** Last confirmation; its checkbox answers whether a PDF is wanted. */
    public final void confirmarPago(float saldo) {
        // Whether the sale is cash is passed to the confirmation as a flag.
        Mensaje.confirmarGuardado(getActivity(), radioTipoVenta.getCheckedRadioButtonId() == R.id.radio_contado, new GuardarVentaCallback(this));
    }

    /**
     * Inserts the sale and its lines, then its scheduled payments, and offers the history or a
     * new sale. A credit sale keeps the first payment in pagos.
     */
    public final void guardarVenta(boolean pdf) {
        // The answer is kept for generarReporte, which runs later.
        generarPdf = pdf;
        dialogoCarga.show();
        // The picked date and time are used only while the manual section is visible. Otherwise
        // the current moment is used.
        Calendar fecha = contenedorFechaHora.getVisibility() == View.VISIBLE ? (Calendar) txtFecha.getTag() : Calendar.getInstance();
        // Without manual entry the time comes from the same instant as the date.
        Calendar hora = contenedorFechaHora.getVisibility() == View.VISIBLE ? (Calendar) txtHora.getTag() : fecha;
        String strFecha = formatoFecha.format(fecha.getTime());
        // The stored time includes seconds, while the label shows only HH:mm.
        String strHora = new SimpleDateFormat("HH:mm:ss", Locale.US).format(hora.getTime());
        ArrayList productos = new ArrayList();
        ArrayList sinStock = new ArrayList();
        for (ViewItemProductoVenta item : itemsVenta) {
            Producto p = item.getProducto();
            VentaProducto vp = new VentaProducto(p.getKey(), p.getNombre(), item.getCantidad(), p.getPCompra(), item.getpVenta(), item.getSubTotal());
            vp.tipo = item.getTipo();
            productos.add(vp);
            // Rows of type 1 whose sold quantity exceeds the product's recorded quantity are
            // collected for the stock warning, and the sale is still saved.
            if (item.getTipo() == 1 && p.getCantidad() < item.getCantidad()) sinStock.add(p);
        }
        // 1 = cash, 2 = credit
        int status = radioTipoVenta.getCheckedRadioButtonId() == R.id.radio_credito ? 2 : 1;
        JSONArray pagos = new JSONArray();
        if (status == 2) {
            // The first payment is stored as {"f": date and time, "p": amount}. A blank or
            // non-numeric field is caught, and a payment of 0 or less is skipped, so pagos stays
            // "[]". A cash sale also stores "[]".
            try {
                float abono = Float.parseFloat(inputPago.getText().toString());
                if (abono > 0) {
                    JSONObject pago = new JSONObject();
                    pago.put("f", strFecha + " " + strHora);
                    pago.put("p", abono);
                    pagos.put(pago);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A typed name with no registered client is still stored, with client id 0.
        String nombreCliente = clienteSeleccionado != null ? clienteSeleccionado.getNombre() : autoCompleteCliente.getText().toString().trim();
        int idCliente = clienteSeleccionado != null ? (int) clienteSeleccionado.getFolio() : 0;
        // The folio passed is 0, and the real one comes back from insert.
        Venta venta = new Venta(0, strFecha, total, productos, strHora, status, nombreCliente, idCliente, pagos.toString(), campoNota.getText().toString().trim());
        venta.formaPago = (FormaPago) txtFormaPago.getTag();
        venta.etiqueta = txtEtiqueta.getText().toString();
        long folio = venta.insert(getActivity());
        // A folio of 0 or less means the insert failed. The loading dialog is closed and nothing
        // else is saved.
        if (folio <= 0) {
            dialogoCarga.dismiss();
            Toast.makeText(getActivity(), R.string.error_al_guardar_la_venta, Toast.LENGTH_LONG).show();
            return;
        }
        // The folio is set on the object so the listener and the PDF see it.
        venta.folio = folio;
        // Scheduled payments are saved only for a credit sale. Each is keyed by the sale folio and
        // given payment type 1.
        if (status == 2 && eventosPago != null) {
            for (Evento evento : (List<Evento>) eventosPago) {
                evento.setClave(String.valueOf(folio));
                evento.setTipoPago(1);
                evento.save(getActivity(), true);
            }
        }
        Mensaje.confirmOrCancel(getActivity(), R.string.la_venta_se_guardo_correctamente, new PostMsjVentaListener(this, sinStock, venta));
    }

    /** Lists the products sold beyond their stock. */
    public final void mostrarAvisoStock(ArrayList items) {
        StringBuilder texto = new StringBuilder(getString(R.string.products_no_stock));
        for (Producto p : (List<Producto>) items) {
            texto.append("\n").append(p.getNombre());
        }
        Mensaje.showTextMessage(getActivity(), texto.toString(), null);
    }

    /** The sale's ticket or report PDF, when the user asked for it on saving. */
    public final void generarReporte(Venta venta) {
        // Nothing is drawn unless the PDF was asked for when saving.
        if (!generarPdf) return;
        try {
            ReportePDF reportePDF = new ReportePDF(getActivity());
            // A format setting of 2 draws the ticket, and any other value draws the full report.
            // Both get the scheduled payments.
            if (AppConfig.getFormatoPdfVentas(getActivity()) == 2) {
                reportePDF.drawSaleTicket(venta, eventosPago);
            } else {
                reportePDF.drawSaleReport(venta, eventosPago);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Mensaje.showTextMessage(getActivity(), getString(R.string.error_pdf), null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // One listener serves both autocompletes. The product adapter type tells them apart, and
        // anything else is taken as a client pick.
        if (parent.getAdapter() instanceof AdapterAutoComplete) {
            Producto producto = (Producto) parent.getAdapter().getItem(position);
            autoCompleteProducto.getText().clear();
            addProductoItem(new ViewItemProductoVenta(getActivity(), producto), null);
        } else {
            // Picking a client locks the field until the remove button clears it.
            clienteSeleccionado = (Cliente) parent.getAdapter().getItem(position);
            autoCompleteCliente.setText(clienteSeleccionado.getNombre());
            autoCompleteCliente.setEnabled(false);
            btnQuitarCliente.setVisibility(View.VISIBLE);
        }
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onClick(View view) {
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        int id = view.getId();
        if (id == R.id.btn_limpiar_producto) {
            autoCompleteProducto.getText().clear();
        } else if (id == R.id.btn_scan_venta) {
            scrollVenta.post(new ScanBarcodeRunnable(this));
        } else if (id == R.id.btn_categoria_venta) {
            productoCategoriaModal.showForSelection(new ProductoSelectListener(this));
        } else if (id == R.id.btn_servicio_venta) {
            servicioListModal.showWithListener(new ServicioSelectListener(this));
        } else if (id == R.id.btn_quitar_cliente) {
            autoCompleteCliente.getText().clear();
            autoCompleteCliente.setEnabled(true);
            btnQuitarCliente.setVisibility(View.GONE);
            clienteSeleccionado = null;
        } else if (id == R.id.btn_cliente_venta) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setItems(new String[]{getString(R.string.text_registrar_nuevo), getString(R.string.text_catalogo)}, new MenuOptionsListener(this, 0));
            builder.create().show();
        } else if (id == R.id.btn_info_cliente) {
            if (clienteSeleccionado != null) new ClienteResumenTask(this, clienteSeleccionado).execute();
        } else if (id == R.id.btn_plantilla_venta) {
            // The client list comes from RequestBD. Until that has loaded, it is null and a
            // message is shown instead.
            List<Cliente> clientes = ((AdapterAutoCompleteCliente) autoCompleteCliente.getAdapter()).clientesAll;
            if (clientes == null || clientes.isEmpty()) {
                Mensaje.showMessage(getActivity(), null, R.string.msj_dialog_ventas_agregar_cliente, null);
                return;
            }
            String[] nombres = new String[clientes.size()];
            for (int i = 0; i < nombres.length; i++) nombres[i] = clientes.get(i).getNombre();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setItems(nombres, new DialogClickListener(2, this, clientes));
            builder.create().show();
        } else if (id == R.id.btn_cotizacion_venta) {
            // The quote list returns the chosen folio in folio_cotizacion.
            Intent intent = new Intent(getActivity(), Details.class);
            // The result comes back with request code 8 in onActivityResult.
            intent.putExtra("fragment", 13);
            startActivityForResult(intent, 8);
        } else if (id == R.id.btn_descuento_total) {
            // A false tag means the discount is applied, so this branch puts each row's price
            // back. A true or missing tag goes on to apply the discount.
            if (Boolean.FALSE.equals(btnDescuentoTotal.getTag())) {
                for (ViewItemProductoVenta item : itemsVenta) item.resetDescuento();
                btnDescuentoTotal.setText("+%");
                btnDescuentoTotal.setTag(true);
            } else if (AppConfig.getAccessDescuento(getActivity())) {
                accesoModal.requestAccess(getActivity(), new SalesCallback(this, 0));
            } else {
                aplicarDescuento();
            }
        } else if (id == R.id.btn_precios_venta) {
            // One level per extra price of the row that has the most, after the list price.
            int maximo = 0;
            for (ViewItemProductoVenta item : itemsVenta) {
                try {
                    maximo = Math.max(maximo, new JSONArray(item.getProducto().getPreciosVentaJson()).length());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String[] niveles = new String[maximo + 1];
            niveles[0] = getString(R.string.label_precioventa);
            for (int i = 1; i < niveles.length; i++) niveles[i] = getString(R.string.grupo) + " " + i;
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setItems(niveles, new NivelPrecioListener(this));
            builder.create().show();
        } else if (id == R.id.btn_agendar_pagos) {
            Float saldo = calcularSaldo();
            // A null balance means some row still lacks a price.
            if (saldo == null) {
                Toast.makeText(getActivity(), R.string.empty_price_item_venta, Toast.LENGTH_SHORT).show();
            } else {
                agendarPagosModal.showWithEvents(saldo, eventosPago, new AgendarPagosListener(this));
            }
        } else if (id == R.id.txt_forma_pago) {
            formaPagoListModal.showForListener(new FormaPagoSelectListener(this));
        } else if (id == R.id.btn_limpiar_forma_pago) {
            txtFormaPago.setText("");
            txtFormaPago.setTag(null);
        } else if (id == R.id.txt_etiqueta) {
            etiquetaModal.showWithListener(new EtiquetaSelectListener(this));
        } else if (id == R.id.btn_limpiar_etiqueta) {
            txtEtiqueta.setText("");
        } else if (id == R.id.txt_fecha) {
            Calendar fecha = (Calendar) txtFecha.getTag();
            // Calendar.MONTH is 0-based, as DatePickerDialog expects, so the month needs no
            // adjustment.
            new DatePickerDialog(getActivity(), new DateSetListener(this), fecha.get(Calendar.YEAR), fecha.get(Calendar.MONTH), fecha.get(Calendar.DAY_OF_MONTH)).show();
        } else if (id == R.id.txt_hora) {
            // The picker gets a clone, so a cancelled time pick leaves the stored tag untouched.
            Calendar hora = (Calendar) ((Calendar) txtHora.getTag()).clone();
            new TimePickerDialog(getActivity(), new HoraTimeSetListener(this, hora), hora.get(Calendar.HOUR_OF_DAY), hora.get(Calendar.MINUTE), true).show();
        } else if (id == R.id.btn_cancelar_venta) {
            Mensaje.showConfirm(getActivity(), null, R.string.mnsj_confirmar_limpiar, new LimpiarVentaCallback(this));
        } else if (id == R.id.btn_guardar_venta) {
            // Saving needs at least one row and a subtotal on every row.
            if (itemsVenta.isEmpty() || !actualizarTotales()) {
                Toast.makeText(getActivity(), R.string.empty_price_item_venta, Toast.LENGTH_SHORT).show();
                return;
            }
            // Only a credit sale with scheduled payments is checked. With total 100 and 20 paid
            // now, the balance is 80, so payments summing to 90 trigger the warning and 80 passes.
            if (radioTipoVenta.getCheckedRadioButtonId() == R.id.radio_credito && eventosPago != null && !eventosPago.isEmpty()) {
                float programado = 0;
                for (Evento evento : (List<Evento>) eventosPago) programado += evento.getPago();
                // The balance is non-null here because actualizarTotales succeeded just above.
                Float saldo = calcularSaldo();
                if (programado > saldo) {
                    Mensaje.confirmOrCancel(getActivity(), R.string.mnsj_pagos_mal_calendarizados, new ModalPagosListener(this, saldo));
                    return;
                }
            }
            validarVenta();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result or one with no data is ignored for every request code, including the
        // scanner.
        if (resultCode != Activity.RESULT_OK || data == null) return;
        if (requestCode == 8) {
            long folio = data.getLongExtra("folio_cotizacion", 0);
            if (folio != 0) {
                // A chosen quote first clears the form, then CargarCotizacionTask loads the quote.
                limpiarVenta();
                new CargarCotizacionTask(this, folio).execute();
            }
        } else if (requestCode == 7) {
            Cliente cliente = null;
            Cursor cursor = getActivity().getContentResolver().query(data.getData(), null, null, null, null);
            if (cursor != null) {
                // Only the first row of the contact is read. The name is normalized, and a missing
                // phone becomes "".
                if (cursor.moveToFirst()) {
                    int colNombre = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                    int colNumero = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    String nombre = colNombre > -1 ? cursor.getString(colNombre) : null;
                    if (!ValidarInput.isBlank(nombre)) {
                        cliente = new Cliente(0L, ReglasDeValidacion.normalizarTexto(nombre), "",
                                colNumero > -1 && cursor.getString(colNumero) != null ? cursor.getString(colNumero) : "", "", "", "");
                    }
                }
                cursor.close();
            }
            if (cliente == null) {
                Toast.makeText(getActivity(), R.string.error_al_cargar_contacto, Toast.LENGTH_SHORT).show();
            } else {
                // Picking a contact saves it as a new client through selectCliente.
                selectCliente(cliente, (AdapterAutoCompleteCliente) autoCompleteCliente.getAdapter());
            }
        } else {
            // Any other request code is handed to the ZXing integrator. A code it reads is
            // upper-cased and trimmed before the lookup.
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (result != null && result.getContents() != null) {
                new RequestProductBD(result.getContents().toUpperCase().trim()).execute();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Nothing happens when the request was denied or returned no results.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) return;
        // A grant for code 3235 starts the in-app scanner, and a grant for code 7 retries the
        // contact pick.
        if (requestCode == 3235) {
            lectorModal.startScanning(new SalesCallback(this, 0));
        } else if (requestCode == 7) {
            seleccionarContacto();
        }
    }

    /** Called after a row is added and focused. */
    public interface OnPostAddItem {
        void setOnPostAddItem();
    }

    /**
     * Loads products, clients, services and payment methods for the pickers.
     */
    public class RequestBD extends AsyncTask<Void, Void, List<Producto>> {
        public static final int VALOR_INICIAL = 0;
        /**
         * Filled in the background and handed to the client adapter in onPostExecute.
         */
        public List<Cliente> clientes;

        @Override
        public void onPreExecute() {
            dialogoCarga.show();
        }

        @Override
        public List<Producto> doInBackground(Void... voids) {
            // Each category's products are sorted by name and then appended, so the autocomplete
            // lists products category by category with names in order inside each.
            List<ProductoByCategoria> categorias = ProductoByCategoria.listarPorCategoria(getActivity());
            ArrayList<Producto> productos = null;
            // With no categories, productos stays null and the product adapter is given null.
            if (categorias != null) {
                productos = new ArrayList<>();
                for (ProductoByCategoria categoria : categorias) {
                    Collections.sort(categoria.productos, new ProductNameComparator());
                    productos.addAll(categoria.productos);
                }
            }
            productoCategoriaModal.setCategorias(categorias);
            servicioListModal.setServicios(Servicio.listar(getActivity()));
            formaPagoListModal.setItems(FormaPago.findAll(getActivity()));
            clientes = Cliente.listAll(getActivity());
            return productos;
        }

        @Override
        public void onPostExecute(List<Producto> productos) {
            dialogoCarga.dismiss();
            // The full list and the visible list start as the same list object.
            adapterProductos.listaItems = adapterProductos.listaVisibleItems = productos;
            adapterProductos.notifyDataSetChanged();
            AdapterAutoCompleteCliente adapterClientes = (AdapterAutoCompleteCliente) autoCompleteCliente.getAdapter();
            adapterClientes.clientesAll = adapterClientes.clientesVisibles = clientes;
            adapterClientes.notifyDataSetChanged();
        }
    }

    /**
     * Looks one product up by key: codigo from a scan, or (null) the text of the product field
     * sent by a scanner that ends codes with a newline.
     */
    public class RequestProductBD extends AsyncTask<Void, Void, Producto> {
        public final AgregarVenta agregarVenta = AgregarVenta.this;
        public final String codigo;
        public String codigoBusqueda;

        public RequestProductBD(String codigo) {
            this.codigo = codigo;
        }

        @Override
        public void onPreExecute() {
            // Reading the field happens here on the UI thread. Newlines are removed after
            // trimming, so "abc\n" becomes "ABC".
            codigoBusqueda = codigo != null ? codigo
                    : autoCompleteProducto.getText().toString().toUpperCase().trim().replaceAll("\n", "");
        }

        @Override
        public Producto doInBackground(Void... voids) {
            if (codigo == null) {
                // For a typed code, ProductNameUpdater is posted to the UI thread while the lookup
                // runs.
                getActivity().runOnUiThread(new ProductNameUpdater(this));
            }
            return Producto.findByKey(getActivity(), codigoBusqueda);
        }

        @Override
        public void onPostExecute(Producto producto) {
            if (producto == null) {
                Mensaje.showMessage(getActivity(), null, R.string.error_producto_no_encontrado, null);
                return;
            }
            autoCompleteProducto.getText().clear();
            // Only a code typed in the field gets FocusAfterAddListener after the row is added. A
            // scanned code passes null.
            addProductoItem(new ViewItemProductoVenta(getActivity(), producto), codigo == null ? new FocusAfterAddListener(this) : null);
        }
    }
}
