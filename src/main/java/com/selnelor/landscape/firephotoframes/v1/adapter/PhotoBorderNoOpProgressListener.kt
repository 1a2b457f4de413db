/*
 * Single shared progress listener for PhotoBorderAdapter's display calls; it ignores every
 * progress update.
 */
package com.selnelor.landscape.firephotoframes.v1.adapter

import android.view.View
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener

object PhotoBorderNoOpProgressListener : ImageLoadingProgressListener {
    override fun onProgressUpdate(imageUri: String?, view: View?, current: Int, total: Int) {

    }
}
