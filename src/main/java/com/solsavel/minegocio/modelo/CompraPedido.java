/*
 * Maps purchase orders between the SQLite tables compra_pedido and compra_producto and in-memory
 * CompraPedido objects, which can also travel between Android components as Parcelables. The
 * static finders build SQL text and hand a callback to BD_MiNegocio.Query. That callback reads a
 * Cursor and folds the joined rows back into orders, or into totals, lists and maps for reports.
 * The summaries add up the JSON payment history kept in pagos, an array of objects with an "f"
 * timestamp and a "p" amount. The instance methods write one order's payments, notes, payment
 * method or products by folio, and change their in-memory fields only when the database reports an
 * updated row. Dates are compared as text in SQL, and every dated filter includes both ends of its
 * range.
 */
package com.solsavel.minegocio.modelo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.ValidarInput;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CollectionFactory;

public class CompraPedido implements Parcelable {
    /**
     * Filter kinds accepted by findByFiltro: FILTRO_FOLIO selects one order by folio and
     * FILTRO_PROVEEDOR selects all orders of one supplier; any other value makes findByFiltro
     * return null.
     */
    public static final int FILTRO_FOLIO = 30;
    public static final int FILTRO_PROVEEDOR = 31;

    /**
     * Payment method of the order. It is null when the stored id_forma_pago is 0, or, in
     * findFiltrado, when the joined name is null; updateFormaPago writes null back as 0.
     */
    private FormaPago formaPago;
    /**
     * Free text kept in the info_adicional column; buildReceiptText prints it only when it is not
     * blank, and finders that do not select that column leave it null.
     */
    private String info;

    /**
     * Row id of the order in compra_pedido and the key of its compra_producto rows; the finders
     * use 0 to mean that no order has been read yet.
     */
    private long folio;

    /**
     * Order date as text; the SQL range filters compare it as a string, and getTotalesPorFecha
     * splits it on dashes into year, month and day.
     */
    private String fecha;
    private float total;
    private String hora;
    private final String nombreProvedoor;
    private final long idProveedor;
    /**
     * JSON array text of payments, each an object with "f", the timestamp that registrarPago
     * writes as yyyy-MM-dd HH:mm:ss, and "p", the amount. The summaries add up the "p" values, and
     * removePago matches on "f".
     */
    private String pagos;
    /**
     * Compared against PAGADO and POR_PAGAR. buildReceiptText treats any value other than
     * POR_PAGAR as paid, while the summaries treat any value other than PAGADO as not yet paid.
     */
    private int status;

    public final static int PAGADO = 1;
    public final static int POR_PAGAR = 2;

    /**
     * Product lines of the order. The field is final, so updates replace the list's contents
     * rather than the list itself; getResumenProveedor builds orders with this set to null.
     */
    private final ArrayList<CompraProducto> items;

    /**
     * Removes every order dated on or before strDate whose status is not 2 (POR_PAGAR), together
     * with its product rows, inside one insertMultiple callback; unpaid orders are kept whatever
     * their date.
     */
    public static void deleteBefore(FragmentActivity c, String strDate) {
        String where = "fecha<=" + DatabaseUtils.sqlEscapeString(strDate) + " AND status<>2";
        // Product rows are picked by a subquery on compra_pedido, so this delete must run before
        // the orders themselves are deleted; in the other order the subquery would find nothing
        // and the product rows would stay.
        String wherePedido = "folio in (select folio from compra_pedido where fecha<=" + DatabaseUtils.sqlEscapeString(strDate) + " AND status<>2)";

        BD_MiNegocio bd = new BD_MiNegocio(c);

        BD_MiNegocio.Query<Void> query = bd.new Query<>();
        query.insertMultiple(new BD_MiNegocio.InsertMultiple() {
            @Override
            public void insert(SQLiteDatabase db) {
                Cursor cur = db.rawQuery("DELETE FROM compra_producto WHERE " + wherePedido, null);
                // rawQuery runs its statement only when the cursor is first moved, so moveToFirst
                // is what performs the delete; the cursor is then closed at once.
                cur.moveToFirst();
                cur.close();
                cur = db.rawQuery("DELETE FROM compra_pedido WHERE " + where, null);
                cur.moveToFirst();
                cur.close();
            }
        });
    }

    /**
     * Rebuilds an order from a Parcel. The fields are read in exactly the order writeToParcel
     * writes them, so a field added to one method must be added at the same position in the other.
     */
    public CompraPedido(Parcel in) {
        folio = in.readLong();
        fecha = in.readString();
        total = in.readFloat();
        hora = in.readString();
        status = in.readInt();
        nombreProvedoor = in.readString();
        idProveedor = in.readLong();
        pagos = in.readString();
        items = new ArrayList<>();
        // The product list was written as typed Parcelables and is decoded with CompraProducto's
        // CREATOR into the fresh list above.
        in.readTypedList(items, CompraProducto.CREATOR);
        // formaPago may have been written as null; readParcelable then returns null, which keeps
        // the no-payment-method case.
        formaPago = in.readParcelable(getClass().getClassLoader());
        info = in.readString();
    }

    /**
     * Parcelable factory; both methods go through the Parcel constructor.
     */
    public static final Creator<CompraPedido> CREATOR = new Creator<CompraPedido>() {
        @Override
        public CompraPedido createFromParcel(Parcel in) {
            return new CompraPedido(in);
        }

        @Override
        public CompraPedido[] newArray(int size) {
            return new CompraPedido[size];
        }
    };

    /**
     * These static getters read the fields of the given order directly and duplicate the instance
     * getters further down; a null pedido throws NullPointerException.
     */
    public static String getFecha(CompraPedido pedido) {
        return pedido.fecha;
    }

    public static float getTotal(CompraPedido pedido) {
        return pedido.total;
    }

    public static long getFolio(CompraPedido pedido) {
        return pedido.folio;
    }

    public static String getHora(CompraPedido pedido) {
        return pedido.hora;
    }

    public static int getStatus(CompraPedido pedido) {
        return pedido.status;
    }

    public static String getNombreProveedor(CompraPedido pedido) {
        return pedido.nombreProvedoor;
    }

    public static long getIdProveedor(CompraPedido pedido) {
        return pedido.idProveedor;
    }

    public static String getPagos(CompraPedido pedido) {
        return pedido.pagos;
    }

    public static FormaPago getFormaPago(CompraPedido pedido) {
        return pedido.formaPago;
    }

    public static String getInfo(CompraPedido pedido) {
        return pedido.info;
    }

    /**
     * Returns the order's own list as a raw ArrayList, so changes made through it change the
     * order.
     */
    public static ArrayList getItems(CompraPedido pedido) {
        return pedido.items;
    }

