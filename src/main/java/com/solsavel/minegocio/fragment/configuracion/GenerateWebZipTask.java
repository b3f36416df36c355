/*
 * Builds the exportable web page from the selected products. It turns them into item and category
 * rows and fills a JSON object with those rows, the business details and the interface labels.
 * That JSON is injected into a raw HTML template, which is written as index.html and zipped
 * together with the product images and the logo. doInBackground collects the files to pack in the
 * files field and leaves the finished JSON in json. onPostExecute then shows a dialog to save or
 * share the zip, or an error message when no zip was produced. Only products whose tag is true are
 * exported.
 */
package com.solsavel.minegocio.fragment.configuracion;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.gson.Gson;
import com.solsavel.minegocio.Main;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.Producto;
import com.solsavel.minegocio.modelo.ProductoByCategoria;
import com.solsavel.minegocio.template.NativeTemplateStyle;
import com.solsavel.minegocio.template.TemplateView;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.Fichero;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ToolsImage;
import com.solsavel.minegocio.util.ValidarInput;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DismissRefresher;
import unnamed.DatePickerHelper;
import unnamed.ViewHelper;

/**
 * Each instance is one export run. The constructor fields are the options the user chose, carried
 * over from ExportTask.
 */
class GenerateWebZipTask extends AsyncTask<Void, Void, File> {

    public static final int COUNTER = 0;

    public final VincularWeb fragment;

    public final List<ProductoByCategoria> productos;
    public final boolean withImages;
    public final String phone;
    public final boolean withBusiness;
    public final boolean crt;
    public final boolean classic;
    public final boolean whatsapp;
    public final String clientName;

    /**
     * Created anew on every doInBackground run and injected into the template as text.
     */
    public JSONObject json;
    /**
     * Files packed into the zip in the order they are added: product images, then the logo if
     * there is one, then index.html.
     */
    public ArrayList<File> files;

    public GenerateWebZipTask(
            VincularWeb fragment,
            List<ProductoByCategoria> productos,
            boolean withImages,
            String phone,
            boolean withBusiness,
            boolean crt,
            boolean classic,
            boolean whatsapp,
            String clientName) {
        this.fragment = fragment;
        this.productos = productos;
        this.withImages = withImages;
        this.phone = phone;
        this.withBusiness = withBusiness;
        this.crt = crt;
        this.classic = classic;
        this.whatsapp = whatsapp;
        this.clientName = clientName;
    }

    @Override
    protected void onPreExecute() {
        fragment.progressDialog.show();
    }

    @Override
    protected File doInBackground(Void... voids) {
        String phone = this.phone;
        boolean useBusiness = withBusiness;
        ArrayList<VincularWeb.Itm> items = new ArrayList<>();
        ArrayList<VincularWeb.Ctg> category = new ArrayList<>();
        VincularWeb fragment = this.fragment;
        // The currency symbol and number format are read once and reused for every price below.
        String moneySymbol = AppConfig.getSimboloMoneda(fragment.activity);

        int format = AppConfig.getTipoFormato(fragment.activity);
        FormatoDecimal df = new FormatoDecimal(format);
        // Keyed by category id, so each category gets one row however many products share it. -300
        // collects products without a key, and 0 collects products with no category or folio 0.
        HashMap<Long, String> unqCategory = new HashMap<>();

        this.files = new ArrayList<>();

        Gson gson = new Gson();

        for (ProductoByCategoria bycat : productos) {
            for (Producto producto : (List<Producto>) bycat.productos) {
                // Products whose tag is null or false are skipped entirely; they produce no row,
                // no category and no image.
                if (producto.tag != null && (boolean) producto.tag) {
                    // Both checks below also run for a keyless product, so one with no category
                    // adds both the -300 and the 0 entry.
                    if (producto.getKey() == null) {
                        unqCategory.put(-300L, fragment.getString(R.string.web_page_label_uncategorized));
                    }

                    if (producto.getCategoria() == null || producto.getCategoria().getFolio() == 0) {
                        unqCategory.put(0L, fragment.getString(R.string.noun_none));
                    } else {
                        unqCategory.put(producto.getCategoria().getFolio(), producto.getCategoria().getNombre());
                    }

                    // Stays the literal string "null" when images are off, when the product has no
                    // key, or when loading its image throws.
                    String productImage = "null";
                    if (producto.getKey() != null && withImages) {
                        // Any exception here is logged, and the product is still exported without
                        // an image. The image file is queued for the zip only after the bitmap has
                        // been encoded without error.
                        try {
                            JSONObject imageJson = new JSONObject();
                            imageJson.put("n", producto.getUrlEncodedKey());

                            Bitmap bitmap = ToolsImage.loadImage(fragment.activity, "items", producto.getUrlEncodedKey());
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

                            imageJson.put("i", Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));
                            // The zip gets the stored <key>.jpg file from the private items
                            // directory, not the bytes encoded just above.
                            files.add(new File(
                                    fragment.activity.getDir("items", Context.MODE_PRIVATE),
                                    producto.getUrlEncodedKey() + ".jpg"
                            ));
                            productImage = producto.getUrlEncodedKey();
                        } catch (Exception e) {
                            Log.d("traza", "error img:");
                            e.printStackTrace();
                        }
                    }

                    // Keyless products get an id made from their name plus a fixed suffix, the
                    // -300 category, the no-stock label prefixed with '>' in place of a key, and
                    // 100 as the last value. Keyed products use their key twice, their category
                    // folio (0 when they have none) and 200.
                    if (producto.getKey() == null) {
                        items.add(new VincularWeb.Itm(
                                producto.getNombre() + "#s?",
                                -300,
                                10,
                                producto.getNombre(),
                                ViewHelper.concat2(moneySymbol, df.format.format(producto.getPVenta())),
                                producto.getPVenta(),
                                ">" + fragment.getString(R.string.l_no_stock),
                                productImage,
                                100
                        ));
                    } else {
                        items.add(new VincularWeb.Itm(
                                producto.getKey(),
                                producto.getCategoria() == null ? 0 : producto.getCategoria().getFolio(),
                                10,
                                producto.getNombre(),
                                ViewHelper.concat2(moneySymbol, df.format.format(producto.getPVenta())),
                                producto.getPVenta(),
                                producto.getKey(),
                                productImage,
                                200
                        ));
                    }
                }
            }
        }

