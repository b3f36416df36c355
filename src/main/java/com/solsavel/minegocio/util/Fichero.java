/*
 * Static file helpers for the app's storage areas: a fixed product image path under the external
 * pictures directory, a byte copy, a line-based agenda text file in the private "fichero"
 * directory, extraction of selected zip entries into the private "items" directory, and packing
 * files into one zip. readAgenda and clearAgenda build the same path, so a read after a clear
 * gives an empty list. The agenda methods print and swallow errors, while copyFile, unzipImages
 * and zipFiles pass I/O failures to the caller.
 */
package com.solsavel.minegocio.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class Fichero {

    /**
     * Only builds the path. Nothing is created or checked here, so callers decide whether to write
     * the file or test that it exists.
     */
    public static File getProductImageFile(FragmentActivity activity) {

        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        return new File(dir, "img_producto.jpg");
    }

    /**
     * Copies in 1024-byte chunks, so a 2500-byte file is written as 1024, 1024 and 452 bytes. Read
     * or write errors propagate, but errors while closing are only printed.
     */
    public static void copyFile(File origin, File dest) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(origin);
            out = new FileOutputStream(dest);

            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } finally {
            try {
                if (in != null)
                    in.close();
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Returns a raw list of String lines without their terminators. A missing file gives an empty
     * list. If reading fails partway, the error is logged and the lines read so far are returned.
     */
    public static ArrayList readAgenda(Context context) {

        ArrayList lineas = new ArrayList();
        FileInputStream fis = null;

        try {

            File ficheroAgenda = new File(context.getDir("fichero", Context.MODE_PRIVATE),
                    "agenda.txt");

            if (!ficheroAgenda.exists()) {

                return lineas;
            }

            fis = (new FileInputStream(ficheroAgenda));
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));

            String linea;
            // readLine returns null at end of file, and the null check keeps that null out of the
            // list, so an empty file also yields an empty list.
            do {

                linea = reader.readLine();

                if (linea != null) {
                    lineas.add(linea);
                }

            } while (linea != null);


        } catch (Exception ex) {

            Log.d("traza", "leer ficehro");
            ex.printStackTrace();

        } finally {

            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

        }

        return lineas;
    }

    /**
     * Opening the stream without append truncates the file to zero length, creating it if it is
     * absent. Writing the empty string adds nothing. Failures are only printed.
     */
    public static void clearAgenda(Context context) {

        File ficheroAgenda = new File(context.getDir("fichero", Context.MODE_PRIVATE),
                "agenda.txt");

        FileOutputStream fo = null;

        try {

            fo = new FileOutputStream(ficheroAgenda);
            fo.write("".getBytes());
            fo.close();

        } catch (Exception ex) {

            ex.printStackTrace();

        } finally {

            if (fo != null) {
                try {
                    fo.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

        }
    }

    /**
     * Accepts a File or a Uri as the archive, and any other type returns without extracting. Only
     * entries ending in ".jpg" or named exactly main_named are written. The check is
     * case-sensitive, so "a.JPG" is skipped. Extracted files overwrite same-named files in dir.
     */
    public static void unzipImages(FragmentActivity activity, Object zipFileOrSource, String main_named) throws IOException {

        File dir = activity.getDir("items", Context.MODE_PRIVATE);

        dir.mkdirs();

        InputStream zipSourceStream;

        if (zipFileOrSource instanceof File)
            zipSourceStream = new FileInputStream((File) zipFileOrSource);
        else if (zipFileOrSource instanceof Uri)
            zipSourceStream = activity.getContentResolver().openInputStream((Uri) zipFileOrSource);
        else return;

        ZipInputStream zin = new ZipInputStream(zipSourceStream);

        ZipEntry zipEntry = null;
        try {

            // Each getNextEntry call moves to the next entry. zin.read then returns only that
            // entry's bytes, and -1 at its end.
            while ((zipEntry = zin.getNextEntry()) != null) {

                String zipname = zipEntry.getName();

                if (!zipname.endsWith(".jpg") && !zipname.equals(main_named))
                    continue;


                byte[] buffer = new byte[4096];
                int bytes_read;

                File outFile = new File(dir, zipname);

                // Skip entries whose path would resolve outside the target directory
                if (!outFile.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator))
                    continue;

                FileOutputStream fos = new FileOutputStream(outFile, false);

                BufferedOutputStream bos = new BufferedOutputStream(fos, 4096);

                try {

                    while ((bytes_read = zin.read(buffer, 0, 4096)) != -1) {
                        bos.write(buffer, 0, bytes_read);
                    }

                    zin.closeEntry();

                } finally {
                    try {
                        bos.flush();
                    } finally {
                        bos.close();
                    }
                }
            }

        } finally {

            // Closing the zip stream also closes the source stream opened above.
            zin.close();
        }

    }

    /**
     * Names each entry by the text after the last "/" in the file's path, so "/a/items/p1.jpg"
     * becomes "p1.jpg". Two files with the same name in different folders give a duplicate entry,
     * which ZipOutputStream rejects with an exception. remove is deleted only after the archive
     * closes without error, and the result of delete is ignored.
     */
    public static void zipFiles(File output, File toRemove[], File remove) throws IOException {

        ZipOutputStream zipout = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(output)));

        try {

            byte data[] = new byte[2048];
            int count;
            for (int i = 0; i < toRemove.length; i++) {

                FileInputStream fi = new FileInputStream(toRemove[i]);
                BufferedInputStream bi = new BufferedInputStream(fi, 2048);

                try {


                    ZipEntry entry = new ZipEntry(toRemove[i].toString().substring(toRemove[i].
                            toString().lastIndexOf("/") + 1));
                    zipout.putNextEntry(entry);

                    while ((count = bi.read(data, 0, 2048)) != -1) {
                        zipout.write(data, 0, count);
                    }

                } finally {

                    bi.close();
                }

            }

        } finally {

            zipout.close();
        }

        remove.delete();
    }

}
