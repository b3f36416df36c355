/*
 * Shows the bundled help page by setting the action bar title and loading ayuda.html from the app
 * assets into the layout's WebView.
 */
package com.solsavel.minegocio.fragment.configuracion;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.solsavel.minegocio.Main;
import com.solsavel.minegocio.R;

public class Ayuda extends Fragment
{
    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState)
    {
        // The cast requires the host activity to be Main; any other host throws ClassCastException
        // here, before the layout is inflated.
        final ActionBar actionBar = ((Main) getActivity()).getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle(R.string.title_ayuda);
        }

        return inflater.inflate(R.layout.fragment_ayuda, container, false);
    }

    @Override
    public void onViewCreated(
            final View view,
            final Bundle savedInstanceState)
    {
        ((WebView) view.findViewById(R.id.webview)).loadUrl("file:///android_asset/ayuda.html");
    }
}
