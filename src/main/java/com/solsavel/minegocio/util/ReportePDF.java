package com.solsavel.minegocio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;
import com.solsavel.minegocio.fragment.reportes.ReporteOrdenCompra;
import com.solsavel.minegocio.modelo.CompraProducto;
import com.solsavel.minegocio.modelo.OrdenCompra;
import com.solsavel.minegocio.modelo.Producto;

import java.io.File;
import java.io.IOException;
import java.util.List;
import unnamed.CalendarFactory;
import unnamed.DatePickerHelper;
import android.view.LayoutInflater;
import android.widget.ImageView;
import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.solsavel.minegocio.modelo.CompraPedido;
import com.solsavel.minegocio.modelo.ItemProductoTotal;
import com.solsavel.minegocio.modelo.ProductosPorDia;
import com.solsavel.minegocio.modelo.Proveedor;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import org.json.JSONArray;
import android.os.Environment;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.Cliente;
import com.solsavel.minegocio.modelo.Cotizacion;
import com.solsavel.minegocio.modelo.EntidadResumen;
import com.solsavel.minegocio.modelo.VentaProducto;
import java.io.FileOutputStream;
import java.io.OutputStream;
import unnamed.ViewHelper;
import com.solsavel.minegocio.modelo.Venta;
import org.json.JSONException;
import org.json.JSONObject;
import android.content.SharedPreferences;
import com.solsavel.minegocio.modelo.Evento;
import com.solsavel.minegocio.modelo.ItemTopCliente;
import com.solsavel.minegocio.modelo.ItemTopProducto;
import com.solsavel.minegocio.modelo.ItemInEgExtrasCategoria;
import com.solsavel.minegocio.modelo.ProveedorController;
import unnamed.PdfHelper;
import com.solsavel.minegocio.modelo.InEgExtra;
import com.solsavel.minegocio.modelo.Pago;
import android.annotation.SuppressLint;
import android.graphics.BitmapFactory;
import com.solsavel.minegocio.modelo.Categoria;
import com.solsavel.minegocio.modelo.CategoriaController;
import com.solsavel.minegocio.modelo.ItemGraficoABC;
import com.solsavel.minegocio.modelo.ProductoByCategoria;
import android.app.Dialog;
import androidx.appcompat.app.AlertDialog;
import com.solsavel.minegocio.modelo.CotizacionController;
import android.content.DialogInterface;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;
import com.solsavel.minegocio.modelo.EmpleadoController;
import com.solsavel.minegocio.modelo.EtiquetaController;
import com.solsavel.minegocio.modelo.FormaPago;
import com.solsavel.minegocio.view.AdSimpleMediumView;
import unnamed.DismissRefresher;
import unnamed.PdfShareClickListener;
import android.content.Intent;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import androidx.core.content.FileProvider;
import com.solsavel.minegocio.fragment.reportes.ReporteInventario;
import com.solsavel.minegocio.modelo.MermaController;
import com.solsavel.minegocio.modelo.ProductoInfo;
import java.util.Iterator;

/**
 * Draws report pages onto one PdfDocument. pageInfo, page, canvas and cursorY describe the page
 * being drawn and are replaced by each build method; cursorY is the y of the next line.
 */
public class ReportePDF {

    public PdfDocument.PageInfo pageInfo;
    public PdfDocument.Page page;
    public Canvas canvas;
    public int cursorY;
    public final Context context;
    public final PdfDocument document;
    public final Paint paint;
    public final TextPaint textPaint;
    public final Paint strokePaint;

    public final String currencySymbol;
    public final FormatoDecimal decimalFormat;

    public ReportePDF(Context context) {
        this.context = context;
        // Every build method starts page 1 on this same document. Calling a second build method on
        // one instance starts another page on the same document.
        document = new PdfDocument();
        paint = new Paint();
        textPaint = new TextPaint();
        textPaint.setColor(Color.BLACK);
        paint.setColor(Color.BLACK);

        strokePaint = new Paint();
        strokePaint.setStrokeWidth(0.5f);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.BLACK);

        currencySymbol = AppConfig.getSimboloMoneda(context);
        decimalFormat = new FormatoDecimal(AppConfig.getTipoFormato(context));
    }



    /**
     * Uses its own TextPaint with the default black color, so the shared paint's size and typeface
     * don't affect it. Line spacing is 1.0 with no extra space and no font padding.
     */
    public static StaticLayout createLayout(String text, float textSize, int width, Layout.Alignment alignment) {
        TextPaint paint = new TextPaint();
        paint.setTextSize(textSize);
        return new StaticLayout(
                text,
                paint,
                width,
                alignment,
                1.0f,
                0.0f,
                false
        );
    }

    /**
     * Draws a purchase order: header, business details, supplier and dates, an item table and a
     * total row, then writes the file.
     */
    public final File buildPurchaseOrderReport(OrdenCompra purchase) throws IOException {
        cursorY = 60;

        final String businessName = AppConfig.getNegocio(context);
        final String businessContact = AppConfig.getContacto(context);
        final String businessEmail = AppConfig.getCorreo(context);
        final String businessPhone = AppConfig.getTelefono(context);
        final String businessInfo = AppConfig.getInfoAdicional(context);

        // 595 × 842 points is A4 at 72 points per inch. All x and y values below are in these
        // points, with y growing downward.
        pageInfo = PdfHelper.createPageInfo(595, 842, 1);
        page = document.startPage(pageInfo);
        canvas = page.getCanvas();

        paint.setTextSize(14f);
        canvas.drawText(context.getString(R.string.orden_compra_titulo), 30f, cursorY, paint);
        cursorY = (int) PdfHelper.advanceY(paint, 20f, cursorY);

        // equals is called on each of these values, so they must not be null. An empty string
        // skips the line and its spacing.
        if (!businessName.equals("")) {
            // Names under 32 characters fit on one 20 pt bold line. Longer ones go into a 350 × 45
            // box at 17 pt, and the cursor moves a fixed 65 pt however many lines the text takes.
            if (businessName.length() < 32) {
                paint.setTextSize(20f);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                canvas.drawText(businessName, 30f, cursorY, paint);
                cursorY = (int) PdfHelper.advanceY(paint, 20f, cursorY);
                // The shared paint keeps its typeface, so it is set back to normal before later
                // lines are drawn with it.
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            } else {
                TextView textViewBusinessName = PdfHelper.createTextView(context, businessName, 0, 17f, Color.BLACK);
                textViewBusinessName.setTypeface(null, Typeface.BOLD);
                textViewBusinessName.layout(0, 0, 350, 45);
                canvas.save();
                // drawText places text on its baseline, while views and layouts draw from their
                // top edge. The block is lifted 10 pt to sit near the current line.
                canvas.translate(30f, cursorY - 10);
                textViewBusinessName.draw(canvas);
                canvas.restore();
                cursorY += 65;
            }
        }
        if (!businessContact.equals("")) {
            paint.setTextSize(15);
            canvas.drawText(businessContact, 30f, cursorY, paint);
            // Advance by the text size plus 5, e.g. 15 + 5 = 20 pt per line.
            cursorY = (int) (cursorY + paint.getTextSize() + 5);
        }
        if (!businessEmail.equals("")) {
            paint.setTextSize(15);
            canvas.drawText(businessEmail, 30f, cursorY, paint);
            cursorY = (int) (cursorY + paint.getTextSize() + 5);
        }
        if (!businessPhone.equals("")) {
            paint.setTextSize(15);
            canvas.drawText(context.getString(R.string.telefono) + ": " + businessPhone, 30f, cursorY, paint);
            cursorY = (int) (cursorY + paint.getTextSize() + 5);
        }
        if (!businessInfo.equals("")) {
            textPaint.setTextSize(14);
            StaticLayout staticLayoutInfoNegocio = new StaticLayout(businessInfo, textPaint, 350,
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            canvas.save();
            canvas.translate(30f, cursorY - 10);
            staticLayoutInfoNegocio.draw(canvas);
            canvas.restore();
            cursorY = PdfHelper.advanceByLayout(staticLayoutInfoNegocio, 20, cursorY);
        }

        final String orderInfo = purchase.infoAdicional;
        final String supplierName = purchase.nombreProveedor;
        // informacion and proveedor must not be null either. Empty strings skip their blocks.
        if (!orderInfo.equals("")) {
            textPaint.setTextSize(12);
            StaticLayout staticLayoutFacturaInfo = new StaticLayout(purchase.infoAdicional, textPaint, 350,
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            canvas.save();
            canvas.translate(30f, cursorY - 10);
            staticLayoutFacturaInfo.draw(canvas);
            canvas.restore();
            cursorY = PdfHelper.advanceByLayout(staticLayoutFacturaInfo, 10, cursorY);
        }

        paint.setTextSize(13);
        if (!supplierName.equals("")) {
            canvas.drawText(ViewHelper.concat3(context.getString(R.string.proveedor).toUpperCase(), ": ", supplierName), 30f, cursorY, paint);

            cursorY = (int) PdfHelper.advanceY(paint, 5f, cursorY);
        }
        // This 10 pt gap is added whether or not the supplier line was drawn.
        cursorY = (int) PdfHelper.advanceY(paint, 10f, cursorY);
        canvas.drawText(context.getString(R.string.fecha_orden) + ":  " + purchase.fecha , 30f, cursorY, paint);
        cursorY = (int) PdfHelper.advanceY(paint, 5f, cursorY);
        canvas.drawText(context.getString(R.string.fecha_entrega) + ":  " + purchase.fechaCaducidad, 30f, cursorY, paint);
        cursorY = (int) PdfHelper.advanceY(paint, 10f, cursorY);


        Bitmap bitmapLogo = ToolsImage.loadImage(context, "logo", "logo");
        if (bitmapLogo != null) {
            View imageView = PdfHelper.createImageView(context, bitmapLogo);
            imageView.layout(0, 0, 100, 100);
            canvas.save();
            canvas.translate(435, 60);
            imageView.draw(canvas);
            canvas.restore();
        }

        // keep the table below the logo
        cursorY = cursorY < 150 ? 170 : cursorY;

        // Widths add to 214 + 3 × 107 = 535. With the 30 pt left margin the table ends at 565,
        // leaving 30 pt on the right of a 595 pt page. Cell x values are 30, 244, 351 and 458.
        final int[] colWidth = {214, 107};
        List<CompraProducto> items = purchase.getProductos();

        paint.setTextSize(10f);
        drawCell(canvas, colWidth[0], context.getString(R.string.producto_titulo).toUpperCase(), 30f, cursorY, 1);
        drawCell(canvas, colWidth[1], context.getString(R.string.cantidad).toUpperCase(), 30 + colWidth[0], cursorY, 3);
        drawCell(canvas, colWidth[1], context.getString(R.string.precio).toUpperCase(), 30 + colWidth[0] + colWidth[1], cursorY, 3);
        drawCell(canvas, colWidth[1], context.getString(R.string.subtotal).toUpperCase(), 30 + colWidth[0] + colWidth[1]*2, cursorY, 3);
        cursorY += 20;
        paint.setTextSize(13f);

        for (int i = 0; i < items.size(); i++) {
            // Called before each row is drawn. The draw calls read the canvas and cursorY fields
            // afterwards, so any change made here applies to the row.
            startNewPageIfFull();

            CompraProducto item = items.get(i);
            String productName = item.getNombre();

            // Names of 34 or more characters are drawn in a smaller font in the same 214 pt
            // column.
            if (productName.length() < 34) {
                drawWrappedText(canvas, true, 20, productName, 10, colWidth[0], 30f, cursorY, 5, 3);
            } else {
                drawWrappedText(canvas, true, 20, productName, 8, colWidth[0], 30f, cursorY, 5, 0);
            }
            drawCell(canvas, colWidth[1], decimalFormat.format.format(item.getAddCantidad()), 30 + colWidth[0], cursorY, 3);
            drawCell(canvas, colWidth[1], decimalFormat.format.format(item.getPCompra()), 30 + colWidth[0] + colWidth[1], cursorY, 3);
            // The line total is price × quantity computed in double and only rounded by the
            // formatter.
            drawCell(canvas, colWidth[1], decimalFormat.format.format(item.getPCompra() * item.getAddCantidad()), 30 + colWidth[0] + colWidth[1]*2, cursorY, 3);
            cursorY += 20;
        }
        // A 20 pt gap separates the rows from the totals, and the page check runs again before the
        // totals row.
        cursorY += 20;
        startNewPageIfFull();

        // 267 + 268 = 535, so the totals row spans the same width as the item table.
        int anchoTotales = 267;
        drawCell(canvas, anchoTotales, String.format(context.getString(R.string.total_moneda).toUpperCase(),currencySymbol), 30f, cursorY, 2);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        // This prints purchase.total as stored. It is not summed from the row totals above.
        drawCell(canvas, anchoTotales+1, decimalFormat.format.format(purchase.total), 30 + anchoTotales, cursorY, 3);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        cursorY += 20;

        return writeDocument(PdfHelper.finishPage(document, page)
                .append(context.getString(R.string.orden_compra_archivo))
                .append(".pdf")
                .toString()
        );
    }

    /**
     * Lists purchased items for one supplier, writes the file and shows it.
     */
    public final void buildItemsReport(
            String supplierName,
            List<ReporteOrdenCompra.InfoItemCompra> items
    ) throws IOException {

        // The header starts lower here than in the purchase order, which begins at 60.
        cursorY = 90;

        final String businessName = AppConfig.getNegocio(context);

        pageInfo = PdfHelper.createPageInfo(595, 842, 1);
        page = document.startPage(pageInfo);
        canvas = page.getCanvas();

        if (!businessName.equals("")) {
            if (businessName.length() < 32) {
                paint.setTextSize(20f);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                canvas.drawText(businessName, 30f, cursorY, paint);
                cursorY = (int) PdfHelper.advanceY(paint, 20f, cursorY);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            } else {
                TextView textViewBusinessName = PdfHelper.createTextView(context, businessName, 0, 17f, Color.BLACK);
                textViewBusinessName.setTypeface(null, Typeface.BOLD);
                textViewBusinessName.layout(0, 0, 350, 45);
                canvas.save();
                canvas.translate(30f, cursorY - 10);
                textViewBusinessName.draw(canvas);
                canvas.restore();
                cursorY += 65;
            }
        }

        Bitmap bitmapLogo = ToolsImage.loadImage(context, "logo", "logo");
        if (bitmapLogo != null) {
            View imageView = PdfHelper.createImageView(context, bitmapLogo);
            imageView.layout(0, 0, 100, 100);
            canvas.save();
            canvas.translate(435, 60);
            imageView.draw(canvas);
            canvas.restore();
            // The cursor moves down 60 pt only when a logo exists.
            cursorY += 60;
        }

        paint.setTextSize(14f);
        canvas.drawText(ViewHelper.concat3(context.getString(R.string.fecha), " ", supplierName), 30f, cursorY, paint);
        cursorY = (int) PdfHelper.advanceY(paint, 10f, cursorY);
        paint.setTextSize(12f);
        canvas.drawText(context.getString(R.string.reporte_cotizaciones), 30f, cursorY, paint);
        cursorY = (int) PdfHelper.advanceY(paint, 10f, cursorY);

        // The fourth column reuses colWidth[2], so widths are 210 + 125 + 100 + 100 = 535 and
        // cells start at 30, 240, 365 and 465.
        final int[] colWidth = {210, 125, 100}; // pt

        // With a null or empty list no table is drawn, but the file is still written and the
        // dialog still shown.
        if (items != null && items.size() > 0) {
            paint.setTextSize(8f);
            drawCell(canvas, colWidth[0], context.getString(R.string.producto).toUpperCase(), 30f, cursorY, 1);
            drawCell(canvas, colWidth[1], context.getString(R.string.fecha_compra).toUpperCase(), 30 + colWidth[0], cursorY, 3);
            drawCell(canvas, colWidth[2], context.getString(R.string.cantidad).toUpperCase(), 30 + colWidth[0] + colWidth[1], cursorY, 3);
            drawCell(canvas, colWidth[2], ViewHelper.concat4(context.getString(R.string.ventas).toUpperCase(), "(", currencySymbol,")"), colWidth[0] + colWidth[1] + colWidth[2] + 30, cursorY, 3);
            cursorY += 20;
            paint.setTextSize(8f);

            for (ReporteOrdenCompra.InfoItemCompra item : items) {
                startNewPageIfFull();

                String fecha = item.code;
                String productName = item.description;
                double quantity = item.quantity;
                double pricePaid = item.amount;

                if (productName.length() < 34) {
                    drawWrappedText(canvas, true, 20, productName, 8, colWidth[0], 30f, cursorY, 5, 3);
                } else {
                    drawWrappedText(canvas, true, 20, productName, 7, colWidth[0], 30f, cursorY, 5, 0);
                }
                drawCell(canvas, colWidth[1], fecha, 30 + colWidth[0], cursorY, 3);
                drawCell(canvas, colWidth[2], decimalFormat.format.format(quantity), 30 + colWidth[0] + colWidth[1], cursorY, 3);
                drawCell(canvas, colWidth[2], decimalFormat.format.format(pricePaid), 30 + colWidth[0] + colWidth[1] + colWidth[2], cursorY, 3);
                cursorY += 20;
            }
        }

        File filePdf = writeDocument(
                PdfHelper.finishPage(document, page)
                .append(context.getString(R.string.orden_compra_archivo))
                .append(".pdf")
                .toString()
        );

        showPdfDialog(filePdf);

    }

    /**
     * Draws one product's details. All amounts arrive as preformatted strings and are drawn as
     * given.
     */
    public final void buildProductDetailReport(Producto producto, String supplierName, String supplierCelPhone, String supplierEmail, String purchasePrices, String purchaseQty, String saleQty, String saleTotalMount, String reportFechaEmision, String aceptButtonText) throws IOException {
        cursorY = 90;

        final String businessName = AppConfig.getNegocio(context);

        pageInfo = PdfHelper.createPageInfo(595, 842, 1);
        page = document.startPage(pageInfo);
        canvas = page.getCanvas();

        if (!businessName.equals("")) {
            if (businessName.length() < 32) {
                paint.setTextSize(20f);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                canvas.drawText(businessName, 30f, cursorY, paint);
                cursorY = (int) PdfHelper.advanceY(paint, 20f, cursorY);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            } else {
                TextView textViewBusinessName = PdfHelper.createTextView(context, businessName, 0, 17f, Color.BLACK);
                textViewBusinessName.setTypeface(null, Typeface.BOLD);
                textViewBusinessName.layout(0, 0, 350, 45);
                canvas.save();
                canvas.translate(30f, cursorY - 10);
                textViewBusinessName.draw(canvas);
                canvas.restore();
                cursorY += 65;
            }
        }

        /* LOGOTIPO */
        Bitmap bitmapLogo = ToolsImage.loadImage(context, "logo", "logo");
        if (bitmapLogo != null) {
            View imageView = PdfHelper.createImageView(context, bitmapLogo);
            imageView.layout(0, 0, 100, 100);
            canvas.save();
            canvas.translate(435, 60);
            imageView.draw(canvas);
            canvas.restore();
            cursorY += 60;
        }
        // With no business name and no logo the product block starts at 90 + 90 = 180; a logo
        // alone makes it 240.
        cursorY += 90;


        StaticLayout staticLayoutProductName = createLayout(producto.getNombre(), 15.0f, 535, Layout.Alignment.ALIGN_NORMAL);
        drawLayout(30f, staticLayoutProductName);

        StaticLayout staticLayoutProductDescription = createLayout(producto.getDescripcion(), 13.0f, 535, Layout.Alignment.ALIGN_NORMAL);
        drawLayout(30f, staticLayoutProductDescription);

        // A null category shows a fallback string instead of failing on getNombre.
        StaticLayout staticLayoutCategory = createLayout( producto.getCategoria() == null ? context.getString(R.string.sin_categoria) : producto.getCategoria().getNombre(), 13.0f, 535, Layout.Alignment.ALIGN_NORMAL);
        drawLayout(30f, staticLayoutCategory);

        cursorY += 30;
        String descripcionEntrada = ViewHelper.concat5(
                context.getString(R.string.fecha_inicio),
                ": ",
                reportFechaEmision,
            "       ",
                context.getString(R.string.fecha_fin)
        );
        StaticLayout staticLayoutDatePickerSubs = createLayout(ViewHelper.concat3(descripcionEntrada, ": ", aceptButtonText), 13.0f, 535, Layout.Alignment.ALIGN_NORMAL);
        drawLayout(30f, staticLayoutDatePickerSubs);
        cursorY += 10;
        drawLine(30f, cursorY, 565f, cursorY);
        cursorY += 10;
        drawLayout(30f, createLayout(context.getString(R.string.proveedor_seccion), 12.5f, 535, Layout.Alignment.ALIGN_CENTER));
        // Three columns of 178 pt. The x values after the first are 535 / 3 and 2 × 535 / 3. In
        // every row only the last cell is drawn with drawLayout or with true; the others use
        // false.
        drawLayoutMaybeAdvance(30f, createLayout(context.getString(R.string.cantidad), 12.0f, 178, Layout.Alignment.ALIGN_CENTER), false);
        drawLayoutMaybeAdvance(178.33333f, createLayout(context.getString(R.string.ventas), 12.0f, 178, Layout.Alignment.ALIGN_CENTER), false);
        drawLayout(356.66666f, createLayout(context.getString(R.string.credito), 12.0f, 178, Layout.Alignment.ALIGN_CENTER));

        drawLayoutMaybeAdvance(30f, createLayout(supplierName, 13.0f, 178, Layout.Alignment.ALIGN_CENTER), false);
        drawLayoutMaybeAdvance(178.33333f, createLayout(supplierCelPhone, 13.0f, 178, Layout.Alignment.ALIGN_CENTER), false);
        drawLayout(356.66666f, createLayout(supplierEmail, 13.0f, 178, Layout.Alignment.ALIGN_CENTER));
        cursorY += 10;
        drawLine(30f, cursorY, 565f, cursorY);
        cursorY += 10;
        drawLayout(30f, createLayout(context.getString(R.string.compras_seccion), 12.5f, 535, Layout.Alignment.ALIGN_CENTER));
        // 267.5 is half of 535, which splits the content width into two columns.
        drawLayoutMaybeAdvance(30f, createLayout(context.getString(R.string.cantidad), 12.0f, 267, Layout.Alignment.ALIGN_CENTER), false);
        drawLayoutMaybeAdvance(267.5f, createLayout(context.getString(R.string.compras), 12.0f, 267, Layout.Alignment.ALIGN_CENTER), true);
        drawLayoutMaybeAdvance(30f, createLayout(purchasePrices, 13.0f, 267, Layout.Alignment.ALIGN_CENTER), false);
        drawLayoutMaybeAdvance(267.5f, createLayout(purchaseQty, 13.0f, 267, Layout.Alignment.ALIGN_CENTER), true);
        cursorY += 10;
        drawLine(30f, cursorY, 565f, cursorY);
        cursorY += 10;
        drawLayout(30f, createLayout(context.getString(R.string.ventas_seccion), 12.5f, 535, Layout.Alignment.ALIGN_CENTER));
        drawLayoutMaybeAdvance(30f, createLayout(context.getString(R.string.cantidad), 12.0f, 267, Layout.Alignment.ALIGN_CENTER), false);
        drawLayoutMaybeAdvance(267.5f, createLayout(context.getString(R.string.total_venta), 12.0f, 267, Layout.Alignment.ALIGN_CENTER), true);
        drawLayoutMaybeAdvance(30f, createLayout(saleQty, 13.0f, 267, Layout.Alignment.ALIGN_CENTER), false);
        drawLayoutMaybeAdvance(267.5f, createLayout(saleTotalMount, 13.0f, 267, Layout.Alignment.ALIGN_CENTER), true);
        cursorY += 10;
        drawLine(30f, cursorY, 565f, cursorY);
        cursorY += 10;
        File filePdf = writeDocument(
                PdfHelper.finishPage(document, page)
                        .append(context.getString(R.string.producto_titulo))
                        .append(".pdf")
                        .toString()
        );
        showPdfDialog(filePdf);
    }


    /**
     * Builds the sales or purchases report for a date range as up to two tables with totals,
     * writes it, and shows it.
     */
    public final void buildSalesReport(
            String INICIO,
            String FIN,
            List<ProductosPorDia> productosPorDia,
            List<ProductosPorDia> comprasPorDia,
            boolean isVentas)
            throws IOException {

        // The first baseline starts 90 down. Each builder sets its own start because the cursor
        // field is shared between builds.
        cursorY = 90;

        Context context = this.context;
        String nombreNegocio = AppConfig.getNegocio(context);

        pageInfo = PdfHelper.createPageInfo(595, 842, 1);
        page = document.startPage(pageInfo);
        canvas = page.getCanvas();

        // An empty business name skips this block, leaving cursorY at 90. Names under 32
        // characters are drawn on one bold 20-size line, and longer ones go through a 350 × 45
        // TextView at 17.
        if (!nombreNegocio.equals("")) {
            if (nombreNegocio.length() < 32) {
                paint.setTextSize(20.0f);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                canvas.drawText(nombreNegocio, 30.0f, cursorY, paint);
                cursorY = (int) PdfHelper.advanceY(paint, 20.0f, cursorY);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            } else {
                // Long names are drawn through a TextView so that they wrap
                final TextView textView = PdfHelper.createTextView(
                        context,
                        nombreNegocio,
                        0,
                        17.0f,
                        Color.BLACK
                );
                textView.setTypeface(null, Typeface.BOLD);
                textView.layout(0, 0,
                        350, 45);
                canvas.save();
                // drawText puts its baseline at cursorY, while a view draws from its top edge, so
                // the view is shifted 10 up to sit near that baseline.
                canvas.translate(30.0f, (float) cursorY - 10);
                textView.draw(canvas);
                canvas.restore();
                // The view spans cursorY − 10 to cursorY + 35, so after this step the next line
                // lands 30 below its bottom edge.
                cursorY = cursorY + 65;
            }
        }

        // A null bitmap means no logo is stored, and the logo block is skipped.
        Bitmap imagen = ToolsImage.loadImage(
                context, "logo", "logo");
        // The logo is drawn at a fixed 435, 60 and is 100 × 100 regardless of cursorY. The cursor
        // moves down 60 only when a logo was loaded.
        if (imagen != null) {
            final View logoView =
                    PdfHelper.createImageView(context, imagen);
            logoView.layout(0, 0,
                    100, 100);
            canvas.save();
            canvas.translate(435.0f,
                    60.0f);
            logoView.draw(canvas);
            canvas.restore();
            cursorY = cursorY + 60;
        }

        String INICIO_LABEL = context.getString(R.string.fecha_inicio) + ": ";
        String FIN_LABEL = context.getString(R.string.fecha_fin)
                + ": ";
        // Only sales reports print a mode line. Otherwise an empty string is drawn, and the cursor
        // still moves down.
        String MODO_CONSULTA = isVentas ? context.getString(R.string.modo_consulta) : "";
        String FECHAS_CONSULTA = INICIO_LABEL + INICIO
                + "       " + FIN_LABEL + FIN;

        paint.setTextSize(14.0f);
        canvas.drawText(FECHAS_CONSULTA, 30.0f, cursorY, paint);
        cursorY = (int) PdfHelper.advanceY(paint, 10.0f, cursorY);
        paint.setTextSize(12.0f);
        canvas.drawText(MODO_CONSULTA, 30.0f, cursorY, paint);
        cursorY = (int) PdfHelper.advanceY(paint, 10.0f, cursorY);

        final int[] COL_WIDTHS = {
                321,
                107,
        };

        String currencySymbol = this.currencySymbol;

        double totalProductos = 0.0d;
        double totalCompras = 0.0d;

        FormatoDecimal decimalFormat = this.decimalFormat;
        // A null or empty list skips the whole section, including its header and total. With both
        // lists empty, the page holds only the header block and is still written and shown.
        if (productosPorDia != null && productosPorDia.size() > 0) {
            paint.setTextSize(10.0f);
            // Header row: the first column is 321 wide from x 30, and the other two are 107 wide
            // starting at 30 + 321 = 351 and 351 + 107 = 458, so the table ends at 565.
            drawCell(
                    canvas,
                    COL_WIDTHS[0],
                    context.getString(R.string.producto_titulo)
                            .toUpperCase(),
                    30.0f,
                    cursorY,
                    1
            );
            drawCell(
                    canvas,
                    COL_WIDTHS[1],
                    context.
                            getString(R.string.cantidad).
                            toUpperCase(),
                    COL_WIDTHS[0] + 30,
                    cursorY,
                    3
            );
            drawCell(
                    canvas,
                    COL_WIDTHS[1],
                    context.
                            getString(R.string.subtotal).
                            toUpperCase(),
                    COL_WIDTHS[0] + 30 + COL_WIDTHS[1],
                    cursorY,
                    3
            );
            // Header and item rows are 20 apart. After the loop, 220 adds one more row of space
            // before the total.
            cursorY = cursorY + 20;
            paint.setTextSize(13.0f);
            for (ProductosPorDia productoPorDia : productosPorDia) {
                // The page check runs before each row, so it sees the position where that row is
                // about to be drawn.
                startNewPageIfFull();
                // The total is a running double sum of importe and is printed only after the loop.
                totalProductos =
                        totalProductos + productoPorDia.total;
                String name = productoPorDia.nombre;
                // Names under 34 characters are drawn with 10 and a last argument of 3, while
                // longer ones use 8 and 0.
                if (name.length() < 34) {
                    drawWrappedText(
                            canvas,
                            true,
                            20,
                            productoPorDia.nombre,
                            10,
                            COL_WIDTHS[0],
                            30.0f,
                            cursorY,
                            5,
                            3
                    );
                } else {
                    drawWrappedText(
                            canvas,
                            true,
                            20,
                            productoPorDia.nombre,
                            8,
                            COL_WIDTHS[0],
                            30.0f,
                            cursorY,
                            5,
                            0
                    );
                }
                drawCell(
                        canvas,
                        COL_WIDTHS[1],
                        decimalFormat.format.format(productoPorDia.cantidad),
                        COL_WIDTHS[0] + 30,
                        cursorY,
                        3
                );
                drawCell(
                        canvas,
                        COL_WIDTHS[1],
                        decimalFormat.format.format(productoPorDia.total),
                        COL_WIDTHS[0] + 30 + COL_WIDTHS[1],
                        cursorY,
                        3
                );
                cursorY = cursorY + 20;
            }
            cursorY = cursorY + 20;
            startNewPageIfFull();
            // The total label spans 30 to 30 + 267 = 297 and the amount spans 297 to 297 + 268 =
            // 565. Together they cover the same width as the three columns above.
            drawCell(
                    canvas,
                    267,
                    String.format(
                            context.getString(R.string.total_moneda).
                                    toUpperCase(), currencySymbol),
                    30.0f,
                    cursorY,
                    2
            );
            // Only the amount is bold. The typeface is set back to normal right after it, so later
            // text is not drawn bold.
            paint.setTypeface(Typeface.create(
                    Typeface.DEFAULT, Typeface.BOLD));

            drawCell(
                    canvas,
                    268,
                    decimalFormat.format.format(totalProductos),
                    297.0f,
                    cursorY,
                    3
            );
            paint.setTypeface(Typeface.create(
                    Typeface.DEFAULT, Typeface.NORMAL));
            // A 60 gap separates the sales section from the purchases section below it.
            cursorY = cursorY + 60;
        }
        if (comprasPorDia != null && comprasPorDia.size() > 0) {
            startNewPageIfFull();
            paint.setTextSize(12.0f);
            canvas.drawText(context.getString(
                            R.string.productos_nuevos),
                    30.0f,
                    cursorY, paint);
            cursorY = (int) PdfHelper.advanceY(paint, 10.0f, cursorY);
            paint.setTextSize(10.0f);
            drawCell(
                    canvas,
                    COL_WIDTHS[0],
                    context.getString(R.string.producto_titulo)
                            .toUpperCase(),
                    30.0f,
                    cursorY,
                    1
            );
            drawCell(
                    canvas,
                    COL_WIDTHS[1],
                    context.getString(
                            R.string.cantidad).toUpperCase(),
                    COL_WIDTHS[0] + 30,
                    cursorY,
                    3
            );
            drawCell(
                    canvas,
                    COL_WIDTHS[1],
                    context.getString(
                            R.string.subtotal).toUpperCase(),
                    COL_WIDTHS[0] + 30 + COL_WIDTHS[1],
                    cursorY,
                    3
            );
            cursorY = cursorY + 20;
            paint.setTextSize(13.0f);

            for (ProductosPorDia compraPorDia : comprasPorDia) {
                startNewPageIfFull();
                totalCompras =
                        totalCompras + compraPorDia.total;

                String nombre = compraPorDia.nombre;
                if (nombre.length() < 34) {
                    drawWrappedText(
                            canvas,
                            true,
                            20,
                            compraPorDia.nombre,
                            10,
                            COL_WIDTHS[0],
                            30.0f,
                            cursorY,
                            5,
                            3
                    );
                } else {
                    drawWrappedText(
                            canvas,
                            true,
                            20,
                            compraPorDia.nombre,
                            8,
                            COL_WIDTHS[0],
                            30.0f,
                            cursorY,
                            5,
                            0
                    );
                }
                drawCell(
                        canvas,
                        COL_WIDTHS[1],
                        decimalFormat.format.format(compraPorDia.cantidad),
                        COL_WIDTHS[0] + 30,
                        cursorY,
                        3
                );
                drawCell(
                        canvas,
                        COL_WIDTHS[1],
                        decimalFormat.format.format(compraPorDia.total),
                        COL_WIDTHS[0] + 30 + COL_WIDTHS[1],
                        cursorY,
                        3
                );
                cursorY = cursorY + 20;
            }
            cursorY = cursorY + 20;
            startNewPageIfFull();
            drawCell(
                    canvas,
                    267,
                    String.format(
                            context.getString(
                                    R.string.total_moneda).
                                    toUpperCase(), currencySymbol),
                    30.0f,
                    cursorY,
                    2

            );
            paint.setTypeface(Typeface.create(
                    Typeface.DEFAULT, Typeface.BOLD));
            drawCell(
                    canvas,
                    268,
                    decimalFormat.format.format(totalCompras),
                    297.0f,
                    cursorY,
                    3
            );
            paint.setTypeface(Typeface.create(
                    Typeface.DEFAULT, Typeface.NORMAL));
            cursorY = cursorY + 20;
        }
        // The page has to be finished before the document is written.
        document.finishPage(page);

        // The title is chosen by isVentas, and ".pdf" is appended to form the file name.
        String TITULO =
                isVentas ? context.getString(R.string.reporte_ventas_archivo)
                        : context.getString(R.string.reporte_compras_archivo);

        showPdfDialog(writeDocument(TITULO + ".pdf"));
    }

    /**
     * Lays out one QR label per product, three across, and returns the written file without
     * showing it.
     */
    public final File buildQrLabelsPdf(ArrayList<Producto> productos)
            throws IOException
    {
        int ANCHO_PAGINA = 595;
        int ALTO_PAGINA = 842;
        int ANCHO_QR = 198;
        int ALTO_QR = 160;
        int cursorX = 0;
        cursorY = 0;

        pageInfo = PdfHelper.createPageInfo(ANCHO_PAGINA, ALTO_PAGINA, 1);
        page = document.startPage(pageInfo);
        canvas = page.getCanvas();
        Context context = this.context;
        // One inflated label layout is reused for every product. That is why the image and both
        // texts are overwritten before every draw.
        View qrLayout = LayoutInflater.from(context).inflate(R.layout.item_qr_producto, null, false);

        ImageView imageView = qrLayout.findViewById(R.id.imagen);
        TextView tv_nombre = qrLayout.findViewById(R.id.txt_item_nombre);
        TextView tv_clave = qrLayout.findViewById(R.id.txt_codigo);

        for (Producto producto : productos) {
            try {
                String data = producto.getKey();
                BarcodeEncoder encoder = new BarcodeEncoder();
                // A new encoder builds a 100 × 100 QR bitmap from the product key. An exception
                // here is caught below, and that product is left out.
                Bitmap bitmap = encoder.encodeBitmap(data, BarcodeFormat.QR_CODE, 100, 100);
                imageView.setImageBitmap(bitmap);
                tv_nombre.setText(String.valueOf(producto.getNombre()));
                tv_clave.setText(String.valueOf(producto.getKey()));
                qrLayout.measure(ANCHO_QR, ALTO_QR);
                qrLayout.layout(0, 0, ANCHO_QR, ALTO_QR);
                // Save and restore keep the translate local to this label, so the next translate
                // is measured from the page origin rather than from the previous label.
                canvas.save();
                canvas.translate(cursorX, cursorY);
                qrLayout.draw(canvas);
                canvas.restore();
                // Each label is 198 wide, so three fit across the 595-wide page (3 × 198 = 594).
                // The column only advances when the label was drawn. If encoding or drawing
                // throws, the next product reuses the same slot.
                cursorX = cursorX + ANCHO_QR;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Three labels per row
            if (cursorX > ANCHO_QR * 2) {
                // After the third label cursorX is 594, which is past 2 × 198 = 396. The row
                // therefore wraps and moves down one label height of 160.
                cursorY = cursorY + ALTO_QR;
                cursorX = 0;
            }
            // The page limit is 842 − 160 = 682. From y = 0 the rows sit at 0, 160, 320, 480 and
            // 640, so the first page holds 15 labels. Later pages start at 30 with rows at 30
            // through 670, again 15 labels.
            if (cursorY > ALTO_PAGINA - ALTO_QR) {
                document.finishPage(page);
                page = document.startPage(pageInfo);
                // Pages after the first start 30 down, while the first page starts at 0.
                cursorY = 30;
                canvas = page.getCanvas();
                cursorX = 0;
            }
        }

        String TITULO =
                PdfHelper.finishPage(document, page).
                        append(context.getString(R.string.producto_titulo)).
                        toString();

        return writeDocument(TITULO + ".pdf");

    }

    /**
     * Builds the supplier order report: header, supplier contact and company, order date, three
     * summary blocks of three values each, then optional tables of purchase orders and new
     * products. The file is written and then shown.
     */
    public final void buildSupplierOrderPdf(
            Proveedor proveedor,
            String FECHA_ORDEN,
            String datoNuevosPagosMasBaratos,
            String datoTotalNuevoProductoMasBarato,
            String datoNumeroProveedores,
            String datoMontoPagadoPorProveedores,
            String datoTotalPagadoProveedoresGlobal,
            String datoNumeroOrdenesCompra,
            String datoMontoGeneradoEnOrdenesCompra,
            String datoTotalOrdenesCompraGlobal,
            String fechaActual,
            List<CompraPedido> ordenesDeCompra,
            List<ItemProductoTotal> nuevosProductos
    ) throws IOException {


        cursorY =
                90;

        // Nombre del negocio y logo
        Context mContext = this.context;
        String nombreNegocio =
                AppConfig.getNegocio(context);

        pageInfo = PdfHelper.createPageInfo(595, 842, 1);
        page = document.startPage(pageInfo);
        canvas = page.getCanvas();

        if (!nombreNegocio.equals("")) {
            if (nombreNegocio.length() < 32) {
                paint.setTextSize(20.0f);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                canvas.drawText(nombreNegocio, 30.0f, cursorY, paint);
                cursorY = (int) PdfHelper.advanceY(paint, 20.0f, cursorY);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            } else {
                final TextView textView = PdfHelper.createTextView(
                        mContext,
                        nombreNegocio,
                        0,
                        17.0f,
                        Color.BLACK
                );
                textView.setTypeface(null, Typeface.BOLD);
                textView.layout(0, 0,
                        350, 45);
                canvas.save();
                canvas.translate(30.0f, (float) cursorY - 10);
                textView.draw(canvas);
                canvas.restore();
                cursorY = cursorY + 65;
            }
        }

        Bitmap bitmap = ToolsImage.loadImage(
                mContext, "logo", "logo");
        if (bitmap != null) {
            final View logoView =
                    PdfHelper.createImageView(mContext, bitmap);
            logoView.layout(0, 0,
                    100, 100);
            canvas.save();
            canvas.translate(435.0f,
                    60.0f);
            logoView.draw(canvas);
            canvas.restore();
            cursorY = cursorY + 60;
        }

        // Nombre del contacto del proveedor
        drawLayout(
                30.0f,
                createLayout(
                        proveedor.getContacto(),
                        15.0f,
                        535,
                        Layout.Alignment.ALIGN_NORMAL));

        // Nombre de la empresa del proveedor
        drawLayout(
                30.0f,
                createLayout(
                        proveedor.getEmpresa() != null && !ValidarInput.isBlank(proveedor.getEmpresa()) ?
                                proveedor.getEmpresa() :
                                mContext.getString(R.string.sin_empresa),
                        13.0f,
                        535,
                        Layout.Alignment.ALIGN_NORMAL));

        // Leaves 30 of space between the supplier block and the order date.
        cursorY = cursorY + 30;
        drawLayout(
                30.0f,
                createLayout(
                        FECHA_ORDEN,
                        13.0f,
                        535,
                        Layout.Alignment.ALIGN_NORMAL));
        // Separador
        cursorY =  cursorY + 10;
        // Each separator is a line from x 30 to 565 with 10 of space above and below.
        drawLine(
                30, ((float) cursorY),
                565, ((float) cursorY));
        cursorY =  cursorY + 10;

        drawLayout(
                30.0f,
                createLayout(
                        mContext.getString(R.string.proveedor_datos),
                        12.5F,
                        535,
                        Layout.Alignment.ALIGN_CENTER));
        // Each summary row has three 178-wide cells at x 30, 178.33333 and 356.66666. The first
        // two go through drawLayoutMaybeAdvance with false, and only the third goes through
        // drawLayout.
        drawLayoutMaybeAdvance(
                30.0f,
                createLayout(
                        mContext.getString(R.string.pagado),
                        12f,
                        178,
                        Layout.Alignment.ALIGN_CENTER),
                false);

        drawLayoutMaybeAdvance(
                178.33333f,
                createLayout(
                        mContext.getString(R.string.por_pagar),
                        12f,
                        178,
                        Layout.Alignment.ALIGN_CENTER),
                false);
        drawLayout(
                356.66666f,
                createLayout(
                        mContext.getString(R.string.total_label),
                        12f,
                        178,
                        Layout.Alignment.ALIGN_CENTER));

        drawLayoutMaybeAdvance(
                30.0f,
                createLayout(
                        datoNuevosPagosMasBaratos,
                        13f,
                        178,
                        Layout.Alignment.ALIGN_CENTER),
                false);

        drawLayoutMaybeAdvance(
                178.33333f,
                createLayout(
                        datoTotalNuevoProductoMasBarato,
                        13f,
                        178,
                        Layout.Alignment.ALIGN_CENTER),
                false);

        drawLayout(
                356.66666f,
                createLayout(
                        datoNumeroProveedores,
                        13f,
                        178,
                        Layout.Alignment.ALIGN_CENTER));
        // Separador
        cursorY = cursorY + 10;
        drawLine(
                30, ((float) cursorY),
                565, ((float) cursorY));
        cursorY =  cursorY + 10;


        drawLayout(
                30.0f,
                createLayout(
                        mContext.getString(R.string.ventas_pendientes),
                        12.5F,
                        535,
                        Layout.Alignment.ALIGN_CENTER));

        drawLayoutMaybeAdvance(
                30.0f,
                createLayout(
                        mContext.getString(R.string.pagado),
                        12f,
                        178,
                        Layout.Alignment.ALIGN_CENTER),
                false);

        drawLayoutMaybeAdvance(
                178.33333f,
                createLayout(
                        mContext.getString(R.string.por_pagar),
                        12f,
                        178,
                        Layout.Alignment.ALIGN_CENTER),
                false);
        drawLayout(
                356.66666f,
                createLayout(
                        mContext.getString(R.string.total_label),
                        12f,
                        178,
                        Layout.Alignment.ALIGN_CENTER));

        drawLayoutMaybeAdvance(
                30.0f,
                createLayout(
                        datoMontoPagadoPorProveedores,
                        13f,
                        178,
                        Layout.Alignment.ALIGN_CENTER),
                false);

        drawLayoutMaybeAdvance(
                178.33333f,
                createLayout(
                        datoTotalPagadoProveedoresGlobal,
                        13f,
                        178,
                        Layout.Alignment.ALIGN_CENTER),
                false);

        drawLayout(
                356.66666f,
                createLayout(
                        datoNumeroOrdenesCompra,
                        13f,
                        178,
                        Layout.Alignment.ALIGN_CENTER));
        // Separador
        cursorY = cursorY + 10;
        drawLine(
                30, ((float) cursorY),
                565, ((float) cursorY));
        cursorY =  cursorY + 10;

        drawLayout(
                30.0f,
                createLayout(
                        mContext.getString(R.string.compras_pendientes),
                        12.5F,
                        535,
                        Layout.Alignment.ALIGN_CENTER));

        drawLayoutMaybeAdvance(
                30.0f,
                createLayout(
                        mContext.getString(R.string.por_pagar),
                        12f,
                        178,
                        Layout.Alignment.ALIGN_CENTER),
                false);

        drawLayoutMaybeAdvance(
                178.33333f,
                createLayout(
                        mContext.getString(R.string.abonado_label),
                        12f,
                        178,
                        Layout.Alignment.ALIGN_CENTER),
                false);
        drawLayout(
                356.66666f,
                createLayout(
                        mContext.getString(R.string.saldo_label),
                        12f,
                        178,
                        Layout.Alignment.ALIGN_CENTER));

        drawLayoutMaybeAdvance(
                30.0f,
                createLayout(
                        datoMontoGeneradoEnOrdenesCompra,
                        13f,
                        178,
                        Layout.Alignment.ALIGN_CENTER),
                false);

        drawLayoutMaybeAdvance(
                178.33333f,
                createLayout(
                        datoTotalOrdenesCompraGlobal,
                        13f,
                        178,
                        Layout.Alignment.ALIGN_CENTER),
                false);

        drawLayout(
                356.66666f,
                createLayout(
                        fechaActual,
                        13f,
                        178,
                        Layout.Alignment.ALIGN_CENTER));
        cursorY =  cursorY + 10;

        startNewPageIfFull();

        // Separador
        drawLine(
                30, ((float) cursorY),
                565, ((float) cursorY));
        cursorY =  cursorY + 10;

        final FormatoDecimal decimalFormat = this.decimalFormat;
        final String symbol = this.currencySymbol;
        // Añadir ordenes de compra
        if (ordenesDeCompra != null && ordenesDeCompra.size() > 0) {
            drawLayout(
                    30.0f,
                    createLayout(
                            mContext.getString(R.string.compras),
                            12.5f,
                            535,
                            Layout.Alignment.ALIGN_CENTER));

            // Each order is one row. Folio, date, payment form and total sit in 107-wide cells at
            // 30, 137, 244 and 351 (30 + 107 = 137, + 107 = 244, + 107 = 351), followed by the
            // status. An order without a payment form shows "...".
            for (CompraPedido pedido : ordenesDeCompra) {
                startNewPageIfFull();
                // Columna folio
                drawLayoutMaybeAdvance(
                        30.0f,
                        createLayout(
                                String.valueOf(pedido.getFolio()),
                                11,
                                107,
                                Layout.Alignment.ALIGN_CENTER),
                        false);

                // Columna fecha
                drawLayoutMaybeAdvance(
                        137.0f,
                        createLayout(
                                pedido.getFecha(),
                                11,
                                107,
                                Layout.Alignment.ALIGN_CENTER),
                        false);
                // Columna forma de pago
                drawLayoutMaybeAdvance(
                        244.0f,
                        createLayout(pedido.getFormaPago() == null ? "..." :
                                        pedido.getFormaPago().getNombre(),
                                11,
                                107,
                                Layout.Alignment.ALIGN_CENTER),
                        false);

                // Columna total
                drawLayoutMaybeAdvance(
                        351.0f,
                        createLayout(
                                symbol + decimalFormat.format.format(pedido.getTotal()),
                                11,
                                107,
                                Layout.Alignment.ALIGN_CENTER),
                        false);

                // Columna status
                String status = "...";

                // Status 2 gets its own text. Status 1 with no recorded pagos (either empty text
                // or an empty JSON array) gets the second text, and anything else gets the third.
                // The empty-text test comes first, so "" never reaches the JSONArray constructor,
                // which would reject it. If pagos is not JSON array text, the exception is caught
                // and the cell keeps "...".
                try {
                    if (pedido.getStatus() == 2) {
                        status = mContext.getString(R.string.pendiente);
                    } else if (pedido.getStatus() == 1
                            && (pedido.getPagos().equals("")
                            || new JSONArray(pedido.getPagos()).length() == 0)) {
                        status = mContext.getString(R.string.pagado);
                    } else {
                        status = mContext.getString(R.string.pago_parcial);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                drawLayout(
                        458.0f,
                        createLayout(status,
                                11,
                                107,
                                Layout.Alignment.ALIGN_CENTER));
            }
            cursorY =  cursorY + 10;
            startNewPageIfFull();
            // Separador
            drawLine(
                    30, ((float) cursorY),
                    565, ((float) cursorY));
            cursorY =  cursorY + 10;
        }

        // Añadir productos
        if (nuevosProductos != null && nuevosProductos.size() > 0) {
            drawLayout(
                    30.0f,
                    createLayout(
                            mContext.getString(R.string.productos_nuevos),
                            12.5f,
                            535,
                            Layout.Alignment.ALIGN_CENTER));
            // In each item row, importe at 351 and cantidad at 458 are drawn first with false. The
            // 321-wide description at 30 comes last and is the only call in the row passing true.
            // The quantity is prefixed with "#" and the amount is joined with the currency symbol.
            for (ItemProductoTotal item : nuevosProductos) {
                startNewPageIfFull();

                // Columna importe
                drawLayoutMaybeAdvance(
                        351.0f,
                        createLayout(
                                ViewHelper.concat2(symbol, decimalFormat.format.format(item.total)),
                                11,
                                107,
                                Layout.Alignment.ALIGN_CENTER),
                        false);
                // Columna cantidad
                drawLayoutMaybeAdvance(
                        458.0f,
                        createLayout(
                                "#" + decimalFormat.format.format(
                                        item.cantidad),
                                11,107,
                                Layout.Alignment.ALIGN_CENTER),
                        false);
                // Columna Descripción
                drawLayoutMaybeAdvance(
                        30.0f,
                        createLayout(
                                item.nombreProducto,
                                11,
                                321,
                                Layout.Alignment.ALIGN_NORMAL),
                        true);
            }
            cursorY = cursorY + 10;
            startNewPageIfFull();
            // Separador
            drawLine(30, ((float) cursorY),
                    565, ((float) cursorY));
            cursorY = cursorY + 10;
        }

        // The file name starts from startFileName on the current document and page, then a fixed
        // string and ".pdf".
        String TITULO = PdfHelper.finishPage(document, page).
                append(mContext.getString(R.string.proveedor)).
                append(".pdf").
                toString();
        final File result = writeDocument(TITULO);
        showPdfDialog(result);

    }


    /**
     * Lists every product with key, name, quantity, cost, sale price and profit, and returns the
     * written file without showing it.
     */
    public final File buildProductListPdf(List<Producto> productos) throws IOException {
        // Starts at 60 rather than 90 because a title line is drawn above the business name.
        cursorY = 60;
        final Context CONTEXTO = this.context;
        String nombreNegocio =
                AppConfig.getNegocio(CONTEXTO);

        pageInfo = PdfHelper.createPageInfo(595, 842, 1);
        page = document.startPage(pageInfo);
        canvas = page.getCanvas();

        paint.setTextSize(12.0f);
        canvas.drawText(
                CONTEXTO.getString(R.string.lista_productos_titulo),
                30.0f, cursorY, paint);

        cursorY = (int) PdfHelper.advanceY(paint, 20f, cursorY);

        if (!nombreNegocio.equals("")) {
            if (nombreNegocio.length() < 32) {
                paint.setTextSize(20.0f);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                canvas.drawText(nombreNegocio, 30.0f, cursorY, paint);
                cursorY = (int) PdfHelper.advanceY(paint, 20f,
                        cursorY);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            } else {
                final TextView textView = PdfHelper.createTextView(
                        CONTEXTO,
                        nombreNegocio,
                        0,
                        17.0f,
                        Color.BLACK
                );
                textView.setTypeface(null, Typeface.BOLD);
                textView.layout(0, 0,
                        350, 45);
                canvas.save();
                canvas.translate(30.0f, (float) cursorY - 10);
                textView.draw(canvas);
                canvas.restore();
                cursorY = cursorY + 65;
            }
        }

        paint.setTextSize(13.0f);

        // The US locale keeps the digits and the yyyy-MM-dd pattern fixed whatever the device
        // locale is.
        SimpleDateFormat dateFormat =
                new SimpleDateFormat("yyyy-MM-dd",
                        Locale.US);

        // The date line does not advance the cursor; the fixed 60 step below covers it. In this
        // report the logo never moves the cursor.
        canvas.drawText(CONTEXTO.getString(R.string.fecha).toUpperCase() +
                        dateFormat.format(
                                Calendar.getInstance().getTime()),
                30.0f, cursorY, paint);

        Bitmap bitmap = ToolsImage.loadImage(
                CONTEXTO, "logo", "logo");
        if (bitmap != null) {
            final View logoView =
                    PdfHelper.createImageView(CONTEXTO, bitmap);
            logoView.layout(0, 0,
                    100, 100);
            canvas.save();
            canvas.translate(
                    435.0f,
                    60.0f);
            logoView.draw(canvas);
            canvas.restore();
        }
        final int X = 30;


        // Column edges from X = 30: key 30–140, name 140–317, then four 62-wide numeric columns at
        // 317, 379, 441 and 503, ending at 565.
        final int[]  COL_WIDTHS =
                {110, 177, 62};

        cursorY = cursorY + 60;

        paint.setTextSize(7.0f);
        drawCell(canvas,
                COL_WIDTHS[0],
                CONTEXTO.getString(R.string.fecha_compra).toUpperCase(),
                X,
                cursorY,
                3

        );

        drawCell(canvas,
                COL_WIDTHS[1],
                CONTEXTO.getString(R.string.producto_titulo).toUpperCase(),
                X + COL_WIDTHS[0], cursorY, 1);


        drawCell(canvas,
                COL_WIDTHS[2],

                CONTEXTO.getString(R.string.cantidad).toUpperCase(), X +
                        COL_WIDTHS[0] + COL_WIDTHS[1],
                cursorY,
                3
        );

        drawCell(canvas,
                COL_WIDTHS[2],
                String.format(CONTEXTO.getString(R.string.precio_compra_moneda).toUpperCase(), currencySymbol),
                X +
                        COL_WIDTHS[0] + COL_WIDTHS[1] + COL_WIDTHS[2],
                cursorY,
                3);

        drawCell(canvas,
                COL_WIDTHS[2],
                String.format(CONTEXTO.getString(R.string.precio_venta_moneda).toUpperCase(), currencySymbol),
                X + COL_WIDTHS[0] +
                        COL_WIDTHS[1] + (COL_WIDTHS[2] * 2),
                cursorY,
                3);

        drawCell(canvas,
                COL_WIDTHS[2],
                CONTEXTO.getString(R.string.reserva).toUpperCase(),
                X + COL_WIDTHS[0] + COL_WIDTHS[1] +
                        (COL_WIDTHS[2] * 3),
                cursorY,
                3);

        // The first row sits 20 below the header, and each product row is 20 further down.
        cursorY = cursorY + 20;
        int i = 0;

        final int TEXTO_MAX_NOMBRE = 35;
        final int TEXTO_MAX_CLAVE = 15;
        paint.setTextSize(8.0f);

        FormatoDecimal decimalFormat = this.decimalFormat;
        NumberFormat format = decimalFormat.format;
        Producto producto;
        while (i < productos.size()) {
            startNewPageIfFull();

            producto =
                    productos.get(i);
            int align;
            String clave = producto.getKey().toUpperCase();

            // Keys longer than 15 characters use alignment 0, and shorter ones use 5. The length
            // is taken from getClave before upper-casing.
            if (producto.getKey().length() > TEXTO_MAX_CLAVE) {
                align = 0;
            } else {
                align = 5;
            }

            drawWrappedText(
                    canvas,
                    true,
                    20,
                    clave,
                    8,
                    COL_WIDTHS[0],
                    X,
                    cursorY,
                    5,
                    align
            );

            final String NOMBRE =
                    producto.getNombre().toUpperCase();

            // Names under 35 characters are drawn with 8 and a last argument of 6, while longer
            // ones use 7 and 0.
            if (NOMBRE.length() < TEXTO_MAX_NOMBRE) {
                drawWrappedText(
                        canvas,
                        true,
                        20,
                        NOMBRE,
                        8,
                        COL_WIDTHS[1],
                        X + COL_WIDTHS[0],
                        cursorY,
                        5,
                        6);
            } else {
                drawWrappedText(
                        canvas,
                        true,
                        20,
                        NOMBRE,
                        7,
                        COL_WIDTHS[1],
                        X + COL_WIDTHS[0],
                        cursorY,
                        5,
                        0);
            }

            drawCell(
                    canvas,
                    COL_WIDTHS[2],
                    format.format(producto.getCantidad()),
                    X + COL_WIDTHS[0] + COL_WIDTHS[1],
                    cursorY,
                    3
            );
            drawCell(
                    canvas,
                    COL_WIDTHS[2],
                    format.format(producto.getPCompra()),
                    X + COL_WIDTHS[0] +
                            COL_WIDTHS[1] + COL_WIDTHS[2],
                    cursorY,
                    3
            );

            drawCell(
                    canvas,
                    COL_WIDTHS[2],
                    format.format(producto.getPVenta()),
                    X + COL_WIDTHS[0] +
                            COL_WIDTHS[1] + (COL_WIDTHS[2] * 2),
                    cursorY,
                    3
            );

            drawCell(
                    canvas,
                    COL_WIDTHS[2],
                    format.format(producto.getPVenta() - producto.getPCompra()),
                    X + COL_WIDTHS[0] + COL_WIDTHS[1] +
                            (COL_WIDTHS[2] * 3),
                    cursorY,
                    3
            );
            cursorY = cursorY + 20;
            i++;
        }

        String TITULO =
                PdfHelper.finishPage(document, page).
                        append(CONTEXTO.getString(R.string.reserva).toLowerCase()).
                        append(".pdf").
                        toString();

        return writeDocument(TITULO);
    }



    /**
     * Builds a single-page quote PDF in the configured format, writes it to disk and returns the
     * file.
     */
    public final File createQuotePdf(final Cotizacion cotizacion) throws IOException {
        final List<VentaProducto> items = cotizacion.items;
        final String nombreCliente = cotizacion.nombreCliente;
        final String expirationDate = cotizacion.fechaCaducidad;
        final String saleDate = cotizacion.fecha;
        final float total = cotizacion.total;
        final String infoAdicional = cotizacion.infoAdicional;
        final int tipoFormato = AppConfig.getTipoFormato( context );

        // ticket format
        if(tipoFormato == 2)
        {
            this.textPaint.setTextSize(12);
            // header layout
            final String nombre = AppConfig.getNegocio(context);
            final String contacto = AppConfig.getContacto(context);
            final String correo = AppConfig.getCorreo(context);
            final String phone = AppConfig.getTelefono(context);
            final String infoAdic = AppConfig.getInfoAdicional(context);

            int heightLogo = 0;
            View headerView = null;
            // w is the ticket width. ymargin (10) serves as both the top margin and the left and
            // right inset for lines and text.
            int w = 220, ymargin = 10;
            int height = ymargin;

            if (AppConfig.getAddLogoTicker(context)) {
                Bitmap logo = ToolsImage.loadImage(context, "logo", "logo");
                if(logo != null)
                {
                    // The logo header is 160 points tall. The 170 adds the 10-point top margin.
                    heightLogo = 160;
                    height = 170;

                    final LayoutInflater layoutInflater = LayoutInflater.from(context);
                    headerView = layoutInflater.inflate(R.layout.ticket_header, null, false);
                    final ImageView image_logo = headerView.findViewById(R.id.image_header);
                    image_logo.setImageBitmap(logo);
                }
            }

            StaticLayout nombreStaticLayout = null;
            if(!ValidarInput.isBlank(nombre))
            {
                // Without a logo, the name gets a leading blank line that gives the spacing at the
                // top.
                final String nombreFormatted = heightLogo == 0 ? ViewHelper.concat2("\n",nombre) : nombre;
                // Width 180 drawn at x = 20 leaves 20 points on each side of the 220-point ticket.
                nombreStaticLayout = createLayout(ViewHelper.concat2(nombreFormatted, "\n"), 15, 180, Layout.Alignment.ALIGN_CENTER );
                height += nombreStaticLayout.getHeight();
            }

            StringBuilder sb = new StringBuilder("");
            if(!ValidarInput.isBlank(contacto)) sb.append(contacto + "\n");
            if(!ValidarInput.isBlank(correo)) sb.append(correo + "\n");
            if(!ValidarInput.isBlank(phone)) sb.append(phone + "\n");

            StaticLayout contactosStaticLayout = null;
            if(!ValidarInput.isBlank(sb.toString()))
            {
                contactosStaticLayout = createLayout(sb.toString(), 11, 180, Layout.Alignment.ALIGN_CENTER );
                height += contactosStaticLayout.getHeight();
            }

            StaticLayout infoStaticLayout = null;
            if(!ValidarInput.isBlank(infoAdic))
            {
                // Width 200 drawn at x = ymargin leaves 10 points on each side.
                infoStaticLayout = createLayout(ViewHelper.concat3("\n",infoAdic,"\n"), 10, 200, Layout.Alignment.ALIGN_NORMAL );
                height += infoStaticLayout.getHeight();
            }

            StaticLayout infoStaticLayoutAdic = null;
            if(infoAdicional != null && !ValidarInput.isBlank(infoAdicional))
            {
                infoStaticLayoutAdic = createLayout(ViewHelper.concat3("\n", infoAdicional,"\n"), 10, 200, Layout.Alignment.ALIGN_NORMAL );
                height += infoStaticLayoutAdic.getHeight();
            }

            final String title = context.getString(R.string.quote).toUpperCase() + "\n";
            final String usuario = "\n" + context.getString(R.string.customer) + ": " + nombreCliente;
            final String fecha = "\n" + context.getString(R.string.date) + ": " + saleDate;
            final String fechaCaducidad = "\n" + context.getString(R.string.expiration_date) + ": " + expirationDate;
            final String usuarioMultilinea = ViewHelper.concat3("\n",title + usuario + fecha + fechaCaducidad, "\n");

            StaticLayout usuarioStaticLayout = createLayout(usuarioMultilinea, 10, 200, Layout.Alignment.ALIGN_NORMAL );
            height += usuarioStaticLayout.getHeight();

            // items for ticket
            final LayoutInflater inflater = LayoutInflater.from(context);
            final View tableHeaderView = inflater.inflate(R.layout.ticket_table_header, null, false);
            // The reserved heights for the table header, rows and total must equal the sizes
            // passed to measure and layout below.
            height += 55;

            // One row view is inflated, measured and laid out once at 220x42, then reused for
            // every item. Each pass overwrites its four texts before drawing, so every row gets
            // the same 42-point slot.
            final View tableRowView = inflater.inflate(R.layout.ticket_table_row, null, false);
            tableRowView.measure(w, 42);
            tableRowView.layout(0, 0, w, 42);

            height += items.size()*42;

            final View totalRowView = inflater.inflate(R.layout.ticket_total, null, false);
            height += 60;

            Bitmap qrBitmap = null;
            View qrView = null;
            if(AppConfig.getReciboQr(context))
            {
                try {
                    // The payload is "#", then the sale date with its hyphens removed, then "&c&"
                    // and the quote id. With id 7 the text ends in "&c&7".
                    final String unique_ticket = "#" + saleDate.replaceAll("-","") + "&c&"+cotizacion.folio;
                    // generate a 90x90 QR code
                    qrBitmap = new BarcodeEncoder().encodeBitmap(unique_ticket, BarcodeFormat.QR_CODE, 90, 90);
                    qrView = inflater.inflate( R.layout.ticket_qr, null, false );
                    height += 120;
                    final ImageView image_qr = qrView.findViewById( R.id.image_qr );
                    image_qr.setImageBitmap( qrBitmap );
                }catch (Exception err){
                    err.printStackTrace();
                    qrView = null;
                }
            }

            // footer text
            StaticLayout footerLayout = null;
            final String textoFinal = AppConfig.getTextoFinal( context );
            if( !ValidarInput.isBlank( textoFinal ) )
            {
                textPaint.setTextSize( 9 );
                // Width 150 drawn at x = 35 centres the footer: (220 - 150) / 2 = 35.
                footerLayout = new StaticLayout(textoFinal, textPaint, 150, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
                height = PdfHelper.advanceByLayout(footerLayout, 10, height);
            }

            height += 30;

            // The page height is fixed here from the running total above. Every amount added to
            // height must match what the drawing below advances cursorY by: 55 for the table
            // header, 42 per row, 60 for the total and 120 for the QR block. A mismatch clips the
            // ticket or leaves blank paper.
            this.pageInfo = PdfHelper.createPageInfo(w, height, 1);
            this.page = this.document.startPage(this.pageInfo);
            this.canvas = this.page.getCanvas( );

            cursorY += ymargin;

            if(headerView != null)
            {
                headerView.measure(w, heightLogo);
                headerView.layout(0, 0, w, heightLogo);
                canvas.save();
                canvas.translate(0, cursorY);
                headerView.draw(canvas);
                cursorY += heightLogo;
                canvas.restore();
            }

            if(nombreStaticLayout != null)
                drawLayout(20, nombreStaticLayout);

            if(contactosStaticLayout != null)
                drawLayout(20, contactosStaticLayout);

            if(infoStaticLayout != null)
            {
                drawLine( ymargin , cursorY, w - ymargin, cursorY);
                drawLayout(ymargin, infoStaticLayout);
            }

            if(infoStaticLayoutAdic != null)
            {
                drawLine( ymargin , cursorY, w - ymargin, cursorY);
                drawLayout(ymargin, infoStaticLayoutAdic);
            }

            // horizontal line
            drawLine( ymargin , cursorY, w - ymargin, cursorY);
            drawLayout(ymargin, usuarioStaticLayout);

            tableHeaderView.measure(w, 55);
            tableHeaderView.layout(0, 0, w, 55);
            canvas.save();
            canvas.translate(0, cursorY);
            tableHeaderView.draw(canvas);
            cursorY += 55;
            canvas.restore();

            // table content
            for (int i = 0; i < items.size(); i++) {
                final VentaProducto p = items.get(i);
                ((TextView) tableRowView.findViewById(R.id.cantidad)).setText(decimalFormat.format.format(p.cantidad));
                ((TextView) tableRowView.findViewById(R.id.descripcion)).setText(p.nombre);
                ((TextView) tableRowView.findViewById(R.id.precio)).setText(decimalFormat.format.format(p.pVenta));
                ((TextView) tableRowView.findViewById(R.id.monto)).setText(decimalFormat.format.format(p.subtotal));

                canvas.save();
                canvas.translate(0, cursorY);
                tableRowView.draw(canvas);
                canvas.restore();

                cursorY += 42;
            }

            final TextView textViewTotal = totalRowView.findViewById(R.id.ticket_total);
            ViewHelper.setTextConcat(currencySymbol, decimalFormat.format.format(total), textViewTotal);
            totalRowView.measure(w, 60);
            totalRowView.layout(0, 0, w, 60);
            canvas.save();
            canvas.translate(0, cursorY);
            totalRowView.draw(canvas);
            cursorY += 60;
            canvas.restore();

            if(qrView != null)
            {
                qrView.measure(w, 100);
                qrView.layout(0, 0, w, 100);
                canvas.save();
                // The QR view is 100 tall and is drawn 20 below the cursor. Together these use the
                // 120 points reserved for it.
                canvas.translate(0, cursorY + 20);
                qrView.draw(canvas);
                cursorY += 120;
                canvas.restore();
            }

            if( footerLayout != null )
            {
                canvas.save( );
                canvas.translate(35, cursorY + 10);
                footerLayout.draw( this.canvas );
                canvas.restore( );
                cursorY = PdfHelper.advanceByLayout(footerLayout, 10, cursorY);
            }

            return writeDocument( PdfHelper.finishPage(document, page)
                               .append(context.getString(R.string.ticket_archivo))
                               .append("_ticker.pdf")
                               .toString());

        } // compact format
        else {

            // This is the baseline of the title line. drawText positions below are baselines, so
            // text sits above cursorY.
            this.cursorY = 15;

            final String nombre = AppConfig.getNegocio(context);
            final String contacto = AppConfig.getContacto(context);
            final String correo = AppConfig.getCorreo(context);
            final String phone = AppConfig.getTelefono(context);
            final String infoAdic = AppConfig.getInfoAdicional(context);
            // These settings are compared with equals below, so this branch expects non-null
            // strings.
            final boolean mostrarCliente = AppConfig.getUseInfoCliente(context);
            final boolean addLogo = AppConfig.getAddLogoTicker(context);

            // page height
            int height;
            // A name under 32 characters is drawn on one bold line. Longer names go into a
            // wrapping TextView, which is why they reserve 10 more points.
            if(!nombre.equals("")){
                if(nombre.length() < 32)
                    height = 140;
                else
                    height = 150;
            }else{
                height = 125;
            }
            if(!contacto.equals("")) height += 14;
            if(!correo.equals("")) height += 14;
            if(!phone.equals("")) height += 14;

            StaticLayout infoStaticLayout = null;
            if(!infoAdic.equals(""))
            {
                final TextPaint infoPaint = new TextPaint();
                infoPaint.setTextSize(8);
                infoStaticLayout = new StaticLayout(infoAdic, infoPaint, 210, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
                height = PdfHelper.advanceByLayout(infoStaticLayout, height, 10);
            }

            height += items.size() * 35;
            if(!nombreCliente.equals("")) height += 21;

            StaticLayout infoStaticLayoutAdic = null;
            if(!infoAdicional.equals(""))
            {
                final TextPaint infoPaint = new TextPaint();
                infoPaint.setTextSize(8);
                infoStaticLayoutAdic = new StaticLayout(cotizacion.infoAdicional, infoPaint, 210, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
                height = PdfHelper.advanceByLayout(infoStaticLayoutAdic, 10, height);
            }else{
                height += 5;
            }

            Cliente cliente = null;
            if(mostrarCliente)
            {
                final int idCliente = cotizacion.idCliente;
                // An id of 0 means no linked customer. No lookup is made, and no address or phone
                // lines are reserved.
                if(idCliente != 0) cliente = Cliente.findByFolio(context, idCliente);
                if(cliente != null && !cliente.getTelefono().equals("")) height += 15;
                if(cliente != null && !cliente.getDireccion().equals("")) height += 15;
            }

            Bitmap logo = null;
            if(addLogo)
            {
                logo = ToolsImage.loadImage(context, "logo", "logo");
                // Matches the 100 points the cursor advances by when the logo is drawn.
                if(logo != null) height += 100;
            }

            height += 50;

            // Compact pages are 219 points wide. The height is an estimate built up above, not a
            // measurement, so each block drawn below must stay within the amount reserved for it.
            this.pageInfo = PdfHelper.createPageInfo(219, height, 1);
            this.page = this.document.startPage(this.pageInfo);
            this.canvas = this.page.getCanvas( );

            // The shared paint keeps its size and typeface, so each block sets its own before
            // drawing, and bold is switched back to normal right after use.
            paint.setTextSize(10);
            canvas.drawText(context.getString(R.string.quote), 5, cursorY, paint);
            cursorY = (int) PdfHelper.advanceY(paint, 20, cursorY);

            // logo
            if(logo != null)
            {
                View logo_view = PdfHelper.createImageView(context, logo);
                logo_view.layout(0, 0, 200, 80);
                canvas.save();
                canvas.translate(9, cursorY);
                logo_view.draw(canvas);
                canvas.restore();
                cursorY += 100;
            }

            // business name, centered
            if(!nombre.equals("")){
                if(nombre.length() < 32) {
                    paint.setTextSize(10);
                    paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                    final float textWidth = paint.measureText(nombre);
                    // 105 is the centre of the 210-point text area, so the name is centred on its
                    // measured width.
                    canvas.drawText(nombre, 105 - textWidth / 2, cursorY, paint);
                    cursorY = (int) PdfHelper.advanceY(paint, 5, cursorY);
                    paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
                }else{
                    TextView tvNombre = PdfHelper.createTextView(context, nombre, 0, 9, Color.BLACK);
                    final float textWidth = tvNombre.getPaint().measureText(nombre);
                    // Names wider than 200 points are left-aligned at x = 5 instead of centred, so
                    // they do not start off the page.
                    final float x = textWidth < 200 ? 105 - textWidth / 2 : 5;
                    tvNombre.layout(0, 0, 210, 20);
                    canvas.save();
                    // The TextView draws from its top edge while drawText uses a baseline, hence
                    // the 10-point lift.
                    canvas.translate(x, cursorY - 10);
                    tvNombre.draw(canvas);
                    canvas.restore();
                    cursorY += 25;
                }
            }

            if(!contacto.equals("")){
                // Contacts of 40 characters or more drop to size 8 to fit the width.
                if(contacto.length() < 40)
                    paint.setTextSize(9);
                else
                    paint.setTextSize(8);
                canvas.drawText(contacto, 5, cursorY, paint);
                cursorY = (int) PdfHelper.advanceY(paint, 5, cursorY);
            }

            if(!correo.equals("")){
                paint.setTextSize(9);
                canvas.drawText(correo, 5, cursorY, paint);
                cursorY = (int) PdfHelper.advanceY(paint, 5, cursorY);
            }

            if(!phone.equals("")){
                paint.setTextSize(9);
                canvas.drawText(context.getString(R.string.telefono) + ": " + phone, 5, cursorY, paint);
                cursorY = (int) PdfHelper.advanceY(paint, 5, cursorY);
            }

            if(infoStaticLayout != null)
            {
                canvas.save();
                canvas.translate(5, cursorY - 10);
                infoStaticLayout.draw(canvas);
                canvas.restore();
                cursorY = PdfHelper.advanceByLayout(infoStaticLayout, cursorY, 10);
            }

            if(infoStaticLayoutAdic != null)
            {
                canvas.save();
                canvas.translate(5, cursorY - 10);
                infoStaticLayoutAdic.draw(canvas);
                canvas.restore();
                cursorY = PdfHelper.advanceByLayout(infoStaticLayoutAdic, 10, cursorY);
            }

            // customer
            paint.setTextSize(8);
            canvas.drawText(context.getString(R.string.customer), 5, cursorY, paint);
            cursorY = (int) PdfHelper.advanceY(paint, 1, cursorY);
            canvas.drawText(nombreCliente, 5, cursorY, paint);
            cursorY = (int) PdfHelper.advanceY(paint, 5, cursorY);

            if(mostrarCliente && cliente != null)
            {
                if(!cliente.getDireccion().equals("")){
                    paint.setTextSize(7);
                    canvas.drawText(cliente.getDireccion(), 5, cursorY, paint);
                    cursorY = (int) PdfHelper.advanceY(paint, 5, cursorY);
                }
                if(!cliente.getTelefono().equals("")){
                    paint.setTextSize(7);
                    canvas.drawText(context.getString(R.string.telefono) + ": " + cliente.getTelefono(), 5, cursorY, paint);
                    cursorY = (int) PdfHelper.advanceY(paint, 5, cursorY);
                }
            }

            // dates
            cursorY += 10;
            paint.setTextSize(8);
            canvas.drawText(context.getString(R.string.date) + ":  " + saleDate, 5, cursorY, paint);
            cursorY = (int) PdfHelper.advanceY(paint, 5, cursorY);
            canvas.drawText(context.getString(R.string.expiration_date) + ":  " + expirationDate, 5, cursorY, paint);

            // Three 69-point columns start at x = 5, 74 and 143 (69 * 2 + 5). The last one ends at
            // 212, inside the 219-point page. 205 is the width for the wrapped description.
            final int[] columnas = {205, 69};
            cursorY += 20;

            // items header
            paint.setTextSize(7);
            drawAlignedText(canvas, columnas[1], context.getString(R.string.cantidad).toUpperCase(), 5, cursorY, 3);
            drawAlignedText(canvas, columnas[1], ViewHelper.concat4(context.getString(R.string.precio).toUpperCase(), "(", currencySymbol, ")"), columnas[1] + 5, cursorY, 3);
            drawAlignedText(canvas, columnas[1], ViewHelper.concat4(context.getString(R.string.subtotal).toUpperCase(), "(", currencySymbol, ")"), columnas[1] * 2 + 5, cursorY, 3);
            cursorY = (int) PdfHelper.advanceY(paint, 10, cursorY);

            // items
            paint.setTextSize(9);
            for (int i = 0; i < items.size(); i++) {
                final VentaProducto cp = items.get(i);
                final String description = cp.nombre;
                // Descriptions of 39 characters or more are drawn at size 7 instead of 9 to fit
                // the 205-point column.
                if( description.length() < 39 )
                    drawWrappedText(canvas, false, 18, description, 9, columnas[0], 5, cursorY - 7, 0, 0);
                else
                    drawWrappedText(canvas, false, 18, description, 7, columnas[0], 5, cursorY - 7, 0, 0);

                // The description takes its own line, and quantity, price and amount go on the
                // line below it. Each item reserves 35 points in the height estimate for these two
                // lines.
                cursorY = (int) PdfHelper.advanceY(paint, 10, cursorY);
                drawAlignedText(canvas, columnas[1], decimalFormat.format.format(cp.cantidad), 5, cursorY, 3);
                drawAlignedText(canvas, columnas[1], decimalFormat.format.format(cp.pVenta), columnas[1] + 5, cursorY, 3);
                drawAlignedText(canvas, columnas[1], decimalFormat.format.format(cp.subtotal), columnas[1] * 2 + 5, cursorY, 3);
                cursorY = (int) PdfHelper.advanceY(paint, 7, cursorY);
            }

            // total
            paint.setTextSize(9);
            cursorY = (int) PdfHelper.advanceY(paint, 15, cursorY);
            // The label string is a format that takes the currency symbol as its argument. The
            // label spans x 5 to 114, and the bold total starts at 114.
            drawAlignedText(canvas, 109, String.format(context.getString(R.string.total_moneda).toUpperCase(), currencySymbol), 5, cursorY, 2);
            paint.setTextSize(10);
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            drawAlignedText(canvas, 110, decimalFormat.format.format(total), 114, cursorY, 1);
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));

            return writeDocument( PdfHelper.finishPage(document, page)
                                    .append(context.getString(R.string.ticket_archivo))
                                    .append("_ticker.pdf")
                                    .toString());
        }
    }

    /**
     * Creacion del documento PDF de resumen
     * @param lista lista de reportes
     * @param esVenta determina el titulo de la primera columna
     * @return objeto File del PDF
     */
    public final File createSummaryPdf(final List<EntidadResumen> lista, boolean esVenta) throws IOException {

        this.cursorY = 60;
        final Context context = this.context;
        final String nombre = AppConfig.getNegocio(context);

        // 595 x 842 points is an A4 page.
        this.pageInfo = PdfHelper.createPageInfo(595, 842, 1);
        this.page = document.startPage(pageInfo);
        this.canvas = page.getCanvas( );

        // set font
        this.paint.setTextSize(12);

        if(!nombre.equals("")){
            if(nombre.length() < 32) {
                paint.setTextSize(20);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT,Typeface.BOLD));
                canvas.drawText(nombre, 30, cursorY, paint);
                cursorY = (int) PdfHelper.advanceY(paint, 20, cursorY);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            }else{
                TextView tvnombre= PdfHelper.createTextView(context, nombre, 0, 17, Color.BLACK);
                tvnombre.setTypeface(null, Typeface.BOLD);
                tvnombre.layout(0, 0, 350, 45);
                canvas.save();
                canvas.translate(30, cursorY - 10);
                tvnombre.draw(canvas);
                canvas.restore();
                cursorY += 65;
            }
        }

        paint.setTextSize(13);

        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Today's date in yyyy-MM-dd with Locale.US, so the digits do not depend on the device
        // locale.
        canvas.drawText((context.getString(R.string.new_transaction)).toUpperCase() + format.format(Calendar.getInstance().getTime()), 30, cursorY, paint);

        // logo
        final Bitmap logo = ToolsImage.loadImage( context, "logo", "logo" );
        if( logo != null )
        {
            final View logo_view = PdfHelper.createImageView( context, logo );
            logo_view.layout(0, 0, 100, 100);
            canvas.save( );
            // The logo sits at a fixed spot in the top right, independent of cursorY. The cursor
            // then skips 110 points to clear it, or 80 when there is no logo.
            canvas.translate(435, 60);
            logo_view.draw(canvas);
            cursorY += 110;
            canvas.restore( );
        }else{
            cursorY += 80;
        }

        // One 205-point label column and three 110-point money columns start at x = 30, 235, 345
        // and 455. The last ends at 565, leaving a 30-point margin on the 595-point page.
        final int[] columnas = { 205, 110 };

        // table header
        paint.setTextSize(7);
        drawCell(canvas, columnas[0], context.getString(esVenta ? R.string.customer : R.string.storage), 30, cursorY, 1);
        drawCell(canvas, columnas[1], ViewHelper.concat3(context.getString(R.string.subtitle_sales), " ", currencySymbol), 30 + columnas[0], cursorY, 3);
        drawCell(canvas, columnas[1], ViewHelper.concat3(context.getString(R.string.amount_collected), " ", currencySymbol), 30 + columnas[0] + columnas[1], cursorY, 3);
        drawCell(canvas, columnas[1], ViewHelper.concat3(context.getString(R.string.balance), " ", currencySymbol), 30 + columnas[0] + (columnas[1]*2), cursorY, 3);

        cursorY += 20;


        paint.setTextSize(8.0f);
        for (int i = 0; i < lista.size(); i++) {

            // Runs before each row, so the row is drawn on the page and at the cursor position
            // this call leaves.
            startNewPageIfFull( );

            final EntidadResumen resumen = lista.get(i);
            final String descripcion = resumen.nombre;
            // Descriptions of 35 characters or more use size 7 instead of 8 to fit the 205-point
            // column.
            if( descripcion.length() < 35 )
                drawWrappedText(canvas,true, 20, descripcion, 8, columnas[0], 30, cursorY, 5, 6);
            else
                drawWrappedText(canvas, true,  20, descripcion, 7, columnas[0], 30, cursorY, 5, 6);

            // venta
            drawCell(canvas, columnas[1], decimalFormat.format.format(resumen.total), columnas[0] + 30, cursorY, 3);
            // pago
            drawCell(canvas, columnas[1], decimalFormat.format.format(resumen.pagado), columnas[0] + 30 + columnas[1], cursorY, 3);
            // balance
            drawCell(canvas, columnas[1], decimalFormat.format.format(resumen.total - resumen.pagado), columnas[0] + 30 + (columnas[1] * 2), cursorY, 3);

            cursorY += 20;
        }

        // building file name
        final StringBuilder fileOutputPath = PdfHelper.finishPage(document, page);
        fileOutputPath.append( context.getString(R.string.subtitle_inventory) );
        fileOutputPath.append( ".pdf" );

        return writeDocument(fileOutputPath.toString());
    }

    /**
     * Escribir documento en disco
     */
    public final File writeDocument(final String fileName) throws IOException
    {
        final Context context = this.context;
        // Files go under the app's own external Documents directory, which needs no storage
        // permission.
        final File documentDirectory = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        documentDirectory.mkdirs();
        final File outputFile = new File(documentDirectory, fileName);
        // Write the document content
        OutputStream os = new FileOutputStream(outputFile);
        document.writeTo(os);
        // Closing the document here means each ReportePDF writes exactly one file. A later create
        // call on the same instance would start a page on a closed PdfDocument, which throws.
        document.close();
        os.close();
        return outputFile;
    }

    /**
     * Page width in PDF points. Content is laid out within about 210 of it, from x=5.
     */
    private final static int TICKET_WIDTH = 219;
    /**
     * Splits the total rows into a label half (from x=5) and a value half (from x=114).
     */
    private final static int PAGE_WIDTH_HALF = 110;
    private final static String SPACER2 = "     ";

    // -------- Reporte de tickers de ventas ---------------

    public final void drawSaleTicket(Venta venta, List<Evento> productList) throws IOException {
        // Comprobar tipo de diseño del recibo
        if (AppConfig.getDisenoRecibo(context) == 2) {
            // Design 2 is handled entirely by printSaleTicket. Nothing below runs for it.
            printVenta(venta, productList);
            return;
        }

        // Reset because cursorY is shared state. The first text baseline is at 15.
        cursorY = 15;

        final List<VentaProducto> productos = venta.productos;
        final String referencia = venta.direccion;

        // Obtener información de la pagina del negocio
        String negocio        = AppConfig.getNegocio(context);
        String contacto       = AppConfig.getContacto(context);
        String correo         = AppConfig.getCorreo(context);
        String telefono       = AppConfig.getTelefono(context);
        String infoAdicional  = AppConfig.getInfoAdicional(context);
        boolean stamp_logo    = AppConfig.getAddLogoTicker(context);
        boolean stamp_info    = AppConfig.getUseInfoCliente(context);
        boolean stamp_status  = AppConfig.getStatusRecibo(context);

        // Itera y calcula el tamaño de la página
        // segun la cantidad de elementos son mostrados
        int page_length = 125; // 125 px por defectos
        StaticLayout labelInfo = null;

        // Calcular el tamaño del encabezado
        if (!negocio.equals("")) {
            // This replaces the 125 default rather than adding to it. Names of 32 or more
            // characters wrap in a TextView, so they get 10 more.
            page_length = negocio.length() < 32 ? 140 : 150;
        }
        if (!contacto.equals("")) {
            page_length += 14;
        }
        if (!correo.equals("")) {
            page_length += 14;
        }
        if (!telefono.equals("")) {
            page_length += 14;
        }

        // Obtener info adicional (si no esta vacio)

        if (!infoAdicional.equals("")) {
            TextPaint textPaint = new TextPaint();
            textPaint.setTextSize(8);
            labelInfo = new StaticLayout(
                    infoAdicional,
                    textPaint, 210, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);
            page_length = PdfHelper.advanceByLayout(labelInfo, page_length, 10);
        }

        // agregar 35 px por cada producto en la lista
        page_length += (productos.size() * 35);

        // Calcular el tamaño del pie
        if (venta.status == 2) {
            // Status 2 draws two extra rows (amount paid and balance), so it reserves 70 instead
            // of 20.
            page_length += 70;
        } else {
            page_length += 20; // Datos del pie
        }

        final StaticLayout leyenda;
        final StaticLayout direccion;
        final Bitmap logo;
        final Cliente cliente;

        // Obtener información del cliente
        if (venta.idCliente > 0) {
            // There is no lookup for ids of 0 or less. cliente stays null and is null-checked
            // everywhere it is used.
            cliente = Cliente.findByFolio(context, venta.idCliente);
        } else cliente = null;

        // Calcula el tamaño para algunas opciones antes de impirmir
        if (venta.etiqueta != null && !venta.etiqueta.equals("")) {
            TextPaint textPaint = new TextPaint();
            textPaint.setTextSize(8);
            leyenda = new StaticLayout(
                    venta.etiqueta,
                    textPaint, 210, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);

            page_length = PdfHelper.advanceByLayout(leyenda, page_length, 10);
        } else leyenda = null;

        if (!referencia.equals("")) {
            page_length += 21;
        }

        // Must use the same condition as the drawing block at 277, or the reserved height and the
        // drawn content drift apart.
        if (cliente != null && stamp_info) {
            if (!cliente.getTelefono().equals("")) {
                page_length += 8;
            }
            if (!cliente.getCorreo().equals("")) {
                page_length += 8;
            }
            // Reserved for the client block even when it has no phone, email or address.
            page_length += 10;
            // Incrementar el tamaño del cliente con la direccion
            if (!cliente.getDireccion().equals("")) {
                TextPaint textPaint = new TextPaint();
                textPaint.setTextSize(7);
                direccion = new StaticLayout(
                        cliente.getDireccion(),
                        textPaint, 210, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);
                // Uses the laid-out height, so a long address that wraps to several lines reserves
                // each line.
                page_length += direccion.getHeight();
            } else direccion = null;
        } else direccion = null;

        // Incrementar el tamaño de la página con la información de status
        if (stamp_status) { page_length += 25; }

        page_length += 10; // final

        // Obtener logotipo
        if (stamp_logo) {
            // Si no existe una imagen del logo, entonces no se agregara
            logo = ToolsImage
                    .loadImage(context, "logo", "logo");
            if (logo != null) {
                // Space is reserved only when an image actually loaded. The drawing step checks
                // logo for null the same way.
                page_length += 100;
            }
        } else logo = null;

        // The page height is now final. Nothing below can grow it.
        pageInfo = PdfHelper.createPageInfo(TICKET_WIDTH, page_length, 1);
        page     = document.startPage(pageInfo);
        canvas   = page.getCanvas();

        // Iniciar sesion de escritura
        paint.setTextSize(8);
        // Agregar una leyenda a la pagina
        canvas.drawText(context.getString(R.string.app_subname), 5, cursorY, paint);
        cursorY = (int) PdfHelper.advanceY(paint, 20, cursorY);

        // Ajustar imagen del logo
        View logo_image = null;
        if ( logo != null ) {
            logo_image = PdfHelper.createImageView(context, logo);
            // The logo is laid out in a 200x80 box and drawn from x=9.
            logo_image.layout(0, 0, 200, 80);
            // Agregar logotipo al lienzo
            canvas.save();
            // translate/restore keeps the offset from leaking into later drawText calls.
            canvas.translate(9, cursorY);
            logo_image.draw(canvas);
            canvas.restore();
            cursorY += 110;
        }

        // Agregando información del negocio (primera parte)
        if (!negocio.equals("")) {

            if (negocio.length() < 32) {
                paint.setTextSize(10);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                float x_size = paint.measureText(negocio);
                // Centers on x=105. A name measuring 80 wide starts at 65.
                canvas.drawText(negocio, 105f - (x_size / 2f), cursorY, paint);
                cursorY = (int) PdfHelper.advanceY(paint, 5, cursorY);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            } else {
                TextView l_negocio = PdfHelper.createTextView(context, negocio, 0, 9, Color.BLACK);
                float x_size = l_negocio.getPaint().measureText(negocio);
                float x_pos  = 5;

                // Names 200 or wider would start at 5 or less if centered, so they stay at the
                // left margin.
                if (x_size < 200) {
                    x_pos = 105f - (x_size / 2f);
                }

                l_negocio.layout(0, 0, 210, 20);

                // Agregar al lienzo
                canvas.save();
                // drawText positions by baseline while a View draws from its top. Shifting up 10
                // keeps it in line with the surrounding text. The same offset is used for the
                // StaticLayouts below.
                canvas.translate(x_pos, cursorY - 10);
                l_negocio.draw(canvas);
                canvas.restore();

                // This fixed advance assumes the long name fits the 20-high layout box.
                cursorY += 25;
            }
        }

        // Agregando información del negocio (segunda parte)
        if (!contacto.equals("")) {
            // Contacts of 40 or more characters drop to size 8 to fit the width.
            if (contacto.length() < 40) {
                paint.setTextSize(9);
            } else {
                paint.setTextSize(8);
            }
            canvas.drawText(contacto, 5, cursorY, paint);
            cursorY = (int) PdfHelper.advanceY(paint, 5, cursorY);
        }

        if (!correo.equals("")) {
            paint.setTextSize(9);
            canvas.drawText(correo, 5, cursorY, paint);
            cursorY = (int) PdfHelper.advanceY(paint, 5, cursorY);
        }

        if (!telefono.equals("")) {
            paint.setTextSize(9);
            canvas.drawText(context.getString(R.string.app_str_phone) + ": " + telefono, 5, cursorY, paint);
            cursorY = (int) PdfHelper.advanceY(paint, 5, cursorY);
        }

        if (labelInfo != null) {
            canvas.save();
            canvas.translate(5, cursorY - 10);
            labelInfo.draw(canvas);
            canvas.restore();
            cursorY += labelInfo.getHeight();
        }

        cursorY += 10;

        if (leyenda != null) {
            canvas.save();
            canvas.translate(5, cursorY - 10);
            leyenda.draw(canvas);
            canvas.restore();
            // Advances with the same call used when sizing at 129, so both passes stay in step.
            cursorY = PdfHelper.advanceByLayout(leyenda, cursorY, 10);
        }

        paint.setTextSize(8);
        // Agregando referencia del NS
        if (!referencia.equals("")) {
            canvas.drawText(context.getString(R.string.app_prompt_ns_complement), 5, cursorY, paint);
            cursorY = (int) PdfHelper.advanceY(paint, 2, cursorY);
            canvas.drawText(referencia, 5, cursorY, paint);
            cursorY = (int) PdfHelper.advanceY(paint, 5, cursorY);
        }

        // Agregar la informacion del cliente
        if (cliente != null && stamp_info) {
            if (!cliente.getCorreo().equals("")) {
                paint.setTextSize(7);
                canvas.drawText(cliente.getCorreo(), 5, cursorY, paint);
                cursorY = (int) PdfHelper.advanceY(paint, 5, cursorY);
            }
            if (!cliente.getTelefono().equals("")) {
                paint.setTextSize(7);
                canvas.drawText(context.getString(R.string.app_str_phone) + ": " + cliente.getTelefono(), 5, cursorY, paint);
                cursorY = (int) PdfHelper.advanceY(paint, 5, cursorY);
            }
            if (direccion != null) {
                canvas.save();
                canvas.translate(5, cursorY - 10);
                direccion.draw(canvas);
                canvas.restore();
                cursorY += direccion.getHeight();
            }
        }

        // Agregar información general de la venta
        cursorY += 10;
        paint.setTextSize(9);
        // Folio and date share one line, separated by SPACER2.
        canvas.drawText(
                context.getString(R.string.app_str_folio) + " " + venta.folio + SPACER2 +
                        context.getString(R.string.app_str_date) + " " + venta.fecha,
                5, cursorY, paint
        );

        // Agregar al lienzo el status de la impresion
        if (stamp_status) {
            cursorY += 15;
            paint.setTextSize(10);
            // Status 1 prints app_str_paydet. Every other status prints app_str_zero_pays.
            canvas.drawText(ViewHelper.concat2(
                    "Status:  ",
                    context.getString(
                            venta.status == 1 ? R.string.app_str_paydet : R.string.app_str_zero_pays
                    ).toUpperCase()
            ), 5, cursorY, paint);
        }

        // Ancho de la descripción y ancho de cada columna
        final int[] sizes = new int[] {
                205,
                69
        };

        cursorY += 15;
        paint.setTextSize(7);
        cursorY = (int) PdfHelper.advanceY(paint, 5, cursorY);

        // Encabezados de las columnas
        drawAlignedText(canvas, sizes[1], context.getString(R.string.app_str_desc_field).toUpperCase(), 5, cursorY,
                3);
        drawAlignedText(canvas, sizes[1], ViewHelper.concat4(
                context.getString(R.string.app_str_price_field).toUpperCase(),
                "(", currencySymbol, ")"
        ), sizes[1] + 5, cursorY, 3);
        drawAlignedText(canvas, sizes[1], ViewHelper.concat4(
                context.getString(R.string.app_str_import_field).toUpperCase(),
                "(", currencySymbol, ")"
        ), sizes[1] * 2 + 5, cursorY, 3);

        cursorY = (int) PdfHelper.advanceY(paint, 10, cursorY);
        paint.setTextSize(9);

        // Mostrar todos los elementos de la venta
        for (int i = 0, il = productos.size(); i < il; i++) {
            final VentaProducto elemento = productos.get(i);

            // Obtener descripción
            final String desc = elemento.nombre;
            final int length = desc.length();

            // Descripciones largas se imprimen con letra mas chica
            if (length < 39) {
                // Drawn 7 above the cursor. The numbers row is then placed below it.
                drawWrappedText(
                        canvas, false, 18,
                        desc, 9, sizes[0],
                        5,
                        cursorY - 7, 0, 0
                );
            } else {
                drawWrappedText(
                        canvas, false, 18,
                        desc, 7, sizes[0],
                        5,
                        cursorY - 7, 0, 0
                );
            }

            cursorY = (int) PdfHelper.advanceY(paint, 10, cursorY);
            drawAlignedText(canvas, sizes[1], decimalFormat.format.format(elemento.cantidad), 5, cursorY, 3);
            drawAlignedText(canvas, sizes[1], decimalFormat.format.format(elemento.pVenta), sizes[1] + 5, cursorY, 3);
            drawAlignedText(canvas, sizes[1], decimalFormat.format.format(elemento.subtotal), sizes[1] * 2 + 5, cursorY, 3);

            cursorY = (int) PdfHelper.advanceY(paint, 7, cursorY);
        }

        // Mostrar el total
        paint.setTextSize(9);
        cursorY = (int) PdfHelper.advanceY(paint, 15, cursorY);
        // The label uses PAGE_WIDTH_HALF - 1 so it does not touch the value half at 114.
        drawAlignedText(canvas, PAGE_WIDTH_HALF - 1, String.format(
                context.getString(R.string.app_prompt_total).toUpperCase(),
                currencySymbol
        ), 5, cursorY, 2);
        paint.setTextSize(10);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        drawAlignedText(canvas, PAGE_WIDTH_HALF, decimalFormat.format.format(venta.total),
                PAGE_WIDTH_HALF + 4, cursorY, 1);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));

        cursorY = (int) PdfHelper.advanceY(paint, 2, cursorY);
        if (venta.status == 2) {
            // The amount paid is the sum of the "p" field of every object in venta.pagos. An empty
            // array gives 0, so the balance equals the total.
            float total_pago = 0;
            // Obtener pagos de la venta antes de imprimir
            try {
                final JSONArray payments = new JSONArray(venta.pagos);
                for (int i = 0, il = payments.length(); i < il; i++) {
                    JSONObject pago = payments.getJSONObject(i);
                    total_pago += (float) pago.getDouble("p");
                }
            } catch (JSONException e) {
                // On a parse error the loop stops. total_pago keeps only what was summed before
                // the failure, and the balance below uses that partial sum.
                e.printStackTrace();
            }
            // Mostrar el total de los pagos realizados
            paint.setTextSize(9);
            drawAlignedText(canvas, PAGE_WIDTH_HALF - 1, String.format(
                    context.getString(R.string.app_str_name6).toUpperCase(),
                    currencySymbol
            ), 5, cursorY, 2);
            paint.setTextSize(10);
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            drawAlignedText(canvas, PAGE_WIDTH_HALF, decimalFormat.format.format(total_pago),
                    PAGE_WIDTH_HALF + 4, cursorY, 1);
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));

            cursorY = (int) PdfHelper.advanceY(paint, 2, cursorY);
            paint.setTextSize(9);
            drawAlignedText(canvas, PAGE_WIDTH_HALF - 1, String.format(
                    context.getString(R.string.app_str_name8).toUpperCase(),
                    currencySymbol
            ), 5, cursorY, 2);
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            paint.setTextSize(10);
            // If the payments exceed the total, this prints a negative balance.
            drawAlignedText(canvas, PAGE_WIDTH_HALF, decimalFormat.format.format(venta.total - total_pago),
                    PAGE_WIDTH_HALF + 5, cursorY, 1);
        }

    // Salir de la sesión y guardar el pdf
        final String filePath;
        // The file name is the builder returned by finishPage plus app_str5 and "_ticker.pdf".
        filePath = PdfHelper.finishPage(document, page)
            .append(context.getString(R.string.app_str5))
            .append("_ticker.pdf")
            .toString();

    // Guardar el documento
        final File fileDir = writeDocument(filePath);
        // Without a client, the dialog receives empty strings instead of null for email and phone.
        showShareDialog(
                fileDir,
                context.getString(R.string.app_str_send_to_labs),
                (cliente == null) ? "" : cliente.getCorreo(),
                (cliente == null) ? "" : cliente.getTelefono(),
                venta.buildTicket(context)
        );
    }



    /**
     * Imprimir Venta en PDF
     * @param venta - Venta a imprimir
     * @param pagos - Pagos programados de la venta
     * @throws IOException
     */
    public final void printVenta(Venta venta, List<Evento> pagos)  throws IOException
    {
        textPaint.setTextSize(12);

        String NOMBRE_NEGOCIO = AppConfig.getNegocio(context);
        String CONTACTO = AppConfig.getContacto(context);
        String CORREO = AppConfig.getCorreo(context);
        String TELEFONO = AppConfig.getTelefono(context);
        String MENSAJE_SALUDO = AppConfig.getInfoAdicional(context);

        Bitmap logotipo = null;
        View vwLogotipo = null;
        int altoBitmap = 0;
        // Alto acumulado de la pagina, con margen superior de 10
        int altoTotal = 10;
        int altoCantiCaja;

        if(AppConfig.getAddLogoTicker(context))
        {
            logotipo = ToolsImage.loadImage(context, "logo", "logo");

            if(logotipo != null)
            {
                vwLogotipo = LayoutInflater.from(context).inflate(R.layout.layout_logo_negocio, null, false);

                ImageView imgLogotipo = vwLogotipo.findViewById(R.id.imgLogotipo);
                imgLogotipo.setImageBitmap(logotipo);

                altoBitmap += 160;
                altoTotal += 160;
            }
        }

        StaticLayout layNegocio = null;

        if(!ValidarInput.isBlank(NOMBRE_NEGOCIO))
        {
            // Without a logo, the business name is built from a "\n" piece and the name, instead
            // of the bare name.
            layNegocio = createLayout(ViewHelper.concat2(altoBitmap == 0 ? ViewHelper.concat2("\n", NOMBRE_NEGOCIO) : NOMBRE_NEGOCIO, "\n"),
                    15, 180, Layout.Alignment.ALIGN_CENTER);

            altoTotal += layNegocio.getHeight();
        }

        StringBuilder contacto = new StringBuilder("");

        if(!ValidarInput.isBlank(CONTACTO))
            contacto.append(CONTACTO).append("\n");

        if(!ValidarInput.isBlank(CORREO))
            contacto.append(CORREO).append("\n");

        if(!ValidarInput.isBlank(TELEFONO))
            contacto.append(TELEFONO).append("\n");

        StaticLayout layContacto = null;

        if(!ValidarInput.isBlank(contacto.toString()))
        {
            layContacto = createLayout(contacto.toString(), 11, 180, Layout.Alignment.ALIGN_CENTER);
            altoTotal += layContacto.getHeight();
        }

        StaticLayout layEncabezado = null;

        if(!ValidarInput.isBlank(MENSAJE_SALUDO))
        {
            layEncabezado = createLayout(ViewHelper.concat3("\n",
                    MENSAJE_SALUDO, "\n"), 10, 200, Layout.Alignment.ALIGN_NORMAL);
            altoTotal += layEncabezado.getHeight();
        }


        int idCliente = venta.idCliente;
        String FOLIO = String.valueOf(venta.folio);
        String COMENTARIO = venta.direccion;
        List<VentaProducto> productos = venta.productos;
        Cliente cliente = null;

        if(idCliente > 0)
            cliente = Cliente.findByFolio(context, idCliente);

        StringBuilder datosAdic = new StringBuilder();

        // The comment must not be null, because equals is called on it directly.
        if(!COMENTARIO.equals(""))
        {
            datosAdic.append(context.getString(R.string.label_pdf_comentario)).append("\n").append(COMENTARIO);
        }

        if(cliente != null && AppConfig.getUseInfoCliente(context))
        {
            if(cliente.getTelefono() != null && !ValidarInput.isBlank(cliente.getTelefono()))
                datosAdic.append("\n").append(cliente.getTelefono());

            if(cliente.getCorreo() != null && !ValidarInput.isBlank(cliente.getCorreo()))
                datosAdic.append("\n").append(cliente.getCorreo());

            if(cliente.getDireccion() != null && !ValidarInput.isBlank(cliente.getDireccion()))
                datosAdic.append("\n").append(cliente.getDireccion());
        }

        StaticLayout layDatosAdic = null;

        // The extra data block gets a leading and a trailing newline to space it from its
        // neighbors.
        if(datosAdic.toString().length() > 0)
        {
            datosAdic.append("\n");

            String datosAdicionales = "\n" + datosAdic.toString();

            layDatosAdic = createLayout(datosAdicionales, 10, 200, Layout.Alignment.ALIGN_NORMAL);
            altoTotal += layDatosAdic.getHeight();
         }

        StaticLayout laySaludo = null;

        if(venta.direccion != null && !ValidarInput.isBlank(venta.direccion))
        {
            laySaludo = createLayout(ViewHelper.appendAll(new StringBuilder().append("\n"), venta.direccion, "\n"), 10, 200, Layout.Alignment.ALIGN_NORMAL);
            altoTotal += laySaludo.getHeight();
        }

        StringBuilder datosEnc = new StringBuilder();

        datosEnc.append(context.getString(R.string.label_folio_venta) + ":" + "   " + venta.folio);
        datosEnc.append("\n" + context.getString(R.string.label_pdf_folio) + "   " +  FOLIO);

        if(AppConfig.getStatusRecibo(context))
            datosEnc.append("\nStatus:   " + (venta.status == 1 ? context.getString(R.string.label_status_completada) : context.getString(R.string.label_status_en_credito)).toUpperCase());

        if(venta.fecha != null)
            datosEnc.append("\n" + context.getString(R.string.label_fecha_venta) + ":" + "   " + venta.fecha);


        StaticLayout layDetallEnc = createLayout("\n" + datosEnc + "\n",
                10, 200, Layout.Alignment.ALIGN_NORMAL);

        altoTotal += layDetallEnc.getHeight();

        View vwEncabezadoTabla = LayoutInflater.from(context).inflate(R.layout.layout_ticker_header, null, false);

        // Heights are reserved before any drawing because the page size is fixed once startPage
        // runs. Each product row is 42 and the table header is 55, matching the drawing below. For
        // example, 3 products reserve 3*42+55 = 181.
        altoTotal += 42 * productos.size() + 55;

        View vwTotal = LayoutInflater.from(context).inflate(R.layout.layout_ticker_total, null, false);

        // A credit sale (cargoAbono 2) shows extra received and remaining rows, so its totals box
        // is 100 high instead of 60. The same value is used to measure and draw the box.
        altoCantiCaja = venta.status == 2 ? 100 : 60;
        altoTotal += altoCantiCaja;
        altoTotal += 30;

        View vwQrLayout = null;

        if(AppConfig.getReciboQr(context))
        {
            try
            {
                // The QR content is '#', then the folio without hyphens, then "&v&", then the sale
                // id. For example, folio "A-12" with id 5 encodes "#A12&v&5".
                String contentEncode = "#" + FOLIO.replaceAll("-", "") + "&v" + "&" + venta.folio;

                BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                Bitmap bitmap = barcodeEncoder.encodeBitmap(contentEncode, BarcodeFormat.QR_CODE, 90, 90);

                vwQrLayout = LayoutInflater.from(context).inflate(R.layout.layout_ticker_img, null, false);
                // The QR is drawn 20 below the cursor with height 100, so 120 is reserved. This
                // height is added only after encoding succeeds, so an encoding failure leaves the
                // page height unchanged.
                altoTotal += 120;

                ImageView imgBarcode = vwQrLayout.findViewById(R.id.imgBarcode);
                imgBarcode.setImageBitmap(bitmap);
            }

            catch(Exception e) {
               e.printStackTrace();
               vwQrLayout = null;
            }
        }

        SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        boolean programarPagos = sp.getBoolean("programar_pagos", false);
        StaticLayout laProgramarPagos = null;

        int margenPaginaFin = 10;

        StaticLayout laTextoFinal = null;

        // The payment schedule appears only when the "programar_pagos" setting is on, the list has
        // entries and the sale is on credit.
        if(programarPagos && pagos != null && pagos.size() > 0 && venta.status == 2)
        {
            // This changes the shared TextPaint, and the size stays at 9 after the method returns.
            // Only the size set at the start of printVenta restores it.
            textPaint.setTextSize(9);
            laProgramarPagos = new StaticLayout(context.getString(R.string.label_programar_pagos), textPaint, 220, Layout.Alignment.ALIGN_CENTER,
                    1.0f, 0.0f, false);

            altoTotal = PdfHelper.advanceByLayout(laProgramarPagos, margenPaginaFin, altoTotal);
            altoTotal += 10;

            // Payments sit two per row, each row 35 high. For 5 payments, ceil(5/2.0) = 3 rows, so
            // 105 is reserved. Dividing by 2.0f keeps an odd last payment from being dropped.
            altoTotal += Math.ceil(pagos.size() / 2.0f) * 35;
            altoTotal += 5;
        }

        String MENSAJE_END = AppConfig.getTextoFinal(context);

        if(!ValidarInput.isBlank(MENSAJE_END))
        {
            textPaint.setTextSize(9);
            laTextoFinal = new StaticLayout(MENSAJE_END, textPaint, 150, Layout.Alignment.ALIGN_CENTER,
                    1.0f, 0.0f, false);
            altoTotal = PdfHelper.advanceByLayout(laTextoFinal, margenPaginaFin, altoTotal);
        }

        int anchoFinal = 220;


        // The page height is the sum built above and the width is fixed at 220. Anything drawn
        // past altoTotal falls outside the page.
        pageInfo = PdfHelper.createPageInfo(anchoFinal, altoTotal, 1);

        page = document.startPage(pageInfo);
        canvas = page.getCanvas();

        // printVenta adds to the current cursorY instead of resetting it. The 10 here matches the
        // top margin already in altoTotal.
        cursorY += 10;

        if(vwLogotipo != null)
        {
            int w = anchoFinal;
            int h = altoBitmap;

            vwLogotipo.measure(w, h);
            vwLogotipo.layout(0, 0, w, h);

            // Desplazar canvas para que empiece desde cursorY
            canvas.save();
            canvas.translate(0, cursorY);
            vwLogotipo.draw(canvas);
            cursorY += altoBitmap;
            canvas.restore();
        }

        if(layNegocio != null)
            drawLayout(20, layNegocio);

        if(layContacto != null)
            drawLayout(20, layContacto);

        if(layEncabezado != null)
        {
            // A separator line is drawn at the current cursor above each header block before the
            // block is drawn.
            drawLine(10, cursorY, 210, cursorY);
            drawLayout(10, layEncabezado);
        }

        if(layDatosAdic != null)
        {
            drawLine(10, cursorY, 210, cursorY);
            drawLayout(10, layDatosAdic);
        }

        if(laySaludo != null)
        {
            drawLine(10, cursorY, 210, cursorY);
            drawLayout(10, laySaludo);
        }

        drawLine(10, cursorY, 210, cursorY);
        drawLayout(10, layDetallEnc);

        vwEncabezadoTabla.measure(anchoFinal, 55);
        vwEncabezadoTabla.layout(0, 0, anchoFinal, 55);
        canvas.save();
        canvas.translate(0, cursorY);
        vwEncabezadoTabla.draw(canvas);
        cursorY += 55;
        canvas.restore();

        // One row view is measured once and reused for every product, with its texts reset each
        // pass. Every row therefore takes exactly 42, however long the description is.
        View vwItems =  LayoutInflater.from(context).inflate(R.layout.layout_ticker_items, null, false);

        vwItems.measure(anchoFinal, 42);
        vwItems.layout(0, 0, anchoFinal, 42);

        for(int i = 0; i < productos.size(); i++)
        {
            VentaProducto item = productos.get(i);

            ((TextView) vwItems.findViewById(R.id.tvItemCantidad)).
                    setText(decimalFormat.format.format(item.cantidad));

            ((TextView) vwItems.findViewById(R.id.tvItemDesc)).
                    setText(item.nombre);

            ((TextView) vwItems.findViewById(R.id.tvItemPrecioNeto)).
                    setText(decimalFormat.format.format(item.pVenta));

            ((TextView) vwItems.findViewById(R.id.tvItemSubtotal)).
                    setText(decimalFormat.format.format(item.subtotal));

            canvas.save();
            canvas.translate(0, cursorY);
            vwItems.draw(canvas);
            canvas.restore();
            cursorY += 42;
        }

        final double TOTAL = venta.total;

        TextView tvTotal = vwTotal.findViewById(R.id.tvTotal);

        ViewHelper.setTextConcat(currencySymbol,
                decimalFormat.format.format(TOTAL),
                tvTotal);

        if(venta.status == 2)
        {
            float totalAbono = 0;

            try
            {
                // The amount received is the sum of the "p" fields in the abonos JSON. For
                // example, [{"p":50},{"p":30}] on a total of 100 gives 80 received and 20
                // remaining. If parsing fails, the sum keeps whatever was added before the error.
                JSONArray jaAbonos = new JSONArray(venta.pagos);

                for(int i = 0,n = jaAbonos.length(); i < n; i++)
                {
                    JSONObject jsonObject = jaAbonos.getJSONObject(i);
                    totalAbono += (float) jsonObject.getDouble("p");
                }
            }

            catch(JSONException e) {
                e.printStackTrace();
            }

            vwTotal.findViewById(R.id.vwLineaAbonos).setVisibility(View.VISIBLE);
            vwTotal.findViewById(R.id.layRestante).setVisibility(View.VISIBLE);
            vwTotal.findViewById(R.id.layMensajeRecibido).setVisibility(View.VISIBLE);

            TextView tvRecibido = vwTotal.findViewById(R.id.tvRecibido);

           TextView tvRestante = (TextView) ViewHelper.setTextAndFindView(currencySymbol,
                   decimalFormat.format.format(totalAbono), tvRecibido, vwTotal, R.id.tvAdeudo);

            ViewHelper.setTextConcat(currencySymbol,
                    decimalFormat.format.format(TOTAL - totalAbono),
                    tvRestante);
        }

        vwTotal.measure(anchoFinal, altoCantiCaja);
        vwTotal.layout(0, 0, anchoFinal, altoCantiCaja);
        canvas.save();
        canvas.translate(0, cursorY);
        vwTotal.draw(canvas);
        cursorY += altoCantiCaja;
        canvas.restore();

        if(vwQrLayout != null)
        {
            int altoQr = 100;
            int w = anchoFinal;
            int h = altoQr;

            vwQrLayout.measure(w, h);
            vwQrLayout.layout(0, 0, w, h);

            // Desplazar canvas para que empiece desde cursorY
            canvas.save();
            canvas.translate(0, cursorY + 20);
            vwQrLayout.draw(canvas);
            canvas.restore();
            cursorY += altoQr + 20;
        }

        if(laProgramarPagos != null)
        {
            canvas.save();
            canvas.translate(0, (float) (cursorY + 10));
            laProgramarPagos.draw(canvas);
            canvas.restore();

            cursorY = PdfHelper.advanceByLayout(laProgramarPagos, 15, cursorY);

            View vwPagos = LayoutInflater.from(context).inflate(R.layout.layout_pagos_programados_tk, null, false);

            for(int i = 0; i < pagos.size(); i++)
            {
                Evento pago = pagos.get(i);

                // Dos pagos por renglon
                if(i != 0 && i % 2 == 0)
                    cursorY += 35;

                vwPagos.measure(100, 35);
                vwPagos.layout(0, 0, 100, 35);

                canvas.save();
                canvas.translate((i % 2) * 100 + 10, cursorY);
                ((TextView) vwPagos.findViewById(R.id.tvFechaPago)).setText(pago.getFecha().substring(0, 10));

                TextView tvPagoMonto = vwPagos.findViewById(R.id.tvPagoMonto);

                ViewHelper.setTextConcat(currencySymbol,
                        decimalFormat.format.format(pago.getPago().floatValue()),
                        tvPagoMonto);

                vwPagos.draw(canvas);
                canvas.restore();

            }

            // This leaves 35 for the last payment row plus 5 of space below it.
            cursorY += 40;
        }

        if(laTextoFinal != null)
        {
            canvas.save();
            // A 150-wide block at x 35 is centered on the 220 page, since 35+150+35 = 220.
            canvas.translate(35, (float) (cursorY + 10));
            laTextoFinal.draw(canvas);
            canvas.restore();

            cursorY = PdfHelper.advanceByLayout(laTextoFinal, margenPaginaFin, cursorY);
        }

        StringBuilder pathFile = PdfHelper.finishPage(document, page);

        String properNombreArchivo = context.getString(R.string.label_tiket_venta);

        File pdfFile = writeDocument(pathFile.append(properNombreArchivo).append("_ticker.pdf").toString());

        String assuntoMessageAndDialogTitle = context.getString(R.string.label_nota_venta);

        // With no client, empty strings are passed as the email and phone.
        String CORREO_CLIENTE = cliente == null ? "" : cliente.getCorreo();
        String TELEFONO_CLIENTE = cliente == null ? "" : cliente.getTelefono();

        String folioVenta = venta.buildTicket(context);

        showShareDialog(pdfFile, assuntoMessageAndDialogTitle, CORREO_CLIENTE, TELEFONO_CLIENTE, folioVenta);
    }


    /**
     * Imprimir PDF de los clientes con mayores
     * compras
     * @param START_DATE - Fecha de filtro de inicio
     * @param END_DATE - Fecha de filtro final
     * @param topClientes - Lista  de mejores clientes
     * @throws IOException
     */
    public final void printTopClientesPdf(String START_DATE, String END_DATE, List<ItemTopCliente> topClientes)
            throws IOException
    {
        // cursorY is a field shared by all print methods, so each report resets it to 90 before
        // drawing.
        cursorY = 90;
        String nombreEmpresa = AppConfig.getNegocio(context);

        // 595 by 842 points is the A4 page size.
        pageInfo = PdfHelper.createPageInfo(595, 842, 1);

        page = document.startPage(pageInfo);
        canvas = page.getCanvas();

        String nombre = nombreEmpresa;

        // The business name must not be null. A name made only of spaces still takes this branch.
        if(!nombreEmpresa.equals(""))
        {
            // Names shorter than 32 characters are drawn on one 20pt bold line. Longer ones go
            // into a 350x45 view at 17 and move the cursor a fixed 65.
            if(nombre.length() < 32)
            {
                paint.setTextSize(20f);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                canvas.drawText(nombre, 30, cursorY, paint);
                cursorY = (int) PdfHelper.advanceY(paint, 20, cursorY);
                // The shared paint is reset to normal weight so later text is not bold.
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            }

            else {
                TextView tvNombre = PdfHelper.createTextView(context, nombre, 0, 17, Color.BLACK);
                tvNombre.setTypeface(null, Typeface.BOLD);

                tvNombre.layout(0, 0, 350, 45);

                canvas.save();
                canvas.translate(30, cursorY - 10);
                tvNombre.draw(canvas);
                canvas.restore();

                cursorY += 65;
            }
        }

        Bitmap logotipo = ToolsImage.loadImage(context, "logo", "logo");

        if(logotipo != null)
        {
            View vwLogotipo = PdfHelper.createImageView(context, logotipo);

            int w = 100;
            int h = 100;

            vwLogotipo.layout(0, 0, w, h);

            // Desplazar canvas para que empiece desde cursorY
            canvas.save();
            // The logo always sits at x 435, y 60, in a 100x100 box that ends at x 535. The cursor
            // moves down 60 so the lines below clear it.
            canvas.translate(435, 60);
            vwLogotipo.draw(canvas);
            canvas.restore();
            cursorY += 60;
        }

        String desdeHasta =
                ViewHelper.appendAll(ViewHelper.buildConcat5(context.getString(R.string.label_tv_desde), ": ", START_DATE, "       ",
                context.getString(R.string.label_tv_hasta)), ": ", END_DATE);

        paint.setTextSize(14f);

        canvas.drawText(desdeHasta, 30, cursorY, paint);

        cursorY = (int) PdfHelper.advanceY(paint, 10, cursorY);
        int widthTable = 321;

        if(topClientes != null && topClientes.size() > 0)
        {
            paint.setTextSize(12f);
            canvas.drawText(context.getString(R.string.label_clientes_mayor_compra), 30, cursorY, paint);
            cursorY =  (int) (cursorY + paint.getTextSize());

            // The rule spans x 30 to 565, a 30 margin on each side of the 595 page. This is the
            // client column (321) plus two amount columns of 107 each.
            drawLine(30, cursorY, 30 + widthTable + 214, cursorY);
            cursorY += 10;

            int anchoLayout = 107;

            byte margenPunteo = 30;

            for(ItemTopCliente topCliente : topClientes)
            {
                startNewPageIfFull();
                double promedio = topCliente.profit;
                String nota = topCliente.code;

                String precioProm = ViewHelper.concat2(currencySymbol, decimalFormat.format.format(promedio));

                StaticLayout layPromedio = createLayout(precioProm, 11, anchoLayout, Layout.Alignment.ALIGN_CENTER);

                double valorTotal = topCliente.total;

                String total = currencySymbol + decimalFormat.format.format(valorTotal);

                StaticLayout layTotal = createLayout(total, 11, anchoLayout, Layout.Alignment.ALIGN_CENTER);

                String nombreCliente = topCliente.nombre;
                String comentario = nota;

                // A missing or blank note is replaced by the "not found" label inside the
                // parentheses.
                if(nota == null || ValidarInput.isBlank(nota))
                    comentario = context.getString(R.string.label_nota_no_encontrada);

                String cliente = ViewHelper.concat4(nombreCliente, " (", comentario, ")");

                StaticLayout layCliente = createLayout(cliente, 11, widthTable, Layout.Alignment.ALIGN_NORMAL);

                // Both amount columns are drawn at the same cursorY before the client column. Only
                // the client column, drawn last, passes true.
                drawLayoutMaybeAdvance(30 + widthTable, layPromedio, false);

                drawLayoutMaybeAdvance(30 + widthTable + anchoLayout, layTotal, false);

                drawLayoutMaybeAdvance(margenPunteo, layCliente, true);

            }
        }

        StringBuilder pathFile = PdfHelper.finishPage(document, page);

        String finalFileName = pathFile.append(context.getString(R.string.label_clientes_mayor_compra)).append(".pdf").toString();
        File file = writeDocument(finalFileName);

        showPdfDialog(file);

    }

    /**
     * Imprimir Productos mas vendidos
     * @param START_DATE - Fecha inicio
     * @param END_DATE - Fecha final
     * @param topProductos - Lista de productos mas vendidos
     * @throws IOException
     */
    public final void printProductosPdf(String START_DATE, String END_DATE,
                                  List<ItemTopProducto> topProductos) throws IOException
    {
        cursorY = 90;

        String nombreEmpresa = AppConfig.getNegocio(context);

        pageInfo = PdfHelper.createPageInfo(595, 842, 1);

        page = document.startPage(pageInfo);
        canvas = page.getCanvas();

        String nombre = nombreEmpresa;


        if(!nombreEmpresa.equals(""))
        {
            if(nombre.length() < 32)
            {
                paint.setTextSize(20f);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                canvas.drawText(nombre, 30, cursorY, paint);
                cursorY = (int) PdfHelper.advanceY(paint, 20, cursorY);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            }

            else {
                TextView tvNombre = PdfHelper.createTextView(context, nombre, 0, 17, Color.BLACK);
                tvNombre.setTypeface(null, Typeface.BOLD);

                tvNombre.layout(0, 0, 350, 45);

                canvas.save();
                canvas.translate(30, cursorY - 10);
                tvNombre.draw(canvas);
                canvas.restore();

                cursorY += 65;
            }
        }

        Bitmap logotipo = ToolsImage.loadImage(context, "logo", "logo");

        if(logotipo != null)
        {
            View vwLogotipo = PdfHelper.createImageView(context, logotipo);

            int w = 100;
            int h = 100;

            vwLogotipo.layout(0, 0, w, h);

            // Desplazar canvas para que empiece desde cursorY
            canvas.save();
            canvas.translate(435, 60);
            vwLogotipo.draw(canvas);
            canvas.restore();
            cursorY += 60;
        }

        String desdeHasta =
                ViewHelper.appendAll(ViewHelper.buildConcat5(context.getString(R.string.label_tv_desde), ": ", START_DATE, "       ",
                        context.getString(R.string.label_tv_hasta)), ": ", END_DATE);

        paint.setTextSize(14f);

        canvas.drawText(desdeHasta, 30, cursorY, paint);

        cursorY = (int) PdfHelper.advanceY(paint, 10, cursorY);

        paint.setTextSize(12f);
        canvas.drawText(context.getString(R.string.label_productos_mas_vendidos), 30, cursorY, paint);
        cursorY = (int) PdfHelper.advanceY(paint, 10, cursorY);

        // Column widths are 210, 125 and 100. The fourth column reuses the width 100, so the
        // columns start at 30, 240, 365 and 465 and end at 565.
        int[] tamAnchosArray = {210, 125, 100};

        if(topProductos != null && topProductos.size() > 0)
        {
            paint.setTextSize(8f);

            int margenPunteo = 30;

            drawCell(canvas, tamAnchosArray[0],
                    context.getString(R.string.label_engrapado_producto).toUpperCase(),
                    margenPunteo, cursorY, 1);

            drawCell(canvas, tamAnchosArray[1],
                    context.getString(R.string.label_folio).toUpperCase(), margenPunteo + tamAnchosArray[0], cursorY,
                    3);

            drawCell(canvas, tamAnchosArray[2],
                    ViewHelper.concat4(context.getString(R.string.label_ganancia).toUpperCase(),"(", currencySymbol, ")"), margenPunteo + tamAnchosArray[0] + tamAnchosArray[1], cursorY,
                    3);

            drawCell(canvas, tamAnchosArray[2],
                    ViewHelper.concat4(context.getString(R.string.label_pdf_venta).toUpperCase(),"(", currencySymbol, ")"), margenPunteo + tamAnchosArray[0]
                            + tamAnchosArray[1] + tamAnchosArray[2], cursorY,
                    3);

            cursorY += 20;

            paint.setTextSize(8f);

            for(ItemTopProducto topProducto : topProductos)
            {
                // This runs before each row, so a full page is checked before the 20-high row is
                // drawn.
                startNewPageIfFull();

                String nombre2 = topProducto.nombre;

                // Names shorter than 34 characters use size 8. Longer ones use size 7 to fit the
                // 210 column. The name must not be null.
                if(nombre2.length() < 34)
                {
                    drawWrappedText(canvas, true, 20, nombre2, 8, tamAnchosArray[0], margenPunteo, cursorY, 5, 3);
                }

                else                {
                    drawWrappedText(canvas, true, 20, nombre2, 7, tamAnchosArray[0], margenPunteo, cursorY, 5, 0);
                }

                drawCell(canvas, tamAnchosArray[1], topProducto.key, margenPunteo + tamAnchosArray[0], cursorY, 3);

                drawCell(canvas, tamAnchosArray[2], decimalFormat.format.format(topProducto.ganancia),
                        margenPunteo + tamAnchosArray[0] + tamAnchosArray[1], cursorY, 3);

                drawCell(canvas, tamAnchosArray[2], decimalFormat.format.format(topProducto.venta),
                        margenPunteo + tamAnchosArray[0] + tamAnchosArray[1] +
                                tamAnchosArray[2], cursorY, 3);

                cursorY += 20;
            }

        }

        StringBuilder pathFile = PdfHelper.finishPage(document, page);
        String finalFileName = pathFile.append(context.getString(R.string.label_top_productos)).append(".pdf").toString();
        File file = writeDocument(finalFileName);

        showPdfDialog(file);

    }


    public final void generateProviderReport(String range, String title,
                                             List<ProveedorController.ProveedorInfo> providers) throws IOException {
        // The cursor and page are instance fields, so every report resets them; a second call
        // would otherwise start where the last one ended.
        cursorY = 90;
        final String businessName = AppConfig.getNegocio(context);

        // --- Create first page from A4 PageInfo ---
        pageInfo = PdfHelper.createPageInfo(595, 842, 1);
        page = document.startPage(pageInfo);
        canvas = page.getCanvas();

        // ================= HEADER =================

        if (!businessName.equals("")) {
            // Names under 32 characters fit on one line at 20 pt. Longer ones go into a TextView
            // bounded to 350 x 45 so they wrap instead of running under the logo.
            if (businessName.length() < 32) {
                paint.setTextSize(20f);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                canvas.drawText(businessName, 30, cursorY, paint);
                cursorY = (int) PdfHelper.advanceY(paint, 20, cursorY);
                // The paint is shared by every drawing step, so bold is reset at once to keep
                // later text normal.
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            } else {
                TextView viewBizName = PdfHelper.createTextView(context, businessName, 0, 17, Color.BLACK);
                viewBizName.setTypeface(null, Typeface.BOLD);
                viewBizName.layout(0, 0, 350, 45);
                canvas.save();
                // The view draws from its top-left corner, while drawText uses the baseline, so
                // the view is shifted up 10 to line up with the same cursor.
                canvas.translate(30, cursorY - 10);
                viewBizName.draw(canvas);
                canvas.restore();
                cursorY += 65;
            }
        }

        // Logo
        Bitmap logoBiz = ToolsImage.loadImage(context, "logo", "logo");
        if (logoBiz != null) {
            View imgogoBiz = PdfHelper.createImageView(context, logoBiz);
            imgogoBiz.layout(0, 0, 100, 100);
            canvas.save();
            // The logo sits at a fixed spot, 435..535 by 60..160, whatever the cursor holds. The
            // extra 60 moves the text below it.
            canvas.translate(435, 60);
            imgogoBiz.draw(canvas);
            canvas.restore();
            cursorY += 60;
        }

        paint.setTextSize(14);

        String dateRange = ViewHelper.appendAll(
                ViewHelper.buildConcat5(
                        context.getString(R.string.text_period),
                        ": ",
                        range, "       ",
                        context.getString(R.string.text_report)),
                ": ",
                title);
        canvas.drawText(dateRange, 30, cursorY, paint);
        cursorY = (int) PdfHelper.advanceY(paint, 10, cursorY);

        // A null or empty list skips the table, and the file is still written with the header
        // only.
        if (providers != null && providers.size() > 0) {
            paint.setTextSize(12);
            canvas.drawText(context.getString(R.string.builder_by_provider), 30, cursorY, paint);
            // A compound assignment narrows silently, so the float text size is truncated to int
            // here; for example, 12f advances the cursor by exactly 12.
            cursorY += paint.getTextSize();
            drawLine(30, cursorY, 565, cursorY);
            cursorY += 10;

            for (ProveedorController.ProveedorInfo item : providers) {
                startNewPageIfFull();
                double amount = item.compras;
                String company = item.empresa;
                String amountTxt =  decimalFormat.format.format(amount);

                StaticLayout sLayout = createLayout(ViewHelper.concat2(currencySymbol, amountTxt), 11, 133, Layout.Alignment.ALIGN_CENTER);
                // The amount is drawn first without advancing the cursor, so the description that
                // follows shares the same row. The row's x plus width, 431.25 + 133 = 564.25, ends
                // at the 565 right margin.
                drawLayoutMaybeAdvance(431.25f, sLayout, false);

                String desc = item.nombreProveedor;
                // The null test must come first so that isBlank never receives null; a blank
                // supplier name falls back to the localized placeholder.
                if (company == null || ValidarInput.isBlank(company)){
                    company = context.getString(R.string.text_no_supplier);
                }
                String desc2 = ViewHelper.concat4(desc, " (", company, ")");
                sLayout =  createLayout(desc2, 11, 401, Layout.Alignment.ALIGN_NORMAL);

                // Only this second draw advances the cursor, so the row height follows the
                // description layout. Swapping the two flags would put the amount one row lower.
                drawLayoutMaybeAdvance(30, sLayout, true);
            }
        }

        // ================= SAVE PDF =================
        StringBuilder nameDoc = PdfHelper.finishPage(document, page);
        nameDoc.append(context.getString(R.string.builder_sales_by_provider));
        nameDoc.append(".pdf");
        File file = writeDocument(nameDoc.toString());

        // The dialog is shown only after the file is written; a write failure throws IOException
        // before it opens.
        showPdfDialog(file);
    }

    public final void generateCategoryReport(List<ItemInEgExtrasCategoria> salesByCategory,
                                             String range, List<ItemInEgExtrasCategoria> expenseByCategory,
                                             String title) throws IOException {
        cursorY = 90;
        final String businessName = AppConfig.getNegocio(context);

        // --- Create first page from A4 PageInfo ---
        pageInfo = PdfHelper.createPageInfo(595, 842, 1);
        page = document.startPage(pageInfo);
        canvas = page.getCanvas();

        // ================= HEADER =================

        if (!businessName.equals("")) {
            if (businessName.length() < 32) {
                paint.setTextSize(20f);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                canvas.drawText(businessName, 30, cursorY, paint);
                cursorY = (int) PdfHelper.advanceY(paint, 20, cursorY);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            } else {
                TextView viewBizName = PdfHelper.createTextView(context, businessName, 0, 17, Color.BLACK);
                viewBizName.setTypeface(null, Typeface.BOLD);
                viewBizName.layout(0, 0, 350, 45);
                canvas.save();
                canvas.translate(30, cursorY - 10);
                viewBizName.draw(canvas);
                canvas.restore();
                cursorY += 65;
            }
        }

        // Logo
        Bitmap logoBiz = ToolsImage.loadImage(context, "logo", "logo");
        if (logoBiz != null) {
            View imgogoBiz = PdfHelper.createImageView(context, logoBiz);
            imgogoBiz.layout(0, 0, 100, 100);
            canvas.save();
            canvas.translate(435, 60);
            imgogoBiz.draw(canvas);
            canvas.restore();
            cursorY += 60;
        }

        paint.setTextSize(14);

        String dateRange = ViewHelper.appendAll(
                ViewHelper.buildConcat5(
                        context.getString(R.string.text_period),
                        ": ",
                        range, "       ",
                        context.getString(R.string.text_report)),
                ": ",
                title);
        canvas.drawText(dateRange, 30, cursorY, paint);
        cursorY = (int)PdfHelper.advanceY(paint, 10, cursorY);

        paint.setTextSize(12);
        canvas.drawText(context.getString(R.string.text_desc_cat_report), 30, cursorY, paint);
        cursorY = (int)PdfHelper.advanceY(paint, 10, cursorY);

        // ================= TABLE =================
        int[] colWidths = new int[]{321, 107}; // description, amount/percentage
        double totalAmount;
        String formattedVal;
        String description;

        // === Income Summary ===
        if (salesByCategory != null && salesByCategory.size() > 0){
            // The total is reset for each section, so income and expense sums never mix.
            totalAmount = 0.0;
            paint.setTextSize(10);
            //headers
            drawCell(canvas,  colWidths[0], context.getString(R.string.title_description).toUpperCase(), 30, cursorY, 1);
            drawCell(canvas, colWidths[1], context.getString(R.string.text_amount).toUpperCase(), 30 + colWidths[0], cursorY, 3);
            drawCell(canvas, colWidths[1], context.getString(R.string.text_percent).toUpperCase(), 30 + colWidths[0] + colWidths[1], cursorY, 3);
            cursorY += 20;
            paint.setTextSize(13);

            // Details
            for (ItemInEgExtrasCategoria item : salesByCategory) {
                // The check runs before each row is drawn, so a row never starts past the page
                // limit.
                startNewPageIfFull();
                totalAmount += item.monto;

                description = item.categoria;
                drawWrappedText(canvas, true, 20, description, 10, colWidths[0], 30, cursorY, 5, 3);

                formattedVal = decimalFormat.format.format(item.cantidad);
                drawCell(canvas, colWidths[1], formattedVal, 30 + colWidths[0], cursorY, 3);

                formattedVal = decimalFormat.format.format(item.monto);
                drawCell(canvas, colWidths[1], formattedVal, 30 + colWidths[0] + colWidths[1], cursorY, 3);

                cursorY += 20;
            }

            // Total
            cursorY += 20;
            startNewPageIfFull();
            // The localized total label takes the currency symbol as its format argument.
            String txtIncomeTot = String.format(context.getString(R.string.text_total_extra).toUpperCase(), currencySymbol);
            // The total row splits the same 535 width into 267 + 268.
            drawCell(canvas, 267, txtIncomeTot, 30, cursorY, 2);

            // Bold is applied only to the total value and reset right after, because the paint is
            // shared.
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            formattedVal = decimalFormat.format.format(totalAmount);
            drawCell(canvas, 268, formattedVal, 30 + 267, cursorY, 3);
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            // The larger gap separates the income block from the expense block that may follow.
            cursorY += 60;

        }

        // === Expense Summary ===
        if (expenseByCategory != null && expenseByCategory.size() > 0) {
            // The check runs before the section title so the title does not sit alone at the
            // bottom of a page.
            startNewPageIfFull();
            totalAmount = 0.0;
            paint.setTextSize(12);
            canvas.drawText(context.getString(R.string.text_expense), 30, cursorY, paint);
            cursorY = (int)PdfHelper.advanceY(paint, 10, cursorY);

            paint.setTextSize(10);
            //headers
            drawCell(canvas,  colWidths[0], context.getString(R.string.title_description).toUpperCase(), 30, cursorY, 1);
            drawCell(canvas, colWidths[1], context.getString(R.string.text_amount).toUpperCase(), 30 + colWidths[0], cursorY, 3);
            drawCell(canvas, colWidths[1], context.getString(R.string.text_percent).toUpperCase(), 30 + colWidths[0] + colWidths[1], cursorY, 3);
            cursorY += 20;
            paint.setTextSize(13);

            for (ItemInEgExtrasCategoria item : expenseByCategory) {
                startNewPageIfFull();
                totalAmount += item.monto;

                description = item.categoria;
                drawWrappedText(canvas, true, 20, description, 10, colWidths[0], 30, cursorY, 5, 3);

                formattedVal = decimalFormat.format.format(item.cantidad);
                drawCell(canvas, colWidths[1], formattedVal, 30 + colWidths[0], cursorY, 3);

                formattedVal = decimalFormat.format.format(item.monto);
                drawCell(canvas, colWidths[1], formattedVal, 30 + colWidths[0] + colWidths[1], cursorY, 3);

                cursorY += 20;
            }

            // Total
            cursorY += 20;
            startNewPageIfFull();
            String txtExpTot = String.format(context.getString(R.string.text_total_extra).toUpperCase(), currencySymbol);
            drawCell(canvas, 267, txtExpTot, 30, cursorY, 2);

            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            formattedVal = decimalFormat.format.format(totalAmount);
            drawCell(canvas, 268, formattedVal, 30 + 267, cursorY, 3);
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            cursorY += 20;
        }

        // ================= SAVE PDF =================
        StringBuilder nameDoc = PdfHelper.finishPage(document, page);
        nameDoc.append(context.getString(R.string.inventario_archivo));
        nameDoc.append(".pdf");
        File file = writeDocument(nameDoc.toString());

        showPdfDialog(file);
    }


    /**
     * Totals are drawn exactly as passed, so callers format them first. Any list that is null or
     * empty skips its whole section, title included. A JSONException from one bad product list
     * stops the whole report.
     */
    public final void buildReport(
            String titulo,
            List<Venta> ventas,
            List<CompraPedido> compraPedidos,
            List<Pago> cobros,
            List<Pago> pagosEmp,
            List<InEgExtra> gastos,
            List<Pago> pagosExtra,
            String totalVentas,
            String totalVentasEntrantes,
            String totalVentasRemanentes,
            String totalVentasCobradas,
            String totalVentasPendientes,
            String totalCompras,
            String totalCompraPedEntrante,
            String totalCompraPedRemanente,
            String totalCompraPedPagada,
            String totalCompraPedPendiente,
            String planAdmvo) throws IOException, JSONException {

        // Baseline in points from the top of the page, since Canvas y grows downward.
        cursorY = 90;

        String negocio = AppConfig.getNegocio(context);

        // 595 x 842 points is A4 portrait. Every x below assumes it: a 30 pt margin on each side
        // leaves 535 pt of width.
        pageInfo = PdfHelper.createPageInfo(595, 842, 1);
        page = document.startPage(pageInfo);
        canvas = page.getCanvas();

        // Nombre del negocio.
        if(!negocio.equals("")) {
            // Names under 32 characters fit on one line at 20 pt. Longer ones go into a 350 x 45
            // TextView (x 30 to 380), which keeps them left of the logo at x 435.
            if(negocio.length() < 32) {
                paint.setTextSize(20);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                canvas.drawText(negocio, 30, cursorY, paint);
                cursorY = (int) PdfHelper.advanceY(paint, 20, cursorY);
                // Put back normal weight so all later paint text is regular.
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            } else {
                // La vista del nombre.
                TextView lblNegocio = PdfHelper.createTextView(context, negocio, 0, 17, Color.BLACK);
                lblNegocio.setTypeface(null, Typeface.BOLD);
                lblNegocio.layout(0, 0, 350, 45);
                canvas.save();
                // The view is lifted 10 pt toward the baseline the short-name branch uses.
                // Advancing 65 clears the 45 pt box plus a gap.
                canvas.translate(30, (cursorY - 10));
                lblNegocio.draw(canvas);
                canvas.restore();
                cursorY = cursorY + 65;
            }
        }

        // Cargar logo, en su caso.
        Bitmap logo = ToolsImage.loadImage(context, "logo", "logo");
        // The logo is always placed at 435,60 and fills 435 to 535 by 60 to 160, whatever cursorY
        // is. The extra 60 pt below is added only when a logo loads.
        if(logo != null) {
            // La vista de la imagen.
            View imgLogo = PdfHelper.createImageView(context, logo);
            // Inicializar tamaño de la imagen.
            imgLogo.layout(0, 0, 100, 100);
            canvas.save();
            canvas.translate(435, 60);
            imgLogo.draw(canvas);
            canvas.restore();
            cursorY = cursorY + 60;
        }

        // Izq - Titulo del reporte.
        paint.setTextSize(14);
        canvas.drawText(context.getString(R.string.msg_reporte).toUpperCase() + titulo, 30, cursorY, paint);
        cursorY = (int) PdfHelper.advanceY(paint, 10, cursorY);
        paint.setTextSize(12);
        // Encabezado de Ventas.
        drawCell(canvas, 535, (context.getString(R.string.header_ventas)), 30, cursorY, 3);
        cursorY = (int) PdfHelper.advanceY(paint, 10, cursorY);

        // Izq - Encabezado de detalle de Ventas.
        String lblVtas = context.getString(R.string.msg_ventas);
        String lblVtasEntrantes = context.getString(R.string.msg_cobros);
        String lblVtasRemanentes = context.getString(R.string.msg_ventas_remanentes);
        String lblVtasCobradas = context.getString(R.string.msg_ventas_cobradas);
        String lblVtasPendientes = context.getString(R.string.msg_ventas_pendientes);
        // Labels of 18 or more characters drop from 10 to 7 pt to fit a 107 pt cell. Cells start
        // 107 apart at 30, 137, 244, 351 and 458, so the last one ends at 565.
        paint.setTextSize(lblVtas.length() < 18 ? 10 : 7);
        drawCell(canvas, 107, lblVtas, 30, cursorY, 3);
        paint.setTextSize(lblVtasEntrantes.length() < 18 ? 10 : 7);
        drawCell(canvas, 107, lblVtasEntrantes, 137, cursorY, 3);
        paint.setTextSize(lblVtasRemanentes.length() < 18 ? 10 : 7);
        drawCell(canvas, 107, lblVtasRemanentes, 244, cursorY, 3);
        paint.setTextSize(lblVtasCobradas.length() < 18 ? 10 : 7);
        drawCell(canvas, 107, lblVtasCobradas, 351, cursorY, 3);
        paint.setTextSize(lblVtasPendientes.length() < 18 ? 10 : 7);
        drawCell(canvas, 107, lblVtasPendientes, 458, cursorY, 3);

        // Izq - Campos Detalle de Ventas.
        cursorY = cursorY + 20;
        // Summary values use 13 pt, then each row moves down 20 pt.
        paint.setTextSize(13);
        drawCell(canvas, 107, totalVentas, 30, cursorY, 3);
        drawCell(canvas, 107, totalVentasEntrantes, 137, cursorY, 3);
        drawCell(canvas, 107, totalVentasRemanentes, 244, cursorY, 3);
        drawCell(canvas, 107, totalVentasCobradas, 351, cursorY, 3);
        drawCell(canvas, 107, totalVentasPendientes, 458, cursorY, 3);

        // Izq - Encabezado de Compras y Pedidos de compra.
        cursorY = cursorY + 20;
        paint.setTextSize(12);
        drawCell(canvas, 535, (context.getString(R.string.header_compra_pedidos)), 30, cursorY, 3);
        cursorY = (int) PdfHelper.advanceY(paint, 10, cursorY);
        
        String lblCompras = context.getString(R.string.msg_compras);
        String lblCompraPedEntrante = context.getString(R.string.msg_compra_pedido_entrante);
        String lblCompraPedRemanente = context.getString(R.string.msg_compra_pedido_remanente);
        String lblCompraPedPagada = context.getString(R.string.msg_compra_pedido_pagada);
        String lblCompraPedPendiente = context.getString(R.string.msg_compra_pedido_pendiente);
        paint.setTextSize(lblCompras.length() < 18 ? 10 : 7);
        drawCell(canvas, 107, lblCompras, 30, cursorY, 3);
        paint.setTextSize(lblCompraPedEntrante.length() < 18 ? 10 : 7);
        drawCell(canvas, 107, lblCompraPedEntrante, 137, cursorY, 3);
        paint.setTextSize(lblCompraPedRemanente.length() < 18 ? 10 : 7);
        drawCell(canvas, 107, lblCompraPedRemanente, 244, cursorY, 3);
        paint.setTextSize(lblCompraPedPagada.length() < 18 ? 10 : 7);
        drawCell(canvas, 107, lblCompraPedPagada, 351, cursorY, 3);
        paint.setTextSize(lblCompraPedPendiente.length() < 18 ? 10 : 7);
        drawCell(canvas, 107, lblCompraPedPendiente, 458, cursorY, 3);

        // Izq - Campos Detalle de Compra y Pedidos de compra.
        cursorY = cursorY + 20;
        paint.setTextSize(13);
        drawCell(canvas, 107, totalCompras, 30, cursorY, 3);
        drawCell(canvas, 107, totalCompraPedEntrante, 137, cursorY, 3);
        drawCell(canvas, 107, totalCompraPedRemanente, 244, cursorY, 3);
        drawCell(canvas, 107, totalCompraPedPagada, 351, cursorY, 3);
        drawCell(canvas, 107, totalCompraPedPendiente, 458, cursorY, 3);

        // Izq - Plan administrativo.
        cursorY = cursorY + 20;
        // The plan text takes one full-width cell.
        drawCell(canvas, 535, planAdmvo, 30, cursorY, 3);

        // Espacio.
        cursorY = cursorY + 60;

        // Tamaños de las columnas del reporte ventas, compras y pedidos de compras.
        int cal[] = {248, 80, 47};
        // Formato decimal.
        FormatoDecimal decimal = this.decimalFormat;

        // Detalle.
        if(ventas != null && ventas.size() > 0) {
            paint.setTextSize(12);
            canvas.drawText(context.getString(R.string.header_ventas_cobradas).toUpperCase(), 30, cursorY, paint);
            // Moves down by the title's own text size (12 pt) before the column headers.
            cursorY = (int) (paint.getTextSize() + cursorY);
            paint.setTextSize(10);
            // Columns built from cal: folio at 30 (80 wide), fecha at 110 (80), concepto at 190
            // (248), subtotal at 438 (80), status at 518 (47). 3 x 80 + 248 + 47 = 535, matching
            // the summary width.
            drawCell(canvas, cal[1], "FOLIO", 30, cursorY, 3);
            drawCell(canvas, cal[1], context.getString(R.string.msg_fecha).toUpperCase(), 30 + cal[1], cursorY, 3);
            drawCell(canvas, cal[0], context.getString(R.string.msg_concepto).toUpperCase(), 30 + (cal[1] * 2), cursorY, 3);
            drawCell(canvas, cal[1], context.getString(R.string.msg_subtotal).toUpperCase(), 30 + cal[0] + (cal[1] * 2), cursorY, 3);
            drawCell(canvas, cal[2], "STATUS", 30 + cal[0] + (cal[1] * 3), cursorY, 3);
            cursorY += 20;
            paint.setTextSize(13);
            for(Venta venta: ventas) {
                // Runs before each row. The drawCell calls below read the canvas and cursorY
                // fields after it returns, so each row lands on whatever page state it leaves.
                // Unlike the later sections, this section has no such call before its title.
                startNewPageIfFull();
                drawCell(canvas, cal[1], decimal.format.format((double) venta.folio), 30, cursorY, 3);
                drawCell(canvas, cal[1], venta.fecha, 30 + cal[1], cursorY, 3);
                // An empty concepto shows the msg_informacion_extra text so the cell is never
                // blank.
                drawWrappedText(canvas, true, 20, venta.nombreCliente.equals("") ? context.getString(R.string.msg_informacion_extra) : venta.nombreCliente, 10, cal[0],  30 + (cal[1] * 2), cursorY, 5, 3);
                drawCell(canvas, cal[1], decimal.format.format(venta.total), 30 + cal[0] + (cal[1] * 2), cursorY, 3);
                // "+" only for status 1 with no product ids ("" or an empty JSON array). "-" for
                // status 2. Everything else, including status 1 with products, gets "+ -". The
                // legend at the end explains these symbols. A non-empty list that isn't JSON array
                // text throws JSONException.
                String status = (venta.status == 1 && (venta.pagos.equals("") || new JSONArray(venta.pagos).length() == 0)) ? "+" : (venta.status == 2) ? "-" : "+ -";
                drawCell(canvas, cal[2], status, 30 + cal[0] + (cal[1] * 3), cursorY, 3);
                cursorY += 20;
            }
            // 40 pt gap between sections.
            cursorY += 40;
        }

        // Detalle.
        if(compraPedidos != null && compraPedidos.size() > 0) {
            // Checked before the title too, so the title and its column headers follow the same
            // page state as the rows.
            startNewPageIfFull();
            paint.setTextSize(12);
            canvas.drawText(context.getString(R.string.msg_compra_pedidos).toUpperCase(), 30, cursorY, paint);
            cursorY = (int) (paint.getTextSize() + cursorY);
            paint.setTextSize(10);
            drawCell(canvas, cal[1], "FOLIO", 30, cursorY, 3);
            drawCell(canvas, cal[1], context.getString(R.string.msg_fecha).toUpperCase(), 30 + cal[1], cursorY, 3);
            drawCell(canvas, cal[0], context.getString(R.string.msg_clave).toUpperCase(), 30 + (cal[1] * 2), cursorY, 3);
            drawCell(canvas, cal[1], context.getString(R.string.msg_subtotal).toUpperCase(), 30 + cal[0] + (cal[1] * 2), cursorY, 3);
            drawCell(canvas, cal[2], "STATUS", 30 + cal[0] + (cal[1] * 3), cursorY, 3);
            cursorY += 20;
            paint.setTextSize(13);
            for(CompraPedido compraPedido: compraPedidos) {
                startNewPageIfFull();
                // Folio.
                drawCell(canvas, cal[1], decimal.format.format((double) compraPedido.getFolio()), 30, cursorY, 3);
                drawCell(canvas, cal[1], compraPedido.getFecha(), 30 + cal[1], cursorY, 3);
                drawWrappedText(canvas, true, 20, compraPedido.getInfo().equals("") ? context.getString(R.string.msg_informacion_extra) : compraPedido.getInfo(), 10, cal[0],  30 + (cal[1] * 2), cursorY, 5, 3);
                drawCell(canvas, cal[1], decimal.format.format((double) compraPedido.getTotal()), 30 + cal[0] + (cal[1] * 2), cursorY, 3);
                // Same status rule as for ventas.
                String status = (compraPedido.getStatus() == 1 && (compraPedido.getPagos().equals("") || new JSONArray(compraPedido.getPagos()).length() == 0)) ? "+" : (compraPedido.getStatus() == 2) ? "-" : "+ -";
                drawCell(canvas, cal[2], status, 30 + cal[0] + (cal[1] * 3), cursorY, 3);
                cursorY += 20;
            }
            cursorY += 40;
        }

        if(gastos != null && gastos.size() > 0) {
            startNewPageIfFull();
            paint.setTextSize(12);
            canvas.drawText(context.getString(R.string.msg_gastos).toUpperCase(), 30, cursorY, paint);
            cursorY = (int) (paint.getTextSize() + cursorY);
            paint.setTextSize(10);
            drawCell(canvas, cal[1], context.getString(R.string.msg_tipo_extra).toUpperCase(), 30, cursorY, 3);
            drawCell(canvas, cal[1], context.getString(R.string.msg_fecha).toUpperCase(), 30 + cal[1], cursorY, 3);
            drawCell(canvas, cal[0], context.getString(R.string.msg_descripcion).toUpperCase(), 30 + (cal[1] * 2), cursorY, 3);
            drawCell(canvas, cal[1], context.getString(R.string.msg_subtotal).toUpperCase(), 30 + cal[0] + (cal[1] * 2), cursorY, 3);
            drawCell(canvas, cal[2], "STATUS", 30 + cal[0] + (cal[1] * 3), cursorY, 3);
            cursorY += 20;
            paint.setTextSize(13);
            for(InEgExtra gasto: gastos) {
                startNewPageIfFull();
                // Tipo
                String strTipo = gasto.getTipo() == 1 ? context.getString(R.string.msg_extraordinario): (gasto.getTipo() == 2) ? context.getString(R.string.msg_fijo) : context.getString(R.string.msg_variable);
                drawCell(canvas, cal[1], strTipo, 30, cursorY, 3);
                drawCell(canvas, cal[1], gasto.getFecha(), 30 + cal[1], cursorY, 3);
                drawWrappedText(canvas, true, 20, gasto.getDescripcion(), 10, cal[0],  30 + (cal[1] * 2), cursorY, 5, 3);
                drawCell(canvas, cal[1], decimal.format.format((double) gasto.getTotal()), 30 + cal[0] + (cal[1] * 2), cursorY, 3);
                // Same status rule as for ventas. It needs getListaIdsProductos to be "" or JSON
                // array text.
                String status = (gasto.getStatus() == 1 && (gasto.getPagos().equals("") || new JSONArray(gasto.getPagos()).length() == 0)) ? "+" : (gasto.getStatus() == 2) ? "-" : "+ -";
                drawCell(canvas, cal[2], status, 30 + cal[0] + (cal[1] * 3), cursorY, 3);
                cursorY += 20;
            }
            cursorY += 40;
        }

        // Cobros and the payment sections below have four columns only; the 47 pt status column
        // stays empty. Montos are formatted from their float value.
        if(cobros != null && cobros.size() > 0) {
            startNewPageIfFull();
            paint.setTextSize(12);
            canvas.drawText(context.getString(R.string.msg_cobros).toUpperCase(), 30, cursorY, paint);
            cursorY = (int) (paint.getTextSize() + cursorY);
            paint.setTextSize(10);
            drawCell(canvas, cal[1], "FOLIO", 30, cursorY, 3);
            drawCell(canvas, cal[1], context.getString(R.string.msg_fecha).toUpperCase(), 30 + cal[1], cursorY, 3);
            drawCell(canvas, cal[0], context.getString(R.string.msg_concepto).toUpperCase(), 30 + (cal[1] * 2), cursorY, 3);
            drawCell(canvas, cal[1], context.getString(R.string.msg_monto).toUpperCase(), 30 + cal[0] + (cal[1] * 2), cursorY, 3);
            cursorY += 20;
            paint.setTextSize(13);
            for(Pago cobro: cobros) {
                startNewPageIfFull();
                // Detalle de los cobros.
                drawCell(canvas, cal[1], decimal.format.format((double) cobro.id), 30, cursorY, 3);
                drawCell(canvas, cal[1], cobro.fecha, 30 + cal[1], cursorY, 3);
                drawWrappedText(canvas, true, 20, cobro.concepto.equals("") ? context.getString(R.string.msg_informacion_extra) : cobro.concepto, 10, cal[0],  30 + (cal[1] * 2), cursorY, 5, 3);
                // Monto goes through floatValue before formatting, unlike subTotal above.
                drawCell(canvas, cal[1], decimal.format.format(cobro.monto.floatValue()), 30 + cal[0] + (cal[1] * 2), cursorY, 3);
                cursorY += 20;
            }
            cursorY += 40;
        }

        if(pagosEmp != null && pagosEmp.size() > 0) {
            startNewPageIfFull();
            paint.setTextSize(12);
            canvas.drawText(context.getString(R.string.msg_pagos_de_empleados).toUpperCase(), 30, cursorY, paint);
            cursorY = (int) (paint.getTextSize() + cursorY);
            paint.setTextSize(10);
            drawCell(canvas, cal[1], "FOLIO", 30, cursorY, 3);
            drawCell(canvas, cal[1], context.getString(R.string.msg_fecha).toUpperCase(), 30 + cal[1], cursorY, 3);
            drawCell(canvas, cal[0], context.getString(R.string.msg_clave).toUpperCase(), 30 + (cal[1] * 2), cursorY, 3);
            drawCell(canvas, cal[1], context.getString(R.string.msg_monto).toUpperCase(), 30 + cal[0] + (cal[1] * 2), cursorY, 3);
            cursorY += 20;
            paint.setTextSize(13);
            for(Pago pagoEmp: pagosEmp) {
                startNewPageIfFull();
                // Detalle de los pagos.
                drawCell(canvas, cal[1], decimal.format.format((double) pagoEmp.id), 30, cursorY, 3);
                drawCell(canvas, cal[1], pagoEmp.fecha, 30 + cal[1], cursorY, 3);
                drawWrappedText(canvas, true, 20, pagoEmp.concepto.equals("") ? context.getString(R.string.msg_informacion_extra) : pagoEmp.concepto, 10, cal[0],  30 + (cal[1] * 2), cursorY, 5, 3);
                drawCell(canvas, cal[1], decimal.format.format(pagoEmp.monto.floatValue()), 30 + cal[0] + (cal[1] * 2), cursorY, 3);
                cursorY += 20;
            }
            cursorY += 40;
        }

        if(pagosExtra != null && pagosExtra.size() > 0) {
            startNewPageIfFull();
            paint.setTextSize(12);
            canvas.drawText(context.getString(R.string.msg_pagos_extras).toUpperCase(), 30, cursorY, paint);
            cursorY = (int) (paint.getTextSize() + cursorY);
            paint.setTextSize(10);
            drawCell(canvas, cal[1], context.getString(R.string.msg_tipo_extra), 30, cursorY, 3);
            drawCell(canvas, cal[1], context.getString(R.string.msg_fecha).toUpperCase(), 30 + cal[1], cursorY, 3);
            drawCell(canvas, cal[0], context.getString(R.string.msg_descripcion).toUpperCase(), 30 + (cal[1] * 2), cursorY, 3);
            drawCell(canvas, cal[1], context.getString(R.string.msg_monto).toUpperCase(), 30 + cal[0] + (cal[1] * 2), cursorY, 3);
            cursorY += 20;
            paint.setTextSize(13);
            for(Pago pagoExtra: pagosExtra) {
                // Plazo 3 gets the extraordinario label, and every other plazo gets the other
                // resource label.
                String strTipo = (pagoExtra.plazo == 3) ? context.getString(R.string.msg_extraordinario) : context.getString(R.string.egreso_extra);
                startNewPageIfFull();
                drawCell(canvas, cal[1], strTipo, 30, cursorY, 3);
                drawCell(canvas, cal[1], pagoExtra.fecha, 30 + cal[1], cursorY, 3);
                drawWrappedText(canvas, true, 20, pagoExtra.concepto.equals("") ? context.getString(R.string.msg_informacion_extra) : pagoExtra.concepto, 10, cal[0],  30 + (cal[1] * 2), cursorY, 5, 3);
                drawCell(canvas, cal[1], decimal.format.format(pagoExtra.monto.floatValue()), 30 + cal[0] + (cal[1] * 2), cursorY, 3);
                cursorY += 20;
            }
            cursorY += 40;
        }

        // The legend shows what the +, - and + - status symbols mean, drawn on the page state in
        // effect after the last section.
        startNewPageIfFull();
        paint.setTextSize(11);
        String lblAprobar = context.getString(R.string.msg_status_aprobar);
        String lblRechazar = context.getString(R.string.msg_status_rechazar);
        String lblAmbos = context.getString(R.string.msg_status_ambos);
        canvas.drawText(ViewHelper.buildConcat5("STATUS: + = ", lblAprobar, "   - = ", lblRechazar, "   + - = ").append(lblAmbos).toString(), 30, cursorY, paint);

        // The name is built from the document and the current page, then the msg_ENLACE_reportes
        // text, with a .pdf extension.
        String documentName = PdfHelper.finishPage(document, page)
                .append(context.getString(R.string.msg_ENLACE_reportes))
                .append(".pdf")
                .toString();

        // The dialog gets the File that writeDocument returns, so writing has to finish first.
        File pdfFile = writeDocument(documentName);
        showPdfDialog(pdfFile);
    }





    /**
     * Draws a two-page report from preformatted strings placed in fixed slots, then writes the
     * file and shows it. Every argument is printed as given.
     */
    public final void drawFormattedReport(
            String tituloReporte, String rangeFechas, String labelVentasBrutas, String labelVentasNetas, String labelDevoluciones,
            String efectivo, String credito, String debito, String cheque, String otros,
            String contador, String clientes, String compras, String ticketPromedio, String tarjetaRegalo,
            String topCategorias, String topProductos, String proveedorTop,
            String gastosEfectivo, String gastosCredito, String gastosDebito, String gastoCheque, String gastoOtros, String gastoTotal,
            String ventasDiarias, String ventaTotal,
            String costoProductos, String costoEmpaques, String costoTotal,
            String utilidadBruta) throws IOException {

        cursorY = 90;
        final Context c = context;
        String nombre_negocio = AppConfig.getNegocio(c);
        // 595 × 842 points is an A4 page. All the x offsets below assume that width.
        pageInfo = PdfHelper.createPageInfo(595,842,1);
        page = document.startPage(pageInfo);
        canvas = page.getCanvas();
        if(!nombre_negocio.equals("")){
            // Names shorter than 32 characters fit on one bold 20 point line. Longer names go into
            // a 350 × 45 TextView so they wrap, and that branch always advances the cursor by a
            // fixed 65 regardless of how many lines were actually drawn.
            if (nombre_negocio.length() < 32) {
                paint.setTextSize(20);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                canvas.drawText(nombre_negocio, 30, cursorY, paint);
                cursorY = (int)PdfHelper.advanceY(paint, 20, cursorY);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            }else{
                TextView tv = PdfHelper.createTextView(c, nombre_negocio, 0, 17, Color.BLACK);
                tv.setTypeface(null, Typeface.BOLD);
                tv.layout(0, 0, 350, 45);
                canvas.save();
                // Layouts and views draw from their top edge, while drawText uses cursorY as the
                // baseline. Shifting up 10 brings the block roughly level with text at the same
                // cursor. save/restore undoes the translate so later absolute coordinates are not
                // shifted.
                canvas.translate(30, cursorY-10);
                tv.draw(canvas);
                canvas.restore();
                cursorY += 65;
            }
        }

        // Drawn at a fixed position in the top right corner, independent of cursorY.
        Bitmap logo = ToolsImage.loadImage(c, "logo", "logo");
        if(logo != null){
            View iv = PdfHelper.createImageView(c, logo);
            iv.layout(0,0,100,100);
            canvas.save();
            canvas.translate(435, 90 - 30);
            iv.draw(canvas);
            canvas.restore();
        }

        //Titulo
        paint.setTextSize(14);
        canvas.drawText(tituloReporte, 30, cursorY, paint);
        cursorY = (int)PdfHelper.advanceY(paint,10,cursorY);

        // A row of three 120 cells, two 180 cells or four 90 cells each spans the full 360 width
        // (x 30 to 390), so every row lines up with the 360 wide section header above it.
        int [] column = {360,180,120,90};

        paint.setTextSize(12);
        cursorY+=40;
        drawCell(canvas,column[2],c.getString(R.string.periodo),30,cursorY,3);
        drawCell(canvas,column[2],c.getString(R.string.ventas_brutas),30+column[2],cursorY,3);
        drawCell(canvas,column[2],c.getString(R.string.ventas_netas),30+column[2]*2,cursorY,3);
        cursorY+=20;
        drawCell(canvas,column[2],rangeFechas,30,cursorY,3);
        drawCell(canvas,column[2],labelVentasBrutas,30+column[2],cursorY,3);
        drawCell(canvas,column[2],labelVentasNetas,30+column[2]*2,cursorY,3);
        cursorY+=120;
        paint.setTextSize(12);
        canvas.drawText(c.getString(R.string.ventas_detalle),30,cursorY,paint);
        cursorY=(int)(cursorY+paint.getTextSize());
        drawCell(canvas,column[0],c.getString(R.string.ventas_medios_pago),30,cursorY,3);
        cursorY+=20;
        paint.setTextSize(11);
        drawCell(canvas,column[2],c.getString(R.string.cantidad),30,cursorY,3);
        drawCell(canvas,column[2],c.getString(R.string.periodo),30+column[2],cursorY,3);
        drawCell(canvas,column[2],c.getString(R.string.credito),30+column[2]*2,cursorY,3);
        cursorY+=20;
        paint.setTextSize(13);
        drawCell(canvas,column[2],labelDevoluciones,30,cursorY,3);
        drawCell(canvas,column[2],efectivo,30+column[2],cursorY,3);
        drawCell(canvas,column[2],credito,30+column[2]*2,cursorY,3);
        cursorY+=20;
        paint.setTextSize(12);
        drawCell(canvas,column[0],c.getString(R.string.ventas_creditos),30,cursorY,3);
        cursorY+=20;
        paint.setTextSize(11);
        drawCell(canvas,column[3],c.getString(R.string.cantidad),30,cursorY,3);
        drawCell(canvas,column[3],c.getString(R.string.periodo),30+column[3],cursorY,3);
        drawCell(canvas,column[3],c.getString(R.string.abonado_label),30+column[3]*2,cursorY,3);
        drawCell(canvas,column[3],c.getString(R.string.reporte_otros),30+column[3]*3,cursorY,3);
        cursorY+=20;
        paint.setTextSize(13);
        drawCell(canvas,column[3],debito,30,cursorY,3);
        drawCell(canvas,column[3],cheque,30+column[3],cursorY,3);
        drawCell(canvas,column[3],otros,30+column[3]*2,cursorY,3);
        drawCell(canvas,column[3],contador,30+column[3]*3,cursorY,3);

        cursorY+=100;
        paint.setTextSize(12);
        canvas.drawText(c.getString(R.string.ventas_resumen),30,cursorY,paint);
        cursorY=(int)(cursorY+paint.getTextSize());
        drawCell(canvas,column[0],c.getString(R.string.reporte_clientes_titulo),30,cursorY,3);
        cursorY = (int)PdfHelper.advanceY(paint,10,cursorY);
        paint.setTextSize(11);
        drawCell(canvas,column[1],c.getString(R.string.cantidad),30,cursorY,3);
        drawCell(canvas,column[1],c.getString(R.string.ventas_brutas),30+column[1],cursorY,3);
        cursorY+=20;
        paint.setTextSize(13);
        drawCell(canvas,column[1],clientes,30,cursorY,3);
        drawCell(canvas,column[1],compras,30+column[1],cursorY,3);
        cursorY+=20;
        paint.setTextSize(12);
        drawCell(canvas,column[0],c.getString(R.string.reporte_compras_titulo),30,cursorY,3);
        cursorY=(int)PdfHelper.advanceY(paint,10,cursorY);
        paint.setTextSize(11);
        drawCell(canvas,column[3],c.getString(R.string.cantidad),30,cursorY,3);
        drawCell(canvas,column[3],c.getString(R.string.ventas_brutas),30+column[3],cursorY,3);
        drawCell(canvas,column[3],c.getString(R.string.abonado_label),30+column[3]*2,cursorY,3);
        drawCell(canvas,column[3],c.getString(R.string.reporte_otros),30+column[3]*3,cursorY,3);
        cursorY+=20;
        paint.setTextSize(13);
        drawCell(canvas,column[3],ticketPromedio,30,cursorY,3);
        drawCell(canvas,column[3],tarjetaRegalo,30+column[3],cursorY,3);
        drawCell(canvas,column[3],topCategorias,30+column[3]*2,cursorY,3);
        drawCell(canvas,column[3],topProductos,30+column[3]*3,cursorY,3);

        cursorY+=100;
        // PdfDocument allows only one open page, so this page must be finished before the next
        // startPage call or that call throws.
        document.finishPage(page);

        // The second page reuses the first page's PageInfo, so it has the same size.
        page = document.startPage(pageInfo);
        cursorY = 30;
        canvas = page.getCanvas();

        cursorY = 90;
        paint.setTextSize(12);
        canvas.drawText(c.getString(R.string.gastos_seccion),30,cursorY,paint);
        cursorY=(int)(cursorY+paint.getTextSize());
        drawCell(canvas,column[0],c.getString(R.string.compras_resumen),30,cursorY,3);
        cursorY = (int)PdfHelper.advanceY(paint,10,cursorY);
        paint.setTextSize(11);
        drawCell(canvas,column[1],c.getString(R.string.cantidad),30,cursorY,3);
        drawCell(canvas,column[1],c.getString(R.string.periodo),30+column[1],cursorY,3);
        cursorY+=20;
        paint.setTextSize(13);
        drawCell(canvas,column[1],proveedorTop,30,cursorY,3);
        drawCell(canvas,column[1],gastosEfectivo,30+column[1],cursorY,3);
        cursorY+=20;
        paint.setTextSize(12);
        drawCell(canvas,column[0],c.getString(R.string.compras_detalle),30,cursorY,3);
        cursorY=(int)PdfHelper.advanceY(paint,10,cursorY);
        paint.setTextSize(11);
        drawCell(canvas,column[3],c.getString(R.string.cantidad),30,cursorY,3);
        drawCell(canvas,column[3],c.getString(R.string.periodo),30+column[3],cursorY,3);
        drawCell(canvas,column[3],c.getString(R.string.abonado_label),30+column[3]*2,cursorY,3);
        drawCell(canvas,column[3],c.getString(R.string.reporte_otros),30+column[3]*3,cursorY,3);
        cursorY+=20;
        paint.setTextSize(13);
        drawCell(canvas,column[3],gastosCredito,30,cursorY,3);
        drawCell(canvas,column[3],gastosDebito,30+column[3],cursorY,3);
        drawCell(canvas,column[3],gastoCheque,30+column[3]*2,cursorY,3);
        drawCell(canvas,column[3],gastoOtros,30+column[3]*3,cursorY,3);

        cursorY+=100;
        paint.setTextSize(12);
        canvas.drawText(c.getString(R.string.utilidad_resumen),30,cursorY,paint);
        cursorY=(int)(cursorY+paint.getTextSize());
        drawCell(canvas,column[0],c.getString(R.string.gastos_resumen),30,cursorY,3);
        cursorY = (int)PdfHelper.advanceY(paint,10,cursorY);
        paint.setTextSize(11);
        drawCell(canvas,column[2],c.getString(R.string.cantidad),30,cursorY,3);
        drawCell(canvas,column[2],c.getString(R.string.gastos),30+column[2],cursorY,3);
        drawCell(canvas,column[2],c.getString(R.string.utilidad_bruta),30+column[2]*2,cursorY,3);
        cursorY+=20;
        paint.setTextSize(13);
        drawCell(canvas,column[2],gastoTotal,30,cursorY,3);
        drawCell(canvas,column[2],ventasDiarias,30+column[2],cursorY,3);
        drawCell(canvas,column[2],utilidadBruta,30+column[2]*2,cursorY,3);
        cursorY+=20;
        paint.setTextSize(12);
        drawCell(canvas,column[0],c.getString(R.string.gastos_detalle),30,cursorY,3);
        cursorY=(int)PdfHelper.advanceY(paint,10,cursorY);
        paint.setTextSize(11);
        drawCell(canvas,column[3],c.getString(R.string.cantidad),30,cursorY,3);
        drawCell(canvas,column[3],c.getString(R.string.gastos),30+column[3],cursorY,3);
        drawCell(canvas,column[3],c.getString(R.string.abonado_label),30+column[3]*2,cursorY,3);
        drawCell(canvas,column[3],c.getString(R.string.reporte_otros),30+column[3]*3,cursorY,3);
        cursorY+=20;
        paint.setTextSize(13);
        drawCell(canvas,column[3],ventaTotal,30,cursorY,3);
        drawCell(canvas,column[3],costoProductos,30+column[3],cursorY,3);
        drawCell(canvas,column[3],costoEmpaques,30+column[3]*2,cursorY,3);
        drawCell(canvas,column[3],costoTotal,30+column[3]*3,cursorY,3);

        StringBuilder sb = PdfHelper.finishPage(document,page);

        final File df = writeDocument(sb.append(c.getString(R.string.reporte_general_archivo)).append(".pdf").toString());
        showPdfDialog(df);
    }




    /**
     * Draws a single-sale receipt: business header, optional customer contact, product table,
     * totals and, for state 2, the credit balance. It then writes the file and offers it for
     * export.
     */
    public final void drawSaleReport(Venta venta, List<Evento> items) throws IOException {
        final Context c = context;
        // Design 2 hands off to the separate receipt layout and returns before any page is started
        // here. The rest of this method is the full-page layout.
        if(AppConfig.getDisenoRecibo(c) == 2){
            drawVentaReceipt(venta, items);
            return;
        }

        cursorY = 60;

        String nombre_negocio = AppConfig.getNegocio(c);
        String info_negocio = AppConfig.getContacto(c);
        String correo = AppConfig.getCorreo(c);
        String telefono = AppConfig.getTelefono(c);
        String info_adicional = AppConfig.getInfoAdicional(c);

        pageInfo = PdfHelper.createPageInfo(595,842,1);
        page = document.startPage(pageInfo);
        canvas = page.getCanvas();

        //Imprimir texto de factura
        paint.setTextSize(12);
        canvas.drawText(c.getString(R.string.recibo_venta),30,cursorY,paint);
        cursorY = (int)PdfHelper.advanceY(paint,20,cursorY);

        //Imprimir Nombre del negocio
        if(!nombre_negocio.equals("")){
            if (nombre_negocio.length() < 32) {
                paint.setTextSize(20);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                canvas.drawText(nombre_negocio, 30, cursorY, paint);
                cursorY = (int)PdfHelper.advanceY(paint,20,cursorY);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            }else{
                TextView tv = PdfHelper.createTextView(c, nombre_negocio, 0, 17, Color.BLACK);
                tv.setTypeface(null, Typeface.BOLD);
                tv.layout(0, 0, 350, 45);
                canvas.save();
                canvas.translate(30, cursorY-10);
                tv.draw(canvas);
                canvas.restore();
                cursorY += 65;
            }

        }

        //Imprimir Info Contacto
        if(!info_negocio.equals("")){
            paint.setTextSize(15);
            canvas.drawText(info_negocio,30,cursorY,paint);
            // The compound assignment truncates the float sum to int: a 15 point size adds 20.
            cursorY += (paint.getTextSize()+5);
        }

        //Imprimir Correo Contacto
        if(!correo.equals("")){
            paint.setTextSize(15);
            canvas.drawText(correo,30,cursorY,paint);
            cursorY += (paint.getTextSize()+5);
        }

        //Imprimir Telefono Contacto
        if(!telefono.equals("")){
            paint.setTextSize(15);
            canvas.drawText(telefono,30,cursorY,paint);
            cursorY += (paint.getTextSize()+5);
        }

        //Imprimir Info Adicional
        if(!info_adicional.equals("")){
            textPaint.setTextSize(14);
            StaticLayout staticLayoutDescripcion = new StaticLayout(info_adicional, textPaint, 350, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
            canvas.save();
            canvas.translate(30, cursorY-10);
            staticLayoutDescripcion.draw(canvas);
            canvas.restore();
            cursorY = PdfHelper.advanceByLayout(staticLayoutDescripcion,20,cursorY);
        }

        final String comentario = venta.direccion;
        // The product table iterates venta.productos. The items parameter is only forwarded to the
        // alternate receipt design.
        final List<VentaProducto> ventaProductos = venta.productos;
        final String tipo_pago = venta.formaPago == null ? "" : venta.formaPago.getNombre();

        //Imprimir Comentario
        if(!comentario.equals("")){
            textPaint.setTextSize(12);
            final StaticLayout sl = new StaticLayout(venta.direccion, textPaint, 350, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
            canvas.save();
            canvas.translate(30, cursorY-10);
            sl.draw(canvas);
            canvas.restore();
            cursorY = PdfHelper.advanceByLayout(sl,10,cursorY);
        }

        paint.setTextSize(13);
        //Imprimir Tipo Pago
        if(!tipo_pago.equals("")){
            canvas.drawText(ViewHelper.concat3(c.getString(R.string.cliente), ": ", tipo_pago),30,cursorY,paint);
            cursorY = (int)PdfHelper.advanceY(paint,5,cursorY);
        }
        final int id_cliente = venta.idCliente;
        // A customer is looked up only for ids above zero. Otherwise the customer stays null, the
        // contact block is skipped, and the export dialog gets empty email and phone strings.
        final Cliente cliente = id_cliente > 0 ? Cliente.findByFolio(c, id_cliente) : null;

        //Cliente
        if(cliente != null && AppConfig.getUseInfoCliente(c)){
            //Imprimir Correo Contacto
            if(!cliente.getCorreo().equals("")){
                paint.setTextSize(12);
                canvas.drawText(cliente.getCorreo(),30,cursorY,paint);
                cursorY += (paint.getTextSize()+5);
            }
            //Imprimir Telefono Contacto
            if(!cliente.getTelefono().equals("")){
                paint.setTextSize(12);
                canvas.drawText(cliente.getTelefono(),30,cursorY,paint);
                cursorY += (paint.getTextSize()+5);
            }
            //Imprimir Direccion
            if(!cliente.getDireccion().equals("")){
                textPaint.setTextSize(11);
                StaticLayout staticLayoutDescripcion = new StaticLayout(cliente.getDireccion(), textPaint, 350, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
                canvas.save();
                canvas.translate(30, cursorY-10);
                staticLayoutDescripcion.draw(canvas);
                canvas.restore();
                cursorY += staticLayoutDescripcion.getHeight();
            }
        }

        cursorY += 20;
        paint.setTextSize(13);
        //Imprimir cajero y fecha
        canvas.drawText(c.getString(R.string.folio) + " " + venta.folio + "     " + c.getString(R.string.fecha) + " " + venta.fecha, 30, cursorY, paint);

        //Folio por tipo de venta, si existe relacion
        if(venta.formaPago != null){
            paint.setTextSize(13);
            cursorY = (int)PdfHelper.advanceY(paint,5,cursorY);
            canvas.drawText(ViewHelper.concat3(c.getString(R.string.forma_pago),": ", venta.formaPago.getNombre()), 30, cursorY, paint);
        }

        //Mostrar estatus de la venta?
        if(AppConfig.getStatusRecibo(c)){
            cursorY = (int)PdfHelper.advanceY(paint,10,cursorY);
            paint.setTextSize(13);
            // State 1 selects one status label and every other state selects the second.
            canvas.drawText(ViewHelper.concat2("Status:  ", c.getString(venta.status == 1 ? R.string.pagado : R.string.pendiente).toUpperCase()), 30, cursorY, paint);
        }

        cursorY = (int)PdfHelper.advanceY(paint,10,cursorY);

        //Imprimir logo
        final Bitmap logo = ToolsImage.loadImage(c, "logo", "logo");
        if(logo != null){
            final View iv = PdfHelper.createImageView(c, logo);
            iv.layout(0,0,100,100);
            canvas.save();
            canvas.translate(435, 90 - 30);
            iv.draw(canvas);
            canvas.restore();
        }


        // Raises the table start to 180 so it clears the logo, which spans y 60 to 160 (translated
        // to 60, laid out 100 high), plus a 20 point gap. Without it, a short header would put the
        // first rows under the logo.
        if(cursorY < 180){ cursorY = 180;}
        // The widths fill the printable width: 214 + 3 × 107 = 535, so the table runs from x 30 to
        // 565 and leaves a 30 point margin on the 595 wide page.
        final int[] columnas = {214,107};

        paint.setTextSize(10);

        drawCell(canvas,columnas[0],c.getString(R.string.producto_titulo).toUpperCase(),30,cursorY,1);
        drawCell(canvas,columnas[1],c.getString(R.string.cantidad).toUpperCase(),30+columnas[0],cursorY,3);
        drawCell(canvas,columnas[1],c.getString(R.string.precio).toUpperCase(),30+columnas[0] + columnas[1],cursorY,3);
        drawCell(canvas,columnas[1],c.getString(R.string.subtotal).toUpperCase(),30+columnas[0]+columnas[1]*2,cursorY,3);

        cursorY += 20;
        paint.setTextSize(13);
        final FormatoDecimal formatoDecimal = decimalFormat;
        for(int a=0;a<ventaProductos.size();a++){
            // Checked before each row so a long product list continues on a new page instead of
            // running off the bottom.
            startNewPageIfFull();
            final VentaProducto venta_producto = ventaProductos.get(a);
            final String nombre_producto = venta_producto.nombre;
            // Names shorter than 34 characters and longer names are passed to the wrapping helper
            // with different arguments.
            if (nombre_producto.length() < 34){
                drawWrappedText(canvas,true,20,nombre_producto,10,columnas[0],30,cursorY,5,3);
            }
            else
                drawWrappedText(canvas,true,20,nombre_producto,8,columnas[0],30,cursorY,5,0);
            drawCell(canvas,columnas[1],formatoDecimal.format.format(venta_producto.cantidad), 30 + columnas[0], cursorY,3);
            drawCell(canvas,columnas[1],formatoDecimal.format.format(venta_producto.pVenta), 30+columnas[0]+columnas[1], cursorY,3);
            drawCell(canvas,columnas[1],formatoDecimal.format.format(venta_producto.subtotal), 30+columnas[0]+columnas[1]*2, cursorY,3);

            cursorY += 20;
        }

        //Resumen total a pagar
        cursorY += 20;
        startNewPageIfFull();
        // Label cell and value cell together span the table width: 30 + 267 = 297 is where the
        // value starts, and 297 + 268 = 565 matches the table's right edge. The label resource is
        // used as a format pattern; a specifier in it receives the currency symbol, and with none
        // the symbol is silently ignored.
        drawCell(canvas,267,String.format(c.getString(R.string.total_moneda).toUpperCase(),currencySymbol),30, cursorY, 2);
        // The shared paint is switched to bold only for the amount and set back to normal right
        // after, because later cells reuse the same paint.
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        drawCell(canvas,268,formatoDecimal.format.format(venta.total), 297, cursorY,3);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        cursorY += 20;



        // Only state 2 prints the paid and remaining amounts. Any other state skips this block.
        if(venta.status == 2){
            //total credito
            float total_credito = 0;
            // Sums the "p" field of every entry in the abonos JSON array. For example,
            // [{"p":50},{"p":25.5}] gives 75.5, and with a total of 100 the remaining amount
            // printed is 24.5. On a parse error, whatever was summed before the failure is kept
            // and the receipt is still drawn.
            try {
                final JSONArray json = new JSONArray(venta.pagos);
                int my_length = json.length();
                for(int a = 0; a < my_length; a++){
                    final JSONObject child = json.getJSONObject(a);
                    total_credito += (float) child.getDouble("p");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            startNewPageIfFull();
            drawCell(canvas,267,String.format(c.getString(R.string.pagado_moneda).toUpperCase(),currencySymbol),30, cursorY, 2);
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            drawCell(canvas,268,formatoDecimal.format.format(total_credito), 297, cursorY,3);
            startNewPageIfFull();
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            cursorY += 20;

            //Resto a Pagar
            drawCell(canvas,267,String.format(c.getString(R.string.restante_moneda).toUpperCase(),currencySymbol),30, cursorY, 2);
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            drawCell(canvas,268,formatoDecimal.format.format(venta.total - total_credito), 297, cursorY,3);

        }

        final StringBuilder sb = PdfHelper.finishPage(document,page);
        final File df = writeDocument(sb.append(c.getString(R.string.nota_venta)).append(".pdf").toString());

        final String email_msg = venta.buildTicket(c);
        showShareDialog(df,c.getString(R.string.compartir_nota),cliente == null ? "" : cliente.getCorreo(),cliente == null ? "" :cliente.getTelefono(), email_msg);
    }



    /*
     * Generar un documento pdf con los datos de la venta
     * junto con los productos o servicios que contenga la venta
     * de donde se extrae el precio y cantidad
     * */
    @SuppressLint({"InflateParams"})
    public final void drawVentaReceipt(Venta venta, List<Evento> eventos) throws IOException {
        cursorY = 30;

        // A4 paper 595x842
        this.pageInfo = PdfHelper.createPageInfo(595, 842, 1);

        this.page = document.startPage(pageInfo);
        canvas = page.getCanvas();
        TextPaint textPaint = this.textPaint; // Usa TextPaint
        textPaint.setTextSize(11 + 1f);

        Context context = this.context;

        String nombreNegosio = AppConfig.getNegocio(context);
        String mensaje_final = AppConfig.getTextoFinal(context);
        String contacto = AppConfig.getContacto(context);
        String correo_negocio = AppConfig.getCorreo(context);
        String telefono_negocio = AppConfig.getTelefono(context);
        String info_negocio = AppConfig.getInfoAdicional(context);

        // Determinar altura dinámica del encabezado
        int verticalExtraSpace = 0;
// Header
        View headerView = LayoutInflater.from(context).inflate(R.layout.pagina_info_header, null, false);
        if (ValidarInput.isBlank(nombreNegosio)) {
            headerView.findViewById(R.id.negocioName).setVisibility(View.GONE);
        } else {
            ((TextView) headerView.findViewById(R.id.negocioName)).setText(nombreNegosio);
            verticalExtraSpace += 35;
        }
        if (ValidarInput.isBlank(contacto)) {
            headerView.findViewById(R.id.negocioAddress).setVisibility(View.GONE);
        } else {
            ((TextView) headerView.findViewById(R.id.negocioAddress)).setText(contacto);
            verticalExtraSpace += 25;
        }

        if (ValidarInput.isBlank(correo_negocio)) {
            headerView.findViewById(R.id.negocioEmail).setVisibility(View.GONE);
        } else {
            ((TextView) headerView.findViewById(R.id.negocioEmail)).setText(correo_negocio);
            verticalExtraSpace += 25;
        }

        if (ValidarInput.isBlank(telefono_negocio)) {
            headerView.findViewById(R.id.negocioPhone).setVisibility(View.GONE);
        } else {
            ((TextView) headerView.findViewById(R.id.negocioPhone)).setText(telefono_negocio);
            verticalExtraSpace += 25;
        }

        Bitmap loadImage = ToolsImage.loadImage(context, "logo", "logo");
        if (loadImage == null) {
            headerView.findViewById(R.id.logoImage).setVisibility(View.GONE);
        } else {
            ((ImageView) headerView.findViewById(R.id.logoImage)).setImageBitmap(loadImage);
            // Con logo el encabezado ocupa una altura fija
            verticalExtraSpace = 200;
        }

        // 575 wide plus the 10 offset leaves a 10 margin on each side of the 595 page. The height
        // is the sum of the visible rows. For example, name, address, email and phone give
        // 35+25+25+25 = 110. A logo replaces the sum with a fixed 200.
        headerView.measure(575, verticalExtraSpace); // Ajusta dinámicamente la altura medida basada en contenido real
        headerView.layout(0, 0, 575, verticalExtraSpace); // Ajusta dinámicamente el layout para evitar espacio en blanco
        canvas.save();
        canvas.translate(10.0f, cursorY);
        headerView.draw(canvas);
        canvas.restore();

        // info
        cursorY = verticalExtraSpace + 10 + cursorY;
        int infoHeight = 0;
        if (!ValidarInput.isBlank(info_negocio)) {
            textPaint.setTextSize(10.0f);
            // Info and client text share two 247-wide columns: left at x=40, right at 317 (40 +
            // 247 + a 30 gap).
            StaticLayout infoLayout = new StaticLayout(info_negocio, textPaint, 247, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
            infoHeight = infoLayout.getHeight();
            canvas.save();
            canvas.translate(40.0f, cursorY);
            infoLayout.draw(canvas);
            canvas.restore();
        }
        // info clientes
        StringBuilder clienteTexto = new StringBuilder();
        String cliente_nombre = venta.nombreCliente;
        List<VentaProducto> productos = venta.productos;
        String hora = venta.hora;
        String fecha = venta.fecha;


        // nombreCliente must not be null. An empty name leaves out the name lines.
        if (!cliente_nombre.equals("")) {
            clienteTexto.append(context.getString(R.string.nombre)).append("\n").append(venta.nombreCliente);
        }

        int cliente_numero = venta.idCliente;

        Cliente cliente = null;

        if (cliente_numero > 0) cliente = Cliente.findByFolio(context, cliente_numero);

        if (AppConfig.getUseInfoCliente(context) && cliente != null) {
            if (cliente.getTelefono() != null && !ValidarInput.isBlank(cliente.getTelefono())) {
                clienteTexto.append("\n").append(cliente.getTelefono());
            }
            if (cliente.getCorreo() != null && !ValidarInput.isBlank(cliente.getCorreo())) {
                // The email goes on the phone's line, three spaces after it, when there is a
                // phone. Otherwise it starts a new line.
                clienteTexto.append(cliente.getTelefono() != null && !ValidarInput.isBlank(cliente.getTelefono()) ? "   " : "\n").append(cliente.getCorreo());
            }
            if (cliente.getDireccion() != null && !ValidarInput.isBlank(cliente.getDireccion())) {
                clienteTexto.append("\n").append(cliente.getDireccion());
            }
        }

        int clienteHeight = 0;
        if (clienteTexto.toString().length() > 0) {
            textPaint.setTextSize(10.0f);
            StaticLayout clienteLayout = new StaticLayout(clienteTexto, textPaint, 247, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            clienteHeight = clienteLayout.getHeight();
            canvas.save();
            // With no info block, the client text moves into the left column.
            canvas.translate(infoHeight == 0 ? 40.0f : 317f, cursorY);
            clienteLayout.draw(canvas);
            canvas.restore();
        }

        // Info nota venta ---------------

        // 1 si los datos de la venta van en una sola linea junto al folio
        int mismaLinea;
        int notaHeight;
        // Layout of the note. With no note, the sale data goes on one line below the info and
        // client columns. With exactly one of info or client, the note fills the free right column
        // at the same height, and the sale data goes on one line below all three. With both or
        // neither, the note goes in the right column below them, and the sale data stacks in the
        // left column beside it (mismaLinea 0).
        if (venta.direccion == null || ValidarInput.isBlank(venta.direccion)) {
            this.cursorY += Math.max(clienteHeight, infoHeight) + (infoHeight > 0 || clienteHeight > 0 ? 20 : 0);
            mismaLinea = 1;
            notaHeight = 0;
        } else {
            paint.setTextSize(10.0f);
            StaticLayout notaLayout = new StaticLayout(venta.direccion, textPaint, 247, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            notaHeight = notaLayout.getHeight();
            canvas.save();

            int cursorYIncrement = 0;
            if ((infoHeight == 0 && clienteHeight != 0) || (infoHeight != 0 && clienteHeight == 0)) {
                canvas.translate(317f, this.cursorY);
                mismaLinea = 1;
                // Ajustar cursorY para asegurar que la columna derecha tenga espacio adicional
                cursorYIncrement = Math.max(Math.max(clienteHeight, infoHeight), notaHeight) + 20; // Agregar espacio extra basado en la altura máxima
                this.cursorY += cursorYIncrement;
            } else {
                mismaLinea = 0;
                // The 20 gap is added here only when info is present, not for client text alone.
                cursorYIncrement = Math.max(clienteHeight, infoHeight) + (infoHeight > 0 ? 20 : 0);
                this.cursorY += cursorYIncrement;
                canvas.translate(317f, this.cursorY);
            }

            notaLayout.draw(canvas);
            canvas.restore();
        }

        // Datos de la venta
        StringBuilder ventaTexto = new StringBuilder();

        // Parts are separated by five spaces on one line, or by newlines when stacked. A status of
        // 1 prints as paid, and any other value as pending.
        ventaTexto.append(context.getString(R.string.folio) + ": " + venta.folio)
                .append((mismaLinea == 1 ? "     " : "\n") + context.getString(R.string.fecha) + " " + fecha)
                .append((AppConfig.getStatusRecibo(context) ? "" + (mismaLinea == 1 ? "     " : "\n") + "Status:  " + context.getString(venta.status == 1 ? R.string.venta_pagada : R.string.venta_pendiente).toUpperCase() + "" : ""));


        paint.setTextSize(14.0f);
        int qrSize = 0;

        // --------------- Imagen Qr ----------------------
        if (AppConfig.getReciboQr(context)) {
            try {
                // Date and time with '-', ' ' and ':' removed, as "#<fecha><hhmmss>&v&<folio>".
                // For hora "09:30:15" the time part is "093015". Any hora not exactly 8
                // characters, or null, is replaced by "00:00:00".
                String qrTexto = "#" + (fecha + " " + ((hora != null && hora.length() == 8) ? hora : "00:00:00")).replaceAll("-", "").replace(" ", "").replaceAll(":", "") + "&v&" + venta.folio;

                Bitmap encodeBitmap = new BarcodeEncoder().encodeBitmap(qrTexto, BarcodeFormat.QR_CODE, 90, 90); // 90 x 90

                View vistaEvento = LayoutInflater.from(context).inflate(R.layout.pagina_imagen_qr, null, false);
                ((ImageView) vistaEvento.findViewById(R.id.qrImage)).setImageBitmap(encodeBitmap);

                vistaEvento.measure(90, 90); // Ajustes de dimensiones 90x90
                vistaEvento.layout(0, 0, 90, 90);

                canvas.save();
                // Determinar posición en canvas
                canvas.translate(30.0f, this.cursorY - 15);
                vistaEvento.draw(canvas); // Dibuja en el canvas
                canvas.restore();
                qrSize = 90;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // ---------------- Fin imagen qr ------------------------

        int anchoTexto = mismaLinea != 0 ? 494 : 247;

        float f = 1.0f;

        StaticLayout ventaLayout = new StaticLayout(ventaTexto, textPaint, anchoTexto - qrSize, Layout.Alignment.ALIGN_NORMAL, f, 0.0f, false);

        // At least the QR height, so the next section starts below the QR even when the text is
        // shorter.
        int alturaVenta = Math.max(ventaLayout.getHeight(), qrSize);

        canvas.save();
        // Text starts right of the QR: x = 90 + 40 = 130 with a QR, 40 without. It drops 20 when
        // on one line.
        canvas.translate(qrSize + 40, this.cursorY + (mismaLinea != 0 ? 20 : 0));
        ventaLayout.draw(canvas);
        canvas.restore();

        // When stacked beside the note, move past the taller of the sale text and the note, so the
        // next section clears both.
        this.cursorY += (mismaLinea != 0 ? alturaVenta : Math.max(alturaVenta, notaHeight)) + 20;

        View bottomView = LayoutInflater.from(context).inflate(R.layout.pagina_bottom, null, false);
        int alturaBottom = 24;
        bottomView.measure(575, alturaBottom);
        bottomView.layout(0, 0, 575, alturaBottom);
        canvas.save();
        // The extra 10 down applies only without a QR. 275 then moves past the 24-high bar plus a
        // 10 gap.
        canvas.translate(10.0f, this.cursorY + (qrSize == 0 ? 10 : 0));
        bottomView.draw(canvas);
        canvas.restore();
        this.cursorY += 34;
        // Lista de productos
        View productoView = LayoutInflater.from(context).inflate(R.layout.pagina_producto, null, false);
        // One row view is measured once and reused. Each product only changes its texts and
        // redraws it, 30 high.
        productoView.measure(575, 30);
        productoView.layout(0, 0, 575, 30);

        for (int index = 0; index < productos.size(); index++) {

            // Runs before each row. The row is then drawn on this.canvas at this.cursorY as they
            // stand after the call.
            startNewPageIfFull();

            VentaProducto ventaProducto = productos.get(index);

            ((TextView) productoView.findViewById(R.id.contProducto)).setText(decimalFormat.format.format(ventaProducto.cantidad));

            ((TextView) productoView.findViewById(R.id.nombreProducto)).setText(ventaProducto.nombre);

            ((TextView) productoView.findViewById(R.id.precioProducto)).setText(decimalFormat.format.format(ventaProducto.pVenta));

            ((TextView) productoView.findViewById(R.id.importeProducto)).setText(decimalFormat.format.format(ventaProducto.subtotal));

            canvas.save();
            canvas.translate(10.0f, this.cursorY);
            productoView.draw(canvas);
            canvas.restore();
            this.cursorY += 30;
        }

        this.cursorY += 30;

        // Past 712 the totals block (110 high) gets a fresh page. 712 + 110 = 822 still fits in
        // 842.
        if (this.cursorY > 712) {
            document.finishPage(page);

            page = document.startPage(pageInfo);
            cursorY = 30;
            canvas = page.getCanvas();

        }

        // lista fin
        View importeView = LayoutInflater.from(context).inflate(R.layout.pagina_importe_pendiente_unico, null, false);
        ViewHelper.setTextConcat(this.currencySymbol, decimalFormat.format.format(venta.total), ((TextView) importeView.findViewById(R.id.importePendiente)));

        // Status 2 shows paid and pending amounts. The paid amount is the sum of the "p" field of
        // each object in the abonos JSON array.
        if (venta.status == 2) {

            float sum = 0.0f;

            try {

                JSONArray pagos = new JSONArray(venta.pagos);

                int length = pagos.length();

                for (int index = 0; index < length; index++) {

                    sum += (float) pagos.getJSONObject(index).getDouble("p");

                }
            } catch (JSONException e) {
                // On malformed JSON, sum keeps whatever was added before the error, and the block
                // is still drawn with it.
                e.printStackTrace();
            }

            importeView.findViewById(R.id.vistaAbonado).setVisibility(View.VISIBLE);

            importeView.findViewById(R.id.linea_divisora2).setVisibility(View.VISIBLE);

            importeView.findViewById(R.id.linea_divisora).setVisibility(View.VISIBLE);

            TextView importeTotal = (TextView) ViewHelper.setTextAndFindView(this.currencySymbol, this.decimalFormat.format.format(sum), ((TextView) importeView.findViewById(R.id.importeAbonado)), importeView, R.id.importeTotal);

            // Pending is total minus the paid sum. For example, 500 - 120.5 = 379.5.
            ViewHelper.setTextConcat(this.currencySymbol, this.decimalFormat.format.format(venta.total - sum), importeTotal);
        }
        importeView.measure(575, 110);
        importeView.layout(0, 0, 575, 110);
        canvas.save();
        canvas.translate(10.0f, this.cursorY);
        importeView.draw(canvas);
        canvas.restore();

        // Space for the totals block plus a 60 gap: 160 with payments, 110 without.
        this.cursorY += (venta.status == 2 ? 100 : 50) + 60;

        SharedPreferences sharedPreferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);

        // The payment schedule is drawn only when the "programar_pagos" preference is on, eventos
        // is not null and the sale has status 2.
        if (sharedPreferences.getBoolean("programar_pagos", false) && eventos != null && venta.status == 2) {

            StaticLayout abonosLayout = new StaticLayout(context.getString(R.string.texto_abonos), textPaint, 595, Layout.Alignment.ALIGN_CENTER, f, 0.0f, false);

            // 812 leaves a 30 bottom margin on the 842 page. Taller text goes to a new page.
            if (this.cursorY > 812 - abonosLayout.getHeight()) {
                document.finishPage(page);

                page = document.startPage(pageInfo);
                cursorY = 30;
                canvas = page.getCanvas();
            }

            canvas.save();
            canvas.translate(0.0f, this.cursorY);
            abonosLayout.draw(canvas);
            canvas.restore();
            // Pulls back 25 when there are events, because the first grid row adds 45 before
            // drawing.
            this.cursorY += abonosLayout.getHeight() + (eventos.size() > 0 ? -25 : 0);

            View itemView = LayoutInflater.from(context).inflate(R.layout.pagina_eventos, null, false);

            for (int index = 0; index < eventos.size(); index++) {

                Evento evento = eventos.get(index);

                // Cinco pagos por fila
                int columna = index % 5;

                if (columna == 0) {

                    this.cursorY += 45;

                    // Each new row of five moves down 45. A row starting past 767 goes to a new
                    // page.
                    if (this.cursorY > 767) {
                        document.finishPage(page);
                        page = document.startPage(pageInfo);
                        cursorY = 30;
                        canvas = page.getCanvas();
                    }
                }

                itemView.measure(103, 33);
                itemView.layout(0, 0, 103, 33);
                canvas.save();

                canvas.translate((columna * 103) + 30, this.cursorY);
                ((TextView) itemView.findViewById(R.id.eventoFecha)).setText(evento.getFecha().substring(0, 10));
                ViewHelper.setTextConcat(this.currencySymbol, this.decimalFormat.format.format(evento.getPago().floatValue()), ((TextView) itemView.findViewById(R.id.eventoImporte)));
                itemView.draw(canvas);
                canvas.restore();

            }

            // Gap after the grid before the closing message.
            this.cursorY += 80;
        }

        if (!ValidarInput.isBlank(mensaje_final)) {

            paint.setTextSize(12.0f);
            // Align.CENTER
            StaticLayout mensajeLayout = new StaticLayout(mensaje_final, textPaint, 595, Layout.Alignment.ALIGN_CENTER, f, 0.0f, false);
            if (this.cursorY > 812 - mensajeLayout.getHeight()) {
                document.finishPage(page);
                page = document.startPage(pageInfo);
                cursorY = 30;
                canvas = page.getCanvas();
            }

            canvas.save();
            canvas.translate(0.0f, this.cursorY);
            mensajeLayout.draw(canvas);
            canvas.restore();
        }

        // The name is built from the document and the last page, which may not be the first one.
        String nombreArchivo = PdfHelper.finishPage(this.document, page).append(context.getString(R.string.nota_venta)).append(".pdf").toString();

        File archivo = writeDocument(nombreArchivo); // guardar documento en carpeta
        // Without a registered client, empty strings are passed as email and phone.
        showShareDialog(archivo, context.getString(R.string.imprimir), cliente == null ? "" : cliente.getCorreo(), cliente == null ? "" : cliente.getTelefono(), venta.buildTicket(context));
    }

    // Generar reporte de ventas (compras)
    @SuppressLint({"InflateParams"})
    public final void drawSalesReport(String title, String from, String to, String seller, List<Venta> list) throws IOException {
        // The report starts lower than the receipt (60 vs 30) and draws text directly instead of
        // inflated views.
        this.cursorY = 60;

        String negocio = AppConfig.getNegocio(context);
        String contacto = AppConfig.getContacto(context);
        String correo = AppConfig.getCorreo(context);
        String telefono = AppConfig.getTelefono(context);

        this.pageInfo = PdfHelper.createPageInfo(595, 842, 1);

        this.page = this.document.startPage(this.pageInfo);
        this.canvas = this.page.getCanvas();

        Paint paint = this.paint;
        paint.setTextSize(12.0f);

        this.canvas.drawText(context.getString(R.string.creado_el), 30.0f, this.cursorY, paint);
        this.cursorY = (int) PdfHelper.advanceY(paint, 20.0f, this.cursorY);

        // negocio must not be null. An empty name skips this block.
        if (!negocio.equals("")) {
            // Names under 32 characters fit on one bold line at size 20. Longer ones go in a
            // 350x45 TextView so they wrap, and then take a fixed 65.
            if (negocio.length() < 32) {
                paint.setTextSize(20.0f);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, 1));
                this.canvas.drawText(negocio, 30.0f, this.cursorY, paint);
                this.cursorY = (int) PdfHelper.advanceY(paint, 20.0f, this.cursorY);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, 0));
            } else {
                // Nombres largos se dibujan en un TextView para que hagan salto de linea
                TextView nombreView = PdfHelper.createTextView(context, negocio, 0, 17.0f, Color.BLACK);
                nombreView.setTypeface(null, Typeface.BOLD);
                nombreView.layout(0, 0, 350, 45);
                this.canvas.save();
                this.canvas.translate(30.0f, (float) (this.cursorY - 10));
                nombreView.draw(this.canvas);
                this.canvas.restore();
                this.cursorY += 65;
            }
        }

        if (!contacto.equals("")) {
            this.paint.setTextSize(15.0f);
            this.canvas.drawText(contacto, 30.0f, (float) this.cursorY, this.paint);
            // Moves down by text size plus 5: 15 + 5 = 20 per line.
            this.cursorY = (int) (this.cursorY + this.paint.getTextSize() + 5.0d);
        }

        if (!correo.equals("")) {
            this.paint.setTextSize(15.0f);
            this.canvas.drawText(correo, 30.0f, (float) this.cursorY, this.paint);
            this.cursorY = (int) (this.cursorY + this.paint.getTextSize() + 5.0d);
        }

        if (!telefono.equals("")) {
            this.paint.setTextSize(15.0f);
            this.canvas.drawText(context.getString(R.string.telefono_simple) + ": " + telefono, 30.0f, (float) this.cursorY, this.paint);
            this.cursorY = (int) (this.cursorY + this.paint.getTextSize() + 5.0d);
        }

        Bitmap loadImage = ToolsImage.loadImage(context, "logo", "logo");
        if (loadImage != null) {

            View viewImage = PdfHelper.createImageView(this.context, loadImage);
            viewImage.layout(0, 0, 100, 100);
            this.canvas.save();
            // The logo sits at a fixed 100x100 box in the top right, whatever cursorY is, so it
            // can sit beside the contact lines.
            this.canvas.translate(435.0f, 60.0f);
            viewImage.draw(this.canvas);
            this.canvas.restore();
        }

        // Full width 534, a third (178 * 3 = 534) and a half (267 * 2 = 534), all starting at
        // x=30.
        int[] columnas = {534, 178, 267};
        // The table starts no higher than 170, clear of the logo, which ends at y=160.
        if (this.cursorY < 150) {
            this.cursorY = 170;
        }
        this.paint.setTextSize(12.0f);

        drawCell(this.canvas, columnas[0], title, 30.0f, (float) this.cursorY, 3);

        this.cursorY += 20;
        drawCell(this.canvas, columnas[1], context.getString(R.string.from).toUpperCase(), 30.0f, (float) this.cursorY, 3);
        drawCell(this.canvas, columnas[1], context.getString(R.string.to).toUpperCase(), columnas[1] + 30, (float) this.cursorY, 3);
        drawCell(this.canvas, columnas[1], context.getString(R.string.status).toUpperCase(), columnas[1] + 30 + columnas[1], (float) this.cursorY, 3);

        this.cursorY += 20;
        this.paint.setTextSize(14.0f);
        drawCell(this.canvas, columnas[1], from, 30.0f, (float) this.cursorY, 3);
        drawCell(this.canvas, columnas[1], to, columnas[1] + 30, (float) this.cursorY, 3);
        drawCell(this.canvas, columnas[1], seller, columnas[1] + 30 + columnas[1], (float) this.cursorY, 3);

        this.cursorY += 20;

        // Iterar por la lista principal
        for (Venta venta : list) {
            // Product column 214 plus three 107 columns = 535.
            int[] columnasProducto = new int[]{214, 107};
            List<VentaProducto> productos = venta.productos;
            this.paint.setTextSize(10.0f);
            startNewPageIfFull();
            this.cursorY += 40;
            String nombreTexto = ViewHelper.concat3(context.getString(R.string.nombre), ":", venta.nombreCliente);
            drawCell(this.canvas, columnas[0], nombreTexto, 30.0f, (float) this.cursorY, 1);

            this.cursorY += 20;
            startNewPageIfFull();
            String folioTexto = ViewHelper.concat3(context.getString(R.string.folio), ":", String.valueOf(venta.folio));
            drawCell(this.canvas, columnas[2], folioTexto, 30.0f, (float) this.cursorY, 1);

            drawCell(this.canvas, columnas[2], ViewHelper.concat2(context.getString(R.string.fecha), venta.fecha), columnas[2] + 30, (float) this.cursorY, 1);

            this.cursorY += 20;
            drawCell(this.canvas, columnasProducto[0], context.getString(R.string.producto).toUpperCase(), 30.0f, (float) this.cursorY, 1);

            drawCell(this.canvas, columnasProducto[1], context.getString(R.string.cantidades_caps).toUpperCase(), columnasProducto[0] + 30, (float) this.cursorY, 3);

            drawCell(this.canvas, columnasProducto[1], context.getString(R.string.precio_caps).toUpperCase(), columnasProducto[0] + 30 + columnasProducto[1], (float) this.cursorY, 3);

            drawCell(this.canvas, columnasProducto[1], context.getString(R.string.importe).toUpperCase(), columnasProducto[1] * 2 + columnasProducto[0] + 30, (float) this.cursorY, 3);

            this.cursorY += 20;
            this.paint.setTextSize(13.0f);

           // Recorrer producto por producto
            for (int index = 0; index < venta.productos.size(); index++) {
                startNewPageIfFull();
                VentaProducto ventaProducto = productos.get(index);
                String nombreProducto = ventaProducto.nombre;

                if (nombreProducto.length() < 34) {
                    drawWrappedText(this.canvas, true, 20, nombreProducto, 10, columnasProducto[0], 30.0f, (float) this.cursorY, 5, 3);
                } else {
                    drawWrappedText(this.canvas, true, 20, nombreProducto, 8, columnasProducto[0], 30.0f, (float) this.cursorY, 5, 0);
                }
                drawCell(this.canvas, columnasProducto[1], this.decimalFormat.format.format(ventaProducto.cantidad), columnasProducto[0] + 30, (float) this.cursorY, 3);

                drawCell(this.canvas, columnasProducto[1], this.decimalFormat.format.format(ventaProducto.pVenta), columnasProducto[0] + 30 + columnasProducto[1], (float) this.cursorY, 3);

                drawCell(this.canvas, columnasProducto[1], this.decimalFormat.format.format(ventaProducto.subtotal), columnasProducto[1] * 2 + columnasProducto[0] + 30, (float) this.cursorY, 3);

                this.cursorY += 20;
            }
            startNewPageIfFull();
            drawCell(this.canvas, columnas[2], String.format(context.getString(R.string.total_simple).toUpperCase(), this.currencySymbol), 30.0f, (float) this.cursorY, 2);
            this.paint.setTypeface(Typeface.create(Typeface.DEFAULT, 1));
            // The value column starts at 297 = 30 + 267, right after the label half.
            drawCell(this.canvas, columnas[2] + 1, this.decimalFormat.format.format(venta.total), 297.0f, (float) this.cursorY, 3);

            this.paint.setTypeface(Typeface.create(Typeface.DEFAULT, 0));
            this.cursorY += 20;

            if (venta.status == 2) {
                float abonado = 0.0f;
                try {

                    JSONArray pagos = new JSONArray(venta.pagos);

                    int length = pagos.length();

                    for (int index = 0; index < length; index++) {

                        abonado += (float) pagos.getJSONObject(index).getDouble("p");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The page check runs before each of the paid and pending rows, so each lands on
                // the page that has room.
                startNewPageIfFull();
                drawCell(this.canvas, columnas[2], String.format(context.getString(R.string.abonado).toUpperCase(), this.currencySymbol), 30.0f, (float) this.cursorY, 2);
                this.paint.setTypeface(Typeface.create(Typeface.DEFAULT, 1));
                drawCell(this.canvas, columnas[2] + 1, this.decimalFormat.format.format(abonado), 297.0f, (float) this.cursorY, 3);

                startNewPageIfFull();

                this.paint.setTypeface(Typeface.create(Typeface.DEFAULT, 0));

                this.cursorY += 20;

                drawCell(this.canvas, columnas[2], String.format(context.getString(R.string.pendiente_caps).toUpperCase(), this.currencySymbol), 30.0f, (float) this.cursorY, 2);
                this.paint.setTypeface(Typeface.create(Typeface.DEFAULT, 1));
                drawCell(this.canvas, columnas[2] + 1, this.decimalFormat.format.format(venta.total - abonado), 297.0f, (float) this.cursorY, 3);
            }
        } // Fin del loop principal

        String nombreArchivo = PdfHelper.finishPage(this.document, page).append(context.getString(R.string.reporte_ventas)).append(".pdf").toString();
        File archivo = writeDocument(nombreArchivo);
        showPdfDialog(archivo);
    }


    /**
     * Builds the ABC table: a header block, a title, then one 20-point row per item, with a
     * page-break check before each row. A null or empty list yields only the header and title.
     */
    public final void generateAbcReport(ArrayList<ItemGraficoABC> data) throws IOException {

        cursorY = 90;
        String negocioName = AppConfig.getNegocio(this.context);

        // 842 is also the page bottom used by every page-break test in this class.
        pageInfo = PdfHelper.createPageInfo(595, 842, 1);
        page = this.document.startPage(this.pageInfo);
        canvas = this.page.getCanvas();
        // Names under 32 characters fit on one 20-point bold line. Longer ones go into a 350 x 45
        // wrapping view, and the cursor then moves a fixed 65 points past it.
        if (!negocioName.equals("")) {
            if (negocioName.length() < 32) {
                paint.setTextSize(20);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                canvas.drawText(negocioName, 30, cursorY, paint);
                cursorY = (int) PdfHelper.advanceY(paint, 20, cursorY);

                // Reset to normal so the title and table text that follow are not bold.
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            } else {
                TextView nameView = PdfHelper.createTextView(this.context, negocioName, 0, 17, Color.BLACK);
                nameView.setTypeface(null, Typeface.BOLD);
                nameView.layout(0, 0, 350, 45);
                canvas.save();
                // Translate and draw the TextView's Canvas onto the PDF's Canvas.
                canvas.translate(30, cursorY - 10);
                nameView.draw(canvas);
                canvas.restore();
                cursorY += 65;
            }
        }
        // The logo box spans x 435 to 535 and y 60 to 160, to the right of the name. Adding 60
        // moves the table down clear of it.
        Bitmap logoImage = ToolsImage.loadImage(this.context, "logo", "logo");
        if (logoImage != null) {
            View logoView = PdfHelper.createImageView(this.context, logoImage);
            logoView.layout(0, 0, 100, 100);

            canvas.save();
            // Translate and draw the ImageView's Canvas onto the PDF's Canvas.
            canvas.translate(435, 60);
            logoView.draw(canvas);
            canvas.restore();

            cursorY += 60;
        }
        cursorY = (int) PdfHelper.advanceY(paint, 10, cursorY);
        paint.setTextSize(12);
        canvas.drawText(this.context.getString(R.string.report_title_abc), 30, cursorY, paint);
        cursorY = (int) PdfHelper.advanceY(paint, 10, cursorY);

        // Column x positions are 30, 65, 305 and 435. The quantity and value columns both use the
        // third width, so the last column ends at 565, inside the 595 page.
        int[] columnSizes = {35, 240, 130};
        if (data != null) {
            if (data.size() > 0) {
                paint.setTextSize(8);
                drawCell(canvas, columnSizes[0], this.context.getString(R.string.abc_product_header_key).toUpperCase(), 30, cursorY, 3);
                drawCell(canvas, columnSizes[1], this.context.getString(R.string.abc_product_header_name).toUpperCase(), 30 + columnSizes[0], cursorY, 1);
                drawCell(canvas, columnSizes[2], this.context.getString(R.string.abc_product_header_quantity).toUpperCase(), 30 + columnSizes[0] + columnSizes[1], cursorY, 3);
                drawCell(canvas, columnSizes[2], this.context.getString(R.string.abc_product_header_value).toUpperCase(), 30 + columnSizes[0] + columnSizes[1] + columnSizes[2], cursorY, 3);
                cursorY += 20;
                paint.setTextSize(8);
                for (ItemGraficoABC item : data) {
                    // This may replace this.canvas. The drawCell calls below read the field, so
                    // rows after a break land on the new page.
                    this.startNewPageIfFull();
                    drawCell(canvas, columnSizes[0], item.getClase(), 30, cursorY, 3);
                    // Short names use 8-point text inset 3 from the top. Longer names drop to 7
                    // points with no top inset, so more of the name fits in the 20-point row.
                    if (item.getNombre().length() < 34) {
                        drawWrappedText(canvas, true, 20, item.getNombre(), 8, columnSizes[1], 30 + columnSizes[0], cursorY, 5, 3);
                    } else {
                        drawWrappedText(canvas, true, 20, item.getNombre(), 7, columnSizes[1], 30 + columnSizes[0], cursorY, 5, 0);
                    }
                    drawCell(canvas, columnSizes[2], this.decimalFormat.format.format(item.getValor()), 30 + columnSizes[0] + columnSizes[1], cursorY, 3);
                    drawCell(canvas, columnSizes[2], this.decimalFormat.format.format(item.getPorValor()), 30 + columnSizes[0] + columnSizes[1] + columnSizes[2], cursorY, 3);

                    cursorY += 20;
                }
            }
        }
        this.document.finishPage(this.page);

        File file = this.writeDocument("abc.pdf");
        this.showPdfDialog(file);
    }

    /**
     * Draws a bordered cell 20 points tall with the text baseline 15 below its top. align 1 is
     * left with a 10 margin, 2 is right with a 5 margin, 3 is centred; any other value draws only
     * the border. Text size comes from this.paint as the caller left it.
     */
    public final void drawCell(Canvas canvas, int CellWidth, String valueText, float xPos, float yPos, int align) {

        float endX = xPos + CellWidth;
        canvas.drawRect(xPos, yPos, endX, yPos + 20, this.strokePaint);
        if (align == 1) {   //align to the left of the box, with a margin
            canvas.drawText(valueText, 10 + xPos, yPos + 15, this.paint);
        } else if (align == 2) {    //align to the right of the box
            canvas.drawText(valueText, endX - this.paint.measureText(valueText) - 5, yPos + 15, this.paint);
        } else if (align == 3) {    //center in the box
            float textWidth = this.paint.measureText(valueText);
            // CellWidth / 2 is integer division: a width of 35 centres at 17, not 17.5.
            canvas.drawText(valueText, CellWidth / 2 + xPos - textWidth / 2, yPos + 15, this.paint);
        }

    }

    /**
     * Draws wrapping text through a TextView laid out inside the cell and offset by cursor_x and
     * cursor_y. The view is shrunk by the same inset, so text that runs past the cell edge is cut
     * off rather than spilling over.
     */
    public final void drawWrappedText(Canvas canvas, boolean withBorder, int Height, String textValue, int textSize, int valueWidth, float pos_x, float pos_y, int cursor_x, int cursor_y) {

        if (withBorder) {
            canvas.drawRect(pos_x, pos_y, pos_x + valueWidth, pos_y + Height, this.strokePaint);
        }
        TextView textView = new TextView(this.context);
        textView.setText(textValue);
        // Unit 0 is pixels, so textSize maps one-to-one to PDF points on this canvas.
        textView.setTextSize(0, textSize);
        textView.setTextColor(Color.BLACK);
        textView.layout(0, 0, valueWidth - cursor_x, Height - cursor_y);
        canvas.save();
        // Translate and draw the TextView's Canvas onto the PDF's Canvas.
        canvas.translate(pos_x + cursor_x, pos_y + cursor_y);
        textView.draw(canvas);
        canvas.restore();
    }

    /**
     * Like drawCell, but with no border, and boxPositionY is the baseline itself. Left alignment
     * has no margin.
     */
    public final void drawAlignedText(Canvas canvas, int cellWidth, String text, float boxPositionX, float boxPositionY, int alignMode) {

        if (alignMode == 1) {   //allign to the left of the box
            canvas.drawText(text, boxPositionX, boxPositionY, this.paint);
        } else if (alignMode == 2) {    //allign to the right of the box
            float posX = boxPositionX + cellWidth - this.paint.measureText(text) - 5;
            canvas.drawText(text, posX, boxPositionY, this.paint);
        } else if (alignMode == 3) {
            float posX = boxPositionX + cellWidth / 2 - this.paint.measureText(text) / 2;
            canvas.drawText(text, posX, boxPositionY, this.paint);
        }
    }

    /**
     * Writes a product catalogue and returns the file. Only categories and products whose tag is
     * Boolean true are drawn. twoColumns places items side by side in boxes 280 wide; otherwise
     * each row holds one box 575 wide.
     */
    public final File buildProductReport(List<ProductoByCategoria> data, boolean withKey, boolean withSalePrice,
                                         boolean withCost, boolean withStock, boolean withImage, boolean withDescription,
                                         boolean noZero, boolean withPrice, boolean twoColumns) throws IOException {

        this.cursorY = 60;

        String negocioName = AppConfig.getNegocio(this.context);
        String dueno = AppConfig.getContacto(this.context);
        String correo = AppConfig.getCorreo(this.context);
        String telefono = AppConfig.getTelefono(this.context);
        String informacionAdicional = AppConfig.getInfoAdicional(this.context);

        this.pageInfo = PdfHelper.createPageInfo(595, 842, 1);
        this.page = this.document.startPage(this.pageInfo);
        this.canvas = this.page.getCanvas();

        this.paint.setTextSize(12);
        this.cursorY = (int) PdfHelper.advanceY(this.paint, 20, this.cursorY);

        if (!negocioName.equals("")) {
            if (negocioName.length() < 32) {
                this.paint.setTextSize(20);
                this.paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                canvas.drawText(negocioName, 30, this.cursorY, this.paint);
                this.cursorY = (int) PdfHelper.advanceY(this.paint, 20, this.cursorY);
                this.paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            } else {
                TextView nameView = PdfHelper.createTextView(this.context, negocioName, 0, 17, Color.BLACK);
                nameView.setTypeface(null, Typeface.BOLD);
                nameView.layout(0, 0, 350, 45);
                canvas.save();
                // Translate and draw the TextView's Canvas onto the PDF's Canvas.
                canvas.translate(30, this.cursorY - 10);
                nameView.draw(canvas);
                canvas.restore();
                this.cursorY += 65;
            }
        }
        if (!dueno.equals("")) {
            this.paint.setTextSize(15);
            canvas.drawText(dueno, 30, this.cursorY, this.paint);
            // Each contact line advances 15 + 5 = 20 points.
            this.cursorY += this.paint.getTextSize() + 5;
        }
        if (!correo.equals("")) {
            this.paint.setTextSize(15);
            canvas.drawText(correo, 30, this.cursorY, this.paint);
            this.cursorY += this.paint.getTextSize() + 5;
        }
        if (!telefono.equals("")) {
            this.paint.setTextSize(15);
            canvas.drawText(this.context.getString(R.string.label_phone) + ": " + telefono, 30, this.cursorY, this.paint);
            this.cursorY += this.paint.getTextSize() + 5;
        }
        if (!informacionAdicional.equals("")) {

            TextPaint textPaint = this.textPaint;
            textPaint.setTextSize(14);
            StaticLayout staticLayout = new StaticLayout(informacionAdicional, textPaint, 350, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
            canvas.save();
            // Translate and draw the TextView's Canvas onto the PDF's Canvas.
            canvas.translate(30, this.cursorY - 10);
            staticLayout.draw(canvas);
            canvas.restore();
            this.cursorY = PdfHelper.advanceByLayout(staticLayout, 20, this.cursorY);
        }


        Bitmap logoImage = ToolsImage.loadImage(this.context, "logo", "logo");
        if (logoImage != null) {
            View logoView = PdfHelper.createImageView(this.context, logoImage);
            logoView.layout(0, 0, 100, 100);

            canvas.save();
            // Translate and draw the ImageView's Canvas onto the PDF's Canvas.
            canvas.translate(435, 60);
            logoView.draw(canvas);
            canvas.restore();

            this.cursorY += 50 + 60;
        }

        // One view is inflated once and redrawn for every product. Each pass overwrites its fields
        // before drawing, so any field that is shown must be set on every iteration.
        View container;
        if (twoColumns) {
            container = LayoutInflater.from(this.context).inflate(withImage ? R.layout.list_item_product_portrait_image_pdf : R.layout.list_item_product_portrait_noimage_pdf, null, false);
        } else {
            container = LayoutInflater.from(this.context).inflate(R.layout.list_item_product_landscape_pdf, null, false);
        }

        // The portrait no-image layout is used without looking up an image view, so productImage
        // stays null in that case.
        ImageView productImage = (!withImage && twoColumns) ? null : container.findViewById(R.id.img_item_pdf);
        TextView keyText = container.findViewById(R.id.txt_item_key);
        TextView nombreText = container.findViewById(R.id.txt_item_name);
        TextView quantityText = container.findViewById(R.id.txt_item_quantity);
        TextView saleText = container.findViewById(R.id.txt_item_price_sale);
        TextView costText = container.findViewById(R.id.txt_item_price_cost);
        TextView descripcionText = container.findViewById(R.id.txt_item_description);
        TextView decuentoText = container.findViewById(R.id.txt_item_discount);
        TextView textView8 = container.findViewById(R.id.textView8);
        TextView textView9 = container.findViewById(R.id.textView9);
        TextView textView10 = container.findViewById(R.id.textView10);
        TextView textView11 = container.findViewById(R.id.textView11);

        keyText.setVisibility(withKey ? View.VISIBLE : View.GONE);
        quantityText.setVisibility(withStock ? View.VISIBLE : View.GONE);
        textView9.setVisibility(withStock ? View.VISIBLE : View.GONE);
        saleText.setVisibility(withSalePrice ? View.VISIBLE : View.GONE);
        textView10.setVisibility(withSalePrice ? View.VISIBLE : View.GONE);
        costText.setVisibility(withCost ? View.VISIBLE : View.GONE);
        textView8.setVisibility(withCost ? View.VISIBLE : View.GONE);
        descripcionText.setVisibility(withDescription ? View.VISIBLE : View.GONE);
        textView11.setVisibility(withPrice ? View.VISIBLE : View.GONE);
        decuentoText.setVisibility(withPrice ? View.VISIBLE : View.GONE);

        // Without images the box loses 90 points: two-column boxes are 190 tall with images and
        // 100 without.
        int imgHeight;
        if (withImage) {
            imgHeight = 0;
        } else {
            imgHeight = -90;
        }
        if (twoColumns) {
            int containerHeight = 190 + imgHeight;
            container.measure(280, containerHeight);
            container.layout(0, 0, 280, containerHeight);
        } else {
            container.measure(575, 180);
            container.layout(0, 0, 575, 180);
        }
        // true means the next two-column item goes in the left slot.
        boolean isLeft = twoColumns;

        // Row step is the box height plus a 10-point gap in two columns (200 or 110), and 190 for
        // the 180-tall single-column box.
        int containerHeight;
        if (twoColumns) {
            containerHeight = 200 + imgHeight;
        } else {
            containerHeight = 190;
        }

        // These locals shadow the fields and read the format and currency from the current
        // settings.
        FormatoDecimal formatoDecimal = new FormatoDecimal(AppConfig.getTipoFormato(this.context));
        String currencySymbol = AppConfig.getSimboloMoneda(this.context);
        this.paint.setTextSize(16);

        // Placeholder drawn when a product has no stored image or images are turned off.
        Bitmap b1 = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ic_view_list_gray_24dp);
        for (ProductoByCategoria productoByCategoria : data) {       //Loop to populate the PDF with product Information
            Categoria categoria = productoByCategoria.categoria;
            ArrayList<Producto> productos = productoByCategoria.productos;

            if (categoria.getTag() != null && (boolean) categoria.getTag()) {
                // Category titles appear only when there is more than one category. With a single
                // category, its products follow the header directly and noZero is applied per
                // product only.
                if (data.size() > 1) {
                    // Skip a category whose products all have a quantity of 0 or less, so no empty
                    // heading appears.
                    if (noZero) {
                        boolean hasStock = false;
                        for (Producto it : productos) {
                            if (it.getCantidad() > 0) {
                                hasStock = true;
                                break;
                            }
                        }
                        if (!hasStock) {
                            continue;
                        }
                    }
                    // A left-column item is pending: close its row before the category title
                    if (twoColumns && !isLeft) {
                        this.cursorY += containerHeight;
                        isLeft = true;
                        // Break here if the title plus a full box would cross the 842 bottom. The
                        // text size + 20 reserves room for the title line.
                        if (this.cursorY > 842 - containerHeight - (this.paint.getTextSize() + 20)) {
                            this.document.finishPage(this.page);
                            this.page = this.document.startPage(this.pageInfo);
                            this.cursorY = 0;
                            this.canvas = this.page.getCanvas();
                        }
                    }

                    this.cursorY = (int) PdfHelper.advanceY(this.paint, 20, this.cursorY);
                    this.startNewPageIfFull();
                    this.canvas.drawText(categoria.getNombre(), 30, this.cursorY, this.paint);
                    this.cursorY += this.paint.getTextSize() + 5;
                }

                for (Producto producto : productos) {
                    if (noZero) {
                        // A product is left out when its quantity is below 1, for example 0.5.
                        if (producto.getCantidad() < 1) {
                            continue;
                        }
                    }
                    if (producto.tag == null || (!((boolean) producto.tag))) {
                        continue;
                    }

                    if (productImage != null) {
                        if (withImage) {
                            Bitmap itemImage = ToolsImage.loadImage(this.context, "items", producto.getUrlEncodedKey());
                            if (itemImage != null) {
                                productImage.setImageBitmap(itemImage);
                            } else {
                                productImage.setImageBitmap(b1);
                            }
                        } else {
                            productImage.setImageBitmap(b1);
                        }
                    }
                    keyText.setText(producto.getKey());
                    nombreText.setText(producto.getNombre());
                    quantityText.setText(formatoDecimal.format.format(producto.getCantidad()));
                    saleText.setText(currencySymbol + formatoDecimal.format.format(producto.getPVenta()));
                    costText.setText(currencySymbol + formatoDecimal.format.format(producto.getPCompra()));
                    descripcionText.setText(producto.getDescripcion());
                    // Shows the lowest of the sale price and every entry in the price list. For a
                    // sale price of 10 with [9.5, 12], 9.5 is shown. If parsing throws, the lowest
                    // value found so far is used.
                    if (withPrice) {
                        float price = producto.getPVenta();

                        try {
                            JSONArray jArray = new JSONArray(producto.getPreciosVentaJson());
                            for (int index = 0; index < jArray.length(); index++) {
                                if ((float) jArray.getDouble(index) < price) {
                                    price = (float) jArray.getDouble(index);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ViewHelper.setTextConcat(currencySymbol, formatoDecimal.format.format(price), decuentoText);

                    }

                    this.canvas.save();
                    // Translate and draw the item view onto the PDF's Canvas.
                    if (twoColumns) {
                        // The left slot is at x 10 and the right slot at x 306 (306 + 280 = 586,
                        // inside 595). The cursor moves down only after the right item, so a pair
                        // shares one row.
                        if (isLeft) {
                            canvas.translate(10, this.cursorY);
                            isLeft = false;
                        } else {
                            canvas.translate(306, this.cursorY);
                            this.cursorY += containerHeight;
                            isLeft = true;
                        }
                    } else {
                        canvas.translate(10, this.cursorY);
                        this.cursorY += containerHeight;
                    }
                    container.draw(canvas);
                    this.canvas.restore();

                    // In two columns this check only triggers after a right item, because a left
                    // item leaves the cursor unchanged. The new page starts 30 points down.
                    if (this.cursorY > (842 - containerHeight)) {
                        this.document.finishPage(this.page);
                        this.page = this.document.startPage(this.pageInfo);
                        this.cursorY = 30;
                        this.canvas = this.page.getCanvas();

                    }
                }
            }
        }

        String fileName = PdfHelper.finishPage(this.document, this.page).append(this.context.getString(R.string.title_file_report)).append(".pdf").toString();
        return this.writeDocument(fileName);
    }

    /**
     * Summary table by category for the given dates, with one 20-point row per entry: a name
     * column 335 wide, then sales and profit columns 100 wide each.
     */
    public final void generateCategoryReport(String startDate, String endDate, List<CategoriaController.CategoriaInfo> resumen) throws IOException {
        this.cursorY = 90;
        String negocioName = AppConfig.getNegocio(this.context);

        this.pageInfo = PdfHelper.createPageInfo(595, 842, 1);
        this.page = this.document.startPage(this.pageInfo);
        this.canvas = this.page.getCanvas();
        if (!negocioName.equals("")) {
            if (negocioName.length() < 32) {
                this.paint.setTextSize(20);
                this.paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                this.canvas.drawText(negocioName, 30, this.cursorY, this.paint);
                this.cursorY = (int) PdfHelper.advanceY(this.paint, 20, this.cursorY);

                this.paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            } else {
                TextView nameView = PdfHelper.createTextView(this.context, negocioName, 0, 17, Color.BLACK);
                nameView.setTypeface(null, Typeface.BOLD);
                nameView.layout(0, 0, 350, 45);
                this.canvas.save();
                // Translate and draw the TextView's Canvas onto the PDF's Canvas.
                this.canvas.translate(30, this.cursorY - 10);
                nameView.draw(this.canvas);
                this.canvas.restore();
                this.cursorY += 65;
            }
        }
        Bitmap logoImage = ToolsImage.loadImage(this.context, "logo", "logo");
        if (logoImage != null) {
            View logoView = PdfHelper.createImageView(this.context, logoImage);
            logoView.layout(0, 0, 100, 100);

            this.canvas.save();
            // Translate and draw the ImageView's Canvas onto the PDF's Canvas.
            this.canvas.translate(435, 60);
            logoView.draw(this.canvas);
            this.canvas.restore();

            this.cursorY += 60;
        }
        this.paint.setTextSize(14);
        String dates =
                this.context.getString(R.string.label_from) + ": " + startDate +
                        "       " + this.context.getString(R.string.label_to) +
                        ": " + endDate;
        canvas.drawText(dates, 30, this.cursorY, this.paint);
        this.cursorY = (int) PdfHelper.advanceY(this.paint, 10, this.cursorY);
        this.paint.setTextSize(12);
        canvas.drawText(this.context.getString(R.string.summary_report_title), 30, this.cursorY, this.paint);
        this.cursorY = (int) PdfHelper.advanceY(this.paint, 10, this.cursorY);

        // Column x positions are 30, 365 and 465; the table ends at 565.
        int[] columnSizes = {335, 100};
        if (resumen != null) {
            if (resumen.size() > 0) {
                this.paint.setTextSize(9.5f);
                drawCell(this.canvas, columnSizes[0], this.context.getString(R.string.category_expandable_text).toUpperCase(), 30, this.cursorY, 1);
                drawCell(this.canvas, columnSizes[1], (this.context.getString(R.string.category_expandable_sales).toUpperCase()) + "(" + this.currencySymbol + ")", 30 + columnSizes[0], this.cursorY, 3);
                drawCell(this.canvas, columnSizes[1], (this.context.getString(R.string.category_expandable_profit).toUpperCase()) + "(" + this.currencySymbol + ")", 30 + columnSizes[0] + columnSizes[1], this.cursorY, 3);
                this.cursorY += 20;
                this.paint.setTextSize(8.5f);
                for (CategoriaController.CategoriaInfo item : resumen) {
                    this.startNewPageIfFull();
                    // Entries with no name are labelled with the category_key_null text.
                    drawCell(this.canvas, columnSizes[0], item.nombre != null ? item.nombre : this.context.getString(R.string.category_key_null), 30, this.cursorY, 1);
                    drawCell(this.canvas, columnSizes[1], this.decimalFormat.format.format(item.ventas), 30 + columnSizes[0], this.cursorY, 3);
                    drawCell(this.canvas, columnSizes[1], this.decimalFormat.format.format(item.ganancia), 30 + columnSizes[0] + columnSizes[1], this.cursorY, 3);
                    this.cursorY += 20;
                }
            }
        }

        String fileName = PdfHelper.finishPage(this.document, this.page).append(this.context.getString(R.string.title_file_summary)).append(".pdf").toString();
        File file = this.writeDocument(fileName);
        this.showPdfDialog(file);
    }

    /**
     * Starts a new page once the cursor passes 782, which is 60 points above the 842 bottom and
     * leaves room for a 20-point row. The new page reuses pageInfo and starts 30 points down.
     */
    public final void startNewPageIfFull() {
        if (this.cursorY > 782) {
            this.document.finishPage(this.page);
            this.page = this.document.startPage(this.pageInfo);
            this.cursorY = 30;
            this.canvas = this.page.getCanvas();
        }
    }

    /**
     * These are PostScript points: 595x842 is an A4 page. The margins leave a 535-point-wide
     * content area.
     */
    private final static int PAGE_WIDTH = 595;
    private final static int PAGE_HEIGHT = 842;
    private final static int MARGIN_LEFT = 30;
    private final static int MARGIN_TOP = 60;
    private final static int MARGIN_RIGHT = 565;

    public final void buildSalesReport(Cliente cli, String fecha, String productsIn, String productsOut, String gastos, String entradas, String salidas, String comisionGanada,
                                  String contado, String credito, String caja, List<Venta> ventas, List<ItemProductoTotal> productos) throws IOException {
        cursorY = 90;

        final String direczap = AppConfig.getNegocio(context);

        pageInfo = PdfHelper.createPageInfo(PAGE_WIDTH, PAGE_HEIGHT, 1);
        page = document.startPage(pageInfo);
        canvas = page.getCanvas();

        // An empty business name skips the header entirely. Names of 32 characters or more are
        // drawn through a 350x45 TextView so they can wrap, then the cursor jumps 65 points.
        if (!direczap.equals("")) {
            if(direczap.length() < 32) {
                paint.setTextSize(20f);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                canvas.drawText(direczap, MARGIN_LEFT, cursorY, paint);
                cursorY = (int) PdfHelper.advanceY(paint, 20f, cursorY);
                // The bold typeface is put back to normal here, because the same paint is used for
                // later text.
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            }else{
                TextView txtDirect = PdfHelper.createTextView(context, direczap, 0, 17, Color.BLACK);
                txtDirect.setTypeface(null, Typeface.BOLD);
                txtDirect.layout(0, 0, 350, 45);
                canvas.save();
                canvas.translate(MARGIN_LEFT, cursorY-10);
                txtDirect.draw(canvas);
                canvas.restore();
                /* Espacio de direczap */
                cursorY += 65;
            }
        }

        final Bitmap bmp = ToolsImage.loadImage(context, "logo", "logo");
        if (bmp != null ) {
            View view = PdfHelper.createImageView(context, bmp);
            view.layout(0, 0, 100, 100);
            canvas.save();
            // The logo box starts at x=435, so its 100-point width ends at 535, inside
            // MARGIN_RIGHT (565).
            canvas.translate(MARGIN_LEFT+405, MARGIN_TOP);
            view.draw(canvas);
            canvas.restore();
            /* Espacio para header al lado de logo */
            cursorY += 60;
        }

        // Content width is 565-30 = 535. A third is (int)(535/3f) = 178, and a sixth used for the
        // sales rows is 89.
        final int tAll = MARGIN_RIGHT - MARGIN_LEFT;
        final int t33 = (int)(tAll/3.f);

        drawLayout(MARGIN_LEFT, createLayout(cli.getNombre(), 15, tAll, Layout.Alignment.ALIGN_NORMAL));

        String titulo;
        // A null or blank alias falls back to the generic sales title.
        if (cli.getAlias() == null || (ValidarInput.isBlank(cli.getAlias()))) {
            titulo = context.getString(R.string.ventas);
        } else {
            titulo = cli.getAlias();
        }

        drawLayout(MARGIN_LEFT, createLayout(titulo, 13, tAll, Layout.Alignment.ALIGN_NORMAL));

        cursorY += 30;

        drawLayout(MARGIN_LEFT, createLayout(fecha, 13, tAll, Layout.Alignment.ALIGN_NORMAL));

        cursorY += 10;
        drawLine(MARGIN_LEFT, cursorY, MARGIN_RIGHT, cursorY);
        cursorY += 10;

        drawLayout(MARGIN_LEFT, createLayout(context.getString(R.string.produts), 12.5f, tAll, Layout.Alignment.ALIGN_CENTER));

        // The first two cells pass false and the third uses drawLayout. This puts the three
        // 178-point columns on one row before the cursor moves down.
        drawLayoutMaybeAdvance(MARGIN_LEFT, createLayout(context.getString(R.string.estado_contado), 12.f, t33, Layout.Alignment.ALIGN_CENTER), false);
        drawLayoutMaybeAdvance(tAll/3f, createLayout(context.getString(R.string.estado_credito), 12.f, t33, Layout.Alignment.ALIGN_CENTER), false);
        drawLayout(tAll/3f*2, createLayout(context.getString(R.string.entrada), 12.f, t33, Layout.Alignment.ALIGN_CENTER));

        drawLayoutMaybeAdvance(MARGIN_LEFT, createLayout(productsIn, 13, t33, Layout.Alignment.ALIGN_CENTER), false);
        drawLayoutMaybeAdvance(tAll/3f, createLayout(productsOut, 13, t33, Layout.Alignment.ALIGN_CENTER), false);
        drawLayout(tAll/3f*2, createLayout(gastos, 13, t33, Layout.Alignment.ALIGN_CENTER));

        cursorY += 10;
        drawLine(MARGIN_LEFT, cursorY, MARGIN_RIGHT, cursorY);
        cursorY += 10;

        drawLayout(MARGIN_LEFT, createLayout(context.getString(R.string.movimientos_cajas), 12.5f, tAll, Layout.Alignment.ALIGN_CENTER));

        drawLayoutMaybeAdvance(MARGIN_LEFT, createLayout(context.getString(R.string.estado_contado), 12.f, t33, Layout.Alignment.ALIGN_CENTER), false);
        drawLayoutMaybeAdvance(tAll/3f, createLayout(context.getString(R.string.estado_credito), 12.f, t33, Layout.Alignment.ALIGN_CENTER), false);
        drawLayout(tAll/3f*2, createLayout(context.getString(R.string.entrada), 12.f, t33, Layout.Alignment.ALIGN_CENTER));

        drawLayoutMaybeAdvance(MARGIN_LEFT, createLayout(entradas, 13, t33, Layout.Alignment.ALIGN_CENTER), false);
        drawLayoutMaybeAdvance(tAll/3f, createLayout(salidas, 13, t33, Layout.Alignment.ALIGN_CENTER), false);
        drawLayout(tAll/3f*2, createLayout(comisionGanada, 13, t33, Layout.Alignment.ALIGN_CENTER));

        cursorY += 10;
        drawLine(MARGIN_LEFT, cursorY, MARGIN_RIGHT, cursorY);
        cursorY += 10;

        drawLayout(MARGIN_LEFT, createLayout(context.getString(R.string.informe_ventas), 12.5f, tAll, Layout.Alignment.ALIGN_CENTER));

        drawLayoutMaybeAdvance(MARGIN_LEFT, createLayout(context.getString(R.string.estado_credito), 12.f, t33, Layout.Alignment.ALIGN_CENTER), false);
        drawLayoutMaybeAdvance(tAll/3f, createLayout(context.getString(R.string.credito), 12.f, t33, Layout.Alignment.ALIGN_CENTER), false);
        drawLayout(tAll/3f*2, createLayout(context.getString(R.string.total), 12.f, t33, Layout.Alignment.ALIGN_CENTER));

        drawLayoutMaybeAdvance(MARGIN_LEFT, createLayout(contado, 13, t33, Layout.Alignment.ALIGN_CENTER), false);
        drawLayoutMaybeAdvance(tAll/3f, createLayout(credito, 13, t33, Layout.Alignment.ALIGN_CENTER), false);
        drawLayout(tAll/3f*2, createLayout(caja, 13, t33, Layout.Alignment.ALIGN_CENTER));

        cursorY += 10;
        startNewPageIfFull();
        drawLine(MARGIN_LEFT, cursorY, MARGIN_RIGHT, cursorY);
        cursorY += 10;

        final String sign = currencySymbol;
        final FormatoDecimal fmt = decimalFormat;

        // A null or empty sales list omits the whole section, including its title and closing
        // divider.
        if(ventas != null && ventas.size() > 0){
            drawLayout(MARGIN_LEFT, createLayout(context.getString(R.string.ventas_realizadas), 12.5f, tAll, Layout.Alignment.ALIGN_CENTER));

            for (Venta v : ventas){
                startNewPageIfFull();
                String status = "...";

                drawLayoutMaybeAdvance(MARGIN_LEFT, createLayout(String.valueOf(v.folio), 11, (int)(tAll/6f), Layout.Alignment.ALIGN_CENTER), false);
                drawLayoutMaybeAdvance(MARGIN_LEFT+tAll/6f*1, createLayout(v.fecha, 11, (int)(tAll/6f), Layout.Alignment.ALIGN_CENTER), false);
                drawLayoutMaybeAdvance(MARGIN_LEFT+tAll/6f*2, createLayout((v.formaPago == null ? "..." : v.formaPago.getNombre()), 11, (int)(tAll/6f), Layout.Alignment.ALIGN_CENTER), false);
                drawLayoutMaybeAdvance(MARGIN_LEFT+tAll/6f*3, createLayout((v.direccion == null || ValidarInput.isBlank(v.direccion) ? "..." : v.direccion), 11, (int)(tAll/6f), Layout.Alignment.ALIGN_CENTER), false);
                drawLayoutMaybeAdvance(MARGIN_LEFT+tAll/6f*4, createLayout(sign+fmt.format.format(v.total), 11, (int)(tAll/6f), Layout.Alignment.ALIGN_CENTER), false);
                try {
                    if (v.status == 2) {
                        status = context.getString(R.string.estado_credito);
                    } else if (v.status == 1 && (v.pagos.equals("") || new JSONArray(v.pagos).length() == 0)){
                        status = context.getString(R.string.estado_contado);
                    } else {
                        status = context.getString(R.string.estado_todas);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                drawLayout(MARGIN_LEFT+tAll/6f*5, createLayout(status, 11, (int)(tAll/6f), Layout.Alignment.ALIGN_CENTER));
            }

            cursorY += 10;
            startNewPageIfFull();
            drawLine(MARGIN_LEFT, cursorY, MARGIN_RIGHT, cursorY);
            cursorY += 10;
        }

        // A null or empty product list omits the top-products section.
        if(productos != null && productos.size() > 0){
            drawLayout(MARGIN_LEFT, createLayout(context.getString(R.string.top_productos), 12.5f, tAll, Layout.Alignment.ALIGN_CENTER));

            for (ItemProductoTotal prd : productos){
                // The page-full check runs before every product row, not once per section.
                startNewPageIfFull();
                drawLayoutMaybeAdvance(MARGIN_LEFT+tAll*3/5, createLayout(ViewHelper.concat2(sign, fmt.format.format(prd.total)), 11, tAll/5, Layout.Alignment.ALIGN_CENTER), false);
                drawLayoutMaybeAdvance(MARGIN_LEFT+tAll*4/5, createLayout("#" + fmt.format.format(prd.cantidad), 11, tAll/5, Layout.Alignment.ALIGN_CENTER), false);
                // The name is drawn last and is the only cell with true. The row therefore
                // advances by the name's layout, which can wrap within its 321-point column. The
                // total (107 wide at x=351) and quantity (at x=458) share the row.
                drawLayoutMaybeAdvance(MARGIN_LEFT, createLayout(prd.nombreProducto, 11, tAll*3/5, Layout.Alignment.ALIGN_NORMAL), true);
            }

            cursorY += 10;
            startNewPageIfFull();
            drawLine(MARGIN_LEFT, cursorY, MARGIN_RIGHT, cursorY);
            cursorY += 10;
        }

        // The output file name is the text returned by finishPage followed by the report name and
        // ".pdf".
        final File file = writeDocument(PdfHelper.finishPage(document, page).append(context.getString(R.string.informe)).append(".pdf").toString());
        showPdfDialog(file);
    }

    public final void buildOrderReport(CompraPedido order) throws IOException {
        // The order report starts at MARGIN_TOP, higher than the sales report's 90, because its
        // first line is the ticket title.
        cursorY = 60;

        // One 214-point name column plus three 107-point columns gives 214+3*107 = 535. That is
        // exactly the content width from MARGIN_LEFT to MARGIN_RIGHT.
        final int[] cellsize = new int[]{214, 107};

        pageInfo = PdfHelper.createPageInfo(PAGE_WIDTH, PAGE_HEIGHT, 1);
        page = document.startPage(pageInfo);
        canvas = page.getCanvas();
        paint.setTextSize(12f);
        canvas.drawText(context.getString(R.string.titulo_ticket), MARGIN_LEFT, cursorY, paint);
        cursorY = (int) PdfHelper.advanceY(paint, 20f, cursorY);
        /* Espacio de titulo Ticket --------------------------------- */

        final String direczap = AppConfig.getNegocio(context);
        if (!direczap.equals("")) {
            if(direczap.length() < 32) {
                paint.setTextSize(20f);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                canvas.drawText(direczap, MARGIN_LEFT, cursorY, paint);
                cursorY= (int) PdfHelper.advanceY(paint, 20f, cursorY);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            }else{
                TextView txtDirect = PdfHelper.createTextView(context, direczap, 0, 17, Color.BLACK);
                txtDirect.setTypeface(null, Typeface.BOLD);
                txtDirect.layout(0, 0, 350, 45);
                canvas.save();
                canvas.translate(MARGIN_LEFT, cursorY-10);
                txtDirect.draw(canvas);
                canvas.restore();
                cursorY += 65;
            }
        }
        /* Espacio de direczap ---------------------------------------------- */

        if (!order.getNombreProveedor().equals("")){
            paint.setTextSize(12);
            canvas.drawText(context.getString(R.string.proveedor).toUpperCase(), MARGIN_LEFT, cursorY, paint);
            // The supplier label and name use a tighter 3-point gap so the two read as one block.
            cursorY = (int) PdfHelper.advanceY(paint, 3, cursorY);
            paint.setTextSize(15);
            canvas.drawText(order.getNombreProveedor(), MARGIN_LEFT, cursorY, paint);
            cursorY = (int) PdfHelper.advanceY(paint, 20, cursorY);
        }
        /* Espacio de proveedor ---------------------------------------------- */

        cursorY = 200;

        paint.setTextSize(13f);
        canvas.drawText(context.getString(R.string.folio).toUpperCase() + " "
                + order.getFolio() + "     "
                + context.getString(R.string.fecha).toUpperCase() + " "
                + order.getFecha(), MARGIN_LEFT, cursorY, paint);

        if (order.getFormaPago() != null) {
            paint.setTextSize(13f);
            cursorY = (int) PdfHelper.advanceY(paint, 5, cursorY);
            canvas.drawText(ViewHelper.concat3(
                    context.getString(R.string.forma_pago), ": ",
                    order.getFormaPago().getNombre()), MARGIN_LEFT, cursorY, paint);
        }
        /* Espacio de folio, fecha y forma de pago -------------------------------- */

        if (AppConfig.getStatusRecibo(context)) {
            cursorY = (int) PdfHelper.advanceY(paint, 10f, cursorY);
            paint.setTextSize(15f);
            canvas.drawText(ViewHelper.concat2(
                    "Status:  ", context.getString(
                            order.getStatus() == 1 ? R.string.estado_contado : R.string.debe_cero).toUpperCase()), MARGIN_LEFT, cursorY, paint);
            // The cursor advances by the current text size, which is 15.
            cursorY = (int) (paint.getTextSize() + cursorY);
        }
        /* Espacio de Status del Recibo --------------------------------------*/

        final Bitmap bmp = ToolsImage.loadImage(context, "logo", "logo");
        if (bmp != null ) {
            View view = PdfHelper.createImageView(context, bmp);
            view.layout(0, 0, 100, 100);
            canvas.save();
            canvas.translate(MARGIN_LEFT+405, MARGIN_TOP);
            view.draw(canvas);
            canvas.restore();
        }
        /* Logo al lado -------------------------------------*/

        final List<CompraProducto> productos = order.getItems();

        // The product table never starts above y=220 (MARGIN_TOP+160), so it stays clear of the
        // 100-point logo drawn at y=60.
        cursorY = Math.max(cursorY, MARGIN_TOP+160);
        paint.setTextSize(10f);
        drawCell(canvas, cellsize[0], context.getString(R.string.producto).toUpperCase(), MARGIN_LEFT, cursorY, 1);
        drawCell(canvas, cellsize[1], context.getString(R.string.cantidad).toUpperCase(), MARGIN_LEFT+cellsize[0], cursorY, 3);
        drawCell(canvas, cellsize[1], context.getString(R.string.precio).toUpperCase(), MARGIN_LEFT+cellsize[0]+cellsize[1], cursorY, 3);
        drawCell(canvas, cellsize[1], context.getString(R.string.importe).toUpperCase(), MARGIN_LEFT+cellsize[0]+cellsize[1]*2, cursorY, 3);

        cursorY += 20;
        paint.setTextSize(13f);
        final FormatoDecimal fmt = decimalFormat;
        for(int i = 0; i < productos.size(); ++i){
            startNewPageIfFull();
            final CompraProducto item = productos.get(i);
            final String name = item.getNombre();
            // Names of 34 characters or more are drawn at the smaller size 8 instead of 10, so
            // they fit the 214-point column.
            if (name.length() < 34) {
                drawWrappedText(canvas, true, 20, name, 10, cellsize[0], MARGIN_LEFT, cursorY, 5, 3);
            } else {
                drawWrappedText(canvas, true, 20, name, 8, cellsize[0], MARGIN_LEFT, cursorY, 5, 0);
            }

            drawCell(canvas, cellsize[1], fmt.format.format(item.getAddCantidad()), MARGIN_LEFT+cellsize[0], cursorY, 3);
            drawCell(canvas, cellsize[1], fmt.format.format(item.getPCompra()), MARGIN_LEFT+cellsize[0]+cellsize[1], cursorY, 3);
            // The line amount is computed here as quantity times purchase price. For example, 3 ×
            // 12.5 gives 37.5.
            drawCell(canvas, cellsize[1], fmt.format.format(item.getAddCantidad()*item.getPCompra()), MARGIN_LEFT+cellsize[0]+cellsize[1]*2, cursorY, 3);
            cursorY += 20;
        }
        cursorY += 20;
        /* ESPACIO DE DETALLES ------------------------------------------------ */

        startNewPageIfFull();
        // The total label cell (267) and value cell (268) also add up to the 535-point content
        // width. The label resource is a format string that receives the currency symbol.
        drawCell(canvas, 267, String.format(context.getString(R.string.total_con_moneda).toUpperCase(), currencySymbol), MARGIN_LEFT, cursorY, 2);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        drawCell(canvas, 268, fmt.format.format(order.getTotal()), MARGIN_LEFT+267, cursorY, 3);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        cursorY += 2*10;

        final int status = order.getStatus();
        // Only status 2 prints the paid amount and the remaining balance below the total.
        if (status == 2) {
            float totalPago = 0;
            try {
                final JSONArray abonos = new JSONArray(order.getPagos());
                for (int i = 0, len = abonos.length(); i < len; ++i) {
                    // Payments are summed as float from each object's "p" value. If the JSON fails
                    // partway, the sum keeps whatever was added before the failure. Example: total
                    // 100 with payments 30 and 20 gives a paid amount of 50 and a balance of 50.
                    totalPago += (float) abonos.getJSONObject(i).getDouble("p");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            startNewPageIfFull();
            drawCell(canvas, 267, String.format(context.getString(R.string.total_pago).toUpperCase(), currencySymbol), MARGIN_LEFT, cursorY, 2);
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            drawCell(canvas, 268, fmt.format.format(totalPago), MARGIN_LEFT+267, cursorY, 3);
            startNewPageIfFull();

            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            cursorY += 2*10;
            drawCell(canvas, 267, String.format(context.getString(R.string.saldo).toUpperCase(), currencySymbol), MARGIN_LEFT, cursorY, 2);
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            drawCell(canvas, 268, fmt.format.format(order.getTotal()-totalPago), MARGIN_LEFT+267, cursorY, 3);
        }

        final File file = writeDocument(PdfHelper.finishPage(document, page).append(context.getString(R.string.pedido)).append(".pdf").toString());
        showShareDialog(file, context.getString(R.string.pedido_guardado), "", "", order.buildReceiptText(context));
    }


    /**
     * Height of one table row. Most rows move cursorY down by this amount.
     */
    private final static int ITEM_LINE_SIZE = 20;
    private final static int HEIGHT_START = 60;
    private final static int COLUMN_MARGIN_X = 30;
    private static final int MAX_CHARACTERS_BY_LINE = 34;

    /**
     * items must hold only CompraPedido objects, because each element is cast to that type. An
     * empty list still draws the header and the column titles.
     */
    public final void createReport(String title, String col2, String col3, String col4, List items) throws IOException{
        cursorY = HEIGHT_START;

        // Cada pedido se dibuja con 4 columnas:
        //// 1. Un nombre de item
        //// 2. Cantidad de item
        //// 3. Precio de item.
        //// 4. Total del producto.

        Context context = this.context;

        String nameBusiness = AppConfig.getNegocio(context);
        String contacBusiness = AppConfig.getContacto(context);
        String emailBusiness = AppConfig.getCorreo(context);
        String phoneBusiness = AppConfig.getTelefono(context);

        // 595 by 842 points is the A4 page size.
        pageInfo = PdfHelper.createPageInfo(595, 842, 1);

        //Comenzamos una nueva pagina con datos.
        page = document.startPage(pageInfo);

        //obtenemos el canvas de la pagina para escribir en ella.
        canvas = page.getCanvas();

        //Insertamos el texto con el Paint.
        Paint paint = this.paint;
        // paint is shared by every section, so its size and typeface are set again before each
        // group of rows.
        paint.setTextSize(12F);
        canvas.drawText(context.getString(R.string.cotizacion_titulo), COLUMN_MARGIN_X, cursorY, paint);
        cursorY = (int) PdfHelper.advanceY(paint, 20, cursorY);

        // An empty setting skips its row. A null value would throw here, because equals is called
        // on it.
        if(!nameBusiness.equals("")) {
            //Si el nombre es largo se dibuja con un TextView para que se ajuste al espacio.
            if(nameBusiness.length() < 32) {
                paint.setTextSize(20F);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                canvas.drawText(nameBusiness, COLUMN_MARGIN_X, cursorY, paint);
                cursorY = (int) PdfHelper.advanceY(paint, 20, cursorY);
                // Puts back the normal typeface so that later rows are not drawn bold.
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            } else {
                //Convertimos el textView
                TextView textView = PdfHelper.createTextView(context, nameBusiness, 0, 17, Color.BLACK);

                textView.setTypeface(null, Typeface.BOLD);

                //Indicamos el tamaño del folio
                textView.layout(0, 0, 350, 45);

                //Guardamos el estado del canvas.
                canvas.save();

                //Movemos al origen
                canvas.translate(COLUMN_MARGIN_X, cursorY-10);

                //Dibuja el view
                textView.draw(canvas);

                //Restaura el canvas a un estado anterior.
                canvas.restore();

                // The step is fixed, whatever number of lines the TextView wrapped into.
                cursorY += 65;
            }
        }

        if(!contacBusiness.equals("")) {
            paint.setTextSize(15F);
            canvas.drawText(contacBusiness, COLUMN_MARGIN_X, cursorY, paint);

            // Moves down by the text size plus a 5 point gap, for example 15 + 5 = 20.
            cursorY = (int) (cursorY + paint.getTextSize() + 5);
        }

        if(!emailBusiness.equals("")) {
            paint.setTextSize(15F);
            canvas.drawText(emailBusiness, COLUMN_MARGIN_X, cursorY, paint);

            cursorY = (int) (cursorY + paint.getTextSize() + 5);
        }

        if(!phoneBusiness.equals("")) {
            paint.setTextSize(15F);
            canvas.drawText(context.getString(R.string.telefono) + ": "+phoneBusiness, COLUMN_MARGIN_X, cursorY, paint);

            cursorY = (int) (cursorY + paint.getTextSize() + 5);
        }

        Bitmap bitmap = ToolsImage.loadImage(context, "logo", "logo");

        // The logo sits at a fixed spot, 435..535 by 60..160, and does not move cursorY.
        if (bitmap != null) {

            //Convertimos la vista
            View logo = PdfHelper.createImageView(context, bitmap);

            //Medimos el tamaño del logo
            logo.layout(0, 0, 100, 100);

            //Guardamos el estado del canvas.
            canvas.save();

            //Movemos al origen
            canvas.translate(435, 60);

            //Dibuja el view
            logo.draw(canvas);

            //Restaura el canvas a un estado anterior.
            canvas.restore();
        }

        //Aseguramos un margen minimo antes del titulo.
        if(cursorY < 150) {
            // A header that ends above 150 pushes the table down to 170, which is below the logo's
            // bottom edge at 160.
            cursorY = HEIGHT_START + 110;
        }

        // 534 is the full table width, 178 is one third of it and 267 is one half.
        int[] cellWidth = {534, 178, 267};

        paint.setTextSize(12F);

        drawCell(canvas, cellWidth[0], title, COLUMN_MARGIN_X, cursorY, 3);

        cursorY = cursorY + ITEM_LINE_SIZE;

        drawCell(canvas, cellWidth[1], context.getString(R.string.total_label).toUpperCase(), COLUMN_MARGIN_X, cursorY, 3);

        drawCell(canvas, cellWidth[1], context.getString(R.string.abonado_label).toUpperCase(), cellWidth[1] + COLUMN_MARGIN_X, cursorY, 3);

        // The three columns start at x = 30, 208 and 386.
        drawCell(canvas, cellWidth[1], context.getString(R.string.saldo_label).toUpperCase(), cellWidth[1] + COLUMN_MARGIN_X + cellWidth[1], cursorY, 3);

        //ITEM INIT
        cursorY = cursorY + ITEM_LINE_SIZE;

        paint.setTextSize(14F);

        drawCell(canvas, cellWidth[1], col2, COLUMN_MARGIN_X, cursorY, 3);

        drawCell(canvas, cellWidth[1], col3, cellWidth[1] + COLUMN_MARGIN_X, cursorY, 3);

        drawCell(canvas, cellWidth[1], col4, cellWidth[1] + COLUMN_MARGIN_X + cellWidth[1], cursorY, 3);

        //ITEM END
        cursorY = cursorY + ITEM_LINE_SIZE;

        for (Object order : items){
            //AJUSTAR SIZE AL TITULO
            int[] cellWidthText = {214, 107};

            CompraPedido pedido = (CompraPedido) order;

            List orderProducts = pedido.getItems();

            paint.setTextSize(10F);

            // The check has to come before a row is drawn, because drawCell is handed the canvas
            // field as it stands after the call.
            startNewPageIfFull();

            // This 40 point gap is also the only step past the previous order's last row, since
            // that row is not followed by its own advance.
            cursorY += (int) (ITEM_LINE_SIZE * 2);

            String titlePoint = ViewHelper.concat3(
                    context.getString(R.string.proveedor),
                    ":",
                    pedido.getNombreProveedor());

            drawCell(canvas, cellWidth[0], titlePoint, COLUMN_MARGIN_X, cursorY, 1);

            cursorY = cursorY + ITEM_LINE_SIZE;

            startNewPageIfFull();

            String titleNumber = ViewHelper.concat3(
                    context.getString(R.string.numero_folio),
                    ":",
                    String.valueOf(pedido.getFolio()));

            drawCell(canvas, cellWidth[2], titleNumber, COLUMN_MARGIN_X, cursorY, 1);

            String titlePoint2 = ViewHelper.concat2(
                    context.getString(R.string.fecha),
                    pedido.getFecha());

            drawCell(canvas, cellWidth[2], titlePoint2, cellWidth[2] + COLUMN_MARGIN_X, cursorY, 1);

            cursorY = cursorY + ITEM_LINE_SIZE;

            drawCell(canvas, cellWidthText[0], context.getString(R.string.producto_titulo).toUpperCase(), COLUMN_MARGIN_X, cursorY, 1);

            drawCell(canvas, cellWidthText[1], context.getString(R.string.cantidad).toUpperCase(), cellWidthText[0] + COLUMN_MARGIN_X, cursorY, 3);

            drawCell(canvas, cellWidthText[1], context.getString(R.string.precio).toUpperCase(), cellWidthText[0] + COLUMN_MARGIN_X + cellWidthText[1], cursorY, 3);

            drawCell(canvas, cellWidthText[1], context.getString(R.string.subtotal).toUpperCase(), cellWidthText[0] + COLUMN_MARGIN_X + cellWidthText[1] + cellWidthText[1], cursorY, 3);

            cursorY = cursorY + ITEM_LINE_SIZE;

            int position = 0;

            paint.setTextSize(13F);

            //Una vez ensamblado los encabezados estamos listos para ensamblar los items de la venta.
            while (position < pedido.getItems().size()){
                startNewPageIfFull();

                CompraProducto order_item = (CompraProducto) orderProducts.get(position);

                // Vamos a saber si el texto sobrepasa el tamaño esperado

                String productName = order_item.getNombre();

                if(productName.length() < MAX_CHARACTERS_BY_LINE) {
                    drawWrappedText(canvas, true, 20, productName, 10, cellWidthText[0], COLUMN_MARGIN_X, cursorY, 5, 3);
                } else {
                    drawWrappedText(canvas, true, 20, productName, 8, cellWidthText[0], COLUMN_MARGIN_X, cursorY, 5, 0);
                }

                drawCell(canvas, cellWidthText[1], decimalFormat.format.format(order_item.getAddCantidad()), cellWidthText[0] + COLUMN_MARGIN_X, cursorY, 3);

                drawCell(canvas, cellWidthText[1], decimalFormat.format.format(order_item.getPCompra()), cellWidthText[0] + COLUMN_MARGIN_X + cellWidthText[1], cursorY, 3);

                // The line total is worked out here from quantity × price, for example 3 × 2.5 =
                // 7.5. It is not read from the order.
                drawCell(canvas, cellWidthText[1], decimalFormat.format.format(order_item.getAddCantidad() * order_item.getPCompra()) ,cellWidthText[0] + COLUMN_MARGIN_X + cellWidthText[1] + cellWidthText[1], cursorY, 3);

                position++;

                cursorY = cursorY + ITEM_LINE_SIZE;
            }

            startNewPageIfFull();

            // The resource text is a format pattern that takes the currency symbol. It is
            // upper-cased before formatting, so the symbol keeps its own case.
            String hintTotal = String.format(context.getString(R.string.total_moneda).toUpperCase(), this.currencySymbol);
            drawCell(canvas, cellWidth[2], hintTotal, COLUMN_MARGIN_X, cursorY, 2);

            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

            drawCell(canvas, cellWidth[2] + 1, decimalFormat.format.format(pedido.getTotal()), cellWidth[2] + COLUMN_MARGIN_X, cursorY, 3);

            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));

            cursorY = cursorY + ITEM_LINE_SIZE;

            if(pedido.getStatus() == 2){

                float paidAmount = 0.0f;

                // pagos is a JSON array of objects, each with a numeric "p". If parsing fails, the
                // error is printed and any payments already summed still count.
                try {
                    //Obtenemos todos los pagos si es que existen.
                    JSONArray payments = new JSONArray(pedido.getPagos());

                    for (int i = 0, ii = payments.length(); i < ii;i ++) {
                        JSONObject jsonObject = payments.getJSONObject(i);

                        paidAmount += (float) jsonObject.getDouble("p");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                startNewPageIfFull();

                String hintPaid = String.format(context.getString(R.string.pagado_moneda).toUpperCase(), this.currencySymbol);
                drawCell(canvas, cellWidth[2], hintPaid, COLUMN_MARGIN_X, cursorY, 2);

                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

                drawCell(canvas, cellWidth[2] + 1, decimalFormat.format.format(paidAmount), cellWidth[2] + COLUMN_MARGIN_X, cursorY, 3);

                startNewPageIfFull();

                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));

                cursorY = cursorY + ITEM_LINE_SIZE;

                String hintRemaining = String.format(context.getString(R.string.restante_moneda).toUpperCase(), this.currencySymbol);
                drawCell(canvas, cellWidth[2], hintRemaining, COLUMN_MARGIN_X, cursorY, 2);

                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

                // Remaining is total minus paid, for example 100 - 40 = 60. It goes negative when
                // more has been paid than the total.
                drawCell(canvas, cellWidth[2] + 1, decimalFormat.format.format(pedido.getTotal() - paidAmount), cellWidth[2] + COLUMN_MARGIN_X, cursorY, 3);

                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            }
        }

        // The page is finished before the document is written. The file name is the resource text
        // followed by ".pdf".
        showPdfDialog(writeDocument(PdfHelper.finishPage(document, page)
                .append(context.getString(R.string.cotizacion_archivo))
                .append(".pdf")
                .toString()));
    }


    /**
     * Builds the quotation PDF on an A4 page (595 x 842 points) in one of two layouts and writes
     * it to a file. Format 2 draws inflated views; any other value draws text and cells straight
     * onto the canvas. Each branch returns on its own, so format 2 never reaches the classic
     * layout.
     */
    public final File
    createQuotationPdf(Cotizacion quotation) throws IOException
        {
            /** QUOTATION (view based layout) */

            if (AppConfig.getFormatoPdfVentas(context) == 2) {
                cursorY = 30;

                pageInfo = PdfHelper.createPageInfo(595, 842, 1);

                page = document.startPage(pageInfo);
                canvas = page.getCanvas();
                textPaint.setTextSize(12);

                String negocio = AppConfig.getNegocio(context);
                String contacto = AppConfig.getContacto(context);
                String correo = AppConfig.getCorreo(context);
                String telefono = AppConfig.getTelefono(context);
                String infoAdicional = AppConfig.getInfoAdicional(context);

                /** Header */

                View headerView = LayoutInflater.from(context).inflate(R.layout.cotizacion_pdf_header, null, false);
                int headerHeight;

                if (ValidarInput.isBlank(negocio)) {
                    headerView.findViewById(R.id.txt_header_negocio).setVisibility(View.GONE);
                    headerHeight = 0;
                } else {
                    ((TextView) headerView.findViewById(R.id.txt_header_negocio)).setText(negocio);
                    // Header height is built up from the visible lines. For example, name plus
                    // contact plus email gives 35 + 25 + 25 = 85.
                    headerHeight = 35;
                }

                if (ValidarInput.isBlank(contacto)) {
                    headerView.findViewById(R.id.txt_header_contacto).setVisibility(View.GONE);
                } else {
                    headerHeight += 25;
                    ((TextView) headerView.findViewById(R.id.txt_header_contacto)).setText(contacto);
                }

                if (ValidarInput.isBlank(correo)) {
                    headerView.findViewById(R.id.txt_header_correo).setVisibility(View.GONE);
                } else {
                    headerHeight += 25;
                    ((TextView) headerView.findViewById(R.id.txt_header_correo)).setText(correo);
                }

                if (ValidarInput.isBlank(telefono)) {
                    headerView.findViewById(R.id.txt_header_telefono).setVisibility(View.GONE);
                } else {
                    headerHeight += 25;
                    ((TextView) headerView.findViewById(R.id.txt_header_telefono)).setText(telefono);
                }

                Bitmap logo = ToolsImage.loadImage(context, "logo", "logo");

                if (logo == null) {
                    headerView.findViewById(R.id.imagen).setVisibility(View.GONE);
                } else {
                    ((ImageView) headerView.findViewById(R.id.imagen)).setImageBitmap(logo);
                    // A logo replaces the summed height with a fixed 200, whatever text lines are
                    // shown.
                    headerHeight = 200;
                }

                // Views are 575 wide and drawn at x = 10, which leaves a 10-point margin on each
                // side of the 595-point page. The same width and offset are used for the table,
                // rows and total.
                headerView.measure(575, headerHeight);
                headerView.layout(0, 0, 575, headerHeight);

                canvas.save();
                canvas.translate(10, cursorY);
                headerView.draw(canvas);
                canvas.restore();

                cursorY += headerHeight + 10;

                /** Additional info and notes, side by side */

                int infoHeight;
                int infoGap;
                if (!ValidarInput.isBlank(infoAdicional)) {
                    textPaint.setTextSize(12);

                    // The two text columns are 247 wide. Shop info sits at x = 40 and ends at 287;
                    // the quotation notes move to x = 317 and end at 564 when shop info is
                    // present. Otherwise they take the left column at x = 40.
                    StaticLayout staticLayout = new StaticLayout(
                            infoAdicional, textPaint, 247, Layout.Alignment.ALIGN_NORMAL,
                            1.0f, 0.0f, true
                    );
                    infoHeight = staticLayout.getHeight();

                    canvas.save();
                    canvas.translate(40, cursorY);
                    staticLayout.draw(canvas);
                    canvas.restore();

                    infoGap = 20;
                } else {
                    infoGap = 0;
                    infoHeight = 0;
                }

                int notesHeight;
                if (quotation.infoAdicional != null && !ValidarInput.isBlank(quotation.infoAdicional)) {
                    textPaint.setTextSize(12);
                    StaticLayout staticLayout = new StaticLayout(
                            quotation.infoAdicional, textPaint, 247, Layout.Alignment.ALIGN_NORMAL,
                            1.0f, 0.0f, false
                    );
                    notesHeight = staticLayout.getHeight();

                    canvas.save();
                    canvas.translate(infoHeight != 0 ? 317 : 40, cursorY);
                    staticLayout.draw(canvas);
                    canvas.restore();

                    // A single 20-point gap follows the block whether one or both columns are
                    // drawn.
                    if (infoGap == 0) {
                        infoGap += 20;
                    }
                } else {
                    notesHeight = 0;
                }

                // Advances past the taller column so the details block never overlaps either one.
                cursorY += Math.max(infoHeight, notesHeight) + infoGap;

                /** Quotation details */

                StringBuilder details = new StringBuilder();
                details.append(context.getString(R.string.cotizacion).toUpperCase());
                details.append("\n" + context.getString(R.string.cliente) + ": " + quotation.nombreCliente);
                details.append("\n" + context.getString(R.string.fecha_creacion) + ": " + quotation.fecha);
                details.append("\n" + context.getString(R.string.fecha_cad) + ": " + quotation.fechaCaducidad);

                paint.setTextSize(14);

                int qrSize;
                if (AppConfig.getReciboQr(context)) {
                    try {
                        // The QR payload is "#", then the creation date with every hyphen removed,
                        // then "&c&" and the quotation id.
                        String qrContent = "#" + quotation.fecha.replaceAll("-", "") + "&c&" + quotation.folio;
                        BarcodeEncoder encoder = new BarcodeEncoder();
                        qrSize = 90;
                        Bitmap qrBitmap = encoder.encodeBitmap(qrContent, BarcodeFormat.QR_CODE, 90, 90);

                        View qrView = LayoutInflater.from(context).inflate(R.layout.cotizacion_pdf_qr, null, false);
                        ((ImageView) qrView.findViewById(R.id.img_qr_cotizacion)).setImageBitmap(qrBitmap);
                        qrView.measure(90, 90);
                        qrView.layout(0, 0, 90, 90);

                        canvas.save();
                        // The QR is raised 15 points so its top lines up with the details text
                        // beside it.
                        canvas.translate(30, cursorY - 15);
                        qrView.draw(canvas);
                        canvas.restore();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If encoding fails, qrSize drops to 0, so the details shift left and take
                        // the full width.
                        qrSize = 0;
                    }
                } else {
                    qrSize = 0;
                }

                // The details width shrinks by the QR size so the right edge stays at 534. With QR
                // the layout is at x = 130 and 404 wide; without it, it is at x = 40 and 494 wide.
                StaticLayout detailsLayout = new StaticLayout(
                        details, textPaint, 494 - qrSize, Layout.Alignment.ALIGN_NORMAL,
                        1.0f, 0.0f, false
                );

                canvas.save();
                canvas.translate(qrSize + 40, cursorY);
                detailsLayout.draw(canvas);
                canvas.restore();

                // Advances by whichever is taller, the 90-point QR or the wrapped details.
                cursorY += Math.max(qrSize, detailsLayout.getHeight()) + 20;

                /** Table */

                View tableHeader = LayoutInflater.from(context).inflate(R.layout.cotizacion_pdf_tabla_header, null, false);
                tableHeader.measure(575, 24);
                tableHeader.layout(0, 0, 575, 24);

                canvas.save();
                canvas.translate(10, cursorY);
                tableHeader.draw(canvas);
                canvas.restore();

                // The header is 24 tall; the extra 10 is a gap before the first row.
                cursorY += 34;

                /** Product Items */

                View rowView = LayoutInflater.from(context).inflate(R.layout.cotizacion_pdf_fila, null, false);
                rowView.measure(575, 30);
                rowView.layout(0, 0, 575, 30);

                for (int i = 0; i < quotation.items.size(); i++) {
                    startNewPageIfFull();

                    VentaProducto product = (VentaProducto) quotation.items.get(i);

                    ((TextView) rowView.findViewById(R.id.txt_fila_precio)).setText(decimalFormat.format.format(product.pVenta));
                    ((TextView) rowView.findViewById(R.id.txt_item_nombre)).setText(product.nombre);
                    ((TextView) rowView.findViewById(R.id.txt_fila_cantidad)).setText(decimalFormat.format.format(product.cantidad));
                    ((TextView) rowView.findViewById(R.id.txt_fila_importe)).setText(decimalFormat.format.format(product.subtotal));

                    canvas.save();
                    canvas.translate(10, cursorY);
                    rowView.draw(canvas);
                    canvas.restore();

                    cursorY += 30;
                }

                cursorY += 30;
                // After the rows, the page breaks if the 110-point total block would not fit. 712
                // + 110 = 822 keeps the total at least 20 points above the 842 page bottom.
                if (cursorY > 712) {
                    document.finishPage(page);
                    page = document.startPage(pageInfo);
                    cursorY = 30;
                    canvas = page.getCanvas();
                }

                /** Total */

                View totalView = LayoutInflater.from(context).inflate(R.layout.cotizacion_pdf_total, null, false);
                TextView totalText = (TextView) totalView.findViewById(R.id.txt_total_cotizacion);
                ViewHelper.setTextConcat(currencySymbol, decimalFormat.format.format(quotation.total), totalText);
                totalView.measure(575, 110);
                totalView.layout(0, 0, 575, 110);

                canvas.save();
                canvas.translate(10, cursorY);
                totalView.draw(canvas);
                canvas.restore();

                cursorY += 110;

                /** Footer */

                String pie = AppConfig.getTextoFinal(context);
                if (!ValidarInput.isBlank(pie)) {
                    paint.setTextSize(12);
                    // Spans the full page width so ALIGN_CENTER centres it on the page, not within
                    // the 575 content width.
                    StaticLayout footerLayout = new StaticLayout(
                            pie, textPaint, 595, Layout.Alignment.ALIGN_CENTER,
                            1.0f, 0.0f, false
                    );

                    // Keeps the footer bottom at or above 812, 30 points from the page bottom to
                    // match the 30-point top start. A footer that would cross that line goes to a
                    // fresh page.
                    if (cursorY > 812 - footerLayout.getHeight()) {
                        document.finishPage(page);
                        page = document.startPage(pageInfo);
                        cursorY = 30;
                        canvas = page.getCanvas();
                    }

                    canvas.save();
                    canvas.translate(0, cursorY);
                    footerLayout.draw(canvas);
                    canvas.restore();
                }

                return writeDocument(PdfHelper.finishPage(document, page).append(context.getString(R.string.log_cotizaciones)).append(".pdf").toString());
            }

            /** QUOTATION */

            cursorY = 60;
            // Classic layout: the title baseline starts at y = 60 on a new A4 page.
            String negocio = AppConfig.getNegocio(context);
            String contacto = AppConfig.getContacto(context);
            String correo = AppConfig.getCorreo(context);
            String telefono = AppConfig.getTelefono(context);
            String infoAdicional = AppConfig.getInfoAdicional(context);

            pageInfo = PdfHelper.createPageInfo(595, 842, 1);

            page = document.startPage(pageInfo);
            canvas = page.getCanvas();
            paint.setTextSize(14);
            canvas.drawText(context.getString(R.string.cotizacion), 30, cursorY, paint);

            cursorY = (int) PdfHelper.advanceY(paint, 20, cursorY);

            if (!negocio.equals("")) {
                // Names under 32 characters fit one bold 20-point line. Longer names go into a 350
                // x 45 bold 17-point TextView and always advance 65 points, whatever the wrapped
                // height.
                if(negocio.length() < 32) {
                    paint.setTextSize(20);
                    paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                    canvas.drawText(negocio, 30, cursorY, paint);

                    cursorY = (int) PdfHelper.advanceY(paint, 20, cursorY);
                    paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
                }else{
                    TextView textView;
                    textView = PdfHelper.createTextView(
                            context,
                            negocio,
                            0, 17,
                            Color.BLACK
                    );

                    textView.setTypeface(null, Typeface.BOLD);

                    textView.layout(0, 0, 350, 45);

                    canvas.save();
                    canvas.translate(30, cursorY - 10);
                    textView.draw(canvas);
                    canvas.restore();

                    cursorY = cursorY + 65;

                }
            }

            if (!contacto.equals("")) {
                paint.setTextSize(15);
                canvas.drawText(contacto, 30, cursorY, paint);

                // The float size is narrowed back to int by the compound assignment; at 15 points
                // each line advances 20.
                cursorY += paint.getTextSize() + 5;
            }

            if (!correo.equals("")) {
                paint.setTextSize(15);
                canvas.drawText(correo, 30, cursorY, paint);

                cursorY += paint.getTextSize() + 5;
            }

            if (!telefono.equals("")) {
                paint.setTextSize(15);
                canvas.drawText(context.getString(R.string.telefono) + ": " + telefono, 30, cursorY, paint);

                cursorY += paint.getTextSize() + 5;
            }

            // Text blocks are 350 wide from x = 30 and end at 380. This keeps them left of the
            // logo, which starts at x = 435.
            if (!infoAdicional.equals("")) {
                textPaint.setTextSize(14);

                StaticLayout staticLayout = new StaticLayout(
                        infoAdicional, textPaint, 350, Layout.Alignment.ALIGN_NORMAL,
                        1.0f, 0.0f, false
                );

                canvas.save();
                canvas.translate(30, cursorY - 10);
                staticLayout.draw(canvas);
                canvas.restore();

                cursorY = PdfHelper.advanceByLayout(staticLayout, 20, cursorY);
            }

            if (!quotation.infoAdicional.equals("")) {
                textPaint.setTextSize(12);
                StaticLayout staticLayout = new StaticLayout(
                        quotation.infoAdicional, textPaint, 350, Layout.Alignment.ALIGN_NORMAL,
                        1.0f, 0.0f, false
                );
                canvas.save();
                canvas.translate(30, cursorY - 10);
                staticLayout.draw(canvas);
                canvas.restore();

                cursorY = PdfHelper.advanceByLayout(staticLayout, 10, cursorY);
            }

            paint.setTextSize(13);
            if (!quotation.nombreCliente.equals("")) {
                canvas.drawText(
                        ViewHelper.concat3(context.getString(R.string.cliente)
                                        .toUpperCase(), ": ",
                                quotation.nombreCliente), 30, cursorY, paint);

                cursorY = (int) PdfHelper.advanceY(paint, 5, cursorY);
            }

            // Customer email and phone are added only when the setting is on and the quotation has
            // a customer id. If the lookup returns null, nothing is drawn.
            if(AppConfig.getUseInfoCliente(context) && quotation.idCliente != 0){
                Cliente customer = quotation.idCliente != 0 ? Cliente.findByFolio(context, quotation.idCliente) : null;
                if(customer != null) {
                    if (!customer.getCorreo().equals("")) {
                        paint.setTextSize(12);
                        canvas.drawText(customer.getCorreo(), 30, cursorY, paint);

                        cursorY += paint.getTextSize() + 5;
                    }

                    if (!customer.getTelefono().equals("")) {
                        paint.setTextSize(12);
                        canvas.drawText(context.getString(R.string.telefono) + ": " + customer.getTelefono(), 30, cursorY, paint);

                        cursorY += paint.getTextSize() + 5;
                    }
                }
            }

            cursorY = (int) PdfHelper.advanceY(paint, 10, cursorY);

            canvas.drawText(context.getString(R.string.fecha_creacion) + ":  " + quotation.fecha, 30, cursorY, paint);

            cursorY = (int) PdfHelper.advanceY(paint, 5, cursorY);

            canvas.drawText(context.getString(R.string.fecha_cad) + ":  " + quotation.fechaCaducidad, 30, cursorY, paint);

            cursorY = (int) PdfHelper.advanceY(paint, 10, cursorY);

            Bitmap logo = ToolsImage.loadImage(context, "logo", "logo");

            if (logo != null) {
                View logoView = PdfHelper.createImageView(context, logo);

                logoView.layout(0, 0, 100, 100);

                canvas.save();
                // The 100 x 100 logo is pinned to the top right: x from 435 to 535, y from 60 to
                // 160.
                canvas.translate(595 - 160, 60);
                logoView.draw(canvas);
                canvas.restore();
            }

            // Keeps the table below the logo's bottom edge at 160 when the header text is short.
            if(cursorY < 150)
                cursorY = 170;

            /** Table */

            final int[] X = {214, 107};

            // alignment: 1 left, 2 center, 3 right
            paint.setTextSize(10);
            drawCell(
                    canvas, X[0], context.getString(R.string.nombre).toUpperCase(),
                    30, cursorY, 1
            );
            drawCell(
                    canvas, X[1], context.getString(R.string.precio).toUpperCase(),
                    30 + X[0], cursorY, 3
            );
            drawCell(
                    canvas, X[1], context.getString(R.string.cantidad).toUpperCase(),
                    30 + X[0] + X[1], cursorY, 3
            );
            drawCell(
                    canvas, X[1], context.getString(R.string.importe).toUpperCase(),
                    30 + X[0] + (X[1] * 2), cursorY, 3
            );

            cursorY += 20;



            /** Product Items */

            paint.setTextSize(13);

            VentaProducto product;

            for (int i = 0; i < quotation.items.size(); i++) {
                startNewPageIfFull();

                product = (VentaProducto) quotation.items.get(i);

                String productName = product.nombre;
                if(productName.length() < 34){
                    drawWrappedText(canvas, true, 20, productName, 10, X[0], 30, cursorY, 5, 3);
                }else{
                    drawWrappedText(canvas, true, 20, productName, 8, X[0], 30, cursorY, 5, 0);
                }
                drawCell(canvas, X[1], decimalFormat.format.format(product.pVenta), 30 + X[0], cursorY, 3);
                drawCell(canvas, X[1], decimalFormat.format.format(product.cantidad), 30 + X[0] + X[1], cursorY, 3);
                drawCell(canvas, X[1], decimalFormat.format.format(product.subtotal), 30 + X[0] + (X[1] * 2), cursorY, 3);

                // Each product row advances a fixed 20 points.
                cursorY += 20;
            }

            cursorY += 20;

            /** Total */

            startNewPageIfFull();

            // The total label string is used as a format pattern with the currency symbol as its
            // argument. If the label has no placeholder, String.format drops the symbol. The label
            // cell spans 30 to 297, and the value cell 297 to 565.
            drawCell(
                    canvas, 267, String.format(context.getString(R.string.total)
                            .toUpperCase(), currencySymbol), 30, cursorY, 2
            );
            // paint is shared, so bold is switched on only for the amount and reset right after.
            // Otherwise later text would stay bold.
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            drawCell(canvas, 268, decimalFormat.format.format(quotation.total), 297, cursorY, 3);
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));

            cursorY += 20;

            return writeDocument(PdfHelper.finishPage(document, page).append(context.getString(R.string.log_cotizaciones)).append(".pdf").toString());
        }

    /**
     * Draws a product list report with an optional header and table, writes it, then shows the
     * result dialog. A null or empty list still gives a page with the title and generation line,
     * but no table.
     */
    public final void createListPdf(String name, List<CotizacionController.InfoItemCotizacion> items) throws IOException
    {
        /** HEADER */

        cursorY = 90;
        String negocio = AppConfig.getNegocio(context);

        pageInfo = PdfHelper.createPageInfo(595, 842, 1);

        page = document.startPage(pageInfo);
        canvas = page.getCanvas();

        if (!negocio.equals("")) {
            if(negocio.length() < 32) {
                paint.setTextSize(20);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                canvas.drawText(negocio, 30, cursorY, paint);

                cursorY = (int) PdfHelper.advanceY(paint, 20, cursorY);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            }else{
                TextView textView;
                textView = PdfHelper.createTextView(
                        context,
                        negocio,
                        0,
                        17, Color.BLACK
                );

                textView.setTypeface(null, Typeface.BOLD);

                textView.layout(0, 0, 350, 45);

                canvas.save();
                canvas.translate(30, cursorY - 10);
                textView.draw(canvas);
                canvas.restore();

                cursorY += 65;
            }
        }

        Bitmap logo = ToolsImage.loadImage(context, "logo", "logo");

        if (logo != null) {
            View logoView = PdfHelper.createImageView(context, logo);

            logoView.layout(0, 0, 100, 100);

            canvas.save();
            canvas.translate(595 - 160, 60);
            logoView.draw(canvas);
            canvas.restore();

            cursorY += 60;
        }

        paint.setTextSize(14);

        /** INIT */

        canvas.drawText(ViewHelper.concat3(context.getString(R.string.lisprod), " ", name), 30, cursorY, paint);

        cursorY = (int) PdfHelper.advanceY(paint, 10, cursorY);

        /** Generated */

        paint.setTextSize(12);
        canvas.drawText(context.getString(R.string.gendat), 30, cursorY, paint);

        cursorY = (int) PdfHelper.advanceY(paint, 10, cursorY);

        /** Table */

        final int[] X = {210, 125, 100};

        // alignment: 1 left, 3 right
        if(items != null)
            if(items.size() > 0) {
                paint.setTextSize(8);
                drawCell(
                        canvas, X[0], context.getString(R.string.producto).toUpperCase(),
                        30, cursorY, 1
                );
                drawCell(
                        canvas, X[1], context.getString(R.string.tipo).toUpperCase(),
                        30 + X[0], cursorY, 3
                );
                drawCell(
                        canvas, X[2], context.getString(R.string.cantidad).toUpperCase(),
                        30 + X[0] + X[1], cursorY, 3
                );
                drawCell(
                        canvas, X[2], ViewHelper.concat4(
                                context.getString(R.string.ventas).toUpperCase(),
                                "(", currencySymbol, ")"
                        ),
                        30 + X[0] + X[1] + X[2], cursorY, 3
                );

                cursorY += 20;



                /** Product Items */

                paint.setTextSize(8);

                CotizacionController.InfoItemCotizacion product;

                for (int i = 0; i < items.size(); i++) {
                    startNewPageIfFull();

                    product = items.get(i);

                    String productName = product.nombre;

                    if(productName.length() < 34){
                        drawWrappedText(canvas, true, 20, productName, 8, X[0], 30, cursorY, 5, 3);
                    }else{
                        drawWrappedText(canvas, true, 20, productName, 7, X[0], 30, cursorY, 5, 0);
                    }

                    int type = product.tipo;

                    // The type column shows the item key only for tipo 1; every other type shows
                    // "...".
                    if(type == 1){
                        drawCell(canvas, X[1], product.key, 30 + X[0], cursorY, 3);
                    }else{
                        drawCell(canvas, X[1], "...", 30 + X[0], cursorY, 3);
                    }

                    drawCell(canvas, X[2], decimalFormat.format.format(product.quantity), 30 + X[0] + X[1], cursorY, 3);
                    drawCell(canvas, X[2], decimalFormat.format.format(product.saleTotal), 30 + X[0] + X[1] + X[2], cursorY, 3);

                    cursorY += 20;
                }
            }

        File f = writeDocument(PdfHelper.finishPage(document, page).append(context.getString(R.string.log_cotizaciones)).append(".pdf").toString());

        showPdfDialog(f);

    }

    /**
     * Shows a dialog with the path of the written file. Accept closes it; the share button passes
     * the file on as application/pdf under the name shared.pdf.
     */
    public final void showPdfDialog(final File f){
        Context c = context;
        AlertDialog.Builder b = new AlertDialog.Builder(c);
        LayoutInflater inflater = LayoutInflater.from(c);
        View v = inflater.inflate(R.layout.layout_generate_ticket, null, false);
        b.setView(v);
        final Dialog d = b.create();

        View.OnClickListener action = new View.OnClickListener(){
            @Override
            public void onClick(View p1)
            {
                switch (p1.getId()){
                    case R.id.newt_but_accept:
                        d.dismiss();
                        break;
                    case R.id.newt_but_share:
                        ToolsImage.toShare(context, "shared.pdf", f, "application/pdf");
                        break;
                }
            }
        };

        v.findViewById(R.id.newt_but_accept).setOnClickListener(action);

        v.findViewById(R.id.newt_but_share).setOnClickListener(action);

        TextView text = v.findViewById(R.id.newt_archivo);
        text.setText(c.getString(R.string.fvent_pdf) + "\n" + f.toString());
        d.show();
    }


    // ════════════════════════════════════════════════════════════════
    // DIÁLOGO DE COMPARTIR
    // ════════════════════════════════════════════════════════════════

    public final void showShareDialog(File file, String title, String shareSubject, String shareMessage,
                                      String shareExtra) {
        // Builds the share dialog for an already written file. The dialog is shown only at the
        // end, after every control has been configured.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_compartir_archivo, null, false);
        builder.setView(view);
        Dialog dialog = builder.create();
        ImageView animationView = (ImageView) view.findViewById(R.id.img_animacion);
        RadioGroup formatGroup = (RadioGroup) view.findViewById(R.id.rg_formato_archivo);
        ImageView fileButton = (ImageView) view.findViewById(R.id.btn_open);
        ImageView documentsButton = (ImageView) view.findViewById(R.id.btn_view);
        ImageView formatOptionView = (ImageView) view.findViewById(R.id.img_opcion_texto);
        TextView filePathText = (TextView) view.findViewById(R.id.cashboxdetailexport_descripid);
        TextView documentsPathText = (TextView) view.findViewById(R.id.txt_ruta_documentos);
        ImageView shareButton = (ImageView) view.findViewById(R.id.btn_other);
        TextView shareLabel = (TextView) view.findViewById(R.id.txt_compartir);
        ((TextView) view.findViewById(R.id.txt_titulo_compartir)).setText(title);
        // The stored file type defaults to 10 when the key has never been written. Any value other
        // than 20 or 30 takes the last branch below.
        int fileType = context.getSharedPreferences("config", Context.MODE_PRIVATE).getInt("tipo_file_recibo", 10);
        AdSimpleMediumView adView;
        // When ad-free, the ad container is hidden and adView stays null. The show listener relies
        // on that null to skip the ad.
        if (SystemConfig.isUnlimitedAccess(context)) {
            View adContainer = view.findViewById(R.id.ad_container);
            if (adContainer != null) {
                adContainer.setVisibility(View.GONE);
            }
            adView = null;
        } else {
            adView = (AdSimpleMediumView) view.findViewById(R.id.adSimpleView);
        }
        // check() runs before the change listener is attached further down, so it fires nothing.
        // The visibility of each control must therefore be set here by hand to match the checked
        // radio.
        if (fileType == 20) {
            formatGroup.check(R.id.image);
            fileButton.setVisibility(View.GONE);
            filePathText.setVisibility(View.GONE);
            formatOptionView.setVisibility(View.GONE);
        } else if (fileType == 30) {
            formatGroup.check(R.id.text);
            fileButton.setVisibility(View.GONE);
            filePathText.setVisibility(View.GONE);
            documentsButton.setVisibility(View.GONE);
            documentsPathText.setVisibility(View.GONE);
            formatOptionView.setVisibility(View.VISIBLE);
        } else {
            formatGroup.check(R.id.pdf);
            documentsButton.setVisibility(View.GONE);
            documentsPathText.setVisibility(View.GONE);
            formatOptionView.setVisibility(View.GONE);
        }
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Muestra el anuncio una vez visible el diálogo
                if (adView != null) {
                    adView.setVisibility(View.VISIBLE);
                }
            }
        });
        // getExternalFilesDir returns null when shared storage is unavailable, and the documents
        // path text then keeps its layout value. mkdirs results are ignored, so an existing folder
        // is fine.
        File externalFilesDir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        if (externalFilesDir != null) {
            externalFilesDir.mkdirs();
            File documentsDir = new File(externalFilesDir, context.getString(R.string.reportes_carpeta));
            documentsDir.mkdirs();
            documentsPathText.setText(documentsDir.getAbsolutePath());
        }
        filePathText.setText(file.getAbsolutePath());
        // One listener serves every share control. The app buttons below differ only by the
        // package name stored in their tag.
        PdfShareClickListener shareListener =
                new PdfShareClickListener(this, file, formatGroup, shareSubject, shareMessage, shareExtra);
        fileButton.setOnClickListener(shareListener);
        documentsButton.setOnClickListener(shareListener);
        shareLabel.setOnClickListener(shareListener);
        shareButton.setOnClickListener(shareListener);
        dialog.setOnDismissListener(new DismissRefresher(4, this));

        // Cada botón sólo se muestra si la aplicación correspondiente está instalada
        ImageButton whatsappButton = (ImageButton) view.findViewById(R.id.btn_whatsapp);
        // getApplicationIcon throws when the package is not installed. Each app button is
        // therefore tagged and wired only on success, and hidden otherwise.
        try {
            Drawable applicationIcon = context.getPackageManager().getApplicationIcon("com.whatsapp");
            whatsappButton.setTag("com.whatsapp");
            whatsappButton.setImageDrawable(applicationIcon);
            whatsappButton.setOnClickListener(shareListener);
            Log.d("traza", "whats");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("traza", "whats cath");
            whatsappButton.setVisibility(View.GONE);
        }
        ImageButton whatsappBusinessButton = (ImageButton) view.findViewById(R.id.btn_whatsapp_business);
        try {
            Drawable applicationIcon = context.getPackageManager().getApplicationIcon("com.whatsapp.w4b");
            whatsappBusinessButton.setTag("com.whatsapp.w4b");
            whatsappBusinessButton.setImageDrawable(applicationIcon);
            whatsappBusinessButton.setOnClickListener(shareListener);
            Log.d("traza", "whats");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("traza", "whats cath");
            whatsappBusinessButton.setVisibility(View.GONE);
        }
        ImageButton messengerButton = (ImageButton) view.findViewById(R.id.btn_messenger);
        try {
            // The tag is set only after the icon lookup succeeds, so a null tag later means this
            // package is missing.
            messengerButton.setImageDrawable(context.getPackageManager().getApplicationIcon("com.facebook.orca"));
            messengerButton.setTag("com.facebook.orca");
            messengerButton.setOnClickListener(shareListener);
            // Initially hidden only when the stored type is exactly 10.
            messengerButton.setVisibility(fileType == 10 ? View.GONE : View.VISIBLE);
            Log.d("traza", "messen");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("traza", "messen cath");
            messengerButton.setVisibility(View.GONE);
        }
        ImageButton gmailButton = (ImageButton) view.findViewById(R.id.btn_email);
        try {
            Drawable applicationIcon = context.getPackageManager().getApplicationIcon("com.google.android.gm");
            gmailButton.setTag("com.google.android.gm");
            gmailButton.setImageDrawable(applicationIcon);
            gmailButton.setOnClickListener(shareListener);
            Log.d("traza", "gmail");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("traza", "whats gmail");
            gmailButton.setVisibility(View.GONE);
        }
        ImageView printerButton = (ImageView) view.findViewById(R.id.btn_print);
        // Falls back to the second package if the first is absent. The button is hidden only when
        // neither is installed, and its tag records which one was found.
        try {
            Drawable applicationIcon = context.getPackageManager().getApplicationIcon("ru.a402d.rawbtprinter");
            printerButton.setTag("ru.a402d.rawbtprinter");
            printerButton.setImageDrawable(applicationIcon);
            printerButton.setOnClickListener(shareListener);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                Drawable applicationIcon = context.getPackageManager().getApplicationIcon("com.dynamixsoftware.printershare");
                printerButton.setTag("com.dynamixsoftware.printershare");
                printerButton.setImageDrawable(applicationIcon);
                printerButton.setOnClickListener(shareListener);
            } catch (Exception e2) {
                e2.printStackTrace();
                printerButton.setVisibility(View.GONE);
            }
        }
        ImageView telegramButton = (ImageView) view.findViewById(R.id.btn_telegram);
        try {
            Drawable applicationIcon = context.getPackageManager().getApplicationIcon("org.telegram.messenger");
            telegramButton.setTag("org.telegram.messenger");
            telegramButton.setImageDrawable(applicationIcon);
            telegramButton.setOnClickListener(shareListener);
            Log.d("traza", "telegram");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("traza", "telegram cath");
            telegramButton.setVisibility(View.GONE);
        }
        // Attached after the initial check() so the manual setup above is not repeated or
        // overridden on open.
        formatGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Ajusta las opciones visibles según el formato elegido
                if (checkedId == R.id.image) {
                    fileButton.setVisibility(View.GONE);
                    filePathText.setVisibility(View.GONE);
                    documentsButton.setVisibility(View.VISIBLE);
                    documentsPathText.setVisibility(View.VISIBLE);
                    formatOptionView.setVisibility(View.GONE);
                } else if (checkedId == R.id.text) {
                    fileButton.setVisibility(View.GONE);
                    filePathText.setVisibility(View.GONE);
                    documentsButton.setVisibility(View.GONE);
                    documentsPathText.setVisibility(View.GONE);
                    formatOptionView.setVisibility(View.VISIBLE);
                } else {
                    fileButton.setVisibility(View.VISIBLE);
                    filePathText.setVisibility(View.VISIBLE);
                    documentsButton.setVisibility(View.GONE);
                    documentsPathText.setVisibility(View.GONE);
                    formatOptionView.setVisibility(View.GONE);
                }
                // Only a button whose package was found carries a tag, so a format change never
                // reveals this button when its app is missing.
                if (messengerButton.getTag() != null) {
                    messengerButton.setVisibility(checkedId == R.id.pdf ? View.GONE : View.VISIBLE);
                }
            }
        });
        // The layout may yield either animated drawable class. Any failure is swallowed so the
        // dialog still opens.
        try {
            Drawable drawable = animationView.getDrawable();
            if (drawable instanceof AnimatedVectorDrawableCompat) {
                ((AnimatedVectorDrawableCompat) drawable).start();
                Log.d("traza", "AnimatedVectorDrawableCompat");
            } else if (drawable instanceof AnimatedVectorDrawable) {
                ((AnimatedVectorDrawable) drawable).start();
                Log.d("traza", "AnimatedVectorDrawable");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.show();
    }

    // ════════════════════════════════════════════════════════════════
    // HELPERS INTERNOS
    // ════════════════════════════════════════════════════════════════

    /** Dibuja una línea negra entre dos puntos */
    public final void drawLine(float startX, float startY, float stopX, float stopY) {
        Paint p = new Paint();
        p.setColor(Color.BLACK);
        p.setStrokeWidth(1f);
        canvas.drawLine(startX, startY, stopX, stopY, p);
    }

    /**
     * save/translate/restore keeps the translation from leaking into later drawing. Advancing
     * cursorY by the layout height makes consecutive layouts stack.
     */
    public final void drawLayout(float x, StaticLayout sl) {
        canvas.save();
        canvas.translate(x, cursorY);
        sl.draw(canvas);
        cursorY += sl.getHeight();
        canvas.restore();
    }

    /**
     * With advance false the cursor stays put, so the next drawing starts at the same y.
     */
    public final void drawLayoutMaybeAdvance(float x, StaticLayout sl, boolean advance) {
        canvas.save();
        canvas.translate(x, cursorY);
        sl.draw(canvas);
        if (advance) cursorY += sl.getHeight();
        canvas.restore();
    }

    // ════════════════════════════════════════════════════════════════
    // REPORTES POR TIPO
    // ════════════════════════════════════════════════════════════════

    public final void buildEmployeeReport(String dateLabel, String rangeType,
                                          List<EmpleadoController.EmpleadoInfo> listaEmpleados)
            throws IOException {

        // Starting baseline for the header. Every report resets it because the cursor field is
        // shared.
        cursorY = 90;

        String nombreNegocio = AppConfig.getNegocio(context);
        pageInfo = PdfHelper.createPageInfo(595, 842, 1);
        page      = document.startPage(pageInfo);
        canvas    = page.getCanvas();

        // ── Cabecera ──────────────────────────────────────────────
        if (!nombreNegocio.equals("")) {
            // Names under 32 characters are drawn with drawText, which does not wrap. Longer names
            // go through a TextView laid out 350 wide and 45 tall, so they wrap inside that box.
            if (nombreNegocio.length() < 32) {
                paint.setTextSize(20f);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                canvas.drawText(nombreNegocio, 30, cursorY, paint);
                cursorY = (int) PdfHelper.advanceY(paint, 20, cursorY);
                // Restores the normal face so the rest of the page is not bold.
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            } else {
                TextView tv = PdfHelper.createTextView(context, nombreNegocio, 0, 17f, Color.BLACK);
                tv.setTypeface(null, Typeface.BOLD);
                tv.layout(0, 0, 350, 45);
                canvas.save();
                // drawText positions by baseline while a view draws from its top edge, so the box
                // is lifted 10 above the current baseline.
                canvas.translate(30, cursorY - 10f);
                tv.draw(canvas);
                canvas.restore();
                // Reserves the 45-high box plus 20 of spacing, 65 in total.
                cursorY += 45 + 20;
            }
        }

        Bitmap logoBitmap = ToolsImage.loadImage(context, "logo", "logo");
        if (logoBitmap != null) {
            View divLogo = PdfHelper.createImageView(context, logoBitmap);
            divLogo.layout(0, 0, 100, 100);
            canvas.save();
            // The logo sits at a fixed spot, x 435 to 535 and y 60 to 160, regardless of cursorY.
            // The 60 added below only pushes later text down.
            canvas.translate(435, 60);
            divLogo.draw(canvas);
            canvas.restore();
            cursorY += 60;
        }

        paint.setTextSize(14f);
        canvas.drawText(ViewHelper.appendAll(ViewHelper.buildConcat5(context.getString(R.string.text_fecha),
                        ": ", dateLabel, "       ",
                        context.getString(R.string.scrtm_filtro_tiempo)),
                ": ", rangeType), 30, cursorY, paint);
        cursorY = (int) PdfHelper.advanceY(paint, 10, cursorY);

        paint.setTextSize(12f);
        canvas.drawText(context.getString(R.string.title_reporte_empleados), 30, cursorY, paint);
        cursorY = (int) PdfHelper.advanceY(paint, 10, cursorY);

        // ── Definición de columnas ────────────────────────────────
        final int[] colWidth = {185, 150, 50};  // nombre | etiqueta | asis | fal | ret | pagos
        final int   colRemain = colWidth[2];

        // A null or empty list still yields a page with the header and title and still writes the
        // file. Only the table is skipped.
        if (listaEmpleados != null && listaEmpleados.size() > 0) {

            paint.setTextSize(6.5f);
            drawCell(canvas, colWidth[0], context.getString(R.string.text_nombre).toUpperCase(),           30,                                  cursorY, 1);
            drawCell(canvas, colWidth[1], context.getString(R.string.button_etiqueta).toUpperCase(),        30 + colWidth[0],                    cursorY, 1);
            drawCell(canvas, colRemain,   context.getString(R.string.text_asistencias).toUpperCase(),       30 + colWidth[0] + colWidth[1],      cursorY, 3);
            drawCell(canvas, colRemain,   context.getString(R.string.text_faltas).toUpperCase(),            30 + colWidth[0] + colWidth[1] + colRemain, cursorY, 3);
            drawCell(canvas, colRemain,   context.getString(R.string.title_retardos).toUpperCase(),         30 + colWidth[0] + colWidth[1] + colRemain * 2, cursorY, 3);
            drawCell(canvas, colRemain,   ViewHelper.concat4(context.getString(R.string.title_dias_a_pagar).toUpperCase(),
                            "(", currencySymbol, ")"),                                                      30 + colWidth[0] + colWidth[1] + colRemain * 3, cursorY, 3);

            cursorY += 20;
            paint.setTextSize(7f);

            for (EmpleadoController.EmpleadoInfo empleado : listaEmpleados) {

                // canvas is read from the field again for each row, so a page replacement made
                // here is used by the cells that follow.
                startNewPageIfFull();

                drawCell(canvas, colWidth[0], empleado.nombre,                                   30,                               cursorY, 1);
                // Null or blank labels print a placeholder string instead of an empty cell.
                drawCell(canvas, colWidth[1], empleado.etiqueta == null || ValidarInput.isBlank(empleado.etiqueta) ?
                                context.getString(R.string.msg_sin_etiquetar) : empleado.etiqueta,  30 + colWidth[0],           cursorY, 1);
                drawCell(canvas, colRemain,   decimalFormat.format.format(empleado.asistencias), 30 + colWidth[0] + colWidth[1],  cursorY, 3);
                drawCell(canvas, colRemain,   decimalFormat.format.format(empleado.faltas),      30 + colWidth[0] + colWidth[1] + colRemain, cursorY, 3);
                drawCell(canvas, colRemain,   decimalFormat.format.format(empleado.retardos),    30 + colWidth[0] + colWidth[1] + colRemain * 2, cursorY, 3);
                drawCell(canvas, colRemain,   decimalFormat.format.format(empleado.pagos),       30 + colWidth[0] + colWidth[1] + colRemain * 3, cursorY, 3);

                // Rows use a fixed step of 20, whatever the text size.
                cursorY += 20;
            }
        }

        // Argument evaluation runs finishPage before createFile and writeDocument, and PdfDocument
        // cannot be written while a page is still open. The file name is the text returned by
        // finishPage, plus a report-specific string, plus ".pdf".
        showPdfDialog(writeDocument(PdfHelper.finishPage(document, page)
                .append(context.getString(R.string.etiquetas_archivo))
                .append(".pdf").toString()));
    }

    /**
     * Same header and paging flow as the employee report, with one row per label.
     */
    public final void buildLabelReport(String dateLabel, String rangeType,
                                       List<EtiquetaController.EtiquetaInfo> listaEtiquetas)
            throws IOException {

        cursorY = 90;

        String nombreNegocio = AppConfig.getNegocio(context);
        pageInfo = PdfHelper.createPageInfo(595, 842, 1);
        page      = document.startPage(pageInfo);
        canvas    = page.getCanvas();

        // ── Cabecera ──────────────────────────────────────────────
        if (!nombreNegocio.equals("")) {
            if (nombreNegocio.length() < 32) {
                paint.setTextSize(20f);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                canvas.drawText(nombreNegocio, 30, cursorY, paint);
                cursorY = (int) PdfHelper.advanceY(paint, 20, cursorY);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            } else {
                TextView tv = PdfHelper.createTextView(context, nombreNegocio, 0, 17f, Color.BLACK);
                tv.setTypeface(null, Typeface.BOLD);
                tv.layout(0, 0, 350, 45);
                canvas.save();
                canvas.translate(30, cursorY - 10f);
                tv.draw(canvas);
                canvas.restore();
                cursorY += 45 + 20;
            }
        }

        Bitmap logoBitmap = ToolsImage.loadImage(context, "logo", "logo");
        if (logoBitmap != null) {
            View divLogo = PdfHelper.createImageView(context, logoBitmap);
            divLogo.layout(0, 0, 100, 100);
            canvas.save();
            canvas.translate(435, 60);
            divLogo.draw(canvas);
            canvas.restore();
            cursorY += 60;
        }

        paint.setTextSize(14f);
        canvas.drawText(ViewHelper.appendAll(ViewHelper.buildConcat5(context.getString(R.string.text_fecha),
                        ": ", dateLabel, "       ",
                        context.getString(R.string.scrtm_filtro_tiempo)),
                ": ", rangeType), 30, cursorY, paint);
        cursorY = (int) PdfHelper.advanceY(paint, 10, cursorY);

        paint.setTextSize(12f);
        canvas.drawText(context.getString(R.string.title_reporte_etiquetas), 30, cursorY, paint);
        cursorY = (int) PdfHelper.advanceY(paint, 10, cursorY);

        // ── Definición de columnas ────────────────────────────────
        final int[] colWidth = {295, 80};  // nombre | cantidad | ventas | ganancia
        final int   colRemain = colWidth[1];

        if (listaEtiquetas != null && listaEtiquetas.size() > 0) {

            paint.setTextSize(9f);
            drawCell(canvas, colWidth[0], context.getString(R.string.text_nombre).toUpperCase(),              30,                                  cursorY, 1);
            drawCell(canvas, colRemain,   "" + context.getString(R.string.text_cantidad).toUpperCase(),       30 + colWidth[0],                    cursorY, 3);
            drawCell(canvas, colRemain,   ViewHelper.concat4(context.getString(R.string.screm_ventas).toUpperCase(),
                    "(", currencySymbol, ")"),                                                                 30 + colWidth[0] + colWidth[1],      cursorY, 3);
            drawCell(canvas, colRemain,   ViewHelper.concat4(context.getString(R.string.scrce_ganados).toUpperCase(),
                    "(", currencySymbol, ")"),                                                                 30 + colWidth[0] + colWidth[1] + colRemain, cursorY, 3);

            cursorY += 20;
            paint.setTextSize(8f);

            for (EtiquetaController.EtiquetaInfo etiqueta : listaEtiquetas) {

                startNewPageIfFull();

                // Null or blank label names print a placeholder string.
                drawCell(canvas, colWidth[0], etiqueta.etiqueta != null && !ValidarInput.isBlank(etiqueta.etiqueta) ?
                                etiqueta.etiqueta : context.getString(R.string.sin_etiqueta),             30,                              cursorY, 1);
                drawCell(canvas, colRemain, decimalFormat.format.format(etiqueta.cantidad),         30 + colWidth[0],               cursorY, 3);
                drawCell(canvas, colRemain, decimalFormat.format.format(etiqueta.ventas),           30 + colWidth[0] + colWidth[1], cursorY, 3);
                drawCell(canvas, colRemain, decimalFormat.format.format(etiqueta.ganancia),         30 + colWidth[0] + colWidth[1] + colRemain, cursorY, 3);

                cursorY += 20;
            }
        }

        // finishPage runs before the document is written, and its text begins the file name.
        showPdfDialog(writeDocument(PdfHelper.finishPage(document, page)
                .append(context.getString(R.string.reporte_etiquetas_archivo))
                .append(".pdf").toString()));
    }

    /**
     * Same header and paging flow as the employee report, with one row per payment method.
     */
    public final void buildPaymentReport(String dateLabel, String rangeType,
                                         List<FormaPago> listaFormaPago)
            throws IOException {

        cursorY = 90;

        String nombreNegocio = AppConfig.getNegocio(context);
        pageInfo = PdfHelper.createPageInfo(595, 842, 1);
        page      = document.startPage(pageInfo);
        canvas    = page.getCanvas();

        // ── Cabecera ──────────────────────────────────────────────
        if (!nombreNegocio.equals("")) {
            if (nombreNegocio.length() < 32) {
                paint.setTextSize(20f);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                canvas.drawText(nombreNegocio, 30, cursorY, paint);
                cursorY = (int) PdfHelper.advanceY(paint, 20, cursorY);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            } else {
                TextView tv = PdfHelper.createTextView(context, nombreNegocio, 0, 17f, Color.BLACK);
                tv.setTypeface(null, Typeface.BOLD);
                tv.layout(0, 0, 350, 45);
                canvas.save();
                canvas.translate(30, cursorY - 10f);
                tv.draw(canvas);
                canvas.restore();
                cursorY += 45 + 20;
            }
        }

        Bitmap logoBitmap = ToolsImage.loadImage(context, "logo", "logo");
        if (logoBitmap != null) {
            View divLogo = PdfHelper.createImageView(context, logoBitmap);
            divLogo.layout(0, 0, 100, 100);
            canvas.save();
            canvas.translate(435, 60);
            divLogo.draw(canvas);
            canvas.restore();
            cursorY += 60;
        }

        paint.setTextSize(14f);
        canvas.drawText(ViewHelper.appendAll(ViewHelper.buildConcat5(context.getString(R.string.text_fecha),
                        ": ", dateLabel, "       ",
                        context.getString(R.string.scrtm_filtro_tiempo)),
                ": ", rangeType), 30, cursorY, paint);
        cursorY = (int) PdfHelper.advanceY(paint, 10, cursorY);

        paint.setTextSize(12f);
        canvas.drawText(context.getString(R.string.title_tipo_pago), 30, cursorY, paint);
        cursorY = (int) PdfHelper.advanceY(paint, 10, cursorY);

        // ── Definición de columnas ────────────────────────────────
        final int[] colWidth = {135, 80};  // nombre | ventas | compras | ingresos | gastos | balance
        final int   colRemain = colWidth[1];

        if (listaFormaPago != null && listaFormaPago.size() > 0) {

            paint.setTextSize(8f);
            drawCell(canvas, colWidth[0], context.getString(R.string.text_nombre).toUpperCase(),             30,                                  cursorY, 1);
            drawCell(canvas, colRemain,   ViewHelper.concat4(context.getString(R.string.screm_ventas).toUpperCase(),
                    "(", currencySymbol, ")"),                                                                30 + colWidth[0],                    cursorY, 3);
            drawCell(canvas, colRemain,   ViewHelper.concat4(context.getString(R.string.title_nav_compras).toUpperCase(), "(", currencySymbol, ")"), 30 + colWidth[0] + colWidth[1], cursorY, 3);
            drawCell(canvas, colRemain,   ViewHelper.concat4(context.getString(R.string.title_nav_ingresos).toUpperCase(), "(", currencySymbol, ")"), 30 + colWidth[0] + colWidth[1] * 2, cursorY, 3);
            drawCell(canvas, colRemain,   ViewHelper.concat4(context.getString(R.string.text_gastos).toUpperCase(), "(", currencySymbol, ")"), 30 + colWidth[0] + colWidth[1] * 3, cursorY, 3);
            drawCell(canvas, colRemain,   ViewHelper.concat4(context.getString(R.string.text_balance).toUpperCase(), "(", currencySymbol, ")"), 30 + colWidth[0] + colWidth[1] * 4, cursorY, 3);

            cursorY += 20;
            paint.setTextSize(8f);

            for (FormaPago formaPago : listaFormaPago) {

                startNewPageIfFull();

                drawCell(canvas, colWidth[0], formaPago.getNombre(),                                                                                 30,                              cursorY, 1);
                // A null sales, purchases, income or expenses total prints as 0.
                drawCell(canvas, colRemain,   decimalFormat.format.format(formaPago.getVentas()   == null ? 0.0 : formaPago.getVentas()),            30 + colWidth[0],           cursorY, 3);
                drawCell(canvas, colRemain,   decimalFormat.format.format(formaPago.getCompras() == null ? 0.0 : formaPago.getCompras()),            30 + colWidth[0] + colWidth[1],     cursorY, 3);
                drawCell(canvas, colRemain,   decimalFormat.format.format(formaPago.getIngresosExtras() == null ? 0.0 : formaPago.getIngresosExtras()),          30 + colWidth[0] + colWidth[1] * 2, cursorY, 3);
                drawCell(canvas, colRemain,   decimalFormat.format.format(formaPago.getGastosExtras()   == null ? 0.0 : formaPago.getGastosExtras()),            30 + colWidth[0] + colWidth[1] * 3, cursorY, 3);
                drawCell(canvas, colRemain,   decimalFormat.format.format(formaPago.getBalance()),                                                   30 + colWidth[0] + colWidth[1] * 4, cursorY, 3);

                cursorY += 20;
            }
        }

        // finishPage runs before the document is written, and its text begins the file name.
        showPdfDialog(writeDocument(PdfHelper.finishPage(document, page)
                .append(context.getString(R.string.servicios_archivo))
                .append(".pdf").toString()));
    }


    /**
     * Renders every page of the PDF to a JPEG, in page order, and returns their files. Any failure
     * returns null rather than a partial list, so callers must handle null. Files already written
     * stay on disk.
     */
    public final ArrayList<File> renderPdfToImages(File file) {
        Context context = this.context;
        ArrayList<File> imagePaths = null;
        try {
            PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
            int pageCount = renderer.getPageCount();

            // This one string is used both as the folder name and as the prefix of each image file
            // name.
            String REPORT_NAME = context.getString(R.string.reportes_carpeta);

            File externalFilesDir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
            File output = new File(externalFilesDir, REPORT_NAME);
            // mkdirs returns false when the folder already exists, so the isDirectory check below
            // is what confirms the folder is usable.
            output.mkdirs();

            // Every entry in the folder is deleted before writing, so images from an earlier,
            // longer report are not returned or left behind. File.delete does not remove a
            // non-empty subfolder.
            if (output.isDirectory()) {
                String[] files = output.list();
                if(files != null){
                    for (int i = 0; i < files.length; i++) {
                        new File(output, files[i]).delete();
                    }
                }
            }

            imagePaths = new ArrayList<>();
            for(int i = 0; i < pageCount; i++) {
                PdfRenderer.Page page = renderer.openPage(i);
                Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

                // Page indexes start at 0 but file numbers start at 1. Index 0 is written as
                // NAME_1.jpg.
                File imagePath = new File(output, REPORT_NAME + "_" + (i + 1) + ".jpg");
                OutputStream fOut = new FileOutputStream(imagePath);
                // JPEG has no alpha channel, so transparent pixels left by the render would not
                // come out white. The page is therefore drawn over a copy filled with white first.
                Bitmap copy = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                copy.eraseColor(Color.WHITE);
                Canvas imageCanvas = new Canvas(copy);
                imageCanvas.drawBitmap(bitmap, 0f, 0f, null);
                copy.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                imagePaths.add(imagePath);
                fOut.flush();
                fOut.close();
                page.close();
            }
            renderer.close();

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return imagePaths;
    }

    public final File generateProductReport(List<Producto> productoList) throws IOException {
        this.cursorY = 60;
        Context context = this.context;
        String negocio = AppConfig.getNegocio(context);
        // 595 x 842 points is A4.
        this.pageInfo = PdfHelper.createPageInfo(595, 842, 1);
        this.page = this.document.startPage(this.pageInfo);
        this.canvas = this.page.getCanvas();
        Paint paint = this.paint;
        paint.setTextSize(12.0f);
        this.canvas.drawText(context.getString(R.string.report_price), 30.0f, cursorY, paint);
        this.cursorY = (int) PdfHelper.advanceY(paint, 20.0f, cursorY);
        // An empty business name draws no title and leaves the cursor where it is.
        if (!negocio.equals("")) {
            if (negocio.length() < 32) {
                paint.setTextSize(20.0f);
                Typeface defaultTypeFace = Typeface.DEFAULT;
                paint.setTypeface(Typeface.create(defaultTypeFace, 1));
                this.canvas.drawText(negocio, 30.0f, cursorY, paint);
                this.cursorY = (int) PdfHelper.advanceY(paint, 20.0f, cursorY);
                paint.setTypeface(Typeface.create(defaultTypeFace, 0));
            } else {
                // Long business names are drawn through a TextView so they can wrap.
                TextView textView = PdfHelper.createTextView(context, negocio, 0,
                        17.0f, Color.BLACK);
                textView.setTypeface(null, Typeface.BOLD);
                textView.layout(0, 0, 350, 45);
                this.canvas.save();
                // The TextView is laid out in a 350 x 45 box starting 10 points above the cursor.
                // The fixed 65-point advance clears that box with a gap.
                this.canvas.translate(30.0f, (float) (this.cursorY - 10));
                textView.draw(this.canvas);
                this.canvas.restore();
                this.cursorY += 65;
            }
        }
        paint.setTextSize(13.0f);
        // Locale.US keeps the date digits in ASCII whatever the device locale is.
        SimpleDateFormat today = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        this.canvas.drawText(context.getString(R.string.ticket_date).toUpperCase() + today.format(Calendar.getInstance().getTime()), 30.0f,
                cursorY, paint);
        Bitmap logo = ToolsImage.loadImage(context, "logo", "logo");
        if (logo != null) {
            View logoView = PdfHelper.createImageView(context, logo);
            logoView.layout(0, 0, 100, 100);
            this.canvas.save();
            // The logo is placed at a fixed spot, 435..535 across and 60..160 down, regardless of
            // cursorY. This report does not move the cursor for it; the 80-point gap below follows
            // either way.
            this.canvas.translate(435.0f, 60.0f);
            logoView.draw(this.canvas);
            this.canvas.restore();
        }
        // Widths are 110 for key, 177 for name and 62 for each of the four numeric columns. Their
        // x positions are 30, 140, 317, 379, 441 and 503, so the last column ends at 565, keeping
        // 30-point margins on a 595-point page.
        int[] cols = {110, 177, 62};
        this.cursorY += 80;
        paint.setTextSize(7.0f);
        drawCell(this.canvas, cols[0], context.getString(R.string.product_key).toUpperCase(), 30.0f, cursorY, 3);
        drawCell(this.canvas, cols[1], context.getString(R.string.product_name).toUpperCase(), cols[0] + 30, cursorY, 1);
        drawCell(this.canvas, cols[2], context.getString(R.string.product_quantity).toUpperCase(), cols[0] + 30 + cols[1], cursorY, 3);
        drawCell(this.canvas, cols[2], String.format(context.getString(R.string.purchase_price).toUpperCase(), this.currencySymbol), cols[0] + 30 + cols[1] + cols[2], cursorY, 3);
        drawCell(this.canvas, cols[2], String.format(context.getString(R.string.product_price).toUpperCase(), this.currencySymbol), cols[0] + 30 + cols[1] + (cols[2] * 2), cursorY, 3);
        drawCell(this.canvas, cols[2], context.getString(R.string.product_reserve).toUpperCase(), cols[0] + 30 + cols[1] + (cols[2] * 3), cursorY, 3);
        this.cursorY += 20;
        paint.setTextSize(8.0f);
        // Each row first checks whether the page is full, so a row is never started past the
        // bottom.
        for (int i = 0; i < productoList.size(); i++) {
            startNewPageIfFull();
            Producto producto = productoList.get(i);
            drawWrappedText(this.canvas, true, 20, producto.getKey().toUpperCase(), 8, cols[0], 30.0f, this.cursorY, 5, producto.getKey().length() > 15 ? 0 : 5);
            String nombre = producto.getNombre().toUpperCase();
            int length = nombre.length();
            Canvas canvas = this.canvas;
            int y = this.cursorY;
            if (length < 35) {
                drawWrappedText(canvas, true, 20, nombre, 8, cols[1], cols[0] + 30, y, 5, 6);
            } else {
                drawWrappedText(canvas, true, 20, nombre, 7, cols[1], cols[0] + 30, y, 5, 0);
            }
            drawCell(this.canvas, cols[2],
                    this.decimalFormat.format.format(producto.getCantidad()), cols[0] + 30 + cols[1], cursorY, 3);
            drawCell(this.canvas, cols[2], this.decimalFormat.format.format(producto.getPCompra()), cols[0] + 30 + cols[1] + cols[2], cursorY, 3);
            drawCell(this.canvas, cols[2], this.decimalFormat.format.format(producto.getPVenta()), cols[0] + 30 + cols[1] + (cols[2] * 2), cursorY, 3);
            drawCell(this.canvas, cols[2], this.decimalFormat.format.format(producto.getReserva()), cols[0] + 30 + cols[1] + (cols[2] * 3), cursorY, 3);
            this.cursorY += 20;
        }
        StringBuilder fileName = PdfHelper.finishPage(this.document, this.page);
        fileName.append(context.getString(R.string.report_price));
        fileName.append(".pdf");
        return writeDocument(fileName.toString());
    }

    public final void generateInventoryReport(String label_price, String label_total1, String label_total2, String label_total3, String label_total4, String label_total5, ArrayList<ReporteInventario.UnidadInfo> unidades, List<ProductoInfo> productoInfoList) throws IOException {
        this.cursorY = 90;
        Context context = this.context;
        String negocio = AppConfig.getNegocio(context);
        this.pageInfo = PdfHelper.createPageInfo(595, 842, 1);
        this.page = this.document.startPage(this.pageInfo);
        this.canvas = this.page.getCanvas();
        if (!negocio.equals("")) {
            if (negocio.length() < 32) {
                Paint paint = this.paint;
                paint.setTextSize(20.0f);
                Typeface defaultTypeFace = Typeface.DEFAULT;
                paint.setTypeface(Typeface.create(defaultTypeFace, 1));
                this.canvas.drawText(negocio, 30.0f, cursorY, paint);
                this.cursorY = (int) PdfHelper.advanceY(paint, 20.0f, cursorY);
                paint.setTypeface(Typeface.create(defaultTypeFace, 0));
            } else {
                TextView titleView = PdfHelper.createTextView(context, negocio, 0,
                        17.0f, Color.BLACK);
                titleView.setTypeface(null, Typeface.BOLD);
                titleView.layout(0, 0, 350, 45);
                this.canvas.save();
                this.canvas.translate(30.0f, (float) (this.cursorY - 10));
                titleView.draw(this.canvas);
                this.canvas.restore();
                this.cursorY += 65;
            }
        }
        Bitmap logo = ToolsImage.loadImage(context, "logo", "logo");
        if (logo != null) {
            View logoView = PdfHelper.createImageView(context, logo);
            logoView.layout(0, 0, 100, 100);
            this.canvas.save();
            this.canvas.translate(435.0f, 60.0f);
            logoView.draw(this.canvas);
            this.canvas.restore();
            // Here the cursor is pushed down so the table starts below the logo.
            this.cursorY += 60;
        }
        this.cursorY += 90;
        // 535 = 565 - 30, the full width between 30-point side margins. The five 107-point titles
        // below fill it exactly, at x = 30, 137, 244, 351 and 458.
        StaticLayout column1_title = createLayout(label_price, 13.0f, 535, Layout.Alignment.ALIGN_CENTER);
        drawLayout(30.0f, column1_title);
        StaticLayout column2_title = createLayout(label_total1, 11.0f, 107, Layout.Alignment.ALIGN_CENTER);
        drawLayoutMaybeAdvance(30.0f, column2_title, false);
        StaticLayout column3_title = createLayout(label_total2, 11.0f, 107, Layout.Alignment.ALIGN_CENTER);
        drawLayoutMaybeAdvance(137.0f, column3_title, false);
        StaticLayout column4_title = createLayout(label_total3, 11.0f, 107, Layout.Alignment.ALIGN_CENTER);
        drawLayoutMaybeAdvance(244.0f, column4_title, false);
        StaticLayout column5_title = createLayout(label_total4, 11.0f, 107, Layout.Alignment.ALIGN_CENTER);
        drawLayoutMaybeAdvance(351.0f, column5_title, false);
        StaticLayout column6_title = createLayout(label_total5, 11.0f, 107, Layout.Alignment.ALIGN_CENTER);
        drawLayout(458.0f, column6_title);
        FormatoDecimal formatoDecimal = this.decimalFormat;
        // A null list skips its whole section, including the divider line.
        if (unidades != null) {
            this.cursorY += 10;
            drawLine(30.0f, cursorY, 565.0f, cursorY);
            this.cursorY += 10;
            for (ReporteInventario.UnidadInfo unidadInfo : unidades) {
                startNewPageIfFull();
                // The unit name spans three 107-point columns (321), from 30 to 351. Quantity and
                // value sit in the last two.
                StaticLayout column1 = createLayout(unidadInfo.nombre, 11.0f, 321, Layout.Alignment.ALIGN_NORMAL);
                drawLayoutMaybeAdvance(30.0f, column1, false);
                StaticLayout column2 = createLayout(ViewHelper.concat2("#", formatoDecimal.format.format(unidadInfo.cantidad)), 12.0f, 107, Layout.Alignment.ALIGN_CENTER);
                drawLayoutMaybeAdvance(351.0f, column2, false);
                // Negative unit values are printed as 0.
                StaticLayout column3 = createLayout(this.currencySymbol + formatoDecimal.format.format(Math.max(unidadInfo.valor, 0.0d)), 12.0f, 107, Layout.Alignment.ALIGN_CENTER);
                drawLayout(458.0f, column3);
            }
        }
        if (productoInfoList != null) {
            this.cursorY += 10;
            // The page is checked before both the divider and the header row, because each
            // advances the cursor.
            startNewPageIfFull();
            drawLine(30.0f, cursorY, 565.0f, cursorY);
            this.cursorY += 10;
            startNewPageIfFull();
            // The product table splits the 535-point width into sixths. Key/name takes two (30 to
            // 208.33), and each numeric column takes one, at 208.33, 297.5, 386.67 and 475.83.
            // Widths are truncated to 178 and 89.
            StaticLayout column1_product = createLayout(ViewHelper.concat3(context.getString(R.string.product_key), "/", context.getString(R.string.nombre)), 11.0f, 178, Layout.Alignment.ALIGN_NORMAL);
            drawLayoutMaybeAdvance(30.0f, column1_product, false);
            StaticLayout column2_product = createLayout(context.getString(R.string.product_quantity), 11.0f, 89, Layout.Alignment.ALIGN_CENTER);
            drawLayoutMaybeAdvance(208.33333f, column2_product, false);
            StaticLayout column3_product = createLayout(context.getString(R.string.product_entries), 11.0f, 89, Layout.Alignment.ALIGN_CENTER);
            drawLayoutMaybeAdvance(297.5f, column3_product, false);
            StaticLayout column4_product = createLayout(context.getString(R.string.product_outputs), 11.0f, 89, Layout.Alignment.ALIGN_CENTER);
            drawLayoutMaybeAdvance(386.66666f, column4_product, false);
            StaticLayout column5_product = createLayout(context.getString(R.string.profit), 11.0f, 89, Layout.Alignment.ALIGN_CENTER);
            drawLayout(475.8333f, column5_product);
            Iterator<ProductoInfo> it = productoInfoList.iterator();
            while (it.hasNext()) {
                ProductoInfo productoInfo = it.next();
                StaticLayout column1 = createLayout(ViewHelper.concat3(productoInfo.getKey(), "/", productoInfo.getNombre()), 10.0f, 178, Layout.Alignment.ALIGN_NORMAL);
                int column1Height = column1.getHeight();
                int advanceY = cursorY + column1Height;
                // The row's height comes from the key/name cell, the only one expected to wrap.
                // 842 - 60 = 782 keeps a 60-point bottom margin. The break is decided before any
                // cell is drawn, so all five cells of a row land on the same page. The new page
                // reuses pageInfo and starts 30 points from the top.
                if (advanceY > 842 - 60) {
                    this.document.finishPage(this.page);
                    this.page = this.document.startPage(this.pageInfo);
                    this.cursorY = 30;
                    this.canvas = this.page.getCanvas();
                }
                StaticLayout column2 = createLayout(formatoDecimal.format.format(productoInfo.getCantidad()), 10.0f, 89, Layout.Alignment.ALIGN_CENTER);
                drawLayoutMaybeAdvance(208.33333f, column2, false);
                StaticLayout column3 = createLayout(formatoDecimal.format.format(productoInfo.getInversion().doubleValue()), 10.0f, 89, Layout.Alignment.ALIGN_CENTER);
                drawLayoutMaybeAdvance(297.5f, column3, false);
                StaticLayout column4 = createLayout(formatoDecimal.format.format(productoInfo.getVentas().doubleValue()), 10.0f, 89, Layout.Alignment.ALIGN_CENTER);
                drawLayoutMaybeAdvance(386.66666f, column4, false);
                // Profit is sales minus investment. For example, 150 - 100 = 50. Unlike the unit
                // value column, this can be negative.
                StaticLayout column5 = createLayout(formatoDecimal.format.format(productoInfo.getVentas().doubleValue() - productoInfo.getInversion().doubleValue()), 10.0f, 89, Layout.Alignment.ALIGN_CENTER);
                drawLayoutMaybeAdvance(475.8333f, column5, false);
                // The key/name cell is measured above but drawn last. The other cells pass false,
                // and this call is the last one in the row.
                drawLayout(30.0f, column1);
            }
        }
        StringBuilder fileName = PdfHelper.finishPage(this.document, this.page);
        fileName.append(context.getString(R.string.report_price));
        fileName.append(".pdf");
        File file = writeDocument(fileName.toString());
        showPdfDialog(file);
    }

    public final void shareImage(File file) {
        Context context = this.context;
        Uri fileUri = FileProvider.getUriForFile(context, "com.solsavel.fileprovider", file);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // ACTION_VIEW with FLAG_GRANT_READ_URI_PERMISSION lets the chosen viewer read the content
        // URI without access to app storage.
        intent.setDataAndType(fileUri, "image/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, ""));
    }

    public final void generateMermaReport(String startLabel, String endLabel, List<MermaController.MermaGroup> grouped) throws IOException {
        this.cursorY = 90;
        Context context = this.context;
        String negocio = AppConfig.getNegocio(context);
        this.pageInfo = PdfHelper.createPageInfo(595, 842, 1);
        this.page = this.document.startPage(this.pageInfo);
        this.canvas = this.page.getCanvas();
        if (!negocio.equals("")) {
            if (negocio.length() < 32) {
                this.paint.setTextSize(20.0f);
                Typeface defaultTypeFace = Typeface.DEFAULT;
                this.paint.setTypeface(Typeface.create(defaultTypeFace, 1));
                this.canvas.drawText(negocio, 30.0f, cursorY, paint);
                this.cursorY = (int) PdfHelper.advanceY(paint, 20.0f, cursorY);
                this.paint.setTypeface(Typeface.create(defaultTypeFace, 0));
            } else {
                TextView textView = PdfHelper.createTextView(context, negocio, 0,
                        17.0f, Color.BLACK);
                textView.setTypeface(null, Typeface.BOLD);
                textView.layout(0, 0, 350, 45);
                this.canvas.save();
                this.canvas.translate(30.0f, (float) (this.cursorY - 10));
                textView.draw(this.canvas);
                this.canvas.restore();
                this.cursorY += 65;
            }
        }
        Bitmap logo = ToolsImage.loadImage(context, "logo", "logo");
        if (logo != null) {
            View logoView = PdfHelper.createImageView(context, logo);
            logoView.layout(0, 0, 100, 100);
            this.canvas.save();
            this.canvas.translate(435.0f, 60.0f);
            logoView.draw(this.canvas);
            this.canvas.restore();
            this.cursorY += 60;
        }
        this.paint.setTextSize(14.0f);
        String date = ViewHelper.appendAll(ViewHelper.buildConcat5(context.getString(R.string.report_start_date), ": ", startLabel,
                "       ", context.getString(R.string.report_end_date)), ": ", endLabel);
        canvas.drawText(date, 30.0f, cursorY, this.paint);
        this.cursorY = (int) PdfHelper.advanceY(this.paint, 10.0f, this.cursorY);
        this.paint.setTextSize(12.0f);
        canvas.drawText(context.getString(R.string.summary_group), 30.0f, cursorY, this.paint);
        this.cursorY = (int) PdfHelper.advanceY(this.paint, 10.0f, this.cursorY);
        // 321 + 107 + 107 = 535, the same width as the inventory grid.
        int[] cols = {321, 107};
        // With no groups, the PDF still holds the title, the dates and the summary heading, but no
        // table or total.
        if (grouped != null && grouped.size() > 0) {
            this.paint.setTextSize(10.0f);
            drawCell(this.canvas, cols[0], context.getString(R.string.product_name).toUpperCase(), 30.0f, this.cursorY, 1);
            drawCell(this.canvas, cols[1], context.getString(R.string.product_quantity).toUpperCase(), cols[0] + 30, this.cursorY, 3);
            drawCell(this.canvas, cols[1], context.getString(R.string.product_group_total).toUpperCase(), cols[0] + 30 + cols[1], this.cursorY, 3);
            this.cursorY += 20;
            this.paint.setTextSize(13.0f);
            // The grand total is the sum of every group's total. Totals of 12.5 and 7.5 give 20.
            double totalAll = 0.0d;
            for (MermaController.MermaGroup g : grouped) {
                startNewPageIfFull();
                totalAll += g.total;
                if (g.nombre.length() < 34) {
                    drawWrappedText(this.canvas, true, 20, g.nombre, 10, cols[0], 30.0f, cursorY, 5, 3);
                } else {
                    drawWrappedText(this.canvas, true, 20, g.nombre, 8, cols[0], 30.0f, cursorY, 5, 0);
                }
                drawCell(this.canvas, cols[1], this.decimalFormat.format.format(g.cantidad), cols[0] + 30, this.cursorY, 3);
                drawCell(this.canvas, cols[1], this.decimalFormat.format.format(g.total), cols[0] + 30 + cols[1], this.cursorY, 3);
                this.cursorY += 20;
            }
            this.cursorY += 20;
            startNewPageIfFull();
            // The total row is split into 267 + 268 = 535. The label runs from 30 to 297 and the
            // value from 297 to 565.
            drawCell(this.canvas, 267, String.format(context.getString(R.string.total_general).toUpperCase(), this.currencySymbol), 30.0f, this.cursorY, 2);
            Typeface defaultTypeFace = Typeface.DEFAULT;
            // Only the total value is bold. The style is reset right after it.
            this.paint.setTypeface(Typeface.create(defaultTypeFace, 1));
            drawCell(this.canvas, 268, this.decimalFormat.format.format(totalAll), 297.0f, this.cursorY, 3);
            this.paint.setTypeface(Typeface.create(defaultTypeFace, 0));
            this.cursorY += 60;
        }
        StringBuilder fileName = PdfHelper.finishPage(this.document, this.page);
        fileName.append(context.getString(R.string.daily_period));
        fileName.append(".pdf");
        File file = writeDocument(fileName.toString());
        showPdfDialog(file);
    }
}
