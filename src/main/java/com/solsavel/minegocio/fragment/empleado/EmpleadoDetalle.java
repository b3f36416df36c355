/*
 * Shows one employee's record, passed in as the "empleado" Parcelable argument, and lets the user
 * edit each field, mark attendance on a month calendar and add or edit payroll payments.
 * onCreateView builds the dialogs and number and date formats that the later handlers share.
 * onViewCreated binds the views, then starts a background load of payment methods, attendance and
 * payments; when the load ends, attendance days are painted as coloured calendar events and the
 * payments fill a horizontal list. Day taps open the attendance dialog and show its result on the
 * calendar, and button taps in onClick open a text dialog per field and save the change through
 * the Empleado update methods. The options menu deletes the employee after confirmation and closes
 * the host activity.
 */
package com.solsavel.minegocio.fragment.empleado;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modal.AsistenciaDetalleModal;
import com.solsavel.minegocio.modal.FormaPagoListModal;
import com.solsavel.minegocio.modal.PagoNominaModal;
import com.solsavel.minegocio.modal.SimpleTextoModal;
import com.solsavel.minegocio.modelo.AsistenciaEmpleado;
import com.solsavel.minegocio.modelo.Empleado;
import com.solsavel.minegocio.modelo.FormaPago;
import com.solsavel.minegocio.modelo.PagoNomina;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ReglasDeValidacion;
import com.solsavel.minegocio.util.ValidarInput;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.DatePickerHelper;
import unnamed.CollectionFactory;
import unnamed.ViewHelper;

/**
 * Acts as the listener for calendar day taps and month scrolls and for every button on the screen;
 * onClick tells the buttons apart by view id.
 */
public class EmpleadoDetalle extends Fragment implements CompactCalendarView.CompactCalendarViewListener, View.OnClickListener {

    /**
     * Set in onAttach and cleared in onDetach; it is the context for dialogs, toasts and database
     * calls, and the target of finish and setResult.
     */
    public Activity activity;
    /**
     * Read from the arguments in onCreateView, which closes the screen when it is missing, so
     * every later method treats it as non-null.
     */
    public Empleado empleado;
    public TextView nameView;
    /**
     * Shows the employee's role (getCargo), not a first name.
     */
    public TextView firstNameView;
    public TextView phoneView;
    public TextView emailView;
    public TextView addressView;
    public TextView salaryView;
    public TextView monthView;
    /**
     * Shown when the employee has no payments, hidden otherwise.
     */
    public TextView emptyView;
    public ImageButton callButton;
    public ImageButton mailButton;
    public RecyclerView recyclerView;
    public CompactCalendarView calendarView;
    public AsistenciaDetalleModal attendanceModal;
    public PagoNominaModal payrollModal;
    public SimpleTextoModal textModal;
    public ProgressDialog progressDialog;
    /**
     * The "yyyy-MM-dd" pattern is zero-padded and of fixed length, so comparing two formatted
     * dates as strings gives their calendar order; the day tap check and the payment sort both
     * rely on this.
     */
    public SimpleDateFormat dateFormat;
    public String currencySymbol;
    /**
     * amountFormat uses the configured format type for displayed amounts, while quantityFormat,
     * built with 1, only formats the salary shown in its edit dialog.
     */
    public FormatoDecimal amountFormat;
    public FormatoDecimal quantityFormat;
    // Day background colours, indexed by the attendance state
    public final int[] calendarColors = {
            Color.WHITE,
            Color.GREEN,
            Color.RED,
            Color.YELLOW
    };

