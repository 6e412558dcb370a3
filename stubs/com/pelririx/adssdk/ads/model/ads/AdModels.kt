// Stand-in for the ad SDK's ad models (com.pelririx.adssdk, not part of this project): the types
// the app tells apart; no ad of any of them ever loads here.
package com.pelririx.adssdk.ads.model.ads

abstract class AdModel

object NoAdAvailable : AdModel()

object Banner

data class AdInterstitialState(val interstitialReady: Boolean)

abstract class NativeAdModel(open val adId: String, open val timeStamp: Long) : AdModel()

class ApplovinNativeAdModel(adId: String, timeStamp: Long) : NativeAdModel(adId, timeStamp)

class GamNativeAdModel(adId: String, timeStamp: Long) : NativeAdModel(adId, timeStamp)

class AdMobNativeAdModel(adId: String, timeStamp: Long) : NativeAdModel(adId, timeStamp)

class ApplovinBannerAdModel : AdModel()

class GamBannerAdModel : AdModel()

class AdMobBannerAdModel : AdModel()
