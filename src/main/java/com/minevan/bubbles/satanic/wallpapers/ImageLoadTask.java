/*
 * Loads one thumbnail. doInBackground runs on a worker thread: it opens the asset, decodes it,
 * shrinks it to the cell and stores it in ImageCache. onPostExecute runs on the main thread and
 * puts the result on the view. The view's tag works as a claim: whoever binds the view tags it
 * with the path it wants, and a result for another path is dropped but stays cached.
 */
package com.minevan.bubbles.satanic.wallpapers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an asset off the main thread, scales it down to the view's cell and keeps it in
 * ImageCache. The result lands only while the view's tag still names the same path.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {
    private final ImageView imageView;
    private final String path;
    private final int size;

    public ImageLoadTask(ImageView imageView, String path) {
        this.imageView = imageView;
        this.path = path;
        // The cell width is read when the task is built. The view must therefore already have
        // layout params with a width in pixels; without params this line throws
        // NullPointerException.
        this.size = imageView.getLayoutParams().width;
    }

    @Override
    protected BitmapDrawable doInBackground(Void... params) {
        try (InputStream in = this.imageView.getContext().getAssets().open(this.path)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                return null;
            }
            // Only shrinks, never enlarges. For example, a 480x800 photo in an 80 px cell gets
            // scale 80/800 = 0.1 and becomes a 48x80 thumbnail, while a bitmap already within 80
            // keeps scale 1.
            float scale = Math.min(1f, (float) this.size / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            Bitmap thumbnail = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
            BitmapDrawable drawable = new BitmapDrawable(this.imageView.getResources(), thumbnail);
            // Stored from the worker thread, which LruCache allows because its methods are
            // synchronized.
            ImageCache.getInstance(this.imageView.getContext()).put(this.path, drawable);
            return drawable;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        if (drawable != null && this.path.equals(this.imageView.getTag())) {
            this.imageView.setImageDrawable(drawable);
            // Clearing the tag means a second result for the same path no longer lands on this
            // view.
            this.imageView.setTag(null);
        }
    }
}
