/*
 * Two static entry points for ads: a screen's banner layout is emptied and hidden when that screen
 * reports ads as disabled, and the end of an interstitial unregisters the audio receiver.
 */
package com.quavovo.lyricdev;

import android.view.View;
import android.widget.LinearLayout;

/**
 * Places the banner of a screen and follows the interstitial.
 */
public final class AdManager {
    private AdManager() {
    }

    /**
     * Where the screen shows no ads, its banner layout is emptied and hidden.
     */
    public static void loadBanner(AndromoActivity activity, LinearLayout layout, AdPlacement.Position position) {
        // When ads are enabled the layout is left as it is, and position is never read.
        if (!activity.isAdEnabled()) {
            layout.removeAllViews();
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * The interstitial is over, so audio broadcasts are no longer listened to.
     */
    public static void onInterstitialFinished() {
        InterstitialHelperBase.unregisterAudioReceiver();
    }
}
