/*
 * Image-loading progress listener whose update callback does nothing, for places that need a
 * listener while progress is ignored.
 */
package com.selnelor.landscape.firephotoframes.v1.activity

import android.view.View
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener

internal object NoOpProgressListener : ImageLoadingProgressListener {
    override fun onProgressUpdate(imageUri: String?, view: View?, loadedImage: Int, totalImageCount: Int) {

    }
}
