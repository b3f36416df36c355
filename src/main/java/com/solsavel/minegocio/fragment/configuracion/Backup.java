/*
 * Settings screen that creates, exports and restores the app's backup archive. Clicks, dialog
 * callbacks and activity results all lead into the inner AsyncThread, and its action code picks
 * the work. Action 42 builds backup.mn in the external Documents folder and offers sharing. Action
 * 43 builds it and copies it into the user-chosen folder, 44 builds it and then restores from a
 * picked file, and 41 restores. A backup saves preferences as Config rows and then zips a copy of
 * the database; a restore replaces the database and reads those rows back into preferences.
 */
package com.solsavel.minegocio.fragment.configuracion;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.nativead.NativeAd;
import com.solsavel.minegocio.Main;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.fragment.agenda.ReceptorBackup;
import com.solsavel.minegocio.modelo.Config;
import com.solsavel.minegocio.modelo.Evento;
import com.solsavel.minegocio.template.NativeTemplateStyle;
import com.solsavel.minegocio.template.TemplateView;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FechaHoraFormato;
import com.solsavel.minegocio.util.Fichero;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.SystemConfig;
import com.solsavel.minegocio.util.ValidarInput;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import unnamed.ViewHelper;
import unnamed.DismissRefresher;
import unnamed.MultiComparator;