    /**
     * Scratch calendar used only by onMonthScroll; the other methods create their own Calendar
     * instances.
     */
    public final Calendar calendar = Calendar.getInstance();
    /**
     * Indexed by Calendar.MONTH, which counts from 0, so index 0 is the first month; the names
     * come from the default locale.
     */
    public final String[] monthNames = new DateFormatSymbols().getMonths();

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Id 30 is the value onOptionsItemSelected matches to start the delete; the item has an
        // empty title and is shown as an icon in the action bar.
        menu.add(Menu.NONE, 30, Menu.NONE, "")
                .setIcon(R.drawable.ic_delete)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The fragment needs an Activity, not just a Context, because it calls finish, setResult
        // and overridePendingTransition on it.
        try {
            activity = (Activity) context;
        } catch (ClassCastException e) {
            CollectionFactory.throwClassCastException();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call onCreateOptionsMenu is never invoked and the delete icon does not
        // appear.
        setHasOptionsMenu(true);
        final Bundle arguments = getArguments();
        if(arguments != null) {
            empleado = arguments.getParcelable("empleado");
        }
        // With no employee the host activity is finished and a null view is returned, so
        // onViewCreated does not run and none of the views are bound.
        if(empleado == null) {
            Toast.makeText(activity, R.string.lbl_no_especificado, Toast.LENGTH_SHORT).show();
            activity.finish();
            return null;
        }

        // Not cancelable, so the user cannot dismiss it while the background load is running.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.msj_cargando));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        attendanceModal = new AsistenciaDetalleModal(activity);

        // The payroll dialog is wired up here: its formats, its field views and its own click and
        // picker listeners are set before the view is attached with setView.
        final PagoNominaModal modal = new PagoNominaModal(activity, 0);
        final View modalView = LayoutInflater.from(activity).inflate(R.layout.modal_pago_nomina, null, false);
        modal.dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        modal.timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
        modal.formatoDecimal = new FormatoDecimal(1);
        final TextView modalDateView = modal.dateText = modalView.findViewById(R.id.modal_pagonomina_fecha);
        final TextView modalTimeView = modal.timeText = modalView.findViewById(R.id.modal_pagonomina_hora);
        modal.amountEdit = modalView.findViewById(R.id.modal_pagonomina_monto);
        modal.descriptionEdit = modalView.findViewById(R.id.modal_pagonomina_descripcion);
        final TextView modalPaymentView = modal.formaPagoText = modalView.findViewById(R.id.modal_pagonomina_formapago);
        ((TextView) modalView.findViewById(R.id.modal_pagonomina_moneda)).setText(AppConfig.getSimboloMoneda(modal.getContext()));
        // The dialog handles its own delete, clear payment method and save buttons, and its date,
        // time and payment method fields.
        modalView.findViewById(R.id.modal_pagonomina_eliminar).setOnClickListener(modal);
        modalView.findViewById(R.id.modal_pagonomina_formapago_borrar).setOnClickListener(modal);
        modalView.findViewById(R.id.btn_guardar).setOnClickListener(modal);
        modalDateView.setOnClickListener(modal);
        modalPaymentView.setOnClickListener(modal);
        modalTimeView.setOnClickListener(modal);
        // Starts at the current moment; both picker dialogs read their initial date and time from
        // it before the helper calls below change its fields.
        final Calendar pickerCalendar = Calendar.getInstance();
        final DatePickerDialog datePickerDialog = new DatePickerDialog(activity, modal,
                pickerCalendar.get(Calendar.YEAR), pickerCalendar.get(Calendar.MONTH), pickerCalendar.get(Calendar.DAY_OF_MONTH));
        modal.datePicker = datePickerDialog;
        modal.timePicker = new TimePickerDialog(activity, modal,
                pickerCalendar.get(Calendar.HOUR_OF_DAY), pickerCalendar.get(Calendar.MINUTE), true);
        // Bounds of the selectable payment dates
        DatePickerHelper.setFieldsToMaximum(pickerCalendar, 11, 11, 12, 12);
        DatePickerHelper.setFieldsToMaximum(pickerCalendar, 13, 13, 14, 14);
        // applyMaxDateAndShift receives the dialog's DatePicker, so it can only run after the
        // DatePickerDialog exists; its return value is passed to setFieldAndMinimum.
        DatePickerHelper.setFieldAndMinimum(pickerCalendar, 11,
                DatePickerHelper.applyMaxDateAndShift(pickerCalendar, datePickerDialog.getDatePicker(), 2, -3, 11), 12, 12);
        DatePickerHelper.setFieldsToMinimum(pickerCalendar, 13, 13, 14, 14);
        // The picker's lower bound is taken from pickerCalendar only after all helper calls have
        // changed it.
        datePickerDialog.getDatePicker().setMinDate(pickerCalendar.getTimeInMillis());
        (modal.formaPagoList = new FormaPagoListModal(activity)).editMode = true;
        modal.setView(modalView);
        payrollModal = modal;

        textModal =  new SimpleTextoModal(activity);
        // Locale.US keeps the digits ASCII whatever the device locale is, so strings formatted
        // here parse back and compare the same way.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Currency symbol that precedes the salary and every payment amount.
        currencySymbol = AppConfig.getSimboloMoneda(activity);
        amountFormat = new FormatoDecimal(AppConfig.getTipoFormato(activity));
        quantityFormat = new FormatoDecimal(1);
        textModal = new SimpleTextoModal(activity);

        return inflater.inflate(R.layout.vm_frag_empleado_detalle, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        nameView = view.findViewById(R.id.txtEmpleadoNombres_VM_Empleado);
        firstNameView = view.findViewById(R.id.textEmpleadoRol_VM_Empleado);
        phoneView = view.findViewById(R.id.txtEmpleadoTelefono_VM_Empleado);
        emailView = view.findViewById(R.id.txtEmpleadoEmail_VM_Empleado);
        addressView = view.findViewById(R.id.textEmpleadoDireccion_VM_Empleado);
        salaryView = view.findViewById(R.id.txtEmpleadoSalario_VM_Empleado);
        emptyView = view.findViewById(R.id.lblNoItems_VM_Item_Empleado);
        monthView = view.findViewById(R.id.txtEmpleadoMes_VM_Empleado);
        recyclerView = view.findViewById(R.id.recyclerNomina_VM_Empleado);
        // Horizontal list of payment cards.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        final Adaptador recyclerAdapter = new Adaptador();
        // Shared by every payment card. The card's tag is the PagoNomina set in onBindViewHolder,
        // and the dialog edits that payment.
        recyclerAdapter.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the dialog reports back, the list is refreshed and sorted from
                // empleado.getPagos(); the dialog also offers deletion, so the empty label is
                // checked again.
                payrollModal.showWithPagoNomina(empleado, (PagoNomina) v.getTag(), new PagoNominaModal.SetPagoNomina() {
                    @Override
                    public void OnPagoNomina(PagoNomina pagoNomina) {
                        final Adaptador adapter = (Adaptador) recyclerView.getAdapter();
                        if(adapter != null) {
                            adapter.setItems(empleado.getPagos(), true);
                        }
                        emptyView.setVisibility(empleado.getPagos() == null || empleado.getPagos().size() == 0 ? View.VISIBLE :  View.GONE);
                    }
                });
            }
        };
        recyclerView.setAdapter(recyclerAdapter);
        calendarView = view.findViewById(R.id.calendarView_VM_Empleado);

