/*
 * Shows and edits one inventory product passed in the fragment arguments under "producto": key,
 * name, description, category, quantity, reserve, purchase and sale prices, extra sale prices,
 * image and expiry dates. onCreateView binds the views, snapshots the product into
 * productoOriginal and routes every button to onClick. onClick opens dialogs whose save work is
 * done by this package's listener and callback classes; these hold the fragment and use its public
 * fields. Camera, gallery and scan results return through onActivityResult. ThreadBackground,
 * started in onViewCreated, loads the categories and the product's events off the main thread.
 */
package com.solsavel.minegocio.fragment.inventario;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.adapter.AdapterCaducidadProducto;
import com.solsavel.minegocio.modal.CaducidadAddModal;
import com.solsavel.minegocio.modal.CategoriaModal;
import com.solsavel.minegocio.modal.CodigoBarrasModal;
import com.solsavel.minegocio.modal.EventDetailModal;
import com.solsavel.minegocio.modelo.Categoria;
import com.solsavel.minegocio.modelo.Evento;
import com.solsavel.minegocio.modelo.Producto;
import com.solsavel.minegocio.modelo.Unidad;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.Fichero;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.IntentComun;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ToolsImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;

import unnamed.ViewHelper;

public class DetalleProducto extends Fragment implements View.OnClickListener, AdapterCaducidadProducto.OnItemClick
{

    //ini barcode
    public TextView barcodeView;
    //fin barcode

    //ini name
    public TextView nameView;
    //fin name

    //ini description
    public TextView descriptionView;
    //fin description

    //ini category
    public TextView categoryView;
    /**
     * Category picker; its item list is set from ThreadBackground.doInBackground, and choices go
     * to CategoriaSelectListener.
     */
    public CategoriaModal categoryModal;
    //fin category

    //ini price
    public TextView priceView;
    /**
     * Shows the reserve amount from txt_detalle_reserva. The priceView field above shows the
     * quantity, not a price.
     */
    public TextView discountView;
    /**
     * Shows the purchase price with the currency symbol in front.
     */
    public TextView stockView;
    /**
     * Shows the main sale price with the currency symbol in front.
     */
    public TextView totalView;
    /**
     * Holds the extra sale price rows built by loadPriceLevels, one per entry of the product's
     * prices JSON array. Its parent must be a HorizontalScrollView, because loadPriceLevels casts
     * it to scroll back to the start.
     */
    public LinearLayout expiryRowsLayout;
    //fin price


    //ini date expire
    public RecyclerView expiryRecycler;
    //fin date expire

    public CaducidadAddModal expiryAddModal;
    /**
     * Currency symbol read from AppConfig once per view, put in front of the displayed prices and
     * shown in the price edit dialogs.
     */
    public String currency;
    /**
     * Detail modal for one expiry event, opened from setOnItemClick with a DeleteEventoListener
     * for that event.
     */
    public EventDetailModal eventDetailModal;
    /**
     * QR modal whose layout parts are attached by hand in onCreateView before it is used in
     * onClick.
     */
    public CodigoBarrasModal barcodeModal;

    /**
     * Product image. Its tag is 1 while a stored image is shown and null after removal; rotation
     * in onClick runs only while the tag is set.
     */
    public ImageView imv;
    /**
     * producto is changed in place by the save listeners. productoOriginal is built from its
     * values as loaded and serves DeleteProductoCallback as the before-state of the Compra it
     * records.
     */
    public Producto producto, productoOriginal;
    /**
     * Display formatter whose style comes from AppConfig.getTipoFormato; used for the read-only
     * values and the extra price rows.
     */
    public FormatoDecimal formatoDecimal;
    /**
     * Non-cancelable wait dialog shown by ThreadBackground.onPreExecute and dismissed in
     * onPostExecute or onDestroyView.
     */
    public ProgressDialog progressDialog;
    /**
     * The load in progress, cancelled with the view.
     */
    private ThreadBackground task;

