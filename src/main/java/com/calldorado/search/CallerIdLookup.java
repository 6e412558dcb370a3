// Stand-in for the SDK's caller-id lookup server, which can't be had here: it knows no numbers,
// so every lookup answers "unknown caller" (null).
package com.calldorado.search;

import android.content.Context;

public class CallerIdLookup {
    public static String lookup(Context context, String number) {
        return null;
    }
}
