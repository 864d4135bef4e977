/*
 * Tests InterstitialHelperBase through a stub subclass whose state and available fields decide
 * what getState, isLoaded, isAvailable and canShow report. The base class keeps its broadcast
 * manager, audio receiver and audio item flags in static fields, so every test sets them itself
 * before acting. show is expected to run its action at once when there is nothing to show, and
 * otherwise to hold it until the interstitial finishes; the audio receiver is unregistered in both
 * cases.
 */
package com.quavovo.lyricdev;

import static com.quavovo.lyricdev.InterstitialState.FAILED;
import static com.quavovo.lyricdev.InterstitialState.PREPARED;
import static com.quavovo.lyricdev.InterstitialState.PREPARING;
import static com.quavovo.lyricdev.InterstitialState.SHOWN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterstitialHelperBaseTest {

    static class Interstitial extends InterstitialHelperBase {
        int state;
        boolean available;

        @Override
        protected void load() {
        }

        @Override
        protected boolean isLoaded() {
            return available;
        }

        @Override
        protected boolean isAvailable() {
            return available;
        }

        @Override
        protected boolean canShow(Activity activity) {
            return available;
        }

        @Override
        protected boolean isFailed() {
            return state == FAILED;
        }

        @Override
        protected int getState() {
            return state;
        }
    }

    private final Interstitial interstitial = new Interstitial();
    private int runs;

    private void show(int state, boolean available) {
        // A fresh manager and receiver are put in place each time, because a show that completes
        // leaves audioReceiver null.
        InterstitialHelperBase.localBroadcastManager = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        InterstitialHelperBase.audioReceiver = new InterstitialHelperBase.AudioServiceReceiver();
        interstitial.state = state;
        interstitial.available = available;
        runs = 0;
        // show's result is expected to equal available whatever the state, even when the action
        // runs at once.
        assertEquals(available, interstitial.show(() -> runs++));
    }

    @Test
    public void showRunsTheActionAtOnceWhenThereIsNothingToShow() {
        // PREPARING and FAILED run the action at once even with an interstitial available, and so
        // does PREPARED when none is available.
        for (int state : new int[]{PREPARING, FAILED}) {
            show(state, true);
            assertEquals(1, runs);
            assertNull(InterstitialHelperBase.audioReceiver);
        }
        show(PREPARED, false);
        assertEquals(1, runs);
        assertNull(InterstitialHelperBase.audioReceiver);
    }

    @Test
    public void showHoldsTheActionUntilTheInterstitialFinishes() {
        show(PREPARED, true);
        assertEquals(0, runs);
        assertNotNull(InterstitialHelperBase.audioReceiver);
        interstitial.onShowFinished();
        // A second onShowFinished must not run the action again.
        interstitial.onShowFinished();
        assertEquals(1, runs);
        assertNull(InterstitialHelperBase.audioReceiver);

        show(SHOWN, true);
        // From SHOWN, onHideFinished is the call that finishes the show, and again it runs the
        // action only once.
        interstitial.onHideFinished();
        interstitial.onHideFinished();
        assertEquals(1, runs);

        show(PREPARED, true);
        // From PREPARED, onHideFinished doesn't run the action, but it still unregisters the audio
        // receiver.
        interstitial.onHideFinished();
        assertEquals(0, runs);
        assertNull(InterstitialHelperBase.audioReceiver);
    }

    /** An audio receiver that records its broadcasts. */
    private static InterstitialHelperBase.AudioServiceReceiver recorder(List<BroadcastReceiver> received) {
        return new InterstitialHelperBase.AudioServiceReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Adds the receiver itself, so the list shows which receivers got the broadcast.
                received.add(this);
            }
        };
    }

    @Test
    public void unregisterRemovesOnlyTheAudioReceiver() {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        List<BroadcastReceiver> received = new ArrayList<>();
        InterstitialHelperBase.AudioServiceReceiver audio = recorder(received);
        BroadcastReceiver other = recorder(received);
        // Both receivers listen for one action, so the broadcast sent after unregistering shows
        // which one was removed.
        manager.registerReceiver(audio, new IntentFilter("shared"));
        manager.registerReceiver(other, new IntentFilter("shared"));
        InterstitialHelperBase.localBroadcastManager = manager;
        InterstitialHelperBase.audioReceiver = audio;

        InterstitialHelperBase.unregisterAudioReceiver();
        // sendBroadcastSync delivers before it returns, so received can be checked straight away.
        manager.sendBroadcastSync(new Intent("shared"));
        assertEquals(List.of(other), received);
        assertNull(InterstitialHelperBase.audioReceiver);

        // with nothing registered, a second call touches no manager
        InterstitialHelperBase.localBroadcastManager = null;
        InterstitialHelperBase.unregisterAudioReceiver();
    }

    @Test
    public void audioReceiverIgnoresOtherActions() {
        // The flag says an item is awaited, and then an item arrives under an action the receiver
        // doesn't handle; neither the flag nor the pending item may change.
        InterstitialHelperBase.awaitingAudioItem = true;
        new InterstitialHelperBase.AudioServiceReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent("other").putExtra("", new AudioItem()));
        assertTrue(InterstitialHelperBase.awaitingAudioItem);
        assertNull(InterstitialHelperBase.pendingAudioItem);
    }
}
