/*
 * A settings fragment that stores preferences in the "config" shared preferences and runs data
 * tasks: inventory, sales and purchase exports, inventory and CSV imports, database backup and
 * restore, sales-history deletion and a full data wipe. Button taps arrive in onClick, which
 * either changes a setting at once or calls runTask with a numeric task code. runTask then shows a
 * dialog, opens the document picker through openDocument, or starts the inner AsyncTask Thread.
 * Thread does the file work in doInBackground, packs the outcome into a ResultSave, and
 * onPostExecute either reports it or hands the file to showFileDialog for saving or sharing. Many
 * small listener classes in this package keep a reference to the fragment and call its public
 * members, so those members act as shared state. The progress dialog and the access modal are
 * built in onCreateView, so they must exist before any task or access check runs.
 */
package com.solsavel.minegocio.fragment.configuracion;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.biometric.BiometricManager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.common.moduleinstall.ModuleInstall;
import com.google.android.gms.common.moduleinstall.ModuleInstallClient;
import com.google.android.material.navigation.NavigationView;
import com.google.mlkit.vision.codescanner.GmsBarcodeScanner;
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.Details;
import com.solsavel.minegocio.Main;
import com.solsavel.minegocio.fragment.ventas.AgregarVenta;
import com.solsavel.minegocio.modal.AccesoModal;
import com.solsavel.minegocio.modelo.Categoria;
import com.solsavel.minegocio.modelo.CompraPedido;
import com.solsavel.minegocio.modelo.CompraProducto;
import com.solsavel.minegocio.modelo.Producto;
import com.solsavel.minegocio.modelo.Unidad;
import com.solsavel.minegocio.modelo.Venta;
import com.solsavel.minegocio.modelo.VentaProducto;
import com.solsavel.minegocio.template.NativeTemplateStyle;
import com.solsavel.minegocio.template.TemplateView;
import com.solsavel.minegocio.util.AccessRestrictedManager;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.Fichero;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.ManagerCSV;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ReportePDF;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ConfiguracionCallback;
import unnamed.DismissRefresher;
import unnamed.ViewHelper;

