/*
 * Builds and edits a quote on screen. Rows come from the product search adapter, the category and
 * service modals, or scanned codes that RequestBD looks up, and every row edit calls back into
 * onChange to keep the running total in totalView. Two view tags are state that later steps read:
 * totalView's tag holds the Float total or null, and descuentoButton's tag is true before a
 * whole-quote discount and false after one. On open the form is cleared, a stored quote is loaded
 * when a folio argument is given, and RequestBD(null) fills the product and client lists. Saving
 * checks that every row has a subtotal and that an expiry date is set, asks for confirmation, then
 * writes the quote and returns the result to the calling activity.
 */
package com.solsavel.minegocio.fragment.cotizacion;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.adapter.AdapterAutoComplete;
import com.solsavel.minegocio.adapter.AdapterAutoCompleteCliente;
import com.solsavel.minegocio.modal.AccesoModal;
import com.solsavel.minegocio.modal.DescuentoTotalModal;
import com.solsavel.minegocio.modal.LectorModal;
import com.solsavel.minegocio.modal.ProductoByCategoriaModal;
import com.solsavel.minegocio.modal.ServicioListModal;
import com.solsavel.minegocio.modal.SimpleTextoModal;
import com.solsavel.minegocio.modelo.Cliente;
import com.solsavel.minegocio.modelo.Cotizacion;
import com.solsavel.minegocio.modelo.Producto;
import com.solsavel.minegocio.modelo.ProductoByCategoria;
import com.solsavel.minegocio.modelo.Servicio;
import com.solsavel.minegocio.modelo.VentaProducto;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ReglasDeValidacion;
import com.solsavel.minegocio.util.ReportePDF;
import com.solsavel.minegocio.util.ValidarInput;
import com.solsavel.minegocio.view.ViewItemProductoVenta;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

import unnamed.AccessValidationCallback;
import unnamed.CotizacionScanListener;
import unnamed.DialogClickListener;
import unnamed.FragmentDialogClickListener;

/**
 * The quote form: product and service rows tagged with their name ("#s2" added for services), a
 * client, notes and an expiry date. Saved to cotizacion / cotizacion_producto; Details then
 * finishes with the PDF file, the client's e-mail and phone and a text summary. With the long
 * argument "cotizacion" the stored quote is loaded and replaced on saving.
 */
public class AddCotizacion extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        ViewItemProductoVenta.OnChangeItemListener {

