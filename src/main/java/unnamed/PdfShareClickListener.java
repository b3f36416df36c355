/*
 * Click handler for a PDF report's action buttons. Depending on the button pressed, it opens the
 * file in a viewer, offers its rendered images, or shares it. For share buttons the checked radio
 * option picks the format: rendered images, plain text (the WhatsApp buttons use a web link), or
 * otherwise the PDF itself. Files leave the app only as FileProvider content URIs. When a button
 * has a tag, the tag is used as the package that the share intent targets.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.util.IntentComun;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ReportePDF;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public final class PdfShareClickListener implements View.OnClickListener {
    public final ReportePDF report;
    public final File file;
    public final RadioGroup radioGroup;
    public final String email;
    public final String phone;
    public final String text;

    public PdfShareClickListener(ReportePDF report, File file, RadioGroup radioGroup, String email, String phone, String text) {
        this.report = report;
        this.file = file;
        this.radioGroup = radioGroup;
        this.email = email;
        this.phone = phone;
        this.text = text;
    }

    @Override
    public final void onClick(View v) {
        Context context = report.context;

        if (v.getId() == R.id.btn_open) {
            final Intent intent;
            // getUriForFile throws IllegalArgumentException when the file lies outside the paths
            // configured for this authority.
            final Uri uri = FileProvider.getUriForFile(context, "com.solsavel.fileprovider", file);
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/pdf");
            // NO_HISTORY keeps the viewer out of the back stack. The read grant added next lets
            // the receiving app open the content URI.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            final Intent choice = Intent.createChooser(intent, context.getString(R.string.intent_archivo));
            // If no app can view PDFs, the user gets a message instead of a crash.
            try{
                context.startActivity(choice);
            }catch (ActivityNotFoundException error){
                Mensaje.showMessage(context, null, R.string.error_acceso_archivo, null);
            }
        }else if (v.getId() == R.id.btn_view) {
            // A null list means the report could not be rendered to images.
            ArrayList<File> imagesTmp = report.renderPdfToImages(file);

            if(imagesTmp == null){
                Toast.makeText(context, R.string.error_leer_resultado, Toast.LENGTH_LONG).show();
                return;
            }

            // A single image is shared at once. With two or more, the user first picks one by file
            // name, and an empty list falls through to an empty picker.
            if(imagesTmp.size() == 1){
                report.shareImage(imagesTmp.get(0));
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            String[] names = new String[imagesTmp.size()];
            for(int i = 0; i < imagesTmp.size(); i++){
                names[i] = imagesTmp.get(i).getName();
            }

            // The names array follows the order of imagesTmp, so a picked position indexes the
            // same list.
            builder.setItems(names, new DialogClickListener(8, report, imagesTmp));
            AlertDialog alert = builder.create();
            alert.show();
        }else if (v.getId() == R.id.btn_print) {
            Log.d("traza", "print");
        }else if (v.getId() == R.id.available_off) {
            Mensaje.showMessage(context, null, R.string.titulo_plan_limitado, null);
        }else if (v.getId() == R.id.btn_telegram || v.getId() == R.id.btn_whatsapp || v.getId() == R.id.btn_whatsapp_business ||
                  v.getId() == R.id.btn_email || v.getId() == R.id.btn_messenger || v.getId() == R.id.btn_viber ||
                  v.getId() == R.id.btn_other){


            // The checked radio option decides the format. When neither image nor text is checked,
            // control falls past both branches and the PDF file is shared below.
            if(radioGroup.getCheckedRadioButtonId() == R.id.image){

                ArrayList<Uri> uris = new ArrayList<Uri>();

                ArrayList<File> imagesTmp = report.renderPdfToImages(file);

                if(imagesTmp == null){
                    Toast.makeText(context, R.string.error_leer_resultado, Toast.LENGTH_LONG).show();
                    return;
                }

                for(File imageTmp : imagesTmp){
                    uris.add(FileProvider.getUriForFile(context, "com.solsavel.fileprovider", imageTmp));
                }

                final Intent sentSimple = new Intent();
                sentSimple.setAction(Intent.ACTION_SEND_MULTIPLE);
                // A null email becomes an empty recipient entry rather than null.
                sentSimple.putExtra(Intent.EXTRA_EMAIL, new String[]{email == null ? "" : email});
                sentSimple.setType("image/jpeg");
                sentSimple.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

                // The view's tag is read as a package name, limiting the intent to that one app.
                if(v.getTag() != null){
                    sentSimple.setPackage(v.getTag().toString());
                }

                // Any failure to start the chooser is only printed, and the click ends there.
                try{
                    context.startActivity(Intent.createChooser(sentSimple, ""));
                }catch (Exception error){
                    error.printStackTrace();
                }

                return;

            }else if(radioGroup.getCheckedRadioButtonId() == R.id.text){

                // Both WhatsApp buttons open a web link instead of an intent. phone and text are
                // URL-encoded so spaces and symbols survive as query values, e.g. "Total 5 & 6"
                // becomes Total+5+%26+6.
                if(v.getId() == R.id.btn_whatsapp || v.getId() == R.id.btn_whatsapp_business){
                    try{
                        IntentComun.openUri(context, "https://api.whatsapp.com/send?phone=" + URLEncoder.encode(phone, StandardCharsets.UTF_8.name()) + "&text=" + URLEncoder.encode(text, StandardCharsets.UTF_8.name()));
                    }catch(UnsupportedEncodingException e){
                        e.printStackTrace();
                    }
                    return;
                }

                final Intent sentSimple = new Intent(Intent.ACTION_SEND);
                sentSimple.putExtra(Intent.EXTRA_EMAIL, new String[]{email == null ? "" : email});
                sentSimple.putExtra(Intent.EXTRA_TEXT, text);
                sentSimple.setType("text/plain");

                if(v.getTag() != null){
                    sentSimple.setPackage(v.getTag().toString());
                }

                context.startActivity(Intent.createChooser(sentSimple, null));

                return;
            }

            // Reached when neither image nor text is checked: the PDF itself is attached as the
            // stream.
            final Uri uri = FileProvider.getUriForFile(context, "com.solsavel.fileprovider", file);

            final Intent sentSimple = new Intent(Intent.ACTION_SEND);
            sentSimple.putExtra(Intent.EXTRA_EMAIL, new String[]{email == null ? "" : email});
            sentSimple.putExtra(Intent.EXTRA_STREAM, uri);
            sentSimple.setType("application/pdf");
            if(v.getTag() != null){
                sentSimple.setPackage(v.getTag().toString());
            }

            try{
                context.startActivity(Intent.createChooser(sentSimple, context.getString(R.string.intent_name_archivo)));
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
