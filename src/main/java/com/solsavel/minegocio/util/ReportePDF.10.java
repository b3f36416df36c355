package com.solsavel.minegocio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.Categoria;
import com.solsavel.minegocio.modelo.CategoriaController;
import com.solsavel.minegocio.modelo.ItemGraficoABC;
import com.solsavel.minegocio.modelo.Producto;
import com.solsavel.minegocio.modelo.ProductoByCategoria;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import unnamed.ViewHelper;
import unnamed.DatePickerHelper;

/**
 * Renders reports onto one PdfDocument in PDF points on a 595 x 842 page (A4). All methods share
 * the drawing state (page, canvas, cursorY, paint), so a text size or typeface set in one step
 * carries into the next.
 */
public class ReportePDF {

    public final Context context;
    public final PdfDocument document;
    public PdfDocument.Page page;
    public PdfDocument.PageInfo pageInfo;
    public Canvas canvas;
    public final Paint paint;
    public final Paint strokePaint;
    public final TextPaint textPaint;
    /**
     * Vertical position of the next element on the current page. Depending on the caller, it is
     * either a text baseline or the top of a box.
     */
    public int cursorY;

    public final FormatoDecimal decimalFormat;

    public final String currencySymbol;

    /**
     * Builds the ABC table: a header block, a title, then one 20-point row per item, with a
     * page-break check before each row. A null or empty list yields only the header and title.
     */
    public final void generateAbcReport(ArrayList<ItemGraficoABC> data) throws IOException {

        cursorY = 90;
        String negocioName = AppConfig.getNegocio(this.context);

        // 842 is also the page bottom used by every page-break test in this class.
        pageInfo = DatePickerHelper.e(595, 842, 1);
        page = this.document.startPage(this.pageInfo);
        canvas = this.page.getCanvas();
        // Names under 32 characters fit on one 20-point bold line. Longer ones go into a 350 x 45
        // wrapping view, and the cursor then moves a fixed 65 points past it.
        if (!negocioName.equals("")) {
            if (negocioName.length() < 32) {
                paint.setTextSize(20);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                canvas.drawText(negocioName, 30, cursorY, paint);
                cursorY = (int) DatePickerHelper.a(paint, 20, cursorY);

                // Reset to normal so the title and table text that follow are not bold.
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            } else {
                TextView nameView = DatePickerHelper.g(this.context, negocioName, 0, 17, Color.BLACK);
                nameView.setTypeface(null, Typeface.BOLD);
                nameView.layout(0, 0, 350, 45);
                canvas.save();
                // Translate and draw the TextView's Canvas onto the PDF's Canvas.
                canvas.translate(30, cursorY - 10);
                nameView.draw(canvas);
                canvas.restore();
                cursorY += 65;
            }
        }
        // The logo box spans x 435 to 535 and y 60 to 160, to the right of the name. Adding 60
        // moves the table down clear of it.
        Bitmap logoImage = ToolsImage.loadImage(this.context, "logo", "logo");
        if (logoImage != null) {
            View logoView = DatePickerHelper.f(this.context, logoImage);
            logoView.layout(0, 0, 100, 100);

            canvas.save();
            // Translate and draw the ImageView's Canvas onto the PDF's Canvas.
            canvas.translate(435, 60);
            logoView.draw(canvas);
            canvas.restore();

            cursorY += 60;
        }
        cursorY = (int) DatePickerHelper.a(paint, 10, cursorY);
        paint.setTextSize(12);
        canvas.drawText(this.context.getString(R.string.report_title_abc), 30, cursorY, paint);
        cursorY = (int) DatePickerHelper.a(paint, 10, cursorY);

        // Column x positions are 30, 65, 305 and 435. The quantity and value columns both use the
        // third width, so the last column ends at 565, inside the 595 page.
        int[] columnSizes = {35, 240, 130};
        if (data != null) {
            if (data.size() > 0) {
                paint.setTextSize(8);
                drawCell(canvas, columnSizes[0], this.context.getString(R.string.abc_product_header_key).toUpperCase(), 30, cursorY, 3);
                drawCell(canvas, columnSizes[1], this.context.getString(R.string.abc_product_header_name).toUpperCase(), 30 + columnSizes[0], cursorY, 1);
                drawCell(canvas, columnSizes[2], this.context.getString(R.string.abc_product_header_quantity).toUpperCase(), 30 + columnSizes[0] + columnSizes[1], cursorY, 3);
                drawCell(canvas, columnSizes[2], this.context.getString(R.string.abc_product_header_value).toUpperCase(), 30 + columnSizes[0] + columnSizes[1] + columnSizes[2], cursorY, 3);
                cursorY += 20;
                paint.setTextSize(8);
                for (ItemGraficoABC item : data) {
                    // This may replace this.canvas. The drawCell calls below read the field, so
                    // rows after a break land on the new page.
                    this.startNewPageIfFull();
                    drawCell(canvas, columnSizes[0], item.getKey(), 30, cursorY, 3);
                    // Short names use 8-point text inset 3 from the top. Longer names drop to 7
                    // points with no top inset, so more of the name fits in the 20-point row.
                    if (item.getNombre().length() < 34) {
                        drawWrappedText(canvas, true, 20, item.getNombre(), 8, columnSizes[1], 30 + columnSizes[0], cursorY, 5, 3);
                    } else {
                        drawWrappedText(canvas, true, 20, item.getNombre(), 7, columnSizes[1], 30 + columnSizes[0], cursorY, 5, 0);
                    }
                    drawCell(canvas, columnSizes[2], this.decimalFormat.format.format(item.getCantidad()), 30 + columnSizes[0] + columnSizes[1], cursorY, 3);
                    drawCell(canvas, columnSizes[2], this.decimalFormat.format.format(item.getValor()), 30 + columnSizes[0] + columnSizes[1] + columnSizes[2], cursorY, 3);

                    cursorY += 20;
                }
            }
        }
        this.document.finishPage(this.page);

        File file = this.writeDocument("abc.pdf");
        this.showPdfDialog(file);
    }

