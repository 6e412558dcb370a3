/*
 * A search listener tied to one service instance that only logs each ready result, using the
 * service's class name and the Search's toString.
 */
package com.calldorado.receivers;

import com.calldorado.log.DebugLog;
import com.calldorado.search.Search;

/** Tells the call service's log when a search result for the call is ready. */
public class ServiceSearchListener implements Search.SearchListener {
    private final LegacyForegroundService service;

    public ServiceSearchListener(LegacyForegroundService service) {
        this.service = service;
    }

    @Override
    public void onSearchReady(Search search) {
        DebugLog.i("ServiceSearchListener", service.getClass().getSimpleName() + " search ready: " + search);
    }
}
