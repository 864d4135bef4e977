package com.quavovo.lyricdev;

import android.net.Uri;

/**
 * Prepares a URI before it is handed to another app.
 */
public final class UriTransformer {
    private UriTransformer() {
    }

    /**
     * Returns the URI with its scheme in lower case. The code is not read.
     */
    public static Uri transform(Uri uri, int code) {
        return uri.normalizeScheme();
    }

    /**
     * @throws IllegalArgumentException if the URI has no scheme.
     */
    public static Uri toExternal(Uri uri) {
        // Without this check, normalizeScheme would return a URI that has no scheme unchanged.
        if (uri.getScheme() == null) {
            throw new IllegalArgumentException("URL has no scheme: " + uri);
        }
        return uri.normalizeScheme();
    }
}
