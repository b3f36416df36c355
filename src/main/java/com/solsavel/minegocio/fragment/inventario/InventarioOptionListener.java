/*
 * Routes the inventory settings menu by option code. Codes 10 and 20 open the bulk price modal
 * over a categorized product list. Codes 30, 40, 42 and 44 store a sort order and start the
 * fragment's HiloAlterno task. Codes 50 and 51 start the QR-label and delete selection tasks. For
 * 10 and 20 a fresh instance carrying operation 1 or 2 becomes the modal's result listener, and
 * its callback reloads data through RequestBD.
 */
package com.solsavel.minegocio.fragment.inventario;

import android.widget.Toast;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.adapter.AdapterListProductos;
import com.solsavel.minegocio.modal.InventarioConfiguracionModal;
import com.solsavel.minegocio.modal.PrecioMasivoModal;
import com.solsavel.minegocio.modelo.ModificacionMasiva;
import com.solsavel.minegocio.modelo.ProductoByCategoria;
import com.solsavel.minegocio.util.AppConfig;

import java.util.List;

public final class InventarioOptionListener implements InventarioConfiguracionModal.OnSelectOption, PrecioMasivoModal.OnResultOperacionMasiva {
    /**
     * Operation code, 1 or 2 when this instance serves as the bulk modal's result listener.
     */
    public final int operation;
    public final Inventario inventario;

    public InventarioOptionListener(Inventario inventario, int operation) {
        this.operation = operation;
        this.inventario = inventario;
    }

    @Override
    public void selectOption(int option) {
        // Option codes not listed fall through the switch and do nothing.
        switch (option) {
            case 10:
                // The grid's adapter must be an AdapterListProductos; a null or empty allItems
                // list stops here with a toast and the modal is not opened.
                final List itemsAdapter = ((AdapterListProductos) inventario.gridProductos.getAdapter()).allItems;
                if (itemsAdapter == null || itemsAdapter.isEmpty()) {
                    Toast.makeText(inventario.getActivity(), R.string.sin_productos_modificar, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Prefers the list already loaded in the category modal and builds one with
                // listarPorCategoria only when that is null.
                List productosSetOnModal1 = inventario.productoByCategoriaModal.getProductos();
                if (productosSetOnModal1 == null)
                    productosSetOnModal1 = ProductoByCategoria.listarPorCategoria(inventario.getActivity());
                inventario.precioMasivoModal.setProductos(productosSetOnModal1);
                PrecioMasivoModal modal1 = inventario.precioMasivoModal;
                InventarioOptionListener listener1 = new InventarioOptionListener(inventario, 1);
                ModificacionMasiva modificacion1 = modal1.modificacion;
                // reinicia la modificación antes de mostrar el modal
                modificacion1.valor = null;
                modificacion1.tipo = null;
                modificacion1.unidad = null;
                modificacion1.sentido = null;
                modificacion1.productos = null;
                modal1.resultListener = listener1;
                modal1.productoSelector.showWithListener(modal1);
                // The type is written after the reset and the show call, leaving 10 as the code
                // recorded for this modification.
                modificacion1.tipo = 10;
                return;
            case 20:
                // Unlike option 10 there is no fallback: without a list already loaded in the
                // category modal the option stops with a toast.
                if (inventario.productoByCategoriaModal.getProductos() == null) {
                    Toast.makeText(inventario.getActivity(), R.string.sin_productos_modificar, Toast.LENGTH_SHORT).show();
                    return;
                }
                inventario.precioMasivoModal.setProductos(inventario.productoByCategoriaModal.getProductos());
                PrecioMasivoModal modal2 = inventario.precioMasivoModal;
                InventarioOptionListener listener2 = new InventarioOptionListener(inventario, 2);
                ModificacionMasiva modificacion2 = modal2.modificacion;
                // reinicia la modificación antes de mostrar el modal
                modificacion2.valor = null;
                modificacion2.tipo = null;
                modificacion2.unidad = null;
                modificacion2.sentido = null;
                modificacion2.productos = null;
                modal2.resultListener = listener2;
                modal2.productoSelector.showWithListener(modal2);
                modificacion2.tipo = 20;
                return;
            case 30:
                // Each sort option stores its own order value (30→1, 40→2, 42→3, 44→4) and then
                // starts HiloAlterno with the same argument 5.
                AppConfig.setOrderInventory(inventario.getActivity(), 1);
                inventario.new HiloAlterno(5).execute();
                return;
            case 40:
                AppConfig.setOrderInventory(inventario.getActivity(), 2);
                inventario.new HiloAlterno(5).execute();
                return;
            case 42:
                AppConfig.setOrderInventory(inventario.getActivity(), 3);
                inventario.new HiloAlterno(5).execute();
                return;
            case 44:
                AppConfig.setOrderInventory(inventario.getActivity(), 4);
                inventario.new HiloAlterno(5).execute();
                return;
            case 50:
                new QrSelectionLoadTask(inventario).execute();
                return;
            case 51:
                new DeleteSelectionLoadTask(inventario).execute();
                return;
        }
    }

    @Override
    public void resultOperacionMasiva(boolean banderaSuccess) {
        // Both branches start RequestBD, so a reload runs whatever the operation code and whether
        // or not banderaSuccess is true.
        switch (operation) {
            case 1:
                inventario.new RequestBD().execute();
                break;
            default:
                inventario.new RequestBD().execute();
                break;
        }
    }
}