    public AutoCompleteTextView productoSearch, clienteSearch;
    public ViewGroup itemsContainer;
    public View emptyPlaceholder, clienteButton, focusView;
    public ScrollView scrollView;
    /**
     * totalView's tag is the Float total only after recalcularTotal succeeds and is null
     * otherwise, so code that reads it checks recalcularTotal first.
     */
    public TextView totalView, fechaView;
    public EditText notasInput;
    /**
     * The tag is a Boolean: true shows "+%" and offers a whole-quote discount, false shows "-%"
     * and means the next press undoes it.
     */
    public Button descuentoButton;
    public ProgressDialog progressDialog;
    public FormatoDecimal formatoPrecio, formatoCantidad;
    public String simboloMoneda;
    public LectorModal lectorModal;
    public ServicioListModal servicioListModal;
    public ProductoByCategoriaModal productoCategoriaModal;
    public DescuentoTotalModal descuentoTotalModal;
    public AccesoModal accesoModal;
    /** Continuous in-app scanning (LectorModal), restarted after each code. */
    public boolean preciosConIva;
    /**
     * Read from the "config" preferences key venta_cantidad_default, false when the key is absent.
     */
    public boolean ventaCantidadDefault;
    /**
     * Formats the creation date stored with the quote, fixed to Locale.US so the digits do not
     * depend on the device language.
     */
    public final SimpleDateFormat fechaFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        formatoPrecio = new FormatoDecimal(AppConfig.getTipoFormato(getActivity()));
        formatoCantidad = new FormatoDecimal(1);
        simboloMoneda = AppConfig.getSimboloMoneda(getActivity());
        // Settings are read once per view creation, so a changed setting takes effect the next
        // time the form is built.
        preciosConIva = AppConfig.getCamaraScannerContinuo(getActivity());
        ventaCantidadDefault = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("venta_cantidad_default", false);
        // One shared dialog covers every RequestBD run: it is shown in onPreExecute and dismissed
        // in onPostExecute.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        lectorModal = new LectorModal(getActivity());
        servicioListModal = new ServicioListModal(getActivity());
        productoCategoriaModal = new ProductoByCategoriaModal(getActivity(), true);
        descuentoTotalModal = new DescuentoTotalModal(getActivity(), simboloMoneda, formatoPrecio, new TotalDiscountCallback(this));
        accesoModal = new AccesoModal(getActivity());
        return inflater.inflate(R.layout.fragment_add_cotizacion, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        scrollView = view.findViewById(R.id.scroll_cotizacion);
        productoSearch = view.findViewById(R.id.input_producto_cotizacion);
        AdapterAutoComplete adapter = new AdapterAutoComplete(true, simboloMoneda, formatoPrecio);
        productoSearch.setAdapter(adapter);
        productoSearch.setOnItemClickListener(this);
        if (AppConfig.getLectorSalto(getActivity())) {
            // With the reader line-break setting on, the field keeps the newline a scanner
            // appends, and the adapter's detectSaltoLinea listener can react to it; RequestBD("")
            // later strips the newline from the looked-up code.
            productoSearch.setInputType(productoSearch.getInputType() | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            adapter.detectSaltoLinea = new SearchLineBreakListener(this);
        }
        clienteSearch = view.findViewById(R.id.input_cliente_cotizacion);
        clienteSearch.setAdapter(new AdapterAutoCompleteCliente());
        clienteSearch.setOnItemClickListener(this);
        clienteButton = view.findViewById(R.id.btn_quitar_cliente);
        itemsContainer = view.findViewById(R.id.contenedor_items);
        emptyPlaceholder = view.findViewById(R.id.panel_vacio);
        focusView = view.findViewById(R.id.focus_anchor);
        totalView = view.findViewById(R.id.txt_total_cotizacion);
        fechaView = view.findViewById(R.id.txt_fecha);
        notasInput = view.findViewById(R.id.campo_nota);
        descuentoButton = view.findViewById(R.id.btn_descuento_total);
        int[] botones = {R.id.btn_limpiar_producto, R.id.btn_scan_venta, R.id.btn_categoria_venta, R.id.btn_servicio_venta,
                R.id.btn_quitar_cliente, R.id.btn_cliente_venta, R.id.btn_info_cliente, R.id.btn_importar_cotizacion,
                R.id.btn_descuento_total, R.id.btn_precios_venta, R.id.txt_fecha, R.id.btn_guardar_venta, R.id.btn_cancelar_venta};
        for (int id : botones) {
            view.findViewById(id).setOnClickListener(this);
        }
        // Resets every field before any quote is loaded, so a loaded quote starts from an empty
        // form.
        clearForm();
        // Folio 0, or no arguments at all, means a new quote; any other value is the stored quote
        // that QuotationLoadTask loads and that saving replaces.
        long folio = getArguments() != null ? getArguments().getLong("cotizacion", 0) : 0;
        if (folio != 0) {
            new QuotationLoadTask(this, folio).execute();
        }
        // A null query loads the catalogs (products, clients, services), not a single product.
        new RequestBD(null).execute();
    }

    /**
     * Restores the empty state: no rows, the placeholder shown, the total pending, no client
     * bound, no notes, no expiry date, and the discount button back to its "+%" state with tag
     * true.
     */
    public final void clearForm() {
        itemsContainer.removeAllViews();
        emptyPlaceholder.setVisibility(View.VISIBLE);
        totalView.setText("...");
        totalView.setTag(null);
        clienteSearch.getText().clear();
        clienteSearch.setEnabled(true);
        clienteSearch.setTag(null);
        clienteButton.setVisibility(View.GONE);
        notasInput.getText().clear();
        fechaView.setText("");
        descuentoButton.setText("+%");
        descuentoButton.setTag(true);
    }

    /**
     * Focuses itemView when the product already has a row, else appends a new row for producto.
     */
    public final void addItem(ViewItemProductoVenta itemView, Producto producto, OnPostAddItem callback) {
        // An existing row is not duplicated. Clearing its quantity focus first lets
        // ExistingItemRunnable work on that row once the scroll view has handled pending layout.
        if (itemView != null) {
            itemView.cantidadInput.clearFocus();
            scrollView.post(new ExistingItemRunnable(this, itemView, producto, callback));
            return;
        }
        ViewItemProductoVenta item = new ViewItemProductoVenta(getActivity(), producto);
        item.setChangeItem(this);
        // Services get "#s2" appended, so a product and a service with the same name get distinct
        // tags. Lookups by the bare name in onItemClick and RequestBD therefore only find product
        // rows.
        item.setTag(producto.getNombre() + (item.getTipo() == 2 ? "#s2" : ""));
        itemsContainer.addView(item);
        // A new row may not have a subtotal yet, so the total goes back to pending until
        // recalcularTotal succeeds.
        totalView.setText("...");
        totalView.setTag(null);
        // Posted so that scrolling and focusing run after the new row has been laid out.
        scrollView.post(new NewItemRunnable(this, item, producto, callback));
    }

    /** Total of the row subtotals into totalView (its tag holds the Float); false while one is missing. */
    public final boolean recalcularTotal() {
        float total = 0;
        for (int i = 0; i < itemsContainer.getChildCount(); i++) {
            // Each row yields null while its price or quantity is incomplete; one such row stops
            // the sum. Rows with subtotals 10.5 and 4.5 give a total of 15.0, stored as a Float
            // tag.
            Float subtotal = ((ViewItemProductoVenta) itemsContainer.getChildAt(i)).getSubTotal();
            if (subtotal == null) {
                totalView.setText("...");
                totalView.setTag(null);
                return false;
            }
            total += subtotal;
        }
        totalView.setText(simboloMoneda + formatoPrecio.format.format(total));
        totalView.setTag(total);
        return true;
    }

    @Override
    public void onChange() {
        recalcularTotal();
    }

    @Override
    public void onDelete(ViewItemProductoVenta item) {
        // The row is removed in ItemRemoveAnimationListener, not here, so it stays in the
        // container until the fade-out ends.
        Animation animation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
        animation.setAnimationListener(new ItemRemoveAnimationListener(this, item));
        item.startAnimation(animation);
    }

    @Override
    public void onDescuento(EditText precioView, Button button, float pVenta) {
        // When discounts require access, the price dialog is reached through the access check; the
        // row, button and price are carried to AccessValidationCallback.
        if (AppConfig.getAccessDescuento(getActivity())) {
            accesoModal.requestAccess(getActivity(), new AccessValidationCallback(this, precioView, button, pVenta, 0));
        } else {
            showDescuentoDialog(precioView, button, pVenta);
        }
    }

    public final void showDescuentoDialog(EditText precioView, Button button, float pVenta) {
        AlertDialog dialogo = new AlertDialog.Builder(getActivity()).create();
        View vista = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_descuento_venta, null, false);
        EditText porcentaje = vista.findViewById(R.id.input_descuento);
        TextView txtResultado = vista.findViewById(R.id.txt_precio_descuento);
        txtResultado.setText(simboloMoneda + "...");
        porcentaje.addTextChangedListener(new DiscountPercentWatcher(this, porcentaje, pVenta, txtResultado, simboloMoneda));
        // A single listener serves both Apply and Cancel and tells them apart by the clicked view.
        DiscountDialogListener listener = new DiscountDialogListener(this, porcentaje, txtResultado, button, precioView, dialogo);
        vista.findViewById(R.id.btnAplicar).setOnClickListener(listener);
        vista.findViewById(R.id.btnCancelar).setOnClickListener(listener);
        dialogo.setView(vista);
        dialogo.show();
    }

