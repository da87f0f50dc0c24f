/*
 * Fixed switches that choose how a wallpaper is applied. A fallback opens the system's own
 * wallpaper pickers through ACTION_SET_WALLPAPER.
 */
package com.minevan.bubbles.satanic.wallpapers;

import android.content.Context;
import android.content.Intent;

public final class WallpaperSupport {
    /**
     * Wallpapers go through the "set as" chooser.
     */
    public static boolean useChooser() {
        return true;
    }

    /**
     * No fallback screen, so a missing chooser target ends in a direct setStream.
     */
    public static boolean hasFallback() {
        return false;
    }

    public static void showFallback(Context context) {
        context.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
