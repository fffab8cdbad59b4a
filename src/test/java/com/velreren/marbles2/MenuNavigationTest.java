/*
 * Drives the menu under Robolectric: a test builds MenuActivity, taps a button, takes the intent
 * the shadow recorded and builds the activity it names, so each screen opens as on a device. Saved
 * state goes through the default SharedPreferences, which prefs() writes and savedLevel() reads,
 * after Host.setUp() has run before each test. OptionsTest imports these static helpers, so a
 * change to their signatures reaches that file too.
 */
package com.velreren.marbles2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 2 (back), 3 and 10: the menu's buttons open their screens; Rules shows the game's text. */
@RunWith(RobolectricTestRunner.class)
public class MenuNavigationTest {

    @Before
    public void setUp() {
        Host.setUp();
    }

    static void idle() {
        // Runs the tasks queued on the main looper, so work an activity posts while starting is
        // done before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static void prefs(int level, boolean level3Bought, boolean adsOff) {
        // The level key is a literal while both flags take their keys from string resources;
        // commit() ends the write before it returns, so the next activity built reads these
        // values.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("level", level)
                .putBoolean(app().getString(R.string.pref_level3_bought), level3Bought)
                .putBoolean(app().getString(R.string.pref_ads_disabled), adsOff).commit();
    }

    static int savedLevel() {
        // Gives 0 when no level has been saved.
        return PreferenceManager.getDefaultSharedPreferences(app()).getInt("level", 0);
    }

    static <T extends Activity> T build(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible before
        // the looper is idled.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static MenuActivity menu() {
        return build(MenuActivity.class, new Intent(app(), MenuActivity.class));
    }

    /** Taps the view and returns the intent the activity started (null if none). */
    static Intent tap(Activity activity, int viewId) {
        // performClick() returns false when the view has no click listener, so a button that does
        // nothing fails here.
        assertTrue(activity.findViewById(viewId).performClick());
        // The shadow hands back the next intent the activity started and drops it from its queue,
        // so two taps in a row each see their own intent.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Taps the view and builds the screen it opens, as the app does. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Activity activity, int viewId) throws Exception {
        Intent next = tap(activity, viewId);
        assertNotNull(next);
        // The class is loaded from the component name and built with the same intent, so its
        // extras reach it; a caller whose T does not match gets a ClassCastException.
        return build((Class<T>) Class.forName(next.getComponent().getClassName()), next);
    }

    @Test
    public void eachButtonOpensItsScreenWithItsExtras() throws Exception {
        // A null extra means the screen must be started with no extras at all.
        Object[][] table = { // button, screen, extra, value
                {R.id.new_game, Game.class, null, null},
                {R.id.play, Game.class, null, null},
                {R.id.options, Options.class, null, null},
                {R.id.rules, Rules.class, null, null},
                {R.id.new2, GameTwo.class, "level_layout", R.layout.gametwo},
                {R.id.options2, OptionsGameTwo.class, null, null},
                {R.id.rules2, Rules.class, "rules", 2}};
        MenuActivity menu = menu();
        for (Object[] row : table) {
            // Reset on each row because the Game rows write the saved level: New game sets it to
            // 1.
            prefs(2, false, false);
            Activity screen = open(menu, (Integer) row[0]);
            assertEquals(row[1], screen.getClass());
            Intent intent = screen.getIntent();
            // Counts the extras, which must be 0 or exactly 1; the rules2 row, for example, needs
            // one extra, "rules" = 2.
            assertEquals(row[2] == null ? 0 : 1, intent.getExtras() == null ? 0 : intent.getExtras().size());
            if (row[2] != null) {
                assertEquals(row[3], intent.getExtras().get((String) row[2]));
            }
            if (screen instanceof Game) { // New game resets the saved 2 to level 1, Continue plays it
                // With 2 saved, new_game gives level 1 and play keeps level 2, which the title and
                // the saved value must both show.
                int level = (Integer) row[0] == R.id.new_game ? 1 : 2;
                assertEquals("Level " + level, GameTest.levelText((Game) screen));
                assertEquals(level, savedLevel());
            }
        }
    }

    @Test
    public void rulesShowTheTextOfTheGameTheyWereOpenedFor() throws Exception {
        MenuActivity menu = menu();
        Rules one = open(menu, R.id.rules);
        // Both open from the same menu; each tap takes its own intent from the shadow's queue.
        Rules two = open(menu, R.id.rules2);
        assertEquals(app().getText(R.string.rules).toString(),
                ((TextView) one.findViewById(R.id.textView)).getText().toString());
        assertEquals(app().getText(R.string.rules2).toString(),
                ((TextView) two.findViewById(R.id.textView)).getText().toString());
    }

    @Test
    public void backTwiceWithinASecondLeavesTheMenu() {
        MenuActivity menu = menu();
        menu.onBackPressed();
        // The first back press leaves the menu open.
        assertFalse(menu.isFinishing());
        menu.onBackPressed(); // the app reads the wall clock: this follows within milliseconds
        assertTrue(menu.isFinishing());
    }
}
