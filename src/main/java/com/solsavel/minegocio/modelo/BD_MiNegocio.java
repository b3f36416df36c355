/*
 * Manages the app's SQLite business database: it creates the full schema at version 22, migrates
 * older databases step by step, and offers one-shot insert, update, delete and query helpers. Each
 * helper opens its own connection, runs one operation and closes the connection in a finally
 * block, so callers never hold a database handle. Failures are caught, printed and turned into a
 * sentinel result: 0 rows, an id of -1, null or false. The inner Query class hands row mapping and
 * batch inserts to small callback interfaces, which get a cursor or database that is open only for
 * the length of that call.
 */
package com.solsavel.minegocio.modelo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.solsavel.minegocio.R;

import java.util.List;

/**
 * Schema owner and access point. Because it is a SQLiteOpenHelper, the first getWritableDatabase
 * or getReadableDatabase call creates the file or upgrades it before any helper below runs its
 * statement.
 */
public class BD_MiNegocio extends SQLiteOpenHelper {

    /**
     * Kept so onCreate can read the unit-name string array from resources when it seeds the unidad
     * table.
     */
    public final Context context;

    public BD_MiNegocio(Context context) {
        // The version number drives migration. A stored version below 22 makes the platform call
        // onUpgrade with the old number, and its highest step is the "<= 21" block. So raising
        // this number means adding a matching block there and mirroring the change in onCreate.
        super(context, "BD_MiNegocio", null, 22);
        this.context = context;
    }

