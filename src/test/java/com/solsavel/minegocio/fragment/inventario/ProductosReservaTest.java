/*
 * Checks the reserve list of Details. Three products with stock 2, 5 and 9 share reserve 5, and
 * only A1 and A2 appear, in that order, so a stock equal to the reserve counts as at the reserve.
 */
package com.solsavel.minegocio.fragment.inventario;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.solsavel.minegocio.Details;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.Producto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Products at or below their reserve (Details 15). */
@RunWith(RobolectricTestRunner.class)
public class ProductosReservaTest {
    @Test
    public void listsOnlyProductsAtOrBelowTheirReserve() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        FragmentActivity seed = Robolectric.buildActivity(FragmentActivity.class).get();
        new Producto("A1", "PZA CLAVO", 2, 1, 2, 5, "", "[]", null).insert(seed);
        new Producto("A2", "PZA TORNILLO", 5, 1, 2, 5, "", "[]", null).insert(seed);
        new Producto("A3", "PZA TUERCA", 9, 1, 2, 5, "", "[]", null).insert(seed);
        // Fragment code 15 opens the reserve list.
        Details details = Robolectric.buildActivity(Details.class, new Intent(seed, Details.class).putExtra("fragment", 15)).setup().get();
        // Drains the main looper so the list's load has set its adapter before it is read.
        ShadowLooper.idleMainLooper();
        ListView list = details.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("A1", ((Producto) list.getAdapter().getItem(0)).getKey());
        assertEquals("A2", ((Producto) list.getAdapter().getItem(1)).getKey());
    }
}
