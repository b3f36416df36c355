/*
 * Builds a CSV of every record that InEgExtra.search returns for mode 4 on a background thread,
 * writes it into the app's external Documents folder, then shows a dialog to save a copy or share
 * it. It shares the owning CuentaNominal's progressDialog and reads its activity for resources and
 * files, so it must run while the fragment is attached. Saving hands the file to ExportFileTask,
 * either with a descriptor for a new document in the folder set in AppConfig or with a target file
 * in the app's external files folder; sharing sends the file through a chooser. A failed query or
 * write ends with no dialog at all.
 */
package com.solsavel.minegocio.fragment.cuenta_nominal;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;

import com.google.android.gms.ads.nativead.NativeAd;
import com.solsavel.minegocio.Main;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.InEgExtra;
import com.solsavel.minegocio.template.NativeTemplateStyle;
import com.solsavel.minegocio.template.TemplateView;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.ValidarInput;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.DismissRefresher;
import unnamed.ViewHelper;

class ExportCsvTask extends AsyncTask<Void, Void, File>
{
    private final CuentaNominal nominal;


    ExportCsvTask(CuentaNominal context)
    {
        this.nominal = context;
    }


    @Override
    protected void onPreExecute()
    {
        // Dismissed in onPostExecute, which is reached with null when the query or the write
        // fails.
        this.nominal.progressDialog.show();
    }


