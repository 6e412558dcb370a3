/*
 * The listener is called on the caller's thread before fetchReferral returns, with the clid read
 * from the legislation config.
 */
package com.calldorado.util;

import android.content.Context;

import com.calldorado.CalldoradoApplication;

/** The install campaign: the client id that the SDK's server gave for the referral. */
public class CampaignUtil {

    public interface ReferralListener {
        void onReferralReceived(String clid);
    }

    public static void fetchReferral(Context context, ReferralListener listener) {
        listener.onReferralReceived(CalldoradoApplication.getInstance(context).getConfigs().getLegislationConfig().getClid());
    }
}
