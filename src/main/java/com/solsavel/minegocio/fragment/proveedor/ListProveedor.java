/*
 * Shows the stored providers in a searchable grid and lets the user add, open, export or import
 * them from the phone's contacts. RequestBD loads the list from the database in the background and
 * hands it to the adapter, the empty view and the action-bar counter; typing in the search field
 * feeds the adapter's filter. One non-cancelable ProgressDialog, created in onCreateView, is
 * shared by RequestBD and ExportCsvTask, so onCreateView must run before either task. A picked
 * contact passes through onActivityResult, which trims its fields and checks them against the
 * loaded list for matching phones or e-mail, then saves it or asks the user first.
 */
package com.solsavel.minegocio.fragment.proveedor;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.solsavel.minegocio.Details;
import com.solsavel.minegocio.Main;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.adapter.AdapterListProveedor;
import com.solsavel.minegocio.modelo.Proveedor;
import com.solsavel.minegocio.util.ManagerCSV;
import com.solsavel.minegocio.util.ReglasDeValidacion;
import com.solsavel.minegocio.util.ValidarInput;

import java.util.List;

import unnamed.DialogClickListener;
import unnamed.NoOpClickListener;

/**
 * Acts as its own click, grid-item and text listener, so onClick tells the four buttons apart by
 * view id.
 */
public class ListProveedor extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {

    /**
     * Holds both items and allProveedores; ExportCsvTask and the duplicate check in
     * onActivityResult read allProveedores.
     */
    public AdapterListProveedor adapter;
    public ManagerCSV csvManager;
    public TextView emptyView;
    public EditText searchField;
    public ProgressDialog progressDialog;
    /**
     * The most recently started RequestBD, recorded in its onPreExecute so onDestroyView can
     * cancel it.
     */
    private RequestBD task;
    /**
     * Assigned only when an activity is attached; RequestBD's onPostExecute writes the counter
     * title through it.
     */
    public ActionBar actionBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (getActivity() != null) {
            actionBar = ((Main) getActivity()).getSupportActionBar();
        }

        // Not cancelable, so the user cannot interact with the list while a load or export is
        // running. Each task shows it in onPreExecute and dismisses it in onPostExecute, or
        // onDestroyView does.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.preparing));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        View view = inflater.inflate(R.layout.fragment_list_proveedor, container, false);

        view.findViewById(R.id.agregar).setOnClickListener(this);
        view.findViewById(R.id.search_clear_btn).setOnClickListener(this);
        view.findViewById(R.id.importarContacto).setOnClickListener(this);
        view.findViewById(R.id.export_csv).setOnClickListener(this);

        searchField = view.findViewById(R.id.search_bar);
        searchField.addTextChangedListener(this);

        emptyView = view.findViewById(R.id.emptyView);

        adapter = new AdapterListProveedor();
        GridView gridView = view.findViewById(R.id.gridView1);
        gridView.setAdapter(adapter);
        gridView.setTextFilterEnabled(true);
        gridView.setOnItemClickListener(this);

