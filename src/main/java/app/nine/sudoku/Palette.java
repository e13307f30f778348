package app.nine.sudoku;

import android.graphics.Color;

/**
 * Three palettes (light, dark and amoled) plus a set of nine distinct
 * colours, one per digit, for the colourful digit-ink mode.
 *
 * Digit ink is a flat array indexed 1-9 (index 0 unused).
 */
final class Palette {
    // surfaces (ARGB). "amoled" is the dark palette on a true-black paper.
    int paper, paper2, paper3, ink, stone, rule;
    // accent colour
    int cinnabar;
    boolean dark, amoled;
    // digit hues, index 1..9
    final int[] digits = new int[10];

    /**
     * Only reaches light or dark; amoled needs the String overload.
     */
    void apply(boolean darkMode) { apply(darkMode ? Prefs.LOOK_DARK : Prefs.LOOK_LIGHT); }

    void apply(String look) {
        amoled = Prefs.LOOK_AMOLED.equals(look);
        // Any look other than light counts as dark. That includes amoled and unrecognised strings,
        // which fall through to the plain dark branch below.
        dark = !Prefs.LOOK_LIGHT.equals(look);
        if (Prefs.LOOK_LIGHT.equals(look)) {
            // Rice-paper, warm
            paper    = Color.parseColor("#F3EFE6");
            paper2   = Color.parseColor("#E7E1D3");
            paper3   = Color.parseColor("#DDD6C6");
            ink      = Color.parseColor("#1C1B18");
            stone    = Color.parseColor("#8A857C");
            rule     = Color.parseColor("#D6D0C4");
            cinnabar = Color.parseColor("#8F3D36");
            // Soft jewel tones that read on light paper
            int[] d = {
                    0,
                    color("#2F8A48"), color("#C43C3C"), color("#2D6499"), color("#9A7814"),
                    color("#7A3D9A"), color("#C45E1C"), color("#1C7A74"), color("#B0446E"),
                    color("#3D5294")
            };
            // Copies into the existing final array, so anything holding digits sees the new hues.
            System.arraycopy(d, 0, digits, 0, 10);
        } else if (amoled) {
            // True black paper
            paper    = Color.parseColor("#000000");
            paper2   = Color.parseColor("#0C0C0B");
            paper3   = Color.parseColor("#1A1916");
            ink      = Color.parseColor("#ECE8DF");
            stone    = Color.parseColor("#8F8A80");
            rule     = Color.parseColor("#2A2823");
            cinnabar = Color.parseColor("#C45A50");
            // Brighter versions of the same hues, for pure-black contrast.
            int[] d = {
                    0,
                    color("#7DCE8A"), color("#E07070"), color("#6AA8E0"), color("#E0C060"),
                    color("#C090E0"), color("#E09050"), color("#50C8C0"), color("#E090B0"),
                    color("#90A8E0")
            };
            // Same hues as the dark palette; only the surfaces differ.
            System.arraycopy(d, 0, digits, 0, 10);
        } else {
            paper    = Color.parseColor("#11110F");
            paper2   = Color.parseColor("#1C1B18");
            paper3   = Color.parseColor("#2A2823");
            ink      = Color.parseColor("#ECE8DF");
            stone    = Color.parseColor("#8F8A80");
            rule     = Color.parseColor("#3A3731");
            cinnabar = Color.parseColor("#C45A50");
            // Bright enough to read on near-black without feeling neon
            int[] d = {
                    0,
                    color("#7DCE8A"), color("#E07070"), color("#6AA8E0"), color("#E0C060"),
                    color("#C090E0"), color("#E09050"), color("#50C8C0"), color("#E090B0"),
                    color("#90A8E0")
            };
            System.arraycopy(d, 0, digits, 0, 10);
        }
    }

    private static int color(String hex) { return Color.parseColor(hex); }

    /**
     * Map a digit to the ink it should be drawn with under the current
     * digit-ink mode.
     *  - mistake on an entered digit: cinnabar
     *  - given  : ink
     *  - mono   : everything ink
     *  - single : everything cinnabar
     *  - otherwise: the digit's own hue (1..9), ink for anything else
     */
    int digit(int d, String mode, boolean given, boolean mistake) {
        // The order sets precedence. A mistake only recolours an entered digit, and a given always
        // draws in ink whatever the mode.
        if (mistake && !given) return cinnabar;
        if (given) return ink;
        if (Prefs.INK_MONO.equals(mode)) return ink;
        if (Prefs.INK_SINGLE.equals(mode)) return cinnabar;
        // Also keeps index 0 and anything above 9 out of the digits array. For example, d = 0 or
        // 10 draws in ink instead of reading digits[0] or throwing.
        if (d < 1 || d > 9) return ink;
        return digits[d];
    }
}
