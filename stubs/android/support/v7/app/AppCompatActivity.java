package android.support.v7.app;

import android.app.Activity;
import android.app.FragmentManager;

/**
 * Stand-in for the support library's compat activity: a plain Activity whose
 * getSupportFragmentManager() hands on the platform's fragment manager.
 */
public class AppCompatActivity extends Activity {
    /**
     * The real activity gives the support library's manager.
     */
    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }
}
