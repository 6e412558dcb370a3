/*
 * Callers fill url and headers, optionally call setBody, then call sendRequest. It creates one
 * shared PriorityThreads on first use and posts the work to the looper of its normal thread, so
 * requests run one at a time in the order they were posted. On that thread, execute resolves the
 * target address, POSTs the UTF-8 body (gzipped when the headers ask for it) and wraps status,
 * message and body in an HttpResponse. The ResponseHandler is called back on that same thread,
 * never on the caller's, with either the response or an IOException.
 */
package app.net;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import com.pelririx.android.stats.PelririxStats;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;

/**
 * One JSON POST to the stats servers, sent on a background thread. The app's manifest meta-data
 * "com.pelririx.android.stats.ServerUrl" (such as http://127.0.0.1:8091), when set, replaces the
 * scheme, host and port of the url.
 */
public final class ConfigRequest {
    public static final String SERVER_SETTING = "com.pelririx.android.stats.ServerUrl";
    /**
     * Created on the first sendRequest under the class lock and shared by every later request in
     * the process.
     */
    private static PriorityThreads threads;

    /**
     * Must be set before sendRequest; when a server setting is present, resolveUrl keeps only this
     * url's raw path.
     */
    public String url;
    /**
     * Copied onto the connection as request properties; a Content-Encoding value of exactly "gzip"
     * also makes execute compress the body.
     */
    public final Map<String, String> headers = new HashMap<>();
    /**
     * Starts empty, so a request that never calls setBody sends a zero-length body.
     */
    private String body = "";

    public void setBody(String body) {
        this.body = body;
    }

    public void sendRequest(ResponseHandler handler) {
        // The class lock keeps two first calls on different threads from each creating a
        // PriorityThreads.
        synchronized (ConfigRequest.class) {
            if (threads == null) threads = new PriorityThreads();
        }
        // Everything in this block runs on the normal thread, so the handler must not touch views
        // directly.
        new Handler(threads.normalThread.getLooper()).post(() -> {
            HttpResponse response;
            try {
                response = execute();
            } catch (IOException e) {
                handler.onError(e);
                return;
            }
            // A JSONException thrown while the handler parses the response is turned into onError,
            // so a handler may get onError after onResponse has already started.
            try {
                handler.onResponse(response);
            } catch (JSONException e) {
                handler.onError(new IOException(e));
            }
        });
    }

    private HttpResponse execute() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(resolveUrl()).openConnection();
        try {
            connection.setRequestMethod("POST");
            // Headers are set before getOutputStream because setting request properties once the
            // connection is open throws IllegalStateException.
            connection.setDoOutput(true);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            try (OutputStream out = connection.getOutputStream()) {
                // The lookup is exact: a header stored as "content-encoding", or with the value
                // "GZIP", sends the body uncompressed.
                if ("gzip".equals(headers.get("Content-Encoding"))) {
                    // Closing the gzip stream writes its trailer and also closes out, so the
                    // server gets a complete gzip stream.
                    try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
                        gzip.write(bytes);
                    }
                } else {
                    out.write(bytes);
                }
            }
            // getResponseCode sends the request if it has not gone yet and blocks until the status
            // line arrives.
            int code = connection.getResponseCode();
            // From 400 upward HttpURLConnection serves the body only through getErrorStream, which
            // can be null when the server sent none; that case becomes an empty body.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new HttpResponse(code, connection.getResponseMessage(), in == null ? "" : read(in));
        } finally {
            // Runs after read has consumed the body, and also when any step above throws.
            connection.disconnect();
        }
    }

    /**
     * Example: a setting of "S//" and a url whose path is "/v1/config" give "S/v1/config".
     * Trailing slashes are stripped from the setting and the url's raw path is appended, so its
     * query and fragment are dropped.
     */
    private String resolveUrl() {
        String server = null;
        try {
            Context context = PelririxStats.INSTANCE.getAppContext();
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null) server = metaData.getString(SERVER_SETTING);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always there; without it the built-in url stays.
        }
        // A missing or empty setting leaves url as it is, query included.
        if (server == null || server.isEmpty()) return url;
        URI uri = URI.create(url);
        return server.replaceAll("/+$", "") + uri.getRawPath();
    }

    /**
     * Reads to the end of the stream, closes it and decodes the collected bytes as UTF-8; an empty
     * stream gives an empty string.
     */
    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = stream.read(buffer)) > 0) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        }
    }
}