    /**
     * Formatter created with type 1, used for values placed into edit fields and for the sum in
     * AddStockClickListener, so dialogs do not follow the configured display format.
     */
    public FormatoDecimal decimales;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this, onCreateOptionsMenu is not called and the delete menu item never appears.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_detalle_producto, container, false);
        //ini stock

        priceView = (TextView) view.findViewById(R.id.txt_detalle_cantidad);
        discountView = (TextView) view.findViewById(R.id.txt_detalle_reserva);
        stockView = (TextView) view.findViewById(R.id.txt_detalle_precio_compra);
        totalView = (TextView) view.findViewById(R.id.txt_detalle_precio_venta);

        categoryView = (TextView) view.findViewById(R.id.select_categoria);
        expiryRecycler = (RecyclerView) view.findViewById(R.id.recycler_caducidades);

        // ini bloque prices
        expiryRowsLayout = view.findViewById(R.id.layout_precios_extra);


        // Two formatters are kept: formatoDecimal follows the user's configured type for display,
        // and decimales (type 1) prepares editable values.
        currency = AppConfig.getSimboloMoneda(getActivity());
        int tipoDecimales = AppConfig.getTipoFormato(getActivity());
        formatoDecimal = new FormatoDecimal(tipoDecimales);
        decimales = new FormatoDecimal(1);
        //fin stock
        //CARGAMOS LA FOTO

        Bundle bundle = this.getArguments();
        // Precondition: the arguments must contain a Producto under "producto". Only the snapshot
        // below checks for null; the rest of this method uses producto directly.
        producto = bundle.getParcelable("producto");
        if (producto != null){
            // Snapshot of the values as opened, taken before any dialog can change producto.
            productoOriginal = new Producto(producto.getKey(),
                    producto.getNombre(),
                    producto.getCantidad(),
                    producto.getPCompra(),
                    producto.getPVenta(),
                    producto.getReserva(),
                    producto.getDescripcion(),
                    producto.getPreciosVentaJson(),
                    producto.getCategoria()
            );
        }
        imv = view.findViewById(R.id.img_producto);
        // Loads the image saved under the encoded key in the items store. When it returns null,
        // the layout's default image stays and the tag stays unset, so the rotate button does
        // nothing.
        Bitmap bitmap = ToolsImage.loadImage(getActivity(), "items", producto.getUrlEncodedKey());
        if (bitmap != null) {
            imv.setImageBitmap(bitmap);
            imv.setTag(1);
        }
        //fin cargamos la foto
        barcodeView = (TextView) view.findViewById(R.id.txt_clave_producto);
        barcodeView.setText(producto.getKey());

        nameView = (TextView) view.findViewById(R.id.txt_nombre_producto);
        nameView.setText(producto.getNombre());

        descriptionView = (TextView) view.findViewById(R.id.txt_detalle_descripcion);
        // An empty description shows the no-data text instead; getDescripcion is expected to be
        // non-null here.
        String description = producto.getDescripcion().equals("")
                ? getString(R.string.sin_datos)
                : producto.getDescripcion();
        descriptionView.setText(description);

        String category = producto.getCategoria() == null
                ? getString(R.string.sin_categoria)
                : producto.getCategoria().getNombre();
        categoryView.setText(category);

        // Quantity and reserve are shown as plain numbers; the two prices get the currency symbol
        // in front, all using formatoDecimal.
        priceView.setText(formatoDecimal.format.format(producto.getCantidad()));
        discountView.setText(formatoDecimal.format.format(producto.getReserva()));
        ViewHelper.setTextConcat(currency, formatoDecimal.format.format(producto.getPCompra()), stockView);
        totalView.setText(currency + formatoDecimal.format.format(producto.getPVenta()));

        // Builds the extra price rows now, so they show before the background load finishes.
        loadPriceLevels();

        //ini asignar eventos
        view.findViewById(R.id.btn_listar_producto).setOnClickListener(this);
        // All these buttons and the root layout share onClick; a tap on the root layout falls into
        // the default branch and hides the keyboard.
        view.findViewById(R.id.btn_listar_producto_galeria).setOnClickListener(this);
        view.findViewById(R.id.btn_quitar_imagen).setOnClickListener(this);
        view.findViewById(R.id.layout_detalle_producto).setOnClickListener(this);
        view.findViewById(R.id.btn_editar_clave).setOnClickListener(this);
        view.findViewById(R.id.btn_editar_nombre).setOnClickListener(this);
        view.findViewById(R.id.btn_editar_descripcion).setOnClickListener(this);
        view.findViewById(R.id.btn_help_producto).setOnClickListener(this);
        view.findViewById(R.id.btn_editar_cantidad).setOnClickListener(this);
        view.findViewById(R.id.btn_editar_reserva).setOnClickListener(this);
        view.findViewById(R.id.btn_editar_precio_compra).setOnClickListener(this);
        view.findViewById(R.id.btn_editar_precio_venta).setOnClickListener(this);
        view.findViewById(R.id.btn_elegir_categoria).setOnClickListener(this);
        view.findViewById(R.id.btn_quitar_categoria).setOnClickListener(this);
        view.findViewById(R.id.btn_activer_caducidad).setOnClickListener(this);
        view.findViewById(R.id.btn_help_caducidades).setOnClickListener(this);
        view.findViewById(R.id.btn_girar_foto).setOnClickListener(this);
        view.findViewById(R.id.btn_ver_qr).setOnClickListener(this);
        //final asignar eventos

        //ini progreso
        progressDialog = new ProgressDialog(getActivity());
        // Not cancelable by back or outside touch, so the wait dialog stays until the load ends or
        // the view is destroyed.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getString(R.string.espere));
        //fin progreso

        //ini agregar caducidad del producto
        expiryAddModal = new CaducidadAddModal(getActivity());
        //fin agregar caducidad del producto

        eventDetailModal = new EventDetailModal(getActivity());

        // The QR modal's layout is inflated here, and its image view, text view and other button
        // are assigned before setView. The other button's clicks go to the modal itself.
        FragmentActivity activity = getActivity();
        CodigoBarrasModal modal = new CodigoBarrasModal(activity, 0);
        View modalView = LayoutInflater.from(activity).inflate(R.layout.modal_codigo_barras, null, false);
        modal.barcodeImage = (ImageView) modalView.findViewById(R.id.imagen);
        modal.barcodeText = (TextView) modalView.findViewById(R.id.txt_codigo);
        modalView.findViewById(R.id.btn_other).setOnClickListener(modal);
        modal.setView(modalView);
        barcodeModal = modal;

        // ini seleccionar categoria
        categoryModal = new CategoriaModal(getActivity());
        //fin seleccionar categoria
        //ini agregar eventos al recycler

        expiryRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // The adapter starts with no events. ThreadBackground.onPostExecute gives it the list
        // later, and item taps come back to setOnItemClick through onItemClick.
        expiryRecycler.setAdapter(new AdapterCaducidadProducto());
        ((AdapterCaducidadProducto) expiryRecycler.getAdapter()).onItemClick = this;
        //final agregar eventos al recycler

        return view;
    }

    /**
     * Request codes match the launches in onClick and BarcodeDialogClickListener: 1 is the gallery
     * pick, 2 the camera capture into the shared product image file, and
     * IntentIntegrator.REQUEST_CODE a ZXing scan. Cancelled results are ignored.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case 1:
                if (resultCode == Activity.RESULT_OK){
                    Uri uri = data.getData();
                    // The picked image is decoded down to the maximum display size from resources,
                    // shown, then read back from the ImageView and saved under the current key, so
                    // the stored copy is the scaled one.
                    Bitmap bitmap = ToolsImage.decodeSampledUri(getActivity(), uri, getResources().getInteger(R.integer.max_width_show_image), getResources().getInteger(R.integer.max_height_show_image));
                    imv.setImageBitmap(bitmap);
                    imv.setTag(1);
                    bitmap = ((BitmapDrawable)imv.getDrawable()).getBitmap();
                    ToolsImage.saveImage(getActivity(), bitmap, "items", producto.getUrlEncodedKey());
                }
                break;
            case 2:
                if (resultCode == Activity.RESULT_OK){
                    // The camera wrote into Fichero.getProductImageFile through the EXTRA_OUTPUT
                    // URI set in onClick. The scaled image is saved under the key, and that
                    // capture file is deleted afterwards.
                    File file = Fichero.getProductImageFile(getActivity());
                    String path = file.getAbsolutePath();
                    Bitmap bitmap = ToolsImage.decodeSampledFile(getResources().getInteger(R.integer.max_width_show_image), getResources().getInteger(R.integer.max_height_show_image), path);
                    imv.setImageBitmap(bitmap);
                    imv.setTag(1);

                    bitmap = ((BitmapDrawable)imv.getDrawable()).getBitmap();
                    ToolsImage.saveImage(getActivity(), bitmap, "items", producto.getUrlEncodedKey());

                    file = Fichero.getProductImageFile(getActivity());
                    file.delete();
                }
                break;
            case IntentIntegrator.REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // A scanned value is upper-cased and reopened in the key dialog for
                    // confirmation instead of being saved directly. A null result or null contents
                    // shows nothing.
                    IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                    if (result != null) {
                        if (result.getContents() != null) {
                            String clave = result.getContents().toUpperCase();
                            showBarcodeInputDialog(clave);
                        }
                    }
                }
                break;
        }

    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()){
            // add an expiry date, asking for the notification permission first
            case R.id.btn_activer_caducidad: {
                // On API 33 and newer, the notification permission is requested first with code
                // 1040. onRequestPermissionsResult then opens the date picker whatever the user
                // answered, so this tap itself opens nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                        && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.POST_NOTIFICATIONS)
                            != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(
                            new String[]{Manifest.permission.POST_NOTIFICATIONS},
                            1040
                    );
                    break;
                }
                expiryAddModal.openPicker(new AddCaducidadListener(this));
                break;
            }
            // show the key as a QR code and store it as an image
            case R.id.btn_ver_qr: {
                // The key is encoded as a 300x300 pixel QR bitmap and shown in barcodeModal. It is
                // also written as barcode.png in the app's external documents folder, replacing
                // the previous file. Any exception here, from encoding to writing, is only
                // printed.
                try{
                    BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                    int with = 300;
                    int height = 300;
                    Bitmap bitmap = barcodeEncoder.encodeBitmap(producto.getKey(), BarcodeFormat.QR_CODE, with, height);
                    barcodeModal.showBarcode(producto.getKey(), bitmap);

                    File path = getActivity().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
                    path.mkdirs();
                    File file = new File(path, "barcode.png");
                    OutputStream stream = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    stream.close();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case R.id.btn_girar_foto: {
                // Rotation needs the tag set by a loaded image. Each tap rotates the current
                // bitmap by 90 degrees, saves the result under the key and shows it, so repeated
                // taps keep turning the stored image.
                if (imv.getTag() != null) {
                    Bitmap mBitmap = ((BitmapDrawable)imv.getDrawable()).getBitmap();
                    if( mBitmap==null )
                    {
                        break;
                    }
                    Matrix matrix = new Matrix();
                    matrix.postRotate(90);

                    // recreating the new rotated bitmap
                    Bitmap rotatedBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(),
                            mBitmap.getHeight(), matrix, true);
                    ToolsImage.saveImage(getActivity(), rotatedBitmap, "items", producto.getUrlEncodedKey());
                    imv.setImageBitmap(rotatedBitmap);
                }
            }
            break;
            case R.id.btn_help_caducidades:
                Mensaje.showMessage(getActivity(), null, R.string.message_info_caducidad, null);
                break;
            // add an extra sale price
            case R.id.btn_help_producto:
                // Both arguments are null, so the extra price dialog opens with an empty field and
                // no position, unlike the edit path at btn_editar_precio.
                showExpiryEditDialog(null, null);
                break;
            // remove the category
            case R.id.btn_quitar_categoria: {
                // With no category there is nothing to remove; otherwise the removal waits for
                // confirmation in RemoveCategoriaCallback.
                if (producto.getCategoria() == null) {
                    break;
                }
                Mensaje.showConfirm(getActivity(), null, R.string.confirmar_quitar_categoria, new RemoveCategoriaCallback(this));
                break;
            }
            // remove an extra sale price
            case R.id.btn_remove:
                // v is a row's remove button from loadPriceLevels. Its tag is the row view, and
                // the row's tag is the price's index in the JSON array.
                Mensaje.showConfirm(getActivity(), null, R.string.message_dialog_precio_venta_remove, new DeleteExtraPriceCallback(this, v));
                break;
            // edit stock, purchase price, reserve or sale price
            case R.id.btn_editar_cantidad:
            case R.id.btn_editar_precio_compra:
            case R.id.btn_editar_reserva:
            case R.id.btn_editar_precio_venta: {
                // SaveFieldClickListener uses the same ids to choose which field to save.
                final int tipo = v.getId();
                // One dialog layout serves all four fields. The inner switch sets the title and
                // the current value formatted with decimales, and shows the currency label only
                // for the two prices.
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                View v_content = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_editar_valor, null, false);
                final EditText editText = (EditText) v_content.findViewById(R.id.edt_valor);
                TextView txtTitulo = (TextView) v_content.findViewById(R.id.txt_dialogo_titulo);
                switch (tipo) {
                    case R.id.btn_editar_cantidad:
                        txtTitulo.setText(R.string.cantidad);
                        editText.setText(decimales.format.format(producto.getCantidad()));
                        // Only the quantity dialog shows the add-to-stock row; its button adds
                        // into editText through AddStockClickListener before anything is saved.
                        v_content.findViewById(R.id.layout_sumar_cantidad).setVisibility(View.VISIBLE);
                        v_content.findViewById(R.id.txt_moneda).setVisibility(View.GONE);

                        EditText txt_aux_cantidad = (EditText) v_content.findViewById(R.id.edt_sumar_cantidad);
                        v_content.findViewById(R.id.btn_sumar_cantidad).setOnClickListener(new AddStockClickListener(this, txt_aux_cantidad, editText));
                        break;
                    case R.id.btn_editar_precio_compra:
                        txtTitulo.setText(R.string.precio_compra);
                        ((TextView)v_content.findViewById(R.id.txt_moneda)).setText(currency);
                        editText.setText(decimales.format.format(producto.getPCompra()));
                        break;
                    case R.id.btn_editar_reserva:
                        txtTitulo.setText(R.string.reserva);
                        v_content.findViewById(R.id.txt_moneda).setVisibility(View.GONE);
                        editText.setText(decimales.format.format(producto.getReserva()));
                        break;
                    case R.id.btn_editar_precio_venta:
                        ((TextView)v_content.findViewById(R.id.txt_moneda)).setText(currency);
                        txtTitulo.setText(R.string.precio_venta);
                        editText.setText(decimales.format.format(producto.getPVenta()));
                        break;
                }
                v_content.findViewById(R.id.btn_dialogo_guardar).setOnClickListener(new SaveFieldClickListener(this, editText, tipo, alertDialog));
                alertDialog.setView(v_content);
                alertDialog.show();
                break;
            }
            // choose a category
            case R.id.btn_elegir_categoria:
                // The listener saves a newly chosen category and also refreshes the label when the
                // product's current category is edited in the modal.
                categoryModal.show(new CategoriaSelectListener(this));
                break;
            // edit the description
            case R.id.btn_editar_descripcion: {
                // The current description is prefilled; saving is handled by
                // SaveDescripcionClickListener, which receives the field and the dialog.
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogEditText =
                        inflater.inflate(R.layout.dialog_editar_descripcion, null, false);
                alertDialog.setView(dialogEditText);
                EditText txtDescripcion = (EditText) dialogEditText.findViewById(R.id.edt_descripcion);
                txtDescripcion.setText(producto.getDescripcion());
                View.OnClickListener listenerDialog =
                        new SaveDescripcionClickListener(txtDescripcion, alertDialog, this);
                dialogEditText.findViewById(R.id.btn_dialogo_guardar).setOnClickListener(listenerDialog);
                alertDialog.show();
                break;
            }
            // edit the barcode
            case R.id.btn_editar_clave:
                showBarcodeInputDialog(producto.getKey());
                break;
            // edit an extra sale price
            case R.id.btn_editar_precio: {
                // The edit button's tag is the row view; the row's tag is the index in the prices
                // array, and the price TextView's tag holds the raw double. The value is therefore
                // reformatted with decimales for editing rather than parsed from the displayed
                // text.
                View elementView = (View) v.getTag();
                double value = (Double) elementView.findViewById(R.id.precio).getTag();
                showExpiryEditDialog(decimales.format.format(value), (Integer) elementView.getTag());
                break;
            }
            // edit the name together with its unit
            case R.id.btn_editar_nombre: {
                AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                View v_content = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_editar_nombre, null, false);
                Spinner spinnerUnidad = (Spinner) v_content.findViewById(R.id.spinner_unidad);
                // Spinner entries are the placeholder at index 0 followed by the unit names in the
                // order Unidad.listar returns them.
                List<Unidad> unidades = Unidad.listar(getActivity(), true);
                ArrayList<String> nombresUnidad = new ArrayList<>();
                // Entry 0 is a placeholder that SaveNombreClickListener rejects. Real units start at
                // index 1.
                nombresUnidad.add(getString(R.string.unidad).toUpperCase());
                for (Unidad unidad : unidades) {
                    nombresUnidad.add(unidad.getNombre());
                }
                spinnerUnidad.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.item_spinner_unidad, nombresUnidad));
                EditText txtNombre = (EditText) v_content.findViewById(R.id.edt_nombre_producto);
                txtNombre.setText(producto.getNombre());
                // Searches from the last unit down to index 1, skipping the placeholder. The first
                // unit found inside the name is removed once from the shown name and preselected.
                // Example: name "KG ARROZ" with unit KG shows "ARROZ" and selects KG. Any
                // exception only leaves the full name and the placeholder selection.
                try {
                    // preselect the unit already contained in the name
                    for (int i = nombresUnidad.size() - 1; i > 0; i--) {
                        if (producto.getNombre().contains(nombresUnidad.get(i))) {
                            txtNombre.setText(producto.getNombre().replaceFirst(nombresUnidad.get(i), "").trim());
                            spinnerUnidad.setSelection(i, true);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                View.OnClickListener listener = new SaveNombreClickListener(this, spinnerUnidad, txtNombre, alertDialog);
                v_content.findViewById(R.id.btn_dialogo_guardar).setOnClickListener(listener);
                alertDialog.setView(v_content);
                alertDialog.show();
                break;
            }
            // take a photo with the camera
            case R.id.btn_listar_producto: {
                // Without the camera permission, an explanation is shown and CameraPermissionCallback
                // requests the permission. The user must tap again to capture.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    Mensaje.showMessage(getActivity(), null, R.string.message_info_permiso_uso_camara, new CameraPermissionCallback(this));
                    return;
                }
                // The capture app writes to the FileProvider URI of the shared product image file.
                // Write and read access is granted to every activity that resolves the capture
                // intent, and onActivityResult case 2 reads the file back.
                Intent i = new Intent("android.media.action.IMAGE_CAPTURE");
                List<ResolveInfo> resolvedIntentActivities = getActivity().getPackageManager().
                        queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
                Uri uri = FileProvider.getUriForFile(getActivity(), "com.solsavel.fileprovider", Fichero.getProductImageFile(getActivity()));
                String packageName;
                for (ResolveInfo resolvedIntentInfo : resolvedIntentActivities) {
                    packageName = resolvedIntentInfo.activityInfo.packageName;
                    getActivity().grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                            Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                i.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(i, 2);
            }
            break;
            // pick an image from the gallery
            case R.id.btn_listar_producto_galeria: {
                // A null intent means no image picker is available, so a toast is shown instead. A
                // picked image returns as request 1.
                Intent intent = IntentComun.createImagePickerIntent(getActivity());
                if (intent != null) {
                    intent = Intent.createChooser(intent, "");
                    startActivityForResult(intent, 1);
                } else {
                    Toast.makeText(getActivity(), R.string.message_no_support_camera_grally, Toast.LENGTH_LONG).show();
                }
            }
            break;
            // delete the image
            case R.id.btn_quitar_imagen:
                // Removing the image also clears the tag, so rotation stays off until a new image
                // is set.
                ToolsImage.deleteImage(getActivity(), "items", producto.getUrlEncodedKey());
                imv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.not_found_image_product));
                imv.setTag(null);
                break;
            // any other view hides the keyboard
            default: {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            break;
        }

    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Nothing is saved.
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {

        // Id 30 is the delete item added in onCreateOptionsMenu. Deletion runs only after the
        // confirm dialog, in DeleteProductoCallback; other items go to the default handling.
        if (item.getItemId() == 30) {
            Mensaje.showConfirm(getActivity(), R.string.eliminar_producto, R.string.confirmar_eliminar_producto, new DeleteProductoCallback(this));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The title is empty, so the item appears only as the delete icon, always in the action
        // bar.
        MenuItem menuItem = menu.add(Menu.NONE, 30, Menu.NONE, "");
        menuItem.setIcon(R.drawable.ic_delete);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 1040, the notification request, is handled, and the date picker opens without
        // checking grantResults. The camera request 104 is not acted on here.
        if (requestCode == 1040) {
            expiryAddModal.openPicker(new AddCaducidadListener(this));
        }
    }

    @Override
    public final void setOnItemClick(Evento evento) {
        // A null event name is filled with the product's name before the detail modal shows it.
        if( evento.getNombre()==null )
        {
            evento.setNombre(producto.getNombre());
        }
        eventDetailModal.showEvent(evento, new DeleteEventoListener(this, evento), null);

    }

    /**
     * A null clave leaves the field empty. The scan and save buttons both go to BarcodeDialogClickListener.
     */
    public final void showBarcodeInputDialog(String clave) {
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v_content = inflater.inflate(R.layout.dialog_editar_clave, null, false);

        EditText txtInput = (EditText) v_content.findViewById(R.id.edt_clave);

        if (clave != null) {
            txtInput.setText(clave);
        }
        View.OnClickListener listener = new BarcodeDialogClickListener(txtInput, alertDialog, this);
        v_content.findViewById(R.id.btn_escanear_clave).setOnClickListener(listener);
        v_content.findViewById(R.id.btn_dialogo_guardar).setOnClickListener(listener);

        alertDialog.setView(v_content);
        alertDialog.show();
    }

    /**
     * Opens the extra sale price dialog. value is the preformatted price to edit, or null for a
     * new one. position is the row's index in the prices array, or null. Both go to
     * SaveExtraPriceClickListener together with the input field and the dialog.
     */
    public final void showExpiryEditDialog(String value, Integer position) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v_content = inflater.inflate(R.layout.dialog_precio_extra, null, false);
        AlertDialog.Builder em_builder = new AlertDialog.Builder(getActivity())
                .setView(v_content);
        final AlertDialog alertDialog = em_builder.create();
        EditText txtInput = v_content.findViewById(R.id.edt_precio_extra);
        if (value != null) {
            txtInput.setText(value);
        }
        View.OnClickListener listenerDialog = new SaveExtraPriceClickListener(this, txtInput, alertDialog, value, position);
        v_content.findViewById(R.id.btn_dialogo_guardar).setOnClickListener(listenerDialog);
        alertDialog.show();
    }

    /**
     * Loads the category list into categoryModal and the product's events off the main thread. The
     * events are queried with type 3 and filtered by the product key. Afterwards the adapter gets
     * the list and a today string formatted from the current time. activity is captured when the
     * task object is created, before onPreExecute.
     */
    public class ThreadBackground extends AsyncTask<Void, Void, Void> {
        public List<Evento> eventos;
        private final FragmentActivity activity = getActivity();
        @Override
        protected void onPreExecute() {
            // Registers itself so onDestroyView can cancel the load.
            task = this;
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on the background thread and reads storage through the captured activity rather
            // than calling getActivity.
            categoryModal.setItems(Categoria.listAll(activity));
            ContentValues cv = new ContentValues();
            cv.put("clave", producto.getKey());
            cv.put("tipo", Integer.valueOf(3));
            eventos = Evento.findEventos(activity, 3, cv);

            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            // AsyncTask skips onPostExecute after cancel, so a destroyed view's adapter and dialog
            // are not touched from here.
            progressDialog.dismiss();
            AdapterCaducidadProducto adapter = (AdapterCaducidadProducto) expiryRecycler.getAdapter();
            adapter.eventos = eventos;
            // today is stamped when the list arrives, formatted with the adapter's own
            // fechaHoraFormato.
            adapter.today = adapter.fechaHoraFormato.formatDateTime(Calendar.getInstance());
            adapter.notifyDataSetChanged();
        }


    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Starting the load here, after onCreateView, ensures the progress dialog, modal and
        // recycler it uses already exist.
        new ThreadBackground().execute();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // cancel(false) lets a running doInBackground finish but stops onPostExecute. The progress
        // dialog is dismissed directly in case it is still showing.
        if (task != null) task.cancel(false);
        progressDialog.dismiss();
    }

    /**
     * Rebuilds the extra price rows from producto.getPreciosVentaJson. Old rows are removed first,
     * so calling it again replaces rows instead of adding duplicates. Row i is titled with the
     * number i + 2, so a JSON array [15.5, 14] gives rows numbered 2 and 3 with those prices.
     */
    public final void loadPriceLevels() {
        expiryRowsLayout.removeAllViews();
        try {
            JSONArray extraPrices =
                    new JSONArray(producto.getPreciosVentaJson());
            String simboloMoneda = AppConfig.getSimboloMoneda(getActivity());
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            for (int index = 0; index < extraPrices.length(); index++) {
                View extraPriceLevelView = inflater.inflate(
                        R.layout.item_precio_venta,
                        expiryRowsLayout,
                        false
                );
                TextView elementName = extraPriceLevelView.findViewById(R.id.titulo);
                elementName.setText(getString(R.string.precio) + " " + (index + 2));
                TextView elementValue = extraPriceLevelView.findViewById(R.id.precio);
                elementValue.setText(
                    simboloMoneda + formatoDecimal.format.format(extraPrices.getDouble(index))
                );
                // The raw double stays in the tag for editing. Both buttons carry the row view, so
                // onClick can reach the index stored in the row's own tag.
                elementValue.setTag(extraPrices.getDouble(index));
                ImageButton buttonRemove = extraPriceLevelView.findViewById(R.id.btn_remove);
                buttonRemove.setOnClickListener(this);
                buttonRemove.setTag(extraPriceLevelView);

                ImageButton buttonEdit = extraPriceLevelView.findViewById(R.id.btn_editar_precio);
                buttonEdit.setVisibility(View.VISIBLE);
                buttonEdit.setOnClickListener(this);
                buttonEdit.setTag(extraPriceLevelView);

                extraPriceLevelView.setTag(index);
                expiryRowsLayout.addView(extraPriceLevelView);
            }
            // Scrolls back to the first row. Any exception, such as invalid JSON when the array is
            // parsed, is only printed, leaving whatever rows were added before it.
            View view = (View) expiryRowsLayout.getParent();
            ((HorizontalScrollView) view).scrollTo(0, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
