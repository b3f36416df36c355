package com.solsavel.minegocio.util;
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
import com.solsavel.minegocio.modelo.ItemTopCliente;
import com.solsavel.minegocio.modelo.ItemTopProducto;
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
 * Clase: ReportePDF
 * Reporte en formato PDF
 */
public class ReportePDF
{
    public final Context context;
    public final TextPaint text;
    public final Paint paint;
    public final Paint strokePaint;
    public PdfDocument.Page page;
    public int cursorY;
    public final PdfDocument document;
    public PdfDocument.PageInfo pageInfo;
    public Canvas canvas;
    public final FormatoDecimal formatoMoneda;
    public final String SIMBOLO;


    /**
     * Imprimir Venta en PDF
     * @param venta - Venta a imprimir
     * @param pagos - Pagos programados de la venta
     * @throws IOException
     */
    public final void printVenta(Venta venta, List<Evento> pagos)  throws IOException
    {
        text.setTextSize(12);

        String NOMBRE_NEGOCIO = AppConfig.getNombreNegocio(context);
        String CONTACTO = AppConfig.getContacto(context);
        String CORREO = AppConfig.getCorreo(context);
        String TELEFONO = AppConfig.getTelefono(context);
        String MENSAJE_SALUDO = AppConfig.getMensajeSaludo(context);

        Bitmap logotipo = null;
        View vwLogotipo = null;
        int altoBitmap = 0;
        // Alto acumulado de la pagina, con margen superior de 10
        int altoTotal = 10;
        int altoCantiCaja;

        if(AppConfig.isMostrarLogo(context))
        {
            logotipo = ToolsImage.loadImage(context, "logo", "logo");

            if(logotipo != null)
            {
                vwLogotipo = LayoutInflater.from(context).inflate(R.layout.layout_logo_negocio, null, false);

                ImageView imgLogotipo = vwLogotipo.findViewById(R.id.imgLogotipo);
                imgLogotipo.setImageBitmap(logotipo);

                altoBitmap += 160;
                altoTotal += 160;
            }
        }

        StaticLayout layNegocio = null;

        if(!ValidarInput.isBlank(NOMBRE_NEGOCIO))
        {
            // Without a logo, the business name is built from a "\n" piece and the name, instead
            // of the bare name.
            layNegocio = buildLayout(DatePickerHelper.joinLines(altoBitmap == 0 ? ViewHelper.concat2("\n", NOMBRE_NEGOCIO) : NOMBRE_NEGOCIO, "\n"),
                    15, 180, Layout.Alignment.ALIGN_CENTER);

            altoTotal += layNegocio.getHeight();
        }

        StringBuilder contacto = new StringBuilder("");

        if(!ValidarInput.isBlank(CONTACTO))
            contacto.append(CONTACTO).append("\n");

        if(!ValidarInput.isBlank(CORREO))
            contacto.append(CORREO).append("\n");

        if(!ValidarInput.isBlank(TELEFONO))
            contacto.append(TELEFONO).append("\n");

        StaticLayout layContacto = null;

        if(!ValidarInput.isBlank(contacto.toString()))
        {
            layContacto = buildLayout(contacto.toString(), 11, 180, Layout.Alignment.ALIGN_CENTER);
            altoTotal += layContacto.getHeight();
        }

        StaticLayout layEncabezado = null;

        if(!ValidarInput.isBlank(MENSAJE_SALUDO))
        {
            layEncabezado = buildLayout(DatePickerHelper.joinThree("\n",
                    MENSAJE_SALUDO, "\n"), 10, 200, Layout.Alignment.ALIGN_NORMAL);
            altoTotal += layEncabezado.getHeight();
        }


        int idCliente = venta.idCliente;
        String FOLIO = venta.folio;
        String COMENTARIO = venta.comentario;
        List<VentaProducto> productos = venta.productos;
        Cliente cliente = null;

        if(idCliente > 0)
            cliente = Cliente.findByFolio(context, idCliente);

        StringBuilder datosAdic = new StringBuilder();

        // The comment must not be null, because equals is called on it directly.
        if(!COMENTARIO.equals(""))
        {
            datosAdic.append(context.getString(R.string.label_pdf_comentario)).append("\n").append(COMENTARIO);
        }

        if(cliente != null && AppConfig.isMostrarDatosCliente(context))
        {
            if(cliente.getTelefono() != null && !ValidarInput.isBlank(cliente.getTelefono()))
                datosAdic.append("\n").append(cliente.getTelefono());

            if(cliente.getCorreo() != null && !ValidarInput.isBlank(cliente.getCorreo()))
                datosAdic.append("\n").append(cliente.getCorreo());

            if(cliente.getDireccion() != null && !ValidarInput.isBlank(cliente.getDireccion()))
                datosAdic.append("\n").append(cliente.getDireccion());
        }

        StaticLayout layDatosAdic = null;

        // The extra data block gets a leading and a trailing newline to space it from its
        // neighbors.
        if(datosAdic.toString().length() > 0)
        {
            datosAdic.append("\n");

            String datosAdicionales = "\n" + datosAdic.toString();

            layDatosAdic = buildLayout(datosAdicionales, 10, 200, Layout.Alignment.ALIGN_NORMAL);
            altoTotal += layDatosAdic.getHeight();
         }

        StaticLayout laySaludo = null;

        if(venta.nota != null && !ValidarInput.isBlank(venta.nota))
        {
            laySaludo = buildLayout(DatePickerHelper.joinPieces(new StringBuilder().append("\n"), venta.nota, "\n"), 10, 200, Layout.Alignment.ALIGN_NORMAL);
            altoTotal += laySaludo.getHeight();
        }

        StringBuilder datosEnc = new StringBuilder();

        datosEnc.append(context.getString(R.string.label_folio_venta) + ":" + "   " + venta.id);
        datosEnc.append("\n" + context.getString(R.string.label_pdf_folio) + "   " +  FOLIO);

        if(AppConfig.isMostrarStatus(context))
            datosEnc.append("\nStatus:   " + (venta.cargoAbono == 1 ? context.getString(R.string.label_status_completada) : context.getString(R.string.label_status_en_credito)).toUpperCase());

        if(venta.fecha != null)
            datosEnc.append("\n" + context.getString(R.string.label_fecha_venta) + ":" + "   " + venta.fecha.getFechaTexto());


        StaticLayout layDetallEnc = buildLayout("\n" + datosEnc + "\n",
                10, 200, Layout.Alignment.ALIGN_NORMAL);

        altoTotal += layDetallEnc.getHeight();

        View vwEncabezadoTabla = LayoutInflater.from(context).inflate(R.layout.layout_ticker_header, null, false);

        // Heights are reserved before any drawing because the page size is fixed once startPage
        // runs. Each product row is 42 and the table header is 55, matching the drawing below. For
        // example, 3 products reserve 3*42+55 = 181.
        altoTotal += 42 * productos.size() + 55;

        View vwTotal = LayoutInflater.from(context).inflate(R.layout.layout_ticker_total, null, false);

        // A credit sale (cargoAbono 2) shows extra received and remaining rows, so its totals box
        // is 100 high instead of 60. The same value is used to measure and draw the box.
        altoCantiCaja = venta.cargoAbono == 2 ? 100 : 60;
        altoTotal += altoCantiCaja;
        altoTotal += 30;

        View vwQrLayout = null;

        if(AppConfig.isMostrarQr(context))
        {
            try
            {
                // The QR content is '#', then the folio without hyphens, then "&v&", then the sale
                // id. For example, folio "A-12" with id 5 encodes "#A12&v&5".
                String contentEncode = "#" + FOLIO.replaceAll("-", "") + "&v" + "&" + venta.id;

                BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                Bitmap bitmap = barcodeEncoder.encodeBitmap(contentEncode, BarcodeFormat.QR_CODE, 90, 90);

                vwQrLayout = LayoutInflater.from(context).inflate(R.layout.layout_ticker_img, null, false);
                // The QR is drawn 20 below the cursor with height 100, so 120 is reserved. This
                // height is added only after encoding succeeds, so an encoding failure leaves the
                // page height unchanged.
                altoTotal += 120;

                ImageView imgBarcode = vwQrLayout.findViewById(R.id.imgBarcode);
                imgBarcode.setImageBitmap(bitmap);
            }

            catch(Exception e) {
               e.printStackTrace();
               vwQrLayout = null;
            }
        }

        SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        boolean programarPagos = sp.getBoolean("programar_pagos", false);
        StaticLayout laProgramarPagos = null;

        int margenPaginaFin = 10;

        StaticLayout laTextoFinal = null;

        // The payment schedule appears only when the "programar_pagos" setting is on, the list has
        // entries and the sale is on credit.
        if(programarPagos && pagos != null && pagos.size() > 0 && venta.cargoAbono == 2)
        {
            // This changes the shared TextPaint, and the size stays at 9 after the method returns.
            // Only the size set at the start of printVenta restores it.
            text.setTextSize(9);
            laProgramarPagos = new StaticLayout(context.getString(R.string.label_programar_pagos), text, 220, Layout.Alignment.ALIGN_CENTER,
                    1.0f, 0.0f, false);

            altoTotal = DatePickerHelper.layoutBottom(laProgramarPagos, margenPaginaFin, altoTotal);
            altoTotal += 10;

            // Payments sit two per row, each row 35 high. For 5 payments, ceil(5/2.0) = 3 rows, so
            // 105 is reserved. Dividing by 2.0f keeps an odd last payment from being dropped.
            altoTotal += Math.ceil(pagos.size() / 2.0f) * 35;
            altoTotal += 5;
        }

        String MENSAJE_END = AppConfig.getMensajeFinal(context);

        if(!ValidarInput.isBlank(MENSAJE_END))
        {
            text.setTextSize(9);
            laTextoFinal = new StaticLayout(MENSAJE_END, text, 150, Layout.Alignment.ALIGN_CENTER,
                    1.0f, 0.0f, false);
            altoTotal = DatePickerHelper.layoutBottom(laTextoFinal, margenPaginaFin, altoTotal);
        }

        int anchoFinal = 220;


        // The page height is the sum built above and the width is fixed at 220. Anything drawn
        // past altoTotal falls outside the page.
        pageInfo = DatePickerHelper.newPageInfo(anchoFinal, altoTotal, 1);

        page = document.startPage(pageInfo);
        canvas = page.getCanvas();

        // printVenta adds to the current cursorY instead of resetting it. The 10 here matches the
        // top margin already in altoTotal.
        cursorY += 10;

        if(vwLogotipo != null)
        {
            int w = anchoFinal;
            int h = altoBitmap;

            vwLogotipo.measure(w, h);
            vwLogotipo.layout(0, 0, w, h);

            // Desplazar canvas para que empiece desde cursorY
            canvas.save();
            canvas.translate(0, cursorY);
            vwLogotipo.draw(canvas);
            cursorY += altoBitmap;
            canvas.restore();
        }

        if(layNegocio != null)
            drawLayout(20, layNegocio);

        if(layContacto != null)
            drawLayout(20, layContacto);

        if(layEncabezado != null)
        {
            // A separator line is drawn at the current cursor above each header block before the
            // block is drawn.
            drawLine(10, cursorY, 210, cursorY);
            drawLayout(10, layEncabezado);
        }

        if(layDatosAdic != null)
        {
            drawLine(10, cursorY, 210, cursorY);
            drawLayout(10, layDatosAdic);
        }

        if(laySaludo != null)
        {
            drawLine(10, cursorY, 210, cursorY);
            drawLayout(10, laySaludo);
        }

        drawLine(10, cursorY, 210, cursorY);
        drawLayout(10, layDetallEnc);

        vwEncabezadoTabla.measure(anchoFinal, 55);
        vwEncabezadoTabla.layout(0, 0, anchoFinal, 55);
        canvas.save();
        canvas.translate(0, cursorY);
        vwEncabezadoTabla.draw(canvas);
        cursorY += 55;
        canvas.restore();

        // One row view is measured once and reused for every product, with its texts reset each
        // pass. Every row therefore takes exactly 42, however long the description is.
        View vwItems =  LayoutInflater.from(context).inflate(R.layout.layout_ticker_items, null, false);

        vwItems.measure(anchoFinal, 42);
        vwItems.layout(0, 0, anchoFinal, 42);

        for(int i = 0; i < productos.size(); i++)
        {
            VentaProducto item = productos.get(i);

            ((TextView) vwItems.findViewById(R.id.tvItemCantidad)).
                    setText(formatoMoneda.format.format(item.cantidad));

            ((TextView) vwItems.findViewById(R.id.tvItemDesc)).
                    setText(item.descripcion);

            ((TextView) vwItems.findViewById(R.id.tvItemPrecioNeto)).
                    setText(formatoMoneda.format.format(item.precioNeto));

            ((TextView) vwItems.findViewById(R.id.tvItemSubtotal)).
                    setText(formatoMoneda.format.format(item.subtotal));

            canvas.save();
            canvas.translate(0, cursorY);
            vwItems.draw(canvas);
            canvas.restore();
            cursorY += 42;
        }

        final double TOTAL = venta.total;

        TextView tvTotal = vwTotal.findViewById(R.id.tvTotal);

        ViewHelper.setTextConcat(SIMBOLO,
                formatoMoneda.format.format(TOTAL),
                tvTotal);

        if(venta.cargoAbono == 2)
        {
            float totalAbono = 0;

            try
            {
                // The amount received is the sum of the "p" fields in the abonos JSON. For
                // example, [{"p":50},{"p":30}] on a total of 100 gives 80 received and 20
                // remaining. If parsing fails, the sum keeps whatever was added before the error.
                JSONArray jaAbonos = new JSONArray(venta.abonos);

                for(int i = 0,n = jaAbonos.length(); i < n; i++)
                {
                    JSONObject jsonObject = jaAbonos.getJSONObject(i);
                    totalAbono += (float) jsonObject.getDouble("p");
                }
            }

            catch(JSONException e) {
                e.printStackTrace();
            }

            vwTotal.findViewById(R.id.vwLineaAbonos).setVisibility(View.VISIBLE);
            vwTotal.findViewById(R.id.layRestante).setVisibility(View.VISIBLE);
            vwTotal.findViewById(R.id.layMensajeRecibido).setVisibility(View.VISIBLE);

            TextView tvRecibido = vwTotal.findViewById(R.id.tvRecibido);

           TextView tvRestante = (TextView) ViewHelper.setTextAndFindView(SIMBOLO,
                   formatoMoneda.format.format(totalAbono), tvRecibido, vwTotal, R.id.tvAdeudo);

            ViewHelper.setTextConcat(SIMBOLO,
                    formatoMoneda.format.format(TOTAL - totalAbono),
                    tvRestante);
        }

        vwTotal.measure(anchoFinal, altoCantiCaja);
        vwTotal.layout(0, 0, anchoFinal, altoCantiCaja);
        canvas.save();
        canvas.translate(0, cursorY);
        vwTotal.draw(canvas);
        cursorY += altoCantiCaja;
        canvas.restore();

        if(vwQrLayout != null)
        {
            int altoQr = 100;
            int w = anchoFinal;
            int h = altoQr;

            vwQrLayout.measure(w, h);
            vwQrLayout.layout(0, 0, w, h);

            // Desplazar canvas para que empiece desde cursorY
            canvas.save();
            canvas.translate(0, cursorY + 20);
            vwQrLayout.draw(canvas);
            canvas.restore();
            cursorY += altoQr + 20;
        }

        if(laProgramarPagos != null)
        {
            canvas.save();
            canvas.translate(0, (float) (cursorY + 10));
            laProgramarPagos.draw(canvas);
            canvas.restore();

            cursorY = DatePickerHelper.layoutBottom(laProgramarPagos, 15, cursorY);

            View vwPagos = LayoutInflater.from(context).inflate(R.layout.layout_pagos_programados_tk, null, false);

            for(int i = 0; i < pagos.size(); i++)
            {
                Evento pago = pagos.get(i);

                // Dos pagos por renglon
                if(i != 0 && i % 2 == 0)
                    cursorY += 35;

                vwPagos.measure(100, 35);
                vwPagos.layout(0, 0, 100, 35);

                canvas.save();
                canvas.translate((i % 2) * 100 + 10, cursorY);
                ((TextView) vwPagos.findViewById(R.id.tvFechaPago)).setText(pago.getFecha().substring(0, 10));

                TextView tvPagoMonto = vwPagos.findViewById(R.id.tvPagoMonto);

                ViewHelper.setTextConcat(SIMBOLO,
                        formatoMoneda.format.format(pago.getMonto().floatValue()),
                        tvPagoMonto);

                vwPagos.draw(canvas);
                canvas.restore();

            }

            // This leaves 35 for the last payment row plus 5 of space below it.
            cursorY += 40;
        }

        if(laTextoFinal != null)
        {
            canvas.save();
            // A 150-wide block at x 35 is centered on the 220 page, since 35+150+35 = 220.
            canvas.translate(35, (float) (cursorY + 10));
            laTextoFinal.draw(canvas);
            canvas.restore();

            cursorY = DatePickerHelper.layoutBottom(laTextoFinal, margenPaginaFin, cursorY);
        }

        StringBuilder pathFile = DatePickerHelper.pdfFileBuilder(document, page);

        String properNombreArchivo = context.getString(R.string.label_tiket_venta);

        File pdfFile = writeDocument(pathFile.append(properNombreArchivo).append("_ticker.pdf").toString());

        String assuntoMessageAndDialogTitle = context.getString(R.string.label_nota_venta);

        // With no client, empty strings are passed as the email and phone.
        String CORREO_CLIENTE = cliente == null ? "" : cliente.getCorreo();
        String TELEFONO_CLIENTE = cliente == null ? "" : cliente.getTelefono();

        String folioVenta = venta.getFolioVenta(context);

        showExportDialog(pdfFile, assuntoMessageAndDialogTitle, CORREO_CLIENTE, TELEFONO_CLIENTE, folioVenta);
    }


