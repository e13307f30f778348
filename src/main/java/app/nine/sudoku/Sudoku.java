/*
 * Generates, solves and checks 9×9 sudoku boards stored as flat int[81] arrays, with 0 for an
 * empty cell. generate picks a solved grid from Seeds.ALL and scrambles it with remix. It then has
 * dig blank cells while countSolutions confirms that exactly one solution remains. Both solvers
 * keep per-row, per-column and per-box bitmasks, built by masks, and update them in place as they
 * recurse. The remaining helpers serve callers that check moves, measure progress and save boards
 * as 81-digit strings.
 */
package app.nine.sudoku;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * 数独引擎：生成、解题、唯一性校验。
 *
 * 纯静态工具，不持有状态。
 *
 * 棋盘用一维 int[81] 表示，下标 = row*9 + col。
 */
final class Sudoku {

    static final int SIZE = 9;
    static final int BOX = 3;
    static final int CELLS = SIZE * SIZE;

    /**
     * Positions here line up with the rows of RANGE and the entries of BUDGET, so diffIndex gives
     * one index into all three.
     */
    static final String[] DIFFS = {"easy", "medium", "hard", "expert"};

    // 每档要求的已知格数范围，和生成耗时上限（毫秒）
    static final int[][] RANGE = {
            {36, 42}, {28, 32}, {22, 26}, {18, 22}
    };
    /**
     * Generation stops at this deadline, and every countSolutions call inside dig shares the same
     * deadline.
     */
    static final int[] BUDGET = {120, 220, 400, 560};

    /**
     * 按难度生成一道谜题。
     *
     * 从题库取一份完整解做随机重映射，再挖空到该档的已知格数范围，
     * 每挖一格都校验解仍然唯一。预算用完时取已知格数最接近范围的一次。
     */
    static Puzzle generate(String diff) {
        // An unknown or null name falls back to index 1, which is medium.
        int idx = diffIndex(diff);
        int[] range = RANGE[idx];
        boolean symmetric = idx >= 2;  // hard / expert 按中心对称挖空
        long deadline = System.currentTimeMillis() + BUDGET[idx];

        Random rng = new Random();
        int[] bestPuzzle = empty();
        int[] bestSolution = empty();
        // 999 is larger than any reachable score, because a score can be at most 81, so the first
        // attempt always becomes the best.
        int bestScore = 999;

        while (System.currentTimeMillis() < deadline) {
            // The target is drawn uniformly inside the range; for medium that is 28 to 32 givens.
            int want = range[0] + rng.nextInt(range[1] - range[0] + 1);

            int[] grid = remix(fromBank(rng), rng);
            // The full grid is kept as the solution, since dig only removes digits and uniqueness
            // means it is the only answer.
            int[] solution = copy(grid);
            int[] puzzle = dig(grid, want, deadline, symmetric, rng);

            int got = givenCount(puzzle);
            // A score is the distance to the range: with medium {28,32}, 35 givens score 3, 26
            // score 2, and anything inside scores 0.
            int score = got > range[1] ? got - range[1]
                    : got < range[0] ? range[0] - got : 0;
            if (score < bestScore) {
                bestScore = score;
                bestPuzzle = puzzle;
                bestSolution = solution;
            }
            // An attempt inside the range cannot be beaten, so the loop stops early.
            if (got >= range[0] && got <= range[1]) break;
        }

        // The difficulty string is stored as passed in, not the normalised name, so "extreme"
        // stays "extreme".
        return new Puzzle(bestPuzzle, bestSolution, diff);
    }

    static int diffIndex(String diff) {
        // Both aliases use the expert row of RANGE and BUDGET.
        if ("unsolvable".equals(diff) || "extreme".equals(diff)) diff = "expert";
        for (int i = 0; i < DIFFS.length; i++) if (DIFFS[i].equals(diff)) return i;
        return 1;
    }

    private static int givenCount(int[] a) {
        int n = 0;
        for (int v : a) if (v != 0) n++;
        return n;
    }

    private static int[] fromBank(Random rng) {
        return deserialize(Seeds.ALL[rng.nextInt(Seeds.ALL.length)]);
    }

    /**
     * 对一份完整解做随机重映射：换数字、排列行块与块内行、
     * 排列列块与块内列，再随机转置。解的结构不变，只是换了个样子。
     */
    private static int[] remix(int[] seed, Random rng) {
        // Copies the flat seed into a 9×9 array so rows can be moved as whole references.
        int[][] g = new int[SIZE][SIZE];
        for (int r = 0; r < SIZE; r++) System.arraycopy(seed, r * SIZE, g[r], 0, SIZE);

        // 换数字
        int[] digits = shuffle(new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9}, rng);
        // Relabels each digit through a random permutation; empty cells stay 0.
        for (int r = 0; r < SIZE; r++)
            for (int c = 0; c < SIZE; c++)
                if (g[r][c] != 0) g[r][c] = digits[g[r][c] - 1];

