package ads.internal;

import android.app.ActivityManager;
import android.os.ext.SdkExtensions;

import java.util.List;

public abstract class SdkExtensions2 {
    /**
     * Pid 0 matches any process of the package, and a limit of 1 returns only the most recent exit
     * record.
     */
    public static List getHistoricalExitReasons(ActivityManager activityManager, String str) {
        return activityManager.getHistoricalProcessExitReasons(str, 0, 1);
    }

    /**
     * i caps how many records come back; 0 returns every recorded exit.
     */
    public static List getHistoricalExitReasonsWithLimit(ActivityManager activityManager, String str, int i) {
        return activityManager.getHistoricalProcessExitReasons(str, 0, i);
    }

    /**
     * SdkExtensions exists only from API 30, so callers must check the platform version first.
     */
    public static int getExtensionVersion1000000() {
        return SdkExtensions.getExtensionVersion(1000000);
    }

    public static int getExtensionVersion31() {
        return SdkExtensions.getExtensionVersion(31);
    }

    public static int getExtensionVersion33() {
        return SdkExtensions.getExtensionVersion(33);
    }

    public static int getExtensionVersion34() {
        return SdkExtensions.getExtensionVersion(34);
    }
}
