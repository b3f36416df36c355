package com.solsavel.minegocio.util;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.os.Environment;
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
import com.solsavel.minegocio.modelo.Cotizacion;
import com.solsavel.minegocio.modelo.EntidadResumen;
import com.solsavel.minegocio.modelo.VentaProducto;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import unnamed.CalendarFactory;
import unnamed.DatePickerHelper;
import unnamed.ViewHelper;

/**
 * Draws quotes and summaries onto a PdfDocument, tracking the vertical position in cursorY. The
 * canvas, page and paints are shared fields, so a text size or typeface set by one step carries
 * into the next.
 */
public class ReportePDF
{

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
     * Builds a single-page quote PDF in the configured format, writes it to disk and returns the
     * file.
     */
    public final File createQuotePdf(final Cotizacion cotizacion) throws IOException {
        final List<VentaProducto> items = cotizacion.productos;
        final String nombreCliente = cotizacion.nombreCliente;
        final String expirationDate = cotizacion.fechaCaducidad;
        final String saleDate = cotizacion.fecha;
        final float total = cotizacion.total;
        final String infoAdicional = cotizacion.infoAdicional;
        final int tipoFormato = AppConfig.getTipoFormato( context );

        // ticket format
        if(tipoFormato == 2)
        {
            this.textPaint.setTextSize(12);
            // header layout
            final String nombre = AppConfig.getNegocio(context);
            final String contacto = AppConfig.getContacto(context);
            final String correo = AppConfig.getCorreo(context);
            final String phone = AppConfig.getTelefono(context);
            final String infoAdic = AppConfig.getInfoAdicional(context);

            int heightLogo = 0;
            View headerView = null;
            // w is the ticket width. ymargin (10) serves as both the top margin and the left and
            // right inset for lines and text.
            int w = 220, ymargin = 10;
            int height = ymargin;

            if (AppConfig.getAddLogoTicker(context)) {
                Bitmap logo = ToolsImage.loadImage(context, "logo", "logo");
                if(logo != null)
                {
                    // The logo header is 160 points tall. The 170 adds the 10-point top margin.
                    heightLogo = 160;
                    height = 170;

                    final LayoutInflater layoutInflater = LayoutInflater.from(context);
                    headerView = layoutInflater.inflate(R.layout.ticket_header, null, false);
                    final ImageView image_logo = headerView.findViewById(R.id.image_header);
                    image_logo.setImageBitmap(logo);
                }
            }

            StaticLayout nombreStaticLayout = null;
            if(!ValidarInput.isBlank(nombre))
            {
                // Without a logo, the name gets a leading blank line that gives the spacing at the
                // top.
                final String nombreFormatted = heightLogo == 0 ? ViewHelper.concat("\n",nombre) : nombre;
                // Width 180 drawn at x = 20 leaves 20 points on each side of the 220-point ticket.
                nombreStaticLayout = buildStaticLayout(DatePickerHelper.concat(nombreFormatted, "\n"), 15, 180, Layout.Alignment.ALIGN_CENTER );
                height += nombreStaticLayout.getHeight();
            }

            StringBuilder sb = new StringBuilder("");
            if(!ValidarInput.isBlank(contacto)) sb.append(contacto + "\n");
            if(!ValidarInput.isBlank(correo)) sb.append(correo + "\n");
            if(!ValidarInput.isBlank(phone)) sb.append(phone + "\n");

            StaticLayout contactosStaticLayout = null;
            if(!ValidarInput.isBlank(sb.toString()))
            {
                contactosStaticLayout = buildStaticLayout(sb.toString(), 11, 180, Layout.Alignment.ALIGN_CENTER );
                height += contactosStaticLayout.getHeight();
            }

            StaticLayout infoStaticLayout = null;
            if(!ValidarInput.isBlank(infoAdic))
            {
                // Width 200 drawn at x = ymargin leaves 10 points on each side.
                infoStaticLayout = buildStaticLayout(DatePickerHelper.wrap("\n",infoAdic,"\n"), 10, 200, Layout.Alignment.ALIGN_NORMAL );
                height += infoStaticLayout.getHeight();
            }

            StaticLayout infoStaticLayoutAdic = null;
            if(infoAdicional != null && !ValidarInput.isBlank(infoAdicional))
            {
                infoStaticLayoutAdic = buildStaticLayout(DatePickerHelper.wrap("\n", infoAdicional,"\n"), 10, 200, Layout.Alignment.ALIGN_NORMAL );
                height += infoStaticLayoutAdic.getHeight();
            }

            final String title = context.getString(R.string.quote).toUpperCase() + "\n";
            final String usuario = "\n" + context.getString(R.string.customer) + ": " + nombreCliente;
            final String fecha = "\n" + context.getString(R.string.date) + ": " + saleDate;
            final String fechaCaducidad = "\n" + context.getString(R.string.expiration_date) + ": " + expirationDate;
            final String usuarioMultilinea = DatePickerHelper.wrap("\n",title + usuario + fecha + fechaCaducidad, "\n");

            StaticLayout usuarioStaticLayout = buildStaticLayout(usuarioMultilinea, 10, 200, Layout.Alignment.ALIGN_NORMAL );
            height += usuarioStaticLayout.getHeight();

            // items for ticket
            final LayoutInflater inflater = LayoutInflater.from(context);
            final View tableHeaderView = inflater.inflate(R.layout.ticket_table_header, null, false);
            // The reserved heights for the table header, rows and total must equal the sizes
            // passed to measure and layout below.
            height += 55;

            // One row view is inflated, measured and laid out once at 220x42, then reused for
            // every item. Each pass overwrites its four texts before drawing, so every row gets
            // the same 42-point slot.
            final View tableRowView = inflater.inflate(R.layout.ticket_table_row, null, false);
            tableRowView.measure(w, 42);
            tableRowView.layout(0, 0, w, 42);

            height += items.size()*42;

            final View totalRowView = inflater.inflate(R.layout.ticket_total, null, false);
            height += 60;

            Bitmap qrBitmap = null;
            View qrView = null;
            if(AppConfig.getReciboQr(context))
            {
                try {
                    // The payload is "#", then the sale date with its hyphens removed, then "&c&"
                    // and the quote id. With id 7 the text ends in "&c&7".
                    final String unique_ticket = "#" + saleDate.replaceAll("-","") + "&c&"+cotizacion.id;
                    // generate a 90x90 QR code
                    qrBitmap = new BarcodeEncoder().encodeBitmap(unique_ticket, BarcodeFormat.QR_CODE, 90, 90);
                    qrView = inflater.inflate( R.layout.ticket_qr, null, false );
                    height += 120;
                    final ImageView image_qr = qrView.findViewById( R.id.image_qr );
                    image_qr.setImageBitmap( qrBitmap );
                }catch (Exception err){
                    err.printStackTrace();
                    qrView = null;
                }
            }

            // footer text
            StaticLayout footerLayout = null;
            final String textoFinal = AppConfig.getTextoFinal( context );
            if( !ValidarInput.isBlank( textoFinal ) )
            {
                textPaint.setTextSize( 9 );
                // Width 150 drawn at x = 35 centres the footer: (220 - 150) / 2 = 35.
                footerLayout = new StaticLayout(textoFinal, textPaint, 150, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
                height = DatePickerHelper.addLayoutHeight(footerLayout, 10, height);
            }

            height += 30;

            // The page height is fixed here from the running total above. Every amount added to
            // height must match what the drawing below advances cursorY by: 55 for the table
            // header, 42 per row, 60 for the total and 120 for the QR block. A mismatch clips the
            // ticket or leaves blank paper.
            this.pageInfo = DatePickerHelper.buildPageInfo(w, height, 1);
            this.page = this.document.startPage(this.pageInfo);
            this.canvas = this.page.getCanvas( );

            cursorY += ymargin;

            if(headerView != null)
            {
                headerView.measure(w, heightLogo);
                headerView.layout(0, 0, w, heightLogo);
                canvas.save();
                canvas.translate(0, cursorY);
                headerView.draw(canvas);
                cursorY += heightLogo;
                canvas.restore();
            }

            if(nombreStaticLayout != null)
                drawLayout(20, nombreStaticLayout);

            if(contactosStaticLayout != null)
                drawLayout(20, contactosStaticLayout);

            if(infoStaticLayout != null)
            {
                drawLine( ymargin , cursorY, w - ymargin, cursorY);
                drawLayout(ymargin, infoStaticLayout);
            }

            if(infoStaticLayoutAdic != null)
            {
                drawLine( ymargin , cursorY, w - ymargin, cursorY);
                drawLayout(ymargin, infoStaticLayoutAdic);
            }

            // horizontal line
            drawLine( ymargin , cursorY, w - ymargin, cursorY);
            drawLayout(ymargin, usuarioStaticLayout);

            tableHeaderView.measure(w, 55);
            tableHeaderView.layout(0, 0, w, 55);
            canvas.save();
            canvas.translate(0, cursorY);
            tableHeaderView.draw(canvas);
            cursorY += 55;
            canvas.restore();

            // table content
            for (int i = 0; i < items.size(); i++) {
                final VentaProducto p = items.get(i);
                ((TextView) tableRowView.findViewById(R.id.cantidad)).setText(decimalFormat.format.format(p.cantidad));
                ((TextView) tableRowView.findViewById(R.id.descripcion)).setText(p.descripcion);
                ((TextView) tableRowView.findViewById(R.id.precio)).setText(decimalFormat.format.format(p.precio));
                ((TextView) tableRowView.findViewById(R.id.monto)).setText(decimalFormat.format.format(p.monto));

                canvas.save();
                canvas.translate(0, cursorY);
                tableRowView.draw(canvas);
                canvas.restore();

                cursorY += 42;
            }

            final TextView textViewTotal = totalRowView.findViewById(R.id.ticket_total);
            ViewHelper.setPrefixedText(currencySymbol, decimalFormat.format.format(total), textViewTotal);
            totalRowView.measure(w, 60);
            totalRowView.layout(0, 0, w, 60);
            canvas.save();
            canvas.translate(0, cursorY);
            totalRowView.draw(canvas);
            cursorY += 60;
            canvas.restore();

            if(qrView != null)
            {
                qrView.measure(w, 100);
                qrView.layout(0, 0, w, 100);
                canvas.save();
                // The QR view is 100 tall and is drawn 20 below the cursor. Together these use the
                // 120 points reserved for it.
                canvas.translate(0, cursorY + 20);
                qrView.draw(canvas);
                cursorY += 120;
                canvas.restore();
            }

            if( footerLayout != null )
            {
                canvas.save( );
                canvas.translate(35, cursorY + 10);
                footerLayout.draw( this.canvas );
                canvas.restore( );
                cursorY = DatePickerHelper.addLayoutHeight(footerLayout, 10, cursorY);
            }

            return writeDocument( DatePickerHelper.finishPage(document, page)
                               .append(context.getString(2131886363))
                               .append("_ticker.pdf")
                               .toString());

        } // compact format
        else {

            // This is the baseline of the title line. drawText positions below are baselines, so
            // text sits above cursorY.
            this.cursorY = 15;

            final String nombre = AppConfig.getNegocio(context);
            final String contacto = AppConfig.getContacto(context);
            final String correo = AppConfig.getCorreo(context);
            final String phone = AppConfig.getTelefono(context);
            final String infoAdic = AppConfig.getInfoAdicional(context);
            // These settings are compared with equals below, so this branch expects non-null
            // strings.
            final boolean mostrarCliente = AppConfig.getMostrarCliente(context);
            final boolean addLogo = AppConfig.getAddLogoTicker(context);

            // page height
            int height;
            // A name under 32 characters is drawn on one bold line. Longer names go into a
            // wrapping TextView, which is why they reserve 10 more points.
            if(!nombre.equals("")){
                if(nombre.length() < 32)
                    height = 140;
                else
                    height = 150;
            }else{
                height = 125;
            }
            if(!contacto.equals("")) height += 14;
            if(!correo.equals("")) height += 14;
            if(!phone.equals("")) height += 14;

            StaticLayout infoStaticLayout = null;
            if(!infoAdic.equals(""))
            {
                final TextPaint infoPaint = new TextPaint();
                infoPaint.setTextSize(8);
                infoStaticLayout = new StaticLayout(infoAdic, infoPaint, 210, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
                height = DatePickerHelper.addLayoutHeight(infoStaticLayout, height, 10);
            }

            height += items.size() * 35;
            if(!nombreCliente.equals("")) height += 21;

            StaticLayout infoStaticLayoutAdic = null;
            if(!infoAdicional.equals(""))
            {
                final TextPaint infoPaint = new TextPaint();
                infoPaint.setTextSize(8);
                infoStaticLayoutAdic = new StaticLayout(cotizacion.infoAdicional, infoPaint, 210, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
                height = DatePickerHelper.addLayoutHeight(infoStaticLayoutAdic, 10, height);
            }else{
                height += 5;
            }

            Cliente cliente = null;
            if(mostrarCliente)
            {
                final int idCliente = cotizacion.idCliente;
                // An id of 0 means no linked customer. No lookup is made, and no address or phone
                // lines are reserved.
                if(idCliente != 0) cliente = Cliente.getById(context, idCliente);
                if(cliente != null && !cliente.getTelefono().equals("")) height += 15;
                if(cliente != null && !cliente.getDireccion().equals("")) height += 15;
            }

            Bitmap logo = null;
            if(addLogo)
            {
                logo = ToolsImage.loadImage(context, "logo", "logo");
                // Matches the 100 points the cursor advances by when the logo is drawn.
                if(logo != null) height += 100;
            }

            height += 50;

            // Compact pages are 219 points wide. The height is an estimate built up above, not a
            // measurement, so each block drawn below must stay within the amount reserved for it.
            this.pageInfo = DatePickerHelper.buildPageInfo(219, height, 1);
            this.page = this.document.startPage(this.pageInfo);
            this.canvas = this.page.getCanvas( );

            // The shared paint keeps its size and typeface, so each block sets its own before
            // drawing, and bold is switched back to normal right after use.
            paint.setTextSize(10);
            canvas.drawText(context.getString(R.string.quote), 5, cursorY, paint);
            cursorY = (int) DatePickerHelper.nextLine(paint, 20, cursorY);

            // logo
            if(logo != null)
            {
                View logo_view = DatePickerHelper.createImageView(context, logo);
                logo_view.layout(0, 0, 200, 80);
                canvas.save();
                canvas.translate(9, cursorY);
                logo_view.draw(canvas);
                canvas.restore();
                cursorY += 100;
            }

            // business name, centered
            if(!nombre.equals("")){
                if(nombre.length() < 32) {
                    paint.setTextSize(10);
                    paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                    final float textWidth = paint.measureText(nombre);
                    // 105 is the centre of the 210-point text area, so the name is centred on its
                    // measured width.
                    canvas.drawText(nombre, 105 - textWidth / 2, cursorY, paint);
                    cursorY = (int) DatePickerHelper.nextLine(paint, 5, cursorY);
                    paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
                }else{
                    TextView tvNombre = DatePickerHelper.createTextView(context, nombre, 0, 9, Color.BLACK);
                    final float textWidth = tvNombre.getPaint().measureText(nombre);
                    // Names wider than 200 points are left-aligned at x = 5 instead of centred, so
                    // they do not start off the page.
                    final float x = textWidth < 200 ? 105 - textWidth / 2 : 5;
                    tvNombre.layout(0, 0, 210, 20);
                    canvas.save();
                    // The TextView draws from its top edge while drawText uses a baseline, hence
                    // the 10-point lift.
                    canvas.translate(x, cursorY - 10);
                    tvNombre.draw(canvas);
                    canvas.restore();
                    cursorY += 25;
                }
            }

            if(!contacto.equals("")){
                // Contacts of 40 characters or more drop to size 8 to fit the width.
                if(contacto.length() < 40)
                    paint.setTextSize(9);
                else
                    paint.setTextSize(8);
                canvas.drawText(contacto, 5, cursorY, paint);
                cursorY = (int) DatePickerHelper.nextLine(paint, 5, cursorY);
            }

            if(!correo.equals("")){
                paint.setTextSize(9);
                canvas.drawText(correo, 5, cursorY, paint);
                cursorY = (int) DatePickerHelper.nextLine(paint, 5, cursorY);
            }

            if(!phone.equals("")){
                paint.setTextSize(9);
                canvas.drawText(context.getString(2131887194) + ": " + phone, 5, cursorY, paint);
                cursorY = (int) DatePickerHelper.nextLine(paint, 5, cursorY);
            }

            if(infoStaticLayout != null)
            {
                canvas.save();
                canvas.translate(5, cursorY - 10);
                infoStaticLayout.draw(canvas);
                canvas.restore();
                cursorY = DatePickerHelper.addLayoutHeight(infoStaticLayout, cursorY, 10);
            }

            if(infoStaticLayoutAdic != null)
            {
                canvas.save();
                canvas.translate(5, cursorY - 10);
                infoStaticLayoutAdic.draw(canvas);
                canvas.restore();
                cursorY = DatePickerHelper.addLayoutHeight(infoStaticLayoutAdic, 10, cursorY);
            }

            // customer
            paint.setTextSize(8);
            canvas.drawText(context.getString(R.string.customer), 5, cursorY, paint);
            cursorY = (int) DatePickerHelper.nextLine(paint, 1, cursorY);
            canvas.drawText(nombreCliente, 5, cursorY, paint);
            cursorY = (int) DatePickerHelper.nextLine(paint, 5, cursorY);

            if(mostrarCliente && cliente != null)
            {
                if(!cliente.getDireccion().equals("")){
                    paint.setTextSize(7);
                    canvas.drawText(cliente.getDireccion(), 5, cursorY, paint);
                    cursorY = (int) DatePickerHelper.nextLine(paint, 5, cursorY);
                }
                if(!cliente.getTelefono().equals("")){
                    paint.setTextSize(7);
                    canvas.drawText(context.getString(2131887194) + ": " + cliente.getTelefono(), 5, cursorY, paint);
                    cursorY = (int) DatePickerHelper.nextLine(paint, 5, cursorY);
                }
            }

            // dates
            cursorY += 10;
            paint.setTextSize(8);
            canvas.drawText(context.getString(R.string.date) + ":  " + saleDate, 5, cursorY, paint);
            cursorY = (int) DatePickerHelper.nextLine(paint, 5, cursorY);
            canvas.drawText(context.getString(R.string.expiration_date) + ":  " + expirationDate, 5, cursorY, paint);

            // Three 69-point columns start at x = 5, 74 and 143 (69 * 2 + 5). The last one ends at
            // 212, inside the 219-point page. 205 is the width for the wrapped description.
            final int[] columnas = {205, 69};
            cursorY += 20;

            // items header
            paint.setTextSize(7);
            drawTicketCell(canvas, columnas[1], context.getString(2131886264).toUpperCase(), 5, cursorY, 3);
            drawTicketCell(canvas, columnas[1], CalendarFactory.concat4(context.getString(2131887032).toUpperCase(), "(", currencySymbol, ")"), columnas[1] + 5, cursorY, 3);
            drawTicketCell(canvas, columnas[1], CalendarFactory.concat4(context.getString(2131887189).toUpperCase(), "(", currencySymbol, ")"), columnas[1] * 2 + 5, cursorY, 3);
            cursorY = (int) DatePickerHelper.nextLine(paint, 10, cursorY);

            // items
            paint.setTextSize(9);
            for (int i = 0; i < items.size(); i++) {
                final VentaProducto cp = items.get(i);
                final String description = cp.descripcion;
                // Descriptions of 39 characters or more are drawn at size 7 instead of 9 to fit
                // the 205-point column.
                if( description.length() < 39 )
                    drawWrappedText(canvas, false, 18, description, 9, columnas[0], 5, cursorY - 7, 0, 0);
                else
                    drawWrappedText(canvas, false, 18, description, 7, columnas[0], 5, cursorY - 7, 0, 0);

                // The description takes its own line, and quantity, price and amount go on the
                // line below it. Each item reserves 35 points in the height estimate for these two
                // lines.
                cursorY = (int) DatePickerHelper.nextLine(paint, 10, cursorY);
                drawTicketCell(canvas, columnas[1], decimalFormat.format.format(cp.cantidad), 5, cursorY, 3);
                drawTicketCell(canvas, columnas[1], decimalFormat.format.format(cp.precio), columnas[1] + 5, cursorY, 3);
                drawTicketCell(canvas, columnas[1], decimalFormat.format.format(cp.monto), columnas[1] * 2 + 5, cursorY, 3);
                cursorY = (int) DatePickerHelper.nextLine(paint, 7, cursorY);
            }

            // total
            paint.setTextSize(9);
            cursorY = (int) DatePickerHelper.nextLine(paint, 15, cursorY);
            // The label string is a format that takes the currency symbol as its argument. The
            // label spans x 5 to 114, and the bold total starts at 114.
            drawTicketCell(canvas, 109, String.format(context.getString(2131887247).toUpperCase(), currencySymbol), 5, cursorY, 2);
            paint.setTextSize(10);
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            drawTicketCell(canvas, 110, decimalFormat.format.format(total), 114, cursorY, 1);
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));

            return writeDocument( DatePickerHelper.finishPage(document, page)
                                    .append(context.getString(2131886363))
                                    .append("_ticker.pdf")
                                    .toString());
        }
    }

    /**
     * Creacion del documento PDF de resumen
     * @param lista lista de reportes
     * @param esVenta determina el titulo de la primera columna
     * @return objeto File del PDF
     */
    public final File createSummaryPdf(final List<EntidadResumen> lista, boolean esVenta) throws IOException {

        this.cursorY = 60;
        final Context context = this.context;
        final String nombre = AppConfig.getNegocio(context);

        // 595 x 842 points is an A4 page.
        this.pageInfo = DatePickerHelper.buildPageInfo(595, 842, 1);
        this.page = document.startPage(pageInfo);
        this.canvas = page.getCanvas( );

        // set font
        this.paint.setTextSize(12);

        if(!nombre.equals("")){
            if(nombre.length() < 32) {
                paint.setTextSize(20);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT,Typeface.BOLD));
                canvas.drawText(nombre, 30, cursorY, paint);
                cursorY = (int) DatePickerHelper.nextLine(paint, 20, cursorY);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            }else{
                TextView tvnombre= DatePickerHelper.createTextView(context, nombre, 0, 17, Color.BLACK);
                tvnombre.setTypeface(null, Typeface.BOLD);
                tvnombre.layout(0, 0, 350, 45);
                canvas.save();
                canvas.translate(30, cursorY - 10);
                tvnombre.draw(canvas);
                canvas.restore();
                cursorY += 65;
            }
        }

