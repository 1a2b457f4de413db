// Stand-in for the support design library's android.support.design.widget.FloatingActionButton (design 27.1.x):
// an ImageButton drawn as a 56dp circle in the accent colour (setBackgroundTintList recolours it, through the
// framework's background tint) with its icon centred.
package android.support.design.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {
    private final int size;

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        // The size is always 56dp here. The library's button reads the fabSize attribute, where
        // mini gives 40dp.
        size = (int) (56 * density);
        setBackground(new ShapeDrawable(new OvalShape()));
        if (getBackgroundTintList() == null) {
            TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorAccent});
            setBackgroundTintList(a.getColorStateList(0));
            a.recycle();
        }
        setScaleType(ScaleType.CENTER);
        setPadding(0, 0, 0, 0);
        if (getElevation() == 0f) {
            setElevation(6 * density);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int d = Math.min(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
        setMeasuredDimension(d, d);
    }
}
