/*
 * Builds a text summary of one client and of that client's sales from the last six months, then
 * shows it in a message dialog. onPreExecute shows the fragment's loading dialog. doInBackground
 * fills resumen with contact data, then credit and cash totals. onPostExecute dismisses the loader
 * and displays resumen. The resumen field is the only state passed from the background step to the
 * UI step, so it must be complete before doInBackground returns.
 */
package com.solsavel.minegocio.fragment.ventas;

import android.os.AsyncTask;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.Cliente;
import com.solsavel.minegocio.modelo.Venta;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ValidarInput;

import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;

class ClienteResumenTask extends AsyncTask<Void, Void, Void> {
    /**
     * Written by doInBackground and read by onPostExecute; null until the background step has run.
     */
    public String resumen;
    public final AgregarVenta agregarVenta;
    public final Cliente cliente;

    public ClienteResumenTask(final AgregarVenta agregarVenta, final Cliente cliente) {
        this.agregarVenta = agregarVenta;
        this.cliente = cliente;
    }

    @Override
    public Void doInBackground(final Void... array) {
        final StringBuilder sb = new StringBuilder();
        sb.append(this.cliente.getNombre()).append("\n\n");
        // This and the following contact fields fall back to a placeholder string when
        // ValidarInput.isBlank reports them blank, so each label always appears with a value.
        sb.append(this.agregarVenta.getString(R.string.txt_alias) + ": " + (ValidarInput.isBlank(this.cliente.getAlias()) ? this.agregarVenta.getString(R.string.sin_alias) : this.cliente.getAlias())).append("\n\n");
        sb.append(this.agregarVenta.getString(R.string.telefono) + ": " + (ValidarInput.isBlank(this.cliente.getTelefono()) ? this.agregarVenta.getString(R.string.sin_datos) : this.cliente.getTelefono())).append("\n\n");
        sb.append(this.agregarVenta.getString(R.string.correo) + ": " + (ValidarInput.isBlank(this.cliente.getCorreo()) ? this.agregarVenta.getString(R.string.sin_datos) : this.cliente.getCorreo())).append("\n\n");
        sb.append(this.agregarVenta.getString(R.string.direccion) + ": " + (ValidarInput.isBlank(this.cliente.getDireccion()) ? this.agregarVenta.getString(R.string.sin_datos) : this.cliente.getDireccion())).append("\n\n");
        sb.append(this.agregarVenta.getString(R.string.informacion) + ": " + (ValidarInput.isBlank(this.cliente.getInfo()) ? this.agregarVenta.getString(R.string.sin_datos) : this.cliente.getInfo()));
        this.resumen = sb.toString();
        // Sales of the last six months
        final Calendar instance = Calendar.getInstance();
        final String fechaFin = this.agregarVenta.formatoFecha.format(instance.getTime());
        // The range ends today and starts six months earlier; the end
        // date is formatted before the calendar is moved back.
        instance.add(Calendar.MONTH, -6);
        final String fechaInicio = this.agregarVenta.formatoFecha.format(instance.getTime());
        // The sales are read from the list_ventas entry of the query result; when that is null,
        // every counter stays at zero and the summary shows zero totals.
        final List list = (List) Venta.getVentasCliente(this.agregarVenta.getActivity(), this.cliente.getFolio(), fechaInicio, fechaFin).get("list_ventas");
        int cantidadCredito = 0;
        double importeCredito = 0.0;
        double cobradoCredito = 0.0;
        double pendienteCredito = 0.0;
        int cantidadContado = 0;
        double importeContado = 0.0;
        if (list != null) {
            for (final Venta venta : (List<Venta>) list) {
                final int tipo = venta.status;
                // Status 1 counts as a cash sale and status 2 as a credit sale; any other status
                // is skipped by the continue and appears in neither block.
                if (tipo == 1) {
                    importeContado += venta.total;
                    ++cantidadContado;
                }
                else {
                    if (tipo != 2) {
                        continue;
                    }
                    importeCredito += venta.total;
                    ++cantidadCredito;
                    try {
                        // pagos holds a JSON array of payment objects whose p field is the amount
                        // paid. Example: total 500 with pagos [{p:200},{p:100}] adds 300 to
                        // cobrado and 200 to pendiente.
                        final JSONArray jsonArray = new JSONArray(venta.pagos);
                        double pagado = 0.0;
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            pagado += jsonArray.getJSONObject(i).getDouble("p");
                        }
                        cobradoCredito += pagado;
                        // Pendiente accumulates the unpaid remainder of each credit sale; a sale
                        // paid beyond its total gives a negative remainder that lowers the sum.
                        pendienteCredito = venta.total - pagado + pendienteCredito;
                    }
                    catch (Exception ex) {
                        // A sale whose pagos fails to parse still counts toward the credit
                        // quantity and amount but adds nothing to cobrado or pendiente. A sum
                        // built part-way through the loop is dropped too, because it is only added
                        // after the loop completes.
                        ex.printStackTrace();
                    }
                }
            }
        }
        final String symboloMoneda = AppConfig.getSimboloMoneda(this.agregarVenta.getActivity());
        this.resumen = this.resumen + "\n\n\n" + this.agregarVenta.getString(R.string.txt_resumen_detallado) + "\n\n";
        // Counts are cast to double and passed through the same money formatter as the amounts,
        // but without the currency symbol.
        this.resumen = this.resumen + this.agregarVenta.getString(R.string.venta_tipo_credito) + "\n" + this.agregarVenta.getString(R.string.txt_cantidad) + ": " + this.agregarVenta.formatoMoneda.format.format((double) cantidadCredito) + "\n" + this.agregarVenta.getString(R.string.txt_importe) + ": " + symboloMoneda + this.agregarVenta.formatoMoneda.format.format(importeCredito) + "\n" + this.agregarVenta.getString(R.string.txt_cobrado) + ": " + symboloMoneda + this.agregarVenta.formatoMoneda.format.format(cobradoCredito) + "\n" + this.agregarVenta.getString(R.string.txt_pendiente) + ": " + symboloMoneda + this.agregarVenta.formatoMoneda.format.format(pendienteCredito) + "\n\n";
        this.resumen = this.resumen + this.agregarVenta.getString(R.string.venta_tipo_contado) + "\n" + this.agregarVenta.getString(R.string.txt_cantidad) + ": " + this.agregarVenta.formatoMoneda.format.format((double) cantidadContado) + "\n" + this.agregarVenta.getString(R.string.txt_importe) + ": " + symboloMoneda + this.agregarVenta.formatoMoneda.format.format(importeContado) + "\n";
        return null;
    }

    @Override
    public void onPostExecute(final Void void1) {
        // Closes the loader opened in onPreExecute before showing the finished summary; the
        // message is shown without a callback.
        this.agregarVenta.dialogoCarga.dismiss();
        Mensaje.showTextMessage(this.agregarVenta.getActivity(), this.resumen, null);
    }

    @Override
    public void onPreExecute() {
        this.agregarVenta.dialogoCarga.show();
    }
}
