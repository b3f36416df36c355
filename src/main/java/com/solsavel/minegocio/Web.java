/*
 * Shows a full-screen WebView that loads the YouTube embed player for the video id passed in the
 * launching intent, with autoplay requested in the query string. A WebChromeClient writes the load
 * percentage into a text view and hides it when loading completes, and the activity's pause and
 * resume callbacks are forwarded to the WebView so its pausable work follows the screen.
 */
package com.solsavel.minegocio;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Actividad que reproduce un video de YouTube en una WebView
 */
public class Web extends AppCompatActivity {
    public WebView webView;
    public TextView progreso;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ocultar la barra de estado
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_web);
        Bundle bundle = getIntent().getExtras();
        // Read from the extras under the key "id_video" and appended as is to the embed URL below.
        String id_video = bundle.getString("id_video");

        webView = findViewById(R.id.webView);
        progreso=findViewById(R.id.tv_progress);
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                String porcentaje = getString(R.string.mensaje_progress)+"\n"+newProgress +"%";
                progreso.setText(porcentaje);
                // Once set to GONE the label stays hidden, since nothing here makes it visible
                // again.
                if (newProgress >=100)
                    progreso.setVisibility(View.GONE);
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("https://www.youtube.com/embed/"+id_video+"?autoplay=1");
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }
}
