/*
 * Supplies a list view with event cards. allEvents holds every event, and visibleEvents is the
 * subset that getCount, getItem and getView read. getView fills a recycled or newly inflated card
 * according to the event's tipo, and for sales rows also its tipoPago, then greys out cards dated
 * before referenceDate. Filtro reads a JSON constraint with tipo and an optional tipoPago and
 * builds a new list from allEvents; publishResults swaps it into visibleEvents and refreshes the
 * list. Dates are compared as strings, so getFecha and referenceDate need a shared format that
 * sorts character by character.
 */
package com.solsavel.minegocio.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.Evento;
import com.solsavel.minegocio.util.FechaHoraFormato;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.ToolsImage;
import com.solsavel.minegocio.util.ValidarInput;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CalendarFactory;
import unnamed.ViewHelper;

public class NotificacionesAdapter extends BaseAdapter implements Filterable {

    /**
     * Unfiltered source list for Filtro; when no tipo can be read, the filter returns this same
     * list instance.
     */
    public List allEvents;
    /**
     * Rows currently shown; null counts as empty; publishResults replaces it after each filter
     * run.
     */
    public List visibleEvents;
    /**
     * Created on first getFilter call and reused afterwards.
     */
    public Filtro filtro;

    /**
     * Compared as a string with each event's getFecha, both for card colouring and for
     * getFirstUpcomingPosition.
     */
    public String referenceDate;
    public String currencySymbol;
    /**
     * Its format field turns pago values into text; read once per getView through a local copy.
     */
    public FormatoDecimal decimalFormat;
    public FechaHoraFormato dateTimeFormat;

    // position of the first event after the reference date, or the last one if none is later
    public final int getFirstUpcomingPosition() {
        // A null or empty list gives 0, so callers can scroll to the result without a size check.
        if(visibleEvents == null || visibleEvents.size() == 0) return 0;
        // Returns the first later entry in list order, which is the earliest upcoming event only
        // if the list is sorted by date; an event dated exactly referenceDate is not counted,
        // since the test is strict.
        for(int i = 0; i < visibleEvents.size(); i++) {
            if(((Evento) visibleEvents.get(i)).getFecha().compareTo(referenceDate) > 0) return i;
        }
        return visibleEvents.size() - 1;
    }

    @Override
    public final int getCount() {
        // Treating null as empty lets the list render before any list is assigned or filtered.
        if(visibleEvents == null) return 0;
        else return visibleEvents.size();
    }

