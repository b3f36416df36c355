/*
 * Shows the stored purchase orders in a grid and lets the user open one in a full-screen detail
 * dialog, add or edit orders in the Details activity, and export the whole list as CSV. Loading
 * goes through ThreadBackground, which deletes expired orders, reads the rest off the main thread,
 * then fills the Adaptador's items and toggles the empty message; when given a file, it also opens
 * a share dialog. needsReload, saved under "activity_main", decides whether a restored view
 * reloads. onActivityResult reloads on every OK result and, for request 10, shares the returned
 * file. Lifecycle order matters: onAttach sets activity, onCreateView builds the progress dialog
 * and formats, onViewCreated sets the adapter, and onViewStateRestored starts the first load that
 * uses them.
 */
package com.solsavel.minegocio.fragment.cotizacion;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.solsavel.minegocio.Details;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.CompraProducto;
import com.solsavel.minegocio.modelo.OrdenCompra;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.ManagerCSV;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ReportePDF;
import com.solsavel.minegocio.util.ValidarInput;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import unnamed.CollectionFactory;
import unnamed.ViewHelper;

/**
 * The fragment itself listens to the add button and to taps on grid items.
 */
public class OrdenCompraList extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {


    /**
     * Validador de si es necesario refrescar la lista
     * cuando se regrese del fragment o activity principal
     */
    public boolean needsReload;

    /**
     * Referencia al GridView que será la lista
     */
    public GridView listContainer;

    /**
     * Activity a la que está adjunto el fragment
     */
    public Activity activity;

    /**
     * ProgressDialog para mostrar al buscar la lista de órdenes de compra
     */
    public ProgressDialog progressDialog;

    /**
     * Carga en curso, cancelada junto con la vista
     */
    private ThreadBackground task;

    /**
     * Textview que se mostrará en caso de no encontrarse
     * órdenes de compra
     */
    public TextView emptyView;

    /**
     * Referencia a la clase para dar formato
     * de decimales a las cantidades
     */
    public FormatoDecimal formatoCantidad;

    /**
     * Formateador para las fechas
     */
    public final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * String con el símbolo de la moneda usada
     */
    public String moneda;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // needsReload is set before the result check, so even a cancelled return leaves it true
        // for the next restore.
        needsReload = true;
        // A result other than RESULT_OK returns here without reloading the list.
        if(resultCode != Activity.RESULT_OK)
            return;

        // Only request 10 with data shares a file; null extras become empty strings, so a missing
        // telefono arrives as "".
        if(requestCode == 10 && data != null){
            // A missing file extra gives null, and ThreadBackground then skips the share step and
            // only reloads.
            File fileOutputName = (File) data.getSerializableExtra("file");
            String email = (String)data.getStringExtra("correo");
            String phone = (String)data.getStringExtra("telefono");
            String summary = (String)data.getStringExtra("resumen");
            new ThreadBackground(
                    fileOutputName,
                    (email == null) ? "" : email,
                    (phone == null) ? "" : phone,
                    (summary == null) ? "" : summary)
                    .execute((Void) null);
            return;
        }
        // An OK result for another request, or request 10 without data, just reloads.
        new ThreadBackground().execute((Void) null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an Activity. Otherwise CollectionFactory.throwClassCastException() runs and activity
        // stays null for every later use.
        try{
            activity = (Activity) context;
        }
        catch (ClassCastException e){
            CollectionFactory.throwClassCastException();
        }
    }

