/*
 * Base class the app extends to hear about opt-in events, overriding only the hooks it needs.
 */
package com.calldorado.optin;

/**
 * Hooks the opt-in flow reports to the app; every hook does nothing unless overridden.
 */
public abstract class OptinCallback {

    public enum Screens {
        WELCOME_SCREEN, LOCATION_SCREEN, OVERLAY_SCREEN, NOTIFICATION_SCREEN
    }

    /** Result of a permission request as the pages record it: 0 granted, 1 denied, 2 never ask again. */
    public enum Status {
        /**
         * BasePage.sendPermissionStat picks these constants by ordinal from an int code, so
         * reordering them changes the results that are reported.
         */
        GRANTED, DENIED, NEVER_ASK_AGAIN
    }

    public void onAccepted() {
    }

    public void onPermissionRequested(Screens screen) {
    }

    public void onOptinFinished() {
    }

    public void onPermissionResult(String permission, Status status) {
    }

    public void onDoNotSellScreenClosed() {
    }
}
