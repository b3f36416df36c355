/*
 * Shows one client's stored details in a fragment and lets the user edit each field, call, email
 * or delete the client. The client arrives as a parcelable argument in onViewCreated, which fills
 * the text views and hides the call and email buttons when there is no phone or email. Each edit
 * button opens one shared dialog layout that onClick configures per field; its confirm button
 * writes the new value back through the Cliente update methods and refreshes the matching view.
 * The name update runs in an AsyncTask behind the progress dialog built in onCreateView, while the
 * other fields update directly on the UI thread. Deleting asks for confirmation, then finishes the
 * host activity with RESULT_OK.
 */
package com.solsavel.minegocio.fragment.cliente;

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
import com.solsavel.minegocio.modelo.Cliente;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ReglasDeValidacion;
import com.solsavel.minegocio.util.ValidarInput;

import unnamed.ViewHelper;

/**
 * Acts as the click listener for every edit, call and email button, so onClick dispatches on the
 * view id.
 */
public class DetalleCliente extends Fragment implements View.OnClickListener {

    /**
     * Set from the arguments in onViewCreated and then read and updated by every handler, so any
     * click before the view is created would find it null.
     */
    public Cliente cliente;
    public TextView nombre;
    public TextView rfc;
    public TextView telefono;
    public TextView correo;
    public TextView direccion;
    public TextView notas;
    public ImageButton botonCorreo;
    public ImageButton botonLlamar;
    /**
     * Built in onCreateView but shown only by the background name update; it is not cancelable by
     * back press or outside touch, so only onPostExecute dismisses it.
     */
    public ProgressDialog dialogoProgreso;

    public DetalleCliente() {}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Item id 30 must stay equal to the id tested in onOptionsItemSelected; the empty title
        // leaves only the delete icon, kept always in the action bar.
        menu.add(Menu.NONE, 30, Menu.NONE, "").setIcon(R.drawable.ic_del_dialog)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Without this call the fragment's onCreateOptionsMenu is never invoked and the delete
        // icon does not appear.
        setHasOptionsMenu(true);

        dialogoProgreso = new ProgressDialog(getActivity());
        dialogoProgreso.setMessage(getString(R.string.msj_guardando));
        dialogoProgreso.setCancelable(false);
        dialogoProgreso.setCanceledOnTouchOutside(false);

