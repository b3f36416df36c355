/*
 * Displays one ad as a remote image with a title and subtitle, inflated into this LinearLayout,
 * and opens the ad's link when the row is tapped. bindAd fills the views and stores the link in
 * url, and onClick later parses that field into an ACTION_VIEW intent, so bindAd must run before a
 * tap has a link to open.
 */
package com.solsavel.minegocio.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.toolbox.NetworkImageView;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.AdLocal;
import com.solsavel.minegocio.util.VolleySingleton;

import unnamed.ViewHelper;

public class AdSimpleMediumView extends LinearLayout implements View.OnClickListener {

    @NonNull
    public final NetworkImageView image;
    @NonNull
    public final TextView title, subtitle;
    public String url;

    public AdSimpleMediumView(@NonNull final Context context, @Nullable AttributeSet set) {
        super(context, set);
        LayoutInflater.from(context).inflate(R.layout.ad_simple_medium_item, this, true);

        image = findViewById(R.id.image);
        title = findViewById(R.id.title);
        subtitle = findViewById(R.id.subtitle);

        // In the constructor the view has no parent yet, so getRootView returns this view itself
        // and the whole row becomes the tap target.
        getRootView().setOnClickListener(this);
    }

    public final void bindAd(@NonNull final AdLocal ad) {
        // The placeholder images are set before the URL, so a pending or failed download shows the
        // no-image logo.
        image.setDefaultImageResId(R.drawable.logo_no_image);
        image.setErrorImageResId(R.drawable.logo_no_image);
        image.setImageUrl(ViewHelper.concat2("https://banners.example/image/", ad.image), VolleySingleton.getInstance(getContext()).imageLoader);

        title.setText(ad.title);
        subtitle.setText(ad.subtitle);

        url = ad.url;
    }

    @Override
    public final void onClick(final View v) {
        final Context context = getContext();
        final Uri url = Uri.parse(this.url);
        final Intent intent = new Intent(Intent.ACTION_VIEW, url);

        // If no app can open the link, startActivity throws; the error is printed and the tap does
        // nothing.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