    @Override
    public void onClick(View v) {
        // Unlike the edit button in CompraDialogListener, no orden_compra extra is put here, so
        // Details opens without an existing order.
        Intent intent = new Intent(getActivity(), Details.class);
        intent.putExtra("fragment", 27);
        // As with edit, a restore while Details is open must not reload; onActivityResult does
        // that.
        needsReload = false;
        startActivityForResult(intent, 10);
        activity.overridePendingTransition(
                R.anim.enter_from_right, R.anim.exit_to_left);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Item id 100 with an empty title shows only the spreadsheet icon; onOptionsItemSelected
        // matches that id.
        menu.add(0, 100, 0 , "")
                .setIcon(R.drawable.ic_file_excel_white_24dp)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call onCreateOptionsMenu is not invoked for the fragment.
        setHasOptionsMenu(true);
        // Both format settings read the activity stored by onAttach, which runs before
        // onCreateView.
        formatoCantidad = new FormatoDecimal(AppConfig.getTipoFormato(activity));
        // instanciación de progress-dialog
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.msj_load_list));
        // Back and outside touches cannot close it, so it only goes away through dismiss() in
        // onPostExecute or onDestroyView.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        moneda = AppConfig.getSimboloMoneda(activity);

        return inflater.inflate(R.layout.fragment_order_compras, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // activity stays null from here until the next onAttach.
        activity = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // cancel(false) lets doInBackground run to its end, but AsyncTask then calls onCancelled
        // instead of onPostExecute, so the adapter and views of the destroyed view are not
        // touched.
        if(task != null) task.cancel(false);
        // The progress dialog may still be showing if a load was running.
        progressDialog.dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItem reads from items; the position comes from the grid, so it is within getCount.
        OrdenCompra ordenCompra = (OrdenCompra) parent.getAdapter().getItem(position);

        AlertDialog.Builder builderDialog = new AlertDialog.Builder(activity);
        String currencyFormat = AppConfig.getSimboloMoneda(activity);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogContainer = inflater.inflate(
                R.layout.lista_detail_orden_compra, null, false);

        builderDialog.setView(dialogContainer);
        // The dialog is created before the buttons are wired so that CompraDialogListener can
        // dismiss it.
        AlertDialog dialog = builderDialog.create();

        // fecha
        ((TextView)dialogContainer.findViewById(R.id.fecha))
                .setText(ordenCompra.fecha);
        // caducidad
        ((TextView)dialogContainer.findViewById(R.id.caducidad))
                .setText(ordenCompra.fechaCaducidad);

        // nombre proveedor
        ((TextView)dialogContainer.findViewById(R.id.nombre_proveedor))
                .setText(ordenCompra.nombreProveedor);

        // notas
        ((TextView)dialogContainer.findViewById(R.id.notas))
                .setText(ordenCompra.infoAdicional == null || ordenCompra.infoAdicional.equals("") ? getString(R.string.msj_list_empty) : ordenCompra.infoAdicional);

        // total y moneda
        TextView totalView = dialogContainer.findViewById(R.id.total);
        TextView monedaView = (TextView) ViewHelper.setTextAndFindView(currencyFormat,
                formatoCantidad.format.format(ordenCompra.total), totalView, dialogContainer, R.id.moneda);
        ViewHelper.setConcat3(getString(R.string.txt_moneda), " ", currencyFormat, monedaView);

        ((TextView)dialogContainer.findViewById(R.id.txt_titulo_seleccionar))
                .setText(String.format(getString(R.string.accion_seleccionar_para_exportar), currencyFormat));

        ViewGroup containerProducts = dialogContainer.findViewById(R.id.container_productos);
        // When getProductos() is null, no rows or buttons are set up and the dialog is never
        // shown, so the tap has no visible effect.
        if(ordenCompra.getProductos() != null) {
            View bodyProductoHolder;
            TextView tmpTV;
            // row counts the products drawn; indices 1, 3 and 5 get the gray background, so the
            // first product row keeps the default.
            int row = 0;
            for(CompraProducto hold : (ArrayList<CompraProducto>) ordenCompra.getProductos()){
                bodyProductoHolder = ViewHelper.inflateView(containerProducts, R.layout.body_tabla_detalle_compra, containerProducts, false);

                // filas alternas con fondo gris
                if(row++ % 2 != 0)
                    bodyProductoHolder.setBackgroundColor(activity.getColor(R.color.colorGray));

                tmpTV = bodyProductoHolder.findViewById(R.id.producto);
                tmpTV.setText(hold.getNombre());
                tmpTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_indicador_izquierdo, 0, 0, 0);

                tmpTV = bodyProductoHolder.findViewById(R.id.cantidad);
                tmpTV.setText(formatoCantidad.format.format(hold.getAddCantidad()));

                tmpTV = bodyProductoHolder.findViewById(R.id.p_compra);
                tmpTV.setText(formatoCantidad.format.format(hold.getPCompra()));

                tmpTV = bodyProductoHolder.findViewById(R.id.p_total);
                // The line total is price times quantity; for example, price 2.5 and quantity 4
                // give 10, shown in the format's pattern.
                tmpTV.setText(formatoCantidad.format.format(hold.getPCompra() * hold.getAddCantidad()));

                containerProducts.addView(bodyProductoHolder);
            }
            // One listener serves all five buttons and tells them apart by view id.
            View.OnClickListener handler = new CompraDialogListener(this, ordenCompra, dialog);
            dialogContainer.findViewById(R.id.btn_eliminar_compra).setOnClickListener(handler);
            dialogContainer.findViewById(R.id.btn_exportar_compra).setOnClickListener(handler);
            dialogContainer.findViewById(R.id.btn_importar_compra).setOnClickListener(handler);
            dialogContainer.findViewById(R.id.btn_editar_compra).setOnClickListener(handler);
            dialogContainer.findViewById(R.id.btn_cerrar).setOnClickListener(handler);

            // The dialog is shown first and its window is then stretched to MATCH_PARENT in both
            // directions; copyFrom keeps the other window attributes.
            dialog.show();

            if(dialog.getWindow() != null){
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                lp.copyFrom(dialog.getWindow().getAttributes());
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                dialog.getWindow().setAttributes(lp);
                // back_dialog fills the window behind the layout.
                ColorDrawable colorDrawable = new ColorDrawable(activity.getColor(R.color.back_dialog));
                dialog.getWindow().setBackgroundDrawable(colorDrawable);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == 100){
            // The cast relies on the Adaptador set in onViewCreated.
            List<OrdenCompra> ordenCompras = ((Adaptador) listContainer.getAdapter()).items;
            // items is null before the first load and after a load that finds no orders, so only a
            // message is shown and nothing is written.
            if(ordenCompras == null){
                Mensaje.showMessage(getActivity(), null, R.string.msj_list_empty, null);
                return super.onOptionsItemSelected(item);
            }
            ManagerCSV manager = new ManagerCSV(getActivity());
            String filename = getActivity().getString(R.string.txt_lista_ordenes_compra) + ".csv";
            File fileOutputName;
            ArrayList<String[]> rows = new ArrayList<>();

            // Two header rows come first, one for order columns and one for product columns.
            rows.add(new String[]{
                    getActivity().getString(R.string.txt_fecha),
                    getActivity().getString(R.string.txt_caducidad),
                    getActivity().getString(R.string.txt_total),
                    getActivity().getString(R.string.txt_proveedores),
                    getActivity().getString(R.string.txt_notas)
            });
            rows.add(new String[]{
                    getActivity().getString(R.string.txt_producto),
                    getActivity().getString(R.string.txt_cantidad),
                    getActivity().getString(R.string.txt_costo),
                    getActivity().getString(R.string.txt_importe)
                    });

            if(ordenCompras.size() > 0) {
                // Each order writes one order row, one row per product and a one-cell empty
                // separator row; for example, two orders with 3 and 1 products give 2 + 5 + 3 = 10
                // rows.
                for (OrdenCompra ordenCompra : ordenCompras) {
                    rows.add(new String[]{
                            ordenCompra.fecha,
                            ordenCompra.fechaCaducidad,
                            manager.decimalFormatter.format.format(ordenCompra.total),
                            ordenCompra.nombreProveedor,
                            ordenCompra.infoAdicional
                    });

                    for(CompraProducto producto : (ArrayList<CompraProducto>) ordenCompra.getProductos()){
                        rows.add(new String[]{
                                producto.getNombre(),
                                manager.decimalFormatter.format.format(producto.getAddCantidad()),
                                manager.decimalFormatter.format.format(producto.getPCompra()),
                                manager.decimalFormatter.format.format(producto.getPCompra() * producto.getAddCantidad())
                        });
                    }
                    rows.add(new String[]{""});
                }
                // The file name is the txt_lista_ordenes_compra text plus ".csv".
                fileOutputName = manager.writeCsvFile(filename, rows);
            } else
                fileOutputName = null;

            // Both an empty list and a null from writeCsvFile end in this toast.
            if(fileOutputName == null)
                Toast.makeText(getActivity(), R.string.msj_list_empty, Toast.LENGTH_LONG).show();
            else
                manager.showShareDialog(fileOutputName);
            // Returning true marks item 100 as handled.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under "activity_main" and read back in onViewStateRestored.
        outState.putBoolean("activity_main", needsReload);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        listContainer = view.findViewById(R.id.content_orden_compra);
        // The adapter starts with null items, so getCount is 0 until ThreadBackground fills it.
        listContainer.setAdapter(new Adaptador());
        listContainer.setOnItemClickListener(this);

        emptyView = view.findViewById(R.id.empty_msj);

        view.findViewById(R.id.btn_aniadir).setOnClickListener(this);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // A missing key defaults to true, so a saved state without it still reloads.
        if(savedInstanceState != null)
            needsReload = savedInstanceState.getBoolean("activity_main", true);

        // Only a restore whose saved needsReload is false skips loading; a first creation with no
        // saved state and a saved true both load.
        if(savedInstanceState != null && !needsReload)
            return;
        // needsReload goes back to true so that a later save records that a reload is due.
        needsReload = true;
        new ThreadBackground().execute((Void) null);
    }

    /**
     * class Adaptador:
     * Adaptador personalizado para mostrar las órdenes de compra en
     * la lista.
     *
     */
    public class Adaptador extends BaseAdapter {
        /**
         * Lista con las órdenes de compra
         */
        public List<OrdenCompra> items;

        /**
         * Computed once when the adapter is built, with the same yyyy-MM-dd pattern;
         * fechaCaducidad is compared by exact string equality, so only an identically formatted
         * date turns red.
         */
        public final String today = dateFormatter.format(Calendar.getInstance().getTime());

        @Override
        public int getCount() {
            // Null items, before the first load or after a load that returned null, count as an
            // empty grid.
            return (items != null) ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Not reached with null items, because getCount is then 0.
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled convertView is reused, and every field below is rewritten for the current
            // order.
            if(convertView == null)
                convertView = ViewHelper.inflateView(parent, R.layout.lista_detail_orden_compra_light,
                        parent, false);

            OrdenCompra ordenCompra = items.get(position);

            // nombre proveedor
            ((TextView) convertView.findViewById(R.id.nombre_proveedor))
                    .setText(ordenCompra.nombreProveedor);

            // fecha
            ((TextView) convertView.findViewById(R.id.fecha_orden))
                    .setText(ordenCompra.fecha);

            // caducidad, en rojo si vence hoy
            TextView text = convertView.findViewById(R.id.fecha_caducidad);
            text.setText(ordenCompra.fechaCaducidad);
            // Both branches set the color, since a recycled row may still be red.
            if(ordenCompra.fechaCaducidad.equals(today))
                text.setTextColor(Color.RED);
            else
                text.setTextColor(parent.getContext().getColor(R.color.black));

            // total e info adicional
            text = convertView.findViewById(R.id.total);
            ((TextView) ViewHelper.setTextAndFindView(moneda, formatoCantidad.format.format(ordenCompra.total),
                    text, convertView, R.id.info_adicional))
                    .setText(ordenCompra.infoAdicional == null || ValidarInput.isBlank(ordenCompra.infoAdicional)
                            ? parent.getContext().getString(R.string.msj_list_empty)
                            : ordenCompra.infoAdicional);
            return convertView;
        }
    }

    /**
     * class ThreadBackground:
     * Hilo en segundo plano que elimina las órdenes de compra vencidas,
     * busca las registradas y las pasa al adaptador; si se indicó un
     * archivo, muestra después el diálogo para exportarlo.
     *
     */
    public class ThreadBackground extends AsyncTask<Void, Void, List> {

        /**
         * file is null unless the four-argument constructor was used, and onPostExecute shares it
         * only then.
         */
        public File file;
        public String correo, telefono, resumen;
        /**
         * The field initializer runs at construction on the main thread, so doInBackground uses
         * this captured activity instead of calling getActivity() itself.
         */
        private final Activity activity = getActivity();

        public ThreadBackground(File file, String correo, String telefono, String resumen){
            this.file = file;
            this.correo = correo;
            this.telefono = telefono;
            this.resumen = resumen;
        }

        /**
         * Plain reload: with no file, no share dialog follows.
         */
        public ThreadBackground(){}

        @Override
        protected List doInBackground(Void... params) {
            // eliminamos compras cuyo vto. ya expiró.

            OrdenCompra.deleteExpired(
                    activity,
                    dateFormatter.format(Calendar.getInstance().getTime()));

            // Expired orders were deleted just before, using today's date in yyyy-MM-dd, so they
            // are not in the list read here with a null folio.
            return OrdenCompra.findByFolio(activity, null);
        }

        @Override
        protected void onPostExecute(List list) {
            // Dismissed first so that the dialog closes even if a later step throws.
            progressDialog.dismiss();
            // actualización del adaptador, also with a null or empty result
            Adaptador adaptador = (Adaptador) listContainer.getAdapter();
            // items is replaced even with null, which the CSV export then treats as an empty list.
            adaptador.items = list;
            adaptador.notifyDataSetChanged();
            if(list != null && list.size() > 0) {
                // si encontraron resultados
                // se oculta el textview
                emptyView.setVisibility(View.GONE);
            }
            else
                emptyView.setVisibility(View.VISIBLE);

            // The share step runs after the list is updated; a failure is only logged, with no
            // message to the user.
            if(file != null){
                try {
                    ReportePDF reportePDF = new ReportePDF(getActivity());
                    reportePDF.showShareDialog(file, getString(R.string.txt_menu_cotizacion), correo, telefono, resumen);
                } catch (Exception e) {
                    Log.d("traza", "error pdf");
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            // task points at the most recently started load, the one onDestroyView cancels.
            task = this;
            // This is paired with the dismiss() at the start of onPostExecute or onDestroyView.
            progressDialog.show();
        }
    }
}
