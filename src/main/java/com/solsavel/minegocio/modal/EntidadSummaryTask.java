/*
 * Builds per-client or per-supplier totals from a list of sales or purchase orders off the UI
 * thread, then fills and shows the summary dialog. onPreExecute shows the modal's progress dialog.
 * doInBackground groups items by entity id, adding each item's total and the sum of the "p" values
 * in its payments JSON. onPostExecute dismisses the progress dialog, gives the rows to the modal's
 * adapter, shows the dialog and sizes its window. The modal's isVentaList flag picks which item
 * type is cast, so it must be set before execute; ResumenEntidadModal.loadSummary does this.
 */
package com.solsavel.minegocio.modal;

import android.os.AsyncTask;
import android.view.WindowManager;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.CompraPedido;
import com.solsavel.minegocio.modelo.EntidadResumen;
import com.solsavel.minegocio.modelo.Venta;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

class EntidadSummaryTask extends AsyncTask<Void, Void, List<EntidadResumen>> {

    public final ResumenEntidadModal modal;
    /**
     * Raw list: every element must be a Venta when modal.isVentaList is true and a CompraPedido
     * otherwise, or the casts below throw ClassCastException.
     */
    public final List items;
    public EntidadSummaryTask(final ResumenEntidadModal modal, final List items){
        super();
        this.modal = modal;
        this.items = items;
    }

    @Override
    public final void onPreExecute() {
        modal.progressDialog.show();
    }

    @Override
    public final List<EntidadResumen> doInBackground(Void... voids) {
        List<EntidadResumen> list = new ArrayList<>();
        if (modal.isVentaList) {
            String who = modal.getContext().getString(R.string.cliente);
            // Placeholder row with id 0 under the generic client label; because the id search
            // below finds it first, sales whose idCliente is 0 are summed into it instead of
            // getting their own row.
            list.add(new EntidadResumen(0, who, 0, 0));

            for (Object obj : items) {
                Venta v = (Venta) obj;

                double pay = 0;
                int id = v.idCliente;
                try {
                    String ds = v.pagos;
                    // Each payment entry is an object with a numeric "p"; for example
                    // [{"p":10},{"p":5.5}] gives pay = 15.5, and an empty array gives 0.
                    JSONArray array = new JSONArray(ds);
                    for (int ii = 0; ii < array.length(); ii++) {
                        pay += array.getJSONObject(ii).getDouble("p");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed payment string still counts the item, with the payments read
                    // before the fault, as the list rows do.
                }

                boolean found = false;
                // Linear search keeps one row per id: two sales for client 3 with totals 100 and
                // 50 and payments 30 and 50 end as one row with total 150 and pagado 80.
                for (EntidadResumen er : list) {
                    if (id == er.id) {
                        found = true;

                        er.pagado += pay;
                        er.total += (double) v.total;

                        break;
                    }
                }
                if (!found) {
                    String name = v.nombreCliente;
                    // A client's first sale creates the row, so that sale's nombreCliente is the
                    // name shown; names on later sales are ignored.
                    list.add(new EntidadResumen(id, name, v.total, pay));
                }
            }

        } else {
            String who = modal.getContext().getString(R.string.proveedor);
            list.add(new EntidadResumen(0, who, 0, 0));

            for (Object obj : items) {
                CompraPedido v = (CompraPedido) obj;

                double pay = 0;
                try {
                    String ds = v.getPagos();
                    // Same payment parsing as the sales branch; a parse failure is logged and the
                    // item is still summed with whatever was read.
                    JSONArray array = new JSONArray(ds);
                    for (int ii = 0; ii < array.length(); ii++) {
                        pay += array.getJSONObject(ii).getDouble("p");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                boolean found = false;
                for (EntidadResumen er : list) {
                    // Supplier ids are matched the same way, with the placeholder row holding id
                    // 0.
                    if (v.getIdProveedor() == er.id) {
                        found = true;

                        er.pagado += pay;
                        er.total += (double) v.getTotal();

                        break;
                    }
                }
                if (!found) {
                    long id = v.getIdProveedor();
                    String name = v.getNombreProveedor();
                    list.add(new EntidadResumen(id, name, v.getTotal(), pay));
                }
            }
        }
        // Drop the placeholder entry when nothing was accumulated into it
        if (list.get(0).total == 0)
            list.remove(0);

        return list;
    }

    @Override
    public final void onPostExecute(List<EntidadResumen> list) {
        // Runs on the UI thread; the adapter takes this list reference directly, so the rows and
        // the later PDF export share it.
        modal.progressDialog.dismiss();
        modal.adapter.items = list;
        modal.adapter.notifyDataSetChanged();

        // The window only has its final attributes after the dialog is shown, so sizing comes
        // after this call.
        ResumenEntidadModal.showModal(modal);

        if(modal.getWindow() == null) return;
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(modal.getWindow().getAttributes());
        // An app_screen_size of 1 counts as a tablet and gets 70% width by 50% height; otherwise
        // 90% by 80%, e.g. a 1080 by 2340 px screen gives 972 by 1872.
        boolean isTablet = modal.getContext().getResources().getInteger(R.integer.app_screen_size) == 1;
        if (isTablet) {
            layoutParams.width = (int) (modal.getContext().getResources().getDisplayMetrics().widthPixels * 0.7);
            layoutParams.height = (int) (modal.getContext().getResources().getDisplayMetrics().heightPixels * 0.5);
        } else {
            layoutParams.width = (int) (modal.getContext().getResources().getDisplayMetrics().widthPixels * 0.9);
            layoutParams.height = (int) (modal.getContext().getResources().getDisplayMetrics().heightPixels * 0.8);
        }
        modal.getWindow().setAttributes(layoutParams);
    }
}
