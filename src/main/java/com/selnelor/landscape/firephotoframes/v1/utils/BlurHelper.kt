/*
 * Blurs a bitmap on the CPU by reading its pixels into an int array and running boxBlur
 * alternately along rows and columns. The two arrays swap roles at each step: rows go from pixels
 * into buffer, then columns go from buffer back into pixels. After the loop the result therefore
 * sits in pixels, which is written into a new ARGB_8888 bitmap.
 */
package com.selnelor.landscape.firephotoframes.v1.utils

import android.graphics.Bitmap

// Software blur: three box-blur passes each way, which come close to a gaussian blur
object BlurHelper {

    fun blur(src: Bitmap, radius: Int): Bitmap? {
        // A radius below 1 skips the passes and returns an unblurred mutable copy.
        if (radius < 1) return src.copy(Bitmap.Config.ARGB_8888, true)
        val w = src.width
        val h = src.height
        val pixels = IntArray(w * h)
        src.getPixels(pixels, 0, w, 0, 0, w, h)
        val buffer = IntArray(w * h)
        for (pass in 0 until 3) {
            boxBlur(pixels, buffer, w, h, radius, true)
            boxBlur(buffer, pixels, w, h, radius, false)
        }
        val result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        result.setPixels(pixels, 0, w, 0, 0, w, h)
        return result
    }

    // one pass along the rows (horizontal) or the columns, with a running sum per channel
    private fun boxBlur(src: IntArray, dst: IntArray, w: Int, h: Int, radius: Int, horizontal: Boolean) {
        val lines = if (horizontal) h else w
        val length = if (horizontal) w else h
        // Each output is the mean of 2*radius+1 samples, with indices clamped to the line. For
        // example, with radius 2 the window for pixel 0 reads indices 0,0,0,1,2. Integer division
        // truncates each channel's average.
        val window = radius * 2 + 1
        for (line in 0 until lines) {
            var a = 0
            var r = 0
            var g = 0
            var b = 0
            for (k in -radius..radius) {
                val p = src[index(line, k.coerceIn(0, length - 1), w, horizontal)]
                a += p ushr 24
                r += (p shr 16) and 0xff
                g += (p shr 8) and 0xff
                b += p and 0xff
            }
            for (i in 0 until length) {
                dst[index(line, i, w, horizontal)] = ((a / window) shl 24) or ((r / window) shl 16) or ((g / window) shl 8) or (b / window)
                // Slides the window one step by dropping the sample at i-radius and adding the one
                // at i+radius+1, so each pixel costs the same work whatever the radius.
                val out = src[index(line, (i - radius).coerceIn(0, length - 1), w, horizontal)]
                val next = src[index(line, (i + radius + 1).coerceIn(0, length - 1), w, horizontal)]
                a += (next ushr 24) - (out ushr 24)
                r += ((next shr 16) and 0xff) - ((out shr 16) and 0xff)
                g += ((next shr 8) and 0xff) - ((out shr 8) and 0xff)
                b += (next and 0xff) - (out and 0xff)
            }
        }
    }

    private fun index(line: Int, i: Int, w: Int, horizontal: Boolean): Int {
        return if (horizontal) line * w + i else i * w + line
    }
}
