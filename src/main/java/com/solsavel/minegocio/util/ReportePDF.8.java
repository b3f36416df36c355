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
import com.solsavel.minegocio.modelo.Cliente;
import com.solsavel.minegocio.modelo.Venta;
import com.solsavel.minegocio.modelo.VentaProducto;
import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import unnamed.DatePickerHelper;
import unnamed.ViewHelper;

// Builds PDF reports and sale receipts.
public class ReportePDF {

    public final Paint paint;
    public final TextPaint textPaint;
    public final Context context;
    public final PdfDocument document;
    public final FormatoDecimal decimalFormat;
    public final String currencySymbol;

    public PdfDocument.PageInfo pageInfo;
    public PdfDocument.Page page;
    public Canvas canvas;
    /**
     * Vertical position, in points, of the next line to draw. Each drawing step reads and advances
     * it, so any new block must start from its current value.
     */
    public int cursorY;




    /**
     * Draws a two-page report from preformatted strings placed in fixed slots, then writes the
     * file and shows it. Every argument is printed as given.
     */
    public final void drawFormattedReport(
            String tituloReporte, String rangeFechas, String labelVentasBrutas, String labelVentasNetas, String labelDevoluciones,
            String efectivo, String credito, String debito, String cheque, String otros,
            String contador, String clientes, String compras, String ticketPromedio, String tarjetaRegalo,
            String topCategorias, String topProductos, String proveedorTop,
            String gastosEfectivo, String gastosCredito, String gastosDebito, String gastoCheque, String gastoOtros, String gastoTotal,
            String ventasDiarias, String ventaTotal,
            String costoProductos, String costoEmpaques, String costoTotal,
            String utilidadBruta) throws IOException {

        cursorY = 90;
        final Context c = context;
        String nombre_negocio = AppConfig.getNegocio(c);
        // 595 × 842 points is an A4 page. All the x offsets below assume that width.
        pageInfo = ViewHelper.newPageInfo(595,842,1);
        page = document.startPage(pageInfo);
        canvas = page.getCanvas();
        if(!nombre_negocio.equals("")){
            // Names shorter than 32 characters fit on one bold 20 point line. Longer names go into
            // a 350 × 45 TextView so they wrap, and that branch always advances the cursor by a
            // fixed 65 regardless of how many lines were actually drawn.
            if (nombre_negocio.length() < 32) {
                paint.setTextSize(20);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                canvas.drawText(nombre_negocio, 30, cursorY, paint);
                cursorY = (int)ViewHelper.advanceY(paint, 20, cursorY);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            }else{
                TextView tv = ViewHelper.createTextView(c, nombre_negocio, 0, 17, Color.BLACK);
                tv.setTypeface(null, Typeface.BOLD);
                tv.layout(0, 0, 350, 45);
                canvas.save();
                // Layouts and views draw from their top edge, while drawText uses cursorY as the
                // baseline. Shifting up 10 brings the block roughly level with text at the same
                // cursor. save/restore undoes the translate so later absolute coordinates are not
                // shifted.
                canvas.translate(30, cursorY-10);
                tv.draw(canvas);
                canvas.restore();
                cursorY += 65;
            }
        }

        // Drawn at a fixed position in the top right corner, independent of cursorY.
        Bitmap logo = ToolsImage.loadImage(c, "logo", "logo");
        if(logo != null){
            View iv = ViewHelper.createImageView(c, logo);
            iv.layout(0,0,100,100);
            canvas.save();
            canvas.translate(435, 90 - 30);
            iv.draw(canvas);
            canvas.restore();
        }

        //Titulo
        paint.setTextSize(14);
        canvas.drawText(tituloReporte, 30, cursorY, paint);
        cursorY = (int)ViewHelper.advanceY(paint,10,cursorY);

        // A row of three 120 cells, two 180 cells or four 90 cells each spans the full 360 width
        // (x 30 to 390), so every row lines up with the 360 wide section header above it.
        int [] column = {360,180,120,90};

        paint.setTextSize(12);
        cursorY+=40;
        drawCell(canvas,column[2],c.getString(2131886680),30,cursorY,3);
        drawCell(canvas,column[2],c.getString(2131886429),30+column[2],cursorY,3);
        drawCell(canvas,column[2],c.getString(2131886190),30+column[2]*2,cursorY,3);
        cursorY+=20;
        drawCell(canvas,column[2],rangeFechas,30,cursorY,3);
        drawCell(canvas,column[2],labelVentasBrutas,30+column[2],cursorY,3);
        drawCell(canvas,column[2],labelVentasNetas,30+column[2]*2,cursorY,3);
        cursorY+=120;
        paint.setTextSize(12);
        canvas.drawText(c.getString(2131887248),30,cursorY,paint);
        cursorY=(int)(cursorY+paint.getTextSize());
        drawCell(canvas,column[0],c.getString(2131887278),30,cursorY,3);
        cursorY+=20;
        paint.setTextSize(11);
        drawCell(canvas,column[2],c.getString(2131886264),30,cursorY,3);
        drawCell(canvas,column[2],c.getString(2131886680),30+column[2],cursorY,3);
        drawCell(canvas,column[2],c.getString(2131886584),30+column[2]*2,cursorY,3);
        cursorY+=20;
        paint.setTextSize(13);
        drawCell(canvas,column[2],labelDevoluciones,30,cursorY,3);
        drawCell(canvas,column[2],efectivo,30+column[2],cursorY,3);
        drawCell(canvas,column[2],credito,30+column[2]*2,cursorY,3);
        cursorY+=20;
        paint.setTextSize(12);
        drawCell(canvas,column[0],c.getString(2131887281),30,cursorY,3);
        cursorY+=20;
        paint.setTextSize(11);
        drawCell(canvas,column[3],c.getString(2131886264),30,cursorY,3);
        drawCell(canvas,column[3],c.getString(2131886680),30+column[3],cursorY,3);
        drawCell(canvas,column[3],c.getString(2131886985),30+column[3]*2,cursorY,3);
        drawCell(canvas,column[3],c.getString(2131886155),30+column[3]*3,cursorY,3);
        cursorY+=20;
        paint.setTextSize(13);
        drawCell(canvas,column[3],debito,30,cursorY,3);
        drawCell(canvas,column[3],cheque,30+column[3],cursorY,3);
        drawCell(canvas,column[3],otros,30+column[3]*2,cursorY,3);
        drawCell(canvas,column[3],contador,30+column[3]*3,cursorY,3);

        cursorY+=100;
        paint.setTextSize(12);
        canvas.drawText(c.getString(2131887236),30,cursorY,paint);
        cursorY=(int)(cursorY+paint.getTextSize());
        drawCell(canvas,column[0],c.getString(2131886337),30,cursorY,3);
        cursorY = (int)ViewHelper.advanceY(paint,10,cursorY);
        paint.setTextSize(11);
        drawCell(canvas,column[1],c.getString(2131886264),30,cursorY,3);
        drawCell(canvas,column[1],c.getString(2131886429),30+column[1],cursorY,3);
        cursorY+=20;
        paint.setTextSize(13);
        drawCell(canvas,column[1],clientes,30,cursorY,3);
        drawCell(canvas,column[1],compras,30+column[1],cursorY,3);
        cursorY+=20;
        paint.setTextSize(12);
        drawCell(canvas,column[0],c.getString(2131886340),30,cursorY,3);
        cursorY=(int)ViewHelper.advanceY(paint,10,cursorY);
        paint.setTextSize(11);
        drawCell(canvas,column[3],c.getString(2131886264),30,cursorY,3);
        drawCell(canvas,column[3],c.getString(2131886429),30+column[3],cursorY,3);
        drawCell(canvas,column[3],c.getString(2131886985),30+column[3]*2,cursorY,3);
        drawCell(canvas,column[3],c.getString(2131886155),30+column[3]*3,cursorY,3);
        cursorY+=20;
        paint.setTextSize(13);
        drawCell(canvas,column[3],ticketPromedio,30,cursorY,3);
        drawCell(canvas,column[3],tarjetaRegalo,30+column[3],cursorY,3);
        drawCell(canvas,column[3],topCategorias,30+column[3]*2,cursorY,3);
        drawCell(canvas,column[3],topProductos,30+column[3]*3,cursorY,3);

        cursorY+=100;
        // PdfDocument allows only one open page, so this page must be finished before the next
        // startPage call or that call throws.
        document.finishPage(page);

        // The second page reuses the first page's PageInfo, so it has the same size.
        page = document.startPage(pageInfo);
        cursorY = 30;
        canvas = page.getCanvas();

        cursorY = 90;
        paint.setTextSize(12);
        canvas.drawText(c.getString(2131887241),30,cursorY,paint);
        cursorY=(int)(cursorY+paint.getTextSize());
        drawCell(canvas,column[0],c.getString(2131886684),30,cursorY,3);
        cursorY = (int)ViewHelper.advanceY(paint,10,cursorY);
        paint.setTextSize(11);
        drawCell(canvas,column[1],c.getString(2131886264),30,cursorY,3);
        drawCell(canvas,column[1],c.getString(2131886680),30+column[1],cursorY,3);
        cursorY+=20;
        paint.setTextSize(13);
        drawCell(canvas,column[1],proveedorTop,30,cursorY,3);
        drawCell(canvas,column[1],gastosEfectivo,30+column[1],cursorY,3);
        cursorY+=20;
        paint.setTextSize(12);
        drawCell(canvas,column[0],c.getString(2131886685),30,cursorY,3);
        cursorY=(int)ViewHelper.advanceY(paint,10,cursorY);
        paint.setTextSize(11);
        drawCell(canvas,column[3],c.getString(2131886264),30,cursorY,3);
        drawCell(canvas,column[3],c.getString(2131886680),30+column[3],cursorY,3);
        drawCell(canvas,column[3],c.getString(2131886985),30+column[3]*2,cursorY,3);
        drawCell(canvas,column[3],c.getString(2131886155),30+column[3]*3,cursorY,3);
        cursorY+=20;
        paint.setTextSize(13);
        drawCell(canvas,column[3],gastosCredito,30,cursorY,3);
        drawCell(canvas,column[3],gastosDebito,30+column[3],cursorY,3);
        drawCell(canvas,column[3],gastoCheque,30+column[3]*2,cursorY,3);
        drawCell(canvas,column[3],gastoOtros,30+column[3]*3,cursorY,3);

        cursorY+=100;
        paint.setTextSize(12);
        canvas.drawText(c.getString(2131887240),30,cursorY,paint);
        cursorY=(int)(cursorY+paint.getTextSize());
        drawCell(canvas,column[0],c.getString(2131886596),30,cursorY,3);
        cursorY = (int)ViewHelper.advanceY(paint,10,cursorY);
        paint.setTextSize(11);
        drawCell(canvas,column[2],c.getString(2131886264),30,cursorY,3);
        drawCell(canvas,column[2],c.getString(2131886592),30+column[2],cursorY,3);
        drawCell(canvas,column[2],c.getString(2131887119),30+column[2]*2,cursorY,3);
        cursorY+=20;
        paint.setTextSize(13);
        drawCell(canvas,column[2],gastoTotal,30,cursorY,3);
        drawCell(canvas,column[2],ventasDiarias,30+column[2],cursorY,3);
        drawCell(canvas,column[2],utilidadBruta,30+column[2]*2,cursorY,3);
        cursorY+=20;
        paint.setTextSize(12);
        drawCell(canvas,column[0],c.getString(2131886595),30,cursorY,3);
        cursorY=(int)ViewHelper.advanceY(paint,10,cursorY);
        paint.setTextSize(11);
        drawCell(canvas,column[3],c.getString(2131886264),30,cursorY,3);
        drawCell(canvas,column[3],c.getString(2131886592),30+column[3],cursorY,3);
        drawCell(canvas,column[3],c.getString(2131886985),30+column[3]*2,cursorY,3);
        drawCell(canvas,column[3],c.getString(2131886155),30+column[3]*3,cursorY,3);
        cursorY+=20;
        paint.setTextSize(13);
        drawCell(canvas,column[3],ventaTotal,30,cursorY,3);
        drawCell(canvas,column[3],costoProductos,30+column[3],cursorY,3);
        drawCell(canvas,column[3],costoEmpaques,30+column[3]*2,cursorY,3);
        drawCell(canvas,column[3],costoTotal,30+column[3]*3,cursorY,3);

        StringBuilder sb = ViewHelper.fileNameBuilder(document,page);

        final File df = writeDocument(sb.append(c.getString(2131887251)).append(".pdf").toString());
        showPdfDialog(df);
    }




