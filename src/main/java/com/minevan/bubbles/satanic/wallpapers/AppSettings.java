/*
 * Reads colours from the theme of the given context.
 */
package com.minevan.bubbles.satanic.wallpapers;

import android.content.Context;
import android.content.res.TypedArray;

public final class AppSettings {
    /**
     * The theme's android:colorAccent.
     */
    public static int getAccentColor(Context context) {
        TypedArray attributes = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
        // Gives 0, fully transparent black, when the theme defines no colorAccent. recycle() hands
        // the array back for reuse.
        int color = attributes.getColor(0, 0);
        attributes.recycle();
        return color;
    }
}
