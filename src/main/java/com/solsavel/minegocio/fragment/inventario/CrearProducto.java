/*
 * Runs an Android form screen that creates one inventory product, checks its fields and inserts it
 * together with an image, extra sale prices, expiry events and a purchase record. onCreateView
 * wires the views, restores unit, image and category from saved state, and starts
 * ThreadBackground, which loads categories and units off the main thread before a default unit is
 * applied. Clicks go through onClick, which opens pickers, the camera, the gallery or a scanner,
 * and their answers come back through onActivityResult and onRequestPermissionsResult. The save
 * menu item in onOptionsItemSelected reads the fields, writes the product and resets the form,
 * while the other menu item copies an existing product's values into the form. State is shared
 * through fields and view tags: the image view's tag marks a user picture, categoriaText's tag
 * holds the chosen Categoria, and each extra price row's tag holds its Float.
 */
package com.solsavel.minegocio.fragment.inventario;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.solsavel.minegocio.CapturarCodigoBarra;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.adapter.AdapterCaducidadProducto;
import com.solsavel.minegocio.modal.CaducidadAddModal;
import com.solsavel.minegocio.modal.CategoriaModal;
import com.solsavel.minegocio.modal.EventDetailModal;
import com.solsavel.minegocio.modal.ProductoByCategoriaModal;
import com.solsavel.minegocio.modal.SuccesModal;
import com.solsavel.minegocio.modal.UnidadListModal;
import com.solsavel.minegocio.modelo.Categoria;
import com.solsavel.minegocio.modelo.Compra;
import com.solsavel.minegocio.modelo.Evento;
import com.solsavel.minegocio.modelo.Producto;
import com.solsavel.minegocio.modelo.ProductoByCategoria;
import com.solsavel.minegocio.modelo.Unidad;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.BarcodeGoManager;
import com.solsavel.minegocio.util.ClaveGeneraItem;
import com.solsavel.minegocio.util.Fichero;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.IntentComun;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ReglasDeValidacion;
import com.solsavel.minegocio.util.ToolsImage;
import com.solsavel.minegocio.util.ValidarInput;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.MultiCallback;
import unnamed.UnitIdPredicate;
import unnamed.ViewHelper;

/**
 * Acts as the click listener for its own buttons and for the remove button of every extra price
 * row, and as the item-click target of the expiry adapter, so one onClick switch and
 * setOnItemClick handle all of these.
 */
