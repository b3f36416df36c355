/*
 * For each widget id, builds the widget layout whose search and add buttons open Main with
 * different launch_init extras. It binds the event list to AdapterWidgetService, sets an empty
 * view and a row-click template that opens Main. It then requests a data refresh and pushes the
 * views.
 */
package com.solsavel.minegocio.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import com.solsavel.minegocio.Main;
import com.solsavel.minegocio.R;

public class WidgetApp extends AppWidgetProvider
{

    @Override
    public final void onEnabled(Context context)
    {
    }

    @Override
    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        for(int id:appWidgetIds)
        {
            Log.d("traza", "update widget");
            Intent lookupIntent = new Intent(context, Main.class);
            lookupIntent.putExtra("launch_init", 2000);
            lookupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Request codes 2000, 3000 and 13 keep these PendingIntents for Main distinct; with
            // equal codes they would match, since extras do not count, and FLAG_UPDATE_CURRENT
            // would overwrite one's extras with another's.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 2000, lookupIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            Intent addIntent = new Intent(context, com.solsavel.minegocio.Main.class);
            addIntent.putExtra("launch_init", 3000);
            addIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent addPendingIntent = PendingIntent.getActivity(context, 3000, addIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);



            Intent intent = new Intent(context, AdapterWidgetService.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
            // Putting the intent's own URI in its data makes each widget id's service intent
            // distinct, because extras alone do not affect Intent equality.
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_eventos);
            views.setOnClickPendingIntent(R.id.button_search, pendingIntent);
            views.setOnClickPendingIntent(R.id.button_add, addPendingIntent);
            views.setRemoteAdapter(R.id.collection_fechas, intent);
            // empty_view is shown when the factory's getCount returns 0.
            views.setEmptyView(R.id.collection_fechas, R.id.empty_view);

            Intent eventIntent = new Intent(context, Main.class);
            eventIntent.putExtra("launch", 13);
            eventIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent eventPendingIntent = PendingIntent.getActivity(context, 13, eventIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // Each row's fill-in intent, carrying its position, is merged into this template when
            // tapped.
            views.setPendingIntentTemplate(R.id.collection_fechas, eventPendingIntent);


            // Triggers the factory's onDataSetChanged so the events are queried again.
            appWidgetManager.notifyAppWidgetViewDataChanged(id, R.id.collection_fechas);
            appWidgetManager.updateAppWidget(id, views);
        }
    }

    @Override
    public final void onDisabled(Context context)
    {
    }
}
