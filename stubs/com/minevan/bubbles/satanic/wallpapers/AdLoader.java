/*
 * Stand-in for the ad service, which is not rebuilt here: it loads no ad and leaves the ad area
 * empty, so that the screens run without it.
 */
package com.minevan.bubbles.satanic.wallpapers;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdLoader {
    public static void load(Activity activity, LinearLayout adLayout) {
    }
}
