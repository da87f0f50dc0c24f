/*
 * Robolectric tests of the gallery screen Gallery210909 and the classes it drives: grid layout,
 * thumbnail loading through ImageLoadTask and ImageCache, up navigation, the full photo viewer,
 * and the context menu's share and set-as-wallpaper paths, including the permission flow. Every
 * test starts from launch(). It installs a fake MediaStore provider, runs AsyncTasks inline while
 * counting them, and builds the activity to the resumed state with the main looper drained. Native
 * graphics mode makes decoding and pixel reads real, so shown pixels can be compared with the
 * assets.
 */
package com.minevan.bubbles.satanic.wallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Gallery210909Test {
    /**
     * Counts the tasks handed to the overridden AsyncTask executor, so a test can tell whether a
     * rebind started a new load.
     */
    private final AtomicInteger tasks = new AtomicInteger();
    private Gallery210909 activity;
    /**
     * Kept so a test can check afterwards that every cursor the app received was closed.
     */
    private LegacyMediaStore store;

    /**
     * The MediaStore that an app targeting API 28 with WRITE_EXTERNAL_STORAGE writes to: it takes
     * the file's path as _data, which Robolectric's own fake refuses for every app.
     */
    public static class LegacyMediaStore extends ContentProvider {
        /**
         * Index i holds the _data path of the row whose id is i+1, so ids start at 1 and follow
         * insert order.
         */
        private final List<String> paths = new ArrayList<>();
        /**
         * Every cursor handed out, in order, whether empty or not.
         */
        private final List<Cursor> cursors = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
            // selectionArgs must hold at least one element, or this throws. A known path gives one
            // row with its _id, and anything else gives an empty cursor. The projection and
            // selection are ignored.
            if (paths.contains(selectionArgs[0])) {
                cursor.addRow(new Object[]{paths.indexOf(selectionArgs[0]) + 1});
            }
            cursors.add(cursor);
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString("_data"));
            // The first insert returns .../images/media/1 and the second .../2, which is what the
            // tests compare with the attach intent's data.
            return ContentUris.withAppendedId(uri, paths.size());
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** Keeps the stream that the app hands to the wallpaper manager, to see that it was closed. */
    @Implements(WallpaperManager.class)
    public static class StreamKeepingWallpaperManager extends ShadowWallpaperManager {
        /**
         * Static because Robolectric creates the shadow itself, so the test can only reach the
         * stream through the class.
         */
        static InputStream stream;

        @Implementation
        @Override
        protected int setStream(InputStream data, Rect visibleCropHint, boolean allowBackup, int which) {
            // The stream is kept before the inherited shadow reads it, so the test can probe it
            // after the app is done.
            stream = data;
            return super.setStream(data, visibleCropHint, allowBackup, which);
        }
    }

    @Before
    public void launch() {
        // Registered under the real MediaStore authority, so the app's resolver calls reach this
        // fake rather than Robolectric's own.
        store = Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
        // Each task runs at once on the calling thread and is counted. onPostExecute still waits
        // for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            tasks.incrementAndGet();
            task.run();
        });
        // setup() runs create through resume and lays out the grid, which starts the thumbnail
        // tasks. idle() then delivers their posted results to the views.
        activity = Robolectric.buildActivity(Gallery210909.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ImageView thumbnail(int position) {
        // Works only for positions already laid out. An off-screen position gives a null holder
        // and a NullPointerException.
        return activity.recyclerView.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.thumbnail);
    }

    private Bitmap asset(String name) throws IOException {
        byte[] bytes = assetBytes(name);
        // Decoded at full size, so its pixels can be compared with what the app shows.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Test
    public void launchShowsTitledGridWithOneCellPerThumbnail() {
        assertEquals(activity.getString(R.string.Gallery210909_activity_title), activity.getActionBar().getTitle());
        // Four photos, one cell each.
        assertEquals(4, activity.recyclerView.getAdapter().getItemCount());
        // Robolectric's display is 320x470: a third of 320 gives 3.02 columns, rounded up to 4 of 80.
        assertEquals(4, ((GridLayoutManager) activity.recyclerView.getLayoutManager()).getSpanCount());
        // The cell side is the screen width divided by the span count, 320/4 = 80 px.
        // ImageLoadTask later takes this width as its target size.
        assertEquals(80, thumbnail(0).getLayoutParams().width);
        // The layout keeps a container for ads.
        assertNotNull(activity.findViewById(R.id.contentAdLayout));
    }

    @Test
    public void thumbnailIsDecodedScaledAndThenTakenFromTheCache() throws IOException {
        BitmapDrawable drawable = (BitmapDrawable) thumbnail(1).getDrawable();
        // A width of 80, with the asset's pixel (80, 80) matching the thumbnail's (40, 40), fits a
        // scale of one half.
        assertEquals(80, drawable.getBitmap().getWidth());
        assertEquals(asset("thumb_2.jpg").getPixel(80, 80), drawable.getBitmap().getPixel(40, 40));
        // A rebind of position 1 must start no task. The drawable comes from ImageCache, so the
        // count stays the same and the very same object is shown.
        int started = tasks.get();
        activity.adapter.onBindViewHolder(activity.recyclerView.findViewHolderForAdapterPosition(1), 1);
        assertEquals(started, tasks.get());
        assertSame(drawable, thumbnail(1).getDrawable());
    }

    @Test
    public void lateThumbnailLandsOnlyOnTheViewStillWaitingForIt() {
        ImageView view = new ImageView(activity);
        view.setLayoutParams(new ViewGroup.LayoutParams(80, 80));
        // The view waits for thumb_1 while the task loads thumb_3.
        view.setTag("Gallery210909/gallery_0/thumb_1.jpg");
        new ImageLoadTask(view, "Gallery210909/gallery_0/thumb_3.jpg").execute();
        // Once the result is delivered the tag no longer matches, so onPostExecute leaves the view
        // without a drawable.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, view.getDrawable());
    }

    @Test
    public void upOpensTheFirstParentClass() {
        // The up arrow is shown only because this screen reports its parent as reachable.
        assertTrue((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The parent is the first entry of the activity_000_classes array.
        assertEquals(activity.getResources().getStringArray(R.array.activity_000_classes)[0], intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void tapOpensTheFullPhoto() throws IOException {
        // Position 1 is the second cell, so the viewer gets index 1 and must show photo_2.jpg
        // rather than photo_1.jpg.
        activity.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery210909_Content.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("index_position", -1));
        // Building the viewer from the captured intent tests the very extra the grid sent.
        Gallery210909_Content content = Robolectric.buildActivity(Gallery210909_Content.class, intent).setup().get();
        // The ImageView is the content frame's only child, because setContentView(View) placed it
        // there.
        ImageView photo = (ImageView) ((ViewGroup) content.findViewById(android.R.id.content)).getChildAt(0);
        Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        assertEquals(asset("photo_2.jpg").getPixel(240, 400), shown.getPixel(240, 400));
        assertNotEquals(asset("photo_1.jpg").getPixel(240, 400), shown.getPixel(240, 400));
        // The full photo keeps its 800 px height and is not shrunk like the thumbnails.
        assertEquals(800, shown.getHeight());
    }

    private ContextMenuBuilder contextMenu(int position) {
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        // createContextMenu lets the item view's listener fill the builder, the same way a long
        // press would.
        activity.recyclerView.findViewHolderForAdapterPosition(position).itemView.createContextMenu(menu);
        return menu;
    }

    private MenuItem contextItem(int position, int group) {
        ContextMenuBuilder menu = contextMenu(position);
        // Returns the first item of the group. A missing group fails the test with a message
        // instead of returning null.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == group) {
                return menu.getItem(i);
            }
        }
        throw new AssertionError("no item of group " + group);
    }

    private byte[] assetBytes(String name) throws IOException {
        try (InputStream in = activity.getAssets().open("Gallery210909/gallery_0/" + name)) {
            return in.readAllBytes();
        }
    }

    private File exported(String name) {
        // The place where the app exports a photo before setting it: a Satanic Wallpapers folder
        // under the public Pictures directory.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Satanic Wallpapers/" + name);
    }

    @Test
    public void contextMenuHoldsTitleAndBothItemsWithThePosition() {
        ContextMenuBuilder menu = contextMenu(2);
        assertEquals(activity.getString(R.string.photo_context_menu_title), menu.getHeaderTitle());
        assertEquals(2, menu.size());
        assertEquals(activity.getString(R.string.photo_context_menu_wallpaper), menu.getItem(0).getTitle());
        // The wallpaper item is group 1 and the share item is group 3. Both carry the cell's
        // position, 2, as their item id.
        assertEquals(1, menu.getItem(0).getGroupId());
        assertEquals(activity.getString(R.string.photo_context_menu_share), menu.getItem(1).getTitle());
        assertEquals(3, menu.getItem(1).getGroupId());
        assertEquals(2, menu.getItem(0).getItemId());
        assertEquals(2, menu.getItem(1).getItemId());
    }

    @Test
    public void shareSendsTheProviderUriThatReadsThePhoto() throws IOException {
        // contextItem(2, 3) is share on the third cell, so the photo is photo_3.jpg.
        assertTrue(activity.onContextItemSelected(contextItem(2, 3)));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.share_using), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The authority is the provider's class name, and the path is the asset path, which
        // FileAssetProvider opens once it drops the leading slash.
        assertEquals("content://com.minevan.bubbles.satanic.wallpapers.provider.FileAssetProvider/Gallery210909/gallery_0/photo_3.jpg", uri.toString());
        assertEquals("image/jpeg", activity.getContentResolver().getType(uri));
        // Reading back through the resolver shows that openAssetFile serves exactly the asset's
        // bytes.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(assetBytes("photo_3.jpg"), in.readAllBytes());
        }
    }

    @Test
    public void grantedSetCopiesThePhotoAndStartsTheAttachChooser() throws IOException {
        // Granted up front, so the first selection writes the file at once, with no permission
        // request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(activity.onContextItemSelected(contextItem(1, 1)));
        // The export is a byte-for-byte copy of the asset, named wallpaper.jpg.
        assertArrayEquals(assetBytes("photo_2.jpg"), Files.readAllBytes(exported("wallpaper.jpg").toPath()));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // Id 1 is the first row LegacyMediaStore inserted, so the app registered the new file and
        // attaches its store URI.
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), attach.getData());
        // A second set, with wallpaper.jpg already present, writes wallpaper1.jpg and gets a
        // second row, id 2.
        activity.onContextItemSelected(contextItem(1, 1));
        assertTrue(exported("wallpaper1.jpg").exists());
        Intent again = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 2), again.getData());
        // Every query cursor the app received must have been closed.
        for (Cursor cursor : store.cursors) {
            assertTrue(cursor.isClosed());
        }
    }

    @Test
    @Config(shadows = StreamKeepingWallpaperManager.class)
    public void withoutAttachAppTheWallpaperIsSetAndToastedOnce() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // checkActivities(true) makes startActivity throw when no activity resolves the intent, as
        // when no app can attach the photo. The app must then set the wallpaper itself.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.onContextItemSelected(contextItem(0, 1));
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // A height of 800 shows that the full photo reached the wallpaper manager.
        assertEquals(800, wallpaper.getHeight());
        // An asset stream throws IllegalStateException when read after close, so this shows the
        // app closed the stream.
        assertThrows(IllegalStateException.class, () -> StreamKeepingWallpaperManager.stream.read());
        // Two WALLPAPER_CHANGED broadcasts must yield just one toast, so a later change is not
        // reported again.
        for (int i = 0; i < 2; i++) {
            activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutPermissionTheRequestGoesOutAndOnlyAGrantContinues() {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // With no grant and no rationale wanted, the request goes straight out with code 2 and no
        // dialog appears.
        activity.onContextItemSelected(contextItem(1, 1));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertEquals(null, ShadowAlertDialog.getLatestDialog());

        // When a rationale is wanted, the app first shows a dialog with the explanation.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        activity.onContextItemSelected(contextItem(1, 1));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.file_save_permission_request), shadowOf(dialog).getMessage());
        // Cancel sends nothing, so the last request is still the first one.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
        activity.onContextItemSelected(contextItem(1, 1));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK does send a fresh request, again with code 2.
        assertNotSame(request, shadowOf(activity).getLastRequestedPermission());
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);

        // A denial and an empty result, as from an interrupted request, both leave nothing
        // exported.
        activity.onRequestPermissionsResult(2, new String[]{permission}, new int[]{PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(2, new String[]{permission}, new int[0]);
        assertFalse(exported("wallpaper.jpg").exists());
        // Only a grant carries on with the pending photo from position 1 and exports it.
        activity.onRequestPermissionsResult(2, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(exported("wallpaper.jpg").exists());
    }

    @Test
    public void itemWithoutPositionIsNotHandled() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Item id -1 carries no position, so even a granted wallpaper item returns false and
        // starts nothing.
        RoboMenuItem item = new RoboMenuItem(-1);
        item.setGroupId(1);
        assertFalse(activity.onContextItemSelected(item));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
