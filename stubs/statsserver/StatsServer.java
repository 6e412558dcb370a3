package statsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the stats SDK's servers, on 127.0.0.1. POST /config answers the config handshake:
 * it keeps the client id (cgid) the app sends or issues a new one, with the batch size and billing
 * poll interval. POST /stats takes a (gzip) batch of events from a known client id and keeps
 * them. The app's manifest meta-data "com.pelririx.android.stats.ServerUrl" points the SDK at
 * DEFAULT_PORT; "StatsServer [port]" runs it on its own.
 */
public final class StatsServer {
    public static final int DEFAULT_PORT = 8091;
    public final List<JSONObject> configRequests = Collections.synchronizedList(new ArrayList<>());
    public final List<JSONObject> events = Collections.synchronizedList(new ArrayList<>());
    public int logBatch = 50;
    public int billingPollInterval = 8;
    private final Set<String> clients = ConcurrentHashMap.newKeySet();
    private final HttpServer server;

    public StatsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/config", this::config);
        server.createContext("/stats", this::stats);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Runs the server: StatsServer [port] */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        System.out.println("Stats stand-in on " + new StatsServer(port).url());
    }

    private void config(HttpExchange exchange) throws IOException {
        try {
            JSONObject request = new JSONObject(body(exchange));
            configRequests.add(request);
            String cgid = request.optString("cgid", "");
            if (cgid.isEmpty()) cgid = UUID.randomUUID().toString();
            clients.add(cgid);
            JSONObject answer = new JSONObject().put("cgid", cgid).put("log_batch", logBatch)
                    .put("billig_poll_interval", billingPollInterval);
            reply(exchange, 200, answer.toString());
        } catch (JSONException e) {
            reply(exchange, 400, e.getMessage());
        }
    }

    private void stats(HttpExchange exchange) throws IOException {
        try {
            JSONObject batch = new JSONObject(body(exchange));
            if (!clients.contains(batch.optString("cgid"))) {
                reply(exchange, 403, "unknown client");
                return;
            }
            JSONArray list = batch.getJSONArray("events");
            for (int i = 0; i < list.length(); i++) events.add(list.getJSONObject(i));
            reply(exchange, 200, new JSONObject().put("accepted", list.length()).toString());
        } catch (JSONException e) {
            reply(exchange, 400, e.getMessage());
        }
    }

    private static String body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) in = new GZIPInputStream(in);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    private static void reply(HttpExchange exchange, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
