/*
 * Replaces a color's alpha byte, clamping the requested alpha to 0..255.
 */
package app.nine.sudoku;

final class ColorUtil {
    static int alpha(int color, int alpha) {
        alpha = Math.max(0, Math.min(255, alpha));
        return (color & 0x00FFFFFF) | (alpha << 24);
    }
}
