/*
 * Exercises the product create and detail screens of Details under Robolectric against one seeded
 * category and product. Each test builds a Details activity through details(), passing the
 * fragment code and, for the detail screen, the product read back from the database. It then fills
 * fields with type(), picks units and categories from modal lists with pick(), and triggers saving
 * or deleting through menu items. Results are checked in the product, compra and eventos tables,
 * in the form's views, or in the latest platform AlertDialog's message through message().
 */
package com.solsavel.minegocio.fragment.inventario;

import static com.solsavel.minegocio.fragment.cliente.ClientesTest.press;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.solsavel.minegocio.Details;
import com.solsavel.minegocio.R;
import com.solsavel.minegocio.modelo.Categoria;
import com.solsavel.minegocio.modelo.Producto;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Products (issue 8): create (Details 1), edit and delete (Details 2). */
@RunWith(RobolectricTestRunner.class)
public class ProductoTest {
    /**
     * Bare activity used as a Context for seed writes and as the Intent source for every Details
     * screen.
     */
    FragmentActivity seed;

    @Before
    public void seed() {
        // AsyncTasks run inline so database work ends before the assertions.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        seed = Robolectric.buildActivity(FragmentActivity.class).get();
        // Granted before any screen starts, so the screens run with notification permission
        // already held.
        shadowOf(seed.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Categoria ferreteria = new Categoria(-1, "FERRETERIA");
        ferreteria.save(seed);
        // C1 carries the extra sale price list [3], which the copy test expects to carry over.
        new Producto("C1", "PZA CLAVO", 40, 1, 2, 5, "acero", "[3]", ferreteria).insert(seed);
    }

    /**
     * Builds, starts and resumes Details, then drains the looper so the fragment has loaded; the
     * create screen gets a null product.
     */
    Details details(int fragment, Producto producto) {
        Details d = Robolectric.buildActivity(Details.class, new Intent(seed, Details.class)
                .putExtra("fragment", fragment).putExtra("producto", producto)).setup().get();
        idle();
        return d;
    }

    static void idle() { ShadowLooper.idleMainLooper(); }

    /**
     * Clicks the first item whose name equals text and then idles; if nothing matches, the test
     * fails naming the missing text.
     */
    static void pick(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (text.equals(nombre(list.getAdapter().getItem(i)))) {
                list.performItemClick(null, i, 0);
                idle();
                return;
            }
        fail("no " + text);
    }

    /**
     * Only Categoria and Unidad items have a name here; anything else gives null and never matches
     * in pick().
     */
    static String nombre(Object o) {
        return o instanceof Categoria ? ((Categoria) o).getNombre() : o instanceof com.solsavel.minegocio.modelo.Unidad ? ((com.solsavel.minegocio.modelo.Unidad) o).getNombre() : null;
    }

    static void type(android.view.View root, int id, String text) { ((EditText) root.findViewById(id)).setText(text); }

    @Test
    public void createsProductWithUnitCategoryExtraPriceAndExpiry() {
        // Fragment code 1 is the create screen and takes no product.
        Details d = details(1, null);
        CrearProducto crear = (CrearProducto) d.getSupportFragmentManager().findFragmentByTag("CrearProducto");
        android.view.View v = crear.getView();
        type(v, R.id.producto_codigo, "M1");
        type(v, R.id.producto_nombre, "MARTILLO");
        type(v, R.id.producto_cantidad, "6");
        type(v, R.id.precio_compra, "40");
        type(v, R.id.precio_inicial, "65");
        type(v, R.id.producto_inventario_minimo, "2");
        crear.descripcionText.setText("mango de madera");
        // Choosing unit PZA makes it the prefix of the stored name, PZA MARTILLO.
        crear.unidadText.performClick();
        pick(crear.unidadListModal.listView, "PZA");
        crear.categoriaText.performClick();
        pick(crear.categoriaModal.listView, "FERRETERIA");
        // The help button opens the extra price dialog; 60 added there is stored as [60].
        v.findViewById(R.id.btn_help_producto).performClick();
        AlertDialog precio = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) precio.findViewById(R.id.input_precio)).setText("60");
        precio.findViewById(R.id.btn_add_precio).performClick();
        // Enabling expiry opens a date picker and then a text modal, whose text becomes the event
        // description.
        v.findViewById(R.id.btn_activer_caducidad).performClick();
        DatePickerDialog fecha = (DatePickerDialog) ShadowDialog.getLatestDialog();
        fecha.updateDate(2030, 0, 15);
        fecha.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        crear.caducidadAddModal.textoModal.input.setText("lote 7");
        crear.caducidadAddModal.textoModal.findViewById(R.id.btn_ok).performClick();
        // Menu item 30 saves the new product on this screen.
        shadowOf(d).clickMenuItem(30);
        idle();
        // Minimum stock 2 lands in reserva, and categoria 1 is the folio of FERRETERIA, the only
        // category saved.
        assertEquals("PZA MARTILLO|6.0|40.0|65.0|2.0|[60]|mango de madera|1",
                ComprasTest.scalar(d, "SELECT nombre||'|'||cantidad||'|'||p_compra||'|'||p_venta||'|'||reserva||'|'||precios_extra_venta||'|'||descripcion||'|'||categoria FROM producto WHERE key='M1'"));
        // Saving with initial stock also writes one compra row of tipo 1; the expiry becomes an
        // eventos row of tipo 3.
        assertEquals("1", ComprasTest.scalar(d, "SELECT COUNT(*) FROM compra WHERE key='M1' AND tipo=1"));
        assertEquals("lote 7", ComprasTest.scalar(d, "SELECT descripcion FROM eventos WHERE key='M1' AND tipo=3"));
        // An empty code field shows the form was reset for the next product.
        assertEquals("", crear.codigoText.getText().toString());
    }

    @Test
    public void deletingTheChosenCategorySavesTheProductWithoutIt() {
        // LIMPIEZA is the second category saved, so it sits at position 1 of the category list.
        new Categoria(-1, "LIMPIEZA").save(seed);
        Details d = details(1, null);
        CrearProducto crear = (CrearProducto) d.getSupportFragmentManager().findFragmentByTag("CrearProducto");
        android.view.View v = crear.getView();
        type(v, R.id.producto_codigo, "E1");
        type(v, R.id.producto_nombre, "ESCOBA");
        type(v, R.id.producto_cantidad, "3");
        type(v, R.id.precio_compra, "20");
        type(v, R.id.precio_inicial, "35");
        crear.unidadText.performClick();
        pick(crear.unidadListModal.listView, "PZA");
        crear.categoriaText.performClick();
        pick(crear.categoriaModal.listView, "LIMPIEZA");
        crear.categoriaText.performClick();
        ListView categorias = crear.categoriaModal.listView;
        // The row view is built from the adapter so its menu icon can be clicked; popup item 1
        // deletes the category after confirmation.
        categorias.getAdapter().getView(1, null, categorias).findViewById(R.id.img_menu_categoria).performClick();
        ListView menu = (ListView) shadowOf(d.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, 1, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        // The modal stays open and the chosen category is cleared, so the form no longer points at
        // the deleted row.
        assertTrue(crear.categoriaModal.isShowing());
        assertEquals("", crear.categoriaText.getText().toString());
        shadowOf(d).clickMenuItem(30);
        idle();
        // The product is saved with categoria 0.
        assertEquals("PZA ESCOBA|0", ComprasTest.scalar(d, "SELECT nombre||'|'||categoria FROM producto WHERE key='E1'"));
    }

    @Test
    public void editsNameStockAndQrThenDeletesProduct() {
        // Fragment code 2 is the detail screen, given the stored C1.
        Details d = details(2, Producto.findByKey(seed, "C1"));
        DetalleProducto detalle = (DetalleProducto) d.getSupportFragmentManager().findFragmentByTag("DetalleProducto");
        android.view.View v = detalle.getView();
        v.findViewById(R.id.btn_editar_nombre).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        type(dialog.getWindow().getDecorView(), R.id.edt_nombre_producto, "clavo acero");
        dialog.findViewById(R.id.btn_dialogo_guardar).performClick();
        idle();
        // The typed name is upper-cased and keeps the unit prefix: clavo acero becomes PZA CLAVO
        // ACERO.
        assertEquals("PZA CLAVO ACERO", detalle.nameView.getText().toString());
        v.findViewById(R.id.btn_editar_cantidad).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Adding 10 to stock 40 gives 50; saving writes a compra row of tipo 2 with the old and
        // new quantities.
        type(dialog.getWindow().getDecorView(), R.id.edt_sumar_cantidad, "10");
        dialog.findViewById(R.id.btn_sumar_cantidad).performClick();
        dialog.findViewById(R.id.btn_dialogo_guardar).performClick();
        assertEquals("PZA CLAVO ACERO|50.0", ComprasTest.scalar(d, "SELECT nombre||'|'||cantidad FROM producto WHERE key='C1'"));
        assertEquals("40.0|50.0", ComprasTest.scalar(d, "SELECT cantidad_old||'|'||cantidad FROM compra WHERE tipo=2"));
        v.findViewById(R.id.btn_ver_qr).performClick();
        assertTrue(detalle.barcodeModal.isShowing());
        // On the detail screen menu item 30 deletes after confirmation, leaving a compra row of
        // tipo 3 and finishing the activity.
        shadowOf(d).clickMenuItem(30);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("0|1", ComprasTest.scalar(d, "SELECT (SELECT COUNT(*) FROM producto WHERE key='C1')||'|'||(SELECT COUNT(*) FROM compra WHERE tipo=3)"));
        assertTrue(d.isFinishing());
    }

    @Test
    public void nameDialogOffersANameWithoutUnit() {
        // A name without a unit prefix is shown whole in the name dialog.
        new Producto("M1", "MARTILLO", 4, 40, 65, 1, "", "[]", null).insert(seed);
        Details d = details(2, Producto.findByKey(seed, "M1"));
        d.findViewById(R.id.btn_editar_nombre).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("MARTILLO", ((EditText) dialog.findViewById(R.id.edt_nombre_producto)).getText().toString());
    }

    /**
     * Message of the latest platform AlertDialog; throws if the latest dialog is of another type.
     */
    static String message() {
        return shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void copiesAProductAndRefusesEmptyNamePriceBelowCostAndNoUnit() {
        Details d = details(1, null);
        CrearProducto crear = (CrearProducto) d.getSupportFragmentManager().findFragmentByTag("CrearProducto");
        android.view.View v = crear.getView();
        // Menu item 20 opens the product picker used to copy an existing product.
        shadowOf(d).clickMenuItem(20);
        crear.productoByCategoriaModal.listView.expandGroup(0);
        // With group 0 expanded, position 1 is C1.
        crear.productoByCategoriaModal.listView.performItemClick(null, 1, 0);
        // The copy gets code and name suffixed with an underscore, the unit split back out of the
        // name, the same category, and one child in caducidadesLayout.
        assertEquals("C1_|CLAVO_|PZA|FERRETERIA|1", crear.codigoText.getText() + "|" + ((EditText) v.findViewById(R.id.producto_nombre)).getText()
                + "|" + crear.unidadText.getText() + "|" + crear.categoriaText.getText() + "|" + crear.caducidadesLayout.getChildCount());
        // Each refusal below shows a dialog and saves nothing, as the unchanged product count
        // confirms.
        type(v, R.id.producto_nombre, "");
        shadowOf(d).clickMenuItem(30);
        assertNotEquals("", message());
        type(v, R.id.producto_nombre, "CLAVO GRANDE");
        // Cost 5 against the copied sale price 2 is refused with message_precio_invalid.
        type(v, R.id.precio_compra, "5");
        shadowOf(d).clickMenuItem(30);
        assertEquals(d.getString(R.string.message_precio_invalid), message());
        // Removing the unit is refused with message_invalid_unidad.
        v.findViewById(R.id.btn_eliminar_unidad).performClick();
        shadowOf(d).clickMenuItem(30);
        assertEquals(d.getString(R.string.message_invalid_unidad), message());
        assertEquals("1", ComprasTest.scalar(d, "SELECT COUNT(*) FROM producto"));
        crear.unidadText.performClick();
        pick(crear.unidadListModal.listView, "PZA");
        // Sale price 9 now covers cost 5, so saving succeeds and the extra price list [3] is
        // copied from C1.
        type(v, R.id.precio_inicial, "9");
        shadowOf(d).clickMenuItem(30);
        assertEquals("PZA CLAVO GRANDE|[3]", ComprasTest.scalar(d, "SELECT nombre||'|'||precios_extra_venta FROM producto WHERE key='C1_'"));
    }
}
