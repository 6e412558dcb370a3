/*
 * doInBackground returns null when utils.c.v(d, b.a()) is true; otherwise it passes d to b.a and
 * returns d's string. onPostExecute hands a non-empty result, with e, to q().m of each registered
 * session whose p() is in c_3, then always calls the superclass.
 */
package com.iab.omid.library.vungle.walking.async;

import android.text.TextUtils;

import java.util.Collection;
import java.util.HashSet;

import org.json.JSONObject;

public class f extends a_2 {
    public f(b.b_2 callback, HashSet<String> sessionIds, JSONObject json, long timestamp) {
        super(callback, sessionIds, json, timestamp);
    }

    private void e(String convertedLayout) {
        com.iab.omid.library.vungle.internal.c registry = com.iab.omid.library.vungle.internal.c.e();
        if (registry != null) {
            for (com.iab.omid.library.vungle.adsession.a_2 session : (Collection<com.iab.omid.library.vungle.adsession.a_2>) registry.c()) {
                if (this.c_3.contains(session.p())) {
                    session.q().m(convertedLayout, this.e);
                }
            }
        }
    }

    @Override
    protected void onPostExecute(String convertedLayout) {
        // TextUtils.isEmpty covers both null and "", so the null from doInBackground reaches no
        // session.
        if (!TextUtils.isEmpty(convertedLayout)) {
            e(convertedLayout);
        }
        super.onPostExecute(convertedLayout);
    }

    @Override
    protected String doInBackground(Object... args) {
        if (com.iab.omid.library.vungle.utils.c.v(this.d, b.a())) {
            return null;
        }
        b.a(this.d);
        return this.d.toString();
    }
}
