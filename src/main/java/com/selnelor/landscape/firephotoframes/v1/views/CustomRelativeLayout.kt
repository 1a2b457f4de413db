package com.selnelor.landscape.firephotoframes.v1.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.RelativeLayout

// A layout that takes the touches over its children once it has a touch listener (the editors map the touch height onto a bar)
class CustomRelativeLayout : RelativeLayout {
    private var touchListener: OnTouchListener? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun setOnTouchListener(listener: OnTouchListener?) {
        touchListener = listener
        super.setOnTouchListener(listener)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return touchListener != null || super.onInterceptTouchEvent(ev)
    }
}
