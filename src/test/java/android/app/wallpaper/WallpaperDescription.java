/*
 * Test-only placeholder: Robolectric's WallpaperManager shadow names this API-36 class, which
 * android-all 35 lacks; without it any use of WallpaperManager fails to load.
 */
package android.app.wallpaper;

/**
 * Has no members, and the tests here never create or read one.
 */
public class WallpaperDescription {
}
