/*
 * Kotlin Function1 where kind selects one of two DataStore hooks tied to a JavaDataStorage. Kind 0
 * takes a CorruptionException, logs a warning and returns a new MutablePreferences(true). Any
 * other kind takes a Context and builds a SharedPreferencesMigration from it with storage.a.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import androidx.datastore.core.CorruptionException;
import androidx.datastore.migrations.SharedPreferencesMigration;
import androidx.datastore.preferences.SharedPreferencesMigrationKt;
import androidx.datastore.preferences.core.MutablePreferences;

import com.google.firebase.datastorage.JavaDataStorage;

import java.util.LinkedHashSet;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class DataStorageFunction implements Function1 {
    public final JavaDataStorage storage;
    public final int kind;

    public DataStorageFunction(JavaDataStorage storage, int kind) {
        this.kind = kind;
        this.storage = storage;
    }

    @Override
    public final Object invoke(Object obj) {
        int kind = this.kind;
        JavaDataStorage storage = this.storage;
        switch (kind) {
            default:
                // The argument is cast to Context, so this kind must only receive one. The
                // migration is passed to CollectionsKt.m, and that call's result is returned.
                Context context = (Context) obj;
                KProperty[] properties = JavaDataStorage.d;
                String identifier = storage.a;
                LinkedHashSet keys = SharedPreferencesMigrationKt.a;
                return CollectionsKt.m(new SharedPreferencesMigration<>(context, identifier,
                        SharedPreferencesMigrationKt.b(keys), SharedPreferencesMigrationKt.a()));
            case 0:
                CorruptionException e = (CorruptionException) obj;
                KProperty[] delegatedProperties = JavaDataStorage.d;
                Class<JavaDataStorage> clazz = JavaDataStorage.class;
                // The log tag is the simple name of JavaDataStorage. The message carries storage.a
                // and the current process id, with the exception attached for its stack trace.
                Log.w(Reflection.a(clazz).getSimpleName(), "CorruptionException in " + storage.a + " DataStore running in process " + android.os.Process.myPid(), e);
                return new MutablePreferences(true);
        }
    }
}
