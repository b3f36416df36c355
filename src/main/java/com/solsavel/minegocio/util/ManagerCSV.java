/*
 * Converts purchase orders, sales and inventory into comma-separated files in the app's external
 * documents folder, reads client and inventory spreadsheets back into the database, and offers a
 * written file for saving or sharing. Each export method builds rows as string arrays and hands
 * them to writeCsvFile, which encodes them with CsvUtils.encodeCsv; the File it returns is what
 * showShareDialog takes. Imports go the other way: CsvUtils.readCsv samples the first lines to
 * pick a delimiter, readRecord splits quoted records, and the import methods validate each row and
 * collect error text instead of stopping. The inventory export writes its columns in the same
 * order that importInventarioCsv reads them by index.
 */
package com.solsavel.minegocio.util;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;

import com.google.android.gms.ads.nativead.NativeAd;
import com.solsavel.minegocio.Details;
import com.solsavel.minegocio.Main;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.Cliente;
import com.solsavel.minegocio.modelo.CompraPedido;
import com.solsavel.minegocio.modelo.CompraProducto;
import com.solsavel.minegocio.modelo.Producto;
import com.solsavel.minegocio.modelo.Unidad;
import com.solsavel.minegocio.modelo.Venta;
import com.solsavel.minegocio.modelo.VentaProducto;
import com.solsavel.minegocio.template.NativeTemplateStyle;
import com.solsavel.minegocio.template.TemplateView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DismissRefresher;

public class ManagerCSV {


    /**
     * Used for string resources, storage folders, the content resolver and dialogs;
     * showShareDialog also checks whether it is a Main or Details activity so it can reuse their
     * native ad.
     */
    public final android.content.Context context;
    /**
     * Shared by all three exports, so every numeric cell goes through the format object of this
     * one FormatoDecimal instance.
     */
    public final FormatoDecimal decimalFormatter;
    /**
     * Proporciona funciones de lectura/escritura de CSVs
     *
     * @param context Contexto
     */
    public ManagerCSV(android.content.Context context){
        this.context = context;
        this.decimalFormatter = new FormatoDecimal(1);
    }