        return inflater.inflate(R.layout.detalle_cliente, container, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == 30) {
            // Ask for confirmation before deleting the client
            Mensaje.showConfirm(getActivity(), null, R.string.msj_eliminar_cliente, new Mensaje.TaskPostMsj() {
                @Override
                public void postMsj() {
                    if(cliente.clearData(getActivity())) {
                        // The result is set before finish so the calling activity can tell the
                        // client was deleted; the transition override after finish replaces the
                        // default exit animation with a slide down.
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                        getActivity().overridePendingTransition(0, R.anim.push_down_out);

                        Toast.makeText(getActivity(), getString(R.string.msj_clienteEliminado),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // On failure the activity stays open, leaving the client on screen.
                        Toast.makeText(getActivity(), getString(R.string.msj_clienteNoEliminado),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
            return true;
        }

        // Any other item, such as one added by the host activity, is passed on unchanged.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The fragment requires a parcelable under the key "cliente"; without it cliente is null
        // and the next lines throw.
        this.cliente = getArguments().getParcelable("cliente");
        this.nombre = view.findViewById(R.id.nombre);
        this.rfc = view.findViewById(R.id.rfc);
        this.telefono = view.findViewById(R.id.telefono);
        this.correo = view.findViewById(R.id.correo);
        this.direccion = view.findViewById(R.id.direccion);
        this.notas = view.findViewById(R.id.notas);
        this.botonLlamar = view.findViewById(R.id.botonLlamar);
        this.botonCorreo = view.findViewById(R.id.botonCorreo);

        nombre.setText(cliente.getNombre());
        // Alias, phone, email and notes are called with equals directly, so they must be non-null;
        // only the address is also checked for null.
        rfc.setText(cliente.getAlias().equals("") ? getString(R.string.defaul_nodatos) : cliente.getAlias());
        if(cliente.getTelefono().equals("")) {
            telefono.setText(getString(R.string.defaul_nodatos));
            // With no phone the call button is hidden, but its listener is still attached so a
            // later phone update can just make it visible again.
            botonLlamar.setVisibility(View.GONE);
        } else {
            telefono.setText(cliente.getTelefono());
        }
        botonLlamar.setOnClickListener(this);

        if(cliente.getCorreo().equals("")) {
            correo.setText(getString(R.string.defaul_nodatos));
            botonCorreo.setVisibility(View.GONE);
        } else {
            correo.setText(cliente.getCorreo());
        }
        botonCorreo.setOnClickListener(this);

        // This sets the email text a second time with the same empty-to-placeholder rule as the
        // block above, so the displayed result is the same.
        correo.setText(cliente.getCorreo().equals("") ? getString(R.string.defaul_nodatos) : cliente.getCorreo());
        direccion.setText(cliente.getDireccion() == null || cliente.getDireccion().equals("") ?
                getString(R.string.defaul_nodatos) :
                cliente.getDireccion());
        notas.setText(cliente.getInfo().equals("") ? getString(R.string.defaul_nodatos) : cliente.getInfo());

        view.findViewById(R.id.editarNombre).setOnClickListener(this);
        view.findViewById(R.id.editarRfc).setOnClickListener(this);
        view.findViewById(R.id.editarTelefono).setOnClickListener(this);
        view.findViewById(R.id.editarCorreo).setOnClickListener(this);
        view.findViewById(R.id.editarDireccion).setOnClickListener(this);
        view.findViewById(R.id.editarNotas).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Each editable field opens a dialog to change its value
            case R.id.editarNombre:
            case R.id.editarRfc:
            case R.id.editarTelefono:
            case R.id.editarCorreo:
            case R.id.editarDireccion:
            case R.id.editarNotas:
                // The id is copied into a final local because the anonymous confirm listener below
                // needs it after this method returns.
                final int id = view.getId();
                // The dialog is created empty here and receives the inflated layout through
                // setView just before show.
                final AlertDialog dialogo = new AlertDialog.Builder(getActivity()).create();
                View dialogoView = LayoutInflater.from(getActivity())
                        .inflate(R.layout.dialogo_detalles_campo, null, false);
                TextView campo = dialogoView.findViewById(R.id.campo);
                final EditText valor = dialogoView.findViewById(R.id.valor);

                // Each field sets its label, starting value, keyboard type and a maximum length;
                // setFilters replaces any earlier filters, so the last limit set is the only one.
                switch (id) {
                    case R.id.editarNombre:
                        campo.setText(getString(R.string.nombre));
                        valor.setText(cliente.getNombre());
                        // Name and alias use a capital-letters keyboard; the limit of 38
                        // characters applies to new typing.
                        valor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                        valor.setFilters(new InputFilter[]{
                                new InputFilter.LengthFilter(38)
                        });

                        break;
                    case R.id.editarRfc:
                        campo.setText(getString(R.string.rfc));
                        valor.setText(cliente.getAlias());
                        valor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                        valor.setFilters(new InputFilter[]{
                                new InputFilter.LengthFilter(15)
                        });

                        break;
                    case R.id.editarTelefono:
                        campo.setText(getString(R.string.telefono));
                        valor.setText(cliente.getTelefono());
                        // The phone keyboard is used, with room for up to 25 characters, allowing
                        // separators or extensions.
                        valor.setInputType(InputType.TYPE_CLASS_PHONE);
                        valor.setFilters(new InputFilter[]{
                                new InputFilter.LengthFilter(25)
                        });

                        break;
                    case R.id.editarCorreo:
                        campo.setText(getString(R.string.correo));
                        valor.setText(cliente.getCorreo());
                        valor.setInputType(InputType.TYPE_CLASS_TEXT |
                                InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS |
                                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                        valor.setFilters(new InputFilter[]{
                                new InputFilter.LengthFilter(40)
                        });

                        break;
                    case R.id.editarDireccion:
                        campo.setText(getString(R.string.direccion));
                        valor.setText(cliente.getDireccion());
                        valor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES |
                                InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                        valor.setFilters(new InputFilter[]{
                                new InputFilter.LengthFilter(120)
                        });
                        // Address and notes get a multi-line box, 5 lines here and 6 for notes,
                        // with text anchored to the top-left and scrolling once full.
                        valor.setLines(5);
                        valor.setMaxLines(5);
                        valor.setGravity(Gravity.TOP | Gravity.START);
                        valor.setVerticalScrollBarEnabled(true);
                        // setSingleLine(false) after setInputType keeps the box multi-line, and
                        // IME_FLAG_NO_ENTER_ACTION makes the enter key insert a newline instead of
                        // running an editor action.
                        valor.setSingleLine(false);
                        valor.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);

                        break;
                    case R.id.editarNotas:
                        campo.setText(getString(R.string.notas));
                        valor.setText(cliente.getInfo());
                        valor.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES |
                                InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                        valor.setFilters(new InputFilter[]{
                                new InputFilter.LengthFilter(250)
                        });
                        valor.setLines(6);
                        valor.setMaxLines(6);
                        valor.setGravity(Gravity.TOP | Gravity.START);
                        valor.setVerticalScrollBarEnabled(true);
                        valor.setSingleLine(false);
                        valor.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);

                        break;
                }

                // Saves the edited value when the dialog is confirmed
                dialogoView.findViewById(R.id.botonSi).setOnClickListener(new View.OnClickListener() {
                    // The captured id chooses which field to save, and detalle gives the listener
                    // access to the fragment's public views and client.
                    private final int opcion = id;
                    private final DetalleCliente detalle = DetalleCliente.this;

                    @Override
                    public void onClick(View view) {
                        // Every break inside this switch leaves only the switch, so the dialog is
                        // still dismissed at the end, including after an empty name or an
                        // unchanged value.
                        switch (opcion) {
                            case R.id.editarNombre: {
                                final String nuevoValor = ReglasDeValidacion.normalizarTexto(valor.getText().toString().trim());

                                // The name is the only field that rejects an empty value; the user
                                // gets a message and the dialog closes without saving.
                                if(ValidarInput.isBlank(nuevoValor)) {
                                    Toast.makeText(detalle.getActivity(), R.string.msj_vacios, Toast.LENGTH_SHORT)
                                            .show();

                                    break;
                                }

                                // An unchanged value skips the save, so no write happens and no
                                // update message is shown.
                                if(nuevoValor.equals(detalle.cliente.getNombre())) { break; }

                                // The name is updated in the background while a progress dialog is shown
                                new AsyncTask<Void, Void, Boolean>() {
                                    // This shadows the listener's own detalle field with the same
                                    // fragment reference.
                                    private final DetalleCliente detalle = DetalleCliente.this;

                                    @Override
                                    protected void onPreExecute() {
                                        detalle.dialogoProgreso.show();
                                    }

                                    @Override
                                    protected Boolean doInBackground(Void... voids) {
                                        // Runs on a background thread, so it must not touch views;
                                        // the view refresh waits for onPostExecute on the UI
                                        // thread.
                                        return detalle.cliente.updateNombre(detalle.getActivity(), nuevoValor);
                                    }

                                    @Override
                                    protected void onPostExecute(Boolean resultado) {
                                        // If the fragment was detached while saving, getActivity
                                        // may be null, so the method returns before any dialog,
                                        // view or Toast call.
                                        if(!detalle.isAdded()) { return; }
                                        detalle.dialogoProgreso.dismiss();

                                        if(resultado) {
                                            // The label is read back from the client rather than
                                            // from nuevoValor, so it shows whatever updateNombre
                                            // stored.
                                            detalle.nombre.setText(detalle.cliente.getNombre());

                                            Toast.makeText(detalle.getActivity(), R.string.msj_actualizado, Toast.LENGTH_SHORT)
                                                    .show();
                                        } else {
                                            Toast.makeText(detalle.getActivity(), R.string.msj_inesperado, Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                    }
                                }.execute();

                                break;
                            }
                            case R.id.editarRfc: {
                                String nuevoValor = ReglasDeValidacion.normalizarTexto(valor.getText().toString().trim());

                                // The alias accepts an empty value; it is saved and then shown as
                                // the no-data placeholder.
                                if(nuevoValor.equals(detalle.cliente.getAlias())) { break; }

                                // Unlike the name, this and the following updates run
                                // synchronously on the UI thread inside the click.
                                if(detalle.cliente.updateAlias(detalle.getActivity(), nuevoValor)) {
                                    detalle.rfc.setText(detalle.cliente.getAlias().equals("") ?
                                            detalle.getString(R.string.defaul_nodatos) : detalle.cliente.getAlias());

                                    Toast.makeText(detalle.getActivity(), R.string.msj_actualizado, Toast.LENGTH_SHORT)
                                            .show();
                                } else {
                                    Toast.makeText(detalle.getActivity(), R.string.msj_inesperado, Toast.LENGTH_SHORT)
                                            .show();
                                }

                                break;
                            }
                            case R.id.editarTelefono: {
                                // Phone, email, address and notes read their text with
                                // ViewHelper.getTrimmedText, while name and alias go through
                                // normalizarTexto.
                                String nuevoValor = ViewHelper.getTrimmedText(valor);

                                if(nuevoValor.equals(detalle.cliente.getTelefono())) { break; }

                                if(detalle.cliente.updateTelefono(detalle.getActivity(), nuevoValor)) {
                                    // Clearing the phone hides the call button, and setting one
                                    // shows it again, matching the rule used when the view was
                                    // first filled.
                                    if(detalle.cliente.getTelefono().equals("")) {
                                        detalle.telefono.setText(detalle.getString(R.string.defaul_nodatos));
                                        detalle.botonLlamar.setVisibility(View.GONE);
                                    } else {
                                        detalle.telefono.setText(detalle.cliente.getTelefono());
                                        detalle.botonLlamar.setVisibility(View.VISIBLE);
                                    }

                                    Toast.makeText(detalle.getActivity(), R.string.msj_actualizado, Toast.LENGTH_SHORT)
                                            .show();
                                } else {
                                    Toast.makeText(detalle.getActivity(), R.string.msj_inesperado, Toast.LENGTH_SHORT)
                                            .show();
                                }

                                break;
                            }
                            case R.id.editarCorreo: {
                                String nuevoValor = ViewHelper.getTrimmedText(valor);

                                if(nuevoValor.equals(detalle.cliente.getCorreo())) { break; }

                                if(detalle.cliente.updateCorreo(detalle.getActivity(), nuevoValor)) {
                                    // The email button follows the same rule: hidden for an empty
                                    // address and shown otherwise.
                                    if(detalle.cliente.getCorreo().equals("")) {
                                        detalle.correo.setText(detalle.getString(R.string.defaul_nodatos));
                                        detalle.botonCorreo.setVisibility(View.GONE);
                                    } else {
                                        detalle.correo.setText(detalle.cliente.getCorreo());
                                        detalle.botonCorreo.setVisibility(View.VISIBLE);
                                    }

                                    Toast.makeText(detalle.getActivity(), R.string.msj_actualizado, Toast.LENGTH_SHORT)
                                            .show();
                                } else {
                                    Toast.makeText(detalle.getActivity(), R.string.msj_inesperado, Toast.LENGTH_SHORT)
                                            .show();
                                }

                                break;
                            }
                            case R.id.editarDireccion: {
                                String nuevoValor = ViewHelper.getTrimmedText(valor);

                                // Unlike the first fill in onViewCreated, this refresh does not
                                // check the address for null, so updateDireccion is expected to
                                // leave a non-null value after success.
                                if(nuevoValor.equals(detalle.cliente.getDireccion())) { break; }

                                if(detalle.cliente.updateDireccion(detalle.getActivity(), nuevoValor)) {
                                    detalle.direccion.setText(detalle.cliente.getDireccion().equals("") ?
                                            detalle.getString(R.string.defaul_nodatos) : detalle.cliente.getDireccion());

                                    Toast.makeText(detalle.getActivity(), R.string.msj_actualizado, Toast.LENGTH_SHORT)
                                            .show();
                                } else {
                                    Toast.makeText(detalle.getActivity(), R.string.msj_inesperado, Toast.LENGTH_SHORT)
                                            .show();
                                }

                                break;
                            }
                            case R.id.editarNotas: {
                                String nuevoValor = ViewHelper.getTrimmedText(valor);

                                if(nuevoValor.equals(detalle.cliente.getInfo())) { break; }

                                if(detalle.cliente.updateInfo(detalle.getActivity(), nuevoValor)) {
                                    detalle.notas.setText(detalle.cliente.getInfo().equals("") ?
                                            detalle.getString(R.string.defaul_nodatos) : detalle.cliente.getInfo());

                                    Toast.makeText(detalle.getActivity(), R.string.msj_actualizado, Toast.LENGTH_SHORT)
                                            .show();
                                } else {
                                    Toast.makeText(detalle.getActivity(), R.string.msj_inesperado, Toast.LENGTH_SHORT)
                                            .show();
                                }

                                break;
                            }
                        }

                        // Closing here runs for every field and every outcome, so the dialog never
                        // stays open after confirm.
                        dialogo.dismiss();
                    }
                });

                // The same layout serves all six fields because the inner switch has already
                // configured it by this point.
                dialogo.setView(dialogoView);
                dialogo.show();

                break;
            case R.id.botonLlamar:
                // ACTION_DIAL only opens the dialer with the number filled in and does not place
                // the call; an exception, such as when no app can handle it, is printed instead of
                // crashing.
                try {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + cliente.getTelefono()));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case R.id.botonCorreo: {
                // ACTION_SENDTO with a mailto URI limits the choice to email apps, and the subject
                // and body are left empty.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setType("text/plain");
                String emailUri = "mailto:" + cliente.getCorreo() + "?subject=" + Uri.encode("") +
                        "&body=" + Uri.encode("");
                intent.setData(Uri.parse(emailUri));

                // The chooser lets the user pick an email app each time; no exception handling is
                // done here, unlike the call button.
                startActivity(Intent.createChooser(intent, "Send Email"));

                break;
            }
        }
    }

}
