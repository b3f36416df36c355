package com.solsavel.minegocio.fragment.inventario;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.solsavel.minegocio.Main;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.Categoria;
import com.solsavel.minegocio.modelo.Producto;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Inventory (issue 8): Main's start page, its search, filters, options, import and export. */
@RunWith(RobolectricTestRunner.class)
public class InventarioTest {
    Main main;
    Inventario inventario;
    GridView grid;

    @Before
    public void open() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        FragmentActivity seed = Robolectric.buildActivity(FragmentActivity.class).get();
        Categoria ferreteria = new Categoria(-1, "FERRETERIA");
        ferreteria.save(seed);
        Categoria pintura = new Categoria(-1, "PINTURA");
        pintura.save(seed);
        new Producto("C1", "PZA CLAVO", 40, 1, 2, 5, "acero", "[]", ferreteria).insert(seed);
        new Producto("T1", "PZA TORNILLO", 3, 2, 4, 5, "acero inoxidable", "[]", ferreteria).insert(seed);
        new Producto("P1", "LT PINTURA ROJA", 8, 50, 80, 2, "vinilica", "[]", pintura).insert(seed);
        main = Robolectric.buildActivity(Main.class).setup().get();
        idle();
        inventario = (Inventario) main.getSupportFragmentManager().findFragmentByTag("Inventario");
        grid = inventario.gridProductos;
    }

    static void idle() { ShadowLooper.idleMainLooper(); }

    static void until(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
            idle();
        }
    }

    static String keys(ListAdapter adapter) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) s.append(((Producto) adapter.getItem(i)).getKey()).append(' ');
        return s.toString().trim();
    }

    void expect(String keys) {
        until(() -> keys(grid.getAdapter()).equals(keys));
        assertEquals(keys, keys(grid.getAdapter()));
    }

    @Test
    public void browsesSearchesScansAndFiltersByCategory() {
        expect("P1 C1 T1");
        inventario.edtBuscar.setText("TORN");
        expect("T1");
        inventario.getView().findViewById(R.id.btn_scan).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "c1 "));
        expect("C1");
        assertEquals("C1", inventario.edtBuscar.getText().toString());
        inventario.getView().findViewById(R.id.btn_filtro_categoria).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 0);
        expect("C1 T1");
    }
}
