/*
 * Shows a photo cut to the shape of a movable mask bitmap, with an optional blurred copy drawn
 * behind it and an optional overlay drawn on top. setBitmaps must run before the first layout,
 * because onSizeChanged fits the photo into the view and then fits the mask into the photo's shown
 * rectangle. Touches go to TouchMatrixHelper, which was given maskMatrix; each change it reports
 * recomputes the clip bounds and redraws.
 */
package com.selnelor.landscape.firephotoframes.v1.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.os.Build
import android.view.MotionEvent
import android.view.View
import com.selnelor.landscape.firephotoframes.v1.utils.TouchMatrixHelper

class MaskImageView(context: Context) : View(context), TouchMatrixHelper.MatrixChangeListener {

    private var xferPaint = Paint()
    /**
     * Maps photo pixels to view pixels; the blur bitmap is drawn with it too, so it lines up with
     * the photo only when it has the photo's size.
     */
    internal var matrix: Matrix = Matrix()

    private var maskMatrix = Matrix()
    /**
     * Mask rectangle in view coordinates; the composite is clipped and layered to it.
     */
    private var bounds = RectF()

    internal var blur: Bitmap? = null
    internal var bitmap: Bitmap? = null
    private var mask: Bitmap? = null
    private var overlay: Bitmap? = null
    private var blurPaint: Paint? = null

    private var touchHelper: TouchMatrixHelper

    init {
        // SRC_IN keeps the photo only where the layer already holds mask pixels, weighted by their
        // alpha.
        xferPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        touchHelper = TouchMatrixHelper(maskMatrix, this)
    }

    fun setBitmaps(bitmap: Bitmap, mask: Bitmap, overlay: Bitmap?, blur: Bitmap?, blurPaint: Paint?) {
        this.bitmap = bitmap
        this.mask = mask
        this.overlay = overlay
        this.blur = blur
        this.blurPaint = blurPaint
    }

    fun setMask(mask: Bitmap, preview: Bitmap?) {
        this.mask = mask
        this.overlay = preview
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        val bitmap = bitmap!!
        val srcBitmapBounds = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
        val dstBitmapBounds = RectF(0f, 0f, w.toFloat(), h.toFloat())
        // A 1000x500 photo in a 400x400 view scales by 0.4 and is centered, so mapRect yields
        // (0,100,400,300).
        matrix.setRectToRect(srcBitmapBounds, dstBitmapBounds, Matrix.ScaleToFit.CENTER)
        matrix.mapRect(dstBitmapBounds, srcBitmapBounds)

        val mask = mask!!
        srcBitmapBounds.set(0f, 0f, mask.width.toFloat(), mask.height.toFloat())

        // The mask starts centered inside that shown photo rectangle, not the whole view.
        maskMatrix.setRectToRect(srcBitmapBounds, dstBitmapBounds, Matrix.ScaleToFit.CENTER)
        updateBounds()
    }

    private fun updateBounds() {
        val mask = mask!!
        bounds.set(0f, 0f, mask.width.toFloat(), mask.height.toFloat())
        maskMatrix.mapRect(bounds)
    }

    override fun onDraw(canvas: Canvas) {
        if (blur != null)
            canvas.drawBitmap(blur, matrix, blurPaint)
        drawComposite(canvas)
    }

    private fun drawComposite(canvas: Canvas) {
        canvas.clipRect(bounds)
        if (Build.VERSION.SDK_INT > 20) {
            // A separate layer makes SRC_IN blend only against the mask, not the blur beneath;
            // restore then composites it onto the canvas.
            canvas.saveLayer(bounds, null)
        } else
            canvas.saveLayer(bounds, null, 0)

        // The mask must be drawn before the photo, or SRC_IN would find nothing to keep.
        canvas.drawBitmap(mask, maskMatrix, null)
        canvas.drawBitmap(bitmap, matrix, xferPaint)
        if (overlay != null)
            canvas.drawBitmap(overlay, maskMatrix, null)

        canvas.restore()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        touchHelper.onTouchEvent(event)
        return true
    }

    override fun onMatrixChanged(matrix: Matrix) {
        updateBounds()
        invalidate()
    }

    fun capture(): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            // Returns null when the bitmap can't be allocated; the capture includes the blur.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            draw(Canvas(bitmap))
        } catch (e: OutOfMemoryError) {
            //ignore
        }

        return bitmap
    }
}
