/*
 * Represents a customer row in the "cliente" table, with lookups, listings, a batch import and
 * per-field updates, all done through BD_MiNegocio; instances can also travel through a Parcel.
 * Each per-field update writes the rows whose folio matches and copies the new value into the
 * object only when the database reports at least one changed row. importAll merges incoming
 * customers with local ones, matching on email or on the digits of the phone, then updates the
 * matches and inserts the rest. Renaming also rewrites nombre_cliente on the customer's venta rows
 * within the same insertMultiple callback.
 */
package com.solsavel.minegocio.modelo;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.FragmentActivity;

import com.solsavel.minegocio.util.ValidarInput;

import java.util.ArrayList;
import java.util.List;

import unnamed.DatePickerHelper;
import unnamed.ViewHelper;
import unnamed.ContentValuesHelper;

public class Cliente implements Parcelable {

    public static final String TAG = "cliente";
    /**
     * Field-to-column map: nombre goes to nombre_cliente, telefono to telefono1, info to
     * info_adicional, and the rest by the same name. A folio of -1 marks a customer that importAll
     * should insert.
     */
    private long folio;
    private String nombre, alias, telefono, correo, direccion, info;

    /**
     * Field order must match writeToParcel exactly.
     */
    public Cliente(Parcel in) {
        this.folio = in.readLong();
        this.nombre = in.readString();
        this.alias = in.readString();
        this.telefono = in.readString();
        this.correo = in.readString();
        this.direccion = in.readString();
        this.info = in.readString();
    }

    public static final Creator<Cliente> CREATOR = new Creator<Cliente>() {
        @Override
        public Cliente createFromParcel(Parcel source) {
            return new Cliente(source);
        }

        @Override
        public Cliente[] newArray(int size) {
            return new Cliente[size];
        }
    };

    public Cliente(long folioCliente, String nombre, String alias, String telefono, String correo,
                   String direccion, String info) {
        this.folio = folioCliente;
        this.nombre = nombre;
        this.alias = alias;
        this.telefono = telefono;
        this.correo = correo;
        this.direccion = direccion;
        this.info = info;
    }

    public static long getFolioOf(Cliente cliente){
        return cliente.folio;
    }

    /**
     * Lets importAll point an incoming customer at an existing local row before writing it.
     */
    public static void setFolioOf(Cliente cliente, long newFolio){
        cliente.folio = newFolio;
    }

    //Find a Cliente by correo or telefono.
    public static Cliente findByCorreoOrTelefono(Context activity, String correo,
                                                 String telefono) {
        //Build the queries.
        correo = ValidarInput.isBlank(correo)? "#$&@" : ViewHelper.concat3("%", correo, "%");
        // A blank value is replaced by a fixed placeholder with no wildcards, so that side of the
        // OR only matches a column literally equal to it. A non-blank value is wrapped in % for
        // substring matching, e.g. "555" becomes "%555%", which also matches "044-555-12".
        telefono = (ValidarInput.isBlank(telefono))? "#$&@" : ViewHelper.concat3("%", telefono, "%");
        //Query the database.
        BD_MiNegocio db = new BD_MiNegocio(activity);
        // sqlEscapeString only quotes the value, so any % or _ typed by the user still act as LIKE
        // wildcards. The trailing empty string just fills concat5's fifth argument.
        return (Cliente) db.new Query<>().querySingleObject(
                "cliente",
                null,
                ViewHelper.concat5("correo LIKE ", DatabaseUtils.sqlEscapeString(correo),
                        " OR telefono1 LIKE ", DatabaseUtils.sqlEscapeString(telefono), ""),
                null, null,
                cursor -> {
                    //Create the Cliente.
                    return new Cliente(
                            cursor.getLong(cursor.getColumnIndexOrThrow("folio")),
                            cursor.getString(cursor.getColumnIndexOrThrow("nombre_cliente")),
                            cursor.getString(cursor.getColumnIndexOrThrow("alias")),
                            cursor.getString(cursor.getColumnIndexOrThrow("telefono1")),
                            cursor.getString(cursor.getColumnIndexOrThrow("correo")),
                            cursor.getString(cursor.getColumnIndexOrThrow("direccion")),
                            cursor.getString(cursor.getColumnIndexOrThrow("info_adicional")));
                });
    }

