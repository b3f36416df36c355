package com.solsavel.minegocio.fragment.ventas;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.solsavel.minegocio.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

class TutorialFetchTask extends AsyncTask<Void, Void, String> {

    private final AgregarVenta venta;
    /**
     * The dialog is shown in onPreExecute and dismissed in onPostExecute, both on the UI thread.
     */
    private final ProgressDialog progressDialog;

    public TutorialFetchTask(AgregarVenta venta, ProgressDialog progressDialog) {
        this.venta = venta;
        this.progressDialog = progressDialog;
    }


    @Override
    protected void onPreExecute() {
        progressDialog.show();
    }

    @Override
    protected String doInBackground(Void... values) {
        HttpURLConnection urlConnection = null;
        Context context = venta.getActivity();
        String resultado = null;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // With no active or connected network, null is returned at once and no request is made.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        if (!isConnected) {
            Log.d("traza", "No network available!");
            return null;
        }
        HttpURLConnection checkConnection = null;
        try {
            // The probe uses an 8-second connect timeout, and any response code other than 200 is
            // treated as no internet.
            URL url = new URL("http://www.google.com");
            checkConnection = (HttpURLConnection) url.openConnection();
            checkConnection.setRequestProperty("User-Agent", "Test");
            checkConnection.setRequestProperty("Connection", "close");
            checkConnection.setConnectTimeout(8000);
            checkConnection.connect();
            if (checkConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
        } catch (IOException e) {
            Log.d("traza", "Error checking internet connection", e);
            return null;
        } finally {
            // The probe connection is disconnected on every path, including early returns and
            // exceptions.
            if (checkConnection != null)
                checkConnection.disconnect();
        }

        try {
            // The language string resource is appended as the len query parameter.
            URL url = new URL("https://tutorials.example/get-tutorial?len=" + context.getString(R.string.idioma));
            urlConnection = (HttpURLConnection) url.openConnection();
            BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            // Only the first response line is read, so the JSON reply must fit on a single line.
            String aux = in.readLine();
            Log.d("traza", aux);
            final JSONObject json = new JSONObject(aux);
            in.close();
            resultado = json.getString("msg");
        } catch (final Exception e) {
            e.printStackTrace();
            Log.d("traza", "send server");
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();

        }
        return resultado;
    }

    @Override
    protected void onPostExecute(String link) {
        // The dialog is dismissed before either outcome, so it never stays on screen after the
        // task finishes.
        progressDialog.dismiss();
        if (link == null) {
            Toast.makeText(venta.getActivity(), R.string.error_interno, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // link is the msg string from the service, parsed as a Uri and started from the
            // fragment.
            intent.setData(Uri.parse(link));
            venta.startActivity(intent);
        }
    }
}
