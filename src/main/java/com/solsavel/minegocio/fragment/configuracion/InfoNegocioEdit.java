/*
 * Shows the business profile and the receipt and report settings, and saves each change as soon as
 * the user makes it, through AppConfig or directly in the "config" shared preferences.
 * onCreateView prepares a multi-line text modal and inflates the layout. onViewCreated fills the
 * text views, using the na string for empty values, and restores every checkbox and radio state
 * before it attaches this fragment as their listener, so restoring writes nothing back. The logo
 * comes from the gallery (request 1) or the camera (request 2). onActivityResult decodes it, shows
 * it, saves it under "logo" and refreshes the Main header.
 */
package com.solsavel.minegocio.fragment.configuracion;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.solsavel.minegocio.Main;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modal.SimpleTextoModal;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.Fichero;
import com.solsavel.minegocio.util.IntentComun;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ToolsImage;

import java.util.List;

import unnamed.MultiCallback;
import unnamed.ViewHelper;

/**
 * One instance handles every edit button, checkbox and radio group in the layout, telling them
 * apart by view id in its switch statements.
 */
public class InfoNegocioEdit extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {

    public SimpleTextoModal textModal;
    /**
     * Kept as fields so the confirm lambda built in onClick can refresh them after it saves a new
     * value.
     */
    public TextView nameView, ownerView, emailView, phoneView, taxIdView;
    /**
     * Replaced by the reset button and by onActivityResult once a new logo is decoded.
     */
    public ImageView logoView;

    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Created here so it already exists when edit_texto_final is clicked; it accepts up to 200
        // characters of multi-line, sentence-capitalised text.
        textModal = new SimpleTextoModal(getActivity());
        textModal.applyLineMode(4);
        textModal.setMaxLength(200);
        textModal.setInputMode(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        return inflater.inflate(R.layout.fragment_info_negocio_edit, container, false);
    }

    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        //----------------------------------------------------------------------------------------------------
        String negName  = AppConfig.getNegocio(getActivity());
        String negOwner = AppConfig.getContacto(getActivity());
        String negEmail = AppConfig.getCorreo(getActivity());
        String negPhone = AppConfig.getTelefono(getActivity());
        String infoAdd  = AppConfig.getInfoAdicional(getActivity());

        //----------------------------------------------------------------------------------------------------
        nameView = view.findViewById(R.id.nombre);
        // An empty stored value shows the na string instead of a blank; the confirm lambda in
        // onClick applies the same rule after an edit.
        nameView.setText(negName.equals("") ? getString(R.string.na) : negName);

        ownerView = view.findViewById(R.id.propietario);
        ownerView.setText(negOwner.equals("") ? getString(R.string.na) : negOwner);

        emailView = view.findViewById(R.id.email);
        emailView.setText(negEmail.equals("") ? getString(R.string.na) : negEmail);

        phoneView = view.findViewById(R.id.telefono);
        phoneView.setText(negPhone.equals("") ? getString(R.string.na) : negPhone);

        // Despite its name, this view shows the additional-info value, which the multiline area of
        // the edit dialog changes.
        taxIdView = view.findViewById(R.id.info_adicional);
        taxIdView.setText(infoAdd.equals("") ? getString(R.string.na) : infoAdd);

        logoView = view.findViewById(R.id.foto);

        CheckBox showStatus = view.findViewById(R.id.show_status);
        CheckBox useClientInfo = view.findViewById(R.id.use_info_cliente);
        showStatus.setChecked(AppConfig.getStatusRecibo(getActivity()));
        useClientInfo.setChecked(AppConfig.getUseInfoCliente(getActivity()));
        showStatus.setOnCheckedChangeListener(this);
        useClientInfo.setOnCheckedChangeListener(this);

        //----------------------------------------------------------------------------------------------------
        RadioGroup reportFormatGroup  = view.findViewById(R.id.formato_reporte);
        CheckBox addTickerLogo = view.findViewById(R.id.logo_ticker);

        RadioGroup reportLayoutGroup = view.findViewById(R.id.formato_recibo);
        ViewGroup qrGroup = view.findViewById(R.id.qr_group);

        CheckBox addQr = view.findViewById(R.id.add_qr);
        CheckBox programarPagos = view.findViewById(R.id.programar_pagos);

        // The tag links each radio group to the view it shows or hides, so
        // onCheckedChanged(RadioGroup, int) can reach it without extra fields.
        reportFormatGroup.setTag(addTickerLogo);
        // A stored format of 2 selects rft and shows the ticker-logo checkbox; any other value
        // falls back to rf with the checkbox hidden.
        if(AppConfig.getFormatoPdfVentas(getActivity()) == 2) {
            reportFormatGroup.check(R.id.rft);
            addTickerLogo.setVisibility(View.VISIBLE);
        }
        else {
            reportFormatGroup.check(R.id.rf);
            addTickerLogo.setVisibility(View.GONE);
        }

