// Stand-in for Play In-App Review's ReviewInfo (outside SDK, not served here).
package com.google.android.play.core.review;

public final class ReviewInfo {
}
