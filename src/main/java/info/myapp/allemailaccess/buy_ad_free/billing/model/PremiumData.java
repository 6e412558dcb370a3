/*
 * Immutable snapshot of the two stored preference values, from which isPremium, isAdFree and
 * isExpired are read.
 */
package info.myapp.allemailaccess.buy_ad_free.billing.model;

/**
 * The user's premium state as the store last reported it. premiumType stays set once the user
 * has been premium, so a subscription that the store no longer reports counts as expired.
 */
public class PremiumData {
    private final boolean premium;
    private final String premiumType;

    public PremiumData(boolean premium, String premiumType) {
        this.premium = premium;
        this.premiumType = premiumType;
    }

    public boolean isPremium() {
        return premium;
    }

    public boolean isAdFree() {
        return premium;
    }

    public boolean isExpired() {
        // e.g. (false, "subscription_premium") is expired, while (false, null) and (true, any
        // type) are not.
        return !premium && premiumType != null;
    }

    public String getPremiumType() {
        return premiumType;
    }
}
