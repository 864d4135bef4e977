/*
 * Robolectric tests that build the Html108907 screen from an intent and drive it through its
 * WebView shadow. start launches the screen with an optional NAVIGATION_PAGE extra, and tap hands
 * a URL to the WebViewClient the way a click would. The shadow application records started
 * intents, and ShadowToast records the last toast. Each test follows one path a URL can take:
 * staying in the WebView, opening another app, starting a listed screen, or showing a failure
 * message.
 */
package com.quavovo.lyricdev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class Html108907Test {
    private static final String INDEX = "file:///android_asset/Html108907/index.html";
    private static final String PAGE2 = "file:///android_asset/Html108907/page2.html";

    private ActivityController<Html108907> controller;
    private Html108907 activity;
    private ShadowWebView web;
    /**
     * getNextStartedActivity pops the intents the screen started, and checkActivities(true) makes
     * startActivity throw when nothing resolves, which is how the tests reach the no-app messages.
     */
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    private void start(String page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Html108907.class);
        if (page != null) {
            intent.putExtra(IntentHelper.NAVIGATION_PAGE, page);
        }
        // setup runs the lifecycle through resume, so the page has already been loaded when start
        // returns; each call replaces controller, activity and web.
        controller = Robolectric.buildActivity(Html108907.class, intent).setup();
        activity = controller.get();
        web = shadowOf(activity.webView);
    }

    private boolean tap(String url) {
        // True means the client dealt with the URL itself; false lets the WebView load it.
        return web.getWebViewClient().shouldOverrideUrlLoading(activity.webView, url);
    }

    @Test
    public void opensFirstPageWithTitleAndNoBanner() {
        start(null);
        assertEquals("HTML Archive", activity.getTitle().toString());
        assertEquals(INDEX, web.getLastLoadedUrl());
        assertEquals(0, activity.activityIndex);
        View banner = activity.findViewById(R.id.contentAdLayout);
        assertEquals(View.GONE, banner.getVisibility());
        // The banner stays hidden after a refresh because this screen has ads disabled.
        activity.onAdRefresh();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void navigationPageOpensThatPageUnlessItLeavesTheArchive() {
        start("/page2.html");
        assertEquals(PAGE2, web.getLastLoadedUrl());
        // A path that climbs out of the archive with .. falls back to the first page.
        start("/../index.html");
        assertEquals(INDEX, web.getLastLoadedUrl());
    }

    @Test
    public void refreshReloadsAndIsBusyWhileAPageLoads() {
        start(null);
        // Refresh is disabled between onPageStarted and onPageFinished, and a click afterwards
        // reloads exactly once.
        web.getWebViewClient().onPageStarted(activity.webView, PAGE2, null);
        assertFalse(activity.refreshMenuItem.isEnabled());
        web.getWebViewClient().onPageFinished(activity.webView, PAGE2);
        assertTrue(activity.refreshMenuItem.isEnabled());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.refresh));
        assertEquals(1, web.getReloadInvocations());
    }

    @Test
    public void backKeyGoesBackInTheWebViewWhenItCan() {
        start(null);
        // With no history the back key doesn't call goBack; once two entries exist it does and
        // reports the key as handled.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, web.getGoBackInvocations());
        web.pushEntryToHistory(INDEX);
        web.pushEntryToHistory(PAGE2);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, web.getGoBackInvocations());
    }

    @Test
    public void locationIsDeniedAndDatabaseQuotaIsDoubled() {
        start(null);
        boolean[] allowed = {true};
        // allowed starts as true, so it can only end false if the prompt was really answered with
        // a denial.
        web.getWebChromeClient().onGeolocationPermissionsShowPrompt("https://example.org",
                (origin, allow, retain) -> allowed[0] = allow);
        assertFalse(allowed[0]);
        long[] quota = {0};
        // The estimated size is 1048576, and the screen is expected to grant twice that, 2097152.
        web.getWebChromeClient().onExceededDatabaseQuota(INDEX, "db", 0, 1048576, 0,
                newQuota -> quota[0] = newQuota);
        assertEquals(2097152, quota[0]);
    }

    @Test
    public void pauseAndResumeReachTheWebView() {
        start(null);
        assertTrue(web.wasOnResumeCalled());
        controller.pause();
        assertTrue(web.wasOnPauseCalled());
    }

    @Test
    public void telLinkDialsThePlainNumber() {
        start(null);
        // Spaces, brackets and dashes are stripped before dialing, as normalizeTel does.
        assertTrue(tap("tel:+1 (555) 010-9999"));
        Intent dial = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+15550109999", dial.getDataString());
        // Once activity checking is on, no dialer resolves, so the tap still returns true but
        // shows dialer_not_available.
        app.checkActivities(true);
        assertTrue(tap("tel:5550109999"));
        assertEquals(activity.getString(R.string.dialer_not_available), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherLinksOpenAViewerOrTellThereIsNone() {
        start(null);
        // Each row holds the tapped URL, the data the ACTION_VIEW intent should carry, and the
        // name of the string shown when no app can open it; the last row checks that the scheme is
        // lower-cased.
        String[][] cases = {
                {"mailto:someone@example.org", "mailto:someone@example.org", "no_email_clients_configured"},
                {"geo:0,0?q=archive", "geo:0,0?q=archive", "no_app_found_to_open_map_location"},
                {"market://details?id=x", "market://details?id=x", "no_app_found_to_open_market_link"},
                {"vnd.youtube:abc", "vnd.youtube:abc", "no_app_found_to_open_url"},
                {"HTTPS://example.org/a", "https://example.org/a", "no_app_found_to_open_url"}};
        for (String[] c : cases) {
            // Checking is turned off again because the previous row left it on.
            app.checkActivities(false);
            assertTrue(tap(c[0]));
            Intent view = app.getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(c[1], view.getDataString());
            app.checkActivities(true);
            assertTrue(tap(c[0]));
            // The message is looked up by its name, so each row can give its string as text.
            int message = activity.getResources().getIdentifier(c[2], "string", activity.getPackageName());
            assertEquals(c[0], activity.getString(message), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void archivePagesAndBlankPageStayInTheWebView() {
        start(null);
        // Archive pages and about:blank return false so the WebView loads them itself, and no
        // intent is started.
        assertFalse(tap(PAGE2));
        assertFalse(tap("about:blank"));
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void appLinkStartsTheListedScreenOnItsPage() {
        start(null);
        assertTrue(tap(UrlUtils.APP_LINK_SCHEME + "://Html108907/page2.html"));
        Intent started = app.getNextStartedActivity();
        assertEquals(Html108907.class.getName(), started.getComponent().getClassName());
        assertEquals("/page2.html", started.getStringExtra(IntentHelper.NAVIGATION_PAGE));
        // An authority not in the list starts nothing, and the toast shows the URL decoded, with
        // page%202 read as page 2.
        assertTrue(tap(UrlUtils.APP_LINK_SCHEME + "://Missing/page%202.html"));
        assertNull(app.getNextStartedActivity());
        assertEquals("Failed to open " + UrlUtils.APP_LINK_SCHEME + "://Missing/page 2.html",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void urlWithNoSchemeFailsAndEmptyUrlIsConsumed() {
        start(null);
        // A URL with no scheme is consumed with a failure toast; an empty URL is consumed without
        // starting anything.
        assertTrue(tap("page 3"));
        assertEquals("Failed to open page 3", ShadowToast.getTextOfLatestToast());
        assertTrue(tap(""));
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void downloadIsOfferedToAViewerWithItsType() {
        start(null);
        String url = "https://example.org/lyrics.pdf";
        // The download is offered as an ACTION_VIEW intent carrying the URL and the MIME type;
        // when there is no viewer, ActivityNotFoundException reaches the caller.
        web.getDownloadListener().onDownloadStart(url, "agent", "attachment", "application/pdf", 10);
        Intent view = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(url, view.getDataString());
        assertEquals("application/pdf", view.getType());
        app.checkActivities(true);
        assertThrows(ActivityNotFoundException.class, () ->
                web.getDownloadListener().onDownloadStart(url, "agent", "attachment", "application/pdf", 10));
    }
}
