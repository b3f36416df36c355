/*
 * Completes removal of a sale item once its removal animation ends, keeping the view container,
 * the item list and the totals in step.
 */
package com.solsavel.minegocio.fragment.ventas;

import android.view.animation.Animation;

import com.solsavel.minegocio.view.ViewItemProductoVenta;

class RemoveItemAnimationListener implements Animation.AnimationListener {

    public final ViewItemProductoVenta item;
    public final AgregarVenta venta;

    public RemoveItemAnimationListener(final AgregarVenta venta, final ViewItemProductoVenta item) {
        this.venta = venta;
        this.item = item;
    }

    @Override
    public void onAnimationEnd(final Animation animation) {
        // The view stays in place while the animation plays; the container, the list and the
        // totals are all updated here, at its end.
        this.venta.contenedorItems.removeView(this.item);
        this.venta.itemsVenta.remove(this.item);
        this.venta.actualizarTotales();
        // When the last item is gone, the whole sale is reset.
        if (this.venta.contenedorItems.getChildCount() == 0) {
            this.venta.limpiarVenta();
        }
    }

    @Override
    public void onAnimationRepeat(final Animation animation) {
    }

    @Override
    public void onAnimationStart(final Animation animation) {
    }
}
