/*
 * A progress listener that ignores every update, shared through NO_OP so OverlayAdapter's display
 * calls need no new instance on each bind.
 */
package com.selnelor.landscape.firephotoframes.v1.adapter

import android.view.View
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener

class OverlayNoOpProgressListener : ImageLoadingProgressListener {
    override fun onProgressUpdate(imageUri: String?, view: View?, current: Int, total: Int) {
        /*
            Empty method, do nothing
         */
    }

    companion object {
        val NO_OP = OverlayNoOpProgressListener()
    }
}
