package com.solsavel.minegocio.fragment.inventario;

import android.content.Intent;
import com.solsavel.minegocio.*;
import com.solsavel.minegocio.modelo.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class ScratchSmokeTest {
    void tryRun(String name, Runnable r) {
        try { r.run(); ShadowLooper.idleMainLooper(); System.out.println("OK " + name); }
        catch (Throwable t) { System.out.println("FAIL " + name); t.printStackTrace(System.out); }
    }
    void details(int n) {
        android.content.Context ctx = RuntimeEnvironment.getApplication();
        Intent i = new Intent(ctx, Details.class).putExtra("fragment", n);
        if (n == 2) i.putExtra("producto", new Producto("A1", "PZA CLAVO", 2, 1, 2, 5, "", "[]", null));
        Robolectric.buildActivity(Details.class, i).setup();
    }
    @Test public void smoke() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        tryRun("main", () -> {
            Main m = Robolectric.buildActivity(Main.class).setup().get();
            ShadowLooper.idleMainLooper();
            android.view.Menu menu = ((com.google.android.material.navigation.NavigationView) m.findViewById(R.id.nav_view)).getMenu();
            m.onNavigationItemSelected(menu.findItem(R.id.nav_add_purchase));
            ShadowLooper.idleMainLooper();
            System.out.println("compras ok");
            m.onNavigationItemSelected(menu.findItem(R.id.nav_inventario));
            ShadowLooper.idleMainLooper();
        });
        for (int n : new int[]{1, 2, 9, 15, 23, 24, 26}) tryRun("details " + n, () -> details(n));
    }
}
