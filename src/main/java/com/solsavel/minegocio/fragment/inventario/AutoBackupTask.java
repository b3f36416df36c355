/*
 * Runs an automatic backup off the main thread for the Inventario fragment. onPreExecute shows the
 * fragment's progressDialog, doInBackground writes the settings records and builds the archive,
 * and onPostExecute reports the outcome. The Boolean result has three states: true and false come
 * from Backup.copyToBackupFolder, and null, returned when the fragment has no activity, makes
 * onPostExecute do nothing, not even dismiss the dialog. After a successful copy, the current time
 * is stored with AppConfig.setFechaBackup before the notification is built; a false result shows
 * an error message instead.
 */
package com.solsavel.minegocio.fragment.inventario;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import androidx.core.app.NotificationCompat;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.fragment.configuracion.Backup;
import com.solsavel.minegocio.modelo.Config;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.Fichero;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.SystemConfig;
import com.solsavel.minegocio.util.ToolsImage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONObject;

import unnamed.NotificationHelper;
import unnamed.NotificationHelper2;

/**
 * Saves the settings as Config records, packs the database copy and the items directory into
 * backup.mn, and posts a notification when Backup.copyToBackupFolder returns true.
 */
class AutoBackupTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * The fragment whose activity supplies every Context, preference file and the progress dialog
     * used here.
     */
    public final Inventario inventario;
    /**
     * Pattern chosen by the caller; it formats the last-backup date stored after a successful
     * copy.
     */
    public final SimpleDateFormat formato;

    public AutoBackupTask(Inventario inventario, SimpleDateFormat simpleDateFormat) {
        this.inventario = inventario;
        this.formato = simpleDateFormat;
    }

    @Override
    public final void onPreExecute() {
        // Runs on the main thread before doInBackground, so progressDialog must already have been
        // created by the fragment.
        this.inventario.progressDialog.show();
    }

    @Override
    public final Boolean doInBackground(Void... params) {
        Inventario inventario = this.inventario;
        // Failures while saving settings are only logged, so the database copy and zip below still
        // run even if some Config record was not written.
        try {
            // opciones collects the app options and datosNegocio the business details; each is
            // stored as its JSON text.
            JSONObject opciones = new JSONObject();
            JSONObject datosNegocio = new JSONObject();
            // Read from the "config" preferences in private mode (0), defaulting to false when
            // never set.
            opciones.put("puntuacion", inventario.getActivity().getSharedPreferences("config", 0).getBoolean("puntuacion", false));
            opciones.put("num_reportes", SystemConfig.getReportCount(inventario.getActivity()));
            opciones.put("simbolo_moneda", AppConfig.getSimboloMoneda(inventario.getActivity()));
            opciones.put("formato_numerico", AppConfig.getTipoFormato(inventario.getActivity()));
            opciones.put("lector_salto", AppConfig.getLectorSalto(inventario.getActivity()));
            opciones.put("escanner_continuo", AppConfig.getCamaraScannerContinuo(inventario.getActivity()));
            datosNegocio.put("negocio", AppConfig.getNegocio(inventario.getActivity()));
            datosNegocio.put("contacto", AppConfig.getContacto(inventario.getActivity()));
            datosNegocio.put("correo", AppConfig.getCorreo(inventario.getActivity()));
            datosNegocio.put("telefono", AppConfig.getTelefono(inventario.getActivity()));
            datosNegocio.put("adicional", AppConfig.getInfoAdicional(inventario.getActivity()));
            // Records use the fixed ids 100, 200, 300 and 400, and they are saved before the
            // database file is copied below.
            new Config(100, opciones.toString()).save(inventario.getActivity());
            new Config(200, datosNegocio.toString()).save(inventario.getActivity());
            // Label items are stored as the raw preference text, with "[]" used when nothing was
            // saved under "items".
            new Config(300, inventario.getActivity().getSharedPreferences("etiquetas", 0).getString("items", "[]")).save(inventario.getActivity());
            // The fourth record holds SystemConfig.buildIdToken applied to the report count turned
            // into a string.
            new Config(400, SystemConfig.buildIdToken(String.valueOf(SystemConfig.getReportCount(inventario.getActivity())))).save(inventario.getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        File file = null;
        try {
            // The live database file is copied into the private "items" directory so it sits
            // beside the other item files that are zipped together.
            File file2 = new File(inventario.getActivity().getDatabasePath("BD_MiNegocio").getPath());
            File dir = inventario.getActivity().getDir("items", 0);
            // mkdirs makes sure the directory exists before copyFile writes into it.
            dir.mkdirs();
            File file3 = new File(dir, "BD_MiNegocio");
            Fichero.copyFile(file2, file3);
            // getExternalFilesDir returns null when shared storage is unavailable; the exception
            // that follows is caught below, leaving file null.
            File externalFilesDir = inventario.getActivity().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
            externalFilesDir.mkdirs();
            file = new File(externalFilesDir, "backup.mn");
            // listFiles runs after the copy, so the list already contains the BD_MiNegocio copy,
            // which file4 also passes to zipFiles as a separate argument.
            File[] listFiles = inventario.getActivity().getDir("items", 0).listFiles();
            File file4 = new File(inventario.getActivity().getDir("items", 0), "BD_MiNegocio");
            Fichero.zipFiles(file, listFiles, file4);
        } catch (Exception e2) {
            e2.printStackTrace();
            // Any failure leaves file null, and that null is what Backup.copyToBackupFolder receives.
            file = null;
        }
        // The activity may be gone by the time the background work ends; then null is returned and
        // onPostExecute skips all UI work.
        if (inventario.getActivity() != null) {
            return Boolean.valueOf(Backup.copyToBackupFolder(inventario.getActivity(), file));
        }
        return null;
    }

    @Override
    public final void onPostExecute(Boolean bool) {
        Boolean respaldado = bool;
        Inventario inventario = this.inventario;
        // The UI is touched only when a result exists and the fragment is still attached to an
        // activity that is not finishing.
        if (respaldado != null && inventario.isAdded() && inventario.getActivity() != null && !inventario.getActivity().isFinishing()) {
            try {
                // Dismiss only when still showing, so a dialog already closed elsewhere is left
                // alone.
                if (inventario.progressDialog != null && inventario.progressDialog.isShowing()) {
                    inventario.progressDialog.dismiss();
                }
                if (!respaldado.booleanValue()) {
                    Mensaje.showMessage(inventario.getActivity(), null, R.string.respaldo_automatico_error, null);
                } else if (inventario.getActivity() != null) {
                    String formattedFecha = this.formato.format(Calendar.getInstance().getTime());
                    AppConfig.setFechaBackup(inventario.getActivity(), formattedFecha);
                    String titulo = AppConfig.getNegocio(inventario.getActivity());
                    // The title falls back to the app name when the business name is null or
                    // empty.
                    if (titulo == null || titulo.equals("")) {
                        titulo = inventario.getString(R.string.app_name);
                    }
                    NotificationManager notificationManager = (NotificationManager) inventario.getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                    if (notificationManager != null) {
                        // Channels exist only from API 26; a channel with the id given to the
                        // builder below must be registered there before notify.
                        if (Build.VERSION.SDK_INT >= 26) {
                            NotificationChannel channel = NotificationHelper.createBackupChannel();
                            NotificationHelper2.makeLockscreenPublic(channel);
                            notificationManager.createNotificationChannel(channel);
                        }
                        // Large icon is the saved logo when ToolsImage can load it, otherwise the
                        // launcher icon decoded from resources.
                        Bitmap loadImage = ToolsImage.loadImage(inventario.getActivity(), "logo", "logo");
                        if (loadImage == null) {
                            loadImage = BitmapFactory.decodeResource(inventario.getResources(), R.mipmap.ic_launcher);
                        }
                        // The content intent wraps an empty Intent; FLAG_IMMUTABLE is required for
                        // PendingIntents from API 31, and FLAG_UPDATE_CURRENT reuses a matching
                        // existing one.
                        PendingIntent activity = PendingIntent.getActivity(inventario.getActivity(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(inventario.getActivity(), "com.solsavel.minegocio.BACKUP_LOCAL");
                        builder.setSmallIcon(R.drawable.ic_stat_backup);
                        builder.setLargeIcon(loadImage);
                        builder.setContentTitle(titulo);
                        builder.setAutoCancel(true);
                        builder.setContentIntent(activity);
                        builder.setContentText(inventario.getString(R.string.respaldo_automatico_listo));
                        // Priority 1 is NotificationCompat.PRIORITY_HIGH, which affects display
                        // below API 26 where channels do not apply.
                        builder.setPriority(1);
                        // A fixed id means each new backup notification replaces the previous one
                        // instead of stacking.
                        notificationManager.notify(131337, builder.build());
                    }
                }
            } catch (Exception e) {
                // Errors while showing the message or notification are only logged.
                e.printStackTrace();
            }
        }
    }
}
