/*
 * Small static helpers for screens: a progress dialog that shows only a spinner, a connectivity
 * check, and a choice between a social app's own link and a web address, depending on whether that
 * app is installed.
 */
package com.renritia.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.widget.ProgressBar;

public class Utils {

    public static AlertDialog getProgressDialog(Context context) {
        return getProgressDialog(context, false);
    }

    /**
     * With cancelable false, neither back nor a touch outside dismisses the dialog, so the caller
     * must dismiss it.
     */
    public static AlertDialog getProgressDialog(Context context, boolean cancelable) {
        return new AlertDialog.Builder(context)
                .setView(new ProgressBar(context))
                .setCancelable(cancelable)
                .create();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // False when there is no active network (null) or it is not connected; the tests force the
        // null case to act offline.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public static String getFacebookPageURL(Context context, String url, String id) {
        return isAppInstalled(context, "com.facebook.katana") ? "fb://page/" + id : url;
    }

    public static String getInstagramPageUrl(Context context, String url, String id) {
        return isAppInstalled(context, "com.instagram.android") ? "instagram://user?username=" + id : url;
    }

    public static String getTwitterPageUrl(Context context, String url, String id) {
        return isAppInstalled(context, "com.twitter.android") ? "twitter://user?user_id=" + id : url;
    }

    private static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Throws NameNotFoundException for a package that is not installed, which becomes
            // false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
