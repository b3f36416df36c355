package com.solsavel.minegocio.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;
import androidx.core.content.FileProvider;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.fragment.reportes.ReporteInventario;
import com.solsavel.minegocio.modelo.MermaController;
import com.solsavel.minegocio.modelo.Producto;
import com.solsavel.minegocio.modelo.ProductoInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import unnamed.CalendarFactory;
import unnamed.DatePickerHelper;
import unnamed.ViewHelper;

/**
 * Generates business-report PDFs (product, inventory and loss reports),
 * renders them to images and opens the resulting files.
 */
public class ReportePDF {
    /**
     * page, canvas and cursorY are shared state that each generate method resets and changes as it
     * draws. Only one report can be in progress per instance. cursorY is the y position, in
     * points, where the next row is drawn.
     */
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
            String REPORT_NAME = context.getString(2131886649);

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
        this.pageInfo = DatePickerHelper.createPageInfo(595, 842, 1);
        this.page = this.document.startPage(this.pageInfo);
        this.canvas = this.page.getCanvas();
        Paint paint = this.paint;
        paint.setTextSize(12.0f);
        this.canvas.drawText(context.getString(R.string.report_price), 30.0f, cursorY, paint);
        this.cursorY = (int) DatePickerHelper.advanceY(paint, 20.0f, cursorY);
        // An empty business name draws no title and leaves the cursor where it is.
        if (!negocio.equals("")) {
            if (negocio.length() < 32) {
                paint.setTextSize(20.0f);
                Typeface defaultTypeFace = Typeface.DEFAULT;
                paint.setTypeface(Typeface.create(defaultTypeFace, 1));
                this.canvas.drawText(negocio, 30.0f, cursorY, paint);
                this.cursorY = (int) DatePickerHelper.advanceY(paint, 20.0f, cursorY);
                paint.setTypeface(Typeface.create(defaultTypeFace, 0));
            } else {
                // Long business names are drawn through a TextView so they can wrap.
                TextView textView = DatePickerHelper.createTitleView(context, negocio, 0,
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
            View logoView = DatePickerHelper.createLogoView(context, logo);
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
                    this.decimalFormat.numberFormat.format(producto.getCantidad()), cols[0] + 30 + cols[1], cursorY, 3);
            drawCell(this.canvas, cols[2], this.decimalFormat.numberFormat.format(producto.getPCompra()), cols[0] + 30 + cols[1] + cols[2], cursorY, 3);
            drawCell(this.canvas, cols[2], this.decimalFormat.numberFormat.format(producto.getPVenta()), cols[0] + 30 + cols[1] + (cols[2] * 2), cursorY, 3);
            drawCell(this.canvas, cols[2], this.decimalFormat.numberFormat.format(producto.getReserva()), cols[0] + 30 + cols[1] + (cols[2] * 3), cursorY, 3);
            this.cursorY += 20;
        }
        StringBuilder fileName = DatePickerHelper.buildFileName(this.document, this.page);
        fileName.append(context.getString(R.string.report_price));
        fileName.append(".pdf");
        return writeDocument(fileName.toString());
    }

