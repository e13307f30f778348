/*
 * A stand-in for the arena's server (the game's cloud backend, which can't be had here): a plain
 * in-memory HTTP server on 127.0.0.1 with the routes that app.nine.sudoku.Cloud calls. The tests
 * start it and point the app at it with the system property nine.backend. Nothing persists.
 */
package app.nine.arena;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ArenaStub {
    private final HttpServer server;
    /** Players by bearer token: {playerId, displayName, gender, games, wins}. */
    private final Map<String, JSONObject> players = new HashMap<>();
    private final Map<String, JSONObject> matches = new HashMap<>();
    private final Random random = new Random();
    private int next;

    /** An error answered as {"error": message} with a 4xx status. */
    private static final class Refused extends Exception {
        final int status;
        Refused(int status, String message) { super(message); this.status = status; }
    }

    public ArenaStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1/", this::handle);
        server.start();
    }

    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    private synchronized void handle(HttpExchange x) throws IOException {
        int status = 200;
        String out;
        try {
            String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            out = route(x.getRequestMethod(), x.getRequestURI().getPath(), new JSONObject(body.isEmpty() ? "{}" : body),
                    x.getRequestHeaders().getFirst("Authorization")).toString();
        } catch (Refused r) {
            status = r.status;
            out = "{\"error\":" + JSONObject.quote(r.getMessage()) + "}";
        } catch (JSONException e) {
            status = 400;
            out = "{\"error\":" + JSONObject.quote("bad request: " + e.getMessage()) + "}";
        }
        byte[] raw = out.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        x.sendResponseHeaders(status, raw.length);
        x.getResponseBody().write(raw);
        x.close();
    }

    private JSONObject route(String method, String path, JSONObject in, String auth) throws Refused, JSONException {
        if ("POST".equals(method) && "/v1/register".equals(path)) {
            String name = in.optString("displayName").trim();
            if (name.isEmpty()) throw new Refused(400, "displayName is required");
            String id = "p" + ++next, token = UUID.randomUUID().toString();
            players.put(token, new JSONObject().put("playerId", id).put("displayName", name)
                    .put("gender", in.optString("gender", "male")).put("games", 0).put("wins", 0));
            return new JSONObject().put("playerId", id).put("deviceId", "d" + next).put("token", token);
        }
        JSONObject me = auth == null ? null : players.get(auth.replaceFirst("^Bearer ", ""));
        if (me == null) throw new Refused(401, "sign in first");
        String id = me.getString("playerId");
        if ("/v1/profile".equals(path) && ("GET".equals(method) || "PUT".equals(method))) {
            if (in.has("displayName")) me.put("displayName", in.getString("displayName"));
            if (in.has("gender")) me.put("gender", in.getString("gender"));
            return me;
        }
        if ("POST".equals(method) && "/v1/games".equals(path)) {
            me.put("games", me.getInt("games") + 1);
            // A versus win counts through its match result, so only solo games add wins here.
            if (in.optBoolean("completed") && "solo".equals(in.optString("mode"))) me.put("wins", me.getInt("wins") + 1);
            return new JSONObject();
        }
        if ("POST".equals(method) && "/v1/matches".equals(path)) {
            String code = in.optString("code").trim().toUpperCase();
            if (code.isEmpty()) do code = String.valueOf(1000 + random.nextInt(9000)); while (byCode(code) != null);
            else if (byCode(code) != null) throw new Refused(409, "code " + code + " is taken");
            JSONObject m = new JSONObject().put("id", "m" + ++next).put("code", code).put("seed", in.getString("seed"))
                    .put("difficulty", in.optString("difficulty", "medium")).put("winner", "").put("gloats", new JSONArray())
                    .put("players", new JSONArray().put(seat(id, in.optString("nick", me.getString("displayName")))));
            matches.put(m.getString("id"), m);
            return m;
        }
        String[] part = path.split("/");   // "", "v1", "matches", id or code, action
        if (part.length < 4 || !"matches".equals(part[2])) throw new Refused(404, "no route " + path);
        if ("POST".equals(method) && part.length == 5 && "join".equals(part[4])) {
            JSONObject m = byCode(part[3].toUpperCase());
            if (m == null) throw new Refused(404, "no match with code " + part[3]);
            JSONArray seats = m.getJSONArray("players");
            if (seatOf(m, id) == null) {
                if (seats.length() >= 2) throw new Refused(409, "match " + part[3] + " is full");
                seats.put(seat(id, in.optString("nick", me.getString("displayName"))));
            }
            return m;
        }
        JSONObject m = matches.get(part[3]);
        if (m == null) throw new Refused(404, "no match " + part[3]);
        if ("GET".equals(method) && part.length == 4) return m;
        JSONObject seat = seatOf(m, id);
        if (seat == null) throw new Refused(403, "not a player of match " + part[3]);
        String action = part.length == 5 && "POST".equals(method) ? part[4] : "";
        switch (action) {
            case "ready":
                seat.put("ready", true);
                return m;
            case "progress":
                if (in.has("pct")) seat.put("pct", in.getInt("pct"));
                if (in.has("nick")) seat.put("nick", in.getString("nick"));
                if (in.has("reaction")) seat.put("reaction", in.getString("reaction"));
                // The first winner stays.
                if (in.has("winner") && m.getString("winner").isEmpty()) {
                    m.put("winner", in.getString("winner"));
                    m.put("gloats", in.optJSONArray("gloats") == null ? new JSONArray() : in.getJSONArray("gloats"));
                }
                return m;
            case "result":
                if (!seat.has("result")) {
                    seat.put("result", in);
                    if (id.equals(m.getString("winner"))) me.put("wins", me.getInt("wins") + 1);
                }
                return m;
            default:
                throw new Refused(404, "no route " + method + " " + path);
        }
    }

    private static JSONObject seat(String playerId, String nick) throws JSONException {
        return new JSONObject().put("playerId", playerId).put("nick", nick).put("ready", false).put("pct", 0).put("reaction", "");
    }

    private static JSONObject seatOf(JSONObject m, String playerId) throws JSONException {
        JSONArray seats = m.getJSONArray("players");
        for (int i = 0; i < seats.length(); i++) if (playerId.equals(seats.getJSONObject(i).getString("playerId"))) return seats.getJSONObject(i);
        return null;
    }

    private JSONObject byCode(String code) throws JSONException {
        for (JSONObject m : matches.values()) if (code.equals(m.getString("code"))) return m;
        return null;
    }
}
