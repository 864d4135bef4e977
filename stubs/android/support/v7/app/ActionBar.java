// Stand-in for the support library's ActionBar, under the member names that the app calls; it
// works through the platform action bar.
package android.support.v7.app;

public class ActionBar {
    private final android.app.ActionBar actionBar;

    ActionBar(android.app.ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    /**
     * Shows the bar.
     */
    public void b() {
        actionBar.show();
    }

    /**
     * Sets the title from a string resource.
     */
    public void a(int resId) {
        actionBar.setTitle(resId);
    }
}
