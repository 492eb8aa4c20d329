// Stand-in for Firebase Crashlytics, a remote service that no registry here serves: it keeps the
// members the app calls and writes each recorded exception to the log instead of reporting it.
package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Logs recorded exceptions under the tag FirebaseCrashlytics.
 */
public final class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        Log.e(TAG, "Recorded exception", throwable);
    }
}
