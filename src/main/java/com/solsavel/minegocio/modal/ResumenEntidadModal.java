/*
 * Dialog that lists one summary row per client or supplier, with total, amount paid and amount
 * owed, and can export those rows to a PDF. loadSummary decides from the first item whether the
 * list holds sales, then starts EntidadSummaryTask. That task fills the adapter and opens the
 * dialog through showModal once the data is ready. The download icon closes the dialog and builds
 * the PDF from the rows the adapter holds.
 */
package com.solsavel.minegocio.modal;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.EntidadResumen;
import com.solsavel.minegocio.modelo.Venta;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.ReportePDF;

import java.io.File;
import java.util.List;

import unnamed.ViewHelper;

public class ResumenEntidadModal<E> extends AlertDialog implements View.OnClickListener {

    /**
     * Set by loadSummary; read by the summary task to choose the item type and by the PDF export.
     */
    public boolean isVentaList;
    /**
     * Shown and dismissed by EntidadSummaryTask around the background aggregation.
     */
    public final ProgressDialog progressDialog;
    public final FormatoDecimal formatter;
    public final Adaptador adapter;

    public ResumenEntidadModal(Context context) {
        super(context, 0);

        View view = LayoutInflater.from(context).inflate(R.layout.modal_resumen_entidad, null, false);
        final ListView listView = view.findViewById(R.id.lv_items);
        adapter = new Adaptador();
        listView.setAdapter(adapter);
        view.findViewById(R.id.iv_download).setOnClickListener(this);
        progressDialog = new ProgressDialog(getContext());
        formatter = new FormatoDecimal(AppConfig.getTipoFormato(getContext()));

        setView(view);
    }

    // Lets the summary task show the dialog once its data is ready
    public static void showModal(ResumenEntidadModal modal) {
        modal.superShow();
    }

    /**
     * The list must not be empty: items.get(0) throws IndexOutOfBoundsException, and the first
     * element alone decides the type for the whole list.
     */
    public final void loadSummary(List items) {
        isVentaList = items.get(0) instanceof Venta;
        // A new task is created on each call because an AsyncTask instance can only be executed
        // once.
        new EntidadSummaryTask(this, items).execute(new Void[0]);
    }

    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.iv_download) {
            // Dismisses before building the PDF from the rows already shown. A failure is
            // logged and reported to the user, and the dialog stays closed.
            super.dismiss();
            ReportePDF reportePDF = new ReportePDF(getContext());
            try {
                File file = reportePDF.createSummaryPdf(adapter.items, isVentaList);
                reportePDF.showPdfDialog(file);

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getContext(), R.string.err_pdf_cant_be_created, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Rows come from the list that the summary task assigns; until then items is null and the list
     * shows nothing.
     */
    public class Adaptador extends BaseAdapter {

        public List<EntidadResumen> items;

        @Override
        public final int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public final Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View itemView, ViewGroup parent) {
            final FormatoDecimal format = formatter;
            if (itemView == null)
                itemView = ViewHelper.inflateView(parent, R.layout.adapter_resumen_entidad,
                        parent, false);

            EntidadResumen r = items.get(position);
            ((TextView) itemView.findViewById(R.id.tv_name)).setText(r.nombre);
            ((TextView) itemView.findViewById(R.id.tv_totalQty)).setText(format.format.format(r.total));
            ((TextView) itemView.findViewById(R.id.tv_totalPays)).setText(format.format.format(r.pagado));
            ((TextView) itemView.findViewById(R.id.tv_totalDebts)).setText(format.format.format(r.total - r.pagado));

            return itemView;
        }
    }

    /**
     * Calls AlertDialog's show; showModal is the route the summary task uses to reach it.
     */
    private void superShow() {
        super.show();
    }
}
