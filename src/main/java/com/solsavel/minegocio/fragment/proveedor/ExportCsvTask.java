/*
 * Exports every loaded provider to a CSV file and offers to share it. onPreExecute shows the
 * owner's shared progress dialog. doInBackground builds a header row plus one six-column row per
 * provider and writes them through the owner's ManagerCSV. onPostExecute dismisses the dialog and
 * opens the share dialog when a file came back.
 */
package com.solsavel.minegocio.fragment.proveedor;

import android.os.AsyncTask;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.Proveedor;
import com.solsavel.minegocio.util.ManagerCSV;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class ExportCsvTask extends AsyncTask {
    public final ListProveedor owner;

    public ExportCsvTask(ListProveedor proveedor) {
        super();
        owner = proveedor;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        ArrayList<String[]> data = new ArrayList<String[]>();
        ListProveedor owner = this.owner;
        // Reads allProveedores, the list RequestBD last stored, which must be non-null because the
        // loop below iterates it.
        List list = owner.adapter.allProveedores;
        ManagerCSV manager = owner.csvManager;

        // Header labels follow the same order as the six getters in the loop, so each column lines
        // up with its title.
        data.add(new String[]{
                manager.context.getString(R.string.cdp),
                manager.context.getString(R.string.nombre),
                manager.context.getString(R.string.telefono),
                manager.context.getString(R.string.telefono2),
                manager.context.getString(R.string.correo),
                manager.context.getString(R.string.observacion)
        });

        // One row per provider
        for (Proveedor d: (List<Proveedor>) list) {
            data.add(new String[]{d.getEmpresa(), d.getContacto(), d.getTelefono1(), d.getTelefono2(), d.getCorreo(), d.getComentario()});
        }

        return manager.writeCsvFile(manager.context.getString(R.string.lnkproveedor) + ".csv", data);
    }

    @Override
    protected final void onPostExecute(Object file) {
        File file2 = (File) file;
        ListProveedor owner = this.owner;
        owner.progressDialog.dismiss();

        // A null result from writeCsvFile leaves nothing to share, so only the dialog is
        // dismissed.
        if (file2 != null) {
            owner.csvManager.showShareDialog(file2);
        }
    }

    @Override
    protected final void onPreExecute() {
        owner.progressDialog.show();
    }
}
