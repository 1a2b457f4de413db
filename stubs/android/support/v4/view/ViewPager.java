// Stand-in for the support library's android.support.v4.view.ViewPager (support-core-ui 27.1.x).
// A small real container: it asks its PagerAdapter for the current page and its neighbours (offscreen limit 1),
// lays the current page out full size (the others beside it, off screen), changes page on setCurrentItem and on a
// horizontal swipe, and reports to its page change listeners.
// No scroll animation: a page change is immediate.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ViewPager extends ViewGroup {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public interface OnAdapterChangeListener {
        void onAdapterChanged(ViewPager viewPager, PagerAdapter oldAdapter, PagerAdapter newAdapter);
    }

    static class ItemInfo {
        Object object;
        int position;
    }

    private static final int OFFSCREEN_PAGES = 1;

    private final ArrayList<ItemInfo> items = new ArrayList<>();
    private final List<OnPageChangeListener> pageChangeListeners = new ArrayList<>();
    private final List<OnAdapterChangeListener> adapterChangeListeners = new ArrayList<>();
    private PagerAdapter adapter;
    private int curItem;
    private boolean firstLayout = true;
    private boolean populating;
    private final int touchSlop;
    private final int flingDistance;
    private float downX;
    private float downY;
    private boolean dragging;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();
        flingDistance = (int) (25 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * notifyDataSetChanged never reaches this pager, because no observer is registered with the
     * adapter. The library ViewPager watches its adapter and repopulates.
     */
    public void setAdapter(PagerAdapter newAdapter) {
        PagerAdapter oldAdapter = adapter;
        if (oldAdapter != null) {
            oldAdapter.startUpdate(this);
            for (ItemInfo ii : items) {
                oldAdapter.destroyItem(this, ii.position, ii.object);
            }
            oldAdapter.finishUpdate(this);
            items.clear();
            removeAllViews();
            curItem = 0;
        }
        adapter = newAdapter;
        if (newAdapter != null) {
            if (!firstLayout) {
                populate();
            }
            requestLayout();
        }
        for (OnAdapterChangeListener l : new ArrayList<>(adapterChangeListeners)) {
            l.onAdapterChanged(this, oldAdapter, newAdapter);
        }
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public void addOnAdapterChangeListener(OnAdapterChangeListener listener) {
        adapterChangeListeners.add(listener);
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        pageChangeListeners.add(listener);
    }

    public void setCurrentItem(int item) {
        setCurrentItemInternal(item, false);
    }

    public int getCurrentItem() {
        return curItem;
    }

    private void setCurrentItemInternal(int item, boolean always) {
        if (adapter == null || adapter.getCount() <= 0) {
            return;
        }
        if (!always && curItem == item && items.size() != 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        boolean selected = curItem != item;
        curItem = item;
        if (!firstLayout) {
            populate();
        }
        if (selected) {
            for (OnPageChangeListener l : listeners()) {
                l.onPageSelected(item);
            }
        }
        if (!firstLayout) {
            dispatchPageScrolled(item);
        }
        requestLayout();
        invalidate();
    }

    private List<OnPageChangeListener> listeners() {
        return new ArrayList<>(pageChangeListeners);
    }

    /**
     * The offset is always 0 and is reported only once a page has settled. The library also
     * reports fractional offsets on every frame of a drag or scroll.
     */
    private void dispatchPageScrolled(int position) {
        for (OnPageChangeListener l : listeners()) {
            l.onPageScrolled(position, 0f, 0);
        }
    }

    /**
     * This fires even when the state has not changed. The library notifies only on an actual
     * change.
     */
    private void setScrollState(int state) {
        for (OnPageChangeListener l : listeners()) {
            l.onPageScrollStateChanged(state);
        }
    }

    private ItemInfo infoForPosition(int position) {
        for (ItemInfo ii : items) {
            if (ii.position == position) {
                return ii;
            }
        }
        return null;
    }

    private ItemInfo infoForChild(View child) {
        for (ItemInfo ii : items) {
            if (adapter.isViewFromObject(child, ii.object)) {
                return ii;
            }
        }
        return null;
    }

    private void addNewItem(int position) {
        ItemInfo ii = new ItemInfo();
        ii.position = position;
        ii.object = adapter.instantiateItem(this, position);
        items.add(ii);
    }

    // Instantiates the current page, then its neighbours to the left and right, and destroys pages out of range.
    void populate() {
        if (adapter == null || populating || getWindowToken() == null) {
            return;
        }
        populating = true;
        try {
            int count = adapter.getCount();
            adapter.startUpdate(this);
            if (count > 0) {
                int start = Math.max(0, curItem - OFFSCREEN_PAGES);
                int end = Math.min(count - 1, curItem + OFFSCREEN_PAGES);
                for (int i = items.size() - 1; i >= 0; i--) {
                    ItemInfo ii = items.get(i);
                    if (ii.position < start || ii.position > end) {
                        items.remove(i);
                        adapter.destroyItem(this, ii.position, ii.object);
                    }
                }
                if (infoForPosition(curItem) == null) {
                    addNewItem(curItem);
                }
                for (int p = curItem - 1; p >= start; p--) {
                    if (infoForPosition(p) == null) {
                        addNewItem(p);
                    }
                }
                for (int p = curItem + 1; p <= end; p++) {
                    if (infoForPosition(p) == null) {
                        addNewItem(p);
                    }
                }
                Collections.sort(items, (a, b) -> a.position - b.position);
                ItemInfo cur = infoForPosition(curItem);
                adapter.setPrimaryItem(this, curItem, cur != null ? cur.object : null);
            }
            adapter.finishUpdate(this);
        } finally {
            populating = false;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        firstLayout = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int width = Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight());
        int height = Math.max(0, getMeasuredHeight() - getPaddingTop() - getPaddingBottom());
        populate();
        int ws = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int hs = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(ws, hs);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ItemInfo ii = adapter == null ? null : infoForChild(child);
            if (child.getVisibility() == GONE || ii == null) {
                continue;
            }
            // Pages are placed relative to the current page, and the pager's scrollX stays 0. The
            // library lays each page at its position times the width and scrolls itself, so its
            // getScrollX equals curItem times the width.
            int left = getPaddingLeft() + (ii.position - curItem) * width;
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
        if (firstLayout) {
            firstLayout = false;
            if (adapter != null && adapter.getCount() > 0) {
                dispatchPageScrolled(curItem);
            }
        }
    }

    private boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            int scrollX = v.getScrollX();
            int scrollY = v.getScrollY();
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                if (x + scrollX >= child.getLeft() && x + scrollX < child.getRight()
                        && y + scrollY >= child.getTop() && y + scrollY < child.getBottom()
                        && canScroll(child, true, dx, x + scrollX - child.getLeft(), y + scrollY - child.getTop())) {
                    return true;
                }
            }
        }
        return checkV && v.canScrollHorizontally(-dx);
    }

    private void checkStartDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)
                && !canScroll(this, false, (int) dx, (int) ev.getX(), (int) ev.getY())) {
            // The page does not follow the finger during the drag. The library moves it on every
            // move event.
            dragging = true;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            setScrollState(SCROLL_STATE_DRAGGING);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev, false) && dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return track(ev, true);
    }

    // What both touch handlers do; a drag longer than flingDistance that ends in onTouchEvent (turnPage) changes page.
    private boolean track(MotionEvent ev, boolean turnPage) {
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                checkStartDrag(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    float dx = ev.getX() - downX;
                    // Only the drag distance decides the page turn. The library also weighs fling
                    // velocity and, for slow drags, how much of a page was dragged.
                    if (turnPage && ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dx) > flingDistance) {
                        setScrollState(SCROLL_STATE_SETTLING);
                        setCurrentItem(dx < 0 ? curItem + 1 : curItem - 1);
                    }
                    setScrollState(SCROLL_STATE_IDLE);
                }
                break;
            default:
                break;
        }
        return true;
    }
}
