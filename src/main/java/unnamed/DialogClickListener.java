/*
 * One DialogInterface.OnClickListener serves several screens; kind picks the action, and target
 * and data are cast to the types that action expects. Kinds 0, 1, 5 and 7 lock a chosen client or
 * supplier into a search field, and kinds 3 and 6 save one. Kinds 2 and 4 use the tapped row to
 * open a second dialog of past sales or purchases. Any other kind shares a chosen file from a
 * report. Whoever builds the listener must pair each kind with matching objects, or the casts
 * throw ClassCastException.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.fragment.cliente.Clientes;
import com.solsavel.minegocio.fragment.cotizacion.AddCotizacion;
import com.solsavel.minegocio.fragment.cotizacion.OrdenCompraAdd;
import com.solsavel.minegocio.fragment.inventario.Compras;
import com.solsavel.minegocio.fragment.inventario.PlantillaClickListener;
import com.solsavel.minegocio.fragment.proveedor.ListProveedor;
import com.solsavel.minegocio.fragment.ventas.AgregarVenta;
import com.solsavel.minegocio.fragment.ventas.TemplateSelectListener;
import com.solsavel.minegocio.modelo.Cliente;
import com.solsavel.minegocio.modelo.CompraPedido;
import com.solsavel.minegocio.modelo.InfoPlantilla;
import com.solsavel.minegocio.modelo.Proveedor;
import com.solsavel.minegocio.modelo.VentaController;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ReportePDF;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    /**
     * The screen or helper that the chosen action works on.
     */
    public final Object target;
    /**
     * Depending on kind, either the single chosen object or the list that which indexes into.
     */
    public final Object data;

    public DialogClickListener(int kind, Object target, Object data) {
        this.kind = kind;
        this.target = target;
        this.data = data;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int kind = this.kind;
        Object data = this.data;
        Object target = this.target;
        switch (kind) {
            case 0:
                AddCotizacion cotizacion = (AddCotizacion) target;
                Cliente cliente = (Cliente) data;
                // Kind 0 puts the client's name in the search box and disables the box so it can't
                // be edited. It shows clienteButton and keeps the Cliente itself as the box's tag.
                cotizacion.clienteSearch.setText(cliente.getNombre());
                cotizacion.clienteSearch.setEnabled(false);
                cotizacion.clienteButton.setVisibility(View.VISIBLE);
                cotizacion.clienteSearch.setTag(cliente);
                return;
            case 1:
                AgregarVenta introVenta = (AgregarVenta) target;
                Cliente cliente2 = (Cliente) data;
                // Kind 1 does the same on the sale screen, except the Cliente is stored in
                // clienteSeleccionado instead of a tag.
                introVenta.autoCompleteCliente.setText(cliente2.getNombre());
                introVenta.autoCompleteCliente.setEnabled(false);
                introVenta.btnQuitarCliente.setVisibility(View.VISIBLE);
                introVenta.clienteSeleccionado = cliente2;
                return;
            case 2:
                AgregarVenta agregarVenta = (AgregarVenta) target;
                List<Cliente> clientes = (List<Cliente>) data;
                // which is the index of the tapped row and must fall inside clientes.
                Cliente cliente3 = clientes.get(which);

                VentaController controller = new VentaController(agregarVenta.getActivity());
                // History is loaded by the client's folio. A null or empty result shows
                // cliente_sin_ventas instead of the list dialog.
                List<InfoPlantilla> plantillas = controller.listarPorCliente(cliente3.getFolio());

                if(plantillas != null && plantillas.size() >= 1) {
                    // One text is built per plantilla in list order, so row i of the new dialog
                    // stands for plantillas.get(i). That is why TemplateSelectListener gets the
                    // same list.
                    String[] itemsPlantilla = new String[plantillas.size()];
                    int i = 0;

                    for (InfoPlantilla infoPlantilla : plantillas) {
                        // Example entry with folio 12, total 150.5 and 3 items. Line one holds the
                        // fecha label, the date and the time. Line two holds the folio label and
                        // 12. Line three holds the total label, a colon and 150.5 formatted by
                        // formatoMoneda. Line four holds the articulos label, a colon and 3,
                        // followed by an underscore separator line.
                        final StringBuilder builder = new StringBuilder();
                        builder.append(agregarVenta.getString(R.string.fecha));
                        builder.append(" ");
                        builder.append(infoPlantilla.fecha);
                        builder.append(" ");
                        builder.append(infoPlantilla.hora);
                        builder.append("\n");
                        builder.append(agregarVenta.getString(R.string.folio));
                        builder.append(" ");
                        builder.append(infoPlantilla.folio);
                        builder.append("\n");
                        builder.append(agregarVenta.getString(R.string.total_label));
                        builder.append(": ");
                        builder.append(agregarVenta.formatoMoneda.format.format(infoPlantilla.total));
                        builder.append("\n");
                        builder.append(agregarVenta.getString(R.string.articulos));
                        builder.append(": ");
                        builder.append(infoPlantilla.items);
                        builder.append("\n_______________");
                        itemsPlantilla[i++] = builder.toString();
                    }

                    AlertDialog.Builder plantillaDialog = new AlertDialog.Builder(agregarVenta.getActivity());
                    plantillaDialog.setTitle(R.string.ventas_anteriores);
                    plantillaDialog.setItems(itemsPlantilla, new TemplateSelectListener(agregarVenta, plantillas));
                    plantillaDialog.create().show();
                } else {
                    // Passing null as the last argument means no callback runs after this message.
                    Mensaje.showMessage(agregarVenta.getActivity(),
                            null,
                            R.string.cliente_sin_ventas,
                            null);
                }
                return;
            case 3:
                Clientes clientes2 = (Clientes) target;
                final Cliente cliente4 = (Cliente) data;
                // Kind 3 hands the client to saveClient and ignores which.
                clientes2.saveClient(cliente4);
                return;
            case 4:
                final Compras purchase = (Compras) target;
                List<Proveedor> proveedores = (List<Proveedor>) data;
                // Kind 4 mirrors kind 2 for suppliers. The tapped row picks the Proveedor, and its
                // past purchases come from CompraPedido.findUltimasPorProveedor.
                // PlantillaClickListener receives the same list so that rows and entries line up.
                final Proveedor proveedor = proveedores.get(which);

                final List<InfoPlantilla> plantillas2 = CompraPedido.findUltimasPorProveedor(purchase.getActivity(), proveedor.getFolio());

                if(plantillas2 != null && plantillas2.size() >= 1) {
                    int i = 0;
                    String[] itemsPlantilla = new String[plantillas2.size()];

                    for (InfoPlantilla infoPlantilla : plantillas2) {
                        final StringBuilder builder = new StringBuilder();
                        builder.append(purchase.getString(R.string.fecha));
                        builder.append(" ");
                        builder.append(infoPlantilla.fecha);
                        builder.append(" ");
                        builder.append(infoPlantilla.hora);
                        builder.append("\n");
                        builder.append(purchase.getString(R.string.folio));
                        builder.append(" ");
                        builder.append(infoPlantilla.folio);
                        builder.append("\n");
                        builder.append(purchase.getString(R.string.total_label));
                        builder.append(": ");
                        builder.append(purchase.formatoMoneda.format.format(infoPlantilla.total));
                        builder.append("\n");
                        builder.append(purchase.getString(R.string.articulos));
                        builder.append(": ");
                        builder.append(infoPlantilla.items);
                        builder.append("\n_______________");
                        itemsPlantilla[i++] = builder.toString();
                    }

                    AlertDialog.Builder plantillaDialog = new AlertDialog.Builder(purchase.getActivity());
                    plantillaDialog.setTitle(R.string.compras_anteriores);
                    plantillaDialog.setItems(itemsPlantilla, new PlantillaClickListener(purchase, plantillas2));
                    plantillaDialog.create().show();
                } else {
                    Mensaje.showMessage(purchase.getActivity(),
                            null,
                            R.string.proveedor_sin_compras,
                            null);
                }
                return;
            case 5:
                Compras compras = (Compras) target;
                Proveedor proveedor2 = (Proveedor) data;
                // Kind 5 shows the supplier's contact text, disables the field and stores the
                // Proveedor in proveedorSeleccionado.
                compras.proveedorAutoComplete.setText(proveedor2.getContacto());
                compras.proveedorAutoComplete.setEnabled(false);
                compras.proveedorSeleccionado = proveedor2;
                return;
            case 6:
                ListProveedor listProveedor = (ListProveedor) target;
                final Proveedor proveedor3 = (Proveedor) data;
                // Kind 6 passes the supplier to saveContact.
                listProveedor.saveContact(proveedor3);
                return;
            case 7:
                OrdenCompraAdd compraAdd = (OrdenCompraAdd) target;
                Proveedor proveedor4 = (Proveedor) data;
                // Kind 7 works like kind 5 but keeps the Proveedor as the field's tag.
                compraAdd.autoCompleteProveedor.setText(proveedor4.getContacto());
                compraAdd.autoCompleteProveedor.setEnabled(false);
                compraAdd.autoCompleteProveedor.setTag(proveedor4);
                return;
            default:
                // Every kind not listed above lands here. data must be the ArrayList of files that
                // the dialog listed, and which selects the file to share.
                ReportePDF reportePDF = (ReportePDF) target;
                ArrayList<File> files = (ArrayList<File>) data;
                File file = files.get(which);
                reportePDF.shareImage(file);
        }
    }
}
