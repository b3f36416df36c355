package com.solsavel.minegocio.fragment.inventario;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.Producto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Products at or below their reserve (Details 15). */
@RunWith(RobolectricTestRunner.class)
public class ProductosReservaTest {
    @Test
    public void listsOnlyProductsAtOrBelowTheirReserve() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new Producto("A1", "PZA CLAVO", 2, 1, 2, 5, "", "[]", null).insert(activity);
        new Producto("A2", "PZA TORNILLO", 5, 1, 2, 5, "", "[]", null).insert(activity);
        new Producto("A3", "PZA TUERCA", 9, 1, 2, 5, "", "[]", null).insert(activity);
        ProductosReserva fragment = new ProductosReserva();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = fragment.requireView().findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("A1", ((Producto) list.getAdapter().getItem(0)).getKey());
        assertEquals("A2", ((Producto) list.getAdapter().getItem(1)).getKey());
    }
}
