/*
 * forActivity returns null for every activity, not an empty string, so callers must test for null.
 */
package com.quavovo.lyricdev;

import android.app.Activity;

/**
 * Tells which ad network serves an activity.
 */
public final class AdProviders {
    private AdProviders() {
    }

    /**
     * This app is built with the ad network "none", so no network serves any activity.
     */
    public static String forActivity(Activity activity) {
        return null;
    }
}
