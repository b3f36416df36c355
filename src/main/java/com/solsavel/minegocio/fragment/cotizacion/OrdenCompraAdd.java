/*
 * Lets the user build a purchase order and save it. Products from the autocomplete, a barcode scan
 * or the category modal become ViewItemProductoCompraSimple rows in layoutItems, tagged with the
 * product name so a repeated product refocuses its row. Each row change recomputes the total,
 * which is cached as a Float in totalText's tag. The chosen supplier, whether picked, imported
 * from contacts or created, is kept in autoCompleteProveedor's tag. Saving inserts into the
 * "pedido" table or saves the edited order, builds a PDF and returns it to the host activity;
 * RequestBD does the loading and key lookups in a background task.
 */
package com.solsavel.minegocio.fragment.cotizacion;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.solsavel.minegocio.CapturarCodigoBarra;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.adapter.AdapterAutoComplete;
import com.solsavel.minegocio.adapter.AdapterAutoCompleteProveedor;
import com.solsavel.minegocio.modal.ProductoByCategoriaModal;
import com.solsavel.minegocio.modelo.BD_MiNegocio;
import com.solsavel.minegocio.modelo.Categoria;
import com.solsavel.minegocio.modelo.CompraProducto;
import com.solsavel.minegocio.modelo.OrdenCompra;
import com.solsavel.minegocio.modelo.Producto;
import com.solsavel.minegocio.modelo.ProductoByCategoria;
import com.solsavel.minegocio.modelo.Proveedor;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.BarcodeGoManager;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ReglasDeValidacion;
import com.solsavel.minegocio.util.ReportePDF;
import com.solsavel.minegocio.util.ValidarInput;
import com.solsavel.minegocio.view.ViewItemProductoCompraSimple;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DialogClickListener;
import unnamed.FragmentDialogClickListener;
import unnamed.ViewHelper;
import unnamed.CollectionFactory;

/**
 * Listens to its own buttons, to item clicks of both autocompletes and to changes and deletions of
 * the item rows, which receive this fragment when they are built.
 */
public class OrdenCompraAdd extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, ViewItemProductoCompraSimple.OnChangeItemListener {
    /**
     * autoCompleteProveedor's tag holds the selected Proveedor or null. The field is disabled
     * while a supplier is selected and re-enabled when cleared, and guardarOrdenCompra reads the
     * tag before the text.
     */
    public AutoCompleteTextView autoCompleteProducto, autoCompleteProveedor;
    /**
     * totalText's tag is the last total as a Float, or null while any row lacks a subtotal;
     * guardarOrdenCompra unboxes it. fechaText holds the due date as yyyy-MM-dd text.
     */
    public TextView totalText, fechaText;
    public EditText infoAdicional;
    /**
     * Every child is expected to be a ViewItemProductoCompraSimple tagged with its product name.
     * placeholderLayout is shown only while there are no rows.
     */
    public LinearLayout layoutItems;
    public ViewGroup placeholderLayout;
    public ScrollView scrollView;
    public String moneda;
    public FormatoDecimal formatoDecimal;
    /**
     * Set in onAttach and cleared in onDetach, so code that reads it is valid only while the
     * fragment is attached.
     */
    public Activity activity;
    /**
     * Cannot be cancelled by back or an outside touch, so it stays up until
     * RequestBD.onPostExecute dismisses it.
     */
    public ProgressDialog progressDialog;

    /**
     * Same pattern that the date click handler splits on "-". A fixed locale keeps the text
     * independent of the device locale.
     */
    public final SimpleDateFormat formatoFecha = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * Category browser opened by the search button; RequestBD fills its categories.
     */
    public ProductoByCategoriaModal modalProducto;

