/*
 * Sends a GET to <server>/search?number=..., reads the whole response as one JSON object and
 * returns its name field.
 */
package com.calldorado.search;

import android.content.Context;
import android.net.Uri;

import com.calldorado.android.R;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Asks the caller-id server (string cdo_caller_id_server_url) for the name of a number. Blocks, so
 * it is called off the main thread; a failed request throws.
 *
 * @return the caller's name, or null when the server does not know the number
 */
public class CallerIdLookup {
    public static String lookup(Context context, String number) throws IOException {
        // appendQueryParameter percent-encodes the number, so +4512345678 is sent as
        // number=%2B4512345678.
        Uri uri = Uri.parse(context.getString(R.string.cdo_caller_id_server_url)).buildUpon()
                .appendPath("search").appendQueryParameter("number", number).build();
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        // Connecting and each read give up after 5000 ms with SocketTimeoutException, which is an
        // IOException.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        // For an HTTP error status, getInputStream throws IOException, so non-success answers
        // reach the caller as exceptions.
        try (InputStream in = connection.getInputStream()) {
            // The \A delimiter makes next() return the whole body as one token; an empty body
            // makes next() throw NoSuchElementException.
            JSONObject answer = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            // A missing name and a JSON null both give null, since isNull covers both cases.
            return answer.isNull("name") ? null : answer.getString("name");
        } catch (org.json.JSONException e) {
            // Malformed JSON is rethrown as IOException, so callers handle a single checked type.
            throw new IOException("bad caller-id answer", e);
        } finally {
            connection.disconnect();
        }
    }
}
