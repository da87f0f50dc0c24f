/*
 * Base class for the app's screens. onCreate builds the layout through the subclass's
 * setContentView(), then shapes the action bar from the isToolbarEnabled() and isParentReachable()
 * hooks. When the parent is reachable, a press on the home item starts a screen through Navigator.
 * The remaining hooks are plain defaults that subclasses override: no analytics names, no custom
 * window colour, not a detail screen, and no parent.
 */
package com.minevan.bubbles.satanic.wallpapers;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

/**
 * Base of every screen: lays out the content given by setContentView() and sets up the action bar,
 * whose up arrow opens the first class of getParentClassNamesArray().
 */
public abstract class AndromoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content is set before the action bar is read, so a subclass's layout is in place
        // first. getActionBar() gives null under themes without an action bar, which is why the
        // check follows.
        setContentView();
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            if (isToolbarEnabled()) {
                actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
            } else {
                actionBar.hide();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both conditions are needed. A subclass that returns true from isParentReachable() must
        // also override getParentClassNamesArray(), because indexing [0] of the empty default
        // array throws ArrayIndexOutOfBoundsException.
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            Intent intent = new Intent();
            intent.setClassName(this, getParentClassNamesArray()[0]);
            // CLEAR_TOP returns to an existing parent in the task and finishes the screens above
            // it, rather than stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Navigator.start(this, intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void setToolbarTitle(int titleRes) {
        setTitle(titleRes);
    }

    protected abstract void setContentView();

    protected String getActivityTitleForAnalytics() {
        return null;
    }

    protected String getActivityTypeForAnalytics() {
        return null;
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    public String[] getParentClassNamesArray() {
        return new String[0];
    }

    protected boolean isDetailActivity() {
        return false;
    }

    protected boolean isParentReachable() {
        return false;
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    public void onDelayedAdLoad() {
    }

    public static class ThemeHelper {
        /**
         * Whether the application's theme is the named one: its resource name holds the name,
         * ignoring case.
         */
        public boolean isTheme(Context context, String name) {
            int theme = context.getApplicationInfo().theme;
            // theme is 0 when the manifest names none, and getResourceEntryName would throw for 0.
            // For example, entry AppThemeDark with name "Dark" compares "appthemedark" with "dark"
            // and gives true.
            return theme != 0 && context.getResources().getResourceEntryName(theme).toLowerCase().contains(name.toLowerCase());
        }
    }
}
