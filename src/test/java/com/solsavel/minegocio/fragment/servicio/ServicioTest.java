/*
 * Drives the services screen end to end under Robolectric, starting from the Main drawer and
 * following each started Details activity. Tests share the `main` and `list` fields, which
 * `openFromDrawer` sets, so each test calls it before touching them. Dialogs are reached through
 * `ShadowDialog.getLatestDialog`, so each helper acts on whichever dialog the previous click
 * opened. Results are checked both on the screen and by reading `Servicio` back from storage.
 */
package com.solsavel.minegocio.fragment.servicio;

import static com.solsavel.minegocio.fragment.cliente.ClientesTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.solsavel.minegocio.Details;
import com.solsavel.minegocio.Main;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.Servicio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Services (drawer nav_service, Details 20 and 21). */
@RunWith(RobolectricTestRunner.class)
public class ServicioTest {
    Main main;
    ListServicio list;

    /**
     * AsyncTasks run inline on the calling thread, so data loads finish before the looper is
     * idled. Idling the main looper lets the fragment transaction commit before the fragment is
     * looked up by its tag.
     */
    private void openFromDrawer() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        main = Robolectric.buildActivity(Main.class).setup().get();
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_service));
        ShadowLooper.idleMainLooper();
        list = (ListServicio) main.getSupportFragmentManager().findFragmentByTag("ListServicio");
    }

    @Test
    public void createsAServiceWithAnExpense() {
        openFromDrawer();
        list.requireView().findViewById(R.id.servicio_list_fab).performClick();
        // The intent that the FAB click started is replayed into a real Details activity, because
        // Robolectric only records started activities and does not launch them.
        Details details = Robolectric.buildActivity(Details.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        ((TextView) details.findViewById(R.id.nombre_servicio)).setText("corte");
        // The first save attempt has a name but no cost, so the expected outcome is the
        // `costo_vacio` toast rather than a stored service.
        shadowOf(details).clickMenuItem(30);
        assertEquals(main.getString(R.string.costo_vacio), ShadowToast.getTextOfLatestToast());
        ((TextView) details.findViewById(R.id.costo_servicio)).setText("100");
        ((TextView) details.findViewById(R.id.ganancia_servicio)).setText("50");
        details.findViewById(R.id.g_asociar).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.input)).setText("20");
        d.findViewById(R.id.accept).performClick();
        shadowOf(details).clickMenuItem(30);
        // The lookup uses "CORTE" although "corte" was typed, so the stored name is uppercased.
        // The asserts below show the price equals cost plus profit: 100 + 50 = 150.
        Servicio s = Servicio.findByNombre(main, "CORTE");
        assertEquals(150f, s.getPrecio(), 0);
        assertEquals(100f, s.getCosto(), 0);
        assertEquals("[20]", s.getPreciosVentaJson());
        // The Details result is not routed back to the fragment automatically, so the test
        // delivers it by hand with request code 4. The grid then reloads and shows the new
        // service.
        list.onActivityResult(4, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((GridView) list.requireView().findViewById(R.id.servicio_list_gridview)).getAdapter().getCount());
    }

    @Test
    public void opensAServiceEditsItsFieldsAndUnitsAndDeletesIt() {
        // The service is saved before the drawer opens, so the list's first load already contains
        // it at grid position 0.
        new Servicio("CORTE", 100, 50, "", "[20]").guardar(org.robolectric.RuntimeEnvironment.getApplication());
        openFromDrawer();
        ((GridView) list.requireView().findViewById(R.id.servicio_list_gridview)).performItemClick(null, 0, 0);
        Details details = Robolectric.buildActivity(Details.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        edit(details, R.id.servicio_detalle_ib_editar_nombre, "corte dama");
        edit(details, R.id.servicio_detalle_ib_editar_compr, "Lavado incluido");
        // These edits are checked below: the `montovend` value 180 becomes the price and the
        // `unidades` value 90 becomes the cost.
        edit(details, R.id.servicio_detalle_ib_editar_montovend, "180");
        edit(details, R.id.servicio_detalle_ib_editar_unidades, "90");
        assertEquals("CORTE DAMA", ((TextView) details.findViewById(R.id.servicio_detalle_tv_nombre)).getText().toString());
        details.findViewById(R.id.servicio_detalle_serviceps_ib_add).performClick();
        amount("30");
        ViewGroup units = details.findViewById(R.id.servicio_detalle_ll_serviceps);
        // There are two rows: the seeded 20 and the 30 just added.
        assertEquals(2, units.getChildCount());
        units.getChildAt(0).findViewById(R.id.servicio_layout_unidadesvend_ib_edit).performClick();
        amount("25");
        // Row 0 was changed to 25 and row 1 (the 30) is deleted after confirmation. That leaves
        // the JSON "[25]".
        units.getChildAt(1).findViewById(R.id.servicio_layout_unidadesvend_ib_del).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        Servicio s = Servicio.findByNombre(main, "CORTE DAMA");
        assertEquals("Lavado incluido", s.getDescripcion());
        assertEquals(180f, s.getPrecio(), 0);
        assertEquals(90f, s.getCosto(), 0);
        assertEquals("[25]", s.getPreciosVentaJson());
        // Menu item 30 with a confirmed dialog now removes the service and finishes the screen,
        // which empties the stored list.
        shadowOf(details).clickMenuItem(30);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(details.isFinishing());
        assertTrue(Servicio.listar(main).isEmpty());
    }

    /**
     * Opens the edit dialog for one field, types into its `edittext_desc` box and confirms with
     * `btn_ok`.
     */
    private static void edit(Details details, int button, String text) {
        details.findViewById(button).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.edittext_desc)).setText(text);
        d.findViewById(R.id.btn_ok).performClick();
    }

    /**
     * Fills the amount box of the dialog already open and presses its add button. The caller must
     * click the button that opens that dialog first.
     */
    private static void amount(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.caja_dialog_editar_efectivo_et_monto_cor)).setText(text);
        d.findViewById(R.id.caja_dialog_editar_efectivo_btn_add_cor).performClick();
    }
}