public class Backup extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Shows the last-backup label followed by the stored date, or nunca. It is rewritten after
     * successful actions 42, 43 and 44.
     */
    public TextView lastBackupText;
    public TextView pathText;
    /**
     * Created in onCreateView and shared with BackupExportTask. It is not cancelable, so the user
     * cannot dismiss it while a task runs.
     */
    public ProgressDialog progressDialog;
    /**
     * Visible only while backup.mn exists in the external Documents folder; refreshShareVisibility
     * decides this.
     */
    public TextView shareButton;

    /**
     * The pattern gives year-month-day, two spaces, then the 24-hour hour:minute. SimpleDateFormat
     * is not thread-safe, and this instance is used only from onPostExecute, on the main thread.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm", Locale.US);

    /**
     * Background job whose action code picks the work. Actions 42, 43 and 44 share the same build
     * in doInBackground and differ only in onPostExecute, while 41 restores. It is an inner class
     * because it reads the fragment's views, dialog and activity.
     */
    public class AsyncThread extends AsyncTask<Void, Void, File> {

        public final int action;
        /**
         * Document to restore from. When it is null, a restore falls back to the local backup.mn;
         * action 44 passes it on to the restore it chains.
         */
        public Uri uri;

        public AsyncThread(int action) {
            this.action = action;
        }

        public AsyncThread(int action, Uri uri) {
            this.action = action;
            this.uri = uri;
        }

        @Override
        protected void onPreExecute() {
            // Needs the dialog built in onCreateView; a task started before that point gets a null
            // progressDialog here.
            progressDialog.show();
        }

        @Override
        @SuppressWarnings("ResultOfMethodCallIgnored")
        protected File doInBackground(Void... params) {

            File fileBackup = null;

            switch (this.action) {
                case 42:
                case 43:
                // The archive is built in two guarded steps. A failure while saving the Config
                // rows is only logged, so the zip still runs. A failure while copying or zipping
                // leaves fileBackup null, and onPostExecute then reports error_backup.
                case 44://Crear backup
                    Log.d("traza", "restore backup");
                    try {

                        JSONObject jsonConfig = new JSONObject();
                        // The Config rows below use id 100 for the settings object and 200 for
                        // this user object. Id 300 holds the etiquetas list (default "[]") and 400
                        // the report-count token. Restore case 41 reads the same ids back after
                        // createBackupFile replaces the database.
                        JSONObject jsonUser = new JSONObject();

                        //Guardando configuraciones en un json
                        jsonConfig.put("puntuacion", getActivity().getSharedPreferences("config",
                                Context.MODE_PRIVATE).getBoolean("puntuacion", false));

                        // The restore branch reads these keys back. formato_numerico returns as
                        // tipo_formato and escanner_continuo as camara_scanner_continuo.
                        jsonConfig.put("simbolo_moneda", AppConfig.getSimboloMoneda(getActivity()));
                        jsonConfig.put("formato_numerico", AppConfig.getTipoFormato(getActivity()));
                        jsonConfig.put("lector_salto", AppConfig.getLectorSalto(getActivity()));
                        jsonConfig.put("escanner_continuo", AppConfig.getCamaraScannerContinuo(getActivity()));

                        //Guardando info del usuario en un json
                        jsonUser.put("negocio", AppConfig.getNegocio(getActivity()));
                        jsonUser.put("contacto", AppConfig.getContacto(getActivity()));
                        jsonUser.put("correo", AppConfig.getCorreo(getActivity()));
                        jsonUser.put("telefono", AppConfig.getTelefono(getActivity()));
                        jsonUser.put("adicional", AppConfig.getInfoAdicional(getActivity()));

                        //configuraciones ===============================================
                        new Config(100, jsonConfig.toString()).save(getActivity());

                        //informacion usuario ===========================================
                        new Config(200, jsonUser.toString()).save(getActivity());

                        //etiquetas ===============================================
                        new Config(300, getActivity().getSharedPreferences("etiquetas",
                                Context.MODE_PRIVATE).getString("items", "[]")).save(getActivity());

                        //id Reportes ===============================================
                        new Config(400, SystemConfig.buildIdToken(String.valueOf(SystemConfig.getReportCount(getActivity()))))
                                .save(getActivity());
                    } catch (Exception e) {
                        // Logged only, so the database copy and zip below still run even when the
                        // settings rows could not be saved.
                        e.printStackTrace();
                    }

                    try {
                        //Copiando la BD a items =======================================================
                        File dbFile = new File(getActivity().getDatabasePath("BD_MiNegocio").getPath());
                        File copiaDB = getActivity().getDir("items", Context.MODE_PRIVATE);
                        copiaDB.mkdirs();
                        Fichero.copyFile(dbFile, new File(copiaDB, "BD_MiNegocio"));

                        //Comprimiendo directorios =====================================================
                        File docFile = getActivity().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
                        docFile.mkdirs();
                        // The name is fixed, so each new backup overwrites the previous backup.mn.
                        // refreshShareVisibility, the compartir button and the default restore all
                        // use this same path.
                        fileBackup = new File(docFile, "backup.mn");
                        File bdfile = new File(getActivity().getDir("items", Context.MODE_PRIVATE), "BD_MiNegocio");
                        Fichero.zipFiles(fileBackup, getActivity().getDir("items", Context.MODE_PRIVATE).listFiles(), bdfile);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A null result makes onPostExecute show error_backup for actions 42 to
                        // 44.
                        fileBackup = null;
                    }
                    break;
                case 41:
                    try {
                        // Runs before the database is replaced, so it acts on the events of the
                        // data being discarded. deleteEvents at the end acts on the restored data.
                        markEventsSynced(Backup.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // The restore's success rests on this call. It returns a non-null File
                        // unless it throws, and onPostExecute case 41 tests only for null, so a
                        // failure in the preference steps below still reports backup_restaurado.
                        fileBackup = createBackupFile(Backup.this, uri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {

                        Config config0 = new Config(getActivity(), 100);
                        Config config1 = new Config(getActivity(), 200);
                        Config config4 = new Config(getActivity(), 400);

                        // getBoolean, getString and getInt throw when a key is missing, which
                        // skips every later step of this block, including deleteEvents. Only
                        // lector_salto and escanner_continuo are optional, through has().
                        JSONObject jsonConfig = new JSONObject(config0.json);
                        JSONObject jsonUser = new JSONObject(config1.json);

                        //Backup de configuraciones
                        getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("puntuacion",
                                jsonConfig.getBoolean("puntuacion")).apply();

                        // When row 400 has no json, the stored report count is left unchanged.
                        if (config4.json != null) {
                            SystemConfig.saveReportCount(getActivity(), SystemConfig.parseReportCount(config4.json));
                        }

                        getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("simbolo_moneda",
                                jsonConfig.getString("simbolo_moneda")).apply();
                        getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putInt("tipo_formato",
                                jsonConfig.getInt("formato_numerico")).apply();
                        if (jsonConfig.has("lector_salto")) {
                            getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("lector_salto",
                                    jsonConfig.getBoolean("lector_salto")).apply();
                        }
                        if (jsonConfig.has("escanner_continuo")) {
                            getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("camara_scanner_continuo",
                                    jsonConfig.getBoolean("escanner_continuo")).apply();
                        }


                        //Backup de info de usuario
                        AppConfig.setNegocio(getActivity(), jsonUser.getString("negocio"));
                        AppConfig.setContacto(getActivity(), jsonUser.getString("contacto"));
                        AppConfig.setCorreo(getActivity(), jsonUser.getString("correo"));
                        AppConfig.setTelefono(getActivity(), jsonUser.getString("telefono"));
                        AppConfig.setInfoAdicional(getActivity(), jsonUser.getString("adicional"));

                        //backup de Etiquetas
                        Config config3 = new Config(getActivity(), 300);

                        // A missing etiquetas row restores an empty list.
                        String items = config3.json == null ? "[]" : config3.json;
                        getActivity().getSharedPreferences("etiquetas",
                                Context.MODE_PRIVATE).edit().putString("items",
                                items).apply();

                        // Runs on the restored database, after all preferences have been written.
                        deleteEvents(Backup.this);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
            // Null for unknown actions, for a failed build, and for a restore whose
            // createBackupFile threw.
            return fileBackup;
        }

        @Override
        protected void onPostExecute(File fileBackup) {
            // Dismissed before the switch, so a chained task (action 44 starting 41) can show the
            // dialog again in its own onPreExecute.
            progressDialog.dismiss();

            switch (this.action) {
                case 41:
                    if (fileBackup != null) {
                        Mensaje.showMessage(getActivity(), null, R.string.backup_restaurado, null);
                    } else {
                        Mensaje.showTextMessage(getActivity(), getString(R.string.error_generico_2), null);
                    }

                    if (getActivity() instanceof Main) {
                        ((Main) getActivity()).updateHeader();
                    }
                    break;
                case 42:
                    if (fileBackup != null) {

                        // The date is recorded only after a successful build.
                        String now = dateFormat.format(Calendar.getInstance().getTime());

                        AppConfig.setFechaBackup(getActivity(), now);
                        lastBackupText.setText(getString(R.string.ultimo_backup) + "\n"
                                + (now == null ? getString(R.string.nunca) : now));
                        refreshShareVisibility();

                        // The result dialog, inflated from modal_backup, holds an optional native
                        // ad, the share buttons wired to one BackupShareListener, and the local
                        // path of the archive.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View dialogView = inflater.inflate(R.layout.modal_backup, null, false);
                        builder.setView(dialogView);
                        final AlertDialog dialog = builder.create();

                        // A native ad from Main replaces the skeleton placeholder. Without an ad,
                        // the whole ad container is hidden.
                        if (getActivity() != null && getActivity() instanceof Main) {
                            NativeAd nativeAd = ((Main) getActivity()).getNativeAd();
                            if (nativeAd != null) {
                                NativeTemplateStyle.Builder styles = new NativeTemplateStyle.Builder();
                                TemplateView template = dialogView.findViewById(R.id.ad_container_backup);
                                template.setVisibility(View.VISIBLE);
                                template.setStyles(styles.styles);

                                template.setNativeAd(nativeAd);
                                dialogView.findViewById(R.id.skeleton_ad_backup).setVisibility(View.GONE);
                            } else {
                                dialogView.findViewById(R.id.contenedor_ad_backup).setVisibility(View.GONE);
                            }
                        }

                        // One listener serves every button and tells them apart by view id. It
                        // also dismisses this dialog on each click.
                        BackupShareListener clickListener = new BackupShareListener(Backup.this, dialog, fileBackup);

                        ImageButton share = dialogView.findViewById(R.id.ang_share);
                        share.setOnClickListener(clickListener);
                        share = dialogView.findViewById(R.id.ang_drive);
                        share.setVisibility(View.VISIBLE);
                        share.setOnClickListener(clickListener);
                        share = dialogView.findViewById(R.id.ang_docs);
                        // getApplicationIcon throws when the named package is not installed, and
                        // the catch then hides ang_docs. With no context, the button keeps its
                        // layout visibility.
                        try {
                            if (getContext() != null) {
                                Drawable dicon = getContext().getPackageManager().getApplicationIcon("com.google.android.apps.docs");
                                share.setImageDrawable(dicon);
                                share.setOnClickListener(clickListener);
                                share.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            share.setVisibility(View.GONE);
                        }

                        TextView path = dialogView.findViewById(R.id.txt_path);
                        // fileBackup here is the file at the external Documents path of backup.mn.
                        path.setText(getString(R.string.referencia_local) + "\n" + fileBackup.toString());

                        dialog.setOnDismissListener(new DismissRefresher(0, Backup.this));
                        dialog.show();
                        if (AppConfig.getRecordatorioBackup(getActivity())) {
                            NotificationManager notificationManager = (NotificationManager) getActivity()
                                    .getSystemService(Context.NOTIFICATION_SERVICE);
                            if (notificationManager != null) {
                                notificationManager.cancel(131333);
                            }
                        }
                    } else if (getActivity() != null && getContext() != null) {
                        Mensaje.showTextMessage(getActivity(), getString(R.string.error_backup), null);
                    }
                    break;
                case 43:
                    // The folder copy runs inside onPostExecute, so on the main thread. The date
                    // is stored only when both the build and the copy succeed; otherwise
                    // error_backup is shown.
                    if (fileBackup != null && copyToBackupFolder(getActivity(), fileBackup)) {
                        String now = dateFormat.format(Calendar.getInstance().getTime());
                        AppConfig.setFechaBackup(getActivity(), now);
                        ViewHelper.setConcat3(getString(R.string.ultimo_backup), "\n", now == null ? getString(R.string.nunca) : now, lastBackupText);
                    } else {
                        Mensaje.showTextMessage(getActivity(), getString(R.string.error_backup), null);
                    }
                    break;
                case 44:
                    if (fileBackup != null) {
                        String now = dateFormat.format(Calendar.getInstance().getTime());
                        AppConfig.setFechaBackup(getActivity(), now);
                        lastBackupText.setText(getString(R.string.ultimo_backup) + "\n"
                                + (now == null ? getString(R.string.nunca) : now));
                        refreshShareVisibility();
                        // The restore starts only after this backup has finished, so the current
                        // data is saved to backup.mn before the picked file replaces the database.
                        // A failed backup means no restore runs.
                        new AsyncThread(41, uri).execute();
                    } else if (getActivity() != null && getContext() != null) {
                        Mensaje.showTextMessage(getActivity(), getString(R.string.error_backup), null);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        lastBackupText = view.findViewById(R.id.ultimo_backup);
        pathText = view.findViewById(R.id.ruta_backup);
        //mostrando fecha de ultimo backup
        SharedPreferences preferences = getActivity().getSharedPreferences("info", Context.MODE_PRIVATE);
        String fechaBackup = preferences.getString("fecha_backup", null);

        ViewHelper.setConcat3(getString(R.string.ultimo_backup), "\n", fechaBackup == null ? getString(R.string.nunca) : fechaBackup, lastBackupText);

        shareButton = view.findViewById(R.id.compartir);

        String uri = AppConfig.getUrlBackup(getActivity());

        shareButton.setOnClickListener(this);
        view.findViewById(R.id.backup).setOnClickListener(this);
        view.findViewById(R.id.recuperar).setOnClickListener(this);
        view.findViewById(R.id.ayuda_backup).setOnClickListener(this);//info
        view.findViewById(R.id.ayuda_recuperar).setOnClickListener(this);
        view.findViewById(R.id.ayuda_auto_backup).setOnClickListener(this);
        view.findViewById(R.id.directorio).setOnClickListener(this);

        CheckBox autoBackup = view.findViewById(R.id.auto_backup);
        autoBackup.setChecked(AppConfig.getRecordatorioBackup(getActivity()));
        autoBackup.setOnCheckedChangeListener(this);

        // Assumes the host activity is Main; with any other host the cast throws.
        ActionBar bar = ((Main) getActivity()).getSupportActionBar();
        if (bar != null) bar.setTitle(R.string.titulo_menu_backup);

        // A missing or blank folder setting shows nunca. Otherwise the folder's display name
        // appears after ".../".
        DocumentFile df = (uri != null && !ValidarInput.isBlank(uri)) ? DocumentFile.fromTreeUri(getActivity(), Uri.parse(uri)) : null;

        pathText.setText(getString(R.string.directorio_backup) + ":\n.../" + (df == null ? getString(R.string.nunca) : df.getName()));

        //mostro el icono de compartir solo cuando existe backup
        refreshShareVisibility();
        //si recibo la bandera de backup, lo ejecuto
        if (savedInstanceState == null && getArguments() != null && getArguments().getBoolean("backup", false)) {
            // A backup requested through the "backup" argument runs once. The savedInstanceState
            // check keeps it from running again when the fragment is recreated.
            new AsyncThread(42).execute();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built here because onPreExecute of every task, including one started from onViewCreated,
        // shows it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.operacion_progreso));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        return inflater.inflate(R.layout.fragment_backup, container, false);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1111 answers the folder picker started by RestoreOptionListener. Any other code,
        // such as 41 from openFilePicker, is a file pick for a restore.
        if (requestCode == 1111) {
            // A folder pick that returns no data ends here.
            if (data == null) return;
            Uri uri = data.getData();

            // Persisting read and write access keeps the folder usable by later backups after the
            // app restarts.
            getActivity().getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            // The tree URI is turned into the document URI of its root, and that URI is what gets
            // stored under url_backup.
            Uri uri2 = DocumentsContract.buildDocumentUriUsingTree(uri,
                    DocumentsContract.getTreeDocumentId(uri));
            DocumentFile df = DocumentFile.fromTreeUri(getActivity(), uri2);

            //Guardar path de backup
            getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("url_backup",
                    uri2.toString()).apply();
            pathText.setText(getString(R.string.directorio_backup) + ":\n.../" + df.getName());
            // A fresh backup is copied into the newly chosen folder at once.
            new AsyncThread(43).execute();
        } else if (resultCode == Activity.RESULT_OK) {
            // The user is asked whether to back up first. RestoreChoiceCallback runs action 44
            // (backup, then restore) on OK and action 41 (restore only) on cancel, both with the
            // picked URI.
            Mensaje.confirmOrCancel(getActivity(), R.string.respaldar_antes_de_restaurar, new RestoreChoiceCallback(this, data));
        } else {
            Log.d("traza", "error activity result");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked. A grant resumes the action tied to the code: 41 picks
        // a file and 42 backs up. A denial or an empty result shows the storage-permission
        // message.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 41:
                    openFilePicker();
                    break;
                case 42:
                    new AsyncThread(42).execute();
                    break;
            }
        } else {
            Mensaje.showMessage(getActivity(), null, R.string.permiso_almacenamiento, null);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ayuda_auto_backup) {
            Mensaje.showMessage(getActivity(), null, R.string.mensaje_auto_backup, null);
        } else if (view.getId() == R.id.ayuda_backup) {
            Mensaje.showMessage(getActivity(), null, R.string.ayuda_backup, null);
        } else if (view.getId() == R.id.ayuda_recuperar) {
            Mensaje.showMessage(getActivity(), null, R.string.ayuda_recuperar, null);
        } else if (view.getId() == R.id.backup) {
            new AsyncThread(42).execute();
        } else if (view.getId() == R.id.recuperar) {
            openFilePicker();
        } else if (view.getId() == R.id.compartir) {
            // This is the same fixed path the backup writes to, and the confirmation callback
            // receives it.
            final File file = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "backup.mn");
            ModuleInstallCallback restoreCallback = new ModuleInstallCallback(this, file);

            Mensaje.showConfirm(getActivity(), null, R.string.recuperar_backup, restoreCallback);

        } else if (view.getId() == R.id.directorio) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.opciones);
            // Index 0 picks the backup folder and 1 keeps only the local file. RestoreOptionListener
            // relies on this order.
            builder.setItems(new CharSequence[]{getString(R.string.seleccionar_directorio), getString(R.string.seleccionar_archivo)}, new RestoreOptionListener(this));
            builder.create().show();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        //Si es true, activo la alarma
        if (isChecked) {

            // Nothing is stored until the user answers. The dialog cannot be dismissed any other
            // way, so AutoBackupAcceptListener either confirms the box or AutoBackupCancelListener
            // unchecks it.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setMessage(R.string.mensaje_auto_backup_alarm);
            builder.setNegativeButton(R.string.aceptar, new AutoBackupCancelListener(buttonView));
            builder.setPositiveButton(R.string.permitir, new AutoBackupAcceptListener(this, isChecked));
            builder.setCancelable(false);
            builder.create().show();
        } else {
            //desactivo la alarma
            getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("recordatorio_backup",
                    isChecked).apply();
            // Must match the PendingIntent registered by AutoBackupAcceptListener (same receiver,
            // request code 0) so that cancel finds that alarm.
            Intent intentAlarm = new Intent(getActivity(), ReceptorBackup.class);

            PendingIntent action = PendingIntent.getBroadcast(getActivity(), 0,
                    intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            AlarmManager alarm = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

            alarm.cancel(action);
        }
    }

    public final void openFilePicker() {
        // Any file type is accepted. The result returns to onActivityResult with code 41 and leads
        // to the back-up-first question.
        Intent directoryPicker = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        directoryPicker.addCategory(Intent.CATEGORY_OPENABLE);
        directoryPicker.setType("*/*");
        if (directoryPicker.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(directoryPicker, 41);
        } else {
            // Without a document picker, the user is shown the recommended folder. On confirm,
            // RestoreDefaultCallback restores the local backup.mn without a URI.
            File topdir = getActivity().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
            topdir.mkdirs();
            String descripcion = ViewHelper.concat3(getString(R.string.ubicacion_recomendada), "\n\n", topdir.toString());
            Mensaje.showConfirmText(getActivity(), null, descripcion, new RestoreDefaultCallback(this));
        }
    }

    public final void refreshShareVisibility() {
        try {
            // Any exception, such as one from a null activity, hides the button.
            File shareable = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "backup.mn");
            shareButton.setVisibility(shareable.exists() ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
            shareButton.setVisibility(View.GONE);
        }
    }

    public final void startBackup() {
        // Does the same as tapping the backup button: action 42, build and share dialog.
        new AsyncThread(42).execute();
    }

    /**
     * Cancels alarms for the events Evento.findEventos returns with 2 and the current time. A null list
     * is skipped.
     */
    public static void markEventsSynced(Backup backup) {
        ContentValues values = new ContentValues();
        values.put("fecha", new FechaHoraFormato().formatDateTime(Calendar.getInstance()));
        List<Evento> eventos = Evento.findEventos(backup.getActivity(), 2, values);
        if (eventos != null) {
            for (Evento evento : eventos) {
                evento.cancelAlarm(backup.getActivity());
            }
        }
    }

    // Extrae el backup (del uri elegido o del fichero por defecto) y reemplaza la base de datos
    public static File createBackupFile(Backup backup, Uri uri) throws IOException {
        // The following lines expect the extraction to leave BD_MiNegocio in the items directory.
        if (uri != null) {
            Fichero.unzipImages(backup.getActivity(), uri, "BD_MiNegocio");
        } else {
            File defaultBackup = new File(backup.getActivity().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "backup.mn");
            Fichero.unzipImages(backup.getActivity(), defaultBackup, "BD_MiNegocio");
        }
        File file = new File(backup.getActivity().getDir("items", Context.MODE_PRIVATE), "BD_MiNegocio");
        Fichero.copyFile(file, new File(backup.getActivity().getDatabasePath("BD_MiNegocio").getPath()));
        // The temporary copy is deleted once it has replaced the database. The returned File still
        // names that deleted path and serves only as a non-null success marker.
        file.delete();
        return file;
    }

    public static void deleteEvents(Backup backup) {
        // Uses the same query as markEventsSynced (code 2 and the current time) but reschedules
        // each alarm. In case 41 it runs on the restored database.
        ContentValues values = new ContentValues();
        values.put("fecha", new FechaHoraFormato().formatDateTime(Calendar.getInstance()));
        List<Evento> eventos = Evento.findEventos(backup.getActivity(), 2, values);
        for (Evento evento : eventos) {
            evento.scheduleAlarm(backup.getActivity(), null);
        }
    }

    // Copia el backup a la carpeta elegida, borrando antes los .mn que sobran de la lista ordenada
    public static boolean copyToBackupFolder(FragmentActivity activity, File file) {
        String url = AppConfig.getUrlBackup(activity);
        // With no chosen folder there is no copy. The method returns false, and action 43 reports
        // error_backup.
        Uri uri = ValidarInput.isBlank(url) ? null : Uri.parse(url);
        if (uri == null) {
            return false;
        }
        FileInputStream input = null;
        FileOutputStream output = null;
        ParcelFileDescriptor descriptor = null;
        try {
            DocumentFile folder = DocumentFile.fromTreeUri(activity, uri);
            ArrayList<DocumentFile> backups = new ArrayList<>();
            DocumentFile[] files = folder.listFiles();
            if (files != null) {
                for (DocumentFile child : files) {
                    // Only children whose name ends in .mn count as backups; other files in the
                    // folder are left alone.
                    if (!ValidarInput.isBlank(child.getName()) && child.getName().endsWith(".mn")) {
                        backups.add(child);
                    }
                }
                // After sorting with MultiComparator(1), the first four entries are kept and the
                // rest are deleted before the new file is added. With 6 backups, entries 4 and 5
                // are removed, leaving 4, and the new copy makes 5.
                Collections.sort(backups, new MultiComparator(1));
                List<DocumentFile> oldBackups = backups.size() > 4 ? backups.subList(4, backups.size()) : null;
                if (oldBackups != null) {
                    for (DocumentFile oldBackup : oldBackups) {
                        oldBackup.delete();
                    }
                }
            }
            // The name is backup_ plus the current formatted date-time, with each ':' turned into
            // '_', then .mn. For example, a time part of 10:30 becomes 10_30.
            DocumentFile target = folder.createFile("application/octet-stream",
                    "backup_" + new FechaHoraFormato().formatDateTime(Calendar.getInstance()).replaceAll(":", "_") + ".mn");
            descriptor = activity.getContentResolver().openFileDescriptor(target.getUri(), "w");
            input = new FileInputStream(file);
            output = new FileOutputStream(descriptor.getFileDescriptor());
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of file, which ends the loop. The return below runs only
            // after the full copy, and finally closes the streams and the descriptor before the
            // caller sees the result.
            while ((length = input.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }
            return true;
        } catch (Exception e) {
            // Any failure along the way makes the method return false.
            e.printStackTrace();
            Log.d("traza", "exeptioon:" + e.getMessage());
            return false;
        } finally {
            try {
                if (input != null) input.close();
                if (output != null) output.close();
                if (descriptor != null) descriptor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
