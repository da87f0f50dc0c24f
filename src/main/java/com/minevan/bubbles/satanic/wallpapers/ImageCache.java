/*
 * Process-wide memory cache of thumbnail drawables. ImageLoadTask fills it through put(), and
 * callers read it through getDrawable(). A miss starts the caller's task and returns null, so the
 * view stays blank until the task's result lands. LruCache evicts the least recently used entries
 * once their byte sizes exceed the limit.
 */
package com.minevan.bubbles.satanic.wallpapers;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/**
 * The decoded thumbnails, by asset path, within an eighth of the app's memory class.
 */
public final class ImageCache {
    private static ImageCache instance;
    private final LruCache<String, BitmapDrawable> drawables;

    private ImageCache(int maxBytes) {
        this.drawables = new LruCache<String, BitmapDrawable>(maxBytes) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                return value.getBitmap().getByteCount();
            }
        };
    }

    /**
     * synchronized so that two first callers still build only one instance. The context serves
     * only to look up the memory class and is not kept.
     */
    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            int memoryClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
            // For example, a 64 MB memory class gives 64*1024*1024/8 = 8388608 bytes, the most
            // that the sum of getByteCount() may reach.
            instance = new ImageCache(memoryClass * 1024 * 1024 / 8);
        }
        return instance;
    }

    /**
     * The cached drawable of the path, or null after starting the task that loads it.
     */
    public BitmapDrawable getDrawable(String path, ImageLoadTask task) {
        BitmapDrawable drawable = this.drawables.get(path);
        if (drawable == null) {
            // An AsyncTask can be executed only once, so callers must pass a fresh task on every
            // call. A second miss for a path that is still loading starts another decode.
            task.execute();
        }
        return drawable;
    }

    void put(String path, BitmapDrawable drawable) {
        this.drawables.put(path, drawable);
    }
}
