/*
 * Checks model classes against the SQLite database that BD_MiNegocio creates or upgrades on first
 * use, each test starting from a new bare activity. The tests cover stock changes caused by Merma,
 * saving and loading Cotizacion and OrdenCompra, Servicio updates after a rename, and an upgrade
 * from a version 11 schema that must keep old rows.
 */
package com.solsavel.minegocio.modelo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The database rules the jobs rest on, through BD_MiNegocio and the model classes. */
@RunWith(RobolectricTestRunner.class)
public class DatosTest {
    private FragmentActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).create().get();
    }

    @Test
    public void shrinkageChangesStockOnInsertQuantityEditAndDelete() {
        // Stock starts at 10, the base the shrinkage changes below are measured from.
        assertTrue(new Producto("P1", "PZA CLAVO", 10, 1, 2, 0, "", "[]", null).insert(activity));
        Merma merma = new Merma(-1, "P1", "PZA CLAVO", 3, 1, "2024-05-02 10:00", "");
        assertTrue(merma.insert(activity));
        // Recording a loss of 3 lowers the stock to 10 - 3 = 7.
        assertEquals(7f, Producto.findByKey(activity, "P1").getCantidad(), 0.001f);
        assertTrue(merma.updateCantidad(activity, 5));
        // Changing the loss from 3 to 5 moves the stock only by the difference: 7 - 2 = 5.
        assertEquals(5f, Producto.findByKey(activity, "P1").getCantidad(), 0.001f);
        assertTrue(merma.delete(activity));
        // Deleting the loss gives all 5 back, so the stock returns to 10.
        assertEquals(10f, Producto.findByKey(activity, "P1").getCantidad(), 0.001f);
    }

    @Test
    public void aQuoteAndAPurchaseOrderAreSavedAndFound() throws Exception {
        ArrayList<VentaProducto> items = new ArrayList<>(Arrays.asList(new VentaProducto("P1", "PZA CLAVO", 4, 1, 2, 8)));
        // insert returns the new folio, which the loading constructor reads back together with its
        // items.
        long folio = new Cotizacion("2024-05-02", "2024-06-02", 8, "ANA", 0, "", items).insert(activity);
        Cotizacion cotizacion = new Cotizacion(activity, folio);
        assertEquals("ANA", cotizacion.nombreCliente);
        assertEquals(1, cotizacion.items.size());

        ContentValues pedido = new ContentValues();
        pedido.put("fecha", "2024-05-02");
        pedido.put("fecha_caducidad", "2024-06-02");
        pedido.put("total", 10);
        pedido.put("json", "[]");
        // The order works on a pedido row made directly through insertRow, whose returned id it
        // receives.
        OrdenCompra orden = new OrdenCompra(new BD_MiNegocio(activity).insertRow("pedido", pedido), 3, "PROVEEDOR", "2024-05-02", "2024-06-02", "", 20);
        orden.json = "[]";
        assertTrue(orden.save(activity));
        // A null folio returns every order, here just the one.
        List encontradas = OrdenCompra.findByFolio(activity, null);
        assertEquals(1, encontradas.size());
        assertEquals("PROVEEDOR", ((OrdenCompra) encontradas.get(0)).nombreProveedor);
    }

    @Test
    public void aServiceKeepsSavingAfterARename() {
        assertTrue(new Servicio("CORTE", 50, 30, "", "[]").guardar(activity));
        Servicio servicio = Servicio.findByNombre(activity, "CORTE");
        // After the rename, the price update still reaches the same row, now found under its new
        // name.
        assertTrue(servicio.saveNombre(activity, "CORTE NIÑO"));
        assertTrue(servicio.savePVenta(activity, 90));
        assertEquals(90f, Servicio.findByNombre(activity, "CORTE NIÑO").getPVenta(), 0.001f);
        assertTrue(servicio.delete(activity));
        // Deleting the only service leaves an empty list.
        assertTrue(Servicio.listar(activity).isEmpty());
    }

    @Test
    public void upgradingFromVersion11KeepsTheData() {
        // Builds the version 11 schema by hand in the same database file and closes it, so
        // BD_MiNegocio must upgrade it on next open.
        SQLiteDatabase db = activity.openOrCreateDatabase("BD_MiNegocio", 0, null);
        db.execSQL("CREATE TABLE unidad (id_unidad integer primary key,nombre text unique)");
        db.execSQL("CREATE TABLE producto (key text primary key,nombre text not null unique,cantidad real not null,p_compra real not null,p_venta real not null,reserva real not null)");
        db.execSQL("CREATE TABLE venta (folio integer primary key,fecha text not null,total real not null)");
        db.execSQL("CREATE TABLE venta_producto (folio integer not null,nombre text not null,p_compra real not null,p_venta real not null,cantidad real not null,subtotal real not null)");
        db.execSQL("CREATE TABLE proveedor (folio integer primary key,empresa text,contacto text not null,telefono1 text,telefono2 text,correo text,comentario text)");
        db.execSQL("INSERT INTO producto VALUES ('P1','PZA CLAVO',4,1,2,0)");
        db.execSQL("INSERT INTO venta VALUES (7,'2020-01-01',6)");
        db.execSQL("INSERT INTO venta_producto VALUES (7,'PZA CLAVO',1,2,3,6)");
        db.setVersion(11);
        db.close();

        // The first model call opens BD_MiNegocio, which runs the upgrade; the product keeps its
        // stock of 4.
        assertEquals(4f, Producto.findByKey(activity, "P1").getCantidad(), 0.001f);
        SQLiteDatabase nueva = new BD_MiNegocio(activity).getReadableDatabase();
        android.database.Cursor c = nueva.rawQuery("SELECT v.total,vp.tipo FROM venta v JOIN venta_producto vp ON v.folio=vp.folio WHERE v.folio=7", null);
        assertTrue(c.moveToFirst());
        assertEquals(6f, c.getFloat(0), 0.001f);
        // The old sale line keeps its sale total of 6 and reads 1 in the tipo column it never had.
        assertEquals(1, c.getInt(1));
        c.close();
        // The upgrade ends at schema version 22.
        assertEquals(22, nueva.getVersion());
    }
}
