/*
 * Turns links into intents and starts them. App links start a screen in this package, named by the
 * URI's authority, with the path passed on as the NAVIGATION_PAGE extra. Other URLs become
 * ACTION_VIEW intents, and smsto links become ACTION_SENDTO intents.
 */
package com.quavovo.lyricdev;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Arrays;

/**
 * Builds and starts the intents that open links.
 */
public final class IntentHelper {
    /**
     * The extra that names the page a screen opens on, read in Html108907.onCreate.
     */
    static final String NAVIGATION_PAGE = "com.quavovo.lyricdev.NAVIGATION_PAGE";

    private IntentHelper() {
    }

    /**
     * Starts the screen that an app link names, as in scheme://Html108907/page2.html.
     * @return False if the screen is not in the activity class list or can't be started.
     */
    public static boolean openAppLink(AndromoActivity activity, Uri uri) {
        String entry = uri.getAuthority();
        // The authority must be one of the names getActivityClasses returns, so only a listed
        // screen can be started; a URI with no authority fails here as well.
        if (entry == null || !Arrays.asList(activity.getActivityClasses()).contains(entry)) {
            return false;
        }
        // The class name is the package plus the authority, so Html108907 gives
        // com.quavovo.lyricdev.Html108907.
        Intent intent = new Intent().setClassName(activity, activity.getPackageName() + "." + entry);
        String page = uri.getPath();
        // The path keeps its leading slash, as in /page2.html; with an empty path no extra is
        // added, and the screen opens on its first page.
        if (page != null && !page.isEmpty()) {
            intent.putExtra(NAVIGATION_PAGE, page);
        }
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * @throws ActivityNotFoundException if no app can view the URL.
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // A context that is not an activity needs a new task to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static Intent createIntent(Uri uri, String scheme) {
        // smsto gets ACTION_SENDTO; every other scheme, null included, gets ACTION_VIEW.
        return new Intent("smsto".equals(scheme) ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW, uri);
    }
}
