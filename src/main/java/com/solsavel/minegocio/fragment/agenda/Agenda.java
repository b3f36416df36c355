/*
 * Shows the agenda as a week calendar in which each hour that holds events appears as a one-hour
 * block, and lets the user open an hour's events or add one by tapping an empty slot. Database
 * work runs in the inner AsyncTask: with no date it purges old events and reloads the per-hour
 * summaries that onMonthChange turns into blocks; with a date it loads that hour's events and
 * opens the detail modal. On API 33 and above, taps first ask for the notification permission,
 * stashing the tapped date or event until onRequestPermissionsResult. onCreateView also moves
 * entries from the legacy agenda file into Evento storage. The progress dialog and formatters it
 * creates must exist before any load starts.
 */
package com.solsavel.minegocio.fragment.agenda;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.alamkanak.weekview.MonthLoader;
import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewEvent;
import com.solsavel.minegocio.Main;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modal.EventsAddModal;
import com.solsavel.minegocio.modal.EventsDetailModal;
import com.solsavel.minegocio.modelo.Evento;
import com.solsavel.minegocio.modelo.EventsByHour;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FechaHoraFormato;
import com.solsavel.minegocio.util.Fichero;
import com.solsavel.minegocio.util.ValidarInput;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONObject;

import unnamed.CollectionFactory;

public class Agenda extends Fragment implements MonthLoader.MonthChangeListener, WeekView.EventClickListener, WeekView.EmptyViewClickListener {

    /**
     * Set in onAttach and cleared in onDetach; the modals, toasts and SharedPreferences calls all
     * use it, so they rely on the fragment being attached.
     */
    public Activity activity;
    public ProgressDialog progressDialog;
    /**
     * Latest load started, recorded in onPreExecute so onDestroyView can cancel it; cancel(false)
     * lets doInBackground finish but makes AsyncTask skip onPostExecute.
     */
    private ThreadBackground task;

    public WeekView weekView;

    public FechaHoraFormato dateTimeFormatter;
    /**
     * Built in onCreateView with pattern "yyyy-MM-dd HH" and Locale.US, so the fecha filter
     * matches every event in one hour with ASCII digits on any device locale.
     */
    public SimpleDateFormat hourFormat;

    /**
     * Written by the background task and read by onMonthChange; it stays null until the first load
     * ends, and meanwhile onMonthChange returns an empty list.
     */
    public List<EventsByHour> eventsByHour;

    public EventsAddModal addModal;
    public EventsDetailModal detailModal;

    /**
     * Tapped slot kept while the permission dialog is open; onRequestPermissionsResult reads it
     * back under request code 1041.
     */
    public Calendar pendingDate;
    /**
     * Tapped block kept while the permission dialog is open; onRequestPermissionsResult reads it
     * back under request code 1040.
     */
    public WeekViewEvent selectedEvent;

    /**
     * A null date means "refresh the week view"; a non-null date means "show the events of that
     * hour". Both paths show the shared progress dialog during the work.
     */
    public class ThreadBackground extends AsyncTask<Void, Void, Void> {
        public final Calendar date;
        public List<Evento> events;
        /**
         * Captured when the task is constructed, so doInBackground keeps a reference even if
         * onDetach clears the outer field.
         */
        private final Activity activity = getActivity();

        public ThreadBackground(Calendar date) {
            this.date = date ;
        }

        @Override
        public final void onPreExecute() {
            task = this;
            progressDialog.show();
        }

        @Override
        public final Void doInBackground(Void... params) {
            // Refresh path: old events are deleted before counting, so purged events never get a
            // block.
            if(this.date == null) {
                Evento.deleteOldEvents(activity);
                eventsByHour = EventsByHour.countByHour(activity);
            } else {
                ContentValues filter = new ContentValues();
                // Filters on the hour string, so a block starting at 14:00 matches every event
                // stored within hour 14 of that day.
                filter.put("fecha", hourFormat.format(this.date.getTime()));
                this.events = Evento.findEventos(activity, 1, filter);
            }

            return null;
        }