        paint.setTextSize(13);

        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Today's date in yyyy-MM-dd with Locale.US, so the digits do not depend on the device
        // locale.
        canvas.drawText((context.getString(R.string.new_transaction)).toUpperCase() + format.format(Calendar.getInstance().getTime()), 30, cursorY, paint);

        // logo
        final Bitmap logo = ToolsImage.loadImage( context, "logo", "logo" );
        if( logo != null )
        {
            final View logo_view = DatePickerHelper.createImageView( context, logo );
            logo_view.layout(0, 0, 100, 100);
            canvas.save( );
            // The logo sits at a fixed spot in the top right, independent of cursorY. The cursor
            // then skips 110 points to clear it, or 80 when there is no logo.
            canvas.translate(435, 60);
            logo_view.draw(canvas);
            cursorY += 110;
            canvas.restore( );
        }else{
            cursorY += 80;
        }

        // One 205-point label column and three 110-point money columns start at x = 30, 235, 345
        // and 455. The last ends at 565, leaving a 30-point margin on the 595-point page.
        final int[] columnas = { 205, 110 };

        // table header
        paint.setTextSize(7);
        drawCell(canvas, columnas[0], context.getString(esVenta ? R.string.customer : R.string.storage), 30, cursorY, 1);
        drawCell(canvas, columnas[1], ViewHelper.concat3(context.getString(R.string.subtitle_sales), " ", currencySymbol), 30 + columnas[0], cursorY, 3);
        drawCell(canvas, columnas[1], ViewHelper.concat3(context.getString(R.string.amount_collected), " ", currencySymbol), 30 + columnas[0] + columnas[1], cursorY, 3);
        drawCell(canvas, columnas[1], ViewHelper.concat3(context.getString(R.string.balance), " ", currencySymbol), 30 + columnas[0] + (columnas[1]*2), cursorY, 3);

