/*
 * Manages a user-editable list of text labels, kept in the app's private preferences file
 * "etiquetas" under key "items" as a JSON array string and shown sorted in a dialog. Picking a
 * row, or adding a label, closes the dialog and reports the label through selectEtiqueta. Renaming
 * or deleting from a row's popup menu reports the old and new text through editEtiqueta, with null
 * as the new text for a delete. The inner Adapter's items list is the single in-memory copy: each
 * change edits it and writes it back with saveItems. One shared SimpleTextoModal handles text
 * entry. For edits and deletes this dialog is hidden meanwhile and shown again afterwards.
 */
package com.solsavel.minegocio.modal;

import android.content.Context;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.widget.PopupMenu;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ReglasDeValidacion;
import com.solsavel.minegocio.util.ValidarInput;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;

import unnamed.ViewHelper;

public class EtiquetaModal extends AlertDialog
	implements
	View.OnClickListener,
	AdapterView.OnItemClickListener
{
	/**
	 * editEtiqueta gets a null newTexto when the label was deleted.
	 */
	public interface OnEtiquetaListener
	{
		void selectEtiqueta(String texto);
		void editEtiqueta(
			String texto,
			@Nullable String newTexto);
	}

	public final FloatingActionButton addButton;
	public final ListView listView;
	public final TextView emptyText;
	/**
	 * When true, the add button and every row's edit icon are hidden, so the list only offers
	 * selection.
	 */
	public boolean editMode;
	public final SimpleTextoModal textModal;
	public OnEtiquetaListener listener;

	public EtiquetaModal(@NonNull Context act)
	{
		super(act);

		View v = LayoutInflater.from(act).inflate(
			R.layout.modal_etiqueta, null, false);

		listView = v.findViewById(R.id.listView);
		listView.setAdapter(new Adapter());
		listView.setOnItemClickListener(this);
		emptyText = v.findViewById(R.id.lbEmpty);
		addButton = v.findViewById(R.id.btnAdd);

		addButton.setOnClickListener(this);

		// One text modal serves both adding and renaming: single line, at most 20 characters, with
		// capitalised input.
		textModal = new SimpleTextoModal(act);
		textModal.setMaxLength(20);
		textModal.applyLineMode(1);
		textModal.setInputMode(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		textModal.setHintText(getContext().getString(R.string.formEtiqueta));

		setView(v);

		editMode = false;

		// A missing preference falls back to "[]". If parsing fails, the adapter list stays null,
		// which getCount treats as empty.
		try
		{
			JSONArray arr =
				new JSONArray(getContext().getSharedPreferences(
					"etiquetas", Context.MODE_PRIVATE)
					.getString("items", "[]"));

			ArrayList<String> items = new ArrayList<>(arr.length());

			for (int i = 0; i < arr.length(); i++)
			{
				items.add(arr.getString(i));
			}

			Collections.sort(items);

			((Adapter) listView.getAdapter()).items = items;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * apply() writes to disk asynchronously, but the in-memory list is already current, so this
	 * dialog sees the change at once.
	 */
	private void saveItems()
	{
		JSONArray items = new JSONArray();

		for (Object o: (ArrayList<?>)(
			(Adapter)listView.getAdapter()).items)
		{
			items.put((String)o);
		}

		getContext()
			.getSharedPreferences("etiquetas", Context.MODE_PRIVATE)
			.edit()
			.putString("items", items.toString())
			.apply();
	}

	public void showWithListener(@NonNull OnEtiquetaListener listener)
	{
		this.listener = listener;
		((Adapter) listView.getAdapter()).notifyDataSetChanged();
		Adapter adapter = (Adapter) listView.getAdapter();
		emptyText.setVisibility(adapter.items == null ||
			adapter.items.size() == 0 ?
			View.VISIBLE :
			View.GONE);

		if (editMode)
		{
			addButton.hide();
		}
		else
		{
			addButton.show();
		}

		super.show();
		// Window sizing needs the window that show() creates.
		if (getWindow() == null) return;
		WindowManager.LayoutParams layoutParams =
			new WindowManager.LayoutParams();

		layoutParams.copyFrom(getWindow().getAttributes());

		// Example: on a 1080 x 1920 display with orientationActivity 1 the window is 756 x 960;
		// otherwise it is 972 x 1152.
		if (getContext().getResources().getInteger(R.integer.orientationActivity) == 1)
		{
			layoutParams.width = (int)(getContext().getResources().getDisplayMetrics().widthPixels * 0.70);
			layoutParams.height = (int)(getContext().getResources().getDisplayMetrics().heightPixels * 0.50);
		}
		else
		{
			layoutParams.width = (int)(getContext().getResources().getDisplayMetrics().widthPixels * 0.90);
			layoutParams.height = (int)(getContext().getResources().getDisplayMetrics().heightPixels * 0.60);
		}

		getWindow().setAttributes(layoutParams);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
			case R.id.btnAdd:
				super.dismiss();
				// This dialog closes first and is not reopened after an add; the result goes
				// straight to the listener.
				textModal.showForResult("", new SimpleTextoModal.OnDone() {
					@Override
					public void setOnDone(String texto)
					{
						ListView listView = EtiquetaModal.this.listView;
						if (ValidarInput.isBlank(texto.trim()))
						{
							Toast.makeText(
								getContext(),
								R.string.errorAlguncampoInvalido,
								Toast.LENGTH_LONG).show();

							return;
						}

						// Labels are stored upper-case, trimmed and normalised, so the lookup
						// below compares against that form. Example: " casa " becomes "CASA"
						// before normalizarTexto runs.
						texto = ReglasDeValidacion.normalizarTexto(texto.toUpperCase()
							.trim());

						// An existing label is selected without adding a duplicate or saving.
						if (
							((Adapter) listView.getAdapter()).items
								.contains(texto)
							)
						{
							listener.selectEtiqueta(texto);
							return;
						}

						Adapter adapter = (Adapter) listView.getAdapter();
						if (adapter.items == null) adapter.items = new ArrayList<>();
						adapter.items.add(texto);
						Collections.sort(adapter.items);
						listener.selectEtiqueta(texto);
						saveItems();
					}
				});
				break;
		}
	}

	@Override
	public void onItemClick(
		AdapterView<?> parent,
		View view,
		int position,
		long id)
	{
		super.dismiss();
		// Reports the text of the picked row, read through the adapter.
		listener.selectEtiqueta(
			parent.getAdapter().getItem(position).toString());
	}

	public class Adapter extends BaseAdapter
		implements View.OnClickListener
	{
		/**
		 * Kept sorted after each add or rename. It is null until the preferences load it or the
		 * first label is added.
		 */
		public ArrayList<String> items;

		@Override
		public int getCount() {
			return items == null? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Rows are recycled, so every field below, including the tag and the icon's
			// visibility, is set again for the new position.
			if (convertView == null)
				convertView = ViewHelper.inflateView(
					parent,
					R.layout.view_list_item_etiqueta,
					parent,
					false);

			String elemento = items.get(position);

			((TextView)convertView.findViewById(R.id.lbEtiqueta))
				.setText(elemento);

			ImageView imgEditar = convertView.findViewById(R.id.imgEditar);
			imgEditar.setVisibility(editMode? View.GONE : View.VISIBLE);
			imgEditar.setOnClickListener(this);
			// The tag carries the row position to onClick.
			imgEditar.setTag(position);

			return convertView;
		}

		@Override
		public void onClick(View v) {
			try {

				// The index and label are captured here and used later by the menu actions.
				Integer index = (Integer)v.getTag();
				String etiqueta = items.get(index);

				final PopupMenu popup = new PopupMenu(
					v.getContext(),
					v);

				new SupportMenuInflater(v.getContext())
					.inflate(
						R.menu.popup_menu_etiqueta,
						popup.getMenu());

				popup.show();
				popup.setOnMenuItemClickListener(
					new PopupMenu.OnMenuItemClickListener() {
						@Override
						public boolean onMenuItemClick(MenuItem item)
						{
							final EtiquetaModal modal = EtiquetaModal.this;
							switch (item.getItemId())
							{
								case R.id.menuEliminar:
									// The list dialog is hidden while the confirmation is open and
									// comes back on either answer.
									modal.dismiss();

									Mensaje.confirmOrCancel(
										v.getContext(),
										R.string.preguntaEliminarEtiquetaInfo,
										new Mensaje.BiTaskPostMsj() {
											@Override
											public void postMsjOK() {
												// The int cast selects remove(int index) rather than
												// remove(Object).
												items.remove((int)index);
												listener
													.editEtiqueta(
														etiqueta, null);
												saveItems();
												modal.show();
											}

											@Override
											public void postMsjCancel() {
												modal.show();
											}
										}
									);
									break;
								case R.id.menuEditar:
									modal.dismiss();
									modal.textModal.showForResult(
										etiqueta,
										new SimpleTextoModal.OnDone() {

											@Override
											public void setOnDone(String nuevaEtiqueta)
											{
												// Blank input leaves the list untouched: the dialog
												// is reopened and a toast is shown.
												if (
													ValidarInput.isBlank(
														nuevaEtiqueta.trim())
													)
												{
													modal.show();

													Toast.makeText(
														getContext(),
														R.string.errorAlguncampoInvalido,
														Toast.LENGTH_LONG).show();

													return;
												}

												nuevaEtiqueta = ReglasDeValidacion.normalizarTexto(nuevaEtiqueta.toUpperCase()
													.trim());

												// An unchanged label reports nothing and saves
												// nothing.
												if (nuevaEtiqueta.equals(etiqueta))
												{
													modal.show();
													return;
												}

												// The label is replaced in place and the list
												// re-sorted; a rename to a label that already exists
												// merges the two. The listener gets both the old and
												// the new text.
												if (items.contains(nuevaEtiqueta)) items.remove((int)index);
												else items.set(index, nuevaEtiqueta);

												// Sorting after the replacement moves the renamed
												// label to its ordered place.
												Collections.sort(items);
												listener.editEtiqueta(
													etiqueta,
													nuevaEtiqueta);

												saveItems();
												modal.show();
											}
								        });
									break;
							}
							return true;
						}
					});
			} catch (Exception e) {
				// Any failure while opening the menu, such as a row without a position tag, is
				// only logged.
				Log.d("traza", "excepcion");
				e.printStackTrace();
			}
		}
	}
}
