/*
 * Runs one of two follow-up actions after a Mensaje message, chosen by kind. Kind 0 takes the
 * Backup from a RestoreOptionListener, clears the stored url_backup and resets pathText to the
 * no-URL text. Any other kind takes the VincularWeb from a SelectOptionHandler and opens a
 * tutorial page.
 */
package com.solsavel.minegocio.fragment.configuracion;

import android.content.Context;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.util.IntentComun;
import com.solsavel.minegocio.util.Mensaje;

import unnamed.ViewHelper;

public final class PostMsjSwitch implements Mensaje.TaskPostMsj {

    public final int kind;
    /**
     * Its type depends on kind, a RestoreOptionListener for 0 and a SelectOptionHandler otherwise;
     * a mismatch makes the cast throw ClassCastException.
     */
    public final Object target;

    public PostMsjSwitch(int kind, Object target) { this.kind = kind; this.target = target; }

    @Override
    public final void postMsj() {
        switch(kind) {
            case 0: {
                final Backup backup = ((RestoreOptionListener) target).backup;

                // Putting null through SharedPreferences.Editor removes the url_backup key.
                backup.getActivity().getSharedPreferences("config", Context.MODE_PRIVATE)
                    .edit().putString("url_backup", null).apply();

                ViewHelper.setConcat3(backup.getString(R.string.no_url_backup),
                        ":\n.../", backup.getString(R.string.na), backup.pathText);

                return;
            }

            default: {
                final VincularWeb vincular = ((SelectOptionHandler) target).fragment;

                // A current_language of "es" picks the Spanish page; any other language gets the
                // other page.
                IntentComun.openUri(vincular.activity, vincular.getString(R.string.current_language).equals("es")
                        ? "https://tutorial.example/tutorial/1/sitioweb.html"
                        : "https://tutorial.example/tutorial/1/siteweb.html");

                return;
            }
        }
    }
}
