// Stand-in for the support library's android.support.v4.app.FragmentStatePagerAdapter (support-fragment 27.1.x):
// a shell with the members its one subclass (TabPagerAdapter, which the app never creates) needs to compile.
package android.support.v4.app;

import android.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.View;

public abstract class FragmentStatePagerAdapter extends PagerAdapter {

    public FragmentStatePagerAdapter(FragmentManager fm) {
    }

    public abstract Fragment getItem(int position);

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((android.app.Fragment) object).getView() == view;
    }
}
