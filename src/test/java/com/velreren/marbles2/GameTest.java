/*
 * Plays game 1 on its board of sixteen cell views. The tests write into Game's board arrays by
 * reflection to set up a match, a win, a full board or a tight placement, then check what Game
 * starts, saves and draws. Each game is opened through the menu's play button after the saved
 * level and purchase flags are written. Delayed redraws are run by idling the main looper, and
 * full-screen ads are counted by log lines tagged InterstitialAd.
 */
package com.velreren.marbles2;

import static com.velreren.marbles2.MenuNavigationTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Job 4: game 1 played by taps on the cells, its saved level and its ads. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * Cell view ids in board order, indexes 0 to 15. match treats them as rows of four, so a cell
     * with cell % 4 == 0 starts a row.
     */
    static final int[] CELLS = {R.id.imageView21, R.id.imageView22, R.id.imageView23, R.id.imageView24,
            R.id.imageView25, R.id.imageView26, R.id.imageView27, R.id.imageView28, R.id.imageView29,
            R.id.imageView30, R.id.imageView31, R.id.imageView32, R.id.imageView33, R.id.imageView34,
            R.id.imageView35, R.id.imageView36};
    /**
     * One view per colour, indexed by colour number. A cleared colour's view is redrawn with
     * ball_sm.
     */
    static final int[] COLOUR_VIEWS = {R.id.imageView14, R.id.imageView15, R.id.imageView16,
            R.id.imageView17, R.id.imageView18, R.id.imageView19, R.id.imageView20};

    @Before
    public void setUp() {
        Host.setUp();
    }

    /** "Continue" in the menu at the saved level (purchases saved after the menu saved the store's). */
    static Game play(int saved, boolean level3Bought, boolean adsOff) throws Exception {
        // The menu is opened before prefs are written, so these values replace whatever the menu
        // stored on start, and Continue reads these values.
        MenuActivity menu = menu();
        prefs(saved, level3Bought, adsOff);
        return open(menu, R.id.play);
    }

    static int res(Drawable drawable) {
        // Returns the resource id a drawable was created from, or 0 when the view has none, so
        // assertions can compare plain ids.
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    static Integer[] field(Game game, String name) {
        // Returns Game's own array, so writes into it change the board that the next tap works on.
        return ReflectionHelpers.getField(game, name);
    }

    static void tap(Game game, int from, int to) {
        game.findViewById(CELLS[from]).performClick();
        game.findViewById(CELLS[to]).performClick();
    }

    /**
     * Puts a tile of the colour on an empty cell and a ball of that colour (without tile) on the
     * empty cell left of it, then moves the ball onto the tile. Returns the tile's cell.
     */
    static int match(Game game, int colour) {
        Integer[] tiles = field(game, "cellBackgrounds"), balls = field(game, "ballImages");
        // Scans up from cell 1, with no upper bound, for an empty cell whose left neighbour is
        // also empty. The check cell % 4 > 0 keeps that neighbour in the same row of four.
        for (int cell = 1; ; cell++) {
            if (cell % 4 > 0 && tiles[cell] == R.drawable.fon_item && tiles[cell - 1] == R.drawable.fon_item
                    && balls[cell] == R.drawable.ball_sm && balls[cell - 1] == R.drawable.ball_sm) {
                // For example, colour 2 puts bigBalls7[2] on the cell and smallBalls7[2] on the
                // empty cell to its left.
                tiles[cell] = BallAssets.bigBalls7[colour];
                balls[cell - 1] = BallAssets.smallBalls7[colour];
                tap(game, cell - 1, cell);
                return cell;
            }
        }
    }

    static String levelText(Game game) {
        return ((TextView) game.findViewById(R.id.textView4)).getText().toString();
    }

    @Test
    public void aBallOnItsOwnColourClearsAndMarksTheColour() throws Exception {
        Game game = play(1, false, false);
        int cell = match(game, 2);
        ImageView view = game.findViewById(CELLS[cell]);
        assertEquals(R.drawable.fon_item, (int) field(game, "cellBackgrounds")[cell]);
        assertEquals(R.drawable.ball_sm, (int) field(game, "ballImages")[cell]);
        // zbojka holds one flag per colour, and only colour 2, the colour just matched, is set.
        assertArrayEquals(new int[] {0, 0, 1, 0, 0}, ReflectionHelpers.getField(game, "zbojka"));
        assertEquals(R.drawable.ball_sm, res(game.findViewById(COLOUR_VIEWS[2]).getBackground()));
        assertEquals(R.drawable.yellow_bl, res(view.getBackground())); // still drawn as played
        // The cleared cell is redrawn after a delay. At 499 ms it still shows the played tile; one
        // more millisecond reaches 500 ms and the cell shows empty.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertEquals(R.drawable.yellow_bl, res(view.getBackground()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1)); // 500 ms later
        assertEquals(R.drawable.fon_item, res(view.getBackground()));
        assertEquals(R.drawable.ball_sm, res(view.getDrawable()));
        assertFalse(game.isFinishing());
    }

    @Test
    public void clearingTheLastColourWinsTheLevelAndSavesTheNext() throws Exception {
        for (int level : new int[] {1, 3}) { // level 3 is the last: it saves nothing higher
            Game game = play(level, true, false);
            int[] cleared = ReflectionHelpers.getField(game, "zbojka");
            // Marks every colour as cleared except the last one, so matching the last colour
            // completes the set and wins the level.
            java.util.Arrays.fill(cleared, 1);
            cleared[cleared.length - 1] = 0;
            match(game, cleared.length - 1);
            Intent next = shadowOf(game).getNextStartedActivity();
            assertEquals(Complete.class.getName(), next.getComponent().getClassName());
            Host.assertLastSoundPlayed();
            assertEquals("yes", next.getStringExtra("game"));
            assertEquals(level, next.getIntExtra("level", 0));
            assertEquals(Math.min(level + 1, 3), savedLevel());
            assertTrue(game.isFinishing());
        }
    }

    @Test
    public void aFullBoardLosesTheLevel() throws Exception {
        Game game = play(2, false, false);
        Integer[] tiles = field(game, "cellBackgrounds"), balls = field(game, "ballImages");
        // Cell k gets tile colour k % 6 and a ball of colour (k + 1) % 6; for example, cell 0 has
        // tile 0 and ball 1. No ball sits on its own colour, and cell 15 is the only empty cell.
        for (int cell = 0; cell < 16; cell++) { // 15 cells full, no ball on its own colour
            tiles[cell] = cell < 15 ? BallAssets.bigBalls6[cell % 6] : R.drawable.fon_item;
            balls[cell] = cell < 15 ? BallAssets.smallBalls6[(cell + 1) % 6] : R.drawable.ball_sm;
        }
        tap(game, 0, 15); // the move leaves cell 0 empty; the new pieces fill it
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(Complete.class.getName(), next.getComponent().getClassName());
        assertEquals("no", next.getStringExtra("game"));
        assertEquals(2, next.getIntExtra("level", 0));
        assertTrue(game.isFinishing());
    }

    @Test
    public void newPiecesMayUseTheClearedCellWhenNoOtherTwoCellsAreFree() throws Exception {
        Game game = play(1, false, true);
        Integer[] tiles = field(game, "cellBackgrounds"), balls = field(game, "ballImages");
        for (int cell = 0; cell < 16; cell++) { // cells 14 and 15 empty, 15 cleared by the last match
            // Cells 0 to 13 all get tile 0 and ball colour 1, so none of them is free. Only cells
            // 14 and 15 stay empty.
            tiles[cell] = cell < 14 ? field(game, "tileBackgrounds")[0] : R.drawable.fon_item;
            balls[cell] = cell < 14 ? field(game, "ballColors")[1] : R.drawable.ball_sm;
        }
        ReflectionHelpers.setField(game, "lastClearedCell", 15);
        // The first 61 nextInt calls return 0, which steers the early draws to cell 0, a cell that
        // is already taken. Later calls fall back to real random values, so the placement can
        // finish.
        ReflectionHelpers.setField(game, "random", new Random() {
            int calls;

            @Override
            public int nextInt(int bound) { // mode 0 misses its 20 tries on cell 0, so mode 1 follows
                return calls++ < 61 ? 0 : super.nextInt(bound);
            }
        });
        // Runs on another thread with a 10-second limit, so a placement that keeps retrying fails
        // with a timeout instead of hanging the test run.
        CompletableFuture.runAsync(game::randomBalls2).get(10, TimeUnit.SECONDS);
        List<Integer> tileList = Arrays.asList(tiles), ballList = Arrays.asList(balls);
        assertEquals(1, Collections.frequency(tileList, R.drawable.fon_item)); // one new tile
        assertEquals(1, Collections.frequency(ballList, R.drawable.ball_sm)); // and one new ball
        // Before the call, cells 14 and 15 held the only empty tiles and balls. One empty tile and
        // one empty ball left at different cells means the new tile and the new ball took
        // different ones of those two cells.
        assertNotEquals(tileList.indexOf(R.drawable.fon_item), ballList.indexOf(R.drawable.ball_sm));
    }

    @Test
    public void theSavedLevelRules() throws Exception {
        for (boolean bought : new boolean[] {false, true}) { // a saved 3 is played only when bought
            Game game = play(3, bought, true);
            // A saved 3 is played as level 2 unless level 3 was bought.
            int level = bought ? 3 : 2;
            assertEquals("Level " + level, levelText(game));
            // Prefs are overwritten after Game has opened, so this check shows that a back press
            // saves the level Game is playing rather than keeping what is stored.
            prefs(1, bought, true); // changed meanwhile: leaving saves the level played
            game.onBackPressed();
            assertTrue(game.isFinishing());
            assertEquals(level, savedLevel());
        }
        // from the level picker: the saved level changes only with lev_bool
        for (boolean lev : new boolean[] {false, true}) {
            // Level 2 is saved before each pick of level 1. Only with lev_bool true does leaving
            // save the picked 1.
            prefs(2, false, true);
            Intent picked = new Intent(app(), Game.class).putExtra("set_level_bool", true)
                    .putExtra("new_level", 1).putExtra("lev_bool", lev);
            Game game = build(Game.class, picked);
            assertEquals("Level 1", levelText(game));
            game.onBackPressed();
            assertEquals(lev ? 1 : 2, savedLevel());
        }
    }

    @Test
    public void bannerOnLevelsOneAndTwoAndAFullScreenAdOnLeavingUnlessAdsAreOff() throws Exception {
        for (int level = 1; level <= 4; level++) { // 4: level 1 with the ads off
            boolean adsOff = level == 4;
            Game game = play(adsOff ? 1 : level, true, adsOff);
            // The banner counts as shown when adView has a background. That holds for levels 1 and
            // 2 only, and never on pass 4, because 4 < 3 is false.
            assertEquals(level < 3, game.findViewById(R.id.adView).getBackground() != null);
            int shown = ShadowLog.getLogsForTag("InterstitialAd").size();
            game.onBackPressed();
            // Leaving logs one more InterstitialAd line, except when ads are off.
            assertEquals(adsOff ? shown : shown + 1, ShadowLog.getLogsForTag("InterstitialAd").size());
        }
    }
}
