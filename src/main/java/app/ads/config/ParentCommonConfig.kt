/*
 * Holds no-fill URLs, a refresh interval counted in seconds, a query id and response extras, all
 * fixed after construction.
 */
package app.ads.config

import com.google.gson.r_2
import v5.b_2

data class ParentCommonConfig(
    @b_2("nofill_urls")
    val noFillUrls: List<String>,
    @b_2("refresh_interval")
    val refreshIntervalInSeconds: Long,
    @b_2("gws_query_id")
    val gwsQueryId: String,
    @b_2("response_info_extras")
    val responseInfoExtras: r_2
)
