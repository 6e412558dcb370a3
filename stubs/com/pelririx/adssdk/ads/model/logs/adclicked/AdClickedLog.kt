// Stand-in for the ad SDK's click logs (com.pelririx.adssdk, not part of this project).
package com.pelririx.adssdk.ads.model.logs.adclicked

sealed class AdClickedLog {
    object ApplovinNativeClicked : AdClickedLog()
    object GamNativeClicked : AdClickedLog()
}
