/*
 * Backs the home-screen widget's event list. AdapterWidgetService sets context, decimalFormat and
 * currencySymbol before the host calls onDataSetChanged, which loads events and merges in
 * quotations and orders. getCount and getViewAt then render each event, choosing icon and label
 * text by its type and, for the remaining types, by payment type. Each row carries its position as
 * a fill-in extra for the click template set by WidgetApp.
 */
package com.solsavel.minegocio.widget;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.Evento;
import com.solsavel.minegocio.util.FechaHoraFormato;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.ToolsImage;
import com.solsavel.minegocio.util.ValidarInput;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import unnamed.CalendarFactory;
import unnamed.MultiComparator;
import unnamed.ViewHelper;

public class AdapterRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory
{

    /**
     * Assigned by AdapterWidgetService before any callback; onDestroy sets it to null.
     */
    public Context context;
    /**
     * Replaced on each onDataSetChanged; may stay null, in which case getCount reports 0.
     */
    public List events;
    public FormatoDecimal decimalFormat;
    public String currencySymbol;

    @Override
    public final void onCreate()
    {

    }

    @Override
    public final void onDataSetChanged()
    {
        Log.d("traza", "onDataSetChanged Widget");
        // Both queries receive the same filters: the calendar's time formatted as a date-time
        // under "fecha", and "limit" set to 90.
        ContentValues filters = new ContentValues();
        Calendar calendar = CalendarFactory.createWithFields(10, 0, 12, 0);
        filters.put("fecha", new FechaHoraFormato().dateTimeFormat.format(calendar.getTime()));
        filters.put("limit", 90);
        events = Evento.findEventos(context, 2, filters);
        List eventos = Evento.findCotizacionesYPedidos(context, filters);
        if(eventos!=null)
        {
            // If the first query returned null but the second did not, a new list holds only the
            // second query's results.
            if(events == null) events = new ArrayList();
            events.addAll(eventos);
            // Sorting happens only after a merge; when the second query returns null, the first
            // query's order is kept.
            Collections.sort(events, new MultiComparator(0));
        }
    }

    @Override
    public final void onDestroy()
    {
        context = null;
    }

    @Override
    public final int getCount()
    {
        return events == null ? 0 : events.size();
    }

