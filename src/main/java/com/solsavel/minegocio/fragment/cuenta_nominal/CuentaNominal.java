/*
 * Lists the income and expense records held by InEgExtra in a grid, and lets the user filter them,
 * open a detail dialog to edit or delete one, add new ones through the Details activity and export
 * them as CSV. Every list reload goes through RequestBD, which runs the query off the main thread
 * and hands the result to the grid's AdapterCuentaNominal. A reload starts when the view is
 * created, after an add returns RESULT_OK with request code 8, after a delete, after a filter
 * choice, and when the payment method changed inside the detail dialog. progressDialog is built in
 * onCreateView and must exist before any task runs, since every task shows it. The detail dialog
 * edits the tapped record directly and refreshes the grid with notifyDataSetChanged rather than
 * reloading.
 */
package com.solsavel.minegocio.fragment.cuenta_nominal;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.solsavel.minegocio.Details;
import com.solsavel.minegocio.Main;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.adapter.AdapterCuentaNominal;
import com.solsavel.minegocio.modal.CategoriaNominalListModal;
import com.solsavel.minegocio.modal.FormaPagoListModal;
import com.solsavel.minegocio.modal.SimpleTextoModal;
import com.solsavel.minegocio.modelo.CategoriaNominal;
import com.solsavel.minegocio.modelo.Evento;
import com.solsavel.minegocio.modelo.FormaPago;
import com.solsavel.minegocio.modelo.InEgExtra;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ValidarInput;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

import unnamed.ViewHelper;

