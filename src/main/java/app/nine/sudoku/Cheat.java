package app.nine.sudoku;

/**
 * Easter-egg cheat toggle state machine.
 *
 * While off: tl → tr → br → bl, then title tapped twice within TAP_MS, turns the
 *   cheat on and reports ARMED (+1).
 * While on: tl → bl → br → tr, then the same title double-tap, turns it off and
 *   reports DISARMED (-1).
 *
 * The sequence expires 3.2 s after the last hit; a wrong key restarts it, counting
 * a tl tap as the first step.
 */
final class Cheat {
    private static final long STEP_MS = 3200L;
    private static final long TAP_MS = 420L;
    static final int DISARMED = -1, NONE = 0, ARMED = 1;

    static final String TL="tl", TR="tr", BR="br", BL="bl";
    static final String TITLE="title";
    private static final String[] ON  = {TL, TR, BR, BL, TITLE, TITLE};
    private static final String[] OFF = {TL, BL, BR, TR, TITLE, TITLE};

    boolean on;
    private int step;
    private long lastHit, lastTitle;

    Cheat(boolean on) { this.on = on; }

    /**
     * @param key one of TL/TR/BR/BL/TITLE identifying which corner/title was tapped.
     * @return DISARMED (-1), ARMED (+1), or NONE (0).
     */
    int hit(String key) {
        long now = System.currentTimeMillis();
        // A gap longer than STEP_MS since the previous hit discards the partial sequence before
        // this key is judged.
        if (now - lastHit > STEP_MS) { step = 0; lastTitle = 0; }
        lastHit = now;
        String[] seq = on ? OFF : ON;

        // Step 4 means all four corners were hit in order. Titles are handled here because the
        // generic match below would reset on them.
        if (TITLE.equals(key) && step == 4) {
            lastTitle = now;
            step = 5;
            return NONE;
        }

        if (TITLE.equals(key) && step == 5) {
            if (now - lastTitle <= TAP_MS) {
                step = 0;
                on = !on;
                return on ? ARMED : DISARMED;
            } else {
                // Second title tap too slow; start over
                step = 0;
                lastTitle = 0;
                return NONE;
            }
        }

        // Both sequences start with TL. A wrong key that is itself TL therefore counts as step 1.
        // Example: tl, tr, tl leaves step at 1.
        if (step < seq.length && seq[step].equals(key)) {
            step++;
        } else {
            step = TL.equals(key) ? 1 : 0;
            lastTitle = 0;
        }
        return NONE;
    }
}
