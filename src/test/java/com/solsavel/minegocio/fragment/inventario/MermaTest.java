/*
 * Drives the shrinkage screens of Details under Robolectric and checks that product stock moves
 * with each shrinkage record. Products and shrinkage rows are inserted through a bare
 * FragmentActivity used as a Context. Each screen is built from an Intent carrying a fragment
 * code, and fragment() finds fragments by tag. Activities started by clicks are captured with
 * getNextStartedActivity and built in turn, so the list, add and detail screens run as separate
 * Details instances that share one database.
 */
package com.solsavel.minegocio.fragment.inventario;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.solsavel.minegocio.Details;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modal.ProductoByCategoriaModal;
import com.solsavel.minegocio.modelo.Merma;
import com.solsavel.minegocio.modelo.Producto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Shrinkage (Details 23, 24, 25): record, edit the quantity, delete; the stock follows. */
@RunWith(RobolectricTestRunner.class)
public class MermaTest {
    static void idle() { ShadowLooper.idleMainLooper(); }

    /**
     * Current stock of C1 as text, read straight from the database.
     */
    static String stock(Activity a) { return ComprasTest.scalar(a, "SELECT cantidad FROM producto WHERE key='C1'"); }

    /**
     * Unchecked cast: a missing tag returns null, and a wrong type fails with ClassCastException
     * where the result is assigned.
     */
    static <T> T fragment(Details d, String tag) { return (T) d.getSupportFragmentManager().findFragmentByTag(tag); }

    @Test
    public void recordEditAndDeleteMoveTheStock() {
        // AsyncTasks run inline so each save has reached the database before the next assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        FragmentActivity seed = Robolectric.buildActivity(FragmentActivity.class).get();
        // Stock 40 and purchase price 1.5 are the base for the stock traces below.
        new Producto("C1", "PZA CLAVO", 40, 1.5f, 2, 5, "", "[]", null).insert(seed);
        Details list = Robolectric.buildActivity(Details.class, new Intent(seed, Details.class).putExtra("fragment", 23)).setup().get();
        idle();
        MermaList mermaList = fragment(list, "MermaList");
        // The FAB starts the add screen; its Intent is captured and built as its own activity.
        list.findViewById(R.id.fabInput).performClick();
        Intent addIntent = shadowOf(list).getNextStartedActivity();
        Details add = Robolectric.buildActivity(Details.class, addIntent).setup().get();
        idle();
        MermaAdd mermaAdd = fragment(add, "MermaAdd");
        mermaAdd.productNameView.performClick();
        ProductoByCategoriaModal productos = mermaAdd.productModal;
        // Group 0 holds the uncategorised products; once it is expanded, position 0 is the group
        // header and position 1 its first child, C1.
        productos.listView.expandGroup(0);
        productos.listView.performItemClick(null, 1, 0);
        ((EditText) add.findViewById(R.id.product_price)).setText("5");
        shadowOf(add).clickMenuItem(1);
        // Saving 5 units takes the stock from 40 to 35 and stores the product's purchase price 1.5
        // with the record.
        assertEquals("35", stock(add));
        assertEquals("5.0|1.5", ComprasTest.scalar(add, "SELECT cantidad||'|'||p_compra FROM merma"));

        // Delivering RESULT_OK for the add Intent makes the list reload.
        shadowOf(list).receiveResult(addIntent, Activity.RESULT_OK, null);
        idle();
        assertEquals(1, mermaList.gridView.getAdapter().getCount());
        mermaList.gridView.performItemClick(null, 0, 0);
        Details detail = Robolectric.buildActivity(Details.class, shadowOf(list).getNextStartedActivity()).setup().get();
        MermaDetail mermaDetail = fragment(detail, "MermaDetail");
        String fecha = ComprasTest.scalar(detail, "SELECT fecha FROM merma");
        // The detail shows the stored timestamp split into a date view and a time view, which
        // joined by a space give it back.
        assertEquals(fecha, ((TextView) detail.findViewById(R.id.date_mov)).getText() + " " + ((TextView) detail.findViewById(R.id.hora_mov)).getText());
        detail.findViewById(R.id.product_quantity_lay).performClick();
        mermaDetail.textDialog.input.setText("8");
        mermaDetail.textDialog.findViewById(R.id.btn_ok).performClick();
        // Raising the quantity from 5 to 8 removes 3 more units: 35 − 3 = 32.
        assertEquals("32", stock(detail));
        // Menu item 30 asks for confirmation; accepting deletes the record, returns its 8 units
        // (32 + 8 = 40) and finishes the screen.
        shadowOf(detail).clickMenuItem(30);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("40", stock(detail));
        assertEquals("0", ComprasTest.scalar(detail, "SELECT COUNT(*) FROM merma"));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void listFiltersByProductAndAddRefusesNoProduct() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        FragmentActivity seed = Robolectric.buildActivity(FragmentActivity.class).get();
        new Producto("C1", "PZA CLAVO", 40, 1.5f, 2, 5, "", "[]", null).insert(seed);
        new Producto("T1", "PZA TORNILLO", 9, 1, 2, 5, "", "[]", null).insert(seed);
        // One shrinkage row per product, so a product filter must leave exactly one.
        new Merma(-1, "C1", "PZA CLAVO", 2, 1.5f, "2024-05-01 10:00", "").insert(seed);
        new Merma(-1, "T1", "PZA TORNILLO", 1, 1, "2024-05-02 10:00", "").insert(seed);
        Details list = Robolectric.buildActivity(Details.class, new Intent(seed, Details.class).putExtra("fragment", 23)).setup().get();
        idle();
        MermaList mermaList = fragment(list, "MermaList");
        assertEquals(2, mermaList.gridView.getAdapter().getCount());
        // Menu item 1 opens the options dialog, whose textView2 entry starts the product filter.
        shadowOf(list).clickMenuItem(1);
        mermaList.optionsDialog.findViewById(R.id.textView2).performClick();
        mermaList.productoModal.listView.expandGroup(0);
        // With group 0 expanded, position 2 is its second child, T1.
        mermaList.productoModal.listView.performItemClick(null, 2, 0);
        idle();
        assertEquals(1, mermaList.gridView.getAdapter().getCount());
        assertEquals("T1", ((Merma) mermaList.gridView.getAdapter().getItem(0)).getClave());

        // Fragment code 24 opens the add screen directly, with no product chosen.
        Details add = Robolectric.buildActivity(Details.class, new Intent(seed, Details.class).putExtra("fragment", 24)).setup().get();
        ((EditText) add.findViewById(R.id.product_price)).setText("5");
        shadowOf(add).clickMenuItem(1);
        // Saving without a product shows the product_noProd toast and writes nothing, so the count
        // stays at the two seeded rows.
        assertEquals(add.getString(R.string.product_noProd), ShadowToast.getTextOfLatestToast());
        assertEquals("2", ComprasTest.scalar(add, "SELECT COUNT(*) FROM merma"));
    }
}
