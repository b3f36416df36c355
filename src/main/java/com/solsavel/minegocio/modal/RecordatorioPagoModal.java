/*
 * Shows a payment reminder built from a user-editable template and lets the user send it through
 * installed messaging apps or edit the template. The template lives in the "config" preferences
 * under "mensaje_recordatorio_pago", falling back to a string resource. showReminder fills the
 * template's tokens with the client name, date and amount and shows the read-only panel. The
 * overridden show() instead opens the edit panel with the raw template, and saving rebuilds the
 * reminder. Each time the dialog shows, it displays an ad taken from a Details host activity or a
 * random local ad; on dismiss it asks that host to load a new native ad and drops the activity.
 */
package com.solsavel.minegocio.modal;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.nativead.NativeAd;
import com.solsavel.minegocio.Details;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.AdLocal;
import com.solsavel.minegocio.modelo.Evento;
import com.solsavel.minegocio.modelo.controllers.AdController;
import com.solsavel.minegocio.template.NativeTemplateStyle;
import com.solsavel.minegocio.template.TemplateView;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.IntentComun;
import com.solsavel.minegocio.util.SystemConfig;
import com.solsavel.minegocio.util.ValidarInput;
import com.solsavel.minegocio.view.AdSimpleMediumView;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import unnamed.DeferredAction;
import unnamed.ViewHelper;

