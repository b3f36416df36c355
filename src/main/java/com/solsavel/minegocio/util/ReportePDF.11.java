package com.solsavel.minegocio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.text.Layout;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.Cliente;
import com.solsavel.minegocio.modelo.CompraPedido;
import com.solsavel.minegocio.modelo.CompraProducto;
import com.solsavel.minegocio.modelo.ItemProductoTotal;
import com.solsavel.minegocio.modelo.Venta;
import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import unnamed.DatePickerHelper;
import unnamed.ViewHelper;

/**
 * Draws the sales and purchase-order reports onto PdfDocument pages. Page, canvas and cursorY are
 * shared mutable drawing state; each build method resets cursorY and starts its own first page.
 */
public class ReportePDF {
    public final Context context;

    public final PdfDocument document;
    public PdfDocument.PageInfo pageInfo;
    public PdfDocument.Page page;
    public Canvas canvas;
    public final Paint paint;
    public final TextPaint textPaint;
    public final Paint strokePaint;
    /**
     * This is the baseline y of the next thing to draw, in points from the top of the current
     * page.
     */
    public int cursorY;

    public final String currencySymbol;

    public final FormatoDecimal decimalFormat;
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

        pageInfo = DatePickerHelper.createPageInfo(PAGE_WIDTH, PAGE_HEIGHT, 1);
        page = document.startPage(pageInfo);
        canvas = page.getCanvas();

        // An empty business name skips the header entirely. Names of 32 characters or more are
        // drawn through a 350x45 TextView so they can wrap, then the cursor jumps 65 points.
        if (!direczap.equals("")) {
            if(direczap.length() < 32) {
                paint.setTextSize(20f);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                canvas.drawText(direczap, MARGIN_LEFT, cursorY, paint);
                cursorY = (int) DatePickerHelper.nextLineY(paint, 20f, cursorY);
                // The bold typeface is put back to normal here, because the same paint is used for
                // later text.
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            }else{
                TextView txtDirect = DatePickerHelper.createTextView(context, direczap, 0, 17, Color.BLACK);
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
            View view = DatePickerHelper.createImageView(context, bmp);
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
                String status = "...";

                drawLayoutMaybeAdvance(MARGIN_LEFT, createLayout(String.valueOf(v.id), 11, (int)(tAll/6f), Layout.Alignment.ALIGN_CENTER), false);
                drawLayoutMaybeAdvance(MARGIN_LEFT+tAll/6f*1, createLayout(v.fecha, 11, (int)(tAll/6f), Layout.Alignment.ALIGN_CENTER), false);
                drawLayoutMaybeAdvance(MARGIN_LEFT+tAll/6f*2, createLayout((v.formaPago == null ? "..." : v.formaPago.getNombre()), 11, (int)(tAll/6f), Layout.Alignment.ALIGN_CENTER), false);
                drawLayoutMaybeAdvance(MARGIN_LEFT+tAll/6f*3, createLayout((v.nota == null || ValidarInput.isBlank(v.nota) ? "..." : v.nota), 11, (int)(tAll/6f), Layout.Alignment.ALIGN_CENTER), false);
                drawLayoutMaybeAdvance(MARGIN_LEFT+tAll/6f*4, createLayout(sign+fmt.format.format(v.total), 11, (int)(tAll/6f), Layout.Alignment.ALIGN_CENTER), false);
                try {
                    if (v.tipoPago == 2) {
                        status = context.getString(R.string.estado_credito);
                    } else if (v.tipoPago == 1 && (v.pagos.equals("") || new JSONArray(v.pagos).length() == 0)){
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
                drawLayoutMaybeAdvance(MARGIN_LEFT+tAll*3/5, createLayout(DatePickerHelper.concat2(sign, fmt.format.format(prd.total)), 11, tAll/5, Layout.Alignment.ALIGN_CENTER), false);
                drawLayoutMaybeAdvance(MARGIN_LEFT+tAll*4/5, createLayout("#" + fmt.format.format(prd.cantidad), 11, tAll/5, Layout.Alignment.ALIGN_CENTER), false);
                // The name is drawn last and is the only cell with true. The row therefore
                // advances by the name's layout, which can wrap within its 321-point column. The
                // total (107 wide at x=351) and quantity (at x=458) share the row.
                drawLayoutMaybeAdvance(MARGIN_LEFT, createLayout(prd.nombre, 11, tAll*3/5, Layout.Alignment.ALIGN_NORMAL), true);
            }

            cursorY += 10;
            startNewPageIfFull();
            drawLine(MARGIN_LEFT, cursorY, MARGIN_RIGHT, cursorY);
            cursorY += 10;
        }

        // The output file name is the text returned by finishPage followed by the report name and
        // ".pdf".
        final File file = writeDocument(DatePickerHelper.finishPage(document, page).append(context.getString(R.string.informe)).append(".pdf").toString());
        showPdfDialog(file);
    }

    public final void buildOrderReport(CompraPedido order) throws IOException {
        // The order report starts at MARGIN_TOP, higher than the sales report's 90, because its
        // first line is the ticket title.
        cursorY = 60;

        // One 214-point name column plus three 107-point columns gives 214+3*107 = 535. That is
        // exactly the content width from MARGIN_LEFT to MARGIN_RIGHT.
        final int[] cellsize = new int[]{214, 107};

        pageInfo = DatePickerHelper.createPageInfo(PAGE_WIDTH, PAGE_HEIGHT, 1);
        page = document.startPage(pageInfo);
        canvas = page.getCanvas();
        paint.setTextSize(12f);
        canvas.drawText(context.getString(R.string.titulo_ticket), MARGIN_LEFT, cursorY, paint);
        cursorY = (int) DatePickerHelper.nextLineY(paint, 20f, cursorY);
        /* Espacio de titulo Ticket --------------------------------- */

        final String direczap = AppConfig.getNegocio(context);
        if (!direczap.equals("")) {
            if(direczap.length() < 32) {
                paint.setTextSize(20f);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                canvas.drawText(direczap, MARGIN_LEFT, cursorY, paint);
                cursorY= (int) DatePickerHelper.nextLineY(paint, 20f, cursorY);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            }else{
                TextView txtDirect = DatePickerHelper.createTextView(context, direczap, 0, 17, Color.BLACK);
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
            cursorY = (int) DatePickerHelper.nextLineY(paint, 3, cursorY);
            paint.setTextSize(15);
            canvas.drawText(order.getNombreProveedor(), MARGIN_LEFT, cursorY, paint);
            cursorY = (int) DatePickerHelper.nextLineY(paint, 20, cursorY);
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
            cursorY = (int) DatePickerHelper.nextLineY(paint, 5, cursorY);
            canvas.drawText(ViewHelper.concat3(
                    context.getString(R.string.forma_pago), ": ",
                    order.getFormaPago().getNombre()), MARGIN_LEFT, cursorY, paint);
        }
        /* Espacio de folio, fecha y forma de pago -------------------------------- */

        if (AppConfig.getStatusRecibo(context)) {
            cursorY = (int) DatePickerHelper.nextLineY(paint, 10f, cursorY);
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
            View view = DatePickerHelper.createImageView(context, bmp);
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

        final File file = writeDocument(DatePickerHelper.finishPage(document, page).append(context.getString(R.string.pedido)).append(".pdf").toString());
        showExportDialog(file, context.getString(R.string.pedido_guardado), "", "", order.buildReceiptText(context));
    }
}