        // This title is replaced once RequestBD finishes, with the provider count appended.
        ActionBar actionBar = ((Main) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.lnkproveedor);
        }
        // Loading starts before csvManager exists, which only matters to ExportCsvTask, and that
        // task runs later from a click.
        ListProveedor.RequestBD requestBD = new ListProveedor.RequestBD();
        requestBD.execute();

        csvManager = new ManagerCSV(getActivity());
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_clear_btn:
                searchField.getText().clear();
                break;

            case R.id.importarContacto:
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS)
                        != PackageManager.PERMISSION_GRANTED) {
                    // This branch only requests the permission; the picker is opened by the else
                    // branch on a tap made once it is granted.
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 107);
                } else {
                    Intent pickContact = new Intent(Intent.ACTION_PICK);
                    pickContact.setType(ContactsContract.Contacts.CONTENT_TYPE);
                    // resolveActivity returns null when no app can pick a contact; that case and a
                    // failing start both end in the same toast.
                    if (pickContact.resolveActivity(getActivity().getPackageManager()) != null) {
                        try {
                            startActivityForResult(pickContact, 7);
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), R.string.noExpContact, Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(getActivity(), R.string.noExpContact, Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case R.id.export_csv:
                // A new task per tap, since an AsyncTask instance can run only once; the
                // non-cancelable dialog blocks a second tap while an export runs.
                new ExportCsvTask(this).execute();
                break;

            case R.id.agregar:
                AddProveedor addProveedor = new AddProveedor();
                addProveedor.show(getFragmentManager(), "AddProveedor");
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        Intent intent = new Intent(getActivity(), Details.class);
        // Request code 18 makes onActivityResult reload the list when Details finishes with
        // RESULT_OK.
        intent.putExtra("fragment", 18);
        intent.putExtra("proveedor", (Proveedor) adapterView.getAdapter().getItem(position));
        startActivityForResult(intent, 18);
        getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every edit refilters the adapter; clearing the field, as the clear button and RequestBD
        // do, passes empty text.
        adapter.getFilter().filter(s);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 7 is the contact picker started in onClick; a null intent carries no
        // contact URI, so it is ignored.
        if ((resultCode == Activity.RESULT_OK) && (requestCode == 7) && data != null) {
            Uri uri = data.getData();

            Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
            String nombre = null;
            String nroTelefono = "";
            String correo = "";
            String idContacto = null;
            String sHasPhone = null;
            String organizacion = "";

            // Only the first row is read; the id column is required by getColumnIndexOrThrow,
            // while the name and phone-flag columns are used only if present.
            if (cursor != null && cursor.moveToFirst()) {
                idContacto = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                int hasPhone = cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
                int colName = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);

                if (hasPhone > -1) {
                    sHasPhone = cursor.getString(hasPhone);
                }

                if (colName > -1) {
                    nombre = cursor.getString(colName);
                }
            }
            if (cursor != null) cursor.close();

            // A contact without a display name is not imported at all.
            if (nombre != null && !nombre.isEmpty()) {
                // HAS_PHONE_NUMBER is read as text and "1" means the contact has a number; only
                // the first number row returned is kept.
                if (sHasPhone != null && sHasPhone.equalsIgnoreCase("1")) {
                    Cursor cursorPhone = getActivity().getContentResolver().query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            new String[]{String.valueOf(idContacto)},
                            null
                    );

                    if (cursorPhone != null && cursorPhone.moveToFirst()) {
                        nroTelefono = cursorPhone.getString(0);
                    }

                    if (cursorPhone != null) cursorPhone.close();
                }

                // Only the first e-mail row is kept; with none, correo stays an empty string.
                Cursor cursorEmail = getActivity().getContentResolver().query(
                        ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        new String[]{ContactsContract.CommonDataKinds.Email.DATA},
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                        new String[]{String.valueOf(idContacto)},
                        null
                );

                if (cursorEmail != null && cursorEmail.moveToFirst()) {
                    correo = cursorEmail.getString(0);
                }

                if (cursorEmail != null) cursorEmail.close();

                // The company comes from the contact's Organization data rows, selected by MIME
                // type; only the first row is used.
                Cursor cursorRawContact = getActivity().getContentResolver().query(
                        ContactsContract.Data.CONTENT_URI,
                        new String[]{ContactsContract.CommonDataKinds.Organization.COMPANY},
                        ContactsContract.Data.CONTACT_ID + " = ?" +
                                " AND " + ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE + "'",
                        new String[]{String.valueOf(idContacto)},
                        null
                );

                if (cursorRawContact != null && cursorRawContact.moveToFirst()) {
                    organizacion = cursorRawContact.getString(0);
                }

                if (cursorRawContact != null) cursorRawContact.close();

                // Fields are cut to fit: a 40-character name exceeds 38 and keeps its first 37
                // characters; phones over 25 keep 24, e-mails over 40 keep 39, companies over 30
                // keep 29.
                nombre = ReglasDeValidacion.normalizarTexto(nombre);
                if (nombre.length() > 38) {
                    nombre = nombre.substring(0, 37);
                }

                if (nroTelefono != null && nroTelefono.length() > 25) {
                    nroTelefono = nroTelefono.substring(0, 24);
                }

                if (correo != null && correo.length() > 40) {
                    correo = correo.substring(0, 39);
                }

                organizacion = ReglasDeValidacion.normalizarTexto(organizacion != null ? organizacion : "");

                if (organizacion != null && organizacion.length() > 30) {
                    organizacion = organizacion.substring(0, 29);
                }

                // The contact's name is stored upper-cased.
                Proveedor proveedor = new Proveedor(-1L, organizacion, nombre.toUpperCase(), nroTelefono, "", correo, "");

                // Without phone numbers or e-mail there is nothing to compare against existing providers
                if (ValidarInput.isBlank(proveedor.getTelefono1()) && ValidarInput.isBlank(proveedor.getTelefono2()) && ValidarInput.isBlank(proveedor.getCorreo())) {
                    saveContact(proveedor);
                    return;
                }

                // Phones are compared with everything but digits and dots removed, so "+1 (555)
                // 010-2000" matches "15550102000", and e-mails are compared lower-cased. The first
                // stored provider whose phone matches either new phone, or whose e-mail matches,
                // stops the loop and shows its contact and company (or N/A) instead of saving. If
                // no list is loaded yet, the contact is saved without a check.
                if (adapter != null && adapter.allProveedores != null) {
                    String phone = proveedor.getTelefono1();
                    String phone2 = proveedor.getTelefono2();
                    String email = proveedor.getCorreo();
                    phone = phone.replaceAll("[^\\d.]", "");
                    phone2 = phone2.replaceAll("[^\\d.]", "");
                    email = email.toLowerCase();

                    for (Proveedor p: (List<Proveedor>) adapter.allProveedores) {
                        if ((!ValidarInput.isBlank(phone) && !ValidarInput.isBlank(p.getTelefono1()) && phone.equals(p.getTelefono1().replaceAll("[^\\d.]", "")))
                                || !ValidarInput.isBlank(phone) && !ValidarInput.isBlank(p.getTelefono2()) && phone.equals(p.getTelefono2().replaceAll("[^\\d.]", ""))) {
                            showDuplicateDialog(proveedor, (getString(R.string.proveedor) + ":\n" + p.getContacto() + "(" + (ValidarInput.isBlank(p.getEmpresa()) ? getString(R.string.NA) : p.getEmpresa()) + ")"));
                            return;
                        }

                        if ((!ValidarInput.isBlank(phone2) && !ValidarInput.isBlank(p.getTelefono1()) && phone2.equals(p.getTelefono1().replaceAll("[^\\d.]", "")))
                                || !ValidarInput.isBlank(phone2) && !ValidarInput.isBlank(p.getTelefono2()) && phone2.equals(p.getTelefono2().replaceAll("[^\\d.]", ""))) {
                            showDuplicateDialog(proveedor, (getString(R.string.proveedor) + ":\n" + p.getContacto() + "(" + (ValidarInput.isBlank(p.getEmpresa()) ? getString(R.string.NA) : p.getEmpresa()) + ")"));
                            return;
                        }

                        if (!ValidarInput.isBlank(email) && !ValidarInput.isBlank(p.getCorreo()) && email.equals(p.getCorreo().toLowerCase())) {
                            showDuplicateDialog(proveedor, (getString(R.string.proveedor) + ":\n" + p.getContacto() + "(" + (ValidarInput.isBlank(p.getEmpresa()) ? getString(R.string.NA) : p.getEmpresa()) + ")"));
                            return;
                        }
                    }
                }

                saveContact(proveedor);
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 18 && !progressDialog.isShowing()) {
            RequestBD response = new RequestBD();
            response.execute();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // cancel(false) lets the background query finish but keeps onPostExecute, which touches
        // views of the destroyed layout, from running; the dialog is dismissed so it does not
        // outlive the view.
        if (task != null) task.cancel(false);
        progressDialog.dismiss();
    }

    public class RequestBD extends AsyncTask<Void, Void, List<Proveedor>> {
        /**
         * getActivity() is evaluated when the task is constructed on the main thread, and that
         * Activity is what the background query uses.
         */
        private final Activity activity = getActivity();

        @Override
        protected void onPreExecute() {
            // Recorded here so onDestroyView cancels whichever load started last.
            task = this;
            progressDialog.show();
        }

        @Override
        protected List<Proveedor> doInBackground(Void... params) {
            List<Proveedor> proveedores = Proveedor.listar(activity);
            return proveedores;
        }

        @Override
        protected void onPostExecute(List<Proveedor> lists) {
            progressDialog.dismiss();
            // A null or empty result shows the empty view; the title counter treats null as 0.
            if (lists != null && lists.size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
            // Both lists point to the freshly loaded list, replacing any earlier filtered view.
            adapter.items = lists;
            adapter.allProveedores = lists;
            adapter.notifyDataSetChanged();
            // Clearing the search text fires onTextChanged, which refilters with empty text.
            searchField.getText().clear();
            // With 3 providers the title reads the provider label followed by "  #3".
            actionBar.setTitle(getString(R.string.lnkproveedor) + "  #" + String.valueOf(lists != null ? lists.size() : 0));
        }
    }

    /**
     * Inserts the provider, reports success or failure in a toast, then reloads from the database
     * in both cases so the grid and counter follow what was stored.
     */
    public void saveContact(Proveedor proveedor) {
        if (proveedor.insertar(getActivity())) {
            Toast.makeText(getActivity(), R.string.cont_agregado, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), R.string.cont_error, Toast.LENGTH_SHORT).show();
        }

        RequestBD requestBD = new RequestBD();
        requestBD.execute();
    }

    /**
     * The positive button, labelled cancel, uses NoOpClickListener; the negative, labelled
     * continue, hands the pending provider and this fragment to DialogClickListener with code 6.
     */
    public void showDuplicateDialog(Proveedor proveedor, String s) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(s);
        builder.setPositiveButton(R.string.cancelar, new NoOpClickListener());
        builder.setNegativeButton(R.string.continuar, new DialogClickListener(6, this, proveedor));
        Dialog dialog = builder.create();
        dialog.show();
    }

}
