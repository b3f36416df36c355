/*
 * Builds and starts Android intents for messaging a phone number through one specific app, picking
 * an image, sharing plain text and viewing a URI. Each method handles the no-handler case itself
 * instead of throwing.
 */
package com.solsavel.minegocio.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.solsavel.minegocio.R;

public class IntentComun {

    /**
     * The number is appended raw to an smsto: URI. If the targeted package isn't installed,
     * startActivity throws and the R.string.sin_datos message is shown instead.
     */
    public static void openWhatsApp(Context context, String wa){

        Uri uri = Uri.parse("smsto:"+wa);
        Intent whatsappIntent = new Intent(Intent.ACTION_SENDTO, uri);

        try{

            whatsappIntent.setPackage("com.whatsapp");
            context.startActivity(whatsappIntent);

        }catch (Exception e){

            Mensaje.showMessage(context,null, R.string.sin_datos, null);
        }

    }

    /**
     * Same flow as openWhatsApp, differing only in the package the intent is restricted to.
     */
    public static void openWhatsAppBusiness(Context context, String wa_business){

        Uri uri = Uri.parse("smsto:" + wa_business);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);

        try{

            intent.setPackage("com.whatsapp.w4b");
            context.startActivity(intent);

        }catch (Exception e){

            Mensaje.showMessage(context,null, R.string.sin_datos, null);
        }
    }

    /**
     * Returns null when no installed activity handles an image GET_CONTENT request, so callers
     * must check for null before launching.
     */
    public static Intent createImagePickerIntent(FragmentActivity context){

        Intent selectImage;

        selectImage = new Intent(Intent.ACTION_GET_CONTENT);
        selectImage.setType("image/*");

        if (selectImage.resolveActivity(context.getPackageManager()) == null)
            return null;

        return selectImage;
    }

    public static void shareText(Context context, String packageName,
                          String text, String[] email){

        try{

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
            sendIntent.setType("text/plain");

            // A null or blank packageName leaves the intent open, so the chooser lists every app
            // that accepts plain text.
            if(!(packageName == null || ValidarInput.isBlank(packageName)))
                sendIntent.setPackage(packageName);

            if(email != null){

                sendIntent.putExtra(Intent.EXTRA_EMAIL, email);
            }

            context.startActivity(Intent.createChooser(sendIntent, null));

        }catch (Exception e){

            e.printStackTrace();

            Toast.makeText(context, R.string.error_leer_resultado, Toast.LENGTH_SHORT)
                    .show();
        }

    }

    /**
     * Does nothing, and gives no feedback, when no activity can view the URI.
     */
    public static void openUri(Context context, String uri){

        Uri u = Uri.parse(uri);

        Intent i = new Intent(Intent.ACTION_VIEW, u);

        if (i.resolveActivity(context.getPackageManager()) == null) {

            return;
        }

        context.startActivity(i);
    }
}
