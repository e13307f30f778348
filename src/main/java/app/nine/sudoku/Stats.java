/*
 * Keeps a local history of games in the "nine.stats" preferences, stored as one JSON array string
 * under "games". record reads the whole array, appends one object with a timestamp and the game
 * details, and writes it all back. The shorter overload records zero mistakes. load returns an
 * empty array when nothing is stored or the text fails to parse. fmtTime and pace format a
 * duration and a solving speed for display.
 */
package app.nine.sudoku;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Local game history kept on the device as a JSON array of records.
 */
final class Stats {

    private final SharedPreferences p;

    Stats(Context c) { p = c.getSharedPreferences("nine.stats", Context.MODE_PRIVATE); }

    void record(String nickname, String difficulty, String mode, String opponent, boolean won,
                long elapsedMs, int you, int them, int moves) {
        record(nickname, difficulty, mode, opponent, won, elapsedMs,
                you, them, moves, 0);
    }

    void record(String nickname, String difficulty, String mode, String opponent, boolean won,
                long elapsedMs, int you, int them, int moves,
                int mistakes) {
        // Any JSON or parsing exception is swallowed, and that game's record is then simply not
        // saved.
        try {
            JSONArray arr = load();
            JSONObject rec = new JSONObject();
            rec.put("at", System.currentTimeMillis());
            rec.put("nick", nickname == null ? "" : nickname);
            rec.put("diff", difficulty);
            rec.put("mode", mode);
            rec.put("opp", opponent == null ? "" : opponent);
            rec.put("win", won);
            rec.put("ms", elapsedMs);
            rec.put("you", you);
            rec.put("them", them);
            rec.put("moves", moves);
            rec.put("mistakes", mistakes);
            arr.put(rec);
            p.edit().putString("games", arr.toString()).apply();
        } catch (Exception ignored) { /* stats are never worth a crash */ }
    }

    JSONArray load() {
        try { return new JSONArray(p.getString("games", "[]")); }
        catch (Exception e) { return new JSONArray(); }
    }

    /** m:ss for a short duration. */
    static String fmtTime(long ms) {
        // For 125000 ms, s = 125 and m = 2, giving "2:05". Minutes are not wrapped into hours, so
        // 3700000 ms gives "61:40".
        long s = Math.max(0, ms / 1000), m = s / 60; s %= 60;
        return m + ":" + (s < 10 ? "0" : "") + s;
    }

    /** Cells per minute, or a dash when no time has passed. */
    static String pace(int cells, long ms) {
        // For 30 cells in 150000 ms (2.5 min), this gives "12.0 cells/min". Locale.US keeps the
        // decimal point a dot.
        if (ms <= 0) return "—";
        double minutes = ms / 60000.0;
        if (minutes <= 0) return "—";
        return String.format(Locale.US, "%.1f cells/min", cells / minutes);
    }
}
