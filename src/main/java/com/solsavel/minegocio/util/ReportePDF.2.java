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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.solsavel.minegocio.modelo.CompraPedido;
import com.solsavel.minegocio.modelo.ItemProductoTotal;
import com.solsavel.minegocio.modelo.Producto;
import com.solsavel.minegocio.modelo.ProductosPorDia;
import com.solsavel.minegocio.modelo.Proveedor;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import unnamed.DatePickerHelper;

// Builds and exports PDF reports.
public class ReportePDF {

    /**
     * All builders start their pages on this one document.
     */
    public final PdfDocument document;
    /**
     * page, canvas and pageInfo describe the page being drawn, and they are replaced each time a
     * page is started.
     */
    public PdfDocument.Page page;
    public Canvas canvas;
    public PdfDocument.PageInfo pageInfo;
    public final Paint paint;
    public final TextPaint textPaint;
    public final Paint strokePaint;
    /**
     * This is the vertical position of the next thing drawn. Every build method resets it before
     * starting its first page.
     */
    public int cursorY;
    public final FormatoDecimal decimalFormat;
    public final String currencySymbol;
    public final Context context;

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

        pageInfo = DatePickerHelper.createPageInfo(595, 842, 1);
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
                cursorY = (int) DatePickerHelper.advanceY(paint, 20.0f, cursorY);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            } else {
                // Long names are drawn through a TextView so that they wrap
                final TextView textView = DatePickerHelper.createTitleView(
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
                    DatePickerHelper.createLogoView
                            (context, imagen);
            logoView.layout(0, 0,
                    100, 100);
            canvas.save();
            canvas.translate(435.0f,
                    60.0f);
            logoView.draw(canvas);
            canvas.restore();
            cursorY = cursorY + 60;
        }

        String INICIO_LABEL = context.getString(2131886558) + ": ";
        String FIN_LABEL = context.getString(2131886557)
                + ": ";
        // Only sales reports print a mode line. Otherwise an empty string is drawn, and the cursor
        // still moves down.
        String MODO_CONSULTA = isVentas ? context.getString(2131887055) : "";
        String FECHAS_CONSULTA = INICIO_LABEL + INICIO
                + "       " + FIN_LABEL + FIN;

        paint.setTextSize(14.0f);
        canvas.drawText(FECHAS_CONSULTA, 30.0f, cursorY, paint);
        cursorY = (int) DatePickerHelper.advanceY(paint, 10.0f, cursorY);
        paint.setTextSize(12.0f);
        canvas.drawText(MODO_CONSULTA, 30.0f, cursorY, paint);
        cursorY = (int) DatePickerHelper.advanceY(paint, 10.0f, cursorY);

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
                    context.getString(2131887047)
                            .toUpperCase(),
                    30.0f,
                    cursorY,
                    1
            );
            drawCell(
                    canvas,
                    COL_WIDTHS[1],
                    context.
                            getString(2131886264).
                            toUpperCase(),
                    COL_WIDTHS[0] + 30,
                    cursorY,
                    3
            );
            drawCell(
                    canvas,
                    COL_WIDTHS[1],
                    context.
                            getString(2131887189).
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
                        totalProductos + productoPorDia.importe;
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
                        decimalFormat.format.format(productoPorDia.importe),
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
                            context.getString(2131887247).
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
                            2131887052),
                    30.0f,
                    cursorY, paint);
            cursorY = (int) DatePickerHelper.advanceY(paint, 10.0f, cursorY);
            paint.setTextSize(10.0f);
            drawCell(
                    canvas,
                    COL_WIDTHS[0],
                    context.getString(2131887047)
                            .toUpperCase(),
                    30.0f,
                    cursorY,
                    1
            );
            drawCell(
                    canvas,
                    COL_WIDTHS[1],
                    context.getString(
                            2131886264).toUpperCase(),
                    COL_WIDTHS[0] + 30,
                    cursorY,
                    3
            );
            drawCell(
                    canvas,
                    COL_WIDTHS[1],
                    context.getString(
                            2131887189).toUpperCase(),
                    COL_WIDTHS[0] + 30 + COL_WIDTHS[1],
                    cursorY,
                    3
            );
            cursorY = cursorY + 20;
            paint.setTextSize(13.0f);

            for (ProductosPorDia compraPorDia : comprasPorDia) {
                startNewPageIfFull();
                totalCompras =
                        totalCompras + compraPorDia.importe;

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
                        decimalFormat.format.format(compraPorDia.importe),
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
                                    2131887247).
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
                isVentas ? context.getString(2131887250)
                        : context.getString(2131887161);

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

        pageInfo = DatePickerHelper.createPageInfo(ANCHO_PAGINA, ALTO_PAGINA, 1);
        page = document.startPage(pageInfo);
        canvas = page.getCanvas();
        Context context = this.context;
        // One inflated label layout is reused for every product. That is why the image and both
        // texts are overwritten before every draw.
        View qrLayout = LayoutInflater.from(context).inflate(2131493128, null, false);

        ImageView imageView = qrLayout.findViewById(2131296923);
        TextView tv_nombre = qrLayout.findViewById(2131297048);
        TextView tv_clave = qrLayout.findViewById(2131297002);

        for (Producto producto : productos) {
            try {
                String data = producto.getClave();
                BarcodeEncoder encoder = new BarcodeEncoder();
                // A new encoder builds a 100 × 100 QR bitmap from the product key. An exception
                // here is caught below, and that product is left out.
                Bitmap bitmap = encoder.encodeBitmap(data, BarcodeFormat.QR_CODE, 100, 100);
                imageView.setImageBitmap(bitmap);
                tv_nombre.setText(String.valueOf(producto.getNombre()));
                tv_clave.setText(String.valueOf(producto.getClave()));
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
                DatePickerHelper.startFileName(document, page).
                        append(context.getString(2131887047)).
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

        pageInfo = DatePickerHelper.createPageInfo(595, 842, 1);
        page = document.startPage(pageInfo);
        canvas = page.getCanvas();

        if (!nombreNegocio.equals("")) {
            if (nombreNegocio.length() < 32) {
                paint.setTextSize(20.0f);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                canvas.drawText(nombreNegocio, 30.0f, cursorY, paint);
                cursorY = (int) DatePickerHelper.advanceY(paint, 20.0f, cursorY);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            } else {
                final TextView textView = DatePickerHelper.createTitleView(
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
                    DatePickerHelper.createLogoView
                            (mContext, bitmap);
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
                                mContext.getString(2131887172),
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
                        mContext.getString(2131886939),
                        12.5F,
                        535,
                        Layout.Alignment.ALIGN_CENTER));
        // Each summary row has three 178-wide cells at x 30, 178.33333 and 356.66666. The first
        // two go through drawLayoutMaybeAdvance with false, and only the third goes through
        // drawLayout.
        drawLayoutMaybeAdvance(
                30.0f,
                createLayout(
                        mContext.getString(2131886976),
                        12f,
                        178,
                        Layout.Alignment.ALIGN_CENTER),
                false);

        drawLayoutMaybeAdvance(
                178.33333f,
                createLayout(
                        mContext.getString(2131887022),
                        12f,
                        178,
                        Layout.Alignment.ALIGN_CENTER),
                false);
        drawLayout(
                356.66666f,
                createLayout(
                        mContext.getString(2131887235),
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
                        mContext.getString(2131887252),
                        12.5F,
                        535,
                        Layout.Alignment.ALIGN_CENTER));

        drawLayoutMaybeAdvance(
                30.0f,
                createLayout(
                        mContext.getString(2131886976),
                        12f,
                        178,
                        Layout.Alignment.ALIGN_CENTER),
                false);

        drawLayoutMaybeAdvance(
                178.33333f,
                createLayout(
                        mContext.getString(2131887022),
                        12f,
                        178,
                        Layout.Alignment.ALIGN_CENTER),
                false);
        drawLayout(
                356.66666f,
                createLayout(
                        mContext.getString(2131887235),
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
                        mContext.getString(2131886336),
                        12.5F,
                        535,
                        Layout.Alignment.ALIGN_CENTER));

        drawLayoutMaybeAdvance(
                30.0f,
                createLayout(
                        mContext.getString(2131887022),
                        12f,
                        178,
                        Layout.Alignment.ALIGN_CENTER),
                false);

        drawLayoutMaybeAdvance(
                178.33333f,
                createLayout(
                        mContext.getString(2131886985),
                        12f,
                        178,
                        Layout.Alignment.ALIGN_CENTER),
                false);
        drawLayout(
                356.66666f,
                createLayout(
                        mContext.getString(2131886404),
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
                            mContext.getString(2131886335),
                            12.5f,
                            535,
                            Layout.Alignment.ALIGN_CENTER));

            // Each order is one row. Folio, date, payment form and total sit in 107-wide cells at
            // 30, 137, 244 and 351 (30 + 107 = 137, + 107 = 244, + 107 = 351), followed by the
            // status. An order without a payment form shows "...".
            for (CompraPedido pedido : ordenesDeCompra) {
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
                        status = mContext.getString(2131887018);
                    } else if (pedido.getStatus() == 1
                            && (pedido.getPagos().equals("")
                            || new JSONArray(pedido.getPagos()).length() == 0)) {
                        status = mContext.getString(2131886976);
                    } else {
                        status = mContext.getString(2131886977);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                drawLayout(
                        565.0f,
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
                            mContext.getString(2131887052),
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
                                DatePickerHelper.joinPair(symbol, decimalFormat.format.format(item.importe)),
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
                                item.descripcion,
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
        String TITULO = DatePickerHelper.startFileName(document, page).
                append(mContext.getString(2131887064)).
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

        pageInfo = DatePickerHelper.createPageInfo(595, 842, 1);
        page = document.startPage(pageInfo);
        canvas = page.getCanvas();

        paint.setTextSize(12.0f);
        canvas.drawText(
                CONTEXTO.getString(2131887222),
                30.0f, cursorY, paint);

        cursorY = (int) DatePickerHelper.advanceY(paint, 20f, cursorY);

        if (!nombreNegocio.equals("")) {
            if (nombreNegocio.length() < 32) {
                paint.setTextSize(20.0f);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                canvas.drawText(nombreNegocio, 30.0f, cursorY, paint);
                cursorY = (int) DatePickerHelper.advanceY(paint, 20f,
                        cursorY);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            } else {
                final TextView textView = DatePickerHelper.createTitleView(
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
        canvas.drawText(CONTEXTO.getString(2131886553).toUpperCase() +
                        dateFormat.format(
                                Calendar.getInstance().getTime()),
                30.0f, cursorY, paint);

        Bitmap bitmap = ToolsImage.loadImage(
                CONTEXTO, "logo", "logo");
        if (bitmap != null) {
            final View logoView =
                    DatePickerHelper.createLogoView
                            (CONTEXTO, bitmap);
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
                CONTEXTO.getString(2131886289).toUpperCase(),
                X,
                cursorY,
                3

        );

        drawCell(canvas,
                COL_WIDTHS[1],
                CONTEXTO.getString(2131887047).toUpperCase(),
                X + COL_WIDTHS[0], cursorY, 1);


        drawCell(canvas,
                COL_WIDTHS[2],

                CONTEXTO.getString(2131886264).toUpperCase(), X +
                        COL_WIDTHS[0] + COL_WIDTHS[1],
                cursorY,
                3
        );

        drawCell(canvas,
                COL_WIDTHS[2],
                String.format(CONTEXTO.getString(2131887038).toUpperCase(), currencySymbol),
                X +
                        COL_WIDTHS[0] + COL_WIDTHS[1] + COL_WIDTHS[2],
                cursorY,
                3);

        drawCell(canvas,
                COL_WIDTHS[2],
                String.format(CONTEXTO.getString(2131887042).toUpperCase(), currencySymbol),
                X + COL_WIDTHS[0] +
                        COL_WIDTHS[1] + (COL_WIDTHS[2] * 2),
                cursorY,
                3);

        drawCell(canvas,
                COL_WIDTHS[2],
                CONTEXTO.getString(2131887091).toUpperCase(),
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
            String clave = producto.getClave().toUpperCase();

            // Keys longer than 15 characters use alignment 0, and shorter ones use 5. The length
            // is taken from getClave before upper-casing.
            if (producto.getClave().length() > TEXTO_MAX_CLAVE) {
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
                    format.format(producto.getCosto()),
                    X + COL_WIDTHS[0] +
                            COL_WIDTHS[1] + COL_WIDTHS[2],
                    cursorY,
                    3
            );

            drawCell(
                    canvas,
                    COL_WIDTHS[2],
                    format.format(producto.getPrecioVenta()),
                    X + COL_WIDTHS[0] +
                            COL_WIDTHS[1] + (COL_WIDTHS[2] * 2),
                    cursorY,
                    3
            );

            drawCell(
                    canvas,
                    COL_WIDTHS[2],
                    format.format(producto.getGanancia()),
                    X + COL_WIDTHS[0] + COL_WIDTHS[1] +
                            (COL_WIDTHS[2] * 3),
                    cursorY,
                    3
            );
            cursorY = cursorY + 20;
            i++;
        }

        String TITULO =
                DatePickerHelper.startFileName(document, page).
                        append(CONTEXTO.getString(2131887091).toLowerCase()).
                        append(".pdf").
                        toString();

        return writeDocument(TITULO);
    }


}
