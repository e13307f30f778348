/*
 * Checks through Robolectric what home shows after launch: nothing while the splash runs, then the
 * four home buttons once the main looper has idled four seconds, and Continue only when Prefs
 * holds a saved game with a move in it.
 */
package app.nine.sudoku;

import static app.nine.sudoku.Views.find;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test public void splashRollsThenHomeShowsItsButtons() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(find(a, "New game"));
        Views.idle(4000);
        for (String b : new String[] {"New game", "Versus", "History", "Settings"}) assertNotNull(b, find(a, b));
        assertNull(find(a, "Continue"));
    }

    @Test public void continueShowsOnlyWithASavedGameInProgress() {
        Prefs p = new Prefs(RuntimeEnvironment.getApplication());
        p.setReduceMotion(true);
        String solution = Seeds.ALL[0];
        String puzzle = "0" + solution.substring(1), untouched = puzzle;
        // This save's board equals its puzzle and records zero moves, so launching must not offer
        // Continue.
        p.saveResume(puzzle, untouched, solution, "easy", 1000, 0, 0);
        assertNull(find(Robolectric.buildActivity(MainActivity.class).setup().get(), "Continue"));
        // Now the puzzle has two blanks, the board fills one of them and one move is recorded, so
        // the game counts as touched.
        puzzle = "00" + solution.substring(2);
        p.saveResume(puzzle, "0" + solution.substring(1), solution, "easy", 1000, 1, 0);
        assertNotNull(find(Robolectric.buildActivity(MainActivity.class).setup().get(), "Continue"));
    }
}
