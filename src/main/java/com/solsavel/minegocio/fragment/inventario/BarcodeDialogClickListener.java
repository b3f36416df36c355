/*
 * Drives the key dialog built by DetalleProducto.showBarcodeInputDialog, whose scan and save
 * buttons both land here and are told apart by view id. Scanning either hands off to
 * BarcodeGoManager with a BarcodeResultListener or starts a ZXing scan. A ZXing result comes back
 * through the fragment's onActivityResult, which reopens this dialog with the scanned key. Saving
 * validates the typed key, stores it on the product, updates the key label and moves the product
 * image file to the name built from the new key.
 */
package com.solsavel.minegocio.fragment.inventario;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.integration.android.IntentIntegrator;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.CapturarCodigoBarra;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.BarcodeGoManager;
import com.solsavel.minegocio.util.ValidarInput;

import java.io.File;
import java.util.regex.Pattern;

import unnamed.DatePickerHelper;
import unnamed.ViewHelper;

class BarcodeDialogClickListener implements View.OnClickListener {
	public final DetalleProducto fragment;
	public final AlertDialog alertDialog;
	public final EditText txtInput;

	public BarcodeDialogClickListener(final EditText txtInput, final AlertDialog alertDialog, final DetalleProducto detalleProducto) {
		this.fragment = detalleProducto;
		this.alertDialog = alertDialog;
		this.txtInput = txtInput;
	}

	@Override
	public final void onClick(final View v) {
		switch (v.getId()) {
			// start a scan
			case R.id.btn_escanear_clave:
				// Scanner type 2000 takes the BarcodeGoManager path: the dialog is dismissed
				// first, and the break skips the ZXing scan.
				if (AppConfig.getTipoScanner(fragment.getActivity()) == 2000) {
					this.alertDialog.dismiss();
					BarcodeGoManager.startBarcodeScan(fragment.getActivity(), new BarcodeResultListener(1, this));
					break;
				}
				// forSupportFragment binds the result to the fragment, so it arrives in
				// DetalleProducto.onActivityResult under IntentIntegrator.REQUEST_CODE. Any
				// exception while setting up or starting the scan shows a toast instead.
				try {
					final IntentIntegrator i = IntentIntegrator.forSupportFragment(fragment);
					i.setCaptureActivity(CapturarCodigoBarra.class);
					i.setOrientationLocked(false);
					this.alertDialog.dismiss();
					i.initiateScan();
				}
				catch (Exception e) {
					Toast.makeText(fragment.getActivity(), R.string.message_toast_not_search_scan_code, Toast.LENGTH_LONG).show();
				}
				break;
			// save the new key and rename the product image to match it
			case R.id.btn_dialogo_guardar:
				// The new key is upper-cased and trimmed before checking. The old URL-encoded key
				// is read before saving because the old image file name is built from it.
				final String nuevoNombre = this.txtInput.getText().toString().toUpperCase().trim();
				final String previewName = fragment.producto.getUrlEncodedKey();
				// A key is accepted only if it is non-blank, longer than two characters and made
				// of letters, digits, space and the symbols - _ . + $ / %. For example "AB" fails
				// on length, while "AB-1" passes.
				if (!ValidarInput.isBlank(nuevoNombre)
						&& Pattern.compile("([a-zA-Z]|\\d|-|_|\\.|\\+| |\\$|/|%)+").matcher(nuevoNombre).matches()
						&& nuevoNombre.length() > 2)
				{
					if (fragment.producto.saveKey(fragment.getActivity(), nuevoNombre)) {
						fragment.barcodeView.setText(fragment.producto.getKey());

						Context activity = fragment.getActivity();
						String newName = fragment.producto.getUrlEncodedKey();
						// Product images are stored in the private items directory as the encoded
						// key plus ".jpg". The rename happens only if a file exists for the old
						// key.
						File file = new File(activity.getDir("items", Context.MODE_PRIVATE), ViewHelper.concat2(previewName, ".jpg"));
						if (file.exists()) {
							file.renameTo(new File(activity.getDir("items", Context.MODE_PRIVATE), ViewHelper.concat2(newName, ".jpg")));
						}

						Toast.makeText(fragment.getActivity(), R.string.cambios_guardados, Toast.LENGTH_LONG).show();
						this.alertDialog.dismiss();
					} else {
						Toast.makeText(fragment.getActivity(), R.string.error_guardar_clave, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(fragment.getActivity(), R.string.clave_invalida, Toast.LENGTH_LONG).show();
				}
				break;
		}
	}
}
