/*
 * Shows the purchase orders in a grid and lets the user narrow it to all orders, one folio, one
 * day or one supplier. It also opens a full-screen detail dialog for each order, where the order
 * can be printed, deleted, edited, or have its payment method and note changed. onCreateView
 * builds the number formatter, the progress dialog and the three modals, and onViewCreated wires
 * the grid and starts the first RequestBD load. Each RequestBD fills the grid adapter on the main
 * thread and then chains a RequestBDProveedores, which fills the shared proveedores list that the
 * supplier filter reads. Changes made in the detail dialog are written through the order's own
 * methods, after which the adapter is redrawn in place or the whole list is reloaded.
 */
package com.solsavel.minegocio.fragment.inventario;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.adapter.AdapterListVentasCompras;
import com.solsavel.minegocio.modal.CompraPagadaEditarModal;
import com.solsavel.minegocio.modal.FormaPagoListModal;
import com.solsavel.minegocio.modal.SimpleTextoModal;
import com.solsavel.minegocio.modelo.CompraPedido;
import com.solsavel.minegocio.modelo.CompraProducto;
import com.solsavel.minegocio.modelo.Evento;
import com.solsavel.minegocio.modelo.FormaPago;
import com.solsavel.minegocio.modelo.Proveedor;
import com.solsavel.minegocio.modelo.ProveedorCompraPagar;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ReportePDF;
import com.solsavel.minegocio.util.ValidarInput;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.ViewHelper;

/**
 * Serves as the click listener for the filter button and for the supplier list's close button
 * (onClick), and as the listener for grid taps (onItemClick).
 */
public class HistorialCompras extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener
{

    /**
     * Built once in onCreateView on its own inflated layout; the modal acts as its own click and
     * cancel listener.
     */
    public CompraPagadaEditarModal editModal;
    public FormaPagoListModal formaPagoModal;
    public SimpleTextoModal textModal;
    public GridView gridView;
    public FormatoDecimal formatter;

    /**
     * Shared by every background task in this fragment and by RangoReporteClickListener; each task
     * shows it in onPreExecute and dismisses it in onPostExecute.
     */
    public ProgressDialog progressDialog;
    /**
     * The list load in progress, cancelled with the view.
     */
    private RequestBD task;

    /**
     * Formats filter dates and the report range fields. Zero-padded yyyy-MM-dd with US digits
     * makes two formatted dates compare as strings in the same order as the dates themselves,
     * which RangoReporteClickListener relies on.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    public TextView filterLabel;
    public TextView emptyView;
    /**
     * Seeds the day picker; it is set to now in onViewCreated and replaced by each picked day, so
     * the picker reopens on the last chosen date.
     */
    public Calendar calendar;

    /**
     * Raw list of ProveedorCompraPagar items read by the supplier picker; null means not loaded,
     * and RequestBDProveedores fills it only in that case, so setting it to null forces a reload.
     */
    public List proveedores;



    /**
     * Public no-argument constructor, which the framework needs to re-create the fragment.
     */
    public HistorialCompras() {

    }


    // type: 0 = todas, 1 = por folio, 2 = por fecha, 3 = por proveedor
    public class RequestBD extends AsyncTask
    {
        /**
         * Selects the query in doInBackground; types 1 and 3 read clave, type 2 reads date, and
         * type 0 reads neither.
         */
        public final int type;
        public Long clave;
        public String date;
        /**
         * Captured on the main thread when the task is created, so the worker thread uses this
         * reference instead of calling getActivity itself.
         */
        private final FragmentActivity activity = getActivity();

        /**
         * Leaves date null; used for types 1 and 3.
         */
        public RequestBD(int type, Long clave) {
            this.type   = type;
            this.clave = clave;
        }
        /**
         * Leaves clave null; callers pass an empty string for type 0.
         */
        public RequestBD(int type, String date) {
            this.type   = type;
            this.date = date;
        }

        @Override
        public void onPreExecute() {
            // Recorded so onDestroyView can cancel the latest load; cancel(false) does not
            // interrupt doInBackground, but AsyncTask then skips onPostExecute.
            task = this;
            progressDialog.show();
        }

