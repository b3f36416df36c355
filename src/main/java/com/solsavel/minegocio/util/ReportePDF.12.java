package com.solsavel.minegocio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;
import com.solsavel.minegocio.modelo.CompraPedido;
import com.solsavel.minegocio.modelo.CompraProducto;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import unnamed.ViewHelper;
import unnamed.DatePickerHelper;

/**
 * Writes a report into the shared PdfDocument. The page is drawn top to bottom, with cursorY
 * holding the baseline of the next row.
 */
public class ReportePDF {

    /**
     * Clase encargada de la insercion de texto a un formato pdf.
     */

    public final Context context;
    public final PdfDocument document;
    public PdfDocument.Page page;
    public final Paint paint;
    public Canvas canvas;
    /**
     * Baseline y of the next row, in points from the top of the page. Every drawn row moves it
     * down.
     */
    public int cursorY;
    public final String currencySymbol;
    public final FormatoDecimal decimalFormat;
    public final TextPaint textPaint;
    public PdfDocument.PageInfo pageInfo;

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
        pageInfo = DatePickerHelper.createPageInfo(595, 842, 1);

        //Comenzamos una nueva pagina con datos.
        page = document.startPage(pageInfo);

        //obtenemos el canvas de la pagina para escribir en ella.
        canvas = page.getCanvas();

        //Insertamos el texto con el Paint.
        Paint paint = this.paint;
        // paint is shared by every section, so its size and typeface are set again before each
        // group of rows.
        paint.setTextSize(12F);
        canvas.drawText(context.getString(2131887271), COLUMN_MARGIN_X, cursorY, paint);
        cursorY = (int) DatePickerHelper.advanceLine(paint, 20, cursorY);

