/*
 * Package-private compile-time switches that say which integrations are on. Each one is a static
 * final boolean constant, so Java inlines it at every use site. Code guarded by a false switch can
 * be dropped at compile time, and changing a value takes a rebuild of every class that reads it.
 * The flags are grouped by area: platform, analytics, partner, ads and miscellaneous tooling.
 */
package com.sellevan.common;

class NXDefs {
    public static final boolean NX_USE_IOS_PN = true;
    public static final boolean NX_USE_IOS_GC = true;

    // ======================= Analytics ======================= //
    public static final boolean NX_USE_FIREBASE = true;
    public static final boolean NX_USE_FACEBOOK = true;
    public static final boolean NX_USE_FLURRY = false;

    // ======================= Partner ======================= //
    public static final boolean NX_USE_ADQUALITYSDK = true;
    public static final boolean NX_USE_APPSFLYER_EXTENSION = true;

    // ======================= Ads ======================= //
    public static final boolean NX_USE_ADMOB= false;
    public static final boolean NX_USE_ADMOBCONSENT = false;

    public static final boolean NX_USE_COPPA = false; // "Kids" related ads

    // Ironsource
    public final static boolean NX_USE_IRONSOURCE = true;
    public final static boolean NX_USE_IRONSOURCE_INTERSTITIAL = true;

    // Unity Ads
    public final static boolean NX_USE_UNITYADS = true;
    public final static boolean NX_USE_MAX = true;

    /**
     * Of the flags from here to the end, only NX_USE_DIDOMI_NO_MRGS is set to true.
     */
    public static final boolean NX_USE_PILIGRIM = false;
    public static final boolean NX_USE_LUASOCKET = false;
    public static final boolean NX_USE_LUA_PROFILER = false;
    public static final boolean NX_USE_MINIZIP = false;
    public static final boolean NX_USE_GOOGLE_LOGIN = false;
    public static final boolean NX_USE_SIWA = false;
    public static final boolean NX_USE_MRGS = false;
    public static final boolean NX_USE_DIDOMI_NO_MRGS = true;
    public static final boolean NX_USE_SHOWCASE = false;
    public static final boolean NX_USE_LRDB = false;
    public final static boolean NX_USE_TAPJOY_OFFERWALL = false;
}
