/*
 * Talks to a JSON-over-HTTP backend for player registration, profile, head-to-head matches and
 * game history, and packs a puzzle and its solution into one seed string. Every call goes through
 * request, which builds the URL, adds the bearer token and device id headers when asked, and
 * returns the parsed body or throws with the server's error message. Authenticated calls carry
 * credentials only after ensureIdentity has stored them in Prefs. The profile update and history
 * upload swallow failures, while the match calls pass them on to the caller.
 */
package app.nine.sudoku;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Optional cloud arena + history: player registration, profile, matches and
 * game history over a JSON HTTP backend.
 */
final class Cloud {
    /**
     * Default backend root; request uses the nine.backend system property instead when it is set.
     */
    static final String BASE = "https://nine-backend.example";

    private Cloud() {}

    /** Maps extreme/unsolvable to the backend's hardest difficulty, expert; null becomes medium. */
    static String apiDiff(String difficulty) {
        // For example, "unsolvable" becomes "expert", null becomes "medium", and "easy" passes
        // through unchanged.
        return ("extreme".equals(difficulty) || "unsolvable".equals(difficulty)) ? "expert" : (difficulty == null ? "medium" : difficulty);
    }

    /** Carries puzzle + solution side by side in one seed when both are 81 characters long. */
    static String packSeed(String puzzle, String solution) {
        // A null puzzle gives an empty seed, and a missing solution or any length other than 81
        // leaves just the puzzle. Two 81-character strings make 162 characters, which is within
        // the 256 cap.
        if (puzzle == null) return "";
        if (solution == null || puzzle.length() != Sudoku.CELLS || solution.length() != Sudoku.CELLS) return puzzle;
        String combined = puzzle + solution;
        return combined.length() <= 256 ? combined : puzzle;
    }

    /** Splits a packed seed into puzzle and solution. A bare 81-digit seed carries no solution. */
    static String[] unpackSeed(String seed) {
        if (seed == null) return null;
        // The seed is trimmed first. A seed of 162 or more characters splits into its first two
        // 81-character runs, exactly 81 gives an empty solution, and any other length returns
        // null.
        String s = seed.trim();
        if (s.length() >= Sudoku.CELLS * 2) return new String[] { s.substring(0, Sudoku.CELLS), s.substring(Sudoku.CELLS, Sudoku.CELLS * 2) };
        if (s.length() == Sudoku.CELLS) return new String[] { s, "" };
        return null;
    }

    /** Ensure this install has a player identity and bearer token. */
    static boolean ensureIdentity(Prefs p) {
        // An install that is already registered makes no network call.
        if (p.hasCloud()) return true;
        String nick = p.nick();
        if (nick == null || nick.isEmpty()) return false;
        try {
            JSONObject body = new JSONObject();
            body.put("displayName", nick);
            body.put("gender", p.gender());
            // Registration is sent without credentials. Both token and player id must come back
            // non-empty, while an empty device id is still stored.
            JSONObject res = request(p, "POST", "/v1/register", body, false);
            String token = res.optString("token", "");
            String playerId = res.optString("playerId", "");
            String deviceId = res.optString("deviceId", "");
            if (!token.isEmpty() && !playerId.isEmpty()) {
                p.setCloudIdentity(playerId, deviceId, token);
                return true;
            }
        } catch (Exception ignored) {}
        // Reached on any failure, network or JSON, as well as on a response that lacks a token or
        // player id.
        return false;
    }

    static void updateProfile(Prefs p) {
        // Does nothing without an identity, and drops any errors.
        if (!p.hasCloud()) return;
        try {
            JSONObject body = new JSONObject();
            body.put("displayName", p.nick());
            body.put("gender", p.gender());
            request(p, "PUT", "/v1/profile", body, true);
        } catch (Exception ignored) {}
    }

    static JSONObject createMatch(Prefs p, String seed, String difficulty, String code, String nick) throws Exception {
        JSONObject body = new JSONObject();
        body.put("seed", seed);
        body.put("difficulty", Cloud.apiDiff(difficulty));
        // The optional code and nick are left out rather than sent empty.
        if (code != null && !code.isEmpty()) body.put("code", code);
        if (nick != null && !nick.isEmpty()) body.put("nick", nick);
        return request(p, "POST", "/v1/matches", body, true);
    }

    static JSONObject joinMatch(Prefs p, String code, String nick) throws Exception {
        JSONObject body = new JSONObject();
        if (nick != null && !nick.isEmpty()) body.put("nick", nick);
        // The code is percent-encoded into the path.
        return request(p, "POST", "/v1/matches/" + enc(code) + "/join", body, true);
    }

    static JSONObject getMatch(Prefs p, String id) throws Exception {
        return request(p, "GET", "/v1/matches/" + enc(id), null, true);
    }

