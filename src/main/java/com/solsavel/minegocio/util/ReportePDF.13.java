package com.solsavel.minegocio.util;

import android.app.Dialog;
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.Cliente;
import com.solsavel.minegocio.modelo.Cotizacion;
import com.solsavel.minegocio.modelo.CotizacionController;
import com.solsavel.minegocio.modelo.VentaProducto;

import java.io.File;
import java.io.IOException;
import java.util.List;
import unnamed.ViewHelper;
import unnamed.CalendarFactory;
import unnamed.DatePickerHelper;

/**
 * Draws reports onto the shared PdfDocument. cursorY, page and canvas are instance state that
 * every drawing step reads and advances, so steps must run in order and a page break must replace
 * page and canvas together.
 */
public class ReportePDF {

    public final Context context;
    public final PdfDocument document;
    public final Paint paint;
    public final TextPaint textPaint;
    public final Paint strokePaint;
    public final String currencySymbol;
    public final FormatoDecimal decimalFormat;//formato moneda
    /**
     * Vertical position in points on the current page. For drawText it is the baseline; for
     * translated views and layouts it is the top edge.
     */
    public int cursorY;
    public PdfDocument.PageInfo pageInfo;
    public PdfDocument.Page page;
    public Canvas canvas;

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

            if (AppConfig.getFormatoPdf(context) == 2) {
                cursorY = 30;

                pageInfo = DatePickerHelper.buildPageInfo(595, 842, 1);

                page = document.startPage(pageInfo);
                canvas = page.getCanvas();
                textPaint.setTextSize(12);

                String negocio = AppConfig.getNegocio(context);
                String contacto = AppConfig.getContacto(context);
                String correo = AppConfig.getCorreo(context);
                String telefono = AppConfig.getTelefono(context);
                String infoAdicional = AppConfig.getInfoAdicional(context);

                /** Header */

                View headerView = LayoutInflater.from(context).inflate(2131493219, null, false);
                int headerHeight;

                if (ValidarInput.isEmpty(negocio)) {
                    headerView.findViewById(2131297047).setVisibility(View.GONE);
                    headerHeight = 0;
                } else {
                    ((TextView) headerView.findViewById(2131297047)).setText(negocio);
                    // Header height is built up from the visible lines. For example, name plus
                    // contact plus email gives 35 + 25 + 25 = 85.
                    headerHeight = 35;
                }

                if (ValidarInput.isEmpty(contacto)) {
                    headerView.findViewById(2131297008).setVisibility(View.GONE);
                } else {
                    headerHeight += 25;
                    ((TextView) headerView.findViewById(2131297008)).setText(contacto);
                }

                if (ValidarInput.isEmpty(correo)) {
                    headerView.findViewById(2131297009).setVisibility(View.GONE);
                } else {
                    headerHeight += 25;
                    ((TextView) headerView.findViewById(2131297009)).setText(correo);
                }

                if (ValidarInput.isEmpty(telefono)) {
                    headerView.findViewById(2131297114).setVisibility(View.GONE);
                } else {
                    headerHeight += 25;
                    ((TextView) headerView.findViewById(2131297114)).setText(telefono);
                }

                Bitmap logo = ToolsImage.loadImage(context, "logo", "logo");

                if (logo == null) {
                    headerView.findViewById(2131296923).setVisibility(View.GONE);
                } else {
                    ((ImageView) headerView.findViewById(2131296923)).setImageBitmap(logo);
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
                if (!ValidarInput.isEmpty(infoAdicional)) {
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
                if (quotation.infoAdicional != null && !ValidarInput.isEmpty(quotation.infoAdicional)) {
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
                if (AppConfig.isQrEnabled(context)) {
                    try {
                        // The QR payload is "#", then the creation date with every hyphen removed,
                        // then "&c&" and the quotation id.
                        String qrContent = "#" + quotation.fecha.replaceAll("-", "") + "&c&" + quotation.id;
                        BarcodeEncoder encoder = new BarcodeEncoder();
                        qrSize = 90;
                        Bitmap qrBitmap = encoder.encodeBitmap(qrContent, BarcodeFormat.QR_CODE, 90, 90);

                        View qrView = LayoutInflater.from(context).inflate(2131493223, null, false);
                        ((ImageView) qrView.findViewById(2131297505)).setImageBitmap(qrBitmap);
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

                View tableHeader = LayoutInflater.from(context).inflate(2131493220, null, false);
                tableHeader.measure(575, 24);
                tableHeader.layout(0, 0, 575, 24);

                canvas.save();
                canvas.translate(10, cursorY);
                tableHeader.draw(canvas);
                canvas.restore();

                // The header is 24 tall; the extra 10 is a gap before the first row.
                cursorY += 34;

                /** Product Items */

                View rowView = LayoutInflater.from(context).inflate(2131493225, null, false);
                rowView.measure(575, 30);
                rowView.layout(0, 0, 575, 30);

                for (int i = 0; i < quotation.items.size(); i++) {
                    startNewPageIfFull();

                    VentaProducto product = (VentaProducto) quotation.items.get(i);

                    ((TextView) rowView.findViewById(2131296998)).setText(decimalFormat.format.format(product.precio));
                    ((TextView) rowView.findViewById(2131297048)).setText(product.nombre);
                    ((TextView) rowView.findViewById(2131297068)).setText(decimalFormat.format.format(product.cantidad));
                    ((TextView) rowView.findViewById(2131297085)).setText(decimalFormat.format.format(product.importe));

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

                View totalView = LayoutInflater.from(context).inflate(2131493229, null, false);
                TextView totalText = (TextView) totalView.findViewById(2131297118);
                ViewHelper.setConcatText(currencySymbol, decimalFormat.format.format(quotation.total), totalText);
                totalView.measure(575, 110);
                totalView.layout(0, 0, 575, 110);

                canvas.save();
                canvas.translate(10, cursorY);
                totalView.draw(canvas);
                canvas.restore();

                cursorY += 110;

                /** Footer */

                String pie = AppConfig.getPieDocumento(context);
                if (!ValidarInput.isEmpty(pie)) {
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

                return writeDocument(DatePickerHelper.finishPage(document, page).append(context.getString(R.string.log_cotizaciones)).append(".pdf").toString());
            }

            /** QUOTATION */

            cursorY = 60;
            // Classic layout: the title baseline starts at y = 60 on a new A4 page.
            String negocio = AppConfig.getNegocio(context);
            String contacto = AppConfig.getContacto(context);
            String correo = AppConfig.getCorreo(context);
            String telefono = AppConfig.getTelefono(context);
            String infoAdicional = AppConfig.getInfoAdicional(context);

            pageInfo = DatePickerHelper.buildPageInfo(595, 842, 1);

            page = document.startPage(pageInfo);
            canvas = page.getCanvas();
            paint.setTextSize(14);
            canvas.drawText(context.getString(R.string.cotizacion), 30, cursorY, paint);

            cursorY = (int) DatePickerHelper.lineBelow(paint, 20, cursorY);

            if (!negocio.equals("")) {
                // Names under 32 characters fit one bold 20-point line. Longer names go into a 350
                // x 45 bold 17-point TextView and always advance 65 points, whatever the wrapped
                // height.
                if(negocio.length() < 32) {
                    paint.setTextSize(20);
                    paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                    canvas.drawText(negocio, 30, cursorY, paint);

                    cursorY = (int) DatePickerHelper.lineBelow(paint, 20, cursorY);
                    paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
                }else{
                    TextView textView;
                    textView = DatePickerHelper.createTextView(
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

                cursorY = DatePickerHelper.layoutBelow(staticLayout, 20, cursorY);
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

                cursorY = DatePickerHelper.layoutBelow(staticLayout, 10, cursorY);
            }

            paint.setTextSize(13);
            if (!quotation.nombreCliente.equals("")) {
                canvas.drawText(
                        ViewHelper.concat3(context.getString(R.string.cliente)
                                        .toUpperCase(), ": ",
                                quotation.nombreCliente), 30, cursorY, paint);

                cursorY = (int) DatePickerHelper.lineBelow(paint, 5, cursorY);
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

            cursorY = (int) DatePickerHelper.lineBelow(paint, 10, cursorY);

            canvas.drawText(context.getString(R.string.fecha_creacion) + ":  " + quotation.fecha, 30, cursorY, paint);

            cursorY = (int) DatePickerHelper.lineBelow(paint, 5, cursorY);

            canvas.drawText(context.getString(R.string.fecha_cad) + ":  " + quotation.fechaCaducidad, 30, cursorY, paint);

            cursorY = (int) DatePickerHelper.lineBelow(paint, 10, cursorY);

            Bitmap logo = ToolsImage.loadImage(context, "logo", "logo");

            if (logo != null) {
                View logoView = DatePickerHelper.createImageView(context, logo);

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
                drawCell(canvas, X[1], decimalFormat.format.format(product.precio), 30 + X[0], cursorY, 3);
                drawCell(canvas, X[1], decimalFormat.format.format(product.cantidad), 30 + X[0] + X[1], cursorY, 3);
                drawCell(canvas, X[1], decimalFormat.format.format(product.importe), 30 + X[0] + (X[1] * 2), cursorY, 3);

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

            return writeDocument(DatePickerHelper.finishPage(document, page).append(context.getString(R.string.log_cotizaciones)).append(".pdf").toString());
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

        pageInfo = DatePickerHelper.buildPageInfo(595, 842, 1);

        page = document.startPage(pageInfo);
        canvas = page.getCanvas();

        if (!negocio.equals("")) {
            if(negocio.length() < 32) {
                paint.setTextSize(20);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                canvas.drawText(negocio, 30, cursorY, paint);

                cursorY = (int) DatePickerHelper.lineBelow(paint, 20, cursorY);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            }else{
                TextView textView;
                textView = DatePickerHelper.createTextView(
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
            View logoView = DatePickerHelper.createImageView(context, logo);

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

        cursorY = (int) DatePickerHelper.lineBelow(paint, 10, cursorY);

        /** Generated */

        paint.setTextSize(12);
        canvas.drawText(context.getString(R.string.gendat), 30, cursorY, paint);

        cursorY = (int) DatePickerHelper.lineBelow(paint, 10, cursorY);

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
                        canvas, X[2], context.getString(R.string.precio).toUpperCase(),
                        30 + X[0] + X[1], cursorY, 3
                );
                drawCell(
                        canvas, X[2], CalendarFactory.concat4(
                                context.getString(2131887275).toUpperCase(),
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

        File f = writeDocument(DatePickerHelper.finishPage(document, page).append(context.getString(R.string.log_cotizaciones)).append(".pdf").toString());

        showPdfDialog(f);

    }

    /**
     * Shows a dialog with the path of the written file. The share button passes the file on as
     * application/pdf under the name shared.pdf.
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
}
