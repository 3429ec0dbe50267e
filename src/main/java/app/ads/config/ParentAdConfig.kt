/*
 * Holds one ad's settings: unit and source names, several lists of tracking URLs, display and
 * logging flags, and nested parameter objects. Every property is fixed after construction except
 * rewardsBundles, a var that can be replaced later.
 */
package app.ads.config

import android.os.Bundle
import com.google.gson.l_2
import com.google.gson.r_2
import v5.b_2

/**
 * Keys and property names differ in places, such as initial_ad_unit_id for innerAdUnitId, and only
 * rewardsBundles and recursiveSignalCollectionConfig may be null.
 */
data class ParentAdConfig(
    @b_2("initial_ad_unit_id")
    val innerAdUnitId: String,
    @b_2("ad_source_name")
    val adSourceName: String,
    @b_2("click_urls")
    val clickUrls: List<String>,
    @b_2("imp_urls")
    val impressionUrls: List<String>,
    @b_2("manual_tracking_urls")
    val manualTrackingUrls: List<String>,
    @b_2("fill_urls")
    val fillUrls: List<String>,
    @b_2("video_start_urls")
    val videoStartUrls: List<String>,
    @b_2("video_reward_urls")
    val videoRewardsUrls: List<String>,
    @b_2("video_complete_urls")
    val videoCompleteUrls: List<String>,
    @b_2("is_closable_area_disabled")
    val isClosableAreaDisabled: Boolean,
    @b_2("recursive_request_parameters")
    val recursiveRequestParameters: r_2,
    @b_2("is_analytics_logging_enabled")
    val isAnalyticsLoggingEnabled: Boolean,
    @b_2("rewards")
    var rewardsBundles: List<Bundle>?,
    @b_2("recursive_signal_collection")
    val recursiveSignalCollectionConfig: l_2?
)
