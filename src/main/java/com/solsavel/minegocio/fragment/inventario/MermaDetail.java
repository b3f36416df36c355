/*
 * Shows one stored merma (loss) record, read from the "merma" Parcelable argument, and lets the
 * user edit its quantity, price and comment or delete it. onCreateView reads the record and builds
 * the number formats and the text dialog. onViewCreated fills the views, and onClick opens the
 * shared dialog for the tapped row. Each edit goes through the record's update method, and the
 * views are redrawn only when that call returns true. The activity kept from onAttach to onDetach
 * is passed to every format, dialog and database call, and deletion finishes that activity after a
 * confirmation.
 */
package com.solsavel.minegocio.fragment.inventario;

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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modal.SimpleTextoModal;
import com.solsavel.minegocio.modelo.Merma;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ValidarInput;

import unnamed.ViewHelper;
import unnamed.CollectionFactory;

/**
 **********************************************************
 **********************************************************
 *  Muestra el detalle de una merma
 **********************************************************
 **********************************************************
 */
public class MermaDetail extends Fragment implements View.OnClickListener{
    /**
     * Set in onAttach and cleared in onDetach; the formats, the dialog and every update or delete
     * call below receive it.
     */
    public Activity activity;

    /**MERMA MOSTRADA */
    public Merma merma;

    /**
     * Kept as fields because the onClick callbacks redraw these views after a successful edit.
     */
    public TextView quantityView, priceView, commentView, totalView;
    /**
     * Quantity always uses FormatoDecimal(1), while price and total use the format type configured
     * in AppConfig.
     */
    public FormatoDecimal quantityFormat, priceFormat;
    public String currencyUnit;                                   //Simbolo de la moneda local
    /**
     * One dialog instance serves all three edits, so each onClick case sets hint, line mode, max
     * length and input type before showing it, overriding what the previous case left.
     */
    public SimpleTextoModal textDialog;


