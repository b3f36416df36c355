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
import unnamed.StringHelper;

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
        pageInfo = DatePickerHelper.createPageInfo(595, 842, 1);
        page = document.startPage(pageInfo);
        canvas = page.getCanvas();

        paint.setTextSize(14f);
        canvas.drawText(context.getString(2131886961), 30f, cursorY, paint);
        cursorY = (int) DatePickerHelper.nextLine(paint, 20f, cursorY);

        // equals is called on each of these values, so they must not be null. An empty string
        // skips the line and its spacing.
        if (!businessName.equals("")) {
            // Names under 32 characters fit on one 20 pt bold line. Longer ones go into a 350 × 45
            // box at 17 pt, and the cursor moves a fixed 65 pt however many lines the text takes.
            if (businessName.length() < 32) {
                paint.setTextSize(20f);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                canvas.drawText(businessName, 30f, cursorY, paint);
                cursorY = (int) DatePickerHelper.nextLine(paint, 20f, cursorY);
                // The shared paint keeps its typeface, so it is set back to normal before later
                // lines are drawn with it.
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            } else {
                TextView textViewBusinessName = DatePickerHelper.createTextView(context, businessName, 0, 17f, Color.BLACK);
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
            canvas.drawText(context.getString(2131887194) + ": " + businessPhone, 30f, cursorY, paint);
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
            cursorY = DatePickerHelper.nextLineAfterLayout(staticLayoutInfoNegocio, 20, cursorY);
        }

        final String orderInfo = purchase.informacion;
        final String supplierName = purchase.proveedor;
        // informacion and proveedor must not be null either. Empty strings skip their blocks.
        if (!orderInfo.equals("")) {
            textPaint.setTextSize(12);
            StaticLayout staticLayoutFacturaInfo = new StaticLayout(purchase.informacion, textPaint, 350,
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            canvas.save();
            canvas.translate(30f, cursorY - 10);
            staticLayoutFacturaInfo.draw(canvas);
            canvas.restore();
            cursorY = DatePickerHelper.nextLineAfterLayout(staticLayoutFacturaInfo, 10, cursorY);
        }

        paint.setTextSize(13);
        if (!supplierName.equals("")) {
            canvas.drawText(StringHelper.concat3(context.getString(2131887064).toUpperCase(), ": ", supplierName), 30f, cursorY, paint);

            cursorY = (int) DatePickerHelper.nextLine(paint, 5f, cursorY);
        }
        // This 10 pt gap is added whether or not the supplier line was drawn.
        cursorY = (int) DatePickerHelper.nextLine(paint, 10f, cursorY);
        canvas.drawText(context.getString(2131886556) + ":  " + purchase.fecha , 30f, cursorY, paint);
        cursorY = (int) DatePickerHelper.nextLine(paint, 5f, cursorY);
        canvas.drawText(context.getString(2131886560) + ":  " + purchase.fechaVencimiento, 30f, cursorY, paint);
        cursorY = (int) DatePickerHelper.nextLine(paint, 10f, cursorY);


        Bitmap bitmapLogo = ToolsImage.loadImage(context, "logo", "logo");
        if (bitmapLogo != null) {
            View imageView = DatePickerHelper.createImageView(context, bitmapLogo);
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
        drawCell(canvas, colWidth[0], context.getString(2131887047).toUpperCase(), 30f, cursorY, 1);
        drawCell(canvas, colWidth[1], context.getString(2131886264).toUpperCase(), 30 + colWidth[0], cursorY, 3);
        drawCell(canvas, colWidth[1], context.getString(2131887032).toUpperCase(), 30 + colWidth[0] + colWidth[1], cursorY, 3);
        drawCell(canvas, colWidth[1], context.getString(2131887189).toUpperCase(), 30 + colWidth[0] + colWidth[1]*2, cursorY, 3);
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
            drawCell(canvas, colWidth[1], decimalFormat.format.format(item.getCantidad()), 30 + colWidth[0], cursorY, 3);
            drawCell(canvas, colWidth[1], decimalFormat.format.format(item.getPrecio()), 30 + colWidth[0] + colWidth[1], cursorY, 3);
            // The line total is price × quantity computed in double and only rounded by the
            // formatter.
            drawCell(canvas, colWidth[1], decimalFormat.format.format(item.getPrecio() * item.getCantidad()), 30 + colWidth[0] + colWidth[1]*2, cursorY, 3);
            cursorY += 20;
        }
        // A 20 pt gap separates the rows from the totals, and the page check runs again before the
        // totals row.
        cursorY += 20;
        startNewPageIfFull();

        // 267 + 268 = 535, so the totals row spans the same width as the item table.
        int anchoTotales = 267;
        drawCell(canvas, anchoTotales, String.format(context.getString(2131887247).toUpperCase(),currencySymbol), 30f, cursorY, 2);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        // This prints purchase.total as stored. It is not summed from the row totals above.
        drawCell(canvas, anchoTotales+1, decimalFormat.format.format(purchase.total), 30 + anchoTotales, cursorY, 3);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        cursorY += 20;

        return writeDocument(DatePickerHelper.buildFileName(document, page)
                .append(context.getString(2131886962))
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

        pageInfo = DatePickerHelper.createPageInfo(595, 842, 1);
        page = document.startPage(pageInfo);
        canvas = page.getCanvas();

        if (!businessName.equals("")) {
            if (businessName.length() < 32) {
                paint.setTextSize(20f);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                canvas.drawText(businessName, 30f, cursorY, paint);
                cursorY = (int) DatePickerHelper.nextLine(paint, 20f, cursorY);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            } else {
                TextView textViewBusinessName = DatePickerHelper.createTextView(context, businessName, 0, 17f, Color.BLACK);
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
            View imageView = DatePickerHelper.createImageView(context, bitmapLogo);
            imageView.layout(0, 0, 100, 100);
            canvas.save();
            canvas.translate(435, 60);
            imageView.draw(canvas);
            canvas.restore();
            // The cursor moves down 60 pt only when a logo exists.
            cursorY += 60;
        }

        paint.setTextSize(14f);
        canvas.drawText(StringHelper.concat3(context.getString(2131886553), " ", supplierName), 30f, cursorY, paint);
        cursorY = (int) DatePickerHelper.nextLine(paint, 10f, cursorY);
        paint.setTextSize(12f);
        canvas.drawText(context.getString(2131886223), 30f, cursorY, paint);
        cursorY = (int) DatePickerHelper.nextLine(paint, 10f, cursorY);

        // The fourth column reuses colWidth[2], so widths are 210 + 125 + 100 + 100 = 535 and
        // cells start at 30, 240, 365 and 465.
        final int[] colWidth = {210, 125, 100}; // pt

        // With a null or empty list no table is drawn, but the file is still written and the
        // dialog still shown.
        if (items != null && items.size() > 0) {
            paint.setTextSize(8f);
            drawCell(canvas, colWidth[0], context.getString(2131886908).toUpperCase(), 30f, cursorY, 1);
            drawCell(canvas, colWidth[1], context.getString(2131886289).toUpperCase(), 30 + colWidth[0], cursorY, 3);
            drawCell(canvas, colWidth[2], context.getString(2131886264).toUpperCase(), 30 + colWidth[0] + colWidth[1], cursorY, 3);
            drawCell(canvas, colWidth[2], CalendarFactory.concat4(context.getString(2131887275).toUpperCase(), "(", currencySymbol,")"), colWidth[0] + colWidth[1] + colWidth[2] + 30, cursorY, 3);
            cursorY += 20;
            paint.setTextSize(8f);

            for (ReporteOrdenCompra.InfoItemCompra item : items) {
                startNewPageIfFull();

                String fecha = item.fecha;
                String productName = item.nombre;
                double quantity = item.cantidad;
                double pricePaid = item.total;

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
                DatePickerHelper.buildFileName(document, page)
                .append(context.getString(2131886962))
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

        pageInfo = DatePickerHelper.createPageInfo(595, 842, 1);
        page = document.startPage(pageInfo);
        canvas = page.getCanvas();

        if (!businessName.equals("")) {
            if (businessName.length() < 32) {
                paint.setTextSize(20f);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                canvas.drawText(businessName, 30f, cursorY, paint);
                cursorY = (int) DatePickerHelper.nextLine(paint, 20f, cursorY);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            } else {
                TextView textViewBusinessName = DatePickerHelper.createTextView(context, businessName, 0, 17f, Color.BLACK);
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
            View imageView = DatePickerHelper.createImageView(context, bitmapLogo);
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
        StaticLayout staticLayoutCategory = createLayout( producto.getCategoria() == null ? context.getString(2131887168) : producto.getCategoria().getNombre(), 13.0f, 535, Layout.Alignment.ALIGN_NORMAL);
        drawLayout(30f, staticLayoutCategory);

        cursorY += 30;
        String descripcionEntrada = CalendarFactory.concat5(
                context.getString(2131886558),
                ": ",
                reportFechaEmision,
            "       ",
                context.getString(2131886557)
        );
        StaticLayout staticLayoutDatePickerSubs = createLayout(DatePickerHelper.concat3(descripcionEntrada, ": ", aceptButtonText), 13.0f, 535, Layout.Alignment.ALIGN_NORMAL);
        drawLayout(30f, staticLayoutDatePickerSubs);
        cursorY += 10;
        drawLine(30f, cursorY, 565f, cursorY);
        cursorY += 10;
        drawLayout(30f, createLayout(context.getString(2131887107), 12.5f, 535, Layout.Alignment.ALIGN_CENTER));
        // Three columns of 178 pt. The x values after the first are 535 / 3 and 2 × 535 / 3. In
        // every row only the last cell is drawn with drawLayout or with true; the others use
        // false.
        drawLayoutMaybeAdvance(30f, createLayout(context.getString(2131886264), 12.0f, 178, Layout.Alignment.ALIGN_CENTER), false);
        drawLayoutMaybeAdvance(178.33333f, createLayout(context.getString(2131887275), 12.0f, 178, Layout.Alignment.ALIGN_CENTER), false);
        drawLayout(356.66666f, createLayout(context.getString(2131886584), 12.0f, 178, Layout.Alignment.ALIGN_CENTER));

        drawLayoutMaybeAdvance(30f, createLayout(supplierName, 13.0f, 178, Layout.Alignment.ALIGN_CENTER), false);
        drawLayoutMaybeAdvance(178.33333f, createLayout(supplierCelPhone, 13.0f, 178, Layout.Alignment.ALIGN_CENTER), false);
        drawLayout(356.66666f, createLayout(supplierEmail, 13.0f, 178, Layout.Alignment.ALIGN_CENTER));
        cursorY += 10;
        drawLine(30f, cursorY, 565f, cursorY);
        cursorY += 10;
        drawLayout(30f, createLayout(context.getString(2131887101), 12.5f, 535, Layout.Alignment.ALIGN_CENTER));
        // 267.5 is half of 535, which splits the content width into two columns.
        drawLayoutMaybeAdvance(30f, createLayout(context.getString(2131886264), 12.0f, 267, Layout.Alignment.ALIGN_CENTER), false);
        drawLayoutMaybeAdvance(267.5f, createLayout(context.getString(2131886335), 12.0f, 267, Layout.Alignment.ALIGN_CENTER), true);
        drawLayoutMaybeAdvance(30f, createLayout(purchasePrices, 13.0f, 267, Layout.Alignment.ALIGN_CENTER), false);
        drawLayoutMaybeAdvance(267.5f, createLayout(purchaseQty, 13.0f, 267, Layout.Alignment.ALIGN_CENTER), true);
        cursorY += 10;
        drawLine(30f, cursorY, 565f, cursorY);
        cursorY += 10;
        drawLayout(30f, createLayout(context.getString(2131886785), 12.5f, 535, Layout.Alignment.ALIGN_CENTER));
        drawLayoutMaybeAdvance(30f, createLayout(context.getString(2131886264), 12.0f, 267, Layout.Alignment.ALIGN_CENTER), false);
        drawLayoutMaybeAdvance(267.5f, createLayout(context.getString(2131887234), 12.0f, 267, Layout.Alignment.ALIGN_CENTER), true);
        drawLayoutMaybeAdvance(30f, createLayout(saleQty, 13.0f, 267, Layout.Alignment.ALIGN_CENTER), false);
        drawLayoutMaybeAdvance(267.5f, createLayout(saleTotalMount, 13.0f, 267, Layout.Alignment.ALIGN_CENTER), true);
        cursorY += 10;
        drawLine(30f, cursorY, 565f, cursorY);
        cursorY += 10;
        File filePdf = writeDocument(
                DatePickerHelper.buildFileName(document, page)
                        .append(context.getString(2131887047))
                        .append(".pdf")
                        .toString()
        );
        showPdfDialog(filePdf);
    }

}
