/*
 * Names each kind of premium by the string stored in preferences; fromString maps a stored string
 * back to its constant.
 */
package info.myapp.allemailaccess.buy_ad_free.billing.model

enum class PremiumType(val value: String) {
    SUBSCRIPTION_PREMIUM("subscription_premium");

    companion object {
        /** Null for a value that names no type. */
        @JvmStatic
        fun fromString(value: String): PremiumType? = values().firstOrNull { it.value == value }
    }
}
