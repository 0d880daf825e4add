/*
 * Robolectric tests for the two providers that serve photos through the ContentResolver: the asset
 * provider under the FileAssetProvider authority, and the support FileProvider that exposes saved
 * wallpapers. For an asset, bytes read through the provider are compared with AssetManager's, and
 * its type and query columns are checked. A missing asset must fail with the app's not-found
 * message. The last test writes a file into Dog Wallpapers and reads it back through a
 * FileProvider Uri.
 */
package com.garvevik.dog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest {

    /**
     * The part after this prefix is the asset path itself, such as the gallery folder plus a file
     * name.
     */
    private static final String ASSETS = "content://com.garvevik.dog.provider.FileAssetProvider/";

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    @Test
    public void anAssetUriOpensThePhotoAndDescribesIt() throws Exception {
        String path = GalleryTest.DIR + "dog_1.jpg";
        Uri uri = Uri.parse(ASSETS + path);
        byte[] photo = read(context.getAssets().open(path));
        assertArrayEquals(photo, read(resolver.openAssetFileDescriptor(uri, "r").createInputStream()));
        assertArrayEquals(photo, read(resolver.openTypedAssetFileDescriptor(uri, "image/*", null).createInputStream()));
        assertEquals("image/jpeg", resolver.getType(uri));

        Cursor cursor = resolver.query(uri, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("dog_1.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        assertEquals(photo.length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)));
        // The DATA column holds just the file name, not a path.
        assertEquals("dog_1.jpg", cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)));
    }

    @Test
    public void anAssetThatIsNotThereIsNotFoundAndHasNoSize() {
        Uri uri = Uri.parse(ASSETS + GalleryTest.DIR + "missing.jpg");
        // The expected message is the unable_to_open_file string formatted with the Uri.
        String message = context.getString(R.string.unable_to_open_file, uri);
        try {
            resolver.openAssetFileDescriptor(uri, "r");
            fail();
        } catch (FileNotFoundException e) {
            assertEquals(message, e.getMessage());
        }
        try {
            resolver.openTypedAssetFileDescriptor(uri, "image/*", null);
            fail();
        } catch (FileNotFoundException e) {
            assertEquals(message, e.getMessage());
        }
        Cursor cursor = resolver.query(uri, null, null, null, null);
        // The query still returns a cursor, but it has no SIZE column, so getColumnIndex gives -1.
        assertEquals(-1, cursor.getColumnIndex(OpenableColumns.SIZE));
    }

    @Test
    public void aSavedWallpaperIsServedByTheFileProvider() throws Exception {
        // Redirects public storage as GalleryTest does, so the folder lies under the test's
        // external root.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Dog Wallpapers");
        folder.mkdirs();
        File saved = new File(folder, "wallpaper.jpg");
        byte[] photo = read(context.getAssets().open(GalleryTest.DIR + "dog_2.jpg"));
        Files.write(saved.toPath(), photo);

        // getUriForFile throws if the file lies outside the paths configured for this authority,
        // so this also checks that Dog Wallpapers is covered.
        Uri uri = FileProvider.getUriForFile(context, "com.garvevik.dog.fileprovider", saved);
        assertEquals("com.garvevik.dog.fileprovider", uri.getAuthority());
        assertArrayEquals(photo, read(resolver.openInputStream(uri)));
    }

    static byte[] read(InputStream in) throws IOException {
        try {
            // Reads the whole stream; the finally block closes it even when the read throws.
            return in.readAllBytes();
        } finally {
            in.close();
        }
    }
}