        // 排列行块，再块内排列行
        int[] blockOrder = shuffle(new int[]{0, 1, 2}, rng);
        // rows holds references to rows of g, reordered as whole bands of three and then within
        // each band, which keeps box membership intact.
        int[][] rows = new int[SIZE][];
        int k = 0;
        for (int b : blockOrder)
            for (int r : shuffle(new int[]{0, 1, 2}, rng)) rows[k++] = g[b * BOX + r];

        // 排列列块，再块内排列列
        int[] colOrder = new int[SIZE];
        k = 0;
        // Columns are reordered the same way, through an index map that the copy into out reads.
        for (int b : shuffle(new int[]{0, 1, 2}, rng))
            for (int c : shuffle(new int[]{0, 1, 2}, rng)) colOrder[k++] = b * BOX + c;

        int[][] out = new int[SIZE][SIZE];
        for (int r = 0; r < SIZE; r++)
            for (int c = 0; c < SIZE; c++) out[r][c] = rows[r][colOrder[c]];

        // 随机转置
        if (rng.nextBoolean()) {
            int[][] t = new int[SIZE][SIZE];
            for (int r = 0; r < SIZE; r++)
                for (int c = 0; c < SIZE; c++) t[c][r] = out[r][c];
            out = t;
        }

        int[] flat = new int[CELLS];
        for (int r = 0; r < SIZE; r++) System.arraycopy(out[r], 0, flat, r * SIZE, SIZE);
        return flat;
    }

    /**
     * 按随机顺序把格子一颗一颗挖掉，每挖一颗就用计数求解校验——剩下的
     * 题面必须仍然只有一个解，否则放回。hard/expert 按中心对称成对挖。
     * 已知格数降到 want 或超过 deadline 时停下。
     */
    private static int[] dig(int[] grid, int want, long deadline, boolean symmetric, Random rng) {
        // Works on a copy, so the caller's grid keeps the full solution.
        int[] g = copy(grid);
        int given = CELLS;

        List<Integer> cells = new ArrayList<>(CELLS);
        for (int i = 0; i < CELLS; i++) cells.add(i);
        Collections.shuffle(cells, rng);

        List<Integer> plan;
        if (symmetric) {
            // 每个格子和它的中心对称格紧挨着排进计划
            plan = new ArrayList<>();
            boolean[] taken = new boolean[CELLS];
            for (int cell : cells) {
                // Reflection through the centre: cell 0 pairs with 80, cell 10 with 70, and cell
                // 40 is its own mirror, so it is added only once.
                int mirror = (CELLS - 1) - cell;
                if (taken[cell] || taken[mirror]) continue;
                plan.add(cell);
                taken[cell] = taken[mirror] = true;
                if (mirror != cell) plan.add(mirror);
            }
        } else {
            plan = cells;
        }

        for (int cell : plan) {
            // The stop check runs before each removal, so the result can end one cell past a pair
            // boundary when want is reached partway through a pair.
            if (given <= want || System.currentTimeMillis() > deadline) break;
            int keep = g[cell];
            if (keep == 0) continue;
            g[cell] = 0;
            // A limit of 2 is enough to tell unique from ambiguous; a timeout counts as 2, so the
            // cell is restored rather than risking a second solution.
            if (countSolutions(g, 2, deadline) != 1) {
                g[cell] = keep;  // removal broke uniqueness — put it back
            } else {
                given--;
            }
        }
        return g;
    }

    // ---- 候选集工具 -------------------------------------------------

    /** 位掩码 0..1022：第 d 位代表数字 d（d = 1..9）。 */
    static int bit(int d) { return 1 << d; }

    /** index = row * SIZE + col */
    static int idx(int row, int col) { return row * SIZE + col; }

    static int[] empty() { return new int[CELLS]; }

    static int[] copy(int[] a) { return a.clone(); }

    static int boxOf(int row, int col) { return (row / BOX) * BOX + (col / BOX); }

    /** 同一行 / 同一列 / 同一九宫格，返回 true */
    static boolean sameUnit(int a, int b) {
        int ra = row(a), ca = col(a), rb = row(b), cb = col(b);
        return ra == rb || ca == cb || boxOf(ra, ca) == boxOf(rb, cb);
    }

    private static int row(int i) { return i / SIZE; }
    private static int col(int i) { return i % SIZE; }

    /** 这个格子里的数字会不会和同一单元里的已有数字冲突？ */
    static boolean conflictsAt(int[] g, int cell) {
        int v = g[cell];
        if (v == 0) return false;
        int r = row(cell), c = col(cell);
        int br = (r / BOX) * BOX, bc = (c / BOX) * BOX;
        for (int k = 0; k < SIZE; k++) {
            if (k != c && g[idx(r, k)] == v) return true;
            if (k != r && g[idx(k, c)] == v) return true;
        }
        for (int dr = 0; dr < BOX; dr++)
            for (int dc = 0; dc < BOX; dc++) {
                int i = idx(br + dr, bc + dc);
                if (i != cell && g[i] == v) return true;
            }
        return false;
    }

    /** 当前局面是不是恰好等于解。 */
    static boolean isComplete(int[] g, int[] solution) {
        for (int i = 0; i < CELLS; i++) if (g[i] != solution[i]) return false;
        return true;
    }

    /** 已填对了的空格占全部空格的百分比，没全部填对时上限卡在 99。 */
    static int completionPct(int[] g, int[] puzzle, int[] solution) {
        int total = 0, correct = 0;
        for (int i = 0; i < CELLS; i++) {
            if (puzzle[i] != 0) continue;
            total++;
            if (g[i] == solution[i]) correct++;
        }
        // A board with no blanks counts as finished.
        if (total == 0) return 100;
        if (correct == total) return 100;
        // Example: 59 of 60 blanks correct gives 98.33, rounded to 98.
        return Math.min(99, Math.round(correct * 100f / total));
    }

    // ---- 持久化 -----------------------------------------------------

    static String serialize(int[] g) {
        char[] c = new char[CELLS];
        for (int i = 0; i < CELLS; i++) c[i] = (char) ('0' + g[i]);
        return new String(c);
    }

    static int[] deserialize(String s) {
        // Null or a wrong length yields an all-empty board; characters are not otherwise checked.
        if (s == null || s.length() != CELLS) return empty();
        int[] g = new int[CELLS];
        for (int i = 0; i < CELLS; i++) g[i] = s.charAt(i) - '0';
        return g;
    }

    /**
     * 候选集位掩码：这个格子还能填什么（同一行、同一列和同宫里还没被用掉的数字）。
     */
    static int legalMask(int[] grid, int cell) {
        int r = cell / SIZE;
        int c = cell % SIZE;
        int used = 0;
        for (int k = 0; k < SIZE; k++)
            used = used | bit(grid[idx(r, k)]) | bit(grid[idx(k, c)]);
        int br = (r / BOX) * BOX;
        int bc = (c / BOX) * BOX;
        for (int i = 0; i < BOX; i++) for (int j = 0; j < BOX; j++)
            used |= bit(grid[idx(br + i, bc + j)]);
        // Inverts the used set and keeps only bits 1 to 9, so the result lists the digits still
        // allowed.
        return ~used & 0x3fe;
    }

    static boolean isLegal(int[] grid, int cell, int digit) {
        // Clearing a cell, digit 0, is always accepted.
        if (digit == 0) return true;
        return (legalMask(grid, cell) & bit(digit)) != 0;
    }

    // ---- 求解 -------------------------------------------------------

    /**
     * 行 / 列 / 宫的已用数字位掩码。
     */
    private static void masks(int[] g, int[] rows, int[] cols, int[] boxes) {
        for (int i = 0; i < SIZE; i++) rows[i] = cols[i] = boxes[i] = 0;
        for (int cell = 0; cell < CELLS; cell++) {
            int v = g[cell];
            if (v == 0) continue;
            int r = row(cell), c = col(cell);
            int b = bit(v);
            rows[r] |= b;
            cols[c] |= b;
            boxes[boxOf(r, c)] |= b;
        }
    }

    /** 求解的时间上限（毫秒）。 */
    private static final long SOLVE_BUDGET_MS = 5000L;

    /** 填好第一个找到的解，找不到返回 null。 */
    static int[] solve(int[] puzzle) {
        int[] g = copy(puzzle);
        int[] rows = new int[SIZE], cols = new int[SIZE], boxes = new int[SIZE];
        masks(g, rows, cols, boxes);
        // The copy keeps the input unchanged; an unsolvable board or one that runs past five
        // seconds returns null.
        return fillOne(g, rows, cols, boxes, System.currentTimeMillis() + SOLVE_BUDGET_MS)
                ? g : null;
    }

    /**
     * 填完空格。找到第一个解时返回 true，棋盘停在该解上。
     *
     * 格子选择用「最少候选优先」，一格没有候选就马上回溯。
     */
    private static boolean fillOne(int[] g, int[] rows, int[] cols, int[] boxes,
                                   long deadline) {
        if (System.currentTimeMillis() > deadline) return false;
        // Scans for the empty cell with the fewest candidates; mask holds the digits already used
        // by its row, column and box.
        int best = -1, bestN = SIZE + 1, bestMask = 0;
        for (int cell = 0; cell < CELLS; cell++) {
            if (g[cell] != 0) continue;
            int r = row(cell), c = col(cell);
            int mask = rows[r] | cols[c] | boxes[boxOf(r, c)];
            int n = 0;
            for (int d = 1; d <= SIZE; d++) if ((mask & bit(d)) == 0) n++;
            // An empty cell with no candidates means this branch is dead, so the scan returns at
            // once.
            if (n == 0) return false;
            // One candidate cannot be bettered, so the scan stops there.
            if (n < bestN) { bestN = n; best = cell; bestMask = mask; if (n == 1) break; }
        }
        if (best < 0) return true;  // every cell filled — a complete solution

        int r = row(best), c = col(best), b = boxOf(r, c);
        for (int d = 1; d <= SIZE; d++) {
            // Set bits in bestMask are digits already used nearby, so they are skipped.
            if ((bestMask & bit(d)) != 0) continue;
            int bb = bit(d);
            g[best] = d;
            rows[r] |= bb; cols[c] |= bb; boxes[b] |= bb;
            if (fillOne(g, rows, cols, boxes, deadline)) return true;
            // Undoes the guess on the board and all three masks before the next digit is tried, so
            // the shared arrays stay consistent.
            g[best] = 0;
            rows[r] &= ~bb; cols[c] &= ~bb; boxes[b] &= ~bb;
        }
        return false;
    }

    /**
     * 数解个数，计到 limit 为止；超时按 limit 计。
     *
     * The puzzle itself is never mutated.
     */
    private static int countSolutions(int[] puzzle, int limit, long deadline) {
        int[] g = copy(puzzle);
        int[] rows = new int[SIZE], cols = new int[SIZE], boxes = new int[SIZE];
        masks(g, rows, cols, boxes);
        // A one-element array lets every recursive call add to the same count.
        int[] counter = {0};
        search(g, rows, cols, boxes, counter, limit, deadline);
        return counter[0];
    }

    /** @return true 表示找够了或超时，不用继续 */
    private static boolean search(int[] g, int[] rows, int[] cols, int[] boxes,
                                  int[] counter, int limit, long deadline) {
        if (counter[0] >= limit) return true;
        // On timeout the count is forced to limit, so callers see the board as not unique.
        if (System.currentTimeMillis() > deadline) { counter[0] = limit; return true; }

        int best = -1, bestN = SIZE + 1, bestMask = 0;
        for (int cell = 0; cell < CELLS; cell++) {
            if (g[cell] != 0) continue;
            int r = row(cell), c = col(cell);
            int mask = rows[r] | cols[c] | boxes[boxOf(r, c)];
            int n = 0;
            for (int d = 1; d <= SIZE; d++) if ((mask & bit(d)) == 0) n++;
            // A zero-candidate cell also sets bestN to 0, which the check after the loop turns
            // into a dead branch.
            if (n < bestN) { bestN = n; best = cell; bestMask = mask; if (n == 1) break; }
            if (n == 0) break;  // contradiction — no branches from here
        }
        // No empty cell left means one full solution; the search stops once limit is reached.
        if (best < 0) { counter[0]++; return counter[0] >= limit; }
        if (bestN == 0) return false;  // dead branch

        int r = row(best), c = col(best), b = boxOf(r, c);
        for (int d = 1; d <= SIZE; d++) {
            if ((bestMask & bit(d)) != 0) continue;
            int bb = bit(d);
            g[best] = d;
            rows[r] |= bb; cols[c] |= bb; boxes[b] |= bb;
            boolean done = search(g, rows, cols, boxes, counter, limit, deadline);
            // The undo runs before the done check, so the board and masks are back to their
            // earlier state even when the search stops early.
            g[best] = 0;
            rows[r] &= ~bb; cols[c] &= ~bb; boxes[b] &= ~bb;
            if (done) return true;
        }
        return false;
    }

    private static int[] shuffle(int[] src, Random rng) {
        // A Fisher–Yates shuffle on a clone, so constant arrays passed in are left unchanged.
        int[] a = src.clone();
        for (int i = a.length - 1; i > 0; i--) {
            int j = rng.nextInt(i + 1);
            int t = a[i]; a[i] = a[j]; a[j] = t;
        }
        return a;
    }

    /** 一道生成好了的谜题，连带它的唯一解。 */
    static final class Puzzle {
        /**
         * The puzzle has zeros for blanks; solution is the full grid that the blanks must be
         * filled to match.
         */
        final int[] puzzle;
        final int[] solution;
        final String difficulty;

        Puzzle(int[] puzzle, int[] solution, String difficulty) {
            this.puzzle = puzzle;
            this.solution = solution;
            this.difficulty = difficulty;
        }
    }
}
