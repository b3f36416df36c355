/*
 * Answers contact queries from the static fields through single-row MatrixCursors; insert, update
 * and delete change nothing. For each query, the shape of the projection, the ending of the URI
 * path and, for data rows, the selection text decide which row comes back.
 */
package com.solsavel.minegocio.fragment.cliente;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * Phone contacts for the import tests: one contact (id 1, whose raw contact has another id) with a
 * phone, an e-mail and a company.
 */
public class FakeContacts extends ContentProvider {
    /**
     * The fields are public and static, so a test can change them before a query, and each query
     * reads their values at that moment.
     */
    public static String name = "Juan Perez", phone = "555 0101", email = "juan@mail.mx", company = "Ferreteria Sol";

    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String path = uri.getPath();
        // A null projection is treated as the contact lookup and gets id, phone flag and name. Any
        // other projection gets a single value in one row, so that projection must have exactly
        // one column, or addRow throws. Paths that match nothing return an empty cursor.
        MatrixCursor c = new MatrixCursor(projection != null ? projection : new String[]{"_id", "has_phone_number", "display_name"});
        if (projection == null) c.addRow(new Object[]{"1", "1", name});
        else if (path.endsWith("phones")) c.addRow(new Object[]{phone});
        else if (path.endsWith("emails")) c.addRow(new Object[]{email});
        else if (path.endsWith("data") && selection.startsWith("contact_id = ") && selection.contains("organization")) c.addRow(new Object[]{company});
        return c;
    }
    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
