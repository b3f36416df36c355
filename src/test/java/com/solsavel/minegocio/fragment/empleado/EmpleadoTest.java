/*
 * Drives the employee screens of Main and Details through Robolectric and checks each UI action
 * against what the database holds afterwards. The @Before step opens the employee list from the
 * drawer and keeps that fragment in list, which add and every test use. The detail test follows a
 * grid click into a Details activity built from the intent Main started. AsyncTask work runs
 * inline and the main looper is drained after actions, so assertions can read results at once.
 */
package com.solsavel.minegocio.fragment.empleado;

import static com.solsavel.minegocio.fragment.cliente.ClientesTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.solsavel.minegocio.Details;
import com.solsavel.minegocio.Main;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.fragment.cliente.FakeContacts;
import com.solsavel.minegocio.modelo.BD_MiNegocio;
import com.solsavel.minegocio.modelo.Empleado;
import com.solsavel.minegocio.modelo.EmpleadoController;

import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Employees (drawer nav_empleado, Details 28). */
@RunWith(RobolectricTestRunner.class)
public class EmpleadoTest {
    Main main;
    EmpleadoList list;

    @Before
    public void openFromDrawer() {
        // Replaces the AsyncTask executor with direct execution, so background loads finish on the
        // calling thread before the next line runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        main = Robolectric.buildActivity(Main.class).setup().get();
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_empleado));
        // The fragment transaction from the drawer is only committed once the main looper runs, so
        // findFragmentByTag would return null without this.
        ShadowLooper.idleMainLooper();
        list = (EmpleadoList) main.getSupportFragmentManager().findFragmentByTag("EmpleadoList");
    }

    @Test
    public void addsEmployees() {
        // A name made of a single space counts as empty, so this first try is refused with the
        // toast and stores nothing; the single grid row checked below confirms that.
        add(" ", "");
        assertEquals(main.getString(R.string.toast_empty_first_name), ShadowToast.getTextOfLatestToast());
        add("maria", "1500");
        List<Empleado> all = new EmpleadoController(main).getEmpleados();
        // The form stores names in upper case, so the typed "maria" reads back as "MARIA".
        assertEquals("MARIA", all.get(0).getNombre());
        assertEquals(1500f, all.get(0).getSalario(), 0);
        assertEquals(1, ((GridView) list.requireView().findViewById(R.id.list)).getAdapter().getCount());
    }

    @Test
    public void importsAPhoneContact() {
        Robolectric.setupContentProvider(FakeContacts.class, "com.android.contacts");
        // Hands the picker result straight to the fragment with request code 7 and a contact URI
        // served by FakeContacts, as if the user had chosen contact 1.
        list.onActivityResult(7, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/1")));
        ShadowLooper.idleMainLooper();
        Empleado e = (Empleado) new EmpleadoController(main).getEmpleados().get(0);
        // Unlike the manual form, an imported name keeps its original case, and the phone keeps
        // its inner space.
        assertEquals("Juan Perez", e.getNombre());
        assertEquals("555 0101", e.getTelefono());
    }

    @Test
    public void recordsAttendancePayrollEditsAndDeletes() {
        add("MARIA", "1500");
        ((GridView) list.requireView().findViewById(R.id.list)).performItemClick(null, 0, 0);
        // Details is built from the intent the grid click started, so it gets the extras Main put
        // there for the selected employee.
        Details details = Robolectric.buildActivity(Details.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        EmpleadoDetalle detalle = (EmpleadoDetalle) details.getSupportFragmentManager().findFragmentByTag("EmpleadoDetalle");
        // Yesterday is exactly 86400000 ms (24 hours) before now, which gives two distinct days on
        // the calendar.
        Date today = new Date(), yesterday = new Date(today.getTime() - 86400000L);
        detalle.onDayClick(yesterday);
        Dialog d = ShadowDialog.getLatestDialog();
        ((RadioGroup) d.findViewById(R.id.modal_asistencia_tipo)).check(R.id.modal_asistencia_tipo_falta);
        d.findViewById(R.id.modal_asistencia_guardar).performClick();
        detalle.onDayClick(today);
        ShadowDialog.getLatestDialog().findViewById(R.id.modal_asistencia_guardar).performClick();
        assertEquals(1, detalle.calendarView.getEvents(yesterday).size());
        // Ordered by fecha, yesterday's absence comes first: the falta choice is stored as tipo 2
        // and today's save with the default choice as tipo 1, giving "2,1".
        assertEquals("2,1", new BD_MiNegocio(main).new Query<String>().rawQueryObject(
                "SELECT group_concat(tipo) FROM (SELECT tipo FROM empleado_asistencia ORDER BY fecha)", c -> c.getString(0)));

        details.findViewById(R.id.btnAddPagoNomina_VM_Empleado).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_guardar).performClick();
        assertEquals(1, ((RecyclerView) details.findViewById(R.id.recyclerNomina_VM_Empleado)).getAdapter().getItemCount());
        // The payroll dialog is saved untouched, so the stored payment of 1500 shows that it
        // defaults to the employee's salary.
        assertEquals(1500.0, new BD_MiNegocio(main).new Query<Double>().rawQueryObject(
                "SELECT pago FROM empleado_nomina", c -> c.getDouble(0)), 0);

        details.findViewById(R.id.btnEmpleadoEditarNombre_VM_Empleado).performClick();
        d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.edittext_desc)).setText("maria lopez");
        d.findViewById(R.id.btn_ok).performClick();
        // Edited names are upper-cased too, so "maria lopez" becomes "MARIA LOPEZ".
        assertEquals("MARIA LOPEZ", ((TextView) details.findViewById(R.id.txtEmpleadoNombres_VM_Empleado)).getText().toString());

        shadowOf(details).clickMenuItem(30);
        // press, shared from ClientesTest, confirms the deletion prompt that the menu item opened.
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(details.isFinishing());
        // After deletion the controller returns null rather than an empty list. The attendance
        // rows go with the employee, so the raw query finds no row either.
        assertNull(new EmpleadoController(main).getEmpleados());
        assertNull(new BD_MiNegocio(main).new Query<String>().rawQueryObject("SELECT * FROM empleado_asistencia", c -> c.getString(0)));
    }

    /**
     * Opens the add form through lyView, fills the name (edt1) and salary (edt3), confirms, then
     * drains the looper so the refreshed list is visible to the caller.
     */
    private void add(String nombre, String salario) {
        list.requireView().findViewById(R.id.lyView).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.edt1)).setText(nombre);
        ((TextView) d.findViewById(R.id.edt3)).setText(salario);
        d.findViewById(R.id.btnOk).performClick();
        ShadowLooper.idleMainLooper();
    }
}
