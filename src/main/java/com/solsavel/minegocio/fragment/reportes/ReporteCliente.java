/*
 * Builds a per-client sales report: the user picks a client from an autocomplete list, a
 * background query loads that client's sales for a date range, and the results fill the count and
 * amount fields, two horizontal lists and a line chart. onCreateView sets the default range and
 * the progress dialog, and onViewCreated binds the views and starts a RequestBD(1) to load the
 * client list. Picking a client, or saving a new range, starts a RequestBD(2), whose onPostExecute
 * fills the screen and reveals the PDF and date menu items. startDate and endDate are shared by
 * the UI thread and the background query.
 */
package com.solsavel.minegocio.fragment.reportes;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.LineChart;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.adapter.AdapterAutoCompleteCliente;
import com.solsavel.minegocio.adapter.AdapterInfoClienteProveedor;
import com.solsavel.minegocio.fragment.reportes.grafico.LineChartController;
import com.solsavel.minegocio.fragment.reportes.grafico.ValueChart;
import com.solsavel.minegocio.modelo.Cliente;
import com.solsavel.minegocio.modelo.Venta;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ReportePDF;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DatePickerHelper;
import unnamed.ViewHelper;

public class ReporteCliente extends Fragment implements AdapterView.OnItemClickListener {
	/**
	 * The query range, by default three months back to now. doInBackground reads it when the task
	 * runs, and it changes only when the date dialog's Save is accepted.
	 */
	public Calendar startDate, endDate;
	/**
	 * Locale.US keeps the digits ASCII. The fixed-width, zero-padded pattern also lets two
	 * formatted dates be compared as plain strings.
	 */
	public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	/**
	 * Created hidden in onCreateOptionsMenu and made visible only after a report has loaded.
	 */
	public MenuItem pdfItem, dateItem;
	public TextView loadingView, clientName, dateRange, countSales, countOther, countTotal, salesAmount, otherAmount;
	public TextView totalAmount, totalCost, otherAmountTotal, profit;
	public String currency;
	/**
	 * One row per day with fecha, venta and ganancia, taken from the query result. It is reset to
	 * an empty array when there are no sales so the chart is cleared.
	 */
	public JSONArray dailySales;
	public FormatoDecimal decimalFormat;
	public LineChartController chartController;
	public RecyclerView productsList, salesList;
	public AutoCompleteTextView clientSearch;
	public ProgressDialog progressDialog;
	/**
	 * The last task whose onPreExecute ran; onDestroyView cancels only this one.
	 */
	private RequestBD task;

	public class RequestBD extends AsyncTask<Long, Void, Object> {
		// Solicitud de información a la base de datos
		// 1 = listado de clientes
		// 2 = solicitud de detalle del reporte de ventas
		public final int requestType;
		/**
		 * Captured on the UI thread when the task is built, so doInBackground does not call
		 * getActivity from the worker thread.
		 */
		private final FragmentActivity activity = getActivity();

		public RequestBD(int requestType) {
			this.requestType = requestType;
		}

		@Override
		public final Object doInBackground(Long[] args) {
			// Type 1 ignores args. Any other type needs args[0], the client folio, and formats the
			// current range at run time.
			if (requestType == 1)
				return Cliente.listAll(activity);
			else
				return Venta.getVentasCliente(activity, args[0], dateFormat.format(startDate.getTime()), dateFormat.format(endDate.getTime()));
		}

		@Override
		public final void onPreExecute() {
			task = this;
			progressDialog.show();
		}

