/*
 * The texts are read once, in the constructor, into public final fields. A cached instance keeps
 * them until getInstance sees a different application context.
 */
package com.calldorado.translations;

import android.content.Context;

import com.calldorado.android.R;

/** The SDK's texts, read from its string resources in the device's language. */
public class Translations {
    private static Translations instance;
    /**
     * The application context, kept as the identity key for the cache.
     */
    private final Context context;

    public final String notificationTitle;
    public final String defaultCallerName;
    public final String emptyCallerName;
    public final String timeSpanLabelDaily;
    public final String timeSpanLabelWeekly;
    public final String timeSpanLabelMonthly;
    public final String typeLabelDaily;
    public final String typeLabelWeekly;
    public final String typeLabelMonthly;
    public final String optOutToastText;
    public final String noLegislationHeaderText;
    public final String noLegislationButtonText;
    public final String stateAcceptButtonText;

    /**
     * Each getString resolves against the resources' locale at construction, and the fields never
     * change afterward.
     */
    private Translations(Context context) {
        this.context = context;
        notificationTitle = context.getString(R.string.cdo_notification_title);
        defaultCallerName = context.getString(R.string.cdo_default_caller_name);
        emptyCallerName = context.getString(R.string.cdo_empty_caller_name);
        timeSpanLabelDaily = context.getString(R.string.cdo_time_span_daily);
        timeSpanLabelWeekly = context.getString(R.string.cdo_time_span_weekly);
        timeSpanLabelMonthly = context.getString(R.string.cdo_time_span_monthly);
        typeLabelDaily = context.getString(R.string.cdo_type_daily);
        typeLabelWeekly = context.getString(R.string.cdo_type_weekly);
        typeLabelMonthly = context.getString(R.string.cdo_type_monthly);
        optOutToastText = context.getString(R.string.cdo_opt_out_toast);
        noLegislationHeaderText = context.getString(R.string.cdo_no_legislation_header);
        noLegislationButtonText = context.getString(R.string.cdo_no_legislation_button);
        stateAcceptButtonText = context.getString(R.string.cdo_state_accept_button);
    }

    /**
     * synchronized, so concurrent first calls build only one instance. The context check is by
     * identity, so an Activity and a Service of the same app share one instance because both give
     * the same application context.
     */
    public static synchronized Translations getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            // Keeping the application context rather than an Activity keeps the singleton from
            // holding a screen alive.
            instance = new Translations(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Shorthand for getInstance, with identical behavior.
     */
    public static Translations get(Context context) {
        return getInstance(context);
    }

    /** The base of the SDK's marker classes in this package. */
    public static class Base {
    }
}
