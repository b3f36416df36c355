/*
 * One object serves as an empty transport-schedule callback and as a database row reader whose
 * output depends on kind, alongside static helpers that always throw. Kind 16 returns the first
 * column of the current row as an integer; kind 18 walks rows that each carry Venta header columns
 * plus one product's columns, grouping consecutive rows that share a folio into one Venta; other
 * kinds list InfoPlantilla objects. Two helpers pass checked exceptions through sneakyThrow so
 * they escape methods with no throws clause.
 */
package unnamed;

import android.database.Cursor;

import com.google.android.datatransport.TransportScheduleCallback;
import com.google.firebase.components.DependencyException;
import com.solsavel.minegocio.modelo.BD_MiNegocio;
import com.solsavel.minegocio.modelo.FormaPago;
import com.solsavel.minegocio.modelo.InfoPlantilla;
import com.solsavel.minegocio.modelo.Venta;
import com.solsavel.minegocio.modelo.VentaProducto;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;

public final class ThrowingFactory
implements TransportScheduleCallback,
BD_MiNegocio.RequestSearchObject {
    /**
     * Fixed at construction; requestBDObject switches on it each call, so one instance always
     * reads the same row shape.
     */
    public final int kind;

    /**
     * requestBDObject treats kinds 16 and 18 specially and every other kind the same way.
     */
    public ThrowingFactory(int n) {
        this.kind = n;
    }

    public static void throwAssertionError() {
        throw new AssertionError();
    }

    public static void throwIllegalArgumentWithCapacity(int capacity, int suffix, Object first, Object second) {
        // capacity only sizes the builder and adds no text; a negative capacity throws
        // NegativeArraySizeException instead. With first "a", second "b" and suffix 3 the message
        // is "ab3".
        String message = new StringBuilder(capacity).append(first).append(second).append(suffix).toString();
        throw new IllegalArgumentException(message);
    }

    public static void throwIllegalSize(int width, int height, String prefix) {
        // Width and height are joined by 'x', so prefix "size " with 640 and 480 yields "size
        // 640x480".
        throw new IllegalArgumentException(new StringBuilder(prefix).append(width).append('x').append(height).toString());
    }

    public static void throwInvalidObject(int value, String prefix) throws InvalidObjectException {
        throw new InvalidObjectException(new StringBuilder(prefix).append(value).append('.').toString());
    }

    public static void throwUtf8LengthOverflow(long length) {
        // The long keeps the full value in the message, for example 3000000000, which is above
        // Integer.MAX_VALUE of 2147483647.
        String message = "UTF-8 length does not fit in int: " + length;
        throw new IllegalArgumentException(message);
    }

    public static void throwIllegalStateWithCause(Object first, Object second, Object third, Throwable cause) {
        // Starting from the empty string turns each argument into text, so null arguments print as
        // null.
        String message = "" + first + second + third;
        throw new IllegalStateException(message, cause);
    }

    public static void throwIllegalStateWithValue(Object value, String prefix) {
        String message = new StringBuilder(prefix).append(value).toString();
        throw new IllegalStateException(message);
    }

    public static void throwDependencyException(Object first, String prefix, Object second) {
        throw new DependencyException(new StringBuilder(prefix).append(first).append(second).toString());
    }

    public static void throwIllegalStateFromBuilder(Object value, StringBuilder builder) {
        builder.append(value);
        String message = builder.toString();
        throw new IllegalStateException(message);
    }

    public static void throwRuntime(String message) {
        throw new RuntimeException(message);
    }

    public static void throwRuntimeWithValue(String prefix, Object value, Throwable cause) {
        throw new RuntimeException(new StringBuilder(prefix).append(value).toString(), cause);
    }

    public static void throwRuntimeWithCause(String message, Throwable cause) {
        throw new RuntimeException(message, cause);
    }

    public static void wrapInRuntime(Throwable cause) {
        throw new RuntimeException(cause);
    }

    public static void throwIllegalArgument() {
        throw new IllegalArgumentException();
    }

    public static void throwIllegalArgumentWithValues(Object first, String prefix, Object second) {
        throw new IllegalArgumentException(new StringBuilder(prefix).append(first).append(second).toString());
    }

    public static void throwIOException(String message) {
        // sneakyThrow throws itself, so this throw is never reached; it only tells the compiler
        // the method ends here, and the IOException leaves undeclared.
        throw sneakyThrow(new IOException(message));
    }

    public static void throwIllegalStateWithMessage(String message, Throwable cause) {
        throw new IllegalStateException(message, cause);
    }

    public static void throwGeneralSecurityException(String message) {
        throw sneakyThrow(new GeneralSecurityException(message));
    }

    /**
     * Empty body: the scheduling outcome, including any non-null exception, is ignored.
     */
    @Override
    public void onSchedule(Exception exception) {
    }

    @Override
    public Object requestBDObject(Cursor cursor) {
        switch (this.kind) {
            case 16: {
                // Reads column 0 of the row the cursor is on and does not advance it; the int is
                // boxed to Integer.
                return cursor.getInt(0);
            }
            case 18: {
                ArrayList arrayList = new ArrayList();
                ArrayList<VentaProducto> productos = new ArrayList<VentaProducto>();
                // The first row's header fields are read before the loop, so the cursor must
                // already be on a row; they describe the Venta currently being collected.
                long l2 = cursor.getLong(cursor.getColumnIndexOrThrow("folio"));
                String string = cursor.getString(cursor.getColumnIndexOrThrow("fecha"));
                float total = cursor.getFloat(cursor.getColumnIndexOrThrow("total"));
                String hora = cursor.getString(cursor.getColumnIndexOrThrow("hora"));
                int n = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
                String nombreCliente = cursor.getString(cursor.getColumnIndexOrThrow("nombre_cliente"));
                int idCliente = cursor.getInt(cursor.getColumnIndexOrThrow("id_cliente"));
                String pagos = cursor.getString(cursor.getColumnIndexOrThrow("pagos"));
                String direccion = cursor.getString(cursor.getColumnIndexOrThrow("direccion"));
                long l3 = cursor.getLong(cursor.getColumnIndexOrThrow("id_forma_pago"));
                String nombreFormaPago = cursor.getString(cursor.getColumnIndexOrThrow("fp"));
                String etiqueta = cursor.getString(cursor.getColumnIndexOrThrow("etiqueta"));
                do {
                    long l4 = cursor.getLong(cursor.getColumnIndexOrThrow("folio"));
                    // A new folio means the previous Venta is complete. Rows with folios 5, 5, 7
                    // give folio 5 with two products when the third row is seen, and folio 7 is
                    // finished after the loop. Rows of one folio must be adjacent, or that folio
                    // yields two separate Venta objects.
                    if (l2 != l4) {
                        Venta venta = new Venta(l2, string, total, productos, hora, n, nombreCliente, idCliente, pagos, direccion);
                        // A FormaPago is attached only when the fp name is non-null; id_forma_pago
                        // alone does not create one.
                        if (nombreFormaPago != null) {
                            venta.formaPago = new FormaPago(l3, nombreFormaPago);
                        }
                        venta.etiqueta = etiqueta;
                        arrayList.add(venta);
                        // Header fields are reloaded only after the previous Venta is built; doing
                        // it earlier would give that Venta the next folio's values.
                        string = cursor.getString(cursor.getColumnIndexOrThrow("fecha"));
                        total = cursor.getFloat(cursor.getColumnIndexOrThrow("total"));
                        hora = cursor.getString(cursor.getColumnIndexOrThrow("hora"));
                        n = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
                        nombreCliente = cursor.getString(cursor.getColumnIndexOrThrow("nombre_cliente"));
                        idCliente = cursor.getInt(cursor.getColumnIndexOrThrow("id_cliente"));
                        pagos = cursor.getString(cursor.getColumnIndexOrThrow("pagos"));
                        direccion = cursor.getString(cursor.getColumnIndexOrThrow("direccion"));
                        l3 = cursor.getLong(cursor.getColumnIndexOrThrow("id_forma_pago"));
                        nombreFormaPago = cursor.getString(cursor.getColumnIndexOrThrow("fp"));
                        etiqueta = cursor.getString(cursor.getColumnIndexOrThrow("etiqueta"));
                        // A fresh list keeps the finished Venta's products separate from the next
                        // folio's.
                        productos = new ArrayList();
                        l2 = l4;
                    }
                    // Every row, including the one that opened a new folio, adds one product to
                    // the current list.
                    String nombreProducto = cursor.getString(cursor.getColumnIndexOrThrow("nombre"));
                    float f = cursor.getFloat(cursor.getColumnIndexOrThrow("p_venta"));
                    float precioCompra = cursor.getFloat(cursor.getColumnIndexOrThrow("p_compra"));
                    float cantidad = cursor.getFloat(cursor.getColumnIndexOrThrow("cantidad"));
                    float subtotal = cursor.getFloat(cursor.getColumnIndexOrThrow("subtotal"));
                    // isNull keeps a SQL NULL tipo as null instead of a number.
                    Integer tipo = cursor.isNull(cursor.getColumnIndexOrThrow("tipo")) ? null : Integer.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow("tipo")));
                    // The constructor takes cantidad before p_compra and p_venta, an order
                    // different from the reads above.
                    VentaProducto ventaProducto = new VentaProducto(nombreProducto, cantidad, precioCompra, f, subtotal);
                    ventaProducto.tipo = tipo;
                    productos.add(ventaProducto);
                } while (cursor.moveToNext());
                // The loop only closes a Venta when the folio changes, so the last one is built
                // here; with at least one row the list is never empty.
                Venta venta = new Venta(l2, string, total, productos, hora, n, nombreCliente, idCliente, pagos, direccion);
                if (nombreFormaPago != null) {
                    venta.formaPago = new FormaPago(l3, nombreFormaPago);
                }
                venta.etiqueta = etiqueta;
                arrayList.add(venta);
                return arrayList;
            }
        }
        // Any kind other than 16 or 18 reads InfoPlantilla objects, one per row, starting at the
        // current row.
        ArrayList arrayList = new ArrayList();
        do {
            arrayList.add(new InfoPlantilla(cursor.getLong(cursor.getColumnIndexOrThrow("folio")), cursor.getString(cursor.getColumnIndexOrThrow("fecha")), cursor.getString(cursor.getColumnIndexOrThrow("hora")), cursor.getFloat(cursor.getColumnIndexOrThrow("total")), cursor.getInt(cursor.getColumnIndexOrThrow("items"))));
        } while (cursor.moveToNext());
        return arrayList;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The cast to T is unchecked and erased at runtime, so the original throwable is thrown
        // unchanged.
        throw (T) throwable;
    }
}
