package app.nine.sudoku;

import static app.nine.sudoku.Views.blank;
import static app.nine.sudoku.Views.click;
import static app.nine.sudoku.Views.find;
import static app.nine.sudoku.Views.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    private Prefs prefs;
    private ActivityController<MainActivity> controller;
    private MainActivity a;

    @Before public void start() {
        prefs = new Prefs(RuntimeEnvironment.getApplication());
        prefs.setReduceMotion(true);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        a = controller.get();
    }

    private static String digit(int v) { return String.valueOf(v); }

    @Test public void newGameStoresTheLevelAndLoadsAPuzzleOnTheBoard() {
        Game g = Views.newGame(a, "easy");
        assertEquals("easy", prefs.difficulty());
        int givens = 0;
        for (int v : g.puzzle) if (v != 0) givens++;
        assertTrue("givens " + givens, givens >= 36 && givens <= 42);
        BoardView b = Views.first(a, BoardView.class);
        assertSame(g.puzzle, b.puzzle);
        assertSame(g.board, b.board);
    }

    @Test public void touchSelectsAndKeysPlaceOrRefuseInPreventMode() {
        prefs.setMistakes(Prefs.MISTAKE_PREVENT);
        Game g = Views.newGame(a, "easy");
        int cell = blank(g, 10);
        touch(a, cell);
        assertEquals(cell, g.selected);
        int wrong = 1;
        while (Sudoku.isLegal(g.board, cell, wrong)) wrong++;  // stands in the cell's row, column or box
        click(a, digit(wrong));
        assertEquals(0, g.board[cell]);
        assertNotNull(find(a, "Mistakes 1"));
        click(a, digit(g.solution[cell]));
        assertEquals(g.solution[cell], g.board[cell]);
        Views.idle(500);
        float you = ReflectionHelpers.getField(Views.first(a, FillBar.class), "you");
        assertTrue(you > 0);
        click(a, "Erase");
        assertEquals(0, g.board[cell]);
    }

    @Test public void notesToggleAndAPlacedDigitStripsThemFromPeers() {
        Game g = Views.newGame(a, "easy");
        int first = blank(g, -1), peer = blank(g, first);
        while (!Sudoku.sameUnit(first, peer)) peer = blank(g, peer);
        int v = g.solution[peer];
        touch(a, first);
        click(a, "Notes");
        click(a, digit(v));
        assertEquals(Sudoku.bit(v), g.notes[first]);
        assertEquals(0, g.board[first]);
        click(a, "Notes on");
        touch(a, peer);
        click(a, digit(v));
        assertEquals(v, g.board[peer]);
        assertEquals(0, g.notes[first]);
        click(a, "Undo");                                       // the stripped note comes back with the digit's undo
        assertEquals(Sudoku.bit(v), g.notes[first]);
        click(a, "Redo");
        assertEquals(0, g.notes[first]);
    }

    @Test public void undoAndRedoMoveTheSelectionToTheCell() {
        prefs.setCheat(true);
        Game g = Views.newGame(a, "easy");
        int cell = blank(g, 20), other = blank(g, cell);
        touch(a, cell);
        click(a, digit(g.solution[cell]));
        touch(a, other);
        click(a, "Undo");
        assertEquals(0, g.board[cell]);
        assertEquals(cell, Views.first(a, BoardView.class).selected);
        click(a, "Redo");
        assertEquals(g.solution[cell], g.board[cell]);
        touch(a, other);                                        // a note, a wrong digit undone, then Fill
        click(a, "Notes");
        click(a, "1");
        click(a, "Notes on");
        click(a, digit(g.solution[other] % 9 + 1));
        click(a, "Undo");
        click(a, "Fill");
        click(a, "Redo");                                       // nothing left to redo over the filled cell
        assertEquals(g.solution[other], g.board[other]);
        click(a, "Undo");
        assertEquals(0, g.board[other]);
        assertEquals(Sudoku.bit(1), g.notes[other]);
    }

    @Test public void pauseFreezesTheClockAndCoversTheBoard() {
        Views.newGame(a, "easy");
        Views.idle(2000);
        click(a, "Pause");
        String frozen = find(a, "0:0").getText().toString();
        assertNotNull(find(a, "Paused"));
        assertTrue(Views.first(a, BoardView.class).locked);
        Views.idle(5000);
        assertNotNull(find(a, frozen));
        click(a, "Resume");
        Views.idle(3000);
        assertEquals(null, find(a, frozen));
        assertFalse(Views.first(a, BoardView.class).locked);
    }

    @Test public void theLastCorrectDigitWinsAndRecordsTheGame() throws Exception {
        Game g = Views.newGame(a, "easy");
        int last = blank(g, -1);
        Views.solve(a, g, last);
        touch(a, last);
        int done = g.solution[last] % 9 + 1;                    // stands nine times: smart keys dim it
        View key = find(a, digit(done));
        assertEquals(0.3f, key.getAlpha(), 0.01f);
        key.performClick();
        assertEquals(0, g.board[last]);
        Views.idle(3000);
        click(a, digit(g.solution[last]));
        assertTrue(g.finished);
        assertNotNull(find(a, "Solved"));
        assertTrue(g.elapsed() >= 3000);
        assertNotNull(find(a, "Time " + Stats.fmtTime(g.elapsed())));
        JSONObject rec = new Stats(a).load().getJSONObject(0);
        assertEquals("solo", rec.getString("mode"));
        assertEquals("easy", rec.getString("diff"));
        assertTrue(rec.getBoolean("win"));
        assertEquals(g.elapsed(), rec.getLong("ms"));
        assertFalse(prefs.hasResume());
    }

    @Test public void leavingMidGameSavesAndContinueRestoresIt() {
        Game g = Views.newGame(a, "easy");
        int cell = blank(g, -1);
        touch(a, cell);
        click(a, digit(g.solution[cell] % 9 + 1));             // a wrong digit: a move and a mistake
        Views.idle(3000);
        a.onBackPressed();
        assertNotNull(find(a, "Continue"));
        controller.pause().stop().destroy();
        MainActivity b = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(b, "Continue");
        Game h = Views.game(b);
        assertEquals(Sudoku.serialize(g.puzzle), Sudoku.serialize(h.puzzle));
        assertEquals(Sudoku.serialize(g.board), Sudoku.serialize(h.board));
        assertEquals(Sudoku.serialize(g.solution), Sudoku.serialize(h.solution));
        assertEquals(1, h.moves);
        assertEquals(1, h.mistakes);
        assertTrue(h.elapsed() >= 3000);
        assertNotNull(find(b, "easy"));
        assertNotNull(find(b, "Mistakes 1"));
        assertNotEquals(0, h.board[cell]);
    }
}
