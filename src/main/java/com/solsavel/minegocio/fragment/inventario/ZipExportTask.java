/*
 * Builds the export on a background thread while the progress dialog is shown. The zipFile field
 * carries the result from doInBackground to onPostExecute. There, null shows the CSV export error
 * and any other value opens the file dialog for the zip.
 */
package com.solsavel.minegocio.fragment.inventario;

import android.os.AsyncTask;
import android.os.Environment;

import androidx.fragment.app.Fragment;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.Unidad;
import com.solsavel.minegocio.util.Fichero;
import com.solsavel.minegocio.util.ManagerCSV;
import com.solsavel.minegocio.util.Mensaje;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Exports the given products as CSV, copies the file into the items directory under fileName, zips
 * that directory into inv.zip in external Documents, then shares the zip.
 */
class ZipExportTask extends AsyncTask<Void, Void, Void> {
   /**
    * Written only in doInBackground and read only in onPostExecute. It stays null when the unit
    * list is null or when any IOException occurs.
    */
   public File zipFile;
   public final Inventario inventario;
   public final List productos;
   public final String fileName;

   public ZipExportTask(Inventario inventario, List productos, String fileName) {
      this.inventario = inventario;
      this.productos = productos;
      this.fileName = fileName;
   }

   @Override
   public final Void doInBackground(Void... params) {
      String fileName = this.fileName;
      Fragment fragment = this.inventario;
      // The unit list is loaded first because exportProductosCsv takes it alongside the products.
      List unidades = Unidad.listar(fragment.getActivity(), false);
      // With a null unit list no CSV is made, zipFile stays null, and the export error message is
      // shown.
      if (unidades != null) {
         File csv = (new ManagerCSV(fragment.getActivity())).exportProductosCsv(this.productos, unidades);
         File dir = fragment.getActivity().getDir("items", 0);
         dir.mkdirs();

         try {
            // The CSV is copied into items under fileName, so the zip entry gets that name rather
            // than the one exportProductosCsv chose.
            Fichero.copyFile(csv, new File(dir, fileName));
            File externalFilesDir = fragment.getActivity().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
            externalFilesDir.mkdirs();
            // The name is fixed, so every export writes to the same path in external Documents.
            File zip = new File(externalFilesDir, "inv.zip");
            File csvCopia = new File(fragment.getActivity().getDir("items", 0), fileName);
            // listFiles passes every entry of the items directory to zipFiles, not only the new
            // copy, together with csvCopia as a separate argument.
            Fichero.zipFiles(zip, fragment.getActivity().getDir("items", 0).listFiles(), csvCopia);
            // Set only after copying and zipping return without an IOException, so a failure at
            // any step leaves zipFile null.
            this.zipFile = zip;
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

      return null;
   }

   @Override
   public final void onPostExecute(Void unused) {
      Inventario inventario = this.inventario;
      inventario.progressDialog.dismiss();
      if (this.zipFile == null) {
         Mensaje.showTextMessage(inventario.getActivity(), inventario.getString(R.string.error_exportar_csv), null);
      } else {
         // The zip is handed to the same file dialog that offers saving or sharing.
         Inventario.showFileDialog(inventario, this.zipFile);
      }

   }

   @Override
   public final void onPreExecute() {
      this.inventario.progressDialog.show();
   }
}