    public final void generateInventoryReport(String label_price, String label_total1, String label_total2, String label_total3, String label_total4, String label_total5, ArrayList<ReporteInventario.UnidadInfo> unidades, List<ProductoInfo> productoInfoList) throws IOException {
        this.cursorY = 90;
        Context context = this.context;
        String negocio = AppConfig.getNegocio(context);
        this.pageInfo = DatePickerHelper.createPageInfo(595, 842, 1);
        this.page = this.document.startPage(this.pageInfo);
        this.canvas = this.page.getCanvas();
        if (!negocio.equals("")) {
            if (negocio.length() < 32) {
                Paint paint = this.paint;
                paint.setTextSize(20.0f);
                Typeface defaultTypeFace = Typeface.DEFAULT;
                paint.setTypeface(Typeface.create(defaultTypeFace, 1));
                this.canvas.drawText(negocio, 30.0f, cursorY, paint);
                this.cursorY = (int) DatePickerHelper.advanceY(paint, 20.0f, cursorY);
                paint.setTypeface(Typeface.create(defaultTypeFace, 0));
            } else {
                TextView titleView = DatePickerHelper.createTitleView(context, negocio, 0,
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
            View logoView = DatePickerHelper.createLogoView(context, logo);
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
        StaticLayout column1_title = createTextLayout(label_price, 13.0f, 535, Layout.Alignment.ALIGN_CENTER);
        drawLayout(30.0f, column1_title);
        StaticLayout column2_title = createTextLayout(label_total1, 11.0f, 107, Layout.Alignment.ALIGN_CENTER);
        drawLayoutMaybeAdvance(30.0f, column2_title, false);
        StaticLayout column3_title = createTextLayout(label_total2, 11.0f, 107, Layout.Alignment.ALIGN_CENTER);
        drawLayoutMaybeAdvance(137.0f, column3_title, false);
        StaticLayout column4_title = createTextLayout(label_total3, 11.0f, 107, Layout.Alignment.ALIGN_CENTER);
        drawLayoutMaybeAdvance(244.0f, column4_title, false);
        StaticLayout column5_title = createTextLayout(label_total4, 11.0f, 107, Layout.Alignment.ALIGN_CENTER);
        drawLayoutMaybeAdvance(351.0f, column5_title, false);
        StaticLayout column6_title = createTextLayout(label_total5, 11.0f, 107, Layout.Alignment.ALIGN_CENTER);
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
                StaticLayout column1 = createTextLayout(unidadInfo.nombre, 11.0f, 321, Layout.Alignment.ALIGN_NORMAL);
                drawLayoutMaybeAdvance(30.0f, column1, false);
                StaticLayout column2 = createTextLayout(ViewHelper.concat2("#", formatoDecimal.numberFormat.format(unidadInfo.cantidad)), 12.0f, 107, Layout.Alignment.ALIGN_CENTER);
                drawLayoutMaybeAdvance(351.0f, column2, false);
                // Negative unit values are printed as 0.
                StaticLayout column3 = createTextLayout(this.currencySymbol + formatoDecimal.numberFormat.format(Math.max(unidadInfo.valor, 0.0d)), 12.0f, 107, Layout.Alignment.ALIGN_CENTER);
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
            StaticLayout column1_product = createTextLayout(ViewHelper.concat3(context.getString(R.string.product_key), "/", context.getString(2131886907)), 11.0f, 178, Layout.Alignment.ALIGN_NORMAL);
            drawLayoutMaybeAdvance(30.0f, column1_product, false);
            StaticLayout column2_product = createTextLayout(context.getString(R.string.product_quantity), 11.0f, 89, Layout.Alignment.ALIGN_CENTER);
            drawLayoutMaybeAdvance(208.33333f, column2_product, false);
            StaticLayout column3_product = createTextLayout(context.getString(R.string.product_entries), 11.0f, 89, Layout.Alignment.ALIGN_CENTER);
            drawLayoutMaybeAdvance(297.5f, column3_product, false);
            StaticLayout column4_product = createTextLayout(context.getString(R.string.product_outputs), 11.0f, 89, Layout.Alignment.ALIGN_CENTER);
            drawLayoutMaybeAdvance(386.66666f, column4_product, false);
            StaticLayout column5_product = createTextLayout(context.getString(R.string.profit), 11.0f, 89, Layout.Alignment.ALIGN_CENTER);
            drawLayout(475.8333f, column5_product);
            Iterator<ProductoInfo> it = productoInfoList.iterator();
            while (it.hasNext()) {
                ProductoInfo productoInfo = it.next();
                StaticLayout column1 = createTextLayout(ViewHelper.concat3(productoInfo.getKey(), "/", productoInfo.getNombre()), 10.0f, 178, Layout.Alignment.ALIGN_NORMAL);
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
                StaticLayout column2 = createTextLayout(formatoDecimal.numberFormat.format(productoInfo.getCantidad()), 10.0f, 89, Layout.Alignment.ALIGN_CENTER);
                drawLayoutMaybeAdvance(208.33333f, column2, false);
                StaticLayout column3 = createTextLayout(formatoDecimal.numberFormat.format(productoInfo.getInversion().doubleValue()), 10.0f, 89, Layout.Alignment.ALIGN_CENTER);
                drawLayoutMaybeAdvance(297.5f, column3, false);
                StaticLayout column4 = createTextLayout(formatoDecimal.numberFormat.format(productoInfo.getVentas().doubleValue()), 10.0f, 89, Layout.Alignment.ALIGN_CENTER);
                drawLayoutMaybeAdvance(386.66666f, column4, false);
                // Profit is sales minus investment. For example, 150 - 100 = 50. Unlike the unit
                // value column, this can be negative.
                StaticLayout column5 = createTextLayout(formatoDecimal.numberFormat.format(productoInfo.getVentas().doubleValue() - productoInfo.getInversion().doubleValue()), 10.0f, 89, Layout.Alignment.ALIGN_CENTER);
                drawLayoutMaybeAdvance(475.8333f, column5, false);
                // The key/name cell is measured above but drawn last. The other cells pass false,
                // and this call is the last one in the row.
                drawLayout(30.0f, column1);
            }
        }
        StringBuilder fileName = DatePickerHelper.buildFileName(this.document, this.page);
        fileName.append(context.getString(R.string.report_price));
        fileName.append(".pdf");
        File file = writeDocument(fileName.toString());
        showPdfDialog(file);
    }

    public final void shareImage(File file) {
        Context context = this.context;
        Uri fileUri = FileProvider.d(context, file);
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
        this.pageInfo = DatePickerHelper.createPageInfo(595, 842, 1);
        this.page = this.document.startPage(this.pageInfo);
        this.canvas = this.page.getCanvas();
        if (!negocio.equals("")) {
            if (negocio.length() < 32) {
                this.paint.setTextSize(20.0f);
                Typeface defaultTypeFace = Typeface.DEFAULT;
                this.paint.setTypeface(Typeface.create(defaultTypeFace, 1));
                this.canvas.drawText(negocio, 30.0f, cursorY, paint);
                this.cursorY = (int) DatePickerHelper.advanceY(paint, 20.0f, cursorY);
                this.paint.setTypeface(Typeface.create(defaultTypeFace, 0));
            } else {
                TextView textView = DatePickerHelper.createTitleView(context, negocio, 0,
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
            View logoView = DatePickerHelper.createLogoView(context, logo);
            logoView.layout(0, 0, 100, 100);
            this.canvas.save();
            this.canvas.translate(435.0f, 60.0f);
            logoView.draw(this.canvas);
            this.canvas.restore();
            this.cursorY += 60;
        }
        this.paint.setTextSize(14.0f);
        String date = DatePickerHelper.joinLabel(CalendarFactory.concatFive(context.getString(R.string.report_start_date), ": ", startLabel,
                "       ", context.getString(R.string.report_end_date)), ": ", endLabel);
        canvas.drawText(date, 30.0f, cursorY, this.paint);
        this.cursorY = (int) DatePickerHelper.advanceY(this.paint, 10.0f, this.cursorY);
        this.paint.setTextSize(12.0f);
        canvas.drawText(context.getString(R.string.summary_group), 30.0f, cursorY, this.paint);
        this.cursorY = (int) DatePickerHelper.advanceY(this.paint, 10.0f, this.cursorY);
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
                drawCell(this.canvas, cols[1], this.decimalFormat.numberFormat.format(g.cantidad), cols[0] + 30, this.cursorY, 3);
                drawCell(this.canvas, cols[1], this.decimalFormat.numberFormat.format(g.total), cols[0] + 30 + cols[1], this.cursorY, 3);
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
            drawCell(this.canvas, 268, this.decimalFormat.numberFormat.format(totalAll), 297.0f, this.cursorY, 3);
            this.paint.setTypeface(Typeface.create(defaultTypeFace, 0));
            this.cursorY += 60;
        }
        StringBuilder fileName = DatePickerHelper.buildFileName(this.document, this.page);
        fileName.append(context.getString(R.string.daily_period));
        fileName.append(".pdf");
        File file = writeDocument(fileName.toString());
        showPdfDialog(file);
    }
}