    /**
     * Draws a single-sale receipt: business header, optional customer contact, product table,
     * totals and, for state 2, the credit balance. It then writes the file and offers it for
     * export.
     */
    public final void drawSaleReport(Venta venta, List<VentaProducto> items) throws IOException {
        final Context c = context;
        // Design 2 hands off to the separate receipt layout and returns before any page is started
        // here. The rest of this method is the full-page layout.
        if(AppConfig.getDisenoRecibo(c) == 2){
            drawVentaReceipt(venta, items);
            return;
        }

        cursorY = 60;

        String nombre_negocio = AppConfig.getNegocio(c);
        String info_negocio = AppConfig.getContacto(c);
        String correo = AppConfig.getCorreo(c);
        String telefono = AppConfig.getTelefono(c);
        String info_adicional = AppConfig.getInfoAdicional(c);

        pageInfo = ViewHelper.newPageInfo(595,842,1);
        page = document.startPage(pageInfo);
        canvas = page.getCanvas();

        //Imprimir texto de factura
        paint.setTextSize(12);
        canvas.drawText(c.getString(2131887077),30,cursorY,paint);
        cursorY = (int)ViewHelper.advanceY(paint,20,cursorY);

        //Imprimir Nombre del negocio
        if(!nombre_negocio.equals("")){
            if (nombre_negocio.length() < 32) {
                paint.setTextSize(20);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                canvas.drawText(nombre_negocio, 30, cursorY, paint);
                cursorY = (int)ViewHelper.advanceY(paint,20,cursorY);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            }else{
                TextView tv = ViewHelper.createTextView(c, nombre_negocio, 0, 17, Color.BLACK);
                tv.setTypeface(null, Typeface.BOLD);
                tv.layout(0, 0, 350, 45);
                canvas.save();
                canvas.translate(30, cursorY-10);
                tv.draw(canvas);
                canvas.restore();
                cursorY += 65;
            }

        }

        //Imprimir Info Contacto
        if(!info_negocio.equals("")){
            paint.setTextSize(15);
            canvas.drawText(info_negocio,30,cursorY,paint);
            // The compound assignment truncates the float sum to int: a 15 point size adds 20.
            cursorY += (paint.getTextSize()+5);
        }

        //Imprimir Correo Contacto
        if(!correo.equals("")){
            paint.setTextSize(15);
            canvas.drawText(correo,30,cursorY,paint);
            cursorY += (paint.getTextSize()+5);
        }

        //Imprimir Telefono Contacto
        if(!telefono.equals("")){
            paint.setTextSize(15);
            canvas.drawText(telefono,30,cursorY,paint);
            cursorY += (paint.getTextSize()+5);
        }

        //Imprimir Info Adicional
        if(!info_adicional.equals("")){
            textPaint.setTextSize(14);
            StaticLayout staticLayoutDescripcion = new StaticLayout(info_adicional, textPaint, 350, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
            canvas.save();
            canvas.translate(30, cursorY-10);
            staticLayoutDescripcion.draw(canvas);
            canvas.restore();
            cursorY = ViewHelper.advanceByLayout(staticLayoutDescripcion,20,cursorY);
        }

        final String comentario = venta.comentario;
        // The product table iterates venta.productos. The items parameter is only forwarded to the
        // alternate receipt design.
        final List<VentaProducto> ventaProductos = venta.productos;
        final String tipo_pago = venta.tipoPago;

        //Imprimir Comentario
        if(!comentario.equals("")){
            textPaint.setTextSize(12);
            final StaticLayout sl = new StaticLayout(venta.comentario, textPaint, 350, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
            canvas.save();
            canvas.translate(30, cursorY-10);
            sl.draw(canvas);
            canvas.restore();
            cursorY = ViewHelper.advanceByLayout(sl,10,cursorY);
        }

        paint.setTextSize(13);
        //Imprimir Tipo Pago
        if(!tipo_pago.equals("")){
            canvas.drawText(DatePickerHelper.concat3(c.getString(2131886293), ": ", tipo_pago),30,cursorY,paint);
            cursorY = (int)ViewHelper.advanceY(paint,5,cursorY);
        }
        final int id_cliente = venta.idCliente;
        // A customer is looked up only for ids above zero. Otherwise the customer stays null, the
        // contact block is skipped, and the export dialog gets empty email and phone strings.
        final Cliente cliente = id_cliente > 0 ? Cliente.findByFolio(c, id_cliente) : null;

        //Cliente
        if(cliente != null && AppConfig.getUseInfoCliente(c)){
            //Imprimir Correo Contacto
            if(!cliente.getCorreo().equals("")){
                paint.setTextSize(12);
                canvas.drawText(cliente.getCorreo(),30,cursorY,paint);
                cursorY += (paint.getTextSize()+5);
            }
            //Imprimir Telefono Contacto
            if(!cliente.getTelefono().equals("")){
                paint.setTextSize(12);
                canvas.drawText(cliente.getTelefono(),30,cursorY,paint);
                cursorY += (paint.getTextSize()+5);
            }
            //Imprimir Direccion
            if(!cliente.getDireccion().equals("")){
                textPaint.setTextSize(11);
                StaticLayout staticLayoutDescripcion = new StaticLayout(cliente.getDireccion(), textPaint, 350, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
                canvas.save();
                canvas.translate(30, cursorY-10);
                staticLayoutDescripcion.draw(canvas);
                canvas.restore();
                cursorY += staticLayoutDescripcion.getHeight();
            }
        }

        cursorY += 20;
        paint.setTextSize(13);
        //Imprimir cajero y fecha
        canvas.drawText(c.getString(2131886575) + " " + venta.cajero + "     " + c.getString(2131886553) + " " + venta.fecha, 30, cursorY, paint);

        //Folio por tipo de venta, si existe relacion
        if(venta.folioTipo != null){
            paint.setTextSize(13);
            cursorY = (int)ViewHelper.advanceY(paint,5,cursorY);
            canvas.drawText(DatePickerHelper.concat3(c.getString(2131886577),": ", venta.folioTipo.getFolio()), 30, cursorY, paint);
        }

        //Mostrar estatus de la venta?
        if(AppConfig.getStatusRecibo(c)){
            cursorY = (int)ViewHelper.advanceY(paint,10,cursorY);
            paint.setTextSize(13);
            // State 1 selects one status label and every other state selects the second.
            canvas.drawText(DatePickerHelper.concat2("Status:  ", c.getString(venta.estado == 1 ? 2131886976 : 2131887018).toUpperCase()), 30, cursorY, paint);
        }

        cursorY = (int)ViewHelper.advanceY(paint,10,cursorY);

        //Imprimir logo
        final Bitmap logo = ToolsImage.loadImage(c, "logo", "logo");
        if(logo != null){
            final View iv = ViewHelper.createImageView(c, logo);
            iv.layout(0,0,100,100);
            canvas.save();
            canvas.translate(435, 90 - 30);
            iv.draw(canvas);
            canvas.restore();
        }


        // Raises the table start to 180 so it clears the logo, which spans y 60 to 160 (translated
        // to 60, laid out 100 high), plus a 20 point gap. Without it, a short header would put the
        // first rows under the logo.
        if(cursorY < 180){ cursorY = 180;}
        // The widths fill the printable width: 214 + 3 × 107 = 535, so the table runs from x 30 to
        // 565 and leaves a 30 point margin on the 595 wide page.
        final int[] columnas = {214,107};

        paint.setTextSize(10);

        drawCell(canvas,columnas[0],c.getString(2131887047).toUpperCase(),30,cursorY,1);
        drawCell(canvas,columnas[1],c.getString(2131886264).toUpperCase(),30+columnas[0],cursorY,3);
        drawCell(canvas,columnas[1],c.getString(2131887032).toUpperCase(),30+columnas[0] + columnas[1],cursorY,3);
        drawCell(canvas,columnas[1],c.getString(2131887189).toUpperCase(),30+columnas[0]+columnas[1]*2,cursorY,3);

        cursorY += 20;
        paint.setTextSize(13);
        final FormatoDecimal formatoDecimal = decimalFormat;
        for(int a=0;a<ventaProductos.size();a++){
            // Checked before each row so a long product list continues on a new page instead of
            // running off the bottom.
            startNewPageIfFull();
            final VentaProducto venta_producto = ventaProductos.get(a);
            final String nombre_producto = venta_producto.nombre;
            // Names shorter than 34 characters and longer names are passed to the wrapping helper
            // with different arguments.
            if (nombre_producto.length() < 34){
                drawWrappedText(canvas,true,20,nombre_producto,10,columnas[0],30,cursorY,5,3);
            }
            else
                drawWrappedText(canvas,true,20,nombre_producto,8,columnas[0],30,cursorY,5,0);
            drawCell(canvas,columnas[1],formatoDecimal.numberFormat.format(venta_producto.precio), 30 + columnas[0], cursorY,3);
            drawCell(canvas,columnas[1],formatoDecimal.numberFormat.format(venta_producto.cantidad), 30+columnas[0]+columnas[1], cursorY,3);
            drawCell(canvas,columnas[1],formatoDecimal.numberFormat.format(venta_producto.total), 30+columnas[0]+columnas[1]*2, cursorY,3);

            cursorY += 20;
        }

        //Resumen total a pagar
        cursorY += 20;
        startNewPageIfFull();
        // Label cell and value cell together span the table width: 30 + 267 = 297 is where the
        // value starts, and 297 + 268 = 565 matches the table's right edge. The label resource is
        // used as a format pattern; a specifier in it receives the currency symbol, and with none
        // the symbol is silently ignored.
        drawCell(canvas,267,String.format(c.getString(2131887247).toUpperCase(),currencySymbol),30, cursorY, 2);
        // The shared paint is switched to bold only for the amount and set back to normal right
        // after, because later cells reuse the same paint.
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        drawCell(canvas,268,formatoDecimal.numberFormat.format(venta.total), 297, cursorY,3);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        cursorY += 20;



        // Only state 2 prints the paid and remaining amounts. Any other state skips this block.
        if(venta.estado == 2){
            //total credito
            float total_credito = 0;
            // Sums the "p" field of every entry in the abonos JSON array. For example,
            // [{"p":50},{"p":25.5}] gives 75.5, and with a total of 100 the remaining amount
            // printed is 24.5. On a parse error, whatever was summed before the failure is kept
            // and the receipt is still drawn.
            try {
                final JSONArray json = new JSONArray(venta.abonos);
                int my_length = json.length();
                for(int a = 0; a < my_length; a++){
                    final JSONObject child = json.getJSONObject(a);
                    total_credito += (float) child.getDouble("p");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            startNewPageIfFull();
            drawCell(canvas,267,String.format(c.getString(2131886994).toUpperCase(),currencySymbol),30, cursorY, 2);
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            drawCell(canvas,268,formatoDecimal.numberFormat.format(total_credito), 297, cursorY,3);
            startNewPageIfFull();
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            cursorY += 20;

            //Resto a Pagar
            drawCell(canvas,267,String.format(c.getString(2131887246).toUpperCase(),currencySymbol),30, cursorY, 2);
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            drawCell(canvas,268,formatoDecimal.numberFormat.format(venta.total - total_credito), 297, cursorY,3);

        }

        final StringBuilder sb = ViewHelper.fileNameBuilder(document,page);
        final File df = writeDocument(sb.append(c.getString(2131887266)).append(".pdf").toString());

        final String email_msg = venta.getMensajeCorreo(c);
        showExportDialog(df,c.getString(2131887274),cliente == null ? "" : cliente.getCorreo(),cliente == null ? "" :cliente.getTelefono(), email_msg);
    }


}
