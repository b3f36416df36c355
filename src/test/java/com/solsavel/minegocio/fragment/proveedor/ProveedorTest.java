/*
 * Drives the supplier list screen inside Main through Robolectric. Each test opens the list from
 * the navigation drawer and fills the add dialog through the add helper. It then checks the stored
 * rows through Proveedor.listar and the on-screen grid through its adapter. Because setUp replaces
 * the AsyncTask executor with one that runs tasks inline, idling the main looper after each click
 * is enough for loads, saves, toasts and dialogs to appear. The tests cover adding with a
 * duplicate-phone warning, importing a phone contact, CSV export, and editing then deleting a
 * supplier from its Details screen.
 */
package com.solsavel.minegocio.fragment.proveedor;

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
import android.os.Environment;
import android.widget.GridView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.solsavel.minegocio.Details;
import com.solsavel.minegocio.Main;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.fragment.cliente.FakeContacts;
import com.solsavel.minegocio.modelo.Proveedor;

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

/** Suppliers (drawer nav_proveedor, Details 18). */
@RunWith(RobolectricTestRunner.class)
public class ProveedorTest {
    /**
     * Host activity holding the drawer; setUp builds a new one for every test.
     */
    Main main;
    /**
     * Supplier list fragment, found by tag once the drawer selection has committed; the helpers
     * and assertions reach its views through requireView.
     */
    ListProveedor list;

    @Before
    public void openFromDrawer() {
        // Runs every AsyncTask synchronously on the caller, so data work ends before the next
        // looper idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        main = Robolectric.buildActivity(Main.class).setup().get();
        // Selecting the drawer item commits the fragment transaction; the idle below lets it run
        // before the tag lookup.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_proveedor));
        ShadowLooper.idleMainLooper();
        list = (ListProveedor) main.getSupportFragmentManager().findFragmentByTag("ListProveedor");
    }

    @Test
    public void addsSuppliersAndRefusesADuplicatePhone() {
        // Stores a valid supplier first so the later add has a phone to clash with.
        add("LUIS", "55-1234", "ACME");
        // Empty phone and company are refused with the empty-fields toast.
        add("PEDRO", "", "");
        assertEquals(main.getString(R.string.mensaje_campos_vacios), ShadowToast.getTextOfLatestToast());
        // The test treats 551234 as a duplicate of the stored 55-1234, and the warning names the
        // existing supplier as contact(company).
        add("PEDRO", "551234", "");
        assertTrue(com.solsavel.minegocio.fragment.cliente.ClientesTest.text(android.R.id.message).contains("LUIS(ACME)"));
        press(DialogInterface.BUTTON_POSITIVE);
        // Only LUIS is stored, so neither the refused add nor the duplicate confirmed with the
        // positive button added a row.
        List<Proveedor> all = Proveedor.listar(main);
        assertEquals(1, all.size());
        assertEquals("ACME", all.get(0).getEmpresa());
        assertEquals("LUIS", all.get(0).getContacto());
        // The grid adapter holds the single stored supplier.
        assertEquals(1, ((GridView) list.requireView().findViewById(R.id.gridView1)).getAdapter().getCount());
        ((TextView) list.requireView().findViewById(R.id.search_bar)).setText("ZETA");
        // The search text is filtered on the looper, and a name no supplier has leaves the grid
        // with zero entries.
        ShadowLooper.idleMainLooper();
        assertEquals(0, ((GridView) list.requireView().findViewById(R.id.gridView1)).getAdapter().getCount());
    }

    @Test
    public void importsAPhoneContact() {
        // Registers FakeContacts under the contacts authority so the contact URI below resolves to
        // its rows.
        Robolectric.setupContentProvider(FakeContacts.class, "com.android.contacts");
        // Calls onActivityResult directly, as if the contact picker had returned. Request code 7
        // must be the fragment's contact-pick code for the import to happen.
        list.onActivityResult(7, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/1")));
        ShadowLooper.idleMainLooper();
        // Reads the first stored supplier, which should carry the contact's name, phone and email.
        Proveedor p = (Proveedor) Proveedor.listar(main).get(0);
        assertEquals("JUAN PEREZ", p.getContacto());
        assertEquals("555 0101", p.getTelefono1());
        assertEquals("juan@mail.mx", p.getCorreo());
    }

    @Test
    public void exportsCsv() throws Exception {
        add("LUIS", "551234", "ACME");
        // Export writes to the app's external files directory, so storage is marked mounted first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        list.requireView().findViewById(R.id.export_csv).performClick();
        ShadowLooper.idleMainLooper();
        // Expected location: the Documents external files directory, with the lnkproveedor string
        // as the file name.
        File csv = new File(main.getExternalFilesDir("Documents"), main.getString(R.string.lnkproveedor) + ".csv");
        // Row order is company, contact, phone, followed by empty columns for the fields left
        // unset.
        assertTrue(new String(Files.readAllBytes(csv.toPath())).contains("ACME,LUIS,551234,,,"));
    }

    @Test
    public void opensASupplierEditsAndDeletesIt() {
        add("LUIS", "551234", "ACME");
        ((GridView) list.requireView().findViewById(R.id.gridView1)).performItemClick(null, 0, 0);
        // Robolectric does not launch the started activity, so the intent is taken from Main's
        // shadow and Details is built from it.
        Details details = Robolectric.buildActivity(Details.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        // Tapping this field opens a one-line input dialog. The assertions show it edits the
        // contact name.
        details.findViewById(R.id.input_tax_id).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.dialog_input)).setText("LUIS GOMEZ");
        d.findViewById(R.id.btnAccept).performClick();
        ShadowLooper.idleMainLooper();
        // The new name appears both in the Details view and in the stored supplier.
        assertEquals("LUIS GOMEZ", ((TextView) details.findViewById(R.id.tv_tax_id_proveedor)).getText().toString());
        assertEquals("LUIS GOMEZ", ((Proveedor) Proveedor.listar(main).get(0)).getContacto());
        // Menu item 30 asks for deletion, and the positive button deletes the supplier and
        // finishes Details.
        shadowOf(details).clickMenuItem(30);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(details.isFinishing());
        // With no supplier left, listar returns null rather than an empty list.
        assertNull(Proveedor.listar(main));
    }

    /**
     * Opens the add dialog and fills contact and phone. It types the company into the field with
     * id direccion, then saves. Callers read the outcome from toasts, dialogs or the stored rows.
     */
    private void add(String contacto, String tel, String empresa) {
        list.requireView().findViewById(R.id.agregar).performClick();
        ShadowLooper.idleMainLooper();
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.nombre_contacto)).setText(contacto);
        ((TextView) d.findViewById(R.id.telefono)).setText(tel);
        ((TextView) d.findViewById(R.id.direccion)).setText(empresa);
        // Saving validates and inserts; the idle lets any toast or confirmation dialog show before
        // the caller checks.
        d.findViewById(R.id.guardar).performClick();
        ShadowLooper.idleMainLooper();
    }
}
