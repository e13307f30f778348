package app.nine.sudoku;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All user preferences in one place, with the player's name, cloud identity
 * and the saved game.
 */
final class Prefs {
    static final String INK_COLOUR = "colourful";
    static final String INK_SINGLE = "single";
    static final String INK_MONO = "mono";

    static final String LOOK_LIGHT = "light";
    static final String LOOK_DARK = "dark";
    static final String LOOK_AMOLED = "amoled";

    static final String MISTAKE_ALLOW = "allow";
    static final String MISTAKE_WARN = "warn";
    static final String MISTAKE_PREVENT = "prevent";

    private final SharedPreferences p;

    Prefs(Context c) { p = c.getSharedPreferences("nine", Context.MODE_PRIVATE); }

    // Theme look. Old installs stored only a boolean, so without a stored look
    // that boolean decides between light and dark.
    String look() {
        // The stored look wins. The legacy "light" boolean only matters when no look key exists.
        if (p.contains("look")) return p.getString("look", LOOK_DARK);
        return p.getBoolean("light", false) ? LOOK_LIGHT : LOOK_DARK;
    }
    /**
     * Writes the legacy boolean alongside the look so both keys agree.
     */
    void setLook(String v) { p.edit().putString("look", v)
            .putBoolean("light", LOOK_LIGHT.equals(v)).apply(); }

    /**
     * Amoled and any unrecognised stored look both count as dark.
     */
    boolean dark() { return !LOOK_LIGHT.equals(look()); }
    boolean amoled() { return LOOK_AMOLED.equals(look()); }
    void setDark(boolean v) { setLook(v ? LOOK_DARK : LOOK_LIGHT); }

    // digit ink (defaults colourful)
    String ink() { return p.getString("ink", INK_COLOUR); }
    void setInk(String v) { p.edit().putString("ink", v).apply(); }

    boolean sound() { return p.getBoolean("sound", true); }
    void setSound(boolean v) { p.edit().putBoolean("sound", v).apply(); }

    boolean haptics() { return p.getBoolean("haptics", true); }
    void setHaptics(boolean v) { p.edit().putBoolean("haptics", v).apply(); }

    boolean timer() { return p.getBoolean("timer", true); }
    void setTimer(boolean v) { p.edit().putBoolean("timer", v).apply(); }

    // mistake handling: allow, warn (the default) or prevent
    String mistakes() { return p.getString("mistakes", MISTAKE_WARN); }
    void setMistakes(String v) { p.edit().putString("mistakes", v).apply(); }

    boolean pencils() { return p.getBoolean("pencils", true); }
    void setPencils(boolean v) { p.edit().putBoolean("pencils", v).apply(); }

    // smart keys (on by default)
    boolean smartKeys() { return p.getBoolean("smartKeys", true); }
    void setSmartKeys(boolean v) { p.edit().putBoolean("smartKeys", v).apply(); }

    // automatic notes (on by default)
    boolean autoNotes() { return p.getBoolean("autoNotes", true); }
    void setAutoNotes(boolean v) { p.edit().putBoolean("autoNotes", v).apply(); }

    boolean reduceMotion() { return p.getBoolean("reduceMotion", false); }
    void setReduceMotion(boolean v) { p.edit().putBoolean("reduceMotion", v).apply(); }

    // Difficulty. The old "extreme" and "unsolvable" values both read as "expert".
    String difficulty() {
        String d = p.getString("diff", "medium");
        // Legacy values are mapped on read as well as on write, so old stored values never come
        // out.
        return ("unsolvable".equals(d) || "extreme".equals(d)) ? "expert" : d;
    }
    void setDifficulty(String v) {
        if ("extreme".equals(v) || "unsolvable".equals(v)) v = "expert";
        p.edit().putString("diff", v).apply();
    }

    // cheat tools (off by default)
    boolean cheat() { return p.getBoolean("cheat", false); }
    void setCheat(boolean v) { p.edit().putBoolean("cheat", v).apply(); }

