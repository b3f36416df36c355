/*
 * Shows a web quote request in a dialog and lets the user delete it or turn it into a saved
 * quotation. show copies the request's text fields into the header views, parses its JSON product
 * list into inflated rows, sums the subtotals into totalView, and then sizes the window. onClick
 * closes the dialog and asks for confirmation before acting. It reads back what show left behind:
 * presupuesto, cotizacionWeb, the VentaProducto tag on each row and the Float tag on totalView.
 * The caller must assign the public view fields, currencyPrefix, dateFormat and decimalFormat
 * before calling show.
 */
package com.solsavel.minegocio.modal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.fragment.cotizacion.CotizacionWeb;
import com.solsavel.minegocio.modelo.Cliente;
import com.solsavel.minegocio.modelo.Cotizacion;
import com.solsavel.minegocio.modelo.VentaProducto;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ValidarInput;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class PresupuestoModal extends AlertDialog implements View.OnClickListener {
    /**
     * Container whose child rows each carry a VentaProducto tag, which onClick reads back in
     * display order.
     */
    public ViewGroup productRows;
    /**
     * Put in front of the formatted sum in totalView only, not in front of the row amounts.
     */
    public String currencyPrefix;
    public TextView headerView, clientView, contactView, identifierView, addressView, totalView;
    public CotizacionWeb.Presupuesto presupuesto;
    public CotizacionWeb cotizacionWeb;
    /**
     * Formats the issue and expiry dates of the quotation that onClick creates.
     */
    public SimpleDateFormat dateFormat;
    public FormatoDecimal decimalFormat;

    /**
     * Fills the dialog from rs and stores rs and web for onClick; if parsing the product JSON
     * fails, an error message is shown instead and the dialog is not opened.
     */
    @SuppressLint("SetTextI18n")
    public final void show(CotizacionWeb.Presupuesto rs, CotizacionWeb web) {
        ViewGroup rows = this.productRows;
        FormatoDecimal decimalFormat = this.decimalFormat;
        String currencyPrefix = this.currencyPrefix; int rowId;
        LayoutInflater inf;
        TextView txt;
        View vw;
        // Running total of the row subtotals in float, later stored as totalView's tag.
        float sum = 0;

        this.presupuesto = rs;
        this.cotizacionWeb = web;
        // Any blank field is shown as R.string.na; the views get the date, name, email, phone and
        // remarks, in that order.
        this.headerView.setText(ValidarInput.isBlank(rs.fecha) ?
                getContext().getString(R.string.na) : rs.fecha);
        this.clientView.setText(ValidarInput.isBlank(rs.nombre) ?
                getContext().getString(R.string.na) : rs.nombre);
        this.contactView.setText(ValidarInput.isBlank(rs.correo) ?
                getContext().getString(R.string.na) : rs.correo);
        this.identifierView.setText(ValidarInput.isBlank(rs.telefono) ?
                getContext().getString(R.string.na) : rs.telefono);
        this.addressView.setText(ValidarInput.isBlank(rs.observacion) ?
                getContext().getString(R.string.na) : rs.observacion);

        // Crear la vista de los productos de la cotización
        rows.removeAllViews();
        // Any JSON problem stops the loop: a malformed array or a missing "c", "p", "k", "n" or
        // "t" key throws, which lands in the catch below.
        try {
            rowId = 0;
            JSONArray products = new JSONArray(rs.productos);

            // rowId advances together with i, so odd-indexed rows get the zebra background.
            for (int i = 0; i < products.length(); i++, rowId++) {
                inf = LayoutInflater.from(this.getContext());
                vw = inf.inflate(R.layout.presupuesto_web_row, rows, false);
                JSONObject js = products.getJSONObject(i);
                float cantidad = (float) js.getDouble("c");
                float precio = (float) js.getDouble("p");
                // Worked example: "c" = 2.5 and "p" = 10 give a subTotal of 25, which is added to
                // sum and shown in the row's total cell.
                float subTotal = cantidad * precio;
                String nombre;
                VentaProducto vp = new VentaProducto(
                        js.getString("k"), nombre = js.getString("n"),
                        cantidad, 0,
                        precio,
                        subTotal);
                vp.tipo =  js.getInt("t");

                // Patrón zebra para color de fila
                if (rowId % 2 != 0)
                    vw.setBackgroundColor(this.getContext().getColor(R.color.zebra));

                // Producto
                txt = vw.findViewById(R.id.nombre);
                txt.setText(nombre);

                // A "t" value of 2 gets the service icon; every other value gets the product icon.
                if (vp.tipo == 2)
                    txt.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_servicio, 0, 0, 0);
                else
                    txt.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.ic_producto_line, 0, 0, 0);

                sum += subTotal;

                // Cantidad
                txt = vw.findViewById(R.id.cantidad);
                txt.setText(decimalFormat.format.format(cantidad));

                // Costo
                txt = vw.findViewById(R.id.costo);
                txt.setText(decimalFormat.format.format(precio));

                // Total
                txt = vw.findViewById(R.id.total);
                txt.setText(decimalFormat.format.format(subTotal));

                // Keeping the VentaProducto on the view lets onClick rebuild the product list
                // without parsing the JSON again.
                vw.setTag(vp);
                rows.addView(vw);
            }

            // Total
            totalView.setText(currencyPrefix + decimalFormat.format.format(sum));
            // The float is boxed as a Float tag, and onClick casts it back, so the confirm path
            // depends on show having reached this line.
            totalView.setTag(sum);
        } catch (Exception e) {
            e.printStackTrace();
            Mensaje.showMessage(getContext(), null, R.string.error, null);
            return;
        }
        // The resizing comes after super.show() so the size set below applies to the window once
        // it is on screen.
        super.show();

        // Ajustar el tamaño del modal según el tamaño de la pantalla.
        if (this.getWindow() == null)
            return;
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(this.getWindow().getAttributes());
        // The resource integer isLarge equal to 1 picks the 70% by 70% size. Example for the other
        // branch: a display 1080 px wide gets a width of (int)(1080 × 0.95) = 1026 px.
        if (getContext().getResources().getInteger(R.integer.isLarge) == 1) {
            // Cuando se trata de una tablet, se ocupa el 70% del ancho y el 70% del alto.
            layoutParams.width = (int) (
                    getContext().getResources().getDisplayMetrics().widthPixels * 0.70);
            layoutParams.height = (int) (
                    getContext().getResources().getDisplayMetrics().heightPixels * 0.70);
        } else {
            // Cuando es pequeño, se ocupa el 95% del ancho y el 90% del alto.
            layoutParams.width = (int) (
                    getContext().getResources().getDisplayMetrics().widthPixels * 0.95);
            layoutParams.height = (int) (
                    getContext().getResources().getDisplayMetrics().heightPixels * 0.9);
        }
        this.getWindow().setAttributes(layoutParams);
    }

    @Override
    public final void onClick(View v) {
        // The dialog closes before the id is checked, so a click on any other view only closes it.
        super.dismiss();
        switch (v.getId()) {
            case R.id.presupuesto_modal_action_cancel: {
                Mensaje.showConfirmText(getContext(), null, "¿Eliminar?",
                        new Mensaje.TaskPostMsj() {
                            @Override
                            public void postMsj() {
                                // Runs only after the user confirms; the request's id goes to
                                // cotizacionWeb to remove it.
                                cotizacionWeb.onDeletePresupuesto(presupuesto.id);
                            }
                        });
                break;
            }
            case R.id.presupuesto_modal_action_ok:
                Mensaje.showConfirmText(getContext(), null,
                        "¿Enviar a la sección cotización?",
                        new Mensaje.TaskPostMsj() {
                            @Override
                            public void postMsj() {
                                String clientName = null, clientInfo;
                                Cliente cliente;

                                // Determinar si el cliente está registrado
                                cliente = Cliente.findByCorreoOrTelefono(
                                        getContext(),
                                        presupuesto.correo,
                                        presupuesto.telefono);

                                // Obtener la información del cliente a registrar en la cotización.
                                int clientFolio;
                                // If no registered client matches the email or phone, the
                                // quotation uses the request's name and folio 0. Otherwise it uses
                                // the stored client's name and folio.
                                if (cliente == null) {
                                    clientName = presupuesto.nombre;
                                    clientFolio = 0;
                                } else {
                                    clientName = cliente.getNombre();
                                    clientFolio = (int) cliente.getFolio();
                                }

                                ArrayList<VentaProducto> pr = new ArrayList<>();
                                // Rows are read in the same order show added them, so the
                                // quotation keeps the displayed product order.
                                for (int i = 0; i < productRows.getChildCount(); i++)
                                    pr.add((VentaProducto) productRows.getChildAt(i).getTag());

                                // Obtener la fecha actual y un mes después.
                                Calendar cFecha = Calendar.getInstance();
                                Calendar cVencimiento = Calendar.getInstance();
                                // The expiry date is one month after the current date, using
                                // Calendar's month arithmetic.
                                cVencimiento.add(Calendar.MONTH, 1);

                                // Built from the raw request fields even when a registered client
                                // was found; a null field becomes the text "null" through string
                                // concatenation.
                                clientInfo =
                                        presupuesto.nombre + "\n" +
                                        presupuesto.telefono + "\n" +
                                        presupuesto.correo + "\n" +
                                        presupuesto.observacion;

                                Cotizacion cotizacion = new Cotizacion(
                                        dateFormat.format(cFecha.getTime()),
                                        dateFormat.format(cVencimiento.getTime()),
                                        (float) totalView.getTag(),
                                        clientName,
                                        clientFolio,
                                        clientInfo,
                                        pr
                                );

                                // The request is deleted only when insert returns a positive
                                // value, so a failed save leaves it available for another try.
                                if (cotizacion.insert(getContext()) > 0) {
                                    Mensaje.showMessage(getContext(), null, R.string.enviado, null);
                                    cotizacionWeb.onDeletePresupuesto(presupuesto.id);
                                } else Mensaje.showMessage(getContext(), null, R.string.error, null);
                            }
                        });
                break;
        }
    }

    /**
     * Callback shape for deleting a request by its id, matching the onDeletePresupuesto call that
     * onClick makes on cotizacionWeb.
     */
    public interface SetOnDeletePresupuesto {
        void onDeletePresupuesto(String id);
    }

    /**
     * Sets only the theme. The public fields stay unassigned until the caller fills them, and show
     * needs them.
     */
    public PresupuestoModal(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }
}
