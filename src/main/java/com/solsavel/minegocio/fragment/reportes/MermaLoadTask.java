/*
 * Loads the MermaGroup rows for a date range off the main thread, then fills the report fragment:
 * the empty message, the total, the list, the date labels and the optional bar chart. onPreExecute
 * shows the owner's progress dialog. doInBackground queries the controller and sums the group
 * totals. onPostExecute dismisses the dialog and updates the views. Because the task works through
 * ReporteMerma's public fields, it must start only after onViewCreated has set the views, as both
 * of its callers do.
 */
package com.solsavel.minegocio.fragment.reportes;

import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.fragment.reportes.grafico.ValueChart;
import com.solsavel.minegocio.modelo.MermaController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import unnamed.DatePickerHelper;
import unnamed.ViewHelper;

class MermaLoadTask extends AsyncTask {
  public final ReporteMerma owner;
  public final String startText;
  public final String endText;
  /**
   * total stays null when no groups come back, and the total label then shows the currency symbol
   * followed by "...".
   */
  public Double total;

  public MermaLoadTask(ReporteMerma owner, String startText, String endText) {
    super();
    this.owner = owner;
    this.startText = startText;
    this.endText = endText;
  }

  @Override
  public final Object doInBackground(Object[] params) {
    ReporteMerma owner = this.owner;
    List list = owner.controller.listGroups(null, startText, endText);
    // The fragment's mermaGroups and the returned list are the same object, so the adapter and the
    // chart later work on one shared list.
    owner.mermaGroups = list;
    this.total = null;
    if (owner.mermaGroups != null && list.size() > 0) {
      Iterator iterator = this.owner.mermaGroups.iterator();
      // Worked example: groups with totals 10.5 and 4.5 give t = 15.0.
      double t = 0;
      while (iterator.hasNext()) {
        t += ((MermaController.MermaGroup) iterator.next()).total;
      }
      this.total = t;
    }
    // The return value reaches onPostExecute as aObject.
    return owner.mermaGroups;
  }

  @Override
  public final void onPostExecute(Object aObject) {
    List list = (List) aObject;
    ReporteMerma owner = this.owner;
    if (owner.getActivity() != null && owner.progressDialog.isShowing()) {
      owner.progressDialog.dismiss();
    }
    // Views are touched only while the fragment is still added.
    if (!owner.isAdded()) {
      return;
    }
    TextView emptyView = owner.emptyView;
    // The empty view shows only when there are no groups.
    int i = View.VISIBLE;
    if (list != null && list.size() != 0) {
      i = View.GONE;
    }
    emptyView.setVisibility(i);
    owner.totalLabel.setText(ViewHelper.concat2(owner.currencySymbol, total == null ?
        "..." : owner.decimalFormat.format.format(total.doubleValue())));
    ReporteMerma.Adaptador adaptador = owner.adapter;
    // Because the adapter holds the same list as owner.mermaGroups, sorting it in
    // MermaSortListener reorders both.
    adaptador.groups = list;
    adaptador.notifyDataSetChanged();
    owner.startDateView.setText(this.startText);
    owner.endDateView.setText(this.endText);
    if (owner.chartController == null) {
      return;
    } else {
      List grupos = owner.mermaGroups;
      if (grupos != null && grupos.size() >= 1) {
        ArrayList arrayList = new ArrayList();
        List valores = arrayList;
        if (owner.mermaGroups != null) {
          Iterator iterator = owner.mermaGroups.iterator();
          while (iterator.hasNext()) {
            MermaController.MermaGroup m = (MermaController.MermaGroup) iterator.next();
            String valor = m.nombre;
            // Each bar gets the group name as its label, the name plus a newline, "#" and the
            // formatted quantity as its text, and the group total as its value.
            arrayList.add(new ValueChart(valor, ViewHelper.concat3(valor, "\n#",
                owner.decimalFormat.format.format(m.cantidad)), m.total, null));
          }
        }
        Collections.sort(valores, new MermaChartComparator());
        // Sorted ascending, so the chart keeps the 30 highest totals
        if (arrayList.size() > 30) {
          // With 35 entries this is subList(5, 35), a view over indices 5 to 34 of the sorted
          // list.
          valores = arrayList.subList(arrayList.size() - 30, arrayList.size());
        }
        owner.chartController.updateData(owner.getActivity().getColor(R.color.blanco), owner.getActivity().getColor(R.color.azul), valores);
        return;
      } else {
        // With no groups, the chart is updated with zero colours and null data.
        owner.chartController.updateData(0, 0, null);
        return;
      }
    }
  }

  @Override
  public final void onPreExecute() {
    // Runs on the main thread before doInBackground. The dialog cannot be cancelled, so it stays
    // up until onPostExecute or onDestroyView closes it.
    this.owner.progressDialog.show();
  }
}
