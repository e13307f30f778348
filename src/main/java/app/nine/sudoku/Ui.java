package app.nine.sudoku;

import android.content.Context;

/** Small view helpers shared by the screens. */
final class Ui {
    /** Converts dp to whole pixels. 10dp at density 2.0 is 20 px. */
    static int dp(Context c, float d) { return Math.round(d * c.getResources().getDisplayMetrics().density); }

    private Ui() {}
}
