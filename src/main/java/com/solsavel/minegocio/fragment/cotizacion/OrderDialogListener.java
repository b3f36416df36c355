/*
 * Sort dialog listener: the chosen item's index becomes the fragment's sortIndex, which indexes
 * sortOptions, and the list is reloaded in that order.
 */
package com.solsavel.minegocio.fragment.cotizacion;

import android.content.DialogInterface;

class OrderDialogListener implements DialogInterface.OnClickListener {
    public final ListCotizacion fragment;

    public OrderDialogListener(ListCotizacion fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        fragment.sortIndex = which;
        fragment.loadQuotations();
    }
}