    /**
     * Imprimir PDF de los clientes con mayores
     * compras
     * @param START_DATE - Fecha de filtro de inicio
     * @param END_DATE - Fecha de filtro final
     * @param topClientes - Lista  de mejores clientes
     * @throws IOException
     */
    public final void printTopClientesPdf(String START_DATE, String END_DATE, List<ItemTopCliente> topClientes)
            throws IOException
    {
        // cursorY is a field shared by all print methods, so each report resets it to 90 before
        // drawing.
        cursorY = 90;
        String nombreEmpresa = AppConfig.getNombreNegocio(context);

        // 595 by 842 points is the A4 page size.
        pageInfo = DatePickerHelper.newPageInfo(595, 842, 1);

        page = document.startPage(pageInfo);
        canvas = page.getCanvas();

        String nombre = nombreEmpresa;

        // The business name must not be null. A name made only of spaces still takes this branch.
        if(!nombreEmpresa.equals(""))
        {
            // Names shorter than 32 characters are drawn on one 20pt bold line. Longer ones go
            // into a 350x45 view at 17 and move the cursor a fixed 65.
            if(nombre.length() < 32)
            {
                paint.setTextSize(20f);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                canvas.drawText(nombre, 30, cursorY, paint);
                cursorY = (int) DatePickerHelper.nextLineY(paint, 20, cursorY);
                // The shared paint is reset to normal weight so later text is not bold.
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            }

            else {
                TextView tvNombre = DatePickerHelper.createTitleView(context, nombre, 0, 17, Color.BLACK);
                tvNombre.setTypeface(null, Typeface.BOLD);

                tvNombre.layout(0, 0, 350, 45);

                canvas.save();
                canvas.translate(30, cursorY - 10);
                tvNombre.draw(canvas);
                canvas.restore();

                cursorY += 65;
            }
        }

        Bitmap logotipo = ToolsImage.loadImage(context, "logo", "logo");

        if(logotipo != null)
        {
            View vwLogotipo = DatePickerHelper.createLogoView(context, logotipo);

            int w = 100;
            int h = 100;

            vwLogotipo.layout(0, 0, w, h);

            // Desplazar canvas para que empiece desde cursorY
            canvas.save();
            // The logo always sits at x 435, y 60, in a 100x100 box that ends at x 535. The cursor
            // moves down 60 so the lines below clear it.
            canvas.translate(435, 60);
            vwLogotipo.draw(canvas);
            canvas.restore();
            cursorY += 60;
        }

        String desdeHasta =
                DatePickerHelper.joinPieces(CalendarFactory.joinFive(context.getString(R.string.label_tv_desde), ": ", START_DATE, "       ",
                context.getString(R.string.label_tv_hasta)), ": ", END_DATE);

        paint.setTextSize(14f);

        canvas.drawText(desdeHasta, 30, cursorY, paint);

        cursorY = (int) DatePickerHelper.nextLineY(paint, 10, cursorY);
        int widthTable = 321;

        if(topClientes != null && topClientes.size() > 0)
        {
            paint.setTextSize(12f);
            canvas.drawText(context.getString(R.string.label_clientes_mayor_compra), 30, cursorY, paint);
            cursorY =  (int) (cursorY + paint.getTextSize());

            // The rule spans x 30 to 565, a 30 margin on each side of the 595 page. This is the
            // client column (321) plus two amount columns of 107 each.
            drawLine(30, cursorY, 30 + widthTable + 214, cursorY);
            cursorY += 10;

            int anchoLayout = 107;

            byte margenPunteo = 30;

            for(ItemTopCliente topCliente : topClientes)
            {
                double promedio = topCliente.promedio;
                String nota = topCliente.nota;

                String precioProm = DatePickerHelper.joinLines(SIMBOLO, formatoMoneda.format.format(promedio));

                StaticLayout layPromedio = buildLayout(precioProm, 11, anchoLayout, Layout.Alignment.ALIGN_CENTER);

                double valorTotal = topCliente.total;

                String total = SIMBOLO + formatoMoneda.format.format(valorTotal);

                StaticLayout layTotal = buildLayout(total, 11, anchoLayout, Layout.Alignment.ALIGN_CENTER);

                String nombreCliente = topCliente.nombre;
                String comentario = nota;

                // A missing or blank note is replaced by the "not found" label inside the
                // parentheses.
                if(nota == null || ValidarInput.isBlank(nota))
                    comentario = context.getString(R.string.label_nota_no_encontrada);

                String cliente = CalendarFactory.joinFour(nombreCliente, " (", comentario, ")");

                StaticLayout layCliente = buildLayout(cliente, 11, widthTable, Layout.Alignment.ALIGN_NORMAL);

                // Both amount columns are drawn at the same cursorY before the client column. Only
                // the client column, drawn last, passes true.
                drawLayoutMaybeAdvance(30 + widthTable, layPromedio, false);

                drawLayoutMaybeAdvance(30 + widthTable + anchoLayout, layTotal, false);

                drawLayoutMaybeAdvance(margenPunteo, layCliente, true);

            }
        }

        StringBuilder pathFile = DatePickerHelper.pdfFileBuilder(document, page);

        String finalFileName = pathFile.append(context.getString(R.string.label_clientes_mayor_compra)).append(".pdf").toString();
        File file = writeDocument(finalFileName);

        showPdfDialog(file);

    }

