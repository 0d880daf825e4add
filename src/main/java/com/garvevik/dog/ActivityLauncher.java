/*
 * Starts the given intent from the given activity by calling its startActivity directly.
 */
package com.garvevik.dog;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the app's activities.
 */
public final class ActivityLauncher {

    public static void launch(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
