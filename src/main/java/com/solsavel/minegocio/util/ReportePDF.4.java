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
import com.solsavel.minegocio.modelo.Cliente;
import com.solsavel.minegocio.modelo.Venta;
import com.solsavel.minegocio.modelo.VentaProducto;
import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import unnamed.CalendarFactory;
import unnamed.DatePickerHelper;
import unnamed.ViewHelper;

/**
 * Builds PDF reports on one shared PdfDocument. The page, canvas and cursorY fields are reused by
 * each drawing call, so they only reflect the page currently being drawn.
 */
public class ReportePDF {
    /**
     * Page width in PDF points. Content is laid out within about 210 of it, from x=5.
     */
    private final static int PAGE_WIDTH = 219;
    /**
     * Splits the total rows into a label half (from x=5) and a value half (from x=114).
     */
    private final static int PAGE_WIDTH_HALF = 110;
    private final static String SPACER2 = "     ";

    public final PdfDocument document;
    public PdfDocument.Page page;
    public PdfDocument.PageInfo pageInfo;
    public final Context context;
    public final Paint paint;
    public Canvas canvas;
    public int cursorY;


    public final FormatoDecimal decimalFormat;
    public final String currencySymbol;

    // -------- Reporte de tickers de ventas ---------------

    public final void drawSaleTicket(Venta venta, List<VentaProducto> productList) throws IOException {
        // Comprobar tipo de diseño del recibo
        if (AppConfig.getDisenoRecibo(context) == 2) {
            // Design 2 is handled entirely by printSaleTicket. Nothing below runs for it.
            printSaleTicket(venta, productList);
            return;
        }

        // Reset because cursorY is shared state. The first text baseline is at 15.
        cursorY = 15;

        final List<VentaProducto> productos = venta.productos;
        final String referencia = venta.referencia;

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
            page_length = DatePickerHelper.concatY(labelInfo, page_length, 10);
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
        if (! venta.leyenda.equals("")) {
            TextPaint textPaint = new TextPaint();
            textPaint.setTextSize(8);
            leyenda = new StaticLayout(
                    venta.leyenda,
                    textPaint, 210, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, false);

            page_length = DatePickerHelper.concatY(leyenda, page_length, 10);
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

        // Incrementar el tamaño de la página si tiene fecha de pago
        if (venta.fechaPago != null) { page_length += 15; }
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
        pageInfo = DatePickerHelper.buildPageInfo(PAGE_WIDTH, page_length, 1);
        page     = document.startPage(pageInfo);
        canvas   = page.getCanvas();

        // Iniciar sesion de escritura
        paint.setTextSize(8);
        // Agregar una leyenda a la pagina
        canvas.drawText(context.getString(R.string.app_subname), 5, cursorY, paint);
        cursorY = (int) DatePickerHelper.concatY(paint, 20, cursorY);

        // Ajustar imagen del logo
        View logo_image = null;
        if ( logo != null ) {
            logo_image = DatePickerHelper.createImageView(context, logo);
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
                cursorY = (int) DatePickerHelper.concatY(paint, 5, cursorY);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            } else {
                TextView l_negocio = DatePickerHelper.createTextView(context, negocio, 0, 9, Color.BLACK);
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
            cursorY = (int) DatePickerHelper.concatY(paint, 5, cursorY);
        }

        if (!correo.equals("")) {
            paint.setTextSize(9);
            canvas.drawText(correo, 5, cursorY, paint);
            cursorY = (int) DatePickerHelper.concatY(paint, 5, cursorY);
        }

        if (!telefono.equals("")) {
            paint.setTextSize(9);
            canvas.drawText(context.getString(R.string.app_str_phone) + ": " + telefono, 5, cursorY, paint);
            cursorY = (int) DatePickerHelper.concatY(paint, 5, cursorY);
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
            cursorY = DatePickerHelper.concatY(leyenda, cursorY, 10);
        }

        paint.setTextSize(8);
        // Agregando referencia del NS
        if (!referencia.equals("")) {
            canvas.drawText(context.getString(R.string.app_prompt_ns_complement), 5, cursorY, paint);
            cursorY = (int) DatePickerHelper.concatY(paint, 2, cursorY);
            canvas.drawText(referencia, 5, cursorY, paint);
            cursorY = (int) DatePickerHelper.concatY(paint, 5, cursorY);
        }

        // Agregar la informacion del cliente
        if (cliente != null && stamp_info) {
            if (!cliente.getCorreo().equals("")) {
                paint.setTextSize(7);
                canvas.drawText(cliente.getCorreo(), 5, cursorY, paint);
                cursorY = (int) DatePickerHelper.concatY(paint, 5, cursorY);
            }
            if (!cliente.getTelefono().equals("")) {
                paint.setTextSize(7);
                canvas.drawText(context.getString(R.string.app_str_phone) + ": " + cliente.getTelefono(), 5, cursorY, paint);
                cursorY = (int) DatePickerHelper.concatY(paint, 5, cursorY);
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
        // Fecha de pago
        if (venta.fechaPago != null) {
            paint.setTextSize(9);
            // Moves to a new line only when a payment date exists. This matches the 15 reserved at
            // sizing.
            cursorY = (int) DatePickerHelper.concatY(paint, 5, cursorY);
            canvas.drawText(CalendarFactory.concat(
                    context.getString(R.string.app_str_date_of_payment), ": ",
                    venta.fechaPago.format()
            ), 5, cursorY, paint);
        }

        // Agregar al lienzo el status de la impresion
        if (stamp_status) {
            cursorY += 15;
            paint.setTextSize(10);
            // Status 1 prints app_str_paydet. Every other status prints app_str_zero_pays.
            canvas.drawText(CalendarFactory.concat(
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
        cursorY = (int) DatePickerHelper.concatY(paint, 5, cursorY);

        // Encabezados de las columnas
        drawAlignedText(canvas, sizes[1], context.getString(R.string.app_str_desc_field).toUpperCase(), 5, cursorY,
                3);
        drawAlignedText(canvas, sizes[1], ViewHelper.concat(
                context.getString(R.string.app_str_price_field).toUpperCase(),
                "(", currencySymbol, ")"
        ), sizes[1] + 5, cursorY, 3);
        drawAlignedText(canvas, sizes[1], ViewHelper.concat(
                context.getString(R.string.app_str_import_field).toUpperCase(),
                "(", currencySymbol, ")"
        ), sizes[1] * 2 + 5, cursorY, 3);

        cursorY = (int) DatePickerHelper.concatY(paint, 10, cursorY);
        paint.setTextSize(9);

        // Mostrar todos los elementos de la venta
        for (int i = 0, il = productos.size(); i < il; i++) {
            final VentaProducto elemento = productos.get(i);

            // Obtener descripción
            final String desc = elemento.descripcion;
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

            cursorY = (int) DatePickerHelper.concatY(paint, 10, cursorY);
            drawAlignedText(canvas, sizes[1], decimalFormat.format.format(elemento.cantidad), 5, cursorY, 3);
            drawAlignedText(canvas, sizes[1], decimalFormat.format.format(elemento.precio), sizes[1] + 5, cursorY, 3);
            drawAlignedText(canvas, sizes[1], decimalFormat.format.format(elemento.importe), sizes[1] * 2 + 5, cursorY, 3);

            cursorY = (int) DatePickerHelper.concatY(paint, 7, cursorY);
        }

        // Mostrar el total
        paint.setTextSize(9);
        cursorY = (int) DatePickerHelper.concatY(paint, 15, cursorY);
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

        cursorY = (int) DatePickerHelper.concatY(paint, 2, cursorY);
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

            cursorY = (int) DatePickerHelper.concatY(paint, 2, cursorY);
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
        filePath = DatePickerHelper.finishPage(document, page)
            .append(context.getString(R.string.app_str5))
            .append("_ticker.pdf")
            .toString();

    // Guardar el documento
        final File fileDir = writeDocument(filePath);
        // Without a client, the dialog receives empty strings instead of null for email and phone.
        showExportDialog(
                fileDir,
                context.getString(R.string.app_str_send_to_labs),
                (cliente == null) ? "" : cliente.getCorreo(),
                (cliente == null) ? "" : cliente.getTelefono(),
                venta.getDescripcion(context)
        );
    }
}
