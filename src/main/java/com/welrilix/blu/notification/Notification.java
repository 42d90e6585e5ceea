/*
 * Wraps android.util.Log at debug level and a short Toast, so callers pass only a tag or a context
 * and the message.
 */
package com.welrilix.blu.notification;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Short-hands for writing to the Android log and showing a toast.
 */
public class Notification {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void toast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