        @Override
        public Object doInBackground(Object[] objects) {

            // Payment methods are loaded only once, on the first list load, so the payment-method
            // modal already has items when a detail dialog opens it.
            if( formaPagoModal.getItems() == null )
                formaPagoModal.setItems( FormaPago.findAll( activity ) );


            // Types 1 and 3 both call findByFiltro with the same clave and differ only in the
            // filter code they pass (30 or 31); any type other than 1, 2 or 3 falls through to
            // findAll.
            if( type == 1)
                return CompraPedido.findByFiltro(activity, 30, clave);
            if( type == 3)
                return CompraPedido.findByFiltro(activity, 31, clave);

            // Passes the yyyy-MM-dd string together with the fixed arguments false, "folio" and
            // null.
            if( type == 2)
                return CompraPedido.findFiltrado(activity, date, false, "folio", null);

            return CompraPedido.findAll(activity);
        }

        @Override
        public void onPostExecute(Object result)
        {
            // The adapter's list is replaced by reference, so the delete handler later removes
            // orders from this same list object.
            List<CompraPedido> lit = (List<CompraPedido>)result;
            AdapterListVentasCompras adaptador = (AdapterListVentasCompras)gridView.getAdapter();
            adaptador.items = lit;
            adaptador.notifyDataSetChanged();


            // Dismissed before the chained supplier task shows the dialog again; that task gets no
            // clave, so it deletes nothing and only loads proveedores if it is null.
            progressDialog.dismiss();

            // Only a null result shows the empty view; an empty list hides it just like a full
            // one.
            if( lit != null)
                emptyView.setVisibility(View.GONE);
            else
                emptyView.setVisibility(View.VISIBLE);


            (new RequestBDProveedores()).execute();
        }
    }

