/*
 * Success dialog that shows a message with an animated icon and an ad slot below it. showSuccess
 * records the calling Activity before showing, because onShow reads it to fetch that activity's
 * native ad. When there is no native ad, a random local ad is bound instead; failing that, a
 * placeholder text stays visible. On dismissal the activity gets a loadNativeAd call and the
 * reference is cleared. Only Main and Details activities supply ads; any other activity leaves the
 * placeholder in place.
 */
package com.solsavel.minegocio.modal;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.google.android.gms.ads.nativead.NativeAd;
import com.solsavel.minegocio.Details;
import com.solsavel.minegocio.Main;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.AdLocal;
import com.solsavel.minegocio.modelo.controllers.AdController;
import com.solsavel.minegocio.template.NativeTemplateStyle;
import com.solsavel.minegocio.template.TemplateView;
import com.solsavel.minegocio.util.SystemConfig;
import com.solsavel.minegocio.view.AdSimpleMediumView;

/**
 * Modal para mostrar en transacciones exitosas
 */
public class SuccesModal extends AlertDialog implements
        DialogInterface.OnDismissListener,
        DialogInterface.OnShowListener
{
    public Activity activity;
    public final AdSimpleMediumView simpleAdView;
    public final TemplateView nativeAdView;
    public final TextView placeholderText;
    public final ImageView iconImage;
    public final TextView messageText;
    public SuccesModal(Context context) {
        super(context, 0);
        View v = LayoutInflater.from(context).inflate(R.layout.modal_success,null,false);
        nativeAdView = v.findViewById(R.id.nativeAdView);
        placeholderText = v.findViewById(R.id.placeholer_adview);
        messageText = v.findViewById(R.id.succes_message);
        iconImage = v.findViewById(R.id.succes_icon);
        // With unlimited access the whole ad board is hidden and simpleAdView stays null, which
        // onShow uses to skip local ads.
        if(SystemConfig.isUnlimitedAccess(context)){
            View sad = v.findViewById(R.id.succes_adBoard);
            if(sad!=null){
                sad.setVisibility(View.GONE);
            }
            simpleAdView = null;
        }else{
            simpleAdView = v.findViewById(R.id.viewSimpleMedium);
        }

        setOnDismissListener(this);
        setOnShowListener(this);
        setView(v);
    }
    public final void showSuccess(Activity activity, String message){
        this.activity = activity;
        messageText.setText(message);
        // Every ad view is reset to hidden and the placeholder to visible, so a reused dialog does
        // not show the previous ad before onShow decides again.
        if(simpleAdView!=null){
            simpleAdView.setVisibility(View.GONE);
        }
        nativeAdView.setVisibility(View.GONE);
        placeholderText.setVisibility(View.VISIBLE);
        super.show();
        // Either animated vector class is started and other drawables stay static. Any exception
        // is printed so the dialog still appears.
        try{
            Drawable drawable = iconImage.getDrawable();
            if (drawable instanceof AnimatedVectorDrawableCompat) {
                AnimatedVectorDrawableCompat avd = (AnimatedVectorDrawableCompat) drawable;
                avd.start();
                Log.d("traza", "AnimatedVectorDrawableCompat");
            } else if (drawable instanceof AnimatedVectorDrawable) {
                AnimatedVectorDrawable avd = (AnimatedVectorDrawable) drawable;
                avd.start();
                Log.d("traza", "AnimatedVectorDrawable");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // Main and Details each get a loadNativeAd call. Clearing activity afterwards stops the
        // dialog from keeping a reference to it between showings.
        if(this.activity instanceof Main){
            ((Main) this.activity).loadNativeAd();
        } else if (this.activity instanceof Details) {
            ((Details) this.activity).loadNativeAd();
        }
        this.activity = null;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        NativeAd ad;
        if(this.activity instanceof Main){
            ad = ((Main) this.activity).getNativeAd();
        }else if (this.activity instanceof Details){
            ad = ((Details) this.activity).getNativeAd();
        }else{
            // Any other activity type has no ad source, so the placeholder set by showSuccess
            // stays.
            return;
        }
        TextView emptyMessage = placeholderText;
        if(ad!=null) {
            NativeTemplateStyle.Builder builder = new NativeTemplateStyle.Builder();
            nativeAdView.setVisibility(View.VISIBLE);
            nativeAdView.setStyles(builder.styles);
            nativeAdView.setNativeAd(ad);
            emptyMessage.setVisibility(View.GONE);
        }else{
            // A local ad is picked only when the ad board exists. With no native ad and no local
            // ad, the placeholder text is shown.
            AdLocal adl;
            if(simpleAdView==null){
                adl = null;
            }else{
                adl = AdController.pickRandomAd(activity);
            }
            if(simpleAdView!=null && adl!=null){
                simpleAdView.bindAd(adl);
                emptyMessage.setVisibility(View.GONE);
                simpleAdView.setVisibility(View.VISIBLE);
            }else{
                nativeAdView.setVisibility(View.GONE);
                emptyMessage.setVisibility(View.VISIBLE);
            }
        }
    }
}
