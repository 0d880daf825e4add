/*
 * Shows thumbnails of photos stored in the app's assets under Gallery51274/gallery_0/. A tap opens
 * a detail activity, and a long press offers a context menu to set the photo as wallpaper or share
 * it. onCreate sizes the thumbnails from the screen, builds the layout manager and PhotoAdapter,
 * and registers a wallpaper-changed receiver that onDestroy unregisters. For a wallpaper, the
 * activity stores the chosen position and checks or requests storage write permission. It then
 * either copies the asset to a public Pictures folder and offers its MediaStore URI through a
 * system chooser, or streams the asset into WallpaperManager, where wallpaperPending links that
 * write to the receiver's success toast. Sharing sends a content URI that names the asset path.
 */
package com.garvevik.dog;

import android.Manifest;
import android.annotation.SuppressLint;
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

@SuppressWarnings("Convert2Diamond")
public class Gallery51274 extends AndromoActivity implements ItemClickListener {

    /**
     * Computed once when the class loads, and static so the nested static view holder can read it
     * when deciding which context menu items to add.
     */
    private static boolean wallpaperEnabled = !DeviceCheck.isRestricted();
    private static boolean shareEnabled = true;
    private static ParentResolver parentResolver = new ParentResolver();

    PhotoAdapter adapter;

    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;

    int columnCount = -1;
    /**
     * Set to 2 before any permission request; onRequestPermissionsResult only acts on case 2.
     */
    int permissionRequestCode;
    /**
     * Saved before the permission request so that the result callback can set the same photo once
     * access is granted.
     */
    private int selectedPosition;

    private int lastIndex = -1;
    /**
     * Set just before a direct WallpaperManager write and cleared on failure or by the receiver.
     * The chooser path never sets it, so only direct writes produce the success toast.
     */
    private boolean wallpaperPending = false;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it is active for the whole life of
     * the activity.
     */
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();

    private int thumbnailSize = 0;
    private int columnSpan = 0;
    private int layoutStyle = 1; // 0 = linear, 1 = grid

