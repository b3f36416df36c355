/*
 * Shows the sales history in a list, loading it off the main thread with RequestBD while a
 * progress dialog blocks input. The filter and menu buttons build a ContentValues with a filter
 * code and one key, or a from/to date pair, and start a new RequestBD that replaces the adapter's
 * items and the filter label. Tapping a row opens a text summary of the sale with four actions
 * that edit its lines, tag or payment method, or delete it, each refreshing the adapter on
 * success. The task field always points at the most recently started load, so onDestroyView can
 * cancel it. The edit, payment-method and tag modals are built once in onCreateView and reused for
 * every sale.
 */
package com.solsavel.minegocio.fragment.ventas;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.adapter.AdapterListVentasCompras;
import com.solsavel.minegocio.modal.AccesoModal;
import com.solsavel.minegocio.modal.EtiquetaModal;
import com.solsavel.minegocio.modal.FormaPagoListModal;
import com.solsavel.minegocio.modal.SimpleTextoModal;
import com.solsavel.minegocio.modal.VentaPagadaEditarModal;
import com.solsavel.minegocio.modelo.Cliente;
import com.solsavel.minegocio.modelo.FormaPago;
import com.solsavel.minegocio.modelo.Venta;
import com.solsavel.minegocio.modelo.VentaProducto;
import com.solsavel.minegocio.util.AccessRestrictedManager;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ValidarInput;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import unnamed.DialogActionListener;

/**
 * The sales history: recent sales, or those of one folio, client, payment method, tag or date
 * range. A tapped sale can have its lines, tag or payment method changed, or be deleted.
 */
