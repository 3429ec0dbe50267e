/*
 * Thin static wrappers over ActivityManager exit-reason queries and SdkExtensions version lookups,
 * all of them Android APIs added in level 30.
 */
package ads.internal;

import android.app.ActivityManager;
import android.os.Build;
import android.os.ext.SdkExtensions;

import java.util.List;

public abstract class SdkExtensions2 {
    public static List getHistoricalExitReasons(ActivityManager activityManager, String packageName) {
        // Pid 0 covers every process of the package, and maxNum 1 keeps only the newest record.
        return activityManager.getHistoricalProcessExitReasons(packageName, 0, 1);
    }

    /**
     * maxNum caps how many records come back; 0 returns every recorded exit.
     */
    public static List getHistoricalExitReasonsWithLimit(ActivityManager activityManager, String packageName, int maxNum) {
        return activityManager.getHistoricalProcessExitReasons(packageName, 0, maxNum);
    }

    public static int getExtensionVersion1000000() {
        // Reads the level of the AD_SERVICES extension id rather than the level for a platform API
        // number.
        return SdkExtensions.getExtensionVersion(SdkExtensions.AD_SERVICES);
    }

    public static int getExtensionVersion31() {
        // Build.VERSION_CODES.S is 31, matching the method's suffix; the next two methods follow
        // the same pattern with 33 and 34.
        return SdkExtensions.getExtensionVersion(Build.VERSION_CODES.S);
    }

    public static int getExtensionVersion33() {
        return SdkExtensions.getExtensionVersion(Build.VERSION_CODES.TIRAMISU);
    }

    public static int getExtensionVersion34() {
        return SdkExtensions.getExtensionVersion(Build.VERSION_CODES.UPSIDE_DOWN_CAKE);
    }
}
