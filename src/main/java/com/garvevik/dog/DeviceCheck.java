package com.garvevik.dog;

import android.app.WallpaperManager;
import android.os.Build;

/**
 * Tells whether this device keeps apps from setting the wallpaper.
 */
public final class DeviceCheck {

    /**
     * True where WallpaperManager says that the wallpaper is not supported or that this app may
     * not set it. Before API 24 it cannot say, and apps may.
     */
    public static boolean isRestricted() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return false;
        }
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(AndromoApplication.getInstance());
        return !wallpaperManager.isWallpaperSupported() || !wallpaperManager.isSetWallpaperAllowed();
    }
}
