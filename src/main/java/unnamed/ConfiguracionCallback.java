/*
 * Both callbacks reach the screen only through the public fragment field and its activity. The
 * picker answer is checked, then its permission is persisted, its URI string is written to the
 * "config" preferences and a toast confirms it. A failure shows a one-button message built from
 * two string resources, whose button only closes it.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.google.android.gms.tasks.OnFailureListener;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.fragment.configuracion.Configuracion;
import com.solsavel.minegocio.util.Mensaje;

/**
 * Two roles for Configuracion: the answer of the export-folder picker (OPEN_DOCUMENT_TREE), kept
 * as "url_descarga" with a persisted permission so later copies can write there; and a failed
 * check of the scanner module.
 */
public final class ConfiguracionCallback implements ActivityResultCallback<ActivityResult>, OnFailureListener {
    public final Configuracion fragment;

    public ConfiguracionCallback(Configuracion fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        Intent data = result.getData();
        // A cancelled picker, or one that returns no URI, leaves the stored folder unchanged.
        if (result.getResultCode() != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri uri = data.getData();
        // The read and write grant is persisted so the URI still works after the app process
        // restarts, not only for this session.
        fragment.getActivity().getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // apply writes the preference asynchronously; later readers in this process see the new
        // value at once.
        fragment.getActivity().getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("url_descarga", uri.toString()).apply();
        Toast.makeText(fragment.getActivity(), R.string.cambios_guardados, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFailure(Exception e) {
        Mensaje.showTextMessage(fragment.getActivity(), fragment.getString(R.string.error) + ": " + fragment.getString(R.string.no_disponible_scanner), null);
    }
}
