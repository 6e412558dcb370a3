/*
 * Runs one caller-id lookup on a new thread and wraps the answer or the failure in a Search. It
 * stores that Search as the latest result in two places, clears the active flag and then notifies
 * Search listeners.
 */
package com.calldorado.receivers.chain;

import android.content.Context;

import com.calldorado.CalldoradoApplication;
import com.calldorado.log.DebugLog;
import com.calldorado.search.CallerIdLookup;
import com.calldorado.search.Search;

import java.util.Collections;

/** Asks the caller-id server for a number off the main thread and publishes the result. */
public class SearchReceiverWorker {

    public static void startSearch(Context context, String number, boolean outgoing) {
        AbstractReceiver.searchActive = true;
        Context appContext = context.getApplicationContext();
        new Thread(() -> {
            Search search;
            try {
                String name = CallerIdLookup.lookup(appContext, number);
                // A null name still gives one item, with a null name, marked unknown and status
                // 200.
                search = new Search(Collections.singletonList(new Search.Item(name, false, number)), name == null, false, 200);
            } catch (Exception e) {
                DebugLog.w("SearchReceiverWorker", "search failed: " + e);
                // Any failure gives an empty search marked unknown with status 101.
                search = new Search(Collections.emptyList(), true, false, 101);
            }
            Search.setLatest(search);
            CalldoradoApplication.getInstance(appContext).getConfigs().getClientConfig().setLatestSearch(search, "SearchReceiverWorker");
            // The flag clears before listeners run, so they never see a search as still active.
            AbstractReceiver.searchActive = false;
            // Listeners are called on this worker thread, not the main thread.
            Search.notifySearchReady(appContext);
        }).start();
    }
}
