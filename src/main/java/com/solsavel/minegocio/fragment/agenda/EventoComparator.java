package com.solsavel.minegocio.fragment.agenda;

import com.solsavel.minegocio.modelo.Evento;

import java.util.Comparator;

/**
 * Orders events by date ascending, earliest first.
 */
public final class EventoComparator implements Comparator{

    @Override
    public int compare(Object primero, Object segundo){
        Evento ne1 = (Evento)primero;
        Evento ne2 = (Evento)segundo;
        return ne1.getFecha().compareTo(ne2.getFecha());
    }

}