    @Override
    public void onListPrecios(EditText precioView, Producto producto) {
        try {
            // getPreciosVentaJson must hold a JSON array of numbers. If it fails to parse, or any
            // entry is not a number, the error is only printed and no dialog opens. An empty array
            // opens an empty list.
            JSONArray array = new JSONArray(producto.getPreciosVentaJson());
            Double[] precios = new Double[array.length()];
            for (int i = 0; i < precios.length; i++) {
                precios[i] = array.getDouble(i);
            }
            AlertDialog dialogo = new AlertDialog.Builder(getActivity()).create();
            ListView lista = new ListView(getActivity());
            lista.setAdapter(new PriceListAdapter(this, precios, simboloMoneda));
            lista.setOnItemClickListener(new PriceSelectListener(this, precioView, precios, dialogo));
            dialogo.setView(lista);
            dialogo.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onShowInfo(Producto producto) {
        // Product details are shown only after the access check.
        accesoModal.requestAccess(getActivity(), new ProductInfoAccessCallback(this, producto));
    }

    public final void showInfoProducto(Producto producto) {
        // A null key becomes an empty line, so the message always has name, key, quantity and
        // price lines in that order.
        Mensaje.showTextMessage(getActivity(), producto.getNombre() + "\n\n" + (producto.getKey() == null ? "" : producto.getKey())
                + "\n#" + formatoCantidad.format.format(producto.getCantidad())
                + "\n" + simboloMoneda + formatoPrecio.format.format(producto.getPVenta()), null);
    }

    /** Called once the access key allowed a discount on the whole quote. */
    public final void applyDescuentoTotal() {
        // The second test also refreshes totalView's tag, so the cast below always gets a non-null
        // Float. With no rows, or a row without a subtotal, a toast is shown instead.
        if (itemsContainer.getChildCount() > 0 && recalcularTotal()) {
            descuentoTotalModal.showForTotal((Float) totalView.getTag());
        } else {
            Toast.makeText(getActivity(), R.string.empty_price_item_venta, Toast.LENGTH_SHORT).show();
        }
    }

    /** Takes factor (0.25 = 25 %) off every row's list price. */
    public final void togglePrices(Float factor) {
        // With factor 0.25 and a list price of 80, each row's price becomes 80 × 0.75 = 60. The
        // price is computed from the product's stored pVenta, so repeated calls do not compound.
        for (int i = 0; i < itemsContainer.getChildCount(); i++) {
            ViewItemProductoVenta item = (ViewItemProductoVenta) itemsContainer.getChildAt(i);
            item.precioInput.setText(formatoCantidad.format.format(item.getProducto().getPVenta() * (1f - factor)));
        }
        descuentoButton.setText("-%");
        descuentoButton.setBackgroundResource(R.drawable.bg_tag_porcentaje);
        // The tag false makes the next press of the discount button reset each row's discount.
        descuentoButton.setTag(false);
    }

    /** Saves cliente as a new client and binds it to the quote. */
    public final void setCliente(Cliente cliente, AdapterAutoCompleteCliente adapter) {
        // The client is saved to the database before it is bound; on failure the form keeps its
        // earlier client state.
        if (cliente.save(getActivity())) {
            // The adapter is optional; when it is given, the saved client also shows up in later
            // autocomplete suggestions.
            if (adapter != null) adapter.addClient(cliente);
            clienteSearch.setText(cliente.getNombre());
            clienteSearch.setEnabled(false);
            clienteSearch.setTag(cliente);
            clienteButton.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(getActivity(), R.string.msj_cliente_save_error, Toast.LENGTH_LONG).show();
        }
    }

    public final void showDuplicateDialog(String campo, Cliente nuevo, Cliente existente, AdapterAutoCompleteCliente adapter) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The message names the matching field and the name of the client that already has it.
        builder.setMessage(campo + ": " + existente.getNombre());
        builder.setPositiveButton(R.string.text_usar_existente, new DialogClickListener(0, this, existente));
        builder.setNegativeButton(R.string.text_registrar_duplicado, new FragmentDialogClickListener(this, nuevo, adapter, 0));
        builder.create().show();
    }

    public final void pickContact() {
        // Request code 7 is shared by the permission request and the contact picker.
        // onRequestPermissionsResult calls this method again after a grant, which then opens the
        // picker.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 7);
            return;
        }
        try {
            // Picking from the phone data URI returns a row with both a display name and a number,
            // which onActivityResult reads.
            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), 7);
        } catch (Exception e) {
            Toast.makeText(getActivity(), R.string.error_al_cargar_contacto, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores the quote (replacing the one being edited) and finishes with the PDF and the data to
     * share it.
     */
    public final void guardarCotizacion() {
        ArrayList items = new ArrayList();
        for (int i = 0; i < itemsContainer.getChildCount(); i++) {
            ViewItemProductoVenta item = (ViewItemProductoVenta) itemsContainer.getChildAt(i);
            Producto p = item.getProducto();
            // Each row becomes a VentaProducto with key, name, quantity, cost price, the row's
            // sale price and its subtotal. The tipo field keeps services distinct from products.
            VentaProducto vp = new VentaProducto(p.getKey(), p.getNombre(), item.getCantidad(), p.getPCompra(), item.getpVenta(), item.getSubTotal());
            vp.tipo = item.getTipo();
            items.add(vp);
        }
        Cliente cliente = clienteSearch.getTag() instanceof Cliente ? (Cliente) clienteSearch.getTag() : null;
        // Without a bound client, the typed name is stored with client folio 0, and the e-mail and
        // phone extras below are empty.
        String nombre = cliente != null ? cliente.getNombre() : clienteSearch.getText().toString().trim();
        // The creation date is today in yyyy-MM-dd; the expiry text comes straight from fechaView.
        // The total cast relies on the save button having run recalcularTotal successfully.
        Cotizacion cotizacion = new Cotizacion(fechaFormat.format(Calendar.getInstance().getTime()), fechaView.getText().toString(),
                (Float) totalView.getTag(), nombre, cliente != null ? (int) cliente.getFolio() : 0, notasInput.getText().toString().trim(), items);
        long folioEditado = getArguments() != null ? getArguments().getLong("cotizacion", 0) : 0;
        // A stored quote is replaced under its folio; a new one is inserted. Either call reports a
        // folio, and zero or less counts as a database failure.
        long folio = folioEditado != 0 ? cotizacion.replace(getActivity(), folioEditado) : cotizacion.insert(getActivity());
        if (folio <= 0) {
            Toast.makeText(getActivity(), R.string.error_db, Toast.LENGTH_SHORT).show();
            // On failure the activity stays open, so the user keeps the form contents.
            return;
        }
        cotizacion.folio = folio;
        File pdf = null;
        // If the PDF cannot be built, the quote stays saved and the result still goes back, with a
        // null "file" extra.
        try {
            pdf = new ReportePDF(getActivity()).createQuotePdf(cotizacion);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent();
        intent.putExtra("file", pdf);
        intent.putExtra("correo", cliente != null ? cliente.getCorreo() : "");
        intent.putExtra("telefono", cliente != null ? cliente.getTelefono() : "");
        intent.putExtra("resumen", cotizacion.toShareText(getActivity()));
        // The caller gets the file, the contact data and the text summary, then the activity
        // finishes.
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The same handler serves both autocomplete fields; the adapter's type tells a product
        // pick from a client pick.
        if (parent.getAdapter() instanceof AdapterAutoComplete) {
            Producto producto = (Producto) parent.getAdapter().getItem(position);
            emptyPlaceholder.setVisibility(View.GONE);
            productoSearch.getText().clear();
            // findViewWithTag returns the row already holding this product, or null, in which case
            // addItem appends a new row.
            addItem((ViewItemProductoVenta) itemsContainer.findViewWithTag(producto.getNombre()), producto, null);
        } else {
            Cliente cliente = (Cliente) parent.getAdapter().getItem(position);
            clienteSearch.setText(cliente.getNombre());
            // Disabling the field keeps the bound client until the remove button clears it.
            clienteSearch.setEnabled(false);
            clienteSearch.setTag(cliente);
            clienteButton.setVisibility(View.VISIBLE);
        }
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onClick(View view) {
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
        int id = view.getId();
        if (id == R.id.btn_limpiar_producto) {
            productoSearch.getText().clear();
        } else if (id == R.id.btn_scan_venta) {
            scrollView.post(new BarcodeScanRunnable(this));
        } else if (id == R.id.btn_categoria_venta) {
            productoCategoriaModal.showForSelection(new ProductSelectListener(this));
        } else if (id == R.id.btn_servicio_venta) {
            servicioListModal.showWithListener(new ServiceSelectListener(this));
        } else if (id == R.id.btn_quitar_cliente) {
            clienteSearch.getText().clear();
            clienteSearch.setEnabled(true);
            clienteSearch.setTag(null);
            clienteButton.setVisibility(View.GONE);
        } else if (id == R.id.btn_cliente_venta) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setItems(new String[]{getString(R.string.text_registrar_nuevo), getString(R.string.text_catalogo)}, new DialogOptionListener(this, 0));
            builder.create().show();
        } else if (id == R.id.btn_info_cliente) {
            // Nothing happens when only a typed name is present, because the summary needs a saved
            // client.
            if (clienteSearch.getTag() instanceof Cliente) new ClientSummaryTask(this, (Cliente) clienteSearch.getTag()).execute();
        } else if (id == R.id.btn_importar_cotizacion) {
            new SimpleTextoModal(getActivity()).showForResult("", new QuotationImportCallback(this));
        } else if (id == R.id.btn_descuento_total) {
            // A FALSE tag means a whole-quote discount is active: each row's discount is reset and
            // the button returns to "+%" with tag true.
            if (Boolean.FALSE.equals(descuentoButton.getTag())) {
                for (int i = 0; i < itemsContainer.getChildCount(); i++) ((ViewItemProductoVenta) itemsContainer.getChildAt(i)).resetDescuento();
                descuentoButton.setText("+%");
                descuentoButton.setTag(true);
            } else if (AppConfig.getAccessDescuento(getActivity())) {
                // After access is granted the discount goes on through CotizacionScanListener;
                // without the access setting it applies directly.
                accesoModal.requestAccess(getActivity(), new CotizacionScanListener(this));
            } else {
                applyDescuentoTotal();
            }
        } else if (id == R.id.btn_precios_venta) {
            // maximo is the longest price list among the rows. Rows with 2 and 3 extra prices give
            // 4 entries: the base price, then price 1 to 3. Rows whose list does not parse are
            // skipped.
            int maximo = 0;
            for (int i = 0; i < itemsContainer.getChildCount(); i++) {
                try {
                    maximo = Math.max(maximo, new JSONArray(((ViewItemProductoVenta) itemsContainer.getChildAt(i)).getProducto().getPreciosVentaJson()).length());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String[] niveles = new String[maximo + 1];
            niveles[0] = getString(R.string.label_precioventa);
            for (int i = 1; i < niveles.length; i++) niveles[i] = getString(R.string.precioVenta) + " " + i;
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setItems(niveles, new PriceLevelListener(this));
            builder.create().show();
        } else if (id == R.id.txt_fecha) {
            Calendar hoy = Calendar.getInstance();
            // The picker opens on today's date; ExpiryDateListener writes the chosen date into
            // fechaView.
            new DatePickerDialog(getActivity(), new ExpiryDateListener(this), hoy.get(Calendar.YEAR), hoy.get(Calendar.MONTH), hoy.get(Calendar.DAY_OF_MONTH)).show();
        } else if (id == R.id.btn_cancelar_venta) {
            Mensaje.showConfirm(getActivity(), null, R.string.mnsj_confirmar_limpiar, new ClearFormCallback(this));
        } else if (id == R.id.btn_guardar_venta) {
            // A quote needs rows with a subtotal each and an expiry date.
            if (itemsContainer.getChildCount() == 0 || !recalcularTotal()) {
                Toast.makeText(getActivity(), R.string.empty_price_item_venta, Toast.LENGTH_SHORT).show();
            } else if (ValidarInput.isBlank(fechaView.getText().toString())) {
                Toast.makeText(getActivity(), R.string.aviso_fecha_caducidad_empty, Toast.LENGTH_SHORT).show();
            } else {
                Mensaje.showConfirm(getActivity(), null, R.string.add_cotizacion, new SaveConfirmCallback(this));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null) return;
        // Code 7 is the contact picker. Any other code goes to ZXing, whose parser returns no
        // contents when the result is not a scan.
        if (requestCode == 7) {
            Cliente cliente = null;
            Cursor cursor = getActivity().getContentResolver().query(data.getData(), null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int colNombre = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                    int colNumero = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    // The display name is required; without it no client is made and an error
                    // toast follows. A missing number column or a null number becomes an empty
                    // phone.
                    String nombre = colNombre > -1 ? cursor.getString(colNombre) : null;
                    if (!ValidarInput.isBlank(nombre)) {
                        // The name is normalised before the client is built and saved through
                        // setCliente.
                        cliente = new Cliente(0L, ReglasDeValidacion.normalizarTexto(nombre), "",
                                colNumero > -1 && cursor.getString(colNumero) != null ? cursor.getString(colNumero) : "", "", "", "");
                    }
                }
                cursor.close();
            }
            if (cliente == null) {
                Toast.makeText(getActivity(), R.string.error_al_cargar_contacto, Toast.LENGTH_SHORT).show();
            } else {
                setCliente(cliente, (AdapterAutoCompleteCliente) clienteSearch.getAdapter());
            }
        } else {
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (result != null && result.getContents() != null) {
                // Scanned text is uppercased and trimmed before the key lookup, so " ab12 " is
                // looked up as "AB12".
                new RequestBD(result.getContents().toUpperCase().trim()).execute();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked; each request here asks for a single permission.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) return;
        if (requestCode == 3235) {
            // Code 3235 is the camera request made before in-app scanning; after a grant the scan
            // starts at once.
            lectorModal.startScanning(new CotizacionScanListener(this));
        } else if (requestCode == 7) {
            pickContact();
        }
    }

    /** Called with the row once it was added and focused. */
    public interface OnPostAddItem {
        void setOnPostAddItem(ViewItemProductoVenta item);
    }

    /**
     * null loads products, clients and services; "" looks up the text a newline scanner left in
     * the product field; anything else is looked up as a product key.
     */
    public class RequestBD extends AsyncTask<Void, Void, Object> {
        /**
         * Exposes the fragment to helper runnables and callbacks that get only the task.
         */
        public final AddCotizacion owner = AddCotizacion.this;
        public final String query;
        /**
         * Filled in the background and read in onPostExecute, because the return value carries
         * only the product list.
         */
        public List<Cliente> clientes;

        public RequestBD(String query) {
            this.query = query;
        }

        @Override
        public void onPreExecute() {
            progressDialog.show();
        }

        @Override
        public Object doInBackground(Void... voids) {
            if (query == null) {
                // A null category list leaves productos null. Otherwise each category's products
                // are sorted by ProductoNameComparator(1) and added in category order.
                List<ProductoByCategoria> categorias = ProductoByCategoria.listarPorCategoria(getActivity());
                ArrayList<Producto> productos = null;
                if (categorias != null) {
                    productos = new ArrayList<>();
                    for (ProductoByCategoria categoria : categorias) {
                        Collections.sort(categoria.productos, new ProductoNameComparator(1));
                        productos.addAll(categoria.productos);
                    }
                }
                // The category and service modals get their data here, on the background thread,
                // not in onPostExecute.
                productoCategoriaModal.setCategorias(categorias);
                servicioListModal.setServicios(Servicio.listar(getActivity()));
                clientes = Cliente.listAll(getActivity());
                return productos;
            }
            String codigo = query;
            if (query.equals("")) {
                // Line breaks the scanner left are removed after trimming, so "ab12\n" becomes
                // "AB12".
                codigo = productoSearch.getText().toString().toUpperCase().trim().replaceAll("\n", "");
                // SearchTextRunnable runs on the UI thread, as Android requires for changes to
                // views.
                getActivity().runOnUiThread(new SearchTextRunnable(this, codigo));
            }
            // Returns the Producto for the key, or null when none matches; onPostExecute tells the
            // cases apart.
            return Producto.findByKey(getActivity(), codigo);
        }

        @Override
        public void onPostExecute(Object result) {
            progressDialog.dismiss();
            if (query == null) {
                AdapterAutoComplete adapter = (AdapterAutoComplete) productoSearch.getAdapter();
                // The full list and the visible list share one list, so a new filter starts from
                // every product.
                adapter.listaItems = adapter.listaVisibleItems = (List<Producto>) result;
                adapter.notifyDataSetChanged();
                AdapterAutoCompleteCliente adapterClientes = (AdapterAutoCompleteCliente) clienteSearch.getAdapter();
                adapterClientes.clientesAll = adapterClientes.clientesVisibles = clientes;
                adapterClientes.notifyDataSetChanged();
            } else if (result != null) {
                Producto producto = (Producto) result;
                emptyPlaceholder.setVisibility(View.GONE);
                productoSearch.getText().clear();
                // Only newline-scanner lookups pass SearchFocusCallback, which runs once the row
                // is added; code and camera scans pass null.
                addItem((ViewItemProductoVenta) itemsContainer.findViewWithTag(producto.getNombre()), producto,
                        query.equals("") ? new SearchFocusCallback(this) : null);
            } else {
                // A scanned or typed code with no matching product only shows a message; the form
                // is left unchanged.
                Mensaje.showMessage(getActivity(), null, R.string.error_producto_no_encontrado, null);
            }
        }
    }
}