    @Override
    protected File doInBackground(Void... voids)
    {
        Context context = this.nominal.getActivity();

        List<InEgExtra> movimientos = InEgExtra.search(
            this.nominal.getActivity(), 4, null);

        // No records means no file: onPostExecute gets null and only closes the progress dialog.
        if (movimientos == null) { return null; }

        Float subTotal;
        String itemStatus, tipoMov;
        // At most two decimals, with trailing zeros dropped: 12.50 is written as 12.5, using the
        // locale's decimal separator. An amount with a decimal comma is quoted (see csvAmount).
        DecimalFormat decimalFormat = new DecimalFormat("#.##");

        final String fileName = context.getString(R.string.csvCuentaNominalFileName1);

        // Header row of nine columns, ending with CRLF like every data row.
        StringBuilder csvRawData = new StringBuilder(
                    context.getString(R.string.csvIeTipoMovimiento) + "," +
                    context.getString(R.string.csvGralFecha) + "," +
                    context.getString(R.string.csvGralTime) + "," +
                    context.getString(R.string.csvGralCategoria) + "," +
                    context.getString(R.string.csvIeDescrip) + "," +
                    context.getString(R.string.csvIeTotal) + "," +
                    context.getString(R.string.csvIeForma) + "," +
                    "Status," +
                    context.getString(R.string.cnominalDetailPaid) + "\r\n");

        for (InEgExtra reg : movimientos)
        {
            // Tipo 1 records use the ieById1 label, any other tipo pagar1.
            tipoMov = context.getString(
                reg.getTipo() == 1 ?
                R.string.ieById1 : R.string.pagar1
            );

            // Reset for each record, so only pending records fill the last column.
            subTotal = null;

            // Pending records: sum of the payments made so far
            if (reg.getStatus() == 2)
            {
                itemStatus = context.getString(R.string.saldoB1);

                try
                {
                    // Payment text that fails to parse leaves the paid column empty rather than
                    // zero. Example: payments [{"p":12.5},{"p":7.25}] sum to 19.75.
                    JSONArray jsonA = new JSONArray(reg.getPagos());
                    subTotal = 0f;

                    for (int i = 0; i < jsonA.length(); ++i) {
                        subTotal += (float)jsonA.getJSONObject(i).getDouble("p");
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    subTotal = null;
                }
            }
            else itemStatus = context.getString(R.string.saldoA2);

            // Category and description are always quoted, with inner quotes doubled: a description
            // He said "hi" is written as "He said ""hi""". String.valueOf turns a null value into
            // the text null.
            csvRawData.append(tipoMov).append(",").append(reg.getFecha()).append(",")
                      .append(reg.getHora()).append(",")
                      .append("\"").append(String.valueOf(reg.getCategoria()).replace("\"", "\"\"")).append("\"").append(",")
                      .append("\"").append(String.valueOf(reg.getDescripcion()).replace("\"", "\"\"")).append("\"").append(",")
                      .append(csvAmount(decimalFormat.format(reg.getTotal()))).append(",");

            // Payment method name, or empty when none, then the status label; these two fields are
            // written as they are, unquoted.
            ViewHelper.appendFour(csvRawData,
                reg.getFormaPago() == null ? "" : reg.getFormaPago().getNombre(), ",", itemStatus, ",");

            csvRawData.append(subTotal == null ? "" : csvAmount(decimalFormat.format(subTotal)))
                      .append("\r\n");
        }

        // App-specific external folder, created if needed; an earlier export with the same file
        // name is overwritten.
        File baseFolder = context.getExternalFilesDir(
            Environment.DIRECTORY_DOCUMENTS);

        baseFolder.mkdirs();

        File localCsvFile  = new File(baseFolder, fileName);
        FileOutputStream fos = null;

        try
        {
            fos = new FileOutputStream(localCsvFile);
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            fos.write(csvRawData.toString().getBytes());
            fos.close();

        } catch (Exception e) {
          e.printStackTrace();
          // A failed write yields null, so no dialog is shown.
          localCsvFile = null;
        } finally {
            if (fos != null) {
                try { fos.close(); } catch (Exception ignored) { }
            }
        }

        return localCsvFile;
    }


    /** Quotes an amount written with a decimal comma, so it stays one field. */
    private static String csvAmount(String amount)
    {
        // Example: 1234,5 from a comma locale becomes "1234,5" with quotes, while 1234.5 stays
        // bare.
        return amount.indexOf(',') < 0 ? amount : "\"" + amount + "\"";
    }


    @Override
    protected void onPostExecute(final File csvFile)
    {
        this.nominal.progressDialog.dismiss();

        // Failed export: the progress dialog is closed and nothing else is shown.
        if (csvFile == null) { return; }

        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.nominal.getActivity());

        View container = ((LayoutInflater)this.nominal.getActivity()
                                                      .getSystemService(
                                                          Context.LAYOUT_INFLATER_SERVICE))
                                                      .inflate(R.layout.cash_box_export_file, null, false);

        dialogBuilder.setView(container);
        final AlertDialog dialog = dialogBuilder.create();

        // When Main has a native ad loaded it replaces the placeholder; with no ad the banner area
        // is hidden. Other hosts keep the layout as inflated.
        if (nominal.getActivity() != null && nominal.getActivity() instanceof Main)
        {
            NativeAd nativeAd = ((Main)nominal.getActivity()).getNativeAd();

            if (nativeAd != null)
            {
                NativeTemplateStyle.Builder builder = new NativeTemplateStyle.Builder();
                TemplateView templateView = container.findViewById(R.id.cashboxdetailexport_nativetemplate_id);
                templateView.setVisibility(TemplateView.VISIBLE);
                templateView.setStyles(builder.styles);
                templateView.setNativeAd(nativeAd);

                container.findViewById(R.id.cashbook_templateview_placeholderid).setVisibility(View.GONE);
            }
            else {
                container.findViewById(R.id.cutexportbanner).setVisibility(View.GONE);
            }
        }

        View.OnClickListener listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The choice dialog closes first, which also runs the DismissRefresher set below.
                dialog.dismiss();

                Uri sendUri; Intent intent;

                if (v.getId() == R.id.cashboxdetailexport_storetodirid)
                {
                    // Copies into the user's chosen folder, or the app's files folder when none is set
                    ParcelFileDescriptor descriptor = null;
                    File   destFile;
                    String outFolderUri =
                        AppConfig.getUrlDescarga(ExportCsvTask.this.nominal.getActivity());

                    // A missing or blank folder setting falls back to the app's external files
                    // folder.
                    if (outFolderUri != null && !ValidarInput.isBlank(outFolderUri))
                    {
                        // The new document takes the CSV's name and a MIME type guessed from it.
                        // If it cannot be created or opened, descriptor and destFile both stay
                        // null and ExportFileTask ends in its error alert.
                        DocumentFile outFile = DocumentFile.fromTreeUri(
                            ExportCsvTask.this.nominal.getActivity(),
                            Uri.parse(outFolderUri))
                            .createFile(URLConnection.guessContentTypeFromName(csvFile.getName()),
                                        csvFile.getName());

                        if (outFile != null) {
                            try {
                                descriptor = ExportCsvTask.this.nominal.getActivity().getContentResolver()
                                                         .openFileDescriptor(outFile.getUri(), "w");
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                        // With a descriptor the copy writes through it, so no target file is
                        // passed.
                        destFile = null;
                    }
                    else
                    {
                        destFile = new File(ExportCsvTask.this.nominal.getActivity().
                                                     getExternalFilesDir(null), csvFile.getName());
                        Log.d("traza", destFile.getAbsolutePath());
                    }

                    // The copy runs in its own task; the return skips the sharing code below.
                    new ExportFileTask(
                        ExportCsvTask.this.nominal, csvFile, descriptor, destFile
                                        ).execute();
                    return;
                }
                else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                {
                    // From Android 7 on, a file URI may not leave the app, so the file is shared
                    // through the app's FileProvider authority; older versions send the plain file
                    // URI.
                    sendUri = FileProvider.getUriForFile(
                        ExportCsvTask.this.nominal.getActivity(), "com.solsavel.fileprovider", csvFile
                    );
                }
                else { sendUri = Uri.fromFile(csvFile); }

                // Sends the CSV as a text/plain stream through a chooser; a failure to start it is
                // only logged.
                intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, sendUri);
                intent.setType("text/plain");

                try {
                    ExportCsvTask.this.nominal.startActivity(Intent.createChooser(intent,
                        ExportCsvTask.this.nominal.getString(R.string.shareFileChooserTitle)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        ImageButton saveFileBtn = container.findViewById(R.id.cashboxdetailexport_storetodirid);
        // Made visible here; both buttons share the listener above.
        saveFileBtn.setVisibility(View.VISIBLE);
        saveFileBtn.setOnClickListener(listener);

        container.findViewById(R.id.cashboxdetailexport_sharefileid).setOnClickListener(listener);

        ((TextView)container.findViewById(R.id.cashboxdetailexport_descripid)).setText(
            nominal.getString(R.string.exportCnominalCsv) + "\n" + csvFile.toString()
        );

        dialog.setOnDismissListener(new DismissRefresher(2, nominal));
        dialog.show();
    }
}
