/*
 * Full-screen viewer for one photo. The index_position extra picks a file name from the
 * Gallery210909_photo_files array, and that asset is decoded into a plain ImageView, which becomes
 * the whole content.
 */
package com.minevan.bubbles.satanic.wallpapers;

import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the full photo Gallery210909/gallery_0/<photo_files[index_position]>.
 */
public class Gallery210909_Content extends AndromoActivity {

    @Override
    protected void setContentView() {
        ImageView photo = new ImageView(this);
        String[] files = getResources().getStringArray(R.array.Gallery210909_photo_files);
        // Without the extra, the first photo is shown. An index past the array's end throws
        // ArrayIndexOutOfBoundsException.
        String assetPath = "Gallery210909" + "/gallery_0" + "/" + files[getIntent().getIntExtra("index_position", 0)];
        try (InputStream in = getAssets().open(assetPath)) {
            photo.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            // A missing asset is only logged, and the view stays empty.
            e.printStackTrace();
        }
        setContentView(photo);
    }
}
