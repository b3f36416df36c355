/*
 * Reads, writes and deletes JPEG bitmaps stored as name + ".jpg" in an app-private directory
 * obtained with getDir, so the three methods agree on the same path scheme. Two decoders load
 * downsampled, mutable bitmaps from a path or a content Uri by reading the bounds first and then
 * decoding with a sample size. toShare sends a cached copy of a file through the app's
 * FileProvider.
 */
package com.solsavel.minegocio.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import unnamed.ViewHelper;

public class ToolsImage {

    public static void deleteImage(FragmentActivity activity, String dirName, String name) {
        File dir = activity.getDir(dirName, Context.MODE_PRIVATE);
        File f = new File(dir, ViewHelper.concat2(name, ".jpg"));
        if (f.exists()) {
            // A missing file is silently ignored, and the delete result is not checked.
            f.delete();
        }
    }

    public static Bitmap loadImage(Context activity, String dirName, String name) {
        try {
            File dir = activity.getDir(dirName, Context.MODE_PRIVATE);
            File f = new File(dir, name + ".jpg");
            if (!f.exists()) {
                return null;
            }

            BitmapFactory.Options opt = new BitmapFactory.Options();
            // Mutable so callers can draw on or edit the returned bitmap.
            opt.inMutable = true;

            try (FileInputStream in = new FileInputStream(f)) {
                return BitmapFactory.decodeStream(in, null, opt);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    // save the image
    public static void saveImage(FragmentActivity activity, Bitmap bitmap, String dirName, String fileName) {
        File dir = activity.getDir(dirName, Context.MODE_PRIVATE);
        File f = new File(dir, ViewHelper.concat2(fileName, ".jpg"));
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fOut != null) {
                    fOut.close();
                }
            } catch (IOException ignored) {

            }
        }
        f.getAbsolutePath();
    }

    public static Bitmap decodeSampledFile(int reqWidth, int reqHeight, String path) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(path, opt);
        final int h = opt.outHeight;
        final int w = opt.outWidth;

        // Example: a 4000x3000 image with a 1000x1000 request gives min(4, 3) = 3, and
        // BitmapFactory uses the power of two below it, 2. Values of 1 or less decode at full
        // size. A request dimension of 0 throws ArithmeticException.
        int sizeParam = Math.min(w / reqWidth, h / reqHeight);

        opt.inJustDecodeBounds = false;
        opt.inSampleSize = sizeParam;
        opt.inMutable = true;

        return BitmapFactory.decodeFile(path, opt);
    }

    public static Bitmap decodeSampledUri(FragmentActivity activity, Uri uri, int reqWidth, int reqHeight) {
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;

            // Reading through the content resolver lets the method handle Uris from other apps.
            // Any failure, including a zero request size, returns null.
            ParcelFileDescriptor  filePfd = activity.getContentResolver().openFileDescriptor(uri, "r");
            FileDescriptor fd = filePfd.getFileDescriptor();

            BitmapFactory.decodeFileDescriptor(fd, null, opt);
            final int h = opt.outHeight;
            final int w = opt.outWidth;

            int sizeParam = Math.min(w / reqWidth,h / reqHeight);

            opt.inJustDecodeBounds = false;
            opt.inSampleSize = sizeParam;
            opt.inMutable = true;

            Bitmap b = BitmapFactory.decodeFileDescriptor(fd, null, opt);

            filePfd.close();
            return b;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Shares a copy of the file, named name in the cache directory, with the app the user picks.
     * A failed copy shares nothing.
     */
    public static void toShare(Context context, String name, File file, String type) {
        File copy = new File(context.getCacheDir(), name);
        try {
            // Copies into the cache directory so the FileProvider can expose the file by the given
            // name.
            Fichero.copyFile(file, copy);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.solsavel.fileprovider", copy));
        // Without this grant, the receiving app could not open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, null));
    }
}
