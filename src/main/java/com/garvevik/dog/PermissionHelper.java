package com.garvevik.dog;

import android.app.Activity;
import android.content.Intent;

/**
 * Finds who can take a photo to set as wallpaper.
 */
public final class PermissionHelper {

    /**
     * True where some activity takes ACTION_ATTACH_DATA for images, so the "set as" chooser has
     * somewhere to go.
     */
    public static boolean prefersChooser() {
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*");
        return !AndromoApplication.getInstance().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /**
     * True where the system's wallpaper picker exists.
     */
    public static boolean hasFallbackHandler() {
        return AndromoApplication.getInstance().getPackageManager().resolveActivity(new Intent(Intent.ACTION_SET_WALLPAPER), 0) != null;
    }

    /**
     * Starts the system's wallpaper picker.
     */
    public static void handleFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
