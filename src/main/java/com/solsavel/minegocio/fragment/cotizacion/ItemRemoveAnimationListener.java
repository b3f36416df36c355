/*
 * Removes an item row from itemsContainer when the row's removal animation ends, then recalculates
 * the total without that row. The start and repeat events are ignored.
 */
package com.solsavel.minegocio.fragment.cotizacion;

class ItemRemoveAnimationListener implements android.view.animation.Animation.AnimationListener {
    
    public final com.solsavel.minegocio.fragment.cotizacion.AddCotizacion cotizacion;
    
    public final com.solsavel.minegocio.view.ViewItemProductoVenta itemVista;
    
    public ItemRemoveAnimationListener(com.solsavel.minegocio.fragment.cotizacion.AddCotizacion cotizacion, com.solsavel.minegocio.view.ViewItemProductoVenta itemVista)     {
        this.cotizacion = cotizacion;
        this.itemVista = itemVista;
    }
    
    @java.lang.Override
    public final void onAnimationStart(android.view.animation.Animation animation) {
    }
    
    @java.lang.Override
    public final void onAnimationEnd(android.view.animation.Animation animation) {
        // The view is removed before recalcularTotal and before the child count check, so both see
        // the container without this row.
        cotizacion.itemsContainer.removeView(itemVista);
        cotizacion.recalcularTotal();
        // Removing the last row resets the whole form.
        if (cotizacion.itemsContainer.getChildCount() == 0) {
            cotizacion.clearForm();
        }
    }
    
    @java.lang.Override
    public final void onAnimationRepeat(android.view.animation.Animation animation) {
    }
}
