package android.support.v7.a;

import android.app.Activity;
import android.app.FragmentManager;

/**
 * Stand-in for the support library's compat activity: a plain Activity whose f() hands on the
 * platform's fragment manager.
 */
public class u extends Activity {
    public FragmentManager f() {
        return getFragmentManager();
    }
}