		@SuppressWarnings("unchecked")
		@Override
		public final void onPostExecute(Object result) {
			progressDialog.dismiss();

			if (requestType == 1) {
				// Solicitud del listado de clientes
				AdapterAutoCompleteCliente adapter = (AdapterAutoCompleteCliente) clientSearch.getAdapter();
				// Both lists get the same list reference, so the full list and the visible list
				// start out identical.
				adapter.clientesAll = adapter.clientesVisibles = (List<Cliente>) result;
				adapter.notifyDataSetChanged();
			} else {
				// Solicitud de reporte de ventas
				HashMap<String, Object> data = (HashMap<String, Object>) result;
				// The loading placeholder is hidden once the first report arrives.
				loadingView.setVisibility(View.GONE);
				List<Venta> sales = (List<Venta>) data.get("list_ventas");
				List<?> products = (List<?>) data.get("list_productos");

				// With no sales list in the result, every counter and amount is reset to zero,
				// both lists are cleared and the chart gets no points.
				if (sales == null) {
					ViewHelper.setTextConcat("#", String.valueOf(0), countSales);
					ViewHelper.setTextConcat("#", String.valueOf(0), countOther);
					ViewHelper.setTextConcat("#", String.valueOf(0), countTotal);

					ViewHelper.setTextConcat(currency, decimalFormat.format.format(0d), salesAmount);
					ViewHelper.setTextConcat(currency, decimalFormat.format.format(0d), otherAmount);
					ViewHelper.setTextConcat(currency, decimalFormat.format.format(0d), totalAmount);
					ViewHelper.setTextConcat(currency, decimalFormat.format.format(0d), totalCost);
					ViewHelper.setTextConcat(currency, decimalFormat.format.format(0d), otherAmountTotal);
					ViewHelper.setTextConcat(currency, decimalFormat.format.format(0d), profit);

					((AdapterInfoClienteProveedor) salesList.getAdapter()).setItems(null);
					((AdapterInfoClienteProveedor) productsList.getAdapter()).setItems(null);
					dailySales = new JSONArray();
				} else {
					double total = 0d, totalSale = 0d;
					int countVenta = 0, countOtro = 0;
					double profitTotal = 0d, costoTotal = 0d;

					// Status 1 counts as a sale and status 2 as other income. Other statuses add
					// to neither group, but they still count in the total through sales.size().
					for (Venta venta : sales) {
						if (venta.status == 1) {
							totalSale += venta.total;
							countVenta++;
						} else if (venta.status == 2) {
							// Costo y ganancia
							total += venta.total;
							countOtro++;

							// Cost comes from summing the "p" field of each entry in pagos. For
							// example, a total of 100 with p values 30 and 20 gives a cost of 50
							// and a profit of 50. If the parse fails, the record's total and count
							// are kept, but none of its partial cost reaches the totals.
							try {
								double cost = 0d;
								JSONArray costInfo = new JSONArray(venta.pagos);

								for (int i = 0; i < costInfo.length(); i++)
									cost += costInfo.getJSONObject(i).getDouble("p");

								costoTotal += cost;
								profitTotal += (venta.total - cost);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}

					ViewHelper.setTextConcat("#", String.valueOf(countVenta), countSales);
					ViewHelper.setTextConcat("#", String.valueOf(countOtro), countOther);
					// This is the full list size, so it can exceed countVenta plus countOtro when
					// other statuses are present.
					ViewHelper.setTextConcat("#", String.valueOf(sales.size()), countTotal);

					ViewHelper.setTextConcat(currency, decimalFormat.format.format(totalSale), salesAmount);
					ViewHelper.setTextConcat(currency, decimalFormat.format.format(total), otherAmount);
					// The grand total is sales plus other income. For example, sales of 300 plus
					// other income of 100 show 400.
					ViewHelper.setTextConcat(currency, decimalFormat.format.format(totalSale + total), totalAmount);
					ViewHelper.setTextConcat(currency, decimalFormat.format.format(costoTotal), totalCost);
					// This shows the same status-2 sum as otherAmount.
					ViewHelper.setTextConcat(currency, decimalFormat.format.format(total), otherAmountTotal);
					ViewHelper.setTextConcat(currency, decimalFormat.format.format(profitTotal), profit);

					((AdapterInfoClienteProveedor) salesList.getAdapter()).setItems(sales);
					((AdapterInfoClienteProveedor) productsList.getAdapter()).setItems(products);

					dailySales = (JSONArray) data.get("list_ventas_dia");
				}

				// The PDF export later reads this displayed text rather than the calendars.
				ViewHelper.setConcat3(dateFormat.format(startDate.getTime()), "  -  ", dateFormat.format(endDate.getTime()), dateRange);

				if (chartController != null) {
					List<ValueChart> lista = new ArrayList<>();

					try {
						for (int i = 0; i < dailySales.length(); i++) {
							JSONObject obj = dailySales.getJSONObject(i);
							// Both the label and the x value are the day string, and the amounts
							// are parsed from strings. A malformed row stops the loop, but rows
							// already added are kept.
							lista.add(new ValueChart(obj.getString("fecha"), obj.getString("fecha"), Double.parseDouble(obj.getString("venta")), Double.parseDouble(obj.getString("ganancia"))));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// Points are ordered by the string order of their labels. That order is
					// chronological only for zero-padded, year-first dates.
					Collections.sort(lista, (o1, o2) -> o1.label.compareTo(o2.label));
					chartController.updateData(getActivity().getColor(R.color.ColorPrimary), getActivity().getColor(R.color.ColorExtra), lista);
				}

				// These are revealed only now because the PDF and date actions both need a client
				// stored in clientName's tag.
				pdfItem.setVisible(true);
				dateItem.setVisible(true);
			}
		}
	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Ids 200 and 300 are the values matched in onOptionsItemSelected.
		pdfItem = menu.add(Menu.NONE, 200, 200, "pdf");
		pdfItem.setIcon(R.drawable.ic_pdf_dark_24dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		dateItem = menu.add(Menu.NONE, 300, 300, R.string.fecha);
		dateItem.setIcon(R.drawable.ic_date_recent_dark_24dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		pdfItem.setVisible(false);
		dateItem.setVisible(false);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// Opens a dialog for a new start and end date.
		if (item.getItemId() == 300) {
			AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
			View myView = LayoutInflater.from(getActivity()).inflate(R.layout.alert_dialog_fecha_dos, null, false);
			final TextView startView = (TextView) myView.findViewById(R.id.dialogFechaDosInicio);
			final TextView endView = (TextView) myView.findViewById(R.id.dialogFechaDosFin);

			// Fechas seleccionadas
			Calendar[] calendars = new Calendar[]{startDate, endDate};
			ViewHelper.formatDate(startDate, dateFormat, startView);
			endView.setText(dateFormat.format(endDate.getTime()));

			// Configuración del DatePickerDialog
			Calendar calendar = Calendar.getInstance();

			// One picker serves both fields. Its tag, 1 or 2, set when it is shown, decides which
			// pending date and label are updated. Callbacks that arrive while it is not shown are
			// ignored.
			DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), (view, year, month, dayOfMonth) -> {
				if (view.isShown()) {
					GregorianCalendar selDate = new GregorianCalendar(year, month, dayOfMonth);
					
					if ((Integer) view.getTag() == 1) {
						ViewHelper.formatDate(selDate, dateFormat, startView);
						calendars[0] = selDate;
					} else if ((Integer) view.getTag() == 2) {
						ViewHelper.formatDate(selDate, dateFormat, endView);
						calendars[1] = selDate;
					}
				}
			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));

			DatePickerHelper.setFieldsToMaximum(calendar, Calendar.HOUR_OF_DAY, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.MINUTE);
			DatePickerHelper.setFieldsToMaximum(calendar, Calendar.SECOND, Calendar.SECOND, Calendar.MILLISECOND, Calendar.MILLISECOND);
			// The maximum date comes from the current time after the helper adjusts its
			// time-of-day fields, so dates after today cannot be picked.
			datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());

			View.OnClickListener listener = view -> {
				switch (view.getId()) {
					case R.id.dialogFechaDosInicio:
						// Preloads the picker with the pending start date so reopening it shows
						// the last choice.
						if (startDate != null)
							datePickerDialog.getDatePicker().updateDate(calendars[0].get(Calendar.YEAR), calendars[0].get(Calendar.MONTH), calendars[0].get(Calendar.DATE));
						DatePickerHelper.showWithTag(1, datePickerDialog.getDatePicker(), datePickerDialog);
						break;

					case R.id.dialogFechaDosFin:
						if (endDate != null)
							datePickerDialog.getDatePicker().updateDate(calendars[1].get(Calendar.YEAR), calendars[1].get(Calendar.MONTH), calendars[1].get(Calendar.DATE));
						DatePickerHelper.showWithTag(2, datePickerDialog.getDatePicker(), datePickerDialog);
						break;

					case R.id.dialogFechaDosSave:
						// A start day after the end day is rejected. Equal days are allowed.
						if (dateFormat.format(calendars[0].getTime()).compareTo(dateFormat.format(calendars[1].getTime())) > 0) {
							Toast.makeText(getActivity(), R.string.fecha_msg, Toast.LENGTH_LONG).show();
						} else {
							// The range is committed only after the order check passes.
							startDate = calendars[0];
							endDate = calendars[1];
							dialog.dismiss();

							// Re-queries the client stored in clientName's tag. This item is
							// visible only after a report has loaded, so a client has already been
							// chosen.
							new RequestBD(2).execute(((Cliente) clientName.getTag()).getFolio());
						}
						break;
				}
			};

			startView.setOnClickListener(listener);
			endView.setOnClickListener(listener);
			myView.findViewById(R.id.dialogFechaDosSave).setOnClickListener(listener);

			dialog.setView(myView);
			dialog.show();
			return true;
		} else if (item.getItemId() == 200) {
			try {
				// The PDF is built from the displayed strings and the items the adapters currently
				// hold. Any failure shows a generic message instead of crashing.
				new ReportePDF(getActivity()).buildSalesReport(
						(Cliente) clientName.getTag(),
						dateRange.getText().toString(),
						countSales.getText().toString(),
						countOther.getText().toString(),
						countTotal.getText().toString(),
						salesAmount.getText().toString(),
						otherAmount.getText().toString(),
						totalAmount.getText().toString(),
						otherAmountTotal.getText().toString(),
						totalCost.getText().toString(),
						profit.getText().toString(),
						((AdapterInfoClienteProveedor) salesList.getAdapter()).items,
						((AdapterInfoClienteProveedor) productsList.getAdapter()).items
				);
			} catch (Exception e) {
				Mensaje.showMessage(getActivity(), null, R.string.pdf_msg, null);
				e.printStackTrace();
			}

			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without this call, onCreateOptionsMenu would not add the two report items.
		setHasOptionsMenu(true);
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setTitle(getString(R.string.obteniendo_datos));
		// The dialog can only be closed by onPostExecute or onDestroyView, which blocks input while
		// a query runs.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);

		decimalFormat = new FormatoDecimal(AppConfig.getTipoFormato(getActivity()));

		// The default range runs from the same moment three months ago up to now.
		startDate = Calendar.getInstance();
		startDate.add(Calendar.MONTH, -3);
		endDate = Calendar.getInstance();
		currency = AppConfig.getSimboloMoneda(getActivity());
		return inflater.inflate(R.layout.reportes_cliente, container, false);
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		loadingView = view.findViewById(R.id.vistaCargando);
		clientName = view.findViewById(R.id.reporteClienteNombre);
		productsList = view.findViewById(R.id.reporteClienteProductos);
		salesList = view.findViewById(R.id.reporteClienteVentas);
		dateRange = view.findViewById(R.id.reporteClienteFecha);
		countSales = view.findViewById(R.id.reporteClienteCVentas);
		countOther = view.findViewById(R.id.reporteClienteCOtrosIngresos);
		countTotal = view.findViewById(R.id.reporteClienteCTotal);
		salesAmount = view.findViewById(R.id.reporteClienteSVentas);
		otherAmount = view.findViewById(R.id.reporteClienteSOtrosIngresos);
		totalAmount = view.findViewById(R.id.reporteClienteSTotal);
		totalCost = view.findViewById(R.id.reporteClienteCosto);
		otherAmountTotal = view.findViewById(R.id.reporteClienteOtrosIngresos);
		profit = view.findViewById(R.id.reporteClienteGanancia);

		salesList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
		// The two adapters differ only in their second argument. The sales list here and the
		// products list below both scroll horizontally.
		salesList.setAdapter(new AdapterInfoClienteProveedor<>(currency, 1, AppConfig.getTipoFormato(getActivity())));
		productsList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
		productsList.setAdapter(new AdapterInfoClienteProveedor<>(currency, 2, AppConfig.getTipoFormato(getActivity())));

		clientSearch = view.findViewById(R.id.reporteClienteBuscador);
		clientSearch.setAdapter(new AdapterAutoCompleteCliente());
		clientSearch.setOnItemClickListener(this);
		clientSearch.requestFocus();

		// The chart controller is created before the first query starts, so onPostExecute finds it
		// ready.
		chartController = new LineChartController(currency, decimalFormat);
		chartController.setupChart((LineChart) view.findViewById(R.id.reporteClienteGrafico));

		// Cargar el listado de clientes
		new RequestBD(1).execute();
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so a late result will
		// not touch views that no longer exist.
		if (task != null) task.cancel(false);
		progressDialog.dismiss();
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is taken from the adapter at the clicked position, which may be a filtered
		// list.
		Cliente selected = (Cliente) parent.getAdapter().getItem(position);
		// The search box is emptied so the next search starts fresh. The chosen client is kept
		// only in clientName's tag.
		clientSearch.getText().clear();

		// Guardar información del cliente
		clientName.setTag(selected);

		// An empty alias shows the name alone. Otherwise the alias is added with no space, as
		// Name(Alias).
		if (selected.getAlias().equals(""))
			clientName.setText(selected.getNombre());
		else
			clientName.setText(selected.getNombre() + "(" + selected.getAlias() + ")");

		// Each selection starts a new query, and its onPreExecute replaces the task field.
		new RequestBD(2).execute(selected.getFolio());

		// Ocultar teclado al seleccionar
		InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard once a client is chosen.
		inputManager.hideSoftInputFromWindow(clientSearch.getWindowToken(), 0);
	}
}
