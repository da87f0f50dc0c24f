/*
 * Decides from the running API level alone whether wallpaper features must be switched off.
 */
package com.minevan.bubbles.satanic.wallpapers;

import android.os.Build;

public final class FeatureFlags {
    /**
     * WallpaperManager exists only from API 5.
     */
    public static boolean isWallpaperUnsupported() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR;
    }
}
