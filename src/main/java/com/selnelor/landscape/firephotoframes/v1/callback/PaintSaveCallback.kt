/*
 * A single-method callback that hands a list of bitmaps to whoever listens for a paint selection.
 */
package com.selnelor.landscape.firephotoframes.v1.callback

import android.graphics.Bitmap

interface PaintSaveCallback {
    fun onPaintSelected(list: ArrayList<Bitmap>)
}
