/*
 * Fragment that shows a grid and two buttons, builds a PresupuestoModal for budget details and a
 * multi-select product picker, and can serialize inventory to JSON. onAttach stores the host in
 * activity, which onCreateView and uploadInventory read, and onDetach clears it, so those paths
 * need the fragment attached. The recuperar button opens the product picker, and a grid tap opens
 * the tapped budget in presupuestoModal. WebAppInterface is a JavaScript bridge whose
 * updatePresupuesto parses budgets from a JSON array. uploadInventory builds the inventory JSON
 * with products, unit names, currency and optional services and images.
 */
package com.solsavel.minegocio.fragment.cotizacion;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.solsavel.minegocio.Details;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modal.PresupuestoModal;
import com.solsavel.minegocio.modal.ProductoByCategoriaMultipleModal;
import com.solsavel.minegocio.modelo.Producto;
import com.solsavel.minegocio.modelo.ProductoByCategoria;
import com.solsavel.minegocio.modelo.Servicio;
import com.solsavel.minegocio.modelo.Unidad;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FormatoDecimal;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CollectionFactory;
import unnamed.MultiCallback;

public class CotizacionWeb extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, PresupuestoModal.SetOnDeletePresupuesto {
    /**
     * Created in onCreateView; its product list is loaded on the first recuperar click and reused
     * by every later click.
     */
    public ProductoByCategoriaMultipleModal productoModal;
    /**
     * Budget detail dialog, wired view by view in onCreateView and shown by onItemClick.
     */
    public PresupuestoModal presupuestoModal;
    /**
     * Set in onAttach and nulled in onDetach; every method that reads it assumes the fragment is
     * attached.
     */
    public Activity activity;
    /**
     * Currency symbol read from settings in onCreateView and written into the inventory under
     * "moneda"; it is null until onCreateView has run.
     */
    public String moneda;

    /**
     * Immutable holder for one budget as parsed by updatePresupuesto. All fields are strings, and
     * productos keeps the "productos" value as text without parsing it.
     */
    public static class Presupuesto {
        public final String correo;
        public final String fecha;
        public final String id;
        public final String nombre;
        public final String observacion;
        public final String productos;
        public final String telefono;

        public Presupuesto(String id, String fecha, String nombre, String telefono, String correo, String observacion, String productos) {
            this.id = id;
            this.fecha = fecha;
            this.nombre = nombre;
            this.telefono = telefono;
            this.correo = correo;
            this.observacion = observacion;
            this.productos = productos;
        }
    }
    public class Adaptador extends BaseAdapter {

        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            throw new NullPointerException();
        }

        /**
         * The position doubles as the row id, so an id identifies an item only while the order
         * stays the same.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null) {
                LayoutInflater.from(parent.getContext()).inflate( R.layout.cotizacion_web_item, parent, false);
            }

            throw new NullPointerException();
        }
    }

    public static class WebAppInterface {

        @JavascriptInterface
        public void preExecute() {
            throw new NullPointerException();
        }

        @JavascriptInterface
        public void posExecute() {
            throw new NullPointerException();
        }

        /**
         * Forwards page text to logcat under "traza", the same tag uploadInventory logs with.
         */
        @JavascriptInterface
        public void log(String data) {
            Log.d("traza", data);
        }

        @JavascriptInterface
        public void msg(String data) {
            throw new NullPointerException();
        }

        /**
         * Expects an array whose elements each hold an "id" string and a "data" object. The data
         * fields are read with optString, so a missing field becomes an empty string, while a
         * missing id or data throws JSONException. Example:
         * [{"id":"a1","data":{"nombre":"Tienda"}}] gives one Presupuesto with id "a1", nombre
         * "Tienda" and every other field empty.
         */
        @JavascriptInterface
        public void updatePresupuesto(String data) {
            try {
                JSONArray presupuestoArray = new JSONArray(data);
                List<Presupuesto> presupuestos = new ArrayList();

                for(int i = 0; i < presupuestoArray.length(); ++i) {
                    JSONObject datos = presupuestoArray.getJSONObject(i).getJSONObject("data");
                    presupuestos.add(new Presupuesto(presupuestoArray.getJSONObject(i).getString("id"), datos.optString("fecha"), datos.optString("nombre"), datos.optString("telefono"), datos.optString("correo"), datos.optString("observacion"), datos.optString("productos")));
                }

            } catch (JSONException e) {
                // Malformed JSON is only logged, and the method returns before the code after the
                // loop.
                e.printStackTrace();
                return;
            }

            throw new NullPointerException();
        }

