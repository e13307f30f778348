/*
 * Plain JUnit checks of the Sudoku helpers with no Android runtime, built on the first solved
 * seed: generated puzzles per level, conflict and legality tests along rows, columns and boxes,
 * completion percentage and the 81-character serialization.
 */
package app.nine.sudoku;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SudokuTest {
    private static final int[] SOLVED = Sudoku.deserialize(Seeds.ALL[0]);

    @Test public void generateGivesAPuzzleInEachLevelsRangeWithItsOneSolution() {
        for (String d : Sudoku.DIFFS) {
            Sudoku.Puzzle p = Sudoku.generate(d);
            // RANGE holds the lowest and highest count of givens for a level, indexed by
            // diffIndex.
            int[] range = Sudoku.RANGE[Sudoku.diffIndex(d)];
            int givens = 0;
            for (int i = 0; i < 81; i++) {
                if (p.puzzle[i] != 0) { givens++; assertEquals(p.solution[i], p.puzzle[i]); }
                assertFalse(d + " conflict at " + i, Sudoku.conflictsAt(p.solution, i));
            }
            assertTrue(d + " givens " + givens, givens >= range[0] && givens <= range[1]);
            assertArrayEquals(d, p.solution, Sudoku.solve(p.puzzle));
        }
    }

    @Test public void conflictsAndLegalMovesFollowRowsColumnsAndBoxes() {
        int[] g = Sudoku.empty();
        g[0] = 5; g[80] = 5;                             // other row, column and box
        assertFalse(Sudoku.conflictsAt(g, 0));
        assertFalse(Sudoku.conflictsAt(g, 1));           // an empty cell never conflicts
        // Cell 40 shares no row, column or box with cells 0 or 80, so 5 is legal there.
        assertTrue(Sudoku.isLegal(g, 40, 5));
        for (int peer : new int[] {8, 72, 20}) {         // same row, column, box
            int[] h = Sudoku.copy(g);
            h[peer] = 5;
            assertTrue(Sudoku.conflictsAt(h, 0));
            assertTrue(Sudoku.conflictsAt(h, peer));
            // With cell 0 emptied, 5 is illegal there because the peer holds it, while 0, which
            // clears the cell, stays legal.
            h[0] = 0;
            assertFalse(Sudoku.isLegal(h, 0, 5));
            assertTrue(Sudoku.isLegal(h, 0, 0));
        }
    }

    @Test public void completionCountsOnlyCorrectBlanksAndKeeps100ForDone() {
        int[] puzzle = Sudoku.copy(SOLVED), board = Sudoku.copy(SOLVED);
        // With no blank cells the result is 100.
        assertEquals(100, Sudoku.completionPct(board, puzzle, SOLVED));
        // Even cells 0 to 80 make 41 blanks, all filled correctly on the board.
        for (int i = 0; i < 81; i += 2) puzzle[i] = 0;   // 41 blanks, all correct
        assertEquals(100, Sudoku.completionPct(board, puzzle, SOLVED));
        board[0] = 0;
        // 40 of 41 correct is 97.6 percent, rounded to 98, not truncated.
        assertEquals(98, Sudoku.completionPct(board, puzzle, SOLVED));
        board[2] = SOLVED[2] % 9 + 1;                    // a wrong digit does not count
        // 39 of 41 is 95.1 percent, shown as 95.
        assertEquals(95, Sudoku.completionPct(board, puzzle, SOLVED));
        for (int i = 2; i < 81; i += 2) board[i] = 0;
        assertEquals(0, Sudoku.completionPct(board, puzzle, SOLVED));
        board[80] = SOLVED[80];
        // 1 of 41 is 2.4 percent, shown as 2.
        assertEquals(2, Sudoku.completionPct(board, puzzle, SOLVED));
        for (int i = 0; i < 80; i += 2) board[i] = SOLVED[i];
        assertEquals(100, Sudoku.completionPct(board, puzzle, SOLVED));
    }

    @Test public void serializeRoundTripsAndBadInputReadsEmpty() {
        int[] g = Sudoku.copy(SOLVED);
        g[5] = 0;
        String s = Sudoku.serialize(g);
        assertEquals(81, s.length());
        assertEquals('0', s.charAt(5));
        assertArrayEquals(g, Sudoku.deserialize(s));
        // An 80-character string, one short, reads back as an empty board rather than a partial
        // one.
        assertArrayEquals(Sudoku.empty(), Sudoku.deserialize(s.substring(1)));
        assertArrayEquals(Sudoku.empty(), Sudoku.deserialize(null));
    }
}
