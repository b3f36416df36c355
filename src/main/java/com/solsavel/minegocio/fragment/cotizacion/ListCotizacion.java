/*
 * Shows the stored quotations in a grid and drives what is done with them: sorting, barcode
 * search, CSV export, a detail dialog per quotation, and creating or editing through the Details
 * activity. Lists load through the inner RequestBD task, which calls Cotizacion.deleteExpired with
 * today's date and then fills the grid adapter's list. BarcodeSearchTask, OrderDialogListener,
 * QuotationActionListener and its callbacks all work on this fragment's public fields. sortIndex
 * picks a clause from sortOptions, and refreshPending decides whether a restored view reloads;
 * both survive recreation through the saved state. Results of the create/edit screen (request 10)
 * and of the scanner come back through onActivityResult.
 */
package com.solsavel.minegocio.fragment.cotizacion;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.solsavel.minegocio.CapturarCodigoBarra;
import com.solsavel.minegocio.Details;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.adapter.AdapterCotizaciones;
import com.solsavel.minegocio.modelo.Cliente;
import com.solsavel.minegocio.modelo.Cotizacion;
import com.solsavel.minegocio.modelo.VentaProducto;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.ManagerCSV;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ReportePDF;
import com.solsavel.minegocio.util.ValidarInput;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import unnamed.ViewHelper;

public class ListCotizacion extends Fragment implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {

    /**
     * Its adapter is the AdapterCotizaciones set in onViewCreated; every loader replaces that
     * adapter's list, never the adapter itself.
     */
    public GridView gridView;
    /**
     * Made visible only by RequestBD, when a load returns nothing.
     */
    public TextView emptyView;
    /**
     * Shared by every loader; it cannot be cancelled by the user, so it stays up until a task's
     * onPostExecute dismisses it or the view is destroyed.
     */
    public ProgressDialog progressDialog;
    /**
     * The list load in progress, cancelled with the view.
     */
    private RequestBD task;
    /**
     * Built in onViewStateRestored, so it exists only after the view state has been restored; the
     * sort menu item opens it.
     */
    public AlertDialog sortDialog;
    /**
     * True means a recreated view should reload; it is cleared before opening the create or edit
     * screen and set again when any result comes back.
     */
    public boolean refreshPending;
    /**
     * Index into sortOptions and into the sort dialog items; it is 0 after onCreateView and
     * replaced by the saved value on restore.
     */
    public int sortIndex;
    public FormatoDecimal formatter;