        // An empty setting skips its row. A null value would throw here, because equals is called
        // on it.
        if(!nameBusiness.equals("")) {
            //Si el nombre es largo se dibuja con un TextView para que se ajuste al espacio.
            if(nameBusiness.length() < 32) {
                paint.setTextSize(20F);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                canvas.drawText(nameBusiness, COLUMN_MARGIN_X, cursorY, paint);
                cursorY = (int) DatePickerHelper.advanceLine(paint, 20, cursorY);
                // Puts back the normal typeface so that later rows are not drawn bold.
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            } else {
                //Convertimos el textView
                TextView textView = DatePickerHelper.createTextView(context, nameBusiness, 0, 17, Color.BLACK);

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
            canvas.drawText(context.getString(2131887194) + ": "+phoneBusiness, COLUMN_MARGIN_X, cursorY, paint);

            cursorY = (int) (cursorY + paint.getTextSize() + 5);
        }

        Bitmap bitmap = ToolsImage.loadImage(context, "logo", "logo");

        // The logo sits at a fixed spot, 435..535 by 60..160, and does not move cursorY.
        if (bitmap != null) {

            //Convertimos la vista
            View logo = DatePickerHelper.createImageView(context, bitmap);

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

        drawCell(canvas, cellWidth[1], context.getString(2131887235).toUpperCase(), COLUMN_MARGIN_X, cursorY, 3);

        drawCell(canvas, cellWidth[1], context.getString(2131886985).toUpperCase(), cellWidth[1] + COLUMN_MARGIN_X, cursorY, 3);

        // The three columns start at x = 30, 208 and 386.
        drawCell(canvas, cellWidth[1], context.getString(2131886404).toUpperCase(), cellWidth[1] + COLUMN_MARGIN_X + cellWidth[1], cursorY, 3);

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

            List orderProducts = pedido.getProductos();

            paint.setTextSize(10F);

            // The check has to come before a row is drawn, because drawCell is handed the canvas
            // field as it stands after the call.
            startNewPageIfFull();

            // This 40 point gap is also the only step past the previous order's last row, since
            // that row is not followed by its own advance.
            cursorY += (int) (ITEM_LINE_SIZE * 2);

            String titlePoint = ViewHelper.concat(
                    context.getString(2131887064),
                    ":",
                    pedido.getNombre());

            drawCell(canvas, cellWidth[0], titlePoint, COLUMN_MARGIN_X, cursorY, 1);

            cursorY = cursorY + ITEM_LINE_SIZE;

            startNewPageIfFull();

            String titleNumber = ViewHelper.concat(
                    context.getString(2131886576),
                    ":",
                    String.valueOf(pedido.getId()));

            drawCell(canvas, cellWidth[2], titleNumber, COLUMN_MARGIN_X, cursorY, 1);

            String titlePoint2 = DatePickerHelper.joinLabel(
                    context.getString(2131886553),
                    pedido.getFecha());

            drawCell(canvas, cellWidth[2], titlePoint2, cellWidth[2] + COLUMN_MARGIN_X, cursorY, 1);

            cursorY = cursorY + ITEM_LINE_SIZE;

            drawCell(canvas, cellWidthText[0], context.getString(2131887047).toUpperCase(), COLUMN_MARGIN_X, cursorY, 1);

            drawCell(canvas, cellWidthText[1], context.getString(2131886264).toUpperCase(), cellWidthText[0] + COLUMN_MARGIN_X, cursorY, 3);

            drawCell(canvas, cellWidthText[1], context.getString(2131887032).toUpperCase(), cellWidthText[0] + COLUMN_MARGIN_X + cellWidthText[1], cursorY, 3);

            drawCell(canvas, cellWidthText[1], context.getString(2131887189).toUpperCase(), cellWidthText[0] + COLUMN_MARGIN_X + cellWidthText[1] + cellWidthText[1], cursorY, 3);

            cursorY = cursorY + ITEM_LINE_SIZE;

            int position = 0;

            paint.setTextSize(13F);

            //Una vez ensamblado los encabezados estamos listos para ensamblar los items de la venta.
            while (position < pedido.getProductos().size()){
                startNewPageIfFull();

                CompraProducto order_item = (CompraProducto) orderProducts.get(position);

                // Vamos a saber si el texto sobrepasa el tamaño esperado

                String productName = order_item.getNombre();

                if(productName.length() < MAX_CHARACTERS_BY_LINE) {
                    drawWrappedText(canvas, true, 20, productName, 10, cellWidthText[0], COLUMN_MARGIN_X, cursorY, 5, 3);
                } else {
                    drawWrappedText(canvas, true, 20, productName, 8, cellWidthText[0], COLUMN_MARGIN_X, cursorY, 5, 0);
                }

                drawCell(canvas, cellWidthText[1], decimalFormat.numberFormat.format(order_item.getCantidad()), cellWidthText[0] + COLUMN_MARGIN_X, cursorY, 3);

                drawCell(canvas, cellWidthText[1], decimalFormat.numberFormat.format(order_item.getPrecio()), cellWidthText[0] + COLUMN_MARGIN_X + cellWidthText[1], cursorY, 3);

                // The line total is worked out here from quantity × price, for example 3 × 2.5 =
                // 7.5. It is not read from the order.
                drawCell(canvas, cellWidthText[1], decimalFormat.numberFormat.format(order_item.getCantidad() * order_item.getPrecio()) ,cellWidthText[0] + COLUMN_MARGIN_X + cellWidthText[1] + cellWidthText[1], cursorY, 3);

                position++;

                cursorY = cursorY + ITEM_LINE_SIZE;
            }

            startNewPageIfFull();

            // The resource text is a format pattern that takes the currency symbol. It is
            // upper-cased before formatting, so the symbol keeps its own case.
            String hintTotal = String.format(context.getString(2131887247).toUpperCase(), this.currencySymbol);
            drawCell(canvas, cellWidth[2], hintTotal, COLUMN_MARGIN_X, cursorY, 2);

            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

            drawCell(canvas, cellWidth[2] + 1, decimalFormat.numberFormat.format(pedido.getTotal()), cellWidth[2] + COLUMN_MARGIN_X, cursorY, 3);

            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));

            cursorY = cursorY + ITEM_LINE_SIZE;

            if(pedido.getEstado() == 2){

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

                String hintPaid = String.format(context.getString(2131886994).toUpperCase(), this.currencySymbol);
                drawCell(canvas, cellWidth[2], hintPaid, COLUMN_MARGIN_X, cursorY, 2);

                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

                drawCell(canvas, cellWidth[2] + 1, decimalFormat.numberFormat.format(paidAmount), cellWidth[2] + COLUMN_MARGIN_X, cursorY, 3);

                startNewPageIfFull();

                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));

                cursorY = cursorY + ITEM_LINE_SIZE;

                String hintRemaining = String.format(context.getString(2131887246).toUpperCase(), this.currencySymbol);
                drawCell(canvas, cellWidth[2], hintRemaining, COLUMN_MARGIN_X, cursorY, 2);

                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

                // Remaining is total minus paid, for example 100 - 40 = 60. It goes negative when
                // more has been paid than the total.
                drawCell(canvas, cellWidth[2] + 1, decimalFormat.numberFormat.format(pedido.getTotal() - paidAmount), cellWidth[2] + COLUMN_MARGIN_X, cursorY, 3);

                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            }
        }

        // The page is finished before the document is written. The file name is the resource text
        // followed by ".pdf".
        showPdfDialog(writeDocument(DatePickerHelper.finishPage(document, page)
                .append(context.getString(2131886339))
                .append(".pdf")
                .toString()));
    }
}