public class Configuracion extends Fragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Its title is set again by each task's onPreExecute, so it always shows the title of the task
     * that started last.
     */
    public ProgressDialog progressDialog;
    /**
     * Visible only while ticket format 2 is selected. onCreateView sets it from the stored format,
     * and the format radio group toggles it.
     */
    public CheckBox chAddLogoTicker;
    /**
     * Built in onCreateView. Both delete buttons use it when AccessRestrictedManager.needsAccess
     * asks for an access check.
     */
    public AccesoModal accesoModal;
    /**
     * These three views are assigned in onCreateView before updateScannerLabel runs, because that
     * method shows or hides them.
     */
    public TextView txtScanner;
    public RadioGroup radioGroupCamara;
    public TextView txtEtiquetaCamara;

    /**
     * Shared by both CSV exports. It prints at most two decimals and drops trailing zeros, so
     * 12.50 prints as 12.5 and 3.0 prints as 3. Its decimal separator follows the default locale,
     * which is why every use below replaces commas with dots.
     */
    public final DecimalFormat format = new DecimalFormat("#.##");
    /**
     * Registered while the fragment is being constructed, because the Activity Result API requires
     * registration before the fragment is created. Only the storage-folder button launches it, and
     * its results go to ConfiguracionCallback rather than to onActivityResult.
     */
    public final ActivityResultLauncher startForResult = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ConfiguracionCallback(this));

    /**
     * Restores the database for task 41. A picked Uri is unpacked directly. A null Uri, which
     * comes from DocumentsFolderCallback, falls back to the fixed file in Documents.
     * Fichero.unzipImages is asked for the BD_MiNegocio entry, and the next steps read that name
     * from the private "items" directory.
     */
    public static File restoreDatabaseTask(Configuracion configuracion, Uri uri) throws IOException {
        if (uri != null) {
            Fichero.unzipImages(configuracion.getActivity(), uri, "BD_MiNegocio");
        } else {
            // backup.mn is the same name that task 42 zips into, so a backup made on this device
            // can be restored without the picker.
            File d = new File(configuracion.getActivity().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "backup.mn");
            Fichero.unzipImages(configuracion.getActivity(), d, "BD_MiNegocio");
        }

        // The extracted copy is written over the file at getDatabasePath and then deleted, so
        // "items" does not keep a second copy of the database.
        File duplicado = new File(configuracion.getActivity().getDir("items", Context.MODE_PRIVATE), "BD_MiNegocio");
        Fichero.copyFile(duplicado, new File(configuracion.getActivity().getDatabasePath("BD_MiNegocio").getPath()));
        duplicado.delete();

        // The returned File is always non-null, so Thread's null check never applies here. Any
        // failure reaches Thread only as an exception, which it turns into a failed result for
        // task 41.
        return duplicado;
    }

    /**
     * Offers a finished file for saving or sharing. FileSaveShareListener handles both buttons for this
     * same file. When the host is Main and has a native ad loaded, the ad template is shown and
     * one view is hidden; otherwise a different view is hidden.
     */
    public static void showFileDialog(Configuracion configuracion, File file) {
        AlertDialog.Builder dialogo = new AlertDialog.Builder(configuracion.getActivity());
        View view = ((LayoutInflater) configuracion.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cash_box_export_file, null, false);
        dialogo.setView(view);
        AlertDialog dialog = dialogo.create();

        // Only a Main host can supply a native ad. For any other activity neither the ad template
        // nor either placeholder view is changed.
        if (configuracion.getActivity() != null && configuracion.getActivity() instanceof Main) {
            NativeAd nativeAd = ((Main) configuracion.getActivity()).getNativeAd();
            if (nativeAd != null) {
                NativeTemplateStyle.Builder styles = new NativeTemplateStyle.Builder();

                TemplateView templateView = view.findViewById(R.id.cashboxdetailexport_nativetemplate_id);
                templateView.setVisibility(View.VISIBLE);
                templateView.setStyles(styles.styles);
                templateView.setNativeAd(nativeAd);

                view.findViewById(R.id.cashbook_templateview_placeholderid).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.cutexportbanner).setVisibility(View.GONE);
            }
        }

        // One listener serves both buttons. FileSaveShareListener tells them apart by id: the button
        // found next copies the file to storage, and the other shares it.
        FileSaveShareListener onClickListener = new FileSaveShareListener(configuracion, dialog, file);

        // The share button and the store button get the same listener instance, and the store
        // button is also made visible here.
        view.findViewById(R.id.cashboxdetailexport_sharefileid).setOnClickListener(onClickListener);
        ImageButton buttonInstalar = view.findViewById(R.id.cashboxdetailexport_storetodirid);
        buttonInstalar.setVisibility(View.VISIBLE);
        buttonInstalar.setOnClickListener(onClickListener);

        TextView rutaArchivo = view.findViewById(R.id.cashboxdetailexport_descripid);
        // Shows the file's full path under the localized "saved in" prefix, so the user can find
        // the file even without pressing either button.
        rutaArchivo.setText(configuracion.getString(R.string.archivo_guardado_en) + "\n" + file.toString());

        // The dismiss listener gets the code 1 and this fragment, and it runs however the dialog
        // is closed, including from FileSaveShareListener's own dismiss.
        dialog.setOnDismissListener(new DismissRefresher(1, configuracion));

        dialog.show();
    }

    /**
     * Imports the inventory for task 21. With a Uri the archive is read from the picked document.
     * With null the archive is looked for as inv.mn inside a folder named after the app_name
     * string under Documents. The extracted json_inv.txt is then read from the private "items"
     * directory and written into the database.
     */
    public static File importInventory(Configuracion configuracion, Uri uri) throws IOException, JSONException {
        FileInputStream inputStream = null;
        File duplicadoJson = null;
        File rutaJson;
        try {
            if (uri != null) {
                Fichero.unzipImages(configuracion.getActivity(), uri, "json_inv.txt");
            } else {
                File ruta = new File(configuracion.getActivity().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), configuracion.getString(R.string.app_name));
                File d = new File(ruta, "inv.mn");
                Fichero.unzipImages(configuracion.getActivity(), d, "json_inv.txt");
            }

            rutaJson = configuracion.getActivity().getDir("items", Context.MODE_PRIVATE);
            duplicadoJson = new File(rutaJson, "json_inv.txt");

            // Reads the extracted file from "items", the same path exportInventoryJson writes to
            // before zipping.
            inputStream = new FileInputStream(duplicadoJson);
            BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder info = new StringBuilder();
            String line;
            // Lines are joined with no separator. JSON allows line breaks only between tokens,
            // never inside strings, so dropping them leaves the parse result unchanged.
            do {
                line = r.readLine();
                if (line != null) {
                    info.append(line);
                }
            } while (line != null);

            // The current format is an object with "uni", "cat" and "inv" arrays, as
            // exportInventoryJson writes it. Any exception in this block, including a missing key,
            // sends control to the older-format branch in the catch.
            try {
                JSONObject jsonObject = new JSONObject(info.toString());
                JSONArray uni = jsonObject.getJSONArray("uni");
                ArrayList<String> unidades = new ArrayList<>();
                JSONArray cat = jsonObject.getJSONArray("cat");
                // A HashSet drops repeated category names, while units are kept in a list that
                // keeps duplicates.
                HashSet<String> categorias = new HashSet<>();
                JSONArray productos = jsonObject.getJSONArray("inv");

                //procesando array unidades
                for (int i = 0; i < uni.length(); i++) {
                    String s = uni.getString(i);
                    unidades.add(s);
                }

                //procesando array categorias
                for (int i = 0; i < cat.length(); i++) {
                    String nombreCat = cat.getString(i);
                    categorias.add(nombreCat);
                }
                Log.d("traza", "" + cat.length());
                Log.d("traza", "" + categorias.size());
                // Units are inserted first. The category names are then passed along with the
                // products so importWithCategories can link them.
                Unidad.insertarVarios(configuracion.getActivity(), unidades);

                Producto.importWithCategories(configuracion.getActivity(), productos, categorias);
            } catch (Exception x) {
                // formato anterior: el archivo solo contiene el arreglo de productos
                x.printStackTrace();
                Log.d("traza", "version antigua");
                // Parses the whole text again as a bare product array. If that also fails, the
                // JSONException leaves this method, the finally block still cleans up, and Thread
                // reports task 21 as failed.
                Producto.importProducts(configuracion.getActivity(), new JSONArray(info.toString()));
            }
        } finally {
            // Runs on every path, success or failure: the reader's stream is closed and the
            // extracted json_inv.txt is removed from "items".
            if (inputStream != null) {
                inputStream.close();
            }

            if (duplicadoJson != null && duplicadoJson.exists()) {
                duplicadoJson.delete();
            }
        }

        // Returns the "items" directory. Thread only checks that the result is non-null, so a
        // normal return counts as success.
        return rutaJson;
    }

    /**
     * Opens the date picker already set five months before today. DeleteVentasDateListener receives the
     * chosen date and asks for confirmation before any sales history is deleted.
     */
    public void showDatePicker() {
        // Calendar.add clamps the day, so a 31st falls back to the last day of a shorter target
        // month.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -5);
        // Calendar.MONTH is zero-based, the same as DatePickerDialog expects, so the value is
        // passed through unchanged.
        DatePickerDialog d = new DatePickerDialog(getActivity(), new DeleteVentasDateListener(this), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        d.setTitle(getString(R.string.eliminar_ventas_anteriores_a));
        d.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is the task code that openDocument passed to startActivityForResult, so
        // the picked Uri runs that same task. Cancelled picks do nothing. Thread here is the inner
        // AsyncTask of this class, not java.lang.Thread.
        if (resultCode == Activity.RESULT_OK) {
            new Thread(data.getData()).execute(requestCode);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each checkbox writes one boolean key in the "config" preferences, except the
        // confirm-client box, which is saved through AppConfig. The toast after the switch fires
        // on every call, including ids not listed here.
        switch (buttonView.getId()) {
            case R.id.chk_orientacion_vertical:
                getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("orientacion_vertical", isChecked).apply();
                // Checking forces portrait at once. Unchecking sets the orientation back to
                // unspecified, so the system decides it again.
                getActivity().setRequestedOrientation(isChecked ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
            case R.id.chk_escaner_continuo:
                getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("camara_scanner_continuo", isChecked).apply();
                break;
            case R.id.chk_grafica_reporte:
                getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("grafica_reporte", isChecked).apply();
                break;
            case R.id.use_info_cliente:
                getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("use_info_cliente", isChecked).apply();
                break;
            case R.id.chk_lector_salto:
                getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("lector_salto", isChecked).apply();
                break;
            case R.id.chk_logo_ticket:
                getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("add_logo_ticker", isChecked).apply();
                break;
            case R.id.chk_confirmar_cliente:
                AppConfig.setConfirmarClienteSinRegistro(getActivity(), isChecked);
                break;
            case R.id.chk_status_recibo:
                getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("status_recibo", isChecked).apply();
                break;
            case R.id.chk_fecha_manual:
                getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("venta_fecha_manual", isChecked).apply();
                break;
            case R.id.chk_cantidad_default:
                getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("venta_cantidad_default", isChecked).apply();
                break;
        }

        Toast.makeText(getActivity(), R.string.cambios_guardados, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // This path ends in WipeDataConfirmCallback, which deletes the database and everything in
            // "items" and then closes the activity. WipeDataAccessCallback shows the same confirmation
            // after access is granted.
            case R.id.btn_borrar_datos:
                // needsAccess receives the "access_delete_historial_ventas" flag, which defaults
                // to false. The history-delete button below reads the same flag, so one setting
                // guards both destructive actions.
                if (AccessRestrictedManager.needsAccess(getActivity(), getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("access_delete_historial_ventas", false))) {
                    //abrir modal para validar acceso
                    accesoModal.requestAccess(getActivity(), new WipeDataAccessCallback(this));
                } else {
                    Mensaje.showConfirm(getActivity(), R.string.borrar_datos, R.string.confirmar_borrar_datos, new WipeDataConfirmCallback(this));
                }
                break;
            case R.id.btn_carpeta_almacenamiento: {
                // Opens the system folder-tree picker. The result goes to startForResult's
                // callback, not to onActivityResult.
                Intent sf = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                startForResult.launch(sf, null);
            }
            break;
            case R.id.btn_formato_decimal: {
                AlertDialog.Builder dialogo = new AlertDialog.Builder(getActivity());
                dialogo.setTitle(R.string.formato_numeros);
                FormatoDecimal formatoSinMiles = new FormatoDecimal(1);
                FormatoDecimal formatoMilesComa = new FormatoDecimal(2);
                FormatoDecimal formatoMilesPunto = new FormatoDecimal(3);
                // All three options preview the same number with FormatoDecimal 1, 2 and 3.
                // DecimalFormatListener stores the tapped index plus one, so each list position matches
                // the constructor argument of its preview.
                String[] opciones = {formatoSinMiles.format.format(9999999.99), formatoMilesComa.format.format(9999999.99), formatoMilesPunto.format.format(9999999.99)};
                dialogo.setItems(opciones, new DecimalFormatListener(this));
                dialogo.create().show();
            }
            break;
            case R.id.txt_scanner:
                checkScannerModule();
                break;
            case R.id.btn_volver_venta: {
                ((NavigationView) ((Main) getActivity()).findViewById(R.id.nav_view)).setCheckedItem(R.id.nav_ventas);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                // Replaces this fragment without a back-stack entry, so Back does not return to
                // the settings screen.
                transaction.disallowAddToBackStack();
                transaction.replace(R.id.lay_mobiliario, new AgregarVenta(), "AgregarVenta");
                transaction.commit();
            }
            break;
            case R.id.btn_acceso:
                // The biometric branches apply only when no password is stored. If biometric
                // access is already enabled, a prompt comes first. Otherwise, if the device can
                // authenticate with strong biometrics or a device credential, the user picks
                // between opening without it (item 0) and enabling it (item 1). If neither is
                // possible, the screen opens directly.
                if (AppConfig.getPasswordAccess(getActivity()) == null) {
                    if (AccessRestrictedManager.isBiometricAccessAvailable(getActivity())) {
                        AccessRestrictedManager.showBiometricPrompt(getActivity(), getActivity(), new InventarioBiometricCallback(this));
                    } else {
                        if (BiometricManager.from(getActivity()).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG | BiometricManager.Authenticators.DEVICE_CREDENTIAL) == BiometricManager.BIOMETRIC_SUCCESS) {
                            AlertDialog.Builder optionDialog = new AlertDialog.Builder(getActivity());
                            optionDialog.setTitle(getString(R.string.shareFileChooserTitle));
                            CharSequence[] opciones = {getString(R.string.abrir_sin_huella), getString(R.string.activar_huella)};
                            optionDialog.setItems(opciones, new InventarioAccessOptionListener(this));
                            optionDialog.create().show();
                        } else {
                            openDetailsScreen();
                        }
                    }
                } else {
                    openDetailsScreen();
                }
                break;
            case R.id.btn_restaurar_respaldo:
                runTask(41);
                break;
            case R.id.btn_exportar_compras:
                runTask(31);
                break;
            case R.id.btn_crear_respaldo:
                runTask(42);
                break;
            case R.id.btn_cupon: {
                AlertDialog.Builder dialogo = new AlertDialog.Builder(getActivity());
                // Coupon dialog. CouponDialogListener handles both of its buttons.
                View view = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_cupon, null, false);
                EditText txtCode = view.findViewById(R.id.edt_cupon);
                TextView txtResultado = view.findViewById(R.id.txt_cupon_resultado);
                ViewGroup layoutButton = view.findViewById(R.id.layout_cupon_botones);

                dialogo.setView(view);
                AlertDialog dialog = dialogo.create();
                // Outside taps do not close it. CouponResultListener writes the server result into
                // this dialog only while it is still showing.
                dialog.setCanceledOnTouchOutside(false);

                CouponDialogListener clickDialog = new CouponDialogListener(this, dialog, txtCode, txtResultado, layoutButton);

                view.findViewById(R.id.btn_cupon_cancelar).setOnClickListener(clickDialog);
                view.findViewById(R.id.btn_aceptar).setOnClickListener(clickDialog);

                dialog.show();
            }
            break;
            case R.id.btn_borrar_historial:
                if (AccessRestrictedManager.needsAccess(getActivity(), getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("access_delete_historial_ventas", false))) {
                    //abrir modal para validar acceso
                    accesoModal.requestAccess(getActivity(), new DeleteVentasAccessCallback(this));
                } else {
                    showDatePicker();
                }
                break;
            case R.id.btn_datos_negocio: {
                // Opens Details with fragment 4 under request code 6. startActivityForResult is
                // called on the activity, so the result goes to the activity's onActivityResult,
                // not to this fragment's.
                Intent intent = new Intent(getActivity(), Details.class);
                intent.putExtra("fragment", 4);
                getActivity().startActivityForResult(intent, 6);
                getActivity().overridePendingTransition(R.anim.abrir_detalle_entrada, R.anim.abrir_detalle_salida);
            }
            break;
            case R.id.btn_exportar_inventario:
                runTask(10);
                break;
            case R.id.btn_importar_inventario:
                // Inventory import skips runTask and goes straight to the picker with code 21, the
                // same call runTask(21) makes.
                openDocument(21, R.string.ubicar_inventario);
                break;
            case R.id.btn_importar_csv:
                // Code 22 first shows the CSV notice, and only that notice's Accept button opens
                // the picker.
                runTask(22);
                break;
            case R.id.btn_simbolo_moneda: {
                AlertDialog.Builder dialogo = new AlertDialog.Builder(getActivity());
                View view = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_simbolo_moneda, null, false);
                EditText txtMoneda = view.findViewById(R.id.edt_simbolo_moneda);
                TextView ayuda = view.findViewById(R.id.txt_moneda);
                // The help text includes the currency symbol currently stored. CurrencyDialogListener
                // saves the new one.
                ayuda.setText(String.format(getString(R.string.simbolo_moneda_actual), AppConfig.getSimboloMoneda(getActivity())));

                dialogo.setView(view);
                AlertDialog dialog = dialogo.create();
                CurrencyDialogListener onClickListener = new CurrencyDialogListener(this, dialog, txtMoneda);
                view.findViewById(R.id.btn_aceptar).setOnClickListener(onClickListener);
                dialog.show();
            }
            break;
            case R.id.btn_exportar_ventas:
                runTask(30);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_configuracion, container, false);
        // The back-to-sales button is shown and wired only when the fragment was opened with the
        // "is_back" argument set to true.
        if (getArguments() != null && getArguments().getBoolean("is_back", false)) {
            TextView returnBtn = view.findViewById(R.id.btn_volver_venta);
            returnBtn.setVisibility(View.VISIBLE);
            returnBtn.setOnClickListener(this);
        }

        view.findViewById(R.id.btn_exportar_inventario).setOnClickListener(this);
        view.findViewById(R.id.btn_exportar_ventas).setOnClickListener(this);
        view.findViewById(R.id.btn_datos_negocio).setOnClickListener(this);
        view.findViewById(R.id.btn_importar_inventario).setOnClickListener(this);
        view.findViewById(R.id.btn_crear_respaldo).setOnClickListener(this);
        view.findViewById(R.id.btn_restaurar_respaldo).setOnClickListener(this);
        view.findViewById(R.id.btn_importar_csv).setOnClickListener(this);
        view.findViewById(R.id.btn_simbolo_moneda).setOnClickListener(this);
        view.findViewById(R.id.btn_cupon).setOnClickListener(this);
        view.findViewById(R.id.btn_acceso).setOnClickListener(this);
        view.findViewById(R.id.btn_formato_decimal).setOnClickListener(this);
        view.findViewById(R.id.btn_carpeta_almacenamiento).setOnClickListener(this);
        view.findViewById(R.id.btn_exportar_compras).setOnClickListener(this);

        CheckBox chkInfoUser = view.findViewById(R.id.use_info_cliente);
        // Each checkbox gets its saved state before its listener is attached. This order keeps the
        // restored state from being written back and from showing the "changes saved" toast.
        chkInfoUser.setChecked(AppConfig.getUseInfoCliente(getActivity()));
        chkInfoUser.setOnCheckedChangeListener(this);

        CheckBox chkCantidad = view.findViewById(R.id.chk_cantidad_default);
        chkCantidad.setChecked(getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("venta_cantidad_default", false));
        chkCantidad.setOnCheckedChangeListener(this);

        CheckBox chkFecha = view.findViewById(R.id.chk_fecha_manual);
        chkFecha.setChecked(getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("venta_fecha_manual", false));
        chkFecha.setOnCheckedChangeListener(this);

        CheckBox chkConfirmar = view.findViewById(R.id.chk_confirmar_cliente);
        // Unlike the other keys read directly here, this one defaults to true.
        chkConfirmar.setChecked(getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("confirmar_cliente_sin_registro", true));
        chkConfirmar.setOnCheckedChangeListener(this);

        CheckBox chkStatusRecibo = view.findViewById(R.id.chk_status_recibo);
        chkStatusRecibo.setChecked(AppConfig.getStatusRecibo(getActivity()));
        chkStatusRecibo.setOnCheckedChangeListener(this);

        CheckBox chkLectorSalto = view.findViewById(R.id.chk_lector_salto);
        chkLectorSalto.setChecked(AppConfig.getLectorSalto(getActivity()));
        chkLectorSalto.setOnCheckedChangeListener(this);

        // Its checked state and listener are set only after the ticket-format radio group below
        // has decided its visibility.
        chAddLogoTicker = view.findViewById(R.id.chk_logo_ticket);

        CheckBox chkCamaraScanner = view.findViewById(R.id.chk_escaner_continuo);
        chkCamaraScanner.setChecked(AppConfig.getCamaraScannerContinuo(getActivity()));
        chkCamaraScanner.setOnCheckedChangeListener(this);

        CheckBox chkGrafica = view.findViewById(R.id.chk_grafica_reporte);
        chkGrafica.setText(getString(R.string.reportes_titulo) + ": " + getString(R.string.mostrar_grafica));
        chkGrafica.setChecked(AppConfig.getGraficaReporte(getActivity()));
        chkGrafica.setOnCheckedChangeListener(this);

        CheckBox chkVertical = view.findViewById(R.id.chk_orientacion_vertical);
        // portrait_only is an integer resource. The value 1 hides the orientation option, and its
        // listener is then never attached.
        int resourceId = getResources().getInteger(R.integer.portrait_only);
        if (resourceId == 1) {
            chkVertical.setVisibility(View.GONE);
        } else {
            chkVertical.setVisibility(View.VISIBLE);
            chkVertical.setChecked(getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("orientacion_vertical", false));
            chkVertical.setOnCheckedChangeListener(this);
        }

        TextView txtIdApp = view.findViewById(R.id.txt_id_app);
        String id = AppConfig.getTokenGcm(getActivity());
        // Shows only the last 13 characters of the token. For a 20-character token that is the
        // characters at indexes 7 to 19. A missing token, or one of 12 characters or fewer, shows
        // "null".
        txtIdApp.setText("* ID_APP: ".concat(id != null && id.length() > 12 ? id.substring(id.length() - 13) : "null"));

        view.findViewById(R.id.btn_borrar_historial).setOnClickListener(this);
        view.findViewById(R.id.btn_borrar_datos).setOnClickListener(this);

        // One progress dialog is shared by Thread, ThreadDeleteVentas and the file copy in
        // FileCopyTask. It cannot be cancelled, so it stays up until the running task
        // dismisses it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.procesando));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        RadioGroup radiogroup = view.findViewById(R.id.rg_formato_ticket);
        int formato = AppConfig.getFormatoPdfVentas(getActivity());
        // A stored format of 2 checks the second layout and shows the logo option. Any other
        // value, including unset, falls back to format 1.
        if (formato == 2) {
            radiogroup.check(R.id.rb_ticket_formato2);
            chAddLogoTicker.setVisibility(View.VISIBLE);
        } else {
            radiogroup.check(R.id.rb_ticket_formato1);
            chAddLogoTicker.setVisibility(View.GONE);
        }
        // The logo box is restored even while hidden, so its value survives switching to format 1
        // and back.
        chAddLogoTicker.setChecked(AppConfig.getAddLogoTicker(getActivity()));

        // Both listeners are attached after check() and setChecked(), for the same reason as the
        // checkboxes above.
        radiogroup.setOnCheckedChangeListener(this);
        chAddLogoTicker.setOnCheckedChangeListener(this);

        radioGroupCamara = view.findViewById(R.id.rg_camara);
        int camara = AppConfig.getCamaraScanner(getActivity());
        // A stored camera value of 0 means the rear camera. Any other value checks the front
        // option.
        if (camara == 0) {
            radioGroupCamara.check(R.id.rb_camara_trasera);
        } else {
            radioGroupCamara.check(R.id.rb_camara_frontal);
        }
        radioGroupCamara.setOnCheckedChangeListener(this);
        txtEtiquetaCamara = view.findViewById(R.id.txt_etiqueta_camara);
        txtScanner = view.findViewById(R.id.txt_scanner);
        // radioGroupCamara and txtEtiquetaCamara must be assigned before this call, because
        // updateScannerLabel may hide them.
        updateScannerLabel();
        txtScanner.setOnClickListener(this);

        // Created here rather than as a field initializer because it needs the attached activity,
        // and getActivity() returns null during construction.
        accesoModal = new AccesoModal(this.getActivity());
        // The cast requires the host to be Main. The title is set only when the action bar exists.
        ActionBar actionBar = ((Main) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.configuracion_titulo);
        }

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission request code is a task code, so granting the permission reruns that task.
        // Only the first grant result is checked.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            runTask(requestCode);
        } else {
            Mensaje.showMessage(getActivity(), null, R.string.permiso_denegado, null);
        }
    }

    /**
     * Builds the JSON object that importInventory reads back. Its "inv" array holds one object per
     * product with keys k (getKey), p (getNombre), c (getCantidad), pc (getPCompra), pv
     * (getPVenta), r (getReserva), pva (getPreciosVentaJson), i (getDescripcion), and ca (the
     * category name, only when one is set). "uni" and "cat" hold only names. Products follow the
     * inventory order setting.
     */
    public void exportInventoryJson() throws IOException, JSONException {
        List<Producto> productos = Producto.listSorted(getActivity(), AppConfig.getOrderInventory(getActivity()), false);
        List<Unidad> unidads = Unidad.listar(getActivity(), true);
        List<Categoria> categorias = Categoria.listAll(getActivity());
        // When the product list is null nothing is written, and the method returns without an
        // error.
        if (productos != null) {
            JSONObject object = new JSONObject();
            JSONArray unidades = new JSONArray();
            JSONArray categorias2 = new JSONArray();
            JSONArray inventario = new JSONArray();
            for (Producto p : productos) {
                JSONObject object2 = new JSONObject();
                object2.put("k", p.getKey());
                object2.put("p", p.getNombre());
                object2.put("c", p.getCantidad());
                object2.put("pc", p.getPCompra());
                object2.put("pv", p.getPVenta());
                object2.put("r", p.getReserva());
                object2.put("pva", p.getPreciosVentaJson());
                object2.put("i", p.getDescripcion());
                if (p.getCategoria() != null) {
                    object2.put("ca", p.getCategoria().getNombre());
                }
                inventario.put(object2);
            }

            //unidades
            if (unidads != null) {
                for (Unidad u : unidads) {
                    unidades.put(u.getNombre());
                }
            }

            //categorias
            if (categorias != null) {
                for (Categoria c : categorias) {
                    categorias2.put(c.getNombre());
                }
            }

            object.put("inv", inventario);
            object.put("uni", unidades);
            object.put("cat", categorias2);

            File ruta = getActivity().getDir("items", Context.MODE_PRIVATE);
            // mkdirs keeps the write from failing if the "items" directory is missing.
            ruta.mkdirs();

            // getBytes uses the platform default charset, which is UTF-8 on Android.
            // importInventory reads the file back through InputStreamReader with that same
            // default.
            OutputStream out = new FileOutputStream(new File(ruta, "json_inv.txt"));
            out.write(object.toString().getBytes());
            out.close();
        }
    }

    /**
     * in is the task code and is reused as the request code, so onActivityResult can run the task
     * with the picked Uri. When no app can open documents, the Documents folder path is shown with
     * msg. On confirm, DocumentsFolderCallback runs the task with a null Uri, which makes tasks 21 and 41
     * read their fixed file in that folder.
     */
    public void openDocument(int in, int msg) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(intent, in);
        } else {
            File directorio = getActivity().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
            // The folder is created before its path is shown, so the user can copy files into it.
            directorio.mkdirs();
            String texto = ViewHelper.concat3(getString(msg), "\n\n", directorio.toString());
            Mensaje.showConfirmText(getActivity(), null, texto,
                    new DocumentsFolderCallback(this, in)
            );
        }
    }

    /**
     * Task codes: 10 export menu, which leads to 11 (PDF), 12 (CSV) or 13 (JSON archive); 21
     * inventory import; 22 CSV import after a notice; 30 sales CSV; 31 purchases CSV; 41 database
     * restore; 42 database backup. Codes 11, 12 and 13 are reached only through ExportMenuListener.
     */
    public void runTask(int in) {
        AlertDialog.Builder dialogo;
        switch (in) {
            case 10:
                dialogo = new AlertDialog.Builder(getActivity());
                View v = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_exportar_inventario, null, false);
                dialogo.setView(v);
                AlertDialog dialog = dialogo.create();
                // The dialog is passed to the listener together with the three button ids it has
                // to tell apart.
                ExportMenuListener onClickListener = new ExportMenuListener(this, dialog);

                v.findViewById(R.id.btn_open).setOnClickListener(onClickListener);
                v.findViewById(R.id.btn_exportar_csv).setOnClickListener(onClickListener);
                v.findViewById(R.id.btn_exportar_json).setOnClickListener(onClickListener);

                dialog.show();
                break;
            case 21:
                openDocument(21, R.string.ubicar_inventario);
                break;
            case 22:
                dialogo = new AlertDialog.Builder(getActivity());
                dialogo.setView(R.layout.dialog_aviso_importar_csv);
                dialogo.setPositiveButton(R.string.aceptar, new CsvImportConfirmListener(this));
                // Cancel only closes the notice, and no task code is kept.
                dialogo.setNegativeButton(R.string.cancelar, new CsvImportCancelListener());
                dialogo.show();
                break;
            case 30:
                // Tasks 30, 31 and 42 need no input file, so they start at once with a null Uri.
                new Thread().execute(30);
                break;
            case 31:
                new Thread().execute(31);
                break;
            case 41:
                openDocument(41, R.string.ubicar_respaldo);
                break;
            case 42:
                new Thread().execute(42);
                break;
            default:
                break;
        }
    }

    /**
     * Asks Play services whether the barcode scanner module is installed. ScannerModuleCheckListener then
     * offers the scanner choice or the download. A failed check goes to ConfiguracionCallback.
     */
    public void checkScannerModule() {
        ModuleInstallClient moduleClient = ModuleInstall.getClient(getActivity());
        FragmentActivity activity = getActivity();
        GmsBarcodeScanner barcodeScanner = GmsBarcodeScanning.getClient(activity);
        moduleClient.areModulesAvailable(barcodeScanner)
                .addOnSuccessListener(new ScannerModuleCheckListener(this, barcodeScanner, moduleClient))
                .addOnFailureListener(new ConfiguracionCallback(this));
    }

    /**
     * Opens Details with fragment 8 through a plain startActivity, so no result comes back. The
     * access button, InventarioAccessOptionListener's first option and BiometricEnableCallback all
     * end here.
     */
    public void openDetailsScreen() {
        Intent intent;
        intent = new Intent(getActivity(), Details.class);
        intent.putExtra("fragment", 8);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.abrir_detalle_entrada, R.anim.abrir_detalle_salida);
    }

    /**
     * Scanner type 2000 is labelled "Scanner II" and hides the camera choice. Any other value is
     * labelled "Scanner I (default)". These labels match the options listed in ScannerModuleCheckListener.
     */
    public void updateScannerLabel() {
        int sc = AppConfig.getTipoScanner(getActivity());
        if (sc == 2000) {
            txtScanner.setText("Scanner II");
            radioGroupCamara.setVisibility(View.GONE);
            txtEtiquetaCamara.setVisibility(View.GONE);
        } else {
            txtScanner.setText("Scanner I (default)");
            radioGroupCamara.setVisibility(View.VISIBLE);
            txtEtiquetaCamara.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Both radio groups share this handler and are told apart by group id. The ticket format
        // is saved through AppConfig as 1 or 2. The camera choice writes "camara_scanner"
        // directly, with 0 for rear and 1 for front, the same values onCreateView reads.
        if (group.getId() == R.id.rg_formato_ticket) {
            if (checkedId == R.id.rb_ticket_formato1) {
                AppConfig.setFormatoPdfVentas(getActivity(), 1);
                chAddLogoTicker.setVisibility(View.GONE);
                Toast.makeText(getActivity(), R.string.cambios_guardados, Toast.LENGTH_SHORT).show();
            } else if (checkedId == R.id.rb_ticket_formato2) {
                AppConfig.setFormatoPdfVentas(getActivity(), 2);
                chAddLogoTicker.setVisibility(View.VISIBLE);
                Toast.makeText(getActivity(), R.string.cambios_guardados, Toast.LENGTH_SHORT).show();
            }
        } else if (group.getId() == R.id.rg_camara) {
            SharedPreferences preferences = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
            if (checkedId == R.id.rb_camara_trasera) {
                preferences.edit().putInt("camara_scanner", 0).apply();
                Toast.makeText(getActivity(), R.string.cambios_guardados, Toast.LENGTH_SHORT).show();
            } else if (checkedId == R.id.rb_camara_frontal) {
                preferences.edit().putInt("camara_scanner", 1).apply();
                Toast.makeText(getActivity(), R.string.cambios_guardados, Toast.LENGTH_SHORT).show();
            }
        }
    }

    //Clase para ejecutar tareas en un hilo secundario
    public class Thread extends AsyncTask<Integer, Void, ResultSave> {
        /**
         * Set only by the Uri constructor. When it is null, tasks 21 and 41 fall back to their
         * fixed files in Documents, and task 22 passes null on to importInventarioCsv.
         */
        public Uri uri;

        public Thread(Uri uri) {
            super();
            this.uri = uri;
        }

        /**
         * Used for tasks 30, 31 and 42, which read no input file, and by ExportMenuListener's
         * export tasks.
         */
        public Thread() {

        }

        /**
         * Returns null when a task fails without building a result: for example 11 with no
         * products or a failed PDF, 12 with no products, 13 or 42 on any exception, or any code
         * not listed. onPostExecute turns a null result into the generic error toast.
         */
        @Override
        protected ResultSave doInBackground(Integer... integers) {
            File doc;
            ResultSave result = null;
            switch (integers[0]) {
                case 21:
                    try {
                        doc = importInventory(Configuracion.this, uri);
                        if (doc == null) {
                            result = new ResultSave(null, 21);
                        } else {
                            result = new ResultSave(doc, 21);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = new ResultSave(null, 21);
                    }
                    break;
                case 22: {
                    try {
                        ManagerCSV manager = new ManagerCSV(getActivity());
                        // importInventarioCsv returns the names of rows it could not import, which
                        // is an empty string when every row was imported. The one-argument
                        // ResultSave fixes the code to 22.
                        String nombres = manager.importInventarioCsv(uri);
                        result = new ResultSave(nombres);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A null message makes onPostExecute show the CSV import error rather than
                        // a list of names.
                        result = new ResultSave(null, 22);
                    }
                }
                break;
                case 31: {
                    // The header takes two lines: first the order columns, then the item columns
                    // used by the rows that follow each order.
                    String nombreReporte = getString(R.string.compras) + ".csv";
                    StringBuilder reporte = new StringBuilder();
                    reporte.append(getString(R.string.folio) + ",");
                    reporte.append(getString(R.string.fecha) + ",");
                    reporte.append(getString(R.string.total_label) + ",");
                    reporte.append("Status" + ",");
                    reporte.append(getString(R.string.abonado_label) + ",");
                    reporte.append(getString(R.string.proveedor) + ",\r\n");
                    reporte.append(getString(R.string.nombre) + ",");
                    reporte.append(getString(R.string.cantidad) + ",");
                    reporte.append(getString(R.string.precio_compra) + ",");
                    reporte.append(getString(R.string.subtotal) + "\r\n");

                    File file = null;
                    List<CompraPedido> compras = CompraPedido.findByRango(getActivity(), null, null);
                    if (compras != null) {
                        for (CompraPedido c : compras) {
                            StringBuilder builder = new StringBuilder();
                            String status = null;
                            String pago = "";
                            // Status 1 is "paid" and every other status is "to pay". Status 2 also
                            // gets the sum of its payments in the paid-so-far column. For example,
                            // payments [{"p":10},{"p":2.5}] give 12.5.
                            if (c.getStatus() == 1) {
                                status = getString(R.string.pagado);
                            } else {
                                status = getString(R.string.por_pagar);
                            }

                            if (c.getStatus() == 2) {
                                try {
                                    JSONArray jsonArray = new JSONArray(c.getPagos());
                                    float total = 0f;
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        total += (float) object.getDouble("p");
                                    }

                                    // If the payments JSON fails to parse, the paid column stays
                                    // empty and the order row is still written.
                                    pago = format.format(total).replaceAll(",", ".");
                                } catch (Exception x) {
                                    x.printStackTrace();
                                }

                            }
                            // An empty supplier name is replaced by the "no data" text. Names are
                            // wrapped in quotes so a comma inside them does not split the column.
                            String proveedor = c.getNombreProveedor().equals("") ? getString(R.string.sin_datos) : c.getNombreProveedor();

                            builder.append(c.getFolio() + ",");
                            builder.append(c.getFecha() + " " + c.getHora() + ",");
                            // replaceAll turns a locale decimal comma into a dot, so 1234,5
                            // becomes 1234.5 and the comma stays free to separate columns.
                            builder.append(format.format(c.getTotal()).replaceAll(",", ".") + ",");
                            builder.append(status + ",");
                            builder.append(pago + ",");
                            builder.append("\"" + proveedor + "\"\r\n");

                            // Each item row follows its order row. The subtotal is computed here
                            // as quantity times purchase price, for example 3 × 2.5 = 7.5.
                            for (CompraProducto cp : c.getItems()) {
                                builder.append("\"" + cp.getNombre() + "\",");
                                builder.append(format.format(cp.getAddCantidad()).replaceAll(",", ".") + ",");
                                builder.append(format.format(cp.getPCompra()).replaceAll(",", ".") + ",");
                                builder.append(format.format(cp.getAddCantidad() * cp.getPCompra()).replaceAll(",", ".") + "\r\n");
                            }

                            reporte.append(builder);
                        }

                        // Without mounted external storage no file is written. file stays null,
                        // and onPostExecute reports that as a generic error.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            try {
                                File directorio = getActivity().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
                                directorio.mkdirs();
                                file = new File(directorio, nombreReporte);
                                // FileOutputStream truncates, so each export overwrites the
                                // previous file of the same name. Any exception resets file to
                                // null.
                                OutputStream out = new FileOutputStream(file);
                                out.write(reporte.toString().getBytes());
                                out.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                                file = null;
                            }
                        }
                    }

                    // Even when the purchase list is null a result is built, with a null file.
                    result = new ResultSave(file, 31);
                }
                break;
                case 30: {
                    String nombreReporte = getString(R.string.ventas) + ".csv";
                    StringBuilder reporte = new StringBuilder();
                    reporte.append(getString(R.string.folio) + ",");
                    reporte.append(getString(R.string.fecha) + ",");
                    reporte.append(getString(R.string.total_label) + ",");
                    reporte.append("Status" + ",");
                    reporte.append(getString(R.string.abonado_label) + ",");
                    reporte.append(getString(R.string.cliente) + ",\r\n");
                    reporte.append(getString(R.string.nombre) + ",");
                    reporte.append(getString(R.string.cantidad) + ",");
                    reporte.append(getString(R.string.precio_venta) + ",");
                    reporte.append(getString(R.string.subtotal) + "\r\n");
                    File file = null;

                    List<Venta> ventas = Venta.getVentasEntre(getActivity(), null, null);
                    if (ventas != null) {
                        for (Venta v : ventas) {
                            StringBuilder builder = new StringBuilder();
                            // Only status 1 counts as paid and the rest are labelled pending.
                            // Status 2 adds the payments sum the same way the purchase export
                            // does.
                            boolean pagadoTotal = v.status == 1;
                            String nombre = v.nombreCliente;
                            String status = null;
                            String pago = "";

                            if (pagadoTotal) {
                                status = getString(R.string.pagado);
                            } else {
                                status = getString(R.string.pendiente);
                            }

                            if (v.status == 2) {
                                try {
                                    JSONArray jsonArray = new JSONArray(v.pagos);
                                    float total = 0f;
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        total += (float) object.getDouble("p");
                                    }

                                    pago = format.format(total).replaceAll(",", ".");
                                } catch (Exception x) {
                                    x.printStackTrace();
                                }
                            }

                            // An empty client name is replaced by the "no data" text before being
                            // quoted.
                            if (nombre.equals("")) {
                                nombre = getString(R.string.sin_datos);
                            }

                            builder.append(v.folio + ",");
                            builder.append(v.fecha + " " + v.hora + ",");
                            builder.append(format.format(v.total).replaceAll(",", ".") + ",");
                            builder.append(status + ",");
                            builder.append(pago + ",");
                            builder.append("\"" + nombre + "\"\r\n");

                            // Unlike the purchase export, the item subtotal is read from each
                            // VentaProducto rather than computed here.
                            for (VentaProducto vp : (List<VentaProducto>) v.productos) {
                                builder.append("\"" + vp.nombre + "\",");
                                builder.append(format.format(vp.cantidad).replaceAll(",", ".") + ",");
                                builder.append(format.format(vp.pVenta).replaceAll(",", ".") + ",");
                                builder.append(format.format(vp.subtotal).replaceAll(",", ".") + "\r\n");
                            }

                            reporte.append(builder);
                        }

                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            try {
                                File directorio = getActivity().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
                                directorio.mkdirs();
                                file = new File(directorio, nombreReporte);
                                OutputStream out = new FileOutputStream(file);
                                out.write(reporte.toString().getBytes());
                                out.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                                file = null;
                            }
                        }
                    }

                    result = new ResultSave(file, 30);
                }
                break;
                case 11: {
                    // The PDF uses listAll, not the listSorted call that the CSV and JSON exports
                    // use, so it does not follow the inventory order setting.
                    List<Producto> productos = Producto.listAll(getActivity());
                    if (productos != null) {
                        try {
                            ReportePDF reportePDF = new ReportePDF(getActivity());
                            doc = reportePDF.generateProductReport(productos);
                        } catch (Exception x) {
                            x.printStackTrace();
                            doc = null;
                        }
                        if (doc != null) {
                            result = new ResultSave(doc, 11);
                        } else {
                            // The error dialog has to be posted to the UI thread from here. result
                            // stays null, so onPostExecute also shows the generic toast.
                            getActivity().runOnUiThread(() -> Mensaje.showTextMessage(getActivity(), getString(R.string.error_generar_pdf), null));
                        }
                    }
                }
                break;
                case 13: //exportando inventario formato json
                {
                    try {
                        // exportInventoryJson writes json_inv.txt into "items" first.
                        // Fichero.zipFiles then receives the listing of "items" and that JSON
                        // file, and writes the inv.mn archive in Documents.
                        exportInventoryJson();
                        File directorio = getActivity().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
                        directorio.mkdirs();

                        File zip = new File(directorio, "inv.mn");
                        File origen = getActivity().getDir("items", Context.MODE_PRIVATE);
                        File json = new File(origen, "json_inv.txt");
                        File[] carpetas = getActivity().getDir("items", Context.MODE_PRIVATE).listFiles();
                        Fichero.zipFiles(zip, carpetas, json);

                        result = new ResultSave(zip, 13);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
                case 12: {
                    ManagerCSV manager = new ManagerCSV(getActivity());
                    List<Producto> productos = Producto.listSorted(getActivity(), AppConfig.getOrderInventory(getActivity()), false);
                    if (productos != null) {
                        List<Unidad> unidades = Unidad.listar(getActivity(), false);
                        // ManagerCSV writes the file. A null return reaches onPostExecute as the
                        // generic error.
                        File file = manager.exportProductosCsv(productos, unidades);
                        result = new ResultSave(file, 12);
                    }
                }
                break;
                case 41: //restaurar base de datos
                {
                    try {
                        doc = restoreDatabaseTask(Configuracion.this, uri);
                        if (doc == null) {
                            result = new ResultSave(null, 41);
                        } else {
                            result = new ResultSave(doc, 41);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        result = new ResultSave(null, 41);
                    }
                }
                break;
                case 42:
                try {
                    // The backup copies the live database into "items" as BD_MiNegocio, then zips
                    // "items" into backup.mn in Documents, the file restoreDatabaseTask reads when
                    // no Uri is given. The copy stays in "items" after zipping.
                    String rutaDatabase = getActivity().getDatabasePath("BD_MiNegocio").getPath();
                    File originalDB = new File(rutaDatabase);
                    File destinoDB = getActivity().getDir("items", Context.MODE_PRIVATE);
                    destinoDB.mkdirs();
                    Fichero.copyFile(originalDB, new File(destinoDB, "BD_MiNegocio"));

                    File directorio = getActivity().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
                    directorio.mkdirs();

                    File zip = new File(directorio, "backup.mn");
                    File listZip = getActivity().getDir("items", Context.MODE_PRIVATE);
                    File originDB = new File(listZip, "BD_MiNegocio");

                    File origen = getActivity().getDir("items", Context.MODE_PRIVATE);
                    File[] carpetas = origen.listFiles();
                    Fichero.zipFiles(zip, carpetas, originDB);
                    result = new ResultSave(zip, 42);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }

            return result;
        }

        @Override
        protected void onPostExecute(ResultSave result) {
            // Dismissed first on every path, including the error toast at the end.
            progressDialog.dismiss();
            if (result != null) {
                String nombres = result.message;
                int id = result.code;
                File file = result.file;

                // A null file counts as an error except for tasks 21, 41 and 22, which show their
                // own success or failure messages.
                if ((file != null) || (id == 21) || (id == 41) || (id == 22)) {
                    switch (id) {
                        case 11: {
                            ReportePDF reportePDF = new ReportePDF(getActivity());
                            reportePDF.showPdfDialog(file);
                        }
                        break;
                        case 12:
                        case 13: {
                            showFileDialog(Configuracion.this, file);
                        }
                        break;
                        case 21: {
                            // After any successful import, Documents/inv.mn is deleted if present,
                            // whichever file was picked.
                            if (file != null) {
                                File inventario = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "inv.mn");
                                if (inventario.exists()) {
                                    inventario.delete();
                                }
                                Mensaje.showMessage(getActivity(), null, R.string.importacion_completa, null);
                            } else {
                                Mensaje.showTextMessage(getActivity(), getString(R.string.error_importar_inventario), null);
                            }
                        }
                        break;
                        case 22: {
                            // A null message means the import threw. An empty message means every
                            // row was imported. Otherwise the text lists the rows that were not
                            // imported.
                            if (nombres != null) {
                                if (!nombres.equals("")) {
                                    Mensaje.showTextMessage(getActivity(), getString(R.string.productos_no_importados) + nombres, null);
                                } else {
                                    Mensaje.showTextMessage(getActivity(), getString(R.string.importacion_completa), null);
                                }
                            } else {
                                Mensaje.showTextMessage(getActivity(), getString(R.string.error_importar_csv), null);
                            }
                        }
                        break;
                        case 30: case 31: {
                            showFileDialog(Configuracion.this, file);
                        }
                        break;
                        case 41: {
                            if (file != null) {
                                // After a successful restore, backup.mn is deleted from Documents,
                                // so a later restore without the picker finds nothing until task
                                // 42 runs again.
                                File duplicado = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "backup.mn");
                                if (duplicado.exists()) {
                                    duplicado.delete();
                                }
                                Mensaje.showMessage(getActivity(), null, R.string.respaldo_restaurado, null);
                            } else {
                                Mensaje.showTextMessage(getActivity(), getString(R.string.error_restaurar_respaldo), null);
                            }
                        }
                        break;
                        case 42: {
                            showFileDialog(Configuracion.this, file);
                        }
                        break;
                        default:
                            break;
                    }

                    return;
                }
            }

            // Reached for a null result, or for a null file on the export and backup tasks.
            Toast.makeText(getActivity(), getString(R.string.error_operacion), Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onPreExecute() {
            // Each task sets its own title because the dialog is shared with ThreadDeleteVentas.
            progressDialog.setTitle(Configuracion.this.getString(R.string.espere_titulo));
            progressDialog.show();
        }
    }

    /**
     * Carries a task's outcome from doInBackground to onPostExecute. file holds the output or
     * input marker, code chooses the branch, and message is used only by the CSV import.
     */
    public class ResultSave {
        public final File file;
        public final int code;
        /**
         * Not final, and left null by the file constructor.
         */
        public String message;

        public ResultSave(String message) {
            this.message = message;
            // Only the CSV import returns a message, so code is fixed to 22 here.
            file = null;
            code = 22;
        }

        public ResultSave(File file, int code) {
            this.file = file;
            this.code = code;
        }
    }

    /**
     * Deletes sales history for the "yyyy-MM-dd" date supplied by DeleteVentasConfirmCallback. It shares
     * the fragment's progress dialog.
     */
    public class ThreadDeleteVentas extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... strings) {
            // The result of deleteBefore alone decides which toast onPostExecute shows.
            return Venta.deleteBefore(getActivity(), strings[0]);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            progressDialog.dismiss();
            if (aBoolean) {
                Toast.makeText(getActivity(), getString(R.string.eliminado_correctamente), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), getString(R.string.error_al_eliminar), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            // Sets its own title on the shared dialog before showing it.
            progressDialog.setTitle(getString(R.string.eliminando_historial));
            progressDialog.show();
        }
    }
}
