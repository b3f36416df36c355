/*
 * Dialog click handler in which only kind 0 acts. Choice 0 exports the screen's sales to a CSV
 * file and offers to share it, and choice 1 opens the date range dialog. Other kinds and other
 * choices do nothing.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.Toast;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.fragment.ventas.BuscarVenta;
import com.solsavel.minegocio.util.ManagerCSV;

import java.io.File;
import java.util.List;

/**
 * Click handler of the sales history menu (kind 0): target is the BuscarVenta screen.
 */
public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public DialogActionListener(int kind, Object o) {
        this.kind = kind;
        this.target = o;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                BuscarVenta venta = (BuscarVenta) target;
                if (which == 0) {
                    // Exports the items the adapter holds at click time.
                    List ventas = venta.adapter.items;
                    ManagerCSV csv = new ManagerCSV(venta.activity);
                    File exp = csv.exportVentasCsv(ventas);
                    // A null file means the export failed: a long toast reports it and no share
                    // dialog opens.
                    if (exp == null) {
                        Toast.makeText(venta.activity, R.string.msg_error_exportar_venta, Toast.LENGTH_LONG).show();
                    }else{
                        csv.showShareDialog(exp);
                    }
                } else if (which == 1) {
                    venta.showDateRangeDialog();
                }
                break;
        }
    }
}
