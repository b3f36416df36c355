/*
 * Dialog that reports which of two buttons was tapped. showWithListener stores the callback and
 * shows the dialog. onClick passes code 10 for btn_anroid or 20 for btn_windows, then dismisses;
 * any other view dismisses without a callback.
 */
package com.solsavel.minegocio.modal;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.solsavel.minegocio.R;

public class TutorialVincularWebModal extends AlertDialog implements View.OnClickListener {

    public interface SelectOptionResult{
        void selectOption(int code);
    }
    public SelectOptionResult resultListener;
    public TutorialVincularWebModal(Context context, int themeResId) {
        super(context, themeResId);
    }
    public final void showWithListener(SelectOptionResult listener){
        resultListener = listener;
        super.show();
    }
    @Override
    public final void onClick(View v) {
        if(v.getId() == R.id.btn_anroid){
            resultListener.selectOption(10);
        }else if (v.getId() == R.id.btn_windows){
            resultListener.selectOption(20);
        }
        super.dismiss();
    }
}
