/*
 * Shows a dialog listing payment methods (FormaPago) where the user can pick one, mark one as the
 * stored default, add one, rename one or delete one. The inner Adapter renders the list given
 * through setItems, and each row's checkbox and options icon carry that row's FormaPago as their
 * tag. The options popup (ItemMenuListener) closes this dialog and opens either the shared text
 * modal (EditNameListener) or a confirm message (DeleteConfirm, then DeleteTask), and each of
 * those decides whether to reopen the list. Results go to the OnFormaPagoListener passed to
 * showForListener, so the dialog must be opened through that method before any click can reach the
 * listener.
 */
package com.solsavel.minegocio.modal;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.widget.PopupMenu;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.FormaPago;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ReglasDeValidacion;
import com.solsavel.minegocio.util.ValidarInput;

import java.util.ArrayList;
import java.util.List;

import unnamed.ViewHelper;

public class FormaPagoListModal extends AlertDialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    public final ListView listView;
    public final TextView titleText;
    public final FloatingActionButton addButton;
    /**
     * When true, rows hide both the options icon and the checkbox, and the add button is hidden;
     * it is read on every showForListener and every getView.
     */
    public boolean editMode;
    public final TextView emptyMessage;
    /**
     * Assigned only in showForListener, and read without a check by row taps, checkbox clicks,
     * rename, delete and add.
     */
    public OnFormaPagoListener listener;
    /**
     * One text-entry modal serves both adding and renaming; each use passes its own OnDone to
     * showForResult.
     */
    public final SimpleTextoModal textModal;

    public FormaPagoListModal(Context context) {
        super(context);

        View view = LayoutInflater.from(context).inflate(R.layout.modal_list_master, null, false);

        this.listView = view.findViewById(R.id.list);
        // The adapter starts with no list, which getCount reports as zero rows until setItems
        // supplies one.
        this.listView.setAdapter(new Adapter());
        this.listView.setOnItemClickListener(this);

        this.titleText = view.findViewById(R.id.title);
        this.addButton = view.findViewById(R.id.addButton);
        this.addButton.setOnClickListener(this);

        this.emptyMessage = view.findViewById(R.id.emptyMessage);
        
        this.textModal = new SimpleTextoModal(context);
        // Names are limited to 25 characters on a single line with capital-letter input; the
        // OnDone handlers upper-case the text again anyway.
        this.textModal.setMaxLength(25);
        this.textModal.applyLineMode(1);
        this.textModal.setInputMode(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_CLASS_TEXT);
        this.textModal.setHintText(this.getContext().getString(R.string.formapago_inputComment));

        this.editMode = false;

        setView(view);
    }

    /**
     * Returns the adapter's own list rather than a copy, so callers see later adds and removes.
     */
    public List getItems() {
        return ((Adapter) this.listView.getAdapter()).items;
    }

    public void showForListener(OnFormaPagoListener listener) {
        this.listener = listener;
        ((Adapter) this.listView.getAdapter()).notifyDataSetChanged();
        this.titleText.setVisibility((this.getItems() == null || this.getItems().size() == 0)? View.VISIBLE : View.GONE);
        this.emptyMessage.setVisibility((this.getItems() == null || this.getItems().size() < 1)? View.INVISIBLE : View.VISIBLE);

        if(this.editMode) {
            this.titleText.setText(R.string.formapago_add_pick);
            this.addButton.hide();
        } else {
            this.titleText.setText(R.string.formapago_listPick);
            this.addButton.show();
        }

        // Window attributes are changed only after show(); when getWindow() is null the dialog
        // keeps its default size.
        super.show();

        if(this.getWindow() == null) {
            return;
        }

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(this.getWindow().getAttributes());

        // An orientationScreen value of 1 gives 70% of the screen width and 50% of its height, any
        // other value 90% and 60%; e.g. on a 1080×1920 display that is 756×960 or 972×1152.
        if (this.getContext().getResources().getInteger(R.integer.orientationScreen) == 1) {
            layoutParams.width = (int) (this.getContext().getResources().getDisplayMetrics().widthPixels * .7);
            layoutParams.height = (int) (this.getContext().getResources().getDisplayMetrics().heightPixels * .5);
        } else {
            layoutParams.width = (int) (this.getContext().getResources().getDisplayMetrics().widthPixels * .9);
            layoutParams.height = (int) (this.getContext().getResources().getDisplayMetrics().heightPixels * .6);
        }

        this.getWindow().setAttributes(layoutParams);
    }

    /**
     * Swaps the list without notifying the adapter; the next showForListener calls
     * notifyDataSetChanged.
     */
    public void setItems(List items) {
        ((Adapter) this.listView.getAdapter()).items = items;
    }

    /**
     * Also the click listener for every row's checkbox and options icon, telling them apart by
     * view type and reading the FormaPago back from the tag.
     */
    public class Adapter extends BaseAdapter implements View.OnClickListener {

        public List items;

        public Adapter() {
            super();
        }

        @Override
        public int getCount() {
            if(this.items == null) {
                return 0;
            } else {
                return this.items.size();
            }
        }

        @Override
        public Object getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so every per-row value below (text, visibility, listener,
            // tag, checked state) is set again each time to avoid showing an older row's state.
            if(convertView == null) {
                convertView = ViewHelper.inflateView(parent, R.layout.modal_item_master, parent, false);
            }

            FormaPago formaPago = (FormaPago) this.items.get(position);

            TextView textView = convertView.findViewById(R.id.nombre);
            textView.setText( formaPago.getNombre() );
            ImageView imageView = convertView.findViewById(R.id.menuOpciones);
            imageView.setVisibility(editMode? View.GONE : View.VISIBLE);
            imageView.setOnClickListener(this);
            imageView.setTag(formaPago);
            CheckBox checkBox = convertView.findViewById(R.id.checkBox);
            checkBox.setVisibility(!editMode ? View.VISIBLE : View.GONE);
            checkBox.setOnClickListener(this);
            checkBox.setTag(formaPago);

            // A row is checked only when its id equals the stored default id; storing 0 clears the
            // default.
            checkBox.setChecked( AppConfig.getFormaPagoDefault( FormaPagoListModal.this.getContext() ) == formaPago.getId() );

            return convertView;
        }

        @Override
        public void onClick(View view) {
            FormaPagoListModal parent = FormaPagoListModal.this;
            ListView listView = parent.listView;

            // Clicking the current default stores 0 and clears it; clicking any other row stores
            // that row's id, redraws so only it shows checked, and reports it to the listener as
            // selected.
            if (view instanceof CheckBox) {
                final CheckBox checkBox = (CheckBox) view;
                FormaPago formaPago = (FormaPago) checkBox.getTag();

                if (formaPago.getId() == AppConfig.getFormaPagoDefault(parent.getContext())) {
                    AppConfig.setFormaPagoDefault(parent.getContext(), 0);
                    ((Adapter) listView.getAdapter()).notifyDataSetChanged();
                } else {
                    AppConfig.setFormaPagoDefault(parent.getContext(), formaPago.getId());
                    ((Adapter) listView.getAdapter()).notifyDataSetChanged();

                    parent.listener.selectFormaPago(formaPago);
                }
            } else {
                // Any exception raised while building or showing the popup is logged and does not
                // propagate.
                try {
                    FormaPago formaPago = (FormaPago) view.getTag();

                    PopupMenu popup = new PopupMenu(view.getContext(), view);
                    new SupportMenuInflater(view.getContext()).inflate(R.menu.list_menu, popup.getMenu());
                    popup.show();
                    popup.setOnMenuItemClickListener(new ItemMenuListener(this, formaPago, view));
                } catch (Exception e) {
                    Log.d("traza", "excepcion");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Carries the row's FormaPago and the clicked view so the later rename and delete steps can
     * reach them through their parent field.
     */
    private class ItemMenuListener implements PopupMenu.OnMenuItemClickListener {

        private final Adapter adapter;
        private final FormaPago pago;
        private final View anchorView;

        public ItemMenuListener(Adapter adapter, FormaPago pago, View anchorView) {
            this.adapter = adapter;
            this.pago = pago;
            this.anchorView = anchorView;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            int idItem = item.getItemId();
            if (idItem==R.id.editarLista){
                // The list is closed before the follow-up dialog opens, and the follow-up handlers
                // decide whether to show it again.
                FormaPagoListModal.this.dismiss();
                textModal.showForResult( pago.getNombre(), new EditNameListener( this ) );
            }
            else if (idItem==R.id.borrarLista){
                FormaPagoListModal.this.dismiss();
                Mensaje.confirmOrCancel(anchorView.getContext(), R.string.formapago_delete_confirm, new DeleteConfirm(this));
            }
            // Returns true for every menu item, so the click always counts as handled.
            return true;
        }
    }

    private class EditNameListener implements SimpleTextoModal.OnDone {
        private final ItemMenuListener parent;

        public EditNameListener(ItemMenuListener parent) {
            this.parent = parent;
        }

        /**
         * Rename rule: trim, reject blank, upper-case, then normalize, e.g. "  efectivo " becomes
         * "EFECTIVO" before normalizing. On a blank name the list stays hidden; a failed update
         * reopens it with a message.
         */
        @Override
        public void setOnDone(String text) {
            FormaPago pago = parent.pago;

            String aux = text.trim();
            if (ValidarInput.isBlank(aux)){
                Toast.makeText(FormaPagoListModal.this.getContext(), R.string.modal_input_notempty, Toast.LENGTH_LONG).show();
                return;
            } else {
                aux = aux.toUpperCase();

                aux = ReglasDeValidacion.normalizarTexto(aux);

                // On success the list reopens, redraws and reports the renamed item through
                // editFormaPago; on failure it reopens with an error toast.
                if ( pago.updateNombre(parent.anchorView.getContext(), aux) ) {
                    FormaPagoListModal.this.show();
                    ((Adapter) FormaPagoListModal.this.listView.getAdapter()).notifyDataSetChanged();
                    FormaPagoListModal.this.listener.editFormaPago(pago);
                } else {
                    FormaPagoListModal.this.show();
                    Toast.makeText(FormaPagoListModal.this.getContext(), R.string.error_al_guardar, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Cancelling only reopens the list; confirming runs the delete off the UI thread behind a
     * progress dialog that can be neither cancelled nor dismissed by an outside touch.
     */
    private class DeleteConfirm implements Mensaje.BiTaskPostMsj {
        private final ItemMenuListener parent;

        public DeleteConfirm(ItemMenuListener parent) {
            this.parent = parent;
        }

        @Override
        public void postMsjCancel() {
            FormaPagoListModal.this.show();
        }

        @Override
        public void postMsjOK() {
            ProgressDialog progress = new ProgressDialog(FormaPagoListModal.this.getContext());
            progress.setCanceledOnTouchOutside(false);
            progress.setCancelable(false);
            new DeleteTask(this, progress).execute();
        }
    }

    /**
     * onPreExecute shows the progress dialog, doInBackground deletes the FormaPago reached through
     * DeleteConfirm and ItemMenuListener, and onPostExecute closes the progress dialog, reopens
     * the list and applies the result.
     */
    private class DeleteTask extends AsyncTask<Void, Void, Boolean> {
        private final DeleteConfirm parent;
        private final ProgressDialog progressDialog;

        public DeleteTask(DeleteConfirm parent, ProgressDialog progressDialog) {
            this.parent = parent;
            this.progressDialog = progressDialog;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return this.parent.parent.pago.delete(parent.parent.anchorView.getContext());
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            this.progressDialog.dismiss();

            ItemMenuListener parent = this.parent.parent;
            FormaPago pago = parent.pago;

            FormaPagoListModal.this.show();

            if ( aBoolean ) {
                // Clearing the default first keeps the setting from pointing at the id of a row
                // that is gone.
                if (pago.getId() == AppConfig.getFormaPagoDefault(FormaPagoListModal.this.getContext()) ){
                    AppConfig.setFormaPagoDefault(FormaPagoListModal.this.getContext(), 0);
                }

                List items = ((Adapter) FormaPagoListModal.this.listView.getAdapter()).items;
                if (items != null) {
                    // The tag held the same instance that sits in the list, so remove finds it.
                    items.remove( pago );
                }
                ((Adapter) FormaPagoListModal.this.listView.getAdapter()).notifyDataSetChanged();

                FormaPagoListModal.this.listener.editFormaPago(pago);
            } else {
                Toast.makeText(FormaPagoListModal.this.getContext(), FormaPagoListModal.this.getContext().getString(R.string.db_error_in_delete), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            this.progressDialog.show();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the add button uses this listener: the list closes and the text modal opens with an
        // empty field.
        super.dismiss();

        NewItemListener listener = new NewItemListener(this);
        this.textModal.showForResult("", listener );
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // A row tap closes the dialog and reports the tapped item as the selection; position
        // indexes the adapter's list.
        super.dismiss();
        this.listener.selectFormaPago( (FormaPago) adapterView.getAdapter().getItem(position) );
    }

    private class NewItemListener implements SimpleTextoModal.OnDone {
        private final FormaPagoListModal owner;

        public NewItemListener(FormaPagoListModal owner) {
            this.owner = owner;
        }

        @Override
        public void setOnDone(String text) {
            String aux = text.trim();
            // Whitespace-only input such as "   " becomes empty after trim, so a toast shows,
            // nothing is saved and the list stays closed.
            if (ValidarInput.isBlank(aux)){
                Toast.makeText(FormaPagoListModal.this.getContext(), R.string.modal_input_notempty, Toast.LENGTH_LONG).show();
                return;
            } else {
                aux = aux.toUpperCase();

                aux = ReglasDeValidacion.normalizarTexto(aux);

                // The new item is created with id -1 and the normalized name, then passed to save.
                FormaPago pago = new FormaPago(-1, aux);

                if (pago.save(FormaPagoListModal.this.getContext())) {
                    Adapter adapter = (Adapter) this.owner.listView.getAdapter();
                    // setItems may never have been called, so the list is created on the first
                    // successful add.
                    if (adapter.items == null) {
                        adapter.items = new ArrayList<>();
                    }
                    adapter.items.add( pago );

                    /**
                     * Notificar al padre del cambio
                     */
                    this.owner.listener.selectFormaPago(pago);
                }
            }
        }
    }

    public interface OnFormaPagoListener {
        void selectFormaPago(FormaPago formaPago);

        void editFormaPago(FormaPago formaPago);
    }
}
