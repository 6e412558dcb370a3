/*
 * Receives a request's outcome: the HttpResponse on success or the IOException on failure.
 */
package app.net;

import java.io.IOException;

import org.json.JSONException;

public interface ResponseHandler {

    void onResponse(HttpResponse response) throws JSONException;

    void onError(IOException e);

}
