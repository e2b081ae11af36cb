/*
 * Static helpers that open other apps from any Context: store pages for two package names, a
 * developer listing and an email chooser. Each store helper first tries a market: URI. If no
 * activity can handle it, it retries the same Intent with an https store URL and silently ignores
 * any failure of that second attempt. Every Intent gets FLAG_ACTIVITY_NEW_TASK so it can be
 * started from a Context that is not an Activity.
 */
package com.prinolix.flashlight.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppUtils {

    /**
     * Not final, so it can be reassigned; rateApps reads its value at each call.
     */
    public static String PACKAGE_NAME = "com.prinolix.utils.flashlight.pro";
    public static String PACKAGE_NAME_PRO = "com.prinolix.utils.flashlight.pro.pro";
    public static final String EMAIL_COMPANY = "support@studio.example";
    public static final String DEFAULT_MORE_APPS = "developer?id=Sample+Studio";

    public static void getFullVersionApps(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // The market: scheme is handled by an installed store app; without one, startActivity
            // throws ActivityNotFoundException and the web fallback below runs.
            intent.setData(Uri.parse("market://details?id=" + PACKAGE_NAME_PRO));
            context.startActivity(intent);

        } catch (ActivityNotFoundException e1) {
            // Only the data URI is replaced; the flags already set on the Intent are kept.
            try {
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + PACKAGE_NAME_PRO));
                context.startActivity(intent);

            } catch (Exception ignored) {
            }
        }
    }

    public static void feedbackEmail(Context context) {
        final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        // Receiving apps are matched on this MIME type, and EXTRA_EMAIL must be a String array
        // even for a single recipient.
        intent.setType("text/email");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{EMAIL_COMPANY});
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        // The chooser Intent is what gets started, so it also needs the new-task flag.
        context.startActivity(Intent.createChooser(intent, "Send Feedback:")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public static void rateApps(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            intent.setData(Uri.parse("market://details?id=" + PACKAGE_NAME));
            context.startActivity(intent);

        } catch (ActivityNotFoundException e1) {
            try {
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + PACKAGE_NAME));
                context.startActivity(intent);

            } catch (Exception ignored) {
            }
        }
    }

    public static void moreApps(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // DEFAULT_MORE_APPS is appended after the scheme here and after the store path in the
            // web fallback, so one fragment serves both URLs.
            intent.setData(Uri.parse("market://" + DEFAULT_MORE_APPS));
            context.startActivity(intent);

        } catch (ActivityNotFoundException e1) {
            try {
                intent.setData(Uri.parse("https://play.google.com/store/apps/" + DEFAULT_MORE_APPS));
                context.startActivity(intent);

            } catch (Exception ignored) {
            }
        }
    }

}
