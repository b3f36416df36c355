/*
 * Models one sale and its product lines, and holds the SQL queries behind the app's sales screens
 * and reports. Instances move as JSON through the string constructor and toJson, are rendered as
 * plain-text tickets by buildTicket, and compute profit lazily in getGanancia. Instance update
 * methods write to the database first and change the matching field only when the write reports
 * success. The static methods build SQL text over the venta, venta_producto, forma_pago, cliente
 * and producto tables and pass it to a BD_MiNegocio Query, with a mapper object that turns the
 * rows into the returned value.
 */
package com.solsavel.minegocio.modelo;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;

import androidx.fragment.app.FragmentActivity;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.util.AppConfig;
import com.solsavel.minegocio.util.FormatoDecimal;
import com.solsavel.minegocio.util.ValidarInput;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ViewHelper;
import unnamed.DatePickerHelper;
import unnamed.ThrowingFactory;
import unnamed.ContentValuesHelper;

public class Venta
{
   /**
    * Immutable result returned by getResumen and getResumenConTipo; extra is a boxed Double so it
    * can be null while every other figure is a primitive.
    */
   public static class ResumenVentas {
		public final int status;
		public final double total;
		public final double ganancia;
		public final int tipo;

		public final double cantidad;
		public final double compra;
		public final double venta;
		public final Double extra;

		public ResumenVentas(int status, double total, double ganancia, int tipo, double cantidad, double compra, double venta, Double extra) {
			this.status = status;
			this.total = total;
			this.ganancia = ganancia;
			this.tipo = tipo;
			this.cantidad = cantidad;
			this.compra = compra;
			this.venta = venta;
			this.extra = extra;
		}
   }

   public long folio;
   public String fecha;
   /**
    * Cached profit: null means not computed yet. getGanancia fills it and updateProductos resets
    * it to null after replacing the product lines.
    */
   public Float ganancia;
	public float total;
	/**
	 * Raw list whose elements are cast to VentaProducto wherever it is read; updateProductos puts
	 * VentaProductoEdit elements back into it.
	 */
	public List productos;
	public String hora;
	public int status;
	public String nombreCliente;
	public int idCliente;
	/**
	 * JSON array text whose objects each carry a numeric "p"; buildTicket adds these up as the
	 * amount already paid.
	 */
	public String pagos;
	public String direccion;
	/**
	 * Stays null when the sale has no payment method; toJson and buildTicket then leave that part
	 * out.
	 */
	public FormaPago formaPago;
	public String etiqueta;

	/**
	 * Leaves ganancia, formaPago and etiqueta null, and keeps a reference to the caller's product
	 * list rather than a copy.
	 */
	public Venta(long folio, String fecha, float total, ArrayList productos, String hora, int status, String nombreCliente, int idCliente, String pagos, String direccion) {
		this.folio = folio;
		this.fecha = fecha;
		this.total = total;
		this.productos = productos;
		this.hora = hora;
		this.status = status;
		this.nombreCliente = nombreCliente;
		this.idCliente = idCliente;
		this.pagos = pagos;
		this.direccion = direccion;
   }

   /**
    * Every field keeps its default, so productos is null: getGanancia then returns null, and
    * toJson or buildTicket need productos set before they are called.
    */
   public Venta()
   {
   }


   /**
    * Reads the key layout written by toJson and narrows every double to float. A missing required
    * key throws JSONException, which is caught and printed, so the object stays only partly
    * filled: fields after the failing key keep their defaults.
    */
   public Venta(String jsonString) {
	   try {
		   JSONObject j = new JSONObject(jsonString);
		   folio = j.getLong("folio");
		   fecha = j.getString("fecha");
		   total = (float) j.getDouble("total");
		   hora = j.getString("hora");
		   status = j.getInt("status");
		   nombreCliente = j.getString("nombre_cliente");
		   idCliente = j.getInt("id_cliente");
		   pagos = j.getString("pagos");
		   direccion = j.getString("direccion");
		   // formaPago is built only when both keys exist; a single one is ignored.
		   if (j.has("idFormaPago") && j.has("nombreFormaPago")) {
			   formaPago = new FormaPago(j.getLong("idFormaPago"), j.getString("nombreFormaPago"));
		   }
		   if (j.has("etiqueta"))
			   etiqueta = j.getString("etiqueta");

		   // productos is assigned only after every header field parses, so a missing
		   // "venta_producto" array leaves it null.
		   JSONArray jsonArray = j.getJSONArray("venta_producto");
		   this.productos = new ArrayList();

		   for (int i = 0; i < jsonArray.length(); i++) {
			   JSONObject jsonObject = jsonArray.getJSONObject(i);
			   VentaProducto p = new VentaProducto(jsonObject.getString("nombre"),
					   (float) jsonObject.getDouble("cantidad_vendida"),
					   (float) jsonObject.getDouble("p_compra"),
					   (float) jsonObject.getDouble("p_venta"),
					   (float) jsonObject.getDouble("subtotal"));

			   // isNull is also true for an absent key, so tipo stays at VentaProducto's own
			   // default unless a non-null value is present.
			   if (!jsonObject.isNull("tipo"))
				   p.tipo = jsonObject.getInt("tipo");

			   productos.add(p);
		   }
	   } catch (JSONException e) {
		   e.printStackTrace();
	   }
   }

