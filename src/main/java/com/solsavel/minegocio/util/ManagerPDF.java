/*
 * Builds PDF documents with iText for a sale receipt, an inventory list, a reserve list, a
 * purchase receipt and a quote, and offers to open or share them. Each public crearPDF method
 * picks a target File, binds a PdfWriter to a new Document, calls the matching private addBody
 * method between open() and close(), and then either shows the export dialog itself or returns the
 * File to the caller. The addBody methods read business details and the decimal setting from
 * AppConfig and gather most content into one Paragraph that is added to the document last, so a
 * logo added earlier lands at the top. The currency symbol is read once in the constructor and
 * shared by every report. The two dialog methods turn a File into a URI that other apps can view
 * or receive.
 */
package com.solsavel.minegocio.util;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.GridHolder;
import com.orhanobut.dialogplus.OnItemClickListener;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.adapter.AdapterEventPDF;
import com.solsavel.minegocio.modelo.Cliente;
import com.solsavel.minegocio.modelo.CompraPedido;
import com.solsavel.minegocio.modelo.CompraProducto;
import com.solsavel.minegocio.modelo.Cotizacion;
import com.solsavel.minegocio.modelo.Producto;
import com.solsavel.minegocio.modelo.Venta;
import com.solsavel.minegocio.modelo.VentaProducto;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one Context for its whole life and uses it for strings, settings, files and dialogs; the
 * two permission-checking exports also use it as an activity, so build the instance with an
 * AppCompatActivity when those paths run.
 */
public class ManagerPDF {


    /**
     * Used as a plain Context almost everywhere, but cast to AppCompatActivity when storage
     * permission is missing; a context of another kind makes that cast throw ClassCastException.
     */
    private Context context;
    /**
     * The currency symbol is fixed at construction and fills the total, payment and price
     * headings, so a later change to the setting only shows in PDFs made by a new instance.
     */
    private final String simbolo;

    public ManagerPDF(Context context) {
        this.context = context;
        simbolo = AppConfig.getSimboloMoneda(context);
    }

