package me.talrerix.postnumber;

import android.app.Application;

import me.talrerix.postnumber.util.DLog;
import me.talrerix.postnumber.util.PlayStoreTag;

/**
 * Reads the manifest's versionName once at start and hands it to DLog, so every log line carries
 * it.
 */
public class MainApplication extends Application {
    private static final String TAG = MainApplication.class.getSimpleName();

    private static String versionName = null;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            DLog.setVersion(versionName);
        } catch (Exception e) {
            DLog.e(TAG, "on create error", e);
        }
    }

    public static String getVersionName() {
        return versionName;
    }

    public static PlayStoreTag getPlayStoreTag() {
        return PlayStoreTag.PLAY_STORE;
    }
}