public class CrearProducto extends Fragment
        implements View.OnClickListener, AdapterCaducidadProducto.OnItemClick {
    /**
     * Fixed order set in onCreateView and read by index elsewhere: 0 code, 1 name, 2 quantity, 3
     * purchase price, 4 base sale price, 5 minimum stock. Moving an entry breaks the save and copy
     * logic, which uses these indices directly.
     */
    public ArrayList editTexts;
    /**
     * Product key field; filled by typing, by the key generator, by a barcode scan (upper-cased)
     * or by copying another product's key with a trailing underscore.
     */
    public EditText codigoText;
    /**
     * Purchase price input; the save step rejects it when it is greater than precioMaximoText.
     */
    public EditText precioMinimoText;
    /**
     * Base sale price input, compared against the purchase price before saving.
     */
    public EditText precioMaximoText;
    /**
     * Holds the extra sale price rows, not expiry data; each child's tag is the Float price and is
     * read back into a JSON array on save.
     */
    public LinearLayout caducidadesLayout;
    public FormatoDecimal formatoDecimal;
    public TextView unidadText;
    /**
     * Selected unit; required for saving and also prefixed to the stored product name. Null means
     * no unit is selected.
     */
    public Unidad unidad;
    /**
     * Its tag is set to "img" only while it shows a picture chosen by the user; a null tag means
     * the placeholder is shown, which rotate, save and state saving all check.
     */
    public ImageView imagenView;
    public ProgressDialog progressDialog;
    public TextView categoriaText;
    public CategoriaModal categoriaModal;
    public ProductoByCategoriaModal productoByCategoriaModal;
    public UnidadListModal unidadListModal;
    public CaducidadAddModal caducidadAddModal;
    public EventDetailModal eventDetailModal;
    public RecyclerView caducidadRecycler;
    public EditText descripcionText;
    public SuccesModal succesModal;

    /**
     * Sets the selected unit from the stored default. A stored value of 0 means no default and
     * clears the selection; a nonzero value is looked up in the loaded unit list, so this only
     * finds a unit after ThreadBackground has filled that list.
     */
    public final void loadUnidadDefault() {
        // Reads the long stored under "unidad_default" in the "config" preferences, with 0 when no
        // value has been stored.
        long longExtra =
                getActivity()
                        .getSharedPreferences("config", 0)
                        .getLong("unidad_default", 0L);
        if (longExtra != 0) {
            // The list is null until ThreadBackground loads it, and it is nulled again after a new
            // unit is inserted; in that window the code falls through and clears the selection.
            Collection collection = this.unidadListModal.unidades;
            if (collection != null) {
                // Takes the first unit accepted by UnitIdPredicate built from the stored value;
                // when none matches, the result is null and the label shows an empty string.
                Unidad unidad =
                        (Unidad)
                                collection
                                        .stream()
                                        .filter(new UnitIdPredicate(longExtra))
                                        .findFirst()
                                        .orElse(null);
                this.unidad = unidad;
                this.unidadText.setText(unidad != null ? unidad.getNombre() : "");
                return;
            }
        }
        // Reached when there is no default or the unit list is not loaded yet, leaving the form
        // with no unit.
        this.unidad = null;
        this.unidadText.setText("");
    }

    /**
     * Handles results of the gallery chooser (request 1), the camera (request 2) and the zxing
     * scanner; any result other than RESULT_OK is ignored, scans included.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Bitmap bitmapSampledFile;
        // Cancelled pickers, cameras and scans change nothing.
        // Request code 1 is the gallery chooser and 2 is the camera capture.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                // A gallery result without a data URI cannot be decoded, so the user gets a
                // message and the image stays unchanged.
                if (intent == null || intent.getData() == null) {
                    Mensaje.showTextMessage(getActivity(), getString(R.string.message_toast_impossible_get_image), null);
                    return;
                }
                // Decodes the picked image scaled down toward the integer resources for maximum
                // shown width and height, so a large photo is not loaded at full size; the bitmap
                // is shown by the shared lines after the branch.
                bitmapSampledFile =
                        ToolsImage.decodeSampledUri(
                                getActivity(),
                                intent.getData(),
                                getResources().getInteger(R.integer.max_width_show_image),
                                getResources().getInteger(R.integer.max_height_show_image));
            } else {
                if (requestCode == 2) {
                    // The camera wrote its photo into the file that btn_listar_producto passed as
                    // the output URI, so the same path is read back here.
                    String absolutePath =
                            Fichero.getProductImageFile(getActivity()).getAbsolutePath();
                    bitmapSampledFile =
                            ToolsImage.decodeSampledFile(
                                    getResources().getInteger(R.integer.max_width_show_image),
                                    getResources().getInteger(R.integer.max_height_show_image),
                                    absolutePath);
                    // Shown and tagged here instead of at the shared lines because this branch
                    // returns early.
                    this.imagenView.setImageBitmap(bitmapSampledFile);
                    this.imagenView.setTag("img");
                    // Removes the temporary capture file once it is decoded; the bitmap in the
                    // view is what gets saved later.
                    Fichero.getProductImageFile(getActivity()).delete();
                    return;
                }
                // Any other request code belongs to some other caller and is left alone.
                if (requestCode != IntentIntegrator.REQUEST_CODE) {
                    return;
                }
                IntentResult intentResultParseActivityResult =
                        IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
                // A cancelled or empty scan yields no contents, and the code field is kept as it
                // was.
                if (intentResultParseActivityResult == null
                        || intentResultParseActivityResult.getContents() == null) {
                    return;
                }
                // Scanned contents are upper-cased, so a scan of "ab12" fills the field with
                // "AB12".
                this.codigoText.setText(
                        intentResultParseActivityResult.getContents().toUpperCase());
                return;
            }
            // Only the gallery branch reaches this point; the "img" tag marks the picture as the
            // user's so it is saved with the product.
            this.imagenView.setImageBitmap(bitmapSampledFile);
            this.imagenView.setTag("img");
        }
    }

    /**
     * Dispatches every registered button by view id; ids that are not matched, such as
     * producto_ayuda, fall to the default case, which only hides the soft keyboard.
     */
    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            // Adds an expiry event. From API 33 the notification permission must be granted first;
            // if it is not, the request is sent with code 1040 and onRequestPermissionsResult
            // opens the same picker afterwards.
            case R.id.btn_activer_caducidad /* R.id.btn_activer_caducidad */:
                int i = Build.VERSION.SDK_INT;
                if (i >= 33
                        && ContextCompat.checkSelfPermission(getActivity(), "android.permission.POST_NOTIFICATIONS")
                                != 0) {
                    requestPermissions(
                            new String[] {"android.permission.POST_NOTIFICATIONS"}, 1040);
                    return;
                } else {
                    // The picker returns a comment and a date; a blank or null comment is stored
                    // as an empty string, and the new Evento is only added to the adapter's list
                    // here, not saved. It is saved under the product key after a successful
                    // insert.
                    this.caducidadAddModal.openPicker(
                            new CaducidadAddModal.OnDone() {
                                @Override
                                public final void setOnDone(String comentario, String fecha) {
                                    if (comentario == null || ValidarInput.isBlank(comentario)) {
                                        comentario = "";
                                    }
                                    Evento evento = new Evento(-1L, fecha, comentario, 3, null);
                                    ((AdapterCaducidadProducto)
                                                    CrearProducto.this.caducidadRecycler.getAdapter())
                                            .addEvento(evento);
                                }
                            });
                    return;
                }
            // Clearing the tag matters as well as the text, since the save step builds the product
            // from the tag.
            case R.id.btn_eliminar_categoria /* R.id.btn_eliminar_categoria */:
                this.categoriaText.setText("");
                this.categoriaText.setTag(null);
                return;
            // Clearing unidad makes the next save stop with the invalid unit message.
            case R.id.btn_eliminar_unidad /* R.id.btn_eliminar_unidad */:
                this.unidad = null;
                this.unidadText.setText((CharSequence) null);
                return;
            case R.id.btn_generar_clave /* R.id.btn_generar_clave */:
                // random 12-character code without look-alike characters (I, O, 0, 1)
                StringBuilder clave = new StringBuilder(12);
                // Each of the 12 positions picks an index from 0 to 31, which covers the
                // 32-character alphabet exactly; index 0 gives 'A' and index 31 gives '9'.
                for (int index = 0; index < 12; index++) {
                    clave.append(
                            "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
                                    .charAt(ClaveGeneraItem.secureRandom.nextInt(32)));
                }
                this.codigoText.setText(clave.toString());
                return;
            // Rotates only a user picture; the placeholder has a null tag and is left as is.
            case R.id.btn_girar_foto /* R.id.btn_girar_foto */:
                if (this.imagenView.getTag() != null) {
                    try {
                        Bitmap bitmap =
                                ((BitmapDrawable) this.imagenView.getDrawable()).getBitmap();
                        Matrix matrix = new Matrix();
                        // Each click turns the current bitmap a further 90 degrees, so four clicks
                        // bring it back to the starting orientation; the filter flag smooths the
                        // resampled pixels.
                        matrix.postRotate(90.0f);
                        this.imagenView.setImageBitmap(
                                Bitmap.createBitmap(
                                        bitmap,
                                        0,
                                        0,
                                        bitmap.getWidth(),
                                        bitmap.getHeight(),
                                        matrix,
                                        true));
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
                return;
            case R.id.btn_help_caducidades /* R.id.btn_help_caducidades */:
                Mensaje.showMessage(getActivity(), null, R.string.message_info_caducidad, null);
                return;
            // Despite the id, this opens a dialog for adding one extra sale price row to
            // caducidadesLayout.
            case R.id.btn_help_producto /* R.id.btn_help_producto */:
                // Moves focus to the price rows so the focused text field gives up its focus
                // before the dialog opens.
                this.caducidadesLayout.requestFocus();
                View viewInflate =
                        ((LayoutInflater)
                                        getActivity()
                                                .getSystemService(
                                                        Context.LAYOUT_INFLATER_SERVICE))
                                .inflate(R.layout.form_add_producto_precio, (ViewGroup) null, false);
                // The dialog is built before the click listener so the listener can dismiss it
                // once a row is added.
                AlertDialog dialog =
                        new AlertDialog.Builder(getActivity()).setView(viewInflate).create();
                EditText editText = (EditText) viewInflate.findViewById(R.id.input_precio);
                viewInflate
                        .findViewById(R.id.btn_add_precio)
                        .setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public final void onClick(View boton) {
                                        CrearProducto crearProducto = CrearProducto.this;
                                        if (boton.getId() == R.id.btn_add_precio) {
                                            try {
                                                // Text that is not a number throws
                                                // NumberFormatException, which shows a toast and
                                                // keeps the dialog open for another try.
                                                float f =
                                                        Float.parseFloat(
                                                                editText.getText().toString());
                                                // Rows are numbered from 2 using the current child
                                                // count, the base sale price being number 1: with
                                                // two rows present, the new row is titled with the
                                                // label followed by 4.
                                                View viewInflate2 =
                                                        LayoutInflater.from(
                                                                        crearProducto.getActivity())
                                                                .inflate(
                                                                        R.layout
                                                                                .item_precio_venta,
                                                                        (ViewGroup)
                                                                                crearProducto
                                                                                        .caducidadesLayout,
                                                                        false);
                                                ((TextView) viewInflate2.findViewById(R.id.titulo))
                                                        .setText(
                                                                crearProducto.getString(
                                                                                R.string.label_precio_venta)
                                                                        + " "
                                                                        + String.valueOf(
                                                                                crearProducto.caducidadesLayout
                                                                                                .getChildCount()
                                                                                        + 2));
                                                ((TextView) viewInflate2.findViewById(R.id.precio))
                                                        .setText(
                                                                AppConfig.getSimboloMoneda(
                                                                                crearProducto.getActivity())
                                                                        + crearProducto.formatoDecimal
                                                                                .format
                                                                                .format(f));
                                                // The Float tag is the value saved later; the text
                                                // shown is only the currency symbol plus the
                                                // formatted number.
                                                viewInflate2.setTag(Float.valueOf(f));
                                                viewInflate2.findViewById(R.id.btn_remove)
                                                        .setOnClickListener(crearProducto);
                                                // The remove button carries its own row as tag, and
                                                // that is how the btn_remove case knows which row to
                                                // delete.
                                                viewInflate2.findViewById(R.id.btn_remove)
                                                        .setTag(viewInflate2);
                                                crearProducto.caducidadesLayout.addView(viewInflate2);
                                                dialog.dismiss();
                                            } catch (NumberFormatException e) {
                                                Toast.makeText(
                                                                crearProducto.getActivity(),
                                                                R.string
                                                                        .message_toast_valor_numerico,
                                                                0)
                                                        .show();
                                            }
                                        }
                                    }
                                });
                dialog.show();
                return;
            // Deletes the price row stored in the button's tag after the user confirms.
            case R.id.btn_remove /* R.id.btn_remove */:
                Mensaje.showConfirm(
                        getActivity(),
                        null,
                        R.string.message_dialog_precio_venta_remove,
                        new Mensaje.TaskPostMsj() {
                            @Override
                            public final void postMsj() {
                                CrearProducto.this.caducidadesLayout.removeView((View) view.getTag());
                                // Renumbers the remaining rows from 2 so titles stay in order:
                                // removing the second of three rows leaves rows titled 2 and 3.
                                for (int i2 = 0;
                                        i2 < CrearProducto.this.caducidadesLayout.getChildCount();
                                        i2++) {
                                    ((TextView)
                                                    CrearProducto.this
                                                            .caducidadesLayout
                                                            .getChildAt(i2)
                                                            .findViewById(R.id.titulo))
                                            .setText(
                                                    CrearProducto.this.getString(
                                                                    R.string.label_precio_venta)
                                                            + " "
                                                            + String.valueOf(i2 + 2));
                                }
                            }
                        });
                return;
            case R.id.btn_help_producto_code /* R.id.btn_help_producto_code */:
                Mensaje.showMessage(getActivity(), null, R.string.message_info_codigo, null);
                return;
            // Takes a product photo with the camera app. Without camera permission the user first
            // sees an explanation, and only after it is the permission requested with code 104;
            // this click must then be repeated.
            case R.id.btn_listar_producto /* R.id.btn_listar_producto */:
                if (ContextCompat.checkSelfPermission(getActivity(), "android.permission.CAMERA") != 0) {
                    Mensaje.showMessage(
                            getActivity(),
                            null,
                            R.string.message_info_permiso_uso_camara,
                            new Mensaje.TaskPostMsj() {
                                @Override
                                public final void postMsj() {
                                    CrearProducto.this.requestPermissions(
                                            new String[] {"android.permission.CAMERA"},
                                            104);
                                }
                            });
                    return;
                }
                // The photo is written to a file shared through the FileProvider authority, and
                // onActivityResult reads it back with request code 2.
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                List<ResolveInfo> listQueryIntentActivities =
                        getActivity()
                                .getPackageManager()
                                .queryIntentActivities(intent, 65536);
                Uri uri =
                        FileProvider.getUriForFile(
                                getActivity(), "com.solsavel.fileprovider", Fichero.getProductImageFile(getActivity()));
                // Grants URI access to every activity that can handle the capture intent, since
                // which camera app the user picks is not known in advance.
                Iterator<ResolveInfo> it = listQueryIntentActivities.iterator();
                while (it.hasNext()) {
                    getActivity()
                            .grantUriPermission(
                                    it.next().activityInfo.packageName, uri, 3);
                }
                intent.putExtra("output", uri);
                try {
                    // Starting the capture throws when no app can handle it; that case shows a
                    // toast instead of crashing.
                    startActivityForResult(intent, 2);
                    return;
                } catch (Exception e2) {
                    Toast.makeText(
                                    getActivity(),
                                    R.string.message_toast_not_search_application,
                                    0)
                            .show();
                    e2.printStackTrace();
                    return;
                }
            // Picks an image from the gallery with request code 1; a null intent from IntentComun
            // means no picker is available and only a toast is shown.
            case R.id.btn_listar_producto_galeria /* R.id.btn_listar_producto_galeria */:
                Intent intentCreateImagePickerIntent = IntentComun.createImagePickerIntent(getActivity());
                if (intentCreateImagePickerIntent != null) {
                    startActivityForResult(
                            Intent.createChooser(intentCreateImagePickerIntent, ""), 1);
                    return;
                } else {
                    Toast.makeText(
                                    getActivity(),
                                    R.string.message_no_support_camera_grally,
                                    1)
                            .show();
                    return;
                }
            // Puts the placeholder back and clears the tag so the placeholder is neither rotated
            // nor saved as the product image.
            case R.id.btn_quitar_imagen /* R.id.btn_quitar_imagen */:
                this.imagenView.setImageBitmap(
                        BitmapFactory.decodeResource(
                                getResources(), R.drawable.not_found_image_product));
                this.imagenView.setTag(null);
                return;
            // Reads a barcode into the code field, using one of two scanner paths chosen by the
            // configured scanner type.
            case R.id.btn_scan /* R.id.btn_scan */:
                // Scanner type 2000 goes to BarcodeGoManager with a MultiCallback holding this
                // fragment; every other type uses the zxing integration.
                if (AppConfig.getTipoScanner(getActivity()) == 2000) {
                    BarcodeGoManager.startBarcodeScan(
                            getActivity(),
                            new MultiCallback(6, this));
                    return;
                }
                // The zxing scan runs CapturarCodigoBarra without locking orientation and on the
                // configured camera; its result arrives in onActivityResult with
                // IntentIntegrator.REQUEST_CODE.
                try {
                    IntentIntegrator intentIntegratorForSupportFragment =
                            IntentIntegrator.forSupportFragment(this);
                    intentIntegratorForSupportFragment.setCaptureActivity(
                            CapturarCodigoBarra.class);
                    intentIntegratorForSupportFragment.setOrientationLocked(false);
                    intentIntegratorForSupportFragment.setCameraId(
                            AppConfig.getCamaraScanner(getActivity()));
                    intentIntegratorForSupportFragment.initiateScan();
                    return;
                } catch (Exception e3) {
                    Toast.makeText(
                                    getActivity(),
                                    R.string.message_toast_not_search_scan_code,
                                    1)
                            .show();
                    return;
                }
            // Opens the category list; a chosen category is kept as the text view's tag, which is
            // what the save step reads.
            case R.id.select_categoria /* R.id.select_categoria */:
                this.categoriaModal.show(
                        new CategoriaModal.OnCategoriaListener() {
                            // Runs when a category is edited in the modal. It only touches the
                            // form when the edited folio equals the one selected here; a null name
                            // then clears the selection, any other name replaces the stored object
                            // and its text.
                            @Override
                            public final void editCategoria(Categoria categoria) {
                                Categoria categoria2 =
                                        (Categoria) CrearProducto.this.categoriaText.getTag();
                                if (categoria2 != null
                                        && categoria.getFolio() == categoria2.getFolio()) {
                                    if (categoria.getNombre() == null) {
                                        CrearProducto.this.categoriaText.setText("");
                                        CrearProducto.this.categoriaText.setTag(null);
                                    } else {
                                        CrearProducto.this.categoriaText.setTag(categoria);
                                        CrearProducto.this.categoriaText.setText(
                                                categoria.getNombre());
                                    }
                                }
                            }

                            // Stores the chosen Categoria as the tag as well as showing its name.
                            @Override
                            public final void selectCategoria(Categoria categoria) {
                                CrearProducto.this.categoriaText.setText(categoria.getNombre());
                                CrearProducto.this.categoriaText.setTag(categoria);
                            }
                        });
                return;
            // Opens the unit list, whose contents were loaded by ThreadBackground into
            // unidadListModal.unidades.
            case R.id.select_unidad /* R.id.select_unidad */:
                this.unidadListModal.showList(
                        new UnidadListModal.OnUnidadListener() {
                            // Clears the selection when the deleted unit's name equals the shown
                            // text; units are matched by name here, not by folio.
                            @Override
                            public final void deleteUnidad(Unidad unidad) {
                                if (unidad.getNombre()
                                        .equals(
                                                CrearProducto.this
                                                        .unidadText
                                                        .getText()
                                                        .toString())) {
                                    CrearProducto.this.unidadText.setText((CharSequence) null);
                                    CrearProducto.this.unidad = null;
                                }
                            }

                            // A folio of -1 marks a unit that is not stored yet, so it is inserted
                            // first and then selected. Any other folio is selected directly.
                            @Override
                            public final void selectUnidad(Unidad unidad) {
                                if (unidad.getFolio() == -1) {
                                    if (unidad.insertar(CrearProducto.this.getActivity())) {
                                        CrearProducto.this.unidad = unidad;
                                        CrearProducto.this.unidadText.setText(unidad.getNombre());
                                        // Nulling the cached list makes the next ThreadBackground
                                        // run reload it, so the new unit appears in later lists.
                                        CrearProducto.this.unidadListModal.unidades = null;
                                        new ThreadBackground().execute(new Void[0]);
                                        return;
                                    }
                                    Toast.makeText(
                                                    CrearProducto.this.getActivity(),
                                                    R.string.message_toast_default,
                                                    1)
                                            .show();
                                    return;
                                }
                                CrearProducto.this.unidad = unidad;
                                CrearProducto.this.unidadText.setText(unidad.getNombre());
                            }
                        });
                return;
            // Any other clicked view only hides the soft keyboard.
            default:
                ((InputMethodManager)
                                getActivity()
                                        .getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(view.getWindowToken(), 0);
                return;
        }
    }

    /**
     * Adds the save action (id 30) and the copy-from-product action (id 20); both ids are handled
     * in onOptionsItemSelected.
     */
    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menu.add(0, 30, 30, "").setIcon(R.drawable.ic_save).setShowAsAction(2);
        menu.add(0, 20, 20, "")
                .setIcon(R.drawable.ic_reemplazar_irm)
                .setShowAsAction(2);
    }

    /**
     * Builds and wires the form. Saved state is restored before ThreadBackground starts, so a
     * restored unit is not overwritten by the default, since onPostExecute only applies the
     * default when unidad is still null.
     */
    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        setHasOptionsMenu(true);
        View viewInflate = layoutInflater.inflate(R.layout.form_add_producto, viewGroup, false);
        // Added in the index order that the save and copy logic rely on; see the editTexts field.
        this.editTexts = new ArrayList();
        this.codigoText = (EditText) viewInflate.findViewById(R.id.producto_codigo);
        this.precioMinimoText = (EditText) viewInflate.findViewById(R.id.precio_compra);
        this.precioMaximoText = (EditText) viewInflate.findViewById(R.id.precio_inicial);
        this.categoriaText = (TextView) viewInflate.findViewById(R.id.select_categoria);
        this.caducidadRecycler = (RecyclerView) viewInflate.findViewById(R.id.caducidadRecycler);
        // The adapter's list of events is what the save step stores for the new product, and the
        // fragment handles its item clicks.
        this.caducidadRecycler.setAdapter(new AdapterCaducidadProducto());
        this.caducidadRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        ((AdapterCaducidadProducto) this.caducidadRecycler.getAdapter()).onItemClick = this;
        this.descripcionText = (EditText) viewInflate.findViewById(R.id.productDescripcion);
        this.formatoDecimal = new FormatoDecimal(AppConfig.getTipoFormato(getActivity()));
        this.editTexts.add(this.codigoText);
        this.editTexts.add((EditText) viewInflate.findViewById(R.id.producto_nombre));
        this.editTexts.add((EditText) viewInflate.findViewById(R.id.producto_cantidad));
        this.editTexts.add(this.precioMinimoText);
        this.editTexts.add(this.precioMaximoText);
        this.editTexts.add((EditText) viewInflate.findViewById(R.id.producto_inventario_minimo));
        viewInflate.findViewById(R.id.btn_scan).setOnClickListener(this);
        viewInflate.findViewById(R.id.btn_listar_producto).setOnClickListener(this);
        viewInflate.findViewById(R.id.btn_listar_producto_galeria).setOnClickListener(this);
        viewInflate.findViewById(R.id.btn_quitar_imagen).setOnClickListener(this);
        viewInflate.findViewById(R.id.btn_help_producto_code).setOnClickListener(this);
        viewInflate.findViewById(R.id.producto_ayuda).setOnClickListener(this);
        viewInflate.findViewById(R.id.btn_help_producto).setOnClickListener(this);
        viewInflate.findViewById(R.id.btn_activer_caducidad).setOnClickListener(this);
        viewInflate.findViewById(R.id.btn_help_caducidades).setOnClickListener(this);
        viewInflate.findViewById(R.id.btn_girar_foto).setOnClickListener(this);
        viewInflate.findViewById(R.id.btn_generar_clave).setOnClickListener(this);
        viewInflate.findViewById(R.id.btn_eliminar_unidad).setOnClickListener(this);
        viewInflate.findViewById(R.id.btn_eliminar_categoria).setOnClickListener(this);
        this.categoriaText.setOnClickListener(this);
        this.caducidadesLayout = (LinearLayout) viewInflate.findViewById(R.id.layout_precios);
        this.imagenView = (ImageView) viewInflate.findViewById(R.id.producto_imagen);
        TextView textView = (TextView) viewInflate.findViewById(R.id.select_unidad);
        this.unidadText = textView;
        textView.setOnClickListener(this);
        // A non-null bundle means the view is recreated; unit, user picture and category come from
        // the keys written by onSaveInstanceState.
        if (bundle != null) {
            Unidad unidad = (Unidad) bundle.getParcelable("unidad");
            this.unidad = unidad;
            if (unidad != null) {
                this.unidadText.setText(unidad.getNombre());
            }
            Bitmap bitmap = (Bitmap) bundle.getParcelable("imgItem");
            if (bitmap != null) {
                this.imagenView.setImageBitmap(bitmap);
                // A restored picture must be tagged again, or it would be treated as the
                // placeholder and not saved.
                this.imagenView.setTag("img");
            }
            Categoria categoria = (Categoria) bundle.getParcelable("categoria");
            if (categoria != null) {
                this.categoriaText.setText(categoria.getNombre());
            }
            // Set even when null so the tag always matches the restored state.
            this.categoriaText.setTag(categoria);
        }
        FragmentActivity activity = getActivity();
        // Non-cancelable dialog shown while ThreadBackground loads data, so the lists cannot be
        // opened half-loaded.
        ProgressDialog progressDialog = new ProgressDialog(activity);
        this.progressDialog = progressDialog;
        progressDialog.setMessage(getString(R.string.message_please_wait));
        this.progressDialog.setCancelable(false);
        this.progressDialog.setCanceledOnTouchOutside(false);
        this.unidadListModal = new UnidadListModal(getActivity());
        this.caducidadAddModal = new CaducidadAddModal(getActivity());
        this.eventDetailModal = new EventDetailModal(getActivity());
        this.productoByCategoriaModal = new ProductoByCategoriaModal(getActivity(), true);
        this.categoriaModal = new CategoriaModal(getActivity());
        String simboloMoneda = AppConfig.getSimboloMoneda(getActivity());
        this.precioMinimoText.setHint(simboloMoneda);
        this.precioMaximoText.setHint(simboloMoneda);
        this.succesModal = new SuccesModal(getActivity());
        // Starts the background load of categories and units; the default unit is applied when it
        // finishes.
        new ThreadBackground().execute(new Void[0]);
        return viewInflate;
    }

    /**
     * Item 20 copies an existing product's values into the form; item 30 validates and saves;
     * other ids go to the superclass.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem menuItem) {
        EditText editText;
        int id = menuItem.getItemId();
        // The product list grouped by category is read again each time this action is chosen.
        if (id == 20) {
            this.productoByCategoriaModal.setCategorias(ProductoByCategoria.listarPorCategoria(getActivity()));
            this.productoByCategoriaModal.showForSelection(
                    new ProductoByCategoriaModal.OnSelectProducto() {
                        @Override
                        public final void SetOnSelectProducto(Producto producto) {
                            // Copies the key with a trailing underscore, so key "A1" becomes
                            // "A1_"; the user then edits it into a new key.
                            CrearProducto.this.codigoText.setText(producto.getKey() + "_");
                            ((EditText) CrearProducto.this.editTexts.get(2))
                                    .setText(String.valueOf(producto.getCantidad()));
                            ((EditText) CrearProducto.this.editTexts.get(3))
                                    .setText(String.valueOf(producto.getPCompra()));
                            ((EditText) CrearProducto.this.editTexts.get(4))
                                    .setText(String.valueOf(producto.getPVenta()));
                            ((EditText) CrearProducto.this.editTexts.get(5))
                                    .setText(String.valueOf(producto.getReserva()));
                            // Finds the first unit in list order whose name starts the product
                            // name. With unit "Kg" and name "Kg Arroz", the name field gets
                            // "Arroz_" and the unit becomes "Kg". No match leaves the name field
                            // and unit unchanged.
                            List list = CrearProducto.this.unidadListModal.unidades;
                            if (list != null) {
                                Iterator it = list.iterator();
                                while (true) {
                                    if (!it.hasNext()) {
                                        break;
                                    }
                                    Unidad unidad = (Unidad) it.next();
                                    if (producto.getNombre().startsWith(unidad.getNombre())) {
                                        ((EditText) CrearProducto.this.editTexts.get(1))
                                                .setText(
                                                        producto.getNombre()
                                                                        .replaceFirst(
                                                                                Pattern.quote(unidad.getNombre()), "")
                                                                        .trim()
                                                                + "_");
                                        CrearProducto.this.unidad = unidad;
                                        CrearProducto.this.unidadText.setText(unidad.getNombre());
                                        break;
                                    }
                                }
                            }
                            // A product without a category leaves the current category in the
                            // form.
                            if (producto.getCategoria() != null) {
                                CrearProducto.this.categoriaText.setText(
                                        producto.getCategoria().getNombre());
                                CrearProducto.this.categoriaText.setTag(producto.getCategoria());
                            }
                            CrearProducto.this.descripcionText.setText(producto.getDescripcion());
                            // Drops any existing extra price rows before rebuilding them from the
                            // copied product.
                            CrearProducto.this.caducidadesLayout.removeAllViews();
                            try {
                                // Rebuilds one row per value in the product's JSON price array,
                                // numbered from 2 as in the add dialog, then scrolls the row strip
                                // back to its start. Malformed JSON is printed and stops the
                                // rebuild at that point.
                                JSONArray preciosExtra =
                                        new JSONArray(producto.getPreciosVentaJson());
                                AppConfig.getSimboloMoneda(CrearProducto.this.getActivity());
                                for (int i = 0; i < preciosExtra.length(); i++) {
                                    float f = (float) preciosExtra.getDouble(i);
                                    View viewInflate =
                                            LayoutInflater.from(CrearProducto.this.getActivity())
                                                    .inflate(
                                                            R.layout.item_precio_venta,
                                                            (ViewGroup)
                                                                    CrearProducto
                                                                            .this
                                                                            .caducidadesLayout,
                                                            false);
                                    ((TextView) viewInflate.findViewById(R.id.titulo))
                                            .setText(
                                                    CrearProducto.this.getString(
                                                                    R.string.label_precio_venta)
                                                            + " "
                                                            + (CrearProducto.this.caducidadesLayout.getChildCount()
                                                                    + 2));
                                    ((TextView) viewInflate.findViewById(R.id.precio))
                                            .setText(
                                                    AppConfig.getSimboloMoneda(
                                                                    CrearProducto.this.getActivity())
                                                            + CrearProducto.this.formatoDecimal
                                                                    .format
                                                                    .format(f));
                                    // Same Float tag and remove wiring as rows added by hand, so
                                    // save and remove treat copied rows the same way.
                                    viewInflate.setTag(Float.valueOf(f));
                                    viewInflate
                                            .findViewById(R.id.btn_remove)
                                            .setOnClickListener(CrearProducto.this);
                                    viewInflate.findViewById(R.id.btn_remove).setTag(viewInflate);
                                    CrearProducto.this.caducidadesLayout.addView(viewInflate);
                                }
                                ((HorizontalScrollView)
                                                CrearProducto.this.caducidadesLayout.getParent())
                                        .scrollTo(0, 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            return true;
        }
        // Anything but 30 from here on goes to the default menu handling.
        if (id != 30) {
            return super.onOptionsItemSelected(menuItem);
        }
        // A unit is required before any field is checked.
        if (this.unidad == null) {
            Mensaje.showTextMessage(getActivity(), getString(R.string.message_invalid_unidad), null);
            return true;
        }
        // Quantity and minimum stock are not required: text that is not a float is replaced with
        // "0" before validation.
        if (!ValidarInput.isFloat(((EditText) this.editTexts.get(2)).getText().toString())) {
            ((EditText) this.editTexts.get(2)).setText("0");
        }
        if (!ValidarInput.isFloat(((EditText) this.editTexts.get(5)).getText().toString())) {
            ((EditText) this.editTexts.get(5)).setText("0");
        }
        // Cleans and checks each field in index order. The first field that fails breaks the loop
        // and gets the error handling after it; fields that pass have their text color and
        // background reset. When every field passes, the loop reaches the saving branch.
        Iterator it = this.editTexts.iterator();
        while (true) {
            if (!it.hasNext()) {
                try {
                    // Rejects a purchase price greater than the base sale price, for example 12
                    // against 10. A parse failure here is only printed and saving continues.
                    if (Float.parseFloat(this.precioMinimoText.getText().toString())
                            > Float.parseFloat(this.precioMaximoText.getText().toString())) {
                        this.precioMinimoText.setTextColor(-65536);
                        this.precioMaximoText.setTextColor(-65536);
                        Mensaje.showTextMessage(
                                getActivity(), getString(R.string.message_precio_invalid), null);
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Trimmed key and name; the stored name joins the unit name, a space and the typed
                // name through ViewHelper.concat3.
                String trimmedText = ViewHelper.getTrimmedText((EditText) this.editTexts.get(0));
                String trimmedText2 = ViewHelper.getTrimmedText((EditText) this.editTexts.get(1));
                String nombre = this.unidad.getNombre();
                float f =
                        Float.parseFloat(((EditText) this.editTexts.get(2)).getText().toString());
                float precioCompra =
                        Float.parseFloat(((EditText) this.editTexts.get(3)).getText().toString());
                float precioVenta =
                        Float.parseFloat(((EditText) this.editTexts.get(4)).getText().toString());
                float inventarioMinimo =
                        Float.parseFloat(((EditText) this.editTexts.get(5)).getText().toString());
                // Collects each row's Float tag in order; rows of 12.5 and 15 give the JSON text
                // [12.5,15].
                JSONArray preciosExtra = new JSONArray();
                try {
                    for (int i = 0; i < this.caducidadesLayout.getChildCount(); i++) {
                        preciosExtra.put(
                                ((Float)
                                                this.caducidadesLayout
                                                        .getChildAt(i)
                                                        .getTag())
                                        .floatValue());
                    }
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
                Producto producto =
                        new Producto(
                                trimmedText,
                                ViewHelper.concat3(nombre, " ", trimmedText2),
                                f,
                                precioCompra,
                                precioVenta,
                                inventarioMinimo,
                                ViewHelper.getTrimmedText(this.descripcionText),
                                preciosExtra.toString(),
                                (Categoria) this.categoriaText.getTag());
                // The events, the image and the purchase record are only written when this insert
                // reports success.
                boolean insertado = producto.insert(getActivity());
                AdapterCaducidadProducto adapterCaducidadProducto =
                        (AdapterCaducidadProducto) this.caducidadRecycler.getAdapter();
                List list = adapterCaducidadProducto.eventos;
                // Each pending expiry event is attached to the new product's key and saved.
                if (insertado && list != null) {
                    Iterator it2 = list.iterator();
                    while (it2.hasNext()) {
                        Evento evento = (Evento) it2.next();
                        evento.setClave(producto.getKey());
                        evento.save(getActivity(), true);
                    }
                }
                if (insertado) {
                    // Only a user picture is saved, in the "items" location under the product's
                    // URL-encoded key.
                    if (this.imagenView.getTag() != null) {
                        ToolsImage.saveImage(
                                getActivity(),
                                ((BitmapDrawable) this.imagenView.getDrawable()).getBitmap(),
                                "items",
                                producto.getUrlEncodedKey());
                    }
                    // Records a Compra for the current time built from this product; its outcome
                    // is only logged.
                    if (new Compra(Calendar.getInstance(), 1, producto, producto)
                            .save(getActivity())) {
                        Log.d("traza", "save");
                    } else {
                        Log.d("traza", "no save");
                    }
                }
                // After a successful insert the form is reset for the next product: price rows,
                // fields, unit default, description, image, category and pending events are
                // cleared, and focus goes back to the code field.
                if (insertado) {
                    this.caducidadesLayout.removeAllViews();
                    Iterator it3 = this.editTexts.iterator();
                    while (it3.hasNext()) {
                        ((EditText) it3.next()).getText().clear();
                    }
                    // Puts back the configured default unit instead of leaving the unit empty.
                    loadUnidadDefault();
                    this.descripcionText.setText("");
                    this.imagenView.setImageBitmap(
                            BitmapFactory.decodeResource(
                                    getResources(), R.drawable.not_found_image_product));
                    this.imagenView.setTag(null);
                    this.categoriaText.setText("");
                    this.categoriaText.setTag(null);
                    // Empties the pending event list and refreshes the adapter's today value so
                    // the cleared list is drawn against the current date.
                    AdapterCaducidadProducto adapterCaducidadProducto2 =
                            (AdapterCaducidadProducto) this.caducidadRecycler.getAdapter();
                    adapterCaducidadProducto2.eventos = null;
                    adapterCaducidadProducto2.today =
                            adapterCaducidadProducto2.fechaHoraFormato.formatDateTime(Calendar.getInstance());
                    adapterCaducidadProducto2.notifyDataSetChanged();
                    this.codigoText.requestFocus();
                    this.succesModal.showSuccess(
                            getActivity(), getString(R.string.label_agregado_nuevo));
                } else {
                    Mensaje.showTextMessage(getActivity(), getString(R.string.message_impossible_save), null);
                }
                return true;
            }
            editText = (EditText) it.next();
            ReglasDeValidacion.limpiarInput(editText);
            // The check uses the same rule set whose message is shown when the loop breaks.
            if (!ReglasDeValidacion.esValido(editText)) {
                break;
            }
            editText.setTextColor(getActivity().getColor(R.color.black));
            editText.setBackgroundResource(android.R.drawable.edit_text);
        }
        // The failing field is highlighted, its error message shown and focus moved to it so the
        // user can correct it.
        editText.setTextColor(-65536);
        Mensaje.showTextMessage(getActivity(), ReglasDeValidacion.getMensajeError(editText), null);
        editText.requestFocus();
        return true;
    }

    /**
     * Handles only request 1040 from the expiry button; the grant arrays are not read, and the
     * same expiry picker as in onClick is opened.
     */
    @Override
    public final void onRequestPermissionsResult(
            int i, String[] strArr, int[] iArr) {
        if (i != 1040) {
            return;
        }
        // Same callback as the expiry button: a blank comment becomes empty and the event is only
        // added to the adapter's pending list.
        this.caducidadAddModal.openPicker(
                new CaducidadAddModal.OnDone() {
                    @Override
                    public final void setOnDone(String comentario, String fecha) {
                        if (comentario == null || ValidarInput.isBlank(comentario)) {
                            comentario = "";
                        }
                        Evento evento = new Evento(-1L, fecha, comentario, 3, null);
                        ((AdapterCaducidadProducto)
                                        CrearProducto.this.caducidadRecycler.getAdapter())
                                .addEvento(evento);
                    }
                });
    }

    /**
     * Saves unit, user picture and category under the keys that onCreateView restores.
     */
    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        bundle.putParcelable("unidad", this.unidad);
        // The placeholder is never saved; the bitmap is stored only when the tag marks a user
        // picture and a drawable is present.
        bundle.putParcelable(
                "imgItem",
                (this.imagenView.getTag() == null || this.imagenView.getDrawable() == null)
                        ? null
                        : ((BitmapDrawable) this.imagenView.getDrawable()).getBitmap());
        bundle.putParcelable("categoria", (Categoria) this.categoriaText.getTag());
    }

    /**
     * Shows the tapped pending expiry event, and its delete action removes that event from the
     * adapter's list.
     */
    @Override
    public final void setOnItemClick(final Evento evento) {
        this.eventDetailModal.showEvent(
                evento,
                new EventDetailModal.OnDelete() {
                    @Override
                    public final void setOnDelete() {
                        AdapterCaducidadProducto adapterCaducidadProducto =
                                (AdapterCaducidadProducto)
                                        CrearProducto.this.caducidadRecycler.getAdapter();
                        // With no list there is nothing to remove, so the delete does nothing.
                        List eventos = adapterCaducidadProducto.eventos;
                        if (eventos == null) {
                            return;
                        }
                        eventos.remove(evento);
                        adapterCaducidadProducto.notifyDataSetChanged();
                    }
                },
                null);
    }

    /**
     * Loads categories and units for the modals off the main thread, between showing and
     * dismissing the progress dialog; each list is only loaded when it is still null, so repeated
     * runs reuse cached data.
     */
    public class ThreadBackground
            extends AsyncTask<Void, Void, Void> {
        @Override
        public final Void doInBackground(Void[] voidArr) {
            if (CrearProducto.this.categoriaModal.getItems() == null) {
                CrearProducto.this.categoriaModal.setItems(
                        Categoria.listAll(CrearProducto.this.getActivity()));
            }
            UnidadListModal unidadListModal = CrearProducto.this.unidadListModal;
            // Units are loaded into the modal's shared list, which loadUnidadDefault and the copy
            // action also read.
            if (unidadListModal.unidades == null) {
                unidadListModal.unidades =
                        Unidad.listar(CrearProducto.this.getActivity(), true);
            }
            return null;
        }

        /**
         * Runs on the main thread after loading. It applies the default unit only when none was
         * restored or chosen, because loadUnidadDefault needs the unit list loaded by
         * doInBackground.
         */
        @Override
        public final void onPostExecute(Void result) {
            CrearProducto.this.progressDialog.dismiss();
            if (CrearProducto.this.unidad == null) {
                CrearProducto.this.loadUnidadDefault();
            }
        }

        @Override
        public final void onPreExecute() {
            CrearProducto.this.progressDialog.show();
        }
    }
}
