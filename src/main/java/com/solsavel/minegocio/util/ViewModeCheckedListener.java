/*
 * Reacts to the receipt-format radio group of a ReportePDF screen. Each choice stores a receipt
 * file type through AppConfig, 20 for currency only, 30 for logo, and 10 otherwise. It then shows
 * only the matching preview image and text. The clear button is shown in the currency and logo
 * modes only when its tag is set.
 */
package com.solsavel.minegocio.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solsavel.minegocio.R;

class ViewModeCheckedListener implements RadioGroup.OnCheckedChangeListener {
    public final ReportePDF owner;
    public final ImageView firstImage;
    public final TextView firstText;
    public final ImageView secondImage;
    public final TextView secondText;
    public final ImageView thirdImage;
    public final ImageButton clearButton;

    public ViewModeCheckedListener(ReportePDF owner, ImageView firstImage, TextView firstText,
            ImageView secondImage, TextView secondText, ImageView thirdImage,
            ImageButton clearButton) {
        this.owner = owner;
        this.firstImage = firstImage;
        this.firstText = firstText;
        this.secondImage = secondImage;
        this.secondText = secondText;
        this.thirdImage = thirdImage;
        this.clearButton = clearButton;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        Context context = owner.context;
        View clearView = clearButton;
        ImageView thirdImageView = thirdImage;
        View secondTextView = secondText;
        ImageView secondImageView = secondImage;
        View firstTextView = firstText;
        ImageView firstImageView = firstImage;
        // 0 is View.VISIBLE and 8 is View.GONE, so the clear button stays visible only when its
        // tag is non-null.
        int visibility = 0;
        if (checkedId == R.id.rb_only_currency) {
            AppConfig.setTipoFileRecibo(context, 20);
            firstImageView.setVisibility(View.GONE);
            firstTextView.setVisibility(View.GONE);
            secondImageView.setVisibility(View.VISIBLE);
            secondTextView.setVisibility(View.VISIBLE);
            thirdImageView.setVisibility(View.GONE);
            if (clearView.getTag() == null) {
                visibility = 8;
            }
            clearView.setVisibility(visibility);
        } else if (checkedId == R.id.rb_logo) {
            AppConfig.setTipoFileRecibo(context, 30);
            firstImageView.setVisibility(View.GONE);
            firstTextView.setVisibility(View.GONE);
            secondImageView.setVisibility(View.GONE);
            // INVISIBLE rather than GONE keeps the text's space in the layout while the logo
            // preview is shown.
            secondTextView.setVisibility(View.INVISIBLE);
            thirdImageView.setVisibility(View.VISIBLE);
            if (clearView.getTag() == null) {
                visibility = 8;
            }
            clearView.setVisibility(visibility);
        } else {
            // Every id other than the two named buttons falls here, and the clear button is always
            // hidden in this mode.
            AppConfig.setTipoFileRecibo(context, 10);
            firstImageView.setVisibility(View.VISIBLE);
            firstTextView.setVisibility(View.VISIBLE);
            secondImageView.setVisibility(View.GONE);
            secondTextView.setVisibility(View.GONE);
            thirdImageView.setVisibility(View.GONE);
            clearView.setVisibility(View.GONE);
        }
    }
}