public class RecordatorioPagoModal extends AlertDialog implements View.OnClickListener, DialogInterface.OnShowListener,
        DialogInterface.OnDismissListener {

    public final ViewGroup defaultPanel;
    public final ViewGroup editPanel;
    public final EditText messageEdit;
    public final AdSimpleMediumView adView;
    public final TemplateView nativeAdView;
    public final TextView adLabel;
    /**
     * Null means no recipient is preset for the share and Gmail actions.
     */
    public String clientEmail;
    /**
     * Set by showReminder, read by onShow to pick an ad, and set to null in onDismiss.
     */
    public Activity activity;
    /**
     * The filled-in reminder that every share action sends.
     */
    public String reminderMessage;
    public Evento evento;
    public final TextView messageView;
    public String clientPhone;
    public String clientName;
    public final ImageView messengerIcon;
    public final ImageView telegramIcon;
    public final ImageView gmailIcon;
    public final ImageView whatsappIcon;
    /**
     * Null when URL encoding failed.
     */
    public String whatsappUrl;
    public final ImageView whatsappBusinessIcon;

    /**
     * Inflates the layout and wires the buttons. For each messaging app, the icon is loaded from
     * the installed package; when the package is missing, the lookup throws, the icon is hidden
     * and it gets no click listener, so only installed apps are offered.
     */
    public RecordatorioPagoModal(Context context) {
        // A theme id of 0 lets AlertDialog resolve its theme from the context.
        super(context, 0);

        View contentView = LayoutInflater.from(context).inflate(R.layout.modal_remision, null, false);
        messageView = contentView.findViewById(R.id.tv_messageView);
        ImageView shareIconView = contentView.findViewById(R.id.iv_share);
        messengerIcon = contentView.findViewById(R.id.iv_messenger);
        gmailIcon = contentView.findViewById(R.id.iv_gmail);
        whatsappIcon = contentView.findViewById(R.id.iv_whatsapp);

        shareIconView.setOnClickListener(this);
        contentView.findViewById(R.id.iv_edit).setOnClickListener(this);
        contentView.findViewById(R.id.btn_save).setOnClickListener(this);
        try {
            Drawable icon = getContext().getPackageManager().getApplicationIcon("com.whatsapp");
            whatsappIcon.setImageDrawable(icon);
            whatsappIcon.setOnClickListener(this);
        } catch (Exception ex) {
            ex.printStackTrace();
            whatsappIcon.setVisibility(View.GONE);
        }
        whatsappBusinessIcon = contentView.findViewById(R.id.iv_whatsapp_business);
        try {
            Drawable icon = getContext().getPackageManager().getApplicationIcon("com.whatsapp.w4b");
            whatsappBusinessIcon.setImageDrawable(icon);
            whatsappBusinessIcon.setOnClickListener(this);
        } catch (Exception ex) {
            ex.printStackTrace();
            whatsappBusinessIcon.setVisibility(View.GONE);
        }
        try {
            messengerIcon.setImageDrawable(getContext().getPackageManager().getApplicationIcon("com.facebook.orca"));
            messengerIcon.setOnClickListener(this);
        } catch (Exception ex) {
            ex.printStackTrace();
            messengerIcon.setVisibility(View.GONE);
        }
        telegramIcon = contentView.findViewById(R.id.iv_telegram);
        try {
            telegramIcon.setImageDrawable(getContext().getPackageManager().getApplicationIcon("org.telegram.messenger"));
            telegramIcon.setOnClickListener(this);
        } catch (Exception ex) {
            ex.printStackTrace();
            telegramIcon.setVisibility(View.GONE);
        }
        try {
            gmailIcon.setImageDrawable(getContext().getPackageManager().getApplicationIcon("com.google.android.gm"));
            gmailIcon.setOnClickListener(this);
        } catch (Exception ex) {
            ex.printStackTrace();
            gmailIcon.setVisibility(View.GONE);
        }

        // The legend pairs the client-name label with the same token strings that showReminder
        // replaces (name, date, amount), so the user knows what to type into the template.
        TextView paymentRecord = contentView.findViewById(R.id.tv_paymentRecord);
        String clientLabel = getContext().getString(R.string.nombre_cliente);
        String nameLabel = getContext().getString(R.string.nombre_articulo);
        String dateLabel = getContext().getString(R.string.fecha_venta);
        String amountLabel = getContext().getString(R.string.precio);
        paymentRecord.setText(ViewHelper.buildConcat5("*", clientLabel,
                ": ", nameLabel, ", ")
                .append(dateLabel).append(", ")
                .append(amountLabel).toString());

        defaultPanel = contentView.findViewById(R.id.ll_defaultPanel);
        editPanel = contentView.findViewById(R.id.ll_editPanel);
        messageEdit = contentView.findViewById(R.id.et_message);
        adView = contentView.findViewById(R.id.adSimpleView);

        nativeAdView = contentView.findViewById(R.id.my_template);
        adLabel = contentView.findViewById(R.id.ads);

        // The dialog listens to its own show and dismiss events so the ad logic runs on every
        // show.
        setOnShowListener(this);
        setOnDismissListener(this);

        setView(contentView);

    }

    /**
     * Entry point for displaying a reminder. It resets to the default panel and, unlike show(),
     * builds the message before showing.
     */
    public final void showReminder(Activity activity, String clientName, Evento evento, String clientEmail,
                             String clientPhone) {
        this.clientName = clientName;
        this.evento = evento;
        this.clientEmail = clientEmail;
        this.clientPhone = clientPhone;
        this.activity = activity;
        defaultPanel.setVisibility(View.VISIBLE);
        editPanel.setVisibility(View.GONE);

        FormatoDecimal decimalFormat = new FormatoDecimal(AppConfig.getTipoFormato(getContext()));

        // Only the first ten characters of the date are used below, so a date string shorter than
        // ten characters makes substring throw StringIndexOutOfBoundsException.
        String dateStr = evento.getFecha();
        String amount;
        // A null payment empties the amount token instead of printing a number.
        if (evento.getPago() == null) amount = "";
        else {
            amount = ViewHelper.concat2(AppConfig.getSimboloMoneda(getContext()),
                    decimalFormat.format.format(evento.getPago().floatValue())
            );
        }
        SharedPreferences preferences = getContext().getSharedPreferences("config", Context.MODE_PRIVATE);

        // Fill the saved template's placeholders with this payment's data
        reminderMessage = preferences.getString("mensaje_recordatorio_pago", getContext().getString(R.string.mensaje_recordatorio_pago))
                .replace(getContext().getString(R.string.nombre_articulo), clientName)
                .replace(getContext().getString(R.string.fecha_venta), dateStr.substring(0, 10))
                .replace(getContext().getString(R.string.precio), amount);

        messageView.setText(reminderMessage);
        try {
            // This assigns the parameter, not the field, so the field keeps the raw phone that the
            // save action passes back into showReminder. URLEncoder turns spaces into '+', so
            // "Hola Ana" is sent as "Hola+Ana"; a blank phone leaves the phone parameter empty.
            clientPhone = ValidarInput.isBlank(clientPhone) ? ""
                    : URLEncoder.encode(clientPhone, StandardCharsets.UTF_8.name());
            whatsappUrl = "https://api.whatsapp.com/send?phone=" + clientPhone + "&text="
                    + URLEncoder.encode(reminderMessage, StandardCharsets.UTF_8.name());
        } catch (Exception ignored) {
            whatsappUrl = null;
        }

        // Calls AlertDialog's show directly, because the overridden show() would switch to the
        // edit panel and reload the raw template.
        super.show();
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_share) {
            // With no email, no recipient array is passed.
            String[] to = null;
            if(clientEmail != null)
                to = new String[]{clientEmail};
            IntentComun.shareText(getContext(), null, reminderMessage, to);

        } else if (id == R.id.iv_whatsapp || id == R.id.iv_whatsapp_business) {
            // WhatsApp and WhatsApp Business open the same URL, so the system decides which app
            // handles it.
            IntentComun.openUri(getContext(), whatsappUrl);

        } else if (id == R.id.iv_messenger) {
            // Messenger and Telegram get the text with no recipient; Gmail also gets the client's
            // email when there is one.
            IntentComun.shareText(getContext(), "com.facebook.orca",
                    reminderMessage, null);

        } else if (id == R.id.iv_telegram) {
            IntentComun.shareText(getContext(), "org.telegram.messenger",
                    reminderMessage, null);

        } else if (id == R.id.iv_gmail) {
            IntentComun.shareText(getContext(), "com.google.android.gm", reminderMessage,
                    clientEmail != null ? new String[]{clientEmail} : null);

        } else if (id == R.id.btn_save) {
            // Stores the edited text as the new template, then reopens on the default panel so the
            // reminder is rebuilt from it with the same client data.
            SharedPreferences preferences = getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
            preferences.edit()
                    .putString("mensaje_recordatorio_pago", messageEdit.getText().toString())
                    .apply();
            dismiss();

            showReminder(activity, clientName, evento, clientEmail, clientPhone);

        } else if (id == R.id.iv_edit) {
            // Reopening through the overridden show() switches to the edit panel with the saved
            // template.
            dismiss();
            show();
        }
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        Log.d("traza", "dimiss RecordatorioPago");
        // A Details host is asked to load a new native ad once this dialog closes.
        if (activity instanceof Details){
            ((Details) activity).loadNativeAd();
        }
        activity = null;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        // No ad is shown without a host activity or when the user has unlimited access.
        if (activity == null || SystemConfig.isUnlimitedAccess(activity)) return;

        if (!(activity instanceof Details)) return;
        NativeAd nativeAd = ((Details) activity).getNativeAd();
        // A native ad from the Details host takes priority and hides the label and the simple ad
        // view; otherwise a random local ad is bound, and nothing is shown if none is available.
        if (nativeAd != null) {
            adLabel.setVisibility(View.GONE);
            adView.setVisibility(View.GONE);
            NativeTemplateStyle.Builder nativeTemplateStyle =
                    new NativeTemplateStyle.Builder();
            nativeAdView.setVisibility(View.VISIBLE);
            nativeAdView.setStyles(nativeTemplateStyle.styles);
            nativeAdView.setNativeAd(nativeAd);
            Log.d("traza", "ads dm");

        } else {
            Log.d("traza", "ads3");
            AdLocal adLocal = AdController.pickRandomAd(this.activity);

            if (adView != null && adLocal != null) {
                adView.bindAd(adLocal);
                adView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Opens the edit panel with the stored template, or the default resource text if none was
     * saved, and posts a DeferredAction for this dialog to run 400 ms later.
     */
    @Override
    public final void show() {
        defaultPanel.setVisibility(View.GONE);
        editPanel.setVisibility(View.VISIBLE);

        Context context = getContext();
        SharedPreferences preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        String message = preferences.getString("mensaje_recordatorio_pago", context.getString(R.string.mensaje_recordatorio_pago));
        messageEdit.setText(message);
        messageEdit.postDelayed(new DeferredAction(7, this), 400L);

        super.show();
    }
}