    /**
     * Builds the plain-text receipt: app name, folio, date, status and payment method, then an
     * optional notes block, one line per product, the total and, for unpaid orders, the amount
     * paid and the balance. Labels come from string resources, and amounts use the app's number
     * format and currency symbol.
     */
    public String buildReceiptText(Context c) {
        StringBuilder builder = new StringBuilder();

        builder.append(c.getString(R.string.app_name));
        builder.append("\n\n");
        builder.append(c.getString(R.string.etiqueta_folio_compra) + ": " + folio);
        builder.append("\n");
        builder.append(c.getString(R.string.etiqueta_fecha) + " " + fecha);
        builder.append("\n");
        // Only POR_PAGAR prints the unpaid label; PAGADO and any other status print the paid
        // label, both in upper case.
        builder.append("Status: " + ((status==POR_PAGAR) ? c.getString(R.string.status_x_pagar).toUpperCase() : c.getString(R.string.status_pagado).toUpperCase()));
        builder.append("\n");
        // The payment-method line, and the blank line after it, appear only when a method is set.
        if (formaPago!=null) {
            builder.append(c.getString(R.string.etiqueta_forma_pago) + ": " + formaPago.getNombre());
            builder.append("\n\n");
        }

        FormatoDecimal decimalFormat = new FormatoDecimal(AppConfig.getTipoFormato(c));
        String simMoneda = AppConfig.getSimboloMoneda(c);

        builder.append("****************\n");
        // The notes block, with its own closing separator, is added only when info is non-null and
        // not blank.
        if (info!=null && !ValidarInput.isBlank(info)) {
            builder.append(info);
            builder.append("\n****************\n");
        }

        NumberFormat numberFormat = decimalFormat.format;

        for (CompraProducto itemPedido: items) {
            builder.append(itemPedido.getNombre());

            // Each product prints its name, then "  #quantity  symbol price -> line total", where
            // the line total is price times quantity. For example, quantity 3 at price 2.5 gives a
            // line total of 7.5, printed with the app's number format.
            String cantidad = numberFormat.format(itemPedido.getAddCantidad());
            String precio = numberFormat.format(itemPedido.getPCompra());
            // This local string hides the total field for the rest of the loop body; after the
            // loop, total again means the order total.
            String total = numberFormat.format(itemPedido.getPCompra() * itemPedido.getAddCantidad());

            String line = "  #" + cantidad +
                    "  " + simMoneda + precio + " -> " + total;

            builder.append(line);
            builder.append("\n");
        }

        builder.append("****************\n\n");

        builder.append(c.getString(R.string.etiqueta_total) + ": " + simMoneda + numberFormat.format(total));
        builder.append("\n");

        // Only unpaid orders get the paid and balance lines, computed by adding up the "p" amounts
        // in pagos. For example, a total of 100 with payments of 30 and 20 prints paid -50 and a
        // balance of 50.
        if (status==POR_PAGAR) {
            float totalpagado = 0f;
            try {
                JSONArray jsonArray = new JSONArray(pagos);
                int len = jsonArray.length();
                for (int i = 0; i < len; i++) {
                    JSONObject pago = jsonArray.getJSONObject(i);
                    totalpagado += (float) pago.getDouble("p");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            builder.append(c.getString(R.string.etiqueta_pagado) + ": -" + simMoneda + numberFormat.format(totalpagado));

            builder.append("\n");
            builder.append(c.getString(R.string.etiqueta_por_pagar) + ": " + simMoneda + numberFormat.format(total - totalpagado));
            builder.append("\n");
        }

        return builder.toString();
    }

    /**
     * Result holder for the purchase summaries: counts and sums for paid and unpaid orders plus
     * the grand total. promedio may be null, and both getResumenCompras and getResumenPorStatus
     * pass null.
     */
    public static class ResumenCompras {
        public final int numPagados;
        public final double totalPagados;
        public final int numPorPagar;
        public final double totalPorPagar;
        public final double total;
        public final Double promedio;

        public ResumenCompras(int _numPagados, double _totPagados, int _numPorPagar, double _totXpagar, double _total, Double _promedio) {
            numPagados = _numPagados; totalPagados = _totPagados;
            numPorPagar = _numPorPagar; totalPorPagar = _totXpagar;
            this.total = _total;
            promedio = _promedio;
        }
    }

    /**
     * Summarises the orders dated from dateini to datefin, both inclusive, by reading the status,
     * pagos and total of each and splitting the money into paid and still owed.
     */
    public static ResumenCompras getResumenCompras(FragmentActivity FA, String dateini, String datefin) {
        // filter by PEDIDO
        String criteria = DatabaseUtils.sqlEscapeString(datefin) + " >= fecha AND fecha >= " + DatabaseUtils.sqlEscapeString(dateini);
        String[] cols = {"status", "pagos", "total"};

        BD_MiNegocio mibd = new BD_MiNegocio(FA);

        BD_MiNegocio.Query<ResumenCompras> query = mibd.new Query<>();

        return query.executeCustomSearch(new BD_MiNegocio.RequestCustomSearchObject<ResumenCompras>() {
            @NonNull
            @Override
            public ResumenCompras getObjectSQLite(@NonNull SQLiteDatabase db) {
                // The criteria text is passed as the selection with no bound arguments, since both
                // dates are already escaped into it.
                Cursor cur = db.query("compra_pedido", cols, criteria, null, null, null, null);
                double totalPagados = 0.0;
                double totalXpagar = 0.0;
                int numPagos = 0;
                int numXpagar = 0;
                double total = 0.0;

                while (cur.moveToNext()) {
                    // Paid orders count their whole total as paid. Other orders add the sum of
                    // their "p" payments as paid and the rest of their total as owed. For example,
                    // a total of 100 with payments of 40 and 25 adds 65 to totalPagados and 35 to
                    // totalXpagar.
                    if (cur.getInt(0)==PAGADO) {
                        // total pagados
                        totalPagados += cur.getDouble(2);
                        ++numPagos;
                    } else {
                        try {
                            double delta=0.0;
                            JSONArray jPagos = new JSONArray(cur.getString(1));
                            for (int i=0,s=jPagos.length(); i<s; ++i) {
                                delta += jPagos.getJSONObject(i).getDouble("p");
                            }
                            // delta is added only after the whole array has been read, so an order
                            // whose pagos fails to parse adds nothing to the paid or owed sums and
                            // is not counted in numXpagar.
                            totalPagados += delta;
                            totalXpagar += (cur.getDouble(2) - delta);
                            ++numXpagar;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // This runs for every row, even one whose pagos failed to parse, so in that
                    // case total can exceed totalPagados plus totalXpagar.
                    total += cur.getDouble(2);
                }
                cur.close();

                return new ResumenCompras(numPagos, totalPagados, numXpagar, totalXpagar, total, null);
            }
        });
    }

    /**
     * Summarises a period by when money was paid. Orders dated in the range are counted much as in
     * getResumenCompras, and payments made in the range on orders that were not counted also add
     * to the paid sum.
     */
    public static ResumenCompras getResumenPorStatus(FragmentActivity context, String dateIni, String dateFin) {
        // The second branch takes every order whose pagos text is longer than 10 characters, with
        // no date filter. Its 4th column is 2 so the callback can tell these rows from the dated
        // rows, whose 4th column is 1: the payments of orders not counted among the dated rows
        // add to totalPagados when made within the period.
        String union="SELECT status,pagos,total,1 FROM compra_pedido WHERE " +
                DatabaseUtils.sqlEscapeString(dateFin) + ">= fecha AND fecha >= " + DatabaseUtils.sqlEscapeString(dateIni) +
                " UNION ALL SELECT 0,pagos,0,2 FROM compra_pedido " +
                "WHERE LENGTH(pagos)>10";

        BD_MiNegocio mibd = new BD_MiNegocio(context);

        BD_MiNegocio.Query<ResumenCompras> query = mibd.new Query<>();

        return query.executeCustomSearch(new BD_MiNegocio.RequestCustomSearchObject<ResumenCompras>() {
            @NonNull
            @Override
            public ResumenCompras getObjectSQLite(@NonNull SQLiteDatabase db) {
                // Each row of the union has four columns: status, pagos, total and a branch
                // marker. The marker is 1 for a dated row and 2 for a row from the undated branch,
                // whose status and total are both 0.
                Cursor cur = db.rawQuery(union, null);
                double totalPagados = 0.0;
                double totalXpagar = 0.0;
                int numPagos = 0;
                int numXpagar = 0;
                double total = 0.0;

                // Parses only the leading yyyy-MM-dd part of a payment timestamp; DateFormat.parse
                // ignores trailing text, so the time of day is dropped and the date becomes
                // midnight.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

                // If dateIni or dateFin fails to parse, the failure is only printed and that date
                // stays null.
                Date dateIniX = null;
                Date dateFinX = null;

                try {
                    dateIniX = dateFormat.parse(dateIni);
                    dateFinX = dateFormat.parse(dateFin);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Marker value of the undated branch of the union.
                int XMLSTATUS = 2;
                // pagos of the dated rows already counted, so their second-branch rows are skipped.
                List<String> contados = new ArrayList<>();
                // The sales summary's period test on a payment's yyyy-MM-dd part.
                ResumenPeriodoMapper periodo = new ResumenPeriodoMapper(dateIni, dateFin);

                while (cur.moveToNext()) {
                    // Undated rows carry status 0, so only dated rows can match PAGADO. A paid
                    // dated order adds its full total and its count, and its pagos text is
                    // remembered so that a matching undated row is skipped later.
                    if (cur.getInt(0)==PAGADO) {
                        // total pagados
                        totalPagados += cur.getDouble(2);
                        ++numPagos;
                        contados.add(cur.getString(1));
                    } else if (cur.getInt(3)==XMLSTATUS) {
                        // List.remove takes out one matching entry, so each counted dated row
                        // cancels exactly one undated row with the same pagos text. This relies on
                        // the dated rows coming out of the union before the undated ones.
                        if (contados.remove(cur.getString(1))) continue;
                        try {
                            JSONArray jPagos = new JSONArray(cur.getString(1));
                            for (int i=0,s=jPagos.length(); i<s; ++i) {
                                // Only payments whose "f" falls in the period add to totalPagados
                                // here; the order itself is not counted and adds nothing to total
                                // or totalXpagar.
                                if (periodo.enRango(jPagos.getJSONObject(i).getString("f")))
                                    totalPagados += jPagos.getJSONObject(i).getDouble("p");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // This branch handles dated orders that are not PAGADO. An order with no
                        // payments, such as one whose pagos is "[]", never sets datosEnRango and
                        // is left out of every sum and count.
                        try {
                            // validar que, al menos, uno de los pagos se encuentre dentro del rango de fechas

                            String pagos = cur.getString(1);
                            JSONArray jPagos = new JSONArray(pagos);

                            boolean datosEnRango = false;
                            // Payments are scanned in stored order. A date that starts with
                            // dateIni, or falls after dateIni and before dateFin, puts the order
                            // in range. A date after dateFin is skipped. The first date before
                            // dateIni stops the scan, and later entries are not checked.
                            for (int i=0,s=jPagos.length(); i<s; ++i) {
                                JSONObject pago = jPagos.getJSONObject(i);
                                String fechastr = pago.getString("f");

                                if (fechastr.startsWith(dateIni)) { datosEnRango=true; break; }
                                Date fecha = dateFormat.parse(fechastr);

                                assert dateIniX!=null;
                                assert dateFinX!=null;

                                // A payment dated on dateFin parses to the same midnight as
                                // dateFinX, so after() is false and the payment counts as in
                                // range.
                                if (fecha.before(dateIniX)) break;
                                if (fecha.after(dateFinX)) continue;
                                datosEnRango=true;
                                break;
                            }

                            // Once one payment is in range, every payment of the order, in the
                            // period or not, adds to delta. For example, a total of 100 with
                            // payments of 30 and 50 adds 80 paid and 20 owed.
                            if (datosEnRango) {
                                // Remembering the pagos text makes the undated copy of this order
                                // be skipped, so its payments are not added a second time.
                                contados.add(pagos);
                                double delta=0.0;
                                for (int i=0,s=jPagos.length(); i<s; ++i) {
                                    delta += jPagos.getJSONObject(i).getDouble("p");
                                }
                                totalPagados += delta;
                                totalXpagar += (cur.getDouble(2) - delta);
                                ++numXpagar;

                                // total grows only for the unpaid orders taken in here; paid rows
                                // in the first branch add to totalPagados but not to total.
                                total += cur.getDouble(2);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                cur.close();

                return new ResumenCompras(numPagos, totalPagados, numXpagar, totalXpagar, total, null);
            }
        });
    }

    /**
     * Lists the orders dated from dateini to datefin, inclusive, as {"compras": [...]} with the
     * newest folio first. Each entry has folio, fecha, hora, total and items, the number of
     * product rows of that order.
     */
    public static JSONObject getJsonResumen(FragmentActivity FA, String dateini, String datefin) {
        BD_MiNegocio mibd = new BD_MiNegocio(FA);

        BD_MiNegocio.Query<JSONObject> query = mibd.new Query<>();
        return query.executeCustomSearch(new BD_MiNegocio.RequestCustomSearchObject<JSONObject>() {
            @NonNull
            @Override
            public JSONObject getObjectSQLite(@NonNull SQLiteDatabase db) {

                // The inner join drops orders with no product rows, and COUNT(*) after GROUP BY
                // c.folio counts each order's product rows.
                String compraquery = "SELECT c.folio,c.fecha,c.hora,c.total,COUNT(* ) as items FROM compra_pedido c JOIN compra_producto cp ON c.folio=cp.folio WHERE " +
                        DatabaseUtils.sqlEscapeString(datefin) + ">=c.fecha AND c.fecha>=" + DatabaseUtils.sqlEscapeString(dateini) + " GROUP BY c.folio ORDER BY c.folio DESC";
                Cursor cursor = db.rawQuery(compraquery,null);

                JSONObject object = new JSONObject();
                JSONArray arrCompras = new JSONArray();

                String[] rawcols = {"folio", "fecha", "hora", "total", "items"};

                for (int i=0; cursor.moveToNext(); ++i) {
                    JSONObject venta = new JSONObject();

                    for (int j=0; j<rawcols.length; ++j) {
                        try {
                            // Every value, numbers included, is stored in its cursor string form,
                            // so folio, total and items appear as JSON strings.
                            venta.put(rawcols[j], cursor.getString(j));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    arrCompras.put(venta);
                }
                cursor.close();

                try {
                    object.put("compras", arrCompras);
                } catch (JSONException e) {
                    // even the exception won't make change in the object
                }
                return object;
            }
        });
    }

    /**
     * Gives the totals for one product, matched by exact name, over orders dated from dateini to
     * datefin inclusive, and the same totals broken down by supplier. Both callbacks write into
     * alldata, which is then returned.
     */
    public static HashMap getComprasPorProducto(FragmentActivity localHostFragment, String mValue, String dateini, String datefin) {
        HashMap alldata = new HashMap();

        // Without GROUP BY, the two sums come back as a single row.
        String query = "SELECT SUM(cp.cantidad),SUM(cp.cantidad*cp.p_compra) FROM compra_producto cp JOIN compra_pedido c ON cp.folio=c.folio WHERE cp.nombre="
                + DatabaseUtils.sqlEscapeString(mValue) + " AND " + DatabaseUtils.sqlEscapeString(datefin) + ">=c.fecha AND c.fecha>=" + DatabaseUtils.sqlEscapeString(dateini);

        BD_MiNegocio mibd = new BD_MiNegocio(localHostFragment);
        BD_MiNegocio.Query<Void> queryTemplate = mibd.new Query<>();

        queryTemplate.executeCustomSearch(new BD_MiNegocio.RequestCustomSearchObject<Void>() {

            @Override
            public Void getObjectSQLite(@NonNull SQLiteDatabase db) {
                Cursor cursor = db.rawQuery(query, null);
                int items=0;
                double compra=0.0;
                while (cursor.moveToNext()) {
                    // items is an int, so the compound assignment truncates the float sum; for
                    // example, a summed quantity of 7.5 becomes 7.
                    items+=cursor.getFloat(0);
                    compra+=cursor.getDouble(1);
                }
                cursor.close();

                // "totalItems" (an Integer) and "totalCompra" (a Double) hold the product's totals
                // across all suppliers.
                alldata.put("totalItems", items);
                alldata.put("totalCompra", compra);

                return null;
            }
        });


        // Orders with id_proveedor 0 are left out. The rest are grouped per supplier, joined to
        // proveedor on its folio, ordered by the amount spent on this product with the largest
        // first, and capped at 120 suppliers.
        String queryProv = "SELECT SUM(cp.cantidad),SUM(cp.cantidad*cp.p_compra),p.contacto,p.empresa FROM compra_producto cp JOIN " +
                "compra_pedido c ON cp.folio=c.folio JOIN proveedor p ON c.id_proveedor=p.folio WHERE cp.nombre=" + DatabaseUtils.sqlEscapeString(mValue) +
                " AND c.id_proveedor<>0 AND " + DatabaseUtils.sqlEscapeString(datefin) + ">=c.fecha AND c.fecha>=" + DatabaseUtils.sqlEscapeString(dateini) +
                " GROUP BY c.id_proveedor ORDER BY SUM(cp.cantidad*cp.p_compra) DESC LIMIT 120";

        new BD_MiNegocio(localHostFragment).new Query<Void>().executeCustomSearch(new BD_MiNegocio.RequestCustomSearchObject<Void>() {

            @Override
            public Void getObjectSQLite(@NonNull SQLiteDatabase db) {
                Cursor cursor = db.rawQuery(queryProv, null);
                ArrayList<Number> listItems=new ArrayList<>();
                ArrayList<Number> listCompra=new ArrayList<>();
                ArrayList<String> listNomProv=new ArrayList<>();
                ArrayList<String> listIdProv=new ArrayList<>();
                while (cursor.moveToNext()) {
                    listItems.add(cursor.getFloat(0));
                    listCompra.add(cursor.getDouble(1));
                    listNomProv.add(cursor.getString(2));
                    listIdProv.add(cursor.getString(3));
                }
                cursor.close();

                // Column 2 is contacto and column 3 is empresa, so "listaNombreProv" holds
                // contacto values and "listaProveedores" holds empresa values. The four lists are
                // parallel: index i describes the same supplier in each.
                alldata.put("listaCantidad", listItems);
                alldata.put("listaPrecios", listCompra);
                alldata.put("listaProveedores", listIdProv);
                alldata.put("listaNombreProv", listNomProv);

                return null;
            }
        });

        return alldata;
    }

    // últimas 10 compras del proveedor: folio, fecha, hora, total y número de productos
    public static List findUltimasPorProveedor(FragmentActivity FA, long idProv) {
        // idProv is a long concatenated into the SQL, and the inner join leaves out orders that
        // have no product rows.
        String query = "SELECT c.folio,c.fecha,c.hora,c.total,COUNT(* ) as items FROM compra_pedido c JOIN compra_producto cp ON c.folio=cp.folio WHERE c.id_proveedor="
                + idProv + " GROUP BY c.folio ORDER BY c.folio DESC LIMIT 10";

        BD_MiNegocio mibd = new BD_MiNegocio(FA);

        BD_MiNegocio.Query<List<InfoPlantilla>> queryTemplate = mibd.new Query<>();

        // One InfoPlantilla per order (CollectionFactory kind 13); null when the supplier has none.
        return queryTemplate.rawQueryObject(query, new CollectionFactory(13));
    }

    /**
     * Loads full orders with their products and payment method for one folio or one supplier; an
     * unknown filtroTipo returns null without touching the database.
     */
    public static List findByFiltro(Context context, int filtroTipo, long idbuscar) {
        String query = null;
        switch (filtroTipo) {
            case FILTRO_FOLIO:
                query = "SELECT c.folio,c.fecha,c.total,c.hora,c.status,c.nombre_proveedor,c.id_proveedor,c.pagos,c.info_adicional,cp.nombre,cp.p_compra,cp.p_venta,cp.cantidad,c.id_forma_pago,f.nombre as fp FROM compra_producto cp JOIN compra_pedido c ON cp.folio=c.folio LEFT JOIN forma_pago f ON c.id_forma_pago=f.id_forma_pago" +
                                " WHERE c.folio = " + String.valueOf(idbuscar);
                break;
            case FILTRO_PROVEEDOR:
                query = "SELECT c.folio,c.fecha,c.total,c.hora,c.status,c.nombre_proveedor,c.id_proveedor,c.pagos,c.info_adicional,cp.nombre,cp.p_compra,cp.p_venta,cp.cantidad,c.id_forma_pago,f.nombre as fp FROM compra_producto cp JOIN compra_pedido c ON cp.folio=c.folio LEFT JOIN forma_pago f ON c.id_forma_pago=f.id_forma_pago" +
                        " WHERE c.id_proveedor = " + String.valueOf(idbuscar) + " ORDER BY c.folio DESC";
                break;
        }
        if (query == null) return null;
        final String sql = query;

        BD_MiNegocio mibd = new BD_MiNegocio(context);

        BD_MiNegocio.Query<List<CompraPedido>> queryTemplate = mibd.new Query<>();

        return queryTemplate.executeCustomSearch(new BD_MiNegocio.RequestCustomSearchObject<List<CompraPedido>>() {
            @NonNull
            @Override
            public List<CompraPedido> getObjectSQLite(@NonNull SQLiteDatabase db) {
                // Column layout: 0 to 8 are order fields (folio, fecha, total, hora, status,
                // nombre_proveedor, id_proveedor, pagos, info_adicional), 9 to 12 are product
                // fields (nombre, p_compra, p_venta, cantidad), 13 is id_forma_pago and 14 is the
                // method name.
                Cursor cursor = db.rawQuery(sql, null);
                ArrayList<CompraPedido> comprasPedido = new ArrayList<>();

                // Rows arrive one per product, and consecutive rows with the same folio are folded
                // into one order. folio 0 means that no order has been read yet, which relies on
                // stored folios never being 0. The folding needs each order's rows to be adjacent,
                // which the single-folio filter or ORDER BY c.folio provides.
                long folio = 0l;
                CompraPedido compra = null;
                ArrayList<CompraProducto> items = new ArrayList<>();

                while (cursor.moveToNext()) {
                    // A new folio closes the previous order by copying the collected products into
                    // its list and clearing the shared buffer, then starts a new order from the
                    // current row's order columns. For example, rows with folios 7, 7 and 5 give
                    // order 7 with two products and order 5 with one.
                    if (folio==0l || cursor.getLong(0)!=folio) {
                        if (folio!=0l) {
                            compra.items.clear();
                            compra.items.addAll(items);
                            items.clear();
                            comprasPedido.add(compra);
                        }

                        compra = new CompraPedido(cursor.getLong(0), cursor.getString(1),
                                cursor.getFloat(2), cursor.getString(3),
                                cursor.getInt(4), cursor.getString(5), cursor.getLong(6),
                                cursor.getString(7), new ArrayList<>());

                        compra.info = cursor.getString(8);

                        long idFormaPago = cursor.getLong(13);
                        // An id of 0 means no payment method.
                        if (idFormaPago!=0l) {
                            compra.formaPago = new FormaPago(idFormaPago, cursor.getString(14));
                        } else {
                            compra.formaPago = null;
                        }
                    }

                    items.add(new CompraProducto("", cursor.getString(9),
                            cursor.getFloat(10),
                            cursor.getFloat(11), cursor.getFloat(12)));

                    // folio is updated only after the product is added, so the product on the
                    // first row of an order goes to that new order.
                    folio = cursor.getLong(0);
                }
                // The last order is flushed only here, after the loop; without this block it would
                // be lost. If no row was read, folio stays 0 and the list stays empty.
                if (folio!=0l) {
                    compra.items.clear();
                    compra.items.addAll(items);
                    comprasPedido.add(compra);
                }
                cursor.close();
                return comprasPedido;
            }
        });
    }

    /**
     * Uses the same row layout and folding as findByFiltro, over all orders with the newest folio
     * first. LIMIT 400 counts joined product rows, not orders, so the oldest order in the list may
     * carry only some of its products.
     */
    public static List findAll(FragmentActivity FA) {
        final String query = "SELECT c.folio,c.fecha,c.total,c.hora,c.status,c.nombre_proveedor,c.id_proveedor,c.pagos,c.info_adicional,cp.nombre,cp.p_compra,cp.p_venta,cp.cantidad,c.id_forma_pago,f.nombre as fp FROM compra_producto cp JOIN compra_pedido c ON cp.folio=c.folio LEFT JOIN forma_pago f ON c.id_forma_pago=f.id_forma_pago" +
                " ORDER BY c.folio DESC LIMIT 400";

        BD_MiNegocio mibd = new BD_MiNegocio(FA);

        BD_MiNegocio.Query<List<CompraPedido>> queryTemplate = mibd.new Query<>();

        return queryTemplate.executeCustomSearch(new BD_MiNegocio.RequestCustomSearchObject<List<CompraPedido>>() {
            @NonNull
            @Override
            public List<CompraPedido> getObjectSQLite(@NonNull SQLiteDatabase db) {
                Cursor cursor = db.rawQuery(query, null);
                ArrayList<CompraPedido> comprasPedido = new ArrayList<>();

                long folio = 0l;
                CompraPedido compra = null;
                ArrayList<CompraProducto> items = new ArrayList<>();

                while (cursor.moveToNext()) {
                    if (folio==0l || cursor.getLong(0)!=folio) {
                        if (folio!=0l) {
                            compra.items.clear();
                            compra.items.addAll(items);
                            items.clear();
                            comprasPedido.add(compra);
                        }

                        compra = new CompraPedido(cursor.getLong(0), cursor.getString(1),
                                cursor.getFloat(2), cursor.getString(3),
                                cursor.getInt(4), cursor.getString(5), cursor.getLong(6),
                                cursor.getString(7), new ArrayList<>());

                        compra.info = cursor.getString(8);

                        long idFormaPago = cursor.getLong(13);
                        if (idFormaPago!=0l) {
                            compra.formaPago = new FormaPago(idFormaPago, cursor.getString(14));
                        } else {
                            compra.formaPago = null;
                        }
                    }

                    items.add(new CompraProducto("", cursor.getString(9),
                            cursor.getFloat(10),
                            cursor.getFloat(11), cursor.getFloat(12)));

                    folio = cursor.getLong(0);
                }
                if (folio!=0l) {
                    compra.items.clear();
                    compra.items.addAll(items);
                    comprasPedido.add(compra);
                }
                cursor.close();
                return comprasPedido;
            }
        });
    }

    /**
     * Loads orders between datefirst and datelast inclusive, or all orders when either date is
     * null, with their products and payment method, newest folio first.
     */
    public static List findByRango(FragmentActivity FA, String datefirst, String datelast) {
        String rangowhere = datefirst!=null && datelast!=null ?
                DatabaseUtils.sqlEscapeString(datefirst)+"<=c.fecha AND c.fecha<="+DatabaseUtils.sqlEscapeString(datelast) : "";
        String where = "WHERE "+rangowhere;

        // This select has no info_adicional column, so from column 8 on the indexes are one lower
        // than in findByFiltro (products 8 to 11, method 12 and 13), and the orders' info stays
        // null.
        final String query = "SELECT c.folio,c.fecha,c.total,c.hora,c.status,c.nombre_proveedor,c.id_proveedor,c.pagos,cp.nombre,cp.p_compra,cp.p_venta,cp.cantidad,c.id_forma_pago,f.nombre as fp FROM compra_producto cp JOIN compra_pedido c ON cp.folio=c.folio LEFT" +
                " JOIN forma_pago f ON c.id_forma_pago=f.id_forma_pago " + (rangowhere.isEmpty() ? "" : where)
                + " ORDER BY c.folio DESC";


        // The final SQL is written to the debug log under the tag "traza".
        Log.d("traza", query);

        BD_MiNegocio mibd = new BD_MiNegocio(FA);

        BD_MiNegocio.Query<List<CompraPedido>> queryTemplate = mibd.new Query<>();

        return queryTemplate.executeCustomSearch(new BD_MiNegocio.RequestCustomSearchObject<List<CompraPedido>>() {
            @NonNull
            @Override
            public List<CompraPedido> getObjectSQLite(@NonNull SQLiteDatabase db) {
                Cursor cursorproducto = db.rawQuery(query, null);
                ArrayList<CompraPedido> comprasPedido = new ArrayList<>();

                long folio = 0l;
                CompraPedido compra = null;
                ArrayList<CompraProducto> items = new ArrayList<>();

                while (cursorproducto.moveToNext()) {
                    if (folio==0l || cursorproducto.getLong(0)!=folio) {
                        if (folio!=0l) {
                            compra.items.clear();
                            compra.items.addAll(items);
                            items.clear();
                            comprasPedido.add(compra);
                        }

                        compra = new CompraPedido(cursorproducto.getLong(0), cursorproducto.getString(1),
                                cursorproducto.getFloat(2), cursorproducto.getString(3),
                                cursorproducto.getInt(4), cursorproducto.getString(5), cursorproducto.getLong(6),
                                cursorproducto.getString(7), new ArrayList<>());

                        long idFormaPago = cursorproducto.getLong(12);
                        if (idFormaPago!=0l) {
                            compra.formaPago = new FormaPago(idFormaPago, cursorproducto.getString(13));
                        } else {
                            compra.formaPago = null;
                        }
                    }

                    items.add(new CompraProducto("", cursorproducto.getString(8),
                            cursorproducto.getFloat(9),
                            cursorproducto.getFloat(10), cursorproducto.getFloat(11)));

                    folio = cursorproducto.getLong(0);
                }
                if (folio!=0l) {
                    compra.items.clear();
                    compra.items.addAll(items);
                    comprasPedido.add(compra);
                }
                cursorproducto.close();
                return comprasPedido;
            }
        });
    }

    /**
     * Finds orders whose pagos text contains like anywhere. Since "f" is stored as yyyy-MM-dd
     * HH:mm:ss, a yyyy-MM-dd string finds orders with a payment made on that day. The orders come
     * back with an empty product list and no info or payment method.
     */
    public static List findByPagos(FragmentActivity FA, String like) {
        // The pattern is escaped as a string literal, but any % or _ inside like still acts as a
        // LIKE wildcard.
        final String where = "pagos LIKE " + DatabaseUtils.sqlEscapeString("%" + like + "%");

        BD_MiNegocio mibd = new BD_MiNegocio(FA);

        String[] columns = {"folio","fecha", "total", "hora", "status", "nombre_proveedor", "id_proveedor", "pagos"};

        BD_MiNegocio.Query<List<CompraPedido>> queryTemplate = mibd.new Query<>();

        return queryTemplate.executeCustomSearch(new BD_MiNegocio.RequestCustomSearchObject<List<CompraPedido>>() {
            @NonNull
            @Override
            public List<CompraPedido> getObjectSQLite(@NonNull SQLiteDatabase db) {
                Cursor cursor = db.query("compra_pedido", columns, where, null, null, null, null);

                ArrayList<CompraPedido> comprasPedido = new ArrayList<>();

                while (cursor.moveToNext()) {
                    CompraPedido compra = new CompraPedido(cursor.getLong(0), cursor.getString(1),
                            cursor.getFloat(2), cursor.getString(3),
                            cursor.getInt(4), cursor.getString(5), cursor.getLong(6),
                            cursor.getString(7), new ArrayList<CompraProducto>());

                    comprasPedido.add(compra);
                }

                cursor.close();
                return comprasPedido;
            }
        });
    }

    /**
     * The filters are checked in order, and only one applies. A non-null dateSearch selects that
     * exact date and ignores soloxpagar and idProv. Otherwise soloxpagar selects POR_PAGAR orders,
     * limited to one supplier if idProv is given. Otherwise no WHERE is used.
     */
    public static List findFiltrado(FragmentActivity FA, String dateSearch, boolean soloxpagar, String orderByField, Long idProv) {
        String where = "";
        if (dateSearch!=null) {
            where  = "WHERE c.fecha=" + DatabaseUtils.sqlEscapeString(dateSearch);
        } else if (soloxpagar && idProv!=null) {
            where  = "WHERE c.status=" + CompraPedido.POR_PAGAR + " AND id_proveedor=" + idProv;
        } else if (soloxpagar) {
            where  = "WHERE c.status=" + CompraPedido.POR_PAGAR;
        }
        // orderByField is appended as a column of c, so it must name a compra_pedido column. The
        // folding below needs each order's rows to be adjacent, which ordering by folio gives;
        // with another field, orders that share a value may have their rows interleaved.
        String seleccion = "SELECT c.folio,c.fecha,c.total,c.hora,c.status,c.nombre_proveedor,c.id_proveedor,c.pagos,c.info_adicional,cp.nombre,cp.p_compra,cp.p_venta,cp.cantidad,c.id_forma_pago,f.nombre as fp" +
                " FROM compra_producto cp JOIN compra_pedido c ON cp.folio=c.folio LEFT JOIN forma_pago f ON c.id_forma_pago=f.id_forma_pago " +
                where + " ORDER BY c." + orderByField + " DESC";

        BD_MiNegocio mibd = new BD_MiNegocio(FA);

        BD_MiNegocio.Query<List<CompraPedido>> queryTemplate = mibd.new Query<>();

        return queryTemplate.executeCustomSearch(new BD_MiNegocio.RequestCustomSearchObject<List<CompraPedido>>() {
            @NonNull
            @Override
            public List<CompraPedido> getObjectSQLite(@NonNull SQLiteDatabase db) {
                Cursor cursor = db.rawQuery(seleccion, null);
                ArrayList<CompraPedido> comprasPedido = new ArrayList<>();

                long folio = 0l;
                CompraPedido compra = null;
                ArrayList<CompraProducto> items = new ArrayList<>();

                while (cursor.moveToNext()) {
                    if (folio==0l || cursor.getLong(0)!=folio) {
                        if (folio!=0l) {
                            compra.items.clear();
                            compra.items.addAll(items);
                            items.clear();
                            comprasPedido.add(compra);
                        }

                        compra = new CompraPedido(cursor.getLong(0), cursor.getString(1),
                                cursor.getFloat(2), cursor.getString(3),
                                cursor.getInt(4), cursor.getString(5), cursor.getLong(6),
                                cursor.getString(7), new ArrayList<>());

                        compra.info = cursor.getString(8);

                        long formaPago = cursor.getLong(13);
                        // The LEFT JOIN gives a null name when the id is 0 or the method is gone.
                        compra.formaPago = cursor.isNull(14) ? null : new FormaPago(formaPago, cursor.getString(14));
                    }

                    items.add(new CompraProducto("", cursor.getString(9),
                            cursor.getFloat(10),
                            cursor.getFloat(11), cursor.getFloat(12)));

                    folio = cursor.getLong(0);
                }
                if (folio!=0l) {
                    compra.items.clear();
                    compra.items.addAll(items);
                    comprasPedido.add(compra);
                }

                cursor.close();
                return comprasPedido;
            }
        });
    }

    /**
     * The supplier's orders in the inclusive range give the order list, the paid amount, the
     * grand total and the count. The second query adds per-product lists. Both
     * callbacks write into the map that is returned.
     */
    public static HashMap getResumenProveedor(FragmentActivity FA, long idProv, String dateIni, String dateFin) {
        // Returns one row per order of this supplier in the range, without products; the column
        // indexes are listed below.
        String query = "SELECT c.folio,c.fecha,c.total,c.hora,c.status,c.nombre_proveedor,c.id_proveedor,c.pagos,c.id_forma_pago,f.nombre FROM compra_pedido c LEFT JOIN forma_pago f ON c.id_forma_pago=f.id_forma_pago WHERE c.id_proveedor=" + idProv + " AND " + DatabaseUtils.sqlEscapeString(dateIni) + "<=c.fecha AND c.fecha<=" + DatabaseUtils.sqlEscapeString(dateFin) + " ORDER BY c.folio DESC";

        HashMap allData = new HashMap();

        BD_MiNegocio mibd = new BD_MiNegocio(FA);

        BD_MiNegocio.Query<HashMap> queryTemplate = mibd.new Query<>();
        queryTemplate.executeCustomSearch(new BD_MiNegocio.RequestCustomSearchObject<HashMap>() {
            @NonNull
            @Override
            public HashMap getObjectSQLite(@NonNull SQLiteDatabase db) {
                Cursor cursor = db.rawQuery(query, null);
                ArrayList<CompraPedido> comprasPedido = new ArrayList<>();

                // 0 folio
                // 1 fecha
                // 2 total
                // 3 hora
                // 4 status
                // 5 nombre_proveedor
                // 6 id_proveedor
                // 7 pagos
                // 8 id_forma_pago
                // 9 nombre(forma-pago)
                long folio;
                long idFormaPago;
                CompraPedido compra;
                double pagadoTotal = 0.0;
                double totalIngresos = 0.0;
                int numCompras = 0;

                while (cursor.moveToNext()) {
                    ++numCompras;

                    folio = cursor.getLong(0);
                    // Orders built here get a null items list, not an empty one, since no product
                    // columns are read.
                    compra = new CompraPedido(folio, cursor.getString(1),
                            cursor.getFloat(2), cursor.getString(3),
                            cursor.getInt(4), cursor.getString(5), cursor.getLong(6),
                            cursor.getString(7), null);

                    idFormaPago = cursor.getLong(8);
                    if (idFormaPago!=0l) {
                        compra.formaPago = new FormaPago(idFormaPago, cursor.getString(9));
                    } else {
                        compra.formaPago = null;
                    }

                    comprasPedido.add(compra);
                    // Every order's total goes into totalCompras, whether paid or not; PAGADO
                    // orders also add their whole total to pagadoTotal.
                    totalIngresos += compra.total;

                    // obtener cantidad pagada
                    if (compra.status==PAGADO) {
                        pagadoTotal += compra.total;
                    } else {
                        // Payments are added one at a time, so if pagos fails to parse partway
                        // through, the amounts read before the failure stay in pagadoTotal. For
                        // example, a total of 100 with payments of 40 and 10 adds 50.
                        try {
                            JSONArray jsonArray = new JSONArray(compra.pagos);
                            JSONObject pago;
                            for (int i = 0, L = jsonArray.length(); i < L; ++i) {
                                pago = jsonArray.getJSONObject(i);

                                pagadoTotal += pago.getDouble("p");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // The first callback writes listaCompras, totalPagado (a Double), totalCompras (a
                // Double) and numCompras (an Integer, which also counts orders without products).
                allData.put("listaCompras",comprasPedido);
                allData.put("totalPagado",pagadoTotal);
                allData.put("totalCompras",totalIngresos);
                allData.put("numCompras",numCompras);
                cursor.close();
                return allData;
            }
        });

        // For each product in this supplier's orders in the range, gives the name, summed quantity
        // and amount, largest amount first.
        String totalqueryCompra = "SELECT vp.nombre,SUM(vp.cantidad),SUM(vp.cantidad*vp.p_compra) FROM compra_producto vp JOIN compra_pedido v ON vp.folio=v.folio WHERE v.id_proveedor=" + idProv +
                " AND " + DatabaseUtils.sqlEscapeString(dateIni) + "<=v.fecha AND v.fecha<=" + DatabaseUtils.sqlEscapeString(dateFin) + " GROUP BY vp.nombre ORDER BY SUM(vp.cantidad*vp.p_compra) DESC";

        new BD_MiNegocio(FA).new Query<HashMap>().executeCustomSearch(new BD_MiNegocio.RequestCustomSearchObject<HashMap>() {
            @NonNull
            @Override
            public HashMap getObjectSQLite(@NonNull SQLiteDatabase db) {
                Cursor cursor = db.rawQuery(totalqueryCompra, null);
                ArrayList<String> listNombres = new ArrayList<>();
                ArrayList<Float> listCantidad = new ArrayList<>();
                ArrayList<Double> listTotal = new ArrayList();
                while (cursor.moveToNext()) {
                    listNombres.add(cursor.getString(0));
                    listCantidad.add(cursor.getFloat(1));
                    listTotal.add(cursor.getDouble(2));
                }

                // These lists are parallel by product, and "totalesDataset" is their length as a
                // String. The keys go into the same map as the order totals.
                allData.put("listaNombres", listNombres);
                allData.put("listaCantidad", listCantidad);
                allData.put("listaTotales", listTotal);
                allData.put("totalesDataset", String.valueOf(listCantidad.size()));

                cursor.close();
                return allData;
            }
        });

        return allData;
    }

    /**
     * Returns purchase totals per distinct fecha from dateFirst to dateLast inclusive, in
     * ascending order, each as [year, month, day, sum]. When xPagar is true, only rows with status
     * 1 (PAGADO) count.
     */
    public static List<Double[]>
    getTotalesPorFecha(FragmentActivity FA, String dateFirst, String dateLast, boolean xPagar) {
        String query = "SELECT %s,SUM(%s) FROM %s  WHERE" + (xPagar ? " status = 1 AND " : "")
                + " %s >= %s AND %s>=%s GROUP BY %s ORDER BY %s ASC";
        // The nine arguments fill the placeholders in order, giving SELECT fecha,SUM(total) FROM
        // compra_pedido WHERE [status = 1 AND] dateLast >= fecha AND fecha>=dateFirst GROUP BY
        // fecha ORDER BY fecha ASC.
        final String sql = String.format(query, "fecha", "total", "compra_pedido", DatabaseUtils.sqlEscapeString(dateLast), "fecha",
                "fecha", DatabaseUtils.sqlEscapeString(dateFirst), "fecha", "fecha");

        BD_MiNegocio mibd = new BD_MiNegocio(FA);

        BD_MiNegocio.Query<List<Double[]>> queryTemplate = mibd.new Query<>();

        return queryTemplate.executeCustomSearch(new BD_MiNegocio.RequestCustomSearchObject<List<Double[]>>() {
            @NonNull
            @Override
            public List<Double[]> getObjectSQLite(@NonNull SQLiteDatabase db) {
                Cursor cursor = db.rawQuery(sql, null);
                Double[] tmpresult;

                ArrayList<Double[]> result = new ArrayList<>();

                while (cursor.moveToNext()) {
                    String fecha = cursor.getString(0);
                    double total = cursor.getDouble(1);

                    assert fecha!=null;

                    // fecha must split into at least three numeric parts. A yyyy-MM-dd value gives
                    // year, month and day; fewer parts throw ArrayIndexOutOfBoundsException, and a
                    // part that is not a number throws NumberFormatException.
                    String[] split = fecha.split("-");

                    tmpresult = new Double[4];
                    tmpresult[0] = Double.valueOf(split[0]);
                    tmpresult[1] = Double.valueOf(split[1]);
                    tmpresult[2] = Double.valueOf(split[2]);
                    tmpresult[3] = total;

                    result.add(tmpresult);
                }

                cursor.close();
                return result;
            }
        });
    }

    /**
     * Returns the quantity and amount bought per product name in the range, largest amount first,
     * optionally limited to one product category. Each entry is [quantity as int, amount as
     * double, name, 0].
     */
    public static List<Object[]>
    getTotalesPorProducto(FragmentActivity FA, String datefirst, String datelast, Long idcategoria) {
        String query;
        if (idcategoria==null) {
            query = "SELECT vp.nombre,SUM(vp.cantidad),SUM(vp.cantidad*vp.p_compra) FROM compra_producto vp " +
                    "JOIN compra_pedido v ON vp.folio=v.folio WHERE " + DatabaseUtils.sqlEscapeString(datelast) +
                    ">=v.fecha AND v.fecha>=" + DatabaseUtils.sqlEscapeString(datefirst) +
                    " GROUP BY vp.nombre ORDER BY SUM(vp.cantidad*vp.p_compra) DESC";
        } else {
            // Products are matched to producto by name. The WHERE on p.categoria drops rows with
            // no match, so the LEFT JOIN acts as an inner join here.
            query = "SELECT vp.nombre,SUM(vp.cantidad),SUM(vp.cantidad*vp.p_compra) FROM compra_producto vp " +
                    "JOIN compra_pedido v ON vp.folio=v.folio LEFT JOIN producto p ON vp.nombre=p.nombre WHERE p.categoria=" +
                    idcategoria + " AND " + DatabaseUtils.sqlEscapeString(datelast) +
                    ">=v.fecha AND v.fecha>=" + DatabaseUtils.sqlEscapeString(datefirst) +
                    " GROUP BY vp.nombre ORDER BY SUM(vp.cantidad*vp.p_compra) DESC";
        }

        BD_MiNegocio mibd = new BD_MiNegocio(FA);

        BD_MiNegocio.Query<List<Object[]>> queryTemplate = mibd.new Query<>();
        return queryTemplate.executeCustomSearch(new BD_MiNegocio.RequestCustomSearchObject<List<Object[]>>() {
            @NonNull
            @Override
            public List<Object[]> getObjectSQLite(@NonNull SQLiteDatabase db) {
                Cursor cursor = db.rawQuery(query, null);

                ArrayList<Object[]> items = new ArrayList<>();
                Object[] asDouble;

                while (cursor.moveToNext()) {
                    String nombre = cursor.getString(0);
                    // The summed quantity is cut to an int; for example, 4.5 becomes 4.
                    int cantidad = (int) cursor.getFloat(1);
                    double costo = cursor.getDouble(2);

                    asDouble = new Object[4];
                    asDouble[0] = cantidad;
                    asDouble[1] = costo;
                    asDouble[2] = nombre;
                    // The fourth slot always holds the Integer 0.
                    asDouble[3] = 0;

                    items.add(asDouble);
                }

                cursor.close();
                return items;
            }
        });
    }

    /**
     * Stores items as given, which may be null, as in getResumenProveedor; info and formaPago
     * start null, and the finders set them afterwards.
     */
    public CompraPedido(long _folio, String _fecha, float _total,
                        String _hora, int _status,
                        String _nombreProv, long _idProv, String _pagos,
                        ArrayList<CompraProducto> items) {
        this.folio = _folio;
        this.fecha = _fecha;
        this.total = _total;
        this.hora = _hora;
        this.status = _status;
        this.nombreProvedoor = _nombreProv;
        this.idProveedor = _idProv;
        this.pagos = _pagos;
        this.items = items;
    }

    public FormaPago getFormaPago() {
        return formaPago;
    }

    public void setFormaPago(FormaPago formaPago) {
        this.formaPago = formaPago;
    }

    public String getNombreProveedor() {
        return nombreProvedoor;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getFolio() {
        return folio;
    }

    public long getIdProveedor() {
        return idProveedor;
    }

    public String getFecha() {
        return fecha;
    }

    public String getHora() {
        return hora;
    }

    public float getTotal() {
        return total;
    }

    public String getPagos() {
        return pagos;
    }

    public ArrayList<CompraProducto> getItems() {
        return items;
    }

    /**
     * Overwrites the folio that the payment, update and delete methods use in their WHERE clauses.
     */
    public void _setFolio(long folio) {
        this.folio=folio;
    }

    /**
     * Appends a payment of amount pago, stamped with the current local time, and writes the new
     * pagos text to the order row. The in-memory pagos changes only if a row was updated. Returns
     * false when pagos cannot be parsed or no row matched.
     */
    public boolean registrarPago(FragmentActivity c, float pago) {
        try {
            JSONArray jsonArray = new JSONArray(pagos);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

            JSONObject jobj = new JSONObject();
            // Two payments made within the same second get the same "f", and removePago would then
            // remove both.
            jobj.put("f", dateFormat.format(Calendar.getInstance().getTime()));
            jobj.put("p", pago);
            jsonArray.put(jobj);

            ContentValues values = new ContentValues();
            values.put("pagos", jsonArray.toString());
            // Status, fecha and hora are written back with their current in-memory values; this
            // method never changes status, even when the payments reach the total.
            values.put("status", status);
            values.put("fecha", fecha);
            values.put("hora", hora);

            String whereClause = "folio=" + folio;

            BD_MiNegocio mibd = new BD_MiNegocio(c);
            boolean updated = mibd.updateRows("compra_pedido", values, whereClause) > 0;
            if (updated) {
                this.pagos = jsonArray.toString();
            }
            return updated;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Removes every payment whose "f" equals fechaPago exactly and stores the rest. When nothing
     * matches, the unchanged list is still written, and the result is true if the order row
     * exists.
     */
    public boolean removePago(FragmentActivity c, String fechaPago) {
        try {
            JSONArray jsonArray = new JSONArray(pagos);
            JSONArray jsonFiltrado = new JSONArray();

            JSONObject jsObj;
            for (int i=0; i<jsonArray.length();i++) {
                jsObj = jsonArray.getJSONObject(i);
                if (!jsObj.getString("f").equals(fechaPago))
                    jsonFiltrado.put(jsObj);
            }

            ContentValues values = new ContentValues();
            values.put("pagos", jsonFiltrado.toString());

            String whereClause = "folio=" + folio;

            BD_MiNegocio mibd = new BD_MiNegocio(c);
            boolean updated = mibd.updateRows("compra_pedido", values, whereClause) > 0;
            if (updated) {
                this.pagos = jsonFiltrado.toString();
            }
            return updated;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * A null info is stored as an empty string while the in-memory field becomes null, so after a
     * reload the two differ.
     */
    public boolean updateInfo(FragmentActivity c, String info) {
        ContentValues values = new ContentValues();
        if (info==null) values.put("info_adicional", "");
        else values.put("info_adicional", info);

        String whereClause = "folio=" + folio;

        BD_MiNegocio mibd = new BD_MiNegocio(c);
        boolean updated = mibd.updateRows("compra_pedido", values, whereClause) > 0;
        if (updated) {
            this.info = info;
        }

        return updated;
    }

    /**
     * A null method is stored as id 0, which the finders read back as no payment method.
     */
    public boolean updateFormaPago(FragmentActivity c, FormaPago formaPago) {
        ContentValues values = new ContentValues();
        if (formaPago==null) values.put("id_forma_pago", 0);
        else values.put("id_forma_pago", formaPago.getId());

        String whereClause = "folio=" + folio;

        BD_MiNegocio mibd = new BD_MiNegocio(c);
        boolean updated = mibd.updateRows("compra_pedido", values, whereClause) > 0;
        if (updated) {
            this.formaPago = formaPago;
        }

        return updated;
    }

    /**
     * Product rows are deleted before the order row, both by folio, in one transaction.
     */
    public boolean delete(Context c) {
        // Returns insertMultiple's result; the fields of this object are left unchanged after the
        // delete.
        BD_MiNegocio mibd = new BD_MiNegocio(c);

        BD_MiNegocio.Query<Boolean> queryTemplate = mibd.new Query<>();
        return queryTemplate.insertMultiple(new BD_MiNegocio.InsertMultiple() {

            @Override
            public void insert(@NonNull SQLiteDatabase db) {
                String query = "DELETE FROM compra_producto WHERE folio=" + folio;
                db.execSQL(query);

                query = "DELETE FROM compra_pedido WHERE folio=" + folio;
                db.execSQL(query);
            }
        });
    }

    /**
     * Replaces the order's product rows with the active entries of productos and sets its total to
     * newTotal, all in one insertMultiple callback. newTotal is used as given, not computed from
     * the products.
     */
    public boolean updateItemsAndTotal(FragmentActivity c, float newTotal, List<CompraProductoEdit> productos) {
        BD_MiNegocio mibd = new BD_MiNegocio(c);

        BD_MiNegocio.Query<Boolean> queryTemplate = mibd.new Query<>();
        boolean result = queryTemplate.insertMultiple(new BD_MiNegocio.InsertMultiple() {

            @Override
            public void insert(@NonNull SQLiteDatabase db) {
                // Delete first
                String query = "DELETE FROM compra_producto WHERE folio=" + folio;
                db.execSQL(query);

                // replace total
                query = "UPDATE compra_pedido SET total=" + newTotal + " WHERE folio=" + folio;
                db.execSQL(query);

                query = "INSERT INTO compra_producto (folio, nombre, cantidad, p_compra, p_venta)" +
                        " VALUES (?,?,?,?,?)";

                Object[] insertParams;
                CompraProductoEdit productoEdit;
                for (int i=0,e=productos.size(); i<e; ++i) {
                    productoEdit = productos.get(i);
                    // Inactive entries are skipped both here and in the in-memory list below, so
                    // the two stay in step.
                    if (productoEdit.isActivo()) {
                        insertParams = new Object[5];
                        insertParams[0] = folio;
                        insertParams[1] = productoEdit.getNombre();
                        insertParams[2] = productoEdit.getAddCantidad();
                        insertParams[3] = productoEdit.getPCompra();
                        insertParams[4] = productoEdit.getPVenta();

                        db.execSQL(query, insertParams);
                    }
                }
            }
        });

        // The in-memory items and total change only when insertMultiple reports success.
        if (result) {
            // The in-memory list receives the CompraProductoEdit objects themselves, not copies.
            items.clear();
            for (CompraProductoEdit producto: productos) {
                if (producto.isActivo()) items.add(producto);
            }
            this.total = newTotal;
        }

        return result;
    }

    /**
     * Returns the new folio, 0 if the order row could not be inserted, or -1 if a product row
     * failed (insertWithId then rolls the order back too). This object's folio is set to 0, not
     * to the new id, so callers must use the return value.
     */
    public long insert(FragmentActivity FA) {
        // Writes the order row, then its product rows under the new folio, using the in-memory
        // fields as they are.
        BD_MiNegocio mibd = new BD_MiNegocio(FA);
        return mibd.new Query<Long>().insertWithId(new BD_MiNegocio.InsertMultipleID() {
            @Override
            public long insertID(@NonNull SQLiteDatabase sqLiteDatabase) {

                ContentValues rowData = new ContentValues();
                rowData.put("fecha", getFecha());
                rowData.put("hora", getHora());
                rowData.put("total", getTotal());
                rowData.put("status", getStatus());
                rowData.put("pagos", getPagos());
                rowData.put("nombre_proveedor", getNombreProveedor());
                rowData.put("id_proveedor", getIdProveedor());
                rowData.put("info_adicional", getInfo());

                // A null method is stored as id 0, as updateFormaPago does.
                FormaPago formaPago = getFormaPago();
                // This local hides the field of the same name for the rest of the callback.
                long folio=0;
                if (formaPago==null) {
                    rowData.put("id_forma_pago", 0);
                } else {
                    rowData.put("id_forma_pago", formaPago.getId());
                }

                _setFolio(folio);

                folio = sqLiteDatabase.insert("compra_pedido",null, rowData);
                // SQLiteDatabase.insert returns -1 on failure; that case skips the products and
                // returns 0.
                if (folio!=-1) {
                    // Nested in insertWithId's transaction: a failing product row rolls back the
                    // order row as well.
                    sqLiteDatabase.beginTransaction();

                    // If any execSQL throws, tr stays false, so endTransaction runs without the
                    // success mark and the exception continues out of the callback.
                    boolean tr = false;
                    try {
                        String insert = "INSERT INTO compra_producto(folio,nombre,cantidad,p_compra,p_venta) VALUES (?,?,?,?,?)";

                        Object[] bindArgs;
                        for (CompraProducto item : getItems()) {
                            bindArgs = new Object[5];
                            bindArgs[0] = folio;
                            bindArgs[1] = item.getNombre();
                            bindArgs[2] = item.getAddCantidad();
                            bindArgs[3] = item.getPCompra();
                            bindArgs[4] = item.getPVenta();

                            sqLiteDatabase.execSQL(insert,bindArgs);
                        }

                        // marcar transacción exitosa solamente hasta el final
                        tr = true;
                    } finally {
                        if (tr) { sqLiteDatabase.setTransactionSuccessful(); }

                        // finalizar la transacción
                        sqLiteDatabase.endTransaction();
                    }

                    return folio;
                }

                return 0;
            }
        });
    }

    /**
     * Purchases per weekday between dateIni and dateFin: {"total": sum, "dias": [7 entries of
     * {"subtotal", "cantidad"}]}, index j being weekday j of strftime('%w'). Null if a put fails.
     */
    public static JSONObject getTotalesPorDia(FragmentActivity FA, String dateIni, String dateFin) {
        return new BD_MiNegocio(FA).new Query<JSONObject>().executeCustomSearch(new BD_MiNegocio.RequestCustomSearchObject<JSONObject>() {
            @NonNull
            @Override
            public JSONObject getObjectSQLite(@NonNull SQLiteDatabase db) {
                // Each weekday runs this query with its own bound values, in the order dateFin,
                // dateIni, weekday; strftime('%w') yields 0 for Sunday through 6 for Saturday.
                // COUNT(*) always returns one row, so moveToFirst finds it even for days with no
                // orders.
                String sql = "SELECT COUNT(*),SUM(total) FROM compra_pedido WHERE ? >= fecha AND fecha >= ? AND CAST(strftime('%w',fecha) as integer) = ?";
                JSONObject obj = new JSONObject();
                JSONArray dias = new JSONArray();
                double total = 0;
                try {
                    for (int j = 0; j < 7; j++) {
                        Cursor c = db.rawQuery(sql, new String[]{dateFin, dateIni, Integer.toString(j)});
                        c.moveToFirst();
                        total += c.getDouble(1);
                        // Each day's entry holds the summed total as subtotal and the number of
                        // orders as cantidad, both read as doubles.
                        dias.put(new JSONObject().put("subtotal", c.getDouble(1)).put("cantidad", c.getDouble(0)));
                        c.close();
                    }
                    // total is the sum of the seven subtotals.
                    return obj.put("total", total).put("dias", dias);
                } catch (JSONException e) {
                    return null;
                }
            }
        });
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in the order the Parcel constructor reads them: items as a typed list and
     * formaPago as a Parcelable that may be null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(folio);
        dest.writeString(fecha);
        dest.writeFloat(total);
        dest.writeString(hora);
        dest.writeInt(status);
        dest.writeString(nombreProvedoor);
        dest.writeLong(idProveedor);
        dest.writeString(pagos);
        dest.writeTypedList(items);
        dest.writeParcelable(formaPago, flags);
        dest.writeString(info);
    }
}
