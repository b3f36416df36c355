/*
 * Dialog dismiss listener that asks the hosting screen to load a native ad once a dialog closes.
 * kind decides how source is read. Cases 0 to 2 and the default treat source as a fragment and use
 * its activity. Cases 3 and 4 instead read the context field of a CSV or PDF helper. Only a Main
 * host gets the call, or for cases 3 and 4 also a Details host; any other or null host makes the
 * dismissal do nothing.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import com.solsavel.minegocio.Details;
import com.solsavel.minegocio.Main;
import com.solsavel.minegocio.fragment.configuracion.Backup;
import com.solsavel.minegocio.fragment.configuracion.Configuracion;
import com.solsavel.minegocio.fragment.configuracion.VincularWeb;
import com.solsavel.minegocio.fragment.cuenta_nominal.CuentaNominal;
import com.solsavel.minegocio.util.ManagerCSV;
import com.solsavel.minegocio.util.ReportePDF;

public final class DismissRefresher implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object source;

    public DismissRefresher(int kind, Object source) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {

        // kind must match the class of source, or the cast throws ClassCastException at dismiss
        // time. Every value other than 0 to 4 is handled as VincularWeb.
        switch (kind) {
            case 0:
                Backup caller = ((Backup) source);
                // getActivity returns null once the fragment is detached, so a dismissal arriving
                // after that does nothing.
                if (caller.getActivity() != null) {
                    if (caller.getActivity() instanceof Main) {
                        ((Main) caller.getActivity()).loadNativeAd();
                    }
                }
                return;
            case 1:
                Configuracion caller1 = ((Configuracion) source);
                if (caller1.getActivity() != null) {
                    if (caller1.getActivity() instanceof Main) {
                        ((Main) caller1.getActivity()).loadNativeAd();
                    }
                }
                return;
            case 2:
                CuentaNominal caller2 = ((CuentaNominal) source);
                if (caller2.getActivity() != null) {
                    if (caller2.getActivity() instanceof Main) {
                        ((Main) caller2.getActivity()).loadNativeAd();
                    }
                }
                return;
            case 3:
                Context contextCSV = ((ManagerCSV) source).context;
                // Unlike the fragment cases, both helper cases also serve a Details context.
                if (contextCSV != null && contextCSV instanceof Main) {
                    ((Main) contextCSV).loadNativeAd();
                } else if (contextCSV != null && contextCSV instanceof Details) {
                    ((Details) contextCSV).loadNativeAd();
                }
                return;
            case 4:
                Context context = ((ReportePDF) source).context;
                if (context != null) {
                    if (context instanceof Main) {
                        ((Main) context).loadNativeAd();
                    } else if (context instanceof Details) {
                        ((Details) context).loadNativeAd();
                    }
                }
                return;
            default:
                VincularWeb caller4 = ((VincularWeb) source);
                if (caller4.getActivity() != null) {
                    if (caller4.getActivity() instanceof Main) {
                        ((Main) caller4.getActivity()).loadNativeAd();
                    }
                }
                return;
        }

    }
}
