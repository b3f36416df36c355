/*
 * Draws a bar chart of up to ten products passed in the fragment arguments, showing either profit
 * or sales for each. onCreateView styles both value axes from zero, the x axis and the legend,
 * builds one green data set, and attaches a marker that holds the product names. The bars carry
 * empty labels, so the names appear only through the marker.
 */
package com.solsavel.minegocio.fragment.reportes;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.ItemTopProducto;
import com.solsavel.minegocio.view.CustomMarkerView;

import java.util.ArrayList;

public class ReporteTopProductosGrafico extends Fragment
{
    public BarChart grafico;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View vista = inflater.inflate( R.layout.fragment_grafico_top_productos, container, false );
        grafico = (BarChart) vista.findViewById( R.id.grafico );
        grafico.getAxisLeft().setAxisMinimum( 0 );
        grafico.getAxisLeft().setTextSize( getResources().getInteger( R.integer.tamanio_texto_grafico ) );
        grafico.getAxisLeft().setTextColor( ColorTemplate.getHoloBlue() );
        grafico.getAxisRight().setAxisMinimum( 0 );
        grafico.getAxisRight().setTextSize( getResources().getInteger( R.integer.tamanio_texto_grafico ) );
        grafico.getAxisRight().setTextColor( ColorTemplate.getHoloBlue() );
        grafico.getXAxis().setTextColor( ColorTemplate.getHoloBlue() );
        grafico.getXAxis().setTextSize( getResources().getInteger( R.integer.tamanio_texto_grafico ) );
        grafico.animateY( 2000 );

        Legend l = grafico.getLegend();
        l.setFormSize( getResources().getInteger( R.integer.tamanio_texto_grafico ) );
        l.setTextSize( getResources().getInteger( R.integer.tamanio_texto_grafico ) );

        // Both arguments must have been set by the creator of the fragment; the list comes under
        // "items" and the flag under the key spelled "is_ganacia".
        ArrayList<ItemTopProducto> items = getArguments().getParcelableArrayList( "items" );
        boolean ganancia = getArguments().getBoolean( "is_ganacia" );

        ArrayList<String> etiquetas = new ArrayList<>();
        ArrayList<String> datos = new ArrayList<>();
        ArrayList<BarEntry> entries = new ArrayList<>();

        // Only the first ten items in the order received are drawn; fewer items give fewer bars.
        for ( int i = 0; i < items.size() && i < 10; i++ )
        {
            // Bars get empty labels, while the names go into datos, whose order matches the bar
            // indexes, for the marker to show.
            etiquetas.add( "" );
            datos.add( items.get( i ).nombre );
            double valor = ganancia ? items.get( i ).ganancia : items.get( i ).venta;
            // The value is narrowed from double to float for the chart, and the loop index i is
            // the bar's position.
            entries.add( new BarEntry( (float) valor, i ) );
        }

        BarDataSet data = new BarDataSet( entries, getString( R.string.grafico_top_productos ) );
        data.setColor( Color.GREEN );

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add( data );

        grafico.setMarker( new CustomMarkerView( getActivity(), R.layout.grafico_top_venta_marcador, datos ) );

        grafico.setData( new BarData( dataSets ) );
        grafico.invalidate();

        return vista;
    }
}
