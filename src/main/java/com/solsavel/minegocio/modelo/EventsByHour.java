/*
 * Holds one time bucket of events, as a Calendar and a label. countByHour counts eventos rows
 * grouped by the leading part of fecha, and EventsByHourMapper turns each group into one of these
 * objects.
 */
package com.solsavel.minegocio.modelo;

import android.content.Context;

import java.util.Calendar;
import java.util.List;

public class EventsByHour {

    public Calendar calendar;
    public String label;

    public static List countByHour(final Context c){
        return (List) new BD_MiNegocio(c).new Query<>().
                rawQueryObject("SELECT SUBSTR(fecha,0,14) as res,COUNT(*) as num_eventos FROM eventos" +
                        " GROUP BY res ORDER BY res", new EventsByHourMapper(c));
    }
}