    /**
     * When a row for this product already exists (itemView not null), no row is added and
     * compraProducto is ignored: the row's quantity input regains focus and the scroll moves up by
     * one in_line_element. Otherwise a new row is appended. In both cases postAdd, if given, runs
     * inside the posted runnable after focus has moved.
     */
    public final void addCompraItem(final ViewItemProductoCompraSimple itemView, CompraProducto compraProducto,
                               final OnPostAddItem postAdd) {

        if (itemView != null) {

            // Dropping focus first lets the later requestFocus move focus back to this input even
            // when it already held it.
            itemView.cantidadInput.clearFocus();

            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    itemView.cantidadInput.requestFocus();

                    // Example: at scrollY 500 with an in_line_element of 120 px, the view scrolls
                    // to 380; at scrollY 50 the result -70 is clamped to 0, the top.
                    int y = scrollView.getScrollY() - (int) getResources().getDimension(R.dimen.in_line_element);
                    y = y < 0 ? 0 : y;

                    scrollView.scrollTo(scrollView.getScrollX(), y);

                    if (postAdd != null)
                        postAdd.setOnPostAddItem();
                }
            });

        } else {

            final ViewItemProductoCompraSimple viewItem = new ViewItemProductoCompraSimple(activity, compraProducto, this);
            // findViewWithTag matches on this tag, so two products with the same name share one
            // row.
            viewItem.setTag(compraProducto.getNombre());

            // Callers pass -1 to mean no quantity yet, so the field is emptied for the user to
            // type one.
            if (compraProducto.getAddCantidad() < 0)
                viewItem.cantidadInput.getText().clear();

            layoutItems.addView(viewItem);

            // A new row starts without a quantity, so the total shows as pending and its tag is
            // cleared until recalcularTotal runs again.
            totalText.setText("...");
            totalText.setTag(null);

            // Posting waits until the new row is attached and laid out before giving it focus.
            scrollView.post(new Runnable() {
                @Override
                public void run() {

                    viewItem.cantidadInput.requestFocus();

                    if (postAdd != null)
                        postAdd.setOnPostAddItem();
                }
            });

        }
    }

    @Override
    public final void onChange() {
        recalcularTotal();
    }

    /*
     * Modifica el textview del total a comprar o borra su contenido si el subtotal de algun item es null
     * devuelve verdadero si el total se completo con numero diferente a null o si no hay items
     */
    public final boolean recalcularTotal() {
        // Example: rows with subtotals 10.5 and 4 give 14.5, shown through formatoDecimal, and a
        // tag of 14.5f, which guardarOrdenCompra later reads. Children that are not item rows are
        // skipped.
        Float total, subtotal;
        total = 0f;

        for (int i = 0; i < layoutItems.getChildCount(); i++) {

            if (layoutItems.getChildAt(i) instanceof ViewItemProductoCompraSimple) {

                ViewItemProductoCompraSimple view = (ViewItemProductoCompraSimple) layoutItems.getChildAt(i);

                subtotal = view.getSubTotal();

                if (subtotal == null) {
                    totalText.setText("...");
                    totalText.setTag(null);
                    return false;
                }

                total += subtotal;
            }

        }

        totalText.setText(formatoDecimal.format.format(total.floatValue()));
        totalText.setTag(total);

        return true;
    }

    /**
     * Returns the screen to its empty state: placeholder back, rows removed, and total, supplier,
     * notes and date cleared. The supplier tag is dropped, so a later save falls back to typed
     * text.
     */
    public final void resetForm() {
        placeholderLayout.setVisibility(View.VISIBLE);

        layoutItems.removeAllViews();

        totalText.setText("");

        autoCompleteProveedor.setHint(R.string.lab_proveedor);
        autoCompleteProveedor.setEnabled(true);
        autoCompleteProveedor.getText().clear();
        autoCompleteProveedor.setTag(null);

        infoAdicional.setText("");
        fechaText.setText("");
    }

    /**
     * Request code 7 is shared: the permission answer reaches onRequestPermissionsResult, which
     * calls this method again on grant, and the picked contact reaches onActivityResult.
     */
    public final void pickContact() {
        //check permission
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_CONTACTS);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            //Request permission
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 7);
        } else {

            // ACTION_PICK on the contacts content type asks another app to return one contact URI.
            Intent contactPickerIntent = new Intent(Intent.ACTION_PICK);
            contactPickerIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);

            //Check whether app for selecting contact is available on phone
            if (contactPickerIntent.resolveActivity(getActivity().getPackageManager()) != null) {

                try {

                    // A failure to start the picker and the absence of any picker app both show
                    // the same error_import_contact toast.
                    startActivityForResult(contactPickerIntent, 7);

                } catch (Exception e) {
                    Toast.makeText(getActivity(), R.string.error_import_contact, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            } else {
                Toast.makeText(getActivity(), R.string.error_import_contact, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only RESULT_OK results are handled. Code 7 is the contact picker; any other code goes to
     * IntentIntegrator, which returns null for results that are not its scans.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 7) {

                // One cursor variable is reused for the four queries and closed after each one.
                Cursor c = null;
                String name = null;
                String id = null;
                String hasPhone = null;

                String telefono = "";
                String correo = "";
                String empresa = "";

                if (data != null) {

                    Uri contactData = data.getData();
                    ContentResolver cr = getActivity().getContentResolver();
                    // Only the first row of the picked contact URI is read, for the id, display
                    // name and has-phone flag. A missing column gives -1 from getColumnIndex and
                    // leaves that value null.
                    c = cr.query(contactData, null, null, null, null);
                    if (c != null && c.moveToFirst()) {

                        id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

                        int idhasPhone = c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
                        int columnName = c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);

                        hasPhone = idhasPhone > -1 ? c.getString(idhasPhone) : null;

                        name = columnName > -1 ? c.getString(columnName) : null;

                    }

                    if (c != null) {
                        c.close();
                    }

                    // Phone, email and company are looked up only when the contact has a non-empty
                    // name; otherwise they stay empty and the import fails below.
                    if (name != null && !name.isEmpty()) {

                        // The flag is read as text; only "1" triggers the phone query.
                        if (hasPhone != null && hasPhone.equalsIgnoreCase("1")) {
                            // Only the first phone row for this contact id is taken, so a contact
                            // with several numbers imports just one.
                            c = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                    new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);

                            telefono = c != null && c.moveToFirst() ? c.getString(0) : "";

                            if (c != null) {
                                c.close();
                            }
                        }

                        // Email is queried whatever the phone flag says; again only the first row
                        // is used.
                        c = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                                new String[]{ContactsContract.CommonDataKinds.Email.DATA},
                                ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + id, null, null);

                        correo = c != null && c.moveToFirst() ? c.getString(0) : "";

                        if (c != null) {
                            c.close();
                        }

                        // The company comes from the generic Data table, limited to this contact
                        // and the organization MIME type.
                        c = getActivity().getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                                new String[]{ContactsContract.CommonDataKinds.Organization.DATA},
                                ContactsContract.Data.CONTACT_ID + " = " + id + " AND " +
                                        ContactsContract.Data.MIMETYPE + "='" +
                                        ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE + "'", null, null);

                        empresa = c != null && c.moveToFirst() ? c.getString(0) : "";

                        if (c != null) {
                            c.close();
                        }

                    }
                }

                Proveedor proveedor = null;

                if (name != null && !name.isEmpty()) {

                    // After normalizing, over-long fields are cut: a 40-character name keeps its
                    // first 37 characters, a 30-character phone its first 24, a 45-character email
                    // its first 39 and a 35-character company its first 29.
                    name = ReglasDeValidacion.normalizarTexto(name);

                    name = name.length() > 38 ? name.substring(0, 37) : name;
                    telefono = telefono != null && telefono.length() > 25 ? telefono.substring(0, 24) : telefono;
                    correo = correo != null && correo.length() > 40 ? correo.substring(0, 39) : correo;
                    empresa = empresa == null ? "" : empresa;
                    empresa = ReglasDeValidacion.normalizarTexto(empresa);
                    empresa = empresa != null && empresa.length() > 30 ? empresa.substring(0, 29) : empresa;

                    // Folio -1 marks an unsaved supplier. The name becomes the upper-case contact,
                    // the one phone goes in the first slot, and the second phone and last field
                    // are empty.
                    proveedor = new Proveedor(-1, empresa, name.toUpperCase(), telefono, "", correo, "");

                }

                if (proveedor != null) {

                    // Assumes the adapter set in onViewCreated. Its proveedorAll list is null
                    // until RequestBD(null) has finished, and then the duplicate search is
                    // skipped.
                    AdapterAutoCompleteProveedor adapter = (AdapterAutoCompleteProveedor) autoCompleteProveedor.getAdapter();
                    List<Proveedor> items = adapter.proveedorAll;

                    // Same comparison as the new-supplier dialog: phones keep only digits and
                    // dots, and the email is lowercased. The first stored supplier that matches by
                    // phone or email opens showDuplicateDialog and stops the import.
                    String phone1 = proveedor.getTelefono1().replaceAll("[^\\d.]", "");
                    String phone2 = proveedor.getTelefono2().replaceAll("[^\\d.]", "");
                    String mail = proveedor.getCorreo().toLowerCase();

                    if (items != null) {
                        for (Proveedor item : items) {

                            if ((!ValidarInput.isBlank(phone1) && !ValidarInput.isBlank(item.getTelefono1()) &&
                                    phone1.equals(item.getTelefono1().replaceAll("[^\\d.]", ""))) ||
                                    (!ValidarInput.isBlank(phone1) && !ValidarInput.isBlank(item.getTelefono2()) &&
                                            phone1.equals(item.getTelefono2().replaceAll("[^\\d.]", "")))) {
                                showDuplicateDialog(getString(R.string.error_phone), proveedor, item, adapter);
                                return;
                            }

                            if ((!ValidarInput.isBlank(phone2) && !ValidarInput.isBlank(item.getTelefono1()) &&
                                    phone2.equals(item.getTelefono1().replaceAll("[^\\d.]", ""))) ||
                                    (!ValidarInput.isBlank(phone2) && !ValidarInput.isBlank(item.getTelefono2()) &&
                                            phone2.equals(item.getTelefono2().replaceAll("[^\\d.]", "")))) {
                                showDuplicateDialog(getString(R.string.error_phone), proveedor, item, adapter);
                                return;
                            }

                            if (!ValidarInput.isBlank(mail) && !ValidarInput.isBlank(item.getCorreo()) &&
                                    mail.equals(item.getCorreo().toLowerCase())) {
                                showDuplicateDialog(getString(R.string.error_email), proveedor, item, adapter);
                                return;
                            }

                        }
                    }

                    // No match, or no list yet: the imported supplier is inserted and selected.
                    selectProveedor(proveedor, adapter);

                } else
                    Toast.makeText(getActivity(), R.string.aviso_error_loading, Toast.LENGTH_SHORT).show();

            } else {

                IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                if (result != null) {

                    if (result.getContents() != null) {
                        // The scanned text is uppercased and trimmed, then looked up as a product
                        // key in the background.
                        final String key = result.getContents().toUpperCase().trim();

                        RequestBD requestBD = new RequestBD(key);
                        requestBD.execute();

                    }

                }
            }
        }

    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        try {

            // A context that is not an Activity is passed on to
            // CollectionFactory.throwClassCastException.
            activity = (Activity) context;

        } catch (ClassCastException e) {
            CollectionFactory.throwClassCastException();
        }
    }

    @Override
    public final void onClick(View v) {
        // Null while detached; every keyboard call below checks it.
        InputMethodManager inputMethodManager;
        if (getActivity() != null) {
            inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        } else {
            inputMethodManager = null;
        }

        switch (v.getId()) {
            // Shows a two-entry list (importar, actualizar) whose choice goes to a
            // DialogOptionListener built with 1.
            case R.id.addCliente:
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                String msg = getString(R.string.notas) + " " + getString(R.string.infoAdicional);
                builder.setTitle(msg);
                builder.setItems(new String[]{getString(R.string.importar), getString(R.string.actualizar)}, new DialogOptionListener(this, 1));
                builder.create().show();
                break;
            case R.id.cancel:
                Mensaje.showMessage(getActivity(), null, R.string.help_add_item_orden_compra, null);
                break;
            case R.id.quitProd:
                autoCompleteProducto.getText().clear();
                break;
            // Clearing the tag as well makes guardarOrdenCompra use the typed text with supplier
            // id 0.
            case R.id.quitProv:
                autoCompleteProveedor.getText().clear();
                autoCompleteProveedor.setEnabled(true);
                autoCompleteProveedor.setTag(null);
                break;
            // Hides the keyboard, scrolls to the bottom and focuses the product field before
            // scanning. Scanner type 2000 uses BarcodeGoManager with a BarcodeSearchListener. Any
            // other type starts the ZXing capture with CapturarCodigoBarra, free orientation and
            // the configured camera, and its result arrives in onActivityResult.
            case R.id.cam:
                try {

                    if (inputMethodManager != null)
                        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {

                            scrollView.fullScroll(View.FOCUS_DOWN);
                            autoCompleteProducto.requestFocus();

                            if (AppConfig.getTipoScanner(getActivity()) == 2000)
                                BarcodeGoManager.startBarcodeScan(getActivity(),
                                        new BarcodeSearchListener(OrdenCompraAdd.this));
                            else {
                                IntentIntegrator integrator = IntentIntegrator.forSupportFragment(OrdenCompraAdd.this);
                                integrator.setCaptureActivity(CapturarCodigoBarra.class);
                                integrator.setOrientationLocked(false);
                                integrator.setCameraId(AppConfig.getCamaraScanner(activity));
                                integrator.initiateScan();
                            }
                        }
                    });

                } catch (Exception e) {
                    Toast.makeText(getActivity(), R.string.error_launch_camera, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.search:
                if (inputMethodManager != null)
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

                // The modal returns one product, which is added like an autocomplete pick:
                // placeholder hidden, field cleared, and either the existing row refocused or a
                // new row with no quantity added.
                modalProducto.showForSelection(new ProductoByCategoriaModal.OnSelectProducto() {
                    @Override
                    public void SetOnSelectProducto(Producto producto) {
                        placeholderLayout.setVisibility(View.GONE);

                        autoCompleteProducto.getText().clear();

                        ViewItemProductoCompraSimple itemView = layoutItems.findViewWithTag(producto.getNombre());
                        CompraProducto cp = new CompraProducto(
                                producto.getKey(),
                                producto.getNombre(),
                                producto.getPCompra(),
                                producto.getPVenta(), -1);
                        addCompraItem(itemView, cp, null);
                    }
                });
                break;
            case R.id.trash:

                // The whole list is cleared only after the user confirms.
                Mensaje.showConfirm(getActivity(), null, R.string.confirmacion_delete_lista_items, new Mensaje.TaskPostMsj() {
                    @Override
                    public void postMsj() {
                        resetForm();
                    }
                });

                break;
            case R.id.save:
                // Checks run in order and stop at the first failure: every row must have a
                // subtotal, supplier text must be present and a due date must be set. Only after
                // that is confirmation asked, and only the confirmation calls guardarOrdenCompra.
                if (!recalcularTotal()) {
                    Toast.makeText(getActivity(), getString(R.string.empty_price_item_venta), Toast.LENGTH_SHORT).show();
                    break;
                }

                if (ValidarInput.isBlank(autoCompleteProveedor.getText().toString())) {
                    autoCompleteProveedor.requestFocus();
                    Toast.makeText(getActivity(), getString(R.string.aviso_select_cliente), Toast.LENGTH_SHORT).show();
                    break;
                }

                if (ValidarInput.isBlank(fechaText.getText().toString())) {
                    Toast.makeText(getActivity(), R.string.aviso_fecha_caducidad_empty, Toast.LENGTH_SHORT).show();
                    break;
                }

                Mensaje.showConfirm(getActivity(), null, R.string.descripcion_nueva_orden_compra, new Mensaje.TaskPostMsj() {
                    @Override
                    public void postMsj() {
                        guardarOrdenCompra();
                    }
                });

                break;
            case R.id.infoFechaHistory:

                // The field holds yyyy-MM-dd or nothing. Three parts open the picker on that date,
                // with the month reduced by one because Calendar months start at 0; an empty field
                // gives one part and opens on today.
                String[] fechaArray = fechaText.getText().toString().split("-");
                Calendar calendario;

                if (fechaArray.length > 2)
                    calendario = new GregorianCalendar(Integer.parseInt(fechaArray[0]),
                            Integer.parseInt(fechaArray[1]) - 1,
                            Integer.parseInt(fechaArray[2]));
                else
                    calendario = Calendar.getInstance();

                DatePickerDialog recogerFecha = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // The date is applied only while the picker is on screen.
                        if (view.isShown()) {

                            Calendar calendarioActual = Calendar.getInstance();
                            // The chosen day is set to 23:59:59 so that picking today is not
                            // before now. A past day puts today in the field with a warning.
                            GregorianCalendar calendarioElegido = new GregorianCalendar(year, month, dayOfMonth, 23, 59, 59);

                            if (calendarioElegido.before(calendarioActual)) {
                                fechaText.setText(formatoFecha.format(calendarioActual.getTime()));
                                Toast.makeText(getActivity(), R.string.aviso_fecha_caducidad_wrong, Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // The upper bound is now plus 31 days, and a later choice puts that
                            // bound in the field instead. Example: picking a day 40 days ahead
                            // leaves the date 31 days from now.
                            calendarioActual.add(Calendar.DATE, 31);

                            if (calendarioElegido.after(calendarioActual)) {
                                fechaText.setText(formatoFecha.format(calendarioActual.getTime()));
                                Toast.makeText(getActivity(), R.string.aviso_fecha_caducidad_33_days, Toast.LENGTH_SHORT).show();
                                return;
                            }

                            ViewHelper.formatDate(calendarioElegido, formatoFecha, fechaText);
                        }
                    }
                }
                        , calendario.get(Calendar.YEAR)
                        , calendario.get(Calendar.MONTH)
                        , calendario.get(Calendar.DAY_OF_MONTH));
                recogerFecha.setTitle(getString(R.string.titleHistory));
                recogerFecha.show();
                break;
            default:
                if (inputMethodManager != null)
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

                break;
        }
    }

    /**
     * Runs after onAttach, so activity is set. It builds the number format, progress dialog,
     * currency symbol and product modal before inflating, because onViewCreated uses moneda and
     * formatoDecimal.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        formatoDecimal = new FormatoDecimal(AppConfig.getTipoFormato(activity));

        progressDialog = new ProgressDialog(activity);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        moneda = AppConfig.getSimboloMoneda(activity);

        modalProducto = new ProductoByCategoriaModal(activity, false);

        return inflater.inflate(R.layout.orden_compra_add, container, false);
    }

    /**
     * The row fades out first and is removed only when the animation ends; then the total is
     * recomputed, and removing the last row resets the whole form.
     */
    @Override
    public final void onDelete(final ViewItemProductoCompraSimple itemView) {
        Animation anim = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                layoutItems.removeView(itemView);
                recalcularTotal();

                //si no quedan items se reinicia el formulario
                if (layoutItems.getChildCount() == 0)
                    resetForm();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        itemView.startAnimation(anim);
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        activity = null;
    }

    /**
     * Both autocompletes report here, and the adapter type tells a product pick from a supplier
     * pick.
     */
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        inputMethodManager.hideSoftInputFromWindow(autoCompleteProducto.getWindowToken(), 0);

        if (parent.getAdapter() instanceof AdapterAutoComplete) {

            placeholderLayout.setVisibility(View.GONE);
            autoCompleteProducto.getText().clear();

            // A product pick is added with quantity -1, so its row opens empty; if the name
            // already has a row, that row is refocused instead.
            Producto producto = (Producto) parent.getAdapter().getItem(position);

            ViewItemProductoCompraSimple itemView = layoutItems.findViewWithTag(producto.getNombre());
            CompraProducto cp = new CompraProducto(
                    producto.getKey(),
                    producto.getNombre(),
                    producto.getPCompra(),
                    producto.getPVenta(), -1);

            addCompraItem(itemView, cp, null);

        } else if (parent.getAdapter() instanceof AdapterAutoCompleteProveedor) {
            Proveedor proveedor = (Proveedor) parent.getAdapter().getItem(position);
            autoCompleteProveedor.setText(proveedor.getContacto());
            autoCompleteProveedor.setEnabled(false);
            autoCompleteProveedor.setTag(proveedor);        //necesario para cuando se selecciona un proveedor, recibir sus datos
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 105 calls guardarOrdenCompra when granted; a denial shows
        // without_permission_can_generate_file.
        if (requestCode == 105) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                guardarOrdenCompra();

            } else {
                Mensaje.showMessage(getActivity(), null, R.string.without_permission_can_generate_file, null);
            }
        } else if (requestCode == 7) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // Permission for code 7 granted: start the picker.
                pickContact();
            }
        }
    }

    /**
     * The placeholder visibility is always saved, but rows, supplier and date only when rows
     * exist. Each row contributes getCompraProductoOnSave, so every child must be an item row. The
     * keys "lab_placeholder", "items", "proveedor" and "fecha" are read back in
     * onViewStateRestored.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {


        //verifica si actualmente el layout holder está visible (no hay items en la lista)
        outState.putInt("lab_placeholder", placeholderLayout.getVisibility());

        //popula los items
        if (placeholderLayout.getVisibility() == View.GONE && layoutItems.getChildCount() > 0) {

            ArrayList<Parcelable> items = new ArrayList<>(layoutItems.getChildCount());

            for (int i = 0; i < layoutItems.getChildCount(); i++)
                items.add(((ViewItemProductoCompraSimple) layoutItems.getChildAt(i)).getCompraProductoOnSave());

            outState.putParcelableArrayList("items", items);

            //salvamos el proveedor
            if (autoCompleteProveedor.getTag() != null)
                outState.putParcelable("proveedor", (Proveedor) autoCompleteProveedor.getTag());

            //salvamos la fecha seleccionada
            outState.putString("fecha", fechaText.getText().toString());
        }

    }

    /**
     * Finds the views, gives both autocompletes this fragment as item-click listener and registers
     * it as click listener for every button.
     */
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {

        autoCompleteProducto = view.findViewById(R.id.autoCompleteProductHorizontal);
        AdapterAutoComplete adapterProductos = new AdapterAutoComplete(false, moneda, formatoDecimal);
        autoCompleteProducto.setAdapter(adapterProductos);

        //comprobamos si el usuario escogió funcionar con la nueva configuración del salto de linea
        if (AppConfig.getLectorSalto(activity)) {
            //este input type permite saltos de linea al agregarse al autocomplete(lo usamos como detector de salto)
            autoCompleteProducto.setInputType(autoCompleteProducto.getInputType() | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            // A text ending in a newline triggers RequestBD(""), which reads the field itself; any
            // other newline is stripped from the field's text.
            adapterProductos.detectSaltoLinea = new AdapterAutoComplete.DetectSaltoLinea() {
                @Override
                public void onDetectSaltoLinea(String texto) {
                    if (texto.endsWith("\n"))
                        new RequestBD("").execute();
                    else
                        autoCompleteProducto.setText(autoCompleteProducto.getText().toString().replaceAll("\n", ""));
                }
            };
        }

        autoCompleteProducto.setOnItemClickListener(this);

        autoCompleteProveedor = view.findViewById(R.id.autoCompleteProveedor);
        // Starts empty; RequestBD(null) later fills its lists.
        autoCompleteProveedor.setAdapter(new AdapterAutoCompleteProveedor());
        autoCompleteProveedor.setOnItemClickListener(this);

        layoutItems = view.findViewById(R.id.layoutItemsInAdd);
        placeholderLayout = view.findViewById(R.id.labPlaceholder);

        totalText = view.findViewById(R.id.totalCompra);
        fechaText = view.findViewById(R.id.infoFechaHistory);
        infoAdicional = view.findViewById(R.id.infoAdicional);
        scrollView = view.findViewById(R.id.resumenScroll);

        TextView labelTotal = view.findViewById(R.id.lab_total_compra);
        // The label reads the total caption, a space and the currency symbol.
        ViewHelper.setConcat3(getString(R.string.lab_total_compra), " ", moneda, labelTotal);

        view.findViewById(R.id.quitProd).setOnClickListener(this);
        view.findViewById(R.id.quitProv).setOnClickListener(this);
        view.findViewById(R.id.cam).setOnClickListener(this);
        view.findViewById(R.id.save).setOnClickListener(this);
        view.findViewById(R.id.infoFechaHistory).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        view.findViewById(R.id.search).setOnClickListener(this);
        view.findViewById(R.id.syncContacts).setOnClickListener(this);
        view.findViewById(R.id.addCliente).setOnClickListener(this);
        view.findViewById(R.id.trash).setOnClickListener(this);

        //en pantallas angostas se cambia el hint
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Width in dp is pixels over density. 720 px at density 2.0 is 360 dp and keeps the hint;
        // 600 px at 2.0 is 300 dp, below 330, and gets lab_buscar_producto.
        float dpWeight = dm.widthPixels / dm.density;
        if (dpWeight < 330)
            autoCompleteProducto.setHint(R.string.lab_buscar_producto);
    }

    /**
     * There are three starting points: a saved bundle rebuilds the form from its keys, an
     * "orden_compra" argument loads that order for editing, and otherwise the form stays empty. In
     * every case RequestBD(null) then loads the product and supplier lists.
     */
    @Override
    public final void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {

            if (savedInstanceState.getInt("lab_placeholder") == View.VISIBLE)
                placeholderLayout.setVisibility(View.VISIBLE);
            else {

                //recuperar los items
                placeholderLayout.setVisibility(View.GONE);
                List<CompraProducto> items = savedInstanceState.getParcelableArrayList("items");

                if (items != null) {
                    for (CompraProducto cp : items) {
                        ViewItemProductoCompraSimple viewItem = new ViewItemProductoCompraSimple(activity, cp, this);
                        viewItem.setTag(cp.getNombre());

                        // Negative saved quantities or purchase prices leave those inputs empty,
                        // as in a new row.
                        if (cp.getAddCantidad() < 0)
                            viewItem.cantidadInput.setText(null);

                        if (cp.getPCompra() < 0)
                            viewItem.precioInput.setText(null);

                        layoutItems.addView(viewItem);
                    }

                    // Recomputes once all rows exist; a row with an empty field leaves the total
                    // pending.
                    recalcularTotal();
                }

                //recuperamos y mostramos el proveedor
                Proveedor proveedor = savedInstanceState.getParcelable("proveedor");

                // A restored supplier is locked into the field just like a fresh selection.
                if (proveedor != null) {
                    autoCompleteProveedor.setText(proveedor.getContacto());
                    autoCompleteProveedor.setEnabled(false);
                    autoCompleteProveedor.setTag(proveedor);
                }

                //recuperamos y mostramos la fecha
                fechaText.setText(savedInstanceState.getString("fecha", ""));
            }

            //mantiene oculto el teclado al restaurar la vista
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        } else if (getArguments() != null && getArguments().getLong("orden_compra") != 0) {

            //consultar la lista de items según ese id
            long idOrdenCompra = getArguments().getLong("orden_compra");
            // The folio lookup is expected to return at least one order, because get(0) throws on
            // an empty result.
            OrdenCompra ordenCompra = (OrdenCompra) OrdenCompra.findByFolio(activity, idOrdenCompra).get(0);

            //mostrar los items y el nombre del proveedor
            Proveedor proveedor = ordenCompra.idProveedor == 0 ? null : Proveedor.buscarPorFolio(activity, ordenCompra.idProveedor);

            // A null supplier, from id 0 or a lookup that found nothing, makes only the stored
            // name show below.
            placeholderLayout.setVisibility(View.GONE);

            if (ordenCompra.getProductos() != null) {

                // Rows go through addCompraItem with the stored quantities; a repeated name
                // refocuses the first row instead of adding another.
                for (CompraProducto cp : (List<CompraProducto>) ordenCompra.getProductos()) {
                    ViewItemProductoCompraSimple viewItem = layoutItems.findViewWithTag(cp.getNombre());
                    addCompraItem(viewItem, cp, null);
                }

                //si el proveedor ya no existe solo se mostrará su nombre
                if (proveedor == null)
                    autoCompleteProveedor.setText(ordenCompra.nombreProveedor);
                else {
                    //se guarda el tag para recuperar los datos del proveedor al guardar
                    autoCompleteProveedor.setTag(proveedor);

                    autoCompleteProveedor.setText(proveedor.getContacto());
                    autoCompleteProveedor.setEnabled(false);
                }

                // Notes, due date and total are restored only when the order has a product list.
                infoAdicional.setText(ordenCompra.infoAdicional);
                fechaText.setText(ordenCompra.fechaCaducidad);
                recalcularTotal();
            }
        }

        // Runs on every view creation, including after a restore, so the autocomplete lists are
        // always reloaded.
        RequestBD requestBD = new RequestBD(null);
        requestBD.execute();
    }

    /**
     * Requires totalText's tag to hold a Float, which the save button ensures by calling
     * recalcularTotal first. Supplier data come from the tag when one was selected; otherwise the
     * uppercased typed name is used, with id 0 and empty email and phone.
     */
    public final void guardarOrdenCompra() {

        String nombreProv;
        long idProv;
        String correo = "";
        String telefono = "";

        if (autoCompleteProveedor.getTag() != null && autoCompleteProveedor.getTag() instanceof Proveedor) {
            Proveedor proveedor = (Proveedor) autoCompleteProveedor.getTag();
            nombreProv = proveedor.getContacto();
            idProv = proveedor.getFolio();
            correo = proveedor.getCorreo();
            telefono = proveedor.getTelefono1();
        } else {
            nombreProv = autoCompleteProveedor.getText().toString().toUpperCase().trim();
            idProv = 0;
        }

        //se construye la lista con el precio y la cantidad actuales de cada item
        List<CompraProducto> items = new ArrayList<>();
        // Rows are rebuilt from their current inputs so that edits made after adding are saved.
        // The key, name and sale price come from the row's original CompraProducto.
        for (int i = 0; i < layoutItems.getChildCount(); i++) {
            ViewItemProductoCompraSimple itemView = (ViewItemProductoCompraSimple) layoutItems.getChildAt(i);
            String key = itemView.getCompraProducto().getKey();
            String nombre = itemView.getCompraProducto().getNombre();
            float precio = itemView.getPrecio();
            float precioVenta = itemView.getCompraProducto().getPVenta();
            float cantidad = itemView.getCantidad();
            items.add(new CompraProducto(key, nombre, precio, precioVenta, cantidad));
        }

        //por defecto no tiene un folio seleccionado, pues va insertar un nuevo registro
        long folio_seleccionado = -1;

        //si tiene folio seleccionado es porque estamos editando una lista de items
        if (getArguments() != null && getArguments().getLong("orden_compra", 0) != 0)
            folio_seleccionado = getArguments().getLong("orden_compra", 0);

        // The creation date is today in yyyy-MM-dd; the due date is the field's text as set
        // through the date picker.
        Date fecha = Calendar.getInstance().getTime();
        String fechaActual = formatoFecha.format(fecha);
        String fechaCaducidad = fechaText.getText().toString();
        String info = ViewHelper.getTrimmedText(infoAdicional);
        float total = (float) totalText.getTag();        //el calculo del total ya se había hecho al comprobar que este no era 'null'

        //instanciar objeto OrdenCompra
        OrdenCompra ordenCompra = new OrdenCompra(folio_seleccionado, idProv, nombreProv, fechaActual, fechaCaducidad, info, total);
        // Items are stored as a JSON array of objects with short keys: "k" key, "n" name, "v" sale
        // price, "c" purchase price, "a" quantity. If building it throws, the json field is not
        // assigned here.
        try {
            //convertir los items a JSONArray
            JSONArray jsonArray = new JSONArray();
            for (CompraProducto cp : items) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("k", cp.getKey());
                jsonObject.put("n", cp.getNombre());
                jsonObject.put("v", cp.getPVenta());
                jsonObject.put("c", cp.getPCompra());
                jsonObject.put("a", cp.getAddCantidad());
                jsonArray.put(jsonObject);
            }

            //asignar JSONArray al objeto OrdenCompra
            ordenCompra.json = jsonArray.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        //si es un registro nuevo se inserta directamente en la tabla pedido
        boolean exito;

        // A new order goes straight into the "pedido" table, and fails when the order has a folio
        // or no JSON. An edited order is saved through OrdenCompra.save instead.
        if (folio_seleccionado == -1) {
            if (ordenCompra.folio != -1 || ordenCompra.json == null)
                exito = false;
            else {
                ContentValues values = new ContentValues();
                values.put("fecha", ordenCompra.fecha);     //el segundo parametro, es el valor que va tener la columna
                values.put("fecha_caducidad", ordenCompra.fechaCaducidad);
                values.put("total", ordenCompra.total);
                values.put("id_proveedor", ordenCompra.idProveedor);
                values.put("nombre_proveedor", ordenCompra.nombreProveedor);
                values.put("info_adicional", ordenCompra.infoAdicional);
                values.put("json", ordenCompra.json);

                BD_MiNegocio BDh = new BD_MiNegocio(activity);
                // An id above zero from insertRow counts as success and becomes the order's folio.
                long idOrden = BDh.insertRow("pedido", values);
                if (idOrden > 0) {
                    ordenCompra.folio = idOrden;
                    exito = true;
                } else
                    exito = false;
            }
        } else {
            exito = ordenCompra.save(activity);
        }

        //si no hubo error entonces se devuelven los datos para ser usados en otra actividad
        if (exito) {

            Toast.makeText(getActivity(), getString(R.string.exito_nueva_orden_compra), Toast.LENGTH_SHORT).show();

            // Runs before the PDF is built. If the PDF fails, a message says so and the activity
            // still finishes, with a null "file" extra.
            resetForm();

            File pdfFile = null;
            try {

                ReportePDF pdf = new ReportePDF(activity);
                pdfFile = pdf.buildPurchaseOrderReport(ordenCompra);

            } catch (Exception e) {
                Log.d("traza", "error pdf");
                e.printStackTrace();
                Toast.makeText(getActivity(), getString(R.string.msj_error_createpdf), Toast.LENGTH_SHORT).show();
            }

            // The host activity receives the PDF file (null if building failed), the supplier
            // email and phone (empty when the supplier was only typed) and the order summary; then
            // this screen closes.
            Intent intent = new Intent();
            intent.putExtra("file", pdfFile);
            intent.putExtra("correo", correo);
            intent.putExtra("telefono", telefono);
            intent.putExtra("resumen", ordenCompra.buildResumen(getActivity()));
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } else {
            Toast.makeText(getActivity(), getString(R.string.aviso_error_loading), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Inserts the supplier first. Only on success is it added to the autocomplete list and locked
     * into the field with its tag; a failed insert shows aviso_error_loading and leaves the field
     * as it was.
     */
    public final void selectProveedor(Proveedor proveedor, final AdapterAutoCompleteProveedor adapter) {
        boolean exito = proveedor.insertar(getActivity());
        if (exito) {

            adapter.addSupplier(proveedor);

            autoCompleteProveedor.setText(proveedor.getContacto());
            autoCompleteProveedor.setEnabled(false);
            autoCompleteProveedor.setTag(proveedor);        //necesario para cuando se selecciona un proveedor, recibir sus datos
        } else
            Toast.makeText(getActivity(), R.string.aviso_error_loading, Toast.LENGTH_SHORT).show();
    }

    /**
     * Offers two choices: the positive verify button gets a DialogClickListener built with the
     * existing supplier, and the negative guardar button gets a FragmentDialogClickListener built
     * with the new supplier and the adapter.
     */
    public final void showDuplicateDialog(String msg, final Proveedor nuevo, final Proveedor existente,
                                     final AdapterAutoCompleteProveedor adapter) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(msg);

        builder.setPositiveButton(R.string.verify, new DialogClickListener(7, this, existente));

        builder.setNegativeButton(R.string.guardar, new FragmentDialogClickListener(this, nuevo, adapter, 3));

        builder.create().show();
    }

    /**
     * Callback run after addCompraItem has moved focus; the line-break scan uses it to send focus
     * back to the product field.
     */
    public interface OnPostAddItem {
        void setOnPostAddItem();
    }

    /**
     * The query picks the mode. Null loads all products and suppliers, an empty string reads the
     * key from the product field after a line break, and any other text is looked up as a product
     * key. The progress dialog covers the whole task.
     */
    public class RequestBD extends AsyncTask<Void, Void, Object> {

        public static final int defaultMode = 0;
        public final String query;

        public RequestBD(String query) {
            this.query = query;
        }

        @Override
        public final void onPreExecute() {
            progressDialog.show();
        }

        @Override
        public final Object doInBackground(Void... voids) {

            // Each category's products are sorted with ProductoNameComparator(1) and appended to
            // one flat list. Products whose stock is at or below their reserve are also gathered
            // into a category with id -1 placed first; for example, stock 3 with reserve 5 is
            // included and stock 6 is not. That category is added after the flat list is built, so
            // the list holds each product once.
            if (query == null) {
                List<ProductoByCategoria> categoriaProductos = ProductoByCategoria.listarPorCategoria(activity);

                ArrayList<Producto> productos = null;
                if (categoriaProductos != null) {

                    //ordenar cada lista de productos y juntarlas en una lista unica
                    productos = new ArrayList<>();
                    for (ProductoByCategoria cat : categoriaProductos) {
                        Collections.sort(cat.productos, new ProductoNameComparator(1));

                        productos.addAll(cat.productos);
                    }
                }

                //se agrupan los productos cuyo stock es menor o igual a la reserva
                if (productos != null) {

                    ArrayList<Producto> activeProduct = new ArrayList<>();
                    for (Producto p : productos) {
                        if (p.getCantidad() <= p.getReserva())
                            activeProduct.add(p);
                    }

                    if (activeProduct.size() > 0)
                        categoriaProductos.add(0, new ProductoByCategoria(new Categoria(-1, getString(R.string.off_stock_category)), activeProduct));
                }


                // The modal receives the categories, including the low-stock one, or null if
                // listarPorCategoria returned null.
                modalProducto.setCategorias(categoriaProductos);

                // Suppliers are listed here so that both lists reach onPostExecute together.
                List<Proveedor> proveedores = Proveedor.listar(activity);

                return new ListasAutoCompletar(productos, proveedores);

            } else if (query.equals("")) {   // se detectó un salto de linea en el autocomplete

                try {
                    // After a 300 ms pause, the field's text is read, uppercased, trimmed and
                    // cleared of line breaks. The cleaned text is written back through
                    // runOnUiThread, because views are changed on the main thread, and is then
                    // used as the key.
                    Thread.sleep(300);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //se debe recuperar el contenido desde el AutoCompleteTextView donde llega
                final String texto_escrito = autoCompleteProducto.getText().toString().toUpperCase().trim().replaceAll("\n", "");

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        autoCompleteProducto.setText(texto_escrito);
                    }
                });

                // A null result reaches onPostExecute as a product not found.
                return Producto.findByKey(getActivity(), texto_escrito);

            } else {

                return Producto.findByKey(getActivity(), query);
            }
        }

        @Override
        public final void onPostExecute(Object o) {

            progressDialog.dismiss();

            // Each adapter gets the same list as both its full and its visible list.
            if (query == null) {
                AdapterAutoComplete adapter = (AdapterAutoComplete) autoCompleteProducto.getAdapter();
                ListasAutoCompletar listas = (ListasAutoCompletar) o;
                adapter.listaItems = listas.productos;
                adapter.listaVisibleItems = listas.productos;
                adapter.notifyDataSetChanged();

                AdapterAutoCompleteProveedor adapterProv = (AdapterAutoCompleteProveedor) autoCompleteProveedor.getAdapter();
                adapterProv.proveedorAll = listas.proveedores;
                adapterProv.proveedorVisibles = listas.proveedores;
                adapterProv.notifyDataSetChanged();

            } else if (o != null) {

                // A found product is added with quantity -1; an existing row with the same name is
                // refocused instead.
                placeholderLayout.setVisibility(View.GONE);

                //vacía el texto del componente
                autoCompleteProducto.getText().clear();

                //creando una copia con la información proveniente de la bd
                Producto producto = (Producto) o;

                ViewItemProductoCompraSimple itemView = layoutItems.findViewWithTag(producto.getNombre());
                CompraProducto cp = new CompraProducto(
                        producto.getKey(),
                        producto.getNombre(),
                        producto.getPCompra(),
                        producto.getPVenta(), -1);

                // After a line-break scan, focus returns to the product field so the next scan
                // types there.
                if (query.equals("")) {
                    addCompraItem(itemView, cp, new OnPostAddItem() {
                        @Override
                        public void setOnPostAddItem() {
                            autoCompleteProducto.requestFocus();
                        }
                    });
                } else
                    addCompraItem(itemView, cp, null);

            } else {

                // Not found: the field is emptied and a message is shown.
                autoCompleteProducto.getText().clear();

                Mensaje.showMessage(getActivity(), null, R.string.aviso_producto_no_encontrado, null);
            }
        }
    }

    /**
     * Carries both lists from doInBackground to onPostExecute; productos is null when no
     * categories were returned.
     */
    public class ListasAutoCompletar {

        public final List<Proveedor> proveedores;
        public final List<Producto> productos;

        public ListasAutoCompletar(ArrayList<Producto> productos, List<Proveedor> proveedores) {
            this.proveedores = proveedores;
            this.productos = productos;
        }
    }
}
