package unnamed;

import android.content.ContentValues;

public abstract class ContentValuesHelper {

    /** Values holding the one column to write. */
    public static ContentValues contentValuesOf(String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        return values;
    }
}
