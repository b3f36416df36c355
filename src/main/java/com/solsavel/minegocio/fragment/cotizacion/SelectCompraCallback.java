/*
 * After the user confirms, closes the detail dialog and ends the hosting activity with RESULT_OK,
 * returning the chosen order's folio as its result.
 */
package com.solsavel.minegocio.fragment.cotizacion;

import android.app.Activity;
import android.content.Intent;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.util.Mensaje;

/**
 * Devuelve la orden de compra elegida a la activity que la pidió.
 */
class SelectCompraCallback implements Mensaje.TaskPostMsj {

    public final CompraDialogListener click;

    public SelectCompraCallback(CompraDialogListener click) {
        this.click = click;
    }

    @Override
    public void postMsj() {
        click.dialog.dismiss();

        Intent intent = new Intent();
        // Only the folio is put in the result, under the key orden_compra.
        intent.putExtra("orden_compra", click.compra.folio);
        click.owner.activity.setResult(Activity.RESULT_OK, intent);
        click.owner.activity.finish();
        click.owner.activity.overridePendingTransition(
                0, R.anim.exit_to_right);
    }
}