    /**
     * Draws a bordered cell 20 points tall with the text baseline 15 below its top. align 1 is
     * left with a 10 margin, 2 is right with a 5 margin, 3 is centred; any other value draws only
     * the border. Text size comes from this.paint as the caller left it.
     */
    public final void drawCell(Canvas canvas, int CellWidth, String valueText, float xPos, float yPos, int align) {

        float endX = xPos + CellWidth;
        canvas.drawRect(xPos, yPos, endX, yPos + 20, this.strokePaint);
        if (align == 1) {   //align to the left of the box, with a margin
            canvas.drawText(valueText, 10 + xPos, yPos + 15, this.paint);
        } else if (align == 2) {    //align to the right of the box
            canvas.drawText(valueText, endX - this.paint.measureText(valueText) - 5, yPos + 15, this.paint);
        } else if (align == 3) {    //center in the box
            float textWidth = this.paint.measureText(valueText);
            // CellWidth / 2 is integer division: a width of 35 centres at 17, not 17.5.
            canvas.drawText(valueText, CellWidth / 2 + xPos - textWidth / 2, yPos + 15, this.paint);
        }

    }

    /**
     * Draws wrapping text through a TextView laid out inside the cell and offset by cursor_x and
     * cursor_y. The view is shrunk by the same inset, so text that runs past the cell edge is cut
     * off rather than spilling over.
     */
    public final void drawWrappedText(Canvas canvas, boolean withBorder, int Height, String textValue, int textSize, int valueWidth, float pos_x, float pos_y, int cursor_x, int cursor_y) {

        if (withBorder) {
            canvas.drawRect(pos_x, pos_y, pos_x + valueWidth, pos_y + Height, this.strokePaint);
        }
        TextView textView = new TextView(this.context);
        textView.setText(textValue);
        // Unit 0 is pixels, so textSize maps one-to-one to PDF points on this canvas.
        textView.setTextSize(0, textSize);
        textView.setTextColor(Color.BLACK);
        textView.layout(0, 0, valueWidth - cursor_x, Height - cursor_y);
        canvas.save();
        // Translate and draw the TextView's Canvas onto the PDF's Canvas.
        canvas.translate(pos_x + cursor_x, pos_y + cursor_y);
        textView.draw(canvas);
        canvas.restore();
    }

