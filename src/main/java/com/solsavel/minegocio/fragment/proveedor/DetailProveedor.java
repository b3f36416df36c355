/*
 * Shows one supplier record received in the fragment arguments and lets the user dial its phones,
 * email it, edit each field, or delete it. onCreateView reads the model and builds a progress
 * dialog. onViewCreated binds the views, fills the labels (with a placeholder and hidden action
 * buttons for empty fields) and routes every click to onClick. onClick dispatches on the view id:
 * it starts a dial or email intent, or opens an input dialog whose accept button writes the new
 * value through a setter on the model, then refreshes the label from the model and shows a toast.
 * The contact update alone runs in an AsyncTask behind the shared progress dialog.
 */
package com.solsavel.minegocio.fragment.proveedor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.Proveedor;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ReglasDeValidacion;
import com.solsavel.minegocio.util.ValidarInput;

import unnamed.ViewHelper;

public class DetailProveedor extends Fragment
        implements View.OnClickListener {

    /**
     * Model shown and edited by every handler; labels are always refreshed from it after a setter
     * returns true, never from the typed text.
     */
    public Proveedor proveedor;
    /**
     * Filled in onViewCreated; each label except taxIdView shows the empty_value string when its
     * field is "".
     */
    public TextView
            nameView,
            taxIdView,
            phone1View,
            phone2View,
            emailView,
            notesView;

    /**
     * Hidden with GONE while the matching field is empty, and shown again when an edit fills it.
     */
    public ImageButton
            dialPhone1Button,
            dialPhone2Button,
            emailButton;

    /**
     * Non-cancelable, so neither back nor an outside touch can close it while the contact update
     * is running.
     */
    public ProgressDialog progressDialog;

    /**
     * The item has an empty title and only its icon shows; this callback runs only because
     * onCreateView calls setHasOptionsMenu(true).
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Item 30 is the delete action handled in onOptionsItemSelected
        menu.add(0, 30, 0, "")
                .setIcon(R.drawable.ic_delete)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this flag the fragment's onCreateOptionsMenu is not called and the delete icon
        // never appears.
        setHasOptionsMenu(true);

        // Requires non-null arguments holding a Parcelable under "proveedor"; onViewCreated
        // dereferences the result immediately.
        proveedor = getArguments().getParcelable("proveedor");

        // Created with each view and shown only by the contact update in onClick.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.alert_dialog_progres_dialog_message));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_detail_proveedor, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // These ids must exist in fragment_detail_proveedor or the later setText calls throw.
        nameView    = view.findViewById(R.id.tv_name_proveedor);
        taxIdView   = view.findViewById(R.id.tv_tax_id_proveedor);
        phone1View  = view.findViewById(R.id.tv_phone_1_proveedor);
        phone2View  = view.findViewById(R.id.tv_phone_2_proveedor);
        emailView   = view.findViewById(R.id.tv_email_proveedor);
        notesView   = view.findViewById(R.id.tv_notes_proveedor);

        dialPhone1Button = view.findViewById(R.id.btn_dial_phone_1);
        dialPhone2Button = view.findViewById(R.id.btn_dial_phone_2);
        emailButton      = view.findViewById(R.id.btn_email);

        // The getters are compared with equals(""), so they must return non-null strings.
        nameView.setText(proveedor.getEmpresa().equals("") ? getString(R.string.empty_value) : proveedor.getEmpresa());
        // The contact is shown as stored, with no empty placeholder.
        taxIdView.setText(proveedor.getContacto());

        // For an empty number, the placeholder is shown and the dial button is hidden, so it
        // cannot be tapped.
        if (proveedor.getTelefono1().equals(""))
        {
            phone1View.setText(R.string.empty_value);
            dialPhone1Button.setVisibility(View.GONE);
        } else phone1View.setText(proveedor.getTelefono1());

        if (proveedor.getTelefono2().equals(""))
        {
            phone2View.setText(R.string.empty_value);
            dialPhone2Button.setVisibility(View.GONE);
        } else phone2View.setText(proveedor.getTelefono2());

        if (proveedor.getCorreo().equals(""))
        {
            emailView.setText(R.string.empty_value);
            emailButton.setVisibility(View.GONE);
        } else emailView.setText(proveedor.getCorreo());

        notesView.setText(proveedor.getComentario().equals("") ? getString(R.string.empty_value) : proveedor.getComentario());

        // The fragment itself handles the three action buttons and the six input rows; onClick
        // tells them apart by id.
        dialPhone1Button.setOnClickListener(this);
        dialPhone2Button.setOnClickListener(this);
        emailButton.setOnClickListener(this);

        // Each whole row is clickable and opens the editor dialog for its field.
        view.findViewById(R.id.input_name).setOnClickListener(this);
        view.findViewById(R.id.input_tax_id).setOnClickListener(this);
        view.findViewById(R.id.input_phone_1).setOnClickListener(this);
        view.findViewById(R.id.input_phone_2).setOnClickListener(this);
        view.findViewById(R.id.input_email).setOnClickListener(this);
        view.findViewById(R.id.input_notes).setOnClickListener(this);
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call. Any
     * exception, such as a missing dialer app, is only printed, and the user sees nothing.
     */
    public void dial (String number)
    {
        try {
            Intent callIntent   = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse("tel:" + number));
            startActivity(callIntent);
        } catch (Exception e) { e.printStackTrace(); }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // 30 must match the id given in onCreateOptionsMenu; any other item goes to the
        // superclass.
        if (item.getItemId() == 30)
        {
            // Deletion happens only inside the postMsj callback passed here, not at this point.
            Mensaje.showConfirm(getActivity(),
                    R.string.alert_dialog_delete_factura_title,
                    R.string.alert_dialog_delete_factura_message,
                    new Mensaje.TaskPostMsj() {
                        @Override
                        public void postMsj()
                        {
                            // vaciarDatos reports success as a boolean. On true, RESULT_OK is set
                            // for the calling activity, the activity finishes, and it leaves with
                            // slide_out_down and no enter animation.
                            if (proveedor.vaciarDatos(getActivity()))
                            {
                                getActivity().setResult(Activity.RESULT_OK);
                                getActivity().finish();
                                getActivity().overridePendingTransition(0, R.anim.slide_out_down);
                                Toast.makeText(getActivity(), getString(R.string.toast_proveedor_delete_success), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), getString(R.string.toast_proveedor_delete_error), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
            // Returning true marks the delete item as handled.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_dial_phone_1:
                dial(proveedor.getTelefono1());
                break;

            case R.id.btn_dial_phone_2:
                dial(proveedor.getTelefono2());
                break;

            case R.id.btn_email:

                // Builds a mailto URI with empty subject and body and lets the user pick an app
                // through a chooser titled "Send Email".
                Intent emailIntent   = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setType("text/plain");
                String mUriText = "mailto:" + proveedor.getCorreo() +
                        "?subject=" + Uri.encode("") +
                        "&body=" + Uri.encode("");
                Uri mUri = Uri.parse(mUriText);
                emailIntent.setData(mUri);
                startActivity(Intent.createChooser(emailIntent, "Send Email"));
                break;

            case R.id.input_tax_id:
            case R.id.input_name:
            case R.id.input_phone_1:
            case R.id.input_phone_2:
            case R.id.input_email:
            // The braces scope the dialog locals to this group of cases.
            case R.id.input_notes: {

                // Copied into a final local so the anonymous accept listener can read which field
                // is being edited.
                final int id = v.getId();

                // Created with no built-in buttons; the inflated custom view supplies the accept
                // button.
                final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View dialogView  = inflater.inflate(R.layout.alert_dialog_input, null, false);

                TextView titleDialog    = dialogView.findViewById(R.id.dialog_title);
                final EditText input    = dialogView.findViewById(R.id.dialog_input);

                // Sets the title, prefill, keyboard type and maximum length per field: 30 for the
                // name, 38 for the contact, 25 for each phone, 40 for the email and 250 for the
                // notes. Each filter is set after setText, so it limits later typing and leaves
                // the prefilled text as it is.
                switch (id) {
                    case R.id.input_name:
                        titleDialog.setText(getString(R.string.alert_dialog_proveedor_name));
                        input.setText(proveedor.getEmpresa());
                        // CAP_CHARACTERS only asks the keyboard for capitals; lowercase input is
                        // still accepted.
                        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                        input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(30)});
                        break;

                    case R.id.input_tax_id:
                        titleDialog.setText(getString(R.string.alert_dialog_proveedor_contacto));
                        input.setText(proveedor.getContacto());
                        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                        input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(38)});
                        break;

                    case R.id.input_phone_1:
                        titleDialog.setText(getString(R.string.alert_dialog_proveedor_phone_1));
                        input.setText(proveedor.getTelefono1());
                        input.setInputType(InputType.TYPE_CLASS_PHONE);
                        input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(25)});
                        break;

                    case R.id.input_phone_2:
                        titleDialog.setText(getString(R.string.alert_dialog_proveedor_phone_1));
                        input.setText(proveedor.getTelefono2());
                        input.setInputType(InputType.TYPE_CLASS_PHONE);
                        input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(25)});
                        break;

                    case R.id.input_email:
                        titleDialog.setText(getString(R.string.alert_dialog_proveedor_email));
                        input.setText(proveedor.getCorreo());
                        // The email variation and no-suggestions flags tune the keyboard for
                        // addresses; they do not validate the text.
                        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                        input.setFilters(new InputFilter[] {new InputFilter.LengthFilter(40)});
                        break;

                    case R.id.input_notes:
                        titleDialog.setText(getString(R.string.alert_dialog_proveedor_notes));
                        input.setText(proveedor.getComentario());
                        // Notes get a six-line, top-aligned, scrollable box.
                        // IME_FLAG_NO_ENTER_ACTION lets Enter insert a newline instead of
                        // triggering an editor action.
                        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(250)});
                        input.setLines(6);
                        input.setMaxLines(6);
                        input.setGravity(Gravity.START | Gravity.TOP);
                        input.setVerticalScrollBarEnabled(true);
                        input.setSingleLine(false);
                        input.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
                        break;
                }

                // Each case reads and cleans the text, skips the write when it equals the stored
                // value, calls the model setter, refreshes the label from the model and shows a
                // success or error toast. Every path, including early breaks, falls through to the
                // dismiss at the end.
                dialogView.findViewById(R.id.btnAccept).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String value;

                        switch (id) {
                            case R.id.input_name:
                                // An empty name is allowed; the label then shows the placeholder.
                                value = ReglasDeValidacion.normalizarTexto(input.getText().toString().trim());
                                // When nothing changed, no setter runs and no toast appears, but
                                // the dialog still closes.
                                if (value.equals(proveedor.getEmpresa())) break;
                                if (proveedor.setEmpresa(getActivity(), value))
                                {
                                    nameView.setText(proveedor.getEmpresa().equals("") ? getString(R.string.empty_value) : proveedor.getEmpresa());
                                    Toast.makeText(getActivity(), R.string.toast_proveedor_update_success, Toast.LENGTH_SHORT).show();
                                } else
                                    Toast.makeText(getActivity(), R.string.toast_proveedor_update_error, Toast.LENGTH_SHORT).show();
                                break;

                            case R.id.input_tax_id:
                                value = ReglasDeValidacion.normalizarTexto(input.getText().toString().trim());
                                // A blank contact is rejected with a toast; the break still
                                // reaches dismiss, so the dialog closes without saving.
                                if (ValidarInput.isBlank(value)) {
                                    Toast.makeText(getActivity(), R.string.toast_field_is_empty, Toast.LENGTH_SHORT).show();
                                    break;
                                }

                                if (value.equals(proveedor.getContacto()))
                                    break;

                                // A final copy is needed so the AsyncTask can capture the value.
                                final String contacto = value;

                                // Contact update runs off the UI thread behind the progress dialog
                                new AsyncTask<Void, Void, Boolean>()
                                {
                                    @Override
                                    protected void onPreExecute() {
                                        // Runs on the UI thread before doInBackground, so the
                                        // progress dialog is up before the setter starts.
                                        progressDialog.show();
                                    }

                                    @Override
                                    protected Boolean doInBackground(Void... voids)
                                    {
                                        // The setter runs on a worker thread and receives the
                                        // activity fetched on that thread.
                                        return proveedor.setContacto(getActivity(), contacto);
                                    }

                                    @Override
                                    protected void onPostExecute(Boolean aBoolean)
                                    {
                                        // If the fragment is no longer attached, it returns before
                                        // using getActivity or any view.
                                        if (!isAdded())
                                            return;
                                        progressDialog.dismiss();

                                        // This is the value returned by setContacto in
                                        // doInBackground, unboxed here.
                                        if (aBoolean)
                                        {
                                            // The label is refreshed from the model, not from the
                                            // typed value, so it reflects whatever
                                            // setContacto left in proveedor.
                                            taxIdView.setText(proveedor.getContacto());
                                            Toast.makeText(getActivity(), R.string.toast_proveedor_update_success, Toast.LENGTH_SHORT).show();

                                        } else
                                            Toast.makeText(getActivity(), R.string.toast_proveedor_update_error, Toast.LENGTH_SHORT).show();
                                    }

                                }.execute();
                                // Breaking here dismisses the input dialog at once while the task
                                // continues behind the progress dialog.
                                break;

                            case R.id.input_phone_1:
                                // Phone, email and notes are taken as returned by
                                // ViewHelper.getTrimmedText, with no normalization step like the name and
                                // contact get.
                                value = ViewHelper.getTrimmedText(input);

                                // The same unchanged-value short circuit as the name case avoids a
                                // needless write and toast.
                                if (value.equals(proveedor.getTelefono1()))
                                    break;

                                if (proveedor.setTelefono1(getActivity(), value))
                                {
                                    // Visibility is set both ways because an edit can empty a
                                    // number or fill one that was empty.
                                    if (proveedor.getTelefono1().equals(""))
                                    {
                                        phone1View.setText(getString(R.string.empty_value));
                                        dialPhone1Button.setVisibility(View.GONE);
                                    } else {
                                        phone1View.setText(proveedor.getTelefono1());
                                        dialPhone1Button.setVisibility(View.VISIBLE);
                                    }

                                    Toast.makeText(getActivity(), R.string.toast_proveedor_update_success, Toast.LENGTH_SHORT).show();

                                } else
                                    Toast.makeText(getActivity(), R.string.toast_proveedor_update_error, Toast.LENGTH_SHORT).show();
                                break;

                            case R.id.input_phone_2:
                                value = ViewHelper.getTrimmedText(input);

                                // The unchanged check compares against the second phone, not the
                                // first.
                                if (value.equals(proveedor.getTelefono2()))
                                    break;

                                if (proveedor.setTelefono2(getActivity(), value))
                                {
                                    // This mirrors the first-phone refresh for the second label
                                    // and its dial button.
                                    if (proveedor.getTelefono2().equals(""))
                                    {
                                        phone2View.setText(getString(R.string.empty_value));
                                        dialPhone2Button.setVisibility(View.GONE);
                                    } else {
                                        phone2View.setText(proveedor.getTelefono2());
                                        dialPhone2Button.setVisibility(View.VISIBLE);
                                    }

                                    Toast.makeText(getActivity(), R.string.toast_proveedor_update_success, Toast.LENGTH_SHORT).show();

                                } else
                                    Toast.makeText(getActivity(), R.string.toast_proveedor_update_error, Toast.LENGTH_SHORT).show();
                                break;

                            case R.id.input_email:
                                value = ViewHelper.getTrimmedText(input);

                                // An unchanged address skips the setter and closes the dialog
                                // silently.
                                if (value.equals(proveedor.getCorreo()))
                                    break;

                                if (proveedor.setCorreo(getActivity(), value))
                                {
                                    // Clearing the address hides the email button, and filling it
                                    // shows the button again.
                                    if (proveedor.getCorreo().equals(""))
                                    {
                                        emailView.setText(getString(R.string.empty_value));
                                        emailButton.setVisibility(View.GONE);
                                    } else {
                                        emailView.setText(proveedor.getCorreo());
                                        emailButton.setVisibility(View.VISIBLE);
                                    }

                                    Toast.makeText(getActivity(), R.string.toast_proveedor_update_success, Toast.LENGTH_SHORT).show();

                                } else
                                    Toast.makeText(getActivity(), R.string.toast_proveedor_update_error, Toast.LENGTH_SHORT).show();
                                break;

                            case R.id.input_notes:
                                value = ViewHelper.getTrimmedText(input);

                                // Unchanged notes skip the write; the dialog still closes below.
                                if (value.equals(proveedor.getComentario()))
                                    break;

                                if (proveedor.setComentario(getActivity(), value))
                                {
                                    // Reads back from the model so the label shows whatever
                                    // setComentario stored, using the placeholder when it is "".
                                    notesView.setText(proveedor.getComentario().equals("") ? getString(R.string.empty_value) : proveedor.getComentario());
                                    Toast.makeText(getActivity(), R.string.toast_proveedor_update_success, Toast.LENGTH_SHORT).show();

                                } else
                                    Toast.makeText(getActivity(), R.string.toast_proveedor_update_error, Toast.LENGTH_SHORT).show();
                                break;
                        }

                        // Reached from every case, so the dialog closes whether the value was
                        // saved, rejected, unchanged or handed to the background task.
                        alertDialog.dismiss();
                    }
                });

                // The custom view must be set before show so the title, input and accept button
                // appear.
                alertDialog.setView(dialogView);
                alertDialog.show();
            }
        }
    }
}
