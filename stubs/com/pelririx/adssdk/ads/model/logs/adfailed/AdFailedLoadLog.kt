// Stand-in for the ad SDK's load-failure log (com.pelririx.adssdk, not part of this project).
package com.pelririx.adssdk.ads.model.logs.adfailed

class AdFailedLoadLog(val message: String)
