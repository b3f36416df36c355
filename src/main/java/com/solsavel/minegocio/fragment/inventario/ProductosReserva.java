/*
 * Fragment listing products whose quantity has reached or dropped below their reserve. The view,
 * empty-state view and adapter are set up first, then a background task reads every product in the
 * configured inventory order, keeps the matching ones and hands them to the adapter on the main
 * thread.
 */
package com.solsavel.minegocio.fragment.inventario;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.adapter.AdapterListReserva;
import com.solsavel.minegocio.modelo.Producto;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FormatoDecimal;

import java.util.ArrayList;
import java.util.List;

/**
 * Lista los productos cuya existencia está en su reserva o por debajo (Details 15).
 */
public class ProductosReserva extends Fragment {

    public ListView listView;
    public AdapterListReserva adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.productos_reserva, container, false);
        listView = view.findViewById(R.id.list);
        listView.setEmptyView(view.findViewById(R.id.emptyInfo));
        adapter = new AdapterListReserva();
        adapter.formato = new FormatoDecimal(AppConfig.getTipoFormato(getActivity()));
        listView.setAdapter(adapter);
        new AsyncTask<Void, Void, List<Producto>>() {
            @Override
            protected List<Producto> doInBackground(Void... voids) {
                List<Producto> productos = Producto.listSorted(getActivity(), AppConfig.getOrderInventory(getActivity()), false);
                List<Producto> enReserva = new ArrayList<>();
                // A null listing yields an empty list, so the empty view shows.
                if (productos != null) {
                    for (Producto producto : productos) {
                        // For example, cantidad 3 with reserva 3 is listed, while cantidad 4 with
                        // reserva 3 is not.
                        if (producto.getCantidad() <= producto.getReserva()) enReserva.add(producto);
                    }
                }
                return enReserva;
            }

            @Override
            protected void onPostExecute(List<Producto> productos) {
                // The whole item list is replaced, then the adapter is told to redraw.
                adapter.items = productos;
                adapter.notifyDataSetChanged();
            }
        }.execute();
        return view;
    }
}
