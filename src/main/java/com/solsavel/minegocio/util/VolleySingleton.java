/*
 * getInstance builds the object on its first call and returns that same object afterwards, so
 * every caller shares the queue and the image loader made in the constructor. The loader asks the
 * anonymous cache for a bitmap by its URL before it fetches, and hands each decoded bitmap back to
 * be stored under that URL.
 */
package com.solsavel.minegocio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * One request queue and one image loader for the whole app. The image loader keeps the last 20
 * images in memory.
 */
public class VolleySingleton {

    private static VolleySingleton instance;

    public static Context context;

    public RequestQueue requestQueue;

    public final ImageLoader imageLoader;

    private VolleySingleton(Context context) {
        // The application context is kept rather than the caller's, so the static field never
        // holds an activity alive.
        VolleySingleton.context = context.getApplicationContext();
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            private final LruCache<String, Bitmap> cache = new LruCache<>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * Synchronized so two threads calling at once cannot both build an instance; the context given
     * on later calls is ignored.
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingleton(context);
        }
        return instance;
    }
}