    /**
     * Imprimir Productos mas vendidos
     * @param START_DATE - Fecha inicio
     * @param END_DATE - Fecha final
     * @param topProductos - Lista de productos mas vendidos
     * @throws IOException
     */
    public final void printProductosPdf(String START_DATE, String END_DATE,
                                  List<ItemTopProducto> topProductos) throws IOException
    {
        cursorY = 90;

        String nombreEmpresa = AppConfig.getNombreNegocio(context);

        pageInfo = DatePickerHelper.newPageInfo(595, 842, 1);

        page = document.startPage(pageInfo);
        canvas = page.getCanvas();

        String nombre = nombreEmpresa;


        if(!nombreEmpresa.equals(""))
        {
            if(nombre.length() < 32)
            {
                paint.setTextSize(20f);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                canvas.drawText(nombre, 30, cursorY, paint);
                cursorY = (int) DatePickerHelper.nextLineY(paint, 20, cursorY);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            }

            else {
                TextView tvNombre = DatePickerHelper.createTitleView(context, nombre, 0, 17, Color.BLACK);
                tvNombre.setTypeface(null, Typeface.BOLD);

                tvNombre.layout(0, 0, 350, 45);

                canvas.save();
                canvas.translate(30, cursorY - 10);
                tvNombre.draw(canvas);
                canvas.restore();

                cursorY += 65;
            }
        }

        Bitmap logotipo = ToolsImage.loadImage(context, "logo", "logo");

        if(logotipo != null)
        {
            View vwLogotipo = DatePickerHelper.createLogoView(context, logotipo);

            int w = 100;
            int h = 100;

            vwLogotipo.layout(0, 0, w, h);

            // Desplazar canvas para que empiece desde cursorY
            canvas.save();
            canvas.translate(435, 60);
            vwLogotipo.draw(canvas);
            canvas.restore();
            cursorY += 60;
        }

        String desdeHasta =
                DatePickerHelper.joinPieces(CalendarFactory.joinFive(context.getString(R.string.label_tv_desde), ": ", START_DATE, "       ",
                        context.getString(R.string.label_tv_hasta)), ": ", END_DATE);

        paint.setTextSize(14f);

        canvas.drawText(desdeHasta, 30, cursorY, paint);

        cursorY = (int) DatePickerHelper.nextLineY(paint, 10, cursorY);

        paint.setTextSize(12f);
        canvas.drawText(context.getString(R.string.label_productos_mas_vendidos), 30, cursorY, paint);
        cursorY = (int) DatePickerHelper.nextLineY(paint, 10, cursorY);

        // Column widths are 210, 125 and 100. The fourth column reuses the width 100, so the
        // columns start at 30, 240, 365 and 465 and end at 565.
        int[] tamAnchosArray = {210, 125, 100};

        if(topProductos != null && topProductos.size() > 0)
        {
            paint.setTextSize(8f);

            int margenPunteo = 30;

            drawCell(canvas, tamAnchosArray[0],
                    context.getString(R.string.label_engrapado_producto).toUpperCase(),
                    margenPunteo, cursorY, 1);

            drawCell(canvas, tamAnchosArray[1],
                    context.getString(R.string.label_folio).toUpperCase(), margenPunteo + tamAnchosArray[0], cursorY,
                    3);

            drawCell(canvas, tamAnchosArray[2],
                    CalendarFactory.joinFour(context.getString(R.string.label_ganancia).toUpperCase(),"(", SIMBOLO, ")"), margenPunteo + tamAnchosArray[0] + tamAnchosArray[1], cursorY,
                    3);

            drawCell(canvas, tamAnchosArray[2],
                    CalendarFactory.joinFour(context.getString(R.string.label_pdf_venta).toUpperCase(),"(", SIMBOLO, ")"), margenPunteo + tamAnchosArray[0]
                            + tamAnchosArray[1] + tamAnchosArray[2], cursorY,
                    3);

            cursorY += 20;

            paint.setTextSize(8f);

            for(ItemTopProducto topProducto : topProductos)
            {
                // This runs before each row, so a full page is checked before the 20-high row is
                // drawn.
                startNewPageIfFull();

                String nombre2 = topProducto.nombre;

                // Names shorter than 34 characters use size 8. Longer ones use size 7 to fit the
                // 210 column. The name must not be null.
                if(nombre2.length() < 34)
                {
                    drawWrappedText(canvas, true, 20, nombre2, 8, tamAnchosArray[0], margenPunteo, cursorY, 5, 3);
                }

                else                {
                    drawWrappedText(canvas, true, 20, nombre2, 7, tamAnchosArray[0], margenPunteo, cursorY, 5, 0);
                }

                drawCell(canvas, tamAnchosArray[1], topProducto.key, margenPunteo + tamAnchosArray[0], cursorY, 3);

                drawCell(canvas, tamAnchosArray[2], formatoMoneda.format.format(topProducto.ganancia),
                        margenPunteo + tamAnchosArray[0] + tamAnchosArray[1], cursorY, 3);

                drawCell(canvas, tamAnchosArray[2], formatoMoneda.format.format(topProducto.venta),
                        margenPunteo + tamAnchosArray[0] + tamAnchosArray[1] +
                                tamAnchosArray[2], cursorY, 3);

                cursorY += 20;
            }

        }

        StringBuilder pathFile = DatePickerHelper.pdfFileBuilder(document, page);
        String finalFileName = pathFile.append(context.getString(R.string.label_top_productos)).append(".pdf").toString();
        File file = writeDocument(finalFileName);

        showPdfDialog(file);

    }
}