    //todo######################   PDF DE LA VENTA   ################################
    public void crearPDFVenta(Venta ventaLocal) {

        // Without write permission no PDF is made. A message is shown, and from its postMsj
        // callback both storage permissions are requested under code 104; this call itself returns
        // without writing a file.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Mensaje.showMessage(context, null, R.string.permiso_pdf, new Mensaje.TaskPostMsj() {
                @Override
                public void postMsj() {
                    // The cast requires context to be an AppCompatActivity; the grant result is
                    // delivered to that activity's permission callback with request code 104.
                    ActivityCompat.requestPermissions((AppCompatActivity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 104);
                }
            });
        } else {

        // Any exception from creating the file, from iText or from the body builder ends in this
        // catch: the stack trace is logged and a generic error message appears instead of the
        // export dialog.
        try {
            Document document = new Document();

            // A sale with folio 15 is written as 15_ followed by its date and .pdf; exporting the
            // same sale again replaces the earlier file, because FileOutputStream truncates an
            // existing file.
            File pdf = getFile(ventaLocal.getFolio() + "_" + ventaLocal.getFecha() + ".pdf");
            // The writer must be attached before open(), so that every element added afterwards is
            // written to this stream.
            PdfWriter.getInstance(document, new FileOutputStream(pdf));

            document.open();
            addBodyVenta(document, ventaLocal);
            // close() finishes the PDF and closes the writer's output stream, so the file is
            // complete before the dialog offers to open or send it.
            document.close();
            dialogPDF2(pdf);

        } catch (Exception e) {
            e.printStackTrace();
            Mensaje.showMessage(context, null, R.string.error_pdf, null);
        }
     }
    }

    /**
     * Returns a file inside a folder named after the app at the root of shared external storage,
     * creating that folder first if needed. The result of mkdirs is ignored, so an existing folder
     * is fine; if the folder can't be made, the error appears later when the FileOutputStream is
     * opened.
     */
    private File getFile(String name) {
        File root = new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name));
        root.mkdirs();
        return new File(root, name);
    }

    /**
     * Lays out the sale receipt from top to bottom: title, business block, customer block, folio
     * and date, payment method, optional status, the item table and the totals table. Optional
     * lines are skipped when their text is blank after trimming.
     */
    private void addBodyVenta(Document document, Venta venta) throws DocumentException, IOException {


        String txtNegocio = AppConfig.getNegocio(context);
        String txtCorreo = AppConfig.getCorreo(context);
        String txtTelefono = AppConfig.getTelefono(context);
        String txtContacto = AppConfig.getContacto(context);
        String txtTextoAdicional = AppConfig.getInfoAdicional(context);

        // With no arguments, createFont() gives iText's standard Helvetica; every font below is a
        // size and style of that one face.
        BaseFont helvetica = BaseFont.createFont();
        Font fTitulo = new Font(helvetica, 18, Font.BOLD, BaseColor.BLACK);
        Font fNormal = new Font(helvetica, 15, Font.NORMAL, BaseColor.BLACK);
        Font fSubTitulo = new Font(helvetica, 17, Font.NORMAL, BaseColor.BLACK);
        Font fNormalP = new Font(helvetica, 12, Font.NORMAL, BaseColor.BLACK);
        Font fNormalPMin = new Font(helvetica, 10, Font.NORMAL, BaseColor.BLACK);

        // The decimal setting from AppConfig drives FormatoDecimal, which formats every quantity,
        // price and total on this receipt the same way.
        int QUANT_DECIMALES = AppConfig.getTipoFormato(context);
        FormatoDecimal formatoDecimal = new FormatoDecimal(QUANT_DECIMALES);

        // paragraph
        Paragraph preface = new Paragraph();

        //Titulo principal de la Venta
        String txtTittleVenta = context.getString(R.string.recibo_venta);
        preface.add(new Paragraph(txtTittleVenta, fSubTitulo));
        // A paragraph holding a single space acts as a blank line between sections, here and
        // throughout these layouts.
        preface.add(new Paragraph(" "));


        // The business name goes into a one-cell table at 77% of the page width and aligned left,
        // so a long name wraps within that width. The cell border is drawn white so that no box
        // shows on the white page.
        if (!txtNegocio.trim().equals("")) {
            PdfPTable table = new PdfPTable(1);
            table.setWidthPercentage(77f);
            table.setHorizontalAlignment(Element.ALIGN_LEFT);

            Phrase cellophrase = new Phrase(txtNegocio, fTitulo);
            PdfPCell celda = new PdfPCell(cellophrase);
            celda.setHorizontalAlignment(Element.ALIGN_LEFT);
            celda.setBorderColor(new BaseColor(255, 255, 255));
            table.addCell(celda);
            preface.add(table);
        }

        //Informacion Negocio
        if (!txtContacto.trim().equals("")) {
            // Contact, email and phone each print only when they are non-blank after trimming;
            // email and phone get a localized label and a colon, while the contact text prints as
            // it is.
            preface.add(new Paragraph(txtContacto, fNormal));
        }
        if (!txtCorreo.trim().equals("")) {
            String info_correo = context.getString(R.string.correo) + ": " + txtCorreo;
            preface.add(new Paragraph(info_correo, fNormal));
        }
        if (!txtTelefono.trim().equals("")) {
            String info_telefono = context.getString(R.string.telefono) + ": " + txtTelefono;
            preface.add(new Paragraph(info_telefono, fNormal));
        }

        // Extra business text uses the same borderless one-cell table, narrowed to 60% of the
        // width, so long text wraps in a column.
        if (!txtTextoAdicional.trim().equals("")) {
            PdfPTable table = new PdfPTable(1);
            table.setWidthPercentage(60f);
            table.setHorizontalAlignment(Element.ALIGN_LEFT);

            Phrase cellophrase = new Phrase(txtTextoAdicional, fNormalP);
            PdfPCell celda = new PdfPCell(cellophrase);
            celda.setHorizontalAlignment(Element.ALIGN_LEFT);
            celda.setBorderColor(new BaseColor(255, 255, 255));
            table.addCell(celda);
            preface.add(table);
        }

        //DIRECCION DEL CLIENTE
        if (!venta.getDireccion().trim().equals("")) {

            // Both branches add one blank line, so the customer name sits at the same distance
            // whether or not the sale has an address.
            preface.add(new Paragraph(" "));
            PdfPTable table = new PdfPTable(1);
            table.setWidthPercentage(60f);
            table.setHorizontalAlignment(Element.ALIGN_LEFT);

            String txtcliente = venta.getDireccion();
            Phrase cellophrase = new Phrase(txtcliente, fNormalP);
            PdfPCell celda = new PdfPCell(cellophrase);
            celda.setHorizontalAlignment(Element.ALIGN_LEFT);
            celda.setBorderColor(new BaseColor(255, 255, 255));
            table.addCell(celda);
            preface.add(table);
        } else {
            preface.add(new Paragraph(" "));
        }


        //NOMBRE DEL CLIENTE
        if (!venta.getNombre().equals("")) {
            // The name is compared without trimming, so only an exactly empty name is left out;
            // the label is upper-cased and followed by a colon and the name.
            String cliente = String.format("%s: %s", context.getString(R.string.cliente).toUpperCase(), venta.getNombre());
            preface.add(new Paragraph(cliente, fNormal));
        }

        //INFORMACION ADICIONAL DEL CLIENTE
        if (AppConfig.getUseInfoClienteRecibo(context)) {
            // A lookup runs only for a sale linked to a client, meaning an id other than 0. With
            // id 0, or a lookup that returns null, the extra client lines are skipped and the rest
            // of the receipt is unchanged.
            Cliente cliente_venta = null;
            if (venta.getIdCliente() != 0) {
                cliente_venta = Cliente.getClienteID(context, venta.getIdCliente());
            }

            if (cliente_venta != null) {
                if (!cliente_venta.getCorreo().trim().equals("")) {
                    String correo_cliente = cliente_venta.getCorreo();
                    preface.add(new Paragraph(correo_cliente, fNormalP));
                }
                if (!cliente_venta.getTelefono().trim().equals("")) {
                    String phone_cliente = cliente_venta.getTelefono();
                    preface.add(new Paragraph(phone_cliente, fNormalP));
                }
            }
            // The client's stored address goes into its own borderless 60% table after email and
            // phone; it can appear in addition to the sale's address printed above.
            if (cliente_venta != null) {
                if (!cliente_venta.getDireccion().trim().equals("")) {
                    PdfPTable table = new PdfPTable(1);
                    table.setWidthPercentage(60f);
                    table.setHorizontalAlignment(Element.ALIGN_LEFT);

                    String txtcliente = cliente_venta.getDireccion();
                    Phrase cellophrase = new Phrase(txtcliente, fNormalP);
                    PdfPCell celda = new PdfPCell(cellophrase);
                    celda.setHorizontalAlignment(Element.ALIGN_LEFT);
                    celda.setBorderColor(new BaseColor(255, 255, 255));
                    table.addCell(celda);
                    preface.add(table);
                }
            }

        }


        //Informacion de la venta
        String info_venta = context.getString(R.string.folio).toUpperCase() + " " + venta.getFolio() + "    " + context.getString(R.string.fecha1).toUpperCase() + " " + venta.getFecha();
        // Folio and date share one line with four spaces between them, and both labels are
        // upper-cased.
        preface.add(new Paragraph(info_venta, fNormalP));

        //Forma de Pago
        if (venta.getFormaPago() != null) {
            // The payment line prints only when the sale has a payment method attached; the
            // method's name follows the label and an equals sign.
            String pago = String.format("%s= %s", context.getString(R.string.forma_pago), venta.getFormaPago().getNombre());
            preface.add(new Paragraph(pago, fNormalP));
        }


        //STATUS DE LA VENTA
        if (AppConfig.getStatusRecibo(context)) {
            // Only status 1 prints as paid; any other value, 2 included, prints as pending
            // collection. The blank line after it is added only when the status line is shown.
            String statr_venta = String.format("Status:  %s", venta.getStatus() == 1 ? context.getString(R.string.pagado).toUpperCase() : context.getString(R.string.por_cobrar).toUpperCase());
            preface.add(new Paragraph(statr_venta, fNormalP));
            preface.add(new Paragraph(" "));
        }


        // The logo is added to the document directly, while everything built so far is still held
        // in preface, which is added at the very end. So the logo always comes first in the PDF,
        // above the title. A null logo is simply left out.
        Image logo = ToolsImage.imageLogo(context);
        if (logo != null) {
            document.add(logo);
        }


        preface.add(new Paragraph(" "));
        preface.add(new Paragraph(" "));

        //Tabla producto
        PdfPTable table = new PdfPTable(4);
        // Relative widths 190:70:70:70 sum to 400, so the product column takes 47.5% of the full
        // page width and the other three take 17.5% each.
        table.setWidths(new float[]{190, 70, 70, 70});
        table.setWidthPercentage(100);

        // The four heading cells use the 12 pt font. They must be added in column order, because
        // PdfPTable fills cells left to right and then row by row.
        String producto = context.getString(R.string.producto).toUpperCase();
        Phrase cellphrase = new Phrase(producto, fNormalP);
        PdfPCell celdaX = new PdfPCell(cellphrase);
        celdaX.setPadding(3);
        celdaX.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(celdaX);

        String cantidad = context.getString(R.string.cantidad).toUpperCase();
        cellphrase = new Phrase(cantidad, fNormalP);
        celdaX = new PdfPCell(cellphrase);
        celdaX.setPadding(3);
        celdaX.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(celdaX);


        String precio = context.getString(R.string.precio).toUpperCase();
        cellphrase = new Phrase(precio, fNormalP);
        celdaX = new PdfPCell(cellphrase);
        celdaX.setPadding(3);
        celdaX.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(celdaX);


        String sub_total = context.getString(R.string.sub_total).toUpperCase();
        cellphrase = new Phrase(sub_total, fNormalP);
        celdaX = new PdfPCell(cellphrase);
        celdaX.setPadding(3);
        celdaX.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(celdaX);

        // Marks the first row as a header, so iText repeats it at the top of every page when the
        // item table breaks across pages.
        table.setHeaderRows(1);


        // Each item adds exactly four cells, which keeps the rows aligned with the four columns;
        // an empty item list leaves only the heading row.
        List<VentaProducto> productoList = venta.getVentaProductos();
        for (VentaProducto v : productoList) {

            String nombre_item = v.getNombreProducto();
            Font font;
            // Names under 33 characters use 12 pt and longer ones 10 pt, so a 32-character name
            // stays at 12 pt while a 33-character name drops to 10 pt and takes less space in the
            // first column.
            if (nombre_item.length() < 33) {
                font = fNormalP;
            } else {
                font = fNormalPMin;
            }
            cellphrase = new Phrase(nombre_item, font);
            celdaX = new PdfPCell(cellphrase);
            celdaX.setPadding(3);
            celdaX.setHorizontalAlignment(Element.ALIGN_LEFT);
            table.addCell(celdaX);

            // Numeric cells use the larger 15 pt font and are centered. The subtotal comes from
            // the item itself and is not recalculated here from quantity and price.
            String cantx = formatoDecimal.formato(v.getCantidadVendida());
            cellphrase = new Phrase(cantx, fNormal);
            celdaX = new PdfPCell(cellphrase);
            celdaX.setPadding(3);
            celdaX.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(celdaX);


            String preciox = formatoDecimal.formato(v.getPrecioVenta());
            cellphrase = new Phrase(preciox, fNormal);
            celdaX = new PdfPCell(cellphrase);
            celdaX.setPadding(3);
            celdaX.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(celdaX);


            String subtotal = formatoDecimal.formato(v.getSubTotal());
            cellphrase = new Phrase(subtotal, fNormal);
            celdaX = new PdfPCell(cellphrase);
            celdaX.setPadding(3);
            celdaX.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(celdaX);
        }

        preface.add(table);
        preface.add(new Paragraph(" "));


        PdfPTable tableTotal = new PdfPTable(2);
        // Widths 190:210 give the label column 47.5% and the value column 52.5%. Rows are label
        // and value pairs, so cells must always be added two at a time.
        tableTotal.setWidths(new float[]{190, 210});
        tableTotal.setWidthPercentage(100);


        // The localized total label is used as a format string, with the currency symbol as its
        // argument.
        String totalx = String.format(context.getString(R.string.total_simbolo).toUpperCase(), simbolo);
        cellphrase = new Phrase(totalx, fNormalP);
        celdaX = new PdfPCell(cellphrase);
        celdaX.setPadding(8);
        celdaX.setHorizontalAlignment(Element.ALIGN_RIGHT);
        tableTotal.addCell(celdaX);

        String totalxx = formatoDecimal.formato(venta.getTotal());
        cellphrase = new Phrase(totalxx, fNormal);
        celdaX = new PdfPCell(cellphrase);
        celdaX.setPadding(8);
        celdaX.setHorizontalAlignment(Element.ALIGN_CENTER);
        tableTotal.addCell(celdaX);


        // Status 2 adds two more rows: the sum of recorded payments and the amount still owed,
        // which is the total minus that sum.
        if (venta.getStatus() == 2) {

            // Payments are read from a JSON array in which each object holds an amount under key
            // p, and the amounts are summed as a float; for entries with p 50 and p 25.5 and a
            // total of 100, the rows show 75.5 paid and 24.5 to pay.
            float gg = 0;

            try {
                JSONArray arrayJSON = new JSONArray(venta.getPagosJSON());
                int tamanoJArray = arrayJSON.length();
                JSONObject objetJSON;
                for (int i = 0; i < tamanoJArray; i++) {
                    objetJSON = arrayJSON.getJSONObject(i);
                    gg += (float) objetJSON.getDouble("p");

                }

            } catch (JSONException e) {
                // A malformed array or an entry without p stops the loop, and the sum keeps
                // whatever was added before the failure. The rows are still printed with it, so if
                // the second of three entries fails, only the first amount counts.
                e.printStackTrace();
            }


            String pagos_simbolo = String.format(context.getString(R.string.pagos_simbolo).toUpperCase(), simbolo);
            cellphrase = new Phrase(pagos_simbolo, fNormalP);
            celdaX = new PdfPCell(cellphrase);
            celdaX.setPadding(8);
            celdaX.setHorizontalAlignment(Element.ALIGN_RIGHT);
            tableTotal.addCell(celdaX);

            String xtot = formatoDecimal.formato(gg);
            cellphrase = new Phrase(xtot, fNormal);
            celdaX = new PdfPCell(cellphrase);
            celdaX.setPadding(8);
            celdaX.setHorizontalAlignment(Element.ALIGN_CENTER);
            tableTotal.addCell(celdaX);


            String total_apagar_s = String.format(context.getString(R.string.total_pagar_simbolo).toUpperCase(), simbolo);
            cellphrase = new Phrase(total_apagar_s, fNormalP);
            celdaX = new PdfPCell(cellphrase);
            celdaX.setPadding(8);
            celdaX.setHorizontalAlignment(Element.ALIGN_RIGHT);
            tableTotal.addCell(celdaX);

            // The amount owed is total minus paid; if the payments exceed the total, the result is
            // printed as a negative number.
            String apagarx = formatoDecimal.formato(venta.getTotal() - gg);
            cellphrase = new Phrase(apagarx, fNormal);
            celdaX = new PdfPCell(cellphrase);
            celdaX.setPadding(8);
            celdaX.setHorizontalAlignment(Element.ALIGN_CENTER);
            tableTotal.addCell(celdaX);

        }


        preface.add(tableTotal);

        // Adding preface in one call places all the text and tables after the logo; anything added
        // to document before this line would also come before them.
        document.add(preface);
    }

    //todo######################   PDF DE LA INVENTARIO   ################################
    public File crearPDFInventario(List<Producto> list) {
        // Returns the finished file, or null after logging any exception. Unlike the sale receipt,
        // it shows no message and no dialog, so the caller must check for null and present the
        // file itself.
        try {
            Document document = new Document();

            File pdf;
            // On Android 10 (Q) and later, the file goes to the app's own external Documents
            // folder, which needs no storage permission; earlier versions use the shared app
            // folder from getFile. No permission check is made in this method.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The file is named only after the localized inventory title, so each export
                // replaces the previous one.
                pdf = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), context.getString(R.string.inventario) + ".pdf");
            } else {
                pdf = getFile(context.getString(R.string.inventario) + ".pdf");
            }

            PdfWriter.getInstance(document, new FileOutputStream(pdf));

            document.open();
            addBodyInventario(document, list);
            document.close();
            return pdf;

        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }
    }

    /**
     * Builds the inventory list: title, optional business name, the generation date, then a
     * six-column product table with one row per product. There is no totals section.
     */
    private void addBodyInventario(Document document, List<Producto> list) throws DocumentException, IOException {


        String txtNegocio = AppConfig.getNegocio(context);

        BaseFont helvetica = BaseFont.createFont();
        Font fTitulo = new Font(helvetica, 18, Font.BOLD, BaseColor.BLACK);
        Font fNormal = new Font(helvetica, 15, Font.NORMAL, BaseColor.BLACK);
        Font fSubTitulo = new Font(helvetica, 17, Font.NORMAL, BaseColor.BLACK);
        // The 8 pt and 6 pt fonts, smaller than on the receipts, let six columns fit across the
        // page.
        Font fNormalP = new Font(helvetica, 8, Font.NORMAL, BaseColor.BLACK);
        Font fNormalPMin = new Font(helvetica, 6, Font.NORMAL, BaseColor.BLACK);
        Font fNormalFecha = new Font(helvetica, 7, Font.NORMAL, BaseColor.BLACK);


        int QUANT_DECIMALES = AppConfig.getTipoFormato(context);
        FormatoDecimal formatoDecimal = new FormatoDecimal(QUANT_DECIMALES);
        // yyyy-MM-dd with Locale.US yields ASCII digits whatever the device locale. The date
        // printed is the moment the PDF is built, not a stored value.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        // paragraph
        Paragraph preface = new Paragraph();

        //Titulo principal del inventario
        String titulo = context.getString(R.string.inventario);
        Paragraph pfTitulo = new Paragraph(titulo, fSubTitulo);
        preface.add(pfTitulo);
        preface.add(new Paragraph(" "));

        //Nombre del negocio
        if (!txtNegocio.trim().equals("")) {
            PdfPTable table = new PdfPTable(1);
            table.setWidthPercentage(77f);
            table.setHorizontalAlignment(Element.ALIGN_LEFT);

            Phrase cellophrase = new Phrase(txtNegocio, fTitulo);
            PdfPCell celda = new PdfPCell(cellophrase);
            celda.setHorizontalAlignment(Element.ALIGN_LEFT);
            celda.setBorderColor(new BaseColor(255, 255, 255));
            table.addCell(celda);
            preface.add(table);
        }


        preface.add(new Paragraph(" "));


        // The generation date is appended straight after the upper-cased label text.
        preface.add(new Paragraph(context.getString(R.string.fecha1).toUpperCase() + simpleDateFormat.format(Calendar.getInstance().getTime()), fNormal));

        // As on the receipts, the logo is added before preface, so it ends up above the title.
        Image logo = ToolsImage.imageLogo(context);
        if (logo != null) {
            document.add(logo);
        }

        preface.add(new Paragraph(" "));
        preface.add(new Paragraph(" "));

        //Tabla producto
        PdfPTable table = new PdfPTable(6);
        // Widths 70:170:40:40:40:40 sum to 400, giving the key 17.5%, the name 42.5% and each
        // numeric column 10%.
        table.setWidths(new float[]{70, 170, 40, 40, 40, 40});
        table.setWidthPercentage(100);

        //CLAVE
        PdfPCell celdaX = new PdfPCell(new Phrase(context.getString(R.string.clave).toUpperCase(), fNormalP));
        celdaX.setPadding(3);
        celdaX.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(celdaX);

        //NOMBRE
        celdaX = new PdfPCell(new Phrase(context.getString(R.string.nombre).toUpperCase(), fNormalP));
        celdaX.setPadding(3);
        celdaX.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(celdaX);

        //CANTIDAD
        celdaX = new PdfPCell(new Phrase(context.getString(R.string.cantidad).toUpperCase(), fNormalPMin));
        // The four numeric headings use 6 pt so that longer words fit the 10% columns; the two
        // price headings get the currency symbol through their localized format strings.
        celdaX.setPadding(3);
        celdaX.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(celdaX);

        //PRECIO COMPRA
        celdaX = new PdfPCell(new Phrase(String.format(context.getString(R.string.precio_compra_simbolo).toUpperCase(), simbolo), fNormalPMin));
        celdaX.setPadding(3);
        celdaX.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(celdaX);

        //PRECIO VENTA
        celdaX = new PdfPCell(new Phrase(String.format(context.getString(R.string.precio_venta_simbolo).toUpperCase(), simbolo), fNormalPMin));
        celdaX.setPadding(3);
        celdaX.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(celdaX);

        //RESERVA
        celdaX = new PdfPCell(new Phrase(context.getString(R.string.reserva).toUpperCase(), fNormalPMin));
        celdaX.setPadding(3);
        celdaX.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(celdaX);

        // The heading row repeats on every page of a long inventory.
        table.setHeaderRows(1);


        // Each product adds six cells in heading order: the key in 6 pt, the rest in 8 pt, with
        // numbers passed through FormatoDecimal. An empty list yields a table with only the
        // heading row.
        for (Producto x : list) {

            //CLAVE
            celdaX = new PdfPCell(new Phrase(x.getKey(), fNormalPMin));
            celdaX.setPadding(3);
            celdaX.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(celdaX);

            //NOMBRE
            celdaX = new PdfPCell(new Phrase(x.getNombre(), fNormalP));
            celdaX.setPadding(3);
            celdaX.setHorizontalAlignment(Element.ALIGN_LEFT);
            table.addCell(celdaX);

            //CANTIDAD
            celdaX = new PdfPCell(new Phrase(formatoDecimal.formato(x.getCantidad()), fNormalP));
            celdaX.setPadding(3);
            celdaX.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(celdaX);

            //PRECIO COMPRA
            celdaX = new PdfPCell(new Phrase(formatoDecimal.formato(x.getpCompra()), fNormalP));
            celdaX.setPadding(3);
            celdaX.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(celdaX);

            //PRECIO VENTA
            celdaX = new PdfPCell(new Phrase(formatoDecimal.formato(x.getpVenta()), fNormalP));
            celdaX.setPadding(3);
            celdaX.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(celdaX);

            //RESERVA
            celdaX = new PdfPCell(new Phrase(formatoDecimal.formato(x.getReserva()), fNormalP));
            celdaX.setPadding(3);
            celdaX.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(celdaX);

        }

        preface.add(table);

        document.add(preface);
    }


    //todo######################   PDF DE LA RESERVA   ################################
    public File crearPDFReserva(List<Producto> list) {
        // Follows the same flow as the inventory export, but the file always goes to getFile's
        // shared folder, named with the localized reserve word in lower case. It returns null on
        // any exception and shows nothing.
        try {
            Document document = new Document();
            File pdf = getFile(context.getString(R.string.reserva).toLowerCase() + ".pdf");
            PdfWriter.getInstance(document, new FileOutputStream(pdf));

            document.open();
            addBodyReserva(document, list);
            document.close();

            return pdf;

        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }
    }

    /**
     * Lays out the same six columns, in the same order, as the inventory list, under a different
     * title printed in the 15 pt font.
     */
    private void addBodyReserva(Document document, List<Producto> list) throws DocumentException, IOException {


        String txtNegocio = AppConfig.getNegocio(context);

        BaseFont helvetica = BaseFont.createFont();
        Font fTitulo = new Font(helvetica, 18, Font.BOLD, BaseColor.BLACK);
        Font fNormal = new Font(helvetica, 15, Font.NORMAL, BaseColor.BLACK);
        Font fNormalP = new Font(helvetica, 8, Font.NORMAL, BaseColor.BLACK);
        Font fNormalPMin = new Font(helvetica, 6, Font.NORMAL, BaseColor.BLACK);


        int QUANT_DECIMALES = AppConfig.getTipoFormato(context);
        FormatoDecimal formatoDecimal = new FormatoDecimal(QUANT_DECIMALES);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        // paragraph
        Paragraph preface = new Paragraph();

        //Titulo principal de la reserva
        String titulo = context.getString(R.string.titulo_productReserva);
        Paragraph pfTitulo = new Paragraph(titulo, fNormal);
        preface.add(pfTitulo);
        preface.add(new Paragraph(" "));

        //Nombre del negocio
        if (!txtNegocio.trim().equals("")) {
            PdfPTable table = new PdfPTable(1);
            table.setWidthPercentage(77f);
            table.setHorizontalAlignment(Element.ALIGN_LEFT);

            Phrase cellophrase = new Phrase(txtNegocio, fTitulo);
            PdfPCell celda = new PdfPCell(cellophrase);
            celda.setHorizontalAlignment(Element.ALIGN_LEFT);
            celda.setBorderColor(new BaseColor(255, 255, 255));
            table.addCell(celda);
            preface.add(table);
        }


        preface.add(new Paragraph(" "));


        preface.add(new Paragraph(context.getString(R.string.fecha1).toUpperCase() + simpleDateFormat.format(Calendar.getInstance().getTime()), fNormal));

        Image logo = ToolsImage.imageLogo(context);
        if (logo != null) {
            document.add(logo);
        }

        preface.add(new Paragraph(" "));
        preface.add(new Paragraph(" "));

        //Tabla producto
        PdfPTable table = new PdfPTable(6);
        table.setWidths(new float[]{70, 170, 40, 40, 40, 40});
        table.setWidthPercentage(100);

        //CLAVE
        PdfPCell celdaX = new PdfPCell(new Phrase(context.getString(R.string.clave).toUpperCase(), fNormalP));
        celdaX.setPadding(3);
        celdaX.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(celdaX);

        //NOMBRE
        celdaX = new PdfPCell(new Phrase(context.getString(R.string.nombre).toUpperCase(), fNormalP));
        celdaX.setPadding(3);
        celdaX.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(celdaX);

        //CANTIDAD
        celdaX = new PdfPCell(new Phrase(context.getString(R.string.cantidad).toUpperCase(), fNormalPMin));
        celdaX.setPadding(3);
        celdaX.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(celdaX);

        //PRECIO COMPRA
        celdaX = new PdfPCell(new Phrase(String.format(context.getString(R.string.precio_compra_simbolo).toUpperCase(), simbolo), fNormalPMin));
        celdaX.setPadding(3);
        celdaX.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(celdaX);

        //PRECIO VENTA
        celdaX = new PdfPCell(new Phrase(String.format(context.getString(R.string.precio_venta_simbolo).toUpperCase(), simbolo), fNormalPMin));
        celdaX.setPadding(3);
        celdaX.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(celdaX);

        //RESERVA
        celdaX = new PdfPCell(new Phrase(context.getString(R.string.reserva).toUpperCase(), fNormalPMin));
        celdaX.setPadding(3);
        celdaX.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(celdaX);

        table.setHeaderRows(1);


        // Rows mirror the inventory rows cell for cell; which products appear depends only on the
        // list the caller passes in.
        for (Producto x : list) {

            //CLAVE
            celdaX = new PdfPCell(new Phrase(x.getKey(), fNormalPMin));
            celdaX.setPadding(3);
            celdaX.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(celdaX);

            //NOMBRE
            celdaX = new PdfPCell(new Phrase(x.getNombre(), fNormalP));
            celdaX.setPadding(3);
            celdaX.setHorizontalAlignment(Element.ALIGN_LEFT);
            table.addCell(celdaX);

            //CANTIDAD
            celdaX = new PdfPCell(new Phrase(formatoDecimal.formato(x.getCantidad()), fNormalP));
            celdaX.setPadding(3);
            celdaX.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(celdaX);

            //PRECIO COMPRA
            celdaX = new PdfPCell(new Phrase(formatoDecimal.formato(x.getpCompra()), fNormalP));
            celdaX.setPadding(3);
            celdaX.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(celdaX);

            //PRECIO VENTA
            celdaX = new PdfPCell(new Phrase(formatoDecimal.formato(x.getpVenta()), fNormalP));
            celdaX.setPadding(3);
            celdaX.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(celdaX);

            //RESERVA
            celdaX = new PdfPCell(new Phrase(formatoDecimal.formato(x.getReserva()), fNormalP));
            celdaX.setPadding(3);
            celdaX.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(celdaX);

        }

        preface.add(table);

        document.add(preface);
    }


    //todo######################   PDF COMPRA   ################################
    public void crearPDFCompra(CompraPedido compra) {
        // Uses the same permission gate as the sale receipt: without write permission it only
        // shows the message and requests both storage permissions under code 104, writing nothing.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Mensaje.showMessage(context, null, R.string.permiso_pdf, new Mensaje.TaskPostMsj() {
                @Override
                public void postMsj() {
                    ActivityCompat.requestPermissions((AppCompatActivity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 104);
                }
            });
        } else {

            try {
                Document document = new Document();
                // The c prefix keeps purchase files apart from sale files that have the same folio
                // and date, so folio 15 becomes c15_ followed by the date.
                File pdf = getFile("c" + compra.getFolio() + "_" + compra.getFecha() + ".pdf");
                PdfWriter.getInstance(document, new FileOutputStream(pdf));

                document.open();
                addBodyCompra(document, compra);
                document.close();
                dialogPDF2(pdf);

            } catch (Exception e) {
                // As with the sale receipt, a failure here ends in the generic error alert, and no
                // dialog is shown.
                e.printStackTrace();
                Mensaje.showMessage(context, null, R.string.error_pdf, null);
            }
        }
    }

    /**
     * Builds the purchase receipt: title, business name, supplier, folio and date, payment method,
     * optional status, item table and totals. Unlike the sale receipt, it has no business contact
     * lines and no client block.
     */
    private void addBodyCompra(Document document, CompraPedido compra) throws DocumentException, IOException {


        String txtNegocio = AppConfig.getNegocio(context);

        BaseFont helvetica = BaseFont.createFont();
        Font fTitulo = new Font(helvetica, 18, Font.BOLD, BaseColor.BLACK);
        Font fNormal = new Font(helvetica, 15, Font.NORMAL, BaseColor.BLACK);
        Font fNormalP = new Font(helvetica, 12, Font.NORMAL, BaseColor.BLACK);
        Font fNormalPMin = new Font(helvetica, 10, Font.NORMAL, BaseColor.BLACK);

        int QUANT_DECIMALES = AppConfig.getTipoFormato(context);
        FormatoDecimal formatoDecimal = new FormatoDecimal(QUANT_DECIMALES);

        // paragraph
        Paragraph preface = new Paragraph();

        //Titulo principal de la Compra
        String txtTittleCompra = context.getString(R.string.recibo_compra);
        preface.add(new Paragraph(txtTittleCompra, fNormal));
        preface.add(new Paragraph(" "));


        if (!txtNegocio.trim().equals("")) {
            PdfPTable table = new PdfPTable(1);
            table.setWidthPercentage(77f);
            table.setHorizontalAlignment(Element.ALIGN_LEFT);

            Phrase cellophrase = new Phrase(txtNegocio, fTitulo);
            PdfPCell celda = new PdfPCell(cellophrase);
            celda.setHorizontalAlignment(Element.ALIGN_LEFT);
            celda.setBorderColor(new BaseColor(255, 255, 255));
            table.addCell(celda);
            preface.add(table);
        }


        //NOMBRE DEL PROVEEDOR
        if (!compra.getNombreProvedoor().equals("")) {
            // The upper-cased supplier label and the name are separated by a newline, so the name
            // prints on the line below the label.
            String cliente = context.getString(R.string.proveedor).toUpperCase() + ":\n" + compra.getNombreProvedoor();
            preface.add(new Paragraph(cliente, fNormal));
        }

        preface.add(new Paragraph(" "));

        //Informacion de la Compra
        String info_venta = context.getString(R.string.folio).toUpperCase() + " " + compra.getFolio() + "  " + context.getString(R.string.fecha1).toUpperCase() + " " + compra.getFecha();
        preface.add(new Paragraph(info_venta, fNormal));

        //Forma de Pago
        if (compra.getFormaPago() != null) {
            String pago = String.format("%s= %s", context.getString(R.string.forma_pago), compra.getFormaPago().getNombre());
            preface.add(new Paragraph(pago, fNormalP));
        }

        //STATUS DE LA COMPRA
        if (AppConfig.getStatusRecibo(context)) {
            preface.add(new Paragraph(" "));
            // Status 1 prints as paid and any other value as pending payment, using a different
            // pending string from the sale receipt; the surrounding blank lines are added only
            // when the status is shown.
            String statr_venta = String.format("Status:  %s", compra.getStatus() == 1 ? context.getString(R.string.pagado).toUpperCase() : context.getString(R.string.por_pagar).toUpperCase());
            preface.add(new Paragraph(statr_venta, fNormalP));
            preface.add(new Paragraph(" "));
        }


        Image logo = ToolsImage.imageLogo(context);
        if (logo != null) {
            document.add(logo);
        }

        preface.add(new Paragraph(" "));
        preface.add(new Paragraph(" "));

        //Tabla producto
        PdfPTable table = new PdfPTable(4);
        table.setWidths(new float[]{190, 70, 70, 70});
        table.setWidthPercentage(100);

        // The first heading uses the name string instead of the sale receipt's product string;
        // otherwise the 190:70:70:70 layout is the same.
        String producto = context.getString(R.string.nombre).toUpperCase();
        Phrase cellphrase = new Phrase(producto, fNormalP);
        PdfPCell celdaX = new PdfPCell(cellphrase);
        celdaX.setPadding(3);
        celdaX.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(celdaX);

        String cantidad = context.getString(R.string.cantidad).toUpperCase();
        cellphrase = new Phrase(cantidad, fNormalP);
        celdaX = new PdfPCell(cellphrase);
        celdaX.setPadding(3);
        celdaX.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(celdaX);


        String precio = context.getString(R.string.precio).toUpperCase();
        cellphrase = new Phrase(precio, fNormalP);
        celdaX = new PdfPCell(cellphrase);
        celdaX.setPadding(3);
        celdaX.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(celdaX);


        String sub_total = context.getString(R.string.sub_total).toUpperCase();
        cellphrase = new Phrase(sub_total, fNormalP);
        celdaX = new PdfPCell(cellphrase);
        celdaX.setPadding(3);
        celdaX.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(celdaX);

        table.setHeaderRows(1);


        List<CompraProducto> productoList = compra.getItems();
        // Each purchase item adds four cells, with the quantity from getAddCantidad and the price
        // from getpCompra.
        for (CompraProducto v : productoList) {

            String nombre_item = v.getNombre();
            Font font;
            if (nombre_item.length() < 33) {
                font = fNormalP;
            } else {
                font = fNormalPMin;
            }
            cellphrase = new Phrase(nombre_item, font);
            celdaX = new PdfPCell(cellphrase);
            celdaX.setPadding(3);
            celdaX.setHorizontalAlignment(Element.ALIGN_LEFT);
            table.addCell(celdaX);

            String cantx = formatoDecimal.formato(v.getAddCantidad());
            cellphrase = new Phrase(cantx, fNormal);
            celdaX = new PdfPCell(cellphrase);
            celdaX.setPadding(3);
            celdaX.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(celdaX);


            String preciox = formatoDecimal.formato(v.getpCompra());
            cellphrase = new Phrase(preciox, fNormal);
            celdaX = new PdfPCell(cellphrase);
            celdaX.setPadding(3);
            celdaX.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(celdaX);


            // The subtotal is computed here as quantity times purchase price, for example 3 × 12.5
            // = 37.5, so each row always matches its own quantity and price columns.
            String subtotal = formatoDecimal.formato(v.getAddCantidad() * v.getpCompra());
            cellphrase = new Phrase(subtotal, fNormal);
            celdaX = new PdfPCell(cellphrase);
            celdaX.setPadding(3);
            celdaX.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(celdaX);
        }

        preface.add(table);
        preface.add(new Paragraph(" "));


        PdfPTable tableTotal = new PdfPTable(2);
        tableTotal.setWidths(new float[]{190, 210});
        tableTotal.setWidthPercentage(100);


        String totalx = String.format(context.getString(R.string.total_simbolo).toUpperCase(), simbolo);
        cellphrase = new Phrase(totalx, fNormalP);
        celdaX = new PdfPCell(cellphrase);
        celdaX.setPadding(8);
        celdaX.setHorizontalAlignment(Element.ALIGN_RIGHT);
        tableTotal.addCell(celdaX);

        // The total is read from the purchase itself, not summed from the row subtotals above.
        String totalxx = formatoDecimal.formato(compra.getTotal());
        cellphrase = new Phrase(totalxx, fNormal);
        celdaX = new PdfPCell(cellphrase);
        celdaX.setPadding(8);
        celdaX.setHorizontalAlignment(Element.ALIGN_CENTER);
        tableTotal.addCell(celdaX);


        // Status 2 again adds the paid and still-to-pay rows. Payments come from getPagos and are
        // parsed as on the sale receipt: key p per entry, and a parse failure keeps the partial
        // sum.
        if (compra.getStatus() == 2) {

            float gg = 0;

            try {
                JSONArray arrayJSON = new JSONArray(compra.getPagos());
                int tamanoJArray = arrayJSON.length();
                JSONObject objetJSON;
                for (int i = 0; i < tamanoJArray; i++) {
                    objetJSON = arrayJSON.getJSONObject(i);
                    gg += (float) objetJSON.getDouble("p");

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


            String pagos_simbolo = String.format(context.getString(R.string.pagos_simbolo).toUpperCase(), simbolo);
            cellphrase = new Phrase(pagos_simbolo, fNormalP);
            celdaX = new PdfPCell(cellphrase);
            celdaX.setPadding(8);
            celdaX.setHorizontalAlignment(Element.ALIGN_RIGHT);
            tableTotal.addCell(celdaX);

            String xtot = formatoDecimal.formato(gg);
            cellphrase = new Phrase(xtot, fNormal);
            celdaX = new PdfPCell(cellphrase);
            celdaX.setPadding(8);
            celdaX.setHorizontalAlignment(Element.ALIGN_CENTER);
            tableTotal.addCell(celdaX);


            String total_apagar_s = String.format(context.getString(R.string.total_pagar_simbolo).toUpperCase(), simbolo);
            cellphrase = new Phrase(total_apagar_s, fNormalP);
            celdaX = new PdfPCell(cellphrase);
            celdaX.setPadding(8);
            celdaX.setHorizontalAlignment(Element.ALIGN_RIGHT);
            tableTotal.addCell(celdaX);

            // Amount owed is total minus the payments, so a total of 200 with payments of 80 and
            // 70 leaves 50.
            String apagarx = formatoDecimal.formato(compra.getTotal() - gg);
            cellphrase = new Phrase(apagarx, fNormal);
            celdaX = new PdfPCell(cellphrase);
            celdaX.setPadding(8);
            celdaX.setHorizontalAlignment(Element.ALIGN_CENTER);
            tableTotal.addCell(celdaX);

        }


        preface.add(tableTotal);

        document.add(preface);
    }

    //todo######################   PDF DE LA Cotizacion   ################################
    public File crearPDFCotizacion(Cotizacion cotizacion) {

        // The "cot" prefix keeps a quote from sharing a file name with a sale that has the same
        // folio and date. An earlier quote file with the same name is overwritten.
        try {
            Document document = new Document();
            File pdf = getFile("cot" + cotizacion.getFolio() + "_" + cotizacion.getFecha() + ".pdf");
            PdfWriter.getInstance(document, new FileOutputStream(pdf));

            document.open();
            addBodyCotizacion(document, cotizacion);
            document.close();
            return pdf;
        } catch (Exception e) {
            // Unlike the inventory and reserve exports, a failure here also shows the generic
            // error message before null is returned, so callers get either a complete file or
            // null.
            e.printStackTrace();
            Mensaje.showMessage(context, null, R.string.error_pdf, null);
        }

        return null;
    }

    /**
     * Builds the quote: title, the business block as on the sale receipt, the quote's own extra
     * text, the client name with optional email and phone, the issue and expiry dates, the item
     * table and a single total row. It has no status and no payment rows.
     */
    private void addBodyCotizacion(Document document, Cotizacion cotizacion) throws DocumentException, IOException {

        String txtNegocio = AppConfig.getNegocio(context);
        String txtCorreo = AppConfig.getCorreo(context);
        String txtTelefono = AppConfig.getTelefono(context);
        String txtContacto = AppConfig.getContacto(context);
        String txtTextoAdicional = AppConfig.getInfoAdicional(context);

        BaseFont helvetica = BaseFont.createFont();
        Font fTitulo = new Font(helvetica, 18, Font.BOLD, BaseColor.BLACK);
        Font fNormal = new Font(helvetica, 15, Font.NORMAL, BaseColor.BLACK);
        Font fSubTitulo = new Font(helvetica, 17, Font.NORMAL, BaseColor.BLACK);
        Font fNormalP = new Font(helvetica, 12, Font.NORMAL, BaseColor.BLACK);
        Font fNormalPMin = new Font(helvetica, 10, Font.NORMAL, BaseColor.BLACK);

        int QUANT_DECIMALES = AppConfig.getTipoFormato(context);
        FormatoDecimal formatoDecimal = new FormatoDecimal(QUANT_DECIMALES);

        // paragraph
        Paragraph preface = new Paragraph();

        //Titulo principal de la Cotizacion
        String txtTittleVenta = context.getString(R.string.cotizacion);
        preface.add(new Paragraph(txtTittleVenta, fSubTitulo));
        preface.add(new Paragraph(" "));


        if (!txtNegocio.trim().equals("")) {
            PdfPTable table = new PdfPTable(1);
            table.setWidthPercentage(77f);
            table.setHorizontalAlignment(Element.ALIGN_LEFT);

            Phrase cellophrase = new Phrase(txtNegocio, fTitulo);
            PdfPCell celda = new PdfPCell(cellophrase);
            celda.setHorizontalAlignment(Element.ALIGN_LEFT);
            celda.setBorderColor(new BaseColor(255, 255, 255));
            table.addCell(celda);
            preface.add(table);
        }

        //Informacion Negocio
        if (!txtContacto.trim().equals("")) {
            preface.add(new Paragraph(txtContacto, fNormal));
        }
        if (!txtCorreo.trim().equals("")) {
            String info_correo = context.getString(R.string.correo) + ": " + txtCorreo;
            preface.add(new Paragraph(info_correo, fNormal));
        }
        if (!txtTelefono.trim().equals("")) {
            String info_telefono = context.getString(R.string.telefono) + ": " + txtTelefono;
            preface.add(new Paragraph(info_telefono, fNormal));
        }

        if (!txtTextoAdicional.trim().equals("")) {
            PdfPTable table = new PdfPTable(1);
            table.setWidthPercentage(60f);
            table.setHorizontalAlignment(Element.ALIGN_LEFT);

            Phrase cellophrase = new Phrase(txtTextoAdicional, fNormalP);
            PdfPCell celda = new PdfPCell(cellophrase);
            celda.setHorizontalAlignment(Element.ALIGN_LEFT);
            celda.setBorderColor(new BaseColor(255, 255, 255));
            table.addCell(celda);
            preface.add(table);
        }

        // The quote's own extra text is checked without trimming, unlike the business fields, so
        // only an exactly empty string is skipped. It gets the same borderless 60% cell as the
        // business text.
        if (!cotizacion.getInfoAdicional().equals("")) {
            PdfPTable table = new PdfPTable(1);
            table.setWidthPercentage(60f);
            table.setHorizontalAlignment(Element.ALIGN_LEFT);

            Phrase cellophrase = new Phrase(cotizacion.getInfoAdicional(), fNormalP);
            PdfPCell celda = new PdfPCell(cellophrase);
            celda.setHorizontalAlignment(Element.ALIGN_LEFT);
            celda.setBorderColor(new BaseColor(255, 255, 255));
            table.addCell(celda);
            preface.add(table);
        }

        // One blank line separates the business block from the client lines.
        preface.add(new Paragraph(" "));

        //NOMBRE DEL CLIENTE
        if (!cotizacion.getNombreCliente().equals("")) {
            String cliente = String.format("%s: %s", context.getString(R.string.cliente).toUpperCase(), cotizacion.getNombreCliente());
            preface.add(new Paragraph(cliente, fNormal));
        }

        //INFORMACION ADICIONAL DEL CLIENTE
        if (AppConfig.getUseInfoClienteRecibo(context)) {
            // The client lookup mirrors the sale receipt but adds only email and phone; the
            // client's stored address is not printed on quotes.
            Cliente cliente_cotizacion = null;
            if (cotizacion.getIdCliente() != 0) {
                cliente_cotizacion = Cliente.getClienteID(context, cotizacion.getIdCliente());
            }

            if (cliente_cotizacion != null) {
                if (!cliente_cotizacion.getCorreo().trim().equals("")) {
                    String correo_cliente = cliente_cotizacion.getCorreo();
                    preface.add(new Paragraph(correo_cliente, fNormalP));
                }
                if (!cliente_cotizacion.getTelefono().trim().equals("")) {
                    String phone_cliente = cliente_cotizacion.getTelefono();
                    preface.add(new Paragraph(phone_cliente, fNormalP));
                }
            }

        }


        // The issue and expiry dates print as stored, each after its localized label and a colon
        // with no space.
        preface.add(new Paragraph(context.getString(R.string.fecha_emision) + ":" + cotizacion.getFecha(), fNormalP));

        preface.add(new Paragraph(context.getString(R.string.fecha_vencimiento) + ":" + cotizacion.getFechaCaducidad(), fNormalP));

        Image logo = ToolsImage.imageLogo(context);
        if (logo != null) {
            document.add(logo);
        }


        preface.add(new Paragraph(" "));
        preface.add(new Paragraph(" "));

        //Tabla producto
        PdfPTable table = new PdfPTable(4);
        table.setWidths(new float[]{190, 70, 70, 70});
        table.setWidthPercentage(100);

        String producto = context.getString(R.string.producto).toUpperCase();
        Phrase cellphrase = new Phrase(producto, fNormalP);
        PdfPCell celdaX = new PdfPCell(cellphrase);
        celdaX.setPadding(3);
        celdaX.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(celdaX);

        String cantidad = context.getString(R.string.cantidad).toUpperCase();
        cellphrase = new Phrase(cantidad, fNormalP);
        celdaX = new PdfPCell(cellphrase);
        celdaX.setPadding(3);
        celdaX.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(celdaX);


        String precio = context.getString(R.string.precio).toUpperCase();
        cellphrase = new Phrase(precio, fNormalP);
        celdaX = new PdfPCell(cellphrase);
        celdaX.setPadding(3);
        celdaX.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(celdaX);


        String sub_total = context.getString(R.string.sub_total).toUpperCase();
        cellphrase = new Phrase(sub_total, fNormalP);
        celdaX = new PdfPCell(cellphrase);
        celdaX.setPadding(3);
        celdaX.setHorizontalAlignment(Element.ALIGN_CENTER);
        table.addCell(celdaX);

        table.setHeaderRows(1);


        // Items are VentaProducto, the same type as sale lines, so rows are filled exactly as on
        // the sale receipt, using each item's own subtotal.
        List<VentaProducto> productoList = cotizacion.getVentaProductos();
        for (VentaProducto v : productoList) {

            String nombre_item = v.getNombreProducto();
            Font font;
            if (nombre_item.length() < 33) {
                font = fNormalP;
            } else {
                font = fNormalPMin;
            }
            cellphrase = new Phrase(nombre_item, font);
            celdaX = new PdfPCell(cellphrase);
            celdaX.setPadding(3);
            celdaX.setHorizontalAlignment(Element.ALIGN_LEFT);
            table.addCell(celdaX);

            String cantx = formatoDecimal.formato(v.getCantidadVendida());
            cellphrase = new Phrase(cantx, fNormal);
            celdaX = new PdfPCell(cellphrase);
            celdaX.setPadding(3);
            celdaX.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(celdaX);


            String preciox = formatoDecimal.formato(v.getPrecioVenta());
            cellphrase = new Phrase(preciox, fNormal);
            celdaX = new PdfPCell(cellphrase);
            celdaX.setPadding(3);
            celdaX.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(celdaX);


            String subtotal = formatoDecimal.formato(v.getSubTotal());
            cellphrase = new Phrase(subtotal, fNormal);
            celdaX = new PdfPCell(cellphrase);
            celdaX.setPadding(3);
            celdaX.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(celdaX);
        }

        preface.add(table);
        preface.add(new Paragraph(" "));


        PdfPTable tableTotal = new PdfPTable(2);
        tableTotal.setWidths(new float[]{190, 210});
        tableTotal.setWidthPercentage(100);


        String totalx = String.format(context.getString(R.string.total_simbolo).toUpperCase(), simbolo);
        cellphrase = new Phrase(totalx, fNormalP);
        celdaX = new PdfPCell(cellphrase);
        celdaX.setPadding(8);
        celdaX.setHorizontalAlignment(Element.ALIGN_RIGHT);
        tableTotal.addCell(celdaX);

        String totalxx = formatoDecimal.formato(cotizacion.getTotal());
        cellphrase = new Phrase(totalxx, fNormal);
        celdaX = new PdfPCell(cellphrase);
        celdaX.setPadding(8);
        celdaX.setHorizontalAlignment(Element.ALIGN_CENTER);
        tableTotal.addCell(celdaX);


        // The totals table holds only the total row, and its two cells make one complete row.
        preface.add(tableTotal);

        document.add(preface);
    }

    /**
     * Shows a DialogPlus grid of two columns whose items come from AdapterEventPDF. A tap at
     * position 0 opens the file, position 1 shares it, and other positions do nothing. The footer
     * shows the file path. This method uses the context passed in, not the field.
     */
    public void dialogPDF(Context context, File pdf) {
        // The padding is applied on the left, top and right; the bottom padding is 0.
        int padding = context.getResources().getDimensionPixelOffset(R.dimen.paddingFrontal);
        DialogPlus plus = DialogPlus.newDialog(context).setContentHolder(new GridHolder(2)).setFooter(R.layout.view_item_footer_dialog_event_pdf).setContentHeight(context.getResources().getDimensionPixelOffset(R.dimen.heightDialogPDF)).setGravity(Gravity.CENTER).setPadding(padding, padding, padding, 0).setContentBackgroundResource(R.color.color_primary).setAdapter(new AdapterEventPDF()).setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(DialogPlus dialog, Object item, View view, int position) {

                Uri uri;
                if (Build.VERSION.SDK_INT >= 24) {
                    uri = FileProvider.getUriForFile(context, "com.solsavel.fileprovider", pdf);
                } else {
                    uri = Uri.fromFile(pdf);
                }

                switch (position) {
                    case 0:
                        Intent target = new Intent(Intent.ACTION_VIEW);
                        target.setDataAndType(uri, "application/pdf");
                        // NO_HISTORY keeps the viewer out of the back stack, and the read grant
                        // lets the viewer open the content URI. setFlags must come first because
                        // it replaces all flags; addFlags then adds the grant to them.
                        target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        // A chooser is always shown. If no app can handle the PDF, startActivity
                        // throws ActivityNotFoundException and an error message is shown instead.
                        Intent intent = Intent.createChooser(target, context.getString(R.string.abrir_pdf));
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Mensaje.showMessage(context, null, R.string.error_visor_pdf, null);
                        }
                        break;
                    case 1:
                        Intent targetShareIntent = new Intent(Intent.ACTION_SEND);
                        // Sharing puts the URI in EXTRA_STREAM with type application/pdf; any
                        // exception from starting the chooser is only logged.
                        targetShareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        targetShareIntent.setType("application/pdf");
                        targetShareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        try {
                            context.startActivity(Intent.createChooser(targetShareIntent, context.getString(R.string.seleccione)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }

            }
        }).setExpanded(false).create();
        // The footer view exists only after create(), so the label is looked up and filled after
        // that and before show().
        TextView lab = (TextView) plus.getFooterView().findViewById(R.id.lab);
        lab.setText(String.format("%s %s", context.getString(R.string.ruta_pdf), pdf.toString()));
        plus.show();
    }

    /**
     * Shows an AlertDialog with a custom layout holding an open button, a send button and a label
     * with the success text and the file path. crearPDFVenta and crearPDFCompra call it after
     * writing their file, and it uses the context field.
     */
    public void dialogPDF2(File pdf) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.dialog_pdf_export, null, false);

        builder.setView(dialogView);

        // The dialog is created before the listeners are attached but shown only at the end. The
        // listener never dismisses it, so it stays open after either button is pressed.
        Dialog dialog = builder.create();


        // One listener serves both buttons and tells them apart by view id; the URI is rebuilt on
        // each click with the same API 24 rule as in dialogPDF.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Uri uri;
                if (Build.VERSION.SDK_INT >= 24) {
                    uri = FileProvider.getUriForFile(context, "com.solsavel.fileprovider", pdf);
                } else {
                    uri = Uri.fromFile(pdf);
                }

                if (view.getId() == R.id.btn_pdf) {
                    Intent target = new Intent(Intent.ACTION_VIEW);
                    target.setDataAndType(uri, "application/pdf");
                    target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    Intent intent = Intent.createChooser(target, context.getString(R.string.abrir_pdf));
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Mensaje.showMessage(context, null, R.string.error_visor_pdf, null);
                    }
                } else if (view.getId() == R.id.btn_send) {
                    Intent targetShareIntent = new Intent(Intent.ACTION_SEND);
                    // The share intent carries the URI in EXTRA_STREAM as application/pdf, and a
                    // failure to start the chooser is only logged.
                    targetShareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    targetShareIntent.setType("application/pdf");

                    try {
                        context.startActivity(Intent.createChooser(targetShareIntent, context.getString(R.string.seleccione)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };


        dialogView.findViewById(R.id.btn_pdf).setOnClickListener(onClickListener);
        dialogView.findViewById(R.id.btn_send).setOnClickListener(onClickListener);


        TextView lab_ruta = dialogView.findViewById(R.id.lab_ruta_almacenamiento);
        // The label shows the success text, a newline and the full path of the file, so the user
        // can find it later in storage.
        lab_ruta.setText(String.format("%s\n%s", context.getString(R.string.exp_ok), pdf.toString()));


        dialog.show();

    }


}
