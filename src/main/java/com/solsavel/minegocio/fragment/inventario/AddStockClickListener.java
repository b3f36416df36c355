/*
 * Handles the add button of the quantity edit dialog. It adds the typed amount to the current
 * quantity field and writes the sum back, formatted with the fragment's decimales formatter. It
 * then clears the amount field; nothing is saved to storage here.
 */
package com.solsavel.minegocio.fragment.inventario;

import android.view.View;
import android.widget.EditText;

class AddStockClickListener implements View.OnClickListener {
	public final DetalleProducto fragment;
	public final EditText txtAux_Cantidad;
	public final EditText txtCantidad;

	public AddStockClickListener(final DetalleProducto fragment, final EditText txtAux_Cantidad, final EditText txtCantidad) {
		this.fragment = fragment;
		this.txtAux_Cantidad = txtAux_Cantidad;
		this.txtCantidad = txtCantidad;
	}

	@Override
	public final void onClick(final View v) {
		final EditText txtAux_Cantidad = this.txtAux_Cantidad;
		final EditText txtCantidad = this.txtCantidad;
		// If either field is empty or not a number, parseFloat throws, the trace is printed and
		// both fields stay as they were, because clearing happens only after both parses succeed.
		// Example: adding 2.5 to 10 leaves 12.5 in the quantity field.
		try {
			final float addingStock = Float.parseFloat(txtAux_Cantidad.getText().toString());
			final float stockActual = Float.parseFloat(txtCantidad.getText().toString());
			txtAux_Cantidad.getText().clear();
			txtCantidad.setText(fragment.decimales.format.format((double)(addingStock + stockActual)));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
