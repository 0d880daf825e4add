/*
 * Detail screen for a single gallery photo. onCreate lets the base class set the layout first,
 * then reads the chosen index and builds the asset path under Gallery51274/gallery_0/. It asks the
 * shared ThumbnailLoader for the photo, which either returns a kept drawable at once or fills the
 * view later. Up leads to the first class in activity_001_classes that resolves.
 */
package com.garvevik.dog;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows one photo: the entry of photo_files at the extra "index_position".
 */
public class Gallery51274_Content extends AndromoActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no extra, the first photo is shown; an index outside photo_files throws when the
        // array is read.
        int position = getIntent().getIntExtra("index_position", 0);
        String[] photoFiles = getResources().getStringArray(R.array.Gallery51274_photo_files);
        ImageView photo = findViewById(R.id.photo);
        // As in the grid: the loader keeps the decoded photo, and the tag marks it as pending.
        String photoPath = "Gallery51274/gallery_0/" + photoFiles[position];
        photo.setTag(photoPath);
        BitmapDrawable d = ThumbnailLoader.getInstance(this).loadDrawable(photoPath, new ImageLoadTarget(photo, photoPath));
        if (d != null) {
            photo.setImageDrawable(d);
            photo.setTag(null);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery51274_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Content";
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_001_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_content_main);
    }
}
