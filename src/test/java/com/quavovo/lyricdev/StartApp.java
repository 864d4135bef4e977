/*
 * Runs the archive screen under Robolectric and prints what happened instead of asserting it. It
 * prints the title and the first loaded URL. For a link given as a system property, it then prints
 * whichever came of it: a started intent, a toast, or a load in the WebView.
 */
package com.quavovo.lyricdev;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the archive screen as a device would; its name keeps it out of the test run. Run it with
 * mvn -q test -Dtest=StartApp, adding -Dpage=/page2.html to open a page or -Dlink=URL to tap a link.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Html108907.class);
        if (System.getProperty("page") != null) {
            // The page property becomes the NAVIGATION_PAGE extra, just as an app link passes on
            // its path.
            intent.putExtra(IntentHelper.NAVIGATION_PAGE, System.getProperty("page"));
        }
        Html108907 activity = Robolectric.buildActivity(Html108907.class, intent).setup().get();
        WebView webView = activity.webView;
        System.out.println("title: " + activity.getTitle());
        System.out.println("loaded: " + shadowOf(webView).getLastLoadedUrl());

        String link = System.getProperty("link");
        if (link == null) {
            // Without a link the run ends after printing what loaded.
            return;
        }
        // as a tap does: the WebView loads the link unless its client deals with it
        if (!shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link)) {
            webView.loadUrl(link);
        }
        // Outcomes are checked in order: a started intent first, then a toast, and otherwise the
        // URL the WebView last loaded.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (started != null) {
            System.out.println("started: action=" + started.getAction() + " data=" + started.getData()
                    + " type=" + started.getType() + " component=" + started.getComponent());
            if (started.getExtras() != null) {
                // Every extra is printed by key, such as NAVIGATION_PAGE after an app link.
                for (String key : started.getExtras().keySet()) {
                    System.out.println("  extra " + key + "=" + started.getExtras().get(key));
                }
            }
        } else if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        } else {
            System.out.println("loads: " + shadowOf(webView).getLastLoadedUrl());
        }
    }
}