    String nick() { return p.getString("nick", ""); }
    /**
     * A null name is stored as empty; other names are trimmed.
     */
    void setNick(String s) { p.edit().putString("nick", s == null ? "" : s.trim()).apply(); }

    // Player gender: "female", anything else is "male".
    String gender() { return "female".equals(p.getString("gender", "male")) ? "female" : "male"; }
    /**
     * Anything but exactly "female" is stored as "male".
     */
    void setGender(String g) { p.edit().putString("gender", "female".equals(g) ? "female" : "male").apply(); }

    // Cloud account identity; an empty token means no cloud account.
    boolean hasCloud() {
        String token = cloudToken();
        return token != null && !token.isEmpty();
    }

    String cloudToken() { return p.getString("cloudToken", ""); }
    String cloudPlayerId() { return p.getString("cloudPlayerId", ""); }
    String cloudDeviceId() { return p.getString("cloudDeviceId", ""); }

    void setCloudIdentity(String playerId, String deviceId, String token) {
        // Nulls become empty strings, so clearing the token this way also makes hasCloud() false.
        p.edit()
                .putString("cloudPlayerId", playerId == null ? "" : playerId)
                .putString("cloudDeviceId", deviceId == null ? "" : deviceId)
                .putString("cloudToken", token == null ? "" : token)
                .apply();
    }

    // ---- saved ("on resume") game ----
    // A snapshot of the running puzzle: the starting puzzle, the board as the
    // player left it, the solution, and the clock and counters.
    boolean hasResume() {
        // Reading has side effects: a malformed, finished or untouched save is cleared here. Call
        // this before reading the resume fields.
        if (!p.getBoolean("resume", false)) return false;
        String b = p.getString("rB", "");
        String s = p.getString("rS", "");
        String q = p.getString("rP", "");
        // The length check comes before deserializing, so only 81-character strings reach Sudoku.
        if (b.length() != Sudoku.CELLS || s.length() != Sudoku.CELLS || q.length() != Sudoku.CELLS) {
            // malformed save - scrap it
            clearResume();
            return false;
        }
        int[] board = Sudoku.deserialize(b);
        // A finished grid has nothing left to resume.
        if (Sudoku.isComplete(board, Sudoku.deserialize(s))) {
            clearResume();
            return false;
        }
        // Nothing entered into a blank cell yet: no progress worth resuming.
        int[] puzzle = Sudoku.deserialize(q);
        boolean anyBlank = false;
        // Progress means some cell that is blank in the starting puzzle now holds a value on the
        // board. Givens alone don't count.
        for (int i = 0; i < Sudoku.CELLS; i++) if (puzzle[i] == 0 && board[i] != 0) { anyBlank = true; break; }
        if (!anyBlank) { clearResume(); return false; }
        return true;
    }

    void saveResume(String puzzle81, String board81, String solution81,
                    String diff, long elapsedMs, int moves, int mistakes) {
        p.edit().putBoolean("resume", true)
                .putString("rP", puzzle81).putString("rB", board81).putString("rS", solution81)
                .putString("rD", diff).putLong("rT", elapsedMs)
                .putInt("rM", moves).putInt("rX", mistakes)
                .apply();
    }

    void clearResume() {
        // Only drops the flag. The stored strings stay, and the resume getters still return them.
        p.edit().putBoolean("resume", false).apply();
    }

    String resumePuzzle() { return p.getString("rP", ""); }
    String resumeBoard() { return p.getString("rB", ""); }
    String resumeSolution() { return p.getString("rS", ""); }
    String resumeDiff() {
        String d = p.getString("rD", "medium");
        // Same legacy mapping as difficulty(), applied to the saved game's level.
        return ("extreme".equals(d) || "unsolvable".equals(d)) ? "expert" : d;
    }
    long resumeElapsed() { return p.getLong("rT", 0L); }
    int resumeMoves() { return p.getInt("rM", 0); }
    int resumeMistakes() { return p.getInt("rX", 0); }
}
