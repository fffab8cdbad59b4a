/*
 * Checks the level-complete screen row by row. Each row sets the saved level, builds Complete from
 * an intent carrying the game result and the level, then checks the text and image shown and which
 * activity OK starts. When OK opens Game, that Game is built as well to check the level it shows.
 */
package com.velreren.marbles2;

import static com.velreren.marbles2.MenuNavigationTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 5: the level-complete screen and where its OK goes. */
@RunWith(RobolectricTestRunner.class)
public class CompleteTest {

    @Test
    public void showsTheResultAndOkGoesOn() throws Exception {
        // A loss sends the player back to Game at the same saved level. A win on level 3 leads
        // back to the menu instead of to Game.
        Object[][] table = { // game, level, text, image, OK opens, saved level (as Game left it)
                {"yes", 1, R.string.complete, R.drawable.level1, Game.class, 2},
                {"no", 2, R.string.game_over, R.drawable.level2, Game.class, 2},
                {"yes", 3, R.string.complete, R.drawable.level3, MenuActivity.class, 3}};
        Host.setUp();
        for (Object[] row : table) {
            prefs((Integer) row[5], true, false);
            Complete complete = build(Complete.class, new Intent(app(), Complete.class)
                    .putExtra("game", (String) row[0]).putExtra("level", (Integer) row[1]));
            TextView text = complete.findViewById(R.id.textView2);
            assertEquals(app().getText((Integer) row[2]).toString(), text.getText().toString());
            assertEquals(row[3], GameTest.res(complete.findViewById(R.id.imageView37).getBackground()));
            ((ViewGroup) text.getParent()).getChildAt(2).performClick(); // OK
            Intent next = shadowOf(complete).getNextStartedActivity();
            assertEquals(((Class<?>) row[4]).getName(), next.getComponent().getClassName());
            assertTrue(complete.isFinishing());
            if (row[4] == Game.class) { // the next level after a win, the same after a loss
                assertEquals("Level 2", GameTest.levelText(build(Game.class, next)));
            }
        }
    }
}
