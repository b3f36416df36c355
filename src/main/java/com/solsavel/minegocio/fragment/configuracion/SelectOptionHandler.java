/*
 * Reacts to the option picked in the help tutorial modal. Option 10 shows the publishing
 * instructions with a PostMsjSwitch as the follow-up, and option 20 opens a tutorial address. The
 * Spanish page is chosen only when the l_language resource is exactly "es". Any other option value
 * does nothing.
 */
package com.solsavel.minegocio.fragment.configuracion;

import android.app.Activity;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modal.TutorialVincularWebModal;
import com.solsavel.minegocio.util.IntentComun;
import com.solsavel.minegocio.util.Mensaje;

class SelectOptionHandler implements TutorialVincularWebModal.SelectOptionResult {

    public final VincularWeb fragment;

    public SelectOptionHandler(VincularWeb fragment) {
        this.fragment = fragment;
    }

    @Override
    public void selectOption(int option) {
        Activity activity = fragment.activity;
        if (option == 10) {
            Mensaje.showMessage(activity, null, R.string.msj_instructions_to_publish_web, new PostMsjSwitch(1, this));
        } else if (option == 20) {
            String url = fragment.getString(R.string.l_language).equals("es") ? "https://tutorials.example/tutorial/1/sitioweb2.html" : "https://tutorials.example/tutorial/1/siteweb2.html";
            IntentComun.openUri(activity, url);
        }
    }
}