public class CuentaNominal extends Fragment implements View.OnClickListener,
                                                       AdapterView.OnItemClickListener
{
    /**
     * Formats the date picked in the filter dialog as the text filter of a mode 2 search;
     * Locale.US keeps the digits ASCII whatever the device locale is.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * One modal per record type, 1 and 2, built the first time that category filter is chosen and
     * reused afterwards.
     */
    public CategoriaNominalListModal categoryModalType1, categoryModalType2;
    public GridView              gridView;
    public TextView              emptyMessage;
    /**
     * Shared description editor, set up once in onCreateView for up to 200 characters over five
     * lines.
     */
    public SimpleTextoModal      textInputModal;
    /**
     * Its item list stays null until the first RequestBD run fills it, and is then reused by every
     * detail dialog.
     */
    public FormaPagoListModal    paymentMethodModal;
    /**
     * Shared by RequestBD, ExportCsvTask and ExportFileTask: each shows it in onPreExecute and
     * dismisses it in onPostExecute, or onDestroyView does.
     */
    public ProgressDialog        progressDialog;
    /**
     * The running list load, cancelled with the view. A load after a delete is not: it still
     * removes the deleted record's events.
     */
    private RequestBD            task;
    /**
     * amountFormat uses the configured format type for every displayed amount; quantityFormat
     * prefills the total editor.
     */
    public FormatoDecimal        amountFormat, quantityFormat;
    public String                currencySymbol;


    /**
     * Loads records with InEgExtra.search on a background thread and replaces the grid's data with
     * the result. The (filter, mode) form is a plain list load: mode 1 with no filter, mode 2 with
     * a yyyy-MM-dd date, mode 3 with a category name. The (extra) form runs after a record was
     * deleted: it first removes that record's events, then reloads with mode 1.
     */
    public class RequestBD extends AsyncTask<Void, Void, List<InEgExtra>>
    {
        public final int     mode;
        public final String  filter;
        public final InEgExtra extra;
        /**
         * Captured at construction on the main thread and used by doInBackground, so the worker
         * never calls getActivity itself.
         */
        private final Activity activity = getActivity();


        public RequestBD(String filter, int mode)
        {
            this.extra  = null;
            this.filter = filter;
            this.mode   = mode;
        }


        /**
         * Delete form: fixed mode 1 with a null filter, so after the event cleanup the default
         * list comes back.
         */
        public RequestBD(InEgExtra extra)
        {
            this.extra  = extra;
            this.filter = null;
            this.mode   = 1;
        }


        @Override
        protected void onPreExecute()
        {
            // Registers list loads only, replacing any earlier one; once replaced, an earlier load
            // can no longer be cancelled from onDestroyView.
            if (extra == null) task = this;
            CuentaNominal.this.progressDialog.show();
        }


        @Override
        protected List<InEgExtra> doInBackground(Void ... args)
        {
            // Fills the payment-method list on the first load; later loads find it non-null and
            // skip the query.
            if (CuentaNominal.this.paymentMethodModal.getItems() == null) {
                CuentaNominal.this.paymentMethodModal.setItems(FormaPago.findAll(activity));
            }

            // Removes the events linked to the deleted record
            if (extra != null)
            {
                // Event lookup keys: the record's folio as text, tipo 2, and tipoPago 3 for a
                // record of tipo 1 or 4 for any other tipo, searched with Evento.findEventos mode
                // 3.
                ContentValues dbData = new ContentValues();
                dbData.put("clave", String.valueOf(extra.getFolio()));
                dbData.put("tipo", 2);
                dbData.put("tipoPago", extra.getTipo() == 1 ? 3 : 4);

                List<Evento> evts = Evento.findEventos(
                    activity, 3, dbData);

                // A null lookup result deletes nothing; the reload below still runs.
                if (evts != null)
                {
                    for (Evento evt : evts) {
                        evt.delete(activity);
                    }
                }
            }

            return InEgExtra.search(activity, mode, filter);
        }


        @Override
        protected void onPostExecute(List<InEgExtra> result)
        {
            CuentaNominal.this.progressDialog.dismiss();

            // A null result is shown like an empty one, and is still handed to the adapter below.
            if (result == null || result.size() == 0)
            {
                // The message depends on the mode: the pending-records text for mode 1, the filter
                // text for any other mode.
                CuentaNominal.this.emptyMessage.setText(mode == 1 ?
                                     R.string.emptyMessageCnominalPendientes :
                                     R.string.emptyMessageCnominalFiltro);
                CuentaNominal.this.emptyMessage.setVisibility(TextView.VISIBLE);
            }
            else { CuentaNominal.this.emptyMessage.setVisibility(TextView.GONE); }

            // Swaps the list of the adapter set in onViewCreated and notifies the grid, instead of
            // building a new adapter.
            AdapterCuentaNominal adapter = (AdapterCuentaNominal)gridView.getAdapter();
            adapter.movimientos = result;
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onRequestPermissionsResult(
        int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first requested permission is checked; when it was granted the export starts.
        // An empty result, as when the request is interrupted, does nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            new ExportCsvTask(this).execute();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 8 is the one both add buttons use in onClick, so a successful add reloads
        // the default list; a cancelled add changes nothing.
        if (resultCode == Activity.RESULT_OK)
        {
            if (requestCode == 8) {
                new RequestBD(null, 1).execute();
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Requires the host to be Main; any other activity throws ClassCastException on this cast.
        ActionBar action = ((Main)getActivity()).getSupportActionBar();
        if (action != null) {
            action.setTitle(R.string.titleCnominal);
        }

        this.amountFormat   = new FormatoDecimal(AppConfig.getTipoFormato(getActivity()));
        this.quantityFormat = new FormatoDecimal(1);

        // Created before onViewCreated starts the first load, because every task shows and
        // dismisses this same dialog; it cannot be cancelled, so the user waits for the task.
        this.progressDialog = new ProgressDialog(getActivity());
        this.progressDialog.setMessage(getString(R.string.dialogMessageFetchingData));
        this.progressDialog.setCancelable(false);
        this.progressDialog.setCanceledOnTouchOutside(false);

        this.currencySymbol = AppConfig.getSimboloMoneda(getActivity());


        this.textInputModal = new SimpleTextoModal(getActivity());
        this.textInputModal.setMaxLength(200);
        this.textInputModal.setHintText(getString(R.string.descripGastosPlaceholder));
        this.textInputModal.applyLineMode(5);
        this.textInputModal.setInputMode(InputType.TYPE_TEXT_FLAG_MULTI_LINE |
                                         InputType.TYPE_TEXT_FLAG_CAP_SENTENCES |
                                         InputType.TYPE_CLASS_TEXT);

        // Items stay null until the first RequestBD fills them.
        this.paymentMethodModal = new FormaPagoListModal(getActivity());

        return inflater.inflate(R.layout.fragment_cuenta_nominal, container, false);
    }


    @Override
    public void onItemClick(final AdapterView<?> parent, View view, final int position, long id)
    {
        // The record behind the tapped cell; the dialog reads it and edits it directly through its
        // update methods.
        final InEgExtra item = (InEgExtra)parent.getAdapter().getItem(position);

        final AlertDialog.Builder builder  = new AlertDialog.Builder(getActivity());
        LayoutInflater            inflater = LayoutInflater.from(getActivity());
        boolean hasPayments = false;

        View details = inflater.inflate(R.layout.cnominal_details, null, false);

        final TextView
        totalAmtTxt     = details.findViewById(R.id.cnominalDetailAmountTxtId),
        descripTxt      = details.findViewById(R.id.cnominalDetailDescripciontxtId),
        formaPagoTxt    = details.findViewById(R.id.cnominalDetailFormaPagotxtId);
        // Reload flag read on cancel and on Done; it turns TRUE only when the record's current
        // payment method was edited or removed in the payment-method list, which calls for a full
        // reload.
        formaPagoTxt.setTag(Boolean.FALSE);
        TextView typeMovLabel = details.findViewById(R.id.cnominalDetailTipoMovLabel);

        // Payments count only for status 1 records whose payment text is longer than 10
        // characters; the flag later picks the green label and blocks editing the total.
        if (item.getStatus() == 1 &&
            item.getPagos() != null && item.getPagos().length() > 10) {
            hasPayments = true;
        }

        String itemStatus;
        // Tipo 1 uses the ieById1 and cobrar1 labels; any other tipo uses ieById2 and pagar2.
        if (item.getTipo() == 1)
        {
            itemStatus = getString(R.string.ieById1);

            typeMovLabel.setText(String.format(
                getString(R.string.cnominalDetailsHeadline), getString(R.string.cobrar1))
            );
        }
        else
        {
            itemStatus = getString(R.string.ieById2);

            typeMovLabel.setText(String.format(
                getString(R.string.cnominalDetailsHeadline), getString(R.string.pagar2))
            );
        }

        // A record with no payment method shows the sinForma text.
        formaPagoTxt.setText(
            item.getFormaPago() == null ? getString(R.string.sinForma) :
                         item.getFormaPago().getNombre()
        );

        ((TextView)details.findViewById(R.id.cnominalDetailStatusTxtId)).setText(itemStatus);

        ((TextView)details.findViewById(R.id.cnominalDetailCategoryTxtId))
            .setText(item.getCategoria());

        ((TextView)details.findViewById(R.id.cnominalDetailDateTimeTxtId))
            .setText(item.getFecha() + " " + item.getHora());

        descripTxt.setText(item.getDescripcion());

        TextView currencyTxt = details.findViewById(R.id.cnominalDetailCurrencyTxtId);
        // Currency label: the type caption, a space, then the configured symbol.
        ViewHelper.setConcat3(
            getString(R.string.cashboxTireDetailType),
            " ",
            this.currencySymbol,
            currencyTxt
        );

        totalAmtTxt.setText(this.amountFormat.format.format(item.getTotal()));

        // Status 1 shows only the total under a green label, hiding the paid and pending rows, the
        // type headline and the print button; any other status gets a red label and both rows
        // below.
        if (item.getStatus() == 1)
        {
            TextView status = details.findViewById(R.id.cnominalDetailStatusLabelTxtId);
            status.setText(getString(hasPayments ? R.string.saldoA1 : R.string.saldoA2));
            status.setTextColor(getActivity().getColor(R.color.green4));

            details.findViewById(R.id.cnominalDetailPaidTxtId).setVisibility(TextView.GONE);
            details.findViewById(R.id.cnominalDetailPendingTxtId).setVisibility(TextView.GONE);
            typeMovLabel.setVisibility(TextView.GONE);
            details.findViewById(R.id.cnominalDetailImprimirLotBtnId).setVisibility(View.GONE);
        }
        else
        {
            TextView status = details.findViewById(R.id.cnominalDetailStatusLabelTxtId);
            status.setText(getString(R.string.saldoB1));
            status.setTextColor(Color.RED);

            try
            {
                // Paid is the sum of the p fields in the payments JSON array and pending is the
                // total minus that sum: with a total of 100 and payments [{"p":30},{"p":20}], paid
                // shows 50 and pending 50. Payment text that fails to parse is caught and leaves
                // both rows unset.
                JSONArray jsonA = new JSONArray(item.getPagos());
                float subTotal = 0f;

                for (int i = 0; i < jsonA.length(); ++i) {
                    subTotal += (float)jsonA.getJSONObject(i).getDouble("p");
                }


                ((TextView)details.findViewById(R.id.cnominalDetailPaidLabelTxtId)).setText(
                    getString(R.string.cnominalDetailPaid) + " " + this.currencySymbol
                );

                ((TextView)details.findViewById(R.id.cnominalDetailPaidTxtId))
                    .setText(this.amountFormat.format.format(subTotal));

                ((TextView)details.findViewById(R.id.cnominalDetailPendingLabelTxtId)).setText(
                    getString(R.string.cnominalDetailPending) + " " + this.currencySymbol
                );

                ((TextView)details.findViewById(R.id.cnominalDetailPendingTxtId))
                    .setText(this.amountFormat.format.format(item.getTotal() - subTotal));
            }
            catch (Exception e) { e.printStackTrace(); }
        }

        // Reloads the list when the payment method was changed while the dialog was open
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            // Cancel covers the back key and touches outside; Done repeats this check itself,
            // because dismiss does not run this listener.
            public void onCancel(DialogInterface dialog) {
                if (formaPagoTxt.getTag() != null && (Boolean)formaPagoTxt.getTag())
                    new RequestBD(null, 1).execute();
            }
        });

        builder.setView(details);

        // hasPayments and itemStatus are copied into finals so the listener below can capture
        // them.
        final AlertDialog dialog     = builder.create();
        final boolean     hasPayments_ = hasPayments;
        final String      itemStatus_ = itemStatus;

        View.OnClickListener listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View button)
            {
                // One listener serves every dialog button, told apart by view id.
                switch (button.getId())
                {
                    case R.id.commonDeleteBtnId:
                    {
                        String msg = String.format(
                            getString(R.string.deleteItemMessage), itemStatus_);

                        Mensaje.showConfirmText(getActivity(), null, msg, new Mensaje.TaskPostMsj() {
                            public void postMsj() {
                                // The dialog closes only after the record is deleted;
                                // RequestBD(item) then clears its events and reloads the default
                                // list. If the delete fails, the dialog stays open as it was.
                                if (item.delete(getActivity())) {
                                    new RequestBD(item).execute();
                                    dialog.dismiss();
                                }
                            }
                        });
                    }break;
                    case R.id.cnominalDetailDoneBtnId:
                    {
                        if (formaPagoTxt.getTag() != null && (Boolean)formaPagoTxt.getTag())
                            new RequestBD(null, 1).execute();

                        dialog.dismiss();

                    }break;
                    case R.id.cnominalDetailDescripcionEditBtnId:
                    {
                        String descrip = item.getDescripcion();

                        // sinForma marks an empty description, so the editor opens blank instead
                        // of showing that text.
                        if (descrip.equals(getString(R.string.sinForma)))
                            descrip = "";

                        CuentaNominal.this.textInputModal.showForResult(descrip,
                        new SimpleTextoModal.OnDone() {
                            @Override
                            public void setOnDone(String value)
                            {
                                // Clearing the description stores sinForma back, and an unchanged
                                // value skips the database write.
                                if (ValidarInput.isBlank(value))
                                    value = getString(R.string.sinForma);

                                if (item.getDescripcion().equals(value)) { return; }

                                if (item.updateDescripcion(getActivity(), value))
                                {
                                    descripTxt.setText(item.getDescripcion());
                                }
                                else
                                {
                                    Toast.makeText(getActivity(), R.string.errorUpdate3, Toast.LENGTH_LONG)
                                        .show();
                                }
                            }
                        });
                    }break;
                    case R.id.cnominalDetailAmountEditBtnId:
                    {
                        // The total cannot be edited for status 2 records, nor for records with
                        // payments.
                        if (item.getStatus() == 2)
                        {
                            Mensaje.showMessage(getActivity(), null, R.string.superPendActualiz, null);
                            return;
                        }

                        if (hasPayments_)
                        {
                            Mensaje.showMessage(getActivity(), null, R.string.superLimitError3, null);
                            return;
                        }

                        // A separate small editor over the detail dialog, built from the
                        // bottom-sheet input layout with the currency symbol beside the field.
                        final AlertDialog editTotalDialog =
                            new AlertDialog.Builder(getActivity()).create();

                        View          container      = LayoutInflater.from(getActivity())
                                                      .inflate(R.layout.buttomsheet_in_create, null, false);

                        ((TextView)container.findViewById(R.id.btnInpEnterCurrencyTxtView))
                            .setText(currencySymbol);

                        final EditText totalAmountInp = container.findViewById(R.id.btnInpEnterAmountInpt);

                        totalAmountInp.setText(quantityFormat.format.format(item.getTotal()));

                        container.findViewById(R.id.btnInpEnterAmountBtn)
                            .setOnClickListener(new View.OnClickListener()
                        {
                            public void onClick(View view)
                            {
                                try
                                {
                                    // Float.parseFloat needs a dot as the decimal separator;
                                    // anything it cannot read ends in the invalid-parameter toast
                                    // and leaves the editor open.
                                    float amount = Float.parseFloat(totalAmountInp.getText().toString());

                                    // An unchanged value closes the editor without writing.
                                    if (amount == item.getTotal()) {
                                        editTotalDialog.dismiss(); return;
                                    }

                                    // On success the detail text and the grid are refreshed and
                                    // the editor closes; on failure it stays open with an error
                                    // toast.
                                    if (item.updateTotal(getActivity(), amount))
                                    {
                                        totalAmtTxt.setText(amountFormat.format.format(item.getTotal()));

                                        ((AdapterCuentaNominal)gridView.getAdapter()).notifyDataSetChanged();
                                        editTotalDialog.dismiss();
                                        return;
                                    }

                                    Toast.makeText(getActivity(), R.string.errorUpdate3, Toast.LENGTH_LONG)
                                        .show();
                                }
                                catch (NumberFormatException e) {
                                    Toast.makeText(getActivity(), R.string.superInvalidParam,
                                    Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        editTotalDialog.setView(container);
                        editTotalDialog.show();
                    }break;
                    case R.id.cnominalDetailFormaPagoEditBtnId:
                    {
                        // selectFormaPago assigns the chosen method; editFormaPago reacts to an
                        // edit in the list only when it touches this record's current method.
                        CuentaNominal.this.paymentMethodModal.showForListener(new FormaPagoListModal.OnFormaPagoListener() {
                            @Override
                            public void selectFormaPago(FormaPago it) {
                                // The grid is refreshed at once, so the reload flag stays
                                // unchanged.
                                if (item.updateFormaPago(getActivity(), it)) {
                                    formaPagoTxt.setText(item.getFormaPago().getNombre());
                                    ((AdapterCuentaNominal)gridView.getAdapter()).notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void editFormaPago(FormaPago it) {
                                if (item.getFormaPago() == null || item.getFormaPago().getId() != it.getId())
                                    return;

                                // A null name is taken as the method having been removed: the
                                // label falls back to sinForma and the flag asks for a reload,
                                // without writing the record.
                                if (it.getNombre() == null)
                                {
                                    formaPagoTxt.setText(getString(R.string.sinForma));
                                    formaPagoTxt.setTag(Boolean.TRUE);
                                    return;
                                }

                                // A renamed method is written back to this record; other records
                                // that use it need the full reload that the flag requests.
                                if (item.updateFormaPago(getActivity(), it)) {
                                    formaPagoTxt.setText(item.getFormaPago().getNombre());
                                    formaPagoTxt.setTag(Boolean.TRUE);
                                }
                            }
                        });
                    }break;
                    case R.id.cnominalDetailFormaPagoDeleteBtnId:
                    {
                        // Clears the record's payment method; on success the label shows sinForma
                        // and the grid is refreshed.
                        if (item.updateFormaPago(getActivity(), null)) {
                            formaPagoTxt.setText(getString(R.string.sinForma));
                            ((AdapterCuentaNominal)gridView.getAdapter()).notifyDataSetChanged();
                        }
                    }break;
                    case R.id.cnominalDetailOpenPayBtnId:
                    {
                        // Only a Main host can open the report; with any other host the click does
                        // nothing.
                        if (getActivity() instanceof Main) {
                            dialog.dismiss();
                            ((Main)getActivity()).showReporteFragment();
                        }
                    }
                }
            }
        };

        details.findViewById(R.id.commonDeleteBtnId).setOnClickListener(listener);
        details.findViewById(R.id.cnominalDetailDoneBtnId).setOnClickListener(listener);
        details.findViewById(R.id.cnominalDetailAmountEditBtnId).setOnClickListener(listener);
        details.findViewById(R.id.cnominalDetailDescripcionEditBtnId).setOnClickListener(listener);
        details.findViewById(R.id.cnominalDetailFormaPagoDeleteBtnId).setOnClickListener(listener);
        details.findViewById(R.id.cnominalDetailFormaPagoEditBtnId).setOnClickListener(listener);
        details.findViewById(R.id.cnominalDetailOpenPayBtnId).setOnClickListener(listener);

        dialog.show();

        // Once the dialog is shown, its window is stretched to the full screen over a transparent
        // background; without a window this is skipped.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        if (dialog.getWindow() != null)
        {
            params.copyFrom(dialog.getWindow().getAttributes());
            params.width  = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;

            dialog.getWindow().setAttributes(params);
            dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(getActivity().getColor(R.color.transparentBackground))
            );
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        this.emptyMessage = view.findViewById(R.id.cnominalTxtformEmptyMsg);

        // The adapter starts empty and is filled by the load started at the end of this method.
        gridView = view.findViewById(R.id.cuenta_nominal_theGridLayoutID);
        gridView.setAdapter(
            new AdapterCuentaNominal(
                AppConfig.getSimboloMoneda(getActivity()),
                AppConfig.getTipoFormato(getActivity())
            )
        );

        gridView.setOnItemClickListener(this);

        view.findViewById(R.id.cuenta_nominal_theLeftBtnId).setOnClickListener(this);
        view.findViewById(R.id.cuenta_nominal_theRightBtnId).setOnClickListener(this);
        view.findViewById(R.id.cuenta_nominal_theFilterBtnId).setOnClickListener(this);
        view.findViewById(R.id.cuenta_nominal_theExportBtnId).setOnClickListener(this);

        // First load: the default mode 1 list.
        new RequestBD(null, 1).execute();
    }


    @Override
    public void onDestroyView()
    {
        // cancel(false) lets a running query finish but keeps onPostExecute from touching the
        // destroyed view's grid, so the progress dialog is closed here instead.
        super.onDestroyView();
        if (task != null) task.cancel(false);
        progressDialog.dismiss();
    }



    /**
     * Both add buttons open Details with fragment 10 and tipo 1 or 2 under request code 8; the
     * filter button opens a four-item list whose position picks the RequestBD mode; the export
     * button starts ExportCsvTask.
     */
    public void onClick(View view)
    {
        if (view.getId() == R.id.cuenta_nominal_theLeftBtnId)
        {
            Intent intent = new Intent(getActivity(), Details.class);
            intent.putExtra("fragment", 10);
            intent.putExtra("tipo", 1);

            startActivityForResult(intent, 8, null);
            // Plays the slide-in transition for the activity just started.
            getActivity().overridePendingTransition(R.anim.right_ltr_in, R.anim.none);
        }
        else if (view.getId() == R.id.cuenta_nominal_theRightBtnId)
        {
            Intent intent = new Intent(getActivity(), Details.class);
            intent.putExtra("fragment", 10);
            intent.putExtra("tipo", 2);

            startActivityForResult(intent, 8, null);
            getActivity().overridePendingTransition(R.anim.right_ltr_in, R.anim.none);
        }
        else if (view.getId() == R.id.cuenta_nominal_theFilterBtnId)
        {
            AlertDialog.Builder  builder   = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.cnominalFilterTitle);

            String pendiente  = getString(R.string.cnominalFilterTitlePendientes);
            String porFecha   = getString(R.string.cnominalFilterTitleFecha);
            String tipo_i     = ViewHelper.concat3(getString(R.string.csvGralCategoria), " ", getString(R.string.ieById1));
            String tipo_e     = ViewHelper.concat3(getString(R.string.csvGralCategoria), " ", getString(R.string.ieById2));

            String[] opciones = { pendiente, porFecha, tipo_i, tipo_e };

            builder.setItems(opciones, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Position 0 reloads mode 1, 1 asks for a date for mode 2, and 2 and 3 pick a
                    // category of record type 1 or 2 for mode 3.
                    switch (which)
                    {
                        case 0:
                        {
                            new RequestBD(null, 1).execute();

                        }break;
                        case 1:
                        {
                            // The picker opens on today's date.
                            final Calendar calendar = Calendar.getInstance();
                            DatePickerDialog.OnDateSetListener datePickerListener =
                            new DatePickerDialog.OnDateSetListener() {
                                public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth)
                                {
                                    // The query runs only while the picker view is still shown
                                    // when the date is set.
                                    if (picker.isShown())
                                    {
                                        // DatePicker and GregorianCalendar both count months from
                                        // 0, so month passes through unchanged before being
                                        // formatted as yyyy-MM-dd.
                                        new RequestBD(dateFormat.format(
                                            new GregorianCalendar(year, month, dayOfMonth).getTime()), 2).execute();
                                    }
                                }
                            };

                            Dialog datePickerDialog = new DatePickerDialog(
                                getActivity(),
                                datePickerListener,
                                calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.MONTH),
                                calendar.get(Calendar.DATE)
                            );

                            datePickerDialog.setTitle(getString(R.string.label23));
                            datePickerDialog.show();
                        }break;
                        case 2:
                        {
                            // Built on first use only, read-only and with no add button, since the
                            // list here only chooses a filter.
                            if (categoryModalType1 == null)
                            {
                                categoryModalType1 = new CategoriaNominalListModal(
                                    getActivity(), 1
                                );

                                categoryModalType1.readOnly = Boolean.TRUE;
                                categoryModalType1.addButton.hide();
                            }

                            categoryModalType1.show(new CategoriaNominalListModal.OnCategoriaListener() {
                                        public void selectCategoria(String value) {
                                            new RequestBD(value, 3).execute();
                                        }
                                        public void deleteCategoria(String value) {}
                                    });

                            // The categories are reread from the database on each opening and
                            // assigned after show is called.
                            categoryModalType1.items =
                                CategoriaNominal.listByTipo(getActivity(), 1);
                        }break;
                        case 3:
                        {
                            if (categoryModalType2 == null)
                            {
                                categoryModalType2 = new CategoriaNominalListModal(
                                    getActivity(), 2
                                );

                                categoryModalType2.readOnly = Boolean.TRUE;
                                categoryModalType2.addButton.hide();
                            }

                            categoryModalType2.show(new CategoriaNominalListModal.OnCategoriaListener() {
                                        public void selectCategoria(String value) {
                                            new RequestBD(value, 3).execute();
                                        }
                                        public void deleteCategoria(String value) {}
                                    });

                            categoryModalType2.items =
                                CategoriaNominal.listByTipo(getActivity(), 2);
                        }break;
                        default: return;
                    }
                }
            });

            builder.create().show();
        }
        else if (view.getId() == R.id.cuenta_nominal_theExportBtnId) {
            // The export starts straight away here; onRequestPermissionsResult starts the same
            // task when a permission is granted.
            new ExportCsvTask(this).execute();
        }
    }
}
