/*
 * Dismiss listener that asks the hosting Main activity to load a native ad once the dialog closes;
 * both kind values run the same code.
 */
package unnamed;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import com.solsavel.minegocio.Main;
import com.solsavel.minegocio.fragment.inventario.Inventario;

public final class InventarioDismissListener implements DialogInterface.OnDismissListener {
    public final Inventario inventory;
    public final int kind;


    /**
     * type only selects a switch branch, and since both branches match, any value behaves the
     * same.
     */
    public InventarioDismissListener(Inventario inventory, int type) {
        this.kind = type;
        this.inventory = inventory;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        int kind = this.kind;
        Fragment fragment = this.inventory;
        switch (kind) {
            case 0:
                // getActivity returns null once the fragment is detached, and the host may be
                // another activity, so both are checked before the cast; if either check fails,
                // the dismiss does nothing.
                if(fragment.getActivity()!=null && fragment.getActivity() instanceof Main) {
                    //loadNativeAd() en onDismiss
                    ((Main)fragment.getActivity()).loadNativeAd();
                }
                break;
            default:
                if(fragment.getActivity()!=null && fragment.getActivity() instanceof Main) {
                    //loadNativeAd() en onDismiss
                    ((Main)fragment.getActivity()).loadNativeAd();
                }
                break;
        }
    }

}
