/*
 * doInBackground turns the inherited d into a string; onPostExecute hands that string, with e, to
 * q().h of each registered session whose p() is in c_3, then runs the superclass's onPostExecute.
 */
package com.iab.omid.library.vungle.walking.async;

import java.util.Collection;
import java.util.HashSet;

import org.json.JSONObject;

public class e extends a_2 {
    public e(b.b_2 callback, HashSet<String> sessionIds, JSONObject json, long timestamp) {
        super(callback, sessionIds, json, timestamp);
    }

    private void e(String convertedString) {
        com.iab.omid.library.vungle.internal.c registry = com.iab.omid.library.vungle.internal.c.e();
        if (registry != null) {
            for (com.iab.omid.library.vungle.adsession.a_2 session : (Collection<com.iab.omid.library.vungle.adsession.a_2>) registry.c()) {
                // Sessions whose p() is not in c_3 are skipped, and a null registry sends nothing.
                if (this.c_3.contains(session.p())) {
                    session.q().h(convertedString, this.e);
                }
            }
        }
    }

    @Override
    protected void onPostExecute(String convertedString) {
        e(convertedString);
        super.onPostExecute(convertedString);
    }

    @Override
    protected String doInBackground(Object... args) {
        return this.d.toString();
    }
}
