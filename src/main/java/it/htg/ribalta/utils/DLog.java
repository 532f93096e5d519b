/*
 * Logging front end taking a message with or without a tag at five levels; the public methods have
 * empty bodies, so calls return without writing anything.
 */
package it.htg.ribalta.utils;

import android.util.Log;

public class DLog {
    private static final int BUFFER_LIMIT = 4000;

    private static void LOG(int P, String TAG, String MSG) {
        // Logcat cuts long entries, so LOG recurses over 4000-character slices: a 9000-character
        // message prints as 4000, 4000 and 1000.
        if (MSG.length() > BUFFER_LIMIT) {
            Log.println(P, TAG, MSG.substring(0, BUFFER_LIMIT));
            LOG(P, TAG, MSG.substring(BUFFER_LIMIT));
        } else {
            Log.println(P, TAG, MSG);
        }
    }

    // Set 1 (no TAG)
    public static void v(String MSG) {
    }

    public static void d(String MSG) {
    }

    public static void i(String MSG) {
    }

    public static void w(String MSG) {
    }

    public static void e(String MSG) {
    }

    // Set 2 (with TAG)
    public static final void v(String TAG, String MSG) {
    }

    public static final void d(String TAG, String MSG) {
    }

    public static final void i(String TAG, String MSG) {
    }

    public static final void w(String TAG, String MSG) {
    }

    public static final void e(String TAG, String MSG) {
    }

}