    @Override
    public final Object getItem(int position) {
        // Expects position below getCount; any other index throws from List.get.
        return visibleEvents.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The id is the position, so ids change whenever the filter reorders or removes rows.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        FormatoDecimal decimalFormat = this.decimalFormat;
        String currencySymbol = this.currencySymbol;

        View view;

        // A reused convertView keeps the previous row's visibility, text and drawables, so every
        // branch below resets the fields it relies on.
        if (convertView == null) {
            view = ViewHelper.inflateView(parent, R.layout.notifi_iv_item, parent, false);
        }else view = convertView;

        Evento al_evento = (Evento) visibleEvents.get(position);

        TextView tv_clave = (TextView) view.findViewById(R.id.tv_clave);
        TextView tv_pago = (TextView) view.findViewById(R.id.tv_pago);
        TextView tv_description = (TextView) view.findViewById(R.id.tv_description);
        TextView tv_fechaCompra = (TextView) view.findViewById(R.id.tv_fechaCompra);
        ImageView iv_eventos = (ImageView) view.findViewById(R.id.iv_eventos);

        // tipo 1 hides clave and pago and shows only the description with the agenda icons.
        if(al_evento.getTipo() == 1) {

            tv_clave.setVisibility(View.GONE);
            tv_pago.setVisibility(View.GONE);

            tv_description.setText(al_evento.getDescripcion());

            tv_fechaCompra.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_evento_fecha, 0, 0, 0);

            iv_eventos.setImageResource(R.drawable.ic_evento_agenda);

        }
        else {

            // tipo 3 shows the clave with its icon and the description, falling back to the
            // no_description string when the description is blank.
            if(al_evento.getTipo() == 3) {

                tv_clave.setVisibility(View.VISIBLE);
                tv_pago.setVisibility(View.GONE);

                tv_clave.setText(al_evento.getClave());

                tv_clave.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_fiber_smart_record_color_primary_20dp, 0, 0, 0);

                tv_description.setText(ValidarInput.isBlank(al_evento.getDescripcion())
                        ? parent.getContext().getString(R.string.no_description)
                        : al_evento.getDescripcion());

                // clave must be non-null here. A clave containing "/" is URL-encoded before being
                // used as the image name, so "A/B" becomes "A%2FB"; if encoding throws, the name
                // stays empty.
                String nombreImagen = "";
                String clave = al_evento.getClave();
                if(clave.contains("/")) {
                    try {
                        nombreImagen = URLEncoder.encode(clave, "utf-8");
                    } catch (Exception e) {
                        // the image name stays empty if the key cannot be encoded
                    }
                } else nombreImagen = clave;

                // Looks the image up in the "items" location; a null bitmap falls back to the
                // default product image.
                Bitmap bitmap = ToolsImage.loadImage(parent.getContext(), "items", nombreImagen);
                if(bitmap != null) iv_eventos.setImageBitmap(bitmap);
                else iv_eventos.setImageResource(R.mipmap.default_product);

                tv_fechaCompra.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_evento_fecha_pago, 0, 0, 0);

            }
            else if(al_evento.getTipo() == 4) {

                // tipo 4 text is close_cash, ": ", description, "->" and the currency symbol,
                // followed by pago formatted from its float value, or by nothing when pago is
                // null.
                tv_clave.setVisibility(View.GONE);
                tv_pago.setVisibility(View.GONE);

                iv_eventos.setImageResource(R.drawable.ic_evento_caja);

                tv_fechaCompra.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_evento_fecha_pago, 0, 0, 0);

                tv_description.setText(ViewHelper.buildConcat5(
                        parent.getContext().getString(R.string.close_cash), ": ",
                        al_evento.getDescripcion(), "->", currencySymbol)
                        .append((al_evento.getPago() == null)
                                ? ""
                                : decimalFormat.format.format(al_evento.getPago().floatValue()))
                        .toString());

            }
            else if(al_evento.getTipo() == 5) {

                // tipo 5 builds the same text shape as tipo 4, using the LAY label instead.
                tv_clave.setVisibility(View.GONE);
                tv_pago.setVisibility(View.GONE);

                iv_eventos.setImageResource(R.drawable.ic_evento_caja);

                tv_fechaCompra.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_evento_fecha_pago, 0, 0, 0);

                tv_description.setText(ViewHelper.buildConcat5(
                        parent.getContext().getString(R.string.LAY),": ",
                        al_evento.getDescripcion(),"->", currencySymbol)
                        .append((al_evento.getPago() == null)
                                ? ""
                                : decimalFormat.format.format(al_evento.getPago().floatValue()))
                        .toString());

            }
            else { //sales

                // tipoPago 3 or 4 hides the clave; 3 is labelled deposit_msg and 4 pay_msg. A null
                // tipoPago goes to the else branch.
                if((al_evento.getTipoPago() != null && al_evento.getTipoPago() == 3)
                        || (al_evento.getTipoPago() != null && al_evento.getTipoPago() == 4)) {

                    tv_clave.setVisibility(View.GONE);
                    // The icon is cleared because a recycled tipo 3 card may still carry it.
                    tv_clave.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                    //pay or deposit in debt

                    if(al_evento.getTipoPago() != null && al_evento.getTipoPago() == 3) {

                        ViewHelper.setConcat3(
                                parent.getContext().getString(R.string.deposit_msg),
                                ": ",
                                al_evento.getDescripcion(),
                                tv_description);

                    } else {

                        ViewHelper.setConcat3(
                                parent.getContext().getString(R.string.pay_msg),
                                ": ",
                                al_evento.getDescripcion(),
                                tv_description);

                    }

                } else {

                    // Every other tipoPago, null included, shows the clave as clave_hint + ": " +
                    // clave; tipoPago 2 uses quotation_msg and the rest use client_s.
                    tv_clave.setVisibility(View.VISIBLE);

                    tv_clave.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    tv_clave.setText(parent.getContext().getString(R.string.clave_hint)+": "+al_evento.getClave());

                    //sale

                    if(al_evento.getTipoPago() != null && al_evento.getTipoPago() == 2) {

                        ViewHelper.setConcat3(
                                parent.getContext().getString(R.string.quotation_msg),
                                ": ",
                                al_evento.getDescripcion(),
                                tv_description);

                    } else {

                        ViewHelper.setConcat3(
                                parent.getContext().getString(R.string.client_s),
                                ": ",
                                al_evento.getDescripcion(),
                                tv_description);

                    }

                }

                // Only sales rows show tv_pago; every other branch hides it again on reuse.
                tv_pago.setVisibility(View.VISIBLE);

                // The amount text is written when pago is non-null and cleared otherwise.
                if(al_evento.getPago() != null)
                    ViewHelper.setTextConcat(
                            currencySymbol,
                            decimalFormat.format.format(al_evento.getPago().floatValue()),
                            tv_pago);
                else tv_pago.setText("");

                tv_fechaCompra.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_attach_money_color_primary_20dp, 0, 0, 0);

                iv_eventos.setImageResource(R.drawable.ic_monetization_on_color_primary_20dp);

            }

        }

        // Shared by all branches. Strictly earlier dates get gray_850 and equal or later dates get
        // white, and the cast assumes the inflated layout's root is a CardView.
        tv_fechaCompra.setText(al_evento.getFecha());
        if(al_evento.getFecha().compareTo(referenceDate) < 0)
            ((CardView) view).setCardBackgroundColor(parent.getContext().getColor(R.color.gray_850));
        else ((CardView) view).setCardBackgroundColor(Color.WHITE);

        return view;
    }

    @Override
    public final Filter getFilter() {
        if(filtro == null)
            filtro = new Filtro();
        return filtro;
    }

    public class Filtro extends Filter {

        @Override
        public final FilterResults performFiltering(CharSequence constraint) {

            // Android runs this off the UI thread; an example constraint is
            // {"tipo":4,"tipoPago":5}.
            FilterResults results = new Filter.FilterResults();

            Integer tipo = null, tipoPago = null;

            // Malformed JSON or a missing tipo leaves tipo null, so the full list is returned. A
            // null constraint is not caught here, since only JSONException is handled.
            try{
                JSONObject jsonObject = new JSONObject(constraint.toString());
                tipo = jsonObject.getInt("tipo");
                if(jsonObject.has("tipoPago"))
                    tipoPago = jsonObject.getInt("tipoPago");
            } catch (JSONException e){
                e.printStackTrace();
            }

            if(tipo != null && allEvents != null) {

                List FilteredEvents = new ArrayList();
                // A missing tipoPago becomes 0, which matches events whose tipoPago is null or 0.
                if(tipoPago == null) tipoPago = 0;
                // The pair tipo 4 with tipoPago 5 selects events whose tipo is 4 or 5, ignoring
                // their tipoPago, so both cash kinds appear together.
                if(tipo == 4 && tipoPago == 5) {
                    for(Object obj : allEvents) {
                        Evento evento = (Evento) obj;
                        if(evento.getTipo() == tipo ||
                                evento.getTipo() == tipoPago) FilteredEvents.add(evento);
                    }
                }
                else {
                    // Otherwise tipo must match and tipoPago must be equal, with an event's null
                    // tipoPago read as 0; for {"tipo":2} this keeps tipo 2 events whose tipoPago
                    // is null or 0.
                    for(Object obj : allEvents) {
                        Evento evento = (Evento) obj;
                        if(evento.getTipo() == tipo &&
                               tipoPago.equals( evento.getTipoPago() == null
                                ? 0 : evento.getTipoPago())) FilteredEvents.add(evento);
                    }
                }

                results.values = FilteredEvents;
                results.count = FilteredEvents.size();
            }
            else {

                // Passes allEvents itself, not a copy, so visibleEvents then refers to the same
                // list.
                results.values = allEvents;
                results.count = (allEvents == null) ? 0 : allEvents.size();
            }
            return results;
        }

        @Override
        public final void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread; the list is swapped before notifyDataSetChanged so the redraw
            // reads the new rows.
            visibleEvents = (List) results.values;
            NotificacionesAdapter.this.notifyDataSetChanged();
        }
    }

}
