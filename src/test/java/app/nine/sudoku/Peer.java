/*
 * The constructor registers a display name with no token yet, then keeps the returned player id
 * and token; post and get go through call, which adds that token as a Bearer header.
 */
package app.nine.sudoku;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/** The other player of a versus test: its own registration and requests to the arena stand-in. */
final class Peer {
    private final String base;
    final String id, token;

    Peer(String base, String name) throws Exception {
        this.base = base;
        JSONObject r = call("POST", "/v1/register", new JSONObject().put("displayName", name).put("gender", "female"), null);
        id = r.getString("playerId");
        token = r.getString("token");
    }

    JSONObject post(String path, JSONObject body) throws Exception { return call("POST", path, body, token); }

    JSONObject get(String path) throws Exception { return call("GET", path, null, token); }

    private JSONObject call(String method, String path, JSONObject body, String auth) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setRequestMethod(method);
        if (auth != null) c.setRequestProperty("Authorization", "Bearer " + auth);
        if (body != null) {
            c.setDoOutput(true);
            // setDoOutput has to be set before getOutputStream, and the JSON body is written as
            // UTF-8.
            try (OutputStream o = c.getOutputStream()) { o.write(body.toString().getBytes(StandardCharsets.UTF_8)); }
        }
        int code = c.getResponseCode();
        // At status 400 or above getInputStream throws, so the body is read from the error stream
        // instead and becomes the exception message, carrying the server's error JSON to the test.
        String text = new String((code >= 400 ? c.getErrorStream() : c.getInputStream()).readAllBytes(), StandardCharsets.UTF_8);
        if (code >= 400) throw new Exception(text);
        return new JSONObject(text);
    }
}
