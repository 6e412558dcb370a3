/*
 * Immutable result that ConfigRequest hands to its ResponseHandler; isSuccessful tells 2xx
 * statuses apart.
 */
package app.net;

/** Status and body of one finished HTTP request. */
public final class HttpResponse {
    public final int code;
    public final String message;
    public final String body;

    public HttpResponse(int code, String message, String body) {
        this.code = code;
        this.message = message;
        this.body = body;
    }

    /**
     * Example: 204 counts as success, while 199 and 304 do not.
     */
    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }
}
