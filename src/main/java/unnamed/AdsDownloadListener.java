/*
 * Handles the outcome of an ads download. A failure shows an error text built from a string
 * resource plus the exception message. A string reply is parsed as JSON; on status 200 its msg
 * field goes to ads_json in the ads_local preferences, and its ini field sets or clears msg_main
 * in the config preferences. The result callback starts ManagerNetwork.downloadLocalAds again with
 * the same context.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Response;
import com.google.android.gms.tasks.OnFailureListener;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.util.ManagerNetwork;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ValidarInput;

import org.json.JSONObject;

/** @noinspection ALL*/
public final class AdsDownloadListener implements ManagerNetwork.ListenerResult, OnFailureListener, Response.Listener {
    public final Context context;

    public AdsDownloadListener(Context ctx) {
        this.context = ctx;
    }

    @Override
    public void onFailure(Exception e) {
        Mensaje.showTextMessage(context, this.context.getString(R.string.error_descargar_ads)+": "+e.getMessage(), null);
    }

    @Override
    public void onResponse(Object object) {
        String response = (String)object;
        try {
            Log.d("traza", response);
            JSONObject jsonObject = new JSONObject(response);
            // Any other status leaves both preference files untouched. A missing status or msg
            // key, or malformed JSON, throws JSONException into the catch before anything is
            // written.
            if (jsonObject.getInt("status") == 200) {
                String msg = jsonObject.getString("msg");
                //guardar el msg en shared preferences
                SharedPreferences prefs = context.getSharedPreferences("ads_local", Context.MODE_PRIVATE);
                prefs.edit().putString("ads_json",msg).apply();

                // An absent or blank ini takes the else branch and stores null, which
                // SharedPreferences.Editor.putString treats as removing msg_main.
                String ini = jsonObject.has("ini")?jsonObject.getString("ini"):null;
                if(ini!=null && !ValidarInput.isBlank(ini)) {
                    SharedPreferences pref_config = context.getSharedPreferences("config",Context.MODE_PRIVATE);
                    pref_config.edit().putString("msg_main",ini).apply();
                    Log.d("traza","no vacio:"+ini);
                }else{
                    SharedPreferences pref_config = context.getSharedPreferences("config",Context.MODE_PRIVATE);
                    pref_config.edit().putString("msg_main",null).apply();
                    Log.d("traza","ini vacio");
                }
            }
        } catch (Exception e) {
            Log.d("traza","Error cath descargarAds");
            e.printStackTrace();
        }
    }

    @Override
    public void result(boolean flag) {
        // The flag is ignored: every result, true or false, triggers the download with true as the
        // second argument.
        ManagerNetwork.downloadLocalAds(context, true);
    }
}
