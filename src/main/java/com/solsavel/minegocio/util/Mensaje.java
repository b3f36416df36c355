package com.solsavel.minegocio.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.solsavel.minegocio.ConfirmacionDialogCallback;
import com.solsavel.minegocio.R;

/**
 * Dialogs shared by every screen. A title is a string resource or null for none. A TaskPostMsj
 * given as null means the button only closes the dialog.
 */
public class Mensaje {

    public interface TaskPostMsj {
        void postMsj();
    }

    public interface BiTaskPostMsj {
        void postMsjOK();

        void postMsjCancel();
    }

    public interface TaskPostMsjResultBoolean {
        void postMsjResult(boolean result);
    }

    public interface TaskResult {
        void result(int id);
    }

    private static AlertDialog.Builder builder(Context context, Integer title, CharSequence message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message).setCancelable(false);
        if (title != null) builder.setTitle(title);
        return builder;
    }

    private static void notice(Context context, Integer title, CharSequence message, final TaskPostMsj task) {
        builder(context, title, message).setPositiveButton(R.string.aceptar, (dialog, which) -> {
            if (task != null) task.postMsj();
        }).show();
    }

    private static void ask(Context context, Integer title, CharSequence message, final TaskPostMsj task) {
        builder(context, title, message).setPositiveButton(R.string.aceptar, (dialog, which) -> {
            if (task != null) task.postMsj();
        }).setNegativeButton(R.string.cancelar, null).show();
    }

    /** Message with one OK button; the task runs after OK. */
    public static void showMessage(Context context, Integer title, int message, TaskPostMsj task) {
        notice(context, title, context.getText(message), task);
    }

    public static void showTextMessage(Context context, String message, TaskPostMsj task) {
        notice(context, null, message, task);
    }

    /** OK runs the task, Cancel only closes. */
    public static void showConfirm(Context context, Integer title, int message, TaskPostMsj task) {
        ask(context, title, context.getText(message), task);
    }

    public static void showConfirmText(Context context, Integer title, String message, TaskPostMsj task) {
        ask(context, title, message, task);
    }

    /** Exactly one of the two callbacks runs: OK or Cancel. */
    public static void confirmOrCancel(Context context, int message, final BiTaskPostMsj task) {
        builder(context, null, context.getText(message))
                .setPositiveButton(R.string.aceptar, (dialog, which) -> task.postMsjOK())
                .setNegativeButton(R.string.cancelar, (dialog, which) -> task.postMsjCancel()).show();
    }

    /** The callback gets true for OK and false for Cancel. */
    public static void confirmacion(Context context, Integer title, int message, final ConfirmacionDialogCallback callback) {
        builder(context, title, context.getText(message))
                .setPositiveButton(R.string.aceptar, (dialog, which) -> callback.ejecutar(true))
                .setNegativeButton(R.string.cancelar, (dialog, which) -> callback.ejecutar(false)).show();
    }

    /**
     * Asks to save a purchase, naming its kind (cash when contado). "Imprimir" saves and asks for
     * the PDF (true), "Guardar" saves only (false); Cancel does nothing.
     */
    public static void confirmarGuardado(Context context, boolean contado, final TaskPostMsjResultBoolean task) {
        builder(context, R.string.guardar, context.getText(contado ? R.string.estado_contado : R.string.estado_credito))
                .setPositiveButton(R.string.guardar, (dialog, which) -> task.postMsjResult(false))
                .setNeutralButton(R.string.imprimir, (dialog, which) -> task.postMsjResult(true))
                .setNegativeButton(R.string.cancelar, null).show();
    }

    /** Told when the free reports are used up; OK runs the task. */
    public static void showNoCredits(Context context, TaskPostMsj task) {
        notice(context, null, context.getText(R.string.titulo_plan_limitado), task);
    }

    /** Offers the ways to get more reports; the task gets the id of the option clicked. */
    public static void showReportOptions(Context context, final TaskResult task) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_get_view_reports, null);
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(view)
                .setNegativeButton(R.string.cancelar, null).show();
        View.OnClickListener listener = v -> {
            dialog.dismiss();
            task.result(v.getId());
        };
        view.findViewById(R.id.btn_ver_anuncio).setOnClickListener(listener);
        view.findViewById(R.id.btn_comprar_ilimitado).setOnClickListener(listener);
    }
}
