package com.selnelor.landscape.firephotoframes.v1.utils

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet

// The album's pager; a zoomed page (ScrollableChild) reports through canScrollHorizontally that it pans first
class ExtendedViewPager : ViewPager {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
}