        reportLayoutGroup.setTag(qrGroup);
        // A stored design of 2 selects rlt and shows the QR group; any other value selects rl and
        // hides it.
        if(AppConfig.getDisenoRecibo(getActivity()) == 2) {
            reportLayoutGroup.check(R.id.rlt);
            qrGroup.setVisibility(View.VISIBLE);
        }
        else {
            reportLayoutGroup.check(R.id.rl);
            qrGroup.setVisibility(View.GONE);
        }

        addQr.setChecked(AppConfig.getReciboQr(getActivity()));
        // Read straight from the "config" preferences with a default of false, under the same key
        // that onCheckedChanged writes.
        programarPagos.setChecked(
                getActivity()
                    .getSharedPreferences("config", Context.MODE_PRIVATE)
                        .getBoolean("programar_pagos", false)
        );

        // Listeners are attached only after the initial check and setChecked calls; otherwise
        // restoring a checked add_qr would pop up the QR note each time the screen opens.
        reportLayoutGroup.setOnCheckedChangeListener(this);
        addTickerLogo.setChecked(AppConfig.getAddLogoTicker(getActivity()));
        addTickerLogo.setOnCheckedChangeListener(this);

        reportFormatGroup.setOnCheckedChangeListener(this);
        addQr.setOnCheckedChangeListener(this);
        programarPagos.setOnCheckedChangeListener(this);

        //----------------------------------------------------------------------------------------------------
        view.findViewById(R.id.edit_texto_final).setOnClickListener(this);
        // A null result means no logo has been saved yet, so the bundled drawable is shown
        // instead.
        Bitmap logo = ToolsImage.loadImage(getActivity(), "logo", "logo");

        if(logo == null) {
            logoView.setImageResource(R.drawable.logo);
        }
        else {
            logoView.setImageBitmap(logo);
        }

        // The action bar title is set only when the host activity is Main.
        if(getActivity() instanceof Main) {
            ActionBar actionBar = ((Main) getActivity()).getSupportActionBar();

            if(actionBar != null) {
                actionBar.setTitle(R.string.info_negocio);
            }
        }

        view.findViewById(R.id.edit_nombre).setOnClickListener(this);
        view.findViewById(R.id.edit_propietario).setOnClickListener(this);
        view.findViewById(R.id.edit_email).setOnClickListener(this);
        view.findViewById(R.id.edit_telefono).setOnClickListener(this);
        view.findViewById(R.id.edit_info_adicional).setOnClickListener(this);
        view.findViewById(R.id.edit_logo).setOnClickListener(this);
        view.findViewById(R.id.camara_logo).setOnClickListener(this);
        view.findViewById(R.id.reset).setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        // Held in a local so the confirm lambda below can tell which field it is saving.
        int id = view.getId();

        switch(id) {
            case R.id.edit_texto_final:
                // Opens the modal with the current final text; the result goes to the
                // MultiCallback built with this fragment.
                textModal.showForResult(AppConfig.getTextoFinal(getActivity()), new MultiCallback(7, this));
                break;

            case R.id.edit_nombre:
            case R.id.edit_propietario:
            case R.id.edit_email:
            case R.id.edit_telefono:
            case R.id.edit_info_adicional:
                // One dialog layout serves all five fields; the inner switch sets its label, its
                // current value, a length limit and the keyboard type.
                AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                View layout = LayoutInflater.from(getActivity()).inflate(R.layout.layout_dialog_edit_text, null, false);

                EditText input   = layout.findViewById(R.id.input);
                TextView txtInfo = layout.findViewById(R.id.info);
                TextView txtNif  = layout.findViewById(R.id.nif);

                dialog.setView(layout);

                switch(id) {
                    case R.id.edit_nombre :
                        txtInfo.setText(getString(R.string.nombre_negocio));
                        input.setText(AppConfig.getNegocio(getActivity()));
                        // Length limits are 60 characters for the name, 45 for the owner, 40 for
                        // the email and 35 for the phone.
                        input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(60) });
                        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                        break;

