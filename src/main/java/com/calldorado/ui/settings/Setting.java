/*
 * Reads the call-screen toggles on demand. Every getter asks Calldorado.isToggleOn afresh, so
 * nothing is cached and the answers follow the stored state at the moment of the call. getInstance
 * builds a new object each time, holding only the application context.
 */
package com.calldorado.ui.settings;

import android.content.Context;

import com.calldorado.Calldorado;

/**
 * The user's call-screen settings, as the app stores them through Calldorado.p (each one on
 * unless switched off). Calldorado counts as disabled when every call screen is off.
 */
public class Setting {
    /**
     * Application context, so keeping this object keeps no activity alive.
     */
    private final Context context;

    private Setting(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Setting getInstance(Context context) {
        return new Setting(context);
    }

    private boolean isOn(Calldorado.SettingsToggle toggle) {
        return Calldorado.isToggleOn(context, toggle);
    }

    public boolean isCompletedCallEnabled() {
        return isOn(Calldorado.SettingsToggle.COMPLETED_CALL);
    }

    public boolean isMissedCallInContacts() {
        return isOn(Calldorado.SettingsToggle.MISSED_CALL);
    }

    public boolean isNoAnswerInContacts() {
        return isOn(Calldorado.SettingsToggle.NO_ANSWER_CALL);
    }

    public boolean isUnknownEnabled() {
        return isOn(Calldorado.SettingsToggle.UNKNOWN_CALL);
    }

    public boolean isWicEnabled() {
        return isOn(Calldorado.SettingsToggle.REAL_TIME_CALLER_ID);
    }

    /**
     * Walks every SettingsToggle value and returns false at the first one that is on; the result
     * is true only when all of them are off.
     */
    public boolean isCalldoradoDisabled() {
        for (Calldorado.SettingsToggle toggle : Calldorado.SettingsToggle.values()) {
            if (isOn(toggle)) return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Each getter reads its toggle again, so the string shows the state at the moment it is
        // built.
        return "Setting{completed=" + isCompletedCallEnabled() + ", missed=" + isMissedCallInContacts() + ", noAnswer="
                + isNoAnswerInContacts() + ", unknown=" + isUnknownEnabled() + ", wic=" + isWicEnabled() + "}";
    }
}
