/*
 * Runs a bulk change of product prices in three steps. The product selector reports chosen
 * categories to OnSelectProductos, which keeps the ticked products and opens the auxiliary modal.
 * That modal calls selectSettingMasivo with sign, unit and value codes, which are stored in the
 * shared ModificacionMasiva, checked against every product and shown as a preview list with the
 * new prices. Pressing save then runs ModificacionMasiva.update on a background thread and reports
 * the outcome to resultListener, which the caller must set beforehand.
 */
package com.solsavel.minegocio.modal;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.ModificacionMasiva;
import com.solsavel.minegocio.modelo.Producto;
import com.solsavel.minegocio.modelo.ProductoByCategoria;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FormatoDecimal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import unnamed.ViewHelper;

public class PrecioMasivoModal extends AlertDialog implements ProductoByCategoriaMultipleModal.SetOnSelectProductos, PrecioMasivoAuxiliarModal.SelectSettingMasivo, View.OnClickListener {
    public final FloatingActionButton fab;
    public final TextView messageText;
    /**
     * Shared state of the whole flow, holding the selected products, the change codes and the
     * type; the adapter, the compatibility check and the save all read it.
     */
    public final ModificacionMasiva modificacion;
    public final ProgressDialog progress;

    public final Adaptador adapter;

    public final FormatoDecimal formatter;
    public final String currencySymbol;

    public final ProductoByCategoriaMultipleModal productoSelector;
    public final PrecioMasivoAuxiliarModal auxModal;
    public OnResultOperacionMasiva resultListener;

    public PrecioMasivoModal(FragmentActivity activity) {
        super(activity, 0);

        LayoutInflater inflater = LayoutInflater.from(activity);
        View layout = inflater.inflate(R.layout.modal_preciomasivo, null, false);

        modificacion = new ModificacionMasiva();
        productoSelector = new ProductoByCategoriaMultipleModal(getContext(),R.layout.modal_productobycategoriamulti_preciomasivo);

        // The auxiliary modal gets its views and listeners here, and this one instance is reused
        // for every run, so its radio and value choices carry over between runs.
        Context context = getContext();
        PrecioMasivoAuxiliarModal auxiliar = new PrecioMasivoAuxiliarModal(context, 0);
        View auxLayout = LayoutInflater.from(context).inflate(R.layout.modal_preciomasivo_auxiliar,null,false);
        auxiliar.signGroup = (RadioGroup) auxLayout.findViewById(R.id.modal_preciomasivo_signo);
        auxiliar.unitGroup = (RadioGroup) auxLayout.findViewById(R.id.modal_preciomasivo_unidad);
        auxiliar.valueEdit = (EditText) auxLayout.findViewById(R.id.modal_preciomasivo_valor);
        auxiliar.previewText = (TextView) auxLayout.findViewById(R.id.modal_preciomasivo_preview);
        auxiliar.signGroup.setOnCheckedChangeListener(auxiliar);
        auxiliar.unitGroup.setOnCheckedChangeListener(auxiliar);
        auxLayout.findViewById(R.id.btn_guardar).setOnClickListener(auxiliar);
        auxiliar.currencySymbol = AppConfig.getSimboloMoneda(context);
        // Matches what onCheckedChanged builds for plus and percent, since that handler only
        // produces text after a radio button changes.
        auxiliar.previewText.setText("+  %");
        auxiliar.setView(auxLayout);
        auxModal = auxiliar;

        formatter = new FormatoDecimal(AppConfig.getTipoFormato(activity));
        currencySymbol = AppConfig.getSimboloMoneda(activity);

        ListView listProductos = (ListView) layout.findViewById(R.id.modal_preciomasivo_lista);
        // selectSettingMasivo hides this save button whenever any product would end up with a
        // purchase price above its sale price.
        this.fab = (FloatingActionButton) layout.findViewById(R.id.btn_guardar);
        messageText = (TextView) layout.findViewById(R.id.modal_preciomasivo_mensaje);
        adapter = new Adaptador();
        listProductos.setAdapter(adapter);
        fab.setOnClickListener(this);
        progress = new ProgressDialog(getContext());

        setView(layout);
    }

    @Override
    public void OnSelectProductos(List categorias) {
        ArrayList<Producto> nwList = new ArrayList<>();

        // Each product's tag holds its selection mark; a null tag counts as not selected.
        for (ProductoByCategoria productoByCategoria : (List<ProductoByCategoria>) categorias) {
            for (Object item : productoByCategoria.productos) {
                Producto producto = (Producto) item;
                if (producto.tag == null) continue;
                if ((boolean) producto.tag) nwList.add(producto);
            }
        }

        // With nothing ticked the flow stops here, and modificacion.productos keeps its previous
        // list.
        if (nwList.size() < 1) return;

        modificacion.productos = nwList;

        auxModal.showFor(this);
    }

