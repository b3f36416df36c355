/*
 * Lists extra-income records in a grid, filtered by two tabs that map to state codes: 1 for
 * pendientes and 3 for pagados. Each load is a RequestBD that records itself as requestActual,
 * calls InEgExtra.searchByStatusAndTipo in the background, and then fills the grid's adapter or
 * shows the empty message. Tapping a record opens Details with that record and fragment code 11.
 * When that activity returns RESULT_OK, the list reloads for whichever tab is checked.
 * onDestroyView cancels the newest request and dismisses the shared progress dialog.
 */
package com.solsavel.minegocio.fragment.reportes;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.solsavel.minegocio.Details;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.adapter.AdapterInEgExtraPorCobrar;
import com.solsavel.minegocio.modelo.InEgExtra;
import com.solsavel.minegocio.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class ReporteIngresoExtraPorCobrar extends Fragment
    implements AdapterView.OnItemClickListener,
    RadioGroup.OnCheckedChangeListener
{
    public GridView itemsGrid;
    public TextView emptyMessageView;
    public RadioGroup filterGroup;
    public ProgressDialog progressDialog;
    /**
     * The latest started load. Each onPreExecute overwrites it, so onDestroyView cancels only the
     * newest request and older ones run to completion.
     */
    private RequestBD requestActual;

    /**
     * Public no-argument constructor, which the framework uses to recreate the fragment.
     */
    public ReporteIngresoExtraPorCobrar() {}

    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState)
    {
        // inicializamos dialogo
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.obteniendo_datos));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        return inflater.inflate(R.layout.fragment_reporte_ingreso_extra_por_cobrar, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle state) {
        // inicializar controles
        emptyMessageView = (TextView) view.findViewById(R.id.lista_generica_empty);
        itemsGrid = (GridView) view.findViewById(R.id.rept_ingresoextra_por_pagar_grid_id);
            itemsGrid.setAdapter(new AdapterInEgExtraPorCobrar(
                    AppConfig.getSimboloMoneda(getActivity()),
                    AppConfig.getTipoFormato(getActivity())));
            itemsGrid.setOnItemClickListener(this);
        filterGroup = (RadioGroup) view.findViewById(R.id.rept_ingresoextra_por_pagar_tabs_id);
            filterGroup.setOnCheckedChangeListener(this);
        // obtener datos pendientes
        new RequestBD(1).execute();
    }

    @Override
    public void onDestroyView() {
        if(requestActual != null) {
            // cancel(true) may interrupt the background thread, and onCancelled then runs instead
            // of onPostExecute.
            requestActual.cancel(true);
            requestActual = null;
        }
        progressDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onItemClick(
        AdapterView<?> parent,
        View view,
        int position,
        long id)
    {
        // generar intent
        InEgExtra item = (InEgExtra) parent.getAdapter().getItem(position);
        Intent i = new Intent(getActivity(), Details.class);
        i.putExtra("fragment", 11);
        i.putExtra("InEgExtra", item);
        // iniciar activity de datos de registro en el ingreso extra
        startActivityForResult(i, 1589);
        getActivity().overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_no_change);
    }

    @Override
    public void onCheckedChanged(RadioGroup g, int id) {
        // Ids other than the two tabs start no load.
        switch(id) {
            case R.id.rept_ingresoextra_por_pagar_tab_pagados_id:
                new RequestBD(3).execute();
                break;
            case R.id.rept_ingresoextra_por_pagar_tab_pendientes_id:
                new RequestBD(1).execute();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // contenido editado
        if(resultCode == Activity.RESULT_OK) {
            // Reloads the tab that is checked now: pendientes gives 1, and any other selection,
            // including none, gives 3.
            new RequestBD(
                    filterGroup.getCheckedRadioButtonId() ==
                            R.id.rept_ingresoextra_por_pagar_tab_pendientes_id ? 1 : 3)
                    .execute();
        }
    }

    public class RequestBD extends AsyncTask<Void, Void, List<InEgExtra>> {

        public final int tipo;
        /**
         * Taken on the main thread when the task is built, so doInBackground uses that activity
         * rather than calling getActivity from the worker thread, where it may already be null.
         */
        private final FragmentActivity activity = getActivity();

        public RequestBD(int estadoIngreso) {
            this.tipo = estadoIngreso;
        }

        @Override
        public void onPreExecute() {
            requestActual = this;
            progressDialog.show();
        }

        @Override
        public List<InEgExtra> doInBackground(Void... params) {
            // The first argument is the kind of record; tipo carries the order chosen by the tab.
            return InEgExtra.searchByStatusAndTipo(
                    activity,
                    1,           // ingresos extras
                    tipo);
        }

        @Override
        public void onPostExecute(List<InEgExtra> lista) {
            // Clear the field only if no newer request has replaced it, so onDestroyView can still
            // cancel that newer one.
            if(requestActual == this) requestActual = null;
            // No view means onDestroyView already ran and dismissed the dialog, and the grid and
            // message belong to the destroyed layout.
            if(getView() == null) return;
            progressDialog.dismiss();
            // actualizar lista de InEgExtra
            if(lista != null && lista.size() > 0) {
                AdapterInEgExtraPorCobrar a = (AdapterInEgExtraPorCobrar) itemsGrid.getAdapter();
                    a.items = lista;
                    a.notifyDataSetChanged();
                // ocultar mensaje de vacio
                emptyMessageView.setVisibility(View.GONE);
            }else { // mostrar mensaje de ningun item
                // For a null or empty result the adapter items are cleared and the empty
                // message is made visible.
                AdapterInEgExtraPorCobrar a = (AdapterInEgExtraPorCobrar) itemsGrid.getAdapter();
                    a.items = new ArrayList<InEgExtra>();
                    a.notifyDataSetChanged();
                emptyMessageView.setVisibility(View.VISIBLE);
            }
        }
    }
}
