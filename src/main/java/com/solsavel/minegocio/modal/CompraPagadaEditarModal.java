/*
 * Shows the items of a paid purchase in a full-screen dialog, one editable row per item, and keeps
 * a running total as rows change or are removed. On confirm it hands the edited rows and the new
 * total back through UpdateItemsTransaccion. The public view fields and decimalFormat are read by
 * every method, so they must be set before showOrder runs. A Boolean tag works as a changed flag:
 * showOrder clears it on saveButton, and onChange and onDelete set it. The ok handler reads that
 * flag from the clicked view's own tag. Cancelling reports (null, null) to the listener.
 */
package com.solsavel.minegocio.modal;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.CompraPedido;
import com.solsavel.minegocio.modelo.CompraProducto;
import com.solsavel.minegocio.modelo.CompraProductoEdit;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.view.ViewItemProductoCompraSimple;

import java.util.ArrayList;
import java.util.List;

public class CompraPagadaEditarModal extends AlertDialog implements
	DialogInterface.OnCancelListener,
	View.OnClickListener,
	ViewItemProductoCompraSimple.OnChangeItemListener
{
	/**
	 * Receives (null, null) when the edit is abandoned; otherwise it receives the total parsed
	 * from the total text and one CompraProductoEdit per row.
	 */
	public interface UpdateItemsTransaccion
	{
		void update(Float total, List<CompraProductoEdit> compraProductoEdits);
	}
	public CompraPagadaEditarModal(Context context, int themeResId)
	{
		super(context, themeResId);
	}

	public ViewGroup itemsContainer;
	public UpdateItemsTransaccion updateListener;
	public TextView totalText;
	public FormatoDecimal decimalFormat;
	public ImageButton saveButton;

	/**
	 * Rebuilds the rows from the order on each call, so a reused dialog does not keep rows from an
	 * earlier order.
	 */
	public void showOrder(CompraPedido obj,
				   UpdateItemsTransaccion updateListener)
	{
		itemsContainer.removeAllViews();
		this.updateListener = updateListener;
		// Resets the changed flag, so pressing ok without a change just dismisses.
		saveButton.setTag(false);
		totalText.setText(decimalFormat.format.format(obj.getTotal()));

		for (CompraProducto item: obj.getItems())
		{
			itemsContainer.addView(new ViewItemProductoCompraSimple(
				getContext(),
				item,
				this));
		}

		// Window attributes are changed after show(), once the window exists. The window is
		// stretched to fill its parent in both directions and given the overlay color as its
		// background.
		super.show();
		WindowManager.LayoutParams layoutParams =
			new WindowManager.LayoutParams();
		Window window = getWindow();
		if (window == null) return;
		layoutParams.copyFrom(window.getAttributes());
		layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
		window.setAttributes(layoutParams);
		window.setBackgroundDrawable(
			new ColorDrawable(getContext().getColor(R.color.overlay))
		);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		itemsContainer.removeAllViews();
		updateListener.update(null, null);
	}

	@Override
	public void onChange()
	{
		TextView totalTV = totalText;
		ViewGroup items = itemsContainer;
		saveButton.setTag(true);
		Float total = 0f;

		// Only visible rows count, because deleted rows are hidden rather than removed. Example:
		// visible subtotals 10 and 5.5 plus a hidden row of 3 give 15.5.
		for (int i = 0; i < items.getChildCount(); i++)
		{
			ViewItemProductoCompraSimple item = (
				(ViewItemProductoCompraSimple)items.getChildAt(i)
			);

			if (item.getVisibility() != View.VISIBLE) continue;
			Float st = item.getSubTotal();
			// A row without a valid subtotal makes the total unknown, so "..." is shown and
			// summing stops.
			if (st == null)
			{
				totalTV.setText("...");
				return;
			}

			total += st;
		}
		totalTV.setText(decimalFormat.format.format(total.floatValue()));
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.cancelar:
				updateListener.update(null, null);
				itemsContainer.removeAllViews();
				super.dismiss();
				break;
			case R.id.ok:
				// The soft keyboard is hidden before either closing or asking for confirmation.
				InputMethodManager imm =
					(InputMethodManager)getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);

				if (imm != null)
				{
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}

				// If nothing changed since showOrder, the dialog closes without asking and without
				// notifying the listener.
				if (!(boolean) v.getTag())
				{
					super.dismiss();
					return;
				}

				Mensaje.showConfirm(
					getContext(),
					null,
					R.string.preguntaModificaciones,
					new Mensaje.TaskPostMsj() {
						@Override
						public void postMsj() {
							ViewGroup items = itemsContainer;
							ArrayList<CompraProductoEdit> items2W = new ArrayList<>();
							int i;
							ViewItemProductoCompraSimple item;
							CompraProductoEdit item2W;
							// Every child is collected, hidden (deleted) rows included; what each
							// one reports is up to its own getCompraProductoEdit.
							for (i = 0; i < items.getChildCount(); i++)
							{
								item = (ViewItemProductoCompraSimple)
									items.getChildAt(i);

								item2W = item.getCompraProductoEdit();
								// One invalid row aborts the save and leaves the dialog open so it
								// can be corrected.
								if (item2W == null)
								{
									Toast.makeText(
										getContext(),
										getContext().getString(R.string.errorAlguncampoInvalido),
										Toast.LENGTH_SHORT).show();

									return;
								}

								items2W.add(item2W);
							}

							// The total is parsed from the displayed text rather than recomputed,
							// so it is whatever onChange last showed.
							updateListener.update(
								decimalFormat.parse(
									totalText.getText().toString()
								),
								items2W
							);

							itemsContainer.removeAllViews();
							dismiss();
						}
					}
				);
			break;
		}
	}

	@Override
	public void onDelete(final ViewItemProductoCompraSimple item)
	{
		ViewGroup items = itemsContainer;
		int visibles = 0;
		// The flag is set even when the deletion is refused below.
		saveButton.setTag(true);
		// Counting stops at two visible rows, which is enough to allow a delete. Example: two
		// visible rows pass; with one visible row the toast is shown and the row stays.
		for (int i = 0; i < items.getChildCount(); i++)
		{
			if (items.getChildAt(i).getVisibility() == View.VISIBLE)
			{
				visibles++;
				if (visibles > 1) break;
			}
		}

		if (visibles < 2)
		{
			Toast.makeText(
				getContext(),
				R.string.errorEditarCompraAlMenosUnProducto,
				Toast.LENGTH_LONG).show();

			return;
		}

		// The row is hidden only after the fade ends, and the total is recomputed at that point.
		// Once hidden, onChange skips it.
		Animation animation = AnimationUtils.loadAnimation(getContext(),
			android.R.anim.fade_out);

		item.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}
			@Override
			public void onAnimationEnd(Animation animation) {
				item.setVisibility(View.GONE);
				onChange();
			}
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
	}
}
