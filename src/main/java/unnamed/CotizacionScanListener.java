/*
 * One listener object backs four callbacks of the AddCotizacion quote screen: a barcode result, a
 * scanner-modal result, an access check and a post-message action. Both scan paths normalize the
 * code and search the product list held by the product search adapter. On a match they add the
 * product to the quote through addItem. When cotizacion.preciosConIva is true, a barcode result is
 * followed by a new scan. On a hit the scan starts at once; on a miss it starts through postMsj,
 * so scanning repeats.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.adapter.AdapterAutoComplete;
import com.solsavel.minegocio.fragment.cotizacion.AddCotizacion;
import com.solsavel.minegocio.modal.AccesoModal;
import com.solsavel.minegocio.modal.LectorModal;
import com.solsavel.minegocio.modelo.Producto;
import com.solsavel.minegocio.util.BarcodeGoManager;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ValidarInput;
import com.solsavel.minegocio.view.ViewItemProductoVenta;

import java.util.List;

public final class CotizacionScanListener implements AccesoModal.SetValidarAcceso, LectorModal.OnResultScanner, BarcodeGoManager.BarcodeResult, Mensaje.TaskPostMsj {
    public final AddCotizacion cotizacion;

    public CotizacionScanListener(AddCotizacion cotizacion) {
        this.cotizacion = cotizacion;
    }

    @Override
    public void onBarcodeResult(String barcode) {
        // Only the scanned code is upper-cased and trimmed. So " abc123 " becomes "ABC123" and
        // matches a product key "ABC123", but never a stored key "abc123".
        barcode = barcode.toUpperCase().trim();

        boolean isFound = false;
        AddCotizacion cotizacion = this.cotizacion;
        AdapterAutoComplete adapter = (AdapterAutoComplete) cotizacion.productoSearch.getAdapter();
        List<Producto> products = adapter.listaItems;

        // A null list counts as not found. The loop stops at the first key match, so a later
        // product with the same key is never added.
        if(products != null) {
            for (Producto producto : products) {
                if(producto.getKey().equals(barcode)) {
                    isFound = true;

                    cotizacion.emptyPlaceholder.setVisibility(View.GONE);
                    cotizacion.productoSearch.getText().clear();

                    String nombre = producto.getNombre();
                    // findViewWithTag returns the row already tagged with this product name, or
                    // null when there is none, and addItem receives that value either way.
                    ViewItemProductoVenta viewItem = cotizacion.itemsContainer.findViewWithTag(nombre);
                    cotizacion.addItem(viewItem, producto, null);

                    Toast.makeText(cotizacion.getActivity(), "+ " + nombre + "(" + producto.getKey() + ")", Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }

        if(!isFound) {
            // A fresh listener is handed to the message as its TaskPostMsj callback.
            Mensaje.showMessage(cotizacion.getActivity(),
                    null,
                    R.string.cotizacion_no_encontrada,
                    new CotizacionScanListener(cotizacion));
        } else if(cotizacion.preciosConIva) {
            BarcodeGoManager.startBarcodeScan(cotizacion.getActivity(), new CotizacionScanListener(cotizacion));
        }
    }

    @Override
    public void onValidarAcceso(boolean acceso) {
        AddCotizacion cotizacion = this.cotizacion;
        // Only a granted access check applies the total discount; a denied one just shows a short
        // toast.
        if(acceso) {
            cotizacion.applyDescuentoTotal();
        } else {
            Toast.makeText(cotizacion.getActivity(),
                    R.string.acceso_denegado,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void postMsj() {
        AddCotizacion cotizacion = this.cotizacion;
        if(cotizacion.preciosConIva) {
            BarcodeGoManager.startBarcodeScan(cotizacion.getActivity(), new CotizacionScanListener(cotizacion));
        }
    }

    @Override
    public boolean resultScanListener(String codigo) {
        // A blank code returns false at once, before any search or status update.
        if(ValidarInput.isBlank(codigo)) {
            return false;
        }

        String codigoNormalizado = codigo.toUpperCase().trim();

        boolean isFound = false;
        AddCotizacion cotizacion = this.cotizacion;
        AdapterAutoComplete adapter = (AdapterAutoComplete) cotizacion.productoSearch.getAdapter();
        List<Producto> productos = adapter.listaItems;

        if(productos != null) {
            for (Producto producto : productos) {
                if(producto.getKey().equals(codigoNormalizado)) {
                    isFound = true;

                    cotizacion.emptyPlaceholder.setVisibility(View.GONE);
                    cotizacion.productoSearch.getText().clear();

                    String nombre = producto.getNombre();
                    ViewItemProductoVenta viewItem = cotizacion.itemsContainer.findViewWithTag(nombre);
                    cotizacion.addItem(viewItem, producto, null);
                    break;
                }
            }
        }

        if(!isFound) {
            // the scanner is told the code as it was read, not the normalized one
            cotizacion.lectorModal.setStatus(codigo, true);
        }
        // The return value tells the caller whether a product was added.
        return isFound;
    }
}