    /**
     * getTipo selects the row form: 1 shows a date image, 3 an item image or the app icon, 4 and 5
     * a sale or order with formatted payment, and any other value a payment entry labelled by
     * getTipoPago.
     */
    @Override
    public final RemoteViews getViewAt(int position)
    {
        FormatoDecimal formatoDecimal = decimalFormat;
        String formatoMoneda = currencySymbol;
        Evento evento = (Evento) events.get(position);
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_eventos_item);
        rv.setTextViewText(R.id.text_fecha, evento.getFecha());
        if (evento.getTipo() == 1)
        {
            rv.setImageViewBitmap(R.id.venta_producto_simple_image, BitmapFactory.decodeResource(context.getResources(), R.drawable.img_fecha));
            rv.setTextViewText(R.id.text_etiqueta, evento.getDescripcion());
        }
        else if (evento.getTipo() == 3)
        {
            // Stays empty if URL encoding throws, so the image lookup then uses an empty key.
            String imageKey = "";
            String clave = evento.getClave();
            // keys containing '/' are looked up URL-encoded
            if (clave.contains("/"))
            {
                try
                {
                    imageKey = URLEncoder.encode(clave, "utf-8");
                }
                catch (Exception e)
                {
                }
            }
            else
            {
                imageKey = clave;
            }
            Bitmap bitmap = ToolsImage.loadImage(context, "items", imageKey);
            // Falls back to the app icon when no stored image is found for the key.
            if (bitmap == null)
                rv.setImageViewBitmap(R.id.venta_producto_simple_image, BitmapFactory.decodeResource(context.getResources(), R.mipmap.app_icon));
            else
                rv.setImageViewBitmap(R.id.venta_producto_simple_image, bitmap);
            // A blank description is replaced by the producto_sin_nombre string.
            rv.setTextViewText(R.id.text_etiqueta, evento.getClave() + ": " + (ValidarInput.isBlank(evento.getDescripcion()) ? context.getString(R.string.producto_sin_nombre) : evento.getDescripcion()));
        }
        else if (evento.getTipo() == 4)
        {
            rv.setImageViewBitmap(R.id.venta_producto_simple_image, BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_opciones_evento_64));
            // Left empty when getPago is null, so nothing is appended after the currency symbol.
            String pago = "";
            if (evento.getPago() != null)
                pago = formatoDecimal.format.format(evento.getPago().floatValue());
            rv.setTextViewText(R.id.text_etiqueta, ViewHelper.buildConcat5(context.getString(R.string.venta), ": ", evento.getDescripcion(), "->", formatoMoneda).append(pago).toString());
        }
        else if (evento.getTipo() == 5)
        {
            rv.setImageViewBitmap(R.id.venta_producto_simple_image, BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_opciones_evento_64));
            String pago = "";
            if (evento.getPago() != null)
                pago = formatoDecimal.format.format(evento.getPago().floatValue());
            rv.setTextViewText(R.id.text_etiqueta, ViewHelper.buildConcat5(context.getString(R.string.pedido), ": ", evento.getDescripcion(), "->", formatoMoneda).append(pago).toString());
        }
        else
        {
            // tipoPago 3 labels a cobro and 4 a cargo extra; 2 labels an abono, and null or any
            // other value a pago.
            if ((evento.getTipoPago() != null && (evento.getTipoPago() == 3 || evento.getTipoPago() == 4)))
            {
                if (evento.getTipoPago() != null && evento.getTipoPago() == 3) rv.setTextViewText(R.id.text_etiqueta, context.getString(R.string.cobro) + ": " + evento.getDescripcion());
                else rv.setTextViewText(R.id.text_etiqueta, context.getString(R.string.cargo_extra) + ": " + evento.getDescripcion());
            }
            else if (evento.getTipoPago() != null && evento.getTipoPago() == 2)
                rv.setTextViewText(R.id.text_etiqueta, ViewHelper.buildConcat5(context.getString(R.string.abono), " -> ", context.getString(R.string.cliente), ": ", evento.getClave()).append("\n").append(formatoMoneda).append(evento.getPago()).append("->").append(evento.getDescripcion()).toString());
            else
                rv.setTextViewText(R.id.text_etiqueta, ViewHelper.buildConcat5(context.getString(R.string.pago), " -> ", context.getString(R.string.cliente), ": ", evento.getClave()).append("\n").append(formatoMoneda).append(evento.getPago()).append("->").append(evento.getDescripcion()).toString());
            // Every event not of type 1, 3, 4 or 5 uses the dollar image, whatever its payment
            // type.
            rv.setImageViewBitmap(R.id.venta_producto_simple_image, BitmapFactory.decodeResource(context.getResources(), R.drawable.dolar));
        }

        // The position extra is merged into the pending-intent template from WidgetApp when this
        // row is tapped.
        Bundle extras = new Bundle();
        extras.putInt("position", position);
        Intent fillInIntent = new Intent();
        fillInIntent.putExtras(extras);
        rv.setOnClickFillInIntent(R.id.view_container, fillInIntent);
        return rv;
    }

    @Override
    public final RemoteViews getLoadingView()
    {
        // Returning null lets the widget host show its default loading view.
        return null;
    }

    @Override
    public final int getViewTypeCount()
    {
        // All rows use the single widget_eventos_item layout.
        return 1;
    }

    @Override
    public final long getItemId(int position)
    {
        // Positions serve as ids, and hasStableIds returns false because a reload can shift events
        // to other positions.
        return position;
    }

    @Override
    public final boolean hasStableIds()
    {
        return false;
    }
}
