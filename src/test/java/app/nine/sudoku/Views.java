package app.nine.sudoku;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test helpers: find shown views by their text, and let the main looper run. */
final class Views {
    /** The first shown TextView (Button, EditText) whose text or hint starts with the given text, else null. */
    @SuppressWarnings("unchecked")
    static <V extends TextView> V find(Activity a, String text) {
        return (V) find(a.getWindow().getDecorView(), text);
    }

    private static TextView find(View v, String text) {
        if (v instanceof TextView && v.isShown() && (((TextView) v).getText().toString().startsWith(text)
                || String.valueOf(((TextView) v).getHint()).startsWith(text))) return (TextView) v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = find(g.getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Clicks the shown view with that text; fails when there is none. */
    static void click(Activity a, String text) {
        TextView t = find(a, text);
        assertTrue("no view \"" + text + "\"", t != null);
        t.performClick();
        idle(0);
    }

    /** The first view of that class in the activity, shown or not. */
    static <V extends View> V first(Activity a, Class<V> type) { return first(a.getWindow().getDecorView(), type); }

    private static <V extends View> V first(View v, Class<V> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                V f = first(((ViewGroup) v).getChildAt(i), type);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Touches the board's cell, as a finger would. */
    static void touch(Activity a, int cell) {
        BoardView b = first(a, BoardView.class);
        float c9 = b.getWidth() / 9f;
        MotionEvent e = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, (cell % 9 + 0.5f) * c9, (cell / 9 + 0.5f) * c9, 0);
        b.dispatchTouchEvent(e);
        e.recycle();
    }

    /** The running game of the activity. */
    static Game game(Activity a) { return ReflectionHelpers.getField(a, "game"); }

    /** From the home screen: New game at that level, until the board is loaded. */
    static Game newGame(Activity a, String level) {
        click(a, "New game");
        click(a, level);
        await(() -> find(a, "Undo") != null);
        return game(a);
    }

    /** Touches every blank cell but one (-1: none) and presses its solution digit. */
    static void solve(Activity a, Game g, int except) {
        for (int i = 0; i < 81; i++) {
            if (g.puzzle[i] != 0 || i == except) continue;
            touch(a, i);
            click(a, String.valueOf(g.solution[i]));
        }
    }

    /** The first blank cell of the puzzle after the given one. */
    static int blank(Game g, int after) {
        for (int i = after + 1; i < 81; i++) if (g.puzzle[i] == 0 && g.board[i] == 0) return i;
        throw new AssertionError("no blank");
    }

    static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    /** Runs the main looper until the condition holds (work off the main thread posts back). */
    static void await(BooleanSupplier done) {
        long end = System.nanoTime() + 20_000_000_000L;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            idle(20);
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    private Views() {}
}
