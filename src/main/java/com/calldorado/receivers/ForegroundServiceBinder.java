/*
 * Binder that holds one service reference: setService stores it, and getService returns it or null
 * until it is set.
 */
package com.calldorado.receivers;

import android.os.Binder;

/** Hands bound clients the running call service. */
public class ForegroundServiceBinder extends Binder {
    private LegacyForegroundService service;

    public void setService(LegacyForegroundService service) {
        this.service = service;
    }

    public LegacyForegroundService getService() {
        return service;
    }
}
