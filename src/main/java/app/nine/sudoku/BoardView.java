/*
 * Draws a 9×9 Sudoku grid from three 81-cell arrays (given puzzle, current board, solution) plus
 * per-cell note bitmasks, and turns taps into a selected cell index. set swaps in new arrays and
 * starts a staggered scale-and-fade-in animation for each cell, while popCell and showReveal
 * animate a single cell and the faint solution overlay. Each animator writes into a float field
 * and invalidates the view, and onDraw reads those fields to paint, in order, the cell
 * backgrounds, the grid lines, and then the digits, solution hints or notes. The selection, the
 * board and the cheat flag also feed the accessibility content description.
 */
package app.nine.sudoku;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

/** The Sudoku board: pen-and-paper thick-box grid with highlights for focus, conflicts and revealed solutions. */
final class BoardView extends View {
    interface Listener { void onCell(int idx); }

    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint noteP = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect bounds = new Rect();
    private final Palette pal;
    private Prefs prefs;
    /**
     * Per-cell scale multiplier that is 1 at rest; popCell moves it briefly above and below 1.
     */
    private final float[] pop = new float[Sudoku.CELLS];
    /**
     * Per-cell entry progress from 0 to 1, which scales and fades the digits and notes while the
     * board appears.
     */
    private final float[] born = new float[Sudoku.CELLS];

    /**
     * set stores the caller's arrays themselves, not copies. Each notes entry is a bitmask tested
     * with Sudoku.bit(d) for the digits 1 to 9.
     */
    int[] puzzle = Sudoku.empty(), board = Sudoku.empty(), solution = Sudoku.empty(), notes = new int[Sudoku.CELLS];
    /**
     * -1 means no cell is selected.
     */
    int selected = -1;
    boolean cheat;
    boolean locked;
    Listener listener;
    /**
     * Fade progress of the cheat solution overlay, from 0 to 1.
     */
    float reveal = 0f;

    BoardView(Context c, Palette pal, Prefs prefs) {
        super(c);
        this.pal = pal;
        this.prefs = prefs;
        text.setTextAlign(Paint.Align.CENTER);
        noteP.setTextAlign(Paint.Align.CENTER);
        setClickable(true);
        setFocusable(true);
        // pop starts at 1 so cells draw at full size before any pop animation runs.
        for (int i = 0; i < Sudoku.CELLS; i++) pop[i] = 1f;
    }

    void set(int[] p, int[] b, int[] s) {
        puzzle = p; board = b; solution = s;
        // Keeps an existing selection. Otherwise it picks the first non-given cell, and stays -1
        // when the puzzle has no zeros.
        if (selected < 0) {
            for (int i = 0; i < Sudoku.CELLS; i++) if (p[i] == 0) { selected = i; break; }
        }
        boolean reduce = prefs.reduceMotion();
        for (int i = 0; i < Sudoku.CELLS; i++) {
            if (reduce) born[i] = 1f;
            else {
                born[i] = 0f;
                ValueAnimator va = ValueAnimator.ofFloat(0f, 1f);
                // The delay staggers 12 ms per column and 8 ms per row; for example, cell 40 (row
                // 4, col 4) waits 4*12+4*8 = 80 ms, and the last cell waits 160 ms.
                va.setStartDelay((i % 9) * 12L + (i / 9) * 8L);
                va.setDuration(360L);
                va.setInterpolator(new DecelerateInterpolator());
                final int idx = i;
                va.addUpdateListener(an -> {
                    born[idx] = (float) an.getAnimatedValue();
                    invalidate();
                });
                va.start();
            }
        }
        // A new board keeps cheat mode visible by replaying the reveal fade.
        if (cheat) showReveal();
        invalidate();
        describe();
    }

    void showReveal() {
        // Setting cheat here means a call to showReveal also turns the overlay on.
        cheat = true;
        if (prefs.reduceMotion()) { reveal = 1f; invalidate(); return; }
        ValueAnimator va = ValueAnimator.ofFloat(0f, 1f);
        va.setDuration(180L);
        va.addUpdateListener(an -> { reveal = (float) an.getAnimatedValue(); invalidate(); });
        va.start();
    }

