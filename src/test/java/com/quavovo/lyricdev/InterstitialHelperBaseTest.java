package com.quavovo.lyricdev;

import static com.quavovo.lyricdev.InterstitialState.FAILED;
import static com.quavovo.lyricdev.InterstitialState.PREPARED;
import static com.quavovo.lyricdev.InterstitialState.PREPARING;
import static com.quavovo.lyricdev.InterstitialState.SHOWN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.LocalBroadcastManager.ReceiverRecord;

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
        InterstitialHelperBase.localBroadcastManager = new LocalBroadcastManager();
        InterstitialHelperBase.audioReceiver = new InterstitialHelperBase.AudioServiceReceiver();
        interstitial.state = state;
        interstitial.available = available;
        runs = 0;
        assertEquals(available, interstitial.show(() -> runs++));
    }

    @Test
    public void showRunsTheActionAtOnceWhenThereIsNothingToShow() {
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
        interstitial.onShowFinished();
        assertEquals(1, runs);
        assertNull(InterstitialHelperBase.audioReceiver);

        show(SHOWN, true);
        interstitial.onHideFinished();
        interstitial.onHideFinished();
        assertEquals(1, runs);

        show(PREPARED, true);
        interstitial.onHideFinished();
        assertEquals(0, runs);
        assertNull(InterstitialHelperBase.audioReceiver);
    }

    private static ReceiverRecord register(LocalBroadcastManager manager, BroadcastReceiver receiver,
            String... actions) {
        ReceiverRecord record = new ReceiverRecord(new IntentFilter(), receiver);
        manager.a.computeIfAbsent(receiver, r -> new ArrayList<>()).add(record);
        for (String action : actions) {
            record.a.addAction(action);
            manager.b.computeIfAbsent(action, a -> new ArrayList<>()).add(record);
        }
        return record;
    }

    @Test
    public void unregisterRemovesOnlyTheAudioReceiversRecords() {
        LocalBroadcastManager manager = new LocalBroadcastManager();
        InterstitialHelperBase.AudioServiceReceiver audio = new InterstitialHelperBase.AudioServiceReceiver();
        BroadcastReceiver other = new InterstitialHelperBase.AudioServiceReceiver();
        ReceiverRecord audioRecord = register(manager, audio, "alone", "shared");
        ReceiverRecord otherRecord = register(manager, other, "shared");
        InterstitialHelperBase.localBroadcastManager = manager;
        InterstitialHelperBase.audioReceiver = audio;

        InterstitialHelperBase.unregisterAudioReceiver();
        assertTrue(audioRecord.c);
        assertFalse(otherRecord.c);
        assertFalse(manager.a.containsKey(audio));
        assertFalse(manager.b.containsKey("alone"));
        assertEquals(List.of(otherRecord), manager.b.get("shared"));
        assertNull(InterstitialHelperBase.audioReceiver);

        // with nothing registered, a second call touches no manager
        InterstitialHelperBase.localBroadcastManager = null;
        InterstitialHelperBase.unregisterAudioReceiver();
    }

    @Test
    public void audioReceiverIgnoresOtherActions() {
        InterstitialHelperBase.awaitingAudioItem = true;
        new InterstitialHelperBase.AudioServiceReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent("other").putExtra("", new AudioItem()));
        assertTrue(InterstitialHelperBase.awaitingAudioItem);
        assertNull(InterstitialHelperBase.pendingAudioItem);
    }
}
