package com.garvevik.dog;

import android.app.Application;

/**
 * The app's Application. It keeps the running instance, so that code without a Context of its
 * own (FileAssetProvider's messages, DeviceCheck) can reach one.
 */
public class AndromoApplication extends Application {

    private static AndromoApplication instance;

    public static AndromoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
