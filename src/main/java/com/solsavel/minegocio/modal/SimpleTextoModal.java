/*
 * Single-text-field dialog: callers configure the EditText through the setters, then call
 * showForResult, which stores a callback, preloads the text and shows the dialog. Tapping the OK
 * button dismisses it and hands the trimmed text to that callback.
 */
package com.solsavel.minegocio.modal;

import android.content.Context;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.solsavel.minegocio.R;

public class SimpleTextoModal extends AlertDialog implements View.OnClickListener {

    public final EditText input;
    public OnDone doneListener;

    public interface OnDone {
        void setOnDone(String textResult);
    }

    public SimpleTextoModal(Context context) {
        super(context, 0);
        View v = LayoutInflater.from(context).inflate(R.layout.modal_simpletexto,null,false);
        input = v.findViewById(R.id.edittext_desc);
        v.findViewById(R.id.btn_ok).setOnClickListener(this);
        setView(v);
    }

    public final void setHintText(String hint){
        input.setHint(hint);
    }
    public final void setInputMode(int mode){
        input.setInputType(mode);
    }
    /**
     * A mode of 1 gives a single line with a Done action. Any other value becomes the visible line
     * count, e.g. 4 shows four top-aligned lines with no Enter action.
     */
    public final void applyLineMode(int mode){
        if(mode == 1){
            input.setImeOptions(EditorInfo.IME_ACTION_DONE);
            input.setLines(1);
            input.setSingleLine(true);
            input.setGravity(Gravity.CENTER_VERTICAL);
        }else{
            input.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
            input.setLines(mode);
            input.setSingleLine(false);
            input.setGravity(Gravity.START | Gravity.TOP);
        }
    }
    public final void setMaxLength(int LEN){
        // Replaces every existing input filter with a single length cap, so filters set elsewhere
        // on the field are dropped.
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(LEN);
        input.setFilters(filters);
    }
    public final void showForResult(String oldText, OnDone listener){
        // Each call replaces the previous listener, so only the latest caller gets the result.
        doneListener = listener;
        input.setText(oldText);
        super.show();
    }
    @Override
    public final void onClick(View v) {
        super.dismiss();
        if(doneListener != null){
            doneListener.setOnDone(input.getText().toString().trim());
        }
    }
}
