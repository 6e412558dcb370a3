/*
 * record overwrites the key with the current epoch millis; apply writes asynchronously, so the
 * call does not block.
 */
package com.calldorado.ui.debug_dialog_items;

import android.content.Context;

/** Timestamps of the steps that the debug dialog shows, in the "investigation_prefs" file. */
public class InvestigationHelper {
    public static void record(Context context, String key) {
        context.getSharedPreferences("investigation_prefs", Context.MODE_PRIVATE)
                .edit().putLong(key, System.currentTimeMillis()).apply();
    }
}
