/*
 * Runs a quotation search for scanned barcode text off the main thread and shows the matches in
 * the fragment's grid. The fragment's progress dialog is shown before the query and dismissed when
 * it ends. A null or empty result only shows a "no information" message and leaves the grid's
 * current list in place.
 */
package com.solsavel.minegocio.fragment.cotizacion;

import android.os.AsyncTask;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.adapter.AdapterCotizaciones;
import com.solsavel.minegocio.modelo.Cotizacion;
import com.solsavel.minegocio.util.Mensaje;

import java.util.List;

class BarcodeSearchTask extends AsyncTask<Void, Void, List<Cotizacion>> {
    public final ListCotizacion fragment;
    public final String contents;

    public BarcodeSearchTask(ListCotizacion fragment, String contents) {
        this.fragment = fragment;
        this.contents = contents;
    }

    @Override
    public List<Cotizacion> doInBackground(Void... voids) {
        // Uses the fragment's current sort clause, so the matches follow the order picked in the
        // sort dialog.
        return Cotizacion.searchQuotes(fragment.getActivity(), contents, fragment.sortOptions[fragment.sortIndex]);
    }

    @Override
    public void onPostExecute(List<Cotizacion> list) {
        fragment.progressDialog.dismiss();
        if (list == null || list.size() == 0) {
            Mensaje.showMessage(fragment.getActivity(), null, R.string.sin_informacion, null);
            return;
        }
        AdapterCotizaciones adapter = (AdapterCotizaciones) fragment.gridView.getAdapter();
        adapter.cotizaciones = list;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPreExecute() {
        fragment.progressDialog.show();
    }
}
