// Stand-in for Zoomage (com.jsibbold:zoomage:1.2.0, jsibbold/zoomage): an ImageView that pinch-zooms (1x to 8x) and snaps back to 1x when zoomed out below it.
package com.jsibbold.zoomage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class ZoomageView extends ImageView {
    private static final float MAX_SCALE = 8f;
    private ScaleGestureDetector detector;

    public ZoomageView(Context context) {
        this(context, null);
    }

    public ZoomageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                // The whole view is scaled, not an image matrix as Zoomage uses, and there is no
                // panning or double-tap zoom.
                float scale = Math.max(0.5f, Math.min(MAX_SCALE, getScaleX() * d.getScaleFactor()));
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && getScaleX() < 1f) {
            setScaleX(1f);
            setScaleY(1f);
        }
        return true;
    }
}
