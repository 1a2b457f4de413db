// Stand-in for the support library's android.support.v4.app.FragmentStatePagerAdapter (support-fragment 27.1.x).
// Same logic as the real one, on the framework FragmentManager it is given: each page's fragment is added to the
// pager container; a page that leaves is removed and its saved state given back when the page returns.
// The transaction and primary-item handling it shares with FragmentPagerAdapter is in FragmentPagerAdapterBase.
package android.support.v4.app;

import android.app.FragmentManager;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class FragmentStatePagerAdapter extends FragmentPagerAdapterBase {
    private final ArrayList<android.app.Fragment.SavedState> savedState = new ArrayList<>();
    private final ArrayList<android.app.Fragment> fragments = new ArrayList<>();

    public FragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (fragments.size() > position) {
            android.app.Fragment f = fragments.get(position);
            if (f != null) {
                return f;
            }
        }
        Fragment fragment = getItem(position);
        if (savedState.size() > position) {
            android.app.Fragment.SavedState fss = savedState.get(position);
            if (fss != null) {
                fragment.setInitialSavedState(fss);
            }
        }
        while (fragments.size() <= position) {
            fragments.add(null);
        }
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        fragments.set(position, fragment);
        transaction().add(container.getId(), fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        android.app.Fragment fragment = (android.app.Fragment) object;
        while (savedState.size() <= position) {
            savedState.add(null);
        }
        savedState.set(position, fragment.isAdded() ? fragmentManager.saveFragmentInstanceState(fragment) : null);
        if (fragments.size() > position) {
            fragments.set(position, null);
        }
        transaction().remove(fragment);
    }
}
