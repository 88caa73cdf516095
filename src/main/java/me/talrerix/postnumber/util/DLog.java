/*
 * Routes log calls into the Crashlytics log while AppConfig.TEST_MODE is false, and otherwise to
 * Logcat under the tag "POSTNUM". Each message is prefixed with the version and the caller's tag.
 * For example, after setVersion("1.2") a call d("Main", "hi") yields "[v1.2]Main:hi". Before
 * setVersion, the prefix is "[unknwon]".
 */
package me.talrerix.postnumber.util;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class DLog {

	private static final String MAIN_TAG = "POSTNUM";

	private static final boolean CRASHLYTICS_LOG_ON = !AppConfig.TEST_MODE;

	private static String version = "unknwon";
	public static void setVersion(String vr){
		version = "v" + vr;
	}
	public static String getVersion(){
		return version;
	}

	public static void v(String tag, String msg) {
		if(CRASHLYTICS_LOG_ON){
			try {
				FirebaseCrashlytics.getInstance().log("[" + version + "]" + tag + ":" + msg);
			} catch (Exception ignored) {}
		}else{
			Log.v(MAIN_TAG, "[" + version + "]" + tag+ ":" + msg);
		}
	}

	public static void d(String tag, String msg) {
		if(CRASHLYTICS_LOG_ON){
			try {
				FirebaseCrashlytics.getInstance().log("[" + version + "]" + tag + ":" + msg);
			} catch (Exception ignored) {}
		}else{
			Log.d(MAIN_TAG, "[" + version + "]" + tag+ ":" + msg);
		}

	}

	public static void i(String tag, String msg) {
		if(CRASHLYTICS_LOG_ON){
			try {
				FirebaseCrashlytics.getInstance().log("[" + version + "]" + tag + ":" + msg);
			} catch (Exception ignored) {}
		}else{
			Log.i(MAIN_TAG, "[" + version + "]" + tag+ ":" + msg);
		}
	}

	public static void w(String tag, String msg, Throwable tr) {
		if(CRASHLYTICS_LOG_ON){
			try {
				FirebaseCrashlytics.getInstance().log("[" + version + "]" + tag + ":" + msg + ", error message : " + (tr.getClass() != null ? tr.getClass().getSimpleName() : "") + ":" + tr.getMessage());
			} catch (Exception ignored) {}
		}else{
			Log.w(MAIN_TAG, "[" + version + "]" + tag+ ":" + msg, tr);
		}

	}

	/**
	 * w only folds the throwable's class name and message into the log text, while e also records
	 * the throwable as a non-fatal Crashlytics exception. Errors raised by Crashlytics itself are
	 * swallowed.
	 */
	public static void e(String tag, String msg, Throwable tr) {
		if(CRASHLYTICS_LOG_ON){
			try {
				FirebaseCrashlytics.getInstance().log("[" + version + "]" + tag + ":" + msg);
				FirebaseCrashlytics.getInstance().recordException(tr);
			} catch (Exception ignored) {}
		}else{
			Log.e(MAIN_TAG, "[" + version + "]" + tag+ ":" + msg, tr);
		}
	}

}
