/*
 * Static checks on a URI's scheme decide where a link goes: the andromo scheme marks app links,
 * and file and about pages stay in the WebView. The display helpers decode a URL or shorten it.
 */
package com.quavovo.lyricdev;

import android.net.Uri;

/**
 * Tells the kinds of URL apart and formats them for display.
 */
public final class UrlUtils {
    /**
     * The scheme of links to the app's own screens.
     */
    static final String APP_LINK_SCHEME = "andromo";
    private static final String ASSET_PREFIX = "file:///android_asset/";

    private UrlUtils() {
    }

    public static boolean isAppLink(Uri uri) {
        return APP_LINK_SCHEME.equals(uri.getScheme());
    }

    /**
     * The archive's own pages and blank pages stay inside the WebView.
     */
    public static boolean isLocal(Uri uri) {
        String scheme = uri.getScheme();
        return "file".equals(scheme) || "about".equals(scheme);
    }

    public static String toDisplayString(Uri uri) {
        return Uri.decode(uri.toString());
    }

    /**
     * For a page of the archive, the part after file:///android_asset/.
     */
    public static String formatForDisplay(String url) {
        return url.startsWith(ASSET_PREFIX) ? url.substring(ASSET_PREFIX.length()) : url;
    }

    /**
     * Keeps only what a dialer takes in the number, for example tel:+1 (555) 010-9999 gives
     * tel:+15550109999.
     */
    public static Uri normalizeTel(Uri uri) {
        String url = Uri.decode(uri.toString());
        // Everything up to the first colon is dropped, then every character except digits and + *
        // # , ; is removed; with no colon, indexOf gives -1 and the whole string is kept.
        String number = url.substring(url.indexOf(':') + 1).replaceAll("[^0-9+*#,;]", "");
        return Uri.parse("tel:" + number);
    }
}