        @JavascriptInterface
        public void deletePresupuesto(String key) {
            throw new NullPointerException();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ActionBar bar = ((Details)this.getActivity()).getSupportActionBar();
        if(bar != null) {
            bar.setTitle("Admin Web");
        }

        this.getActivity().finish();
        // Dates in the dialog use yyyy-MM-dd with Locale.US, so digits do not follow the device
        // locale. Numbers use the configured format type, and the currency prefix is the
        // configured symbol.
        PresupuestoModal modal = new PresupuestoModal(this.activity, 0);
        modal.dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        View modalView = LayoutInflater.from(this.activity).inflate(R.layout.modal_presupuesto, (ViewGroup)null, false);
        modal.headerView = modalView.findViewById(R.id.presupuesto_modal_header);
        modal.contactView = modalView.findViewById(R.id.presupuesto_modal_contact);
        modal.identifierView = modalView.findViewById(R.id.presupuesto_modal_identifier);
        modal.addressView = modalView.findViewById(R.id.presupuesto_modal_address);
        modal.totalView = modalView.findViewById(R.id.factura_modal_total);
        modal.clientView = modalView.findViewById(R.id.presupuesto_modal_client);
        modal.productRows = modalView.findViewById(R.id.factura_modal_content_rows);
        modal.decimalFormat = new FormatoDecimal(AppConfig.getTipoFormato(modal.getContext()));
        modal.currencyPrefix = AppConfig.getSimboloMoneda(modal.getContext());
        // Both dialog buttons use the modal itself as their click listener, so their handling
        // lives in PresupuestoModal.
        modalView.findViewById(R.id.presupuesto_modal_action_cancel).setOnClickListener(modal);
        modalView.findViewById(R.id.presupuesto_modal_action_ok).setOnClickListener(modal);
        modal.setView(modalView);
        this.presupuestoModal = modal;
        this.productoModal = new ProductoByCategoriaMultipleModal(this.getActivity(), R.layout.producto_by_categoria_search_item);
        new FormatoDecimal(AppConfig.getTipoFormato(this.activity));
        this.moneda = AppConfig.getSimboloMoneda(this.activity);
        return inflater.inflate(R.layout.cotizacion_web, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TextView title = view.findViewById(R.id.cotizacion_web_title);
        GridView grid = view.findViewById(R.id.cotizacion_web_grid);
        // Grid taps go to onItemClick, and the two buttons go to onClick.
        grid.setAdapter(new Adaptador());
        grid.setOnItemClickListener(this);
        view.findViewById(R.id.cotizacion_web_recuperar).setOnClickListener(this);
        view.findViewById(R.id.cotizacion_web_enviar).setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A context that is not an Activity fails this cast; the catch calls
            // CollectionFactory.throwClassCastException() instead of rethrowing the caught
            // exception.
            this.activity = (Activity)context;
        } catch (ClassCastException e) {
            CollectionFactory.throwClassCastException();
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference after detachment; later reads of activity see null.
        this.activity = null;
    }

    @Override
    public void onClick(View v) {
        // Products are loaded with ProductoByCategoria.listarPorCategoria only while the picker
        // has none, so a second click reuses the first list. Selections are then reported to a
        // MultiCallback built with 5 and this fragment.
        if(v.getId() == R.id.cotizacion_web_recuperar) {
            if(this.productoModal.getProductos() == null) {
                this.productoModal.setProductos(ProductoByCategoria.listarPorCategoria(this.activity));
            }

            this.productoModal.showWithListener(new MultiCallback(5, this));
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked item is cast to Presupuesto, which throws ClassCastException for any other
        // type. This fragment is passed as the delete listener, so deletions come back to
        // onDeletePresupuesto.
        Presupuesto presupuesto = (Presupuesto)parent.getItemAtPosition(position);
        this.presupuestoModal.show(presupuesto, this);
    }

    @Override
    public void onDeletePresupuesto(String key) {
    }

    /**
     * Builds one JSON object. "producto" holds {c: key, n: name, p: sale price, t: 1} per product,
     * "unidad" holds unit names, and "moneda" holds the currency. With conServicios, "servicio"
     * holds entries with t: 2 that use the service name for both c and n. With conImagen, products
     * whose jpg exists also go into a separate image list as {key, img64}. Any failing put throws
     * JSONException.
     */
    public final void uploadInventory(ArrayList<Producto> productos, boolean conServicios, boolean conImagen) throws JSONException {
        List unidades = Unidad.listar(this.activity, false);
        JSONArray producto_json = new JSONArray();
        JSONArray imgs = new JSONArray();
        Iterator iterator = productos.iterator();

        while(iterator.hasNext()) {
            Producto p = (Producto)iterator.next();
            JSONObject item = new JSONObject();
            item.put("c", p.getKey());
            item.put("n", p.getNombre());
            item.put("p", p.getPVenta());
            item.put("t", 1);
            producto_json.put(item);
            if(conImagen) {
                // A product's image is expected at items/<url-encoded key>.jpg in the app-private
                // directory from getDir, which creates the directory if it is absent.
                File file2 = new File(this.activity.getDir("items", 0), p.getUrlEncodedKey() + ".jpg");
                if(file2.exists()) {
                    // The buffer is 100 bytes larger than the file, and only the len bytes
                    // returned by read are encoded. For example, a 2000-byte file gets a 2100-byte
                    // buffer, read returns 2000, and those 2000 bytes are encoded with flag 0,
                    // which is Base64.DEFAULT.
                    byte[] midata = new byte[(int)file2.length() + 100];
                    FileInputStream fis = null;

                    try {
                        fis = new FileInputStream(file2);
                        int len = fis.read(midata);
                        JSONObject itemImg = new JSONObject();
                        itemImg.put("key", p.getUrlEncodedKey());
                        itemImg.put("img64", Base64.encodeToString(midata, 0, len, 0));
                        imgs.put(itemImg);
                    } catch (IOException e) {
                        // An unreadable image is logged and skipped; the product's entry was added
                        // before the image step, so it stays in the inventory.
                        e.printStackTrace();
                    } finally {
                        // Closing in finally releases the stream whether or not reading succeeded.
                        if(fis != null) {
                            try {
                                fis.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }
            }
        }

        JSONArray categoria_json = new JSONArray();
        iterator = unidades.iterator();

        while(iterator.hasNext()) {
            Unidad unidad = (Unidad)iterator.next();
            categoria_json.put(unidad.getNombre());
        }

        JSONObject inventario = new JSONObject();
        inventario.put("unidad", categoria_json);
        inventario.put("producto", producto_json);
        inventario.put("moneda", this.moneda);
        if(conServicios) {
            List servicios = Servicio.listar(this.activity);
            JSONArray servicio_json = new JSONArray();
            Iterator servicioIterator = servicios.iterator();

            while(servicioIterator.hasNext()) {
                Servicio servicio = (Servicio)servicioIterator.next();
                JSONObject object = new JSONObject();
                object.put("c", servicio.getNombre());
                object.put("n", servicio.getNombre());
                object.put("p", servicio.getPrecio());
                object.put("t", 2);
                servicio_json.put(object);
            }

            inventario.put("servicio", servicio_json);
        }

        // The inventory and image JSON are spliced into a JavaScript snippet that stores the
        // inventory, then each image, then calls Android.posExecute and Android.msg; here the
        // snippet is only written to the log.
        Log.d("traza", "var storage = firebase.storage();var ref = storage.ref('inventario/null/inv.json');var ref1 = storage.ref();ref.putString('" + inventario.toString() + "').then(function(snapshot) {var images = " + imgs.toString() + ";for(i=0;i<images.length;i++){   ref1.child('img/null/'+images[i].key+'.jpg').putString(images[i].img64, 'base64').then(function(snapshot) {   });}Android.posExecute();Android.msg('La informacion se envio correctamente.');}).catch(function(error) {Android.msg('Error al enviar el inevntario al servidor, intente nuevamente.');});");
    }
}
