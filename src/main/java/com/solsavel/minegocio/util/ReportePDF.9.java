package com.solsavel.minegocio.util;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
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

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.Cliente;
import com.solsavel.minegocio.modelo.Evento;
import com.solsavel.minegocio.modelo.Venta;
import com.solsavel.minegocio.modelo.VentaProducto;
import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import unnamed.ViewHelper;
import unnamed.DatePickerHelper;

/**
 * Draws sale receipts and sales reports onto A4 pages (595x842) of one PdfDocument. cursorY is the
 * vertical position on the current page, and page and canvas are replaced whenever a section would
 * run past the bottom.
 */
public class ReportePDF {

    public final Context context;
    public final Paint paint;
    public final TextPaint textPaint; // Usa TextPaint en lugar de Paint

    public final FormatoDecimal num;
    public final String simbolo_moneda;

    /**
     * Y of the next thing to draw on the current page. Every page break sets it back to 30.
     */
    public int cursorY;

    // Pdf document
    public final PdfDocument document;

    public PdfDocument.PageInfo pageInfo;
    public PdfDocument.Page page;
    public Canvas canvas;

    /*
     * Generar un documento pdf con los datos de la venta
     * junto con los productos o servicios que contenga la venta
     * de donde se extrae el precio y cantidad
     * */
    @SuppressLint({"InflateParams"})
    public final void drawVentaReceipt(Venta venta, List<Evento> eventos) throws IOException {
        cursorY = 30;

        // A4 paper 595x842
        this.pageInfo = DatePickerHelper.createPageInfo(595, 842, 1);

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

        int cliente_numero = venta.folioCliente;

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
        if (venta.nota == null || ValidarInput.isBlank(venta.nota)) {
            this.cursorY += Math.max(clienteHeight, infoHeight) + (infoHeight > 0 || clienteHeight > 0 ? 20 : 0);
            mismaLinea = 1;
            notaHeight = 0;
        } else {
            paint.setTextSize(10.0f);
            StaticLayout notaLayout = new StaticLayout(venta.nota, textPaint, 247, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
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

        // The payment date always takes its own line.
        if (venta.pago != null)
            ventaTexto.append("\n" + context.getString(R.string.fecha_pago) + ": " + venta.pago.getFecha());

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

            ((TextView) productoView.findViewById(R.id.contProducto)).setText(num.format.format(ventaProducto.cantidad));

            ((TextView) productoView.findViewById(R.id.nombreProducto)).setText(ventaProducto.nombre);

            ((TextView) productoView.findViewById(R.id.precioProducto)).setText(num.format.format(ventaProducto.precio));

            ((TextView) productoView.findViewById(R.id.importeProducto)).setText(num.format.format(ventaProducto.importe));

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
        ViewHelper.setTextConcat(this.simbolo_moneda, num.format.format(venta.total), ((TextView) importeView.findViewById(R.id.importePendiente)));

        // Status 2 shows paid and pending amounts. The paid amount is the sum of the "p" field of
        // each object in the abonos JSON array.
        if (venta.status == 2) {

            float sum = 0.0f;

            try {

                JSONArray jSONArray = new JSONArray(venta.abonos);

                int length = jSONArray.length();

                for (int index = 0; index < length; index++) {

                    sum += (float) jSONArray.getJSONObject(index).getDouble("p");

                }
            } catch (JSONException e) {
                // On malformed JSON, sum keeps whatever was added before the error, and the block
                // is still drawn with it.
                e.printStackTrace();
            }

            importeView.findViewById(R.id.vistaAbonado).setVisibility(View.VISIBLE);

            importeView.findViewById(R.id.linea_divisora2).setVisibility(View.VISIBLE);

            importeView.findViewById(R.id.linea_divisora).setVisibility(View.VISIBLE);

            TextView importeTotal = (TextView) ViewHelper.setTextConcatAndFind(this.simbolo_moneda, this.num.format.format(sum), ((TextView) importeView.findViewById(R.id.importeAbonado)), importeView, R.id.importeTotal);

            // Pending is total minus the paid sum. For example, 500 - 120.5 = 379.5.
            ViewHelper.setTextConcat(this.simbolo_moneda, this.num.format.format(venta.total - sum), importeTotal);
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
                ViewHelper.setTextConcat(this.simbolo_moneda, this.num.format.format(evento.getPago().floatValue()), ((TextView) itemView.findViewById(R.id.eventoImporte)));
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
        String nombreArchivo = DatePickerHelper.fileNameBuilder(this.document, page).append(context.getString(R.string.nota_venta)).append(".pdf").toString();

        File archivo = writeDocument(nombreArchivo); // guardar documento en carpeta
        // Without a registered client, empty strings are passed as email and phone.
        showExportDialog(archivo, context.getString(R.string.imprimir), cliente == null ? "" : cliente.getCorreo(), cliente == null ? "" : cliente.getTelefono(), venta.getDescripcion(context));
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

        this.pageInfo = DatePickerHelper.createPageInfo(595, 842, 1);

        this.page = this.document.startPage(this.pageInfo);
        this.canvas = this.page.getCanvas();

        Paint paint = this.paint;
        paint.setTextSize(12.0f);

        this.canvas.drawText(context.getString(R.string.creado_el), 30.0f, this.cursorY, paint);
        this.cursorY = (int) DatePickerHelper.nextLine(paint, 20.0f, this.cursorY);

        // negocio must not be null. An empty name skips this block.
        if (!negocio.equals("")) {
            // Names under 32 characters fit on one bold line at size 20. Longer ones go in a
            // 350x45 TextView so they wrap, and then take a fixed 65.
            if (negocio.length() < 32) {
                paint.setTextSize(20.0f);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, 1));
                this.canvas.drawText(negocio, 30.0f, this.cursorY, paint);
                this.cursorY = (int) DatePickerHelper.nextLine(paint, 20.0f, this.cursorY);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, 0));
            } else {
                // Nombres largos se dibujan en un TextView para que hagan salto de linea
                TextView nombreView = DatePickerHelper.createTextView(context, negocio, 0, 17.0f, Color.BLACK);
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

            View viewImage = DatePickerHelper.createImageView(this.context, loadImage);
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

            drawCell(this.canvas, columnas[2], DatePickerHelper.concat(context.getString(R.string.fecha), venta.fecha), columnas[2] + 30, (float) this.cursorY, 1);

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
                drawCell(this.canvas, columnasProducto[1], this.num.format.format(ventaProducto.cantidad), columnasProducto[0] + 30, (float) this.cursorY, 3);

                drawCell(this.canvas, columnasProducto[1], this.num.format.format(ventaProducto.precio), columnasProducto[0] + 30 + columnasProducto[1], (float) this.cursorY, 3);

                drawCell(this.canvas, columnasProducto[1], this.num.format.format(ventaProducto.importe), columnasProducto[1] * 2 + columnasProducto[0] + 30, (float) this.cursorY, 3);

                this.cursorY += 20;
            }
            startNewPageIfFull();
            drawCell(this.canvas, columnas[2], String.format(context.getString(R.string.total_simple).toUpperCase(), this.simbolo_moneda), 30.0f, (float) this.cursorY, 2);
            this.paint.setTypeface(Typeface.create(Typeface.DEFAULT, 1));
            // The value column starts at 297 = 30 + 267, right after the label half.
            drawCell(this.canvas, columnas[2] + 1, this.num.format.format(venta.total), 297.0f, (float) this.cursorY, 3);

            this.paint.setTypeface(Typeface.create(Typeface.DEFAULT, 0));
            this.cursorY += 20;

            if (venta.status == 2) {
                float abonado = 0.0f;
                try {

                    JSONArray jSONArray = new JSONArray(venta.abonos);

                    int length = jSONArray.length();

                    for (int index = 0; index < length; index++) {

                        abonado += (float) jSONArray.getJSONObject(index).getDouble("p");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The page check runs before each of the paid and pending rows, so each lands on
                // the page that has room.
                startNewPageIfFull();
                drawCell(this.canvas, columnas[2], String.format(context.getString(R.string.abonado).toUpperCase(), this.simbolo_moneda), 30.0f, (float) this.cursorY, 2);
                this.paint.setTypeface(Typeface.create(Typeface.DEFAULT, 1));
                drawCell(this.canvas, columnas[2] + 1, this.num.format.format(abonado), 297.0f, (float) this.cursorY, 3);

                startNewPageIfFull();

                this.paint.setTypeface(Typeface.create(Typeface.DEFAULT, 0));

                this.cursorY += 20;

                drawCell(this.canvas, columnas[2], String.format(context.getString(R.string.pendiente_caps).toUpperCase(), this.simbolo_moneda), 30.0f, (float) this.cursorY, 2);
                this.paint.setTypeface(Typeface.create(Typeface.DEFAULT, 1));
                drawCell(this.canvas, columnas[2] + 1, this.num.format.format(venta.total - abonado), 297.0f, (float) this.cursorY, 3);
            }
        } // Fin del loop principal

        String nombreArchivo = DatePickerHelper.fileNameBuilder(this.document, page).append(context.getString(R.string.reporte_ventas)).append(".pdf").toString();
        File archivo = writeDocument(nombreArchivo);
        showPdfDialog(archivo);
    }
 }
