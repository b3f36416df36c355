/*
 * Shows the stored clients in a grid with a live search box, and lets the user add a client by
 * form or from a phone contact, export the list to CSV, or import clients from a picked file.
 * RequestBD loads the list off the main thread and puts it into the grid adapter; every save and
 * every successful import runs it again, so the grid and its count in the action bar stay current.
 * The adapter's allItems list is shared state: the duplicate checks, the CSV export and the import
 * all read it. onCreateView must run before onViewCreated, because the first load uses the
 * progress dialog and the action bar it sets up. Results of the detail screen, the contact picker
 * and the file picker all return through onActivityResult, told apart by request codes 17, 7 and
 * 1245.
 */
package com.solsavel.minegocio.fragment.cliente;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.solsavel.minegocio.Details;
import com.solsavel.minegocio.Main;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.adapter.AdapterListCliente;
import com.solsavel.minegocio.modal.SuccesModal;
import com.solsavel.minegocio.modelo.Cliente;
import com.solsavel.minegocio.util.ManagerCSV;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ReglasDeValidacion;
import com.solsavel.minegocio.util.ValidarInput;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.DialogClickListener;
import unnamed.NoOpClickListener;

/**
 * Handles four things itself: taps on the four toolbar buttons, taps on grid items, and edits to
 * the search field. Those edits filter the adapter on every keystroke.
 */
public class Clientes extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {


