/*
 * Dialog click listener that forwards a chosen client or supplier, together with its adapter, to
 * the fragment that owns the dialog. kind picks which of four fragment types and methods receives
 * them. The dialog and the clicked index are ignored, so the outcome is fixed when the listener is
 * built.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Parcelable;
import android.widget.BaseAdapter;

import androidx.fragment.app.Fragment;

import com.solsavel.minegocio.adapter.AdapterAutoCompleteCliente;
import com.solsavel.minegocio.adapter.AdapterAutoCompleteProveedor;
import com.solsavel.minegocio.fragment.cotizacion.AddCotizacion;
import com.solsavel.minegocio.fragment.cotizacion.OrdenCompraAdd;
import com.solsavel.minegocio.fragment.inventario.Compras;
import com.solsavel.minegocio.fragment.ventas.AgregarVenta;
import com.solsavel.minegocio.modelo.Cliente;
import com.solsavel.minegocio.modelo.Proveedor;

public final class FragmentDialogClickListener implements DialogInterface.OnClickListener {
    public final Fragment fragment;
    public final Parcelable item;
    public final BaseAdapter adapter;
    public final int kind;

    public FragmentDialogClickListener(Fragment fragment, Parcelable item, BaseAdapter adapter, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.item = item;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int kind = this.kind;
        BaseAdapter adapter = this.adapter;
        Parcelable item = this.item;
        Fragment fragment = this.fragment;
        switch (kind) {
            // Kinds 0 and 1 expect a Cliente with an AdapterAutoCompleteCliente. Kind 2 and any
            // other kind expect a Proveedor with an AdapterAutoCompleteProveedor. A mismatch
            // between kind and objects throws ClassCastException on click.
            case 0:
                ((AddCotizacion) fragment).setCliente((Cliente) item, (AdapterAutoCompleteCliente) adapter);
                return;
            case 1:
                ((AgregarVenta) fragment).selectCliente((Cliente) item, (AdapterAutoCompleteCliente) adapter);
                return;
            case 2:
                ((Compras) fragment).seleccionarProveedor((Proveedor) item, (AdapterAutoCompleteProveedor) adapter);
                return;
            default:
                ((OrdenCompraAdd) fragment).selectProveedor((Proveedor) item, (AdapterAutoCompleteProveedor) adapter);
        }
    }
}
