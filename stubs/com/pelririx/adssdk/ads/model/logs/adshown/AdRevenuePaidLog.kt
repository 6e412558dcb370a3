// Stand-in for the ad SDK's revenue logs (com.pelririx.adssdk, not part of this project).
package com.pelririx.adssdk.ads.model.logs.adshown

abstract class AdRevenuePaidLog

class ApplovinAdData(val networkName: String, val revenue: Double)

class ApplovinAdLog(val format: String?, val adUnit: String, val data: ApplovinAdData) : AdRevenuePaidLog()

class GamAdLog(val format: String?, val adUnit: String) : AdRevenuePaidLog()
