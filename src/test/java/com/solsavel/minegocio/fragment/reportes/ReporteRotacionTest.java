package com.solsavel.minegocio.fragment.reportes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solsavel.minegocio.Details;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.fragment.cliente.ClientesTest;
import com.solsavel.minegocio.modelo.BD_MiNegocio;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Report screens turned (recreated) while their loads still run: the background work is held and
 * runs only after the turn, as on a slow device. The destroyed screen must not be reached by its
 * load nor keep its progress dialog open, and the new screen shows its data. Data as in ReportesTest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ReporteRotacionTest {
    private static final String T = day(0), Y = day(-1);
    private final List<Runnable> background = new ArrayList<>();

    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    @Before
    public void seed() {
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        SQLiteDatabase db = new BD_MiNegocio(RuntimeEnvironment.getApplication()).getWritableDatabase();
        for (String sql : new String[] {
                "INSERT INTO forma_pago VALUES (1,'EFECTIVO')",
                "INSERT INTO categorias VALUES (1,'ABARROTES')",
                "INSERT INTO producto VALUES ('P1','ARROZ',10,10,15,2,'','[]',1)",
                "INSERT INTO producto VALUES ('P2','FRIJOL',20,5,8,2,'','[]',1)",
                "INSERT INTO cliente VALUES (1,'ANA','ANITA','555','a@b.c','CALLE 1','')",
                "INSERT INTO proveedor VALUES (1,'EMPRESA','PEDRO','777','','p@e.c','')",
                "INSERT INTO venta VALUES (1,'" + T + "',38,'10:00',1,'',0,'','',1,'VIP')",
                "INSERT INTO venta_producto VALUES (1,'ARROZ',10,15,2,30,1),(1,'FRIJOL',5,8,1,8,1)",
                "INSERT INTO venta VALUES (2,'" + T + "',45,'11:00',2,'ANA',1,'[{\"f\":\"" + T + " 11:05:00\",\"p\":20}]','',1,'')",
                "INSERT INTO venta_producto VALUES (2,'ARROZ',10,15,3,45,1)",
                "INSERT INTO venta VALUES (3,'" + Y + "',16,'09:00',1,'ANA',1,'','',1,'VIP')",
                "INSERT INTO venta_producto VALUES (3,'FRIJOL',5,8,2,16,1)",
                "INSERT INTO venta VALUES (4,'" + T + "',50,'18:00',1,'',0,'','',1,'')",
                "INSERT INTO venta_producto VALUES (4,'CORTE',30,50,1,50,2)",
                "INSERT INTO servicios VALUES ('CORTE',50,30,'','[]')",
                "INSERT INTO compra_pedido VALUES (1,'" + T + "',50,'12:00',1,'EMPRESA',1,'',1,'')",
                "INSERT INTO compra_producto VALUES (1,'ARROZ',10,15,5)",
                "INSERT INTO compra_pedido VALUES (2,'" + T + "',25,'13:00',2,'EMPRESA',1,'[{\"f\":\"" + T + " 11:05:00\",\"p\":10}]',1,'')",
                "INSERT INTO compra_producto VALUES (2,'FRIJOL',5,8,5)",
                "INSERT INTO compra VALUES ('" + T.replace('-', '/') + "/12/00',1,'P1','ARROZ',5,10,15,2,5,10,15,2)",
                "INSERT INTO cuenta_nominal VALUES (1,'" + T + "','14:00',1,'RENTA',100,'LOCAL',1,'[]',1)",
                "INSERT INTO cuenta_nominal VALUES (2,'" + T + "','15:00',2,'LUZ',30,'RECIBO',1,'[]',1)",
                "INSERT INTO cuenta_nominal VALUES (3,'" + T + "','16:00',1,'RENTA',60,'BODEGA',2,'[{\"f\":\"" + T + " 11:05:00\",\"p\":15}]',1)",
                "INSERT INTO cuenta_nominal VALUES (4,'" + T + "','17:00',2,'AGUA',40,'PIPA',2,'[{\"f\":\"" + T + " 11:05:00\",\"p\":5}]',1)",
                "INSERT INTO empleado VALUES (1,'LUIS','CAJA',100,'','','')",
                "INSERT INTO empleado_nomina VALUES (1,1,'" + T + "  09:30',100,1,'PAGO')",
                "INSERT INTO empleado_asistencia VALUES (1,1,'" + T + "',1,'')",
                "INSERT INTO merma VALUES (1,'P1','ARROZ',2,10,'" + T + " 10:00','')",
                "INSERT INTO cotizacion VALUES (1,'" + T + "','" + T + "',30,'ANA',1,'')",
                "INSERT INTO cotizacion_producto VALUES (1,'P1','ARROZ',10,15,2,30,1)",
                "INSERT INTO pedido VALUES (1,'" + T + "','" + day(1) + "',20,1,'EMPRESA','','[{\"k\":\"P2\",\"n\":\"FRIJOL\",\"c\":5,\"v\":8,\"a\":4}]')",
        }) db.execSQL(sql);
    }

    /** Lets the held background work run, each result reaching the main thread, until none is left. */
    private void runBackground() {
        while (!background.isEmpty()) {
            background.remove(0).run();
            ShadowLooper.idleMainLooper();
        }
    }

    private static Intent screen(int fragment) {
        return new Intent(RuntimeEnvironment.getApplication(), Details.class).putExtra("fragment", fragment);
    }

    private Details open(Intent intent) {
        Details details = Robolectric.buildActivity(Details.class, intent).setup().get();
        runBackground();
        return details;
    }

    /** Every text the screen shows, lists included row by row, joined by "|". */
    private static String shown(Details details) {
        StringBuilder sb = new StringBuilder("|");
        texts(details.findViewById(android.R.id.content), sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && !(v instanceof EditText)) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) texts(list.getAdapter().getView(i, null, list), sb);
        } else if (v instanceof RecyclerView) {
            RecyclerView.Adapter a = ((RecyclerView) v).getAdapter();
            for (int i = 0; a != null && i < a.getItemCount(); i++) {
                RecyclerView.ViewHolder h = a.createViewHolder((RecyclerView) v, a.getItemViewType(i));
                a.bindViewHolder(h, i);
                texts(h.itemView, sb);
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    private static void has(String screen, String part) {
        assertTrue(part + " not in " + screen, screen.contains(part));
    }

    /** Picks the first entry of the screen's search box, as a tap on the dropdown does. */
    private void pickFirst(Details details, int id) {
        AutoCompleteTextView search = details.findViewById(id);
        search.requestFocus();
        search.showDropDown();
        ShadowLooper.idleMainLooper();
        search.setListSelection(0);
        search.performCompletion();
        ShadowLooper.idleMainLooper();
        runBackground();
    }

    private Intent tapFirstRow(Details details, int listId) {
        AdapterView<?> list = details.findViewById(listId);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ShadowLooper.idleMainLooper();
        return shadowOf(details).getNextStartedActivity();
    }

    /**
     * Opens the screen and turns the device while its load still runs: the load of the destroyed
     * screen and the one of the new screen finish only after the turn. Returns the new screen.
     */
    private Details turnedWhileLoading(Intent intent) {
        List<Dialog> earlier = new ArrayList<>(ShadowDialog.getShownDialogs());
        ActivityController<Details> controller = Robolectric.buildActivity(Details.class, intent).setup();
        ShadowLooper.idleMainLooper();
        List<Dialog> open = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) if (dialog.isShowing() && !earlier.contains(dialog)) open.add(dialog);
        controller.recreate();
        ShadowLooper.idleMainLooper();
        boolean leftOpen = false;
        for (Dialog dialog : open) leftOpen |= dialog.isShowing();
        runBackground();
        assertFalse("a dialog of the destroyed screen was left open", leftOpen);
        return controller.get();
    }

    @Test
    public void reportsTurnedWhileLoadingShowTheirDataAfterwards() {
        Details product = open(screen(59));
        pickFirst(product, R.id.menu_buscador);
        product.findViewById(R.id.fab).performClick();
        // screen, search box to pick the first entry from after the turn (0: none), text shown
        Object[][] cases = {
                {screen(50), 0, "|$223|"},
                {screen(51), 0, "|$104|"},
                {screen(52), 0, "|$45|$20|$25|"},
                {screen(53), 0, "|$25|$10|$15|"},
                {screen(55), 0, "|AGUA|"},
                {screen(56), 0, "|ARROZ|5|$75|FRIJOL|3|$24|"},
                {screen(57), 0, "|# 3|$133|%89|"},
                {screen(58), 0, "|P1|ARROZ|$25|$75|"},
                {screen(59), R.id.menu_buscador, "|ARROZ|P1|5|$75|$25|5|$50|"},
                {screen(60), 0, "|ARROZ|75|50.34|"},
                {screen(61), 0, "|Ventas totales\n$310|"},
                {screen(62), 0, "|P1|ARROZ|"},
                {screen(63), R.id.reporteClienteBuscador, "|ARROZ|#3|$45|FRIJOL|#2|$16|"},
                {screen(64), R.id.proveedorSearch, "|ARROZ|#5|$50|FRIJOL|#5|$25|"},
                {screen(65), 0, "|ANA|ANITA|$61|$21|"},
                {screen(66), 0, "|RENTA|# 2|$160|%100|"},
                {screen(67), 0, "|CORTE|1|$50|$50|"},
                {screen(68), 0, "|EFECTIVO|"},
                {screen(69), 0, "|$20|"},
                {screen(70), 0, "|VIP|"},
                {screen(72), 0, "|ABARROTES|"},
                {screen(73), 0, "|EMPRESA|EMPRESA|$75|"},
                {screen(74), 0, "|#1|$10|$30|P1|ARROZ|#2|$30|"},
                {screen(75), 0, "|#1|$20|P2|FRIJOL|#4|$20|"},
                {tapFirstRow(open(screen(52)), R.id.grid_events), 0, "|ANA|"},
                {tapFirstRow(open(screen(53)), R.id.grid_view), 0, "|EMPRESA|"},
                {tapFirstRow(open(screen(54)), R.id.rept_ingresoextra_por_pagar_grid_id), 0, "|BODEGA|"},
                {shadowOf(product).getNextStartedActivity(), 0, "|ARROZ|"},
        };
        List<String> failed = new ArrayList<>();
        for (Object[] c : cases) {
            try {
                Details turned = turnedWhileLoading((Intent) c[0]);
                if ((Integer) c[1] != 0) pickFirst(turned, (Integer) c[1]);
                has(shown(turned), (String) c[2]);
            } catch (Throwable t) {
                failed.add(((Intent) c[0]).getIntExtra("fragment", 0) + ": " + t);
                background.clear();
            }
        }
        assertEquals(new ArrayList<String>(), failed);
    }

    @Test
    public void pagedReportsLoadedBeforeThePagerLaysOutItsPagesShowTheirData() {
        Object[][] cases = {
                {66, "|RENTA|# 2|$160|%100|"},
                {56, "|ARROZ|5|$75|FRIJOL|3|$24|"},
        };
        for (Object[] c : cases) {
            ActivityController<Details> controller = Robolectric.buildActivity(Details.class, screen((Integer) c[0])).create().start();
            runBackground(); // the load ends while the pages are not laid out yet
            controller.resume().visible();
            ShadowLooper.idleMainLooper();
            has(shown(controller.get()), (String) c[1]);
        }
    }

    @Test
    public void aPurchaseEditSavedWhileTheScreenTurnsIsKept() {
        ActivityController<Details> controller = Robolectric.buildActivity(Details.class,
                tapFirstRow(open(screen(53)), R.id.grid_view)).setup();
        runBackground();
        controller.get().findViewById(R.id.btn_editar_productos).performClick();
        ShadowLooper.idleMainLooper();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.compraProductoSimpleCantidadInput)).setText("4"); // 25 -> 20
        edit.findViewById(R.id.btn_guardar).performClick();
        ShadowLooper.idleMainLooper();
        ClientesTest.press(DialogInterface.BUTTON_POSITIVE); // save: the edit waits in the background
        controller.recreate();
        ShadowLooper.idleMainLooper();
        runBackground();
        Cursor c = new BD_MiNegocio(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT total FROM compra_pedido WHERE folio=2", null);
        c.moveToFirst();
        assertEquals(20, c.getInt(0));
        c.close();
    }
}
