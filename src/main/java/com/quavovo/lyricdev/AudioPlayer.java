/*
 * Only the State enum lives here; the private constructor keeps the class from being instantiated.
 */
package com.quavovo.lyricdev;

/**
 * The audio player, whose state InterstitialHelperBase.AudioServiceReceiver follows.
 */
public final class AudioPlayer {
    private AudioPlayer() {
    }

    public enum State {
        Preparing, Playing, Paused, Stopped
    }
}
