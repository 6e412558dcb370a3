/*
 * Holds a loaded AppLovin MREC banner view with its ad, using the view's ad unit ID as the native
 * ad ID.
 */
package com.pelririx.adssdk.ads.model.ads

import com.applovin.mediation.MaxAd
import com.applovin.mediation.ads.MaxAdView

internal data class ApplovinMrecAdModel(
    val adView: MaxAdView,
    val ad: MaxAd,
    override val timeStamp: Long
) : NativeAdModel(adId = adView.adUnitId, timeStamp = timeStamp)
