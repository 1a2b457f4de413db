// Stand-in for the support library's android.support.v7.widget.LinearLayoutManager (recyclerview-v7 27.1.x):
// puts every item of the RecyclerView in one column (VERTICAL) or one row (HORIZONTAL); GridLayoutManager
// reuses it with several spans. Reverse layout is not done (the app always passes false).
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.View.MeasureSpec;

import java.util.ArrayList;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    int orientation;

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("invalid orientation:" + orientation);
        }
        this.orientation = orientation;
    }

    int spans() {
        return 1;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return orientation == HORIZONTAL;
    }

    @Override
    public boolean canScrollVertically() {
        return orientation == VERTICAL;
    }

    // The measure spec RecyclerView.LayoutManager.getChildMeasureSpec gives a child.
    static int childMeasureSpec(int parentSize, int parentMode, int padding, int childDimension, boolean canScroll) {
        int size = Math.max(0, parentSize - padding);
        if (childDimension >= 0) {
            return MeasureSpec.makeMeasureSpec(childDimension, MeasureSpec.EXACTLY);
        }
        if (canScroll) {
            if (childDimension == RecyclerView.LayoutParams.MATCH_PARENT && parentMode != MeasureSpec.UNSPECIFIED) {
                return MeasureSpec.makeMeasureSpec(size, parentMode);
            }
            return MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        if (childDimension == RecyclerView.LayoutParams.MATCH_PARENT) {
            return MeasureSpec.makeMeasureSpec(size, parentMode);
        }
        return MeasureSpec.makeMeasureSpec(size, parentMode == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST);
    }

    // Measures every item and gives it its place (in the RecyclerView's content coordinates), rows of spans()
    // items along the scrolling axis; sets the content size (with padding) on the RecyclerView.
    @Override
    void measureItems(RecyclerView rv, int widthSpec, int heightSpec) {
        boolean vertical = orientation == VERTICAL;
        int span = Math.max(1, spans());
        int crossSpec = vertical ? widthSpec : heightSpec;
        int mainSpec = vertical ? heightSpec : widthSpec;
        int crossPadStart = vertical ? rv.getPaddingLeft() : rv.getPaddingTop();
        int crossPad = crossPadStart + (vertical ? rv.getPaddingRight() : rv.getPaddingBottom());
        int mainPadStart = vertical ? rv.getPaddingTop() : rv.getPaddingLeft();
        int mainPad = mainPadStart + (vertical ? rv.getPaddingBottom() : rv.getPaddingRight());
        int crossMode = MeasureSpec.getMode(crossSpec);
        int crossAvail = Math.max(0, MeasureSpec.getSize(crossSpec) - crossPad);
        boolean knownCells = crossMode != MeasureSpec.UNSPECIFIED;
        ArrayList<RecyclerView.ViewHolder> holders = rv.holders;
        int n = holders.size();
        Rect[] insets = new Rect[n];
        int maxCell = 0;
        // Every holder is measured and placed here, whereas the library's LinearLayoutManager lays
        // out only the items that fit the visible area plus a small extra and recycles the rest,
        // so the content size covers all items.
        for (int i = 0; i < n; i++) {
            View v = holders.get(i).itemView;
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) v.getLayoutParams();
            Rect ins = rv.itemDecorInsets(v);
            insets[i] = ins;
            if (v.getVisibility() == View.GONE) {
                continue;
            }
            int crossUsed = vertical ? ins.left + ins.right + lp.leftMargin + lp.rightMargin
                    : ins.top + ins.bottom + lp.topMargin + lp.bottomMargin;
            int mainUsed = vertical ? ins.top + ins.bottom + lp.topMargin + lp.bottomMargin
                    : ins.left + ins.right + lp.leftMargin + lp.rightMargin;
            int cs;
            if (span > 1 && knownCells) {
                int c = i % span;
                cs = childMeasureSpec(border(crossAvail, span, c + 1) - border(crossAvail, span, c), MeasureSpec.EXACTLY,
                        crossUsed, vertical ? lp.width : lp.height, false);
            } else {
                cs = childMeasureSpec(crossAvail, crossMode, crossUsed, vertical ? lp.width : lp.height, false);
            }
            int ms = childMeasureSpec(MeasureSpec.getSize(mainSpec) - mainPad, MeasureSpec.getMode(mainSpec), mainUsed,
                    vertical ? lp.height : lp.width, true);
            v.measure(vertical ? cs : ms, vertical ? ms : cs);
            maxCell = Math.max(maxCell, (vertical ? v.getMeasuredWidth() : v.getMeasuredHeight()) + crossUsed);
        }
        int main = mainPadStart;
        int crossExtent = 0;
        // Rows are stacked from the top padding with no scroll offset applied, so positions are in
        // content coordinates, unlike the library, which places children relative to the current
        // scroll position.
        for (int row = 0; row * span < n; row++) {
            int rowSize = 0;
            for (int c = 0; c < span && row * span + c < n; c++) {
                int i = row * span + c;
                RecyclerView.ViewHolder h = holders.get(i);
                View v = h.itemView;
                if (v.getVisibility() == View.GONE) {
                    continue;
                }
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) v.getLayoutParams();
                Rect ins = insets[i];
                int cellStart = crossPadStart + (knownCells ? border(crossAvail, span, c) : c * maxCell);
                if (vertical) {
                    h.left = cellStart + ins.left + lp.leftMargin;
                    h.top = main + ins.top + lp.topMargin;
                    rowSize = Math.max(rowSize, v.getMeasuredHeight() + ins.top + ins.bottom + lp.topMargin + lp.bottomMargin);
                    crossExtent = Math.max(crossExtent, h.left + v.getMeasuredWidth() + ins.right + lp.rightMargin);
                } else {
                    h.left = main + ins.left + lp.leftMargin;
                    h.top = cellStart + ins.top + lp.topMargin;
                    rowSize = Math.max(rowSize, v.getMeasuredWidth() + ins.left + ins.right + lp.leftMargin + lp.rightMargin);
                    crossExtent = Math.max(crossExtent, h.top + v.getMeasuredHeight() + ins.bottom + lp.bottomMargin);
                }
            }
            main += rowSize;
        }
        int mainSize = main + mainPad - mainPadStart;
        int crossSize = crossExtent + crossPad - crossPadStart;
        if (span > 1 && knownCells) {
            crossSize = Math.max(crossSize, crossAvail + crossPad);
        }
        rv.contentWidth = vertical ? crossSize : mainSize;
        rv.contentHeight = vertical ? mainSize : crossSize;
    }

    // Start of cell c of span cells sharing size (as GridLayoutManager.calculateItemBorders spreads the remainder).
    private static int border(int size, int span, int c) {
        return (int) ((long) size * c / span);
    }

    @Override
    public void scrollToPosition(int position) {
        if (recyclerView != null) {
            recyclerView.scrollToPositionInternal(position);
        }
    }

    public int findFirstVisibleItemPosition() {
        return recyclerView == null ? RecyclerView.NO_POSITION : recyclerView.findVisiblePosition(true);
    }

    public int findLastVisibleItemPosition() {
        return recyclerView == null ? RecyclerView.NO_POSITION : recyclerView.findVisiblePosition(false);
    }
}
