/*
 * Robolectric tests that drive the clients screen inside Main and check the stored rows through
 * Cliente.listAll. Each test starts from a Main that openFromDrawer has just built. The tests add,
 * search, export, import, edit and delete clients through the screen's dialogs. After every UI
 * step the main looper is idled so that posted work and dialogs are done before the assertions
 * run. The add, text and press helpers act on whichever dialog Robolectric last saw shown, so they
 * have to be called in the order in which the screen opens its dialogs.
 */
package com.solsavel.minegocio.fragment.cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;
import com.solsavel.minegocio.Details;
import com.solsavel.minegocio.Main;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.BD_MiNegocio;
import com.solsavel.minegocio.modelo.Cliente;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Clients (drawer nav_cliente, Details 17). */
@RunWith(RobolectricTestRunner.class)
public class ClientesTest {
    /**
     * Both fields are replaced before every test by openFromDrawer.
     */
    Main main;
    Clientes clientes;

    @Before
    public void openFromDrawer() {
        // AsyncTasks now run on the calling thread, so background loading and saving finish within
        // the click that starts them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        main = Robolectric.buildActivity(Main.class).setup().get();
        // The handler is called directly rather than tapping the drawer. The looper is then idled
        // so the fragment transaction commits; until it does, findFragmentByTag returns null.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_cliente));
        ShadowLooper.idleMainLooper();
        clientes = (Clientes) main.getSupportFragmentManager().findFragmentByTag("Clientes");
    }

    @Test
    public void addsSearchesAndRefusesADuplicatePhone() {
        // The form takes three clients. CARLA's phone differs from ANA LOPEZ's only by the space,
        // yet a dialog naming ANA LOPEZ is expected. The phone duplicate check therefore has to
        // ignore spaces.
        add("ANA LOPEZ", "55 1234", "");
        add("BETO", "", "beto@mail.mx");
        add("CARLA", "551234", "");
        assertTrue(text(android.R.id.message).contains("ANA LOPEZ"));
        // After the positive button the count stays at two, so CARLA must not be stored.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, Cliente.listAll(main).size());
        ((TextView) clientes.requireView().findViewById(R.id.et_buscador_cliente)).setText("bet");
        ShadowLooper.idleMainLooper();
        GridView grid = clientes.requireView().findViewById(R.id.grid);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("BETO", ((Cliente) grid.getAdapter().getItem(0)).getNombre());
        ((TextView) clientes.requireView().findViewById(R.id.et_buscador_cliente)).setText("zeta");
        ShadowLooper.idleMainLooper();
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void duplicateRules() {
        add("", "1", "");
        // A blank name is expected to raise the msj_vacio toast even when a phone is given.
        assertEquals(main.getString(R.string.msj_vacio), ShadowToast.getTextOfLatestToast());
        // The two e-mails differ only in letter case, and the second is expected to open the
        // duplicate dialog that the negative button answers.
        add("ANA", "", "Ana@Mail.mx");
        add("ANA DOS", "", "ana@mail.MX");
        press(DialogInterface.BUTTON_NEGATIVE);
        add("ANA TRES", "", "");
        assertEquals(3, Cliente.listAll(main).size());
    }

    @Test
    public void cancelClosesTheNewClientForm() {
        clientes.requireView().findViewById(R.id.iv_btn_add_cliente).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.btn_cancelar).performClick();
        assertFalse(d.isShowing());
        // Cliente.listAll gives null, not an empty list, when no client is stored. That is why
        // this test and the delete test use assertNull.
        assertNull(Cliente.listAll(main));
    }

    @Test
    public void exportsCsvAndReadsItBack() throws Exception {
        add("ANA", "55 1234", "ana@mail.mx");
        add("BETO", "", "");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        clientes.requireView().findViewById(R.id.iv_btn_exp_cliente).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        File csv = new File(main.getExternalFilesDir("Documents"), "Cliente.csv");
        assertTrue(new String(Files.readAllBytes(csv.toPath())).contains("ANA"));
        // A null where clause deletes every row of the cliente table, so only the import can bring
        // the clients back.
        new BD_MiNegocio(main).deleteRows("cliente", null);
        // A request-17 result with no Intent data has to be handled without failing before the
        // import result arrives.
        clientes.onActivityResult(17, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        // Giving request code 1245 the URI of the exported file is expected to restore both rows.
        // ANA must come first, with her e-mail kept exactly as written.
        clientes.onActivityResult(1245, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(csv)));
        ShadowLooper.idleMainLooper();
        List<Cliente> all = Cliente.listAll(main);
        assertEquals(2, all.size());
        assertEquals("ana@mail.mx", all.get(0).getCorreo());
    }

    @Test
    public void importsAPhoneContact() {
        // FakeContacts is registered under the contacts authority, so the screen's ContentResolver
        // queries reach it.
        Robolectric.setupContentProvider(FakeContacts.class, "com.android.contacts");
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Contact id 1 is read back. The name is expected in upper case, while the phone keeps its
        // space and the e-mail is unchanged.
        clientes.onActivityResult(7, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/1")));
        ShadowLooper.idleMainLooper();
        Cliente c = Cliente.listAll(main).get(0);
        assertEquals("JUAN PEREZ", c.getNombre());
        assertEquals("555 0101", c.getTelefono());
        assertEquals("juan@mail.mx", c.getCorreo());
    }

    @Test
    public void opensAClientEditsAndDeletesIt() {
        add("ANA", "55 1234", "");
        ((GridView) clientes.requireView().findViewById(R.id.grid)).performItemClick(null, 0, 0);
        // Robolectric does not start the Details activity itself. The Intent sent by the grid
        // click is captured and used to build that activity here.
        Intent intent = shadowOf(main).getNextStartedActivity();
        Details details = Robolectric.buildActivity(Details.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        details.findViewById(R.id.editarNombre).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.valor)).setText("ANA MARIA");
        d.findViewById(R.id.botonSi).performClick();
        ShadowLooper.idleMainLooper();
        // The edit has to show in the Details header and be written to the database.
        assertEquals("ANA MARIA", ((TextView) details.findViewById(R.id.nombre)).getText().toString());
        assertEquals("ANA MARIA", Cliente.listAll(main).get(0).getNombre());
        // Menu item 30 is followed by a positive confirmation. Details is then expected to finish
        // with the table empty.
        shadowOf(details).clickMenuItem(30);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(details.isFinishing());
        assertNull(Cliente.listAll(main));
    }

    /**
     * The helper assumes that clicking add makes the new-client form the latest dialog. If saving
     * opens a duplicate prompt, that prompt becomes the latest dialog for text and press.
     */
    private void add(String nombre, String tel, String correo) {
        clientes.requireView().findViewById(R.id.iv_btn_add_cliente).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.et_nombre_cliente)).setText(nombre);
        ((TextView) d.findViewById(R.id.et_phone_cliente)).setText(tel);
        ((TextView) d.findViewById(R.id.et_correo_cliente)).setText(correo);
        d.findViewById(R.id.btn_guardar).performClick();
        ShadowLooper.idleMainLooper();
    }

    public static String text(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /**
     * Screens show both androidx and framework AlertDialogs, and the check picks the matching cast
     * so that getButton does not throw ClassCastException.
     */
    public static void press(int which) {
        Dialog d = ShadowDialog.getLatestDialog();
        (d instanceof AlertDialog ? ((AlertDialog) d).getButton(which) : ((android.app.AlertDialog) d).getButton(which)).performClick();
        ShadowLooper.idleMainLooper();
    }
}
