/*
 * Draws a pie chart of one category's per-day amounts, taken from JSON strings passed in the
 * fragment arguments under json_ventas, json_compras, json_ingresos and json_gastos. A spinner
 * lists the four categories, and its selected position picks the argument key. cargarDatos parses
 * that string and replaces the chart data, and sales are drawn when the view is created, before
 * any selection.
 */
package com.solsavel.minegocio.fragment.reportes;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.solsavel.minegocio.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportePorDiaGrafico extends Fragment implements AdapterView.OnItemSelectedListener
{
	public ProgressDialog progreso;
	public PieChart graficoPastel;
	
	@Override
	public View onCreateView ( LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState )
	{
		View layoutReportesSemanaPastel = inflater.inflate( R.layout.fragment_reportes_por_dia_grafico , container, false );
		
		Spinner spinner = (Spinner) layoutReportesSemanaPastel.findViewById( R.id.reportes_por_dia_select_txtview );
		
		// The order here must match the positions 0 to 3 tested in onItemSelected.
		String[] opcionesRendimiento = {
				getString ( R.string.ventas_por_dia ),
				getString ( R.string.compras_por_dia ),
				getString ( R.string.ingresos_por_dia ),
				getString ( R.string.egresos_por_dia )
		};
		
		ArrayAdapter<String> adapterOpciones = new ArrayAdapter<>( getActivity(),android.R.layout.simple_spinner_item,opcionesRendimiento );
		adapterOpciones.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );
		spinner.setAdapter( adapterOpciones );
		spinner.setOnItemSelectedListener( this );
		
		progreso = new ProgressDialog( getActivity() );
		progreso.setTitle( getString( R.string.cargando ) );
		progreso.setCancelable( false );
		progreso.setCanceledOnTouchOutside( false );

		graficoPastel = (PieChart) layoutReportesSemanaPastel.findViewById( R.id.reportes_por_dia_piechart );
		// Animation and the hidden legend are set once; cargarDatos only swaps the data.
		graficoPastel.animateY( 2000 );
		graficoPastel.getLegend().setEnabled( false );
		
		// Mostrar siempre las ventas primero
		cargarDatos( getArguments().getString( "json_ventas" ) );
		
		return layoutReportesSemanaPastel;
	}
	
	
	@Override
	public void onSaveInstanceState ( Bundle outState )
	{
	}
	
	
	@Override
	public void onItemSelected( AdapterView parent , View v , int position , long id )
	{
		Log.d( "traza" , parent.getSelectedItem().toString() );
		
		// Any other position loads nothing and leaves the chart as it is.
		switch ( position )
		{
			case 0:// Ventas por día
				cargarDatos( getArguments().getString( "json_ventas" ) );
				break;
			case 1:// Compras por día
				cargarDatos( getArguments().getString( "json_compras" ) );
				break;
			case 2:// Ingresos por día
				cargarDatos( getArguments().getString( "json_ingresos" ) );
				break;
			case 3:// Egresos por día
				cargarDatos( getArguments().getString( "json_gastos" ) );
				break;
		}
	}
	
	
	@Override
	public void onNothingSelected( AdapterView parent )
	{
		//Spinner vacio
	}
	
	
	public void cargarDatos( String datos )
	{
		final String[] diasParaVer = getResources().getStringArray( R.array.array_dias_semana );
		
		ArrayList<String> dias = new ArrayList<>();
		ArrayList<Entry> ventas = new ArrayList<>();
		
		try
		{
			JSONObject objectJSON = new JSONObject( datos );
			
			// The period total is the base for each slice's percentage.
			float cantMax = (float) objectJSON.getDouble( "total" );
			JSONArray arrData = objectJSON.getJSONArray( "dias" );
			
			for(int i = 0 ; i < arrData.length(); i++ )
			{
				float subtotal = (float) arrData.getJSONObject( i ).getDouble( "subtotal" );
				// Days with a zero or negative subtotal get no slice and no label.
				if(subtotal > 0)
				{
					// The slice value is the day's share in percent, e.g. 150 of a 600 total gives
					// 25; the x-index keeps the original day position i.
					ventas.add( new Entry( ( subtotal / cantMax ) * 100, i ) );
					dias.add( diasParaVer[ i ] );
				}
			}
		}
		catch ( JSONException e )
		{
			// On a parse error the method returns before touching the chart, so the previously
			// loaded data stays displayed.
			e.printStackTrace();
			return;
		}
		
		ArrayList<Integer> colores = new ArrayList<>();
		
		// Pastel colors followed by Liberty colors form the palette that the data set cycles
		// through.
		for( int c : ColorTemplate.PASTEL_COLORS)
			colores.add( c );
		for( int c : ColorTemplate.LIBERTY_COLORS)
			colores.add( c );
		
		PieDataSet dataSet = new PieDataSet( ventas, "" );
		dataSet.setColors( colores );
		graficoPastel.setData( new PieData( dias, dataSet ) );
		// Redraws the chart with the new data.
		graficoPastel.invalidate();
	}
}
