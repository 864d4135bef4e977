// Stand-in for the support library's MenuItemCompat, under the member names that the app calls.
package android.support.v4.view;

import android.view.MenuItem;

public final class MenuItemCompat {
    private MenuItemCompat() {
    }

    /**
     * Shows the item busy: disabled while a page loads.
     */
    public static void b(MenuItem item) {
        item.setEnabled(false);
    }

    /**
     * Shows the item ready again.
     */
    public static void a(MenuItem item) {
        item.setEnabled(true);
    }
}
