/*
 * Thin wrappers over android.util.Log at error, debug and info level. Each writes only while
 * AsahiShimbunApplication.debuggable is true, and drops null or empty messages.
 */
package com.pelnetia.catchew.util;

import android.text.TextUtils;
import android.util.Log;

import com.pelnetia.catchew.activity.AsahiShimbunApplication;

public class LogUtils {
    public static void logError(String tag, String message) {
        if (AsahiShimbunApplication.debuggable) {
            if (!TextUtils.isEmpty(message)) {
                Log.e(tag, message);
            }
        }
    }

    public static void logDebug(String tag, String message) {
        if (AsahiShimbunApplication.debuggable) {
            if (!TextUtils.isEmpty(message)) {
                Log.d(tag, message);
            }
        }
    }

    public static void logInfo(String tag, String message) {
        if (AsahiShimbunApplication.debuggable) {
            if (!TextUtils.isEmpty(message)) {
                Log.i(tag, message);
            }
        }
    }
}
