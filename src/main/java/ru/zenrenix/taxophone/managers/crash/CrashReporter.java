/*
 * Singleton that logs requests at info level under the caller's tag and exceptions at error level
 * under a fixed tag.
 */
package ru.zenrenix.taxophone.managers.crash;

import android.util.Log;

import okhttp3.Request;

/**
 * Reports requests as breadcrumbs and errors with their stack traces, both to Logcat.
 */
public class CrashReporter {

    private static final String TAG = "CrashReporter";

    private static final CrashReporter instance = new CrashReporter();

    public static CrashReporter getInstance() {
        return instance;
    }

    public void logRequest(Request request, String tag) {
        Log.i(tag, request.method() + " " + request.url());
    }

    public void logException(Throwable error) {
        // String.valueOf turns a null message into the text "null", so Log.e always gets non-null
        // text.
        Log.e(TAG, String.valueOf(error.getMessage()), error);
    }
}
