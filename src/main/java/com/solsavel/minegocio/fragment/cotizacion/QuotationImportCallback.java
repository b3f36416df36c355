/*
 * Parses the quotation text returned by a SimpleTextoModal and adds each listed product or service
 * to owner's quotation. Each matched item goes through owner.addItem with an
 * ImportQuantityCallback that adds the line's quantity to the row. Lines that cannot be parsed or
 * matched are collected and shown together in one message at the end.
 */
package com.solsavel.minegocio.fragment.cotizacion;

import android.text.Editable;
import android.view.View;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modal.SimpleTextoModal;
import com.solsavel.minegocio.modelo.Producto;
import com.solsavel.minegocio.modelo.Servicio;
import com.solsavel.minegocio.util.Mensaje;
import com.solsavel.minegocio.util.ValidarInput;
import com.solsavel.minegocio.view.ViewItemProductoVenta;

import java.util.Iterator;

class QuotationImportCallback implements SimpleTextoModal.OnDone {
    public final AddCotizacion owner;

    public QuotationImportCallback(com.solsavel.minegocio.fragment.cotizacion.AddCotizacion owner) {
        this.owner = owner;
    }

    @Override
    public final void setOnDone(String result) {
        // Null or blank text does nothing and shows no message.
        if(result != null && !ValidarInput.isBlank(result)) {
            // Each entry after the first "*" reads cantidad->nombre:codigo; a code starting with ">" marks a service
            String[] lineas = result.split("\\*");
            // Text with nothing after a "*" yields a single part, because split drops trailing
            // empty strings; "abc*" gives one part, and only the bare missing-products message is
            // shown.
            if(lineas.length > 1) {
                StringBuilder missing = new StringBuilder();
                int i = 1;

                while(i < lineas.length) {
                    String linea = lineas[i];

                    try {
                        // A line lacking "->" or ":" is reported as missing.
                        if(linea.contains("->") && linea.contains(":")) {
                            String[] prod = linea.split("->");
                            // Example: "2->Mesa:A12" gives a quantity of 2, the name "Mesa" and
                            // the code "A12". With several colons, the name is the text before the
                            // first colon and the code the text after the last one.
                            if(ValidarInput.isFloat(prod[0])) {
                                float qtd = Float.parseFloat(prod[0]);
                                String[] nombre = prod[1].split(":");
                                String nombre_producto = nombre[0].trim();
                                String codigo_prodiducto = nombre[nombre.length - 1].trim();
                                Object prProducto = null;
                                // A service is matched by exact name against
                                // servicioListModal.servicios, and the rest of the code after ">"
                                // is not used. A product is matched by key first and then by name.
                                if(codigo_prodiducto.startsWith(">")) {
                                    Iterator iterator = owner.servicioListModal.servicios.iterator();

                                    Servicio servicio;
                                    while(iterator.hasNext()) {
                                        servicio = (Servicio)iterator.next();
                                        if(servicio.getNombre().equals(nombre_producto)) {
                                            prProducto = servicio;
                                            break;
                                        }
                                    }
                                } else {
                                    prProducto = owner.productoCategoriaModal.findByKey(codigo_prodiducto);
                                    if(prProducto == null) {
                                        prProducto = owner.productoCategoriaModal.findByNombre(nombre_producto);
                                    }
                                }

                                if(prProducto == null) {
                                    missing.append(linea).append("\n");
                                } else {
                                    Producto producto = (Producto)prProducto;
                                    owner.emptyPlaceholder.setVisibility(View.GONE);
                                    Editable texto = owner.productoSearch.getText();
                                    texto.clear();
                                    // An item without a key is looked up under its name plus
                                    // "#s2", the tag form ServiceSelectListener uses; any other
                                    // item is looked up under its bare name, as in
                                    // ProductSelectListener.
                                    owner.addItem((ViewItemProductoVenta) owner.itemsContainer.findViewWithTag(producto.getNombre() + (producto.getKey() == null?"#s2":"")), producto, new ImportQuantityCallback(this, qtd));
                                }
                            } else {
                                missing.append(linea).append("\n");
                            }
                        } else {
                            missing.append(linea).append("\n");
                        }
                    } catch (Exception e) {
                        // Any exception while parsing or adding a line only marks that line as
                        // missing, and later lines are still processed.
                        missing.append(linea).append("\n");
                        e.printStackTrace();
                    }

                    ++i;
                }

                // The report lists each missing line once, in input order, after the localized
                // heading.
                if(!ValidarInput.isBlank(missing.toString())) {
                    Mensaje.showTextMessage(owner.getActivity(), owner.getString(R.string.addcotizacion_msg_wa_productos_faltantes) + ":\n" + missing.toString(), null);
                }
            } else {
                Mensaje.showTextMessage(owner.getActivity(), owner.getString(R.string.addcotizacion_msg_wa_productos_faltantes), null);
            }
        }

    }
}
