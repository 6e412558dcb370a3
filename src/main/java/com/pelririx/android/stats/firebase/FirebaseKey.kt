/*
 * Defines a closed set of analytics event keys, each subclass holding its event string in key.
 * Most keys are singleton objects, grouped as a base event plus numbered variants. The retention
 * keys form a nested sealed hierarchy that also carries a day number. getAllAvStatsRetentionEvents
 * returns one instance of each retention type.
 */
package com.pelririx.android.stats.firebase

/**
 * key is open so the retention data classes can override it with their own constructor property;
 * they pass the same value up here as well.
 */
sealed class FirebaseKey(open val key: String) {
    object AdViewed : FirebaseKey("av_stats_ad_viewed")
    object AdViewed21 : FirebaseKey("av_stats_ad_viewed_21")
    object AdViewed50 : FirebaseKey("av_stats_ad_viewed_50")
    object AdViewed200 : FirebaseKey("av_stats_ad_viewed_200")

    object AdClicked : FirebaseKey("av_stats_ad_clicked")
    object AdClicked5 : FirebaseKey("av_stats_ad_clicked_5")
    object AdClicked10 : FirebaseKey("av_stats_ad_clicked_10")
    object AdClicked25 : FirebaseKey("av_stats_ad_clicked_25")
    object AdClicked50 : FirebaseKey("av_stats_ad_clicked_50")

    object IapCancelled : FirebaseKey("av_stats_iap_purchase_cancelled")
    object SubCancelled : FirebaseKey("av_stats_subscription_cancelled")

    object SubRenewed : FirebaseKey("av_stats_subscription_renewed")
    object SubRenewed5 : FirebaseKey("av_stats_subscription_renewed_5")
    object SubRenewed10 : FirebaseKey("av_stats_subscription_renewed_10")
    object SubRenewed20 : FirebaseKey("av_stats_subscription_renewed_20")

    object CustomRevenueOccurred : FirebaseKey("av_stats_custom_revenue_occurred")
    object CustomRevenueOccurred5 : FirebaseKey("av_stats_custom_revenue_occurred_5")
    object CustomRevenueOccurred10 : FirebaseKey("av_stats_custom_revenue_occurred_10")
    object CustomRevenueOccurred20 : FirebaseKey("av_stats_custom_revenue_occurred_20")
    object CustomRevenueOccurred50 : FirebaseKey("av_stats_custom_revenue_occurred_50")

    /**
     * triggeredOnDay is fixed by each subclass at 7, 14 or 30, while the key stays overridable, so
     * a custom key string keeps its day.
     */
    sealed class AvStatsRetention(override val key: String, val triggeredOnDay: Int) :
        FirebaseKey(key)

    /**
     * As a data class, equality depends only on key, so AvStatsRetention7() == AvStatsRetention7()
     * holds, unlike the identity-based singleton objects.
     */
    data class AvStatsRetention7(override val key: String = "av_stats_retention_7") :
        AvStatsRetention(key, 7)

    data class AvStatsRetention14(override val key: String = "av_stats_retention_14") :
        AvStatsRetention(key, 14)

    data class AvStatsRetention30(override val key: String = "av_stats_retention_30") :
        AvStatsRetention(key, 30)

    /**
     * This is a member of the sealed base, so it needs a FirebaseKey receiver such as AdViewed;
     * each call builds fresh instances with their default keys.
     */
    fun getAllAvStatsRetentionEvents(): List<AvStatsRetention> {
        return listOf(
            AvStatsRetention7(),
            AvStatsRetention14(),
            AvStatsRetention30(),
        )
    }

    object InAppPurchase : FirebaseKey("av_in_app_purchase")
    object InAppSubscription : FirebaseKey("av_in_app_subscription")

    object AdImpression : FirebaseKey("av_ad_impression")
    object AdImpression2 : FirebaseKey("av_ad_impression_2")
    object AdImpression3 : FirebaseKey("av_ad_impression_3")
    object AdImpression4 : FirebaseKey("av_ad_impression_4")
    object AdImpression5 : FirebaseKey("av_ad_impression_5")
}
