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
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.CompraPedido;
import com.solsavel.minegocio.modelo.InEgExtra;
import com.solsavel.minegocio.modelo.Pago;
import com.solsavel.minegocio.modelo.Venta;
import java.io.File;
import java.io.IOException;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import unnamed.DatePickerHelper;
import unnamed.ViewHelper;

/**
 * Draws a financial report onto a PdfDocument. It has a header with the business name and logo,
 * two five-cell summary rows, then one table per non-empty list, then a status legend. Page,
 * canvas, cursorY and paint sizes are fields, so every helper and page break shares the same
 * drawing state.
 */
public class ReportePDF {

    public final Context context;
    public final PdfDocument document;
    public PdfDocument.Page page;
    public Canvas canvas;
    public PdfDocument.PageInfo pageInfo;
    public final Paint paint;
    public final TextPaint textPaint;
    public int cursorY;
    public final FormatoDecimal decimalFormat;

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
        pageInfo = DatePickerHelper.createPageInfo(595, 842, 1);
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
                cursorY = (int) DatePickerHelper.drawIntroTextDesc(paint, 20, cursorY);
                // Put back normal weight so all later paint text is regular.
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            } else {
                // La vista del nombre.
                TextView lblNegocio = DatePickerHelper.getTextHeader(context, negocio, 0, 17, Color.BLACK);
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
            View imgLogo = DatePickerHelper.imageLayout(context, logo);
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
        cursorY = (int) DatePickerHelper.drawIntroTextDesc(paint, 10, cursorY);
        paint.setTextSize(12);
        // Encabezado de Ventas.
        drawCell(canvas, 535, (context.getString(R.string.header_ventas)), 30, cursorY, 3);
        cursorY = (int) DatePickerHelper.drawIntroTextDesc(paint, 10, cursorY);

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
        cursorY = (int) DatePickerHelper.drawIntroTextDesc(paint, 10, cursorY);
        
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
                drawCell(canvas, cal[1], decimal.formatter.format((double) venta.id), 30, cursorY, 3);
                drawCell(canvas, cal[1], venta.fecha, 30 + cal[1], cursorY, 3);
                // An empty concepto shows the msg_informacion_extra text so the cell is never
                // blank.
                drawWrappedText(canvas, true, 20, venta.concepto.equals("") ? context.getString(R.string.msg_informacion_extra) : venta.concepto, 10, cal[0],  30 + (cal[1] * 2), cursorY, 5, 3);
                drawCell(canvas, cal[1], decimal.formatter.format(venta.subTotal), 30 + cal[0] + (cal[1] * 2), cursorY, 3);
                // "+" only for status 1 with no product ids ("" or an empty JSON array). "-" for
                // status 2. Everything else, including status 1 with products, gets "+ -". The
                // legend at the end explains these symbols. A non-empty list that isn't JSON array
                // text throws JSONException.
                String status = (venta.status == 1 && (venta.listaIdsProductos.equals("") || new JSONArray(venta.listaIdsProductos).length() == 0)) ? "+" : (venta.status == 2) ? "-" : "+ -";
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
                drawCell(canvas, cal[1], decimal.formatter.format((double) compraPedido.getId()), 30, cursorY, 3);
                drawCell(canvas, cal[1], compraPedido.getFecha(), 30 + cal[1], cursorY, 3);
                drawWrappedText(canvas, true, 20, compraPedido.getClave().equals("") ? context.getString(R.string.msg_informacion_extra) : compraPedido.getClave(), 10, cal[0],  30 + (cal[1] * 2), cursorY, 5, 3);
                drawCell(canvas, cal[1], decimal.formatter.format((double) compraPedido.getSubTotal()), 30 + cal[0] + (cal[1] * 2), cursorY, 3);
                // Same status rule as for ventas.
                String status = (compraPedido.getStatus() == 1 && (compraPedido.getListaIdsProductos().equals("") || new JSONArray(compraPedido.getListaIdsProductos()).length() == 0)) ? "+" : (compraPedido.getStatus() == 2) ? "-" : "+ -";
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
                drawCell(canvas, cal[1], decimal.formatter.format((double) gasto.getSubTotal()), 30 + cal[0] + (cal[1] * 2), cursorY, 3);
                // Same status rule as for ventas. It needs getListaIdsProductos to be "" or JSON
                // array text.
                String status = (gasto.getStatus() == 1 && (gasto.getListaIdsProductos().equals("") || new JSONArray(gasto.getListaIdsProductos()).length() == 0)) ? "+" : (gasto.getStatus() == 2) ? "-" : "+ -";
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
                drawCell(canvas, cal[1], decimal.formatter.format((double) cobro.id), 30, cursorY, 3);
                drawCell(canvas, cal[1], cobro.fecha, 30 + cal[1], cursorY, 3);
                drawWrappedText(canvas, true, 20, cobro.concepto.equals("") ? context.getString(R.string.msg_informacion_extra) : cobro.concepto, 10, cal[0],  30 + (cal[1] * 2), cursorY, 5, 3);
                // Monto goes through floatValue before formatting, unlike subTotal above.
                drawCell(canvas, cal[1], decimal.formatter.format(cobro.monto.floatValue()), 30 + cal[0] + (cal[1] * 2), cursorY, 3);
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
                drawCell(canvas, cal[1], decimal.formatter.format((double) pagoEmp.id), 30, cursorY, 3);
                drawCell(canvas, cal[1], pagoEmp.fecha, 30 + cal[1], cursorY, 3);
                drawWrappedText(canvas, true, 20, pagoEmp.concepto.equals("") ? context.getString(R.string.msg_informacion_extra) : pagoEmp.concepto, 10, cal[0],  30 + (cal[1] * 2), cursorY, 5, 3);
                drawCell(canvas, cal[1], decimal.formatter.format(pagoEmp.monto.floatValue()), 30 + cal[0] + (cal[1] * 2), cursorY, 3);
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
                String strTipo = (pagoExtra.plazo == 3) ? context.getString(R.string.msg_extraordinario) : context.getString(2131886591);
                startNewPageIfFull();
                drawCell(canvas, cal[1], strTipo, 30, cursorY, 3);
                drawCell(canvas, cal[1], pagoExtra.fecha, 30 + cal[1], cursorY, 3);
                drawWrappedText(canvas, true, 20, pagoExtra.concepto.equals("") ? context.getString(R.string.msg_informacion_extra) : pagoExtra.concepto, 10, cal[0],  30 + (cal[1] * 2), cursorY, 5, 3);
                drawCell(canvas, cal[1], decimal.formatter.format(pagoExtra.monto.floatValue()), 30 + cal[0] + (cal[1] * 2), cursorY, 3);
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
        canvas.drawText(ViewHelper.buildText("STATUS: + = ", lblAprobar, "   - = ", lblRechazar, "   + - = ").append(lblAmbos).toString(), 30, cursorY, paint);

        // The name is built from the document and the current page, then the msg_ENLACE_reportes
        // text, with a .pdf extension.
        String documentName = DatePickerHelper.documentNameBuilder(document, page)
                .append(context.getString(R.string.msg_ENLACE_reportes))
                .append(".pdf")
                .toString();

        // The dialog gets the File that writeDocument returns, so writing has to finish first.
        File pdfFile = writeDocument(documentName);
        showPdfDialog(pdfFile);
    }
}
