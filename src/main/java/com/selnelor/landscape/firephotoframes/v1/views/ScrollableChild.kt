package com.selnelor.landscape.firephotoframes.v1.views

import android.content.Context
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.ImageView

// An album page's picture: pinch to zoom (1x..4x), drag to pan when zoomed. While it can still pan,
// it tells the pager (canScrollHorizontally) so a swipe pans the picture before it turns the page.
class ScrollableChild(context: Context) : ImageView(context) {
    private var zoom = 1f
    private var lastX = 0f
    private var lastY = 0f
    private var pointersChanged = false

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            zoom = (zoom * detector.scaleFactor).coerceIn(MIN_ZOOM, MAX_ZOOM)
            scaleX = zoom
            scaleY = zoom
            clampPan()
            return true
        }
    })

    init {
        scaleType = ScaleType.FIT_CENTER
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = event.rawX
                lastY = event.rawY
            }

            MotionEvent.ACTION_MOVE -> {
                if (!scaleDetector.isInProgress && zoom > MIN_ZOOM && !pointersChanged) {
                    translationX += event.rawX - lastX
                    translationY += event.rawY - lastY
                    clampPan()
                }
                pointersChanged = false
                lastX = event.rawX
                lastY = event.rawY
            }

            // a finger went down or up: the first finger may be another one now, so the pan starts anew from it
            MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_POINTER_UP -> pointersChanged = true
        }
        return true
    }

    override fun canScrollHorizontally(direction: Int): Boolean {
        val maxPan = maxPan(width)
        return if (direction < 0) translationX < maxPan else translationX > -maxPan
    }

    // keeps the zoomed picture over the whole view
    private fun clampPan() {
        translationX = translationX.coerceIn(-maxPan(width), maxPan(width))
        translationY = translationY.coerceIn(-maxPan(height), maxPan(height))
    }

    private fun maxPan(size: Int): Float {
        return (zoom - 1f) * size / 2f
    }

    companion object {
        private const val MIN_ZOOM = 1f
        private const val MAX_ZOOM = 4f
    }
}
