package app.nine.sudoku;

import android.content.Context;
import android.graphics.Typeface;

final class Fonts {
    /**
     * Platform defaults apply until load() runs.
     */
    static Typeface serif = Typeface.SANS_SERIF, sans = Typeface.SANS_SERIF, medium = Typeface.DEFAULT_BOLD;
    // Lexend is the only family: `serif` and `sans` alias Lexend weights after load().
    static Typeface lexend = Typeface.SANS_SERIF, regular = Typeface.SANS_SERIF, semibold = Typeface.DEFAULT_BOLD, bold = Typeface.DEFAULT_BOLD;

    /**
     * Views read these statics when they set a typeface, so anything built before load() keeps the
     * defaults.
     */
    static void load(Context c) {
        // Each weight is loaded from its own static asset file.
        regular = from(c, "fonts/lexend.ttf");
        medium = from(c, "fonts/lexend-medium.ttf");
        semibold = from(c, "fonts/lexend-semibold.ttf");
        bold = from(c, "fonts/lexend-bold.ttf");
        // Fallbacks if an asset is missing.
        if (regular == null) regular = Typeface.SANS_SERIF;
        // Missing weights fall back to a synthetic bold derived from regular.
        if (medium == null) medium = Typeface.create(regular, Typeface.BOLD);
        if (semibold == null) semibold = Typeface.create(regular, Typeface.BOLD);
        if (bold == null) bold = Typeface.create(regular, Typeface.BOLD);
        // one family: everything is Lexend.
        sans = lexend = regular;
        // `serif` resolves to Lexend bold.
        serif = bold;
    }
    private static Typeface from(Context c, String path) {
        // Any failure, including a missing asset, becomes null so load() can substitute a
        // fallback.
        try { return Typeface.createFromAsset(c.getAssets(), path); } catch (Throwable t) { return null; }
    }
}
