package com.solsavel.minegocio.fragment.agenda;

import com.solsavel.minegocio.modelo.Evento;

import java.util.Comparator;

/**
 * Orders events by date ascending, earliest first.
 */
public final class EventoComparator implements Comparator{

    @Override
    public int compare(Object obj1, Object obj2){
        Evento ne1 = (Evento)obj1;
        Evento ne2 = (Evento)obj2;
        return ne1.getFecha().compareTo(ne2.getFecha());
    }

}