    /**
     * Convierte los pedidos de compras a CSV y los guarda en un archivo
     *
     * @param items Lista de pedidos de Compra para convertir
     * @return Archivo csv con la copia de seguridad
     */
    public final File exportPurchaseOrdersCsv(List<CompraPedido> items) {
        // Layout: one header row for orders, a second header row for line items, then for each
        // order its summary row, one row per purchased product, and a row holding a single empty
        // cell, which encodeCsv turns into a blank line between orders.
        FormatoDecimal formato = this.decimalFormatter;
        String filename =  context.getString(R.string.ordenescompra) + ".csv";

        ArrayList<String[]> csv = new ArrayList<>();

        csv.add(new String[]{
                context.getString(R.string.folio),
                context.getString(R.string.fecha),
                context.getString(R.string.total),
                "Status",
                context.getString(R.string.abonado),
                context.getString(R.string.proveedor),
                context.getString(R.string.formadepago)
        });

        csv.add(new String[]{
                context.getString(R.string.producto),
                context.getString(R.string.cantidad),
                context.getString(R.string.preciocompra),
                context.getString(R.string.importe)
        });

        // The two header rows are built before this check, but with a null or empty list nothing
        // is written and null is returned, so callers must handle null before passing the result
        // to showShareDialog.
        if (items == null || items.size() <= 0) {
            return null;
        }

        for (CompraPedido item : items) {
            String status = context.getString(item.getStatus() == 1 ? R.string.completa : R.string.cancelada);

            String abonado = "";
            // The paid-so-far cell is filled only for status 2, by summing the "p" field of every
            // object in the pagos JSON array; for example [{"p":50},{"p":25.5}] gives 75.5 before
            // formatting. If the JSON cannot be parsed, the cell stays empty and the export
            // continues.
            if (item.getStatus() == 2) {
                try {
                    JSONArray pagosArr = new JSONArray(item.getPagos());
                    float abonadosVal = 0;
                    for (int i = 0; i < pagosArr.length(); i++) {
                        JSONObject pago = pagosArr.getJSONObject(i);

                        abonadosVal += (float) pago.getDouble("p");
                    }

                    abonado = formato.format.format(abonadosVal);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // An empty supplier name is replaced by the counter-sale label; equals is called on
            // the name, so each order must carry a non-null supplier name.
            String proveedor = item.getNombreProveedor().equals("") ? context.getString(R.string.ventamostrador) : item.getNombreProveedor();
            String formaPago = item.getFormaPago() == null ? "" : item.getFormaPago().getNombre();

            csv.add(new String[]{
                    formato.format.format(item.getFolio()),
                    item.getFecha() + " " + item.getHora(),
                    formato.format.format(item.getTotal()),
                    status,
                    abonado,
                    proveedor,
                    formaPago
            });

            ArrayList<CompraProducto> items_compras = item.getItems();
            for (CompraProducto itemCompra : items_compras) {

                // The amount is computed here as quantity times purchase price, for example 3 ×
                // 12.5 = 37.5, rather than read from a stored subtotal as the sales export does.
                csv.add(new String[]{
                        itemCompra.getNombre(),
                        formato.format.format((itemCompra.getAddCantidad())),
                        formato.format.format((itemCompra.getPCompra())),
                        formato.format.format((itemCompra.getAddCantidad() * itemCompra.getPCompra()))
                });
            }
            csv.add(new String[]{""});
        }

        return writeCsvFile(filename, csv);

    }

    /**
     * Convierte los productos del inventario a CSV y los guarda en un archivo
     *
     * @param productos Productos a convertir
     * @return Archivo csv con la copia de seguridad
     */
    public final File exportProductosCsv(List<Producto> productos, List<Unidad> unidades){
        // Columns follow the indices that importInventarioCsv validates: key, unit, name,
        // quantity, purchase price, sale price, reserve, extra prices, description and category.
        // There is no empty-list check here, so an empty list still yields a file holding only the
        // header row.
        FormatoDecimal formato = this.decimalFormatter;
        ArrayList<String[]> csv = new ArrayList<>();

        csv.add(new String[]{
                context.getString(R.string.clave_prod),
                context.getString(R.string.unidad),
                context.getString(R.string.producto),
                context.getString(R.string.cantidad),
                context.getString(R.string.preciocompra),
                context.getString(R.string.precioventa),
                context.getString(R.string.reserva),
                context.getString(R.string.precios_venta_adicionales_header),
                context.getString(R.string.descripcion),
                context.getString(R.string.categoria)
        });

        for(Producto producto : productos){
            String nombre = null;
            String unidad = null;

            // The first unit in the list whose name starts the product name is split off as the
            // unit, matching the inventory import, which stores unit plus a space plus name. For
            // "Kg Azucar" with units [Pza, Kg] the result is unit "Kg" and name "Azucar". List
            // order decides when one unit name is a prefix of another. When no unit matches, the
            // whole name is kept and the unit cell is empty. Pattern.quote keeps characters such
            // as "." in a unit name from acting as regex syntax.
            for(Unidad u : unidades){
                if(producto.getNombre().startsWith(u.getNombre())){
                    nombre = producto.getNombre().replaceFirst(Pattern.quote(u.getNombre()), "").trim();
                    unidad = u.getNombre();
                    break;
                }
            }

            if(nombre == null) nombre = producto.getNombre();
            if(unidad == null) unidad = "";

            StringBuilder preciosVentaAdicionalesStringBuilder = null;

            // Extra sale prices stored as a JSON array are formatted one by one and joined with
            // "#", with no trailing separator; three prices give "a#b#c". The import splits on the
            // same character. An unparsable array leaves the cell empty.
            try {
                JSONArray preciosVentaAdicionales = new JSONArray(producto.getPreciosVentaJson());
                int preciosVentaAdicionalesLength = preciosVentaAdicionales.length();
                if(preciosVentaAdicionalesLength > 0){
                    preciosVentaAdicionalesStringBuilder = new StringBuilder();
                    for(int i = 0; i < preciosVentaAdicionalesLength; i++){
                        double precio = preciosVentaAdicionales.getDouble(i);
                        preciosVentaAdicionalesStringBuilder.append(formato.format.format(precio));
                        if(i != preciosVentaAdicionalesLength - 1){
                            preciosVentaAdicionalesStringBuilder.append("#");
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String preciosVentaAdicionalesStr = preciosVentaAdicionalesStringBuilder != null ? preciosVentaAdicionalesStringBuilder.toString() : "";

            csv.add(new String[]{
                    producto.getKey(),
                    unidad,
                    nombre,
                    formato.format.format((producto.getCantidad())),
                    formato.format.format((producto.getPCompra())),
                    formato.format.format((producto.getPVenta())),
                    formato.format.format((producto.getReserva())),
                    preciosVentaAdicionalesStr,
                    producto.getDescripcion(),
                    producto.getCategoria() == null ? "" : producto.getCategoria().getNombre()
            });
        }

        return writeCsvFile(
                context.getString(R.string.inventario) + ".csv",
                csv
        );
    }

    /**
     * Convierte las ventas a CSV y los guarda en un archivo
     *
     * @param ventas Ventas para convertir
     * @return Archivo csv con la copia de seguridad
     */
    public final File exportVentasCsv(List<Venta> ventas) {
        // Uses the same layout as the purchase order export: two header rows, then for each sale a
        // summary row, its product rows and a blank separator row. Returns null when the list is
        // null or empty.
        FormatoDecimal formato = this.decimalFormatter;
        String filename =  context.getString(R.string.ventas) + ".csv";

        ArrayList<String[]> csv = new ArrayList<>();

        csv.add(new String[]{
                context.getString(R.string.folio),
                context.getString(R.string.fecha),
                context.getString(R.string.total),
                "Status",
                context.getString(R.string.abonado),
                context.getString(R.string.cliente),
                context.getString(R.string.descripcion),
                context.getString(R.string.formadepago),
                context.getString(R.string.notas)
        });

        csv.add(new String[]{
                context.getString(R.string.producto),
                context.getString(R.string.cantidad),
                context.getString(R.string.precioventa),
                context.getString(R.string.importe)
        });

        if (ventas == null || ventas.size() <= 0) {
            return null;
        }

        for (Venta venta : ventas) {
            // As with purchase orders, only status 2 gets a paid-so-far value, summed from the "p"
            // fields of the pagos JSON array and left empty if parsing fails.
            int videx = venta.status;
            String status = context.getString(videx == 1 ? R.string.completa : R.string.venta_cancelada);

            String abonado = "";

            if (venta.status == 2) {
                try {
                    JSONArray pagosArr = new JSONArray(venta.pagos);
                    float abonadosVal = 0;

                    for (int i = 0; i < pagosArr.length(); i++) {
                        JSONObject pago = pagosArr.getJSONObject(i);

                        abonadosVal += (float) pago.getDouble("p");
                    }

                    abonado = formato.format.format(abonadosVal);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // An empty customer name falls back to the counter-sale label. A null payment method
            // and null notes become empty strings here, while a null address is left to encodeCsv,
            // which writes any null cell as empty.
            String cliente = venta.nombreCliente.equals("") ? context.getString(R.string.ventamostrador) : venta.nombreCliente;
            String formaPago = venta.formaPago == null ? "" : venta.formaPago.getNombre();
            String notas = venta.etiqueta == null ? "" : venta.etiqueta;

            csv.add(new String[]{
                    formato.format.format(venta.folio),
                    venta.fecha + " " + venta.hora,
                    formato.format.format(venta.total),
                    status,
                    abonado,
                    cliente,
                    venta.direccion,
                    formaPago,
                    notas
            });

            List<VentaProducto> productos = venta.productos;
            for (VentaProducto itemCompra : productos) {

                // Line amounts use each product's stored subtotal instead of recomputing quantity
                // times price.
                csv.add(new String[]{
                        itemCompra.nombre,
                        formato.format.format((itemCompra.cantidad)),
                        formato.format.format((itemCompra.pVenta)),
                        formato.format.format((itemCompra.subtotal))
                });
            }
            csv.add(new String[]{""});
        }

        return writeCsvFile(filename, csv);
    }

        /**
     * Lee un csv de clientes y los agrega a la base de datos, las columnas deberian ser las siguientes:
     *
     * [0] Nombre
     * [1] Alias
     * [2] Télefono
     * [3] Email
     * [4] Dirección
     * [5] Información
     *
     * @param uri Uri del archivo a leer
     * @param clientes Lista que se envía junto con los clientes validados al importarlos
     * @return Errores encontrados
     */
    public final String importClientesCsv(Uri uri, List clientes) throws IOException {
        // Row numbers in messages are 1-based positions in the parsed record list, so a quoted
        // field spanning several physical lines counts as one row. Valid rows accumulate and are
        // handed to Cliente.importAll in a single call at the end. An invalid row is reported
        // once, for its first failing check, and then skipped.
        android.content.Context context = this.context;
        ArrayList<String[]> clientesCsv = CsvUtils.readCsv(context, uri);
        StringBuilder errores = new StringBuilder();
        ArrayList<Cliente> clientesValidated = new ArrayList<>();

        for(int i = 0; i < clientesCsv.size(); i++) {
            final String[] row = clientesCsv.get(i);

            // Fewer than four cells means name, alias, phone or email is missing; address and info
            // are optional and default to empty. readRecord returns [""] for a blank line, so a
            // blank line is reported here as an invalid format.
            if (row.length < 4) {
                errores.append(context.getString(R.string.fila) + " " + (i + 1) + ": " + context.getString(R.string.formatoinvalido) + "\n");
                continue;
            }

            String nombre = row[0];
            String alias = row[1];
            String telefono = row[2];
            String email = row[3];

            String direccion = row.length > 4 ? row[4] : "";
            if(direccion == null) direccion = "";
            String info = row.length > 5 ? row[5] : "";
            if(info == null) info = "";

            // Se omite la fila de encabezados
            if (nombre.equals(context.getString(R.string.nombre))) {
                continue;
            }

            // Each limit is checked against the trimmed length: name 38, alias 15, phone 25, email
            // 40, address 120, info 250. For example, a 16-character alias rejects the row with
            // the alias-too-long message.
            if (nombre.trim().length() > 38) {
                errores.append(context.getString(R.string.fila) + " " + (i + 1) + ": " + context.getString(R.string.cliente) + " " + context.getString(R.string.demasiadolargo) + "\n");
                continue;
            }

            if (alias.trim().length() > 15) {
                errores.append(context.getString(R.string.fila) + " " + (i + 1) + ": " + context.getString(R.string.alias) + " " + context.getString(R.string.demasiadolargo) + "\n");
                continue;
            }

            if (telefono.trim().length() > 25) {
                errores.append(context.getString(R.string.fila) + " " + (i + 1) + ": " + context.getString(R.string.telefono) + " " + context.getString(R.string.demasiadolargo) + "\n");
                continue;
            }

            if (email.trim().length() > 40) {
                errores.append(context.getString(R.string.fila) + " " + (i + 1) + ": " + context.getString(R.string.email) + " " + context.getString(R.string.demasiadolargo) + "\n");
                continue;
            }

            if (direccion.trim().length() > 120) {
                errores.append(context.getString(R.string.fila) + " " + (i + 1) + ": " + context.getString(R.string.direccion) + " " + context.getString(R.string.demasiadolargo) + "\n");
                continue;
            }

            if (info.trim().length() > 250) {
                errores.append(context.getString(R.string.fila) + " " + (i + 1) + ": " + context.getString(R.string.descripcion) + " " + context.getString(R.string.demasiadolargo) + "\n");
                continue;
            }

            // Every imported client is built with id -1L, and all of them are passed to
            // Cliente.importAll together with the caller's list.
            clientesValidated.add(new Cliente(
                    -1L,
                    nombre,
                    alias,
                    telefono,
                    email,
                    direccion,
                    info
            ));
        }

        // The returned string is empty only when every row passed and importAll reported success.
        if(!Cliente.importAll(context, clientesValidated, clientes)) errores.append(context.getString(R.string.formatoinvalido));

        return errores.toString();
    }

    /**
     * Lee el csv indicado (o inv.csv si uri es null) y agrega los productos, unidades y categorias al inventario
     *
     * @param uri Ruta del archivo a importar
     * @return Errores encontrados
     */
    public final String importInventarioCsv(Uri uri) {
        // The fallback inv.csv is deleted only when an import with a null uri reaches the end
        // without an exception; an explicit uri never causes a deletion.
        StringBuilder errores = new StringBuilder();
        android.content.Context context = this.context;

        File carpeta = context.getExternalFilesDir(android.os.Environment.DIRECTORY_DOCUMENTS);
        File file = new File(carpeta, "inv.csv");

        try {
            JSONArray items_core = new JSONArray();
            ArrayList<String> unidades = new ArrayList<>();

            ArrayList<String[]> new_document;
            if(uri != null){
                new_document = CsvUtils.readCsv(context, uri);
            }
            else{
                new_document = CsvUtils.readCsv(context, Uri.fromFile(file));
            }

            HashSet<String> categorias = new HashSet<>();

            // fila counts parsed records from 1 and is used in row-based messages; the other
            // messages identify the row by its product name in column 2.
            int fila = 0;
            if (new_document.isEmpty()) {
                return context.getString(R.string.no_se_pudo_importar_inventario);
            }

            for (String[] nuevoItem : new_document) {
                fila++;

                // Records with one cell, such as blank lines (readRecord yields [""]), are skipped
                // silently; records with two to six cells are reported as incomplete.
                if (nuevoItem.length < 7) {
                    if (nuevoItem.length > 1) {
                        errores.append(String.format(context.getString(R.string.fila_incompleta), String.valueOf(fila)));
                    }
                    continue;
                }

                // Rows whose key, unit and name are all blank are ignored without a message.
                if (ValidarInput.isBlank(nuevoItem[0] + nuevoItem[1] + nuevoItem[2])) {
                    continue;
                }


                boolean skip = false;

                // Any blank cell among the first seven rejects the row, including an empty unit
                // cell.
                for (int columna = 0; columna < 7; columna++) {
                    if (ValidarInput.isBlank(nuevoItem[columna])) {
                        errores.append(String.format(context.getString(R.string.fila_contiene_celdas_vacias), String.valueOf(fila)));
                        skip = true;
                        break;
                    }
                }

                if (skip) {
                    continue;
                }

                // The key must be at most 23 characters after trimming and may contain only ASCII
                // letters, digits, space and - _ . + $ / %. For example "AB-12/3" passes, while
                // "Ñ01" or "A#1" is rejected.
                if (nuevoItem[0].trim().length() > 23 || !Pattern.compile("([a-zA-Z]|\\d|-|_|\\.|\\+| |\\$|/|%)+").matcher(nuevoItem[0].trim()).matches()) {
                    errores.append(String.format(context.getString(R.string.clave_no_valida), nuevoItem[2]));
                    continue;
                }

                if (nuevoItem[1].trim().length() > 20) {
                    errores.append(String.format(context.getString(R.string.unidad_muy_larga), nuevoItem[2]));
                    continue;
                }

                if (nuevoItem[2].trim().length() > 50) {
                    errores.append(String.format(context.getString(R.string.nombre_muy_largo), nuevoItem[2]));
                    continue;
                }

                // Quantity, purchase price, sale price and reserve must parse as floats, and the
                // two prices (columns 4 and 5) must not be negative, so a quantity of -3 is
                // accepted but a purchase price of -3 is not. A header row written by
                // exportProductosCsv has label text in these cells and fails this check; because
                // its key cell equals the key-column label, it is dropped without a message.
                for (int columna = 3; columna < 7; columna++) {
                    if (!ValidarInput.isFloat(nuevoItem[columna].trim()) || ((columna == 4 || columna == 5) && Float.parseFloat(nuevoItem[columna].trim()) < 0)) {
                        if (!nuevoItem[0].equals(context.getString(R.string.clave_prod))) {
                            String mensaje = String.format(context.getString(R.string.valor_de_campo_inv_no_valido), nuevoItem[2]);
                            errores.append(mensaje);
                        }

                        skip = true;
                        break;
                    }
                }

                if (skip) {
                    continue;
                }

                String categoria = null;

                // The category is read only when the row has a tenth cell that is not blank. More
                // than 40 characters rejects the whole row; otherwise the text is normalized,
                // attached to the item and collected for importWithCategories.
                if (nuevoItem.length > 9 && !ValidarInput.isBlank(nuevoItem[9].trim())) {
                    if (nuevoItem[9].trim().length() > 40) {
                        errores.append(String.format(context.getString(R.string.categoria_muy_larga), nuevoItem[2]));
                        continue;
                    }

                    categoria = ReglasDeValidacion.normalizarTexto(nuevoItem[9].trim());
                }

                JSONArray preciosVentaAdicionales = new JSONArray();
                if (nuevoItem.length > 7) {
                    // Column 7 holds extra prices separated by "#". Only the parts accepted by
                    // ValidarInput.isNumeric are kept, as strings, and the others are dropped
                    // without a message.
                    for (String preciostr : nuevoItem[7].split("#")) {
                        if (ValidarInput.isNumeric(preciostr)) {
                            preciosVentaAdicionales.put(preciostr);
                        }
                    }
                }

                String info = "";
                // Unlike client info, an overlong description is cut to 250 characters instead of
                // rejecting the row.
                if (nuevoItem.length > 8) {
                    info = nuevoItem[8].trim();
                    if (info.length() > 250) {
                        info = info.substring(0, 250);
                    }
                }

                // The name stored under "p" is the unit and the name joined by a space and
                // normalized, which is the prefix form that exportProductosCsv splits apart. The
                // key is upper-cased and trimmed, so " ab-1 " becomes "AB-1". Numeric fields stay
                // as the trimmed text that passed validation.
                JSONObject item = new JSONObject();
                item.put("k", nuevoItem[0].toUpperCase().trim());
                item.put("p", ReglasDeValidacion.normalizarTexto(nuevoItem[1].trim() + " " + nuevoItem[2].trim()));
                item.put("c", nuevoItem[3].trim());
                item.put("pc", nuevoItem[4].trim());
                item.put("pv", nuevoItem[5].trim());
                item.put("r", nuevoItem[6].trim());
                item.put("pva", preciosVentaAdicionales.toString());
                item.put("i", info);

                // Each distinct normalized unit is kept once, in first-seen order, for
                // Unidad.insertarVarios.
                String unidad = ReglasDeValidacion.normalizarTexto(nuevoItem[1]);
                if (!unidades.contains(unidad)) {
                    unidades.add(unidad);
                }

                if (categoria != null) {
                    categorias.add(categoria);
                    item.put("ca", categoria);
                }

                items_core.put(item);
            }

            // Products and their categories are saved before the units. A file with no valid rows
            // still reaches here and calls both with empty collections.
            Producto.importWithCategories(context, items_core, categorias);
            Unidad.insertarVarios(context, unidades);

            if(uri == null && file.exists()) {
                file.delete();
            }

            return errores.toString();

        } catch (Exception e) {
            // Any exception, such as a read failure or a JSON error, discards the row messages
            // gathered so far and leads to the generic failure text, and inv.csv is kept.
            e.printStackTrace();
        }

        return context.getString(R.string.no_se_pudo_importar_inventario);
    }

    /**
     * Muestra un dialogo para guardar o compartir el archivo creado
     *
     * @param file Archivo a mostrar
     */
    public final void showShareDialog(final File file) {
        // The dialog shows the file path and two buttons that share one listener: ib_account
        // copies the file to a place the user can reach, and the other button sends it through the
        // share sheet.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        final android.content.Context context = this.context;
        LayoutInflater inflater = LayoutInflater.from(context);
        @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.dialog_end, null, false);

        dialogBuilder.setView(dialogView);
        final AlertDialog dialog = dialogBuilder.create();
        NativeAd nativeAd = null;
        // A native ad is taken only from a Main or Details context. When one exists, the template
        // view shows it and the logo is hidden; otherwise the whole ad container is hidden.
        if(context instanceof Main) nativeAd = ((Main) context).getNativeAd();
        else if(context instanceof Details) nativeAd = ((Details) context).getNativeAd();

        if(nativeAd != null){
            NativeTemplateStyle.Builder builder = new NativeTemplateStyle.Builder();

            TemplateView template = dialogView.findViewById(R.id.my_template);
            template.setVisibility(View.VISIBLE);
            template.setStyles(builder.styles);
            template.setNativeAd(nativeAd);

            dialogView.findViewById(R.id.logo_neg).setVisibility(View.GONE);
        }
        else{
            dialogView.findViewById(R.id.ad_container).setVisibility(View.GONE);
        }


        View.OnClickListener ocl = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Context context = ManagerCSV.this.context;
                if(view.getId() == R.id.ib_account){
                    String uriDescarga = AppConfig.getUrlDescarga(context);
                    File file_descargado = null;
                    ParcelFileDescriptor parcelFileDescriptor = null;

                    // When a download folder tree URI is configured, a new document is created
                    // there with a MIME type guessed from the file name and opened for writing.
                    // Otherwise the copy goes to the root of the app's external files directory
                    // under the same name.
                    if(uriDescarga != null && !ValidarInput.isBlank(uriDescarga)){
                        DocumentFile df = DocumentFile.fromTreeUri(context, Uri.parse(uriDescarga));
                        DocumentFile nuevo = df.createFile(URLConnection.guessContentTypeFromName(file.getName()), file.getName());
                        try {
                            if (nuevo != null) parcelFileDescriptor = context.getContentResolver().openFileDescriptor(nuevo.getUri(), "w");
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    else{
                        file_descargado = new File(context.getExternalFilesDir(null), file.getName());
                        Log.d("traza", file_descargado.getAbsolutePath());
                    }

                    final File finalFile_descargado = file_descargado;
                    final ParcelFileDescriptor finalParcelFileDescriptor = parcelFileDescriptor;

                    // The progress dialog cannot be dismissed by the user, so it stays until
                    // onPostExecute closes it.
                    final ProgressDialog progDialog = new ProgressDialog(context);
                    progDialog.setCancelable(false);
                    progDialog.setCanceledOnTouchOutside(false);
                    progDialog.setMessage(context.getString(R.string.exportando_documento));

                    new AsyncTask<Void, Void, Void>() {
                        private boolean fallo;

                        @Override
                        protected void onPreExecute() {
                            progDialog.show();
                        }

                        @Override
                        protected Void doInBackground(Void... params) {
                            InputStream in = null;
                            OutputStream out = null;
                            try {

                                in = new FileInputStream(file);

                                if(finalParcelFileDescriptor != null){
                                    out = new FileOutputStream(finalParcelFileDescriptor.getFileDescriptor());
                                }
                                else{
                                    out = new FileOutputStream(finalFile_descargado);
                                }

                                byte[] buf = new byte[1024];
                                int len;
                                while ((len = in.read(buf)) > 0) {
                                    out.write(buf, 0, len);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                fallo = true;
                                if(finalFile_descargado != null) finalFile_descargado.delete();
                            }
                            finally {
                                // All handles are closed whether or not the copy succeeded, with
                                // the parcel descriptor closed after the stream built on it.
                                try {
                                    if (in != null) {
                                        in.close();
                                    }
                                    if (out != null) {
                                        out.close();
                                    }
                                    if(finalParcelFileDescriptor != null){
                                        finalParcelFileDescriptor.close();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void unused) {
                            progDialog.dismiss();
                            Context context = ManagerCSV.this.context;
                            // Failure is reported when the copy threw, or when there was neither a
                            // descriptor nor an existing local file; otherwise a long toast
                            // confirms the save.
                            if(fallo || ((finalFile_descargado == null || !finalFile_descargado.exists()) && finalParcelFileDescriptor == null)){
                                Mensaje.showMessage(context, null, R.string.error_guardar_copia, null);
                                return;
                            }

                            Toast.makeText(context, R.string.archivo_guardado_dip, Toast.LENGTH_LONG).show();
                        }
                    }.execute();
                } else {
                    // Any button other than ib_account shares the file as text/plain through the
                    // system chooser. Errors starting the activity are only logged.
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    // Below API 24 a raw file URI is shared instead of the provider URI.
                    intent.putExtra(Intent.EXTRA_STREAM, Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(context, "com.solsavel.fileprovider", file) : Uri.fromFile(file));
                    intent.setType("text/plain");

                    try {
                        context.startActivity(Intent.createChooser(intent, context.getString(R.string.compartir_archivo)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        ImageButton ibGuardar = dialogView.findViewById(R.id.ib_account);
        ibGuardar.setVisibility(View.VISIBLE);
        ibGuardar.setOnClickListener(ocl);
        dialogView.findViewById(R.id.ib_qr).setOnClickListener(ocl);

        TextView tvAviso = dialogView.findViewById(R.id.tv_end);
        tvAviso.setText(context.getString(R.string.archivo_creado_en_dip) + "\n" + file.toString());
        dialog.setOnDismissListener(new DismissRefresher(3, this));

        dialog.show();
    }

    /**
     * Escribe un csv en la carpeta documents
     *
     * @param csvName Nombre del archivo
     * @param csvData Datos en formato CSV
     * @return Archivo temporal creado a partir de los datos o null si hay un error al crearlo
     */
    public final File writeCsvFile(String csvName, ArrayList<String[]> csvData) {
        android.content.Context context = this.context;

        // Writes only while external storage is mounted, into the app-specific documents folder,
        // which is created if needed. Any file with the same name is replaced, so two exports of
        // the same kind overwrite one file, because the name comes only from a string resource.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File carpeta = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
            carpeta.mkdirs();
            File file = new File(carpeta, csvName);

            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(CsvUtils.encodeCsv(csvData));
                out.flush();

                return file;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Stateless helpers. encodeCsv always writes comma-separated UTF-8 with a byte-order mark,
     * while readCsv accepts comma, semicolon, tab or pipe files and uses detectDelimiter to choose
     * among them.
     */
    public static class CsvUtils {

        public static final char[] SEPARATORS = {',', ';', '\t', '|'};

        /**
         * Counts each candidate separator outside double quotes over the sample lines and returns
         * the most frequent. Ties go to the earlier entry in SEPARATORS, because only a strictly
         * larger count replaces the choice. With no separators at all, every count is 0 and comma
         * wins, since max starts at -1. For example, "a;b;c" and "1;2,5;3" give four semicolons
         * against one comma, so ';' is chosen. A doubled quote toggles the flag twice and leaves
         * it unchanged.
         */
        public static char detectDelimiter(ArrayList<String> sampleLines) {
            if (sampleLines.isEmpty()) return ',';

            HashMap<Character, Integer> counts = new HashMap<>();

            for (String l : sampleLines) {
                boolean inQ = false;
                for (char c : l.toCharArray()) {
                    if (c == '"') {
                        inQ = !inQ;
                        continue;
                    }

                    if (inQ) continue;

                    for (char sep : SEPARATORS) {
                        if (c == sep) {
                            counts.put(sep, counts.getOrDefault(sep, 0) + 1);
                            break;
                        }
                    }
                }
            }

            char best = ',';
            int max = -1;
            for (char sep : SEPARATORS) {
                int cnt = counts.getOrDefault(sep, 0);
                if (cnt > max) {
                    max = cnt;
                    best = sep;
                }
            }

            return best;
        }

        //Considera comillas anidadas
        public static byte[] encodeCsv(ArrayList<String[]> csvData) {
            // Output starts with the UTF-8 byte-order mark, which readRecord strips on import. A
            // cell is quoted only when it contains a comma, double quote, CR or LF, and inner
            // quotes are doubled: He said "hi" becomes "He said ""hi""". A null cell becomes
            // empty, cells are joined by commas and each row ends with CRLF, so a row of one empty
            // cell is a blank line.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                baos.write(new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF});

                for (int i = 0; i < csvData.size(); i++) {
                    String[] row = csvData.get(i);
                    StringBuilder line = new StringBuilder();

                    for (int j = 0; j < row.length; j++) {
                        String cell = row[j];

                        if (cell == null) cell = "";
                        else if (cell.contains(",") || cell.contains("\"") || cell.contains("\n") || cell.contains("\r")) {
                            cell = "\"" + cell.replace("\"", "\"\"") + "\"";
                        }

                        line.append(cell);

                        if (j < row.length - 1) {
                            line.append(",");
                        }

                    }

                    line.append("\r\n");
                    byte[] bytes = line.toString().getBytes(StandardCharsets.UTF_8);
                    baos.write(bytes);
                }

                return baos.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * Returns one array per logical record, with multi-line quoted fields already joined. Both
         * the stream and the reader are closed by the try-with-resources blocks.
         */
        public static ArrayList<String[]> readCsv(android.content.Context context, android.net.Uri uri) throws IOException {
            try (InputStream is = context.getContentResolver().openInputStream(uri)) {

                try (BufferedReader br = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {

                    if(is == null){
                        throw new IOException("No se pudo abrir la Uri");
                    }

                    ArrayList<String[]> result;

                    br.mark(1 << 20); // 1 MB buffer para poder volver al inicio

                    ArrayList<String> sample = new ArrayList<>();
                    String line;
                    // At most three lines are sampled. Because reset must stay within the mark
                    // limit, it succeeds only if those lines fit in it; a file with fewer lines
                    // simply gives a smaller sample.
                    for (int i = 0; i < 3 && (line = br.readLine()) != null; i++) {
                        sample.add(line);
                    }
                    char delim = detectDelimiter(sample);

                    br.reset();

                    result = new ArrayList<>();
                    String[] record;
                    while ((record = readRecord(br, delim)) != null) {
                        result.add(record);
                    }

                    return result;
                }
            }
        }

        /**
         * Reads one logical record and returns null only at the end of input. A quote opens a
         * quoted section anywhere in a field, a doubled quote inside becomes a literal quote, and
         * every field is trimmed. With ';' as the delimiter, a;"b;""c""";d gives [a, b;"c", d],
         * and an empty line gives a single empty field.
         */
        public static String[] readRecord(BufferedReader br, final char delim) throws IOException {
            String line = br.readLine();
            if (line == null) return null;

            // Quitar BOM si existe
            if (line.startsWith("\uFEFF")) line = line.substring(1);

            ArrayList<String> fields = new ArrayList<>();
            StringBuilder sb = new StringBuilder();
            // Un campo entre comillas puede continuar en las lineas siguientes
            boolean inQuotes = false;

            while (line != null) {
                char[] chars = line.toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    char c = chars[i];

                    if (inQuotes) {
                        if (c == '"') {
                            if (i + 1 < chars.length && chars[i + 1] == '"') {
                                sb.append('"');
                                i++;
                            } else {
                                inQuotes = false;
                            }
                        } else {
                            sb.append(c);
                        }
                    } else {
                        if (c == '"') {
                            inQuotes = true;
                        } else if (c == delim) {
                            fields.add(sb.toString().trim());
                            sb.setLength(0);
                        } else {
                            sb.append(c);
                        }
                    }
                }

                // While a quote is still open at the end of the line, a "\n" replaces the line
                // break that readLine removed and the next line is scanned in quoted mode. If
                // input ends inside quotes, the text read so far becomes the last field.
                if (inQuotes) {
                    sb.append("\n");
                    line = br.readLine();
                } else {
                    break;
                }
            }

            // Último campo
            fields.add(sb.toString().trim());
            return fields.toArray(new String[0]);
        }
    }

}
