/*
 * Asks for a discount percentage against a given total, previews the discounted amount as the user
 * types and, on confirm, passes the discount as a fraction to SetOnSuccesDescuento. State travels
 * through view tags. txtTotal's tag holds the original total set by showForTotal. txtSubTotal's
 * tag holds the current fraction, or null while the input is not a valid number; the text watcher
 * writes it and onClick reads it.
 */
package com.solsavel.minegocio.modal;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.util.FormatoDecimal;

public class DescuentoTotalModal extends AlertDialog implements View.OnClickListener {
    public interface SetOnSuccesDescuento
    {
        void onSuccesDescuento(Float factor);
    }

	public final EditText txtDescuento;
	public final TextView txtTotal;
	public final TextView txtSubTotal;
	public final SetOnSuccesDescuento onSuccesDescuento;
	public final String currency;
	public final FormatoDecimal formatoDecimal;

	public DescuentoTotalModal(
		@NonNull final FragmentActivity act,
		final String currency,
		final FormatoDecimal formatoDecimal,
		final SetOnSuccesDescuento onSuccesDescuento)
	{
		super(act);

		View view = LayoutInflater.from(act).inflate(
			R.layout.modal_descuento_total, null, false);

		txtDescuento = view.findViewById(R.id.txtDescuento);
		txtTotal = view.findViewById(R.id.txtTotal);
		txtSubTotal = view.findViewById(R.id.txtSubtTotal);
		this.onSuccesDescuento = onSuccesDescuento;
		this.currency = currency;
		this.formatoDecimal = formatoDecimal;

		view.findViewById(R.id.btnConfirmar).setOnClickListener(this);

		txtDescuento.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(
				CharSequence s,
				int start,
				int count,
				int after) {

			}
			@Override
			public void onTextChanged(
				CharSequence s,
				int start,
				int before,
				int count) {

			}
			@Override
			public void afterTextChanged(final Editable s) {

				TextView subTotal = txtSubTotal;
				try
				{
					// Example: a total of 200 and an input of 15 give a fraction of 0.15 and a
					// preview of 170. Input above 100 is capped and written back as "100", which
					// runs this watcher again with the capped text. Empty or non-numeric text
					// throws, and the catch clears the tag.
					Float descuento = Float.parseFloat(s.toString());

					if (descuento > 100f)
					{
						descuento = 100f;
						txtDescuento.setText("100");
					}

					descuento /= 100f;
					subTotal.setText(currency + formatoDecimal.format.format(
						((Float)txtTotal.getTag()) * (1f - descuento)));

					// The tag stores the discount fraction, not the discounted amount, and onClick
					// passes it on as the factor.
					subTotal.setTag(descuento);
				}
				catch (Exception e)
				{
					subTotal.setText(currency + "...");
					subTotal.setTag(null);
				}
			}
		});

		setView(view);
	}

	public void showForTotal(Float total)
	{
        // Clearing fires the watcher, which fails to parse the empty text and resets the preview.
        // The lines below then set the new total and reset the preview again.
        txtDescuento.getText().clear();
		txtTotal.setText(currency + formatoDecimal.format.format(total.floatValue()));
		txtTotal.setTag(total);

		txtSubTotal.setText(currency + "...");
		txtSubTotal.setTag(null);
		show();
	}

	@Override
	public void onClick(View v)
	{
		// The dialog closes before validation, so an empty or invalid percentage closes it with a
		// toast instead of keeping it open.
		DescuentoTotalModal.super.dismiss();

		switch (v.getId())
		{
			case R.id.btnConfirmar:
                //validar
                Float factor = (Float) txtSubTotal.getTag();
                if (factor != null)
                {
                    onSuccesDescuento.onSuccesDescuento(factor);
                }
                else Toast.makeText(
                	v.getContext(),
					R.string.errorRellenarLosCampos,
					Toast.LENGTH_SHORT).show();
				break;
		}
	}
}
