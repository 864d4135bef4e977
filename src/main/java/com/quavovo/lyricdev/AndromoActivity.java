/*
 * Base activity whose onCreate fixes the order every screen follows: super.onCreate, then the
 * subclass's setLayout, then the title from getActivityTitle. Subclasses answer the abstract
 * questions, and a screen with ads overrides onAdRefresh.
 */
package com.quavovo.lyricdev;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens. Each screen gives its layout and title, and whether it shows ads.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    protected abstract boolean isAdEnabled();

    public abstract String[] getActivityClasses();

    protected abstract String getActivityTitle();

    protected abstract String getScreenName();

    protected abstract void setLayout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout();
        setTitle(getActivityTitle());
    }

    /**
     * Called when the ads are to be loaded again. A screen with ads overrides it.
     */
    public void onAdRefresh() {
    }

    /**
     * A flag worked out once and then kept.
     */
    public static class LazyFlag {
        /**
         * Tells whether value has been worked out yet; while it is false, value holds only its
         * default false.
         */
        public boolean initialized = false;
        public boolean value = false;
    }
}
