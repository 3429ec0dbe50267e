// Stand-in for Unity Ads' UnityAdsLoadOptions (outside SDK, not served here): load options; the
// project sets none.
package com.unity3d.ads;

public class UnityAdsLoadOptions {
}
