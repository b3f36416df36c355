/*
 * Routes clicks from the inventory option dialogs to the matching action, chosen first by mode and
 * then by the clicked index. Imports either go through the CSV listener, the system document
 * picker or, without a picker, a message whose callback imports inv.mn. Exports start one of three
 * background tasks. Filters build a ContentValues and pass it to the fragment directly or through
 * a text or unit picker.
 */
package com.solsavel.minegocio.fragment.inventario;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.Toast;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.Unidad;
import com.solsavel.minegocio.util.Mensaje;

import java.io.File;

import unnamed.SyncUploadAction;

/**
 * Handles the inventory list dialogs: mode 0 the import choices (CSV, inv.mn), mode 1 the export
 * choices (CSV, inv.mn, inv.zip), mode 2 the filter choices (all, description, unit).
 */
class InventarioDialogListener implements DialogInterface.OnClickListener {
    public final Inventario inventario;
    public final int mode;

    public InventarioDialogListener(Inventario inventario, int mode) {
        this.inventario = inventario;
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Inventario inventario = this.inventario;
        switch (mode) {
            case 0:
                // Index 0 hands the same click to the CSV import listener; any other index takes
                // the inv.mn path below.
                if (which == 0) {
                    new CsvImportListener(inventario).onClick(dialogInterface, which);
                    return;
                }
                // The picked document comes back to the fragment with request code 20.
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                if (intent.resolveActivity(inventario.getActivity().getPackageManager()) != null) {
                    inventario.startActivityForResult(intent, 20);
                    return;
                }
                // With no app to pick a file, the user is shown the Documents directory path;
                // closing that message runs InvImportCallback, which imports inv.mn from there.
                File dir = inventario.getActivity().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
                dir.mkdirs();
                Mensaje.showTextMessage(inventario.getActivity(), inventario.getString(R.string.ubicar_csv) + "\n\n" + dir, new InvImportCallback(inventario));
                return;
            case 1:
                // The inv.mn export is checked before the null list test, so it runs even when the
                // fragment holds no product list, because InvFileTask reads products itself.
                if (which == 1) {
                    new InvFileTask(inventario, 10, null).execute();
                    return;
                }
                if (inventario.listaProductos == null) {
                    Toast.makeText(inventario.getActivity(), R.string.sin_productos, Toast.LENGTH_LONG).show();
                    return;
                }
                // Index 0 exports CSV through HiloAlterno; any other index builds the zip, named
                // from the inventario string plus .csv.
                if (which == 0)
                    inventario.new HiloAlterno(2).execute(inventario.listaProductos);
                else
                    new ZipExportTask(inventario, inventario.listaProductos, inventario.getString(R.string.inventario) + ".csv").execute();
                return;
            // Every mode other than 0 and 1 lands here as the filter dialog.
            default:
                ContentValues filter = new ContentValues();
                // Option 0 applies a filter with opcion 0 at once; options 1 and 2 pass the same
                // empty ContentValues on to a picker that applies it later.
                if (which == 0) {
                    filter.put("opcion", 0);
                    inventario.applyFilter(filter);
                } else if (which == 1) {
                    inventario.simpleTextoModal.setHintText(inventario.getString(R.string.informacion));
                    inventario.simpleTextoModal.showForResult("", new SyncUploadAction(1, inventario, filter));
                } else {
                    // The unit list is read once, the first time this filter is opened.
                    if (inventario.unidadListModal.unidades == null)
                        inventario.unidadListModal.unidades = Unidad.listar(inventario.getActivity(), true);
                    // Any index other than 0 and 1 opens the unit picker, reading units on first
                    // use only.
                    inventario.unidadListModal.showList(new UnidadFilterListener(inventario, filter, 2));
                }
        }
    }
}
