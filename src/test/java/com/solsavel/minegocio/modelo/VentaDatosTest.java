/*
 * Checks how Venta writes a sale with its lines, reads it back by folio with total and profit,
 * adds it into a date-range summary, and purges old records. The venta and compra helpers insert
 * rows with one fixed time and no client, and porFolio reads a sale back through filter 30,
 * returning null when nothing matches.
 */
package com.solsavel.minegocio.modelo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** The sale rules the jobs rest on, through BD_MiNegocio and Venta. */
@RunWith(RobolectricTestRunner.class)
public class VentaDatosTest {
    private FragmentActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).create().get();
    }

    /**
     * Builds the sale total from the line subtotals so it always agrees with its lines, and
     * returns the new folio.
     */
    private long venta(String fecha, int status, VentaProducto... lineas) {
        float total = 0;
        for (VentaProducto p : lineas) total += p.subtotal;
        return new Venta(0, fecha, total, new ArrayList<>(Arrays.asList(lineas)), "10:00", status, "", 0, "[]", "").insert(activity);
    }

    private long compra(String fecha, int status) {
        // One purchase line worth 2, enough for the purge to have a row to keep or remove.
        return new CompraPedido(0, fecha, 2, "10:00", status, "", 0, "[]", new ArrayList<>(Arrays.asList(new CompraProducto("", "A", 1, 2, 2)))).insert(activity);
    }

    private List<Venta> porFolio(long folio) {
        ContentValues filtro = new ContentValues();
        // Filter 30 selects by the folio given.
        filtro.put("filtro", 30);
        filtro.put("folio", folio);
        return Venta.getVentasFiltro(activity, filtro);
    }

    @Test
    public void aSaleAndItsLinesAreSavedAndReadBackWithTotals() {
        long folio = venta("2024-05-02", 1, new VentaProducto("ARROZ", 2, 10, 15, 30), new VentaProducto("FRIJOL", 1, 5, 8, 8));
        List<Venta> ventas = porFolio(folio);
        assertEquals(1, ventas.size());
        Venta v = ventas.get(0);
        assertEquals(38f, v.total, 0.001f);
        assertEquals(2, v.productos.size());
        // Profit is 38 - (2 x 10 + 1 x 5) = 13, sale total less purchase cost.
        assertEquals(13f, v.getGanancia(), 0.001f);
        // The May 2024 summary counts the sale made on May 2.
        assertEquals(38.0, Venta.getResumen(activity, "2024-05-01", "2024-05-31").venta, 0.001);
    }

    @Test
    public void theWeeklyPurgeRemovesSalesOlderThan13MonthsExceptUnpaidOnes() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Calendar c = Calendar.getInstance();
        // Sales dated 14 months back fall before the 13-month cutoff used below.
        c.add(Calendar.MONTH, -14);
        String vieja = f.format(c.getTime());
        long pagada = venta(vieja, 1, new VentaProducto("A", 1, 1, 2, 2));
        long porCobrar = venta(vieja, 2, new VentaProducto("B", 1, 1, 2, 2));
        long reciente = venta(f.format(Calendar.getInstance().getTime()), 1, new VentaProducto("C", 1, 1, 2, 2));
        long compraPagada = compra(vieja, CompraPedido.PAGADO), compraPorPagar = compra(vieja, CompraPedido.POR_PAGAR);
        c = Calendar.getInstance();
        c.add(Calendar.MONTH, -13);
        assertTrue(Venta.deleteBefore(activity, f.format(c.getTime())));
        // The paid old sale is removed, while the unpaid old one and today's sale remain.
        assertNull(porFolio(pagada));
        assertNotNull(porFolio(porCobrar));
        assertNotNull(porFolio(reciente));
        CompraPedido.deleteBefore(activity, f.format(c.getTime()));
        assertTrue(CompraPedido.findByFiltro(activity, CompraPedido.FILTRO_FOLIO, compraPagada).isEmpty());
        // Purchases follow the same rule: the paid old order goes and the one still to pay stays.
        assertEquals(1, CompraPedido.findByFiltro(activity, CompraPedido.FILTRO_FOLIO, compraPorPagar).size());
    }

}