    public EditText searchField;
    public GridView gridView;
    public TextView emptyView;
    public ProgressDialog progressDialog;
    /**
     * Holds the RequestBD most recently started, set in its onPreExecute, so onDestroyView can
     * cancel it. The export and import tasks are not stored here.
     */
    private RequestBD task;
    /**
     * Created in onCreateView; the export task writes through it and then opens its share dialog
     * for the file.
     */
    public ManagerCSV csvManager;
    /**
     * Captured once in onCreateView, and only when an activity is attached;
     * RequestBD.onPostExecute writes the client count into its title.
     */
    public ActionBar actionBar;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (getActivity() != null) {
            actionBar = ((Main) getActivity()).getSupportActionBar();
        }
        // The dialog is not cancelable, so it stays up until the matching task or onDestroyView
        // dismisses it.
        progressDialog = new ProgressDialog(
                getActivity());
        progressDialog.setMessage(getString(R.string.msg_load_client));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // Built here so it exists before any export can start from onViewCreated's buttons.
        csvManager = new ManagerCSV(getActivity());
        return inflater.inflate(R.layout.f_cliente, container, false);

    }


    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {

        searchField = view.findViewById(R.id.et_buscador_cliente);
        searchField.addTextChangedListener(this);

        gridView = view.findViewById(R.id.grid);
        // The adapter starts empty; RequestBD fills it once the first load finishes.
        gridView.setAdapter(new AdapterListCliente());
        gridView.setOnItemClickListener(this);
        emptyView = view.findViewById(R.id.tv_empty);
        view.findViewById(R.id.iv_btn_add_cliente).setOnClickListener(this);
        view.findViewById(R.id.iv_btn_imp_cliente).setOnClickListener(this);
        view.findViewById(R.id.iv_btn_close_cliente).setOnClickListener(this);
        view.findViewById(R.id.iv_btn_exp_cliente).setOnClickListener(this);
        ActionBar anActionBar = ((Main) getActivity()).getSupportActionBar();
        if (anActionBar != null) {
            anActionBar.setTitle(R.string.cliente);
        }
        // Starts the first load only after the search field, grid and empty view are found,
        // because onPostExecute writes to all three.
        new RequestBD().execute();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // cancel(false) lets a running query finish, but AsyncTask then calls onCancelled instead
        // of onPostExecute, so the result never reaches the views that were just destroyed.
        // Dismissing the dialog keeps it from outliving its window.
        if (task != null) task.cancel(false);
        progressDialog.dismiss();
    }


    /**
     * Loads every client from the database on a background thread. It then fills the grid, toggles
     * the empty message, resets the search and shows the count in the title.
     */
    public class RequestBD extends AsyncTask<Void, Void, List<Cliente>> {
        /**
         * Read on the main thread when the task is built, so doInBackground has the activity
         * without calling getActivity from the worker thread.
         */
        private final FragmentActivity activity = getActivity();

        @Override
        protected void onPreExecute() {
            // Recorded here rather than by the caller, so every execute path, including saveClient
            // and the import, registers for cancellation.
            task = this;
            progressDialog.show();
        }

        @Override
        protected List<Cliente> doInBackground(Void... voids) {
            return Cliente.listAll(activity);
        }


        @Override
        protected void onPostExecute(List<Cliente> clientes) {
            progressDialog.dismiss();

            // A null list and an empty list both show the empty message.
            if (clientes != null && !clientes.isEmpty()) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }

            AdapterListCliente adapter = (AdapterListCliente) gridView.getAdapter();
            // Both fields get the same list. The search narrows what is shown, while allItems
            // keeps the full set that the duplicate checks, export and import read.
            adapter.items = clientes;
            adapter.allItems = clientes;

            adapter.notifyDataSetChanged();
            // If the field held text, clearing it fires onTextChanged, which runs the adapter
            // filter again with an empty query over the fresh data.
            searchField.getText().clear();

            if (getActivity() != null) {
                // For a list of 12 clients the title is the client string followed by two spaces
                // and "#12"; a null list gives "#0".
                actionBar.setTitle(getString(R.string.cliente) + "  #" + (clientes != null ? clientes.size() : 0));
            }
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Asks the adapter for the item, so the position counts within the filtered list shown,
        // not within allItems.
        Cliente cliente = (Cliente) parent.getAdapter().getItem(position);
        Intent i = new Intent(getActivity(), Details.class);
        i.putExtra("fragment", 17);
        i.putExtra("cliente", cliente);
        // Request code 17 ties the return to the first branch of onActivityResult, which reloads
        // the list when Details ends with RESULT_OK.
        startActivityForResult(i, 17);
        getActivity().overridePendingTransition(R.anim.right_in, R.anim.stay);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //nada
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        AdapterListCliente adapter = (AdapterListCliente) gridView.getAdapter();
        // Runs on each keystroke; the adapter's filter does the matching.
        adapter.getFilter().filter(s);
    }

    @Override
    public void afterTextChanged(Editable s) {
        //nada
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_btn_add_cliente:
                // Builds the add-client form in a dialog. Save and cancel share one listener,
                // which closes the dialog over the form variables.
                final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.m_cliente, null, false);
                final TextView nombre = view.findViewById(R.id.et_nombre_cliente);
                final TextView telefono = view.findViewById(R.id.et_phone_cliente);
                final TextView correo = view.findViewById(R.id.et_correo_cliente);
                final TextView alias = view.findViewById(R.id.et_alias_cliente);
                final TextView direccion = view.findViewById(R.id.et_direccion_cliente);
                final TextView info = view.findViewById(R.id.et_info_cliente);

                View.OnClickListener c = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.btn_guardar:
                                // A name is the only required field. A blank name leaves the
                                // dialog open with a toast, so the user can correct it.
                                if (ValidarInput.isBlank(nombre.getText().toString().trim())) {
                                    Toast.makeText(getActivity(), R.string.msj_vacio, Toast.LENGTH_SHORT).show();
                                } else {
                                    // Name and phone go through normalizarTexto; alias, email,
                                    // address and info are only trimmed. Id 0L marks a new record.
                                    Cliente cliente =
                                            new Cliente(0L, ReglasDeValidacion.normalizarTexto(nombre.getText().toString().trim()),
                                                    alias.getText().toString().trim(), ReglasDeValidacion.normalizarTexto(telefono.getText().toString().trim()),
                                                    correo.getText().toString().trim(), direccion.getText().toString().trim(),
                                                    info.getText().toString()
                                                            .trim());
                                    AdapterListCliente adapter = (AdapterListCliente) gridView.getAdapter();

                                    // The duplicate scan runs only when a phone or an email was
                                    // entered; a client with neither is saved without checks.
                                    if (!ValidarInput.isBlank(cliente.getTelefono()) || !ValidarInput.isBlank(cliente.getCorreo())) {
                                        if (adapter != null && adapter.allItems != null) {
                                            // Preparamos patrones limpios para comparar
                                            String pNew = cliente.getTelefono().replaceAll("[^\\d.]", "");
                                            // Both sides are lowercased before the check, so
                                            // emails match whatever their case.
                                            String cNew = cliente.getCorreo().toLowerCase();

                                            // For each stored client, phone is checked before
                                            // email. The first match closes the form, shows the
                                            // duplicate dialog and returns before anything is
                                            // saved.
                                            for (Cliente actual : (List<Cliente>) adapter.allItems) {
                                                // Validamos Teléfono si el campo no está en blanco
                                                if (!ValidarInput.isBlank(pNew) && !ValidarInput.isBlank(actual.getTelefono())) {
                                                    String pOld = actual.getTelefono().replaceAll("[^\\d.]", "");
                                                    if (pNew.equals(pOld)) {
                                                        dialog.dismiss();
                                                        showDuplicateDialog(cliente, getString(R.string.telefono) + ":" + "\n" + actual.getNombre() + "(" + (ValidarInput.isBlank(actual.getAlias()) ? getString(R.string.sin_alias) : actual.getAlias()) + ")");
                                                        return;
                                                    }
                                                }
                                                // Validamos Email si el campo no está en blanco
                                                if (!ValidarInput.isBlank(cNew) && !ValidarInput.isBlank(actual.getCorreo())) {
                                                    if (cNew.equals(actual.getCorreo().toLowerCase())) {
                                                        dialog.dismiss();
                                                        showDuplicateDialog(cliente, getString(R.string.correo) + ":" + "\n" + actual.getNombre() + "(" + (ValidarInput.isBlank(actual.getAlias()) ? getString(R.string.sin_alias) : actual.getAlias()) + ")");
                                                        return;
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // Reached only when nothing matched or there was nothing to
                                    // compare.
                                    dialog.dismiss();
                                    saveClient(cliente);

                                }
                                break;
                            case R.id.btn_cancelar:
                                Toast.makeText(getActivity(), R.string.msg_cancelar, Toast.LENGTH_LONG).show();
                                dialog.dismiss();
                                break;
                        }
                    }
                };

                view.findViewById(R.id.btn_guardar).setOnClickListener(c);
                view.findViewById(R.id.btn_cancelar).setOnClickListener(c);
                dialog.setView(view);
                dialog.show();
                break;

            case R.id.iv_btn_close_cliente:
                // Clearing the text triggers onTextChanged, so the filter is reset along with the
                // field.
                searchField.getText().clear();
                break;

            case R.id.iv_btn_exp_cliente:
                // Offers two choices: index 0 writes the list to CSV, and any other index opens a
                // document picker whose file is imported under request code 1245.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.opciones_exportar);
                String[] options = new String[]{getString(R.string.estructura_negocio), getString(R.string.estructura_binario)};
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    // El argumento 'which' indica el índice seleccionado (0 o 1)
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // Builds the CSV off the main thread, with the progress dialog shown
                            // for the duration.
                            new AsyncTask<Void, Void, File>() {
                                @Override
                                protected void onPreExecute() {
                                    progressDialog.show();
                                }

                                @Override
                                protected File doInBackground(Void... voids) {
                                    ManagerCSV manager = csvManager;
                                    // Exports allItems, the full list, so an active search does
                                    // not limit the file.
                                    List<Cliente> items = ((AdapterListCliente) gridView.getAdapter()).allItems;
                                    Context context = manager.context;
                                    if (items != null && !items.isEmpty()) {
                                        // One header row, then one row per client, in the columns
                                        // name, alias, phone, email, address and info.
                                        ArrayList<String[]> rows = new ArrayList<>();
                                        // Encabezados de las columnas
                                        rows.add(new String[]{context.getString(R.string.cliente_nombre), context.getString(R.string.cliente_alias),
                                                context.getString(R.string.telefono), context.getString(R.string.correo),
                                                context.getString(R.string.direccion), context.getString(R.string.informacion)});
                                        for (Cliente item : items) {
                                            rows.add(new String[]{item.getNombre(), item.getAlias(), item.getTelefono(),
                                                    item.getCorreo(), item.getDireccion(), item.getInfo()});
                                        }
                                        // The file is named after the client string plus ".csv";
                                        // writeCsvFile returns the file that the share step uses.
                                        return manager.writeCsvFile(context.getString(R.string.cliente) + ".csv", rows);
                                    }
                                    // An empty or missing list writes no file, and onPostExecute
                                    // shows the general export message in its place.
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(File result) {
                                    progressDialog.dismiss();
                                    if (result != null) {
                                        csvManager.showShareDialog(result);
                                    } else {
                                        Mensaje.showMessage(requireActivity(), null, R.string.msg_exportar_gen, null);
                                    }
                                }
                            }.execute();
                        } else {

                            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            // cualquier tipo de archivo
                            intent.setType("*/*");
                            // resolveActivity returns null when no app can handle the picker; a
                            // message is shown in place of a crash.
                            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                                startActivityForResult(intent, 1245);
                            } else {
                                Mensaje.showMessage(getActivity(), null, R.string.msj_file_read, null);
                            }

                        }
                    }
                });
                builder.create().show();
                break;

            case R.id.iv_btn_imp_cliente:
                // Without READ_CONTACTS the handler asks for it under code 107 and returns without
                // opening the picker.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    // Si no hay permiso, lo solicitamos
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 107);
                    return;
                }

                // Request code 7 routes the chosen contact to the second branch of
                // onActivityResult.
                Intent intentCon = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                intentCon.setType(ContactsContract.Contacts.CONTENT_TYPE);
                if (intentCon.resolveActivity(getActivity().getPackageManager()) != null) {
                    try {
                        // The try catches a failed launch and shows a toast after logging it.
                        startActivityForResult(intentCon, 7);
                    } catch (Exception e) {
                        Log.d("traza", "error:" + e.getMessage());
                        Toast.makeText(getActivity(), R.string.msg_error_t, Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(getActivity(), R.string.msg_error_t, Toast.LENGTH_SHORT).show();
                }

                break;
            default:
                //empty
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A showing progress dialog means some task is already running. In that case the reload
        // after Details is skipped, so a second load does not start on top of it.
        if (resultCode == Activity.RESULT_OK && requestCode == 17
                && !progressDialog.isShowing()) {
            new RequestBD().execute();
        } else if (resultCode == Activity.RESULT_OK && requestCode == 7 && data != null) {
            Uri contactUri = data.getData();
            String contactId = null;
            String hasPhone = null;
            String nameContact = null;

            // Reads the picked contact's id, has-phone flag and display name from the first row.
            // _ID must exist (getColumnIndexOrThrow); the other two columns are read only when
            // getColumnIndex finds them.
            Cursor cursor = getActivity().getContentResolver().query(contactUri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                int hasPhoneIndex = cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
                int indexNombre = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);

                if (hasPhoneIndex > -1) hasPhone = cursor.getString(hasPhoneIndex);
                if (indexNombre > -1) nameContact = cursor.getString(indexNombre);
            }
            if (cursor != null) cursor.close();

            // A contact without a display name is dropped without a message.
            if (nameContact != null  && !nameContact.isEmpty()) {
                String numero = "";
                // The provider reports HAS_PHONE_NUMBER as "1" when at least one number exists;
                // otherwise the phone stays "".
                if (hasPhone != null && hasPhone.equalsIgnoreCase("1")) {
                    // Only the first number returned is used, even when the contact has several.
                    Cursor phonesCursor = getActivity().getContentResolver().query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId,
                            null, null);

                        if (phonesCursor != null && phonesCursor.moveToFirst()) {
                            numero = phonesCursor.getString(0);
                        }
                        if (phonesCursor != null) phonesCursor.close();
                    }

                // Extracción de Correo
                String email = "";
                // The email is looked up whatever the phone result was, and only the first address
                // is kept.
                Cursor emailCursor = getActivity().getContentResolver().query(
                        ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        new String[]{ContactsContract.CommonDataKinds.Email.ADDRESS},
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + contactId,
                        null, null);
                if (emailCursor != null && emailCursor.moveToFirst()) {
                    email = emailCursor.getString(0);
                }
                if (emailCursor != null) emailCursor.close();

                // Extracción de Apodo
                String nickName = "";
                // Nickname rows live in the generic Data table, so the query filters by contact id
                // and by the nickname MIME type.
                Cursor nickCursor = getActivity().getContentResolver().query(
                        ContactsContract.Data.CONTENT_URI,
                        new String[]{ContactsContract.CommonDataKinds.Nickname.NAME},
                        ContactsContract.Data.CONTACT_ID + " = " + contactId + " AND " +
                                ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE + "'",
                        null, null);
                if (nickCursor != null && nickCursor.moveToFirst()) {
                    nickName = nickCursor.getString(0);
                }
                if (nickCursor != null) nickCursor.close();

                // Extracción de Dirección
                String direccion = "";
                // Same pattern as the nickname: Data rows of the postal MIME type, keeping the
                // first formatted address.
                Cursor postalCursor = getActivity().getContentResolver().query(
                        ContactsContract.Data.CONTENT_URI,
                        new String[]{ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS},
                        ContactsContract.Data.CONTACT_ID + " = " + contactId + " AND " +
                                ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE + "'",
                        null, null);
                if (postalCursor != null && postalCursor.moveToFirst()) {
                    direccion = postalCursor.getString(0);
                }
                if (postalCursor != null) postalCursor.close();

                String nombreLimpio = ReglasDeValidacion.normalizarTexto(nameContact);
                // Definimos las versiones "seguras" en variables distintas
                String safeName;
                String safeNum;
                String safeEmail;
                String safeNick;
                String safeDir;

                // Asignación con truncamiento automático (substring)
                safeName = (nombreLimpio.length() > 38) ? nombreLimpio.substring(0, 37) : nombreLimpio;
                safeNum = (numero != null && numero.length() > 25) ? numero.substring(0, 24) : numero;
                safeEmail = (email != null && email.length() > 40) ? email.substring(0, 39) : email;
                // A null nickname becomes "" before trim and normalization.
                String aliasLimpio = (nickName != null ? nickName : "").trim();
                // Luego aplicas la normal
                aliasLimpio = ReglasDeValidacion.normalizarTexto(aliasLimpio);

                safeNick = (aliasLimpio != null && aliasLimpio.length() > 15) ? aliasLimpio.substring(0, 14) : aliasLimpio;
                safeDir = (direccion != null && direccion.length() > 65) ? direccion.substring(0, 64) : direccion;
                // Creamos el objeto usando las asignadas con "safe"
                Cliente abriCliente = new Cliente(0L,
                        safeName.toUpperCase().trim(),
                        safeNick,
                        safeNum,
                        safeEmail,
                        safeDir, "");
                AdapterListCliente adapter = (AdapterListCliente) gridView.getAdapter();

                // Same phone-then-email duplicate scan as the manual form. There is no form dialog
                // here, so a match goes straight to the duplicate dialog without saving.
                if (!ValidarInput.isBlank(abriCliente.getTelefono()) || !ValidarInput.isBlank(abriCliente.getCorreo())) {
                    if (adapter != null && adapter.allItems != null) {
                        // Preparamos patrones limpios para comparar
                        String pNew = abriCliente.getTelefono().replaceAll("[^\\d.]", "");
                        String cNew = abriCliente.getCorreo().toLowerCase();

                        for (Cliente actual : (List<Cliente>) adapter.allItems) {
                            // Validamos Teléfono si el campo no está en blanco
                            if (!ValidarInput.isBlank(pNew) && !ValidarInput.isBlank(actual.getTelefono())) {
                                String pOld = actual.getTelefono().replaceAll("[^\\d.]", "");
                                if (pNew.equals(pOld)) {
                                    showDuplicateDialog(abriCliente, getString(R.string.telefono) + ":" + "\n" + actual.getNombre() + "(" + (ValidarInput.isBlank(actual.getAlias()) ? getString(R.string.sin_alias) : actual.getAlias()) + ")");
                                    return;
                                }
                            }
                            // Validamos Email si el campo no está en blanco
                            if (!ValidarInput.isBlank(cNew) && !ValidarInput.isBlank(actual.getCorreo())) {
                                if (cNew.equals(actual.getCorreo().toLowerCase())) {
                                    showDuplicateDialog(abriCliente, getString(R.string.correo) + ":" + "\n" + actual.getNombre() + "(" + (ValidarInput.isBlank(actual.getAlias()) ? getString(R.string.sin_alias) : actual.getAlias()) + ")");
                                    return;
                                }
                            }
                        }
                    }
                }

                // Reached only when no stored client shares the phone or email.
                saveClient(abriCliente);
            }
        }else if (resultCode == Activity.RESULT_OK && requestCode == 1245) {
            //LEER CSV
            List<Cliente> items = ((AdapterListCliente) gridView.getAdapter()).allItems;
            // A null list is replaced by an empty one so the importer always gets a list to check
            // against.
            final List<Cliente> currentList = items == null ? new ArrayList<>() : items;
            final Uri uri = data.getData();

            new AsyncTask<Void, Void, String>() {
                @Override
                protected void onPreExecute() {
                    progressDialog.show();
                }

                @Override
                protected String doInBackground(Void... voids) {
                    try {
                        // A blank result from importClientesCsv means success, and any other
                        // string is an error to show. An exception is turned into a generic error
                        // string, so onPostExecute handles every failure the same way.
                        return new ManagerCSV(getActivity()).importClientesCsv(uri, currentList);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return getString(R.string.detail_msg_er7);
                    }
                }

                @Override
                protected void onPostExecute(String message) {
                    progressDialog.dismiss();
                    // On success the list is reloaded before the success modal appears.
                    if (ValidarInput.isBlank(message)) {
                        new RequestBD().execute();
                        new SuccesModal(getActivity()).showSuccess(getActivity(), getString(R.string.cliente));
                    } else {
                        Mensaje.showTextMessage(getActivity(), message, null);
                    }
                }
            }.execute();

        }
    }

    public final void saveClient(Cliente cliente) {
        // save reports success as a boolean, and the toast reflects it.
        if (cliente.save(getActivity())) {
            Toast.makeText(getActivity(), R.string.msj_registro_ok, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), R.string.msg_error_er, Toast.LENGTH_SHORT).show();
        }
        // The reload runs whether or not the save worked, so the grid and count always match the
        // database.
        new Clientes.RequestBD().execute();
    }

    /**
     * Tells the user which field matched and which stored client holds it, for example the phone
     * label, a newline, then that client's name and its alias in parentheses, or the no-alias
     * text. The candidate is not saved here; it is handed, with this fragment and the value 3, to
     * the listener on the accept button.
     */
    public final void showDuplicateDialog(Cliente cliente, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.cambiar, new NoOpClickListener());
        builder.setNegativeButton(R.string.btn_aceptar, new DialogClickListener(
                3, this, cliente));
        builder.create().show();
    }
}
