package com.solsavel.minegocio.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfDocument;
import android.os.Environment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.EmpleadoController;
import com.solsavel.minegocio.modelo.EtiquetaController;
import com.solsavel.minegocio.modelo.FormaPago;
import com.solsavel.minegocio.view.AdSimpleMediumView;

import java.io.File;
import java.io.IOException;
import java.util.List;

import unnamed.CalendarFactory;
import unnamed.DatePickerHelper;
import unnamed.DismissRefresher;
import unnamed.PdfShareClickListener;

/**
 * Draws reports onto the shared PdfDocument using a moving vertical cursor. Every build method
 * overwrites pageInfo, page, canvas and cursorY, so only one report can be under construction at a
 * time.
 */
public class ReportePDF {

    // ════════════════════════════════════════════════════════════════
    // FIELDS
    // ════════════════════════════════════════════════════════════════

    public final    Context          context;
    public final    PdfDocument      document;
    public final    Paint            paint;
    public final    Paint            strokePaint;
    public final    TextPaint        textPaint;
    public final    String           currencySymbol;
    public final    FormatoDecimal   decimalFormat;

    /**
     * Drawing state for the current page. cursorY is the y of the next content: drawText treats it
     * as a baseline, while drawLayout treats it as the top edge of the layout.
     */
    public PdfDocument.PageInfo pageInfo;
    public PdfDocument.Page     page;
    public Canvas               canvas;
    public int                  cursorY;

    // ════════════════════════════════════════════════════════════════
    // DIÁLOGO DE COMPARTIR
    // ════════════════════════════════════════════════════════════════

