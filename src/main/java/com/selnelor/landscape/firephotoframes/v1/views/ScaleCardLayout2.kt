/*
 * Sizes the frame to the largest rectangle of ratioWidth:ratioHeight shape that fits the offered
 * width and height, then measures children against that exact size. The ratio comes from the
 * wratio and hratio attributes.
 */
package com.selnelor.landscape.firephotoframes.v1.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.selnelor.landscape.firephotoframes.v1.R

class ScaleCardLayout2 : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        readAttributes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        readAttributes(context, attrs)
    }

    /**
     * Used only when built without attributes; with attributes, any missing value falls back to
     * 100:130 instead.
     */
    private var ratioWidth = 60
    private var ratioHeight = 80

    private fun readAttributes(context: Context, attrs: AttributeSet) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.ScaleCardLayout2)
        ratioWidth = a.getInt(R.styleable.ScaleCardLayout2_wratio, 100)
        ratioHeight = a.getInt(R.styleable.ScaleCardLayout2_hratio, 130)
        a.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        if (ratioHeight == ratioWidth) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec)
        }
        var maxWidth = View.MeasureSpec.getSize(widthMeasureSpec)
        var maxHeight = View.MeasureSpec.getSize(heightMeasureSpec)
        // Height the full width would need: 600 wide at 100:130 gives 780, kept when at least 780
        // is offered.
        var requiredMaxHeight = (maxWidth * ratioHeight / ratioWidth.toFloat()).toInt()

        if (requiredMaxHeight > maxHeight) {
            // Too tall for the space: keep the offered height and narrow the width; with 100:130
            // and 600x700 offered, width becomes 700*100/130 = 538.
            maxWidth   = (maxHeight * ratioWidth / ratioHeight.toFloat()).toInt()
            requiredMaxHeight = maxHeight
        }
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(requiredMaxHeight, View.MeasureSpec.EXACTLY))

    }

}
