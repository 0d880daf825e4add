package com.garvevik.dog;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decodes photo assets off the main thread and keeps them. One loader serves the app.
 */
public final class ThumbnailLoader {

    private static ThumbnailLoader instance;

    private final AssetManager assets;
    private final Resources resources;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Read and written on the main thread only.
     */
    private final Map<String, BitmapDrawable> drawables = new HashMap<String, BitmapDrawable>();

    private ThumbnailLoader(Context context) {
        assets = context.getAssets();
        resources = context.getResources();
    }

    public static synchronized ThumbnailLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ThumbnailLoader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the drawable at once when it is kept already. Else returns null, decodes the asset
     * in the background, keeps it and hands it to the target on the main thread.
     */
    public BitmapDrawable loadDrawable(final String assetPath, final ImageLoadTarget target) {
        BitmapDrawable drawable = drawables.get(assetPath);
        if (drawable != null) {
            return drawable;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(assetPath);
                if (bitmap != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            BitmapDrawable loaded = new BitmapDrawable(resources, bitmap);
                            drawables.put(assetPath, loaded);
                            target.onLoaded(loaded);
                        }
                    });
                }
            }
        });
        return null;
    }

    private Bitmap decode(String assetPath) {
        try {
            InputStream in = assets.open(assetPath);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
