/*
 * Runs inventory export or import in the background, bracketed by the Inventario's progress
 * dialog. Export writes products, units and categories as one JSON object to json_inv.txt in the
 * private items directory, then zips that directory into inv.mn in the external documents folder.
 * Import unzips the given uri, or that same inv.mn, reads json_inv.txt back, loads units and
 * products, and deletes the JSON file. The result and success fields carry the outcome from the
 * worker thread to onPostExecute.
 */
package com.solsavel.minegocio.fragment.inventario;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.Categoria;
import com.solsavel.minegocio.modelo.Producto;
import com.solsavel.minegocio.modelo.Unidad;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.Fichero;
import com.solsavel.minegocio.util.Mensaje;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// operation 10 exporta el inventario a inv.mn; operation 20 lo importa desde uri o desde inv.mn
class InvFileTask extends AsyncTask<Void, Void, Void> {
   /**
    * Export output: the zip file, or null when export failed; it is only read when operation is
    * 10.
    */
   public File result;
   /**
    * Import outcome. It is reset to false at the start of an import and set true once either JSON
    * format is imported.
    */
   public boolean success;
   public final Inventario inventario;
   public final int operation;
   /**
    * Import source. When it is null, the task reads inv.mn from the external documents folder;
    * export ignores it.
    */
   public final Uri uri;

   public InvFileTask(Inventario inventario, int operation, Uri uri) {
      this.inventario = inventario;
      this.operation = operation;
      this.uri = uri;
   }

