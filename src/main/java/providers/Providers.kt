/*
 * Singletons that each hold one AdProvider, created once and shared. Each provider is tagged with
 * a source name: applovin, google, admob or custom.
 */
package providers

import com.pelririx.android.stats.ads.AdProvider

/** Ad platforms and networks that impressions are reported under. */
object ApplovinPlatform {
    val provider = object : AdProvider("applovin") {}
}

object GooglePlatform {
    val provider = object : AdProvider("google") {}
}

object NetworkProvider {
    val provider = object : AdProvider("admob") {}
}

/** The source given to revenue that the app reports itself. */
object ConfigRequestState {
    val provider = object : AdProvider("custom") {}
}
