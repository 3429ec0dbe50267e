// Stand-in for Unity Ads' UnityAdsShowOptions (outside SDK, not served here): show options; the
// project sets none.
package com.unity3d.ads;

public class UnityAdsShowOptions {
}
