/*
 * Runs the app's versus and cloud features against ArenaStub, an HTTP server in the test process,
 * whose URL is put in the nine.backend system property before the activity is built. Peer acts as
 * the second player over the same server, and Views.await runs the main looper until the app's
 * background calls have posted their results. Where the app's effect lies on the server, the test
 * polls it through Peer or Cloud. Each test gets a fresh server and clears the property
 * afterwards.
 */
package app.nine.sudoku;

import static app.nine.sudoku.Views.await;
import static app.nine.sudoku.Views.click;
import static app.nine.sudoku.Views.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import app.nine.arena.ArenaStub;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VersusTest {
    private ArenaStub arena;
    private Prefs prefs;
    private MainActivity a;

    @Before public void start() throws Exception {
        arena = new ArenaStub();
        System.setProperty("nine.backend", arena.url());
        prefs = new Prefs(RuntimeEnvironment.getApplication());
        prefs.setReduceMotion(true);
        // The nickname fills the name field on the Versus screen, which is why a later test finds
        // that field by the text Ann.
        prefs.setNick("Ann");
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After public void stop() {
        arena.stop();
        System.clearProperty("nine.backend");
    }

    /**
     * String.valueOf turns a missing toast into the text null, so contains fails plainly instead
     * of throwing.
     */
    private static String toast() { return String.valueOf(ShadowToast.getTextOfLatestToast()); }

    /** The peer creates a match with a bare 81-digit seed; the activity joins it by its code. */
    private Game joinPeersMatch(Peer bob) throws Exception {
        Sudoku.Puzzle p = Sudoku.generate("easy");
        // The seed holds only the puzzle's 81 digits, no solution, yet the game the app loads must
        // end up with the generator's solution.
        JSONObject m = bob.post("/v1/matches", new JSONObject().put("seed", Sudoku.serialize(p.puzzle)).put("difficulty", "easy").put("nick", "Bob"));
        click(a, "Versus");
        ((EditText) find(a, "Match code")).setText(m.getString("code"));
        click(a, "Join");
        // vs Bob appears only after the join reply has come back, so the main looper is run until
        // then.
        await(() -> find(a, "vs Bob") != null);
        Game g = Views.game(a);
        assertEquals(Sudoku.serialize(p.puzzle), Sudoku.serialize(g.puzzle));
        assertEquals(Sudoku.serialize(p.solution), Sudoku.serialize(g.solution));
        return g;
    }

    @Test public void createShowsTheCodeAndPlaysOnceAPeerJoins() throws Exception {
        click(a, "Versus");
        click(a, "Create");
        await(() -> find(a, "Code ") != null);
        // The code is the four characters after the prefix Code and a space, indices 5 to 9.
        String code = find(a, "Code ").getText().toString().substring(5, 9);
        Peer bob = new Peer(arena.url(), "Bob");
        JSONObject m = bob.post("/v1/matches/" + code + "/join", new JSONObject().put("nick", "Bob"));
        await(() -> find(a, "vs Bob") != null);
        // The match the app created carries a packed seed; unpacking gives the puzzle and solution
        // its game must hold.
        String[] seed = Cloud.unpackSeed(m.getString("seed"));
        Game g = Views.game(a);
        assertEquals(seed[0], Sudoku.serialize(g.puzzle));
        assertEquals(seed[1], Sudoku.serialize(g.solution));
        // Seat 0 is the creator's, so its ready flag shows the app posted ready once Bob joined.
        assertTrue(bob.get("/v1/matches/" + m.getString("id")).getJSONArray("players").getJSONObject(0).getBoolean("ready"));
    }

    @Test public void joinPlaysThePeersPuzzleAndAnUnknownCodeOrNoNameIsRefused() throws Exception {
        click(a, "Versus");
        ((EditText) find(a, "Ann")).setText("  ");
        click(a, "Create");
        assertEquals("Enter your name first", toast());
        ((EditText) find(a, "Your name")).setText("Ann");
        ((EditText) find(a, "Match code")).setText("ZZZZ");
        click(a, "Join");
        // The stub refuses an unknown code with 404 and this message, which the app shows as a
        // toast.
        await(() -> toast().contains("no match with code ZZZZ"));
        a.onBackPressed();
        joinPeersMatch(new Peer(arena.url(), "Bob"));
    }

    @Test public void progressAndReactionsReachTheOtherSide() throws Exception {
        Peer bob = new Peer(arena.url(), "Bob");
        Game g = joinPeersMatch(bob);
        String id = ReflectionHelpers.getField(a, "matchId");
        bob.post("/v1/matches/" + id + "/progress", new JSONObject().put("pct", 40).put("reaction", "\uD83D\uDD25"));
        FillBar bar = Views.first(a, FillBar.class);
        // them is a fraction, so Bob's 40 percent reads as about 0.4.
        await(() -> ReflectionHelpers.<Float>getField(bar, "them") > 0.39f);
        assertTrue(ReflectionHelpers.<Boolean>getField(bar, "versus"));
        assertNotNull(find(a, "\uD83D\uDD25"));
        click(a, Gloats.REACTIONS[0]);
        int cell = Views.blank(g, -1);
        Views.touch(a, cell);
        click(a, String.valueOf(g.solution[cell]));
        await(() -> {
            try {
                // Seat 1 is the app's, since Bob created the match and took seat 0.
                JSONObject me = bob.get("/v1/matches/" + id).getJSONArray("players").getJSONObject(1);
                // Both the progress from the placed digit and the reaction sent with REACTIONS[0]
                // must reach the app's seat.
                return me.getInt("pct") > 0 && Gloats.REACTIONS[0].equals(me.getString("reaction"));
            } catch (Exception e) { throw new AssertionError(e); }
        });
    }

    @Test public void theFirstToFinishWinsAndTheOtherSeesTheLinesAndLoses() throws Exception {
        Peer bob = new Peer(arena.url(), "Bob");
        Game g = joinPeersMatch(bob);
        String id = ReflectionHelpers.getField(a, "matchId");
        Views.solve(a, g, -1);
        await(() -> find(a, "You won") != null);
        JSONObject m = bob.get("/v1/matches/" + id);
        // The app claims the win under its cloud player id from Prefs, with three gloat lines.
        assertEquals(prefs.cloudPlayerId(), m.getString("winner"));
        assertEquals(3, m.getJSONArray("gloats").length());
        JSONObject rec = new Stats(a).load().getJSONObject(0);
        assertEquals("versus", rec.getString("mode"));
        assertEquals("Bob", rec.getString("opp"));
        assertTrue(rec.getBoolean("win"));

        a.onBackPressed();
        // The same Peer creates a second match for the next round.
        g = joinPeersMatch(bob);
        String next = ReflectionHelpers.getField(a, "matchId");
        // Bob claims the win with 100 percent and one gloat; the stub keeps only the first winner,
        // and this match has none yet.
        bob.post("/v1/matches/" + next + "/progress", new JSONObject().put("pct", 100).put("winner", bob.id)
                .put("gloats", new JSONArray().put("Take your time. I already didn't.")));
        await(() -> find(a, "Bob won") != null);
        assertNotNull(find(a, "Take your time."));
        assertTrue(Views.first(a, BoardView.class).locked);
        // Stats.load keeps records in the order stored, so the second game's record is at index 1,
        // although History shows newest first.
        assertFalse(new Stats(a).load().getJSONObject(1).getBoolean("win"));
        await(() -> {
            try {
                // The app also posts a result for its seat, which the stub stores only once.
                return bob.get("/v1/matches/" + next).getJSONArray("players").getJSONObject(1).has("result");
            } catch (Exception e) { throw new AssertionError(e); }
        });
    }

    @Test public void signedInTheProfileSoloWinsAndHistoryTotalsGoThroughTheArena() throws Exception {
        // Signs in first so that the later profile and game calls carry a token.
        assertTrue(Cloud.ensureIdentity(prefs));
        click(a, "Settings");
        // Choosing female sends a profile update; await polls the profile until it shows.
        click(a, "female");
        await(() -> {
            try { return "female".equals(Cloud.profile(prefs).getString("gender")); }
            catch (Exception e) { throw new AssertionError(e); }
        });
        a.onBackPressed();
        Game g = Views.newGame(a, "easy");
        Views.solve(a, g, -1);
        assertNotNull(find(a, "Solved"));
        // The stub adds wins from game reports only in solo mode, so this solved solo game makes
        // wins 1.
        await(() -> {
            try { return Cloud.profile(prefs).getInt("wins") == 1; }
            catch (Exception e) { throw new AssertionError(e); }
        });
        a.onBackPressed();
        click(a, "History");
        // History fetches its totals from the server: one game and one win.
        await(() -> find(a, "1 games, 1 wins") != null);
        // With the server stopped the same screen falls back to Totals unavailable.
        arena.stop();
        a.onBackPressed();
        click(a, "History");
        await(() -> find(a, "Totals unavailable") != null);
    }
}
