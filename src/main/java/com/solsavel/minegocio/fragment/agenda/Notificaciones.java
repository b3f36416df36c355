/*
 * Shows the agenda as a grid of Evento items and lets the user filter them and open their details.
 * When the view is created, events queued in the agenda file are saved to storage and the file is
 * cleared. The view then gets a NotificacionesAdapter, and ThreadBackground fills it off the main
 * thread. The lists passed to the adapter are the saved events from a date bound onward plus
 * quotes and orders, sorted by date. A click fills a missing event name from the related product,
 * sale, purchase or income/expense record and opens EventDetailModal. onResume clears the
 * pending-reminder set that ReceptorAlarma builds and cancels its notification. The activity,
 * formatters and progress dialog are set in onAttach and onCreateView, and onViewCreated and the
 * task read them.
 */
package com.solsavel.minegocio.fragment.agenda;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.solsavel.minegocio.Details;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.adapter.NotificacionesAdapter;
import com.solsavel.minegocio.modal.EventDetailModal;
import com.solsavel.minegocio.modal.EventHelpModal;
import com.solsavel.minegocio.modal.RecordatorioPagoModal;
import com.solsavel.minegocio.modelo.Cliente;
import com.solsavel.minegocio.modelo.CompraPedido;
import com.solsavel.minegocio.modelo.Evento;
import com.solsavel.minegocio.modelo.InEgExtra;
import com.solsavel.minegocio.modelo.Producto;
import com.solsavel.minegocio.modelo.Venta;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FechaHoraFormato;
import com.solsavel.minegocio.util.Fichero;
import com.solsavel.minegocio.util.FormatoDecimal;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CalendarFactory;
import unnamed.NotificationEventHandler;
import unnamed.ViewHelper;
import unnamed.CollectionFactory;

public class Notificaciones extends Fragment implements AdapterView.OnItemClickListener {

    public GridView gridView;
    public Activity activity;
    public ActionBar actionBar;
    public TextView emptyText;
    public ProgressDialog progressDialog;
    /**
     * Assigned in onPreExecute and cancelled in onDestroyView, so a load still running when the
     * view goes away ends in onCancelled instead of onPostExecute and never touches the destroyed
     * gridView.
     */
    private ThreadBackground task;
    public FechaHoraFormato fechaHoraFormato;
    public FormatoDecimal decimalFormat;
    public String currency;
    public EventDetailModal eventDetailModal;
    public EventHelpModal eventHelpModal;
    public RecordatorioPagoModal paymentReminderModal;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an Activity; any other context goes to
        // CollectionFactory.throwClassCastException and activity is not assigned.
        try {
            activity = (Activity) context;
        } catch (ClassCastException ignored) {
            CollectionFactory.throwClassCastException();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu,inflater);
        // Ayuda - R.string.help
        menu.add(Menu.NONE, 1, 0, R.string.help)
                .setIcon(R.drawable.ic_help)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Filtro - R.string.search
        menu.add(Menu.NONE, 2, 2, R.string.search)
                .setIcon(R.drawable.ic_filter)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Informamos que el fragment tiene un menú o opciones a mostrar
        this.setHasOptionsMenu(true);