    /**
     * Builds and shows a full-screen dialog for one order from the current state of pedido, which
     * is why the edit path can simply call it again to show updated values.
     */
    public final void showCompraDialog( final CompraPedido pedido)
    {
        final AlertDialog dialog  =  new AlertDialog.Builder( getActivity(),  R.style.AppCompatAlertDialogStyle ).create();

        final String symbol = AppConfig.getSimboloMoneda(getActivity());


        View view = LayoutInflater.from( getActivity() ).inflate( R.layout.form_ventas_pagada, null, false);

        // An order counts as paid only when its status is 1 and its pagos text is longer than 10
        // characters; this flag blocks editing and chooses between the pagada and recordatorio
        // labels.
        final boolean pagada   =  pedido.getStatus() == 1 && pedido.getPagos() != null && pedido.getPagos().length() > 10;

        TextView tv = (TextView)view.findViewById( R.id.folio  );
        ViewHelper.setConcat3( getString( R.string.hint_folio  ), " ", String.valueOf( pedido.getFolio() ),  tv );

        tv = (TextView)view.findViewById( R.id.vendedor  );
        // equals is called on the supplier name, so the name must be non-null; an empty name shows
        // the not_supported text.
        tv.setText(!pedido.getNombreProveedor().equals("") ? pedido.getNombreProveedor() : getString(R.string.not_supported));

        tv = (TextView)view.findViewById( R.id.fecha  );
        ViewHelper.setConcat3( pedido.getFecha(), " ", pedido.getHora(),  tv );


        tv = (TextView)view.findViewById(R.id.importe  );
        tv.setText( formatter.format.format( pedido.getTotal() ));


        tv = (TextView)view.findViewById( R.id.importeTipoMoneda  );
        ViewHelper.setConcat3( getString( R.string.hint_importe ), " ", symbol, tv );

        tv = (TextView)view.findViewById( R.id.importeTipoMonedaDisplay  );
        // The currency symbol is inserted into the hint_en_moneda resource as a format argument.
        tv.setText(String.format(getString(R.string.hint_en_moneda), symbol));

        tv = (TextView)view.findViewById( R.id.anticipo  );
        ViewHelper.setConcat3( getString( R.string.hint_anticipo ), " ", symbol, tv );

        tv = (TextView)view.findViewById( R.id.abono  );
        ViewHelper.setConcat3(  getString( R.string.hint_abono ), " ", symbol,  tv );


        tv = (TextView)view.findViewById( R.id.totalpagar  );
        ViewHelper.setConcat3( getString( R.string.titulo_compra_total_a_pagar ), " ", symbol, tv );


        final TextView estadoView = (TextView)view.findViewById(R.id.forma_pago  );
        // The tag records whether the order's current payment method was edited in place while the
        // dialog was open; when it is true, closing or cancelling the dialog reloads the list.
        estadoView.setTag( false );
        estadoView.setText( pedido.getFormaPago() == null ?  getString( R.string.not_supported ) : pedido.getFormaPago().getNombre() );

        final TextView notaView   = (TextView)view.findViewById(R.id.nota  );
        notaView.setText( pedido.getInfo() == null || pedido.getInfo().equals( "" ) ?  getString( R.string.not_supported ) : pedido.getInfo() );


        // Receives one inflated row per purchased product, added further down.
        ViewGroup vg_productos = ((ViewGroup)view.findViewById( R.id.productos ));

        // One listener serves all eight dialog buttons and dispatches on the view id.
        OnClickListener lis =  new OnClickListener()
        {
            @Override
            public void onClick(View v) {
                switch( v.getId() ) {

                    case R.id.btn_imprimir:

                        // Any exception from building the PDF is caught and reported to the user
                        // as a message, so the dialog stays usable.
                        try {
                            (new ReportePDF( getActivity() )).buildOrderReport( pedido );
                        }catch ( Exception ex ){
                            Log.d( "traza", "error pdf" );
                            ex.printStackTrace();
                            Mensaje.showTextMessage( getActivity(), getString(R.string.imprimir_error), null );
                        }
                    break;
                    case R.id.btn_eliminar:
                        // The delete runs only after confirmation, and the database call runs on
                        // the main thread.
                        Mensaje.showConfirm( getActivity(), null, R.string.mensaje_eliminar,  new Mensaje.TaskPostMsj()
                        {
                            @Override
                            public void postMsj() {

                                // On success, proveedores is cleared so the follow-up task reloads
                                // it. A folio is passed only for orders whose status is not 1,
                                // which makes that task also delete the matching Evento rows.
                                if( pedido.delete( getActivity() ) )
                                {
                                    proveedores = null;
                                    (new RequestBDProveedores(  pedido.getStatus() == 1  ? null :  pedido.getFolio() ))
                                    .execute();

                                    AdapterListVentasCompras adaptador = (AdapterListVentasCompras)gridView.getAdapter();
                                    // Removes the order from the adapter's list instead of
                                    // reloading, so the active filter and the filter label stay as
                                    // they are.
                                    adaptador.items.remove( pedido );
                                    adaptador.notifyDataSetChanged();

                                    // Sets the AppConfig detail-update flag after the order's data
                                    // changes, as the edit path below also does.
                                    AppConfig.setAuxDetailUpdate( getActivity(), true );
                                    dialog.dismiss();
                                    Toast.makeText( getActivity(), R.string.mensaje_borrado, Toast.LENGTH_SHORT ).show();
                                }
                                else
                                    Toast.makeText( getActivity(), R.string.recover_error, Toast.LENGTH_SHORT ).show();

                            }
                        });

                        break;
                    case R.id.cancelar:

                        // Reloads the list as type 0 only if the payment method was edited in
                        // place while this dialog was open.
                        if( estadoView.getTag() != null && (boolean)estadoView.getTag() )
                            (new RequestBD( 0, "" )).execute();

                        dialog.dismiss();

                        break;
                    case R.id.editar:

                        // Orders with status 2 and paid orders only get an explanatory message.
                        // Any other order closes this dialog first, and then the edit modal opens.
                        if( pedido.getStatus() == 2 )
                            Mensaje.showMessage( getActivity(), null, R.string.editar_facturada_mensaje, null );
                        else if( pagada )
                            Mensaje.showMessage( getActivity(), null, R.string.editar_venta_pagada, null );
                        else {

                            dialog.dismiss();

                            editModal.showOrder(pedido, new CompraPagadaEditarModal.UpdateItemsTransaccion() {
                                @Override
                                public void update(final Float anticipo, final List productos) {

                                    // If either value is null, nothing is saved and the detail
                                    // dialog is simply reopened for the unchanged order.
                                    if (anticipo == null || productos == null) {
                                        showCompraDialog( pedido );
                                        return;
                                    }

                                    (new AsyncTask() {
                                        @Override
                                        protected void onPreExecute() {
                                            progressDialog.show();
                                        }

                                        @Override
                                        protected Object doInBackground(Object[] params) {
                                            // Writes the new items and total off the main thread;
                                            // the returned value is read as a boolean success
                                            // flag.
                                            return pedido.updateItemsAndTotal( getActivity(), anticipo, productos);
                                        }

                                        protected void onPostExecute(Object result) {

                                            boolean ok = (boolean)result;
                                            progressDialog.dismiss();

                                            if( ok )
                                            {
                                                AdapterListVentasCompras adaptador = (AdapterListVentasCompras)gridView.getAdapter();
                                                adaptador.notifyDataSetChanged();
                                                // Redrawing the grid is enough because the adapter
                                                // holds this same pedido instance (onItemClick
                                                // passes it straight from the adapter); the dialog
                                                // is rebuilt from its updated fields.
                                                showCompraDialog( pedido );

                                                AppConfig.setAuxDetailUpdate( getActivity(), true );
                                            }
                                            else
                                                Toast.makeText( getActivity(), R.string.mensaje_editado_error, Toast.LENGTH_LONG ).show();

                                        }
                                    }).execute();
                                }
                            });

                        }

                        break;
                    case R.id.mas_detalles:
                        // Ends the host activity with RESULT_OK and the ir_reportes extra set to
                        // true; acting on that result is left to whoever started the activity.
                        dialog.dismiss();
                        Intent intent = new Intent();
                        intent.putExtra( "ir_reportes", true );
                        getActivity().setResult( Activity.RESULT_OK, intent );
                        getActivity().finish();
                        break;
                    case R.id.pagada:

                        // Passing null clears the order's payment method; on success the label
                        // falls back to not_supported.
                        if( pedido.updateFormaPago( getActivity(), null ))
                        {
                            estadoView.setText( getString( R.string.not_supported ) );
                            AdapterListVentasCompras adaptador = (AdapterListVentasCompras)gridView.getAdapter();
                            adaptador.notifyDataSetChanged();
                        }

                        break;
                    case R.id.btn_forma_pago:
                        formaPagoModal.showForListener(new FormaPagoListModal.OnFormaPagoListener() {
                            @Override
                            public void selectFormaPago(FormaPago element) {

                                // The label and the grid change only if the stored update
                                // succeeds.
                                if( pedido.updateFormaPago( getActivity(), element ))
                                {
                                    estadoView.setText( pedido.getFormaPago().getNombre() );
                                    AdapterListVentasCompras adaptador = (AdapterListVentasCompras)gridView.getAdapter();
                                    adaptador.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void editFormaPago(FormaPago element) {

                                // Reacts only when the edited method is the one this order uses. A
                                // null name is shown as not_supported without writing to the
                                // order; otherwise the order is updated. The tag is set to true
                                // whenever the label changes, so the list reloads when the dialog
                                // closes.
                                if( (pedido.getFormaPago() != null && pedido.getFormaPago().getId() == element.getId() ))
                                {
                                    if( element.getNombre() == null ) {
                                        estadoView.setText(getString(R.string.not_supported));
                                        estadoView.setTag( true );
                                    }
                                    else if( pedido.updateFormaPago( getActivity(), element ))
                                    {
                                        estadoView.setText( pedido.getFormaPago().getNombre() );
                                        estadoView.setTag( true );
                                    }

                                }

                            }
                        });
                        break;
                    case R.id.btn_nota:
                        // The modal opens with the current note; after a successful save the label
                        // follows the same empty-or-null rule used when the dialog was first
                        // filled.
                        textModal.showForResult(pedido.getInfo(), new SimpleTextoModal.OnDone() {
                            @Override
                            public void setOnDone(String nota) {

                                if( pedido.updateInfo( getActivity(), nota ))
                                {
                                    notaView.setText( pedido.getInfo() == null || pedido.getInfo().equals( "" ) ?  getString( R.string.not_supported ) : pedido.getInfo() );
                                    AdapterListVentasCompras adaptador = (AdapterListVentasCompras)gridView.getAdapter();
                                    adaptador.notifyDataSetChanged();
                                }
                            }
                        });
                        break;

                }
            }
        };

        // Every button must exist in form_ventas_pagada, because findViewById results are used
        // without null checks.
        view.findViewById(R.id.btn_imprimir).setOnClickListener( lis );
        view.findViewById(R.id.btn_eliminar).setOnClickListener( lis );
        view.findViewById(R.id.cancelar).setOnClickListener( lis );
        view.findViewById(R.id.editar).setOnClickListener( lis );
        view.findViewById(R.id.btn_forma_pago).setOnClickListener( lis );
        view.findViewById(R.id.pagada).setOnClickListener( lis );
        view.findViewById(R.id.btn_nota).setOnClickListener( lis );
        view.findViewById(R.id.mas_detalles).setOnClickListener( lis );

        // An id of 0 skips the lookup. A supplier that is not found, or one with an empty contact,
        // also shows not_supported.
        if( pedido.getIdProveedor() != 0)
        {
            Proveedor prov = Proveedor.buscarPorFolio( getActivity(), pedido.getIdProveedor() );

            if( prov != null )
                ((TextView)view.findViewById(R.id.proveedor))
                        .setText( !prov.getContacto().equals( "" ) ? prov.getContacto() : getString( R.string.not_supported )  );
            else
                ((TextView)view.findViewById(R.id.proveedor))
                        .setText( getString( R.string.not_supported ) );

        }else
            ((TextView)view.findViewById(R.id.proveedor))
                    .setText( getString( R.string.not_supported ) );

        // Row counter that drives the alternating row background.
        int cont = 0;
        ArrayList productos = pedido.getItems();

        for( Object ven : productos) {

            CompraProducto prod =  (CompraProducto)ven;

            // Each row shows quantity, unit cost and line total; the total is cost times quantity
            // in double, for example 12.5 × 4 = 50.0.
            View vg = ViewHelper.inflateView(vg_productos, R.layout.item_reporte_venta, vg_productos, false);


            // The post-increment tests the old value, so the first row (0) keeps the default
            // background and the second, fourth and later even-numbered rows get rowColumnas.
            if( cont++ % 2 != 0)
                vg.setBackgroundColor( getActivity().getColor( R.color.rowColumnas ) );

            ((TextView)vg.findViewById(R.id.producto  )).setText( prod.getNombre() );

            ((TextView)vg.findViewById(R.id.cantidad  ))
                    .setText(  formatter.format.format( prod.getAddCantidad() ) );

            ((TextView)vg.findViewById(R.id.precio_venta ))
                    .setText(  formatter.format.format( prod.getPCompra() ) );

            ((TextView)vg.findViewById(R.id.total_venta ))
                    .setText( formatter.format.format( prod.getPCompra() * (double )prod.getAddCantidad() ) );

            vg_productos.addView( vg );
        }


        TextView labelEstado = (TextView)view.findViewById(R.id.txt_status  );

        // Status 1 hides the estado section and shows a green paid or reminder label; any other
        // status shows a red pending label together with the paid and remaining amounts.
        if( pedido.getStatus() == 1 )
        {
            view.findViewById(R.id.estado).setVisibility(View.GONE);

            labelEstado.setText( getString( pagada ? R.string.pagada : R.string.recordatorio )  );
            labelEstado.setTextColor( getActivity().getColor( R.color.ganancia_neta )  );
        }
        else {

            TextView vd_valor_pagado = ((TextView)view.findViewById( R.id.valor_pagado  ));
            TextView vd_restante     = ((TextView)view.findViewById( R.id.restante  ));

            labelEstado.setText( getString( R.string.pendiente ) );
            labelEstado.setTextColor( Color.RED );

            try {

                // pagos must be a JSON array of objects that each hold a numeric "p". For
                // [{"p":100},{"p":50}] and a total of 200, the dialog shows 150 paid and 50
                // remaining. Malformed JSON leaves both fields as the layout defines them and only
                // prints the trace.
                JSONArray arr = new JSONArray(pedido.getPagos());

                int c = arr.length();
                float valor_pagado = 0;
                // Pagos sumados del último al primero
                for( int i = 0; i < c; i++)
                    valor_pagado += (float)arr.getJSONObject(c - i - 1).getDouble( "p" );

                vd_valor_pagado.setText(formatter.format.format( valor_pagado ));
                vd_restante.setText(formatter.format.format( pedido.getTotal() - valor_pagado ));


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Back and outside-touch cancellation follow the same reload rule as the cancelar button.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if( estadoView.getTag() != null && (boolean)estadoView.getTag() )
                    (new RequestBD( 0, "" )).execute();
            }
        });

        dialog.setView(view);
        dialog.show();

        // The attributes are copied from the shown window and then widened to fill the screen in
        // both directions.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        if (dialog.getWindow() == null) {
            return;
        }
        params.copyFrom(dialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(params);

        // Replaces the default dialog background with the backgroundEventosVentanas color.
        dialog.getWindow().setBackgroundDrawable( new ColorDrawable(getActivity().getColor( R.color.backgroundEventosVentanas))  );
    }

    /**
     * The opciones id opens the filter menu; the cerrar id comes from the supplier list's close
     * button.
     */
    @Override
    public void onClick(final View v) {

        if( v.getId() == R.id.opciones )
          {

             final AlertDialog dialog  =    (new AlertDialog.Builder(getActivity())).create();

             View vDialog = LayoutInflater.from( getActivity() ).inflate( R.layout.filto_ventas, null, false);

             View.OnClickListener lis =  new OnClickListener()
                {
                     @Override
                     public void onClick(final View v)
                     {
                         // The menu closes before any choice is handled, so the early return in
                         // the supplier branch leaves no dialog open.
                         dialog.dismiss();

                         switch( v.getId() )
                         {
                             case  R.id.dia: {

                                 // Opens on the day held in calendar, which is now on first use
                                 // and the last picked day afterwards.
                                 DatePickerDialog datePicker = new DatePickerDialog( getActivity(), new DatePickerDialog.OnDateSetListener()
                                 {
                                     @Override
                                     public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                                         // Acts only while the picker's view is on screen. The
                                         // picked day becomes the new seed and, formatted as
                                         // yyyy-MM-dd, the type 2 filter.
                                         if( view.isShown() ){
                                             calendar = new GregorianCalendar(year, monthOfYear, dayOfMonth);
                                             String date = dateFormat.format(calendar.getTime());
                                             filterLabel.setText( date );
                                             filterLabel.setCompoundDrawablesWithIntrinsicBounds( R.drawable.ic_date_range_black_48dp, 0, 0, 0);
                                             (new RequestBD( 2, date )).execute();
                                         }

                                     }
                                 }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) );

                                 datePicker.setTitle( getString( R.string.seleccionar_fecha ) );
                                 datePicker.show();

                                 break;
                             }
                             case  R.id.buscar_folio: {

                                 // Small dialog that asks for a folio number.
                                 AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
                                 View vFolio = LayoutInflater.from( getActivity() ).inflate( R.layout.alert_folio, null, false);
                                 final EditText folioText = (EditText)vFolio.findViewById(R.id.txt_folio);
                                 builder.setView( vFolio );
                                 final AlertDialog dialogFolio = builder.create();

                                 vFolio.findViewById(R.id.opciones).setOnClickListener( new View.OnClickListener() {
                                     @Override
                                     public void onClick(View v) {

                                         dialogFolio.dismiss();

                                         // The only button wired here has this id, so the check
                                         // always passes; blank or non-numeric input just closes
                                         // the dialog and leaves the current list as it is.
                                         if( v.getId() == R.id.opciones )
                                         {
                                             String folio = folioText.getText().toString();

                                             if( !ValidarInput.isBlank( folio ) && ValidarInput.isNumeric( folio ) )
                                             {
                                                 filterLabel.setCompoundDrawablesWithIntrinsicBounds( R.drawable.ic_folio_black_48dp, 0, 0, 0);
                                                 filterLabel.setText( getString( R.string.titulo_folio ) + ": " + folio );
                                                 (new RequestBD( 1, Long.valueOf( Long.parseLong( folio ) ) )).execute();
                                             }
                                         }
                                     }
                                 });
                                 dialogFolio.show();

                                 break;
                             }
                             case  R.id.reporte: {

                                 AlertDialog.Builder alertDialog = new AlertDialog.Builder( getActivity() );
                                 // Offers two report choices; a tap is handled by
                                 // CompraDialogListener, which is built with this fragment and the
                                 // value 1.
                                 alertDialog.setItems(new String[] { getString(R.string.reporte_compras) ,
                                                 getString(R.string.reporte_compras_rango)
                                         },
                                         new CompraDialogListener(  HistorialCompras.this, 1 )     );

                                 alertDialog.show();
                             break;
                             }
                             case  R.id.hoy:

                                 // Resets the label and icon to the initial state and reloads all
                                 // orders.
                                 filterLabel.setText( R.string.ventas_todas );
                                 filterLabel.setCompoundDrawablesWithIntrinsicBounds( R.drawable.ic_event_available_black_48dp, 0, 0, 0);
                                 (new RequestBD( 0, "")).execute();

                                 break;
                             case R.id.item: {
                                 // This local copy is used only for the emptiness check; the
                                 // adapter below reads the field on every call.
                                 List proveedores =  HistorialCompras.this.proveedores;

                                 // A null or empty list, for example before the supplier task has
                                 // finished, shows a toast instead of an empty picker.
                                 if( proveedores == null || proveedores.size() == 0 ) {
                                     Toast.makeText( getActivity(), R.string.mensaje_vacio_proveedores, Toast.LENGTH_LONG ).show();
                                     return;
                                 }

                                 final AlertDialog dialogClientes;
                                 dialogClientes = new AlertDialog.Builder( getActivity() ).create();

                                 LayoutInflater inflater = LayoutInflater.from( getActivity() );
                                 View vcustomeres = inflater.inflate( R.layout.listview_customer, null, false);

                                 ListView lista   = (ListView)vcustomeres.findViewById(R.id.customer);

                                 // The close button goes to this fragment's onClick, which handles
                                 // the cerrar id by showing a message.
                                 vcustomeres.findViewById(R.id.cerrar).setOnClickListener( HistorialCompras.this );

                                 lista.setAdapter( new BaseAdapter(){
                                     @Override
                                     public int getCount() {
                                         return HistorialCompras.this.proveedores.size();
                                     }

                                     @Override
                                     public Object getItem(int position) {
                                         return HistorialCompras.this.proveedores.get(position);
                                     }

                                     @Override
                                     public long getItemId(int position) {
                                         return position;
                                     }

                                     @Override
                                     public View getView(int position, View convertView, ViewGroup parent) {

                                         // Reuses recycled row views and inflates item_proveedor
                                         // only when none is available.
                                         if ( convertView == null )
                                             convertView = ViewHelper.inflateView(parent, R.layout.item_proveedor, parent, false);

                                         ProveedorCompraPagar val = (ProveedorCompraPagar) getItem( position );

                                         // The alias is shown in the telefono field. It must be
                                         // non-null, and an empty alias shows not_has_contact.
                                         String nombre = val.nombre;
                                         String telefono = val.alias;

                                         ((TextView)convertView.findViewById(R.id.nombre)).setText( nombre );

                                         if( !telefono.equals("") )
                                             ((TextView)convertView.findViewById(R.id.telefono)).setText( telefono );
                                         else
                                             ((TextView)convertView.findViewById(R.id.telefono)).setText( R.string.not_has_contact );

                                         ViewHelper.setTextConcat( "#",
                                                 String.valueOf( val.numVentas ),
                                                 ((TextView)convertView.findViewById(R.id.ventas_cantidad) ) );

                                         return convertView;
                                     }
                                 });

                                 lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                     @Override
                                     public void onItemClick( AdapterView<?> lista, View view, int position, long id) {
                                         dialogClientes.dismiss();

                                         // The picked supplier's name becomes the filter label,
                                         // and its id becomes the clave of a type 3 load.
                                         ProveedorCompraPagar proveedor = (ProveedorCompraPagar)lista.getAdapter().getItem( position );

                                         filterLabel.setCompoundDrawablesWithIntrinsicBounds( R.drawable.ic_perm_contact_calendar_black_48dp, 0, 0, 0);
                                         filterLabel.setText( proveedor.nombre );
                                         (new RequestBD( 3, Long.valueOf( proveedor.id ) )).execute();

                                     }
                                 });
                                 dialogClientes.setView(vcustomeres);
                                 dialogClientes.show();
                                 break;
                             }
                         }
                     }
                };

                vDialog.findViewById(R.id.hoy).setOnClickListener( lis );
                vDialog.findViewById(R.id.dia).setOnClickListener( lis );
                vDialog.findViewById(R.id.buscar_folio).setOnClickListener( lis );
                vDialog.findViewById(R.id.reporte).setOnClickListener( lis );
                vDialog.findViewById(R.id.item).setOnClickListener( lis );

                dialog.setView(vDialog);
                dialog.show();

            }else if( v.getId() == R.id.cerrar)
                  Mensaje.showMessage( getActivity(), null, R.string.titulo_reporte_proveedores, null);
    }



    /**
     * Loads the supplier list when it is not cached and, when given a folio, deletes the Evento
     * rows found for it. It never changes the grid, and its result is always null.
     */
    public class RequestBDProveedores extends AsyncTask
    {
        public Long clave;
        /**
         * Captured on the main thread at construction, for use in doInBackground.
         */
        private final FragmentActivity activity = getActivity();

        public RequestBDProveedores(Long clave ) {
            this.clave = clave;
        }
        /**
         * Leaves clave null, so only the supplier list is loaded.
         */
        public RequestBDProveedores() { }


        @Override
        public void onPreExecute() {
            progressDialog.show();
        }

        @Override
        public Object doInBackground(Object[] params)
        {
            // Uses the cached list when present; the delete handler clears it beforehand to force
            // this reload.
            if( proveedores == null )
                proveedores = Proveedor.listarConCompras(activity);

            // A key is set only by the delete handler. It is stored as a string along with tipo 2
            // and tipoPago 2, and every event that findEventos returns for query 3 with these
            // values is deleted.
            if( clave != null ) {
                ContentValues val = new ContentValues();
                val.put("clave", String.valueOf( clave ));
                val.put("tipo", 2);
                val.put("tipoPago", 2);

                List<Evento> eventos =  Evento.findEventos( activity, 3, val );
                if( eventos != null )
                {
                    for ( Evento e : eventos)
                        e.delete( activity  );

                }
            }

            return null;
        }

        @Override
        public void onPostExecute(Object result)
        {

            // Only closes the progress dialog; the picker reads proveedores directly when it
            // opens.
            progressDialog.dismiss();

        }
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The decimal format type is read from AppConfig once per view creation and shared with
        // the edit modal.
        int formato = AppConfig.getTipoFormato(getActivity());
        formatter = new FormatoDecimal(formato);

        progressDialog   = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.mensaje_carga_progress));
        // The user cannot dismiss the dialog, so only a task's onPostExecute or onDestroyView
        // closes it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);


        // The edit modal is built with the value 0 and gets its container, total label and buttons
        // from modal_compra_pagada_editar before setView.
        editModal        = new CompraPagadaEditarModal(  getActivity() , 0 );
        View modalView = LayoutInflater.from( getActivity() ).inflate( R.layout.modal_compra_pagada_editar, null, false);
        editModal.itemsContainer = (ViewGroup)modalView.findViewById( R.id.productos );
        editModal.totalText = (TextView)modalView.findViewById( R.id.txt_total );
        (editModal.saveButton = (ImageButton)modalView.findViewById( R.id.ok )).setOnClickListener( editModal );
        modalView.findViewById( R.id.cancelar ).setOnClickListener( editModal );
        // Shares the fragment's formatter, so amounts in the modal are formatted the same way as
        // in the list.
        editModal.decimalFormat = formatter;
        editModal.setOnCancelListener( editModal );
        editModal.setView( modalView );

        // Its items stay unset until the first RequestBD fills them in doInBackground.
        formaPagoModal   = new FormaPagoListModal( getActivity() );

        textModal        = new SimpleTextoModal(getActivity());
        // Notes are limited to 200 characters and use a multi-line text input that capitalizes
        // sentences.
        textModal.setMaxLength(200);
        textModal.setHintText(  getString( R.string.hin_nota_text ) );
        textModal.input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        textModal.setInputMode( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE );

        return inflater.inflate( R.layout.list_ventas, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // These views must be assigned before the first RequestBD starts, because its
        // onPostExecute writes to gridView and emptyView.
        emptyView = view.findViewById(R.id.vacio);

        (gridView = (GridView)view.findViewById(R.id.list))
                .setAdapter(  new AdapterListVentasCompras(getActivity(), 2) );
        // The adapter is created empty; its items are set by each RequestBD.
        gridView.setOnItemClickListener( this );

        filterLabel = view.findViewById(R.id.txt_fecha_actual);
        view.findViewById(R.id.opciones).setOnClickListener( this );

        // Starts the day picker on today's date until a day is chosen.
        calendar = Calendar.getInstance();

        // Starts in the same state the "hoy" menu choice produces: the all-orders label, its icon
        // and a type 0 load.
        filterLabel.setText( R.string.ventas_todas );
        filterLabel.setCompoundDrawablesWithIntrinsicBounds( R.drawable.ic_event_available_black_48dp, 0, 0, 0);
        (new RequestBD( 0, "")).execute();
    }

    @Override
    public void onDestroyView()
    {
        // Cancels the last started list load so its onPostExecute does not run after the views are
        // gone, and closes the progress dialog in case a task still had it open.
        super.onDestroyView();
        if( task != null ) task.cancel(false);
        progressDialog.dismiss();
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // Passes the adapter's own instance, so edits made in the dialog show up in the grid after
        // notifyDataSetChanged.
        showCompraDialog(  (CompraPedido) adapterView.getAdapter().getItem(position));

    }


}
