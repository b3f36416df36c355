/*
 * Lists InEgExtra records with status 2 in a grid, filtered by a type chosen in a radio group. The
 * first load uses type 1. Checking rb_pagos reloads with type 1 and rb_cobros with type 3, each
 * through a new background task that replaces the adapter's items. Tapping a row opens the Details
 * activity for that record, and a RESULT_OK return reloads using whichever button is checked. Each
 * task records itself in a field when it starts, so onDestroyView can cancel the latest one and
 * dismiss the progress dialog.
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

public class ReporteEgresoExtraPorPagar extends Fragment
        implements AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener {

    public ProgressDialog progressDialog;
    /**
     * Overwritten by each new task's onPreExecute, so only the most recently started task is
     * cancelled in onDestroyView.
     */
    private RequestBD task;
    public GridView gridView;
    public RadioGroup typeGroup;
    public TextView emptyView;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode is not checked, so any successful result reloads; rb_pagos maps to type 1
        // and any other checked state to type 3.
        if (resultCode == Activity.RESULT_OK) {
            int opcion = (typeGroup.getCheckedRadioButtonId() == R.id.rb_pagos) ? 1 : 3;

            new RequestBD(opcion).execute();
        }
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Checked ids other than these two start no load.
        switch (checkedId) {
            case R.id.rb_pagos:
                new RequestBD(1).execute();
                return;

            case R.id.rb_cobros:
                new RequestBD(3).execute();
                return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        return inflater.inflate(R.layout.fragment_reporte_egreso_extra_por_pagar, container, false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter item at the tapped position is sent as the InEgExtra extra, with fragment
        // set to 12; the result comes back to onActivityResult.
        InEgExtra movimiento = (InEgExtra) parent.getAdapter().getItem(position);

        Intent intent = new Intent(getActivity(), Details.class);
        intent.putExtra("fragment", 12);
        intent.putExtra("InEgExtra", movimiento);
        startActivityForResult(intent, 1591);
        getActivity().overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.abc_slide_out_top);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        emptyView = view.findViewById(R.id.no_records);

        gridView = view.findViewById(R.id.grid_pagos);
        gridView.setAdapter(new AdapterInEgExtraPorCobrar(AppConfig.getSimboloMoneda(getActivity()), AppConfig.getTipoFormato(getActivity())));
        gridView.setOnItemClickListener(this);

        typeGroup = view.findViewById(R.id.rg_pagos);
        typeGroup.setOnCheckedChangeListener(this);

        // The first load uses type 1, the same type that rb_pagos selects.
        new RequestBD(1).execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (task != null) task.cancel(false);
        progressDialog.dismiss();
    }

    public class RequestBD extends AsyncTask<Void, Void, List<InEgExtra>> {

        public final int requestType;
        private final FragmentActivity activity = getActivity();

        public RequestBD(int requestType) {
            this.requestType = requestType;
        }

        @Override
        public void onPreExecute() {
            task = this;
            progressDialog.show();
        }

        @Override
        public List<InEgExtra> doInBackground(Void... params) {
            // The status argument is fixed at 2; only the type changes between loads.
            return InEgExtra.searchByStatusAndTipo(activity, 2, requestType);
        }

        @Override
        public void onPostExecute(List<InEgExtra> result) {
            progressDialog.dismiss();

            // A null or empty result gets a fresh empty list, so stale rows from the previous type
            // disappear, and the empty view is shown.
            if (result != null && result.size() > 0) {
                AdapterInEgExtraPorCobrar adapter = (AdapterInEgExtraPorCobrar) gridView.getAdapter();
                adapter.items = result;
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(View.GONE);
            } else {
                AdapterInEgExtraPorCobrar adapter = (AdapterInEgExtraPorCobrar) gridView.getAdapter();
                adapter.items = new ArrayList<>();
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }
}
