package com.solsavel.minegocio.fragment.ventas;

import android.view.animation.Animation;

import com.solsavel.minegocio.view.ViewItemProductoVenta;

/**
 * Removes the row only once its exit animation finishes, so the view stays visible while it
 * animates.
 */
class RemoveItemAnimationListener implements Animation.AnimationListener {

    public final ViewItemProductoVenta val$item;
    public final AgregarVenta this$0;

    public RemoveItemAnimationListener(final AgregarVenta this$0, final ViewItemProductoVenta val$item) {
        this.this$0 = this$0;
        this.val$item = val$item;
    }

    @Override
    public void onAnimationEnd(final Animation animation) {
        // The row leaves both the layout and itemsVenta before the totals are recalculated.
        // Removing the last row resets the whole sale.
        this.this$0.contenedorItems.removeView(this.val$item);
        this.this$0.itemsVenta.remove(this.val$item);
        this.this$0.actualizarTotales();
        if (this.this$0.contenedorItems.getChildCount() == 0) {
            this.this$0.limpiarVenta();
        }
    }

    @Override
    public void onAnimationRepeat(final Animation animation) {
    }

    @Override
    public void onAnimationStart(final Animation animation) {
    }
}
