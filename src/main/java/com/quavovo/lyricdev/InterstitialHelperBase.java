/*
 * Runs a caller's follow-up action around an interstitial ad, storing it in pendingAction and
 * running it once based on the state reported by the subclass's getState. show runs the action
 * right away while the ad is still preparing or cannot be shown, and otherwise the subclass calls
 * onShowFinished or onHideFinished to run it. Every path that finishes reports to
 * AdManager.onInterstitialFinished. Static fields share one audio broadcast receiver and the audio
 * item it captures across all helpers.
 */
package com.quavovo.lyricdev;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

/**
 * Abstract base class for preparing and showing interstitial ad.
 */
public abstract class InterstitialHelperBase {
    /**
     * Filled by AudioServiceReceiver with the item from the first Paused broadcast after
     * awaitingAudioItem is set.
     */
    static AudioItem pendingAudioItem = null;
    static boolean awaitingAudioItem = false;
    static Context appContext = null;
    static LocalBroadcastManager localBroadcastManager = null;
    static AudioServiceReceiver audioReceiver = null;
    /**
     * Only the latest runnable is kept, so calling show again before it has run replaces the
     * earlier one.
     */
    private Runnable pendingAction = null;
    boolean enabled = true;

    /**
     * Stores the runnable and runs it right away unless an interstitial is available.
     * @param runnable Runnable to be called when the interstitial is done.
     * @return True if an interstitial is available.
     */
    public final boolean show(Runnable runnable) {
        pendingAction = runnable;

        // While still preparing, the action runs immediately instead of waiting for the ad.
        if (getState() == InterstitialState.PREPARING) {
            runPendingAction();
            AdManager.onInterstitialFinished();
        }

        boolean result = isAvailable();

        // Not preparing, and either unavailable or failed, also runs the action immediately. The
        // availability result is returned in every case.
        if (getState() != InterstitialState.PREPARING
                && (!result || getState() == InterstitialState.FAILED)) {
            runPendingAction();
            AdManager.onInterstitialFinished();
        }

        return result;
    }

    /**
     * Clearing the field after running makes each stored runnable run at most once.
     */
    private void runPendingAction() {
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    protected final void onShowFinished() {
        // The action runs only when an ad was prepared or shown, while AdManager is notified in
        // every state.
        if (getState() == InterstitialState.PREPARED ||
                getState() == InterstitialState.SHOWN) {
            runPendingAction();
        }
        
        AdManager.onInterstitialFinished();
    }

    /**
     * After hiding, the action runs only if the state is still SHOWN.
     */
    protected final void onHideFinished() {
        if (getState() == InterstitialState.SHOWN) {
            runPendingAction();
        }
        
        AdManager.onInterstitialFinished();
    }

    protected abstract void load();

    protected abstract boolean isLoaded();

    protected abstract boolean isAvailable();

    protected abstract boolean canShow(Activity activity);

    protected abstract boolean isFailed();

    protected abstract int getState();

    protected void onActivityStarted(Activity activity) {
    }

    protected void onActivityStopped(Activity activity) {
    }

    protected void onDestroyed() {
    }

    /**
     * The field is cleared even when unregistering throws, so later calls do nothing.
     */
    static void unregisterAudioReceiver() {
        if (audioReceiver != null) {
            // unregister broadcast receiver
            try {
                localBroadcastManager.unregisterReceiver(audioReceiver);
            } catch (IllegalArgumentException e) {
                // receiver not registered
                Log.e("InterstitialHelperBase", "IllegalArgumentException calling unRegisterReceiver: " + e.getMessage());
                e.printStackTrace();
            }
            audioReceiver = null;
        }
    }

    public static class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent != null ? intent.getAction() : null;
            if (!"".equals(action)) {
                // not recognized broadcast
                return;
            }

            String typeString = intent.getStringExtra("");
            // valueOf throws IllegalArgumentException for a name that matches no State constant,
            // and NullPointerException when the extra is missing.
            AudioPlayer.State type = AudioPlayer.State.valueOf(typeString);
            switch (type) {
            case Preparing:
                break;
            case Playing:
                break;
            case Paused:
                // Only the first Paused broadcast after the flag is armed is captured, because the
                // flag is cleared here.
                if (awaitingAudioItem) {
                    AudioItem audioItem = intent.getParcelableExtra("");
                    pendingAudioItem = audioItem;
                    awaitingAudioItem = false;
                }
                break;
            case Stopped:
                break;
            }
        }
    }
}
