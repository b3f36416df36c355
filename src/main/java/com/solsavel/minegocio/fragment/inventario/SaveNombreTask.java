/*
 * Saves the product name that SaveNombreClickListener prepared. The worker thread calls saveNombre
 * with the single string passed to execute. onPostExecute hides the progress dialog and then
 * either refreshes the name view with a success toast or shows the product-already-exists message.
 */
package com.solsavel.minegocio.fragment.inventario;

import android.os.AsyncTask;
import android.widget.Toast;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.util.Mensaje;

/**
 * Saves the name off the main thread, with the progress dialog shown meanwhile.
 */
class SaveNombreTask extends AsyncTask<String, Void, Boolean> {
	public final SaveNombreClickListener outer;

	public SaveNombreTask(SaveNombreClickListener detalleProducto$10) {
		this.outer = detalleProducto$10;
	}

	@Override
	protected void onPreExecute() {
		outer.fragment.progressDialog.show();
	}

	@Override
	protected Boolean doInBackground(String... nombres) {
		DetalleProducto fragment = outer.fragment;
		// Only nombres[0] is read, so execute must receive at least one string.
		return Boolean.valueOf(fragment.producto.saveNombre(fragment.getActivity(), nombres[0]));
	}

	@Override
	protected void onPostExecute(Boolean guardado) {
		DetalleProducto fragment = outer.fragment;
		fragment.progressDialog.dismiss();
		if (guardado.booleanValue()) {
			// The name is read back from producto, which saveNombre updated.
			fragment.nameView.setText(fragment.producto.getNombre());
			Toast.makeText(fragment.getActivity(), R.string.cambios_guardados, Toast.LENGTH_LONG).show();
		} else {
			// Any false result from saveNombre is reported as a duplicate product; no other
			// failure message exists on this path.
			Mensaje.showMessage(fragment.getActivity(), null, R.string.producto_ya_existe, null);
		}
	}
}
