/*
 * Fills an int table once, at class load. The table is sized to AdFormat, and slots 0 and 1 hold
 * case numbers 1 and 2.
 */
package ads.internal;

import ads_mobile_sdk.AdFormat;

public abstract class AdFormatSwitchMap {
    public static final int[] $SwitchMap$ads_mobile_sdk$AdFormat;

    static {
        int[] map = new int[AdFormat.values().length];
        try {
            map[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            // A missing NATIVE constant throws NoSuchFieldError here, which leaves slot 1 at 0.
            AdFormat format = AdFormat.NATIVE;
            map[1] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$ads_mobile_sdk$AdFormat = map;
    }
}
