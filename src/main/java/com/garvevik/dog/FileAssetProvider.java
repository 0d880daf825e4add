/*
 * Serves files packaged in the app's assets through a content provider, using the URI path with
 * its leading slash removed as the asset path. The two open methods both hand back the asset's
 * descriptor from AssetManager.openFd and turn any IOException into a FileNotFoundException with a
 * localized message. query answers with a one-row cursor giving the file name, the size when it
 * can be read, and a fixed JPEG type. The insert, delete, update and openFile overrides change
 * nothing and return null or 0. The AssetManager is cached in onCreate and shared by every read.
 */
package com.garvevik.dog;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {

    /**
     * Provides {@link AssetManager}.
     */
    private AssetManager assetManager;

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreate() {
        // Every open and query below reads this field, so they depend on onCreate having run
        // first.
        assetManager = getContext().getAssets();
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        String path = uri.getPath().substring(1);

        if (path == null) {
            throw new FileNotFoundException(buildOpenErrorMessage(uri));
        }

        try {
            // openFd throws IOException both for a missing asset and for one stored compressed in
            // the package. Either case becomes FileNotFoundException, the only checked exception
            // this override may throw.
            return assetManager.openFd(path);
        } catch (IOException e) {
            throw new FileNotFoundException(buildOpenErrorMessage(uri));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        // mimeTypeFilter and opts are not consulted, so this behaves exactly like openAssetFile.
        String path = uri.getPath().substring(1);

        if (path == null) {
            throw new FileNotFoundException(buildOpenErrorMessage(uri));
        }

        try {
            return assetManager.openFd(path);
        } catch (IOException e) {
            throw new FileNotFoundException(buildOpenErrorMessage(uri));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String path = uri.getPath().substring(1);
        // Zero doubles as the "unknown" marker, so a real zero-length asset is reported the same
        // way as one that could not be opened.
        long assetSize = 0;

        // Try to get asset's length
        if (path != null) {
            AssetFileDescriptor assetFd = null;
            try {
                assetFd = assetManager.openFd(path);
                if (assetFd != null) {
                    assetSize = assetFd.getLength();
                    // Only the length is needed, so the descriptor is closed at once rather than
                    // held by the cursor.
                    assetFd.close();
                }
            } catch (IOException ignore) {
                // Size stays as read so far
            }
        }

        // Build list of columns and values
        String[] columns;
        Object[] values;

        // When the size is unknown, the SIZE column is left out of the cursor entirely instead of
        // being filled with a placeholder. Both branches report the same name, type and data
        // values.
        if (assetSize == 0) {
            // Size unknown
            columns = new String[] { OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA };
            // For .../gallery_0/dog4.jpg, both the display name and DATA are "dog4.jpg", and the
            // type is image/jpeg whatever the file is.
            values = new Object[] { uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment() };
        } else {
            // Size known
            columns = new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA };
            values = new Object[] { uri.getLastPathSegment(), assetSize, "image/jpeg", uri.getLastPathSegment() };
        }

        MatrixCursor cursor = new MatrixCursor(columns);
        // projection, selection and sortOrder are not applied, so every query returns exactly this
        // one row.
        cursor.addRow(values);
        return cursor;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getType(Uri uri) {
        // The type is the same for every URI and agrees with the MIME column reported by query.
        return "image/jpeg";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        // Reads are served by the openAssetFile and openTypedAssetFile overrides above, which do
        // not call this method.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The provider is read-only: insert, delete and update change nothing, and return null or
        // 0 rows.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Builds a consistent message for the {@link FileNotFoundException}.
     *
     * @param uri The URI that cannot be opened
     * @return A message for the exception
     */
    private static String buildOpenErrorMessage(Uri uri) {
        // The message comes from a string resource with the URI as its format argument, so it
        // needs the application instance to exist.
        return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }
}
