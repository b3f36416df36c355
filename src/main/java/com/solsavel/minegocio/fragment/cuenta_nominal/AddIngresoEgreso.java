/*
 * Form for recording one income or expense entry, whose kind comes from the "tipo" argument. The
 * user picks a category, date, time, amount, payment method and a description. When the second
 * radio button is checked, the user can also give a down payment and open the scheduled-payments
 * modal with the current balance. The save menu item checks the inputs in order and builds an
 * InEgExtra whose payments are a JSON array. After the entry is saved, any events held in eventos
 * are linked to its folio, and clearForm resets every field, including those events.
 */
package com.solsavel.minegocio.fragment.cuenta_nominal;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modal.AgendarPagosModal;
import com.solsavel.minegocio.modal.CategoriaNominalListModal;
import com.solsavel.minegocio.modal.FormaPagoListModal;
import com.solsavel.minegocio.modal.SuccesModal;
import com.solsavel.minegocio.modelo.CategoriaNominal;
import com.solsavel.minegocio.modelo.Evento;
import com.solsavel.minegocio.modelo.FormaPago;
import com.solsavel.minegocio.modelo.InEgExtra;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FechaHoraFormato;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.ValidarInput;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AddIngresoEgresoDateListener;
import unnamed.AddIngresoEgresoTimeListener;
import unnamed.MultiCallback;
import unnamed.ViewHelper;

public class AddIngresoEgreso extends Fragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, TextWatcher {

