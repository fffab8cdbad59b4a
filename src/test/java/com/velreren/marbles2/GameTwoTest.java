/*
 * Drives game 2 on its 5x5 and 6x6 boards through Board. Board opens the activity with its layout
 * extra, holds the game's own ball and marble lists by reflection and taps cells by view id. The
 * tests rearrange those lists or set fields, tap, then idle the main looper so that delayed
 * removal and the end dialog run before the asserts. Sounds are counted as requests to the media
 * info provider, and ads as InterstitialAd log lines.
 */
package com.velreren.marbles2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** Game 2 on both boards (5x5 GameTwo, 6x6 GameTwo6x6), started as the menu starts them. */
@RunWith(RobolectricTestRunner.class)
public class GameTwoTest {
    /**
     * Used as the board choice, false for 5x5 and true for 6x6, and in the ad test as the
     * ads-disabled flag.
     */
    static final boolean[] SIX = {false, true};
    /**
     * Media info requests since the last reset. Tests set it to zero right before the step they
     * measure.
     */
    static int sounds;

    /** Host.setUp, and counts the media players the games create. */
    static void setUp() {
        Host.setUp();
        sounds = 0;
        // Replaces the provider that Host.setUp installed with one that also counts. Host's create
        // listener stays in place, so assertLastSoundPlayed still works.
        ShadowMediaPlayer.setMediaInfoProvider(s -> { sounds++; return new ShadowMediaPlayer.MediaInfo(100, 0); });
    }

    static void idle(int ms) {
        // Moves the main looper's clock forward by ms and runs every task that falls due; idle(0)
        // runs only the tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** One board of game 2: its lists, taps and texts. */
    static final class Board {
        final Activity a;
        final int side, n, colours;
        final List<Object> balls, marbles;

        @SuppressWarnings("unchecked")
        Board(boolean six) {
            // The 6x6 game keeps its balls in numberBalls and uses seven colours. The 5x5 game
            // uses balls and five colours.
            Class<? extends Activity> c = six ? GameTwo6x6.class : GameTwo.class;
            // setup() takes the activity through to the resumed state, so its board exists before
            // the lists are read.
            a = Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c)
                    .putExtra("level_layout", six ? R.layout.gametwolevel2 : R.layout.gametwo)).setup().get();
            side = six ? 6 : 5;
            n = side * side;
            colours = six ? 7 : 5;
            balls = ReflectionHelpers.getField(a, six ? "numberBalls" : "balls");
            marbles = ReflectionHelpers.getField(a, "marbles");
        }

        void tap(int cell) {
            // Looks up a cell view as the table's first id plus the cell index, which relies on
            // the cell ids being consecutive.
            a.findViewById((a instanceof GameTwo ? R.id.Table0 : R.id.L2Table0) + cell).performClick();
        }

        String text(int id) {
            return ((TextView) a.findViewById(id)).getText().toString();
        }

        static Object at(List<Object> l, int cell) {
            for (Object o : l) if (get(o, "position") == cell) return o;
            return null;
        }

        /** A ball on its marble at p and a cell q next to it free of pieces: {p, q}, or null. */
        int[] pairWithFreeNeighbour() {
            for (Object b : balls) {
                int p = get(b, "position");
                // Tries the cells above, below, left and right by index, and keeps only those
                // inside 0 to n - 1.
                for (int q : new int[] {p - side, p + side, p - 1, p + 1})
                    if (q >= 0 && q < n && at(balls, q) == null && at(marbles, q) == null) return new int[] {p, q};
            }
            return null;
        }

