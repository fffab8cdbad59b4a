package android.support.v4.app;

import android.app.FragmentManager;
import android.os.Bundle;

/**
 * Stand-in for the support library's dialog fragment: g, b and a hand on to the platform's
 * DialogFragment (arguments, cancelable, show).
 */
public class DialogFragment extends android.app.DialogFragment {
    public void g(Bundle arguments) {
        setArguments(arguments);
    }

    public void b(boolean cancelable) {
        setCancelable(cancelable);
    }

    public void a(FragmentManager manager, String tag) {
        show(manager, tag);
    }
}