        // Turns the map into category rows and remembers the row for id 0 so it can be moved after
        // sorting.
        VincularWeb.Ctg uncategorized = null;
        for (Map.Entry<Long, String> entries : unqCategory.entrySet()) {
            VincularWeb.Ctg row = new VincularWeb.Ctg(entries.getKey(), entries.getValue());
            category.add(row);
            if (entries.getKey() == 0) {
                uncategorized = row;
            }
        }
        // HashMap iteration order is arbitrary, so this sort fixes the order the rows have in the
        // page data.
        Collections.sort(category, new ItemComparator(1));

        // The id-0 row moves to the front only when other rows exist. For example, rows 0, 4 and 7
        // end as 0 followed by 4 and 7 in comparator order.
        if (uncategorized != null && category.size() > 1) {
            category.remove(uncategorized);
            category.add(COUNTER, uncategorized);
        }

        json = new JSONObject();
        String nombre = AppConfig.getNegocio(fragment.activity);
        // A JSONException stops filling at the failing key; the method still goes on to build the
        // page with whatever was put so far.
        try {
            json.put("itm", new JSONArray(gson.toJson(items)));
            json.put("ctg", new JSONArray(gson.toJson(category)));

            ArrayList<VincularWeb.Und> units = new ArrayList<>();
            // A single unit row with id 10, the same unit id given to every item above.
            units.add(new VincularWeb.Und(10, "_"));
            json.put("und", new JSONArray(gson.toJson(units)));

            // A blank phone becomes empty before the business checks below.
            if (ValidarInput.isBlank(phone)) {
                phone = "";
            }

            String business_email = AppConfig.getCorreo(fragment.activity);
            String business_address = AppConfig.getInfoAdicional(fragment.activity);

            // The business name, phone, email and address are published only when business details
            // were requested and the value is non-blank. Otherwise the name falls back to the
            // generic business label and the other three become empty.
            json.put("ngc", useBusiness && !ValidarInput.isBlank(nombre) ? nombre : fragment.getString(R.string.l_my_business));
            json.put("tel2", useBusiness && !ValidarInput.isBlank(phone) ? phone : "");
            json.put("cor2", useBusiness && !ValidarInput.isBlank(business_email) ? business_email : "");
            json.put("dir2", useBusiness && !ValidarInput.isBlank(business_address) ? business_address : "");

            // The keys that follow carry translated interface labels and the display options the
            // user chose, all read by the template.
            json.put("alf", fragment.getString(R.string.menu_secondary_web_page));
            json.put("myp", fragment.getString(R.string.web_page_label_my_products));
            json.put("mnp", fragment.getString(R.string.web_page_label_menu));
            json.put("ctgs", fragment.getString(R.string.l_categories));
            json.put("orp", fragment.getString(R.string.web_page_label_ordered_by));
            json.put("bsc", fragment.getString(R.string.l_basic));
            json.put("crt", crt);
            json.put("nam", fragment.getString(R.string.l_name));
            json.put("sct", fragment.getString(R.string.l_uncategorized));
            json.put("ernw", fragment.getString(R.string.msj_error_not_found_in_inventory));
            json.put("img", withImages);
            json.put("uni", false);
            json.put("cla", classic);
            json.put("wha", whatsapp);
            json.put("clo", fragment.getString(R.string.l_order));
            json.put("nxt", fragment.getString(R.string.l_next));
            json.put("prv", fragment.getString(R.string.l_prev));
            json.put("sin", fragment.getString(R.string.l_no_stock));
            json.put("clt", clientName);
            // Marks when this page was generated, in milliseconds since the epoch.
            json.put("tmp", System.currentTimeMillis());

            // The logo is packed and referenced as "logo" only when business details are on and
            // the private logo file exists. In every other case, including an exception, "lg" is
            // empty.
            try {
                File logo = new File(
                        fragment.activity.getDir("logo", Context.MODE_PRIVATE),
                        "logo.jpg"
                );
                if (useBusiness && logo.exists()) {
                    files.add(logo);
                    json.put("lg", "logo");
                } else {
                    json.put("lg", "");
                }
            } catch (Exception e) {
                Log.d("traza", "error logo");
                e.printStackTrace();
                json.put("lg", "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Reads the whole raw template into memory in 8192-byte chunks. If a read fails, html
        // stays empty and the zip is still built around an empty index page.
        String html = "";
        InputStream inputStream = fragment.getResources().openRawResource(R.raw.web_page);
        byte[] buffer = new byte[8192];
        int bytesRead;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                output.write(buffer, COUNTER, bytesRead);
            }
            html = output.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Every #data# placeholder gets the full JSON text, and #negocio# gets the same
        // business-name rule used for "ngc".
        html = html
                .replace("#data#", json.toString())
                .replace(
                        "#negocio#",
                        useBusiness && !ValidarInput.isBlank(nombre) ? nombre : fragment.getString(R.string.l_my_business));

        // index.html is written into the same private items directory that the product images come
        // from.
        File html_index = new File(
                fragment.activity.getDir("items", Context.MODE_PRIVATE),
                "index.html"
        );

        // A write failure is only logged; the index file is still added to the zip list below.
        try {
            FileWriter file = new FileWriter(html_index);
            file.write(html);
            file.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        File file = null;
        files.add(html_index);
        File zipFile;
        Context context = fragment.activity;
        // With external storage mounted, the zip goes in the app's documents directory, under a
        // folder named by the generic business label, created if missing. Otherwise it goes in a
        // folder of the same name under the cache directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            zipFile = new File(
                    context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS),
                    context.getString(R.string.l_my_business));
            if (!zipFile.exists()) {
                zipFile.mkdirs();
            }
        } else {
            zipFile = new File(
                    context.getCacheDir(),
                    context.getString(R.string.l_my_business)
            );
        }
        // Every export targets the same web.zip path inside that folder.
        file = new File(zipFile, "web.zip");

