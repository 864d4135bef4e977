/*
 * Plain int constants from 0 to 3, compared against what getState returns rather than held in an
 * enum.
 */
package com.quavovo.lyricdev;

/**
 * The states of an interstitial, as InterstitialHelperBase.getState() returns them.
 */
public final class InterstitialState {
    public static final int PREPARING = 0;
    public static final int PREPARED = 1;
    public static final int SHOWN = 2;
    public static final int FAILED = 3;

    private InterstitialState() {
    }
}
