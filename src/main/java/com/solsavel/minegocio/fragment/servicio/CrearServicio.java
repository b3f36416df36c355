/*
 * A fragment holding the form that creates a service, with a name, cost, optional profit,
 * description and a list of associated expenses. onAttach stores the activity; onCreateView then
 * reads the number format and currency symbol, and onViewCreated binds the fields and click
 * handlers. The add-expense dialog appends a row to gastosAsociados whose tag holds the amount as
 * a Float, and the delete handler removes a row and renumbers the rest. Tapping the save menu item
 * validates the fields, collects those tags into a JSON array and saves a Servicio; on success it
 * clears the form.
 */
package com.solsavel.minegocio.fragment.servicio;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modal.SuccesModal;
import com.solsavel.minegocio.modelo.Servicio;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ValidarInput;

import org.json.JSONArray;
import org.json.JSONException;

import unnamed.CollectionFactory;
import unnamed.ViewHelper;

public class CrearServicio extends Fragment implements View.OnClickListener {
    /**
     * Set in onAttach and cleared in onDetach. It is the context for toasts, dialogs and settings
     * reads.
     */
    public Activity activity;
    public EditText nombreServicio, costoServicio, gananciaServicio, descripcionServicio;
    /**
     * Each child row's tag is its Float amount. The save handler reads these tags, so every added
     * row must set one.
     */
    public LinearLayout gastosAsociados;
    public FormatoDecimal formatter;
    public String simboloMoneda;
    public SuccesModal successModal;

    @Override
    public final void onAttach(@NonNull Context context) {
        super.onAttach(context);

        try {
            this.activity = (Activity) context;
        } catch (ClassCastException e) {
            CollectionFactory.throwClassCastException();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // 30 is the id given to the save item in onCreateOptionsMenu, so both values must change
        // together.
        if (item.getItemId() == 30) {
            // The name is stored upper-cased and trimmed. A blank name stops the save and moves
            // focus to the name field.
            String nombre = this.nombreServicio.getText().toString().toUpperCase().trim();
            String costo = ViewHelper.getTrimmedText(this.costoServicio);

            if (ValidarInput.isBlank(nombre)) {
                Toast.makeText(this.activity, R.string.nombre_vacio, Toast.LENGTH_SHORT).show();
                this.nombreServicio.requestFocus();
                return true;
            }

            // Cost is required and must pass isNumeric before Float.parseFloat runs on it below.
            if (ValidarInput.isBlank(costo) || !ValidarInput.isNumeric(costo)) {
                Toast.makeText(this.activity, R.string.costo_vacio, Toast.LENGTH_SHORT).show();
                this.costoServicio.requestFocus();
                return true;
            }

            float costoServicio = Float.parseFloat(costo);
            String descripcion = ViewHelper.getTrimmedText(this.descripcionServicio);

            // Profit is optional: text that isNumeric rejects becomes 0.
            float ganancia = ValidarInput.isNumeric(this.gananciaServicio.getText().toString().trim()) ? Float.parseFloat(this.gananciaServicio.getText().toString().trim()) : 0f;

            JSONArray arrayGastosAsociados = new JSONArray();

            // Float.parseFloat accepts "NaN" and "Infinity", but JSONArray rejects such amounts
            // with JSONException. The catch then reports the invalid amount and the service is
            // not saved.
            try {
                for (int i = 0; i < this.gastosAsociados.getChildCount(); i++) {
                    // The Float tag set in the add dialog is unboxed here. A row tagged with
                    // anything else fails this cast.
                    float gastoasociado = (float) this.gastosAsociados.getChildAt(i).getTag();
                    arrayGastosAsociados.put(gastoasociado);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this.activity, R.string.invalid_number, Toast.LENGTH_SHORT).show();
                return true;
            }

            Servicio s = new Servicio(nombre, costoServicio, ganancia, descripcion, arrayGastosAsociados.toString());

            // guardar reports success as a boolean. The expense rows and text fields are cleared
            // only on success, so a failed save keeps the input for another try.
            if (s.guardar(this.activity)) {
                this.gastosAsociados.removeAllViews();

                this.nombreServicio.getText().clear();
                this.gananciaServicio.getText().clear();
                this.costoServicio.getText().clear();
                this.descripcionServicio.getText().clear();

                this.successModal.showSuccess(this.activity, this.getString(R.string.creado_con_exito));
            } else {
                Toast.makeText(this.activity, R.string.error_guardando, Toast.LENGTH_LONG).show();
            }

            return true;
        } else {
            return super.onContextItemSelected(item);
        }

    }

    @Override
    public final void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // This id of 30 must match the check in onOptionsItemSelected. SHOW_AS_ACTION_ALWAYS keeps
        // the save icon in the toolbar.
        menu.add(Menu.NONE, 30, Menu.NONE, "").setIcon(R.drawable.ic_save_white_24dp)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without this call onCreateOptionsMenu is not invoked, and the save item never appears.
        setHasOptionsMenu(true);

        // Both settings are read through this.activity, which onAttach has already set at this
        // point in the lifecycle.
        this.formatter = new FormatoDecimal(AppConfig.getTipoFormato(this.activity));
        this.simboloMoneda = AppConfig.getSimboloMoneda(this.activity);

        return inflater.inflate(R.layout.fragment_crear_servicio, container, false);
    }

