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
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.ItemInEgExtrasCategoria;
import com.solsavel.minegocio.modelo.ProveedorController;
import java.io.File;
import java.io.IOException;
import java.util.List;
import unnamed.PdfHelper;
import unnamed.TextHelper;

public class ReportePDF {

    public final Context context;
    public final PdfDocument document;
    public final TextPaint textPaint;
    public final Paint paint;
    public final Paint strokePaint;
    public final FormatoDecimal decimalFormat;

    public PdfDocument.Page page;
    public PdfDocument.PageInfo pageInfo;
    public Canvas canvas;
    public int cursorY;
    public final String currencySymbol;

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
            View imgogoBiz = PdfHelper.createLogoView(context, logoBiz);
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

        String dateRange = PdfHelper.combineLabelValue(
                TextHelper.buildHeaderText(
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
                double amount = item.compras;
                String company = item.empresa;
                String amountTxt =  decimalFormat.format.format(amount);

                StaticLayout sLayout = buildTextLayout(PdfHelper.combineText(currencySymbol, amountTxt), 11, 133, Layout.Alignment.ALIGN_CENTER);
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
                String desc2 = TextHelper.formatProviderLabel(desc, " (", company, ")");
                sLayout =  buildTextLayout(desc2, 11, 401, Layout.Alignment.ALIGN_NORMAL);

                // Only this second draw advances the cursor, so the row height follows the
                // description layout. Swapping the two flags would put the amount one row lower.
                drawLayoutMaybeAdvance(30, sLayout, true);
            }
        }

        // ================= SAVE PDF =================
        StringBuilder nameDoc = PdfHelper.createFileName(document, page);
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
            View imgogoBiz = PdfHelper.createLogoView(context, logoBiz);
            imgogoBiz.layout(0, 0, 100, 100);
            canvas.save();
            canvas.translate(435, 60);
            imgogoBiz.draw(canvas);
            canvas.restore();
            cursorY += 60;
        }

        paint.setTextSize(14);

        String dateRange = PdfHelper.combineLabelValue(
                TextHelper.buildHeaderText(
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

                description = item.nombre;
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

                description = item.nombre;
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
        StringBuilder nameDoc = PdfHelper.createFileName(document, page);
        nameDoc.append(context.getString(2131886686));
        nameDoc.append(".pdf");
        File file = writeDocument(nameDoc.toString());

        showPdfDialog(file);
    }
}
