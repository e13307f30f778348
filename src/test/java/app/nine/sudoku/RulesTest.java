/*
 * Each case starts from the second solved seed with cells blanked, so expected digits and
 * conflicts are known without a solver; Robolectric supplies the application context Prefs needs
 * and the main looper that Views.idle advances.
 */
package app.nine.sudoku;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the game rests on: Game's mistake modes and locks, the cheat sequence, seeds, the saved game, times. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private static final String SOLVED = Seeds.ALL[1];

    /** A game whose first two cells are blank, the first one selected. */
    private static Game game() {
        int[] solution = Sudoku.deserialize(SOLVED), puzzle = Sudoku.copy(solution);
        puzzle[0] = 0;
        puzzle[1] = 0;
        Game g = new Game();
        g.load(puzzle, solution, null);
        return g;
    }

    @Test public void placeAnswersEachMistakeMode() {
        int[] s = Sudoku.deserialize(SOLVED);
        int inRow = s[2];                                   // stands in row 0: a conflict for cell 0
        Game g = game();
        // Codes as pinned here: 3 refuses the digit yet counts a mistake and no move, 2 places it
        // with a warning, 1 places a wrong digit under allow, 4 clears a cell, 0 does nothing on a
        // given.
        assertEquals(3, g.place(inRow, Prefs.MISTAKE_PREVENT, false));
        assertEquals(0, g.board[0]);
        assertEquals(1, g.mistakes);
        assertEquals(0, g.moves);
        assertEquals(2, g.place(inRow, Prefs.MISTAKE_WARN, false));
        assertEquals(inRow, g.board[0]);
        assertEquals(2, g.mistakes);
        assertEquals(1, g.place(s[1], Prefs.MISTAKE_ALLOW, false));   // wrong: counted, yet allowed
        assertEquals(3, g.mistakes);
        // Cell 0 now holds the wrong digit placed under allow; clearing it returns 4 and leaves
        // mistakes at 3.
        assertEquals(4, g.place(0, Prefs.MISTAKE_PREVENT, false));
        assertEquals(3, g.mistakes);
        // Only cells 0 and 1 were blanked, so cell 80 is a given.
        g.selected = 80;                                     // a given
        assertEquals(0, g.place(1, Prefs.MISTAKE_ALLOW, false));
    }

    @Test public void aFinishedGameLocksEditsUndoAndTheClock() {
        int[] s = Sudoku.deserialize(SOLVED);
        Game g = game();
        g.place(s[0], Prefs.MISTAKE_WARN, true);
        g.selected = 1;
        // Idling advances Robolectric's clock, which elapsed follows, so 1500 ms pass without a
        // real wait.
        Views.idle(1500);
        // Filling cell 1, the last blank, finishes the board; this fill and the place above are
        // the two moves counted below.
        g.fillOne(1);
        assertTrue(g.finished);
        long t = g.elapsed();
        assertTrue(t >= 1500);
        Views.idle(2000);
        // Another 2000 ms leaves elapsed unchanged, so the clock stopped at the finish.
        assertEquals(t, g.elapsed());
        assertFalse(g.undo());
        assertEquals(0, g.place(0, Prefs.MISTAKE_WARN, false));
        assertEquals(2, g.moves);
        assertEquals(0, g.mistakes);
    }

    @Test public void cheatNeedsTheWholeSequenceInTime() {
        Cheat c = new Cheat(false);
        for (String k : new String[] {Cheat.TL, Cheat.TR, Cheat.BR, Cheat.BL, Cheat.TITLE}) assertEquals(Cheat.NONE, c.hit(k));
        sleep(500);                                          // the second title tap comes too late
        assertEquals(Cheat.NONE, c.hit(Cheat.TITLE));
        int r = 0;                                           // a wrong key that is tl starts the sequence anew
        for (String k : new String[] {Cheat.TL, Cheat.TR, Cheat.TL, Cheat.TR, Cheat.BR, Cheat.BL, Cheat.TITLE, Cheat.TITLE}) r = c.hit(k);
        // This ARMED is the answer to the last title tap of a full TL, TR, BR, BL, title, title
        // run, and it is what turned on true.
        assertEquals(Cheat.ARMED, r);
        // These begin the reverse corner order that ScreensTest uses to turn the cheat off, but
        // the wait below comes before its TR.
        for (String k : new String[] {Cheat.TL, Cheat.BL, Cheat.BR}) c.hit(k);
        sleep(3300);                                         // the sequence expires
        for (String k : new String[] {Cheat.TR, Cheat.TITLE, Cheat.TITLE}) r = c.hit(k);
        assertEquals(Cheat.NONE, r);
        // on is still true from the arming above, so the expired sequence toggled nothing.
        assertTrue(c.on);
    }

    /** Cheat reads the wall clock. */
    private static void sleep(long ms) {
        try { Thread.sleep(ms); } catch (InterruptedException e) { throw new AssertionError(e); }
    }

    @Test public void seedsCarryTheSolutionOrAreBare() {
        String puzzle = "0" + SOLVED.substring(1);
        // unpackSeed ignores the spaces around the packed pair and gives back the puzzle and
        // solution.
        String[] both = Cloud.unpackSeed(" " + Cloud.packSeed(puzzle, SOLVED) + " ");
        assertArrayEquals(new String[] {puzzle, SOLVED}, both);
        // A malformed solution is dropped and the packed seed is the bare puzzle.
        assertEquals(puzzle, Cloud.packSeed(puzzle, "123"));
        assertArrayEquals(new String[] {puzzle, ""}, Cloud.unpackSeed(puzzle));
        // A string that is not a full puzzle unpacks to null, not to an empty pair.
        assertNull(Cloud.unpackSeed("123"));
        assertEquals("expert", Cloud.apiDiff("unsolvable"));
        assertEquals("medium", Cloud.apiDiff(null));
    }

    @Test public void aSavedGameResumesOnlyWhenWellFormedUnfinishedAndTouched() {
        Prefs p = new Prefs(RuntimeEnvironment.getApplication());
        String puzzle = "00" + SOLVED.substring(2), touched = "0" + SOLVED.substring(1);
        p.saveResume(puzzle, touched, SOLVED, "extreme", 5000, 1, 0);
        assertTrue(p.hasResume());
        // A level saved as extreme reads back as expert.
        assertEquals("expert", p.resumeDiff());
        p.saveResume(puzzle, SOLVED, SOLVED, "easy", 5000, 2, 0);       // finished
        assertFalse(p.hasResume());
        p.saveResume(puzzle, puzzle, SOLVED, "easy", 5000, 0, 0);       // untouched
        assertFalse(p.hasResume());
        // This board is one character short, 80 digits, so the save is malformed and not offered.
        p.saveResume(puzzle, touched.substring(1), SOLVED, "easy", 5000, 1, 0);
        assertFalse(p.hasResume());
        // A valid save is written first so clearResume is shown removing one that hasResume would
        // otherwise report.
        p.saveResume(puzzle, touched, SOLVED, "easy", 5000, 1, 0);
        p.clearResume();
        assertFalse(p.hasResume());
    }

    @Test public void timesAndPaceReadAsShown() {
        assertEquals("0:00", Stats.fmtTime(-5));
        // Milliseconds are truncated to whole seconds: 65 999 ms is 65 s, shown as 1:05.
        assertEquals("1:05", Stats.fmtTime(65_999));
        // 3 725 000 ms is 3725 s, or 62 min 5 s; minutes do not roll over into hours.
        assertEquals("62:05", Stats.fmtTime(3_725_000));
        // Pace is cells per minute: 40 cells in 300 000 ms, five minutes, gives 8.0.
        assertEquals("8.0 cells/min", Stats.pace(40, 300_000));
        // Zero elapsed time gives an em dash rather than a number.
        assertEquals("\u2014", Stats.pace(40, 0));
    }
}
