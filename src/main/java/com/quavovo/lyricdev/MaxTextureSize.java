/*
 * The fields are static, so every screen shares the recorded size; both stay 0 until something is
 * recorded.
 */
package com.quavovo.lyricdev;

/**
 * The largest bitmap size the screen's canvas takes, recorded by MaxTextureSizeLinearLayout.
 */
public final class MaxTextureSize {
    public static int width = 0;
    public static int height = 0;

    private MaxTextureSize() {
    }
}
