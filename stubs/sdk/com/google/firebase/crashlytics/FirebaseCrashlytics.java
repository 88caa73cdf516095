/*
 * Stand-in for Firebase Crashlytics (not served by any registry here): writes each log line and
 * recorded exception to standard output instead of sending it.
 */
package com.google.firebase.crashlytics;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        System.out.println("Crashlytics log: " + message);
    }

    public void recordException(Throwable throwable) {
        System.out.println("Crashlytics exception: " + throwable);
    }
}
