/*
 * Edits the business profile: the name, contact fields, extra info and a logo. Values are loaded
 * from AppConfig and ToolsImage when the view is created and written back only when the done menu
 * item (id 123) is tapped. The logo comes from a gallery pick (request code 1) or a camera capture
 * (request code 2). onActivityResult decodes either one into the ImageView and tags it so the save
 * step stores it. The screen works inside Main, where it sets the title and refreshes the header,
 * or in another activity, which it finishes with RESULT_OK after saving.
 */
package com.solsavel.minegocio.fragment.configuracion;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.solsavel.minegocio.Main;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.Fichero;
import com.solsavel.minegocio.util.IntentComun;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ToolsImage;
import com.solsavel.minegocio.util.ValidarInput;

import java.util.List;

public class InfoNegocio extends Fragment implements View.OnClickListener
{
    /**
     * Each field is filled from one AppConfig getter and saved through the setter of the same
     * name; for example, ubicacion uses getCorreo and setCorreo. Keep each getter and setter pair
     * together when editing.
     */
    public EditText negocio, propietario, ubicacion, correo, infoAdicional;
    /**
     * onActivityResult sets its tag to "img" and the clear button sets it to null; save writes the
     * logo only when the tag is non-null.
     */
    public ImageView imageView;

    /**
     * Opens a chooser over the picker intent from IntentComun, with request code 1. When
     * IntentComun returns null, a toast is shown instead.
     */
    public final void pickImageFromGallery()
    {
        Intent intent = IntentComun.createImagePickerIntent(getActivity());

        if (intent != null) {
            startActivityForResult(Intent.createChooser(intent, ""), 1);
        } else {
            Toast.makeText(getActivity(), R.string.start_intent_selector, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends ACTION_IMAGE_CAPTURE with a FileProvider URI for the file from
     * Fichero.getProductImageFile as its output, using request code 2. Read and write permission
     * on that URI goes to every activity that resolves the intent, so whichever camera app runs
     * can write the photo.
     */
    public final void captureImage()
    {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
        Uri photoURI = FileProvider.getUriForFile(getActivity(), "com.solsavel.fileprovider", Fichero.getProductImageFile(getActivity()));

        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            getActivity().grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        startActivityForResult(takePictureIntent, 2);
    }

    @Override
    public void onCreateOptionsMenu(
            final Menu menu,
            final MenuInflater menuInflater)
    {
        super.onCreateOptionsMenu(menu, menuInflater);
        // Id 123 is the save action handled in onOptionsItemSelected; with an empty title, only
        // the icon is shown.
        menu.add(0, 123, 0, "").setIcon(R.mipmap.ic_menu_done).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public void onActivityResult(
            final int requestCode,
            final int resultCode,
            final Intent it)
    {
        // Cancelled or failed results are ignored, which leaves the current image and tag
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                {
                    final Bitmap aux = ToolsImage.decodeSampledUri(getActivity(), it.getData(), 200, 200);

                    imageView.setImageBitmap(aux);
                    imageView.setTag("img");
                    break;
                }
                case 2:
                {
                    // The photo is read from the same file captureImage gave the camera, and that
                    // file is then deleted. Until save, the bitmap in the ImageView is the only
                    // copy.
                    final Bitmap aux = ToolsImage.decodeSampledFile(200, 200, Fichero.getProductImageFile(getActivity()).getAbsolutePath());

                    imageView.setImageBitmap(aux);
                    imageView.setTag("img");
                    Fichero.getProductImageFile(getActivity()).delete();
                    break;
                }
            }
        }
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState)
    {
        // Without this call, onCreateOptionsMenu is not called and the save item never appears.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_info_negocio, container, false);
    }

    @Override
    public void onViewCreated(
            final View view,
            final Bundle savedInstanceState)
    {
        // Las vistas
        view.findViewById(R.id.image_view_load).setOnClickListener(this);
        view.findViewById(R.id.image_view_clear).setOnClickListener(this);
        view.findViewById(R.id.image_view_capture).setOnClickListener(this);

        negocio = (EditText) view.findViewById(R.id.negocio);
        negocio.setText(AppConfig.getNegocio(getActivity()));

        propietario = (EditText) view.findViewById(R.id.propietario);
        propietario.setText(AppConfig.getContacto(getActivity()));

        ubicacion = (EditText) view.findViewById(R.id.ubicacion);
        ubicacion.setText(AppConfig.getCorreo(getActivity()));

        correo = (EditText) view.findViewById(R.id.correo);
        correo.setText(AppConfig.getTelefono(getActivity()));

        infoAdicional = (EditText) view.findViewById(R.id.infoadicional);
        infoAdicional.setText(AppConfig.getInfoAdicional(getActivity()));

        imageView = (ImageView) view.findViewById(R.id.imageview);
        // The logo is looked up under "logo"/"logo", the same names that save and clear use. When
        // none is stored, the default icon is shown.
        Bitmap aux = ToolsImage.loadImage(getActivity(), "logo", "logo");

        if (aux == null) {
            imageView.setImageResource(R.mipmap.ic_menu_mis_datos);
        } else {
            imageView.setImageBitmap(aux);
        }

        if (getActivity() instanceof Main) {
            ActionBar actionBar = ((Main) getActivity()).getSupportActionBar();

            if (actionBar != null) {
                actionBar.setTitle(R.string.title_info_negocio);
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId()) {
            case R.id.image_view_load:
            {
                pickImageFromGallery();
                break;
            }
            case R.id.image_view_clear:
            {
                // Clearing deletes the stored logo right away, not at save. The null tag keeps
                // save from storing the placeholder icon as a logo.
                ToolsImage.deleteImage(getActivity(), "logo", "logo");
                imageView.setImageResource(R.mipmap.ic_menu_mis_datos);
                imageView.setTag(null);
                break;
            }
            case R.id.image_view_capture:
            {
                // Without camera permission, the request for code 104 is made from the callback
                // passed to Mensaje.showMessage. onRequestPermissionsResult then starts the capture if it is
                // granted.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    Mensaje.showMessage(InfoNegocio.this.getActivity(), null,
                            R.string.solicitud_permiso_camara_msg,
                            new Mensaje.TaskPostMsj() {
                                public void postMsj() {
                                    String[] permisos = {Manifest.permission.CAMERA};
                                    requestPermissions(permisos, 104);
                                }
                            });
                } else {
                    captureImage();
                }
                break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 104 is the code the camera request in onClick uses. An empty grantResults array, as from
        // an interrupted request, counts as a denial.
        if (requestCode == 104) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                captureImage();
            }
        } else if (requestCode == 105) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImageFromGallery();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(
            final MenuItem menuItem)
    {
        switch (menuItem.getItemId()) {
            case 123:
            {
                // A blank business name blocks the whole save, including the other fields and the
                // logo, and shows the vacio_nombre message.
                if (!ValidarInput.isBlank(negocio.getText().toString())) {
                    AppConfig.setNegocio(getActivity(), negocio.getText().toString());
                    AppConfig.setContacto(getActivity(), propietario.getText().toString());
                    AppConfig.setCorreo(getActivity(), ubicacion.getText().toString());
                    AppConfig.setTelefono(getActivity(), correo.getText().toString());
                    AppConfig.setInfoAdicional(getActivity(), infoAdicional.getText().toString());

                    // A null tag skips the image write, so only an image picked or captured here
                    // is saved.
                    if (imageView.getTag() != null) {
                        ToolsImage.saveImage(getActivity(), ((BitmapDrawable) imageView.getDrawable()).getBitmap(), "logo", "logo");
                    }

                    // Inside Main, the header is refreshed and the user stays on this screen. Any
                    // other host gets RESULT_OK and is closed.
                    if (getActivity() instanceof Main) {
                        ((Main) getActivity()).updateHeader();
                        Mensaje.showMessage(getActivity(), null, R.string.datos_info_negocio_actualizados, null);
                    } else {
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }
                } else {
                    Mensaje.showMessage(getActivity(), null, R.string.vacio_nombre, null);
                }
                break;
            }
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
