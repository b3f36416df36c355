/*
 * Reacts to line breaks that the autocomplete adapter reports in the search text. Text ending in
 * "\n" starts a RequestBD with an empty argument. Otherwise every "\n" is stripped from the
 * field's current text; for example, "A\nB" becomes "AB".
 */
package com.solsavel.minegocio.fragment.cotizacion;

import com.solsavel.minegocio.adapter.AdapterAutoComplete;

class SearchLineBreakListener implements AdapterAutoComplete.DetectSaltoLinea {
    public final com.solsavel.minegocio.fragment.cotizacion.AddCotizacion owner;

    public SearchLineBreakListener(com.solsavel.minegocio.fragment.cotizacion.AddCotizacion owner) {
        this.owner = owner;
    }

    @Override
    public final void onDetectSaltoLinea(String text) {
        if(text.endsWith("\n")) {
            owner.new  RequestBD("").execute(new Void[0]);
        } else {
            owner.productoSearch.setText(owner.productoSearch.getText().toString().replaceAll("\n", ""));
        }
    }
}