    @Override
    public final void onDetach() {
        super.onDetach();

        this.activity = null;
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        this.nombreServicio = view.findViewById(R.id.nombre_servicio);
        this.gananciaServicio = view.findViewById(R.id.ganancia_servicio);
        this.costoServicio = view.findViewById(R.id.costo_servicio);
        this.descripcionServicio = view.findViewById(R.id.descripcion_servicio);

        this.gastosAsociados = view.findViewById(R.id.lista_gastos_asociados);

        // The cost hint shows the currency symbol read in onCreateView, which runs before this
        // method.
        this.costoServicio.setHint(this.simboloMoneda);

        view.findViewById(R.id.g_asociar).setOnClickListener(this);
        view.findViewById(R.id.ayuda).setOnClickListener(this);

        this.successModal = new SuccesModal(this.activity);
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.ayuda:
                Mensaje.showMessage(this.getActivity(), null, R.string.howto_add_spend_to_service, null);
                break;

            case R.id.g_asociar:
                View view = this.gastosAsociados;
                view.requestFocus();

                View promptsView = LayoutInflater.from(this.activity).inflate(R.layout.dialog_text_input, null, false);

                AlertDialog.Builder alert = new AlertDialog.Builder(this.activity);
                alert.setView(promptsView);

                AlertDialog dialog = alert.create();

                EditText input = promptsView.findViewById(R.id.input);
                View btnOk = promptsView.findViewById(R.id.accept);

                // An amount that cannot be parsed shows a toast and keeps the dialog open. Only a
                // parsed amount adds a row and dismisses the dialog.
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        if (v.getId() == R.id.accept) {
                            try {
                                // Float.parseFloat ignores surrounding whitespace, but empty or
                                // non-numeric input throws NumberFormatException.
                                float valor = Float.parseFloat(input.getText().toString());

                                // The row number is taken from childCount + 2 before the row is
                                // added. An empty list gives the first row the number 2, which
                                // matches the i + 2 renumbering in the delete branch.
                                View gasto = LayoutInflater.from(getActivity()).inflate(R.layout.item_expenses_service_add, gastosAsociados, false);
                                ((TextView) gasto.findViewById(R.id.nombre)).setText(getString(R.string.expense) + " " + String.valueOf(gastosAsociados.getChildCount() + 2));
                                ((TextView) gasto.findViewById(R.id.costo)).setText(simboloMoneda + formatter.format.format(valor));
                                // The save handler reads this amount back when it builds the JSON
                                // array.
                                gasto.setTag(valor);

                                // The delete button's clicks go to this fragment's onClick. Its
                                // tag points to its row, so the delete branch knows which row to
                                // remove.
                                gasto.findViewById(R.id.eliminar).setOnClickListener(CrearServicio.this);
                                gasto.findViewById(R.id.eliminar).setTag(gasto);

                                gastosAsociados.addView(gasto);
                                dialog.dismiss();
                            } catch (NumberFormatException e) {
                                Toast.makeText(getActivity(), R.string.invalid_number, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

                dialog.show();
                break;

            case R.id.eliminar:
                // Removes the row stored in the button's tag, then renumbers the remaining rows
                // from 2 upward in order. For example, after deleting the middle one of three
                // rows, the other two read 2 and 3.
                this.gastosAsociados.removeView((View) v.getTag());
                int i = 0;

                while (i < this.gastosAsociados.getChildCount()) {
                    TextView txtNombre = this.gastosAsociados.getChildAt(i).findViewById(R.id.nombre);

                    txtNombre.setText(this.getString(R.string.expense) + " " + String.valueOf(i + 2));

                    i++;
                }
                break;

            default:
                break;
        }
    }

}
