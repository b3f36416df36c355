/*
 * Lists events in a RecyclerView ordered by their fecha string, marking those whose fecha sorts
 * before the today string. addEvento both grows the sorted list and refreshes today, which
 * onBindViewHolder compares against. A tap on a row hands the bound Evento, read back from the
 * view's tag, to the OnItemClick callback.
 */
package com.solsavel.minegocio.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.Evento;
import com.solsavel.minegocio.util.FechaHoraFormato;
import com.solsavel.minegocio.util.ValidarInput;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Adaptador para visualizar y agregar los avisos
 */
public class AdapterCaducidadProducto extends RecyclerView.Adapter<AdapterCaducidadProducto.ViewHolder> implements View.OnClickListener {
    // fecha actual, para marcar los eventos ya vencidos
    public String today;
    public final FechaHoraFormato fechaHoraFormato = new FechaHoraFormato();

    /**
     * Receives the Evento of the tapped row; with no callback set, taps are ignored.
     */
    public interface OnItemClick{
        void setOnItemClick(Evento itemSelect);
    }

    public List<Evento> eventos;
    public OnItemClick onItemClick;

    public static class ViewHolder extends RecyclerView.ViewHolder{
        public View rootView, indicator;
        public TextView tv_fecha_eventos, tv_descripcion_eventos;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View rootView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_view_eventos, viewGroup, false);

        // One listener, the adapter itself, serves every row; the row is identified later through
        // its tag.
        rootView.setOnClickListener(this);

        ViewHolder vh = new ViewHolder(rootView);

        vh.rootView = rootView;
        vh.indicator = rootView.findViewById(R.id.v_indicador);
        vh.tv_fecha_eventos = rootView.findViewById(R.id.tv_fecha_eventos);
        vh.tv_descripcion_eventos = rootView.findViewById(R.id.tv_descripcion_eventos);

        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        Evento evento = eventos.get(i);

        View rootView = viewHolder.rootView;

        viewHolder.tv_fecha_eventos.setText(evento.getFecha());

        if (ValidarInput.isBlank(evento.getDescripcion()))
            viewHolder.tv_descripcion_eventos.setText(rootView.getContext().getString(R.string.mensaje_ninguno));
        else
            viewHolder.tv_descripcion_eventos.setText(evento.getDescripcion());

        // The tag is rewritten on each bind so a recycled view reports the event it now shows.
        rootView.setTag(evento);

        // Plain String ordering: an event counts as past when its fecha sorts before today, so
        // both strings need the same fixed-width, year-first layout to follow the calendar; today
        // must already be set, which addEvento does.
        if (evento.getFecha().compareTo(today) < 0) {
            viewHolder.indicator.setBackgroundColor(rootView.getContext().getColor(R.color.colorLowStock));
        } else {
            viewHolder.indicator.setBackground(rootView.getContext().getDrawable(R.drawable.resize));
        }
    }

    @Override
    public int getItemCount() {
        if (eventos == null)
            return 0;
        else
            return eventos.size();
    }

    @Override
    public void onClick(View view) {
        if(onItemClick != null) {
            onItemClick.setOnItemClick((Evento)view.getTag());
        }
    }

    public void addEvento(Evento evento) {
        if (eventos == null) {
            eventos = new ArrayList<>();
        }

        eventos.add(evento);
        // Re-sorted ascending by fecha after each insert; Collections.sort is stable, so events
        // with equal fecha keep their insertion order.
        Collections.sort(eventos, new Comparator<Evento>() {
            @Override
            public int compare(Evento evento, Evento t1) {
                return evento.getFecha().compareTo(t1.getFecha());
            }
        });
        // Recomputed on each insert, so the past-event marking is only as current as the last
        // addEvento call.
        today = fechaHoraFormato.formatDateTime(Calendar.getInstance());

        notifyDataSetChanged();
    }

}
