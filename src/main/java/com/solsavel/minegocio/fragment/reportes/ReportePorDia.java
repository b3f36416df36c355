/*
 * Shows, for a chosen date range, one row per day entry that combines sales, purchases, extra
 * income and extra expenses, each with its count, amount and share of the period total.
 * onCreateView sets the range, either a default one or the one restored from saved state.
 * onViewCreated formats the range as yyyy-MM-dd and starts RequestBD, which runs four model
 * queries in the background and then rebuilds the row container in onPostExecute. The range lives
 * in fechaInicial and fechaFinal. The options menu opens a dialog that edits pending copies of the
 * range and, on accept, commits them and starts a fresh RequestBD, while onDestroyView cancels the
 * latest task held in task.
 */
package com.solsavel.minegocio.fragment.reportes;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.CompraPedido;
import com.solsavel.minegocio.modelo.InEgExtra;
import com.solsavel.minegocio.modelo.Venta;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FormatoDecimal;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.CalendarFactory;
import unnamed.DatePickerHelper;
import unnamed.ViewHelper;

public class ReportePorDia extends Fragment
{
	/**
	 * Locale.US keeps the digits of the yyyy-MM-dd strings the same on any device locale; the same
	 * strings are sent to the queries and shown in both date labels.
	 */
	public final SimpleDateFormat formatoFecha = new SimpleDateFormat("yyyy-MM-dd" , Locale.US);
	
	public Calendar fechaInicial;
	public Calendar fechaFinal;
	public LinearLayout contenedorReportes;
	public TextView txtFechaInicial;
	public TextView txtFechaFinal;
	public ProgressDialog progressDialog;
	/**
	 * Set in onPreExecute, so it points only at the most recently started query.
	 */
	private RequestBD task;
	
	public String simboloMoneda;
	public FormatoDecimal formatoDecimal;


	@Override
	public View onCreateView ( LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState )
	{
		// Needed for onCreateOptionsMenu to be called, which is what adds the change-period item.
		setHasOptionsMenu ( true );
		
		// Shown by RequestBD before the queries run and dismissed when they finish or when the
		// view is destroyed; it is non-cancelable so the user can't act while a query runs.
		progressDialog = new ProgressDialog ( getActivity () );
		progressDialog.setTitle ( getString ( R.string.cargando ) );
		progressDialog.setCancelable ( false );
		progressDialog.setCanceledOnTouchOutside ( false );
		
		simboloMoneda = AppConfig.getSimboloMoneda( getActivity () );
		formatoDecimal = new FormatoDecimal( AppConfig.getTipoFormato( getActivity () ) );
		
		// On a fresh start the range defaults to an end of today and a start moved back one month;
		// on recreation the calendars stored in onSaveInstanceState under the same keys are
		// restored, so a range chosen in the dialog survives rotation.
		if(savedInstanceState == null)
		{
			Calendar calendarioInicio = CalendarFactory.createWithFields( Calendar.HOUR_OF_DAY, 0, 12, 0 );
			calendarioInicio.set( Calendar.SECOND, 0 );
			calendarioInicio.set( Calendar.MILLISECOND, 0 );
			// Calendar clamps the day when the month is shorter, e.g. a base of March 31 becomes
			// the last day of February.
			calendarioInicio.add( Calendar.MONTH, -1 );
			Calendar calendarioFinal = Calendar.getInstance();
			// Only the yyyy-MM-dd part reaches the queries, so the time fields set here matter
			// only to the start-after-end check in the change-period dialog.
			calendarioFinal.set( Calendar.HOUR, 0 );
			calendarioFinal.set( Calendar.MINUTE, 0 );
			calendarioFinal.set( Calendar.SECOND, 0 );
			fechaInicial = calendarioInicio;
			fechaFinal = calendarioFinal;
		}
		else
		{
			fechaInicial = (Calendar) savedInstanceState.getSerializable( "fecha_inicial" );
			fechaFinal = (Calendar) savedInstanceState.getSerializable( "fecha_final" );
		}
		
		return inflater.inflate( R.layout.fragment_reportes_fecha , container , false );
	}
	
	
	@Override
	public void onSaveInstanceState ( Bundle hacia )
	{
		// Calendar is Serializable, so each end of the range is stored whole and read back with
		// the same keys in onCreateView.
		hacia.putSerializable( "fecha_inicial" , fechaInicial );
		hacia.putSerializable( "fecha_final" , fechaFinal );
	}
	
	
	@Override
	public void onViewCreated ( View view , Bundle savedInstanceState )
	{
		// Views are looked up here, before the first RequestBD starts, because its onPostExecute
		// writes into contenedorReportes and the two labels are refreshed after a period change.
		contenedorReportes = (LinearLayout) view.findViewById( R.id.reportes_fecha_content_container );
		txtFechaInicial = (TextView) view.findViewById( R.id.reportes_fecha_txt_fecha_inicial );
		txtFechaFinal = (TextView) view.findViewById( R.id.reportes_fecha_txt_fecha_final );
		
		String stringFechaInicio = formatoFecha.format( fechaInicial.getTime() );
		String stringFechaFin = formatoFecha.format( fechaFinal.getTime() );
		// The request keeps its own copies of the formatted strings, so later changes to the range
		// fields don't affect a query already running.
		new RequestBD( stringFechaInicio , stringFechaFin ).execute( new Void[0] );
		
		txtFechaInicial.setText( stringFechaInicio );
		txtFechaFinal.setText( stringFechaFin );
	}
	
	
	@Override
	public void onDestroyView ()
	{
		super.onDestroyView();
		// cancel(false) lets the background queries finish but makes AsyncTask skip onPostExecute,
		// so no rows are inflated into a view that is gone; the dialog is dismissed so it doesn't
		// outlive the view.
		if ( task != null ) task.cancel( false );
		progressDialog.dismiss();
	}
	
	
	/**
	 * Each instance carries its own range strings and an AsyncTask can run only once, which is why
	 * every refresh creates a new RequestBD.
	 */
	public class RequestBD extends AsyncTask<Void, Void, JSONObject[]>
	{
		public final String fechaInicio;
		public final String fechaFin;
		/**
		 * Captured on the main thread when the task is built, so doInBackground uses this
		 * reference instead of calling getActivity from the worker thread.
		 */
		private final FragmentActivity activity = getActivity ();
		
