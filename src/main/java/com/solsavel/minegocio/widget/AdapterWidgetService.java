/*
 * Creates a new AdapterRemoteViewsFactory for each request and gives it the application context, a
 * FormatoDecimal from the configured format type and the currency symbol before returning it to
 * the widget host.
 */
package com.solsavel.minegocio.widget;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViewsService;

import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FormatoDecimal;

public class AdapterWidgetService extends RemoteViewsService
{

    @Override
    public final RemoteViewsFactory onGetViewFactory(Intent intent)
    {
        Context context = getApplicationContext();
        AdapterRemoteViewsFactory factory = new AdapterRemoteViewsFactory();
        factory.context = context;
        int formato = AppConfig.getTipoFormato(context);
        factory.decimalFormat = new FormatoDecimal(formato);
        factory.currencySymbol = AppConfig.getSimboloMoneda(context);
        return factory;
    }
}
