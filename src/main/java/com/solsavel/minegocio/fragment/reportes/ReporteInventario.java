/*
 * Builds an inventory report screen from product data. Each load runs a RequestBD task, which
 * reads the chosen category from the tag on txtCategoria, loads products and units in the
 * background, and sums quantity and investment per unit. On the UI thread it then totals
 * investment and sales, counts products at or below their reserve, renders the HTML summary
 * labels, and fills the product grid and the horizontal unit list. A load starts when the view is
 * created and again after each filter choice. Menu item 200 exports the values last shown on
 * screen to a PDF.
 */
package com.solsavel.minegocio.fragment.reportes;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.adapter.AdapterProductosInfo;
import com.solsavel.minegocio.modal.CategoriaFiltroModal;
import com.solsavel.minegocio.modelo.Categoria;
import com.solsavel.minegocio.modelo.Producto;
import com.solsavel.minegocio.modelo.ProductoInfo;
import com.solsavel.minegocio.modelo.Unidad;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ReportePDF;

import java.util.ArrayList;
import java.util.List;

public class ReporteInventario extends Fragment implements View.OnClickListener  {
    public ProgressDialog progressDialog;
    /**
     * Holds the most recently started RequestBD, set in its onPreExecute, so onDestroyView can
     * cancel it.
     */
    private RequestBD task;
    public TextView
            txtTotalProductos, //Total articulos
            txtInversion, //Inversión
            txtVentas, //Ventas
            txtGanancia, //Ganancia
            txtAgotados, //Productos agotados
            txtCategoria; //Categoria elegida

    public FormatoDecimal formatoDecimal;
    public String simboloMoneda;
    public GridView gridProductos;
    public CategoriaFiltroModal categoriaFiltroModal;
    /**
     * Created in onCreateView so it already exists when onViewCreated attaches it to the
     * RecyclerView and when RequestBD later fills it.
     */
    public UnidadAdapter unidadAdapter;

