/*
 * Robolectric tests that drive the Gallery51274 grid and its detail screen: thumbnails, tap and Up
 * navigation, the long-press menu, saving a wallpaper with and without the storage permission,
 * sharing, and the device wallpaper check. Each test starts from a new activity and a reset
 * ThumbnailLoader singleton. External storage points at a test directory, so the saved wallpaper
 * copy can be read back. Decoding runs on the loader's background thread and delivery is posted to
 * the main looper, so the helpers sleep and idle that looper until a view has its drawable. Menu
 * actions go through openMenu and choose, which long-press a grid child and click a dialog entry.
 */
package com.garvevik.dog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * Asset folder that holds the gallery photos; ProviderTest builds its asset paths from it too.
     */
    static final String DIR = "Gallery51274/gallery_0/";
    /**
     * The one permission the wallpaper flow asks for, in the array form that grantPermissions and
     * onRequestPermissionsResult take.
     */
    private static final String[] WRITE = { Manifest.permission.WRITE_EXTERNAL_STORAGE };

    private Gallery51274 gallery;
    private RecyclerView recycler;
    private String[] photoFiles;
    private File wallpapers;

    @Before
    public void startGallery() throws Exception {
        // A new process would start with no loader and so with no thumbnails kept.
        Field loader = ThumbnailLoader.class.getDeclaredField("instance");
        // The field is private and static, so it is reached by reflection; once it is null,
        // getInstance builds a loader with an empty drawables map.
        loader.setAccessible(true);
        loader.set(null, null);
        // setup() runs create, start and resume, so the grid is laid out; idle then runs the work
        // those steps posted.
        gallery = Robolectric.buildActivity(Gallery51274.class).setup().get();
        idle();
        recycler = gallery.findViewById(R.id.recycler);
        photoFiles = gallery.getResources().getStringArray(R.array.Gallery51274_photo_files);
        // Redirects the public storage directory to Robolectric's external storage root, so the
        // Dog Wallpapers folder lands where the test can read it.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        wallpapers = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Dog Wallpapers");
    }

    @Test
    public void startShowsTitleAndOneDecodedThumbnailPerPhoto() throws Exception {
        assertEquals(gallery.getString(R.string.Gallery51274_activity_title),
                ((Toolbar) gallery.findViewById(R.id.toolbar)).getTitle());
        String[] indexFiles = gallery.getResources().getStringArray(R.array.Gallery51274_photo_index_files);
        // Four thumbnails are expected, each laid out as its own grid child, so every child can be
        // checked by position.
        assertEquals(4, indexFiles.length);
        assertEquals(indexFiles.length, recycler.getChildCount());
        float density = gallery.getResources().getDisplayMetrics().density;
        // The gap between neighbours is both items' half-spacing added together; the test expects
        // 4 dp, e.g. 2 px per side and 4 px between at density 1.
        assertEquals(Math.round(4 * density), recycler.getChildAt(1).getLeft() - recycler.getChildAt(0).getRight());
        for (int i = 0; i < indexFiles.length; i++) {
            assertShowsPhoto(indexFiles[i], thumbnail(i));
            // The null target is never reached, because a kept drawable returns before any decode
            // is scheduled; assertSame shows the view holds that same kept object.
            assertSame(thumbnail(i).getDrawable(), ThumbnailLoader.getInstance(gallery).loadDrawable(DIR + indexFiles[i], null));
        }
    }

    @Test
    public void tapOpensThatPhotoAndUpReturnsToTheGrid() throws Exception {
        // The grid is expected to show no Up arrow, which under AndromoActivity means none of its
        // parent class names resolves.
        assertFalse(showsUp(gallery.getSupportActionBar()));
        recycler.getChildAt(1).performClick();
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery51274_Content.class.getName(), intent.getComponent().getClassName());
        // The tapped child's position travels as the index_position extra that
        // Gallery51274_Content reads.
        assertEquals(1, intent.getIntExtra("index_position", -1));

        // Builds the detail screen from the very intent the grid started.
        Gallery51274_Content content = Robolectric.buildActivity(Gallery51274_Content.class, intent).setup().get();
        assertShowsPhoto(photoFiles[1], loaded(content.findViewById(R.id.photo)));
        assertTrue(showsUp(content.getSupportActionBar()));
        // Home goes through onOptionsItemSelected, which starts the first resolvable parent with
        // CLEAR_TOP and then finishes the detail screen.
        shadowOf(content).clickMenuItem(android.R.id.home);
        assertEquals(Gallery51274.class.getName(), shadowOf(content).getNextStartedActivity().getComponent().getClassName());
        assertTrue(content.isFinishing());
    }

    @Test
    public void longPressOpensTheMenuWithItsTitleAndBothEntries() {
        AlertDialog menu = openMenu(0);
        assertEquals(gallery.getString(R.string.photo_context_menu_title), shadowOf(menu).getTitle());
        // Exactly two entries, wallpaper first and share second; every choose call in these tests
        // relies on that order.
        assertEquals(2, menu.getListView().getAdapter().getCount());
        assertEquals(gallery.getString(R.string.photo_context_menu_wallpaper), menuEntry(menu, 0).getTitle());
        assertEquals(gallery.getString(R.string.photo_context_menu_share), menuEntry(menu, 1).getTitle());
    }

    @Test
    public void wallpaperWithPermissionSavesACopyAndOffersItToSetAs() throws Exception {
        // With the permission already granted, choosing the entry saves at once and no request is
        // made.
        shadowOf(gallery.getApplication()).grantPermissions(WRITE);
        // The first row's Uri is what the set-as intent must carry; the second row belongs to the
        // next save, which is expected under a new name rather than overwriting.
        Uri mediaUri = indexInMediaStore("wallpaper.jpg");
        indexInMediaStore("wallpaper1.jpg");

        choose(1, 0);
        // The saved file must match the asset byte for byte.
        assertArrayEquals(asset(photoFiles[1]), Files.readAllBytes(new File(wallpapers, "wallpaper.jpg").toPath()));
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(gallery.getString(R.string.set_as_chooser_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals(mediaUri, setAs.getData());

        // A second save must not overwrite the first: its file is expected as wallpaper1.jpg.
        choose(2, 0);
        assertTrue(new File(wallpapers, "wallpaper1.jpg").exists());
    }

    @Test
    public void wallpaperAsksForThePermissionAndOnlyAGrantSetsIt() {
        indexInMediaStore("wallpaper.jpg");
        choose(0, 0);
        // Without the permission, the entry asks for it with request code 2 instead of saving.
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
        assertEquals(WRITE[0], shadowOf(gallery).getLastRequestedPermission().requestedPermissions[0]);
        // Clearing the started activities lets the null check below see only what the denial
        // starts.
        shadowOf(gallery).clearNextStartedActivities();

        // A denial must neither write the file nor start any activity.
        gallery.onRequestPermissionsResult(2, WRITE, new int[] { PackageManager.PERMISSION_DENIED });
        assertFalse(new File(wallpapers, "wallpaper.jpg").exists());
        assertNull(shadowOf(gallery).getNextStartedActivity());

        // A later grant resumes the pending save and then offers the set-as chooser.
        gallery.onRequestPermissionsResult(2, WRITE, new int[] { PackageManager.PERMISSION_GRANTED });
        assertTrue(new File(wallpapers, "wallpaper.jpg").exists());
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(gallery).getNextStartedActivity().getAction());
    }

    @Test
    public void theExplanationAsksOnlyFromItsPositiveButton() {
        // With the rationale flag set, choosing the entry shows an explanation dialog instead of
        // asking at once.
        shadowOf(gallery.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE[0], true);
        choose(0, 0);
        android.support.v7.app.AlertDialog explanation = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(explanation.isShowing());
        explanation.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Dialog button clicks are handled through a posted message, so the looper must run before
        // the request is checked.
        idle();
        assertNull(shadowOf(gallery).getLastRequestedPermission());

        choose(0, 0);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withNoSetAsTargetThePickerOrElseWallpaperManagerTakesThePhoto() throws Exception {
        shadowOf(gallery.getApplication()).grantPermissions(WRITE);
        // Starting an intent that nothing resolves now fails, so the app must check for a handler
        // before it starts one.
        shadowOf(gallery.getApplication()).checkActivities(true);
        indexInMediaStore("wallpaper.jpg");
        // With no set-as target and no picker, the photo is expected to go straight to
        // WallpaperManager; the widths show it is the chosen photo.
        choose(3, 0);
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(gallery)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(decode(photoFiles[3]).getWidth(), wallpaper.getWidth());
        // The success toast waits for the wallpaper-changed broadcast, so none is shown yet.
        assertEquals(0, ShadowToast.shownToastCount());

        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        assertEquals(gallery.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
        // A second broadcast adds no toast, so the count stays at one.
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        idle();
        assertEquals(1, ShadowToast.shownToastCount());

        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "android";
        picker.activityInfo.name = "WallpaperPicker";
        // Registering an ACTION_SET_WALLPAPER handler makes hasFallbackHandler true, so the next
        // choice starts the picker.
        shadowOf(gallery.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);
        indexInMediaStore("wallpaper1.jpg");
        choose(0, 0);
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(gallery).getNextStartedActivity().getAction());
        // The same bitmap object remains, so WallpaperManager was not called again.
        assertSame(wallpaper, shadowOf(WallpaperManager.getInstance(gallery)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void shareOffersTheAssetUriAsAJpeg() {
        // No permission is granted here, and sharing still works, since it uses no saved copy.
        choose(2, 1);
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(gallery.getString(R.string.share_using), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The stream is the asset's own Uri under the FileAssetProvider authority, built from the
        // asset folder and file name.
        assertEquals(Uri.parse("content://com.garvevik.dog.provider.FileAssetProvider/" + DIR + photoFiles[2]),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aThumbnailGoesOnlyToAViewThatStillWaitsForIt() throws Exception {
        ImageView recycled = new ImageView(gallery);
        // The tag names another photo, as after the view was recycled, so onLoaded must leave both
        // drawable and tag untouched.
        recycled.setTag(DIR + photoFiles[1]);
        new ImageLoadTarget(recycled, DIR + photoFiles[0]).onLoaded(new BitmapDrawable(gallery.getResources(), decode(photoFiles[0])));
        assertNull(recycled.getDrawable());
        assertEquals(DIR + photoFiles[1], recycled.getTag());
    }

    @Test
    public void theWallpaperEntryFollowsWhatTheDeviceAllows() {
        // By default the shadow allows setting the wallpaper; isRestricted turns true once that is
        // switched off, so the test runs at API 24 or newer.
        assertFalse(DeviceCheck.isRestricted());
        shadowOf(WallpaperManager.getInstance(gallery)).setIsSetWallpaperAllowed(false);
        assertTrue(DeviceCheck.isRestricted());
    }

    /**
     * Plays the media scanner: gives the file that the app will save under Dog Wallpapers its
     * MediaStore row.
     */
    private Uri indexInMediaStore(String name) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/Dog Wallpapers");
        Uri uri = gallery.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // Clearing the values keeps the update to the DATA column alone, pointing the row at the
        // file the app will write.
        values.clear();
        values.put(MediaStore.MediaColumns.DATA, new File(wallpapers, name).getAbsolutePath());
        gallery.getContentResolver().update(uri, values, null, null);
        return uri;
    }

    private AlertDialog openMenu(int position) {
        recycler.getChildAt(position).performLongClick();
        // The long-press handling is posted, so the looper must run before the latest dialog is
        // read.
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void choose(int position, int entry) {
        // Clicking the list item runs the entry's handler; idling then runs whatever that handler
        // posted.
        shadowOf(openMenu(position)).clickOnItem(entry);
        idle();
    }

    private static MenuItem menuEntry(AlertDialog menu, int index) {
        // The menu list's adapter holds MenuItems, so entry titles come from getTitle.
        return (MenuItem) menu.getListView().getAdapter().getItem(index);
    }

    private static boolean showsUp(ActionBar bar) {
        // Tests the DISPLAY_HOME_AS_UP bit that setDisplayHomeAsUpEnabled sets.
        return (bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    private ImageView thumbnail(int position) throws InterruptedException {
        return loaded(recycler.getChildAt(position).findViewById(R.id.thumbnail));
    }

    private static ImageView loaded(ImageView view) throws InterruptedException {
        // Polls at most 500 times at 10 ms, about 5 s, letting the background decode finish and
        // then running its posted delivery; an empty view is returned as is, so the caller's
        // assertion fails.
        for (int tries = 0; tries < 500 && view.getDrawable() == null; tries++) {
            Thread.sleep(10);
            idle();
        }
        return view;
    }

    private void assertShowsPhoto(String file, ImageView view) throws IOException {
        // Compares only the width and the pixel at (1,1) against a fresh decode of the same asset.
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        Bitmap photo = decode(file);
        assertEquals(photo.getWidth(), shown.getWidth());
        assertEquals(photo.getPixel(1, 1), shown.getPixel(1, 1));
    }

    private Bitmap decode(String file) throws IOException {
        byte[] photo = asset(file);
        return BitmapFactory.decodeByteArray(photo, 0, photo.length);
    }

    private byte[] asset(String file) throws IOException {
        return ProviderTest.read(gallery.getAssets().open(DIR + file));
    }

    private static void idle() {
        // Runs every task now due on the main looper, including the loader's deliveries.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