    /**
     * Returns the id produced by insertWithId for the VentaInsert batch; this object's folio is
     * not changed here.
     */
    public final long insert(FragmentActivity activity) {
	    //insert venta
	    BD_MiNegocio bdNegocio = new BD_MiNegocio(activity);
	    return bdNegocio.new Query<Long>()
			    .insertWithId(new VentaInsert(this));
    }

	/**
	 * Runs the VentaDelete batch through insertMultiple and returns its result; the fields of this
	 * object are left as they were.
	 */
	public final boolean delete(Context context) {
		BD_MiNegocio bdNegocio = new BD_MiNegocio(context);
		return  bdNegocio.new Query<Boolean>()
				  .insertMultiple(new VentaDelete(this));
	}

	/**
	 * Writes the edited lines through VentaUpdateProductos first, and only on success mirrors the
	 * change in memory. Only edits marked seleccionada stay: with three edits of which two are
	 * selected, productos ends with those two. listaProductoEdit must hold VentaProductoEdit
	 * elements and productos must be non-null.
	 */
	public final boolean updateProductos(Context context, float total, List listaProductoEdit) {
		// This is the same list object as the field, so the clear below also empties it for any
		// other holder of that list.
		List<VentaProducto> productosActuales = this.productos;
		BD_MiNegocio bdNegocio = new BD_MiNegocio(context);
		boolean update = bdNegocio.new Query<Boolean>()
		                          .insertMultiple(new VentaUpdateProductos(this, total, listaProductoEdit));
		if (update) {
			productosActuales.clear();
			for (VentaProductoEdit productoEdit : (List<VentaProductoEdit>) listaProductoEdit) {
				if (productoEdit.seleccionada)
					productosActuales.add(productoEdit);
			}
			this.total = total;
			// The old cached profit belongs to the old lines; clearing it makes the next
			// getGanancia call sum the new ones.
			ganancia = null; //reset ganancia
		}

		return update;
	}