        /** Puts another pair's marble at q next to ball p, of the ball's colour plus offset; the ball is worth 7. */
        int[] arrangeMove(int offset) {
            // With five colours, a ball of value 4 and offset 1 give the marble value 0. Offset 0
            // gives the ball's own colour, which makes a match. Throws AssertionError if every
            // marble lies under the ball.
            int[] pq = pairWithFreeNeighbour();
            Object ball = at(balls, pq[0]);
            // Fixed points make the expected score 7, whatever the game rolled.
            ReflectionHelpers.setField(ball, "points", 7);
            for (Object m : marbles)
                if (get(m, "position") != pq[0]) {
                    ReflectionHelpers.setField(m, "position", pq[1]);
                    ReflectionHelpers.setField(m, "value", (get(ball, "value") + offset) % colours);
                    return pq;
                }
            throw new AssertionError();
        }
    }

    static int get(Object o, String field) {
        return ReflectionHelpers.<Integer>getField(o, field);
    }

    @Test
    public void bothBoardsStartWithThreeBallsEachOnAMarble() {
        setUp();
        for (boolean six : SIX) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putInt(six ? "recordlevel2" : "recordlevel1", 7).commit();
            int max = 0;
            // Fifteen random starts are expected to reach the top colour value on some ball or
            // marble: 4 on the 5x5 board and 6 on the 6x6 board.
            for (int k = 0; k < 15; k++) {
                Board b = new Board(six);
                assertEquals(b.n, ((List<?>) ReflectionHelpers.getField(b.a, "cellViews")).size());
                assertEquals(3, b.balls.size());
                assertEquals(3, b.marbles.size());
                for (Object ball : b.balls) {
                    Object m = Board.at(b.marbles, get(ball, "position"));
                    max = Math.max(max, Math.max(get(m, "value"), get(ball, "value")));
                }
                assertEquals("Record: 7", b.text(R.id.Record));
            }
            assertEquals(six ? 6 : 4, max);
        }
    }

    @Test
    public void matchScoresAndClearsLaterOtherColourMakesANewPair() {
        setUp();
        for (boolean six : SIX) {
            for (int offset = 0; offset < 2; offset++) {
                Board b = new Board(six);
                int[] pq = b.arrangeMove(offset);
                b.tap(pq[0]);
                b.tap(pq[1]);
                assertEquals(pq[1], get(Board.at(b.balls, pq[1]), "position"));
                int score = offset == 0 ? 7 : 0;
                assertEquals(score, get(b.a, "score"));
                if (score > 0) assertEquals(b.a.getString(R.string.score_format, score), b.text(R.id.Score));
                // A match leaves the counts at 3 until the 500 ms delay removes the pair and plays
                // one sound. A miss adds a new pair at once, and nothing is removed later.
                assertEquals(offset == 0 ? 3 : 4, b.balls.size());
                assertEquals(offset == 0 ? 3 : 4, b.marbles.size());
                sounds = 0;
                idle(500);
                assertEquals(offset == 0 ? 2 : 4, b.balls.size());
                assertEquals(offset == 0 ? 2 : 4, b.marbles.size());
                assertEquals(1 - offset, sounds);
                if (offset == 0) Host.assertLastSoundPlayed();
            }
        }
    }

    @Test
    public void tapOnEmptyCellMovesTheSelectedBallWithItsMarbleAndMakesANewPair() {
        setUp();
        for (boolean six : SIX) {
            Board b = new Board(six);
            int p = get(b.balls.get(0), "position"), e = 0;
            while (Board.at(b.balls, e) != null || Board.at(b.marbles, e) != null) e++;
            Object ball = b.balls.get(0), marble = Board.at(b.marbles, p);
            b.tap(p);
            b.tap(e);
            assertEquals(e, get(ball, "position"));
            assertEquals(e, get(marble, "position"));
            assertEquals(4, b.balls.size());
            assertEquals(4, b.marbles.size());
        }
    }

    @Test
    public void aNewBallWhoseMarbleFitsNowhereIsTakenBack() {
        setUp();
        Board b = new Board(false);
        // Both lists are emptied and refilled by hand, so the whole board is known.
        b.balls.clear();
        b.marbles.clear();
        // no ball on cell 1, no marble on cell 12: its ball and the four next to it rule out all five colours
        for (int i = 0; i < b.n; i++) {
            // Cells 7, 11, 13 and 17 surround cell 12 with colours 1 to 4, and cell 12's own ball
            // has colour 0. Each marble is one colour above its ball, mod 5, so no ball starts on
            // a match.
            int colour = i == 7 ? 1 : i == 11 ? 2 : i == 13 ? 3 : i == 17 ? 4 : 0;
            if (i != 1) b.balls.add(new Marble((GameTwo) b.a, i, colour, 1));
            if (i != 12) b.marbles.add(new Slot((GameTwo) b.a, i, (colour + 1) % 5));
        }
        b.tap(0);
        b.tap(1); // onto cell 1's marble, no match: a new ball fits only cell 0
        assertNotNull(Board.at(b.balls, 1));
        assertNull(Board.at(b.balls, 0)); // its marble had no cell
        // Both counts stay at 24, so no new pair was added, and no game-over dialog appeared.
        assertEquals(24, b.balls.size());
        assertEquals(24, b.marbles.size());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(b.a.isFinishing());
    }

    @Test
    public void fullBoardEndsTheGameAndSavesOnlyAHigherScoreAsRecord() {
        setUp();
        android.content.SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        for (boolean six : SIX) {
            String key = six ? "recordlevel2" : "recordlevel1";
            for (int record : new int[] {4, 5}) {
                prefs.edit().putInt(key, record).commit();
                Board b = new Board(six);
                b.balls.clear();
                b.marbles.clear();
                for (int i = 0; i < b.n; i++) {
                    // Ball i gets colour i % colours and marble i gets (i + 1) % colours, which
                    // fills every cell without a match; for example, on 5x5 cell 4 has ball 4 and
                    // marble 0.
                    b.balls.add(six ? new Marble6x6((GameTwo6x6) b.a, i, i % 7, 1) : new Marble((GameTwo) b.a, i, i % 5, 1));
                    b.marbles.add(six ? new Slot6x6((GameTwo6x6) b.a, i, (i + 1) % 7) : new Slot((GameTwo) b.a, i, (i + 1) % 5));
                }
                ReflectionHelpers.setField(b.a, "score", 5);
                sounds = 0;
                b.tap(0);
                // idle(0) runs the tasks already due, so the end dialog is shown before the
                // checks.
                idle(0);
                Dialog d = ShadowDialog.getLatestDialog();
                assertEquals(1, sounds);
                // Only a record of 4 is beaten by the score of 5 and earns the new-record line.
                // Either way 5 ends up stored, because a record of 5 already equals it.
                assertEquals("Score: 5" + (record < 5 ? "\nNew record!" : ""),
                        shadowOf((AlertDialog) d).getMessage().toString());
                assertEquals(5, prefs.getInt(key, 0));
                assertFalse(shadowOf(d).isCancelable());
                ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                idle(0);
                assertTrue(b.a.isFinishing());
            }
        }
    }

    @Test
    public void bannerAndFullScreenAdOnlyWhenAdsAreNotDisabled() {
        setUp();
        for (boolean disabled : SIX) {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.pref_ads_disabled), disabled).commit();
            for (boolean six : SIX) {
                ShadowLog.clear();
                Board b = new Board(six);
                // The 6x6 game is left through its menu button handler and the 5x5 game by a back
                // press. The 5x5 banner is the adView background, which is null when ads are
                // disabled.
                if (six) ((GameTwo6x6) b.a).onClick_menu(null); else {
                    ColorDrawable banner = (ColorDrawable) b.a.findViewById(R.id.adView).getBackground();
                    assertEquals(disabled, banner == null);
                    b.a.onBackPressed();
                }
                assertEquals(disabled ? 0 : 1, ShadowLog.getLogsForTag("InterstitialAd").size());
                assertTrue(b.a.isFinishing());
            }
        }
    }

    @Test
    public void tapsWithoutSelectionOrOntoAFarMarbleChangeNothing() {
        setUp();
        for (boolean six : SIX) {
            Board b = new Board(six);
            int[] pq = b.arrangeMove(1);
            int p = pq[0], f = 0;
            while (Math.abs(f - p) == 1 || Math.abs(f - p) == b.side || Board.at(b.balls, f) != null) f++;
            ReflectionHelpers.setField(Board.at(b.marbles, pq[1]), "position", f);
            // The taps on f and on the now empty q come with no ball selected. Then p is selected,
            // and f is tapped; it holds a marble but is not next to p.
            b.tap(f); // a marble without a ball, nothing selected yet
            b.tap(pq[1]);
            b.tap(p);
            b.tap(f);
            assertNotNull(Board.at(b.balls, p));
            assertEquals(3, b.balls.size());
            assertEquals(3, b.marbles.size());
        }
    }

    @Test
    public void aMoveAfterBallValue399EndsTheGame() {
        setUp();
        for (boolean six : SIX) {
            Board b = new Board(six);
            // Sets the game as if a match had just been made and the next ball were worth 399.
            ReflectionHelpers.setField(b.a, "nextBallPoints", 399);
            ReflectionHelpers.setField(b.a, "matchMade", true);
            int[] pq = b.arrangeMove(1);
            b.tap(pq[0]);
            b.tap(pq[1]);
            idle(0);
            // Three balls after a non-matching move means no new pair was added, and the dialog
            // shows the score still at 0.
            assertEquals(3, b.balls.size());
            assertEquals("Score: 0", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        }
    }
}
