package android.support.v4.app;

/**
 * Stand-in for the support library's dialog fragment: the platform's DialogFragment, whose
 * setArguments, setCancelable and show it hands on.
 */
public class DialogFragment extends android.app.DialogFragment {
}
