package com.solsavel.minegocio.fragment.cotizacion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.solsavel.minegocio.Details;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.Cotizacion;
import com.solsavel.minegocio.modelo.Producto;
import com.solsavel.minegocio.modelo.Servicio;
import com.solsavel.minegocio.modelo.VentaProducto;
import com.solsavel.minegocio.view.ViewItemProductoVenta;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Quotes: create (Details 14), edit (19) and list (13). */
@RunWith(RobolectricTestRunner.class)
public class CotizacionTest {
    private Details details;
    private Fragment pantalla;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        new Producto("A1", "ARROZ", 10, 10, 15, 1, "", "[]", null).insert(ctx);
        new Producto("F1", "FRIJOL", 5, 5, 8, 1, "", "[]", null).insert(ctx);
        new Servicio("ENVIO", 20, 10, "", "[]").guardar(ctx);
    }

    private void abrir(int fragment, String tag, long folio) {
        ActivityController<Details> c = Robolectric.buildActivity(Details.class, new Intent(RuntimeEnvironment.getApplication(), Details.class)
                .putExtra("fragment", fragment).putExtra("cotizacion", folio));
        details = c.setup().get();
        ShadowLooper.idleMainLooper();
        pantalla = details.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static long cotizacion(String caduca, String cliente, VentaProducto... lineas) {
        float total = 0;
        for (VentaProducto p : lineas) total += p.subtotal;
        return new Cotizacion("2024-05-02", caduca, total, cliente, 0, "", new ArrayList<>(Arrays.asList(lineas))).insert(RuntimeEnvironment.getApplication());
    }

    private static String dias(int n) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, n);
        return new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(c.getTime());
    }

    private void elegir(AutoCompleteTextView campo, String texto) {
        campo.setText(texto);
        campo.showDropDown();
        ShadowLooper.idleMainLooper();
        ListView lista = (ListView) shadowOf(details.getApplication()).getLatestPopupWindow().getContentView();
        lista.performItemClick(lista.getChildAt(0), 0, 0);
        ShadowLooper.idleMainLooper();
    }

    private View v(int id) {
        return pantalla.requireView().findViewById(id);
    }

    private void fecha(String fecha) {
        v(R.id.txt_fecha).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        String[] f = fecha.split("-");
        picker.updateDate(Integer.parseInt(f[0]), Integer.parseInt(f[1]) - 1, Integer.parseInt(f[2]));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void aceptar() {
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private ViewItemProductoVenta fila(int i) {
        return (ViewItemProductoVenta) ((AddCotizacion) pantalla).itemsContainer.getChildAt(i);
    }

    @Test
    public void createsAQuoteWithTwoProductsAndAServiceAndReturnsItsSummary() {
        abrir(14, "AddCotizacion", 0);
        AddCotizacion add = (AddCotizacion) pantalla;
        elegir(add.productoSearch, "ARR");
        elegir(add.productoSearch, "FRI");
        v(R.id.btn_servicio_venta).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_servicios)).performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        fila(0).cantidadInput.setText("2");
        fila(1).cantidadInput.setText("1");
        fila(2).cantidadInput.setText("1");
        assertEquals("$68", add.totalView.getText().toString());
        fecha(dias(10));
        add.notasInput.setText("Entrega el lunes");
        v(R.id.btn_guardar_venta).performClick();
        aceptar();
        Intent resultado = shadowOf(details).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(details).getResultCode());
        assertTrue(resultado.getStringExtra("resumen").contains("Entrega el lunes"));
        List<Cotizacion> guardadas = Cotizacion.searchQuotes(details, null, "folio DESC");
        assertEquals(1, guardadas.size());
        assertEquals(68f, guardadas.get(0).total, 0.001f);
        assertEquals(3, guardadas.get(0).items.size());
        assertEquals(dias(10), guardadas.get(0).fechaCaducidad);
    }

    @Test
    public void editingAQuoteLoadsItsLinesAndReplacesIt() {
        long folio = cotizacion(dias(5), "LUIS", new VentaProducto("A1", "ARROZ", 2, 10, 15, 30));
        abrir(19, "AddCotizacion", folio);
        AddCotizacion add = (AddCotizacion) pantalla;
        assertEquals(1, add.itemsContainer.getChildCount());
        assertEquals("LUIS", add.clienteSearch.getText().toString());
        assertEquals(dias(5), add.fechaView.getText().toString());
        fila(0).cantidadInput.setText("4");
        v(R.id.btn_guardar_venta).performClick();
        aceptar();
        List<Cotizacion> guardadas = Cotizacion.searchQuotes(details, null, "folio DESC");
        assertEquals(1, guardadas.size());
        assertEquals(60f, guardadas.get(0).total, 0.001f);
    }

    @Test
    public void theListDropsExpiredQuotesSortsThemAndHandsOneToASale() {
        cotizacion(dias(-1), "VIEJA", new VentaProducto("A1", "ARROZ", 1, 10, 15, 15));
        long beto = cotizacion(dias(3), "BETO", new VentaProducto("A1", "ARROZ", 1, 10, 15, 15));
        long ana = cotizacion(dias(9), "ANA", new VentaProducto("F1", "FRIJOL", 2, 5, 8, 16));
        abrir(13, "ListCotizacion", 0);
        ListCotizacion lista = (ListCotizacion) pantalla;
        GridView grid = (GridView) v(R.id.grid_view_cotizaciones);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(ana, ((Cotizacion) grid.getAdapter().getItem(0)).folio);
        lista.sortDialog.show();
        lista.sortDialog.getListView().performItemClick(null, 2, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(ana, ((Cotizacion) grid.getAdapter().getItem(0)).folio);
        lista.sortDialog.show();
        lista.sortDialog.getListView().performItemClick(null, 1, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(beto, ((Cotizacion) grid.getAdapter().getItem(0)).folio);
        grid.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cotizacion_btn_share).performClick();
        aceptar();
        assertEquals(beto, shadowOf(details).getResultIntent().getLongExtra("folio_cotizacion", 0));
        assertTrue(details.isFinishing());
    }
}