    /**
     * Built in onCreateView from the configured format; it formats the balance in onTextChanged
     * and parses that text back in agendarPagos.
     */
    public FormatoDecimal formatoDecimal;
    /**
     * Read from the arguments; 1 picks the income success message and event payment type 3, any
     * other value picks the expense message and type 4, and 2 also relabels the second radio
     * button.
     */
    public int tipo;
    /**
     * categoriaView's tag works as a flag: 0 means no category is chosen and blocks saving, and 1
     * means one is chosen. formaPagoView's tag holds the selected FormaPago or null.
     */
    public TextView categoriaView, fechaView, horaView, saldoView, formaPagoView;
    public EditText descripcionInput, montoInput, abonoInput;
    public RadioGroup tipoRadioGroup;
    public ViewGroup pagoContainer;
    public CategoriaNominalListModal categoriaListModal;
    public FormaPagoListModal formaPagoListModal;
    public AgendarPagosModal agendarPagosModal;
    public SuccesModal succesModal;
    /**
     * Raw list of Evento handed to agendarPagosModal; clearForm sets it to null, and saving writes
     * it only when it is non-null and non-empty.
     */
    public List eventos;
    /**
     * Locale.US keeps the digits and pattern fixed whatever the device locale, and the resulting
     * view text is stored as-is in the entry.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);

    /**
     * The modals are created here because onViewCreated fills their items. A missing "tipo" key
     * gives 0 from getInt, and missing arguments would throw.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        formatoDecimal = new FormatoDecimal(AppConfig.getTipoFormato(getActivity()));
        tipo = getArguments().getInt("tipo");
        categoriaListModal = new CategoriaNominalListModal(getActivity(), tipo);
        formaPagoListModal = new FormaPagoListModal(getActivity());
        return inflater.inflate(R.layout.cuenta_nominal_add_ingreso_egreso_fragment, container, false);
    }

    /**
     * Every view must be found before clearForm runs, since clearForm writes to each of them.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        categoriaView = view.findViewById(R.id.catTextView);
        categoriaView.setTag(0);
        if (tipo == 2) {
            ((RadioButton) view.findViewById(R.id.rb2)).setText(R.string.tvLblCobrar);
        }
        descripcionInput = view.findViewById(R.id.desInput);
        montoInput = view.findViewById(R.id.montoInput);
        abonoInput = view.findViewById(R.id.abInput);
        montoInput.addTextChangedListener(this);
        abonoInput.addTextChangedListener(this);
        fechaView = view.findViewById(R.id.tvDate);
        horaView = view.findViewById(R.id.tvTime);
        saldoView = view.findViewById(R.id.tvAbSaldoTV);
        formaPagoView = view.findViewById(R.id.tvNomFormaPago);
        categoriaView.setOnClickListener(this);
        pagoContainer = view.findViewById(R.id.pagoContainer);
        categoriaView.setOnClickListener(this);
        fechaView.setOnClickListener(this);
        horaView.setOnClickListener(this);
        formaPagoView.setOnClickListener(this);
        view.findViewById(R.id.btnDeSelectFormaPago).setOnClickListener(this);
        view.findViewById(R.id.tvLbSetPagosAgendados).setOnClickListener(this);
        tipoRadioGroup = view.findViewById(R.id.ckTipoNotaRG);
        tipoRadioGroup.setOnCheckedChangeListener(this);
        final String simbolo = AppConfig.getSimboloMoneda(getActivity());
        TextView subTitle = view.findViewById(R.id.tvCbTotalesSaldo);
        ViewHelper.setConcat3(getString(R.string.tvLblSaldo), " ", simbolo, subTitle);
        subTitle = view.findViewById(R.id.tvCuentaTotalIngreso);
        ViewHelper.setConcat3(getString(R.string.lbTotalIngreso), " ", simbolo, subTitle);
        subTitle = view.findViewById(R.id.tvCuentaTotalGasto);
        ViewHelper.setConcat3(getString(R.string.tvLbHomeTotalEgreso), " ", simbolo, subTitle);
        subTitle = view.findViewById(R.id.tvCbTotalesSaldo);
        ViewHelper.setConcat3(getString(R.string.tvLblSaldo), " ", simbolo, subTitle);
        montoInput.setHint(simbolo);
        abonoInput.setHint(simbolo);
        // Only categories of this fragment's tipo are offered.
        categoriaListModal.items = CategoriaNominal.listByTipo(getActivity(), tipo);
        formaPagoListModal.setItems(FormaPago.findAll(getActivity()));
        agendarPagosModal = new AgendarPagosModal(getActivity(), formatoDecimal, simbolo, new FechaHoraFormato());
        clearForm();
        succesModal = new SuccesModal(getActivity());
    }

    /**
     * The reliquidation amount is whatever text saldoView shows, so it depends on onTextChanged
     * having run. Any exception while parsing it or showing the modal ends in a short toast
     * instead.
     */
    public final void agendarPagos() {
        try {
            Float reliquidacion = formatoDecimal.parse(saldoView.getText().toString());
            agendarPagosModal.showWithEvents(reliquidacion, eventos, new MultiCallback(0, this));
        } catch(Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), getString(R.string.lbAdeudo) + " " + getString(R.string.tvLblSaldo), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Also called after each successful save, so every per-entry state must be reset here.
     */
    public final void clearForm() {
        categoriaView.setText("");
        categoriaView.setTag(0);
        descripcionInput.setText("");
        setCurrentDateTime();
        montoInput.setText("");
        abonoInput.setText("");
        saldoView.setText("...");
        // The radio listener is attached before the first clearForm, so this also fires
        // onCheckedChanged; the next line hides the container in any case.
        tipoRadioGroup.check(R.id.rb1);
        pagoContainer.setVisibility(View.GONE);

        formaPagoView.setText("");
        formaPagoView.setTag(null);

        // Drops events scheduled for the previous entry so they are not linked to the next one.
        eventos = null;

        long fpId = AppConfig.getFormaPagoDefault(getActivity());

        // A positive stored id loads that payment method as the preselected one; zero or less
        // leaves none selected.
        if(AppConfig.getFormaPagoDefault(getActivity()) > 0) {
            FormaPago formaPago = new FormaPago(getActivity(), fpId);
            formaPagoView.setText(formaPago.getNombre());
            formaPagoView.setTag(formaPago);
        }
    }

    /**
     * Date and time are taken from the same Calendar instance, so both describe one moment.
     */
    public final void setCurrentDateTime() {
        Calendar cln = Calendar.getInstance();
        ViewHelper.formatDate(cln, dateFormat, fechaView);
        ViewHelper.formatDate(cln, timeFormat, horaView);
    }

    /**
     * The first button maps to status 1 and hides the payment fields; any other button maps to
     * status 2 and shows the down-payment and scheduling area.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        if(checkedId == R.id.rb1) {
            pagoContainer.setVisibility(View.GONE);
        } else pagoContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 1040: request code of the notification permission asked before scheduling payments
        if(requestCode == 1040) {
            // Runs whatever the grant result was, so scheduling still opens when the user denies
            // the permission.
            agendarPagos();
        }
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if(id == R.id.tvLbSetPagosAgendados) {
            // Notification permission is only requested at runtime from API 33 (TIRAMISU); older
            // versions go straight to scheduling.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[] {Manifest.permission.POST_NOTIFICATIONS}, 1040);
            } else agendarPagos();
        } else if(id == R.id.btnDeSelectFormaPago) {
            formaPagoView.setText("");
            formaPagoView.setTag(null);
        } else if(id == R.id.tvNomFormaPago) {
            formaPagoListModal.showForListener(new FormaPagoListModal.OnFormaPagoListener() {
                @Override
                public void selectFormaPago(FormaPago formaPago) {
                    formaPagoView.setText(formaPago.getNombre());
                    formaPagoView.setTag(formaPago);
                }

                @Override
                public void editFormaPago(FormaPago formaPago) {
                    // An edit only matters when it touches the method currently shown; a null name
                    // after editing is treated as removal and clears the selection.
                    FormaPago actualDefault = (FormaPago)formaPagoView.getTag();
                    if(actualDefault != null && actualDefault.getId() == formaPago.getId()) {
                        String nombre = formaPago.getNombre();
                        if(nombre == null) {
                            formaPagoView.setText("");
                            formaPagoView.setTag(null);
                        } else {
                            formaPagoView.setText(formaPago.getNombre());
                            formaPagoView.setTag(formaPago);
                        }
                    }
                }
            });
        }  else if(id == R.id.tvDate) {

            // The picker opens on today's date, not on the date currently shown; the listener
            // receives the fragment and writes the choice back.
            final Calendar cln = Calendar.getInstance();
            DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new AddIngresoEgresoDateListener(AddIngresoEgreso.this), cln.get(Calendar.YEAR), cln.get(Calendar.MONTH), cln.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.setTitle(getString(R.string.tvLblFecha));
            datePickerDialog.show();
        } else if(id == R.id.tvTime) {
            final Calendar cln = Calendar.getInstance();
            (new TimePickerDialog(getActivity(), new AddIngresoEgresoTimeListener(AddIngresoEgreso.this, cln), cln.get(Calendar.HOUR_OF_DAY), cln.get(Calendar.MINUTE), true)).show();
        } else if(id == R.id.catTextView) {
            // Choosing a category sets the tag to 1. Deleting one clears the field only when the
            // deleted name matches the shown text.
            categoriaListModal.show(new CategoriaNominalListModal.OnCategoriaListener() {
                @Override
                public void selectCategoria(String nombre) {
                    categoriaView.setText(nombre);
                    categoriaView.setTag(1);
                }

                @Override
                public void deleteCategoria(String nombre) {
                    if(nombre.equals(categoriaView.getText().toString())) {
                        categoriaView.setText("");
                        categoriaView.setTag(0);
                    }
                }
            });
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Icon-only item whose id 30 is what onOptionsItemSelected matches.
        menu.add(0, 30, 0, "").setIcon(R.drawable.ic_save_black_24dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    /**
     * Checks run in order: category, then amount, then down payment, and each failure focuses or
     * toasts and returns true without saving.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        final int id = menuItem.getItemId();
        if(id == 30) {
            if(categoriaView.getTag().equals(0)) {
                Toast.makeText(getActivity(), R.string.lbFormCategoria, Toast.LENGTH_SHORT).show();
                return true;
            }
            float totalCtaNom = 0.0f;
            try {
                // Plain Float.parseFloat on the raw text, so "150.5" gives 150.5f while empty text
                // throws and is rejected.
                totalCtaNom = Float.parseFloat(montoInput.getText().toString());
            } catch(Exception e) {
                montoInput.requestFocus();
                Toast.makeText(getActivity(), R.string.msgLbAddMontoVV, Toast.LENGTH_SHORT).show();
                return true;
            }
            int estatusCtaNom = (tipoRadioGroup.getCheckedRadioButtonId() == R.id.rb1 ? 1 : 2);
            String descripcion;
            // A blank description is replaced by a default string; otherwise the trimmed text is
            // used.
            if(ValidarInput.isBlank(descripcionInput.getText().toString())) descripcion = getString(R.string.lbCtaNomDescripcionDefault);
            else descripcion = ViewHelper.getTrimmedText(descripcionInput);
            String fecha = fechaView.getText().toString();
            String hora = horaView.getText().toString();
            JSONArray jsonArray = new JSONArray();

            // With total 100 and down payment 30, one object with "f" set to fecha + " " + hora
            // and "p" set to 30 is added. A payment of 0 adds nothing, a payment of 100 or more is
            // rejected, and an empty field throws, is only printed, and saving continues with an
            // empty array.
            if(estatusCtaNom == 2) {
                try {
                    Float aCuenta = Float.parseFloat(abonoInput.getText().toString());
                    if(totalCtaNom > aCuenta) {
                        if(aCuenta > 0) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("f", fecha + " " + hora);
                            jsonObject.put("p", aCuenta);

                            jsonArray.put(jsonObject);
                        }
                    } else {
                        abonoInput.requestFocus();
                        Toast.makeText(getActivity(), getString(R.string.msgErrorACuentaMayToTotalCtaNom), Toast.LENGTH_LONG).show();
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // -1L is passed as the id of a new entry, and the payments go in as JSON text, which
            // is "[]" when none were added.
            InEgExtra inEgExtra = new InEgExtra(-1L, fecha, hora, tipo, categoriaView.getText().toString(), totalCtaNom, descripcion, estatusCtaNom, jsonArray.toString());
            inEgExtra.setFormaPago((FormaPago)formaPagoView.getTag());
            if(inEgExtra.save(getActivity())) {
                // The events need the folio the save just produced, so they can only be written
                // after it and only for status 2 entries.
                if(inEgExtra.getStatus() == 2 && eventos != null && eventos.size() > 0) {
                    Iterator iterator = eventos.iterator(); while(iterator.hasNext()) {
                        Evento evento = (Evento)iterator.next();
                        evento.setClave(String.valueOf(inEgExtra.getFolio()));
                        evento.setTipoPago((tipo == 1 ? 3 : 4));
                        evento.save(getActivity(), true);
                    }
                }
                clearForm();
                succesModal.showSuccess(getActivity(), getString(tipo == 1 ? R.string.mgAddIngresoOK : R.string.mgAddEgresoOK));
            }
            else {
                Toast.makeText(getActivity(), R.string.lbMgErrorDatabase, Toast.LENGTH_LONG).show();
            }

            return true;
        }
        // Menu items other than 30 fall through to the default handling.
        return super.onOptionsItemSelected(menuItem);
    }

    // ========= TextWatcher =========

    @Override
    public void beforeTextChanged(CharSequence cs, int start, int count, int after) {}

    /**
     * Both the amount and down-payment fields use this watcher. Amount 100 and payment 30 show 70
     * formatted; payment 120 shows "0.0"; an empty payment shows 100 formatted; an unparsable
     * amount shows "...".
     */
    @Override
    public void onTextChanged(CharSequence cs, int start, int before, int count) {
        Float total = null;
        try {
            total = Float.parseFloat(montoInput.getText().toString());
            Float aCta = Float.parseFloat(abonoInput.getText().toString());
            Float saldo = total - aCta;
            if(saldo > 0) {
                saldoView.setText(formatoDecimal.format.format(saldo));
            } else saldoView.setText("0.0");
        } catch(Exception e) {
            // Without a valid down payment the balance shows the total, if any
            if(total != null) {
                saldoView.setText(formatoDecimal.format.format(total.floatValue()));
            } else saldoView.setText("...");
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {}
}
