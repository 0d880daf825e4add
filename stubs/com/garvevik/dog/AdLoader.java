// Stand-in for the ad service, which is not rebuilt here: it serves no ad and leaves the layout empty.
package com.garvevik.dog;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdLoader {

    public static void loadAd(Activity activity, LinearLayout layout) {
    }
}
