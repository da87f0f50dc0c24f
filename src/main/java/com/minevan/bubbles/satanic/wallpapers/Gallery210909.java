/*
 * Shows a grid of photo thumbnails stored as app assets and lets the user open one, set it as
 * wallpaper or share it. onCreate sizes the thumbnails from the display and attaches PhotoAdapter
 * to the RecyclerView. Each ThumbnailHolder reports taps to onPhotoClicked and builds a context
 * menu whose group id names the action and whose item id carries the position;
 * onContextItemSelected reads both back. The wallpaper action checks the storage permission,
 * remembering the position across the request, then setWallpaper either streams the asset to
 * WallpaperManager or exports it and offers a "set as" chooser. wallpaperPending is shared with
 * the WALLPAPER_CHANGED receiver, which is registered in onCreate and unregistered in onDestroy,
 * so a direct set ends with a success toast.
 */
package com.minevan.bubbles.satanic.wallpapers;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery210909 extends AndromoActivity implements PhotoClickListener {

    /**
     * Read by onContextItemSelected and by every ThumbnailHolder, so it decides both whether the
     * share item appears in the menu and whether choosing it does anything.
     */
    private static boolean shareEnabled = true;
    /**
     * Gates every wallpaper path and the wallpaper menu item; it is fixed once when the class
     * loads.
     */
    private static boolean wallpaperEnabled;
    private static AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();

    static {
        wallpaperEnabled = !FeatureFlags.isWallpaperUnsupported();
    }

    /**
     * -1 means the accent colour has not been read yet; onCreate fills it from AppSettings only in
     * that case.
     */
    int accentColor = -1;
    PhotoAdapter adapter;
    protected RecyclerView.LayoutManager layoutManager;
    private int columnCount = 0;
    /**
     * 1 selects a grid with spacing decoration in onCreate; 0 or any other value gives a plain
     * vertical list.
     */
    private int layoutType = 1;
    protected RecyclerView recyclerView;
    private int savedIndex = -1;
    /**
     * Position whose wallpaper is wanted, kept across the permission request so
     * onRequestPermissionsResult can finish the same action.
     */
    private int selectedPosition;
    /**
     * True only between handing a stream to WallpaperManager and the receiver seeing the change
     * broadcast; the receiver toasts and clears it.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Request code the rationale dialog's listener passes to requestPermissions; set to 2 so the
     * result lands in the matching case of onRequestPermissionsResult.
     */
    int permissionRequestCode;
    /**
     * Edge length in pixels of each square thumbnail, computed in onCreate and passed to the
     * adapter.
     */
    private int thumbSize = 0;

    private Uri exportPhoto(int position, boolean isWallpaper) {
        String assetPath = getAssetPath(position);
        Uri result = null;
        if (assetPath != "") {
            Uri uri = Uri.parse(assetPath);
            if (uri != null) {
                String filename = uri.getLastPathSegment();
                // The extension keeps its leading dot, so uniqueFileUri can append it directly to
                // the base name.
                String extension = filename.substring(filename.lastIndexOf("."));
                if (isWallpaper) {
                    if (filename != null && !"".equals(filename)) {
                        extension = filename.substring(filename.lastIndexOf("."));
                        filename = "wallpaper";
                    } else {
                        filename = "wallpaper";
                        extension = ".jpg";
                    }
                } else if (filename == null || "".equals(filename)) {
                    filename = "image";
                    extension = ".jpg";
                }
                File directory;
                // From API 8 the public pictures directory comes from the platform; older releases
                // build the same kind of path by hand under external storage.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Satanic Wallpapers");
                } else {
                    directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Satanic Wallpapers");
                }
                // Creates the folder on the first export so the file can be opened for writing.
                if(!directory.exists()) {
                    directory.mkdirs();
                }
                String directoryPath = directory.getAbsolutePath();
                String resultPath;
                if(directoryPath != null) {
                    // Chooses a file name not yet taken in the folder, so earlier exports are
                    // never overwritten.
                    resultPath = uniqueFileUri(directoryPath, filename, extension);
                } else {
                    resultPath = null;
                }
                File file = null;
                if(resultPath != null) {
                    result = Uri.parse(resultPath);
                    if(result != null) {
                        file = new File(result.getPath());
                    }
                }
                if(file != null) {
                    try {
                        copyAsset(getResources().getAssets().openFd(assetPath), file);
                        // Asks the media scanner to index the new file so it shows up in media
                        // queries and gallery apps.
                        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", result));
                    } catch(IOException e) {
                        e.printStackTrace();
                        // A failed copy leaves no partial file behind, and the null result tells
                        // callers that nothing was exported.
                        file.delete();
                        result = null;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the MediaStore image content URI for a file on disk. It first looks for a row whose
     * _data column equals the file's absolute path. If there is none but the file exists, it
     * inserts a row holding only that path and returns the new row's URI. It returns null when
     * neither applies, and the cursor is closed on every path.
     */
    private static Uri findMediaUri(Context context, File file) {
        Uri uri = null;
        String path = file.getAbsolutePath();
        String[] projection = {"_id"};
        String selection = "_data=? ";
        String[] selectionArgs = new String[]{path};
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
        if(cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            // The content URI is the external images base URI with the row id appended as the last
            // segment.
            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else if(file.exists()) {
            ContentValues value = new ContentValues();
            value.put("_data", path);
            uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, value);
        }
        if(cursor != null) {
            cursor.close();
        }
        return uri;
    }

    private static String uniqueFileUri(String path, String name, String extension) {
        String fileName = name + extension;
        int counter = 0;
        for(File file = new File(path, fileName); file.exists(); file = new File(path, fileName)) {
            counter++;
            fileName = name + counter + extension;
        }
        return "file://" + path + File.separator + fileName;
    }

    /**
     * Streams the descriptor's contents into the file in 8 KB chunks. If the copy throws, both
     * streams are closed and the original throwable is thrown again. On success both are closed
     * after the loop, and a failure while closing is rethrown as an IOException.
     */
    private static void copyAsset(AssetFileDescriptor descriptor, File file) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] bytes = new byte[8192];
            in = new BufferedInputStream(descriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));
            while (true) {
                // read returns -1 at the end of the data; any other value is the number of bytes
                // to write from the start of the buffer.
                int length = in.read(bytes);
                if (length != -1) {
                    out.write(bytes, 0, length);
                } else {
                    break;
                }
            }
        } catch (Throwable th) {
            if (th instanceof IOException) {
                th.printStackTrace();
            }
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ioException2) {
                ioException2.printStackTrace();
                throw ioException2;
            }
            throw th;
        }
        try {
            in.close();
            out.close();
        } catch (IOException ioException1) {
            ioException1.printStackTrace();
            throw ioException1;
        }
    }

    /**
     * Maps a grid position to an asset path under Gallery210909/gallery_0 using the photo_files
     * array, returning an empty string when that entry is empty. The adapter loads thumbnails from
     * photo_index_files at the same positions, so the two arrays are read index for index.
     */
    private String getAssetPath(int position) {
        String path = "";
        String[] files = getResources().getStringArray(R.array.Gallery210909_photo_files);
        if (files[position] != "") {
            path = "Gallery210909" + "/gallery_0" + "/" + files[position];
        }
        return path;
    }

    private void setWallpaper(int position) {
        if (wallpaperEnabled) {
            // The wallpaper is set directly only below API 9 when useChooser() is false. Every
            // other case goes through the "set as" chooser in attachAsWallpaper.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.useChooser()) {
                String assetPath = getAssetPath(position);
                if (assetPath != "") {
                    try {
                        // Set before the stream is handed over so the receiver shows the success
                        // toast when the change broadcast arrives; a failure resets it so no toast
                        // follows.
                        this.wallpaperPending = true;
                        InputStream inputStream = getResources().getAssets().open(assetPath);
                        WallpaperManager.getInstance(this).setStream(inputStream);
                        inputStream.close();
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                attachAsWallpaper(position);
            }
        }
    }

    /**
     * Exports the photo, turns the exported file into a MediaStore content URI and offers an
     * ATTACH_DATA chooser so the user picks the app that applies it. If no activity can take the
     * chooser, WallpaperSupport's fallback is shown when it has one. Otherwise the asset is
     * streamed straight to WallpaperManager, as setWallpaper does in its direct branch.
     */
    private void attachAsWallpaper(final int position) {
        if (wallpaperEnabled) {
            String assetPath = getAssetPath(position);
            if (assetPath != "") {
                // wallpaperEnabled is always true at this point, so the export is named
                // "wallpaper".
                Uri uri = exportPhoto(position, wallpaperEnabled);
                Uri fileUri = uri != null ? findMediaUri(this, new File(uri.getPath())) : null;
                if (fileUri != null) {
                    // ATTACH_DATA is the platform's "set as" action; the mimeType extra repeats
                    // the intent type for receivers that read it from the extras.
                    Intent intent = new Intent("android.intent.action.ATTACH_DATA");
                    intent.setDataAndType(fileUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // Lets the chosen app open the media URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // The chooser is started as a new task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException e) {
                        if (WallpaperSupport.hasFallback()) {
                            WallpaperSupport.showFallback(this);
                        } else {
                            try {
                                String assetPath1 = getAssetPath(position);
                                if (assetPath1 != "") {
                                    try {
                                        // Same direct path as in setWallpaper: the flag is raised
                                        // for the receiver's toast and dropped again if opening or
                                        // setting the stream fails.
                                        this.wallpaperPending = true;
                                        InputStream inputStream = getResources().getAssets().open(assetPath1);
                                        WallpaperManager.getInstance(this).setStream(inputStream);
                                        inputStream.close();
                                        getActivityTitleForAnalytics();
                                    } catch (IOException e2) {
                                        this.wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException e3) {
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onPhotoClicked(int position) {
        try {
            Intent intent = new Intent(this, Class.forName("com.minevan.bubbles.satanic.wallpapers" + ".Gallery210909" + "_Content"));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            Navigator.start(this, intent);
        } catch (ClassNotFoundException e) {
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery210909_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // The up/parent navigation is offered only under the material theme.
        return themeHelper.isTheme(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        Intent intent = null;
        // The item id carries the adapter position given in onCreateContextMenu, and the group id
        // picks the action: 1 for wallpaper, 3 for share. NO_POSITION is reported when the holder
        // is not bound.
        int position = item.getItemId();
        if (position == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        } else {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        // Both the request code and the position are stored on the activity,
                        // because the rationale dialog and the permission result arrive later in
                        // separate callbacks.
                        this.permissionRequestCode = 2;
                        this.selectedPosition = position;
                        // When writing is already allowed, the wallpaper is set at once.
                        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                            // True when the user has denied the permission before, so the
                            // explanation dialog is shown first and asks only if the user
                            // confirms.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                                String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        // Only confirming the rationale asks for the permission.
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            ActivityCompat.requestPermissions(Gallery210909.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Gallery210909.this.permissionRequestCode);
                                        }
                                    }
                                };
                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                builder.setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener);
                                builder.create().show();
                                break;
                            }
                            // No explanation is needed, so the permission is requested at once
                            // with the same code 2.
                            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
                            break;
                        }
                        setWallpaper(this.selectedPosition);
                        break;
                    }
                    break;
                // Nothing builds group 2; the holder's menu adds only groups 1 and 3.
                case 2:
                    break;
                case 3:
                    if (shareEnabled) {
                        Intent shareIntent = new Intent("android.intent.action.SEND");
                        shareIntent.setType("image/jpeg");
                        String assetPath = getAssetPath(position);
                        if (assetPath != "") {
                            // Points the share at the app's asset provider with the asset path
                            // appended, so the photo is not first copied to storage. If the path
                            // is empty, intent stays null and nothing is started.
                            String contentUri = "content://com.minevan.bubbles.satanic.wallpapers.provider.FileAssetProvider/" + assetPath;
                            shareIntent.putExtra("android.intent.extra.STREAM", Uri.parse(contentUri));
                            intent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                        break;
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        registerReceiver(this.wallpaperReceiver, intentFilter);
        if (this.accentColor == -1) {
            this.accentColor = AppSettings.getAccentColor(this);
        }
        setToolbarTitle(R.string.Gallery210909_activity_title);
        this.recyclerView = findViewById(R.id.recycler);
        if (this.recyclerView != null) {
            Display display = ((WindowManager) getSystemService("window")).getDefaultDisplay();
            // Thumbnails target a third of the shorter display side; the column count is rounded
            // up to fill the width, and the size is then shrunk so the columns fit exactly. On a
            // 1920x1080 display the size starts at 360, 1920/360 = 5.33 rounds up to 6 columns,
            // and the final size is 1920/6 = 320. On a 1080x1920 display the result is 3 columns
            // of 360.
            this.thumbSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            this.columnCount = display.getWidth() / this.thumbSize;
            if (this.columnCount < (double) display.getWidth() / this.thumbSize) {
                this.columnCount++;
            }
            this.thumbSize = display.getWidth() / this.columnCount;
            this.recyclerView.setHasFixedSize(true);
            switch(layoutType) {
                case 0:
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    this.layoutManager = new GridLayoutManager(this, this.columnCount);
                    break;
                default:
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
            }
            this.recyclerView.setLayoutManager(this.layoutManager);
            this.adapter = new PhotoAdapter(this, this.thumbSize, this);
            if (this.layoutType == 1) {
                // Spacing between grid cells, added only in the grid layout.
                this.recyclerView.addItemDecoration(new SpacingDecoration(this,4.0f));
            }
            this.recyclerView.setAdapter(this.adapter);
        }
        // Loads an ad into the content ad container; onDelayedAdLoad repeats the same call.
        AdLoader.load(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.load(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 2 is the one used for the write-storage request, in both the direct request and the
        // rationale dialog.
        switch (requestCode) {
            case 2:
                // grantResults can be empty when the request is interrupted. Only an explicit
                // grant goes on to set the wallpaper.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaper(this.selectedPosition);
                    return;
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Supplies one square thumbnail per entry of the photo_index_files array. Items are loaded
     * through the shared ImageCache and sized to the thumbSize passed in by the activity.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        int fileListRes;
        Resources resources;
        String[] fileNames;

        private ImageCache thumbCache;
        private int thumbSize;
        private PhotoClickListener clickListener;

        public PhotoAdapter(Context context, int width, PhotoClickListener clickListener) {
            this.thumbCache = null;
            this.fileListRes = R.array.Gallery210909_photo_index_files;
            this.inflater = LayoutInflater.from(context);
            this.thumbCache = ImageCache.getInstance(context);
            this.resources = context.getResources();
            this.fileNames = this.resources.getStringArray(this.fileListRes);
            this.thumbSize = width;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            return this.fileNames.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The view holder passed in is always one this adapter created, so the cast holds.
            ThumbnailHolder viewHolder = (ThumbnailHolder) holder;
            if (viewHolder != null && viewHolder.thumbnail != null) {
                String assetPath = "Gallery210909" + "/gallery_0" + "/" + this.fileNames[position];
                ImageLoadTask task = new ImageLoadTask(viewHolder.thumbnail, assetPath);
                // The tag records which asset path the view is waiting for; it is cleared when the
                // cache already holds the drawable and it is set right away.
                viewHolder.thumbnail.setTag(assetPath);
                // When the cache has nothing ready, the task given here is what fills the view
                // later, so no image is set at this point.
                BitmapDrawable drawable = this.thumbCache.getDrawable(assetPath, task);
                if (drawable != null) {
                    viewHolder.thumbnail.setImageDrawable(drawable);
                    viewHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(view, this.thumbSize, this.clickListener);
        }

        /**
         * Forwards taps to the click listener and builds the per-item context menu. The menu
         * listener is registered only when at least one of the wallpaper or share actions is
         * enabled. The thumbnail is forced to a width-by-width square.
         */
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            private PhotoClickListener clickListener;
            ImageView thumbnail = null;

            public ThumbnailHolder(View itemView, int width, PhotoClickListener clickListener) {
                super(itemView);
                this.clickListener = clickListener;
                itemView.setOnClickListener(this);
                if(Gallery210909.wallpaperEnabled || Gallery210909.shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                this.thumbnail = itemView.findViewById(R.id.thumbnail);
                if (this.thumbnail != null) {
                    this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(width, width));
                }
            }

            @Override
            public final void onClick(View v) {
                if (this.clickListener != null) {
                    // Can be NO_POSITION during a layout change, and it is passed on unchanged.
                    int position = getAdapterPosition();
                    this.clickListener.onPhotoClicked(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // Group id 1 means wallpaper and 3 means share, and each item id is this adapter
                // position; onContextItemSelected decodes both. The position can be NO_POSITION,
                // which that method passes to the superclass.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (Gallery210909.wallpaperEnabled) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (Gallery210909.shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * Reacts to WALLPAPER_CHANGED broadcasts while the activity is alive. A toast is shown only
     * when wallpaperPending was raised by a direct set, so changes made through the chooser or by
     * other apps show nothing.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {
        private WallpaperChangeReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (Gallery210909.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery210909.this.wallpaperPending = false;
            }
        }
    }
}
