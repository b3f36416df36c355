/*
 * Shows products ranked by sales and profit for a date range and an optional category. The list
 * appears in a grid whose header holds the dates, the category label and an optional bar chart.
 * Restoring the view, applying a date range, picking a category or a radio change each start a new
 * RequestBD. It queries Venta.getProductosPorGanancia off the UI thread while the progress dialog
 * blocks the screen, then hands the list to AdapterTopProductos and the chart. The filter lives in
 * fechaInicial, fechaFinal and txtCategoria's tag, all saved across recreation. Menu actions
 * reorder the adapter's list in place, export it to PDF or open the date filter.
 */
package com.solsavel.minegocio.fragment.reportes;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.github.mikephil.charting.charts.BarChart;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.fragment.reportes.grafico.BarChartController;
import com.solsavel.minegocio.fragment.reportes.grafico.ValueChart;
import com.solsavel.minegocio.modal.CategoriaFiltroModal;
import com.solsavel.minegocio.modelo.Categoria;
import com.solsavel.minegocio.modelo.ItemTopProducto;
import com.solsavel.minegocio.modelo.Venta;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ReportePDF;
import com.solsavel.minegocio.util.ToolsImage;
import com.solsavel.minegocio.view.HeaderGridView;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import unnamed.CalendarFactory;
import unnamed.DatePickerHelper;
import unnamed.ViewHelper;

public class ReporteTopProductos extends Fragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener
{
    /**
     * One shared formatter turns every date into its yyyy-MM-dd text, both for the header views
     * and for the query strings built in RequestBD.doInBackground; the US locale keeps the digits
     * the same whatever the device language.
     */
    public final SimpleDateFormat formatoFecha = new SimpleDateFormat( "yyyy-MM-dd", Locale.US );
    public TextView txtFechaInicial, txtFechaFinal, txtVacio;
    public FormatoDecimal formato;
    public Calendar fechaInicial, fechaFinal;
    public CategoriaFiltroModal modalCategorias;
    public AdapterTopProductos adapter;
    public TextView txtCategoria;
    public ProgressDialog progressDialog;
    /**
     * Holds the most recently started RequestBD, set in its onPreExecute, so that onDestroyView
     * can cancel it; earlier tasks are no longer referenced here.
     */
    private RequestBD task;
    public String currency;
    public BarChartController chartController;

    @Override
    public void onCreateOptionsMenu( Menu menu, MenuInflater inflater )
    {
        // The item ids 100, 200 and 300 are the values onOptionsItemSelected matches to choose
        // sort, PDF export and date filter.
        menu.add( 0, 100, 100, R.string.ordenar )
                .setIcon( R.drawable.ic_sort )
                .setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );

        menu.add( 0, 200, 200, "PDF" )
                .setIcon( R.drawable.ic_pdf )
                .setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );

        menu.add( 0, 300, 300, R.string.aplicar_filtro )
                .setIcon( R.drawable.ic_calendar_actionbar )
                .setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        // Without this call the fragment is not asked to build the options menu, and
        // onCreateOptionsMenu never runs.
        setHasOptionsMenu( true );
        progressDialog = new ProgressDialog( getActivity() );
        progressDialog.setMessage( getString( R.string.obteniendo_datos_reporte ) );
        // The dialog cannot be dismissed by the user, so the screen stays blocked while RequestBD
        // runs. Only onPostExecute or onDestroyView dismisses it.
        progressDialog.setCancelable( false );
        progressDialog.setCanceledOnTouchOutside( false );
        // Currency symbol and number format are read once per view and reused by the adapter rows
        // and the chart controller.
        currency = AppConfig.getSimboloMoneda( getActivity() );
        formato = new FormatoDecimal( AppConfig.getTipoFormato( getActivity() ) );
        modalCategorias = new CategoriaFiltroModal( getActivity() );

        return inflater.inflate( R.layout.fragment_reportes_generico, container, false );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        if ( item.getItemId() == 100 )
        {
            AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
            String opcions[] = new String[]{getString( R.string.nombre ), getString( R.string.ganancia ),
                    getString( R.string.txt_ventas )};

            builder.setTitle( R.string.ordenar_reporte );
            builder.setItems( opcions, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick( DialogInterface dialogInterface, int posicion )
                {
                    // Sorting works on the adapter's own list in place, so the grid and later PDF
                    // exports follow the new order, while the chart keeps the order it was given
                    // in onPostExecute.
                    List<ItemTopProducto> lista = adapter.items;

                    // With no loaded data there is nothing to sort, and the dialog simply closes.
                    if ( lista == null || lista.size() == 0 )
                    {
                        return;
                    }

                    switch ( posicion )
                    {
                        case 0:
                            Collections.sort( lista, new Comparator<ItemTopProducto>()
                            {
                                @Override
                                public int compare( ItemTopProducto itemTopProducto, ItemTopProducto itemTopProducto2 )
                                {
                                    // Option 0 sorts names in ascending String order, which is
                                    // case-sensitive.
                                    return itemTopProducto.nombre.compareTo( itemTopProducto2.nombre );
                                }
                            } );
                            break;
                        case 1:
                            Collections.sort( lista, new Comparator<ItemTopProducto>()
                            {
                                @Override
                                public int compare( ItemTopProducto itemTopProducto, ItemTopProducto itemTopProducto2 )
                                {
                                    double numero1 = itemTopProducto.ganancia;
                                    double numero2 = itemTopProducto2.ganancia;
                                    // Multiplying by -1 reverses the order so the largest profit
                                    // comes first; for profits 50 and 20, Double.compare gives 1,
                                    // negated to -1, so 50 is placed before 20.
                                    return ( Double.compare( numero1, numero2 ) * -1 );
                                }
                            } );
                            break;
                        case 2:
                            Collections.sort( lista, new Comparator<ItemTopProducto>()
                            {
                                @Override
                                public int compare( ItemTopProducto itemTopProducto, ItemTopProducto itemTopProducto2 )
                                {
                                    double numero1 = itemTopProducto.venta;
                                    double numero2 = itemTopProducto2.venta;
                                    // Same descending rule as for profit, applied to the sales
                                    // amount.
                                    return ( Double.compare( numero1, numero2 ) * -1 );
                                }
                            } );
                            break;
                    }

                    adapter.notifyDataSetChanged();
                }
            } );

            builder.show();

            return true;
        }
        else if ( item.getItemId() == 200 )
        {
            ReportePDF reportePDF = new ReportePDF( getActivity() );
            try
            {
                // The PDF takes the dates as displayed in the header and the rows in their current
                // adapter order, so a sort chosen just before export is kept.
                reportePDF.printProductosPdf( txtFechaInicial.getText().toString(), txtFechaFinal.getText().toString(), adapter.items );
                return true;
            }
            catch ( Exception e )
            {
                Mensaje.showMessage( getActivity(), null, R.string.error_reporte, null );
                e.printStackTrace();
                // Both the success and failure paths report the menu item as handled, so the event
                // never reaches the superclass.
                return true;
            }
        }
        else if ( item.getItemId() == 300 )
        {
            // The dialog edits working copies of the dates; fechaInicial and fechaFinal change
            // only when the apply button passes validation.
            AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );
            AlertDialog dialogo = builder.create();
            View vista = LayoutInflater.from( getActivity() ).inflate( R.layout.modal_filtro_fecha, null, false );
            TextView txtFechaInicio = (TextView) vista.findViewById( R.id.txtFechaInicio );
            TextView txtFechaFin = (TextView) vista.findViewById( R.id.txtFechaFin );
            View btnAplicarFiltro = vista.findViewById( R.id.btnAplicarFiltro );

            ViewHelper.formatDate( fechaInicial, formatoFecha, txtFechaInicio );
            txtFechaFin.setText( formatoFecha.format( fechaFinal.getTime() ) );

            // Starts at the current instant, which also gives the picker's first displayed date,
            // and is then changed by the DatePickerHelper calls before becoming the picker's
            // minimum date.
            final Calendar fechaMinimaSistema = Calendar.getInstance();

            // An array is used because the anonymous listeners below cannot reassign captured
            // locals but can replace array slots; index 0 is the pending start and index 1 the
            // pending end.
            final Calendar[] fechasFiltro = {fechaInicial, fechaFinal};

            final DatePickerDialog dialogDate = new DatePickerDialog( getActivity(),
                    new DatePickerDialog.OnDateSetListener()
                    {
                        @Override
                        public void onDateSet( DatePicker vista, int anio, int mes, int dia )
                        {
                            // Acts only when the picker view is on screen; the tag set by
                            // showWithTag tells which field is being edited, 1 for the start date
                            // and 2 for the end date.
                            if ( vista.isShown() )
                            {
                                // The new calendar carries the chosen day at midnight, replacing
                                // whatever time of day the previous date had.
                                GregorianCalendar cal = new GregorianCalendar( anio, mes, dia );
                                int idReferencia = (int) vista.getTag();

                                if ( idReferencia == 1 )
                                {
                                    ViewHelper.formatDate( cal, formatoFecha, txtFechaInicio );
                                    fechasFiltro[0] = cal;

                                }
                                else if ( (int) vista.getTag() == 2 )
                                {
                                    ViewHelper.formatDate( cal, formatoFecha, txtFechaFin );
                                    fechasFiltro[1] = cal;
                                }
                            }
                        }
                    }, fechaMinimaSistema.get( Calendar.YEAR ),
                    fechaMinimaSistema.get( Calendar.MONTH ),
                    fechaMinimaSistema.get( Calendar.DAY_OF_MONTH ) );

            DatePickerHelper.setFieldsToMaximum( fechaMinimaSistema, 11, 11, 12, 12 );
            DatePickerHelper.setFieldsToMaximum( fechaMinimaSistema, 13, 13, 14, 14 );

            DatePickerHelper.setFieldAndMinimum( fechaMinimaSistema, 11,
                    DatePickerHelper.applyMaxDateAndShift( fechaMinimaSistema, dialogDate.getDatePicker(), 1, -1, 11 ), 12, 12 );
            DatePickerHelper.setFieldsToMinimum( fechaMinimaSistema, 13, 13, 14, 14 );

            DatePicker datePicker = dialogDate.getDatePicker();

            // Days earlier than the adjusted fechaMinimaSistema cannot be chosen in the picker.
            datePicker.setMinDate( fechaMinimaSistema.getTimeInMillis() );

            View.OnClickListener onClickListener = new View.OnClickListener()
            {
                @Override
                public void onClick( View view )
                {
                    switch ( view.getId() )
                    {
                        case R.id.txtFechaFin:

                            if ( fechaFinal != null )
                            {
                                // Opens the picker on the pending end date rather than on today,
                                // so reopening it shows the last choice.
                                dialogDate.getDatePicker().updateDate( fechasFiltro[1].get( Calendar.YEAR ),
                                        fechasFiltro[1].get( Calendar.MONTH ), fechasFiltro[1].get( Calendar.DAY_OF_MONTH ) );
                            }

                            DatePickerHelper.showWithTag( 2, dialogDate.getDatePicker(), dialogDate );

                            break;
                        case R.id.txtFechaInicio:

                            if ( fechaInicial != null )
                            {
                                dialogDate.getDatePicker().updateDate( fechasFiltro[0].get( Calendar.YEAR ),
                                        fechasFiltro[0].get( Calendar.MONTH ), fechasFiltro[0].get( Calendar.DAY_OF_MONTH ) );
                            }

                            DatePickerHelper.showWithTag( 1, dialogDate.getDatePicker(), dialogDate );

                            break;
                        case R.id.btnAplicarFiltro:

                            // A start later than the end is rejected with a toast and the dialog
                            // stays open; equal days pass, since after() is false for identical
                            // instants.
                            if ( fechasFiltro[0].after( fechasFiltro[1] ) )
                            {
                                Toast.makeText( getActivity(), R.string.indicar_fecha_correcta, Toast.LENGTH_LONG ).show();
                                return;
                            }

                            // The pending dates become the report's filter only here, before the
                            // header text is refreshed and a new query starts.
                            fechaInicial = fechasFiltro[0];
                            fechaFinal = fechasFiltro[1];

                            String fecha1 = formatoFecha.format( fechaInicial.getTime() );
                            String fecha2 = formatoFecha.format( fechaFinal.getTime() );

                            txtFechaInicial.setText( fecha1 );
                            txtFechaFinal.setText( fecha2 );

                            new RequestBD().execute();

                            // The dialog closes right after the task starts; the progress dialog
                            // shown by onPreExecute then covers the screen.
                            dialogo.dismiss();

                            break;
                    }
                }
            };

            txtFechaFin.setOnClickListener( onClickListener );
            txtFechaInicio.setOnClickListener( onClickListener );
            btnAplicarFiltro.setOnClickListener( onClickListener );

            dialogo.setView( vista );
            dialogo.show();

            return true;
        }

        return super.onOptionsItemSelected( item );
    }

    @Override
    public void onViewCreated( View view, @Nullable Bundle savedInstance )
    {
        // The header view holds the date labels, the category label and the chart; it scrolls with
        // the grid as its first item.
        View headView = LayoutInflater.from( getActivity() ).inflate( R.layout.view_reporte_top_productos, null, false );
        HeaderGridView gridView = (HeaderGridView) view.findViewById( R.id.gridView );
        txtFechaInicial = (TextView) headView.findViewById( R.id.txtFechaInicio );
        txtFechaFinal = (TextView) headView.findViewById( R.id.txtFechaFin );
        txtVacio = (TextView) view.findViewById( R.id.txtVacio );
        adapter = new AdapterTopProductos();
        txtCategoria = (TextView) headView.findViewById( R.id.txtCategoria );

        gridView.addHeaderView( headView );
        gridView.setAdapter( adapter );

        view.findViewById( R.id.btnFiltrarCategoria ).setOnClickListener( this );

        // The chart is optional: when the setting is off, chartController stays null and
        // onPostExecute skips all chart work.
        if ( AppConfig.getGraficaReporte( getActivity() ) )
        {
            // Cargamos el controller con el tipo y formato de moneda
            chartController = new BarChartController( currency, formato );
            chartController.setupChart( (BarChart) headView.findViewById( R.id.grafico ) );
        }
        else
        {
            headView.findViewById( R.id.grafico ).setVisibility( View.GONE );
        }
    }

    @Override
    public void onViewStateRestored( @Nullable Bundle savedInstanceState )
    {
        super.onViewStateRestored( savedInstanceState );

        // A fresh start gets a default range ending today and starting one month earlier; a
        // recreated view takes the saved dates and category instead.
        if ( savedInstanceState == null )
        {
            // The start date has its seconds and milliseconds cleared after the helper sets its
            // other fields, and then moves back one month.
            Calendar fecha1Default = CalendarFactory.createWithFields( Calendar.HOUR_OF_DAY, 0, 12, 0 );
            fecha1Default.set( Calendar.SECOND, 0 );
            fecha1Default.set( Calendar.MILLISECOND, 0 );
            fecha1Default.add( Calendar.MONTH, -1 );

            Calendar fecha2Default = Calendar.getInstance();
            // For the end date only the 12-hour HOUR field, minutes and seconds are zeroed;
            // milliseconds keep their current value.
            fecha2Default.set( Calendar.HOUR, 0 );
            fecha2Default.set( Calendar.MINUTE, 0 );
            fecha2Default.set( Calendar.SECOND, 0 );

            fechaInicial = fecha1Default;
            fechaFinal = fecha2Default;
        }
        else
        {
            fechaInicial = (Calendar) savedInstanceState.getSerializable( "fecha_inicial" );
            fechaFinal = (Calendar) savedInstanceState.getSerializable( "fecha_final" );
            // The selected category is kept as the tag of txtCategoria, which RequestBD reads as
            // the category filter; a null tag means all categories.
            txtCategoria.setTag( savedInstanceState.getParcelable( "categoria" ) );
        }

        String fecha1 = formatoFecha.format( fechaInicial.getTime() );
        String fecha2 = formatoFecha.format( fechaFinal.getTime() );

        txtFechaInicial.setText( fecha1 );
        txtFechaFinal.setText( fecha2 );

        // The first load runs here, after the dates are set, because RequestBD formats
        // fechaInicial and fechaFinal and would fail if they were still null.
        new RequestBD().execute();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // cancel(false) lets a running query finish but, by AsyncTask's rules, onPostExecute is
        // then not called, so the finished task no longer updates views that are gone.
        if ( task != null ) task.cancel( false );
        // Dismissing here keeps the non-cancelable dialog from outliving its fragment's view.
        progressDialog.dismiss();
    }

    @Override
    public void onSaveInstanceState( Bundle outState )
    {
        outState.putSerializable( "fecha_inicial", fechaInicial );
        outState.putSerializable( "fecha_final", fechaFinal );
        // The category may be null when no filter is chosen; restoring then leaves the tag null
        // and shows all categories.
        outState.putParcelable( "categoria", (Categoria) txtCategoria.getTag() );
    }

    @Override
    public void onCheckedChanged( RadioGroup radioGroup, int i )
    {
        new RequestBD().execute();
    }

    @Override
    public void onClick( View v )
    {
        if ( v.getId() != R.id.btnFiltrarCategoria ) return;

        modalCategorias.openFilter( new CategoriaFiltroModal.OnSelectCategoria()
        {
            @Override
            public void setOnSelectCategoria( Categoria categoria )
            {
                // Storing the category in the tag both sets the filter for the next query and lets
                // onPostExecute show its name.
                txtCategoria.setTag( categoria );
                new RequestBD().execute();
            }
        } );
    }

    public class RequestBD extends AsyncTask<Void, Void, ArrayList<ItemTopProducto>>
    {
        /**
         * Captured when the task is constructed on the UI thread, so doInBackground does not call
         * getActivity from the worker thread.
         */
        private final FragmentActivity activity = getActivity();

        @Override
        protected ArrayList<ItemTopProducto> doInBackground( Void... arreglos )
        {
            // The category list for the filter modal is loaded lazily, only the first time a query
            // runs while it is still null, and kept on the shared modal for later openings.
            if ( modalCategorias.categorias == null )
            {
                modalCategorias.categorias = Categoria.listAll( activity );
            }
            SimpleDateFormat formatoFecha = ReporteTopProductos.this.formatoFecha;

            String fecha1 = formatoFecha.format( fechaInicial.getTime() );
            String fecha2 = formatoFecha.format( fechaFinal.getTime() );

            // A null idCategoria is passed when no category is selected, so the query is not
            // restricted by category.
            Long idCategoria = txtCategoria.getTag() == null ? null :
                    ( (Categoria) txtCategoria.getTag() ).getFolio();

            return Venta.getProductosPorGanancia( activity, fecha1, fecha2, idCategoria );
        }

        @Override
        protected void onPreExecute()
        {
            task = this;
            progressDialog.show();
        }

        @Override
        protected void onPostExecute( ArrayList<ItemTopProducto> topProductos )
        {
            // The progress dialog closes before the views are filled, whether or not any rows came
            // back.
            progressDialog.dismiss();

            // The empty-state text shows for a null list as well as an empty one; the adapter
            // treats null as zero rows.
            if ( topProductos != null && topProductos.size() > 0 )
            {
                txtVacio.setVisibility( View.GONE );
            }
            else
            {
                txtVacio.setVisibility( View.VISIBLE );
            }

            if ( txtCategoria.getTag() == null )
            {
                txtCategoria.setText( getString( R.string.todas_las_categorias ) );
            }
            else
            {
                txtCategoria.setText( "" + ( (Categoria) txtCategoria.getTag() ).getNombre() );
            }

            // The adapter gets the returned list itself, so a later sort from the menu reorders
            // the same list.
            ReporteTopProductos.this.adapter.items = topProductos;
            ReporteTopProductos.this.adapter.notifyDataSetChanged();


            if ( chartController == null ) return;

            if ( adapter.items == null || adapter.items.size() < 1 )
            {
                // An empty result clears the chart with zero colors and no data.
                chartController.updateData( 0, 0, null );
                return;
            }

            List<ValueChart> data = new ArrayList<>();

            if ( adapter.items != null )
            {
                for ( ItemTopProducto topVenta : adapter.items )
                {
                    // Each bar value gets the product name, a label made of the name, '\n#' and
                    // the product key, plus its sales and profit amounts.
                    data.add( new ValueChart( topVenta.nombre,
                            ViewHelper.concat3( topVenta.nombre, "\n#", topVenta.key ),
                            topVenta.venta, topVenta.ganancia ) );
                }
            }

            // Ascending order by value puts the largest entries at the end of the list.
            Collections.sort( data, new Comparator<ValueChart>()
            {
                @Override
                public int compare( ValueChart o1, ValueChart o2 )
                {
                    return Double.compare( o1.value, o2.value );
                }
            } );

            // Only the 30 largest values are charted; with 45 entries, subList(15, 45) keeps the
            // last 30, still in ascending order.
            if ( data.size() > 30 )
            {
                data = data.subList( data.size() - 30, data.size() );
            }

            chartController.updateData( getActivity().getColor( R.color.grafico_venta ),
                    getActivity().getColor( R.color.grafico_ganancia ), data );
        }
    }

    /**
     * Adaptador del reporte de top productos
     */
    public class AdapterTopProductos extends BaseAdapter
    {
        /**
         * Null until the first query completes; replaced wholesale in onPostExecute on each
         * reload.
         */
        public ArrayList<ItemTopProducto> items;

        @Override
        public int getCount()
        {
            // A null list counts as zero rows, so getItem and getView are never asked for a row
            // before data arrives.
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem( int i )
        {
            return items.get( i );
        }

        @Override
        public long getItemId( int i )
        {
            // The row position doubles as the id, so ids do not stay with a product when the list
            // is re-sorted.
            return i;
        }

        @SuppressWarnings( "all" )
        @Override
        public View getView( int i, View view, ViewGroup viewGroup )
        {
            // Recycled row views are reused; every field below is set again so no value from the
            // previous row stays visible.
            view = ( view == null ) ? ViewHelper.inflateView( viewGroup, R.layout.item_reporte_top_productos, viewGroup, false ) : view;
            ItemTopProducto item = (ItemTopProducto) getItem( i );

            TextView txtNombre = view.findViewById( R.id.txtNombre );
            TextView txtKey = view.findViewById( R.id.txtKey );
            TextView txtGanancia = view.findViewById( R.id.txtGanancia );

            txtKey.setText( item.key );
            txtNombre.setText( item.nombre );

            // Profit text is written with the currency symbol into txtGanancia, and the helper's
            // returned view is then used as the sales label.
            TextView txtVenta = (TextView) ViewHelper.setTextAndFindView( currency,
                    formato.format.format( item.ganancia ), txtGanancia, view, R.id.txtVenta );
            ViewHelper.setTextConcat( currency, formato.format.format( item.venta ), txtVenta );

            // Long names get smaller text: a 50-character name uses 12, a 40-character name 13,
            // and 35 characters or fewer use 15.
            if ( item.nombre.length() > 45 )
                txtNombre.setTextSize( 1, 12 );
            else if ( item.nombre.length() > 35 )
                txtNombre.setTextSize( 1, 13 );
            else
                txtNombre.setTextSize( 1, 15 );

            ImageView imageView = view.findViewById( R.id.imagen );

            // Las claves con "/" se codifican para usarlas como nombre de archivo
            String key = item.key;
            // For example the key "A/B" becomes "A%2FB"; if encoding throws, the image lookup uses
            // an empty key.
            if ( key.contains( "/" ) )
            {
                try
                {
                    key = URLEncoder.encode( key, "utf-8" );
                }
                catch ( Exception e )
                {
                    key = "";
                }
            }

            // The image is looked up from the "items" storage by the possibly encoded key.
            Bitmap bitmap = ToolsImage.loadImage( viewGroup.getContext(), "items", key );

            if ( bitmap != null )
            {
                imageView.setImageBitmap( bitmap );
            }
            else
            {
                // The placeholder is set whenever no bitmap is found, so a recycled row does not
                // keep the previous product's image.
                imageView.setImageResource( R.drawable.img_item_small );
            }

            return view;
        }
    }
}