    /**
     * Exact lookup by folio, mapping the same columns as findByCorreoOrTelefono.
     */
    public static Cliente findByFolio(Context activity, long folio) {
        BD_MiNegocio db = new BD_MiNegocio(activity);
        return (Cliente) db.new Query<>().querySingleObject("cliente", null,
                ViewHelper.concatLong(folio, "folio="),
                null, null,
                cursor -> {
                    //Create the Cliente from the Cursor.
                    return new Cliente(
                            cursor.getLong(cursor.getColumnIndexOrThrow("folio")),
                            cursor.getString(cursor.getColumnIndexOrThrow("nombre_cliente")),
                            cursor.getString(cursor.getColumnIndexOrThrow("alias")),
                            cursor.getString(cursor.getColumnIndexOrThrow("telefono1")),
                            cursor.getString(cursor.getColumnIndexOrThrow("correo")),
                            cursor.getString(cursor.getColumnIndexOrThrow("direccion")),
                            cursor.getString(cursor.getColumnIndexOrThrow("info_adicional")));
                });

    }

    /**
     * Counts sales per customer, skipping venta rows with id_cliente 0. The inner join drops sales
     * whose id_cliente has no cliente row. The name comes from the venta rows, not the cliente
     * row, which is why updateNombre rewrites both tables.
     */
    public static List<ClienteVenta> listWithSales(Context context){
        //Query the database.
        BD_MiNegocio db = new BD_MiNegocio(context);
        return (List<ClienteVenta>) db.new Query<>().rawQueryObject(
                "SELECT v.nombre_cliente,v.id_cliente,c.alias,count(*) FROM venta v JOIN cliente c ON " +
                "v.id_cliente=c.folio WHERE v.id_cliente<>0 " +
                "GROUP BY v.id_cliente ORDER BY v.nombre_cliente"
                , cursor -> {
                    List<ClienteVenta> list = new ArrayList<>();
                    do{
                        // Columns are read by position in the SELECT order (name, id, alias,
                        // count), and then passed to ClienteVenta in its own different parameter
                        // order.
                        int idCliente = cursor.getInt(1);
                        String nombre = cursor.getString(0);
                        String alias = cursor.getString(2);
                        int count = cursor.getInt(3);
                        list.add(new ClienteVenta(nombre, idCliente, count, alias));
                    } while (cursor.moveToNext());
                    return list;
                });
    }

    /**
     * Same grouping as listWithSales, limited to sales with status 2. The fifth column is a
     * constant 0, which is read as a long and becomes the last constructor argument.
     */
    public static List<ClienteVentaPorCobrar> listWithUnpaidSales(FragmentActivity activity){
        BD_MiNegocio db = new BD_MiNegocio(activity);
        return (List<ClienteVentaPorCobrar>) db.new Query<>().rawQueryObject(
                "SELECT v.nombre_cliente,v.id_cliente,c.alias,count(*),0 FROM venta v JOIN cliente c ON " +
                "v.id_cliente=c.folio WHERE v.status=2 AND v.id_cliente<>0 " +
                "GROUP BY v.id_cliente ORDER BY v.nombre_cliente"
                , cursor -> {
                    List<ClienteVentaPorCobrar> list = new ArrayList<>();
                    do{
                        list.add(new ClienteVentaPorCobrar(cursor.getInt(1),
                                cursor.getString(0),cursor.getString(2),
                                cursor.getInt(3),cursor.getLong(4)));
                    } while (cursor.moveToNext());
                    return list;
                });
    }

    /**
     * Blanks every text column but keeps the row and its folio, so venta rows still join to it.
     * listAll then skips the row because its nombre_cliente is ''. The object's own fields are
     * left unchanged.
     */
    public boolean clearData(FragmentActivity activity){
        BD_MiNegocio db = new BD_MiNegocio(activity);
        ContentValues values = new ContentValues();
        values.put("nombre_cliente", "");
        values.put("alias", "");
        values.put("telefono1", "");
        values.put("correo", "");
        values.put("direccion", "");
        values.put("info_adicional", "");

        //Update the rows.
        String clauses = "folio=" + folio;
        return db.updateRows("cliente", values, clauses) > 0;
    }

