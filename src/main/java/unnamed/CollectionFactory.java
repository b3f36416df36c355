/*
 * One object answers three interfaces according to its kind. As a Gson ObjectConstructor it
 * returns a new empty collection, as a registrar processor it hands back the registrar's
 * components, and as a database row reader it turns a cursor into a list of InfoItemCotizacion or
 * InfoPlantilla objects. The static helpers never return; each builds a message by concatenating a
 * prefix with the given values and throws the matching exception type.
 */
package unnamed;

import android.database.Cursor;

import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;
import com.google.gson.JsonIOException;
import com.google.gson.internal.ObjectConstructor;
import com.solsavel.minegocio.modelo.BD_MiNegocio;
import com.solsavel.minegocio.modelo.CotizacionController;
import com.solsavel.minegocio.modelo.InfoPlantilla;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * kind selects the behavior in construct and requestBDObject independently.
 */
public final class CollectionFactory
implements ComponentRegistrarProcessor,
BD_MiNegocio.RequestSearchObject,
ObjectConstructor {
    /**
     * Only 15 through 21 change what construct returns and only 13 changes what requestBDObject
     * reads; every other value takes each method's default.
     */
    public final int kind;

    public CollectionFactory(int n) {
        this.kind = n;
    }

    public static void throwClassCastException() {
        throw new ClassCastException();
    }

    /**
     * The message is prefix, value, suffix in that order: prefix "w=", value 1.5 and suffix "dp"
     * give "w=1.5dp".
     */
    public static void throwIllegalArgumentWithFloat(float value, String prefix, Object suffix) {
        throw new IllegalArgumentException(new StringBuilder(prefix).append(value).append(suffix).toString());
    }

    public static void throwIllegalArgumentWithChar(int value, int character, String prefix) {
        // Casting to char appends the character itself rather than its decimal number.
        String message = new StringBuilder(prefix).append(value).append((char) character).toString();
        throw new IllegalArgumentException(message);
    }

    public static void throwIllegalArgumentOf(Object message) {
        throw new IllegalArgumentException(message.toString());
    }

    public static void throwJsonIOException(Object value, String prefix) {
        throw new JsonIOException(new StringBuilder(prefix).append(value).toString());
    }

    public static void throwIllegalStateWithValues(Object first, String prefix, Object second) {
        throw new IllegalStateException(new StringBuilder(prefix).append(first).append(second).toString());
    }

    public static void throwIllegalArgumentFromBuilder(Object value, StringBuilder builder) {
        // The caller's builder is mutated before the throw, so it keeps the appended value if
        // reused.
        builder.append(value);
        String message = builder.toString();
        throw new IllegalArgumentException(message);
    }

    public static void throwIllegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void throwIllegalArgumentWithValues(String prefix, Object first, Object second, Object third) {
        throw new IllegalArgumentException(new StringBuilder(prefix).append(first).append(second).append(third).toString());
    }

    public static void throwFormattedIllegalArgument(String format, Object[] args) {
        // If format and args do not match, String.format throws its own IllegalFormatException
        // first and this IllegalArgumentException is never built.
        String message = String.format(format, args);
        throw new IllegalArgumentException(message);
    }

    public static void throwConcurrentModification() {
        throw new ConcurrentModificationException();
    }

    public static void throwAssertionError(Object detail) {
        throw new AssertionError(detail);
    }

    public static void throwIndexOutOfBounds(String message) {
        throw new IndexOutOfBoundsException(message);
    }

    public static void throwIllegalState() {
        throw new IllegalStateException();
    }

    public static void throwIllegalState(String message) {
        throw new IllegalStateException(message);
    }

    @Override
    public Object construct() {
        // Kinds 15 to 21 map to specific collections. Any other kind gets a LinkedHashMap, which
        // keeps insertion order.
        switch (this.kind) {
            case 15: {
                return new TreeMap();
            }
            case 16: {
                return new ConcurrentHashMap();
            }
            case 17: {
                return new ConcurrentSkipListMap();
            }
            case 18: {
                return new ArrayList();
            }
            case 19: {
                return new LinkedHashSet();
            }
            case 20: {
                return new TreeSet();
            }
            case 21: {
                return new ArrayDeque();
            }
        }
        return new LinkedHashMap();
    }

    @Override
    public List processRegistrar(ComponentRegistrar componentRegistrar) {
        // The registrar's list is returned as given, with no filtering or copying here.
        return componentRegistrar.getComponents();
    }

    @Override
    public Object requestBDObject(Cursor cursor) {
        // Case 13 is empty and exits the switch to read InfoPlantilla rows below; every other kind
        // runs the default block and returns InfoItemCotizacion objects.
        switch (this.kind) {
            default: {
                ArrayList arrayList = new ArrayList();
                // The do-while reads the current row before moving, so the cursor must already sit
                // on a valid row; the loop ends when moveToNext reports no further row.
                do {
                    // Columns are resolved by name on every row; getColumnIndexOrThrow throws
                    // IllegalArgumentException if a name is absent from the query.
                    arrayList.add(new CotizacionController.InfoItemCotizacion(cursor.getString(cursor.getColumnIndexOrThrow("key")), cursor.getString(cursor.getColumnIndexOrThrow("nombre")), cursor.getInt(cursor.getColumnIndexOrThrow("tipo")), cursor.getDouble(cursor.getColumnIndexOrThrow("cantidad")), cursor.getDouble(cursor.getColumnIndexOrThrow("p_compra")), cursor.getDouble(cursor.getColumnIndexOrThrow("p_venta"))));
                } while (cursor.moveToNext());
                return arrayList;
            }
            case 13: 
        }
        ArrayList arrayList = new ArrayList();
        do {
            // Each row becomes an InfoPlantilla from folio, fecha, hora, total read as a float,
            // and items.
            arrayList.add(new InfoPlantilla(cursor.getLong(cursor.getColumnIndexOrThrow("folio")), cursor.getString(cursor.getColumnIndexOrThrow("fecha")), cursor.getString(cursor.getColumnIndexOrThrow("hora")), cursor.getFloat(cursor.getColumnIndexOrThrow("total")), cursor.getInt(cursor.getColumnIndexOrThrow("items"))));
        } while (cursor.moveToNext());
        return arrayList;
    }
}
