/*
 * Lists the internal event kinds, each paired with the printable name that Event.asJson writes
 * under "name".
 */
package com.pelririx.android.stats.events

import lookup.EnumLookup

enum class InternalEventKey(val printableName: String) {
    AD_VIEWED("ad_viewed"),
    PURCHASE_UPDATE("purchases_updated_listener_event"),
    PURCHASE_CURRENT("purchase_current"),
    PURCHASE_HISTORY("purchase_history"),
    PRODUCTS("product_details_response_listener_response_event"),

    CUSTOM_REVENUE("custom_revenue"),
    DAU("dau"),

    AD_CLICKED("ad_clicked"),
    AD_IMPRESSION("av_ad_impression"),
    AD_IMPRESSION_ERROR("av_ad_impression_error"),
    AD_PURCHASE("av_in_app_purchase"),
    AD_PURCHASE_ERROR("av_in_app_purchase_error"),
    AD_SUBSCRIPTION("av_in_app_subscription"),
    AD_SUBSCRIPTION_ERROR("av_in_app_subscription_error"),
    AV_STATS_CONVERSION("av_stats_conversion");
    
    // Maps each printable name back to its key.
    companion object : EnumLookup<InternalEventKey>(InternalEventKey.values()
        .associateBy(InternalEventKey::printableName))
}
