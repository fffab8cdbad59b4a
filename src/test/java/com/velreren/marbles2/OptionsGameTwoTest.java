/*
 * Runs the game-2 options screen once for each value of GameTwoTest.SIX, and after both toggles
 * are tapped expects each setting to equal that value. Preferences carry over between passes
 * because setup runs once, so the expected state depends on the order of SIX. Each pass then
 * builds a board for both values of six and checks the ball font size and whether a move plays a
 * sound.
 */
package com.velreren.marbles2;

import static org.junit.Assert.assertEquals;

import android.graphics.Paint;
import android.preference.PreferenceManager;
import com.velreren.marbles2.util.PrefsUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The options of game 2: two toggles saved, read back by the next options screen and by both games. */
@RunWith(RobolectricTestRunner.class)
public class OptionsGameTwoTest {

    @Test
    public void togglesAreSavedReadBackAndReadByBothBoards() {
        GameTwoTest.setUp();
        for (boolean on : GameTwoTest.SIX) {
            OptionsGameTwo o = Robolectric.buildActivity(OptionsGameTwo.class).setup().get();
            o.findViewById(R.id.imageView13).performClick();
            o.findViewById(R.id.imageView40).performClick();
            assertEquals(on, PrefsUtils.isMusicOnGame2(o));
            // The default is the opposite of the expected value, so a key that was never saved
            // fails.
            assertEquals(on, PreferenceManager.getDefaultSharedPreferences(o).getBoolean("three_digit_numbers", !on));
            for (boolean six : GameTwoTest.SIX) {
                GameTwoTest.Board b = new GameTwoTest.Board(six);
                // Three-digit numbers on selects the small ball font and off the large one; the
                // field is read by reflection with zero tolerance.
                assertEquals(o.getResources().getDimension(on ? R.dimen.ball_font_size_small : R.dimen.ball_font_size_large),
                        ReflectionHelpers.<Paint>getField(b.a, "textPaint").getTextSize(), 0);
                int[] pq = b.arrangeMove(0);
                b.tap(pq[0]);
                b.tap(pq[1]);
                // The counter is cleared after both taps, so only sounds played during the next
                // 500 ms are counted.
                GameTwoTest.sounds = 0;
                GameTwoTest.idle(500);
                assertEquals(on ? 1 : 0, GameTwoTest.sounds);
            }
        }
    }
}