public class BuscarVenta extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    public FragmentActivity activity;
    public AdapterListVentasCompras adapter;
    public TextView filtroView, emptyView;
    public ProgressDialog progressDialog;
    /**
     * Set in each RequestBD's onPreExecute, so it refers to the latest load; an earlier load still
     * running is not tracked once a newer one starts.
     */
    private RequestBD task;
    public FormatoDecimal formatter;
    public VentaPagadaEditarModal editModal;
    public FormaPagoListModal formaPagoModal;
    public EtiquetaModal etiquetaModal;
    /**
     * Locale.US keeps the digits and the "yyyy-MM-dd" pattern the same whatever the device locale;
     * these strings become the "desde" and "hasta" values of a date-range search.
     */
    public final SimpleDateFormat formatoFecha = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        formatter = new FormatoDecimal(AppConfig.getTipoFormato(activity));
        progressDialog = new ProgressDialog(activity);
        // Not cancelable, so it stays up until onPostExecute or onDestroyView dismisses it.
        progressDialog.setCancelable(false);
        formaPagoModal = new FormaPagoListModal(activity);
        etiquetaModal = new EtiquetaModal(activity);
        // The edit modal gets its views from here, as the purchases history does for its own.
        editModal = new VentaPagadaEditarModal(activity, 0);
        // Inflated with a null root because the view goes to the dialog through setView, not into
        // a parent layout.
        View modalView = inflater.inflate(R.layout.modal_venta_pagada_editar, null, false);
        editModal.itemsContainer = modalView.findViewById(R.id.productos);
        editModal.totalText = modalView.findViewById(R.id.txt_total);
        editModal.confirmButton = (ImageButton) modalView.findViewById(R.id.btnConfirmar);
        // The modal is its own listener for confirm, close and cancel, so all three are handled
        // inside VentaPagadaEditarModal.
        editModal.confirmButton.setOnClickListener(editModal);
        modalView.findViewById(R.id.btnCerrar).setOnClickListener(editModal);
        editModal.formatter = formatter;
        editModal.setOnCancelListener(editModal);
        editModal.setView(modalView);
        return inflater.inflate(R.layout.fragment_buscar_venta, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ListView lista = view.findViewById(R.id.list_ventas);
        adapter = new AdapterListVentasCompras(activity, 1);
        lista.setAdapter(adapter);
        lista.setOnItemClickListener(this);
        filtroView = view.findViewById(R.id.txt_filtro);
        emptyView = view.findViewById(R.id.vacio);
        view.findViewById(R.id.btn_filtro_venta).setOnClickListener(this);
        view.findViewById(R.id.btn_menu_venta).setOnClickListener(this);
        filtroView.setText(R.string.ventas_todas);
        // A null filter loads the recent sales, and a null title keeps the label set on the line
        // above.
        new RequestBD(null, null).execute();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // cancel(false) lets the background query finish but stops onPostExecute from running, so
        // the destroyed list and labels are not touched.
        if (task != null) task.cancel(false);
        // Dismissed here too, because a cancelled task never reaches its own dismiss in
        // onPostExecute.
        progressDialog.dismiss();
    }

    /**
     * filtro null lists the recent sales; a filter code of Venta.getVentasFiltro otherwise; the
     * key "desde" asks for a date range.
     */
    public class RequestBD extends AsyncTask<Void, Void, List> {
        public final ContentValues filtro;
        public final String titulo;

        public RequestBD(ContentValues filtro, String titulo) {
            this.filtro = filtro;
            this.titulo = titulo;
        }

        @Override
        public void onPreExecute() {
            task = this;
            progressDialog.show();
        }

        @Override
        public List doInBackground(Void... voids) {
            // The checks run in order: no filter means recent sales, a "desde" key means a date
            // range (those filters carry no "filtro" code), and anything else goes to the coded
            // filter query.
            if (filtro == null) return Venta.getVentasRecientes(activity);
            if (filtro.containsKey("desde")) return Venta.getVentasEntre(activity, filtro.getAsString("desde"), filtro.getAsString("hasta"));
            return Venta.getVentasFiltro(activity, filtro);
        }

        @Override
        public void onPostExecute(List ventas) {
            progressDialog.dismiss();
            // The result may be null; the adapter then holds null, and the empty view is shown on
            // the next line.
            adapter.items = ventas;
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(ventas == null || ventas.isEmpty() ? View.VISIBLE : View.GONE);
            // A null title leaves the current filter label unchanged.
            if (titulo != null) filtroView.setText(titulo);
        }
    }

    /**
     * Builds a filter with the code under "filtro" and the value under clave, keeping the value's
     * type. Example: folio 57 gives {"filtro": 30, "folio": 57L}. Any value that is neither a Long
     * nor an Integer is cast to String.
     */
    private void buscar(String clave, Object valor, int codigo, String titulo) {
        ContentValues filtro = new ContentValues();
        filtro.put("filtro", codigo);
        if (valor instanceof Long) filtro.put(clave, (Long) valor);
        else if (valor instanceof Integer) filtro.put(clave, (Integer) valor);
        else filtro.put(clave, (String) valor);
        new RequestBD(filtro, titulo).execute();
    }

    /** Two date pickers, from and to; both dates included. */
    public final void showDateRangeDialog() {
        // Used only for the starting date of the first picker.
        final Calendar hoy = Calendar.getInstance();
        DatePickerDialog desde = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // DatePicker months are zero-based, as GregorianCalendar expects, so they pass
                // straight through; month 2 formats as "03".
                final String fechaDesde = formatoFecha.format(new GregorianCalendar(year, month, day).getTime());
                DatePickerDialog hasta = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        ContentValues filtro = new ContentValues();
                        filtro.put("desde", fechaDesde);
                        filtro.put("hasta", formatoFecha.format(new GregorianCalendar(year, month, day).getTime()));
                        // The label shows the two formatted dates joined by " - "; both dates are
                        // sent as the range ends.
                        new RequestBD(filtro, fechaDesde + " - " + filtro.getAsString("hasta")).execute();
                    }
                }, year, month, day);
                hasta.show();
            }
        }, hoy.get(Calendar.YEAR), hoy.get(Calendar.MONTH), hoy.get(Calendar.DAY_OF_MONTH));
        desde.show();
    }

    @Override
    public void onClick(View view) {
        // The menu button opens a two-item list handled by DialogActionListener. The only other
        // view given this listener is the filter button, which falls through to the filter list.
        if (view.getId() == R.id.btn_menu_venta) {
            new AlertDialog.Builder(activity)
                    .setItems(new String[]{getString(R.string.lbl_exportar_ventas), getString(R.string.rango_de_fecha)}, new DialogActionListener(0, this))
                    .create().show();
            return;
        }
        // The position of each entry is the which value that elegirFiltro switches on: 0 all, 1
        // folio, 2 client, 3 payment method, 4 tag.
        String[] filtros = {getString(R.string.ventas_todas), getString(R.string.label_folio_venta), getString(R.string.cliente),
                getString(R.string.forma_pago), getString(R.string.formEtiqueta)};
        new AlertDialog.Builder(activity).setItems(filtros, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                elegirFiltro(which);
            }
        }).create().show();
    }

    public final void elegirFiltro(int which) {
        switch (which) {
            case 0:
                // Unlike the first load, this passes a title, so the label is reset after a
                // filtered view.
                new RequestBD(null, getString(R.string.ventas_todas)).execute();
                break;
            case 1:
                SimpleTextoModal folioModal = new SimpleTextoModal(activity);
                folioModal.setInputMode(InputType.TYPE_CLASS_NUMBER);
                folioModal.showForResult("", new SimpleTextoModal.OnDone() {
                    @Override
                    public void setOnDone(String texto) {
                        // Text that fails isNumeric is dropped without a message. Example: "57"
                        // searches folio 57 and titles the list with the folio label followed by
                        // "57".
                        if (ValidarInput.isNumeric(texto)) buscar("folio", Long.parseLong(texto), 30, getString(R.string.label_folio_venta) + " " + texto);
                    }
                });
                break;
            case 2:
                final List<Cliente> clientes = Cliente.listAll(activity);
                // With no clients, the dialog is not shown and nothing happens.
                if (clientes == null || clientes.isEmpty()) return;
                String[] nombres = new String[clientes.size()];
                for (int i = 0; i < nombres.length; i++) nombres[i] = clientes.get(i).getNombre();
                new AlertDialog.Builder(activity).setItems(nombres, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        // The cast makes buscar store the client's folio as an Integer under
                        // "id_cliente".
                        buscar("id_cliente", (int) clientes.get(i).getFolio(), 31, clientes.get(i).getNombre());
                    }
                }).create().show();
                break;
            case 3:
                formaPagoModal.setItems(FormaPago.findAll(activity));
                formaPagoModal.showForListener(new FormaPagoListModal.OnFormaPagoListener() {
                    @Override
                    public void selectFormaPago(FormaPago formaPago) {
                        buscar("id_forma_pago", formaPago.getId(), 32, formaPago.getNombre());
                    }

                    @Override
                    public void editFormaPago(FormaPago formaPago) {
                    }
                });
                break;
            // Reached for position 4, the tag entry, and for any position above the four handled
            // cases.
            default:
                etiquetaModal.showWithListener(new EtiquetaModal.OnEtiquetaListener() {
                    @Override
                    public void selectEtiqueta(String texto) {
                        buscar("etiqueta", texto, 34, texto);
                    }

                    @Override
                    public void editEtiqueta(String texto, String newTexto) {
                    }
                });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows come from the adapter's current items, so the position matches the list last loaded
        // or edited.
        mostrarVenta((Venta) adapter.getItem(position));
    }

    /** The sale's lines as text, with the actions on it. */
    public final void mostrarVenta(final Venta venta) {
        String simbolo = AppConfig.getSimboloMoneda(activity);
        // The title holds the folio, date and time, client name, one line per product with
        // quantity after "#" and subtotal after the currency symbol, then the total, all numbers
        // through the shared formatter.
        StringBuilder detalle = new StringBuilder(getString(R.string.label_folio_venta)).append(" ").append(venta.folio)
                .append("\n").append(venta.fecha).append(" ").append(venta.hora).append("\n").append(venta.nombreCliente).append("\n");
        for (VentaProducto vp : (List<VentaProducto>) venta.productos) {
            detalle.append("\n").append(vp.nombre).append("  #").append(formatter.format.format(vp.cantidad))
                    .append("  ").append(simbolo).append(formatter.format.format(vp.subtotal));
        }
        detalle.append("\n\n").append(getString(R.string.txt_total)).append(": ").append(simbolo).append(formatter.format.format(venta.total));
        // The order of the actions fixes which in accionVenta: 0 edit lines, 1 tag, 2 payment
        // method, 3 delete.
        String[] acciones = {getString(R.string.editar_venta_pagada), getString(R.string.formEtiqueta), getString(R.string.forma_pago), getString(R.string.eliminar)};
        new AlertDialog.Builder(activity).setTitle(detalle.toString()).setItems(acciones, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                accionVenta(venta, which);
            }
        }).create().show();
    }

    public final void accionVenta(final Venta venta, int which) {
        if (which == 0) {
            editModal.showVenta(venta, new VentaPagadaEditarModal.UpdateItemsTransaccion() {
                @Override
                public void update(Float total, List listaEdit) {
                    // A null total or list from the modal means nothing to save, so the sale is
                    // left as it was.
                    if (total == null || listaEdit == null) return;
                    if (venta.updateProductos(activity, total, listaEdit)) {
                        adapter.notifyDataSetChanged();
                    } else {
                        // When updateProductos returns false, the user gets the database error
                        // toast and the list is not refreshed.
                        Toast.makeText(activity, R.string.error_db, Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else if (which == 1) {
            etiquetaModal.showWithListener(new EtiquetaModal.OnEtiquetaListener() {
                @Override
                public void selectEtiqueta(String texto) {
                    // A false result leaves the list as it is and shows no message.
                    if (venta.updateEtiqueta(activity, texto)) adapter.notifyDataSetChanged();
                }

                @Override
                public void editEtiqueta(String texto, String newTexto) {
                }
            });
        } else if (which == 2) {
            // The method list is reloaded on each opening, so methods added elsewhere appear.
            formaPagoModal.setItems(FormaPago.findAll(activity));
            formaPagoModal.showForListener(new FormaPagoListModal.OnFormaPagoListener() {
                @Override
                public void selectFormaPago(FormaPago formaPago) {
                    if (venta.updateFormaPago(activity, formaPago)) adapter.notifyDataSetChanged();
                }

                @Override
                public void editFormaPago(FormaPago formaPago) {
                }
            });
        } else if (AccessRestrictedManager.needsAccess(activity, activity.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("access_delete_historial_ventas", false))) {
            // Deleting from the history is behind the access key when access_delete_historial_ventas is set.
            new AccesoModal(activity).requestAccess(activity, new AccesoModal.SetValidarAcceso() {
                @Override
                public void onValidarAcceso(boolean acceso) {
                    // A refused key ends the action; the sale is kept.
                    if (acceso) eliminarVenta(venta);
                }
            });
        } else {
            // With no access key required, deletion goes straight to the confirmation prompt.
            eliminarVenta(venta);
        }
    }

    public final void eliminarVenta(final Venta venta) {
        // Nothing is deleted until the user confirms; postMsj runs only on that confirmation.
        Mensaje.showConfirm(activity, null, R.string.mensaje_eliminar, new Mensaje.TaskPostMsj() {
            @Override
            public void postMsj() {
                if (venta.delete(activity)) {
                    // The sale is removed from the loaded list in memory, so the row disappears
                    // without running the query again.
                    adapter.items.remove(venta);
                    adapter.notifyDataSetChanged();
                    Toast.makeText(activity, R.string.mensaje_borrado, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, R.string.error_db, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
