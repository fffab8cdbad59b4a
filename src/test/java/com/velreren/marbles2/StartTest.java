/*
 * Starts the app as the launcher would, from the launch intent the manifest declares, then taps
 * start and builds the menu the click opens. Between steps print() writes each visible screen's
 * tree to standard output, naming views that have app ids and quoting the text of any TextView, so
 * a run shows what each screen displays.
 */
package com.velreren.marbles2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: launches Main as the launcher does, shows it, taps it and shows the menu. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void mainOpensTheMenuOnItsClick() throws Exception {
        Host.setUp();
        // The package manager resolves the launcher activity from the manifest; if none is
        // declared this gives null and the next line fails.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.velreren.marbles2");
        // The activity class is loaded by its name, so the test follows whichever activity the
        // manifest marks as the launcher.
        Activity main = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        print(main);

        main.findViewById(R.id.start).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
        Activity menu = Robolectric.buildActivity(MenuActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        print(menu);
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        // Starts from the content view, which leaves out the window decor.
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content));
    }

    private static void print(View view) {
        // A hidden view is skipped together with its whole subtree.
        if (!view.isShown()) {
            return;
        }
        // App resource ids have 0x7f in their top byte; an id that was never set is -1, whose top
        // byte is 0xff, so it counts as unnamed.
        boolean named = view.getId() >>> 24 == 0x7f;
        if (named || view instanceof TextView) {
            // An unnamed TextView prints as "-" followed by its class and its quoted text.
            System.out.println((named ? view.getResources().getResourceEntryName(view.getId()) : "-") + " "
                    + view.getClass().getSimpleName()
                    + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