    /**
     * Binds file names from a string-array resource to square thumbnail views. It extends the raw
     * RecyclerView.Adapter, so onBindViewHolder casts the holder back to PhotoViewHolder.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {

        private final LayoutInflater inflater;
        private int thumbnailWidth;
        private ItemClickListener clickListener;

        private ThumbnailLoader thumbnailLoader = null;

        public PhotoAdapter(Context context, int width, ItemClickListener listener) {
            inflater = LayoutInflater.from(context);
            thumbnailLoader = ThumbnailLoader.getInstance(context);
            resources = context.getResources();
            // photoFilesResId is already set here because its field initializer runs before the
            // constructor body. The array is read once, so the item count stays fixed for the
            // adapter's lifetime.
            photoFiles = resources.getStringArray(photoFilesResId);
            thumbnailWidth = width;
            clickListener = listener;
        }

        /**
         * Forwards taps to the ItemClickListener as adapter positions and builds the per-photo
         * context menu.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {
            private ItemClickListener listener;
            ImageView thumbnail = null;

            public PhotoViewHolder(View view, int size, ItemClickListener listener) {
                super(view);
                this.listener = listener;
                view.setOnClickListener(this);
                // The menu listener is attached only when at least one action is enabled, so a
                // long press never opens a menu with just a title.
                if (wallpaperEnabled || shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }
                thumbnail = view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Makes the thumbnail a square whose side is the width computed in onCreate.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                }
            }

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at click time, not bind time, so it follows the item if
                    // the adapter has shifted since binding.
                    int position = getAdapterPosition();
                    listener.onItemClick(position);
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    // The group id encodes the action (1 for wallpaper, 3 for share) and the item
                    // id carries the photo position. onContextItemSelected decodes both, so a long
                    // press on item 4 yields item id 4.
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }

        int photoFilesResId = R.array.Gallery51274_photo_index_files;
        String photoFiles[];

        Resources resources;

        @Override
        public int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final PhotoViewHolder itemHolder = (PhotoViewHolder) holder;
            if (itemHolder != null && itemHolder.thumbnail != null) {
                // An entry "dog4.jpg" becomes the asset path "Gallery51274/gallery_0/dog4.jpg".
                String photoPath = "Gallery51274/gallery_0/" + photoFiles[position];

                ImageLoadTarget target = new ImageLoadTarget(itemHolder.thumbnail, photoPath);
                // The tag records which path the view is waiting for. It is cleared below when the
                // loader returns a drawable immediately.
                itemHolder.thumbnail.setTag(photoPath);
                // A non-null result is shown at once. On null, the tag stays set and the target
                // passed in is left to deliver the image.
                final BitmapDrawable d = thumbnailLoader.loadDrawable(photoPath, target);
                if (d != null) {
                    itemHolder.thumbnail.setImageDrawable(d);
                    itemHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            // Every holder gets the same side length and the same click listener.
            return new PhotoViewHolder(view, thumbnailWidth, clickListener);
        }

    }

    /**
     * Copies a photo asset from the app package to an external image location and returns a file:// Uri for it.
     * @param position index of the photo
     * @param isWallpaper whether the copy is named as a wallpaper
     * @return the file:// Uri of the copy, or null
     */
    @SuppressLint("InlinedApi")
    private Uri copyPhotoToStorage(int position, boolean isWallpaper) {

        Uri uri = null;
        // An empty path means the resource entry at this position is blank, and the method then
        // returns null.
        String photoPath = getPhotoPath(position);
        if (photoPath != "") {
            Uri assetUri = Uri.parse(photoPath);
            if (assetUri != null) {

                String fileName = assetUri.getLastPathSegment();
                // The extension keeps its dot, so "dog4.jpg" gives ".jpg".
                String extension = fileName.substring(fileName.lastIndexOf("."));

                if (isWallpaper) {
                    if (fileName != null && !"".equals(fileName)) {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        // Wallpaper copies are named "wallpaper" plus the original extension.
                        // uniqueFileUri then picks wallpaper.jpg, wallpaper1.jpg and so on.
                        fileName = "wallpaper";
                    } else {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    }
                } else {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        extension = ".jpg";
                    }
                }

                File outputDir = null;
                // getExternalStoragePublicDirectory exists from API 8 (FROYO). Both branches end
                // in the same "Dog Wallpapers" folder under external Pictures.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    outputDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Dog Wallpapers");
                } else {
                    outputDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Dog Wallpapers");
                }
                if (outputDir != null && !outputDir.exists()) {
                    // The folder is created on first use.
                    outputDir.mkdirs();
                }

                String path = outputDir.getAbsolutePath();
                String newUriPath = null;
                if (path != null) {
                    newUriPath = uniqueFileUri(path, fileName, extension);
                }

                File newPhotoFile = null;
                if (newUriPath != null) {
                    uri = Uri.parse(newUriPath);
                    if (uri != null) {
                        newPhotoFile = new File(uri.getPath());
                    }
                }

                if (newPhotoFile != null) {

                    try {
                        copyAssetToFile(getResources().getAssets().openFd(photoPath), newPhotoFile);
                        // Asks the media scanner to index the new file, so findMediaUri can later
                        // find it in MediaStore and galleries can show it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        uri = null;
                    }
                }
            }
        }

        return uri;
    }

    /**
     * Looks up the image's MediaStore row by matching its absolute path in the DATA column and
     * returns EXTERNAL_CONTENT_URI with the row id appended, so id 57 gives .../images/media/57.
     * The scan requested in copyPhotoToStorage runs asynchronously, so when no row exists yet and
     * the file is present, a row holding only DATA is inserted and its URI returned. The result is
     * null only when the file does not exist or the insert yields null.
     */
    private static Uri findMediaUri(final Context context, final File file) {
        String filePath = file.getAbsolutePath();
        Cursor cursor =
                context.getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID },
                        MediaStore.Images.Media.DATA + "=? ", new String[] { filePath }, null);
        if (cursor != null && cursor.moveToFirst()) {
            // The cursor is closed on both branches before returning.
            final int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // if the media isn't already in the media store, try to add it
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    private static String uniqueFileUri(String basePath, String fileName, String extension) {
        String newName = fileName + extension;
        File testFile = new File(basePath, newName);
        int counter = 0;
        while (testFile.exists()) {
            counter++;
            newName = fileName + counter + extension;
            testFile = new File(basePath, newName);
        }
        return "file://" + basePath + File.separator + newName;
    }

    /**
     * Copies the asset in 8 KiB chunks through buffered streams. createInputStream reads only this
     * asset's byte range of the package file. Errors are logged and rethrown, so
     * copyPhotoToStorage drops its URI.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFd, File dstFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buff = new byte[8 * 1024];
            int len;
            in = new BufferedInputStream(assetFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dstFile));
            // read returns -1 at end of stream. Each write passes len so that a short last chunk
            // is not padded with stale buffer bytes.
            while ((len = in.read(buff)) != -1) {
                out.write(buff, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // The input is closed before the output; closing the BufferedOutputStream also flushes
            // its remaining bytes to the file.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Positions come from the adapter, which reads Gallery51274_photo_index_files. This second
     * array therefore needs at least as many entries, in the same order, for a position to name
     * the same photo.
     */
    private String getPhotoPath(int position) {
        String[] photoFiles = getResources().getStringArray(R.array.Gallery51274_photo_files);
        String photoPath = "";
        // A blank entry leaves the result "", which every caller checks before using the path.
        if (photoFiles[position] != "") {
            photoPath = "Gallery51274/gallery_0/" + photoFiles[position];
        }
        return photoPath;
    }

    @SuppressWarnings({ "deprecation", "ConstantConditions" })
    private void setWallpaper(int position) {
        if (wallpaperEnabled) {
            // From API 9 (GINGERBREAD), or whenever PermissionHelper prefers a chooser, the photo
            // goes through the system "set as" flow. Otherwise the asset is streamed straight into
            // WallpaperManager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || PermissionHelper.prefersChooser()) {
                chooseWallpaperTarget(position);
            } else {
                String photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    try {
                        // Flag lets the wallpaper change receiver confirm success with a toast.
                        wallpaperPending = true;
                        InputStream assetInputStream = getResources().getAssets().open(photoPath);
                        WallpaperManager.getInstance(this).setStream(assetInputStream);
                    } catch (IOException e) {
                        // Cleared so that the receiver does not report success for a write that
                        // failed.
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * Copies the photo to external storage, resolves its MediaStore URI and offers it through an
     * ACTION_ATTACH_DATA chooser. If no activity can take the chooser, it falls back to
     * PermissionHelper's handler or to a direct WallpaperManager write.
     */
    private void chooseWallpaperTarget(int position) {
        if (wallpaperEnabled) {
            String photoPath = getPhotoPath(position);
            if (photoPath != "") {
                // wallpaperEnabled is true inside this branch, so the copy is always named as a
                // wallpaper.
                Uri photoUri = copyPhotoToStorage(position, wallpaperEnabled);
                if (photoUri == null) {
                    return;
                }
                File photoFile = new File(photoUri.getPath());
                Uri uri = findMediaUri(this, photoFile);
                if (uri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(uri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // The grant flags let the app picked from the chooser open the MediaStore URI.
                    intent.addFlags(
                            Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    String title = getString(R.string.set_as_chooser_title);
                    Intent chooser = Intent.createChooser(intent, title);
                    // NEW_TASK lets the chooser start as a separate task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    try {
                        // Invoke system wallpaper selection dialog.
                        startActivity(chooser);
                    } catch (ActivityNotFoundException e) {
                        // A fallback handler, when present, takes over. Otherwise the asset is
                        // written directly, the same way setWallpaper does on older versions.
                        if (PermissionHelper.hasFallbackHandler()) {
                            PermissionHelper.handleFallback(this);
                        } else {
                            try {

                                if (photoPath != "") {
                                    try {

                                        // Flag lets the wallpaper change receiver confirm success with a toast.
                                        wallpaperPending = true;
                                        InputStream assetInputStream = getResources().getAssets().open(photoPath);
                                        WallpaperManager.getInstance(this).setStream(assetInputStream);

                                    } catch (IOException ex2) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException ex2) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The detail class is looked up by name at run time, so a tap does nothing if that class
     * cannot be loaded. The position travels as the "index_position" extra, and CLEAR_TOP removes
     * any activities above an existing instance of the detail activity.
     */
    @Override
    public final void onItemClick(int position) {
        Class<?> detailActivity = null;
        try {
            detailActivity = Class.forName("com.garvevik.dog.Gallery51274_Content");
            if (detailActivity != null) {
                Intent intent = new Intent(this, detailActivity);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("index_position", position);
                ActivityLauncher.launch(this, intent);
            }
        } catch (ClassNotFoundException e) {
            // Do nothing.
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery51274_activity_title);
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
        return parentResolver.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Decodes the context menu item: the group id picks the action and the item id is the photo
     * position. An item id of -1 is left to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId != -1) {
            // The wallpaper case saves the request code and position, then sets the wallpaper at
            // once if write permission is held. Otherwise it shows a rationale dialog or requests
            // the permission directly, and the grant arrives in onRequestPermissionsResult.
            switch (item.getGroupId()) {
                case 1: // Wallpaper
                    if (wallpaperEnabled) {
                        permissionRequestCode = 2;
                        selectedPosition = itemId;
                        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String message = getString(R.string.file_save_permission_request);
                                final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Only the OK button requests the permission; Cancel
                                        // dismisses the dialog, so no wallpaper is set.
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery51274.this,
                                                     new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
                                                break;
                                            default:
                                                // Do nothing.
                                        }
                                    }
                                };
                                new android.support.v7.app.AlertDialog.Builder(this)
                                        .setMessage(message)
                                        .setPositiveButton(android.R.string.ok, clickListener)
                                        .setNegativeButton(android.R.string.cancel, clickListener)
                                        .create().show();
                            } else {
                                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                        permissionRequestCode);
                            }
                        } else {
                            setWallpaper(selectedPosition);
                        }
                    }
                    break;

                // Group 2 is consumed without any action and still reported as handled.
                case 2:
                    break;

                case 3: // Share image
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (shareEnabled) {
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");
                            String photoPath = getPhotoPath(itemId);
                            if (photoPath != "") {
                                shareIntent.putExtra(Intent.EXTRA_STREAM,
                                        Uri.parse("content://com.garvevik.dog.provider.FileAssetProvider/" + photoPath));
                                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                            } else {
                                // A blank resource entry cancels the share instead of sending an
                                // intent without a stream.
                                shareIntent = null;
                            }
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(item);
            }
            // Report the context menu item as handled.
            return true;
        }
        // Items with id -1 are passed to the superclass unchanged.
        return super.onContextItemSelected(item);
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Register as a receiver for Wallpaper changes, so a toast can confirm that the Wallpaper was set.
        IntentFilter wallpaperChangedFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy, so the receiver is registered exactly once
        // per activity instance.
        registerReceiver(wallpaperChangeReceiver, wallpaperChangedFilter);

        if (columnCount == -1) {
            columnCount = ColumnCalculator.getColumnCount(this);
        }

        setToolbarTitle(R.string.Gallery51274_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {

            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();

            // Starts from a third of the shorter side. On 1000x1800 the start is min(333, 600) =
            // 333, 1000/333 = 3 columns, and 1000/333.0 ≈ 3.003 bumps that to 4, so the side
            // becomes 1000/4 = 250. A 1080x1920 screen stays at 3 columns of 360, and
            // width/thumbnailSize is never below 3.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnSpan = display.getWidth() / thumbnailSize;
            // Rounding the column count up makes thumbnails shrink to fill the width rather than
            // leave a wide gap at the edge.
            if (columnSpan < (double) display.getWidth() / thumbnailSize) {
                columnSpan ++;
            }
            // Integer division can leave a few spare pixels, for example 1000/3 leaves 1.
            thumbnailSize = display.getWidth() / columnSpan;

            // The adapter's item count is fixed at construction, so content changes never need to
            // resize the RecyclerView.
            recyclerView.setHasFixedSize(true);
            switch (layoutStyle) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnSpan);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
            }
            recyclerView.setLayoutManager(layoutManager);

            adapter = new PhotoAdapter(this, thumbnailSize, this);
            if (layoutStyle == 1) {
                // Spacing is added only in grid mode; the 4.0f value is handed to
                // GridSpacingDecoration.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
            }
            recyclerView.setAdapter(adapter);
        }

        // Find the ad layout.
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);

        // onDelayedAdLoad repeats this call with the same layout.
        AdLoader.loadAd(this, contentAdLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Case 2 matches permissionRequestCode and resumes with the position saved in
     * onContextItemSelected.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        switch (requestCode) {
            case 2: {

                // If the permission request is cancelled, the grantResults array is empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Runs only when the first result is a grant; a cancelled request gives an
                    // empty array and is skipped.
                    setWallpaper(selectedPosition);
                }

                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
            }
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
     * An inner class, so it reads and clears the activity's wallpaperPending.
     */
    private class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent argIntent) {
            // Every wallpaper change arrives here, but only one preceded by a direct write toasts,
            // and clearing the flag limits that to one toast per attempt.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

}