        nameView.setText(empleado.getNombre());
        // getCargo must not return null because equals is called on it; an empty role shows the
        // "not specified" text.
        firstNameView.setText(empleado.getCargo().equals("")? getString(R.string.lbl_no_especificado): empleado.getCargo());
        // A null salary shows the "not specified" text; otherwise the symbol and the formatted
        // amount are joined.
        salaryView.setText(empleado.getSalario() == null ? getString(R.string.lbl_no_especificado) :
                ViewHelper.concat2(currencySymbol, amountFormat.format.format(empleado.getSalario().floatValue())));
        callButton = view.findViewById(R.id.btnEmpleadoLlamar_VM_Empleado);
        mailButton = view.findViewById(R.id.btnEmpleadoCorreo_VM_Empleado);
        // The call button only appears when there is a phone number to dial, and the mail button
        // below follows the same rule for the e-mail address.
        if(!empleado.getTelefono().equals("")) {
            phoneView.setText(empleado.getTelefono());
            callButton.setVisibility(View.VISIBLE);
        } else {
            phoneView.setText(getString(R.string.lbl_no_especificado));
            callButton.setVisibility(View.GONE);
        }
        if(!empleado.getCorreo().equals("")) {
            emailView.setText(empleado.getCorreo());
            mailButton.setVisibility(View.VISIBLE);
        } else {
            emailView.setText(getString(R.string.lbl_no_especificado));
            mailButton.setVisibility(View.GONE);
        }
        // getInfo holds the address text shown here and edited by the address button.
        addressView.setText(empleado.getInfo().equals("") ? getString(R.string.lbl_no_especificado) : empleado.getInfo());
        calendarView.setListener(this);
        view.findViewById(R.id.btnAddPagoNomina_VM_Empleado).setOnClickListener(this);
        view.findViewById(R.id.btnEmpleadoEditarNombre_VM_Empleado).setOnClickListener(this);
        view.findViewById(R.id.btnEmpleadoCargo_VM_Empleado).setOnClickListener(this);
        view.findViewById(R.id.btnEmpleadoEditarTelefono_VM_Empleado).setOnClickListener(this);
        view.findViewById(R.id.btnEmpleadoEditarEmail_VM_Empleado).setOnClickListener(this);
        view.findViewById(R.id.btnEmpleadoEditarDireccion_VM_Empleado).setOnClickListener(this);
        view.findViewById(R.id.btnEmpleadoEditarSalario_VM_Empleado).setOnClickListener(this);
        view.findViewById(R.id.btnEmpleadoCalendarioAgregar_VM_Empleado).setOnClickListener(this);
        view.findViewById(R.id.btnCalendarNext_VM_Empleado).setOnClickListener(this);
        view.findViewById(R.id.btnCalendarPrevious_VM_Empleado).setOnClickListener(this);
        callButton.setOnClickListener(this);
        mailButton.setOnClickListener(this);
        // Initial month label for the current date; onMonthScroll replaces it as the user pages
        // through months.
        monthView.setText(monthNames[Calendar.getInstance().get(Calendar.MONTH)] + "  " + String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));

        // onPreExecute and onPostExecute run on the UI thread and doInBackground runs on a worker
        // thread, so the calendar and list are filled only after all three loads have finished.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                progressDialog.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Fills the payroll dialog's payment method list before the dialog can be opened
                // with data.
                payrollModal.formaPagoList.setItems(FormaPago.findAll(activity));
                empleado.loadAsistencias(activity);
                empleado.loadPagos(activity);
                return null;
            }

            @Override
            protected void onPostExecute(Void dummy) {
                progressDialog.dismiss();
                final int[] colors = calendarColors;
                // With no attendance records the calendar keeps no events, but the payment list
                // below is still filled.
                if(empleado.getAsistencias() != null && empleado.getAsistencias().size() != 0) {

                    // Only the first record is compared with today, so today's cell is coloured
                    // here only when today's record comes first in the loaded list.
                    final AsistenciaEmpleado primero = (AsistenciaEmpleado) empleado.getAsistencias().get(0);

                    if(primero.fecha.equals(dateFormat.format(Calendar.getInstance().getTime()))) {
                        // tipo indexes calendarColors, so it must lie between 0 and 3.
                        calendarView.setCurrentDayBackgroundColor(colors[primero.tipo]);
                        calendarView.setCurrentSelectedDayBackgroundColor(colors[primero.tipo]);
                    }

                    // Clears existing events so that reloading does not add a second event to the
                    // same day.
                    calendarView.removeAllEvents();

                    // Each record becomes a single event in the colour of its tipo, placed on its
                    // parsed date.
                    for(final AsistenciaEmpleado item : (List<AsistenciaEmpleado>) empleado.getAsistencias()) {
                        final int color = colors[item.tipo];
                        final Calendar calendar = Calendar.getInstance();
                        // A record whose date does not parse is logged and skipped, and the loop
                        // moves on to the next one.
                        try {
                            final Date date = dateFormat.parse(item.fecha);
                            calendar.setTime(date);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            continue;
                        }
                        // The record is stored as the event's data; onDayClick reads it back with
                        // getData to open the attendance dialog.
                        final Event event = new Event(color, calendar.getTimeInMillis(), item);
                        calendarView.addEvent(event);
                    }
                }
                // Loaded payments are shown in their loaded order, with sort set to false; only
                // the refreshes after an edit sort them newest first.
                final Adaptador recyclerAdapter = (Adaptador) recyclerView.getAdapter();
                if(recyclerAdapter != null) {
                    recyclerAdapter.setItems(empleado.getPagos(), false);
                }
                emptyView.setVisibility(empleado.getPagos() == null || empleado.getPagos().size() == 0 ? View.VISIBLE :  View.GONE);
            }
        }.execute();
    }

    @Override
    public void onDayClick(final Date date) {
        // Both sides are formatted to "yyyy-MM-dd" first, so the time of day is ignored and a
        // positive result means the tapped day is after today.
        final int comparePrevDate = dateFormat.format(date).compareTo(dateFormat.format(Calendar.getInstance().getTime()));
        if(comparePrevDate > 0) {
            // Future days get a white selection and a warning toast, and no dialog opens.
            calendarView.setCurrentSelectedDayBackgroundColor(calendarColors[0]);
            Toast.makeText(activity, R.string.vm_empleado_error_calendario_dia_futuro, Toast.LENGTH_SHORT).show();
            return;
        }
        final List<Event> events = calendarView.getEvents(date);
        // Only the day's first event is used; the callback below keeps at most one event per day.
        final Event event = events == null || events.size() == 0 ? null : events.get(0);
        final AsistenciaEmpleado asistenciaEmpleado = event == null ? null : (AsistenciaEmpleado) event.getData();
        int color;
        if(asistenciaEmpleado != null) {
            color = calendarColors[asistenciaEmpleado.tipo];
            calendarView.setCurrentSelectedDayBackgroundColor(color);
        } else {
            // A day without attendance is highlighted with the primary dark colour when it is
            // today, and white otherwise.
            if(dateFormat.format(date).equals(dateFormat.format(Calendar.getInstance().getTime())))
                calendarView.setCurrentSelectedDayBackgroundColor(activity.getColor(R.color.colorPrimaryDark));
            else
                calendarView.setCurrentSelectedDayBackgroundColor(calendarColors[0]);
        }
        // Opens the dialog with the existing record, or null for a new one, and the day as a
        // "yyyy-MM-dd" string. The callback then covers three cases: a new record on an empty day,
        // a changed record on a marked day, and a null result on a marked day, which removes the
        // mark. A null result on an empty day changes nothing.
        attendanceModal.openWith(empleado, asistenciaEmpleado, dateFormat.format(date.getTime()), new AsistenciaDetalleModal.SetAsistencia() {
            @Override
            public void onPostAsistencia(AsistenciaEmpleado asistenciaEmpleado) {
                final int[] colors = calendarColors;
                // New record: add an event in its colour and, if it is today's, colour the current
                // day cell too.
                if(event == null && asistenciaEmpleado != null) {
                    calendarView.addEvent(new Event(colors[asistenciaEmpleado.tipo], date.getTime(), asistenciaEmpleado));
                    calendarView.setCurrentSelectedDayBackgroundColor(colors[asistenciaEmpleado.tipo]);
                    if(asistenciaEmpleado.fecha.equals(dateFormat.format(Calendar.getInstance().getTime()))) {
                        calendarView.setCurrentDayBackgroundColor(colors[asistenciaEmpleado.tipo]);
                    }
                } else if(event != null && asistenciaEmpleado != null) {
                    // The old event is removed before the new one is added, so the day keeps a
                    // single event for the next tap to read.
                    calendarView.removeEvent(event);
                    calendarView.addEvent(new Event(colors[asistenciaEmpleado.tipo], date.getTime(), asistenciaEmpleado));
                    calendarView.setCurrentSelectedDayBackgroundColor(colors[asistenciaEmpleado.tipo]);
                    if(asistenciaEmpleado.fecha.equals(dateFormat.format(Calendar.getInstance().getTime()))) {
                        calendarView.setCurrentDayBackgroundColor(colors[asistenciaEmpleado.tipo]);
                    }
                } else if(event != null) {
                    // Record removed: the selection goes back to white, and if the day is today
                    // both of today's colours go back to the primary dark colour.
                    calendarView.removeEvent(event);
                    calendarView.setCurrentSelectedDayBackgroundColor(colors[0]);
                    if(dateFormat.format(date).equals(dateFormat.format(Calendar.getInstance().getTime()))) {
                        calendarView.setCurrentDayBackgroundColor(activity.getColor(R.color.colorPrimaryDark));
                        calendarView.setCurrentSelectedDayBackgroundColor(activity.getColor(R.color.colorPrimaryDark));
                    }
                }
            }
        });
    }

    @Override
    public void onMonthScroll(Date firstDayOfNewMonth) {
        // The new month's first day sets the shared calendar, from which the month name and year
        // for the header are taken.
        calendar.setTime(firstDayOfNewMonth);
        ViewHelper.setConcat3(monthNames[calendar.get(Calendar.MONTH)], "  ", String.valueOf(calendar.get(Calendar.YEAR)), monthView);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference so the detached fragment no longer holds its activity.
        activity = null;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.btnAddPagoNomina_VM_Empleado:
                // A null payment opens the dialog for a new entry. After a save the list is sorted
                // newest first and the empty label is hidden, since at least one payment now
                // exists.
                payrollModal.showWithPagoNomina(empleado, null, new PagoNominaModal.SetPagoNomina() {
                    @Override
                    public void OnPagoNomina(PagoNomina pagoNomina) {
                        final Adaptador adapter = (Adaptador) recyclerView.getAdapter();
                        if(adapter != null) {
                            adapter.setItems(empleado.getPagos(), true);
                            emptyView.setVisibility(View.GONE);
                        }
                    }
                });
                break;
            case R.id.btnEmpleadoEditarNombre_VM_Empleado:
                // Name: one line, at most 38 characters, capital letters. The result is
                // uppercased, trimmed and normalized, and a blank or unchanged name is ignored. If
                // updateNombre returns false, an error toast is shown.
                textModal.applyLineMode(1);
                textModal.setHintText(getString(R.string.text_hint_empleado_nombre));
                textModal.setMaxLength(38);
                textModal.setInputMode(
                        InputType.TYPE_CLASS_TEXT |
                                InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                textModal.showForResult(empleado.getNombre(), new SimpleTextoModal.OnDone() {
                    @Override
                    public void setOnDone(String text) {
                        final String nombres = ReglasDeValidacion.normalizarTexto(text.toUpperCase().trim());
                        if(ValidarInput.isBlank(nombres)) {
                            return;
                        }
                        if(nombres.equals(empleado.getNombre())) return;
                        final boolean hasUpdate = empleado.updateNombre(activity, nombres);
                        if (hasUpdate) {
                            nameView.setText(empleado.getNombre());
                        } else {
                            Toast.makeText(activity, R.string.error_999, Toast.LENGTH_LONG).show();
                        }
                    }
                });
                break;
            // Role: unlike the name, an empty result is saved, which clears the role and shows the
            // "not specified" text.
            case R.id.btnEmpleadoCargo_VM_Empleado:
                textModal.applyLineMode(1);
                textModal.setHintText(getString(R.string.text_hint_empleado_cargo));
                textModal.setMaxLength(20);
                textModal.setInputMode(
                        InputType.TYPE_CLASS_TEXT |
                                InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                textModal.showForResult(empleado.getCargo(), new SimpleTextoModal.OnDone() {
                    @Override
                    public void setOnDone(String text) {
                        final String cargo = ReglasDeValidacion.normalizarTexto(text.toUpperCase().trim());
                        if(cargo.equals(empleado.getCargo())) return;
                        final boolean hasUpdate = empleado.updateCargo(activity, cargo);
                        if (hasUpdate) {
                            firstNameView.setText(empleado.getCargo().equals("")? getString(R.string.lbl_no_especificado): empleado.getCargo());
                        } else {
                            Toast.makeText(activity, R.string.error_999, Toast.LENGTH_LONG).show();
                        }
                    }
                });
                break;
            // Phone: the text is only trimmed; saving an empty number hides the call button again.
            case R.id.btnEmpleadoEditarTelefono_VM_Empleado:
                textModal.applyLineMode(1);
                textModal.setHintText(getString(R.string.empleado_hint_text_telefono));
                textModal.setMaxLength(25);
                textModal.setInputMode(
                        InputType.TYPE_CLASS_PHONE);
                textModal.showForResult(empleado.getTelefono(), new SimpleTextoModal.OnDone() {
                    @Override
                    public void setOnDone(String text) {
                        final String value = text.trim();
                        if(value.equals(empleado.getTelefono())) return;
                        final boolean hasUpdate = empleado.updateTelefono(activity, value);
                        if (hasUpdate) {
                            if(!empleado.getTelefono().equals("")) {
                                phoneView.setText(empleado.getTelefono());
                                callButton.setVisibility(View.VISIBLE);
                            } else {
                                phoneView.setText(getString(R.string.lbl_no_especificado));
                                callButton.setVisibility(View.GONE);
                            }
                        } else {
                            Toast.makeText(activity, R.string.error_999, Toast.LENGTH_LONG).show();
                        }
                    }
                });
                break;
            // E-mail: no suggestions, and only trimmed; saving an empty address hides the mail
            // button again.
            case R.id.btnEmpleadoEditarEmail_VM_Empleado:
                textModal.applyLineMode(1);
                textModal.setHintText(getString(R.string.empleado_email));
                textModal.setMaxLength(40);
                textModal.setInputMode(
                        InputType.TYPE_CLASS_TEXT |
                                InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS |
                                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                textModal.showForResult(empleado.getCorreo(), new SimpleTextoModal.OnDone() {
                    @Override
                    public void setOnDone(String text) {
                        final String value = text.trim();
                        if(value.equals(empleado.getCorreo())) return;
                        final boolean hasUpdate = empleado.updateCorreo(activity, value);
                        if (hasUpdate) {
                            if(!empleado.getCorreo().equals("")) {
                                emailView.setText(empleado.getCorreo());
                                mailButton.setVisibility(View.VISIBLE);
                            } else {
                                emailView.setText(getString(R.string.lbl_no_especificado));
                                mailButton.setVisibility(View.GONE);
                            }
                        } else {
                            Toast.makeText(activity, R.string.error_999, Toast.LENGTH_LONG).show();
                        }
                    }
                });
                break;
            // Address: four lines of up to 250 characters, with sentence capitals.
            case R.id.btnEmpleadoEditarDireccion_VM_Empleado:
                textModal.applyLineMode(4);
                textModal.setHintText(getString(R.string.empleado_direccion));
                textModal.setMaxLength(250);
                textModal.setInputMode(
                        InputType.TYPE_CLASS_TEXT |
                                InputType.TYPE_TEXT_FLAG_CAP_SENTENCES |
                                InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                textModal.showForResult(empleado.getInfo(), new SimpleTextoModal.OnDone() {
                    @Override
                    public void setOnDone(String text) {
                        final String info = text.trim();
                        if(info.equals(empleado.getInfo())) return;
                        final boolean hasUpdate = empleado.updateInfo(activity, info);
                        if (hasUpdate) {
                            addressView.setText(empleado.getInfo().equals("")? getString(R.string.lbl_no_especificado): empleado.getInfo());
                        } else {
                            Toast.makeText(activity, R.string.error_999, Toast.LENGTH_LONG).show();
                        }
                    }
                });
                break;
            // Salary: the dialog is pre-filled with the amount in quantityFormat, or empty when
            // there is none.
            case R.id.btnEmpleadoEditarSalario_VM_Empleado:
                textModal.applyLineMode(1);
                textModal.setHintText(getString(R.string.empleado_salario));
                textModal.setMaxLength(15);
                textModal.setInputMode(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                textModal.showForResult(empleado.getSalario() == null ? "" : quantityFormat.format.format(empleado.getSalario().floatValue()), new SimpleTextoModal.OnDone() {
                    @Override
                    public void setOnDone(String text) {
                        // Text that is not a valid float becomes null, and updateSalario receives
                        // that null, after which the label shows "not specified". No check for an
                        // unchanged value is made here, so updateSalario runs on every confirm.
                        final Float value = ValidarInput.isFloat(text) ? Float.valueOf(Float.parseFloat(text)) : null;
                        final boolean hasUpdate = empleado.updateSalario(activity, value);
                        if (hasUpdate) {
                            salaryView.setText(empleado.getSalario() == null ? getString(R.string.lbl_no_especificado) :
                                    ViewHelper.concat2(currencySymbol, amountFormat.format.format(empleado.getSalario().floatValue())));
                        } else {
                            Toast.makeText(activity, R.string.error_999, Toast.LENGTH_LONG).show();
                        }
                    }
                });
                break;
            case R.id.btnCalendarPrevious_VM_Empleado:
                calendarView.scrollLeft();
                break;
            case R.id.btnCalendarNext_VM_Empleado:
                calendarView.scrollRight();
                break;
            case R.id.btnEmpleadoCorreo_VM_Empleado:
                // Builds a mailto URI to the employee's address with an empty subject and body,
                // and opens it through a chooser with an empty title.
                final Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setType("text/plain");
                intent.setData(Uri.parse("mailto:" + empleado.getCorreo() +
                        "?subject=" + Uri.encode("") +
                        "&body=" + Uri.encode("")));
                startActivity(Intent.createChooser(intent, ""));
                break;
            case R.id.btnEmpleadoLlamar_VM_Empleado:
                try {
                    // ACTION_DIAL opens the dialer with the number filled in without placing the
                    // call; an exception from startActivity is logged and the tap does nothing.
                    final Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + empleado.getTelefono()));
                    startActivity(callIntent);
                } catch (Exception ex)  {
                    ex.printStackTrace();
                }
                break;
            case R.id.btnEmpleadoCalendarioAgregar_VM_Empleado:
                // The add-to-calendar button only shows a message.
                Mensaje.showMessage(activity, null,
                        R.string.vm_empleado_msj_opcion_no_habilitada, null);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case 30:
                Mensaje.showConfirm(getActivity(), null, R.string.msj_est_mra_seg, new Mensaje.TaskPostMsj() {
                    @Override
                    public void postMsj() {
                        // On success the activity returns RESULT_OK, finishes and slides out to
                        // the right; on failure only a toast is shown and the screen stays open.
                        final boolean removed = empleado.delete(activity);
                        if (removed) {
                            Toast.makeText(activity, getString(R.string.toast_item_removed), Toast.LENGTH_SHORT).show();
                            activity.setResult(Activity.RESULT_OK);
                            activity.finish();
                            activity.overridePendingTransition(0, R.anim.slide_out_right);
                        } else {
                            Toast.makeText(activity, getString(R.string.toast_item_not_removed), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Adapter for the payment cards. items refers to the same list that setItems receives, with no
     * copy made.
     */
    public class Adaptador extends RecyclerView.Adapter<Adaptador.ItemViewHolder> {

        public List<PagoNomina> items;
        public View.OnClickListener clickListener;

        public class ItemViewHolder extends RecyclerView.ViewHolder {

            public TextView nameView;
            public TextView detailView;
            public TextView amountView;
            public TextView paymentView;

            public ItemViewHolder(View view) {
                super(view);
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so the RecyclerView can be bound before the payments
            // are loaded.
            return items == null ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int position) {
            final PagoNomina item = items.get(position);
            final View rootView = holder.itemView;
            // The tag lets the shared click listener find which payment was tapped.
            rootView.setTag(item);
            holder.nameView.setText(item.fecha);
            // descripcion must not be null; an empty description shows the "not specified" text,
            // and so does a missing payment method.
            holder.detailView.setText(item.descripcion.equals("") ? rootView.getContext().getString(R.string.lbl_no_especificado) : item.descripcion);
            holder.paymentView.setText(item.formaPago == null ? rootView.getContext().getString(R.string.lbl_no_especificado) : item.formaPago.getNombre());
            ViewHelper.setTextConcat(
                    currencySymbol,
                    amountFormat.format.format(item.pago),
                    holder.amountView
            );
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The click listener is attached when the card is created, so clickListener must be
            // set before the adapter is given to the RecyclerView, as onViewCreated does.
            final View list = ViewHelper.inflateView(parent, R.layout.vw_main_card_empleado_nomina, null, false);
            if (clickListener != null) {
                list.setOnClickListener(clickListener);
            }
            final ItemViewHolder holder = new ItemViewHolder(list);
            holder.nameView = list.findViewById(R.id.textPaperTitle_Listing_Card_Empleado);
            holder.detailView = list.findViewById(R.id.txtViewDetail_Listing_Card_Empleado);
            holder.amountView = list.findViewById(R.id.txtViewMonto_Listing_Card_Empleado);
            holder.paymentView = list.findViewById(R.id.textFormaPago_Listing_Card_Empleado);
            return holder;
        }

        public void setItems(List<PagoNomina> clienteList, boolean sort) {
            // The list is stored without a copy, so sorting it below also reorders the list held
            // by the employee.
            this.items = clienteList;
            if(sort) {
                // Newest first
                Collections.sort(this.items, new Comparator<PagoNomina>() {
                    @Override
                    public int compare(PagoNomina o1, PagoNomina o2) {
                        return o1.fecha.compareTo(o2.fecha) * -1;
                    }
                });
            }
            // Redraws the whole list, since sorting can move every item.
            notifyDataSetChanged();
        }
    }
}