    /**
     * whereKey is passed with no bind arguments, so its values must already be inside the string.
     * With the platform's delete, a null whereKey removes every row of the table. Returns the
     * number of rows deleted, or 0 if opening or deleting throws.
     */
    public final int deleteRows(String table, String whereKey) {
        int rows = 0;
        SQLiteDatabase db = null;

        try {
            // Opening for writing can itself run onCreate or onUpgrade the first time after
            // install or a version change.
            db = BD_MiNegocio.this.getWritableDatabase();
            rows = db.delete(table, whereKey, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return rows;
    }

    /**
     * Returns the new rowid. SQLiteDatabase.insert returns -1 instead of throwing on a constraint
     * error, for example a second producto with the same nombre, so callers must check for -1 and
     * not rely on the catch block.
     */
    public final long insertRow(String table, ContentValues cv) {
        long id = -1;
        SQLiteDatabase db = null;

        try {
            db = BD_MiNegocio.this.getWritableDatabase();
            id = db.insert(table, null, cv);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return id;
    }

    /**
     * Same contract as deleteRows: whereKey is a literal clause with no bind arguments, a null
     * clause matches every row, and 0 comes back both when nothing matched and when the update
     * threw.
     */
    public final int updateRows(String table, ContentValues cv, String whereKey) {
        int rows = 0;
        SQLiteDatabase db = null;

        try {
            db = BD_MiNegocio.this.getWritableDatabase();
            rows = db.update(table, cv, whereKey, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return rows;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // Sale line items, linked by folio to venta. The tipo column defaults to 1, which is the
        // same default the version-18 migration gives existing rows, so new and upgraded databases
        // agree.
        final String p_venta = "CREATE TABLE venta_producto (folio integer not null," +
                "nombre text not null," +
                "p_compra real not null," +
                "p_venta real not null," +
                "cantidad real not null," +
                "subtotal real not null," +
                "tipo integer default " + String.valueOf(1) +
                ",FOREIGN KEY(folio) REFERENCES venta(folio))";

        // Quotation line items, linked by folio to cotizacion. Unlike sale lines, they also store
        // the product key.
        final String p_cotizacion = "CREATE TABLE cotizacion_producto (folio integer not null," +
                "key text not null," +
                "nombre text not null," +
                "p_compra real not null," +
                "p_venta real not null," +
                "cantidad real not null," +
                "subtotal real not null," +
                "tipo integer default " + String.valueOf(1) +
                ",FOREIGN KEY(folio) REFERENCES cotizacion(folio))";


        // Starts empty here; the end of onCreate fills it with one row per resource entry, and its
        // integer primary key assigns id_unidad.
        db.execSQL("CREATE TABLE unidad (id_unidad integer primary key,nombre text unique)");

        //PRODUCTOS/ARTICULOS
        db.execSQL("CREATE TABLE producto (key text primary key,nombre text not null unique,cantidad real not null,p_compra real not null,p_venta real not null,reserva real not null,descripcion text default '',precios_extra_venta text default '[]',categoria integer default 0)");

        //VENTAS
        db.execSQL("CREATE TABLE venta (folio integer primary key,fecha text not null,total real not null,hora text default ''" +
                ",status integer default 1,nombre_cliente text default '',id_cliente integer default 0,pagos text default ''" +
                ",direccion text default ''" +
                ",id_forma_pago integer default 0" +
                ",etiqueta text default '')");
        db.execSQL(p_venta);
        //CONTACTOS
        db.execSQL("CREATE TABLE proveedor (folio integer primary key,empresa text,contacto text not null,telefono1 text,telefono2 text,correo text,comentario text)");
        // Each record keeps both the new quantity and prices and the *_old values they replaced,
        // so a stock or price change can be compared or undone from this row alone.
        db.execSQL("CREATE TABLE compra (fecha text not null,tipo integer not null,key text not null,nombre text not null,cantidad real not null,p_compra real not null,p_venta real not null,reserva real not null,cantidad_old real not null,p_compra_old real not null,p_venta_old real not null,reserva_old real not null)");
        db.execSQL("CREATE TABLE compra_pedido (folio integer primary key,fecha text not null,total real not null,hora text default ''" +
                ",status integer default 1,nombre_proveedor text default '',id_proveedor integer default 0,pagos text default ''" +
                ",id_forma_pago integer default 0" +
                ",info_adicional text default '')");
        db.execSQL("CREATE TABLE compra_producto (folio integer not null,nombre text not null,p_compra real not null,p_venta real not null,cantidad real not null,FOREIGN KEY(folio) REFERENCES compra_pedido(folio))");

        db.execSQL("CREATE TABLE cliente (folio integer primary key,nombre_cliente text not null,alias text,telefono1 text,correo text,direccion text,info_adicional text default '')");

        // Here pagos defaults to '[]', while in venta and compra_pedido it defaults to an empty
        // string. Code that reads these columns must handle both defaults.
        db.execSQL("CREATE TABLE cuenta_nominal (folio integer primary key,fecha text not null,hora text not null,tipo integer not null,categoria text not null,total real not null,descripcion text not null,status integer not null,pagos text default '[]',id_forma_pago integer default 0)");
        db.execSQL("CREATE TABLE categoria_nominal (categoria text not null,tipo integer not null)");

        db.execSQL("CREATE TABLE cotizacion (folio integer primary key,fecha text not null,fecha_caducidad text not null,total real not null,nombre_cliente text not null,id_cliente integer default 0,info_adicional text default '')");
        db.execSQL(p_cotizacion);

        // Settings store keyed by an integer, with each value kept as JSON text.
        db.execSQL("CREATE TABLE config (key integer primary key,json text not null)");

        db.execSQL("CREATE TABLE categorias (folio integer primary key,nombre text not null unique)");
        db.execSQL("CREATE TABLE servicios (nombre text primary key,p_venta real not null,p_compra real default 0.0,info_adicional text default '',precios_extra_venta text default '[]')");
        db.execSQL("CREATE TABLE eventos (id_evento integer primary key,key text default '',fecha text not null,descripcion text not null,tipo integer not null)");

        // AUTOINCREMENT stops SQLite from reusing the id of a deleted payment method. Other tables
        // store that id in id_forma_pago, with 0 as their default.
        db.execSQL("CREATE TABLE forma_pago (id_forma_pago integer primary key autoincrement,nombre text not null unique)");

        db.execSQL("CREATE TABLE merma (folio integer primary key autoincrement," +
                "key text not null," +
                "nombre text not null," +
                "cantidad real not null," +
                "p_compra real not null," +
                "fecha text not null," +
                "descripcion text default '')");

        db.execSQL("CREATE TABLE pedido (folio integer primary key,fecha text not null,fecha_caducidad text not null,total real not null,id_proveedor integer default 0,nombre_proveedor text default '',info_adicional text default '',json text not null)");

        db.execSQL("CREATE TABLE empleado (folio integer primary key,nombre text not null,etiqueta text default '',pago real,telefono1 text default '',correo text default '',info_adicional text default '')");
        // One row per payment to an employee; folio points to empleado.folio, and id is the row's
        // own key.
        db.execSQL("CREATE TABLE empleado_nomina (id integer primary key,folio integer not null,fecha text not null,pago real not null,id_forma_pago integer default 0,descripcion text default ''," +
                "FOREIGN KEY(folio) REFERENCES empleado(folio))");
        db.execSQL("CREATE TABLE empleado_asistencia (id integer primary key,folio integer not null,fecha text not null,tipo integer not null,descripcion text default ''," +
                "FOREIGN KEY(folio) REFERENCES empleado(folio))");
        Log.d("traza", "BD_MiNegocio crear bd");

        // Every string in the array becomes one unidad row. A repeated name would fail the unique
        // constraint, and insert would return -1 for it without throwing.
        String[] unidades_def = context.getResources().getStringArray(R.array.unidades_array);
        // Wraps the seed inserts in one transaction. If the loop throws, setTransactionSuccessful
        // is skipped and endTransaction rolls back every seeded row.
        db.beginTransaction();
        try {
            if (unidades_def != null) {
                for(String unidad : unidades_def) {
                    ContentValues cv = new ContentValues();
                    cv.put("nombre", unidad);
                    db.insert("unidad", null, cv);
                }

                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            Log.d("msg", e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The checks are separate ifs, not else-ifs, so every step at or above the stored version runs
     * in ascending order. For example, oldVersion 17 runs the 17, 18, 19, 20 and 21 blocks. Order
     * matters because later steps alter tables that earlier steps create, such as block 18 adding
     * tipo to cotizacion_producto from block 15.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("traza", "BD_MiNegocio update: " + oldVersion + "  " + newVersion);

        // For databases at version 11 or lower, this creates compra with the same definition
        // onCreate uses.
        if(oldVersion <= 11) {
            db.execSQL("CREATE TABLE compra (fecha text not null,tipo integer not null,key text not null,nombre text not null,cantidad real not null,p_compra real not null,p_venta real not null,reserva real not null,cantidad_old real not null,p_compra_old real not null,p_venta_old real not null,reserva_old real not null)");
        }
        if(oldVersion <= 12) {
            // ADD COLUMN with a default fills that value into every existing sale row, so old
            // sales read as status 1 and get empty text fields.
            db.execSQL("ALTER TABLE venta ADD COLUMN hora text default ''");
            db.execSQL("ALTER TABLE venta ADD COLUMN status integer default 1");
            db.execSQL("ALTER TABLE venta ADD COLUMN nombre_cliente text default ''");
            db.execSQL("ALTER TABLE venta ADD COLUMN id_cliente integer default 0");
            db.execSQL("ALTER TABLE venta ADD COLUMN pagos text default ''");
            db.execSQL("ALTER TABLE venta ADD COLUMN direccion text default ''");
        }
        if(oldVersion <= 13) {
            // This first form lacks id_forma_pago and info_adicional. Blocks 20 and 21 append them
            // in the same order onCreate declares them, so both paths end with the same columns.
            db.execSQL("CREATE TABLE compra_pedido (folio integer primary key,fecha text not null,total real not null,hora text default ''" +
                    ",status integer default 1,nombre_proveedor text default '',id_proveedor integer default 0,pagos text default '')");

            db.execSQL("CREATE TABLE compra_producto (folio integer not null,nombre text not null,p_compra real not null,p_venta real not null,cantidad real not null," +
                    "FOREIGN KEY(folio) REFERENCES compra_pedido(folio))");
        }

        if(oldVersion <= 14) {
            // info_adicional is absent here and is added by the version-17 block.
            db.execSQL("CREATE TABLE cliente (folio integer primary key,nombre_cliente text not null,alias text,telefono1 text,correo text,direccion text)");
        }
        if(oldVersion <= 15) {
            // id_forma_pago is absent here and is added by the version-20 block.
            db.execSQL("CREATE TABLE cuenta_nominal (folio integer primary key,fecha text not null,hora text not null,tipo integer not null,categoria text not null,total real not null,descripcion text not null,status integer not null,pagos text default '[]')");
            db.execSQL("CREATE TABLE categoria_nominal (categoria text not null,tipo integer not null)");

            db.execSQL("ALTER TABLE producto ADD COLUMN descripcion text default ''");

            db.execSQL("CREATE TABLE cotizacion (folio integer primary key,fecha text not null,fecha_caducidad text not null,total real not null,nombre_cliente text not null,id_cliente integer default 0,info_adicional text default '')");
            db.execSQL("CREATE TABLE cotizacion_producto (folio integer not null,key text not null,nombre text not null,p_compra real not null,p_venta real not null,cantidad real not null,subtotal real not null," +
                    "FOREIGN KEY(folio) REFERENCES cotizacion(folio))");
        }

        if(oldVersion <= 16) {
            db.execSQL("ALTER TABLE producto ADD COLUMN precios_extra_venta text default '[]'");
        }

        if(oldVersion <= 17) {
            db.execSQL("ALTER TABLE cliente ADD COLUMN info_adicional text default ''");

            db.execSQL("CREATE TABLE config (key integer primary key,json text not null)");
        }

        if(oldVersion <= 18) {
            db.execSQL("ALTER TABLE producto ADD COLUMN categoria integer default 0");
            db.execSQL("CREATE TABLE categorias (folio integer primary key,nombre text not null unique)");
            db.execSQL("CREATE TABLE servicios (nombre text primary key,p_venta real not null,p_compra real default 0.0,info_adicional text default '',precios_extra_venta text default '[]')");

            // Existing sale and quotation lines receive tipo 1 through the column default. The
            // cotizacion_producto change relies on the table made in the version-15 block.
            db.execSQL("ALTER TABLE venta_producto ADD COLUMN tipo integer default " + String.valueOf(1));
            db.execSQL("ALTER TABLE cotizacion_producto ADD COLUMN tipo integer default " + String.valueOf(1));
        }

        if(oldVersion <= 19) {
            db.execSQL("CREATE TABLE eventos (id_evento integer primary key,key text default '',fecha text not null,descripcion text not null,tipo integer not null)");
        }

        if(oldVersion <= 20) {
            db.execSQL("CREATE TABLE forma_pago (id_forma_pago integer primary key autoincrement,nombre text not null unique)");

            // The same column is added to all three money tables, each defaulting to 0, to match
            // their onCreate definitions.
            db.execSQL("ALTER TABLE venta ADD COLUMN id_forma_pago integer default 0");
            db.execSQL("ALTER TABLE compra_pedido ADD COLUMN id_forma_pago integer default 0");
            db.execSQL("ALTER TABLE cuenta_nominal ADD COLUMN id_forma_pago integer default 0");

            db.execSQL("CREATE TABLE merma (folio integer primary key autoincrement," +
                    "key text not null," +
                    "nombre text not null," +
                    "cantidad real not null," +
                    "p_compra real not null," +
                    "fecha text not null," +
                    "descripcion text default '')");
        }

        if(oldVersion <= 21) {
            // Last migration step; it brings a version-21 database level with the version-22
            // schema built by onCreate.
            db.execSQL("ALTER TABLE venta ADD COLUMN etiqueta text default ''");
            db.execSQL("ALTER TABLE compra_pedido ADD COLUMN info_adicional text default ''");

            db.execSQL("CREATE TABLE pedido (folio integer primary key,fecha text not null,fecha_caducidad text not null,total real not null,id_proveedor integer default 0,nombre_proveedor text default '',info_adicional text default '',json text not null)");

            db.execSQL("CREATE TABLE empleado (folio integer primary key,nombre text not null,etiqueta text default '',pago real,telefono1 text default '',correo text default '',info_adicional text default '')");
            db.execSQL("CREATE TABLE empleado_nomina (id integer primary key,folio integer not null,fecha text not null,pago real not null,id_forma_pago integer default 0,descripcion text default ''," +
                    "FOREIGN KEY(folio) REFERENCES empleado(folio))");
            db.execSQL("CREATE TABLE empleado_asistencia (id integer primary key,folio integer not null,fecha text not null,tipo integer not null,descripcion text default ''," +
                    "FOREIGN KEY(folio) REFERENCES empleado(folio))");
        }

    }

    /**
     * An inner, non-static class, so it needs an outer instance, as in helper.new Query<>().
     * Results from the callbacks are cast to E without a runtime check, so a wrong type only fails
     * where the caller uses the value.
     */
    public class Query<E> {

        /**
         * The callback does all its inserts inside one transaction. If it throws, the transaction
         * ends without success, everything rolls back and false is returned. A plain db.insert
         * that returns -1 does not throw, so it does not roll the batch back by itself.
         */
        public final boolean insertMultiple(InsertMultiple insertMultiple) {
            SQLiteDatabase db = null;

            try {
                db = BD_MiNegocio.this.getWritableDatabase();
                db.beginTransaction();
                insertMultiple.insert(db);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                // The finally block still runs after this return, so the transaction ends, rolling
                // back, and the connection closes.
                return false;
            } finally {
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            }

            return true;
        }

        /**
         * Returns whatever id the callback reports, usually the parent row it inserted. It returns
         * -1, with all work rolled back, if the callback throws.
         */
        public final long insertWithId(InsertMultipleID insert) {
            SQLiteDatabase db = null;
            long id = -1;

            try {
                db = BD_MiNegocio.this.getWritableDatabase();
                db.beginTransaction();
                id = insert.insertID(db);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
            }

            return id;
        }

        /**
         * Maps only the first matching row. It returns null when no row matches or any step
         * throws. limit is SQL text, for example "1".
         */
        public final E querySingleObject(String table, String[] columns, String where, String orderBy, String limit,
                                              RequestSearchObject requestBDObject) {
            E object = null;
            SQLiteDatabase db = null;

            try {
                db = BD_MiNegocio.this.getReadableDatabase();
                Cursor cr = db.query(table, columns, where, null, null, null, orderBy, limit);

                // moveToFirst is false on an empty cursor, so the callback is never called with
                // zero rows and the result stays null.
                if (cr != null && cr.moveToFirst()) {
                    object = (E) requestBDObject.requestBDObject(cr);
                }
                if (cr != null) {
                    cr.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if (db != null) {
                    db.close();
                }
            }

            return object;
        }

        /**
         * The callback gets a readable database that is closed as soon as it returns. It must
         * finish all cursor reading inside the call and return plain data, not a live cursor.
         */
        public final E executeCustomSearch(RequestCustomSearchObject customSearch) {
            SQLiteDatabase db = null;

            try {
                db = BD_MiNegocio.this.getReadableDatabase();
                return (E) customSearch.getObjectSQLite(db);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    db.close();
                }
            }

            return null;
        }

        /**
         * The SQL runs exactly as given, with no bind arguments. Only the first result row reaches
         * the callback.
         */
        public final E rawQueryObject(String sql,
                                           RequestSearchObject requestBDObject) {
            E object = null;
            SQLiteDatabase db = null;

            try {
                db = BD_MiNegocio.this.getReadableDatabase();
                Cursor cr = db.rawQuery(sql, null);

                if (cr != null && cr.moveToFirst()) {
                    object = (E) requestBDObject.requestBDObject(cr);
                }
                if (cr != null) {
                    cr.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if (db != null) {
                    db.close();
                }
            }

            return object;
        }

        /**
         * Selects every column. It returns null instead of an empty list when nothing matches. The
         * cursor is already on the first row when the callback gets it, so the callback should
         * read that row before moving; a loop that starts with moveToNext would skip it.
         */
        public final List queryList(String table, String where, String orderBy,
                                    RequestSearchList requestBDList) {
            java.util.List<E> list = null;
            SQLiteDatabase db = null;

            try {
                db = BD_MiNegocio.this.getReadableDatabase();
                Cursor cr = db.query(table, null, where, null, null, null, orderBy, null);

                if (cr != null && cr.moveToFirst()) {
                    list = requestBDList.requestBDList(cr);
                }
                if (cr != null) {
                    cr.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if (db != null) {
                    db.close();
                }
            }

            return list;
        }
    }

    /**
     * Batch-insert callback that reports one id back to insertWithId. It runs inside a transaction
     * that this class owns.
     */
    public interface InsertMultipleID {
        public long insertID(SQLiteDatabase db);
    }

    public interface InsertMultiple {
        public void insert(SQLiteDatabase db);
    }

    /**
     * Free-form read callback that gets the open database itself, for joins or several queries in
     * one connection.
     */
    public interface RequestCustomSearchObject<E> {
        public E getObjectSQLite(SQLiteDatabase db);
    }

    public interface RequestSearchObject<E> {
        public E requestBDObject(Cursor cr);
    }

    /**
     * Converts a whole cursor into a list. queryList calls it only when there is at least one row,
     * with the cursor already on the first row.
     */
    public interface RequestSearchList<E> {
        public List<E> requestBDList(Cursor cr);
    }
}