        @Override
        public void onClick(View view) {
        // The chosen category is stored as the tag of txtCategoria. A fresh RequestBD reads it in
        // onPreExecute for the query and in onPostExecute for the label.
        if (view.getId() == R.id.btn_filtro_seccion)
            categoriaFiltroModal.openFilter(new CategoriaFiltroModal.OnSelectCategoria() {
                @Override
                public void setOnSelectCategoria(Categoria categoria) {
                    txtCategoria.setTag(categoria);
                    new RequestBD().execute();
                }
            });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The id 200 is the value onOptionsItemSelected checks to start the PDF export.
        menu.add(0,200,200,"pdf").setIcon(R.drawable.ic_action_cloud_download).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Without this call the fragment's onCreateOptionsMenu is not invoked, so the PDF action
        // would not appear.
        setHasOptionsMenu(true);

        //Progress Dialog
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(getString(R.string.obteniendo_informacion));
        // The dialog cannot be dismissed by the user; only onPostExecute or onDestroyView closes
        // it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        simboloMoneda = AppConfig.getSimboloMoneda(getActivity());
        formatoDecimal = new FormatoDecimal(AppConfig.getTipoFormato(getActivity()));

        categoriaFiltroModal = new CategoriaFiltroModal(getActivity());
        unidadAdapter = new UnidadAdapter();

        return inflater.inflate(R.layout.reporte_inventario, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == 200){
            // The report reuses the formatted label texts and the adapters' current lists instead
            // of querying again, so it reflects the last finished load. Any exception during
            // generation is reported with a message and the item still counts as handled.
            ReportePDF pdf = new ReportePDF(getActivity());
            try {
                pdf.generateInventoryReport(
                        txtCategoria.getText().toString(),
                        txtTotalProductos.getText().toString(),
                        txtAgotados.getText().toString(),
                        txtInversion.getText().toString(),
                        txtVentas.getText().toString(),
                        txtGanancia.getText().toString(),
                        unidadAdapter.unidades,
                        ((AdapterProductosInfo) gridProductos.getAdapter()).items
                );
            }catch (Exception e){
                Mensaje.showMessage(getActivity(), null, R.string.no_se_pudo_crear_reporte, null);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        txtTotalProductos = (TextView)view.findViewById(R.id.txt_total_productos);
        txtInversion = (TextView)view.findViewById(R.id.txt_inversion);
        txtVentas = (TextView)view.findViewById(R.id.txt_ventas);
        txtGanancia = (TextView)view.findViewById(R.id.txt_ganancia);
        txtAgotados = (TextView)view.findViewById(R.id.txt_total_productos_agotados);
        gridProductos = (GridView)view.findViewById(R.id.gd_reporte_inventario);
        txtCategoria = (TextView)view.findViewById(R.id.txt_categoria_elegida);

        // Currency symbol and number format are set before the adapter is attached, so every cell
        // binds with them.
        AdapterProductosInfo adapter = new AdapterProductosInfo();
        adapter.simboloMoneda = simboloMoneda;
        adapter.formato = formatoDecimal;
        gridProductos.setAdapter(adapter);
        view.findViewById(R.id.btn_filtro_seccion).setOnClickListener(this);

        RecyclerView mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.setAdapter(unidadAdapter);
        // En pantallas anchas se centra el contenedor
        if(getResources().getDisplayMetrics().widthPixels/getResources().getDisplayMetrics().density>800){
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            view.findViewById(R.id.rec_contenedor).setLayoutParams(params);
        }

        // The first load runs with no tag on txtCategoria, so it covers all categories.
        new RequestBD().execute();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // cancel(false) does not interrupt doInBackground, but a cancelled AsyncTask skips
        // onPostExecute, so the destroyed views are not updated.
        if(task != null) task.cancel(false);
        progressDialog.dismiss();
    }

    public class RequestBD extends AsyncTask<Void, Void, Object>
    {
        /**
         * Captured when the task object is created on the UI thread and then used by the
         * background thread instead of calling getActivity there.
         */
        private final FragmentActivity activity = getActivity();

        @Override
        protected void onPreExecute()
        {
            task = this;
            progressDialog.show();
            // The category is read on the UI thread before the background work starts, so
            // doInBackground uses this snapshot.
            categoria = (Categoria)txtCategoria.getTag();
        }

        @Override
        protected List<ProductoInfo> doInBackground(Void[] params) {
            // Categories are loaded once and cached on the filter modal for later openFilter
            // calls.
            if(categoriaFiltroModal.categorias == null) categoriaFiltroModal.categorias = Categoria.listAll(activity);
            List<Unidad> unidades = Unidad.listar(activity, false);
            // A null folio asks for products of every category.
            List<ProductoInfo> lista = Producto.listInfo(activity, AppConfig.getOrderInventory(activity),
                    categoria==null?null:categoria.getFolio());
            UnidadInfo actual = null;
            resumenUnidades = new ArrayList<>();
            if(lista!=null){
                // Acumula cantidad e inversión por unidad según el prefijo del nombre del producto
                for(ProductoInfo i:lista){
                    for(Unidad e:unidades){
                        if(!i.getNombre().startsWith(e.getNombre())) continue;
                        actual = null;
                        // Linear search of the summaries by unit name finds the existing
                        // accumulator, if any.
                        for(UnidadInfo info:resumenUnidades){
                            if(info.nombre.equals(e.getNombre())){actual = info;break;}
                        }
                        // The first matching product starts a unit's entry with its own quantity
                        // and investment, unclamped.
                        if(actual ==null){
                            UnidadInfo nueva = new UnidadInfo();
                            nueva.nombre = e.getNombre();
                            nueva.cantidad = i.getCantidad();
                            nueva.valor = i.getInversion();
                            resumenUnidades.add(nueva);
                        }else{
                            actual.cantidad+=i.getCantidad();
                            actual.valor+=i.getInversion();
                        }
                        break;
                    }
                }
            }

            // May be null; onPostExecute then keeps the zero default texts.
            return lista;
        }

        public Categoria categoria;
        public ArrayList<UnidadInfo> resumenUnidades;
        @Override
        protected void onPostExecute(Object lista)
        {
            // Line breaks in the string resources become <br> because Html.fromHtml treats plain
            // newlines as whitespace.
            String titulo_total = getString(R.string.articulos).replaceAll("\n","<br>");
            String titulo_productos = getString(R.string.products_no_stock).replaceAll("\n","<br>");
            String titulo_inversion = getString(R.string.inversion_total).replaceAll("\n","<br>");
            String titulo_ventas = getString(R.string.ventas_total).replaceAll("\n","<br>");
            String titulo_ganancia = getString(R.string.ganancia_total).replaceAll("\n","<br>");

            // Textos por defecto cuando no hay información
            String html_total = "<small>"+titulo_total+"</small><br><label><b>0.0</b></label>";
            String html_productos = "<small>"+titulo_productos+"</small><br><label><b>0.0</b></label>";
            String html_inversion = "<small>"+titulo_inversion+"</small><br><label><b>"+simboloMoneda+"0.0</b></label>";
            String html_ventas="<small>"+titulo_ventas+"</small><br><label><b>"+simboloMoneda+"0.0</b></label>";
            String html_ganancia="<small>"+titulo_ganancia+"</small><br><label><b>"+simboloMoneda+"0.0</b></label>";

            List<ProductoInfo> productos = (List<ProductoInfo>)lista;
            if(productos!=null){
                int no_stock = 0;
                double inversion = 0;
                double venta = 0;
                for(ProductoInfo e:productos){
                    // Negative investment or sales of a single product are clamped to zero before
                    // summing. For example, investments 50 and -10 total 50. The profit is venta
                    // minus inversion and can be negative.
                    inversion+=Math.max(e.getInversion(),0);
                    venta+=Math.max(e.getVentas(),0);
                    Log.d("traza",""+Math.max(e.getVentas(),0));
                    // A product counts as out of stock when its quantity is at or below its
                    // reserve; quantity 2 with reserve 2 counts.
                    if(e.getCantidad()<=e.getReserva())no_stock++;
                }
                // Counts are cast to double so they pass through the same decimal format as the
                // money values.
                html_total="<small>"+titulo_total+"</small><br><label><b>"+formatoDecimal.format.format((double) productos.size())+"</b></label>";
                html_productos = "<small>"+titulo_productos+"</small><br><label><b>"+formatoDecimal.format.format((double) no_stock)+"</b></label>";
                html_inversion = "<small>"+titulo_inversion+"</small><br><label><b>"+simboloMoneda+formatoDecimal.format.format(inversion)+"</b></label>";
                html_ventas="<small>"+titulo_ventas+"</small><br><label><b>"+simboloMoneda+formatoDecimal.format.format(venta)+"</b></label>";
                html_ganancia="<small>"+titulo_ganancia+"</small><br><label><b>"+simboloMoneda+formatoDecimal.format.format(venta-inversion)+"</b></label>";
            }
            txtTotalProductos.setText(Html.fromHtml(html_total, Html.FROM_HTML_MODE_COMPACT));
            txtAgotados.setText(Html.fromHtml(html_productos, Html.FROM_HTML_MODE_COMPACT));
            txtInversion.setText(Html.fromHtml(html_inversion, Html.FROM_HTML_MODE_COMPACT));
            txtVentas.setText(Html.fromHtml(html_ventas, Html.FROM_HTML_MODE_COMPACT));
            txtGanancia.setText(Html.fromHtml(html_ganancia, Html.FROM_HTML_MODE_COMPACT));
            // The grid receives the raw result, which may be null, and the PDF export later reads
            // these items.
            List<ProductoInfo> ls = (List<ProductoInfo>)lista;
            ((AdapterProductosInfo)gridProductos.getAdapter()).items = ls;
            ((AdapterProductosInfo)gridProductos.getAdapter()).notifyDataSetChanged();
            // With no tag set, the label says all categories; otherwise it shows the category name
            // from the tag.
            if(txtCategoria.getTag()==null)txtCategoria.setText(getString(R.string.todas_las_categorias));
            else txtCategoria.setText(getString(R.string.categoria)+": "+((Categoria)txtCategoria.getTag()).getNombre());
            // The unit summaries are rebuilt on every load, and the PDF export also reads this
            // list.
            unidadAdapter.unidades = resumenUnidades;
            unidadAdapter.notifyDataSetChanged();
            progressDialog.dismiss();
        }
    }

    /**
     * Feeds the horizontal list with one cell per unit summary, showing its name, summed quantity
     * and summed value.
     */
    public class UnidadAdapter extends RecyclerView.Adapter<UnidadAdapter.ViewHolder>{
        @Override
        public UnidadAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_unidad_resume, parent, false);
            return new UnidadAdapter.ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(UnidadAdapter.ViewHolder holder, int position) {
            UnidadInfo info = unidades.get(position);
            holder.nombre.setText(info.nombre);
            holder.cantidad.setText("#"+formatoDecimal.format.format(info.cantidad));
            // Negative unit totals are shown as zero here, while the list itself keeps the
            // unclamped sums.
            holder.valor.setText(simboloMoneda+formatoDecimal.format.format(Math.max(info.valor, 0)));        }

        @Override
        public int getItemCount() {
            // The list is null until the first load finishes, so the adapter reports no items
            // until then.
            return unidades==null?0:unidades.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder{
            public final TextView nombre;
            public final TextView cantidad;
            public final TextView valor;
            public ViewHolder(View itemView) {
                super(itemView);

                nombre = itemView.findViewById(R.id.txt_nombre);
                cantidad =itemView.findViewById(R.id.txt_cantidad);
                valor = itemView.findViewById(R.id.txt_valor);
            }
        }

        public ArrayList<UnidadInfo> unidades;

    }

    /**
     * Accumulator for one unit: cantidad and valor are the summed quantities and investments of
     * the products assigned to it by name prefix.
     */
    public class UnidadInfo {
        public String nombre;
        public double cantidad;
        public double valor;
    }
}
