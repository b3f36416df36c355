/*
 * Exercises the sales history screen: listing, filtering by folio or date range, CSV export,
 * editing a sale's quantities, tagging and deleting. Each test starts from two sales for today,
 * inserted by `setUp` before the activity's lifecycle runs. Those sales are ARROZ (2 × 15) and
 * FRIJOL (1 × 8), and their folios are kept in `arroz` and `frijol`. Options in list dialogs are
 * chosen by position through `elegir`. Stored state is verified through `porFolio`, which queries
 * `Venta` directly.
 */
package com.solsavel.minegocio.fragment.ventas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.solsavel.minegocio.Details;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.Venta;
import com.solsavel.minegocio.modelo.VentaProducto;
import com.solsavel.minegocio.view.ViewItemProductoVentaSimple;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** The sales history (Details fragment 3). */
@RunWith(RobolectricTestRunner.class)
public class BuscarVentaTest {
    private Details details;
    private BuscarVenta historial;
    private ListView lista;
    private long arroz, frijol;
    /**
     * `Locale.US` keeps the date digits ASCII whatever the default locale is, so the string
     * matches the stored dates and the range label.
     */
    private final String hoy = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime());

    /**
     * Inserts a one-line sale whose line total and sale total are both quantity × price. For
     * example, ARROZ 2 × 15 gives 30. The returned value is the folio that tests filter and
     * compare by.
     */
    private long venta(String nombre, float cantidad, float precio) {
        return new Venta(0, hoy, cantidad * precio, new ArrayList<>(Arrays.asList(new VentaProducto("K", nombre, cantidad, 1, precio, cantidad * precio))), "10:00", 1, "", 0, "[]", "").insert(details);
    }

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // `get()` creates the activity without running `setup()`. The sales are inserted first
        // through it, so the fragment's first load already lists both.
        ActivityController<Details> pantalla = Robolectric.buildActivity(Details.class, new Intent(RuntimeEnvironment.getApplication(), Details.class).putExtra("fragment", 3));
        details = pantalla.get();
        arroz = venta("ARROZ", 2, 15);
        frijol = venta("FRIJOL", 1, 8);
        pantalla.setup();
        ShadowLooper.idleMainLooper();
        historial = (BuscarVenta) details.getSupportFragmentManager().findFragmentByTag("BuscarVenta");
        lista = historial.requireView().findViewById(R.id.list_ventas);
    }

    /**
     * The dialog may be either the AndroidX or the platform `AlertDialog`, and each has its own
     * `getListView`. The looper is idled so any dialog or reload that the choice triggers appears
     * before the next step.
     */
    private void elegir(int posicion) {
        Dialog d = ShadowDialog.getLatestDialog();
        (d instanceof AlertDialog ? ((AlertDialog) d).getListView() : ((android.app.AlertDialog) d).getListView()).performItemClick(null, posicion, 0);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Builds the same kind of filter the screen uses, with "filtro" set to 30 plus a folio. After
     * a deletion, this call returns null, which the delete test asserts.
     */
    private List<Venta> porFolio(long folio) {
        ContentValues filtro = new ContentValues();
        filtro.put("filtro", 30);
        filtro.put("folio", folio);
        return Venta.getVentasFiltro(details, filtro);
    }

    @Test
    public void listsRecentSalesAndFindsOneByFolio() {
        assertEquals(2, lista.getAdapter().getCount());
        historial.requireView().findViewById(R.id.btn_filtro_venta).performClick();
        // Option 1 of the filter menu asks for a folio. The ARROZ folio is typed, so only that
        // sale remains and the label shows it.
        elegir(1);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edittext_desc)).setText(String.valueOf(arroz));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals(arroz, ((Venta) lista.getAdapter().getItem(0)).folio);
        assertEquals(details.getString(R.string.label_folio_venta) + " " + arroz, historial.filtroView.getText().toString());
    }

    @Test
    public void aDateRangeListsTheSalesBetweenBothDatesAndTheListIsExportedAsCsv() {
        historial.requireView().findViewById(R.id.btn_menu_venta).performClick();
        // Option 1 of the menu opens two date pickers in turn, for the start and the end.
        // Accepting each with its default date (today) gives the range "hoy - hoy", which covers
        // both sales.
        elegir(1);
        for (int i = 0; i < 2; i++) {
            ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertEquals(hoy + " - " + hoy, historial.filtroView.getText().toString());
        assertEquals(2, lista.getAdapter().getCount());
        // Export writes into the app's external Documents directory and needs mounted storage.
        // Option 0 then writes the visible list to a CSV named after the `ventas` string.
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        historial.requireView().findViewById(R.id.btn_menu_venta).performClick();
        elegir(0);
        File csv = new File(details.getExternalFilesDir(android.os.Environment.DIRECTORY_DOCUMENTS), details.getString(R.string.ventas) + ".csv");
        assertTrue(csv.length() > 0);
    }

    @Test
    public void aSaleIsEditedTaggedAndDeleted() {
        // Position 1 holds ARROZ and position 0 holds FRIJOL, as the folio checks below confirm.
        // Option 0 opens the edit modal.
        lista.performItemClick(null, 1, 0);
        elegir(0);
        ViewItemProductoVentaSimple linea = (ViewItemProductoVentaSimple) historial.editModal.itemsContainer.getChildAt(0);
        linea.quantityEdit.setText("3");
        historial.editModal.confirmButton.performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Venta editada = porFolio(arroz).get(0);
        // The quantity changes from 2 to 3 at price 15, so the sale total is recomputed to 3 × 15
        // = 45.
        assertEquals(45f, editada.total, 0.001f);
        assertEquals(3f, ((VentaProducto) editada.productos.get(0)).cantidad, 0.001f);
        lista.performItemClick(null, 1, 0);
        elegir(1);
        historial.etiquetaModal.addButton.performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edittext_desc)).setText("mayoreo");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // The tag typed as "mayoreo" is stored uppercased.
        assertEquals("MAYOREO", porFolio(arroz).get(0).etiqueta);
        lista.performItemClick(null, 0, 0);
        // Option 3 deletes FRIJOL after confirmation. One sale is left, and the screen shows the
        // `mensaje_borrado` toast.
        elegir(3);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(porFolio(frijol));
        assertEquals(1, lista.getAdapter().getCount());
        assertEquals(details.getString(R.string.mensaje_borrado), ShadowToast.getTextOfLatestToast());
    }
}
