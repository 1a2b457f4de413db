// Stand-in for the support library's android.support.v4.app.Fragment (support-fragment 27.1.x).
// Built on the framework fragment, which does the real work (lifecycle calls, views in their containers,
// child fragment managers, startActivityForResult/onActivityResult); adds the support-only requireView/requireContext.
package android.support.v4.app;

import android.content.Context;
import android.view.View;

/**
 * The real support Fragment does not extend android.app.Fragment.
 */
public class Fragment extends android.app.Fragment {

    public Fragment() {
    }

    public final Context requireContext() {
        Context context = getContext();
        if (context == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        }
        return context;
    }

    public final View requireView() {
        View view = getView();
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " did not return a View from"
                    + " onCreateView() or this was called before onCreateView().");
        }
        return view;
    }
}