    /**
     * Like drawCell, but with no border, and boxPositionY is the baseline itself. Left alignment
     * has no margin.
     */
    public final void drawAlignedText(Canvas canvas, int cellWidth, String text, float boxPositionX, float boxPositionY, int alignMode) {

        if (alignMode == 1) {   //allign to the left of the box
            canvas.drawText(text, boxPositionX, boxPositionY, this.paint);
        } else if (alignMode == 2) {    //allign to the right of the box
            float posX = boxPositionX + cellWidth - this.paint.measureText(text) - 5;
            canvas.drawText(text, posX, boxPositionY, this.paint);
        } else if (alignMode == 3) {
            float posX = boxPositionX + cellWidth / 2 - this.paint.measureText(text) / 2;
            canvas.drawText(text, posX, boxPositionY, this.paint);
        }
    }

    /**
     * Writes a product catalogue and returns the file. Only categories and products whose tag is
     * Boolean true are drawn. twoColumns places items side by side in boxes 280 wide; otherwise
     * each row holds one box 575 wide.
     */
    public final File buildProductReport(List<ProductoByCategoria> data, boolean withKey, boolean withSalePrice,
                                         boolean withCost, boolean withStock, boolean withImage, boolean withDescription,
                                         boolean noZero, boolean withPrice, boolean twoColumns) throws IOException {

        this.cursorY = 60;

        String negocioName = AppConfig.getNegocio(this.context);
        String dueno = AppConfig.getContacto(this.context);
        String correo = AppConfig.getCorreo(this.context);
        String telefono = AppConfig.getTelefono(this.context);
        String informacionAdicional = AppConfig.getInfoAdicional(this.context);

        this.pageInfo = DatePickerHelper.e(595, 842, 1);
        this.page = this.document.startPage(this.pageInfo);
        this.canvas = this.page.getCanvas();

        this.paint.setTextSize(12);
        this.cursorY = (int) DatePickerHelper.a(this.paint, 20, this.cursorY);

        if (!negocioName.equals("")) {
            if (negocioName.length() < 32) {
                this.paint.setTextSize(20);
                this.paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                canvas.drawText(negocioName, 30, this.cursorY, this.paint);
                this.cursorY = (int) DatePickerHelper.a(this.paint, 20, this.cursorY);
                this.paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            } else {
                TextView nameView = DatePickerHelper.g(this.context, negocioName, 0, 17, Color.BLACK);
                nameView.setTypeface(null, Typeface.BOLD);
                nameView.layout(0, 0, 350, 45);
                canvas.save();
                // Translate and draw the TextView's Canvas onto the PDF's Canvas.
                canvas.translate(30, this.cursorY - 10);
                nameView.draw(canvas);
                canvas.restore();
                this.cursorY += 65;
            }
        }
        if (!dueno.equals("")) {
            this.paint.setTextSize(15);
            canvas.drawText(dueno, 30, this.cursorY, this.paint);
            // Each contact line advances 15 + 5 = 20 points.
            this.cursorY += this.paint.getTextSize() + 5;
        }
        if (!correo.equals("")) {
            this.paint.setTextSize(15);
            canvas.drawText(correo, 30, this.cursorY, this.paint);
            this.cursorY += this.paint.getTextSize() + 5;
        }
        if (!telefono.equals("")) {
            this.paint.setTextSize(15);
            canvas.drawText(this.context.getString(R.string.label_phone) + ": " + telefono, 30, this.cursorY, this.paint);
            this.cursorY += this.paint.getTextSize() + 5;
        }
        if (!informacionAdicional.equals("")) {

            TextPaint textPaint = this.textPaint;
            textPaint.setTextSize(14);
            StaticLayout staticLayout = new StaticLayout(informacionAdicional, textPaint, 350, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);
            canvas.save();
            // Translate and draw the TextView's Canvas onto the PDF's Canvas.
            canvas.translate(30, this.cursorY - 10);
            staticLayout.draw(canvas);
            canvas.restore();
            this.cursorY = DatePickerHelper.b(staticLayout, 20, this.cursorY);
        }


        Bitmap logoImage = ToolsImage.loadImage(this.context, "logo", "logo");
        if (logoImage != null) {
            View logoView = DatePickerHelper.f(this.context, logoImage);
            logoView.layout(0, 0, 100, 100);

            canvas.save();
            // Translate and draw the ImageView's Canvas onto the PDF's Canvas.
            canvas.translate(435, 60);
            logoView.draw(canvas);
            canvas.restore();

            this.cursorY += 50 + 60;
        }

        // One view is inflated once and redrawn for every product. Each pass overwrites its fields
        // before drawing, so any field that is shown must be set on every iteration.
        View container;
        if (twoColumns) {
            container = LayoutInflater.from(this.context).inflate(withImage ? R.layout.list_item_product_portrait_image_pdf : R.layout.list_item_product_portrait_noimage_pdf, null, false);
        } else {
            container = LayoutInflater.from(this.context).inflate(R.layout.list_item_product_landscape_pdf, null, false);
        }

        // The portrait no-image layout is used without looking up an image view, so productImage
        // stays null in that case.
        ImageView productImage = (!withImage && twoColumns) ? null : container.findViewById(R.id.img_item_pdf);
        TextView keyText = container.findViewById(R.id.txt_item_key);
        TextView nombreText = container.findViewById(R.id.txt_item_name);
        TextView quantityText = container.findViewById(R.id.txt_item_quantity);
        TextView saleText = container.findViewById(R.id.txt_item_price_sale);
        TextView costText = container.findViewById(R.id.txt_item_price_cost);
        TextView descripcionText = container.findViewById(R.id.txt_item_description);
        TextView decuentoText = container.findViewById(R.id.txt_item_discount);
        TextView textView8 = container.findViewById(R.id.textView8);
        TextView textView9 = container.findViewById(R.id.textView9);
        TextView textView10 = container.findViewById(R.id.textView10);
        TextView textView11 = container.findViewById(R.id.textView11);

        keyText.setVisibility(withKey ? View.VISIBLE : View.GONE);
        quantityText.setVisibility(withStock ? View.VISIBLE : View.GONE);
        textView9.setVisibility(withStock ? View.VISIBLE : View.GONE);
        saleText.setVisibility(withSalePrice ? View.VISIBLE : View.GONE);
        textView10.setVisibility(withSalePrice ? View.VISIBLE : View.GONE);
        costText.setVisibility(withCost ? View.VISIBLE : View.GONE);
        textView8.setVisibility(withCost ? View.VISIBLE : View.GONE);
        descripcionText.setVisibility(withDescription ? View.VISIBLE : View.GONE);
        textView11.setVisibility(withPrice ? View.VISIBLE : View.GONE);
        decuentoText.setVisibility(withPrice ? View.VISIBLE : View.GONE);

        // Without images the box loses 90 points: two-column boxes are 190 tall with images and
        // 100 without.
        int imgHeight;
        if (withImage) {
            imgHeight = 0;
        } else {
            imgHeight = -90;
        }
        if (twoColumns) {
            int containerHeight = 190 + imgHeight;
            container.measure(280, containerHeight);
            container.layout(0, 0, 280, containerHeight);
        } else {
            container.measure(575, 180);
            container.layout(0, 0, 575, 180);
        }
        // true means the next two-column item goes in the left slot.
        boolean isLeft = twoColumns;

        // Row step is the box height plus a 10-point gap in two columns (200 or 110), and 190 for
        // the 180-tall single-column box.
        int containerHeight;
        if (twoColumns) {
            containerHeight = 200 + imgHeight;
        } else {
            containerHeight = 190;
        }

        // These locals shadow the fields and read the format and currency from the current
        // settings.
        FormatoDecimal formatoDecimal = new FormatoDecimal(AppConfig.getTipoFormato(this.context));
        String currencySymbol = AppConfig.getSimboloMoneda(this.context);
        this.paint.setTextSize(16);

        // Placeholder drawn when a product has no stored image or images are turned off.
        Bitmap b1 = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.ic_view_list_gray_24dp);
        for (ProductoByCategoria productoByCategoria : data) {       //Loop to populate the PDF with product Information
            Categoria categoria = productoByCategoria.categoria;
            ArrayList<Producto> productos = productoByCategoria.productos;

            if (categoria.getTag() != null && (boolean) categoria.getTag()) {
                // Category titles appear only when there is more than one category. With a single
                // category, its products follow the header directly and noZero is applied per
                // product only.
                if (data.size() > 1) {
                    // Skip a category whose products all have a quantity of 0 or less, so no empty
                    // heading appears.
                    if (noZero) {
                        boolean hasStock = false;
                        for (Producto it : productos) {
                            if (it.getCantidad() > 0) {
                                hasStock = true;
                                break;
                            }
                        }
                        if (!hasStock) {
                            continue;
                        }
                    }
                    // A left-column item is pending: close its row before the category title
                    if (twoColumns && !isLeft) {
                        this.cursorY += containerHeight;
                        isLeft = true;
                        // Break here if the title plus a full box would cross the 842 bottom. The
                        // text size + 20 reserves room for the title line.
                        if (this.cursorY > 842 - containerHeight - (this.paint.getTextSize() + 20)) {
                            this.document.finishPage(this.page);
                            this.page = this.document.startPage(this.pageInfo);
                            this.cursorY = 0;
                            this.canvas = this.page.getCanvas();
                        }
                    }

                    this.cursorY = (int) DatePickerHelper.a(this.paint, 20, this.cursorY);
                    this.startNewPageIfFull();
                    this.canvas.drawText(categoria.getNombre(), 30, this.cursorY, this.paint);
                    this.cursorY += this.paint.getTextSize() + 5;
                }

                for (Producto producto : productos) {
                    if (noZero) {
                        // A product is left out when its quantity is below 1, for example 0.5.
                        if (producto.getCantidad() < 1) {
                            continue;
                        }
                    }
                    if (producto.tag == null || (!((boolean) producto.tag))) {
                        continue;
                    }

                    if (productImage != null) {
                        if (withImage) {
                            Bitmap itemImage = ToolsImage.loadImage(this.context, "items", producto.getUrlEncodedKey());
                            if (itemImage != null) {
                                productImage.setImageBitmap(itemImage);
                            } else {
                                productImage.setImageBitmap(b1);
                            }
                        } else {
                            productImage.setImageBitmap(b1);
                        }
                    }
                    keyText.setText(producto.getKey());
                    nombreText.setText(producto.getNombre());
                    quantityText.setText(formatoDecimal.format.format(producto.getCantidad()));
                    saleText.setText(currencySymbol + formatoDecimal.format.format(producto.getPVenta()));
                    costText.setText(currencySymbol + formatoDecimal.format.format(producto.getPCompra()));
                    descripcionText.setText(producto.getDescripcion());
                    // Shows the lowest of the sale price and every entry in the price list. For a
                    // sale price of 10 with [9.5, 12], 9.5 is shown. If parsing throws, the lowest
                    // value found so far is used.
                    if (withPrice) {
                        float price = producto.getPVenta();

                        try {
                            JSONArray jArray = new JSONArray(producto.getPreciosVentaJson());
                            for (int index = 0; index < jArray.length(); index++) {
                                if ((float) jArray.getDouble(index) < price) {
                                    price = (float) jArray.getDouble(index);
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ViewHelper.setTextConcat(currencySymbol, formatoDecimal.format.format(price), decuentoText);

                    }

                    this.canvas.save();
                    // Translate and draw the item view onto the PDF's Canvas.
                    if (twoColumns) {
                        // The left slot is at x 10 and the right slot at x 306 (306 + 280 = 586,
                        // inside 595). The cursor moves down only after the right item, so a pair
                        // shares one row.
                        if (isLeft) {
                            canvas.translate(10, this.cursorY);
                            isLeft = false;
                        } else {
                            canvas.translate(306, this.cursorY);
                            this.cursorY += containerHeight;
                            isLeft = true;
                        }
                    } else {
                        canvas.translate(10, this.cursorY);
                        this.cursorY += containerHeight;
                    }
                    container.draw(canvas);
                    this.canvas.restore();

                    // In two columns this check only triggers after a right item, because a left
                    // item leaves the cursor unchanged. The new page starts 30 points down.
                    if (this.cursorY > (842 - containerHeight)) {
                        this.document.finishPage(this.page);
                        this.page = this.document.startPage(this.pageInfo);
                        this.cursorY = 30;
                        this.canvas = this.page.getCanvas();

                    }
                }
            }
        }

        String fileName = DatePickerHelper.t(this.document, this.page).append(this.context.getString(R.string.title_file_report)).append(".pdf").toString();
        return this.writeDocument(fileName);
    }

    /**
     * Summary table by category for the given dates, with one 20-point row per entry: a name
     * column 335 wide, then sales and profit columns 100 wide each.
     */
    public final void generateCategoryReport(String startDate, String endDate, List<CategoriaController.CategoriaInfo> resumen) throws IOException {
        this.cursorY = 90;
        String negocioName = AppConfig.getNegocio(this.context);

        this.pageInfo = DatePickerHelper.e(595, 842, 1);
        this.page = this.document.startPage(this.pageInfo);
        this.canvas = this.page.getCanvas();
        if (!negocioName.equals("")) {
            if (negocioName.length() < 32) {
                this.paint.setTextSize(20);
                this.paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                this.canvas.drawText(negocioName, 30, this.cursorY, this.paint);
                this.cursorY = (int) DatePickerHelper.a(this.paint, 20, this.cursorY);

                this.paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            } else {
                TextView nameView = DatePickerHelper.g(this.context, negocioName, 0, 17, Color.BLACK);
                nameView.setTypeface(null, Typeface.BOLD);
                nameView.layout(0, 0, 350, 45);
                this.canvas.save();
                // Translate and draw the TextView's Canvas onto the PDF's Canvas.
                this.canvas.translate(30, this.cursorY - 10);
                nameView.draw(this.canvas);
                this.canvas.restore();
                this.cursorY += 65;
            }
        }
        Bitmap logoImage = ToolsImage.loadImage(this.context, "logo", "logo");
        if (logoImage != null) {
            View logoView = DatePickerHelper.f(this.context, logoImage);
            logoView.layout(0, 0, 100, 100);

            this.canvas.save();
            // Translate and draw the ImageView's Canvas onto the PDF's Canvas.
            this.canvas.translate(435, 60);
            logoView.draw(this.canvas);
            this.canvas.restore();

            this.cursorY += 60;
        }
        this.paint.setTextSize(14);
        String dates =
                this.context.getString(R.string.label_from) + ": " + startDate +
                        "       " + this.context.getString(R.string.label_to) +
                        ": " + endDate;
        canvas.drawText(dates, 30, this.cursorY, this.paint);
        this.cursorY = (int) DatePickerHelper.a(this.paint, 10, this.cursorY);
        this.paint.setTextSize(12);
        canvas.drawText(this.context.getString(R.string.summary_report_title), 30, this.cursorY, this.paint);
        this.cursorY = (int) DatePickerHelper.a(this.paint, 10, this.cursorY);

        // Column x positions are 30, 365 and 465; the table ends at 565.
        int[] columnSizes = {335, 100};
        if (resumen != null) {
            if (resumen.size() > 0) {
                this.paint.setTextSize(9.5f);
                drawCell(this.canvas, columnSizes[0], this.context.getString(R.string.category_expandable_text).toUpperCase(), 30, this.cursorY, 1);
                drawCell(this.canvas, columnSizes[1], (this.context.getString(R.string.category_expandable_sales).toUpperCase()) + "(" + this.currencySymbol + ")", 30 + columnSizes[0], this.cursorY, 3);
                drawCell(this.canvas, columnSizes[1], (this.context.getString(R.string.category_expandable_profit).toUpperCase()) + "(" + this.currencySymbol + ")", 30 + columnSizes[0] + columnSizes[1], this.cursorY, 3);
                this.cursorY += 20;
                this.paint.setTextSize(8.5f);
                for (CategoriaController.CategoriaInfo item : resumen) {
                    this.startNewPageIfFull();
                    // Entries with no name are labelled with the category_key_null text.
                    drawCell(this.canvas, columnSizes[0], item.nombre != null ? item.nombre : this.context.getString(R.string.category_key_null), 30, this.cursorY, 1);
                    drawCell(this.canvas, columnSizes[1], this.decimalFormat.format.format(item.ventas), 30 + columnSizes[0], this.cursorY, 3);
                    drawCell(this.canvas, columnSizes[1], this.decimalFormat.format.format(item.ganancia), 30 + columnSizes[0] + columnSizes[1], this.cursorY, 3);
                    this.cursorY += 20;
                }
            }
        }

        String fileName = DatePickerHelper.t(this.document, this.page).append(this.context.getString(R.string.title_file_summary)).append(".pdf").toString();
        File file = this.writeDocument(fileName);
        this.showPdfDialog(file);
    }

    /**
     * Starts a new page once the cursor passes 782, which is 60 points above the 842 bottom and
     * leaves room for a 20-point row. The new page reuses pageInfo and starts 30 points down.
     */
    public final void startNewPageIfFull() {
        if (this.cursorY > 782) {
            this.document.finishPage(this.page);
            this.page = this.document.startPage(this.pageInfo);
            this.cursorY = 30;
            this.canvas = this.page.getCanvas();
        }
    }

}