		public RequestBD ( String inicio , String fin )
		{
			fechaInicio = inicio;
			fechaFin = fin;
		}
		
		@Override
		public void onPreExecute ()
		{
			// Registering here rather than in the constructor means task always refers to a
			// request that has actually been started.
			task = this;
			progressDialog.show();
		}
		
		@Override
		public JSONObject[] doInBackground ( Void... voids )
		{
			// Fixed slot order that onPostExecute relies on: 0 sales, 1 purchases, 2 extra income
			// (type 1), 3 extra expenses (type 2); each object is read for a "total" and a "dias"
			// array.
			JSONObject[] acomodar = new JSONObject[4];
			acomodar[0] = Venta.getJsonByFolio( activity , fechaInicio , fechaFin );
			acomodar[1] = CompraPedido.getTotalesPorDia( activity , fechaInicio , fechaFin );
			acomodar[2] = InEgExtra.getWeeklyReport( 1 , activity , fechaInicio , fechaFin );
			acomodar[3] = InEgExtra.getWeeklyReport( 2 , activity , fechaInicio , fechaFin );
			
			return acomodar;
		}
		
		@Override
		public void onPostExecute ( JSONObject[] objectJSON )
		{
			progressDialog.dismiss();
			// Clears the rows of a previous range before the new ones are added.
			contenedorReportes.removeAllViews();
			
			// Dias de la semana
			String[] diasParaVer = getResources().getStringArray( R.array.array_dias_semana );
			
			try
			{
				// Any missing key or null result throws into the catch below, which only logs,
				// leaving the container empty.
				double importeVentas = objectJSON[0].getDouble( "total" );
				JSONArray diasVentas = objectJSON[0].getJSONArray( "dias" );
				
				double importeCompras = objectJSON[1].getDouble( "total" );
				JSONArray diasCompras = objectJSON[1].getJSONArray( "dias" );
				
				double importeIngresos =  objectJSON[2].getDouble( "total" );
				JSONArray diasIngresos = objectJSON[2].getJSONArray( "dias" );
				
				double importeEgresos =  objectJSON[3].getDouble( "total" );
				JSONArray diasEgresos = objectJSON[3].getJSONArray( "dias" );
				
				
				// The sales array sets the row count; the other three arrays and the weekday names
				// are indexed by the same i, so they need at least as many entries, and an
				// out-of-range index jumps to the catch with the earlier rows kept.
				for (int i = 0; i < diasVentas.length(); i++)
				{
					View fragmento = LayoutInflater.from ( getActivity () ).inflate( R.layout.layout_reportes_fechas_elemento, contenedorReportes, false );
					
					// El nombre del día
					TextView txtDiaSemana = (TextView) fragmento.findViewById( R.id.reportes_fechas_elem_dia_semana );
					// The day's net is sales plus income minus purchases minus expenses, e.g. 500
					// + 100 - 200 - 50 = 350.
					double total = diasVentas.getJSONObject( i ).getDouble( "subtotal" ) + diasIngresos.getJSONObject( i ).getDouble( "subtotal" ) -
								   diasCompras.getJSONObject( i ).getDouble( "subtotal" ) - diasEgresos.getJSONObject( i ).getDouble( "subtotal" );
					txtDiaSemana.setText( diasParaVer[i] + "    " + simboloMoneda +  formatoDecimal.format.format ( total ) );
					
					
					// Ventas
					((TextView) fragmento.findViewById( R.id.reportes_fechas_elem_num_ventas )).setText( "# " + formatoDecimal.format.format ( diasVentas.getJSONObject( i ).getDouble( "cantidad" ) ) );
					
					// The day's share of the period's sales total, truncated to an int: 250 of
					// 1000 gives 25, 1 of 3 gives 33; when both total and subtotal are 0 the
					// division yields NaN, which the cast turns into 0.
					int progreso = (int) ((diasVentas.getJSONObject( i ).getDouble( "subtotal" ) * 100 ) / importeVentas);
					
					((TextView) fragmento.findViewById( R.id.reportes_fechas_elem_total_ventas ))
							.setText(simboloMoneda + formatoDecimal.format.format ( diasVentas.getJSONObject( i ).getDouble( "subtotal" ) ) );
					((ProgressBar) fragmento.findViewById( R.id.reportes_fechas_elem_progreso_ventas )).setProgress( progreso );
					((TextView) fragmento.findViewById( R.id.reportes_fechas_elem_porcent_ventas )).setText("%" + formatoDecimal.format.format ( (double) progreso ) );
					
					
					// Compras
					((TextView) fragmento.findViewById( R.id.reportes_fechas_elem_num_compras )).setText("# " + formatoDecimal.format.format ( diasCompras.getJSONObject( i ).getDouble( "cantidad" ) ));
					
					// Same percentage rule against the purchases total; the variable is reused for
					// each category.
					progreso = (int) ((diasCompras.getJSONObject( i ).getDouble( "subtotal" ) * 100 ) / importeCompras);
					
					((TextView) fragmento.findViewById( R.id.reportes_fechas_elem_total_compras ))
							.setText(simboloMoneda + formatoDecimal.format.format ( diasCompras.getJSONObject( i ).getDouble( "subtotal" ) ));
					((ProgressBar) fragmento.findViewById( R.id.reportes_fechas_elem_progreso_compras )).setProgress( progreso );
					((TextView) fragmento.findViewById( R.id.reportes_fechas_elem_porcent_compras )).setText("%" + formatoDecimal.format.format ( (double) progreso ) );
	
					
					// Ingresos
					((TextView) fragmento.findViewById( R.id.reportes_fechas_elem_num_ingresos )).setText( "# " + formatoDecimal.format.format ( diasIngresos.getJSONObject( i ).getDouble( "cantidad" ) )  );
					
					progreso = (int) ((diasIngresos.getJSONObject( i ).getDouble( "subtotal" ) * 100 ) / importeIngresos);
					
					((TextView) fragmento.findViewById( R.id.reportes_fechas_elem_total_ingresos ))
							.setText (simboloMoneda + formatoDecimal.format.format ( diasIngresos.getJSONObject( i ).getDouble( "subtotal" ) ) );
					((ProgressBar) fragmento.findViewById( R.id.reportes_fechas_elem_progreso_ingresos )).setProgress( progreso );
					((TextView) fragmento.findViewById( R.id.reportes_fechas_elem_porcent_ingresos )).setText("%" + formatoDecimal.format.format ( (double) progreso ) );
					
					
					// Egresos
					((TextView) fragmento.findViewById( R.id.reportes_fechas_elem_num_egresos )).setText( "# " + formatoDecimal.format.format (diasEgresos.getJSONObject( i ).getDouble( "cantidad" ) ) );
					
					progreso = (int) ((diasEgresos.getJSONObject( i ).getDouble( "subtotal" ) * 100 ) / importeEgresos);
					
					((TextView) fragmento.findViewById( R.id.reportes_fechas_elem_total_egresos ))
							.setText (simboloMoneda + formatoDecimal.format.format ( diasEgresos.getJSONObject( i ).getDouble( "subtotal" ) ));
					((ProgressBar) fragmento.findViewById( R.id.reportes_fechas_elem_progreso_egresos )).setProgress( progreso );
					((TextView) fragmento.findViewById( R.id.reportes_fechas_elem_porcent_egresos )).setText("%" + formatoDecimal.format.format ( (double) progreso ) );
					
					// Rows are added in array order, so row i carries weekday name i.
					contenedorReportes.addView ( fragmento );
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	
	
	@Override
	public void onCreateOptionsMenu ( Menu menu , MenuInflater inflater )
	{
		// The id 300 is what onOptionsItemSelected matches; SHOW_AS_ACTION_ALWAYS keeps the item
		// in the action bar.
		menu.add( 0 ,  300 ,  300 , R.string.cambiar_periodo ).setIcon( R.drawable.ic_action_cycle ).setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );
		
	}
	
	
	@Override
	public boolean onOptionsItemSelected ( MenuItem item )
	{
		switch ( item.getItemId() )
		{
			case 300:// Cambiar periodo
				
				// The dialog edits pending values only; fechaInicial and fechaFinal change only
				// when the accept button passes validation, so dismissing the dialog any other way
				// leaves the range as it was.
				final AlertDialog dialogoAlerta = new AlertDialog.Builder( getActivity() ).create();
				View cambiarFecha = LayoutInflater.from( getActivity() ).inflate( R.layout.layout_simple_dialog_cambiar_fechas, null, false );
				final TextView txtSelectFechaInicial = (TextView) cambiarFecha.findViewById( R.id.reportes_fecha_txt_fecha_inicial );
				final TextView txtSelectFechaFinal = (TextView) cambiarFecha.findViewById( R.id.reportes_fecha_txt_fecha_final );
				
				ViewHelper.formatDate( fechaInicial , formatoFecha , txtSelectFechaInicial ); //Formatear e insertar la fecha inicial existente
				txtSelectFechaFinal.setText( formatoFecha.format( fechaFinal.getTime() ) ); //Formatear e insertar la fecha final existente
				
				// The picker's initial date is read from this calendar before the DatePickerHelper
				// calls below modify it, so the picker opens on today's date and the adjusted
				// value is used only for setMinDate.
				Calendar minimaFecha = Calendar.getInstance();
				// Pending start and end, seeded with the current range; onDateSet replaces an
				// element with a new calendar instead of changing it, so picking never modifies
				// the calendars held in the fields.
				final Calendar[] cambiarCalendarioFechas = new Calendar[]{ fechaInicial , fechaFinal };
				// A single picker dialog serves both labels, and the view tag tells which one it
				// is editing.
				final DatePickerDialog dialogoFechas = new DatePickerDialog( getActivity(), new DatePickerDialog.OnDateSetListener()
				{
					@Override
					public void onDateSet ( DatePicker view , int year , int monthOfYear , int dayOfMonth  )
					{
						//Poner la fecha seleccionada en el text view correcto y actualizar el valor en el arreglo de Calendarios
						if(view.isShown())
						{
							// The new calendar has its time fields at midnight of the picked day.
							GregorianCalendar nuevoCalendario = new GregorianCalendar(year, monthOfYear, dayOfMonth);
							// The tag is compared with the 1 and 2 that the click handler passes
							// to showWithTag for the start and end labels.
							if((Integer)view.getTag( ) == 1 ){
								ViewHelper.formatDate( nuevoCalendario , formatoFecha , txtSelectFechaInicial );
								cambiarCalendarioFechas[0] = nuevoCalendario;
							}else if((Integer)view.getTag() == 2) {
								ViewHelper.formatDate( nuevoCalendario, formatoFecha, txtSelectFechaFinal);
								cambiarCalendarioFechas[1] = nuevoCalendario;
							}
						}
					}
				}, minimaFecha.get( Calendar.YEAR ),minimaFecha.get( Calendar.MONTH ), minimaFecha.get( Calendar.DATE ));
				
				// Calcular la fecha mínima que se puede elegir en el selector
				DatePickerHelper.setFieldsToMaximum( minimaFecha, Calendar.HOUR_OF_DAY, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.MINUTE );
				DatePickerHelper.setFieldsToMaximum( minimaFecha, Calendar.SECOND, Calendar.SECOND, Calendar.MILLISECOND, Calendar.MILLISECOND );
				DatePickerHelper.setFieldAndMinimum( minimaFecha, Calendar.HOUR_OF_DAY, DatePickerHelper.applyMaxDateAndShift( minimaFecha, dialogoFechas.getDatePicker(), Calendar.YEAR, -1, Calendar.HOUR_OF_DAY ), Calendar.MINUTE, Calendar.MINUTE );
				DatePickerHelper.setFieldsToMinimum( minimaFecha, Calendar.SECOND, Calendar.SECOND, Calendar.MILLISECOND, Calendar.MILLISECOND );
				
				dialogoFechas.getDatePicker().setMinDate( minimaFecha.getTimeInMillis() );
				
				View.OnClickListener clicsDialogoAlerta = new View.OnClickListener()
				{
					@Override
					public void onClick ( View view )
					{
						DateFormat formato = formatoFecha;
						
						switch ( view.getId() )
						{
							case R.id.reportes_fecha_txt_fecha_inicial:
								
								// Moves the picker to the pending value, so reopening it shows the
								// last date picked.
								if ( fechaInicial != null )
									dialogoFechas.getDatePicker()
											.updateDate( cambiarCalendarioFechas[ 0 ].get( Calendar.YEAR ), cambiarCalendarioFechas[ 0 ].get( Calendar.MONTH ), cambiarCalendarioFechas[ 0 ].get( Calendar.DATE ) );
								DatePickerHelper.showWithTag( 1, dialogoFechas.getDatePicker(), dialogoFechas );
								
								break;
							
							case R.id.reportes_fecha_txt_fecha_final:
								
								if ( fechaFinal != null )
									dialogoFechas.getDatePicker()
											.updateDate( cambiarCalendarioFechas[ 1 ].get( Calendar.YEAR ), cambiarCalendarioFechas[ 1 ].get( Calendar.MONTH ), cambiarCalendarioFechas[ 1 ].get( Calendar.DATE ) );
								DatePickerHelper.showWithTag( 2, dialogoFechas.getDatePicker(), dialogoFechas );
								
								break;
							
							case R.id.simple_dialog_cambiar_fechas_aceptar:
								
								// after is strict, so a one-day range is accepted; an inverted
								// range shows an error, and the break leaves the dialog open for
								// correction.
								if ( cambiarCalendarioFechas[ 0 ].after( cambiarCalendarioFechas[ 1 ] ) )
								{
									Toast.makeText( getActivity(), R.string.error_fecha_calendario, Toast.LENGTH_LONG ).show();
									break;
								}
								
								// Commits the pending values, then refreshes the labels and starts
								// a new query with the same strings.
								fechaInicial = cambiarCalendarioFechas[ 0 ];
								fechaFinal = cambiarCalendarioFechas[ 1 ];
								
								String inicioFecha = formato.format( fechaInicial.getTime() );
								String finFecha = formato.format( fechaFinal.getTime() );
								
								txtFechaInicial.setText( inicioFecha );
								txtFechaFinal.setText( finFecha );
								
								new RequestBD( inicioFecha , finFecha ).execute( new Void[0] );
								
								dialogoAlerta.dismiss();
								break;
						}
					}
				};
				
				txtSelectFechaInicial.setOnClickListener( clicsDialogoAlerta );
				txtSelectFechaFinal.setOnClickListener( clicsDialogoAlerta );
				cambiarFecha.findViewById( R.id.simple_dialog_cambiar_fechas_aceptar ).setOnClickListener( clicsDialogoAlerta );
				
				dialogoAlerta.setView(cambiarFecha);
				dialogoAlerta.show();
				
				// Consumes the click so it isn't handled further.
				return true;
		}
		
		// Any other item goes to the default handling.
		return super.onOptionsItemSelected( item );
	}
}