    static JSONObject ready(Prefs p, String id) throws Exception {
        return request(p, "POST", "/v1/matches/" + enc(id) + "/ready", new JSONObject(), true);
    }

    static JSONObject progress(Prefs p, String id, int pct, String nick, String reaction, String winner, String[] gloats) throws Exception {
        JSONObject body = new JSONObject();
        // pct is sent only when it is non-negative, so passing -1 leaves it out. Gloats, when
        // given, go out in order as a JSON array.
        if (pct >= 0) body.put("pct", pct);
        if (nick != null && !nick.isEmpty()) body.put("nick", nick);
        if (reaction != null && !reaction.isEmpty()) body.put("reaction", reaction);
        if (winner != null && !winner.isEmpty()) body.put("winner", winner);
        if (gloats != null) {
            JSONArray lines = new JSONArray();
            for (String line : gloats) lines.put(line);
            body.put("gloats", lines);
        }
        return request(p, "POST", "/v1/matches/" + enc(id) + "/progress", body, true);
    }

    static JSONObject result(Prefs p, String id, long elapsedMs, int mistakes, int hints, boolean ok) throws Exception {
        JSONObject body = new JSONObject();
        body.put("elapsedMs", elapsedMs);
        body.put("mistakes", mistakes);
        body.put("hints", hints);
        body.put("completed", ok);
        return request(p, "POST", "/v1/matches/" + enc(id) + "/result", body, true);
    }

    /** Best-effort game history upload. Silently ignored when signed out. */
    static void syncGame(Prefs p, String seed, String difficulty, long startedAt, long elapsedMs, int mistakes, boolean completed, String gameMode) {
        if (!p.hasCloud()) return;
        try {
            JSONObject body = new JSONObject();
            body.put("seed", seed == null ? "" : seed);
            body.put("difficulty", Cloud.apiDiff(difficulty));
            body.put("startedAt", startedAt);
            body.put("elapsedMs", elapsedMs);
            body.put("mistakes", mistakes);
            // History always reports 0 hints, and any mode other than solo is recorded as
            // friendly.
            body.put("hints", 0);
            body.put("completed", completed);
            body.put("mode", "solo".equals(gameMode) ? "solo" : "friendly");
            request(p, "POST", "/v1/games", body, true);
        } catch (Exception ignored) {}
    }

    static JSONObject profile(Prefs p) throws Exception {
        return request(p, "GET", "/v1/profile", null, true);
    }

    private static String enc(String s) {
        // URLEncoder uses form encoding, which writes spaces as +, so the replace turns them into
        // %20 for a path. If encoding fails, the raw string is used.
        try { return URLEncoder.encode(s, "UTF-8").replace("+", "%20"); } catch (Exception e) { return s; }
    }

    private static JSONObject request(Prefs p, String method, String path, JSONObject body, boolean auth) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("nine.backend", BASE) + path).openConnection();
        c.setInstanceFollowRedirects(true);
        // Both the connect and read timeouts are 10 seconds.
        c.setConnectTimeout(10000);
        c.setReadTimeout(10000);
        c.setRequestMethod(method);
        c.setRequestProperty("Accept", "application/json");
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        // Each header is added only when its stored value is non-empty, so an unregistered install
        // sends the request without them.
        if (auth) {
            String tok = p.cloudToken();
            if (tok != null && !tok.isEmpty()) c.setRequestProperty("Authorization", "Bearer " + tok);
            String dev = p.cloudDeviceId();
            if (dev != null && !dev.isEmpty()) c.setRequestProperty("X-Nine-Device-Id", dev);
        }
        // A GET never sends a body. Fixed-length streaming declares the exact UTF-8 byte count.
        if (body != null && !"GET".equals(method)) {
            byte[] raw = body.toString().getBytes(StandardCharsets.UTF_8);
            c.setDoOutput(true);
            c.setFixedLengthStreamingMode(raw.length);
            OutputStream os = c.getOutputStream();
            os.write(raw);
            os.close();
        }
        int code = c.getResponseCode();
        // A status of 400 or above reads the error stream so that the server's message can be
        // parsed.
        String text = readAll(code >= 400 ? c.getErrorStream() : c.getInputStream());
        c.disconnect();
        JSONObject res;
        // An empty body becomes {}, and a non-JSON body is wrapped as an error field so the thrown
        // message carries it.
        try { res = new JSONObject(text == null || text.isEmpty() ? "{}" : text); }
        catch (Exception e) { res = new JSONObject(); res.put("error", text); }
        // The exception message is the body's error field if present, or otherwise something like
        // "request failed (503)".
        if (code >= 400) throw new Exception(res.optString("error", "request failed (" + code + ")"));
        return res;
    }

    private static String readAll(InputStream in) {
        // A null stream reads as empty, and so does any read error.
        if (in == null) return "";
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) > 0) out.write(b, 0, n);
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
