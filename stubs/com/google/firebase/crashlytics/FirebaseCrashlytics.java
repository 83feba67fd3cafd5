/* Stand-in for Firebase Crashlytics: reports go to the log. */
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.i(TAG, message);
    }

    public void recordException(Throwable throwable) {
        Log.w(TAG, "non-fatal", throwable);
    }

    public void setUserId(String id) {
        Log.i(TAG, "userId=" + id);
    }

    /**
     * Takes a single Object overload, unlike the library's typed overloads, and the value is only
     * logged.
     */
    public void setCustomKey(String key, Object value) {
        Log.i(TAG, key + "=" + value);
    }
}
