/*
 * Confirm handler for an inventory upload dialog. On click it closes the dialog, reads both check
 * boxes and passes the item list and the two flags to CotizacionWeb.uploadInventory. A
 * JSONException from the upload is printed and reported through Mensaje on the fragment's
 * activity.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import com.solsavel.minegocio.fragment.cotizacion.CotizacionWeb;
import com.solsavel.minegocio.util.Mensaje;

import java.util.ArrayList;

import org.json.JSONException;

public final class ConfirmSendClickListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final ArrayList items;
    public final CheckBox replaceRemoteCheckBox;
    public final CheckBox removePriceCheckBox;
    public final CotizacionWeb fragment;

    public ConfirmSendClickListener(CotizacionWeb fragment, AlertDialog dialog, ArrayList items, CheckBox replaceRemoteCheckBox, CheckBox removePriceCheckBox) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.items = items;
        this.replaceRemoteCheckBox = replaceRemoteCheckBox;
        this.removePriceCheckBox = removePriceCheckBox;
    }

    @Override
    public final void onClick(View v) {
        CotizacionWeb f = this.fragment;
        ArrayList list = this.items;
        CheckBox replaceRemote = this.replaceRemoteCheckBox;
        CheckBox removePrice = this.removePriceCheckBox;
        // The dialog is dismissed before the upload starts, so it is already gone when a failure
        // message appears.
        this.dialog.dismiss();
        try {
            // Check box states are read at click time, so changes made while the dialog was open
            // count; argument order is list, replace remote, then remove price.
            f.uploadInventory(list,replaceRemote.isChecked(),removePrice.isChecked());
        } catch (JSONException e) {
            e.printStackTrace();
            Mensaje.showTextMessage(f.activity, "Error al enviar el inevntario al servidor, intente nuevamente.", null);
        }
    }
}
