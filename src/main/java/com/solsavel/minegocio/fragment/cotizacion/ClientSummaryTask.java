/*
 * Collects a client's contact details and the last six months of sales into one text on a
 * background thread, then shows it in a message dialog. onPreExecute shows the fragment's progress
 * dialog. doInBackground fills resumen, and onPostExecute dismisses the dialog and displays
 * resumen, so resumen is complete only once doInBackground returns. The AddCotizacion instance
 * supplies the strings, the date and price formatters, the activity and the progress dialog. Sales
 * are split by status into a credit block with collected and pending amounts, and a cash block
 * with only a count and a total.
 */
package com.solsavel.minegocio.fragment.cotizacion;

import android.os.AsyncTask;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.util.ValidarInput;

/**
 * Builds a text summary of a client: contact fields, then credit and cash sales over the last
 * six months.
 */
class ClientSummaryTask extends AsyncTask<java.lang.Void, java.lang.Void, java.lang.Void> {
    
    /**
     * Fragment whose strings, formatters, activity and progress dialog are used in all three
     * lifecycle steps.
     */
    public final com.solsavel.minegocio.fragment.cotizacion.AddCotizacion cotizacion;
    
    public final com.solsavel.minegocio.modelo.Cliente cliente;
    
    /**
     * Written on the background thread and read in onPostExecute; it is null until doInBackground
     * runs.
     */
    public java.lang.String resumen;
    
    public ClientSummaryTask(com.solsavel.minegocio.fragment.cotizacion.AddCotizacion cotizacion, com.solsavel.minegocio.modelo.Cliente cliente)     {
        this.cotizacion = cotizacion;
        this.cliente = cliente;
    }
    
    @java.lang.Override
    public final void onPreExecute() {
        cotizacion.progressDialog.show();
    }
    
    @java.lang.Override
    public final java.lang.Void doInBackground(java.lang.Void[] params) {
        resumen = cliente.getNombre() + "\n\n";
        // A blank alias falls back to R.string.centerText, while the other contact fields below
        // fall back to R.string.hintSinDatos.
        resumen += cotizacion.getString(R.string.titleAlias) + ": " + (ValidarInput.isBlank(cliente.getAlias()) ? cotizacion.getString(R.string.centerText) : cliente.getAlias()) + "\n\n";
        resumen += cotizacion.getString(R.string.hintTelefono) + ": " + (ValidarInput.isBlank(cliente.getTelefono()) ? cotizacion.getString(R.string.hintSinDatos) : cliente.getTelefono()) + "\n\n";
        resumen += cotizacion.getString(R.string.hintCorreo) + ": " + (ValidarInput.isBlank(cliente.getCorreo()) ? cotizacion.getString(R.string.hintSinDatos) : cliente.getCorreo()) + "\n\n";
        resumen += cotizacion.getString(R.string.notaDireccion) + ": " + (ValidarInput.isBlank(cliente.getDireccion()) ? cotizacion.getString(R.string.hintSinDatos) : cliente.getDireccion()) + "\n\n";
        // The notes line ends without a newline because the sales section below adds its own
        // leading breaks.
        resumen += cotizacion.getString(R.string.tituloNotas) + ": " + (ValidarInput.isBlank(cliente.getInfo()) ? cotizacion.getString(R.string.hintSinDatos) : cliente.getInfo());
        java.util.Calendar today = java.util.Calendar.getInstance();
        // fechaFin must be formatted before the add below, because the same Calendar is then moved
        // back six months to get fechaInicio. Calendar.add also rolls the year back when the month
        // passes January.
        java.lang.String fechaFin = cotizacion.fechaFormat.format(today.getTime());
        today.add(java.util.Calendar.MONTH, -6);
        java.lang.String fechaInicio = cotizacion.fechaFormat.format(today.getTime());
        java.util.Map mapVenta;
        mapVenta = com.solsavel.minegocio.modelo.Venta.getVentasCliente(cotizacion.getActivity(), cliente.getFolio(), fechaInicio, fechaFin);
        // Unchecked cast of the map's list_ventas entry. A missing entry gives null, which the
        // check below treats as no sales.
        java.util.List<com.solsavel.minegocio.modelo.Venta> listVenta = (java.util.List<com.solsavel.minegocio.modelo.Venta>) mapVenta.get("list_ventas");
        // ventas and ventasProd hold the credit count and total, servicios and ventasServ hold the
        // cash ones, costoProd holds the collected sum and margenV the pending sum.
        int ventas = 0;
        int servicios = 0;
        double ventasProd = 0L;
        double ventasServ = 0L;
        double costoProd = 0L;
        double margenV = 0L;
        if (listVenta != null) {
            for (com.solsavel.minegocio.modelo.Venta venta : listVenta) {
                // Status 1 counts as cash and status 2 as credit. Any other status is ignored.
                if (venta.status == 1) {
                    ventasServ += venta.total;
                    ++servicios;
                } else if (venta.status == 2) {
                    // The total and count are added before parsing, so a sale with unreadable
                    // pagos still counts but adds nothing to collected or pending.
                    ventasProd += venta.total;
                    ++ventas;
                    try {
                        org.json.JSONArray arrayItems = new org.json.JSONArray(venta.pagos);
                        double costoItem = 0L;
                        for (int i = 0; i < arrayItems.length(); ++i) {
                            org.json.JSONObject item = arrayItems.getJSONObject(i);
                            // Collected is the sum of each payment's "p". For example, a total of 150
                            // with payments 40 and 60 gives collected 100 and pending 50.
                            costoItem += item.getDouble("p");
                        }
                        costoProd += costoItem;
                        // Pending for one sale is its total minus its payments. It is not clamped,
                        // so payments above the total make it negative.
                        margenV += venta.total - costoItem;
                    } catch (java.lang.Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        double margenProd = margenV;
        java.lang.String simbolo = com.solsavel.minegocio.util.AppConfig.getSimboloMoneda(cotizacion.getActivity());
        resumen += "\n\n\n" + cotizacion.getString(R.string.txt_resumen_detallado) + "\n\n";
        // The count is formatted as a double with the price formatter, and the currency symbol
        // goes before only the three amounts.
        resumen += cotizacion.getString(R.string.venta_tipo_credito) + "\n" + cotizacion.getString(R.string.txt_cantidad) + ": " + cotizacion.formatoPrecio.format.format((double) ventas) + "\n" + cotizacion.getString(R.string.txt_importe) + ": " + simbolo + cotizacion.formatoPrecio.format.format(ventasProd) + "\n" + cotizacion.getString(R.string.txt_cobrado) + ": " + simbolo + cotizacion.formatoPrecio.format.format(costoProd) + "\n" + cotizacion.getString(R.string.txt_pendiente) + ": " + simbolo + cotizacion.formatoPrecio.format.format(margenProd) + "\n\n";
        // The cash block has no collected or pending lines, since only credit sales parse
        // payments.
        resumen += cotizacion.getString(R.string.venta_tipo_contado) + "\n" + cotizacion.getString(R.string.txt_cantidad) + ": " + cotizacion.formatoPrecio.format.format((double) servicios) + "\n" + cotizacion.getString(R.string.txt_importe) + ": " + simbolo + cotizacion.formatoPrecio.format.format(ventasServ) + "\n";
        return null;
    }
    
    @java.lang.Override
    public final void onPostExecute(java.lang.Void v) {
        cotizacion.progressDialog.dismiss();
        // Runs on the UI thread after doInBackground, so resumen is fully built when it is shown.
        com.solsavel.minegocio.util.Mensaje.showTextMessage(cotizacion.getActivity(), resumen, null);
    }
}