	public final String buildTicket(Context context) {
		StringBuilder ticket = new StringBuilder();
		ticket.append(context.getString(R.string.nota_venta));
		ticket.append("\n\n");
		ticket.append(context.getString(R.string.numero_folio) + ": " + folio);
		ticket.append("\n");
		ticket.append(context.getString(R.string.fecha) + " " + fecha);
		ticket.append("\n");
		// Status 2 prints the pendiente label; any other value prints pagado.
		ticket.append("Status: " + (status == 2 ? context.getString(R.string.pendiente).toUpperCase() : context.getString(R.string.pagado).toUpperCase()));
		ticket.append("\n");
		// When a payment method is shown, a blank line follows it; without one the first separator
		// comes straight after the status line.
		if (formaPago != null) {
			ticket.append(context.getString(R.string.forma_pago) + ": " + formaPago.getNombre());
			ticket.append("\n\n");
		}

		FormatoDecimal formatoDecimal = new FormatoDecimal(AppConfig.getTipoFormato(context));
		String simboloMoneda = AppConfig.getSimboloMoneda(context);

		ticket.append("****************\n");
		// A null or blank address adds nothing, so the product lines follow the first separator
		// directly.
		if (this.direccion != null && !ValidarInput.isBlank(this.direccion)) {
			ticket.append(this.direccion);
			ticket.append("\n****************\n");
		}

		for (VentaProducto producto : (List<VentaProducto>) this.productos) {
			ticket.append(producto.nombre);
			String cantidad = formatoDecimal.format.format(producto.cantidad);
			String pVenta = formatoDecimal.format.format(producto.pVenta);
			String subtotalFormat = formatoDecimal.format.format(producto.subtotal);
			// Each line reads name, then "  #" and the quantity, then the currency symbol and unit
			// price, then " -> " and the subtotal, with every number in the FormatoDecimal format.
			ticket.append("  #" + cantidad + "  " + simboloMoneda + pVenta + " -> " + subtotalFormat);
			ticket.append("\n");
		}
		ticket.append("****************\n\n");

		ticket.append(context.getString(R.string.total_venta) + ": " + simboloMoneda + formatoDecimal.format.format(this.total));
		ticket.append("\n");

		// For pending sales the payments are summed to print the amount paid and the balance. With
		// a total of 100 and payments of 30 and 20, t is 50, so the ticket shows a paid amount of
		// -50 and a balance of 50. If pagos cannot be parsed, the exception is printed and t keeps
		// the sum reached before the failure.
		if (status == 2) {
			float t = 0;
			try {
				JSONArray jsonArray = new JSONArray(this.pagos);
				int pagosLength = jsonArray.length();

				for (int i = 0; i < pagosLength; i++) {
					JSONObject pObj = jsonArray.getJSONObject(i);
					t += (float) pObj.getDouble("p");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			ticket.append(context.getString(R.string.abonado_label) + ": -" + simboloMoneda + formatoDecimal.format.format(t));
			ticket.append("\n");
			ticket.append(context.getString(R.string.saldo_label) + ": " + simboloMoneda + formatoDecimal.format.format(this.total - t));
			ticket.append("\n");
		}

		return ticket.toString();
	}

   /**
    * Profit is the sum over all lines of subtotal minus cantidad times pCompra, the same formula
    * the SQL reports use. A line with subtotal 30, cantidad 3 and pCompra 6 adds 12. The value is
    * cached until updateProductos clears it, and it stays null while productos is null.
    */
   public final Float getGanancia()
   {
	   if (ganancia == null) {
		   List<VentaProducto> productos = this.productos;
		   if (productos != null) {
			   float ganancia = 0;
			   for (VentaProducto p : productos) {
				   ganancia += ( p.subtotal - p.cantidad * p.pCompra );
			   }
			   this.ganancia = ganancia;
		   }
	   }
	   return ganancia;
   }

   /**
    * Writes the keys that the JSON string constructor reads. formaPago, etiqueta and each line's
    * tipo are written only when non-null, matching the has and isNull checks used when reading. A
    * JSONException is printed, and whatever was built so far is returned.
    */
   public final String toJson() {
	   JSONObject o = new JSONObject();
	   try {
		   o.put("folio", folio);
		   o.put("fecha", fecha);
		   o.put("total", total);
		   o.put("hora", hora);
		   o.put("status", status);
		   o.put("nombre_cliente", nombreCliente);
		   o.put("id_cliente", idCliente);
		   o.put("pagos", pagos);
		   o.put("direccion", direccion);
		   if (formaPago != null) {
			   o.put("idFormaPago", formaPago.getId());
			   o.put("nombreFormaPago", formaPago.getNombre());
		   }

		   if (etiqueta != null)
			   o.put("etiqueta", etiqueta);

		   JSONArray array = new JSONArray();
		   for (VentaProducto p : (List<VentaProducto>) productos) {
			   JSONObject pObj = new JSONObject();
			   pObj.put("nombre", p.nombre);
			   pObj.put("p_compra", p.pCompra);
			   pObj.put("p_venta", p.pVenta);
			   pObj.put("cantidad_vendida", p.cantidad);
			   pObj.put("subtotal", p.subtotal);
			   Integer tipo = p.tipo;
			   if (tipo != null)
				   pObj.put("tipo", tipo);

			   array.put(pObj);
		   }

		   o.put("venta_producto", array);
	   } catch (JSONException e) {
		   e.printStackTrace();
	   }

	   return o.toString();
   }

	/**
	 * The database receives an empty string for a null tag, while the field itself becomes null.
	 * Success means at least one venta row with this folio was updated.
	 */
	public final boolean updateEtiqueta(Context context, String tag) {
		ContentValues d = new ContentValues();
		if (tag == null)
			d.put("etiqueta", "");
		else d.put("etiqueta", tag);

		boolean res = new BD_MiNegocio(context).updateRows("venta", d, "folio=" + folio) > 0;

		if (res)
			this.etiqueta = tag;

		return res;
	}

	/**
	 * A null payment method is stored as id 0; on success the field becomes null.
	 */
	public final boolean updateFormaPago(Context context, FormaPago tag) {
		ContentValues d = new ContentValues();
		if (tag == null)
			d.put("id_forma_pago", 0);
		else d.put("id_forma_pago", tag.getId());

		boolean res = new BD_MiNegocio(context).updateRows("venta", d, "folio=" + folio) > 0;

		if (res)
			this.formaPago = tag;

		return res;
	}

	/**
	 * Unlike the other update methods, the address is written as given, with no substitute for
	 * null.
	 */
	public final boolean updateDireccion(Context context, String direccion) {
		ContentValues d = ContentValuesHelper.contentValuesOf("direccion", direccion);
		boolean res = new BD_MiNegocio(context).updateRows("venta", d, "folio=" + folio) > 0;

		if (res)
			this.direccion = direccion;

		return res;
	}

	/**
	 * One timestamp in yyyy-MM-dd HH:mm:ss, formatted in Locale.US, is taken once and shared by
	 * the whole batch, together with one empty ContentValues handed to VentasPagadasUpdate.
	 */
	public static boolean insertAll(Context context, List ventas) {
		String fechaRegistro = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Calendar.getInstance().getTime());
		ContentValues values = new ContentValues();
		BD_MiNegocio bdNegocio = new BD_MiNegocio(context);
		return bdNegocio.new Query<Boolean>()
		                .insertMultiple(new VentasPagadasUpdate(ventas, fechaRegistro, values));
	}

	/**
	 * Both conditions keep sales with status 2 and include the given date itself. where2 matches
	 * rows by folio through a subquery on venta, so it can only find rows whose venta row still
	 * exists when it runs.
	 */
	public static boolean deleteBefore(FragmentActivity activity, String date) {
		BD_MiNegocio bdNegocio = new BD_MiNegocio(activity);
		String where = ViewHelper.concat3("fecha<='", date, "' AND status<>2");
		String where2 = ViewHelper.concat3("folio in (select folio from venta where fecha<='", date, "' AND status<>2)");
		return bdNegocio.new Query<Boolean>()
		                .insertMultiple(new VentasBeforeDelete(where2, where));
	}

	/**
	 * With the flag true, only status 1 sales are counted; with it false, every status is. concat3
	 * builds a format string whose fifteen placeholders String.format fills in order, giving
	 * per-day sums of subtotal and profit between _desde and _hasta inclusive, ordered by date
	 * ascending. Dates are compared as text, so fecha must sort as text in date order, as
	 * yyyy-MM-dd does.
	 */
	public static List getGananciaPorFecha(FragmentActivity activity, String _desde, String _hasta, boolean showGananciaCancelada) {
		String d = " v.status = 1 AND ";
		if (!showGananciaCancelada)
			d = "";

		String venta = String.format(ViewHelper.concat3("SELECT v.%s,SUM(vp.%s),SUM(vp.%s-vp.%s*vp.%s) FROM %s vp JOIN %s v ON v.%s=vp.%s WHERE",
				d,  " '%s' >= v.%s AND v.%s>='%s' GROUP BY v.%s ORDER BY v.%s ASC"),
				"fecha", "subtotal", "subtotal", "cantidad", "p_compra", "venta_producto", "venta", "folio", "folio", _hasta, "fecha", "fecha", _desde, "fecha", "fecha");
		BD_MiNegocio bdNegocio = new BD_MiNegocio(activity);
		return bdNegocio.new Query<List>()
				   .rawQueryObject(venta, new ValueChartMapper());
	}

	/**
	 * Without both bounds, the query has no WHERE and returns every sale. Each row is one product
	 * line, ordered by folio descending. The inner join leaves out sales without lines, and the
	 * LEFT JOIN keeps sales without a payment method, with a null fp.
	 */
	public static List getVentasEntre(Context activity, String date_from, String date_to) {
		String where = "";
		if (date_from != null && date_to != null)
			where = ViewHelper.concat5("WHERE '", date_from, "'<=v.fecha AND v.fecha<='", date_to, "'");

		BD_MiNegocio bdNegocio = new BD_MiNegocio(activity);
		String ventas = ViewHelper.concat3("SELECT v.folio,v.status,v.fecha,v.total,v.hora,v.nombre_cliente,v.pagos,v.direccion,v.etiqueta,vp.nombre,vp.p_compra," +
						"vp.p_venta,vp.cantidad,vp.subtotal,v.id_forma_pago,f.nombre as fp FROM venta_producto vp JOIN venta v ON vp.folio=v.folio " +
						"LEFT JOIN forma_pago f ON v.id_forma_pago=f.id_forma_pago ",
				where, " ORDER BY v.folio DESC");
		return bdNegocio.new Query<List>()
				       .rawQueryObject(ventas, new VentasEntreMapper());
	}

	/**
	 * The first branch yields one row labelled 'total' with the sum over all lines, and the second
	 * yields one row per product name. UNION ALL combines them under the final ORDER BY.
	 */
	public static List getTotalesPorProducto(FragmentActivity activity) {
		BD_MiNegocio bdNegocio = new BD_MiNegocio(activity);
		return  bdNegocio.new Query<List>()
				    .rawQueryObject("SELECT 'total',SUM(subtotal) from venta_producto " +
						 " UNION ALL SELECT nombre,SUM(subtotal) FROM venta_producto GROUP BY nombre ORDER BY SUM(subtotal) DESC",
				new GraficoABCMapper());
	}

	/**
	 * The last column tells the branches apart: 1 for per-folio sums inside the range, and 2 for
	 * every sale whose pagos text is longer than ten characters, with no date filter and zeros for
	 * status and sums.
	 */
	public static ResumenVentas getResumenConTipo(FragmentActivity activity, String from, String to) {
		BD_MiNegocio bdNegocio = new BD_MiNegocio(activity);
		String s = ViewHelper.concat5(
				"SELECT v.status,v.pagos,SUM(vp.subtotal),SUM(vp.subtotal-vp.cantidad*vp.p_compra),1 FROM venta_producto vp " +
						"JOIN venta v ON v.folio=vp.folio WHERE '",
				to, "'>= v.fecha AND v.fecha >= '", from, "' GROUP BY v.folio UNION ALL SELECT 0,pagos,0,0,2 FROM venta WHERE LENGTH(pagos)>10");
		return bdNegocio.new Query<ResumenVentas>()
				              .rawQueryObject(s, new ResumenPeriodoMapper(from, to));
	}

	/**
	 * One row per folio within the inclusive range, holding status, pagos, the sales sum and the
	 * profit sum, newest folio first.
	 */
	public static ResumenVentas getResumen(FragmentActivity activity, String _desde, String _hasta) {
		BD_MiNegocio bdNegocio = new BD_MiNegocio(activity);
		String q1 = ViewHelper.concat5("SELECT v.status,v.pagos,SUM(vp.subtotal),SUM(vp.subtotal-vp.cantidad*vp.p_compra) FROM " +
						"venta_producto vp JOIN venta v ON v.folio=vp.folio WHERE '",
				_hasta, "'>= v.fecha AND v.fecha >= '", _desde, "' GROUP BY v.folio ORDER BY v.folio DESC");
		return bdNegocio.new Query<ResumenVentas>()
				          .rawQueryObject(q1, new ResumenVentasMapper());
	}

	/**
	 * The inner join with cliente on c.folio drops sales whose id_cliente has no cliente row. The
	 * rest are grouped per client and ranked by profit, keeping the top 100.
	 */
	public static List getTopClientes(FragmentActivity activity, String _desde, String _hasta) {
		BD_MiNegocio bdNegocio = new BD_MiNegocio(activity);
		String clientes = ViewHelper.concat5("SELECT v.nombre_cliente,c.alias,SUM(vp.subtotal-vp.cantidad*vp.p_compra),SUM(vp.subtotal) FROM venta_producto vp " +
						"JOIN venta v ON vp.folio=v.folio JOIN cliente c ON v.id_cliente=c.folio " +
						"WHERE '",
				_hasta, "'>=v.fecha AND v.fecha>='", _desde, "' GROUP BY v.id_cliente ORDER BY SUM(vp.subtotal-vp.cantidad*vp.p_compra) DESC LIMIT 100");
		return bdNegocio.new Query<List>()
         				 .rawQueryObject(clientes, new TopClienteMapper());
	}

	/**
	 * Only lines with tipo 1 count. The join to producto by name drops lines whose name has no
	 * product row. Both branches build the same query, and the category branch adds a p.categoria
	 * condition. The top 50 are ranked by the ganancia alias.
	 */
	public static ArrayList getProductosPorGanancia(FragmentActivity activity, String _desde, String _hasta, Long categoria) {
		String clientes;
		if (categoria == null)
			clientes = ViewHelper.appendAll(ViewHelper.buildConcat5("SELECT vp.nombre,SUM(vp.subtotal-vp.cantidad*vp.p_compra) " +
							"as ganancia,SUM(vp.subtotal) as vent,p.key FROM venta_producto vp " +
							"JOIN venta v ON vp.folio=v.folio " +
							"JOIN producto p ON vp.nombre=p.nombre " +
							"WHERE vp.tipo=", String.valueOf(1), " AND '",
					_hasta, "'>=v.fecha AND v.fecha>='"), _desde, "' GROUP BY vp.nombre ORDER BY ",
					"ganancia", " DESC LIMIT 50");
		else {
			StringBuilder query = ViewHelper.buildConcat5("SELECT vp.nombre,SUM(vp.subtotal-vp.cantidad*vp.p_compra) " +
					"as ganancia,SUM(vp.subtotal) as vent,p.key FROM venta_producto vp " +
					"JOIN venta v ON vp.folio=v.folio " +
					"JOIN producto p ON vp.nombre=p.nombre " +
					"WHERE p.categoria=", String.valueOf(categoria), " AND vp.tipo=", String.valueOf(1), " AND '");
			ViewHelper.appendFour(query, _hasta, "'>=v.fecha AND v.fecha>='", _desde, "' GROUP BY vp.nombre ORDER BY ");
			clientes = ViewHelper.appendAll(query, "ganancia", " DESC LIMIT 50");
		}

		BD_MiNegocio bdNegocio = new BD_MiNegocio(activity);
		return bdNegocio.new Query<ArrayList>()
                       .rawQueryObject(clientes, new TopProductoMapper());
	}

	/**
	 * sqlEscapeString quotes the product name itself, so the surrounding text adds no quotes for
	 * it. Rows have the same fecha, sales and profit shape as getGananciaPorFecha, so they share
	 * ValueChartMapper.
	 */
	public static List getHistorialProducto(FragmentActivity activity, String producto, String fecha_desde, String fecha_hasta) {
		String history = ViewHelper.appendAll(ViewHelper.buildConcat5("SELECT v.fecha,SUM(vp.subtotal),SUM(vp.subtotal-vp.cantidad*vp.p_compra) " +
						"FROM venta_producto vp JOIN venta v ON vp.folio=v.folio " +
						"WHERE vp.nombre = ", DatabaseUtils.sqlEscapeString(producto), " AND '", fecha_hasta, "'>= v.fecha AND v.fecha >='"),
				fecha_desde, "' GROUP BY v.fecha ORDER BY v.fecha ASC");
		BD_MiNegocio bdNegocio = new BD_MiNegocio(activity);
		return bdNegocio.new Query<List>()
                       .rawQueryObject(history, new ValueChartMapper());
	}

	/**
	 * In the category branch the producto join is a LEFT JOIN, but the p.categoria condition in
	 * WHERE still leaves out lines with no matching product row.
	 */
	public static List getProductosMasVendidos(FragmentActivity activity, String _desde, String _hasta, Long categoria) {
		String products;
		if (categoria == null)
			products = ViewHelper.appendAll(ViewHelper.buildConcat5("SELECT vp.nombre,SUM(vp.cantidad),SUM(vp.subtotal) " +
							"FROM venta_producto vp JOIN venta v ON vp.folio=v.folio WHERE vp.tipo=", String.valueOf(1), " AND '",
					_hasta, "'>=v.fecha AND v.fecha>='"), _desde,
					"' GROUP BY vp.nombre ORDER BY SUM(vp.subtotal) DESC");
		else
			products = ViewHelper.appendAll(ViewHelper.buildConcat5("SELECT vp.nombre,SUM(vp.cantidad),SUM(vp.subtotal) " +
							"FROM venta_producto vp JOIN venta v ON vp.folio=v.folio " +
							"LEFT JOIN producto p ON vp.nombre = p.nombre WHERE vp.tipo=",
					String.valueOf(1), " AND p.categoria=", String.valueOf(categoria), " AND '"), _hasta,
					"'>=v.fecha AND v.fecha>='", _desde, "' GROUP BY vp.nombre ORDER BY SUM(vp.subtotal) DESC");

		BD_MiNegocio bdNegocio = new BD_MiNegocio(activity);
		return bdNegocio.new Query<List>()
                       .rawQueryObject(products, new ProductosPorDiaMapper());
	}

	/**
	 * Three queries write into one shared map through their own mappers: the client's sales, the
	 * per-product totals, and per-day sales and profit limited to the 30 latest dates. Each query
	 * uses a new BD_MiNegocio, and all date bounds are inclusive.
	 */
	public static HashMap getVentasCliente(FragmentActivity activity, long id_cliente, String fecha_desde, String fecha_hasta) {
		HashMap hashMap = new HashMap();
		String ventas = ViewHelper.appendAll(ViewHelper.buildConcat5("SELECT v.folio,v.fecha,v.total,v.hora,v.status,v.nombre_cliente,v.id_cliente,v.pagos,v.direccion,v.etiqueta,v.id_forma_pago,f.nombre " +
	                                                                    "FROM venta v LEFT JOIN forma_pago f ON v.id_forma_pago=f.id_forma_pago " +
	                                                                    "WHERE v.id_cliente=", String.valueOf(id_cliente), " AND '", fecha_desde, "'<=v.fecha AND v.fecha<='"),
				                       fecha_hasta, "' ORDER BY v.folio DESC");
		BD_MiNegocio bdNegocio = new BD_MiNegocio(activity);
		bdNegocio.new Query<HashMap>()
               .rawQueryObject(ventas, new ClienteVentasMapper(hashMap));


		String productos = ViewHelper.appendAll(new StringBuilder().append("SELECT vp.nombre,SUM(vp.cantidad),SUM(vp.subtotal) " +
	                                                                       "FROM venta_producto vp JOIN venta v ON vp.folio=v.folio " +
	                                                                       "WHERE v.id_cliente=").append(id_cliente).append(" AND '").append(fecha_desde),
	                                      "'<=v.fecha AND v.fecha<='", fecha_hasta, "' GROUP BY vp.nombre ORDER BY SUM(vp.subtotal) DESC");
		bdNegocio = new BD_MiNegocio(activity);
		bdNegocio.new Query<HashMap>()
				.rawQueryObject(productos, new ClienteProductosMapper(hashMap));

		String ganancias = ViewHelper.appendAll(new StringBuilder().append("SELECT v.fecha,SUM(vp.subtotal),SUM(vp.subtotal-vp.cantidad*vp.p_compra) " +
	                                                                      "FROM venta_producto vp JOIN venta v ON vp.folio=v.folio " +
	                                                                      "WHERE v.id_cliente = ").append(id_cliente).append(" AND '").append(fecha_desde),
			                              "'<=v.fecha AND v.fecha<='", fecha_hasta, "' GROUP BY v.fecha ORDER BY v.fecha DESC LIMIT 30");
		bdNegocio = new BD_MiNegocio(activity);
		bdNegocio.new Query<HashMap>()
				       .rawQueryObject(ganancias, new ClienteVentasDiaMapper(hashMap));


		return hashMap;
	}

	/**
	 * Hands the column name and folio to VentasWeekdaySearch and returns whatever
	 * executeCustomSearch produces.
	 */
	public static JSONObject getJsonByFolio(FragmentActivity activity, String folio, String column) {
		BD_MiNegocio bdNegocio = new BD_MiNegocio(activity);
		return  bdNegocio.new Query<JSONObject>()
						      .executeCustomSearch(new VentasWeekdaySearch(column, folio));
	}

	/**
	 * A non-null fecha takes precedence over statuses. condicion is appended raw after either
	 * filter and is dropped when neither applies, since the query then has no WHERE. orderBy is a
	 * column of v, so "folio" gives ORDER BY v.folio DESC.
	 */
	public static List getVentasFecha(Context activity, String fecha, boolean statuses, String orderBy, String condicion)
	{
		BD_MiNegocio bdNegocio = new BD_MiNegocio(activity);
		String where = "";
		if (condicion == null)
			condicion = "";
		if (fecha != null)
			where = ViewHelper.concat4("WHERE v.fecha='", fecha, "' ", condicion);
		else if (statuses)
			where = "WHERE v.status=2 " + condicion;

		String venta = ViewHelper.concat5("SELECT v.folio,v.fecha,v.total,v.hora,v.status,v.nombre_cliente,v.id_cliente,v.pagos,v.direccion,v.etiqueta," +
					"vp.nombre,vp.p_compra,vp.p_venta,vp.cantidad,vp.subtotal,vp.tipo,v.id_forma_pago,f.nombre as fp FROM venta_producto vp " +
					"JOIN venta v ON vp.folio=v.folio LEFT JOIN forma_pago f ON v.id_forma_pago=f.id_forma_pago ",
				where, " ORDER BY v.", orderBy, " DESC");
		return bdNegocio.new Query<List>()
                       .rawQueryObject(venta, new ThrowingFactory(18));
	}

	/**
	 * The "filtro" key must be present, because its Integer is unboxed into an int. The default
	 * case leaves both the filter and the order empty, so every product line comes back in
	 * database order.
	 */
	public static List getVentasFiltro(Context context, ContentValues filtro) {
		String selection = "";
		String orderBy = "ORDER BY v.folio DESC";
		int theFilter = filtro.getAsInteger("filtro");
		switch (theFilter) {
			case 32: // forma de pago
				selection = "WHERE v.id_forma_pago = " + filtro.getAsLong("id_forma_pago");
				orderBy = "ORDER BY v.folio DESC LIMIT 600"; //limit
				break;
			case 30: // folio
				selection = "WHERE v.folio = " + filtro.getAsLong("folio");
				orderBy = "";
				break;
			case 31: // cliente
				selection = "WHERE v.id_cliente = " + filtro.getAsInteger("id_cliente");
				break;
			case 33: // direccion
				// The text is wrapped in % for a substring match and then escaped as a whole, so
				// quotes inside info do not end the literal.
				String v = "%" + filtro.getAsString("info") + "%";
				String orWhere = "WHERE lower(v.direccion) like " + DatabaseUtils.sqlEscapeString(v);
				selection = orWhere;
				break;
			case 34: // etiqueta
				selection = ViewHelper.concat2("WHERE v.etiqueta = ", DatabaseUtils.sqlEscapeString(filtro.getAsString("etiqueta")));
				orderBy = "ORDER BY v.folio DESC LIMIT 600"; //limit
				break;
			default:
				orderBy = "";
		}

		// The space between selection and orderBy keeps them apart even when the folio filter
		// clears orderBy.
		String n = ViewHelper.concat4("SELECT v.folio,v.fecha,v.total,v.hora,v.status,v.nombre_cliente,v.id_cliente,v.pagos,v.direccion,v.etiqueta," +
				"vp.nombre,vp.p_compra,vp.p_venta,vp.cantidad,vp.subtotal,vp.tipo,v.id_forma_pago,f.nombre as fp FROM venta_producto vp JOIN venta v ON vp.folio=v.folio LEFT JOIN forma_pago f ON v.id_forma_pago=f.id_forma_pago ",
				selection, " ", orderBy);
		BD_MiNegocio bdNegocio = new BD_MiNegocio(context);
		return  bdNegocio.new Query<List>()
                       .rawQueryObject(n, new ThrowingFactory(18));
	}

	/**
	 * The cutoff is two calendar months back from now, formatted as yyyy-MM-dd and compared with a
	 * strict >. The limit of 400 counts product lines, so fewer than 400 sales may come back.
	 */
	public static List getVentasRecientes(Context context) {
		BD_MiNegocio bdNegocio = new BD_MiNegocio(context);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		Calendar d = Calendar.getInstance();
		d.add(Calendar.MONTH, -2);
		String v = ViewHelper.concat3("SELECT v.folio,v.fecha,v.total,v.hora,v.status,v.nombre_cliente,v.id_cliente,v.pagos,v.direccion,v.etiqueta," +
				"vp.nombre,vp.p_compra,vp.p_venta,vp.cantidad,vp.subtotal,vp.tipo,v.id_forma_pago,f.nombre as fp FROM venta_producto vp JOIN venta v ON vp.folio=v.folio LEFT JOIN forma_pago f ON v.id_forma_pago=f.id_forma_pago WHERE v.fecha>'", format.format(d.getTime()), "' ORDER BY v.folio DESC LIMIT 400");
		return  bdNegocio.new Query<List>()
                       .rawQueryObject(v, new ThrowingFactory(18));
	}


	/**
	 * Matches the search text anywhere in the raw pagos JSON. Only venta columns are read, so no
	 * product lines are loaded.
	 */
	public static List getVentasPorPago(FragmentActivity activity, String concepto) {
		String v = "pagos LIKE " + DatabaseUtils.sqlEscapeString("%" + concepto + "%");
		BD_MiNegocio bdNegocio = new BD_MiNegocio(activity);
		return bdNegocio.new Query<List>()
				       .querySingleObject("venta", new String[]{"folio", "fecha", "total", "hora", "status", "nombre_cliente", "id_cliente", "pagos", "direccion"}, v, null, null, new VentasPorPagoMapper());
	}

	/**
	 * Both queries fill one map. The first sums the tipo 1 lines of the product in the range into
	 * a single row, whose SUMs are NULL when nothing matches. The second splits the same lines per
	 * client, leaves out id_cliente 0 and clients without a cliente row, and keeps the top 120 by
	 * sales.
	 */
	public static HashMap getResumenProducto(FragmentActivity activity, String producto, String _desde, String _hasta) {
		HashMap hashMap = new HashMap();
		String productos = ViewHelper.appendAll(ViewHelper.buildConcat5("SELECT SUM(vp.cantidad),SUM(vp.subtotal),SUM(vp.subtotal-vp.cantidad*vp.p_compra) " +
						"FROM venta_producto vp JOIN venta v ON vp.folio=v.folio WHERE vp.tipo=", String.valueOf(1), " AND vp.nombre=", DatabaseUtils.sqlEscapeString(producto), " AND '"), _hasta,
				"'>=v.fecha AND v.fecha>='", _desde, "'");
		BD_MiNegocio bdNegocio = new BD_MiNegocio(activity);
		bdNegocio.new Query<HashMap>()
                       .rawQueryObject(productos, new ResumenProductoMapper(hashMap));

		String clientes = ViewHelper.appendAll(ViewHelper.buildConcat5("SELECT SUM(vp.cantidad),SUM(vp.subtotal),SUM(vp.subtotal-vp.cantidad*vp.p_compra),v.nombre_cliente,c.alias " +
	                                                                    "FROM venta_producto vp JOIN venta v ON vp.folio=v.folio JOIN cliente c ON v.id_cliente=c.folio " +
	                                                                    "WHERE vp.tipo=", String.valueOf(1), " AND vp.nombre=", DatabaseUtils.sqlEscapeString(producto), " AND v.id_cliente<>0 AND '"),
			                                   _hasta, "'>=v.fecha AND v.fecha>='", _desde, "' GROUP BY v.id_cliente ORDER BY SUM(vp.subtotal) DESC LIMIT 120");
		bdNegocio = new BD_MiNegocio(activity);
		bdNegocio.new Query<HashMap>()
                       .rawQueryObject(clientes, new ProductoClientesMapper(hashMap));

		return hashMap;
	}
}
