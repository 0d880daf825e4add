package com.garvevik.dog;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Where ThumbnailLoader delivers a drawable. A recycled view may show another photo by then, so
 * the drawable is set only while the view's tag still names this path.
 */
public class ImageLoadTarget {

    private final ImageView imageView;
    private final String path;

    public ImageLoadTarget(ImageView imageView, String path) {
        this.imageView = imageView;
        this.path = path;
    }

    void onLoaded(BitmapDrawable drawable) {
        if (path.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
            imageView.setTag(null);
        }
    }
}
