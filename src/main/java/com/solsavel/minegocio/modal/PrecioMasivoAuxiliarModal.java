/*
 * Collects the direction, unit and size of a bulk price change in a small dialog and hands them to
 * PrecioMasivoModal as numeric codes; PrecioMasivoModal builds its views and wires its listeners
 * before showFor is called.
 */
package com.solsavel.minegocio.modal;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.util.ValidarInput;

public class PrecioMasivoAuxiliarModal extends AlertDialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    public PrecioMasivoModal targetModal;
    public RadioGroup signGroup;
    public RadioGroup unitGroup;
    public EditText valueEdit;
    public TextView previewText;

    public String currencySymbol;

    public PrecioMasivoAuxiliarModal(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void showFor(PrecioMasivoModal modal) {
        targetModal = modal;
        super.show();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Preview is sign, two spaces, unit: plus with percent gives "+  %", and minus with an
        // amount gives "-  " followed by the currency symbol.
        String preview = "";
        preview += signGroup.getCheckedRadioButtonId() == R.id.modal_preciomasivo_mas? "+" : "-";
        preview += "  ";
        preview += unitGroup.getCheckedRadioButtonId() == R.id.modal_preciomasivo_porcentaje? "%" : currencySymbol;
        previewText.setText(preview);
    }

    @Override
    public void onClick(View v) {
        final EditText valueEdit = this.valueEdit;

        switch (v.getId()) {
            case R.id.btn_guardar:
                if (!ValidarInput.isFloat(valueEdit.getText().toString())) {
                    Toast.makeText(getContext(), R.string.msj_valor_invalido, Toast.LENGTH_SHORT).show();
                    break;
                }

                // Codes the receiver reads: sign 500 for plus and 600 for minus, unit 100 for
                // percent and 200 for a fixed amount.
                int signMsj = signGroup.getCheckedRadioButtonId() == R.id.modal_preciomasivo_mas? 500 : 600;
                int unitMsj = unitGroup.getCheckedRadioButtonId() == R.id.modal_preciomasivo_porcentaje? 100 : 200;

                // This parse relies on the isFloat check above, and targetModal must already be
                // set through showFor.
                targetModal.selectSettingMasivo(signMsj,unitMsj,Float.parseFloat(valueEdit.getText().toString()));

                // Hides the soft keyboard tied to the value field's window before closing.
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) imm.hideSoftInputFromWindow(valueEdit.getWindowToken(), 0);
                super.dismiss();
                break;
        }
    }

    public interface SelectSettingMasivo {
        void selectSettingMasivo(int signo, int unidad, float valor);
    }
}
