// Stand-in for the support library's LocalBroadcastManager, under the member names that the app
// uses: the receivers registered in this process, by receiver and by action.
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.HashMap;

public final class LocalBroadcastManager {
    /** The records of each receiver. */
    public final HashMap<BroadcastReceiver, ArrayList<ReceiverRecord>> a = new HashMap<>();
    /** The records of each action. */
    public final HashMap<String, ArrayList<ReceiverRecord>> b = new HashMap<>();

    public static class ReceiverRecord {
        /** The filter. */
        public final IntentFilter a;
        /** The receiver. */
        public final BroadcastReceiver b;
        /** Set once the receiver is unregistered. */
        public boolean c;

        public ReceiverRecord(IntentFilter filter, BroadcastReceiver receiver) {
            a = filter;
            b = receiver;
        }
    }
}