   @Override
   public final Void doInBackground(Void... params) {
      Inventario inventario = this.inventario;
      if (this.operation == 10) {
         List productos = Producto.listSorted(inventario.getActivity(), AppConfig.getOrderInventory(inventario.getActivity()), false);
         List unidades = Unidad.listar(inventario.getActivity(), true);
         List categorias = Categoria.listAll(inventario.getActivity());

         try {
            // A null product list skips writing JSON, but the zip step below still runs.
            if (productos != null) {
               JSONObject json = new JSONObject();
               JSONArray jsonUnidades = new JSONArray();
               JSONArray jsonCategorias = new JSONArray();
               JSONArray jsonProductos = new JSONArray();
               Iterator iterator = productos.iterator();

               while(iterator.hasNext()) {
                  Producto producto = (Producto)iterator.next();
                  JSONObject jsonProducto = new JSONObject();
                  // Short keys map to getters: k key, p name, c quantity, pc purchase price, pv
                  // sale price, r reserve, pva the sale-prices JSON, i description.
                  jsonProducto.put("k", producto.getKey());
                  jsonProducto.put("p", producto.getNombre());
                  jsonProducto.put("c", producto.getCantidad());
                  jsonProducto.put("pc", producto.getPCompra());
                  jsonProducto.put("pv", producto.getPVenta());
                  jsonProducto.put("r", producto.getReserva());
                  jsonProducto.put("pva", producto.getPreciosVentaJson());
                  jsonProducto.put("i", producto.getDescripcion());
                  // The category is stored by name, and the ca key is omitted for products that
                  // have none.
                  if (producto.getCategoria() != null) {
                     jsonProducto.put("ca", producto.getCategoria().getNombre());
                  }

                  jsonProductos.put(jsonProducto);
               }

               if (unidades != null) {
                  iterator = unidades.iterator();

                  while(iterator.hasNext()) {
                     jsonUnidades.put(((Unidad)iterator.next()).getNombre());
                  }
               }

               if (categorias != null) {
                  iterator = categorias.iterator();

                  while(iterator.hasNext()) {
                     jsonCategorias.put(((Categoria)iterator.next()).getNombre());
                  }
               }

               // Top-level layout that import reads back: inv holds products, uni unit names, cat
               // category names.
               json.put("inv", jsonProductos);
               json.put("uni", jsonUnidades);
               json.put("cat", jsonCategorias);
               // Writing into the items directory puts the JSON among the files that the zip call
               // below packs.
               File dir = inventario.getActivity().getDir("items", 0);
               dir.mkdirs();
               OutputStream stream = new FileOutputStream(new File(dir, "json_inv.txt"));
               stream.write(json.toString().getBytes());
               stream.close();
            }

            File externalFilesDir = inventario.getActivity().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
            externalFilesDir.mkdirs();
            File zip = new File(externalFilesDir, "inv.mn");
            File jsonFile = new File(inventario.getActivity().getDir("items", 0), "json_inv.txt");
            // Packs every file of the items directory into inv.mn, passing jsonFile separately.
            // Any exception here or earlier leaves result null.
            Fichero.zipFiles(zip, inventario.getActivity().getDir("items", 0).listFiles(), jsonFile);
            this.result = zip;
         } catch (Exception e) {
            e.printStackTrace();
            this.result = null;
         }
      } else if (this.operation == 20) {
         this.success = false;
         File jsonFile = null;
         FileInputStream stream = null;

         try {
            if (this.uri != null) {
               Fichero.unzipImages(inventario.getActivity(), this.uri, "json_inv.txt");
            } else {
               File externalFilesDir = inventario.getContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
               File zip = new File(externalFilesDir, "inv.mn");
               Fichero.unzipImages(inventario.getActivity(), zip, "json_inv.txt");
            }

            // This read expects the unzip call above to have placed json_inv.txt in the items
            // directory.
            jsonFile = new File(inventario.getActivity().getDir("items", 0), "json_inv.txt");
            stream = new FileInputStream(jsonFile);
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            StringBuilder builder = new StringBuilder();

            String linea;
            // Lines are joined without separators; JSON needs no newlines to parse.
            do {
               linea = reader.readLine();
               if (linea != null) {
                  builder.append(linea);
               }
            } while(linea != null);

            try {
               // A file holding only a product array fails this object parse or the getJSONArray
               // calls, which sends control to the older-format catch below.
               JSONObject json = new JSONObject(builder.toString());
               JSONArray jsonUnidades = json.getJSONArray("uni");
               ArrayList unidades = new ArrayList();
               JSONArray jsonCategorias = json.getJSONArray("cat");
               // A HashSet drops repeated category names before they reach importWithCategories.
               HashSet categorias = new HashSet();
               JSONArray jsonProductos = json.getJSONArray("inv");

               for(int i = 0; i < jsonUnidades.length(); ++i) {
                  unidades.add(jsonUnidades.getString(i));
               }

               for(int j = 0; j < jsonCategorias.length(); ++j) {
                  categorias.add(jsonCategorias.getString(j));
               }

               Log.d("traza", "" + jsonCategorias.length());
               Log.d("traza", "" + categorias.size());
               Unidad.insertarVarios(inventario.getActivity(), unidades);
               Producto.importWithCategories(inventario.getActivity(), jsonProductos, categorias);
               this.success = true;
            } catch (Exception e) {
               // formato anterior: solo un arreglo JSON de productos
               e.printStackTrace();
               Log.d("traza", "version antigua");
               // This parse can throw too; it then reaches the outer catch with success still
               // false.
               Producto.importProducts(inventario.getActivity(), new JSONArray(builder.toString()));
               this.success = true;
            }
         } catch (Exception e) {
            e.printStackTrace();
         } finally {
            // Runs on every outcome. If unzipping threw before jsonFile was set, jsonFile is null
            // and nothing is deleted.
            if (stream != null) {
               try {
                  stream.close();
               } catch (IOException e) {
                  e.printStackTrace();
               }
            }

            if (jsonFile != null && jsonFile.exists()) {
               jsonFile.delete();
            }
         }
      }

      return null;
   }

   @Override
   public final void onPostExecute(Void unused) {
      Inventario inventario = this.inventario;
      inventario.progressDialog.dismiss();
      // For export, a null result shows the export error text; otherwise the zip is offered
      // through showFileDialog.
      if (this.operation == 10) {
         if (this.result == null) {
            Mensaje.showTextMessage(inventario.getActivity(), inventario.getString(R.string.error_exportar_csv), null);
         } else {
            Inventario.showFileDialog(inventario, this.result);
         }
      } else if (this.operation == 20) {
         if (this.success) {
            // After a successful import, inv.mn in the documents folder is removed even when the
            // data came from uri, and the list is reloaded.
            File zip = new File(inventario.getActivity().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "inv.mn");
            if (zip.exists()) {
               zip.delete();
            }

            (inventario.new RequestBD()).execute(new Void[0]);
            Mensaje.showMessage(inventario.getActivity(), null, R.string.importacion_completa, null);
         } else {
            Mensaje.showTextMessage(inventario.getActivity(), inventario.getString(R.string.error_importar_inventario), null);
         }
      }

   }

   @Override
   public final void onPreExecute() {
      this.inventario.progressDialog.show();
   }
}