    void popCell(int idx) {
        if (idx < 0 || idx >= Sudoku.CELLS) return;
        if (prefs.reduceMotion()) { pop[idx] = 1f; invalidate(); return; }
        // Scales from 0.78 past 1.08 and back to 1, with the overshoot interpolator adding extra
        // bounce.
        ValueAnimator va = ValueAnimator.ofFloat(0.78f, 1.08f, 1f);
        va.setDuration(220L);
        va.setInterpolator(new OvershootInterpolator(1.8f));
        va.addUpdateListener(an -> { pop[idx] = (float) an.getAnimatedValue(); invalidate(); });
        va.start();
    }

    @Override protected void onMeasure(int w, int h) {
        // Keeps the view square by using the smaller offered size. When that size is 0, it falls
        // back to 320 dp.
        int size = Math.min(MeasureSpec.getSize(w), MeasureSpec.getSize(h));
        if (size <= 0) size = (int) (320 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(size, size);
    }

    @Override protected void onDraw(Canvas c) {
        float size = Math.min(getWidth(), getHeight());
        float c9 = size / 9f;
        // The digit in the selected cell, used to tint every cell that holds the same digit; 0
        // turns that tint off.
        int selVal = selected >= 0 ? board[selected] : 0;

        for (int i = 0; i < Sudoku.CELLS; i++) {
            int r = i / 9, col = i % 9;
            float x = col * c9, y = r * c9;
            boolean isSel = (i == selected);
            boolean peer = selected >= 0 && Sudoku.sameUnit(selected, i);
            boolean sameValue = selVal != 0 && board[i] == selVal;
            // Only player-entered digits can tint as conflicts, so givens never get the red
            // background.
            boolean conflict = puzzle[i] == 0 && board[i] != 0 && Sudoku.conflictsAt(board, i);

            // Selection wins over conflict, which wins over same value, which wins over same unit;
            // a selected cell with a conflict shows the selection color.
            if (isSel) fill.setColor(pal.paper2);
            else if (conflict) fill.setColor(ColorUtil.alpha(pal.cinnabar, 36));
            else if (sameValue) fill.setColor(pal.paper3);
            else if (peer) fill.setColor(ColorUtil.alpha(pal.paper2, 140));
            else fill.setColor(pal.paper);
            c.drawRect(x, y, x + c9, y + c9, fill);
        }

        line.setStyle(Paint.Style.STROKE);
        // k runs from 0 to 9 so that both outer edges are drawn. Every third line is thick, at
        // least 3 px, and thin lines are at least 1 px; for example, c9 = 100 gives 5.5 px and 2.2
        // px.
        for (int k = 0; k <= 9; k++) {
            boolean thick = (k % 3 == 0);
            line.setStrokeWidth(thick ? Math.max(3f, c9 * 0.055f) : Math.max(1f, c9 * 0.022f));
            line.setColor(thick ? pal.ink : pal.rule);
            float o = k * c9;
            c.drawLine(0, o, size, o, line);
            c.drawLine(o, 0, o, size, line);
        }

        for (int i = 0; i < Sudoku.CELLS; i++) {
            int r = i / 9, col = i % 9;
            boolean given = puzzle[i] != 0;
            int v = board[i];
            float cx = col * c9 + c9 / 2f, cy = r * c9 + c9 / 2f;
            // Digits grow from 55% to full size and fade in while entering; for example, born 0.5
            // gives scale 0.775 (times pop) and alpha 127.
            float scale = pop[i] * (0.55f + 0.45f * born[i]);
            int alpha = Math.max(0, Math.min(255, (int) (255f * born[i])));

            if (v != 0) {
                boolean conflict = !given && Sudoku.conflictsAt(board, i);
                int digitColor = pal.digit(v, prefs.ink(), given, conflict);
                text.setColor(ColorUtil.alpha(digitColor, alpha));
                text.setFakeBoldText(false);
                text.setTypeface(given ? (Fonts.bold != null ? Fonts.bold : Typeface.DEFAULT_BOLD)
                    : (Fonts.semibold != null ? Fonts.semibold : Typeface.DEFAULT_BOLD));
                // Player digits are drawn slightly larger than givens.
                text.setTextSize(c9 * (given ? 0.50f : 0.54f) * scale);
                String t = String.valueOf(v);
                text.getTextBounds(t, 0, 1, bounds);
                // drawText places text on a baseline, so subtracting the glyph bounds' vertical
                // center puts the digit's visual middle at cy.
                c.drawText(t, cx, cy - bounds.exactCenterY(), text);
            } else if (cheat && !given && solution[i] != 0) {
                // Cheat mode: show the solution digit faintly in empty cells.
                text.setColor(ColorUtil.alpha(pal.cinnabar, (int) (118f * Math.max(reveal, born[i]))));
                text.setFakeBoldText(false);
                text.setTypeface(Fonts.medium != null ? Fonts.medium : Typeface.SANS_SERIF);
                // Solution hints are smaller than entered digits, and their alpha, capped at 118,
                // keeps them fainter.
                text.setTextSize(c9 * 0.42f);
                String t = String.valueOf(solution[i]);
                text.getTextBounds(t, 0, 1, bounds);
                c.drawText(t, cx, cy - bounds.exactCenterY(), text);
            } else if (notes[i] != 0) {
                noteP.setTypeface(Fonts.medium != null ? Fonts.medium : Typeface.SANS_SERIF);
                noteP.setFakeBoldText(false);
                float ts = c9 * 0.18f;
                noteP.setTextSize(ts);
                noteP.setColor(ColorUtil.alpha(pal.stone, alpha));
                for (int d = 1; d <= 9; d++) {
                    if ((notes[i] & Sudoku.bit(d)) == 0) continue;
                    // Notes sit on a 3×3 mini-grid inside the cell: digit d goes at row (d-1)/3,
                    // column (d-1)%3, so 5 is centered and 9 is at the bottom right.
                    int rr = (d - 1) / 3, cc = (d - 1) % 3;
                    float nx = col * c9 + (cc + 0.5f) * c9 / 3f;
                    float ny = r * c9 + (rr + 0.5f) * c9 / 3f;
                    String t = String.valueOf(d);
                    noteP.getTextBounds(t, 0, 1, bounds);
                    c.drawText(t, nx, ny - bounds.exactCenterY(), noteP);
                }
            }
        }
    }

    @Override public boolean onTouchEvent(MotionEvent e) {
        // Only the initial press selects a cell; every other action is consumed without effect.
        if (e.getAction() != MotionEvent.ACTION_DOWN) return true;
        // While locked, touches are swallowed and the selection does not change.
        if (locked) return true;
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) return true;
        float x = e.getX(), y = e.getY();
        float c9 = size / 9f;
        // Maps the touch position to a cell; for example, with c9 = 100, a tap at (250, 730) gives
        // col 2, row 7, index 65.
        int col = (int) (x / c9), row = (int) (y / c9);
        // Drops taps that fall outside the 9×9 square, such as those in the extra width of a wider
        // view.
        if (col < 0 || col > 8 || row < 0 || row > 8) return true;
        selected = row * 9 + col;
        invalidate();
        describe();
        // The listener runs after the selection and description update, so it sees the new index.
        if (listener != null) listener.onCell(selected);
        return true;
    }

    /**
     * Sets a spoken label such as "Row 3, column 5, 7", using 1-based row and column numbers.
     */
    private void describe() {
        if (selected < 0) return;
        int row = selected / 9 + 1, col = selected % 9 + 1;
        int value = board[selected];
        String state = value == 0 ? "empty" : String.valueOf(value);
        // In cheat mode, empty non-given cells also announce their solution digit.
        if (cheat && value == 0 && puzzle[selected] == 0) {
            state = "empty, solution " + solution[selected];
        }
        setContentDescription("Row " + row + ", column " + col + ", " + state);
    }
}
