/*
 * Drives MainActivity through its screens with the Views helpers, with reduce motion set in Prefs
 * before each launch: settings chosen on screen and seen again after a restart, the history list
 * and its empty text, and the cheat armed from the corner tags and title. Checks read Prefs, Stats
 * and, through ReflectionHelpers, private fields of the activity to see what the clicks changed.
 */
package app.nine.sudoku;

import static app.nine.sudoku.Views.blank;
import static app.nine.sudoku.Views.click;
import static app.nine.sudoku.Views.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private Prefs prefs;
    private MainActivity a;

    @Before public void start() {
        prefs = new Prefs(RuntimeEnvironment.getApplication());
        prefs.setReduceMotion(true);
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test public void settingsAreStoredSurviveARestartAndChangeTheGame() {
        click(a, "Settings");
        click(a, "prevent");
        click(a, "light");
        Switch timer = find(a, "Timer");
        // setChecked fires the switch's change listener, so the preference is written without a
        // click.
        timer.setChecked(false);
        assertEquals(Prefs.MISTAKE_PREVENT, prefs.mistakes());
        assertFalse(prefs.timer());
        Palette pal = ReflectionHelpers.getField(a, "pal");
        assertEquals(Color.parseColor("#F3EFE6"), pal.paper);

        // A second activity stands for a restart and must read back what the first one stored; its
        // root carries a bitmap background.
        MainActivity b = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(ReflectionHelpers.<android.view.View>getField(b, "root").getBackground() instanceof BitmapDrawable);
        click(b, "Settings");
        // A chosen option's label ends with a check mark, which find matches by prefix.
        assertNotNull(find(b, "prevent \u2713"));
        assertNotNull(find(b, "light \u2713"));
        assertFalse(((Switch) find(b, "Timer")).isChecked());
        click(b, "dark");
        assertEquals(Color.parseColor("#11110F"), ReflectionHelpers.<Palette>getField(b, "pal").paper);
        Views.idle(0);
        b.onBackPressed();
        Game g = Views.newGame(b, "easy");
        // With the timer off no clock text starting 0:0 is shown.
        assertNull(find(b, "0:0"));                               // no clock
        int cell = blank(g, -1), wrong = 1;
        Views.touch(b, cell);
        while (Sudoku.isLegal(g.board, cell, wrong)) wrong++;
        click(b, String.valueOf(wrong));
        assertEquals(0, g.board[cell]);
        assertEquals(1, g.mistakes);
    }

    @Test public void historyListsRecordsNewestFirstOrSaysThereAreNone() {
        click(a, "History");
        assertNotNull(find(a, "No games yet"));
        Stats stats = new Stats(a);
        // The row below takes its pace from the ninth argument: 50 cells over 125 000 ms, about
        // 2.08 minutes, is 24.0 cells/min, and 125 s shows as 2:05.
        stats.record("ann", "hard", "solo", "", true, 125_000, 100, 0, 50, 2);
        stats.record("ann", "easy", "versus", "bob", false, 61_000, 80, 100, 30, 0);
        // History is left and reopened so its list is read again after the records were stored.
        a.onBackPressed();
        click(a, "History");
        assertNull(find(a, "No games yet"));
        assertNotNull(find(a, "hard \u00b7 solo \u00b7 won \u00b7 2:05 \u00b7 24.0 cells/min"));
        // The versus row names the opponent after vs; only its start is matched.
        assertNotNull(find(a, "easy \u00b7 versus vs bob \u00b7 lost \u00b7 1:01"));
        // The easy record, stored second, sits above the hard one: newest first.
        assertTrue(find(a, "easy").getTop() < find(a, "hard").getTop());
    }

    @Test public void cornersAndTitleArmTheCheatAndFillUsesIt() {
        android.view.View root = a.getWindow().getDecorView();
        // Corners are found by view tag; tl, tr, br, bl then two title taps turn the cheat on, and
        // tl, bl, br, tr then two taps turn it off.
        for (String k : new String[] {"tl", "tr", "br", "bl"}) root.findViewWithTag(k).performClick();
        find(a, "Nine").performClick();
        find(a, "Nine").performClick();
        assertTrue(prefs.cheat());
        assertEquals("Cheat on", ShadowToast.getTextOfLatestToast());

        Game g = Views.newGame(a, "easy");
        BoardView board = Views.first(a, BoardView.class);
        assertTrue(board.cheat);
        assertEquals(1f, board.reveal, 0f);
        int cell = blank(g, 30);
        Views.touch(a, cell);
        // Fill puts the solution digit into the selected cell and counts no mistake.
        click(a, "Fill");
        assertEquals(g.solution[cell], g.board[cell]);
        assertEquals(0, g.mistakes);

        a.onBackPressed();
        for (String k : new String[] {"tl", "bl", "br", "tr"}) root.findViewWithTag(k).performClick();
        find(a, "Nine").performClick();
        find(a, "Nine").performClick();
        assertFalse(prefs.cheat());
        assertEquals("Cheat off", ShadowToast.getTextOfLatestToast());
    }
}
