/*
 * Fills an ad slot when a dialog appears, for dialogs owned by a ReportePDF whose context is a
 * Main or Details activity. onShow first asks the host activity for its loaded native ad and shows
 * it in the template view. If there is none, it binds a randomly picked local ad into the supplied
 * simple view. In either case the ad_holder placeholder is hidden. If no ad of either kind is
 * available, nothing changes and the placeholder stays visible.
 */
package com.solsavel.minegocio.util;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.google.android.gms.ads.nativead.NativeAd;
import com.solsavel.minegocio.Details;
import com.solsavel.minegocio.Main;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.AdLocal;
import com.solsavel.minegocio.modelo.controllers.AdController;
import com.solsavel.minegocio.template.NativeTemplateStyle;
import com.solsavel.minegocio.template.TemplateView;
import com.solsavel.minegocio.view.AdSimpleMediumView;

class AdShowListener implements DialogInterface.OnShowListener {
    public final ReportePDF owner;
    public final View root;
    public final AdSimpleMediumView adView;

    public AdShowListener(ReportePDF owner, View root, AdSimpleMediumView adView) {
        this.owner = owner;
        this.root = root;
        this.adView = adView;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        Context context = owner.context;
        if (context != null) {
            // Only these two activity types expose getNativeAd(); any other context leaves the
            // dialog untouched.
            if (context instanceof Main || context instanceof Details) {
                NativeAd nativeAd;
                if (context instanceof Main) {
                    Main mainActivity = (Main) context;
                    nativeAd = mainActivity.getNativeAd();
                } else {
                    Details detailsActivity = (Details) context;
                    nativeAd = detailsActivity.getNativeAd();
                }
                if (nativeAd != null) {
                    // The builder is used as-is, so the template gets the builder's default
                    // styles.
                    NativeTemplateStyle.Builder styleBuilder = new NativeTemplateStyle.Builder();
                    TemplateView templateView = root.findViewById(R.id.my_template);
                    templateView.setVisibility(View.VISIBLE);
                    templateView.setStyles(styleBuilder.styles);
                    templateView.setNativeAd(nativeAd);
                    // The placeholder is hidden only after the template is visible and bound, so
                    // the slot is never empty while an ad exists.
                    root.findViewById(R.id.ad_holder).setVisibility(View.GONE);
                } else {
                    // Fallback path: adView may be null when the dialog layout has no simple ad
                    // view, and then no local ad is shown.
                    AdSimpleMediumView adSimpleMediumView = adView;
                    if (adSimpleMediumView != null) {
                        AdLocal adLocal = AdController.pickRandomAd(context);
                        // pickRandomAd can return null, for example when there are no local ads;
                        // the placeholder then stays as it is.
                        if (adLocal != null) {
                            adSimpleMediumView.bindAd(adLocal);
                            root.findViewById(R.id.ad_holder).setVisibility(View.GONE);
                            adView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }
}
