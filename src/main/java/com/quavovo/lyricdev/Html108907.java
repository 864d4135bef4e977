/*
 * An activity that shows one WebView and picks its first page from an intent extra naming an asset
 * page, then from saved instance state, then from a string resource. ArchiveWebViewClient routes
 * each link through handleUrl, which hands dial, mail, map, store and video schemes, app links and
 * (while handleUrlsExternally is true) non-local URLs to other apps, and remembers the last URL in
 * lastUrl for replay on about:blank. ArchiveWebChromeClient answers geolocation prompts and parks
 * the WebView callback in pendingGeoCallback and pendingGeoOrigin until onRequestPermissionsResult
 * or a dialog button resolves it. pageLoading and refreshMenuItem keep the refresh item disabled
 * while a page loads. onPause and onResume pass the lifecycle on to the WebView and the cookie
 * sync.
 */
package com.quavovo.lyricdev;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Html108907 extends AndromoActivity {
    /**
     * Assigned in onCreate from R.id.webView1 and then shared by both client classes, the menu
     * handlers and the lifecycle methods.
     */
    WebView webView;

    /**
     * Null until onCreateOptionsMenu runs, so every writer checks it before enabling or disabling
     * the item.
     */
    MenuItem refreshMenuItem;
    /**
     * Holds -1 until onCreate finds this class in activity_000_classes, and stays -1 when no entry
     * matches.
     */
    int activityIndex = -1;
    private int fallbackIndex = -1;
    /**
     * When true, handleUrl opens non-local URLs in other apps, and sms and smsto links take that
     * external branch instead of the dedicated sms branch.
     */
    private boolean handleUrlsExternally = true;
    /**
     * True between onPageStarted and onPageFinished, so a menu built in the middle of a load
     * starts with refresh disabled.
     */
    private boolean pageLoading = false;
    /**
     * Static, so the ad decision is computed once per process and shared by every instance of this
     * activity.
     */
    private static AndromoActivity.LazyFlag adEnabled = new AndromoActivity.LazyFlag();
    /**
     * While false, onCreate leaves WebView geolocation off and the chrome client denies every
     * prompt at once.
     */
    private boolean geolocationEnabled = false;
    /**
     * Both permissions are requested together under request code 1, which
     * onRequestPermissionsResult matches.
     */
    private static String[] locationPermissions = new String[]{
            "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
    /**
     * One switch drives built-in zoom, zoom support, overview mode and wide viewport, while the
     * on-screen zoom buttons stay hidden either way.
     */
    private boolean zoomEnabled = true;
    /**
     * Set together with pendingGeoOrigin when a prompt has to wait for the user, and cleared after
     * the permission result answers it.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    @Override
    protected final boolean isAdEnabled() {
        if (!adEnabled.initialized) {
            // The two literals are equal, so the first operand is false and the flag is true
            // exactly when AdProviders.forActivity returns non-null.
            adEnabled.value = !"none".equals("none") ||
                    AdProviders.forActivity(this) != null;
            // Marking the flag initialized caches the value, so later calls skip the provider
            // lookup.
            adEnabled.initialized = true;
        }
        return adEnabled.value;
    }

    @Override
    public final String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Html108907_activity_title);
    }

    @Override
    protected final String getScreenName() {
        return "HTML Archive";
    }

    @Override
    protected final void setLayout() {
        setContentView(R.layout.webview_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An entry matches when the package name, a dot and the entry equal this class's full
        // name. For example, entry "Html108907" matches "com.quavovo.lyricdev.Html108907"
        // when that is the package name.
        if (activityIndex == -1) {
            // find this activity's position in the list of activity classes
            int index = -1;
            String[] activityClasses = getResources().getStringArray(R.array.activity_000_classes);
            String className = getClass().getName();
            String prefix = getPackageName() + ".";
            for (int i = 0; i < activityClasses.length; i++) {
                if (className.equals(prefix + activityClasses[i])) {
                    index = i;
                    break;
                }
            }
            // The index stays -1 when no entry matches this class name.
            activityIndex = index;
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
            actionBar.setTitle(R.string.Html108907_activity_title);
        }

        // The sync manager instance must exist before onPause, onResume and onPageFinished call
        // CookieSyncManager.getInstance().
        CookieSyncManager.createInstance(this);

        webView = findViewById(R.id.webView1);
        webView.setWebChromeClient(new ArchiveWebChromeClient());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new ArchiveWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The database path is built from the package name, for example
        // /data/data/<package>/databases/.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        // Mixed-content mode and per-WebView third-party cookie control exist only from Lollipop
        // on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        // Hands each download to another app as ACTION_VIEW with the server's MIME type. When no
        // activity accepts that pairing, it retries through IntentHelper.openUrl with the URL
        // alone.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public final void onDownloadStart(String url, String userAgent, String contentDisposition,
                    String mimetype, long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    IntentHelper.openUrl(webView.getContext(), url);
                }
            }
        });

        // getStringExtra returns null when the extra is absent, so the check below tests both null
        // and empty.
        String pageTitle = "";
        Intent intent = getIntent();
        if (intent != null) {
            pageTitle = intent.getStringExtra("com.quavovo.lyricdev.NAVIGATION_PAGE");
        }

        if (pageTitle != null && !pageTitle.equals("")
                && isAssetUrl("file:///android_asset/" + "Html108907" + pageTitle)) {
            String url = "file:///android_asset/" + "Html108907" + pageTitle;
            webView.loadUrl(url);
        } else if (savedInstanceState != null) {
            // restore webview state (exclude Intent)
            webView.restoreState(savedInstanceState);
        } else {
            // set webview content for first time only
            webView.loadUrl(getString(R.string.Html108907_webview_content));
        }

        // Places the content banner in contentAdLayout, and onAdRefresh repeats the call.
        AdManager.loadBanner(this, findViewById(R.id.contentAdLayout), AdPlacement.Position.CONTENT);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // save webview state (exclude Intent)
        webView.saveState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            String[] permissions,
            int[] grantResults) {
        // Code 1 is the request code both geolocation request paths use.
        switch (requestCode) {
        case 1: {
            boolean granted = false;
            // Without a waiting prompt there is nothing to answer, so the result goes to the
            // superclass.
            if (pendingGeoCallback != null && pendingGeoOrigin != null) {
                // An empty result array, as from an interrupted request, counts as a denial, and
                // any single denied entry denies the whole request.
                if (grantResults.length > 0) {
                    granted = true;
                    for (int grantResult : grantResults) {
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            granted = false;
                            break;
                        }
                    }
                }

                // The final false asks the WebView not to retain the decision, so a later visit
                // prompts again.
                pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
                pendingGeoCallback = null;
                pendingGeoOrigin = null;
            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }

            break;
        }
        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            break;
        }
    }

    /**
     * Only disables the item. Re-enabling happens in onPageFinished.
     */
    protected final void updateRefreshItem() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setEnabled(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // navigate back within the WebView history if possible
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        // Back with no WebView history, or any other key, takes the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        refreshMenuItem = menu.findItem(R.id.refresh);

        // The menu can be inflated after onPageStarted has already fired, so the loading state is
        // applied here as well.
        if (pageLoading) {
            updateRefreshItem();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.refresh) {
            if (webView != null) {
                // Reloads the current page, which triggers onPageStarted and disables the item
                // until the load finishes.
                webView.reload();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // call WebView.onPause()
        invokeWebViewMethod("onPause");

        // Cookie syncing pauses with the activity, and onResume starts it again.
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // call WebView.onResume()
        invokeWebViewMethod("onResume");

        CookieSyncManager.getInstance().startSync();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public final void onAdRefresh() {
        super.onAdRefresh();
        // Loads a new content banner each time the ad refresh fires.
        AdManager.loadBanner(this, findViewById(R.id.contentAdLayout), AdPlacement.Position.CONTENT);
    }

    /**
     * Accepts only a file-scheme URL whose path starts with /android_asset/ and has no ".."
     * segment. The split is on both slash and backslash, so "/android_asset/a/..\b" is also
     * rejected.
     */
    private static boolean isAssetUrl(String url) {
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        if (!"file".equals(uri.getScheme()) || path == null || !path.startsWith("/android_asset/")) {
            return false;
        }
        for (String segment : path.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return false;
            }
        }
        return true;
    }

    /**
     * getMethod finds only public methods with no parameters, including inherited ones, and the
     * call runs only when webView has been assigned.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            // invoked by reflection; failures are ignored
            try {
                Method method = WebView.class.getMethod(methodName);
                method.invoke(webView);
            } catch (NoSuchMethodException | IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

    private final class ArchiveWebViewClient extends WebViewClient {
        /**
         * The last URL this client handled or let load, which the about:blank branch replays.
         */
        String lastUrl = "";

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Marks the page as loading and disables refresh until onPageFinished.
            pageLoading = true;
            updateRefreshItem();
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            pageLoading = false;
            if (refreshMenuItem != null) {
                refreshMenuItem.setEnabled(true);
            }
            // Pushes the cookies written during the page load to storage.
            CookieSyncManager.getInstance().sync();
        }

        @Override
        public final void onLoadResource(WebView view, String url) {
            // Do nothing
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String urlString) {
            // A null or empty URL is swallowed, since returning true stops the WebView from
            // loading it.
            if (urlString == null || urlString.equals("")) {
                lastUrl = urlString;
                return true;
            }
            Uri uri = Uri.parse(urlString);
            return handleUrl(view, uri);
        }

        /**
         * Newer platforms call this overload with a request object, and both overloads end in
         * handleUrl.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            return handleUrl(view, uri);
        }

        /**
         * Returns whether the activity started. lastUrl is recorded before the attempt, any
         * exception counts as failure, and a failureMessageID of 0 suppresses the toast.
         */
        private boolean launchWithFallback(String action, Uri uri, int failureMessageID) {
            boolean success;
            lastUrl = uri.toString();
            try {
                Intent i = new Intent(action, uri);
                startActivity(i);
                success = true;
            } catch (Exception e) {
                success = false;
                if (failureMessageID != 0) {
                    Toast.makeText(getApplicationContext(), failureMessageID, Toast.LENGTH_SHORT).show();
                }
            }
            return success;
        }

        /**
         * Builds the intent through IntentHelper.createIntent for sms-style schemes and shows a
         * generic toast on any failure.
         */
        private boolean launchSchemeIntent(Uri uri, String scheme) {
            boolean success;
            lastUrl = uri.toString();
            try {
                Intent i = IntentHelper.createIntent(uri, scheme);
                startActivity(i);
                success = true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url,
                        Toast.LENGTH_SHORT).show();
                success = false;
            }
            return success;
        }

        /**
         * True means the link was handled here and the WebView must not load it, and false lets
         * the WebView load it. The order of the checks matters: app links are tested before
         * schemes, schemes before external handling, and about:blank is reached only while
         * external handling is off.
         */
        private boolean handleUrl(WebView view, Uri uri) {

            String scheme = uri.getScheme();
            String url = uri.toString();

            if (UrlUtils.isAppLink(uri)) {
                boolean success = IntentHelper.openAppLink(Html108907.this, uri);
                if (!success) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,
                            UrlUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            }

            if ("tel".equals(scheme)) {
                uri = UriTransformer.transform(UrlUtils.normalizeTel(uri), 5432);
                // ACTION_DIAL only fills in the dialer, so no call is placed without the user.
                launchWithFallback(Intent.ACTION_DIAL, uri, R.string.dialer_not_available);
                return true;
            } else if (!handleUrlsExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                uri = UriTransformer.transform(uri, 5432);
                launchSchemeIntent(uri, scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                uri = UriTransformer.transform(uri, 5418);
                launchWithFallback(Intent.ACTION_VIEW, uri, R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                uri = UriTransformer.transform(uri, 5418);
                launchWithFallback(Intent.ACTION_VIEW, uri, R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                uri = UriTransformer.transform(uri, 5432);
                launchWithFallback(Intent.ACTION_VIEW, uri, R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                uri = UriTransformer.transform(uri, 5383);
                launchWithFallback(Intent.ACTION_VIEW, uri, R.string.no_app_found_to_open_url);
                return true;
            } else if (handleUrlsExternally) {
                String shouldHandleUrlExternallyUrl = null;
                Uri externalUri = null;
                try {
                    if (UrlUtils.isLocal(uri)) {
                        lastUrl = url;
                        return false;
                    }

                    externalUri = UriTransformer.toExternal(uri);
                    shouldHandleUrlExternallyUrl = externalUri.toString();

                    try {
                        IntentHelper.openUrl(view.getContext(), shouldHandleUrlExternallyUrl);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url,
                                Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = shouldHandleUrlExternallyUrl;
                    return true;
                } catch (Exception e) {
                    // fall through, handle below
                }

                // handle failure case
                if (UrlUtils.isLocal(uri)) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url,
                                    UrlUtils.formatForDisplay(UrlUtils.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                    lastUrl = url;
                } else if (externalUri != null) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url,
                                    UrlUtils.toDisplayString(externalUri)), Toast.LENGTH_SHORT).show();
                    lastUrl = shouldHandleUrlExternallyUrl;
                } else {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url,
                                    UrlUtils.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                    lastUrl = url;
                }
                return true;
            } else if ("file:///android_asset/webkit/".equals(url)) {
                return false;
            } else if ("about:blank".equalsIgnoreCase(url)) {
                uri = Uri.parse(lastUrl);
                boolean isExternalUrl = false;
                String oldScheme = uri == null ? null : uri.getScheme();
                if ("andromo".equals(oldScheme) || "tel".equals(oldScheme) ||
                        "mailto".equals(oldScheme) || "geo".equals(oldScheme) ||
                        "market".equals(oldScheme) || "vnd.youtube".equals(oldScheme) ||
                        "sms".equals(oldScheme) || "smsto".equals(oldScheme)) {
                    isExternalUrl = true;
                }

                if (isExternalUrl) {
                    // re-process the previous URL
                    handleUrl(view, uri);
                } else {
                    // reload the previous URL
                    view.loadUrl(lastUrl);
                }
                return true;
            } else {
                lastUrl = url;
                return false;
            }
        }
    }

    private final class ArchiveWebChromeClient extends WebChromeClient {

        /**
         * The request is always granted at twice the estimate, for example an estimatedSize of 5
         * MB gives a 10 MB quota.
         */
        @Override
        public final void onExceededDatabaseQuota(String url,
                String databaseIdentifier,
                long currentQuota,
                long estimatedSize,
                long totalUsedQuota,
                WebStorage.QuotaUpdater updater) {
            // allow double the estimated size
            updater.updateQuota(estimatedSize * 2);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(final String origin,
                final GeolocationPermissions.Callback callback) {
            if (!geolocationEnabled) {
                callback.invoke(origin, false, false);
                return;
            }

            // first, check permissions
            if (ContextCompat.checkSelfPermission(Html108907.this,
                    "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(Html108907.this,
                    "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                // allow if permission already granted
                callback.invoke(origin, true, false);
                return;
            }

            // Parks the prompt so the permission result or the dialog listeners can answer it
            // later.
            pendingGeoCallback = callback;
            pendingGeoOrigin = origin;

            boolean shouldRequestPermission = false;
            // no rationale to show, so request permission directly
            if (!ActivityCompat.shouldShowRequestPermissionRationale(Html108907.this,
                    "android.permission.ACCESS_FINE_LOCATION") &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(Html108907.this,
                    "android.permission.ACCESS_COARSE_LOCATION")) {
                shouldRequestPermission = true;
            }

            if (shouldRequestPermission) {
                // request permission from user
                ActivityCompat.requestPermissions(Html108907.this,
                        locationPermissions,
                        1);
            } else {
                // message to user, with "OK", "Cancel" buttons
                final String message = getString(R.string.location_permission_request);
                // Cancel denies the site at once. OK starts the permission request, whose answer
                // arrives in onRequestPermissionsResult.
                DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                        case DialogInterface.BUTTON_NEGATIVE:
                            // deny without requesting permission
                            pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                            break;
                        case DialogInterface.BUTTON_POSITIVE:
                            // User selected "OK", now request permission from the user
                            ActivityCompat.requestPermissions(Html108907.this,
                                    locationPermissions,
                                    1);
                            break;
                        }
                    }
                };

                // Dismissing the dialog by back or an outside touch also denies the site.
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(Html108907.this).setMessage(message);
                builder.setPositiveButton(android.R.string.ok, buttonListener);
                builder.setNegativeButton(android.R.string.cancel, buttonListener);
                builder.setOnCancelListener(cancelListener);
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    }
}