    /**
     * Only customers with a non-empty nombre_cliente, ordered by that name.
     */
    public static List<Cliente> listAll(FragmentActivity activity){
        BD_MiNegocio db = new BD_MiNegocio(activity);
        return db.new Query<Cliente>().queryList(
                "cliente",
                "nombre_cliente<>''",
                "nombre_cliente",
                cursor -> {
                    List<Cliente> list = new ArrayList<>();
                    do{
                        list.add(new Cliente(
                                cursor.getLong(cursor.getColumnIndexOrThrow("folio")),
                                cursor.getString(cursor.getColumnIndexOrThrow("nombre_cliente")),
                                cursor.getString(cursor.getColumnIndexOrThrow("alias")),
                                cursor.getString(cursor.getColumnIndexOrThrow("telefono1")),
                                cursor.getString(cursor.getColumnIndexOrThrow("correo")),
                                cursor.getString(cursor.getColumnIndexOrThrow("direccion")),
                                cursor.getString(cursor.getColumnIndexOrThrow("info_adicional"))));
                    } while (cursor.moveToNext());
                    return list;
                }
        );
    }


    //Save all the Clientes into the database, matching the local ones by correo or telefono.
    public static boolean importAll(Context activity, final ArrayList<Cliente> clientes,
                                    final List<Cliente> localClientes) {
        BD_MiNegocio db = new BD_MiNegocio(activity);
        // One ContentValues is reused for every customer and cleared at the start of each
        // iteration, so no column carries over from the previous one.
        ContentValues values = new ContentValues();
        return db.new Query<Boolean>().insertMultiple(new BD_MiNegocio.InsertMultiple() {
            @Override
            public void insert(SQLiteDatabase insertDatabase) {
                for(Cliente c : clientes){

                    //If is already in the database, change the folio and update.
                    for(Cliente cLocal : localClientes){
                        // Keeps only digits and dots, so "(55) 1234-5678" and "55 1234 5678" both
                        // become "5512345678" and match.
                        String desTelefono = c.getTelefono().replaceAll("[^\\d.]", "");
                        String locTelefono = cLocal.getTelefono().replaceAll("[^\\d.]", "");
                        // && binds tighter than ||, so this reads as an exact non-blank email
                        // match or a non-blank stripped-phone match.
                        if((!ValidarInput.isBlank(c.getCorreo()) && !ValidarInput.isBlank(cLocal.getCorreo()) && c.getCorreo().equals(cLocal.getCorreo())) ||
                                !ValidarInput.isBlank(desTelefono) && !ValidarInput.isBlank(locTelefono) && desTelefono.equals(locTelefono))
                        {
                            // The first local match wins and its folio replaces the incoming one,
                            // turning the later write into an update.
                            Cliente.setFolioOf(c, cLocal.getFolio());
                            break;
                        }
                    }

                    //Fill the values of the row.
                    values.clear();
                    values.put("nombre_cliente", c.getNombre());
                    values.put("alias", c.getAlias());
                    values.put("telefono1", c.getTelefono());
                    values.put("correo", c.getCorreo());
                    values.put("direccion", c.getDireccion());
                    values.put("info_adicional", c.getInfo());

                    //Save the data into the main database.
                    if(c.getFolio() == -1){
                        // SQLiteDatabase.insert returns -1 on failure, so only a positive row id
                        // is kept.
                        long folio = insertDatabase.insert("cliente", null, values);
                        if(folio > 0){
                            Cliente.setFolioOf(c, folio);
                            // Adds to the caller's list, so later customers in the same batch can
                            // match one inserted just now.
                            localClientes.add(c);
                        }
                    }
                    else if(c.getFolio() > 0){
                        // Customers whose folio is neither -1 nor positive fall through both
                        // branches and are not written. The count of updated rows is not checked
                        // here.
                        insertDatabase.update("cliente", values, ViewHelper.concatLong(c.getFolio(),"folio="), null);
                    }
                }
            }
        });
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.folio);
        dest.writeString(this.nombre);
        dest.writeString(this.alias);
        dest.writeString(this.telefono);
        dest.writeString(this.correo);
        dest.writeString(this.direccion);
        dest.writeString(this.info);
    }

    /**
     * Unlike Categoria.save there is no folio check, so each call inserts a new row and replaces
     * folio with the returned id.
     */
    public boolean save(FragmentActivity activity){
        BD_MiNegocio db = new BD_MiNegocio(activity);
        ContentValues values = new ContentValues();
        values.put("nombre_cliente", nombre);
        values.put("alias", alias);
        values.put("telefono1", telefono);
        values.put("correo", correo);
        values.put("direccion", direccion);
        values.put("info_adicional", info);

        //Save the data into the main database.
        return (folio = db.insertRow("cliente", values)) > 0;
    }


    /**
     * Both updates run in one insertMultiple callback, changing the customer's name and the
     * nombre_cliente on its venta rows. Success is whatever insertMultiple returns; the
     * updated-row counts are not looked at.
     */
    public boolean updateNombre(FragmentActivity activity, String newValue){
        BD_MiNegocio db = new BD_MiNegocio(activity);
        boolean success = db.new Query<Boolean>().insertMultiple(new BD_MiNegocio.InsertMultiple() {
            @Override
            public void insert(SQLiteDatabase insertDatabase) {
                //A ContentValues object to change the row with.
                ContentValues values = new ContentValues();
                values.put("nombre_cliente", newValue);
                String clause = "folio=" + Cliente.getFolioOf(Cliente.this);
                insertDatabase.update("cliente", values, clause, null);
                clause = "id_cliente=" + Cliente.getFolioOf(Cliente.this);
                insertDatabase.update("venta", values, clause, null);
            }
        });
        if(success) this.nombre = newValue;
        return success;
    }

    public boolean updateAlias(FragmentActivity activity, String newValue){
        BD_MiNegocio db = new BD_MiNegocio(activity);
        // Same pattern as the other single-field updaters below: only rows with this folio change,
        // and the field is copied only after a positive row count.
        boolean success = db.updateRows("cliente", ContentValuesHelper.contentValuesOf("alias", newValue), "folio=" + folio) > 0;
        if(success) this.alias = newValue;
        return success;
    }

    public boolean updateCorreo(FragmentActivity activity, String newValue){
        BD_MiNegocio db = new BD_MiNegocio(activity);
        boolean success = db.updateRows("cliente", ContentValuesHelper.contentValuesOf("correo", newValue), "folio=" + folio) > 0;
        if(success) this.correo = newValue;
        return success;
    }

    public boolean updateTelefono(FragmentActivity activity, String newValue){
        BD_MiNegocio db = new BD_MiNegocio(activity);
        boolean success = db.updateRows("cliente", ContentValuesHelper.contentValuesOf("telefono1", newValue), "folio=" + folio) > 0;
        if(success) this.telefono = newValue;
        return success;
    }

    public boolean updateDireccion(FragmentActivity activity, String newValue){
        BD_MiNegocio db = new BD_MiNegocio(activity);
        boolean success = db.updateRows("cliente", ContentValuesHelper.contentValuesOf("direccion", newValue), "folio=" + folio) > 0;
        if(success) this.direccion = newValue;
        return success;
    }

    public boolean updateInfo(FragmentActivity activity, String newValue){
        BD_MiNegocio db = new BD_MiNegocio(activity);
        boolean success = db.updateRows("cliente", ContentValuesHelper.contentValuesOf("info_adicional", newValue), "folio=" + folio) > 0;
        if(success) this.info = newValue;
        return success;
    }

    public long getFolio() {
        return folio;
    }

    public String getNombre() {
        return nombre;
    }

    public String getAlias() {
        return alias;
    }

    public String getTelefono() {
        return telefono;
    }

    public String getCorreo() {
        return correo;
    }

    public String getDireccion() {
        return direccion;
    }

    public String getInfo() {
        return info;
    }
}
