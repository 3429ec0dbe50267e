package ads.banner

import ads.request.AdRequestBuilder
import ads.request.AdRequest
import ads.request.RequestConfig

import kotlin.collections.listOf

/**
 * A builder for constructing [BannerRequest].
 *
 * @param adUnitId The ad unit ID for the banner ad.
 */
public class BannerRequestBuilder(
  adUnitId: String,
  public val adSize: MotionListener,
) : AdRequestBuilder(adUnitId) {

  public var requestConfig: RequestConfig? = null

  /**
   * The ad sizes for the banner ad that you can serve.
   */
  public val adSizes: List<MotionListener> = listOf(adSize)

  /**
   * The builder itself serves as the request, so later changes to the builder show in that
   * request.
   */
  override fun asRequest(): AdRequest {
    return this
  }

  public fun build(): BannerRequest {
    // build fails with IllegalArgumentException when no ad unit ID is set.
    val adUnitId = this.adUnitId ?: throw IllegalArgumentException("Ad unit ID cannot be null.")

    return BannerRequest(
      adUnitId,
      this.keywords,
      this.neighbors,
      this.desc,
      this.customData,
      this.extras,
      this.tags,
      this.excludes,
      this.params,
      this.rawSource,
      adSize,
      adSizes,
      requestConfig,
      false,
    )
  }
}
