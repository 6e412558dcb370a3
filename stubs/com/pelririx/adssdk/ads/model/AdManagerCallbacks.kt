// Stand-in for the ad SDK's callbacks (com.pelririx.adssdk, not part of this project).
package com.pelririx.adssdk.ads.model

import com.pelririx.adssdk.ads.model.logs.adclicked.AdClickedLog
import com.pelririx.adssdk.ads.model.logs.adfailed.AdFailedLoadLog
import com.pelririx.adssdk.ads.model.logs.adshown.AdRevenuePaidLog

interface AdManagerCallbacks {
    fun onAdLoadStarted(providerName: String, adFormatName: String)
    fun onAdFailedToLoad(data: AdFailedLoadLog)
    fun onAdRevenuePaid(data: AdRevenuePaidLog)
    fun onAdClicked(adClickedLog: AdClickedLog)
}
