// Stand-in for the support library's android.support.v4.app.FragmentPagerAdapter (support-fragment 27.1.x).
// Same logic as the real one, on the framework FragmentManager it is given (an activity's or a child manager):
// each page's fragment is added to (or re-attached in) the pager container, pages that leave are detached.
// The transaction and primary-item handling it shares with FragmentStatePagerAdapter is in FragmentPagerAdapterBase.
package android.support.v4.app;

import android.app.FragmentManager;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter extends FragmentPagerAdapterBase {

    public FragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String name = "android:switcher:" + container.getId() + ":" + position;
        android.app.Fragment fragment = fragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            transaction().attach(fragment);
        } else {
            fragment = getItem(position);
            transaction().add(container.getId(), fragment, name);
        }
        if (fragment != currentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        transaction().detach((android.app.Fragment) object);
    }
}
