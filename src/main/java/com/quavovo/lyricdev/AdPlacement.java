/*
 * Holds only the Position enum, whose one placement is CONTENT.
 */
package com.quavovo.lyricdev;

/**
 * Where on a screen an ad is placed.
 */
public final class AdPlacement {
    private AdPlacement() {
    }

    public enum Position {
        CONTENT
    }
}
