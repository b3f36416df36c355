/*
 * Runnable that keeps the text given at construction and, when run, writes it into the search
 * field of the owner of its RequestBD.
 */
package com.solsavel.minegocio.fragment.cotizacion;

class SearchTextRunnable implements Runnable {
    public final com.solsavel.minegocio.fragment.cotizacion.AddCotizacion.RequestBD parent;
    public final String text;

    public SearchTextRunnable(com.solsavel.minegocio.fragment.cotizacion.AddCotizacion.RequestBD parent, String text) {
        this.parent = parent;
        this.text = text;
    }

    @Override
    public final void run() {
        parent.owner.productoSearch.setText(text);
    }
}
