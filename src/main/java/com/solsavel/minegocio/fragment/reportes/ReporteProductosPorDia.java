/*
 * Shows the products sold and the products bought over a date range, optionally limited to one
 * category, each list on its own page of a two-page pager with a total above it.
 * onViewStateRestored sets up or restores the range, the category and the two child fragments,
 * then starts a RequestBD. The date dialog in the options menu and the category button change the
 * range or category and start another RequestBD. RequestBD reads the range from fechaInicial and
 * fechaFinal and the category from the tag on textoCategoria, queries both lists off the main
 * thread, then writes the totals and hands each list to its child. Sorting and the PDF both act on
 * the lists the children currently hold.
 */
package com.solsavel.minegocio.fragment.reportes;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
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
import com.solsavel.minegocio.modal.CategoriaFiltroModal;
import com.solsavel.minegocio.modelo.Categoria;
import com.solsavel.minegocio.modelo.CompraPedido;
import com.solsavel.minegocio.modelo.ProductosPorDia;
import com.solsavel.minegocio.modelo.Venta;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ReportePDF;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import unnamed.CalendarFactory;
import unnamed.DatePickerHelper;
import unnamed.ViewHelper;

public class ReporteProductosPorDia extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

  /**
   * Start and end of the report range. Both are formatted as yyyy-MM-dd for each query, so only
   * their dates matter. When the user accepts a new range, these are replaced by new objects
   * rather than edited.
   */
  public Calendar                   fechaInicial;
  public Calendar                   fechaFinal;
  public TextView                   textoFechaInicial;
  public TextView                   textoFechaFinal;
  /**
   * Shows the chosen category. Its tag holds the selected Categoria, or null for all categories,
   * and that tag is what RequestBD and onSaveInstanceState read.
   */
  public TextView                   textoCategoria;
  public TextView                   textoTotalVentas;
  public TextView                   textoTotalCompras;
  public ProgressDialog             progressDialog;
  /**
   * The most recently started RequestBD, set in its onPreExecute, so that onDestroyView can cancel
   * it.
   */
  private RequestBD                 task;
  public ViewPager                  viewPager;
  /**
   * Page 0 holds sales and page 1 holds purchases. These are created or restored in
   * onViewStateRestored, and FragmentAdapter hands out these same instances.
   */
  public ReporteProductosPorDiaChild fragmentVentas;
  public ReporteProductosPorDiaChild fragmentCompras;
  public CategoriaFiltroModal       filtroCategoria;
  public FormatoDecimal             formatoDecimal;
  /**
   * Used for the labels, the query arguments and the PDF alike, so all three show the same text
   * for a date.
   */
  public final SimpleDateFormat     formatoFecha = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

  @Override
  public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Without this, onCreateOptionsMenu is not called and the sort, PDF and date items never
    // appear.
    setHasOptionsMenu(true);

    progressDialog = new ProgressDialog(getActivity());
    progressDialog.setMessage(getString(R.string.msg_obteniendoDatos));
    // Cannot be cancelled by the user, so it stays up until RequestBD.onPostExecute or
    // onDestroyView dismisses it.
    progressDialog.setCancelable(false);
    progressDialog.setCanceledOnTouchOutside(false);

    formatoDecimal = new FormatoDecimal(AppConfig.getTipoFormato(getActivity()));
    // The modal keeps its loaded categories in its categorias field, which the first RequestBD
    // fills.
    filtroCategoria = new CategoriaFiltroModal(getActivity());

    return inflater.inflate(R.layout.fragment_reporte_productos_dia, container, false);
  }

  @Override
  public void onViewCreated (View root, Bundle savedInstanceState) {
    viewPager              = root.findViewById(R.id.viewpager);
    final FragmentAdapter fragmentAdapter = new FragmentAdapter(getChildFragmentManager());
    viewPager.setAdapter(fragmentAdapter);
    // Lets onPageSelected recolour the two total labels when the user swipes between pages.
    viewPager.addOnPageChangeListener(this);

    textoFechaInicial   = root.findViewById(R.id.texto_fecha_inicial);
    textoFechaFinal     = root.findViewById(R.id.texto_fecha_final);
    textoTotalVentas    = root.findViewById(R.id.texto_total_ventas);
    textoTotalCompras   = root.findViewById(R.id.texto_total_compras);
    textoCategoria      = root.findViewById(R.id.texto_categoria);

    // Tapping a total label moves the pager to that label's list; see onClick.
    textoTotalVentas.setOnClickListener(this);
    textoTotalCompras.setOnClickListener(this);
    root.findViewById(R.id.boton_categoria).setOnClickListener(this);
  }

  @Override
  public void onViewStateRestored (Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);

    Calendar fechaInicial, fechaFinal;
    // With no saved state, the range defaults to the last week and the category to all. Otherwise
    // the range, the category and the child fragments come back from the keys that
    // onSaveInstanceState wrote.
    if(savedInstanceState == null) {
      // The default range starts seven days before today at midnight, so an end picked on that
      // day is not before it. Only the yyyy-MM-dd text reaches the query.
      fechaInicial = CalendarFactory.createWithFields(Calendar.HOUR_OF_DAY, 0, Calendar.MINUTE, 0);
      fechaInicial.set(Calendar.SECOND, 0);
      fechaInicial.set(Calendar.MILLISECOND, 0);
      fechaInicial.add(Calendar.DATE, -7);

      fechaFinal = Calendar.getInstance();
      fechaFinal.set(Calendar.HOUR, 0);
      fechaFinal.set(Calendar.MINUTE, 0);
      fechaFinal.set(Calendar.SECOND, 0);

      this.fechaInicial = fechaInicial;
      this.fechaFinal   = fechaFinal;
      textoCategoria.setText(R.string.mensaje_todas_las_categorias);
      // New, empty children; their lists are filled when the RequestBD started below finishes.
      fragmentVentas  = new ReporteProductosPorDiaChild();
      fragmentCompras = new ReporteProductosPorDiaChild();
    } else {
      this.fechaInicial = (Calendar) savedInstanceState.getSerializable("fecha_inicial");
      this.fechaFinal   = (Calendar) savedInstanceState.getSerializable("fecha_final");

      Categoria categoria = savedInstanceState.getParcelable("categoria");
      if(categoria != null) {
        ViewHelper.setConcat3(getString(R.string.etiqueta_categoria), ": ", categoria.getNombre(), textoCategoria);
      } else {
        textoCategoria.setText(R.string.mensaje_todas_las_categorias);
      }
      // The tag is set even when it is null, so that RequestBD then queries with no category
      // filter.
      textoCategoria.setTag(categoria);

      // Fetched back through the child fragment manager, so the pager reuses the instances that
      // kept their state instead of getting new ones.
      fragmentVentas  = (ReporteProductosPorDiaChild) getChildFragmentManager().getFragment(savedInstanceState, "fragmentProductoVentas");
      fragmentCompras = (ReporteProductosPorDiaChild) getChildFragmentManager().getFragment(savedInstanceState, "fragmentProductoCompras");
    }

    String fechaInicialTxt = formatoFecha.format(this.fechaInicial.getTime());
    String fechaFinalTxt   = formatoFecha.format(this.fechaFinal.getTime());
    textoFechaInicial.setText(fechaInicialTxt);
    textoFechaFinal.setText(fechaFinalTxt);

    // Reloads on every view-state restore, including after a configuration change, so the restored
    // children receive fresh lists.
    new RequestBD().execute();
  }

  @Override
  public void onDestroyView () {
    super.onDestroyView();
    // cancel(false) lets a running doInBackground finish but keeps onPostExecute from running, so
    // the views of the destroyed layout are not written.
    if(task != null) task.cancel(false);
    // The dialog must also be dismissed here, because a cancelled task never reaches
    // onPostExecute, which is where it is normally dismissed.
    progressDialog.dismiss();
  }

  @Override
  public void onSaveInstanceState (Bundle outState) {
    outState.putSerializable("fecha_inicial", fechaInicial);
    outState.putSerializable("fecha_final", fechaFinal);
    // A null tag is stored as null, and onViewStateRestored reads that back as all categories.
    outState.putParcelable("categoria", (Categoria) textoCategoria.getTag());

    // Stored so that onViewStateRestored can fetch the same child instances back.
    getChildFragmentManager().putFragment(outState, "fragmentProductoVentas", fragmentVentas);
    getChildFragmentManager().putFragment(outState, "fragmentProductoCompras", fragmentCompras);
  }

  @Override
  public void onClick (View view) {
    switch(view.getId()) {
      case R.id.texto_total_ventas:
        viewPager.setCurrentItem(0);
        break;
      case R.id.texto_total_compras:
        viewPager.setCurrentItem(1);
        break;
      case R.id.boton_categoria: {
        // The callback receives null for all categories. In either case the tag is updated and the
        // report reloads with the new filter.
        filtroCategoria.openFilter(new CategoriaFiltroModal.OnSelectCategoria() {
          @Override
          public void setOnSelectCategoria (Categoria categoria) {
            if(categoria == null) {
              textoCategoria.setText(R.string.mensaje_todas_las_categorias);
            } else {
              textoCategoria.setText("" + categoria.getNombre());
            }
            textoCategoria.setTag(categoria);
            new RequestBD().execute();
          }
        });
        break;
      }
    }
  }

  @Override
  public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
    // The item ids 100, 200 and 300 are the values that onOptionsItemSelected matches.
    MenuItem itemOrdenar = menu.add(Menu.NONE, 100, 100, R.string.etiqueta_ordenar);
    itemOrdenar.setIcon(R.drawable.ic_sort_white_24dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

    menu.add(Menu.NONE, 200, 200, "pdf")
        .setIcon(R.drawable.ic_picture_as_pdf_white_24dp)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

    MenuItem itemFiltros = menu.add(Menu.NONE, 300, 300, R.string.etiqueta_defecha);
    itemFiltros.setIcon(R.drawable.ic_date_range_white_24dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
  }

  @Override
  public boolean onOptionsItemSelected (final MenuItem item) {
    // Sort: the chosen index is passed to both children, so sales and purchases share one order.
    // Index 0 sorts by name, 1 by quantity and 2 by price.
    if(item.getItemId() == 100) {
      AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
      final String[] opciones = new String[]{
        getString(R.string.etiqueta_nombre),
        getString(R.string.etiqueta_cantidad),
        getString(R.string.etiqueta_precio)};
      builderSingle.setTitle(R.string.etiqueta_ordenar_por);
      builderSingle.setItems(opciones, new DialogInterface.OnClickListener() {
        @Override
        public void onClick (DialogInterface dialog, int which) {
          fragmentVentas.sortBy(which);
          fragmentCompras.sortBy(which);
        }
      });
      builderSingle.show();
      return true;
    } else if(item.getItemId() == 200) {
      generatePdf();
      return true;
    } else if(item.getItemId() == 300) {
      // Date range dialog. Picks go into the local calendars array and only replace the fields
      // when the accept button passes its check, so leaving the dialog any other way keeps the
      // current range.
      final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
      View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_filtro_reporte, null, false);
      final TextView textoFechaInicial = v.findViewById(R.id.texto_fecha_inicial);
      final TextView textoFechaFinal   = v.findViewById(R.id.texto_fecha_final);
      ViewHelper.formatDate(fechaInicial, formatoFecha, textoFechaInicial);
      textoFechaFinal.setText(formatoFecha.format(fechaFinal.getTime()));

      final Calendar fecha = Calendar.getInstance();
      // Working copies that start as the current start and end. A pick replaces an entry with a
      // new calendar rather than changing the objects in the fields.
      final Calendar[] calendars = {fechaInicial, fechaFinal};
      // One picker serves both labels. The tag given when it is shown (1 for start, 2 for end)
      // tells onDateSet which entry to replace and which label to update. Picked dates are at
      // midnight.
      final DatePickerDialog dialog1 = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet (DatePicker view, int year, int month, int dayOfMonth) {
          SimpleDateFormat f = formatoFecha;
          // The callback is ignored unless the picker view is on screen.
          if(view.isShown()) {
            GregorianCalendar date = new GregorianCalendar(year, month, dayOfMonth);
            if((Integer) view.getTag() == 1) {
              ViewHelper.formatDate(date, f, textoFechaInicial);
              calendars[0] = date;
              return;
            }
            if((Integer) view.getTag() == 2) {
              ViewHelper.formatDate(date, f, textoFechaFinal);
              calendars[1] = date;
            }
          }
        }
      }, fecha.get(Calendar.YEAR), fecha.get(Calendar.MONTH), fecha.get(Calendar.DATE));

      // Minimum selectable date for the picker
      DatePickerHelper.setFieldsToMaximum(fecha, 11, 11, 12, 12);
      DatePickerHelper.setFieldsToMaximum(fecha, 13, 13, 14, 14);
      int dia = DatePickerHelper.applyMaxDateAndShift(fecha, dialog1.getDatePicker(), 1, -1, 11);
      DatePickerHelper.setFieldAndMinimum(fecha, 11, dia, 12, 12);
      DatePickerHelper.setFieldsToMinimum(fecha, 13, 13, 14, 14);
      dialog1.getDatePicker().setMinDate(fecha.getTimeInMillis());

      // Handles taps on the dialog's two date labels and on its accept button.
      View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick (View view) {
          DateFormat formatoFecha = ReporteProductosPorDia.this.formatoFecha;
          switch(view.getId()) {
            case R.id.texto_fecha_inicial:
              // Before the picker opens, it is moved to that side's working date, so it starts
              // from the last pick or from the current value.
              if(fechaInicial != null) {
                dialog1.getDatePicker().updateDate(calendars[0].get(Calendar.YEAR), calendars[0].get(Calendar.MONTH), calendars[0].get(Calendar.DATE));
              }
              DatePickerHelper.showWithTag(1, dialog1.getDatePicker(), dialog1);
              break;
            case R.id.texto_fecha_final:
              if(fechaFinal != null) {
                dialog1.getDatePicker().updateDate(calendars[1].get(Calendar.YEAR), calendars[1].get(Calendar.MONTH), calendars[1].get(Calendar.DATE));
              }
              DatePickerHelper.showWithTag(2, dialog1.getDatePicker(), dialog1);
              break;
            case R.id.boton_aceptar: {
              // A start later than the end shows a toast and leaves the dialog open. The test is
              // strict, so equal dates pass; a start one day after the end stops here.
              if(calendars[0].after(calendars[1])) {
                Toast.makeText(getActivity(), R.string.mensaje_fechainicial_menor_fecha_final, Toast.LENGTH_LONG).show();
                return;
              }
              // Commits the range to the fields that RequestBD reads, then updates the labels and
              // reloads.
              fechaInicial = calendars[0];
              fechaFinal = calendars[1];
              String fechaInicial = formatoFecha.format(calendars[0].getTime());
              String fechaFinal = formatoFecha.format(calendars[1].getTime());
              ReporteProductosPorDia.this.textoFechaInicial.setText(fechaInicial);
              ReporteProductosPorDia.this.textoFechaFinal.setText(fechaFinal);
              new RequestBD().execute();
              dialog.dismiss();
              break;
            }
          }
        }
      };
      textoFechaInicial.setOnClickListener(listener);
      textoFechaFinal.setOnClickListener(listener);
      v.findViewById(R.id.boton_aceptar).setOnClickListener(listener);
      dialog.setView(v);
      dialog.show();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Builds the PDF from the displayed date labels and the lists the grids currently hold, in their
   * current sort order. Failures are printed and reported to the user.
   */
  public void generatePdf() {
    ReportePDF reportePDF = new ReportePDF(getActivity());
    try {
      // The casts need each child's onViewCreated to have installed its Adapter. The lists passed
      // are the adapters' own lists, so the PDF follows whatever order sortBy last applied.
      reportePDF.buildSalesReport(textoFechaInicial.getText().toString(), textoFechaFinal.getText().toString(), ((ReporteProductosPorDiaChild.Adapter)fragmentVentas.gridView.getAdapter()).items, ((ReporteProductosPorDiaChild.Adapter)fragmentCompras.gridView.getAdapter()).items, true);

    } catch(Exception e) {
      e.printStackTrace();
      Mensaje.showMessage(getActivity(), null, R.string.error_pdf, null);
    }
  }

  @Override
  public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
    // generatePdf runs only when the first result is granted and the request code is 8976. Any
    // denial, for any request code, shows the write-permission message.
    if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      if(requestCode == 8976) {
        generatePdf();
      }
    } else {
      Mensaje.showMessage(getActivity(), null, R.string.mensaje_permiso_escritura_denegado, null);
    }
  }

  @Override
  public void onPageScrollStateChanged (int state) {}

  @Override
  public void onPageScrolled (int position, float positionOffset, int positionOffsetPixels) {}

  @Override
  public void onPageSelected (int position) {
    // Page 0 shows the sales label in the primary colour on a light background and the purchases
    // label in white on the primary base colour; page 1 swaps the two.
    if(position == 0) {
      textoTotalVentas.setTextColor(getActivity().getColor(R.color.colorPrimary));
      textoTotalVentas.setBackgroundColor(getActivity().getColor(R.color.base_blanco));
      textoTotalCompras.setTextColor(getActivity().getColor(R.color.blanco));
      textoTotalCompras.setBackgroundColor(getActivity().getColor(R.color.base_primario));
    } else if(position == 1) {
      textoTotalVentas.setTextColor(getActivity().getColor(R.color.blanco));
      textoTotalVentas.setBackgroundColor(getActivity().getColor(R.color.base_primario));
      textoTotalCompras.setTextColor(getActivity().getColor(R.color.colorPrimary));
      textoTotalCompras.setBackgroundColor(getActivity().getColor(R.color.base_blanco));
    }
  }

  /**
   * Runs one report load. onPreExecute captures the category on the main thread, doInBackground
   * queries both lists, and onPostExecute writes the totals and passes each list to its child.
   * Every trigger creates a new instance, because an AsyncTask can execute only once.
   */
  public class RequestBD extends AsyncTask<Void, Void, HashMap<String, Object>> {

    public Long categoriaId;
    /**
     * Captured when the task is constructed on the main thread, so the background queries use it
     * instead of calling getActivity().
     */
    private final FragmentActivity activity = getActivity();

    @Override
    public void onPreExecute () {
      // Registers this task as the one onDestroyView cancels; a newer task replaces the reference.
      task = this;
      // Read here so that the view is touched only on the main thread. A missing tag yields null,
      // which means no category filter.
      categoriaId = textoCategoria != null && textoCategoria.getTag() != null ? ((Categoria)textoCategoria.getTag()).getFolio() : null;
      progressDialog.show();
    }

    @Override
    public HashMap<String, Object> doInBackground (Void... params) {
      CategoriaFiltroModal filtroCategoria = ReporteProductosPorDia.this.filtroCategoria;
      DateFormat formatoFecha = ReporteProductosPorDia.this.formatoFecha;

      // Loads the category list for the filter modal once, on the first request that finds it
      // null.
      if(filtroCategoria.categorias == null) {
        filtroCategoria.categorias = Categoria.listAll(activity);
      }
      HashMap<String, Object> queryParams = new HashMap<>();
      String fechaInicialTxt = formatoFecha.format(fechaInicial.getTime());
      String fechaFinalTxt = formatoFecha.format(fechaFinal.getTime());

      List<ProductosPorDia> productosVentas = Venta.getProductosMasVendidos(activity, fechaInicialTxt, fechaFinalTxt, categoriaId);
      queryParams.put("productos_ventas", productosVentas);
      // Purchase rows come as {quantity, cost, name, 0}.
      List<ProductosPorDia> productosCompras = new ArrayList<>();
      for (Object[] r : CompraPedido.getTotalesPorProducto(activity, fechaInicialTxt, fechaFinalTxt, categoriaId))
        productosCompras.add(new ProductosPorDia((String) r[2], (Integer) r[0], (Double) r[1]));
      queryParams.put("productos_compras", productosCompras);

      return queryParams;
    }

    @Override
    public void onPostExecute (HashMap<String, Object> queryParams) {
      progressDialog.dismiss();

      List<ProductosPorDia> productosVentas = (List<ProductosPorDia>) queryParams.get("productos_ventas");
      List<ProductosPorDia> productosCompras = (List<ProductosPorDia>) queryParams.get("productos_compras");
      String moneda = AppConfig.getSimboloMoneda(getActivity());

      // Each total is the sum of the items' total fields, and a null or empty list gives 0. For
      // example, items totalling 10.5 and 4.5 show the currency symbol followed by 15 in the
      // configured format.
      double ventasTotal = 0;
      if(productosVentas != null && productosVentas.size() > 0) {
        for(ProductosPorDia p : productosVentas) {
          ventasTotal += p.total;
        }
      }
      textoTotalVentas.setText(getString(R.string.etiqueta_totalventas) + "\n" + moneda + formatoDecimal.format.format(
              ventasTotal));

      double comprasTotal = 0;
      if(productosCompras != null && productosCompras.size() > 0) {
        for(ProductosPorDia p : productosCompras) {
          comprasTotal += p.total;
        }
      }
      textoTotalCompras.setText(getString(R.string.etiqueta_totalcompras) + "\n" + moneda + formatoDecimal.format.format(
              comprasTotal));

      // A child whose view does not exist yet only stores the list and shows it in its own
      // onViewCreated.
      fragmentVentas.setItems(productosVentas);
      fragmentCompras.setItems(productosCompras);
    }
  }

  /**
   * The pages come from the two fields, so the pager shows the same instances that setItems and
   * sortBy act on.
   */
  public class FragmentAdapter extends FragmentStatePagerAdapter {

    public FragmentAdapter (FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem (int position) {
      // Any position other than 0 gives the purchases page; getCount limits positions to 0 and 1.
      if(position == 0) {
        return fragmentVentas;
      } else {
        return fragmentCompras;
      }
    }

    @Override
    public int getCount () {
      return 2;
    }
  }
}
