package com.solsavel.minegocio.modal;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * Shows a product key with its QR image. The caller sets the views from its own layout.
 */
public class CodigoBarrasModal extends AlertDialog implements View.OnClickListener {

    public ImageView barcodeImage;
    public TextView barcodeText;

    public CodigoBarrasModal(Context context, int themeResId) {
        super(context, themeResId);
    }

    public final void showBarcode(String clave, Bitmap bitmap) {
        barcodeText.setText(clave);
        barcodeImage.setImageBitmap(bitmap);
        super.show();
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }
}