        // The host must be a Details activity; any other Activity makes this cast throw.
        actionBar = ((Details) activity).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.agenda);
        }

        // One dialog is shared by the click lookups and ThreadBackground, and onDestroyView
        // dismisses it, so it must be built here before any view can be destroyed.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.wait_while_loading));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        int tipoFormato = AppConfig.getTipoFormato(activity);
        decimalFormat = new FormatoDecimal(tipoFormato);
        currency = AppConfig.getSimboloMoneda(activity);
        fechaHoraFormato = new FechaHoraFormato();
        // The detail modal formats amounts with the same decimal format and currency symbol the
        // adapter gets in onViewCreated, so both screens show amounts alike.
        this.eventDetailModal = new EventDetailModal(activity);
        // Para la modal de detalle de evento
        eventDetailModal.formatter = decimalFormat;
        eventDetailModal.amountLabel = currency;
        this.eventHelpModal = new EventHelpModal(activity, 0);
        // Vista de la modal de ayuda
        View helpView = LayoutInflater.from(activity).inflate(R.layout.modal_event_help, null, false);
        eventHelpModal.messageView = helpView.findViewById(R.id.helpText);
        eventHelpModal.helpContainer = helpView.findViewById(R.id.helpSteps);
        helpView.findViewById(R.id.btnHelpSettings).setOnClickListener(eventHelpModal);
        // The help modal gets its own inflated view, its button listener and the PowerManager
        // here, before showBatteryHelp can run from the help menu item.
        eventHelpModal.powerManager = (PowerManager) eventHelpModal.getContext().getSystemService(Context.POWER_SERVICE);
        eventHelpModal.setView(helpView);

        // Each entry is one JSON event that is saved with save(activity, false). clearAgenda runs
        // only after every entry parsed and saved. If any entry throws, the loop stops,
        // clearAgenda is skipped, and the file keeps all its entries for the next view creation.
        ArrayList<String> eventosFichero = Fichero.readAgenda(activity);
        if (eventosFichero.size() > 0) {
            try {
                for (String fichero : eventosFichero) {
                    JSONObject jsonObject = new JSONObject(fichero);
                    Evento evento = new Evento(jsonObject,fechaHoraFormato);
                    evento.save(activity,false);
                }
                // Limpiamos el fichero
                Fichero.clearAgenda(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.d("traza","No se leyo fichero");
        }

        return inflater.inflate(R.layout.caja_listado,container,false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity=null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // cancel(false) does not interrupt doInBackground; it only keeps onPostExecute from
        // running.
        if (task != null) task.cancel(false);
        progressDialog.dismiss();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is taken from the adapter, so it refers to the currently visible, possibly
        // filtered, list.
        Evento evento = (Evento) parent.getAdapter().getItem(position);
        Log.d("traza","onItemClick");
        // Clicks on events with tipo 4 or 5 do nothing, so they open no modal.
        if (evento.getTipo() != 4 && evento.getTipo() != 5) {
            // Names are filled lazily and stored on the Evento itself, so a later click on the
            // same item skips the lookup. If the product is not found, the name stays null and the
            // lookup runs again next time. The query runs on the main thread between show and
            // dismiss.
            if (evento.getTipo() == 3 && evento.getNombre() == null) {
                progressDialog.show();
                Producto producto = Producto.findByKey(activity,evento.getClave());
                if (producto != null) {
                    evento.setNombre(producto.getNombre());
                }
                progressDialog.dismiss();
            } else if (evento.getTipo() == 2 && evento.getNombre() == null) {
                progressDialog.show();
                if (evento.getTipoPago() != null && evento.getTipoPago() == 1) { // Venta
                    ContentValues criterios = new ContentValues();
                    // Filter 30 is applied together with the event's clave as folio. The first
                    // sale found gives the client name, and its idCliente is then used to fetch
                    // the client's email and phone.
                    criterios.put("filtro", 30);
                    criterios.put("folio", evento.getClave());
                    List<Venta> ventas = Venta.getVentasFiltro(activity, criterios);
                    Log.d("traza","Notificacion searchFiltro");
                    if (ventas != null && !ventas.isEmpty()) {
                        evento.setNombre(ventas.get(0).nombreCliente);
                        Cliente cliente = Cliente.findByFolio(activity,ventas.get(0).idCliente);
                        if (cliente != null) {
                            evento.setCorreo(cliente.getCorreo());
                            evento.setTelefono(cliente.getTelefono());
                        }
                    }
                } else if (evento.getTipoPago() != null && evento.getTipoPago() == 2) { // Compra
                    // The clave must be a numeric string here, since Long.parseLong throws on
                    // anything else. Only the first purchase's supplier name is used.
                    List<CompraPedido> compras = CompraPedido.findByFiltro(activity, 30, Long.parseLong(evento.getClave()));
                    if (compras != null && !compras.isEmpty()) {
                        evento.setNombre(compras.get(0).getNombreProveedor());
                    }
                } else if (evento.getTipoPago() != null && (evento.getTipoPago() == 3 || evento.getTipoPago() == 4)) { // Ventas manuales o egresos
                    List<InEgExtra> iEs = InEgExtra.search(activity, 5, String.valueOf(evento.getClave()));
                    if (iEs != null && !iEs.isEmpty()) {
                        evento.setNombre(iEs.get(0).getCategoria());
                    }
                }
                progressDialog.dismiss();
            }
            // Only sale events, tipoPago 1, get a second handler; for every other type the modal
            // receives null in its place.
            boolean esVenta = evento.getTipoPago() != null && evento.getTipoPago() == 1;
            eventDetailModal.showEvent(evento, new NotificationEventHandler(this, evento), esVenta ? new NotificationEventHandler(this, evento) : null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem opcion) {
        // The ids 1 and 2 are the ones given to the help and search items in onCreateOptionsMenu.
        switch (opcion.getItemId()) {
            case 2 :
                final String[] options = {
                        getString(R.string.agenda),
                        getString(R.string.todo),
                        getString(R.string.proximas),
                        ViewHelper.concat3(getString(R.string.eventos), " ", getString(R.string.de_cobro)),
                        ViewHelper.concat3(getString(R.string.eventos), " ", getString(R.string.de_pago)),
                        ViewHelper.concat3(getString(R.string.eventos), " ", getString(R.string.ventas)),
                        ViewHelper.concat3(getString(R.string.eventos), " ", getString(R.string.compras)),
                        getString(R.string.cotizaciones) + "-" + getString(R.string.pedidos) + ": " + getString(R.string.proximos)
                };
                AlertDialog cajon = new AlertDialog.Builder(activity)
                        .setTitle(R.string.search)
                        .setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen index is mapped to a type filter. Index 0 leaves tipo null,
                        // so an empty string clears the filter. Index 3, for example, builds
                        // {"tipo":2,"tipoPago":1}. Indexes 1 and 2 set only tipo, so no tipoPago
                        // key is added.
                        Integer tipo = null, tipoPago = null;
                        switch (which) {
                            case 1: tipo = 1;break;
                            case 2: tipo = 3;break;
                            case 3: tipo = 2;tipoPago = 1;break;
                            case 4: tipo = 2;tipoPago = 2;break;
                            case 5: tipo = 2;tipoPago = 3;break;
                            case 6: tipo = 2;tipoPago = 4;break;
                            case 7: tipo = 4;tipoPago = 5;break;
                            default: tipo = null;
                        }
                        JSONObject filter = new JSONObject();
                        try {
                            filter.put("tipo", tipo);
                            if (tipoPago != null) {
                                filter.put("tipoPago", tipoPago);
                            }
                        } catch (JSONException jsonException) {
                            jsonException.printStackTrace();
                        }
                        ((NotificacionesAdapter)gridView.getAdapter()).getFilter().filter(tipo == null ? "" : filter.toString());
                        // After filtering, the grid scrolls to the adapter's first upcoming event,
                        // and the action bar title shows the chosen option's label.
                        gridView.smoothScrollToPosition(((NotificacionesAdapter)gridView.getAdapter()).getFirstUpcomingPosition());
                        if (actionBar != null) {
                            actionBar.setTitle(options[which]);
                        }
                    }
                }).create();
                cajon.show();
                return true;
            case 1 :
                eventHelpModal.showBatteryHelp();
                return true;
            default :
                return super.onOptionsItemSelected(opcion);
        }
    }

    /**
     * Loads the event list off the main thread, keeping the progress dialog up until the result is
     * posted or the view is destroyed.
     */
    public class ThreadBackground extends AsyncTask<Void,Integer,Object> {
        /**
         * Captured when the task is constructed in onViewCreated, while the fragment is attached.
         * It shadows the fragment's activity field, which onDetach sets to null.
         */
        private final Activity activity = getActivity();

        @Override
        public void onPreExecute(){
            // onPreExecute runs on the main thread, so task and the dialog are set before any
            // background work starts.
            task = this;
            progressDialog.show();
        }

        @Override
        public Object doInBackground(Void... params) {
            // Old events are removed before the query, so they never reach the list.
            Evento.deleteOldEvents(activity);
            ContentValues criterio = new ContentValues();
            // The lower date bound is three days before the calendar from
            // CalendarFactory.createWithFields(10, 0, 12, 0), formatted with dateTimeFormat.
            Calendar fecha = CalendarFactory.createWithFields(10, 0, 12, 0);
            fecha.add(Calendar.DAY_OF_MONTH,-3);
            criterio.put("fecha",fechaHoraFormato.dateTimeFormat.format(fecha.getTime()));
            // Quotes and orders are merged in using the same date criterion, and the sort runs
            // only when that second query returns a list. If it returns null, the findEventos
            // result goes back as it is and may itself be null.
            List<Evento> obj = Evento.findEventos(activity,2,criterio);
            List<Evento> cotizacionesYPedidos = Evento.findCotizacionesYPedidos(activity, criterio);
            if (cotizacionesYPedidos != null) {
                if (obj == null) {
                    obj = new ArrayList<>();
                }
                obj.addAll(cotizacionesYPedidos);
                Collections.sort(obj, new EventoComparator());
            }
            return obj;
        }

        @Override
        public void onPostExecute(Object result){
            // A null or empty result shows emptyText. Either way, the adapter gets the same list
            // object as both its full and its visible list, and the current time becomes its
            // reference date for the upcoming scroll position.
            List<Evento> eventos = (List<Evento>) result;
            progressDialog.dismiss();
            if (eventos != null && eventos.size() != 0) {
                emptyText.setVisibility(View.GONE);
            } else {
                emptyText.setVisibility(View.VISIBLE);
            }
            NotificacionesAdapter adapter = (NotificacionesAdapter)gridView.getAdapter();
            adapter.allEvents = eventos;
            adapter.visibleEvents = eventos;
            adapter.referenceDate = adapter.dateTimeFormat.formatDateTime(Calendar.getInstance());
            adapter.notifyDataSetChanged();
            gridView.smoothScrollToPosition(((NotificacionesAdapter)gridView.getAdapter()).getFirstUpcomingPosition());
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The pending-title set in "notificacion_agenda" is the one ReceptorAlarma grows with each
        // alarm. When it exists, null is passed to AppConfig.setPendientes and notification 1313
        // is cancelled, the id ReceptorAlarma posts under. The next alarm then starts a fresh
        // list.
        SharedPreferences preferenciasN = activity.getSharedPreferences("notificacion_agenda",Context.MODE_PRIVATE);
        Set<String> pendientes_old = preferenciasN.getStringSet("pendientes",null);
        if (pendientes_old != null) {
            // Limpiamos los pendientes y quitamos la notificación
            AppConfig.setPendientes(activity, null);
            NotificationManager notificationManager = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancel(1313);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The adapter receives the formats and currency prepared in onCreateView, which by the
        // fragment lifecycle runs before this method.
        gridView = view.findViewById(R.id.lista);
        emptyText = view.findViewById(R.id.emptyText);
        NotificacionesAdapter adapter = new NotificacionesAdapter();
        adapter.dateTimeFormat = fechaHoraFormato;
        adapter.currencySymbol = currency;
        adapter.decimalFormat = decimalFormat;
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        paymentReminderModal = new RecordatorioPagoModal(activity);
        // A new load starts every time the view is created, so returning to the fragment reloads
        // and re-sorts the events.
        new ThreadBackground().execute();
    }

}