                    case R.id.edit_propietario :
                        txtInfo.setText(getString(R.string.nombre_propietario));
                        input.setText(AppConfig.getContacto(getActivity()));
                        input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(45) });
                        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                        break;

                    case R.id.edit_email :
                        txtInfo.setText(getString(R.string.correo));
                        input.setText(AppConfig.getCorreo(getActivity()));
                        input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(40) });
                        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                        break;

                    case R.id.edit_telefono :
                        txtInfo.setText(getString(R.string.telefono));
                        input.setText(AppConfig.getTelefono(getActivity()));
                        input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(35) });
                        input.setInputType(InputType.TYPE_CLASS_PHONE);
                        break;

                    // Additional info uses the multiline area (txtNif) instead of the single-line
                    // input, which stays hidden along with its limits.
                    case R.id.edit_info_adicional :
                        txtInfo.setText(getString(R.string.info_adicional));

                        layout.findViewById(R.id.layout_input).setVisibility(View.GONE);
                        layout.findViewById(R.id.layout_multiline).setVisibility(View.VISIBLE);

                        txtNif.setText(AppConfig.getInfoAdicional(getActivity()));
                        break;

                    default : return;
                }

                View btnEdit;

                // Shared by both confirm buttons. It dismisses the dialog, saves the value for the
                // clicked id and refreshes the matching view.
                final View.OnClickListener confirm = v -> {
                    dialog.dismiss();
                    String text;

                    // Additional info is saved as typed, without trimming. The early return keeps
                    // the second toast at the end of the lambda from showing.
                    if(id == R.id.edit_info_adicional) {
                        text = txtNif.getText().toString();
                        AppConfig.setInfoAdicional(getActivity(), text);

                        taxIdView.setText(text.equals("") ? getString(R.string.na) : text);
                        Toast.makeText(getActivity(), R.string.update_ok, Toast.LENGTH_SHORT).show();

                        return;
                    }
                    else {
                        // Every other field reads its text through ViewHelper.getTrimmedText.
                        text = ViewHelper.getTrimmedText(input);
                    }

                    switch(id) {
                        case R.id.edit_nombre :
                            AppConfig.setNegocio(getActivity(), text);
                            nameView.setText(text.equals("") ? getString(R.string.na) : text);

                            // Only a name change refreshes the Main header.
                            if(getActivity() instanceof Main) {
                                ((Main) getActivity()).updateHeader();
                            }
                            break;

                        case R.id.edit_propietario :
                            AppConfig.setContacto(getActivity(), text);
                            ownerView.setText(text.equals("") ? getString(R.string.na) : text);
                            break;

                        case R.id.edit_email :
                            AppConfig.setCorreo(getActivity(), text);
                            emailView.setText(text.equals("") ? getString(R.string.na) : text);
                            break;

                        case R.id.edit_telefono :
                            AppConfig.setTelefono(getActivity(), text);
                            phoneView.setText(text.equals("") ? getString(R.string.na) : text);
                            break;
                    }

                    Toast.makeText(getActivity(), R.string.update_ok, Toast.LENGTH_SHORT).show();
                };

                // The same listener goes on both edit buttons of the layout, so either one saves
                // the value.
                btnEdit = layout.findViewById(R.id.edit);
                btnEdit.setOnClickListener(confirm);

                btnEdit = layout.findViewById(R.id.edit2);
                btnEdit.setOnClickListener(confirm);

                dialog.show();
                break;

            case R.id.edit_logo :
                openGallery();
                break;

            case R.id.camara_logo :
                // Without camera permission, the p_camera explanation is shown first and the
                // permission is requested only when the message's action runs.
                // onRequestPermissionsResult then opens the camera if access is granted.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    Mensaje.showMessage(getActivity(), null, R.string.p_camera, () -> {
                        String[] permisos = { Manifest.permission.CAMERA };

                        requestPermissions(permisos, PERM_CAMERA);
                    });
                }
                else {
                    openCamera();
                }

                break;

            // Deletes the saved logo, shows the bundled drawable again and refreshes the Main
            // header.
            case R.id.reset :
                ToolsImage.deleteImage(getActivity(), "logo", "logo");
                logoView.setImageResource(R.drawable.logo);

                if(getActivity() instanceof Main) {
                    ((Main) getActivity()).updateHeader();
                }
                break;
        }
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // Each checkbox writes its own boolean key in "config" right away with apply(); an unknown
        // id writes nothing.
        switch(compoundButton.getId()) {
            case R.id.show_status :
                getActivity()
                    .getSharedPreferences("config", Context.MODE_PRIVATE)
                        .edit()
                            .putBoolean("status_recibo", checked)
                                .apply();
                break;

            case R.id.use_info_cliente :
                getActivity()
                    .getSharedPreferences("config", Context.MODE_PRIVATE)
                        .edit()
                            .putBoolean("use_info_cliente", checked)
                                .apply();
                break;

            case R.id.logo_ticker :
                getActivity()
                    .getSharedPreferences("config", Context.MODE_PRIVATE)
                        .edit()
                            .putBoolean("add_logo_ticker", checked)
                                .apply();
                break;

            case R.id.add_qr :
                getActivity()
                    .getSharedPreferences("config", Context.MODE_PRIVATE)
                        .edit()
                            .putBoolean("recibo_qr", checked)
                                .apply();

                // The QR note is shown only when the option is turned on, not when it is turned
                // off.
                if(checked) {
                   Mensaje.showMessage(getActivity(), null, R.string.qr_nota, null);
                }
                break;

            case R.id.programar_pagos :
                getActivity()
                    .getSharedPreferences("config", Context.MODE_PRIVATE)
                        .edit()
                            .putBoolean("programar_pagos", checked)
                                .apply();
                break;
        }
    }

    @Override
    public final void onCheckedChanged(RadioGroup rg, int checked) {
        // For the format group, rf stores 1 and hides the tagged ticker-logo checkbox, while rft
        // stores 2 and shows it; any other id changes nothing.
        if(rg.getId() == R.id.formato_reporte) {
            if(checked == R.id.rf) {
                AppConfig.setFormatoPdfVentas(getActivity(), 1);
                ((CheckBox) rg.getTag()).setVisibility(View.GONE);
            }
            else if(checked == R.id.rft) {
                AppConfig.setFormatoPdfVentas(getActivity(), 2);
                ((CheckBox) rg.getTag()).setVisibility(View.VISIBLE);
            }
        }
        else if(rg.getId() == R.id.formato_recibo) {
            // Any id other than rlt counts as layout 1. For example, rl gives hideQr true, stores
            // 1 under diseno_recibo and hides the tagged QR group, while rlt stores 2 and shows
            // it.
            boolean hideQr = (checked != R.id.rlt);

            getActivity()
                .getSharedPreferences("config", Context.MODE_PRIVATE)
                    .edit()
                        .putInt("diseno_recibo", (hideQr ? 1 : 2))
                            .apply();

            ((View) rg.getTag()).setVisibility(hideQr ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Permission request codes checked in onRequestPermissionsResult, kept apart from the activity
     * request codes 1 (gallery) and 2 (camera) that onActivityResult checks.
     */
    private static final int PERM_IMAGE = 105;
    private static final int PERM_CAMERA = 104;

    public final void openGallery() {
        // When this returns null, a no_disponible toast is shown instead. Otherwise the picker
        // opens in a chooser with an empty title, under request 1.
        Intent intent = IntentComun.createImagePickerIntent(getActivity());

        if(intent != null) {
            startActivityForResult(Intent.createChooser(intent, ""), 1);
        }
        else {
            Toast.makeText(getActivity(),
                    R.string.no_disponible, Toast.LENGTH_LONG).show();
        }
    }

    public final void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Every activity that can take the capture intent gets read and write access to the
        // FileProvider URI, so whichever camera app runs can write to the file.
        List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // onActivityResult reads back this same file for request 2 and deletes it once the logo is
        // saved.
        Uri uri = FileProvider.getUriForFile(getActivity(), "com.solsavel.fileprovider", Fichero.getProductImageFile(getActivity()));

        for(ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;

            getActivity().grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        // EXTRA_OUTPUT tells the camera app to write the full image to the file behind this URI.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, 2);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked, because each request asks for a single
        // permission.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(requestCode == PERM_IMAGE) {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openGallery();
            }
        }
        else if (requestCode == PERM_CAMERA) {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled or failed results are ignored, so the current logo stays as it is.
        if(resultCode == Activity.RESULT_OK) {
            if(requestCode == 1) {
                // A 200 by 200 target size is passed to ToolsImage for decoding, and the same size
                // is used for the camera path.
                int targetW = 200;
                int targetH = targetW;

                // The gallery hands back the chosen image as a URI in the result intent.
                Bitmap logo = ToolsImage.decodeSampledUri(getActivity(), data.getData(), targetW, targetH);

                logoView.setImageBitmap(logo);
                ToolsImage.saveImage(getActivity(), logo, "logo", "logo");

                if(getActivity() instanceof Main) {
                    ((Main) getActivity()).updateHeader();
                }

                Toast.makeText(getActivity(),
                        R.string.update_ok, Toast.LENGTH_SHORT).show();
            }
            else if(requestCode == 2) {
                int targetW = 200;
                int targetH = targetW;

                // The camera wrote its image to the file passed in openCamera, so it is decoded
                // from that path.
                String filename = Fichero.getProductImageFile(getActivity()).getAbsolutePath();
                Bitmap logo = ToolsImage.decodeSampledFile(targetW, targetH, filename);

                logoView.setImageBitmap(logo);
                ToolsImage.saveImage(getActivity(), logo, "logo", "logo");

                // The copy under "logo" is already saved, so the file the camera wrote is deleted.
                Fichero.getProductImageFile(getActivity()).delete();

                if(getActivity() instanceof Main) {
                    ((Main) getActivity()).updateHeader();
                }

                Toast.makeText(getActivity(),
                        R.string.update_ok, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