        cursorY += 20;


        paint.setTextSize(8.0f);
        for (int i = 0; i < lista.size(); i++) {

            // Runs before each row, so the row is drawn on the page and at the cursor position
            // this call leaves.
            startNewPageIfFull( );

            final EntidadResumen resumen = lista.get(i);
            final String descripcion = resumen.descripcion;
            // Descriptions of 35 characters or more use size 7 instead of 8 to fit the 205-point
            // column.
            if( descripcion.length() < 35 )
                drawWrappedText(canvas,true, 20, descripcion, 8, columnas[0], 30, cursorY, 5, 6);
            else
                drawWrappedText(canvas, true,  20, descripcion, 7, columnas[0], 30, cursorY, 5, 6);

            // venta
            drawCell(canvas, columnas[1], decimalFormat.format.format(resumen.total), columnas[0] + 30, cursorY, 3);
            // pago
            drawCell(canvas, columnas[1], decimalFormat.format.format(resumen.cobrado), columnas[0] + 30 + columnas[1], cursorY, 3);
            // balance
            drawCell(canvas, columnas[1], decimalFormat.format.format(resumen.total - resumen.cobrado), columnas[0] + 30 + (columnas[1] * 2), cursorY, 3);

            cursorY += 20;
        }

        // building file name
        final StringBuilder fileOutputPath = DatePickerHelper.finishPage(document, page);
        fileOutputPath.append( context.getString(R.string.subtitle_inventory) );
        fileOutputPath.append( ".pdf" );

        return writeDocument(fileOutputPath.toString());
    }

    /**
     * Escribir documento en disco
     */
    public final File writeDocument(final String fileName) throws IOException
    {
        final Context context = this.context;
        // Files go under the app's own external Documents directory, which needs no storage
        // permission.
        final File documentDirectory = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        documentDirectory.mkdirs();
        final File outputFile = new File(documentDirectory, fileName);
        // Write the document content
        OutputStream os = new FileOutputStream(outputFile);
        document.writeTo(os);
        // Closing the document here means each ReportePDF writes exactly one file. A later create
        // call on the same instance would start a page on a closed PdfDocument, which throws.
        document.close();
        os.close();
        return outputFile;
    }

}