        @Override
        public final void onPostExecute(Void result) {
            progressDialog.dismiss();
            if(this.date == null){
                // Makes WeekView call onMonthChange again, which now reads the new eventsByHour.
                weekView.notifyDatasetChanged();
            } else {
                // The week view is reloaded only when the modal reports a change, avoiding a query
                // after a view-only close.
                detailModal.showEvents(this.date, this.events,new EventsDetailModal.OnClose() {
                    public void setOnClose(boolean isUpdated) {
                        if(isUpdated){
                            new ThreadBackground(null).execute();
                        }
                    }
                });
            }
        }

    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            this.activity = (Activity)context;
        } catch (ClassCastException e) {
            // A context that is not an Activity goes to CollectionFactory instead of leaving the
            // field null.
            CollectionFactory.throwClassCastException();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ActionBar actionBar = ((Main)activity).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.title_agenda);
        }

        // Non-cancelable, so the user cannot interact with the agenda while a load is running.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.base_espera_mensaje));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        this.dateTimeFormatter = new FechaHoraFormato();
        this.addModal = new EventsAddModal(this.activity);
        this.hourFormat = new SimpleDateFormat("yyyy-MM-dd HH", Locale.US);

        this.detailModal = new EventsDetailModal(this.activity);

        //migracion de datos
        ArrayList<String> agendaEventos = Fichero.readAgenda(this.activity);
        // Entries are converted and saved one by one; the file is cleared only after every entry
        // saved, so an exception keeps the file and logs the stack trace.
        if(agendaEventos.size() > 0){
            try{
                for(String eventoAntiguo: agendaEventos){
                    Evento evento = new Evento(new JSONObject(eventoAntiguo),this.dateTimeFormatter);

                    evento.save(this.activity, false);
                }

                Fichero.clearAgenda(this.activity);
                Log.d("traza", "migracion correcta");

            } catch(Exception e){
                e.printStackTrace();
                Log.d("traza", "exception");
            }
        }else{
            Log.d("traza", "No se leyo fichero");
        }

        return inflater.inflate(R.layout.fragment_agenda, container, false);
    }

    @Override
    public final void onViewCreated(View rootView, Bundle savedInstanceState) {
        this.weekView = rootView.findViewById(R.id.weekView);
        this.weekView.setMonthChangeListener(this);
        this.weekView.setOnEventClickListener(this);
        this.weekView.setEmptyViewClickListener(this);

        Calendar today = Calendar.getInstance();
        // Scrolls the view to the current hour of the day.
        this.weekView.goToHour(today.get(Calendar.HOUR_OF_DAY));

        // First load; the week view shows no blocks until it finishes.
        new ThreadBackground(null).execute();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Dismissing the dialog too keeps it from outliving the view when the task was cancelled
        // before onPostExecute.
        if(task != null) task.cancel(false);
        progressDialog.dismiss();
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    @Override
    public final List<WeekViewEvent> onMonthChange(int newYear, int newMonth) {
        List<WeekViewEvent> events = new ArrayList<>();

        if(this.eventsByHour != null){

            for (EventsByHour eventByHour : this.eventsByHour) {
                Calendar startTime = eventByHour.calendar;
                if (startTime.get(Calendar.YEAR) == newYear && startTime.get(Calendar.MONTH) == newMonth - 1) {
                    // Cloned because add() would otherwise move the shared start Calendar an hour
                    // forward as well.
                    Calendar endTime = (Calendar) startTime.clone();
                    endTime.add(Calendar.HOUR, 1);

                    // The start time in milliseconds serves as the event id, so each hour block
                    // has an id unique to that hour.
                    WeekViewEvent event = new WeekViewEvent(
                            startTime.getTimeInMillis(),
                            eventByHour.label,
                            eventByHour.calendar,
                            endTime
                    );

                    events.add(event);
                }
            }

        }

        return events;
    }

    @Override
    public final void onEmptyViewClicked(Calendar date) {
        // Without the permission the tap is stashed and the dialog is requested; the add modal
        // opens from onRequestPermissionsResult instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(this.activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            this.pendingDate = date;
            requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1041);
            return;
        }

        // Truncates to the top of the hour in the Calendar WeekView passed in; the modal gets a
        // clone so its edits don't touch it.
        date.set(Calendar.MINUTE, 0);

        this.addModal.showForDate((Calendar)date.clone(), new EventsAddModal.OnDone() {
            public void setOnDone(String description, Calendar finalDate) {
                // A blank description only shows a toast, with nothing saved and no reload.
                if(ValidarInput.isBlank(description)){
                    Toast.makeText(activity, R.string.agenda_modal_add_validation, Toast.LENGTH_LONG).show();
                }else{
                    Evento evento = new Evento(-1, dateTimeFormatter.formatDateTime(finalDate), description, 1, null);
                    boolean response = evento.save(activity, true);

                    if(!response){
                        Toast.makeText(activity, R.string.mensaje_error_grabar, Toast.LENGTH_LONG).show();
                    }

                    // Reloads even when the save failed, so the view matches the stored data
                    // either way.
                    new ThreadBackground(null).execute();
                }
            }
            public void setOnDelete() {}
        });
    }

    @Override
    public final void onEventClick(WeekViewEvent event, RectF eventRect) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(this.activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            this.selectedEvent = event;
            requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1040);
            return;
        }

        // Each block spans exactly one hour, so its start time is enough to select the hour's
        // events.
        new ThreadBackground(event.getStartTime()).execute();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // grantResults is not read, so the stashed action runs as soon as the dialog closes; both
        // stashed fields keep their values afterward.
        if (requestCode == 1040 && this.selectedEvent != null) {
            new ThreadBackground(this.selectedEvent.getStartTime()).execute();
        } else if (requestCode == 1041 && this.pendingDate != null) {
            // Same flow as onEmptyViewClicked, run on the date kept while the permission dialog
            // was shown.
            Calendar date = this.pendingDate;
            date.set(Calendar.MINUTE, 0);

            this.addModal.showForDate((Calendar) date.clone(), new EventsAddModal.OnDone() {
                public void setOnDone(String description, Calendar finalDate) {
                    if (ValidarInput.isBlank(description)) {
                        Toast.makeText(activity, R.string.agenda_modal_add_validation, Toast.LENGTH_LONG).show();
                    } else {
                        Evento evento = new Evento(-1, dateTimeFormatter.formatDateTime(finalDate), description, 1, null);
                        boolean response = evento.save(activity, true);
                        if (!response) {
                            Toast.makeText(activity, R.string.mensaje_error_grabar, Toast.LENGTH_LONG).show();
                        }
                        new ThreadBackground(null).execute();
                    }
                }
                public void setOnDelete() {}
            });
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // A non-null "pendientes" set in the notificacion_agenda preferences means a reminder
        // notification is still pending.
        SharedPreferences sp = this.activity.getSharedPreferences("notificacion_agenda", Context.MODE_PRIVATE);
        Set<String> pendientes = sp.getStringSet("pendientes", null);
        if (pendientes != null) {

            // Clears the set through AppConfig and cancels notification id 1313, so opening the
            // agenda clears both the stored list and the shown notification.
            AppConfig.setPendientes(this.activity,null);

            NotificationManager notificationManager = (NotificationManager) this.activity.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancel(1313);
            }
        }

    }

}
