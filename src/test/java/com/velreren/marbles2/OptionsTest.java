/*
 * Checks game 1's options screen, reaching it from the menu as a user would through the helpers
 * imported from MenuNavigationTest. One test flips the music toggle and reopens the screen to see
 * its saved state; the other runs a table of saved level, purchase and button, and checks whether
 * the level picker starts a Game and with which extras.
 */
package com.velreren.marbles2;

import static com.velreren.marbles2.MenuNavigationTest.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.velreren.marbles2.util.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 6: options of game 1, the music toggle and the level picker. */
@RunWith(RobolectricTestRunner.class)
public class OptionsTest {
    private MenuActivity menu;

    @Before
    public void setUp() {
        Host.setUp();
        // Built once per test and reused: every screen is opened from this menu.
        menu = menu();
    }

    @Test
    public void theMusicToggleIsSavedAndReadBack() throws Exception {
        Options options = open(menu, R.id.options);
        assertEquals(R.drawable.checked, GameTest.res(options.findViewById(R.id.imageView13).getBackground()));
        // The screen opens checked, so the first tap turns music off and the second turns it back
        // on.
        for (boolean on : new boolean[] {false, true}) {
            assertTrue(options.findViewById(R.id.imageView13).performClick());
            // The default is the opposite of the expected value, so a missing key fails.
            assertEquals(on, PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("music", !on));
            assertEquals(on, PrefsUtils.isMusicOn(app()));
            // Reopened from the menu so the icon shows what the new screen reads back.
            options = open(menu, R.id.options);
            assertEquals(on ? R.drawable.checked : R.drawable.unchecked,
                    GameTest.res(options.findViewById(R.id.imageView13).getBackground()));
        }
    }

    @Test
    public void thePickerOpensOnlyUnlockedLevels() throws Exception {
        // A null lev_bool means the extra must be absent; with level 3 saved and bought, for
        // example, button three opens level 3 with lev_bool false.
        Object[][] table = { // saved level, level 3 bought, button, level opened (0: none), lev_bool
                {1, false, R.id.one, 1, true},
                {1, false, R.id.two, 0, null},
                {2, false, R.id.one, 1, null},
                {2, false, R.id.two, 2, true},
                {2, false, R.id.three, 0, null},
                {3, false, R.id.two, 2, true},
                {3, false, R.id.three, 0, null},
                {1, true, R.id.three, 3, null},
                {3, true, R.id.three, 3, false}};
        for (Object[] row : table) {
            // Ads are turned off in every row, so only the level and the purchase vary.
            prefs((Integer) row[0], (Boolean) row[1], true);
            Options options = open(menu, R.id.options);
            Intent next = tap(options, (Integer) row[2]);
            int level = (Integer) row[3];
            // The picker finishes only when it starts a game; a locked level leaves it open with
            // no intent.
            assertEquals(level > 0, options.isFinishing());
            if (level == 0) {
                assertNull(next);
                continue;
            }
            assertEquals(Game.class.getName(), next.getComponent().getClassName());
            assertEquals(level, next.getIntExtra("new_level", 0));
            assertTrue(next.getBooleanExtra("set_level_bool", false));
            // get() gives null for an absent extra, which matches the null rows.
            assertEquals(row[4], next.getExtras().get("lev_bool"));
            assertEquals("Level " + level, GameTest.levelText(build(Game.class, next)));
        }
    }
}
