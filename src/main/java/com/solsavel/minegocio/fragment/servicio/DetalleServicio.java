/*
 * Shows one service's name, sale amount, cost amount, details and a row of extra unit prices, and
 * lets the user edit each of them or delete the whole service. The service comes in through the
 * fragment's arguments. The view setup routes every button to the shared onClick, which switches
 * on the view id. Each edit either goes through the shared SimpleTextoModal or through the dialog
 * built by showEditDialog, is saved through a Servicio method, and on success redraws with
 * refrescarLabels or loadUnidades. Delete is offered as an options-menu item and closes the host
 * activity with RESULT_OK.
 */
package com.solsavel.minegocio.fragment.servicio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modal.SimpleTextoModal;
import com.solsavel.minegocio.modelo.Servicio;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ValidarInput;

import org.json.JSONArray;

import unnamed.CollectionFactory;
import unnamed.ViewHelper;

public class DetalleServicio extends Fragment implements View.OnClickListener {

    /**
     * Read from the "servicio" argument in onCreateView; refrescarLabels, loadUnidades and every
     * save path dereference it, so the fragment must be created with that argument.
     */
    public Servicio servicio;
    /**
     * Set on attach and cleared on detach; the formatters, the modal, the dialogs and the saves
     * all use it.
     */
    public Activity activity;
    public TextView TextViewNombre;
    public TextView TextViewMontoVend;
    public TextView TextViewGanancia;
    public TextView TextViewDetalles;
    public LinearLayout LayoutParent;
    /**
     * formato (from the app's configured type) formats the extra-price rows, while formatoEntero
     * formats the labels and the values prefilled into the editors.
     */
    public FormatoDecimal formato, formatoEntero;
    public String simboloMoneda;
    /**
     * Shared by the name, details and both amount editors; each case reconfigures its line mode,
     * hint, length and input type before showing it, because it keeps the last settings.
     */
    public SimpleTextoModal modalTexto;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Any host that is not an Activity ends up in
            // CollectionFactory.throwClassCastException instead of leaving this field unset.
            activity = (Activity) context;
        } catch (ClassCastException cce) {
            CollectionFactory.throwClassCastException();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed so onCreateOptionsMenu is called and the delete item appears.
        setHasOptionsMenu(true);
        //bundle recibido con extras al iniciar
        if (getArguments() != null) {
            servicio = getArguments().getParcelable("servicio");
        }

        //Formatos
        formato = new FormatoDecimal(AppConfig.getTipoFormato(activity));
        formatoEntero = new FormatoDecimal(1);
        simboloMoneda = AppConfig.getSimboloMoneda(activity);

        //inicializar modal
        modalTexto = new SimpleTextoModal(activity);
        return inflater.inflate(R.layout.servicio_fragment_detalle, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TextViewNombre = view.findViewById(R.id.servicio_detalle_tv_nombre);
        TextViewMontoVend = view.findViewById(R.id.servicio_detalle_tv_monto);
        TextViewGanancia = view.findViewById(R.id.servicio_detalle_tv_ganancia);
        TextViewDetalles = view.findViewById(R.id.servicio_detalle_tv_detalles);
        LayoutParent = view.findViewById(R.id.servicio_detalle_ll_serviceps);

        // All five buttons share this fragment as listener; onClick tells them apart by id.
        view.findViewById(R.id.servicio_detalle_ib_editar_nombre).setOnClickListener(this);
        view.findViewById(R.id.servicio_detalle_ib_editar_montovend).setOnClickListener(this);
        view.findViewById(R.id.servicio_detalle_ib_editar_unidades).setOnClickListener(this);
        view.findViewById(R.id.servicio_detalle_ib_editar_compr).setOnClickListener(this);
        view.findViewById(R.id.servicio_detalle_serviceps_ib_add).setOnClickListener(this);
        //resfrescar
        refrescarLabels();
        loadUnidades();
    }

    /**
     * Rebuilds the unit rows from the JSON array in getPreciosVentaJson(), one row per numeric entry.
     * Views are removed first so repeated calls never duplicate rows. If parsing fails the
     * exception is only logged and the list stays empty.
     */
    public final void loadUnidades() {
        LayoutParent.removeAllViews();
        try {
            JSONArray arrayUnidadesVend = new JSONArray(servicio.getPreciosVentaJson());
            for (int i = 0; i < arrayUnidadesVend.length(); i++) {
                View view = LayoutInflater.from(activity).inflate(R.layout.servicio_layout_unidadvendidas
                        , LayoutParent, false);
                ((TextView) view.findViewById(R.id.servicio_layout_serviceps_tv_nombre)).setText(getString(R.string.servicio_unidad) + ' ' + String.valueOf(i + 2));
                TextView tv_costo = view.findViewById(R.id.servicio_layout_unidadesvend_tv_costo);
                tv_costo.setText(simboloMoneda + formato.format.format(arrayUnidadesVend.getDouble(i)));
                // The raw double is kept on the cost TextView so the edit button can prefill the
                // dialog without parsing the formatted text.
                tv_costo.setTag(arrayUnidadesVend.getDouble(i));

                //Eliminable
                ImageButton ib_del = view.findViewById(R.id.servicio_layout_unidadesvend_ib_del);
                ib_del.setOnClickListener(this);
                // Both buttons carry their row view, and the row carries its index i, so a click
                // can find which array entry to edit or remove.
                ib_del.setTag(view);

                //Editable
                ImageButton ib_edit = view.findViewById(R.id.servicio_layout_unidadesvend_ib_edit);
                ib_edit.setVisibility(View.VISIBLE);
                ib_edit.setOnClickListener(this);
                ib_edit.setTag(view);

                //tag corresponde a la posicion de la unidad vendida
                view.setTag(i);
                LayoutParent.addView(view);

            }

            // Assumes the rows container sits directly inside a HorizontalScrollView; the scroll
            // goes back to the start after each rebuild.
            HorizontalScrollView parent_sv = (HorizontalScrollView) LayoutParent.getParent();
            parent_sv.scrollTo(0, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.servicio_detalle_ib_editar_nombre: {
                //Nombre
                modalTexto.applyLineMode(1);
                modalTexto.setHintText(getString(R.string.servicio_nombre));
                modalTexto.setMaxLength(50);
                modalTexto.setInputMode(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                modalTexto.showForResult(servicio.getNombre(), new SimpleTextoModal.OnDone() {
                    @Override
                    public void setOnDone(String result) {
                        // The name is stored upper-cased and trimmed; blank input or a name equal
                        // to the current one saves nothing.
                        result = result.toUpperCase().trim();
                        if (!ValidarInput.isBlank(result) && !result.equals(servicio.getNombre())) {
                            if (servicio.saveNombre(activity, result)) {
                                refrescarLabels();
                            } else {
                                Toast.makeText(activity, R.string.error_db_query, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
                break;

            }

            case R.id.servicio_detalle_ib_editar_compr: {
                //Detalles
                modalTexto.applyLineMode(4);
                modalTexto.setHintText(getString(R.string.servicio_compra));
                modalTexto.setMaxLength(300);
                modalTexto.setInputMode(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                modalTexto.showForResult(servicio.getDescripcion(), new SimpleTextoModal.OnDone() {
                    @Override
                    public void setOnDone(String result) {
                        // Unlike the name, an empty description is accepted and saved, which
                        // clears it; only an unchanged value is skipped.
                        result = result.trim();
                        if (!result.equals(servicio.getDescripcion())) {
                            if (servicio.saveDescripcion(activity, result)) {
                                refrescarLabels();
                            } else {
                                Toast.makeText(activity, R.string.error_db_query, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
                break;

            }

            // This editor works on getPrecio(): it is prefilled from it, compared against it and
            // saved with savePVenta(activity, ...). refrescarLabels shows that value in
            // TextViewMontoVend.
            case R.id.servicio_detalle_ib_editar_montovend: {
                //Montovend
                modalTexto.applyLineMode(1);
                modalTexto.setHintText(getString(R.string.servicio_unidad));
                modalTexto.setMaxLength(15);
                modalTexto.setInputMode(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
                modalTexto.showForResult(formatoEntero.format.format(servicio.getPrecio()), new SimpleTextoModal.OnDone() {
                    @Override
                    public void setOnDone(String result) {
                        result = result.trim();
                        // Non-numeric or blank input is silently ignored; the dialog gives no
                        // error in that case.
                        if (!ValidarInput.isBlank(result) && ValidarInput.isNumeric(result)) {
                            float new_monto = Float.parseFloat(result);
                            // Saving only happens when the parsed float differs from the stored
                            // price, so re-confirming the prefilled value does nothing.
                            if (new_monto != servicio.getPrecio()) {
                                if (servicio.savePVenta(activity, new_monto)) {
                                    refrescarLabels();
                                } else {
                                    Toast.makeText(activity, R.string.error_db_query, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                });
                break;

            }
            // Prefilled from and compared with getCosto(), and saved through savePCompra().
            // refrescarLabels shows getCosto() in TextViewGanancia, so labels and editors must
            // be changed together.
            case R.id.servicio_detalle_ib_editar_unidades: {
                //unidades
                modalTexto.applyLineMode(1);
                modalTexto.setHintText(getString(R.string.servicio_unidades));
                modalTexto.setMaxLength(15);
                modalTexto.setInputMode(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
                modalTexto.showForResult(formatoEntero.format.format(servicio.getCosto()), new SimpleTextoModal.OnDone() {
                    @Override
                    public void setOnDone(String result) {
                        result = result.trim();
                        if (!ValidarInput.isBlank(result) && ValidarInput.isNumeric(result)) {
                            float new_monto = Float.parseFloat(result);
                            if (new_monto != servicio.getCosto()) {
                                if (servicio.savePCompra(activity, new_monto)) {
                                    refrescarLabels();
                                } else {
                                    Toast.makeText(activity, R.string.error_db_query, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                });
                break;

            }
            case R.id.servicio_detalle_serviceps_ib_add: {
                // Passing null for both arguments puts showEditDialog in add mode.
                showEditDialog(null, null);
                break;

            }
            case R.id.servicio_layout_unidadesvend_ib_edit: {
                View viewdrawRec = (View) v.getTag();
                // Edit mode: the prefill comes from the Double tag on the row's cost TextView, and
                // the index from the Integer tag on the row view set in loadUnidades.
                showEditDialog(formatoEntero.format.format((Double) viewdrawRec.findViewById(R.id.servicio_layout_unidadesvend_tv_costo).getTag()), (Integer) viewdrawRec.getTag());
                break;

            }
            case R.id.servicio_layout_unidadesvend_ib_del: {
                // Removing a row asks for confirmation first. The row index is read only when the
                // user confirms; it is then passed to removeExtraPrice, and the rows are reloaded
                // on success.
                Mensaje.showConfirm(getActivity(), null, R.string.servicio_unidades_msj_agregar_si
                        , new Mensaje.TaskPostMsj() {
                            @Override
                            public void postMsj() {
                                View viewdrawRec = (View) v.getTag();
                                if (servicio.removeExtraPrice(getActivity(), (Integer) viewdrawRec.getTag())) {
                                    loadUnidades();
                                    Toast.makeText(getActivity(), R.string.servicio_unidades_msj_agregar_correcto, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getActivity(), R.string.error_db_query, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                break;
            }
        }
    }

    /**
     * Adds a new extra price when init_value is null, or overwrites the one at index unidad when
     * both arguments are given. With init_value set but unidad null neither save runs and the
     * error toast shows.
     */
    public final void showEditDialog(@Nullable final String init_value, @Nullable final Integer unidad) {
        LayoutInflater inflate = LayoutInflater.from(activity);
        @SuppressLint("InflateParams") View view = inflate.inflate(R.layout.caja_dialog_editar, null, false);
        //estructurar tarjeta
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        final AlertDialog dialog = builder.create();

        //Estructura de la vista
        final EditText editText_value = view.findViewById(R.id.caja_dialog_editar_efectivo_et_monto_cor);
        if (init_value != null) {
            editText_value.setText(init_value);
        }
        //set listeners
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.caja_dialog_editar_efectivo_btn_add_cor) {
                    float monto;
                    try {
                        // Empty or non-numeric text makes parseFloat throw; the catch shows the
                        // not-a-number toast and the dialog stays open for another try.
                        monto = Float.parseFloat(editText_value.getText().toString());
                        // The dialog closes as soon as the number parses, before saving, so a
                        // failed save is reported by toast with the dialog already gone.
                        dialog.dismiss();

                        //Agregar unidades
                        if (init_value == null) {
                            if (servicio.addExtraPrice(getActivity(), monto)) {
                                loadUnidades();
                                Toast.makeText(getActivity(), R.string.servicio_unidades_msj_agregar_correcto, Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        //editar unidades
                        if (init_value != null && unidad != null) {
                            if (servicio.saveExtraPriceAt(getActivity(), unidad, monto)) {
                                loadUnidades();
                                Toast.makeText(getActivity(), R.string.servicio_unidades_msj_agregar_correcto, Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        // Reached only when the chosen save returned false or no branch applied;
                        // each success returns early.
                        Toast.makeText(getActivity(), R.string.error_db_query, Toast.LENGTH_SHORT).show();

                    } catch (NumberFormatException nfe) {
                        Toast.makeText(getActivity(), R.string.servicio_unidades_msj_agregar_error_nan, Toast.LENGTH_SHORT).show();
                    }

                }
            }
        };

        // Only the confirm button is wired; the listener's id check matches it alone.
        view.findViewById(R.id.caja_dialog_editar_efectivo_btn_add_cor).setOnClickListener(listener);

        dialog.show(); //mostrar dialogo
    }


    public final void refrescarLabels() {
        TextViewNombre.setText(servicio.getNombre());
        // The sale amount goes to TextViewMontoVend and getCosto() to TextViewGanancia, each
        // prefixed with the currency symbol.
        ViewHelper.setTextConcat(simboloMoneda, formatoEntero.format.format(servicio.getPrecio()), TextViewMontoVend);
        ViewHelper.setTextConcat(simboloMoneda, formatoEntero.format.format(servicio.getCosto()), TextViewGanancia);
        // A blank description shows the placeholder string instead of empty text.
        TextViewDetalles.setText(ValidarInput.isBlank(servicio.getDescripcion())
                ? getString(R.string.servicio_sin_detalle) : servicio.getDescripcion());

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Item id 30 is the only item this fragment adds and the value onOptionsItemSelected
        // checks; it shows as an icon with an empty title.
        menu.add(Menu.NONE, 30, 0, "").setIcon(R.drawable.ic_delete_white_24dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case 30: {
                Mensaje.showConfirm(getActivity(), null, R.string.msj_confirm_transaction
                        , new Mensaje.TaskPostMsj() {
                            @Override
                            public void postMsj() {
                                if (servicio.delete(activity)) {
                                    Toast.makeText(activity, getString(R.string.servicio_msj_eliminado), Toast.LENGTH_SHORT).show();
                                    // RESULT_OK lets the screen that started this one for a result
                                    // know it must reload its list.
                                    activity.setResult(Activity.RESULT_OK);
                                    activity.finish();
                                    activity.overridePendingTransition(0, R.anim.detail_close);
                                } else {
                                    Toast.makeText(activity, getString(R.string.error_db_drop), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
            // Returned for item 30 whether or not the user confirms, since the delete itself runs
            // later in the confirm callback.
            return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
