/*
 * Tests a round trip through Fichero. Files in the app's private items directory are zipped into a
 * cache file, and the directory is emptied. The archive is then restored from a file Uri, and the
 * assertions pin which entries come back.
 */
package com.solsavel.minegocio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The backup archive: items/ (database copy, images, other files) zipped flat and restored. */
@RunWith(RobolectricTestRunner.class)
public class FicheroBackupZipTest {

    @Test
    public void restoreBringsBackTheDatabaseAndImagesOnly() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        File items = activity.getDir("items", Context.MODE_PRIVATE);
        File db = write(new File(items, "BD_MiNegocio"), "db v1");
        write(new File(items, "7501.jpg"), "jpg");
        write(new File(items, "index.html"), "html");
        File zip = new File(activity.getCacheDir(), "backup.mn");

        // The test expects zipFiles to delete the file passed as its third argument once it is
        // archived.
        Fichero.zipFiles(zip, items.listFiles(), db);
        assertFalse(db.exists());
        // Emptying items means anything found after the restore can only have come from the
        // archive.
        for (File f : items.listFiles()) f.delete();

        Fichero.unzipImages(activity, Uri.fromFile(zip), "BD_MiNegocio");
        assertEquals("db v1", read(new File(items, "BD_MiNegocio")));
        assertEquals("jpg", read(new File(items, "7501.jpg")));
        // index.html went into the archive but must stay out after the restore: only the named
        // database and the .jpg come back.
        assertFalse(new File(items, "index.html").exists());
    }

    private static File write(File f, String text) throws Exception {
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }
}
