/*
 * Single place where screens start other screens, wrapping startActivity.
 */
package com.minevan.bubbles.satanic.wallpapers;

import android.app.Activity;
import android.content.Intent;

public final class Navigator {
    public static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