    /**
     ********************************************************
     * Crea la vista del fragmento
     ********************************************************
     */

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Needed so that onCreateOptionsMenu is called and the delete item with ID 30 appears.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            merma = getArguments().getParcelable("merma");
        }

        //Formatos decimales
        quantityFormat = new FormatoDecimal(1);
        // Reads the app configuration through activity, which onAttach has already set by the time
        // the view is created.
        priceFormat = new FormatoDecimal(AppConfig.getTipoFormato(activity));

        //Simbolo monetario local
        currencyUnit = AppConfig.getSimboloMoneda(activity);
        textDialog = new SimpleTextoModal(activity);

        //Vista del fragmento
        return inflater.inflate(R.layout.in_merma_detail, container, false);
    }

    /**
     ********************************************************
     * Vincula el Activity con la app. En otras palabras,
     * asigna un valor a "activity" tanto para la vista
     * del Fragment como cualquier etiqueta dentro
     ********************************************************
     */
    @Override
    public final void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // A context that is not an Activity fails this cast, and the catch hands the error to
            // CollectionFactory.throwClassCastException.
            activity = (Activity) context;
        } catch (ClassCastException e) {
            CollectionFactory.throwClassCastException();
        }
    }

    /**
     ********************************************************
     * Todas las referencias del sistema deben purgarse.
     ********************************************************
     */
    @Override
    public final void onDetach() {
        super.onDetach();
        activity = null;
    }

    /**********************************************************
     * Muestra los datos de la merma y codifica los botones
     **********************************************************/
    @Override
    public final void onViewCreated( View view,  Bundle savedInstanceState) {
        TextView titleView = view.findViewById(R.id.title);
        TextView timeView = view.findViewById(R.id.hora_mov);
        quantityView = view.findViewById(R.id.merma_quantity);
        priceView = view.findViewById(R.id.merma_price);
        commentView = view.findViewById(R.id.merma_comentario);
        totalView = view.findViewById(R.id.product_total);


        // The title shows the product name stored in the record.
        titleView.setText(merma.getNombre());
        // fecha holds "yyyy-MM-dd HH:mm": the date goes to one view and the time to the other.
        timeView.setText(merma.getFecha().split(" ")[1]);
        TextView dateView = view.findViewById(R.id.date_mov);
        dateView.setText(merma.getFecha().split(" ")[0]);

        // A null or empty comment shows the word_emptySpace string instead of a blank line.
        commentView.setText((merma.getInfo() == null || merma.getInfo().equals("")) ? getString(R.string.word_emptySpace) : merma.getInfo());  //Comentario
        quantityView.setText(quantityFormat.format.format(merma.getCantidad()));  //Cantidad
        ViewHelper.setTextConcat(currencyUnit, priceFormat.format.format(merma.getCompra()), priceView);  //Precio
        // The total is cantidad × compra; for example 2.5 × 4.00 gives 10.00, shown after the
        // currency symbol. The view returned for R.id.comentario_lay gets this listener, which
        // makes the comment row editable through onClick.
        ViewHelper.setTextAndFindView(currencyUnit, priceFormat.format.format(merma.getCantidad() * merma.getCompra()), totalView, view, R.id.comentario_lay).setOnClickListener(this);  //Total

        //Botones
        view.findViewById(R.id.product_quantity_lay).setOnClickListener(this);
        view.findViewById(R.id.product_price_lay).setOnClickListener(this);


    }

    /**
     **************************************************
     * Edita y guarda la cantidad, el precio
     * o el comentario
     **************************************************
     */
    @Override
    public final void onClick(View v) {
        // Each case opens the dialog with the record's current value as initial text, and the
        // OnDone callback receives the string the user entered.
        switch (v.getId()){
            case R.id.product_quantity_lay:
                textDialog.setHintText(getString(R.string.product_thQuantity));
                textDialog.applyLineMode(1);
                textDialog.setMaxLength(20);
                // A decimal numeric keypad, limited to 20 characters.
                textDialog.setInputMode(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                textDialog.showForResult(quantityFormat.format.format(merma.getCantidad()), new SimpleTextoModal.OnDone() {
                    @Override public void setOnDone(String result) {
                        // Input that ValidarInput rejects as a float is dropped silently, and
                        // nothing is saved.
                        if(!ValidarInput.isFloat(result) )
                            return;

                        final float Cantidad = Float.parseFloat(result);
                        // Zero or negative quantities, such as "0" or "-2", are ignored, and the
                        // record keeps its old value.
                        if(Cantidad <= 0)
                            return;

                        // The views change only if updateCantidad reports success. The total is
                        // then recomputed from the record's getters: a new quantity of 3 at a
                        // price of 1.50 shows 4.50.
                        if(merma.updateCantidad(activity, Cantidad )){
                            quantityView.setText(quantityFormat.format.format(merma.getCantidad()));
                            ViewHelper.setTextConcat(currencyUnit, priceFormat.format.format( merma.getCantidad() * merma.getCompra()), totalView);  //Total
                        }else
                            Toast.makeText(activity, R.string.error_generic, Toast.LENGTH_SHORT).show();
                    }
                });
                return;

            case R.id.product_price_lay:
                textDialog.setHintText(getString(R.string.product_thPrice));
                textDialog.applyLineMode(1);
                textDialog.setMaxLength(20);
                textDialog.setInputMode(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                textDialog.showForResult(priceFormat.format.format(merma.getCompra()), new SimpleTextoModal.OnDone() {
                    @Override public void setOnDone(String result) {
                        // The same float check applies, but with no lower bound, so a price of 0
                        // is passed to updateCompra.
                        if(!ValidarInput.isFloat(result) )
                            return;

                        final float Precio = Float.parseFloat(result);

                        // On success both the price and the total are refreshed, because the total
                        // depends on compra.
                        if(merma.updateCompra(activity, Precio)){
                            ViewHelper.setTextConcat(currencyUnit, priceFormat.format.format(merma.getCompra()), priceView);
                            ViewHelper.setTextConcat(currencyUnit, priceFormat.format.format( merma.getCantidad() * merma.getCompra()), totalView);  //Total
                        }else
                            Toast.makeText(activity, R.string.error_generic, Toast.LENGTH_SHORT).show();
                    }
                });
                return;

            case R.id.comentario_lay:
                textDialog.setHintText(getString(R.string.word_notes));
                // The comment dialog uses 4 lines, up to 200 characters, and sentence-capitalized
                // multi-line text.
                textDialog.applyLineMode(4);
                textDialog.setMaxLength(200);
                textDialog.setInputMode(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                // The comment gets no validation; whatever string comes back, including an empty
                // one, goes to updateInfo.
                textDialog.showForResult(merma.getInfo(), new SimpleTextoModal.OnDone() {
                    @Override public void setOnDone(String result) {
                        //Guarda el valor
                        if(merma.updateInfo(activity, result)){
                            // The view is redrawn from getInfo, so a cleared comment shows the
                            // placeholder again.
                            commentView.setText( (merma.getInfo() == null || merma.getInfo().equals("")) ? getString(R.string.word_emptySpace) : merma.getInfo());  //Comentario
                        }else
                            Toast.makeText(activity, R.string.error_generic, Toast.LENGTH_SHORT).show();
                    }
                });
        }
    }

    /**
     ********************************************************
     * Action bar menu: botón de borrar con el ID 30
     ********************************************************
     */
    @Override public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // ID 30 is the value that onOptionsItemSelected checks to trigger deletion.
        menu.add(0, 30, 0, "").setIcon(R.drawable.ic_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }



    /**
     ********************************************************
     * Action bar menu (continuación del onCreateOptionsMenu)
     ********************************************************
     * Con el ID item 30 pide confirmación y borra la merma.
     */
    @Override
    public final boolean onOptionsItemSelected(@NonNull final MenuItem item) {

        /* Borra movimiento seleccionado */
        if (item.getItemId() == 30) {

                // The delete runs only inside postMsj, that is, after the user accepts the warning
                // from Mensaje.showConfirm.
                Mensaje.showConfirm(getActivity(), null, R.string.mesaje_wawrnDel, new Mensaje.TaskPostMsj() {
                @Override public void postMsj() {
                    if (merma.delete(activity)) {
                        Toast.makeText(activity, getString(R.string.movements_deleted), Toast.LENGTH_SHORT).show();
                        // RESULT_OK goes to whatever started the host activity. The finish is
                        // followed by a transition with no enter animation and the scale-off exit.
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                        activity.overridePendingTransition(0, R.anim.activity_scale_off);
                    } else
                        Toast.makeText(activity, getString(R.string.error_database), Toast.LENGTH_SHORT).show();
                }
            });

            return true;
        }
        // Any item other than 30 falls through to the default Fragment handling.
        return super.onOptionsItemSelected(item);
    }

}
