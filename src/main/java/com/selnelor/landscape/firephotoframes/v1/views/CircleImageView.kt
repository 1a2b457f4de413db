/*
 * Clips the image drawing to a circle inside the padding, then strokes a ring of borderColor
 * around it.
 */
package com.selnelor.landscape.firephotoframes.v1.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.widget.ImageView

// A round image with a coloured ring. Callers set the ring colour both as borderColor = c and as setBorderColor(c).
class CircleImageView : ImageView {
    private val clipPath = Path()
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * This is 2dp in pixels, so a density of 3 gives 6px.
     */
    private val borderWidth = 2 * resources.displayMetrics.density

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    var borderColor: Int = Color.WHITE
        /**
         * The property's generated setter and the explicit setBorderColor(Int) would have the same
         * JVM signature, so this renames the setter to avoid the clash.
         */
        @JvmName("assignBorderColor")
        set(value) {
            field = value
            invalidate()
        }

    fun setBorderColor(color: Int) {
        borderColor = color
    }

    override fun onDraw(canvas: Canvas) {
        val contentWidth = width - paddingLeft - paddingRight
        val contentHeight = height - paddingTop - paddingBottom
        val radius = Math.min(contentWidth, contentHeight) / 2f
        val cx = paddingLeft + contentWidth / 2f
        val cy = paddingTop + contentHeight / 2f

        clipPath.reset()
        // The clip radius is the ring width less than the radius, and the stroke is centred half a
        // width in. For a 100px box with a 6px ring, the clip is at 44 and the stroke at 47,
        // spanning 44 to 50, so the ring meets the image edge exactly.
        clipPath.addCircle(cx, cy, radius - borderWidth, Path.Direction.CW)
        canvas.save()
        canvas.clipPath(clipPath)
        super.onDraw(canvas)
        canvas.restore()

        borderPaint.style = Paint.Style.STROKE
        borderPaint.strokeWidth = borderWidth
        borderPaint.color = borderColor
        canvas.drawCircle(cx, cy, radius - borderWidth / 2, borderPaint)
    }
}
