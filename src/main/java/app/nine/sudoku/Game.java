/*
 * Holds one puzzle's state: givens, the current board, the solution, note bitmasks and the
 * selected cell. It also keeps a timer and an undo/redo history of cell edits. place() and
 * toggleNote() act on selected, while fillOne() takes its cell directly. Each of these records an
 * Op and clears redo, and undo() and redo() replay those Ops. The timer freezes into elapsedMs
 * while paused or finished; otherwise it adds the time since runStart.
 */
package app.nine.sudoku;

import android.os.SystemClock;

import java.util.ArrayList;

// ===========================================================================
// Game state & history
// ===========================================================================
final class Game {
    /**
     * One reversible cell edit. Undo restores from and noteFrom, and redo reapplies to and noteTo.
     * peerNotes, when automatic notes stripped the digit from its peers, holds all notes before.
     */
    private static final class Op {
        int cell;
        int from, to;
        int noteFrom, noteTo;
        int[] peerNotes;
        Op(int cell, int from, int to, int noteFrom, int noteTo) { this.cell = cell; this.from = from; this.to = to; this.noteFrom = noteFrom; this.noteTo = noteTo; }
    }
    /**
     * notes holds one bitmask per cell, with the Sudoku.bit(n) bit set for each noted digit n.
     */
    int[] puzzle, board, solution, notes = new int[Sudoku.CELLS];
    int selected = -1, mistakes, moves;
    boolean finished, paused;
    long elapsedMs;
    /**
     * Clock reading when the current unpaused run began; it only counts while neither paused nor
     * finished.
     */
    private long runStart;
    private final ArrayList<Op> undo = new ArrayList<>(), redo = new ArrayList<>();

    Game() { puzzle = Sudoku.empty(); board = Sudoku.empty(); solution = Sudoku.empty(); }

    void load(int[] puz, int[] sol, int[] savedBoard) {
        puzzle = puz; solution = sol;
        board = savedBoard != null ? savedBoard : Sudoku.copy(puz);
        notes = new int[Sudoku.CELLS]; selected = -1;
        // Selects the first non-given cell, or leaves -1 if there is none.
        for (int i = 0; i < Sudoku.CELLS; i++) if (puzzle[i] == 0) { selected = i; break; }
        moves = 0; mistakes = 0; finished = false; paused = false; elapsedMs = 0; runStart = SystemClock.elapsedRealtime();
        undo.clear(); redo.clear();
    }

    /**
     * Adds the live span to the stored total, clamped at 0 so that a runStart ahead of the clock
     * never subtracts time.
     */
    long elapsed() { return finished || paused ? elapsedMs : elapsedMs + Math.max(0, SystemClock.elapsedRealtime() - runStart); }
    void pause() { if (!paused && !finished) { elapsedMs = elapsed(); paused = true; } }
    void resume() { if (paused && !finished) { paused = false; runStart = SystemClock.elapsedRealtime(); } }

    boolean canEdit(int i) { return i >= 0 && i < Sudoku.CELLS && puzzle[i] == 0 && !finished && !paused; }

    /** Returns status: 0 invalid, 1 logged, 2 conflict (warn mode), 3 rejected (prevent), 4 erased */
    int place(int v, String errMode, boolean autoNotes) {
        int i = selected; if (!canEdit(i)) return 0;
        int from = board[i];
        // In prevent mode an illegal digit is refused and counted as a mistake without touching
        // the board or history. Re-entering the digit already in the cell is let through.
        if (v != 0 && Prefs.MISTAKE_PREVENT.equals(errMode) && !Sudoku.isLegal(board, i, v) && v != from) {
            mistakes++; return 3;
        }
        Op op = new Op(i, from, v, notes[i], 0);
        // A full copy of all notes is kept only when peers will be stripped, so that undo can
        // restore every cell's notes at once.
        if (autoNotes && v != 0) op.peerNotes = notes.clone();
        board[i] = v; notes[i] = 0;
        if (autoNotes && v != 0) stripNotes(i, v);
        // A new edit clears redo, because the redone ops would no longer follow from this state.
        undo.add(op); redo.clear();
        if (v != 0) moves++;
        // Mistakes are judged against the solution, not by conflicts, so a legal-looking wrong
        // digit still counts.
        if (v != 0 && v != solution[i]) mistakes++;
        if (Sudoku.isComplete(board, solution)) { elapsedMs = elapsed(); finished = true; }
        // Erasing returns 4 before any conflict check, but the finish check above has already run.
        if (v == 0) return 4;
        if (Prefs.MISTAKE_WARN.equals(errMode) && Sudoku.conflictsAt(board, i)) return 2;
        return 1;
    }

    void toggleNote(int n) {
        int i = selected;
        if (!canEdit(i) || n < 1 || n > 9 || board[i] != 0) return;
        notes[i] ^= Sudoku.bit(n);
        // noteFrom is recovered by flipping the bit back: with mask m, notes 0b0110 toggled by
        // m=0b0100 store noteFrom 0b0110 and noteTo 0b0010.
        undo.add(new Op(i, board[i], board[i], notes[i] ^ Sudoku.bit(n), notes[i]));
        redo.clear();
    }

    boolean undo() {
        if (undo.isEmpty() || finished || paused) return false;
        Op o = undo.remove(undo.size() - 1);
        // The snapshot is restored before the edited cell is reset, so the cell's own noteFrom
        // wins.
        if (o.peerNotes != null) System.arraycopy(o.peerNotes, 0, notes, 0, Sudoku.CELLS);
        board[o.cell] = o.from; notes[o.cell] = o.noteFrom; selected = o.cell;
        redo.add(o); return true;
    }

    boolean redo() {
        if (redo.isEmpty() || finished || paused) return false;
        Op o = redo.remove(redo.size() - 1);
        board[o.cell] = o.to; notes[o.cell] = o.noteTo; selected = o.cell;
        // Redo recomputes the stripping instead of storing its result, and keeps peerNotes for the
        // next undo.
        if (o.peerNotes != null) stripNotes(o.cell, o.to);
        undo.add(o); return true;
    }

    private void stripNotes(int cell, int n) {
        int m = Sudoku.bit(n);
        for (int i = 0; i < Sudoku.CELLS; i++) {
            if (i == cell) continue;
            // Clears the digit's bit from every other cell that Sudoku.sameUnit says shares a unit
            // with cell.
            if (Sudoku.sameUnit(cell, i)) notes[i] &= ~m;
        }
    }

    void fillOne(int i) {
        if (!canEdit(i)) return;
        int from = board[i]; if (from != 0) return;
        // Fills from the solution and counts as a move but never as a mistake. It is undoable like
        // a placement, but without peer-note stripping.
        undo.add(new Op(i, from, solution[i], notes[i], 0)); redo.clear();
        board[i] = solution[i]; notes[i] = 0;
        moves++;
        if (Sudoku.isComplete(board, solution)) { elapsedMs = elapsed(); finished = true; }
    }
}
