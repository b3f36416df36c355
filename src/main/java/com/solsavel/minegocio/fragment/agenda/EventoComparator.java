/*
 * Orders Evento objects by ascending getFecha through compareTo; both arguments must be Evento
 * instances, or the casts throw ClassCastException.
 */
package com.solsavel.minegocio.fragment.agenda;

import com.solsavel.minegocio.modelo.Evento;

import java.util.Comparator;

public final class EventoComparator implements Comparator{

    @Override
    public int compare(Object primero, Object segundo){
        Evento primerEvento = (Evento)primero;
        Evento segundoEvento = (Evento)segundo;
        return primerEvento.getFecha().compareTo(segundoEvento.getFecha());
    }

}
