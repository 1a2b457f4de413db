// Stand-in for the support library's android.support.v4.app.FragmentActivity (support-fragment 27.1.x):
// the framework activity, whose own fragment manager serves as the "support" one.
package android.support.v4.app;

import android.app.Activity;
import android.app.FragmentManager;

public class FragmentActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        return getFragmentManager();
    }
}
