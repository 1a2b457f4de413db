/*
 * Reads the current display's width and height in pixels and its density factor from the context's
 * resources, with nothing cached between calls.
 */
package com.selnelor.landscape.firephotoframes.v1.display

import android.content.Context

object ScreenMetrics {

    fun getScreenWidth(context: Context): Int {
        return context.resources.displayMetrics.widthPixels
    }

    fun getScreenHeight(context: Context): Int {
        return context.resources.displayMetrics.heightPixels
    }

    fun getDensity(context: Context): Float {
        return context.resources.displayMetrics.density
    }
}