    public void setProductos(List productos) {
        productoSelector.adapter.productos = productos;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_guardar:
                // onPreExecute closes this dialog and shows the progress dialog on the main
                // thread, doInBackground runs the update off it, and onPostExecute hides the
                // progress and passes the result to resultListener.
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... voids) {
                        return modificacion.update(getContext());
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        progress.dismiss();
                        resultListener.resultOperacionMasiva(result);
                    }

                    @Override
                    protected void onPreExecute() {
                        dismiss();
                        progress.show();
                    }
                }.execute();
                break;
        }
    }

    @Override
    public void selectSettingMasivo(int signo, int unidad, float valor) {
        // The codes are stored first because both the filter below and the adapter read them from
        // modificacion.
        modificacion.sentido = signo;
        modificacion.unidad = unidad;
        modificacion.valor = valor;

        // Type 10 changes the sale price and any other type changes the purchase price, as the
        // adapter shows; unit 100 means percent, and sign 500 gives +1 while 600 gives -1 for
        // fixed amounts.
        final boolean tipoBool = modificacion.tipo == 10;
        final boolean unidadBool = modificacion.unidad == 100;
        final float signoFloat = modificacion.sentido == 500? 1.0F : -1.0F;

        ArrayList<Producto> procesados = new ArrayList<>();

        // Keep only the products whose purchase price would end up above the sale price
        if (tipoBool) {
            if (unidadBool) {
                for (Object item : modificacion.productos) {
                    Producto producto = (Producto) item;
                    float precioCompra = producto.getPCompra();
                    float precioVenta = producto.getPVenta();

                    // Percent mode scales the sale price by factor(sentido) from
                    // ModificacionMasiva, and the product is kept when its unchanged purchase
                    // price exceeds the result.
                    if ((precioCompra > ( precioVenta * modificacion.factor(modificacion.sentido)))) {
                        procesados.add(producto);
                    }
                }
            } else {
                for (Object item : modificacion.productos) {
                    Producto producto = (Producto) item;
                    float precioCompra = producto.getPCompra();

                    float precioVenta = producto.getPVenta();
                    // Example: purchase 50, sale 60, minus 15 gives 60 - 15 = 45, below 50, so the
                    // product is kept as incompatible.
                    boolean valueDiff = precioCompra > (precioVenta + (modificacion.valor * signoFloat));

                    if (valueDiff) {
                        procesados.add(producto);
                    }
                }
            }
        } else {
            if (unidadBool) {
                for (Object item : modificacion.productos) {
                    Producto producto = (Producto) item;
                    float precioCompra = producto.getPCompra();

                    // Here the purchase price is the one that moves, and the sale price stays as
                    // it is.
                    if ((precioCompra * modificacion.factor(modificacion.sentido)) > producto.getPVenta()) {
                        procesados.add(producto);
                    }
                }
            } else {
                for (Object item : modificacion.productos) {
                    Producto producto = (Producto) item;
                    float precioCompra = producto.getPCompra();
                    // Example: purchase 50 plus 15 gives 65, above a sale price of 60, so the
                    // product is kept.
                    float valueDiff = precioCompra + (modificacion.valor * signoFloat);
                    if (valueDiff > producto.getPVenta()) {
                        procesados.add(producto);
                    }
                }
            }
        }

        // When any product clashes, modificacion.productos is narrowed to those products alone and
        // the save button is hidden, so the preview lists only the offenders; otherwise the full
        // selection is listed and save is shown.
        if (procesados.size() > 0) {
            modificacion.productos = procesados;

            fab.hide();
            messageText.setTextColor(Color.RED);
            messageText.setText(R.string.preciomasivo_mensaje_no_compatible);
        } else {
            fab.show();
            messageText.setTextColor(getContext().getColor(R.color.successText));
            messageText.setText(R.string.preciomasivo_mensaje);
        }

        // The adapter reads modificacion.productos directly, so it is refreshed after the list may
        // have been replaced.
        adapter.notifyDataSetChanged();

        super.show();
        // Window size is set after show: with the screen_size resource at 1 the dialog takes 70%
        // of width and height, otherwise 95% of width and 90% of height, so 1080 pixels wide gives
        // 756 or 1026.
        if(this.getWindow() == null) return;
        WindowManager.LayoutParams p = new WindowManager.LayoutParams();
        p.copyFrom(this.getWindow().getAttributes());
        if (getContext().getResources().getInteger(R.integer.screen_size) == 1) {
            p.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.7);
            p.height = (int) (getContext().getResources().getDisplayMetrics().heightPixels * 0.7);
        } else {
            p.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.95);
            p.height = (int) (getContext().getResources().getDisplayMetrics().heightPixels * 0.9);
        }
        this.getWindow().setAttributes(p);
    }

    public interface OnResultOperacionMasiva {
        void resultOperacionMasiva(boolean result);
    }

    /**
     * Lists modificacion.productos as a preview, painting the price that changes in the danger
     * color with its new value and the other price unchanged in the success color.
     */
    public class Adaptador extends BaseAdapter {

        @Override
        public int getCount() {
            // An unset list shows as empty; getItem and getView assume it is set whenever the
            // count is above zero.
            return modificacion.productos == null? 0 : modificacion.productos.size();
        }

        @Override
        public Object getItem(int position) {
            return modificacion.productos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final String currencySymbol = PrecioMasivoModal.this.currencySymbol;
            final FormatoDecimal formatter = PrecioMasivoModal.this.formatter;
            final ModificacionMasiva modificacion = PrecioMasivoModal.this.modificacion;

            // Rows are recycled, so each view's visibility, color and size is set again below
            // rather than kept from a previous product.
            if (convertView == null) convertView = ViewHelper.inflateView(parent,R.layout.li_preciomasivo_,parent, false);

            Producto producto = (Producto) modificacion.productos.get(position);

            TextView text = (TextView) convertView.findViewById(R.id.li_preciomasivo_codigo);
            text.setText(producto.getKey());

            text = (TextView) convertView.findViewById(R.id.li_preciomasivo_nombre);
            text.setText(producto.getNombre());
            // Long names shrink: over 45 characters gets 12dip, over 35 gets 13dip, otherwise
            // 15dip, so a 40-character name gets 13dip.
            if (producto.getNombre().length() > 45) text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            else if (producto.getNombre().length() > 35) text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            else text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

            final TextView preciosVentaText = (TextView) convertView.findViewById(R.id.li_preciomasivo_preciosventa);
            preciosVentaText.setVisibility(View.GONE);

            final TextView precioVenta = (TextView) convertView.findViewById(R.id.li_preciomasivo_precioventa);
            final TextView precioCompra = (TextView) convertView.findViewById(R.id.li_preciomasivo_preciocompra);

            precioVenta.setTextColor(getContext().getColor(R.color.successText));
            precioCompra.setTextColor(getContext().getColor(R.color.successText));
            preciosVentaText.setTextColor(getContext().getColor(R.color.successText));

            if (modificacion.tipo == 10) {
                precioVenta.setTextColor(getContext().getColor(R.color.dangerText));
                preciosVentaText.setTextColor(getContext().getColor(R.color.dangerText));
                if (modificacion.unidad == 100) {
                    float newValue = producto.getPVenta() * modificacion.factor(modificacion.sentido);
                    precioVenta.setText(currencySymbol + formatter.format.format(newValue));

                    // Extra sale prices stored as a JSON array each get the same factor; if
                    // parsing fails, the stack trace is printed and the extra line stays hidden.
                    if (producto.getPreciosVentaJson() != null && producto.getPreciosVentaJson().length() > 3) {
                        try {
                            JSONArray array = new JSONArray(producto.getPreciosVentaJson());
                            StringBuilder builder = new StringBuilder(getContext().getString(R.string.item_preciosventa)+":");
                            for (int i = 0; i < array.length(); i++) {
                                builder.append(currencySymbol);
                                builder.append(formatter.format.format(array.getDouble(i) * modificacion.factor(modificacion.sentido)));
                                builder.append("   ");
                            }
                            preciosVentaText.setVisibility(View.VISIBLE);
                            preciosVentaText.setText(builder);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    float signoFloat = modificacion.sentido == 500? 1.0F : -1.0F;
                    float newValue = producto.getPVenta() + (modificacion.valor * signoFloat);
                    precioVenta.setText(currencySymbol + formatter.format.format(newValue));

                    if (producto.getPreciosVentaJson() != null && producto.getPreciosVentaJson().length() > 3) {
                        try {
                            JSONArray array = new JSONArray(producto.getPreciosVentaJson());
                            StringBuilder builder = new StringBuilder(getContext().getString(R.string.item_preciosventa)+":");
                            for (int i = 0; i < array.length(); i++) {
                                builder.append(currencySymbol);
                                // Each extra price moves by the same signed amount as the main
                                // sale price, so 20 with minus 5 shows 15.
                                builder.append(formatter.format.format(array.getDouble(i) + (signoFloat * modificacion.valor)));
                                builder.append("   ");
                            }
                            preciosVentaText.setVisibility(View.VISIBLE);
                            preciosVentaText.setText(builder);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                ViewHelper.setTextConcat(currencySymbol, formatter.format.format(producto.getPCompra()), precioCompra);
            } else {
                // For a purchase-price change, only the purchase price is recomputed and marked,
                // and the extra sale prices stay hidden.
                precioCompra.setTextColor(getContext().getColor(R.color.dangerText));
                if (modificacion.unidad == 100) {
                    float newValue = producto.getPCompra() * modificacion.factor(modificacion.sentido);
                    ViewHelper.setTextConcat(currencySymbol, formatter.format.format(newValue), precioCompra);
                } else {
                    float signoFloat = modificacion.sentido == 500? 1.0F : -1.0F;
                    float newValue = producto.getPCompra() + (modificacion.valor * signoFloat);
                    ViewHelper.setTextConcat(currencySymbol, formatter.format.format(newValue), precioCompra);
                }

                ViewHelper.setTextConcat(currencySymbol, formatter.format.format(producto.getPVenta()), precioVenta);
            }

            return convertView;
        }
    }
}
