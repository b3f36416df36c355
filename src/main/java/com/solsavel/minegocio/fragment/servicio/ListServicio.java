/*
 * Lists all services in a grid, loaded off the main thread by ThreadAsync while a non-cancelable
 * progress dialog is shown. The floating button opens Details to create a service (request 4), and
 * tapping a cell opens Details with that Servicio as a parcelable extra (request 5). When either
 * returns RESULT_OK the list is reloaded. The task field holds the latest load so onDestroyView
 * can cancel it and close the dialog.
 */
package com.solsavel.minegocio.fragment.servicio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.solsavel.minegocio.Details;
import com.solsavel.minegocio.Main;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.adapter.AdapterListServicios;
import com.solsavel.minegocio.modelo.Servicio;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FormatoDecimal;

import java.util.List;

import unnamed.CollectionFactory;

public class ListServicio extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    public Activity activity;
    public TextView emptyView;
    public ProgressDialog progressDialog;
    /**
     * Set in onPreExecute, so it always refers to the most recently started load.
     */
    private ThreadAsync task;
    public GridView gridView;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Log.d("traza", "OnActivii Resuk");
            if (requestCode == 4 || requestCode == 5) {
                //refrescar panel
                if (!progressDialog.isShowing()) {
                    new ThreadAsync().execute();
                }
            }
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            activity = (Activity) context;
        } catch (ClassCastException cce) {
            CollectionFactory.throwClassCastException();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // cancel(false) does not interrupt listar, but a cancelled AsyncTask gets onCancelled
        // instead of onPostExecute, so the grid is not touched after the view is gone.
        if (task != null) task.cancel(false);
        progressDialog.dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be Main for this cast to succeed.
        ActionBar actionBar = ((Main) activity).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.servicio);
        }

        //Inicializar panel de espera:
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.cargando));
        // Both flags keep the user from dismissing the dialog, so it closes only from
        // onPostExecute or onDestroyView.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        return inflater.inflate(R.layout.servicio_fragment_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        gridView = view.findViewById(R.id.servicio_list_gridview);
        emptyView = view.findViewById(R.id.servicio_list_tv_levacio);
        AdapterListServicios adapter = new AdapterListServicios();
        // The adapter gets the configured number format and currency symbol before any items
        // arrive.
        adapter.formato = new FormatoDecimal(AppConfig.getTipoFormato(activity));
        adapter.simboloMoneda = AppConfig.getSimboloMoneda(activity);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        view.findViewById(R.id.servicio_list_fab).setOnClickListener(this);
        new ThreadAsync().execute();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.servicio_list_fab:
                Intent intent = new Intent(activity, Details.class);
                intent.putExtra("fragment", 20);
                startActivityForResult(intent, 4);
                activity.overridePendingTransition(R.anim.enter_from_right, R.anim.detail_open);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(activity, Details.class);
        intent.putExtra("fragment", 21);
        // The clicked Servicio goes in as the "servicio" extra, the same key DetalleServicio reads
        // from its arguments.
        intent.putExtra("servicio", (Servicio) parent.getAdapter().getItem(position));
        startActivityForResult(intent, 5);
        activity.overridePendingTransition(R.anim.enter_from_right, R.anim.detail_open);
    }

    public class ThreadAsync extends AsyncTask<Void, Void, Void> {

        public List services;
        /**
         * Captured on the main thread when the task is constructed, so doInBackground does not
         * call getActivity from the worker thread.
         */
        private final Activity activity = getActivity();

        @Override
        public void onPreExecute() {
            task = this;
            progressDialog.show();
            Log.d("traza","OnActivii Resuk1");
        }

        @Override
        public Void doInBackground(Void... voids) {
            services = Servicio.listar(activity);
            Log.d("traza","OnActivii Resuk2");
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            //Cerrar mensaje de espera y refrescar datos
            progressDialog.dismiss();
            AdapterListServicios adapter = (AdapterListServicios) gridView.getAdapter();
            // The raw list replaces the adapter's items wholesale; a null result shows the empty
            // view just like an empty list.
            adapter.items = services;
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(services == null || services.size() == 0 ? View.VISIBLE : View.GONE);
            Log.d("traza","OnActivii Resuk3");
        }

    }
}
