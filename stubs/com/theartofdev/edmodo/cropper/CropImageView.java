// Stand-in for Android-Image-Cropper (com.theartofdev.edmodo:android-image-cropper:2.7.0, ArthurHub/Android-Image-Cropper): an ImageView with a crop window (whole image at first; drag inside to move it, drag a corner to resize) that crops its bitmap.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Extends ImageView directly, and its Guidelines enum lacks the library's OFF value, so guidelines
 * can be hidden only until a touch. The library's view is a FrameLayout that holds an image view
 * and a separate crop overlay.
 */
public class CropImageView extends ImageView {
    public enum Guidelines { ON_TOUCH, ON }

    private static final int NONE = 0, MOVE = 1, TOP_LEFT = 2, TOP_RIGHT = 3, BOTTOM_LEFT = 4, BOTTOM_RIGHT = 5;

    private Bitmap bitmap;
    private final RectF cropRect = new RectF(); // in bitmap pixels
    private Guidelines guidelines = Guidelines.ON_TOUCH;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dimPaint = new Paint();
    private int dragMode = NONE;
    private float lastX, lastY;

    public CropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        float density = getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2 * density);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setColor(0xAAFFFFFF);
        guidePaint.setStrokeWidth(density);
        dimPaint.setColor(0x99000000);
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        // The crop window starts as the whole bitmap, whereas the library by default insets its
        // first window from the image edges.
        if (bm != null) cropRect.set(0, 0, bm.getWidth(), bm.getHeight());
        else cropRect.setEmpty();
        invalidate();
    }

    public Bitmap getCroppedImage() {
        if (bitmap == null) return null;
        int left = Math.max(0, Math.round(cropRect.left));
        int top = Math.max(0, Math.round(cropRect.top));
        int right = Math.min(bitmap.getWidth(), Math.max(left + 1, Math.round(cropRect.right)));
        int bottom = Math.min(bitmap.getHeight(), Math.max(top + 1, Math.round(cropRect.bottom)));
        return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
    }

    private Matrix toView() {
        Matrix m = new Matrix(getImageMatrix());
        m.postTranslate(getPaddingLeft(), getPaddingTop());
        return m;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) return;
        RectF r = new RectF(cropRect);
        toView().mapRect(r);
        int w = getWidth(), h = getHeight();
        canvas.drawRect(0, 0, w, r.top, dimPaint);
        canvas.drawRect(0, r.bottom, w, h, dimPaint);
        canvas.drawRect(0, r.top, r.left, r.bottom, dimPaint);
        canvas.drawRect(r.right, r.top, w, r.bottom, dimPaint);
        canvas.drawRect(r, borderPaint);
        if (guidelines == Guidelines.ON || (guidelines == Guidelines.ON_TOUCH && dragMode != NONE)) {
            for (int i = 1; i < 3; i++) {
                float x = r.left + r.width() * i / 3f;
                float y = r.top + r.height() * i / 3f;
                canvas.drawLine(x, r.top, x, r.bottom, guidePaint);
                canvas.drawLine(r.left, y, r.right, y, guidePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return super.onTouchEvent(event);
        Matrix inverse = new Matrix();
        toView().invert(inverse);
        float[] p = {event.getX(), event.getY()};
        inverse.mapPoints(p);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragMode = pick(event.getX(), event.getY());
                lastX = p[0];
                lastY = p[1];
                invalidate();
                return dragMode != NONE;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == NONE) return false;
                drag(p[0] - lastX, p[1] - lastY);
                lastX = p[0];
                lastY = p[1];
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragMode = NONE;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    /**
     * Only the four corners and the inside can be grabbed; the library also resizes the window by
     * dragging an edge and can keep a fixed aspect ratio.
     */
    private int pick(float x, float y) {
        RectF r = new RectF(cropRect);
        toView().mapRect(r);
        float reach = 24 * getResources().getDisplayMetrics().density;
        if (near(x, y, r.left, r.top, reach)) return TOP_LEFT;
        if (near(x, y, r.right, r.top, reach)) return TOP_RIGHT;
        if (near(x, y, r.left, r.bottom, reach)) return BOTTOM_LEFT;
        if (near(x, y, r.right, r.bottom, reach)) return BOTTOM_RIGHT;
        return r.contains(x, y) ? MOVE : NONE;
    }

    private static boolean near(float x, float y, float cx, float cy, float reach) {
        return Math.abs(x - cx) <= reach && Math.abs(y - cy) <= reach;
    }

    private void drag(float dx, float dy) {
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        float min = Math.max(1f, Math.min(w, h) / 10f);
        RectF r = cropRect;
        switch (dragMode) {
            case MOVE:
                dx = Math.max(-r.left, Math.min(w - r.right, dx));
                dy = Math.max(-r.top, Math.min(h - r.bottom, dy));
                r.offset(dx, dy);
                break;
            case TOP_LEFT:
                r.left = Math.max(0, Math.min(r.right - min, r.left + dx));
                r.top = Math.max(0, Math.min(r.bottom - min, r.top + dy));
                break;
            case TOP_RIGHT:
                r.right = Math.min(w, Math.max(r.left + min, r.right + dx));
                r.top = Math.max(0, Math.min(r.bottom - min, r.top + dy));
                break;
            case BOTTOM_LEFT:
                r.left = Math.max(0, Math.min(r.right - min, r.left + dx));
                r.bottom = Math.min(h, Math.max(r.top + min, r.bottom + dy));
                break;
            case BOTTOM_RIGHT:
                r.right = Math.min(w, Math.max(r.left + min, r.right + dx));
                r.bottom = Math.min(h, Math.max(r.top + min, r.bottom + dy));
                break;
            default:
                break;
        }
    }
}