    /**
     * Locale.US keeps the digits ASCII whatever the device locale, so the date handed to
     * deleteExpired is year-month-day text.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    /**
     * Sort clauses handed to the queries. Their positions match the sort dialog items, so picking
     * the date item (index 0) orders by folio descending and picking the client name (index 2)
     * orders by client name ascending.
     */
    public final String[] sortOptions = {"folio DESC", "fecha_caducidad ASC", "nombre_cliente ASC"};

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Set for every result, even a cancelled one, so the next recreation of the view reloads
        // the list.
        refreshPending = true;
        // Cancelled results trigger no reload here.
        if (resultCode == Activity.RESULT_OK) {
            // Request 10 is the create/edit screen. Its data carries a PDF file plus email, phone
            // and summary text, and the reload shares that PDF once the list is refreshed.
            if (requestCode == 10 && intent != null) {
                File pdfFile = (File) intent.getSerializableExtra("file");
                String email = intent.getStringExtra("correo");
                String phone = intent.getStringExtra("telefono");
                String summary = intent.getStringExtra("resumen");
                new RequestBD(sortOptions[sortIndex], pdfFile, email == null ? "" : email,
                        phone == null ? "" : phone, summary == null ? "" : summary)
                        .execute(new Void[0]);
                return;
            }
            // request code of the barcode scanner started through IntentIntegrator
            if (IntentIntegrator.REQUEST_CODE == requestCode) {
                if (intent != null) {
                    // parseActivityResult returns null when the codes do not belong to the
                    // scanner; the scanned text is passed on unchanged, even if it is null.
                    IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
                    if (result != null) {
                        new BarcodeSearchTask(this, result.getContents()).execute(new Void[0]);
                    }
                }
            } else {
                // Reached for any other OK result, including a request 10 result that came back
                // without data, since the scanner's request code is not 10.
                loadQuotations();
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        // Ignores which button was checked; the list is reloaded with the current sort.
        loadQuotations();
    }

    public final void loadQuotations() {
        // A new task is made on each call, so loads can overlap; the task field ends up holding
        // whichever one started last.
        new RequestBD(sortOptions[sortIndex]).execute(new Void[0]);
    }

    @Override
    public void onClick(View view) {
        // Only the create button is wired to this; it opens Details with screen code 14 under
        // request 10, the code onActivityResult treats as the create/edit result.
        Intent intent = new Intent(getActivity(), Details.class);
        intent.putExtra("fragment", 14);
        // Cleared so that a view recreated while Details is open skips its reload;
        // onActivityResult sets it back and reloads.
        refreshPending = false;
        startActivityForResult(intent, 10, null);
        getActivity().overridePendingTransition(R.anim.abc_slide_in_bottom, R.anim.no_cambio);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The item ids 12, 200 and 50 are what onOptionsItemSelected matches; the export item has
        // order 0, so it is placed before the other two.
        menu.add(0, 12, 12, "").setIcon(R.drawable.ic_sort).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, 200, 200, "").setIcon(R.drawable.ic_barcode_white).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, 50, 0, "").setIcon(R.drawable.ic_export).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // Formats the totals, quantities and prices shown in the detail dialog.
        formatter = new FormatoDecimal(AppConfig.getTipoFormato(getActivity()));
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.msj_get_info));
        // The user cannot dismiss it with back or an outside touch while a load runs.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // Reset for a fresh view; onViewStateRestored runs later and puts back any saved index.
        sortIndex = 0;
        return inflater.inflate(R.layout.fragment_list_cotizacion, container, false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Builds and shows a full-screen detail dialog for the tapped quotation: header fields,
        // the client's address and contact buttons, one row per item, and action buttons all
        // handled by one QuotationActionListener.
        Cotizacion cotizacion = (Cotizacion) parent.getAdapter().getItem(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String currency = AppConfig.getSimboloMoneda(getActivity());
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_cotizacion, null, false);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();

        ((TextView) dialogView.findViewById(R.id.dialog_cotizacion_txt_folio)).setText(String.valueOf(cotizacion.folio));
        int clienteFolio = cotizacion.idCliente;
        ((TextView) dialogView.findViewById(R.id.dialog_cotizacion_txt_caducidad)).setText(cotizacion.fechaCaducidad);
        ((TextView) dialogView.findViewById(R.id.dialog_cotizacion_txt_nombre_cliente)).setText(cotizacion.nombreCliente);
        ((TextView) dialogView.findViewById(R.id.dialog_cotizacion_txt_info_adicional))
                .setText(cotizacion.infoAdicional.equals("") ? getString(R.string.sin_informacion) : cotizacion.infoAdicional);
        TextView totalView = dialogView.findViewById(R.id.dialog_cotizacion_txt_monto);
        String total = formatter.format.format(cotizacion.total);
        TextView totalTextView = (TextView) ViewHelper.setTextAndFindView(currency, total, totalView,dialogView,R.id.dialog_cotizacion_txt_total);
        ViewHelper.setConcat3(getString(R.string.precio_total), " ", currency, totalTextView);
        ((TextView) dialogView.findViewById(R.id.dialog_cotizacion_txt_nota)).setText(String.format(getString(R.string.nota), currency));
        ViewGroup itemsContainer = dialogView.findViewById(R.id.dialog_cotizacion_contenedor);
        ImageButton btnPhone = dialogView.findViewById(R.id.dialog_cotizacion_btn_call_phone);
        ImageButton btnEmail = dialogView.findViewById(R.id.dialog_cotizacion_btn_mail);
        ImageView btnWhatsApp = dialogView.findViewById(R.id.dialog_cotizacion_btn_whatsapp);
        ImageView btnWhatsAppBusiness = dialogView.findViewById(R.id.dialog_cotizacion_btn_whatsapp_business);
        Cliente cliente = null;
        // A client folio of 0 or less means there is no client, so the address shows "no
        // information" and cliente stays null.
        if (clienteFolio > 0) {
            cliente = Cliente.findByFolio(getActivity(), clienteFolio);
            if (cliente == null) {
                ((TextView) dialogView.findViewById(R.id.dialog_cotizacion_txt_direccion)).setText(getString(R.string.sin_informacion));
            } else {
                ((TextView) dialogView.findViewById(R.id.dialog_cotizacion_txt_direccion))
                        .setText(cliente.getDireccion() == null || cliente.getDireccion().equals("") ? getString(R.string.sin_informacion) : cliente.getDireccion());
                // Contact buttons are only ever made visible here; when the client has no phone or
                // email, their visibility is left untouched.
                if (cliente.getTelefono() != null && !ValidarInput.isBlank(cliente.getTelefono())) {
                    btnPhone.setVisibility(View.VISIBLE);
                    try {
                        // getApplicationIcon throws when the package is not installed, so each
                        // WhatsApp button is shown with its app's icon only if that app is
                        // present, and hidden otherwise.
                        Drawable icon = getActivity().getPackageManager().getApplicationIcon("com.whatsapp.w4b");
                        btnWhatsAppBusiness.setImageDrawable(icon);
                        btnWhatsAppBusiness.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        btnWhatsAppBusiness.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                    try {
                        Drawable icon = getActivity().getPackageManager().getApplicationIcon("com.whatsapp");
                        btnWhatsApp.setImageDrawable(icon);
                        btnWhatsApp.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        btnWhatsApp.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }
                if (cliente.getCorreo() != null && !ValidarInput.isBlank(cliente.getCorreo())) {
                    btnEmail.setVisibility(View.VISIBLE);
                }
            }
        } else {
            ((TextView) dialogView.findViewById(R.id.dialog_cotizacion_txt_direccion)).setText(getString(R.string.sin_informacion));
        }

        int fila = 0;
        for (VentaProducto ventaProducto : (List<VentaProducto>) cotizacion.items) {
            View itemView = ViewHelper.inflateView(itemsContainer,R.layout.item_venta_ver_mas,itemsContainer,false);
            // fila++ tests the old value, so rows at positions 1, 3, 5 and so on get the tinted
            // background: the first item is plain and the second is tinted.
            if (fila++ % 2 != 0) {
                itemView.setBackgroundColor(getActivity().getColor(R.color.abc_background_cache_hint_selector_material_light));
            }
            TextView productoView = itemView.findViewById(R.id.item_venta_ver_mas_txt_producto);
            productoView.setText(ventaProducto.nombre);
            // Type 2 gets the service icon; any other value, or null, gets the product cube.
            if (ventaProducto.tipo != null && ventaProducto.tipo == 2) {
                productoView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_service_gray, 0, 0,0);
            } else {
                productoView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cube_gray, 0, 0,0);
            }
            ((TextView) itemView.findViewById(R.id.item_venta_ver_mas_txt_cantidad)).setText(formatter.format.format(ventaProducto.cantidad));
            ((TextView) itemView.findViewById(R.id.item_venta_ver_mas_txt_precio_unitario)).setText(formatter.format.format(ventaProducto.pVenta));
            ((TextView) itemView.findViewById(R.id.item_venta_ver_mas_txt_total)).setText(formatter.format.format(ventaProducto.subtotal));
            itemsContainer.addView(itemView);
        }

        // One listener serves every button; it keeps the client found above, which may be null.
        QuotationActionListener actionListener = new QuotationActionListener(
                this,cotizacion,dialog,cliente
        );

        dialogView.findViewById(R.id.dialog_cotizacion_btn_cobrar).setOnClickListener(actionListener);
        dialogView.findViewById(R.id.dialog_cotizacion_btn_pdf).setOnClickListener(actionListener);
        dialogView.findViewById(R.id.dialog_cotizacion_btn_share).setOnClickListener(actionListener);
        dialogView.findViewById(R.id.dialog_cotizacion_btn_edit).setOnClickListener(actionListener);
        dialogView.findViewById(R.id.dialog_cotizacion_btn_cancel).setOnClickListener(actionListener);
        btnPhone.setOnClickListener(actionListener);
        btnEmail.setOnClickListener(actionListener);
        btnWhatsApp.setOnClickListener(actionListener);
        btnWhatsAppBusiness.setOnClickListener(actionListener);


        // Width and height are written into a copy of the window's current attributes, so only the
        // size changes and the dialog fills the screen on a white background.
        dialog.show();
        if (dialog.getWindow() != null) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(dialog.getWindow().getAttributes());
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setAttributes(params);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getContext().getColor(R.color.white)));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 12) {
            // Opens the dialog built in onViewStateRestored.
            sortDialog.show();
        } else {
            if (item.getItemId() == 200) {
                // The scanner result returns through onActivityResult under IntentIntegrator's
                // request code; any failure while starting it shows a toast instead.
                try {
                    IntentIntegrator integrator = IntentIntegrator.forSupportFragment(this);
                    integrator.setCaptureActivity(CapturarCodigoBarra.class);
                    integrator.setOrientationLocked(false);
                    integrator.initiateScan();
                    return true;
                } catch (Exception e) {
                    Toast.makeText(getActivity(), R.string.error_leer_codigo_barras, Toast.LENGTH_LONG).show();
                    return true;
                }
            }
            if (item.getItemId() == 50) {
                AdapterCotizaciones adapter = (AdapterCotizaciones) gridView.getAdapter();
                // Exports what the grid currently holds, so after a barcode search only its
                // matches are exported.
                List<Cotizacion> list = adapter.cotizaciones;
                File archivo = null;
                if (list == null) {
                    Mensaje.showMessage(getActivity(), null, R.string.sin_informacion, null);
                    return super.onOptionsItemSelected(item);
                }
                Context activity = getActivity();
                ManagerCSV csv = new ManagerCSV(activity);
                String name = activity.getString(R.string.cotizaciones) + ".csv";
                ArrayList<String[]> rows = new ArrayList<>();
                // Two header rows come first: one for the quotation columns and one for the item
                // columns.
                rows.add(new String[]{
                        activity.getString(R.string.fecha),
                        activity.getString(R.string.caducidad),
                        activity.getString(R.string.costo_total),
                        activity.getString(R.string.txt_nombre_cliente),
                        activity.getString(R.string.informacion_adicional),
                });
                rows.add(new String[]{
                        activity.getString(R.string.producto_hi),
                        activity.getString(R.string.cantidad_hi),
                        activity.getString(R.string.precio_u_hi),
                        activity.getString(R.string.total)
                });
                // Each quotation adds its own row, one row per item and a one-cell blank
                // separator; two quotations with 3 and 1 items give 2 + 5 + 3 = 10 rows.
                if (list.size() > 0) {
                    for (Cotizacion cotizacion : list) {
                        rows.add(new String[]{
                                cotizacion.fecha,
                                cotizacion.fechaCaducidad,
                                csv.decimalFormatter.format.format(cotizacion.total),
                                cotizacion.nombreCliente,
                                cotizacion.infoAdicional
                        });
                        for (VentaProducto producto : (List<VentaProducto>) cotizacion.items) {
                            rows.add(new String[]{
                                    producto.nombre,
                                    csv.decimalFormatter.format.format(producto.cantidad),
                                    csv.decimalFormatter.format.format(producto.pVenta),
                                    csv.decimalFormatter.format.format(producto.subtotal)
                            });
                        }
                        rows.add(new String[]{""});
                    }
                    archivo = csv.writeCsvFile(name, rows);
                }
                // An empty list never writes a file, so it ends here just like a failed write.
                if (archivo == null) {
                    Toast.makeText(getActivity(), R.string.sin_informacion, Toast.LENGTH_LONG).show();
                } else {
                    csv.showShareDialog(archivo);
                }
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both keys are read back in onViewStateRestored.
        outState.putBoolean("activity_main", refreshPending);
        outState.putInt("orderby", sortIndex);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // cancel(false) does not interrupt the query, but it keeps onPostExecute from running
        // against the destroyed views; only the last started RequestBD is tracked.
        if (task != null) task.cancel(false);
        // A cancelled task never reaches its own dismiss, so the dialog is closed here.
        progressDialog.dismiss();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        gridView = view.findViewById(R.id.grid_view_cotizaciones);
        // Built with the currency symbol and format type; loaders only swap its list.
        gridView.setAdapter(new AdapterCotizaciones(
                AppConfig.getSimboloMoneda(getActivity()),
                AppConfig.getTipoFormato(getActivity())
        ));
        gridView.setOnItemClickListener(this);
        emptyView = view.findViewById(R.id.emptyView);
        view.findViewById(R.id.btn_create_quotation).setOnClickListener(this);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // A missing key defaults to true, so an incomplete saved state still reloads.
            refreshPending = savedInstanceState.getBoolean("activity_main", true);
            sortIndex = savedInstanceState.getInt("orderby", 0);
        }
        // Reloads on a fresh start or when a refresh is pending, then marks a refresh pending
        // again, so the next recreation also reloads unless the create or edit screen cleared the
        // flag.
        if (savedInstanceState == null || refreshPending) {
            loadQuotations();
            refreshPending = true;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.ordenar_por);
        // Item order must stay aligned with sortOptions, since the chosen position becomes
        // sortIndex.
        String[] items = {getString(R.string.fecha), getString(R.string.caducidad), getString(R.string.nombre_de_cliente)};
        // The current sortIndex is preselected, so building the dialog after restore shows the
        // restored choice.
        builder.setSingleChoiceItems(items, sortIndex, new OrderDialogListener(this));
        sortDialog = builder.create();
    }


    /**
     * Loads all quotations in the given order after the deleteExpired call, and optionally shares
     * a PDF once the list is shown.
     */
    public class RequestBD extends AsyncTask<Void, Void, List<Cotizacion>> {
        public final String orderBy;
        public final File pdfFile;
        public final String email;
        /**
         * phone and summary stay null with the one-argument constructor; they are only read when
         * pdfFile is set.
         */
        public String phone;
        public String summary;
        /**
         * Captured when the task is constructed; doInBackground uses this instead of calling
         * getActivity() on the worker thread.
         */
        private final FragmentActivity activity = getActivity();

        public RequestBD(String orderBy) {
            this.orderBy = orderBy;
            this.pdfFile = null;
            email = "";
        }

        public RequestBD(String orderBy, File pdfFile, String correo, String phone, String summary) {
            this.orderBy = orderBy;
            this.pdfFile = pdfFile;
            email = correo;
            this.phone = phone;
            this.summary = summary;
        }

        @Override
        public List<Cotizacion> doInBackground(Void... voids) {
            // deleteExpired runs before every list query, with today's date as year-month-day
            // text.
            Cotizacion.deleteExpired(activity, dateFormat.format(Calendar.getInstance().getTime()));
            // Passes no search text, unlike BarcodeSearchTask, which passes the scanned contents.
            return Cotizacion.searchQuotes(activity, null, orderBy);
        }

        @Override
        public void onPostExecute(List<Cotizacion> list) {
            progressDialog.dismiss();
            AdapterCotizaciones adapter = (AdapterCotizaciones) gridView.getAdapter();
            // The list is stored even when it is null; the empty view below covers that case.
            adapter.cotizaciones = list;
            adapter.notifyDataSetChanged();
            if (list == null || list.size() <= 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            // Set only on the request 10 path of onActivityResult; the share dialog opens after
            // the refreshed list is shown.
            if (pdfFile != null) {
                try {
                    new ReportePDF(getActivity()).showShareDialog(pdfFile,
                            getString(R.string.letrero_cotizacion),
                            email,
                            phone,
                            summary);
                } catch (Exception e) {
                    Log.d("traza", "error pdf");
                    e.printStackTrace();
                    Mensaje.showTextMessage(getActivity(), getString(R.string.msj_error_createpdf), null);
                }
            }
        }

        @Override
        public void onPreExecute() {
            // Recorded so that onDestroyView can cancel it.
            task = this;
            progressDialog.show();
        }
    }
}