    public final void showShareDialog(File file, String title, String shareSubject, String shareMessage,
                                      String shareExtra) {
        // Builds the share dialog for an already written file. The dialog is shown only at the
        // end, after every control has been configured.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(2131493256, null, false);
        builder.setView(view);
        Dialog dialog = builder.create();
        ImageView animationView = (ImageView) view.findViewById(2131296924);
        RadioGroup formatGroup = (RadioGroup) view.findViewById(2131297513);
        ImageView fileButton = (ImageView) view.findViewById(2131296573);
        ImageView documentsButton = (ImageView) view.findViewById(2131296457);
        ImageView formatOptionView = (ImageView) view.findViewById(2131296522);
        TextView filePathText = (TextView) view.findViewById(2131297232);
        TextView documentsPathText = (TextView) view.findViewById(2131297064);
        ImageView shareButton = (ImageView) view.findViewById(2131296487);
        TextView shareLabel = (TextView) view.findViewById(2131297011);
        ((TextView) view.findViewById(2131297117)).setText(title);
        // The stored file type defaults to 10 when the key has never been written. Any value other
        // than 20 or 30 takes the last branch below.
        int fileType = context.getSharedPreferences("config", Context.MODE_PRIVATE).getInt("tipo_file_recibo", 10);
        AdSimpleMediumView adView;
        // When ad-free, the ad container is hidden and adView stays null. The show listener relies
        // on that null to skip the ad.
        if (SystemConfig.isAdFree(context)) {
            View adContainer = view.findViewById(2131297788);
            if (adContainer != null) {
                adContainer.setVisibility(View.GONE);
            }
            adView = null;
        } else {
            adView = (AdSimpleMediumView) view.findViewById(2131296333);
        }
        // check() runs before the change listener is attached further down, so it fires nothing.
        // The visibility of each control must therefore be set here by hand to match the checked
        // radio.
        if (fileType == 20) {
            formatGroup.check(2131297519);
            fileButton.setVisibility(View.GONE);
            filePathText.setVisibility(View.GONE);
            formatOptionView.setVisibility(View.GONE);
        } else if (fileType == 30) {
            formatGroup.check(2131297525);
            fileButton.setVisibility(View.GONE);
            filePathText.setVisibility(View.GONE);
            documentsButton.setVisibility(View.GONE);
            documentsPathText.setVisibility(View.GONE);
            formatOptionView.setVisibility(View.VISIBLE);
        } else {
            formatGroup.check(2131297522);
            documentsButton.setVisibility(View.GONE);
            documentsPathText.setVisibility(View.GONE);
            formatOptionView.setVisibility(View.GONE);
        }
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Muestra el anuncio una vez visible el diálogo
                if (adView != null) {
                    adView.setVisibility(View.VISIBLE);
                }
            }
        });
        // getExternalFilesDir returns null when shared storage is unavailable, and the documents
        // path text then keeps its layout value. mkdirs results are ignored, so an existing folder
        // is fine.
        File externalFilesDir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        if (externalFilesDir != null) {
            externalFilesDir.mkdirs();
            File documentsDir = new File(externalFilesDir, context.getString(2131886649));
            documentsDir.mkdirs();
            documentsPathText.setText(documentsDir.getAbsolutePath());
        }
        filePathText.setText(file.getAbsolutePath());
        // One listener serves every share control. The app buttons below differ only by the
        // package name stored in their tag.
        PdfShareClickListener shareListener =
                new PdfShareClickListener(this, file, formatGroup, shareSubject, shareMessage, shareExtra);
        fileButton.setOnClickListener(shareListener);
        documentsButton.setOnClickListener(shareListener);
        shareLabel.setOnClickListener(shareListener);
        shareButton.setOnClickListener(shareListener);
        dialog.setOnDismissListener(new DismissRefresher(4, this));

        // Cada botón sólo se muestra si la aplicación correspondiente está instalada
        ImageButton whatsappButton = (ImageButton) view.findViewById(2131296496);
        // getApplicationIcon throws when the package is not installed. Each app button is
        // therefore tagged and wired only on success, and hidden otherwise.
        try {
            Drawable applicationIcon = context.getPackageManager().getApplicationIcon("com.whatsapp");
            whatsappButton.setTag("com.whatsapp");
            whatsappButton.setImageDrawable(applicationIcon);
            whatsappButton.setOnClickListener(shareListener);
            Log.d("traza", "whats");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("traza", "whats cath");
            whatsappButton.setVisibility(View.GONE);
        }
        ImageButton whatsappBusinessButton = (ImageButton) view.findViewById(2131296497);
        try {
            Drawable applicationIcon = context.getPackageManager().getApplicationIcon("com.whatsapp.w4b");
            whatsappBusinessButton.setTag("com.whatsapp.w4b");
            whatsappBusinessButton.setImageDrawable(applicationIcon);
            whatsappBusinessButton.setOnClickListener(shareListener);
            Log.d("traza", "whats");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("traza", "whats cath");
            whatsappBusinessButton.setVisibility(View.GONE);
        }
        ImageButton messengerButton = (ImageButton) view.findViewById(2131296467);
        try {
            // The tag is set only after the icon lookup succeeds, so a null tag later means this
            // package is missing.
            messengerButton.setImageDrawable(context.getPackageManager().getApplicationIcon("com.facebook.orca"));
            messengerButton.setTag("com.facebook.orca");
            messengerButton.setOnClickListener(shareListener);
            // Initially hidden only when the stored type is exactly 10.
            messengerButton.setVisibility(fileType == 10 ? View.GONE : View.VISIBLE);
            Log.d("traza", "messen");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("traza", "messen cath");
            messengerButton.setVisibility(View.GONE);
        }
        ImageButton gmailButton = (ImageButton) view.findViewById(2131296452);
        try {
            Drawable applicationIcon = context.getPackageManager().getApplicationIcon("com.google.android.gm");
            gmailButton.setTag("com.google.android.gm");
            gmailButton.setImageDrawable(applicationIcon);
            gmailButton.setOnClickListener(shareListener);
            Log.d("traza", "gmail");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("traza", "whats gmail");
            gmailButton.setVisibility(View.GONE);
        }
        ImageView printerButton = (ImageView) view.findViewById(2131296476);
        // Falls back to the second package if the first is absent. The button is hidden only when
        // neither is installed, and its tag records which one was found.
        try {
            Drawable applicationIcon = context.getPackageManager().getApplicationIcon("ru.a402d.rawbtprinter");
            printerButton.setTag("ru.a402d.rawbtprinter");
            printerButton.setImageDrawable(applicationIcon);
            printerButton.setOnClickListener(shareListener);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                Drawable applicationIcon = context.getPackageManager().getApplicationIcon("com.dynamixsoftware.printershare");
                printerButton.setTag("com.dynamixsoftware.printershare");
                printerButton.setImageDrawable(applicationIcon);
                printerButton.setOnClickListener(shareListener);
            } catch (Exception e2) {
                e2.printStackTrace();
                printerButton.setVisibility(View.GONE);
            }
        }
        ImageView telegramButton = (ImageView) view.findViewById(2131296490);
        try {
            Drawable applicationIcon = context.getPackageManager().getApplicationIcon("org.telegram.messenger");
            telegramButton.setTag("org.telegram.messenger");
            telegramButton.setImageDrawable(applicationIcon);
            telegramButton.setOnClickListener(shareListener);
            Log.d("traza", "telegram");
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("traza", "telegram cath");
            telegramButton.setVisibility(View.GONE);
        }
        // Attached after the initial check() so the manual setup above is not repeated or
        // overridden on open.
        formatGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Ajusta las opciones visibles según el formato elegido
                if (checkedId == 2131297519) {
                    fileButton.setVisibility(View.GONE);
                    filePathText.setVisibility(View.GONE);
                    documentsButton.setVisibility(View.VISIBLE);
                    documentsPathText.setVisibility(View.VISIBLE);
                    formatOptionView.setVisibility(View.GONE);
                } else if (checkedId == 2131297525) {
                    fileButton.setVisibility(View.GONE);
                    filePathText.setVisibility(View.GONE);
                    documentsButton.setVisibility(View.GONE);
                    documentsPathText.setVisibility(View.GONE);
                    formatOptionView.setVisibility(View.VISIBLE);
                } else {
                    fileButton.setVisibility(View.VISIBLE);
                    filePathText.setVisibility(View.VISIBLE);
                    documentsButton.setVisibility(View.GONE);
                    documentsPathText.setVisibility(View.GONE);
                    formatOptionView.setVisibility(View.GONE);
                }
                // Only a button whose package was found carries a tag, so a format change never
                // reveals this button when its app is missing.
                if (messengerButton.getTag() != null) {
                    messengerButton.setVisibility(checkedId == 2131297522 ? View.GONE : View.VISIBLE);
                }
            }
        });
        // The layout may yield either animated drawable class. Any failure is swallowed so the
        // dialog still opens.
        try {
            Drawable drawable = animationView.getDrawable();
            if (drawable instanceof AnimatedVectorDrawableCompat) {
                ((AnimatedVectorDrawableCompat) drawable).start();
                Log.d("traza", "AnimatedVectorDrawableCompat");
            } else if (drawable instanceof AnimatedVectorDrawable) {
                ((AnimatedVectorDrawable) drawable).start();
                Log.d("traza", "AnimatedVectorDrawable");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.show();
    }

    // ════════════════════════════════════════════════════════════════
    // HELPERS INTERNOS
    // ════════════════════════════════════════════════════════════════

    /** Dibuja una línea negra entre dos puntos */
    public final void drawLine(float startX, float startY, float stopX, float stopY) {
        Paint p = new Paint();
        p.setColor(Color.BLACK);
        p.setStrokeWidth(1f);
        canvas.drawLine(startX, startY, stopX, stopY, p);
    }

    /**
     * save/translate/restore keeps the translation from leaking into later drawing. Advancing
     * cursorY by the layout height makes consecutive layouts stack.
     */
    public final void drawLayout(float x, StaticLayout sl) {
        canvas.save();
        canvas.translate(x, cursorY);
        sl.draw(canvas);
        cursorY += sl.getHeight();
        canvas.restore();
    }

    /**
     * With advance false the cursor stays put, so the next drawing starts at the same y.
     */
    public final void drawLayoutMaybeAdvance(float x, StaticLayout sl, boolean advance) {
        canvas.save();
        canvas.translate(x, cursorY);
        sl.draw(canvas);
        if (advance) cursorY += sl.getHeight();
        canvas.restore();
    }

    // ════════════════════════════════════════════════════════════════
    // REPORTES POR TIPO
    // ════════════════════════════════════════════════════════════════

    public final void buildEmployeeReport(String dateLabel, String rangeType,
                                          List<EmpleadoController.EmpleadoInfo> listaEmpleados)
            throws IOException {

        // Starting baseline for the header. Every report resets it because the cursor field is
        // shared.
        cursorY = 90;

        String nombreNegocio = AppConfig.getNegocio(context);
        pageInfo = DatePickerHelper.createPageInfo(595, 842, 1);
        page      = document.startPage(pageInfo);
        canvas    = page.getCanvas();

        // ── Cabecera ──────────────────────────────────────────────
        if (!nombreNegocio.equals("")) {
            // Names under 32 characters are drawn with drawText, which does not wrap. Longer names
            // go through a TextView laid out 350 wide and 45 tall, so they wrap inside that box.
            if (nombreNegocio.length() < 32) {
                paint.setTextSize(20f);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                canvas.drawText(nombreNegocio, 30, cursorY, paint);
                cursorY = (int) DatePickerHelper.nextLine(paint, 20, cursorY);
                // Restores the normal face so the rest of the page is not bold.
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            } else {
                TextView tv = DatePickerHelper.createTextView(context, nombreNegocio, 0, 17f, Color.BLACK);
                tv.setTypeface(null, Typeface.BOLD);
                tv.layout(0, 0, 350, 45);
                canvas.save();
                // drawText positions by baseline while a view draws from its top edge, so the box
                // is lifted 10 above the current baseline.
                canvas.translate(30, cursorY - 10f);
                tv.draw(canvas);
                canvas.restore();
                // Reserves the 45-high box plus 20 of spacing, 65 in total.
                cursorY += 45 + 20;
            }
        }

        Bitmap logoBitmap = ToolsImage.loadImage(context, "logo", "logo");
        if (logoBitmap != null) {
            View divLogo = DatePickerHelper.createImageView(context, logoBitmap);
            divLogo.layout(0, 0, 100, 100);
            canvas.save();
            // The logo sits at a fixed spot, x 435 to 535 and y 60 to 160, regardless of cursorY.
            // The 60 added below only pushes later text down.
            canvas.translate(435, 60);
            divLogo.draw(canvas);
            canvas.restore();
            cursorY += 60;
        }

        paint.setTextSize(14f);
        canvas.drawText(DatePickerHelper.concatThree(CalendarFactory.concatFive(context.getString(R.string.text_fecha),
                        ": ", dateLabel, "       ",
                        context.getString(R.string.scrtm_filtro_tiempo)),
                ": ", rangeType), 30, cursorY, paint);
        cursorY = (int) DatePickerHelper.nextLine(paint, 10, cursorY);

        paint.setTextSize(12f);
        canvas.drawText(context.getString(R.string.title_reporte_empleados), 30, cursorY, paint);
        cursorY = (int) DatePickerHelper.nextLine(paint, 10, cursorY);

        // ── Definición de columnas ────────────────────────────────
        final int[] colWidth = {185, 150, 50};  // nombre | etiqueta | asis | fal | ret | pagos
        final int   colRemain = colWidth[2];

        // A null or empty list still yields a page with the header and title and still writes the
        // file. Only the table is skipped.
        if (listaEmpleados != null && listaEmpleados.size() > 0) {

            paint.setTextSize(6.5f);
            drawCell(canvas, colWidth[0], context.getString(R.string.text_nombre).toUpperCase(),           30,                                  cursorY, 1);
            drawCell(canvas, colWidth[1], context.getString(R.string.button_etiqueta).toUpperCase(),        30 + colWidth[0],                    cursorY, 1);
            drawCell(canvas, colRemain,   context.getString(R.string.text_asistencias).toUpperCase(),       30 + colWidth[0] + colWidth[1],      cursorY, 3);
            drawCell(canvas, colRemain,   context.getString(R.string.text_faltas).toUpperCase(),            30 + colWidth[0] + colWidth[1] + colRemain, cursorY, 3);
            drawCell(canvas, colRemain,   context.getString(R.string.title_retardos).toUpperCase(),         30 + colWidth[0] + colWidth[1] + colRemain * 2, cursorY, 3);
            drawCell(canvas, colRemain,   CalendarFactory.concatFour(context.getString(R.string.title_dias_a_pagar).toUpperCase(),
                            "(", currencySymbol, ")"),                                                      30 + colWidth[0] + colWidth[1] + colRemain * 3, cursorY, 3);

            cursorY += 20;
            paint.setTextSize(7f);

            for (EmpleadoController.EmpleadoInfo empleado : listaEmpleados) {

                // canvas is read from the field again for each row, so a page replacement made
                // here is used by the cells that follow.
                startNewPageIfFull();

                drawCell(canvas, colWidth[0], empleado.nombre,                                   30,                               cursorY, 1);
                // Null or blank labels print a placeholder string instead of an empty cell.
                drawCell(canvas, colWidth[1], empleado.etiqueta == null || ValidarInput.isBlank(empleado.etiqueta) ?
                                context.getString(R.string.msg_sin_etiquetar) : empleado.etiqueta,  30 + colWidth[0],           cursorY, 1);
                drawCell(canvas, colRemain,   decimalFormat.format.format(empleado.asistencias), 30 + colWidth[0] + colWidth[1],  cursorY, 3);
                drawCell(canvas, colRemain,   decimalFormat.format.format(empleado.faltas),      30 + colWidth[0] + colWidth[1] + colRemain, cursorY, 3);
                drawCell(canvas, colRemain,   decimalFormat.format.format(empleado.retardos),    30 + colWidth[0] + colWidth[1] + colRemain * 2, cursorY, 3);
                drawCell(canvas, colRemain,   decimalFormat.format.format(empleado.pagos),       30 + colWidth[0] + colWidth[1] + colRemain * 3, cursorY, 3);

                // Rows use a fixed step of 20, whatever the text size.
                cursorY += 20;
            }
        }

        // Argument evaluation runs finishPage before createFile and writeDocument, and PdfDocument
        // cannot be written while a page is still open. The file name is the text returned by
        // finishPage, plus a report-specific string, plus ".pdf".
        writeDocument(createFile(DatePickerHelper.finishPage(document, page)
                .append(context.getString(2131886466))
                .append(".pdf").toString()));
    }

    /**
     * Same header and paging flow as the employee report, with one row per label.
     */
    public final void buildLabelReport(String dateLabel, String rangeType,
                                       List<EtiquetaController.EtiquetaInfo> listaEtiquetas)
            throws IOException {

        cursorY = 90;

        String nombreNegocio = AppConfig.getNegocio(context);
        pageInfo = DatePickerHelper.createPageInfo(595, 842, 1);
        page      = document.startPage(pageInfo);
        canvas    = page.getCanvas();

        // ── Cabecera ──────────────────────────────────────────────
        if (!nombreNegocio.equals("")) {
            if (nombreNegocio.length() < 32) {
                paint.setTextSize(20f);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                canvas.drawText(nombreNegocio, 30, cursorY, paint);
                cursorY = (int) DatePickerHelper.nextLine(paint, 20, cursorY);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            } else {
                TextView tv = DatePickerHelper.createTextView(context, nombreNegocio, 0, 17f, Color.BLACK);
                tv.setTypeface(null, Typeface.BOLD);
                tv.layout(0, 0, 350, 45);
                canvas.save();
                canvas.translate(30, cursorY - 10f);
                tv.draw(canvas);
                canvas.restore();
                cursorY += 45 + 20;
            }
        }

        Bitmap logoBitmap = ToolsImage.loadImage(context, "logo", "logo");
        if (logoBitmap != null) {
            View divLogo = DatePickerHelper.createImageView(context, logoBitmap);
            divLogo.layout(0, 0, 100, 100);
            canvas.save();
            canvas.translate(435, 60);
            divLogo.draw(canvas);
            canvas.restore();
            cursorY += 60;
        }

        paint.setTextSize(14f);
        canvas.drawText(DatePickerHelper.concatThree(CalendarFactory.concatFive(context.getString(R.string.text_fecha),
                        ": ", dateLabel, "       ",
                        context.getString(R.string.scrtm_filtro_tiempo)),
                ": ", rangeType), 30, cursorY, paint);
        cursorY = (int) DatePickerHelper.nextLine(paint, 10, cursorY);

        paint.setTextSize(12f);
        canvas.drawText(context.getString(R.string.title_reporte_etiquetas), 30, cursorY, paint);
        cursorY = (int) DatePickerHelper.nextLine(paint, 10, cursorY);

        // ── Definición de columnas ────────────────────────────────
        final int[] colWidth = {295, 80};  // nombre | cantidad | ventas | ganancia
        final int   colRemain = colWidth[1];

        if (listaEtiquetas != null && listaEtiquetas.size() > 0) {

            paint.setTextSize(9f);
            drawCell(canvas, colWidth[0], context.getString(R.string.text_nombre).toUpperCase(),              30,                                  cursorY, 1);
            drawCell(canvas, colRemain,   "" + context.getString(R.string.text_cantidad).toUpperCase(),       30 + colWidth[0],                    cursorY, 3);
            drawCell(canvas, colRemain,   CalendarFactory.concatFour(context.getString(R.string.screm_ventas).toUpperCase(),
                    "(", currencySymbol, ")"),                                                                 30 + colWidth[0] + colWidth[1],      cursorY, 3);
            drawCell(canvas, colRemain,   CalendarFactory.concatFour(context.getString(R.string.scrce_ganados).toUpperCase(),
                    "(", currencySymbol, ")"),                                                                 30 + colWidth[0] + colWidth[1] + colRemain, cursorY, 3);

            cursorY += 20;
            paint.setTextSize(8f);

            for (EtiquetaController.EtiquetaInfo etiqueta : listaEtiquetas) {

                startNewPageIfFull();

                // Null or blank label names print a placeholder string.
                drawCell(canvas, colWidth[0], etiqueta.etiqueta != null && !ValidarInput.isBlank(etiqueta.etiqueta) ?
                                etiqueta.etiqueta : context.getString(2131887173),             30,                              cursorY, 1);
                drawCell(canvas, colRemain, decimalFormat.format.format(etiqueta.cantidad),         30 + colWidth[0],               cursorY, 3);
                drawCell(canvas, colRemain, decimalFormat.format.format(etiqueta.ventas),           30 + colWidth[0] + colWidth[1], cursorY, 3);
                drawCell(canvas, colRemain, decimalFormat.format.format(etiqueta.ganancia),         30 + colWidth[0] + colWidth[1] + colRemain, cursorY, 3);

                cursorY += 20;
            }
        }

        // finishPage runs before the document is written, and its text begins the file name.
        writeDocument(createFile(DatePickerHelper.finishPage(document, page)
                .append(context.getString(2131886525))
                .append(".pdf").toString()));
    }

    /**
     * Same header and paging flow as the employee report, with one row per payment method.
     */
    public final void buildPaymentReport(String dateLabel, String rangeType,
                                         List<FormaPago> listaFormaPago)
            throws IOException {

        cursorY = 90;

        String nombreNegocio = AppConfig.getNegocio(context);
        pageInfo = DatePickerHelper.createPageInfo(595, 842, 1);
        page      = document.startPage(pageInfo);
        canvas    = page.getCanvas();

        // ── Cabecera ──────────────────────────────────────────────
        if (!nombreNegocio.equals("")) {
            if (nombreNegocio.length() < 32) {
                paint.setTextSize(20f);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
                canvas.drawText(nombreNegocio, 30, cursorY, paint);
                cursorY = (int) DatePickerHelper.nextLine(paint, 20, cursorY);
                paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            } else {
                TextView tv = DatePickerHelper.createTextView(context, nombreNegocio, 0, 17f, Color.BLACK);
                tv.setTypeface(null, Typeface.BOLD);
                tv.layout(0, 0, 350, 45);
                canvas.save();
                canvas.translate(30, cursorY - 10f);
                tv.draw(canvas);
                canvas.restore();
                cursorY += 45 + 20;
            }
        }

        Bitmap logoBitmap = ToolsImage.loadImage(context, "logo", "logo");
        if (logoBitmap != null) {
            View divLogo = DatePickerHelper.createImageView(context, logoBitmap);
            divLogo.layout(0, 0, 100, 100);
            canvas.save();
            canvas.translate(435, 60);
            divLogo.draw(canvas);
            canvas.restore();
            cursorY += 60;
        }

        paint.setTextSize(14f);
        canvas.drawText(DatePickerHelper.concatThree(CalendarFactory.concatFive(context.getString(R.string.text_fecha),
                        ": ", dateLabel, "       ",
                        context.getString(R.string.scrtm_filtro_tiempo)),
                ": ", rangeType), 30, cursorY, paint);
        cursorY = (int) DatePickerHelper.nextLine(paint, 10, cursorY);

        paint.setTextSize(12f);
        canvas.drawText(context.getString(R.string.title_tipo_pago), 30, cursorY, paint);
        cursorY = (int) DatePickerHelper.nextLine(paint, 10, cursorY);

        // ── Definición de columnas ────────────────────────────────
        final int[] colWidth = {135, 80};  // nombre | ventas | compras | ingresos | gastos | balance
        final int   colRemain = colWidth[1];

        if (listaFormaPago != null && listaFormaPago.size() > 0) {

            paint.setTextSize(8f);
            drawCell(canvas, colWidth[0], context.getString(R.string.text_nombre).toUpperCase(),             30,                                  cursorY, 1);
            drawCell(canvas, colRemain,   CalendarFactory.concatFour(context.getString(R.string.screm_ventas).toUpperCase(),
                    "(", currencySymbol, ")"),                                                                30 + colWidth[0],                    cursorY, 3);
            drawCell(canvas, colRemain,   CalendarFactory.concatFour(context.getString(R.string.title_nav_compras).toUpperCase(), "(", currencySymbol, ")"), 30 + colWidth[0] + colWidth[1], cursorY, 3);
            drawCell(canvas, colRemain,   CalendarFactory.concatFour(context.getString(R.string.title_nav_ingresos).toUpperCase(), "(", currencySymbol, ")"), 30 + colWidth[0] + colWidth[1] * 2, cursorY, 3);
            drawCell(canvas, colRemain,   CalendarFactory.concatFour(context.getString(R.string.text_gastos).toUpperCase(), "(", currencySymbol, ")"), 30 + colWidth[0] + colWidth[1] * 3, cursorY, 3);
            drawCell(canvas, colRemain,   CalendarFactory.concatFour(context.getString(R.string.text_balance).toUpperCase(), "(", currencySymbol, ")"), 30 + colWidth[0] + colWidth[1] * 4, cursorY, 3);

            cursorY += 20;
            paint.setTextSize(8f);

            for (FormaPago formaPago : listaFormaPago) {

                startNewPageIfFull();

                drawCell(canvas, colWidth[0], formaPago.getNombre(),                                                                                 30,                              cursorY, 1);
                // A null sales, purchases, income or expenses total prints as 0.
                drawCell(canvas, colRemain,   decimalFormat.format.format(formaPago.getVentas()   == null ? 0.0 : formaPago.getVentas()),            30 + colWidth[0],           cursorY, 3);
                drawCell(canvas, colRemain,   decimalFormat.format.format(formaPago.getCompras() == null ? 0.0 : formaPago.getCompras()),            30 + colWidth[0] + colWidth[1],     cursorY, 3);
                drawCell(canvas, colRemain,   decimalFormat.format.format(formaPago.getIngresos() == null ? 0.0 : formaPago.getIngresos()),          30 + colWidth[0] + colWidth[1] * 2, cursorY, 3);
                drawCell(canvas, colRemain,   decimalFormat.format.format(formaPago.getGastos()   == null ? 0.0 : formaPago.getGastos()),            30 + colWidth[0] + colWidth[1] * 3, cursorY, 3);
                drawCell(canvas, colRemain,   decimalFormat.format.format(formaPago.getBalance()),                                                   30 + colWidth[0] + colWidth[1] * 4, cursorY, 3);

                cursorY += 20;
            }
        }

        // finishPage runs before the document is written, and its text begins the file name.
        writeDocument(createFile(DatePickerHelper.finishPage(document, page)
                .append(context.getString(2131886578))
                .append(".pdf").toString()));
    }

}
