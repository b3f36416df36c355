/*
 * Totals extra income and extra expenses per category over a date range and shows the two lists as
 * the pages of a two-page ViewPager, with clickable tab labels that switch pages and are restyled
 * on each page change. The range lives in the fechaInicio and fechaFin Calendars. They are
 * defaulted or restored in onViewStateRestored, edited through a filter dialog with a date picker,
 * and saved along with both child fragments in onSaveInstanceState. Each load is a RequestBD that
 * formats the range as yyyy-MM-dd, fetches kind 1 and kind 2 totals through
 * InEgExtra.getCategoryTotals in the background, and writes them into the children's adapters. The
 * pdf menu item sends both children's current items and the displayed dates to ReportePDF.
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.InEgExtra;
import com.solsavel.minegocio.modelo.ItemInEgExtrasCategoria;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ReportePDF;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import unnamed.CalendarFactory;
import unnamed.DatePickerHelper;
import unnamed.ViewHelper;

public class ReporteIngresosGastosExtras extends Fragment
    implements View.OnClickListener, ViewPager.OnPageChangeListener
{
    /**
     * Shared yyyy-MM-dd formatter in Locale.US, used for the labels, the filter dialog and the
     * background query, so shown and queried dates have one format.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    public TextView
        fechaInicioView, // fecha de filtro
        fechaFinView,
        ingresosTab,     // pestañas de cambiar vista
        gastosTab;
    /**
     * Null until onViewStateRestored sets them. The filter dialog replaces them only when OK
     * accepts a valid range.
     */
    public Calendar fechaInicio, fechaFin;  // filtrar por fechas
    public ViewPager viewPager;
    public ReporteIngresosGastosExtrasChild
        ingresosFragment,  // fragments
        gastosFragment;
    public ProgressDialog progressDialog;
    /**
     * Last load started. onDestroyView cancels only this one.
     */
    private RequestBD task;

    public ReporteIngresosGastosExtras() {}

    @Override
    public View onCreateView(
        LayoutInflater inflater,
        ViewGroup container,
        Bundle savedInstanceState)
    {
        // Without this, onCreateOptionsMenu is never called and the pdf and filter items are
        // missing.
        setHasOptionsMenu(true);
        // inicializamos dialogo
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.obteniendo_datos));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        return inflater.inflate(R.layout.fragment_reporte_ingresos_gastos_extras, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // inicializar controles
        fechaInicioView = (TextView) view.findViewById(R.id.dialog_ingreso_gasto_extra_rept_filtro_inicio_id);
        fechaFinView = (TextView) view.findViewById(R.id.dialog_ingreso_gasto_extra_rept_filtro_final_id);
        // establecer
        viewPager = (ViewPager) view.findViewById(R.id.reporte_ingresos_gastos_extras_pager_id);
        // Uses the child fragment manager so the pages belong to this fragment. The child
        // fragments themselves are created in onViewStateRestored, which runs after this method,
        // and getItem returns whatever the fields hold when the pager asks.
        viewPager.setAdapter(new FragmentAdapter(getChildFragmentManager()));
        viewPager.addOnPageChangeListener(this);
        ingresosTab = (TextView) view.findViewById(R.id.reporte_ingresos_gastos_extras_tab_ingreso_id);
        gastosTab = (TextView) view.findViewById(R.id.reporte_ingresos_gastos_extras_tab_gastos_id);
        ingresosTab.setOnClickListener(this);
        gastosTab.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        // cancel(false) leaves a running query to finish but skips onPostExecute, so the
        // children's adapters are not updated after the view is gone.
        super.onDestroyView();
        if(task != null) task.cancel(false);
        progressDialog.dismiss();
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        // Calendar is Serializable, so both dates go into the bundle whole and come back in
        // onViewStateRestored under the same keys.
        state.putSerializable("fecha_inicial", fechaInicio);
        state.putSerializable("fecha_final", fechaFin);
        // putFragment stores references that the child manager hands back in onViewStateRestored,
        // instead of new children being built.
        getChildFragmentManager().putFragment(state, "ingresosExtra", ingresosFragment); // guardar grid ingresos/egresos
        getChildFragmentManager().putFragment(state, "gastosExtra", gastosFragment);
    }

    @Override
    public void onViewStateRestored(Bundle state) {
        super.onViewStateRestored(state);
        // A null state means a fresh start: the range runs from one month back to today, and two
        // new children are built.
        if(state == null) { // inicializar estado por defecto
            Calendar  fecha = CalendarFactory.createWithFields(Calendar.HOUR_OF_DAY, 0, 12, 0);
                fecha.set(Calendar.SECOND, 0);
                fecha.set(Calendar.MILLISECOND, 0);
                // Moves the start back one calendar month from the calendar built above.
                fecha.add(Calendar.MONTH, -1);
            Calendar fecha_fin = Calendar.getInstance();
                fecha_fin.set(Calendar.HOUR, 0);
                fecha_fin.set(Calendar.MINUTE, 0);
                fecha_fin.set(Calendar.SECOND, 0);
            fechaInicio = fecha;
            fechaFin = fecha_fin;
            // inicializar fragments
            ingresosFragment = new ReporteIngresosGastosExtrasChild();
                Bundle args = new Bundle();
                args.putInt("tipo", 1);
                ingresosFragment.setArguments(args);
            gastosFragment = new ReporteIngresosGastosExtrasChild();
                args = new Bundle();
                args.putInt("tipo", 2);
                gastosFragment.setArguments(args);
        }else { // obtener instancia anterior
            // Keys match those written in onSaveInstanceState.
            fechaInicio = (Calendar) state.getSerializable("fecha_inicial");
            fechaFin = (Calendar) state.getSerializable("fecha_final");
            // obtener fragments
            ingresosFragment = (ReporteIngresosGastosExtrasChild)
                    getChildFragmentManager().getFragment(state, "ingresosExtra");
            gastosFragment = (ReporteIngresosGastosExtrasChild)
                    getChildFragmentManager().getFragment(state, "gastosExtra");
        }
        // establecer fecha
        String fecha_inicial = dateFormat.format(fechaInicio.getTime());
        String fecha_final = dateFormat.format(fechaFin.getTime());
        fechaInicioView.setText(fecha_inicial);
        fechaFinView.setText(fecha_final);
        // lanzar request
        new RequestBD().execute();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Ids 200 and 300 are the values onOptionsItemSelected checks. SHOW_AS_ACTION_ALWAYS keeps
        // both items in the app bar.
        menu.add(0, 200, 200, "pdf")
                .setIcon(R.drawable.ic_filetype_pdf)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, 300, 300, R.string.filtro)
                .setIcon(R.drawable.ic_filter)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == 300) { // mostrar dialogo de filtro
            // generar dialogo
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Created before its view, so setView below must run before show.
            AlertDialog dialog = builder.create();
            // inflar vista dialogo
            View dialogView = LayoutInflater.from(getActivity())
                    .inflate(R.layout.dialog_reporte_ingresos_gastos_extras_filtro, null, false);
            // These locals shadow the fragment's label fields of the same name and are the
            // dialog's own labels. The fragment's labels are reached through
            // ReporteIngresosGastosExtras.this.
            TextView fechaInicioView = (TextView) dialogView.findViewById(R.id.dialog_ingreso_gasto_extra_rept_filtro_inicio_id),
                fechaFinView = (TextView) dialogView.findViewById(R.id.dialog_ingreso_gasto_extra_rept_filtro_final_id);
            ViewHelper.formatDate(fechaInicio, dateFormat, fechaInicioView);
            fechaFinView.setText(dateFormat.format(fechaFin.getTime()));
            // crear datepicker
            Calendar dpdNow = Calendar.getInstance();
            // Working copies of the range. A picked date replaces an element with a new calendar
            // rather than changing the old one, so fechaInicio and fechaFin stay as they were
            // until OK accepts the range. Closing the dialog any other way discards the picks.
            final Calendar[] calendars = {fechaInicio, fechaFin}; // point to calendars
            final DatePickerDialog datePickerDialog = new DatePickerDialog(
                    getActivity(),
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            SimpleDateFormat df = dateFormat;
                            // Only a picker that is on screen may record a date.
                            if(view.isShown()) {
                                // Midnight of the picked day in the default time zone. monthOfYear
                                // is zero-based, as Calendar expects.
                                GregorianCalendar date = new GregorianCalendar(year, monthOfYear, dayOfMonth);
                                // el tag indica que fecha se edita: 1 inicio, 2 final
                                if(((Integer) view.getTag()) == 1) {
                                    ViewHelper.formatDate(
                                            date,
                                            df,
                                            fechaInicioView);
                                    calendars[0] = date;
                                }else if(((Integer) view.getTag()) == 2){
                                    ViewHelper.formatDate(
                                            date,
                                            df,
                                            fechaFinView);
                                    calendars[1] = date;
                                }
                            }
                        }
                    },
                    dpdNow.get(Calendar.YEAR),
                    dpdNow.get(Calendar.MONTH),
                    dpdNow.get(Calendar.DAY_OF_MONTH));
            // limitar fecha minima del datepicker
            DatePickerHelper.setFieldsToMaximum(dpdNow, Calendar.HOUR_OF_DAY, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.MINUTE);
            DatePickerHelper.setFieldsToMaximum(dpdNow, Calendar.SECOND, Calendar.SECOND, Calendar.MILLISECOND, Calendar.MILLISECOND);
            DatePickerHelper.setFieldAndMinimum(dpdNow, Calendar.HOUR_OF_DAY, DatePickerHelper.applyMaxDateAndShift(dpdNow, datePickerDialog.getDatePicker(), 1, -1, Calendar.HOUR_OF_DAY), Calendar.MINUTE, Calendar.MINUTE);
            DatePickerHelper.setFieldsToMinimum(dpdNow, Calendar.SECOND, Calendar.SECOND, Calendar.MILLISECOND, Calendar.MILLISECOND);
            // The calendar dpdNow, as left by the DatePickerHelper calls above, gives the picker's
            // minimum date.
            datePickerDialog.getDatePicker().setMinDate(dpdNow.getTimeInMillis());
            // clickListeners dialog
            View.OnClickListener clickL = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DateFormat sdf = dateFormat;
                    switch(view.getId()) {
                        // activar datepicker dialog
                        case R.id.dialog_ingreso_gasto_extra_rept_filtro_inicio_id:
                            // Opens the picker on the start date held in calendars, so a second
                            // edit begins where the first one ended.
                            if(fechaInicio != null)
                                datePickerDialog.getDatePicker().updateDate(
                                        calendars[0].get(Calendar.YEAR),
                                        calendars[0].get(Calendar.MONTH),
                                        calendars[0].get(Calendar.DAY_OF_MONTH));
                            // 1 is the tag value that onDateSet treats as the start date.
                            DatePickerHelper.showWithTag(1, datePickerDialog.getDatePicker(), datePickerDialog);
                            break;

                        case R.id.dialog_ingreso_gasto_extra_rept_filtro_final_id:
                            if(fechaFin != null)
                                datePickerDialog.getDatePicker().updateDate(
                                        calendars[1].get(Calendar.YEAR),
                                        calendars[1].get(Calendar.MONTH),
                                        calendars[1].get(Calendar.DAY_OF_MONTH));
                            // 2 is the tag value that onDateSet treats as the end date.
                            DatePickerHelper.showWithTag(2, datePickerDialog.getDatePicker(), datePickerDialog);
                            break;
                        // aplicar filtro
                        case R.id.dialog_ingreso_gasto_extra_rept_filtro_ok_btn_id:
                            // A start later than the end shows an error and keeps the dialog open,
                            // while equal dates are accepted. Example: day 10 as start and day 5
                            // of the same month as end is refused.
                            if(calendars[0].after(calendars[1])) {
                                Toast.makeText(
                                        getActivity(),
                                        R.string.error_fecha_ini_mayor,
                                        Toast.LENGTH_LONG)
                                    .show();
                            }else { // procesar filtro
                                // Commits the working copies, updates the fragment's own labels
                                // and reloads with the new range.
                                fechaInicio = calendars[0];
                                fechaFin = calendars[1];
                                // crear y establecer fecha
                                String fecha_inicial = sdf.format(fechaInicio.getTime());
                                String fecha_final = sdf.format(fechaFin.getTime());
                                ReporteIngresosGastosExtras.this.fechaInicioView.setText(fecha_inicial);
                                ReporteIngresosGastosExtras.this.fechaFinView.setText(fecha_final);
                                new RequestBD().execute();
                                dialog.dismiss();
                            }
                            break;
                    }
                }
            };
            fechaInicioView.setOnClickListener(clickL);
            fechaFinView.setOnClickListener(clickL);
            dialogView.findViewById(R.id.dialog_ingreso_gasto_extra_rept_filtro_ok_btn_id).setOnClickListener(clickL);
            dialog.setView(dialogView);
            // mostrar
            dialog.show();
            return true;
        }else if(item.getItemId() == 200) {
            // Exports the items each child's grid adapter holds now, with the dates as text from
            // the labels rather than from the Calendars.
            ReportePDF reporte = new ReportePDF(getActivity());
            try {
                String fechaInicial = fechaInicioView.getText().toString();
                String fechaFinal   = fechaFinView.getText().toString();
                // Argument order: ingresos items, start text, gastos items, end text.
                reporte.generateCategoryReport(
                        ((ReporteIngresosGastosExtrasChild.InfoCategoriaAdapter) ingresosFragment.gridView.getAdapter()).items,
                        fechaInicial,
                        ((ReporteIngresosGastosExtrasChild.InfoCategoriaAdapter) gastosFragment.gridView.getAdapter()).items,
                        fechaFinal);
            } catch (Exception e) {
                // Any exception during export, including from a child whose grid has not been
                // created yet, ends in this error message instead of a crash.
                Mensaje.showMessage(
                        getActivity(),
                        null,
                        R.string.error_generar_reporte,
                        null);
            }
            return true;
        }
        // Other items fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Only moves the pager. onPageSelected then restyles the tabs.
        switch (v.getId()) {
            case R.id.reporte_ingresos_gastos_extras_tab_ingreso_id:
                viewPager.setCurrentItem(0);
                break;

            case R.id.reporte_ingresos_gastos_extras_tab_gastos_id:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        // The selected page's tab gets the gris colours and its full label, and the other tab gets
        // the salmon background and a shortened label. Positions other than 0 and 1 change
        // nothing.
        if(position == 0) {
            // configurar tab ingresos
            ingresosTab.setText(R.string.ingresos);
            ingresosTab.setTextColor(getActivity().getColor(R.color.gris_oscuro));
            ingresosTab.setBackgroundColor(getActivity().getColor(R.color.gris_claro));
            // configurar tab gastos
            gastosTab.setText(R.string.gastos_recortados);
            gastosTab.setTextColor(getActivity().getColor(R.color.color_accent_semitransp));
            gastosTab.setBackgroundColor(getActivity().getColor(R.color.salmon));
        }else if(position == 1) {
            // configurar tab ingresos
            ingresosTab.setText(R.string.ingresos_recortados);
            ingresosTab.setTextColor(getActivity().getColor(R.color.color_accent_semitransp));
            ingresosTab.setBackgroundColor(getActivity().getColor(R.color.salmon));
            // configurar tab gastos
            gastosTab.setText(R.string.gastos);
            gastosTab.setTextColor(getActivity().getColor(R.color.gris_oscuro));
            gastosTab.setBackgroundColor(getActivity().getColor(R.color.gris_claro));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    /**
     * Serves the two children kept in the fields instead of creating new ones, so the pages are
     * the same objects that RequestBD and the pdf export use.
     */
    public class FragmentAdapter extends FragmentStatePagerAdapter {

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch(position) {
                case 0: // ingresos
                    return ingresosFragment;

                // Any position other than 0 maps to gastos.
                default:
                case 1:
                    return gastosFragment;
            }
        }

        @Override
        public int getCount() {
            // ingresos y gastos
            return 2;
        }
    }

    /**
     * Loads both category lists in one background pass and writes them to the two children.
     */
    public class RequestBD extends AsyncTask<Void, Void, Void> {

        public List<ItemInEgExtrasCategoria> ingresos, gastos;
        /**
         * Captured on the main thread at construction so the background queries do not call
         * getActivity from the worker thread.
         */
        private final FragmentActivity activity = getActivity();

        RequestBD() {}

        @Override
        public void onPreExecute() {
            // Recorded for onDestroyView. The dialog stays up until onPostExecute.
            task = this;
            progressDialog.show();
        }

        @Override
        public Void doInBackground(Void... params) {
            DateFormat df = dateFormat;
            // Reads the range when the task runs, so it uses the dates set just before execute.
            String fecha_inicial = df.format(fechaInicio.getTime());
            String fecha_final = df.format(fechaFin.getTime());

            // Kind 1 feeds the ingresos page and kind 2 the gastos page.
            ingresos = InEgExtra.getCategoryTotals(
                    1,
                    activity,
                    fecha_inicial,
                    fecha_final);
            gastos = InEgExtra.getCategoryTotals(
                    2,
                    activity,
                    fecha_inicial,
                    fecha_final);

            return null;
        }

        @Override
        public void onPostExecute(Void v) {
            // The children's adapters exist before their views, so the results reach them even
            // when the pager has not laid its pages out yet.
            progressDialog.dismiss();
            // establecer valores
            ReporteIngresosGastosExtrasChild.InfoCategoriaAdapter iagA = ingresosFragment.adapter;
                // A null list from the query is allowed, since the adapter then counts zero rows.
                iagA.items = ingresos;
                iagA.notifyDataSetChanged();
            ReporteIngresosGastosExtrasChild.InfoCategoriaAdapter icgA = gastosFragment.adapter;
                icgA.items = gastos;
                icgA.notifyDataSetChanged();
        }
    }
}