        try {
            // html_index is passed again apart from the full file list. An IOException while
            // zipping returns null, which onPostExecute reports as an error.
            Fichero.zipFiles(file,
                    files.toArray(new File[0]),
                    html_index
            );
        } catch (IOException e) {
            file = null;
            e.printStackTrace();
        }

        return file;
    }

    @Override
    protected void onPostExecute(File file) {
        VincularWeb fragment = this.fragment;
        fragment.progressDialog.dismiss();
        // A null file means the zipping step threw; no dialog is shown.
        if (file == null) {
            Mensaje.showMessage(fragment.activity, null, R.string.msj_error_generating_file, null);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
            View vista = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.modal_exportar_excel, null, false);
            builder.setView(vista);
            AlertDialog dialog = builder.create();

            // The ad area is set up only when the host is Main. An available native ad fills the
            // template view and hides the neutral image; without one, the ad label is hidden.
            if (fragment.getActivity() != null && fragment.getActivity() instanceof Main) {
                NativeAd ad = ((Main) fragment.getActivity()).getNativeAd();
                if (ad != null) {
                    NativeTemplateStyle.Builder styleBuilder = new NativeTemplateStyle.Builder();
                    TemplateView template = vista.findViewById(R.id.medAdNative);
                    template.setVisibility(View.VISIBLE);

                    template.setStyles(styleBuilder.styles);
                    template.setNativeAd(ad);

                    vista.findViewById(R.id.medIvNeutral).setVisibility(View.GONE);
                } else {
                    vista.findViewById(R.id.medTvAdID).setVisibility(View.GONE);
                }
            }

            // One listener serves both buttons. It tells them apart by view id and closes this
            // dialog first.
            View.OnClickListener listener = new ShareOrOpenListener(fragment, dialog, file);

            ImageButton storage = vista.findViewById(R.id.medIbStorage);
            storage.setVisibility(View.VISIBLE);
            storage.setOnClickListener(listener);

            vista.findViewById(R.id.medIbShare).setOnClickListener(listener);

            TextView label = vista.findViewById(R.id.medTvSubtitle);
            // Shows the zip's full path under the saved-locally message.
            label.setText(
                    fragment.getString(R.string.msj_saved_web_locally) + "\n" + file.toString());

            // DismissRefresher runs when the dialog closes, whichever button closed it.
            dialog.setOnDismissListener(new DismissRefresher(5, fragment));
            dialog.show();
        }
    }
}
